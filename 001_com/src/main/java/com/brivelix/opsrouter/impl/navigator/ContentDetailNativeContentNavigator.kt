/*
 * Opens native content detail pages: it rejects non-positive ids, picks a spec builder by content
 * kind, and hands the built spec to a route launcher, by default the Aster one. Every
 * kind-specific opener runs inside navigateSafely, so a RuntimeException from building or
 * launching becomes a logged ERROR and a false result.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.opsrouter.api.NativeContentKind
import com.brivelix.opsrouter.api.navigator.OpsNativeContentNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

/**
 * The launcher is a constructor parameter, so another ContentDetailRouteLauncher can replace the
 * Aster one without changing the kind mapping.
 */
class ContentDetailNativeContentNavigator(
    private val routeLauncher: ContentDetailRouteLauncher = AsterContentDetailRouteLauncher()
) : OpsNativeContentNavigator {
    override fun open(
        context: Context,
        kind: NativeContentKind,
        contentId: Long,
        extras: Map<String, String>
    ): Boolean {
        // Ids of 0 or below, such as -1, stop here with a WARN and false before any spec is built
        // or the launcher is called.
        if (contentId <= 0L) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "Content detail content id is invalid.")
            }
            return false
        }

        // There is no else branch, so every NativeContentKind must be handled; each branch differs
        // only in which factory method builds the spec.
        return when (kind) {
            NativeContentKind.ARTICLE -> openArticle(context, contentId, extras)
            NativeContentKind.COURSE -> openCourse(context, contentId, extras)
            NativeContentKind.VIDEO -> openVideo(context, contentId, extras)
            NativeContentKind.COLLECTION -> openCollection(context, contentId, extras)
            NativeContentKind.VIDEO_ARTICLE -> openVideoArticle(context, contentId, extras)
        }
    }

    private fun openCourse(context: Context, contentId: Long, extras: Map<String, String>): Boolean {
        return navigateSafely {
            routeLauncher.open(context, ContentDetailRouteSpecFactory.course(contentId, extras))
        }
    }

    private fun openArticle(context: Context, contentId: Long, extras: Map<String, String>): Boolean {
        return navigateSafely {
            routeLauncher.open(context, ContentDetailRouteSpecFactory.article(contentId, extras))
        }
    }

    private fun openVideoArticle(
        context: Context,
        contentId: Long,
        extras: Map<String, String>
    ): Boolean {
        return navigateSafely {
            routeLauncher.open(
                context,
                ContentDetailRouteSpecFactory.videoArticle(contentId, extras)
            )
        }
    }

    private fun openVideo(context: Context, contentId: Long, extras: Map<String, String>): Boolean {
        return navigateSafely {
            routeLauncher.open(context, ContentDetailRouteSpecFactory.video(contentId, extras))
        }
    }

    private fun openCollection(context: Context, contentId: Long, extras: Map<String, String>): Boolean {
        return navigateSafely {
            routeLauncher.open(context, ContentDetailRouteSpecFactory.collection(contentId, extras))
        }
    }

    /**
     * The block covers both the factory call and the launch, so failures in either are caught.
     * Only RuntimeException is caught; other throwables propagate to the caller.
     */
    private fun navigateSafely(block: () -> Boolean): Boolean {
        return try {
            block()
        } catch (e: RuntimeException) {
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, e, "Open content detail failed.")
            }
            false
        }
    }

    private companion object {
        private const val TAG = "ContentDetailNavigator"
    }
}
