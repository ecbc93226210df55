/*
 * Turns an ops route request into a typed target and hands it to a dispatcher, which opens the
 * matching screen. A parser must exist before parse or dispatch runs. The secondary constructor
 * builds one from the context's package name. The primary constructor may leave it null until
 * initialize supplies one from the application's package name. dispatch parses first and returns
 * false with a warning on no match; otherwise it notifies the listener and returns the
 * dispatcher's result.
 */
package com.brivelix.opsrouter.impl

import android.app.Application
import android.content.Context
import com.brivelix.opsrouter.api.OpsRouteListener
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouteTarget
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.opsrouter.impl.dispatch.OpsRouteDispatcher
import com.brivelix.opsrouter.impl.navigator.AsterFeaturePageNavigator
import com.brivelix.opsrouter.impl.navigator.AsterMainTabNavigator
import com.brivelix.opsrouter.impl.navigator.BrivelixWebNavigator
import com.brivelix.opsrouter.impl.navigator.ContentDetailNativeContentNavigator
import com.brivelix.opsrouter.impl.parse.OpsRouteParser
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class OpsRouterImpl(
    private var parser: OpsRouteParser? = null,
    private val dispatcher: OpsRouteDispatcher = OpsRouteDispatcher(
        nativeContentNavigator = ContentDetailNativeContentNavigator(),
        featurePageNavigator = AsterFeaturePageNavigator(),
        webNavigator = BrivelixWebNavigator(),
        mainTabNavigator = AsterMainTabNavigator()
    )
) : OpsRouter {

    /**
     * Binds the parser's expected host to the context's package name, so the instance is ready
     * without calling initialize.
     */
    constructor(
        context: Context,
        strictHostCheck: Boolean = true,
        dispatcher: OpsRouteDispatcher = OpsRouteDispatcher(
            nativeContentNavigator = ContentDetailNativeContentNavigator(),
            featurePageNavigator = AsterFeaturePageNavigator(),
            webNavigator = BrivelixWebNavigator(),
            mainTabNavigator = AsterMainTabNavigator()
        )
    ) : this(
        parser = OpsRouteParser(
            expectedHost = context.packageName,
            strictHostCheck = strictHostCheck
        ),
        dispatcher = dispatcher
    )

    override fun initialize(application: Application) {
        // A parser that was passed in or built earlier is kept; only a missing one is created,
        // with strictHostCheck left at the parser's default.
        if (parser == null) {
            parser = OpsRouteParser(expectedHost = application.packageName)
        }
    }

    override fun parse(request: OpsRouteRequest): OpsRouteTarget? = requireParser().parse(request)

    override fun dispatch(
        context: Context,
        request: OpsRouteRequest,
        listener: OpsRouteListener?
    ): Boolean {
        val target = parse(request)
        if (target == null) {
            val level = QuillLevel.WARN
            // Writers are selected before publishing, so nothing is logged when no writer accepts
            // WARN for this tag.
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "Ops route request is not matched.")
            }
            return false
        }
        // The listener hears about the match before navigation, so it is notified even when the
        // dispatcher then returns false.
        listener?.onMatched(target)
        return dispatcher.execute(context = context, target = target)
    }

    private fun requireParser(): OpsRouteParser {
        return parser ?: throw IllegalStateException("OpsRouterImpl has not been initialized.")
    }

    private companion object {
        private const val TAG = "OpsRouter"
    }
}
