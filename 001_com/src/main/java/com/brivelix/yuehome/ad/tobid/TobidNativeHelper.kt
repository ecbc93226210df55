/*
 * Requests one self-rendered native ad through the WindMill SDK, fills an inflated layout with its
 * text and media, and passes the result to a Callback as a FrameLayout. The path is loadMineAd,
 * then requestNative, which builds the request and a holder and starts loading. The SDK's load
 * callback moves to the main thread for handleNativeLoaded, which attaches the ad data, binds the
 * listeners and renders. One AtomicBoolean per request is shared by the success and failure paths,
 * so at most one of onAdLoaded or onAdFailed is delivered. The holder is stored as a view tag,
 * which lets destroyAdView, pauseAdView and resumeAdView find it later from the returned view.
 */
package com.brivelix.yuehome.ad.tobid

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.brivelix.common.function.loadMedia
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.brivelix.yuehome.R
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdLoadListener
import com.velrilio.sdk.natives.WMNativeAdRequest
import java.util.concurrent.atomic.AtomicBoolean

object TobidNativeHelper {

    private const val TAG = "TobidNativeHelper"
    /**
     * Passed to loadAd, but only the first returned ad is ever used.
     */
    private const val AD_COUNT = 1
    private const val USER_ID = ""

    /** 通过 ToBid SDK 请求 mine 自渲染原生广告。 */
    fun loadMineAd(
        activity: Activity,
        placementId: String,
        width: Int,
        height: Int,
        callback: Callback
    ) {
        // Fails on the caller's thread before any SDK object exists, so onAdRequestCreated is
        // never called for a blank placement.
        if (placementId.isBlank()) {
            callback.onAdFailed("ToBid native placementId is blank.")
            return
        }
        requestNative(
            activity = activity,
            placementId = placementId,
            width = width,
            height = height,
            callback = callback
        )
    }

    /** 销毁 SDK Native View 及其持有的 WMNativeAdData。 */
    fun destroyAdView(view: View?) {
        // Works on the container passed to onAdLoaded or on the inflated child, because both carry
        // the holder tag; any other view returns silently. Clearing the tag makes a second call a
        // no-op.
        val holder = view?.getTag(R.id.tag_tobid_native_ad_holder) as? TobidNativeAdHolder ?: return
        holder.destroy()
        view?.setTag(R.id.tag_tobid_native_ad_holder, null)
    }

    /**
     * Does nothing for untagged views, and the holder ignores it after destroy.
     */
    fun pauseAdView(view: View?) {
        val holder = view?.getTag(R.id.tag_tobid_native_ad_holder) as? TobidNativeAdHolder ?: return
        holder.pauseVideo()
    }

    fun resumeAdView(view: View?) {
        val holder = view?.getTag(R.id.tag_tobid_native_ad_holder) as? TobidNativeAdHolder ?: return
        holder.resumeVideo()
    }

    private fun requestNative(
        activity: Activity,
        placementId: String,
        width: Int,
        height: Int,
        callback: Callback
    ) {
        // Sizes arrive in pixels and are sent in dp, truncated and at least 1; for example, 1080
        // px at density 3.0 gives 360 dp, and a width of 0 gives 1.
        val density = activity.resources.displayMetrics.density
        val widthDp = (width / density).toInt().coerceAtLeast(1)
        val heightDp = (height / density).toInt().coerceAtLeast(1)
        val options = hashMapOf<String, Any>(
            "ad_key_width" to widthDp,
            "ad_key_height" to heightDp,
            "templateType" to 1
        )
        val request = WMNativeAdRequest(placementId, USER_ID, options)
        val nativeAd = WMNativeAd(activity, request)
        // The holder is created before loading so the caller can cancel the request through it at
        // any point.
        val holder = TobidNativeAdHolder(nativeAd)
        // Whichever of the success or failure paths first sets this flag decides the outcome;
        // every later attempt is dropped.
        val finished = AtomicBoolean(false)

        log(QuillLevel.INFO) {
            "Request ToBid native ad. placementId=$placementId widthDp=$widthDp heightDp=$heightDp"
        }

        try {
            // Runs synchronously before the listener is set; if the caller destroys the handle
            // inside this callback, loading never starts and no failure callback is sent.
            callback.onAdRequestCreated(holder)
            if (holder.isDestroyed) return
            nativeAd.setNativeAdLoadListener(object : WMNativeAdLoadListener {
                // May arrive on any thread; finishFailed posts the callback to the main thread.
                override fun onError(error: WindMillError?, slotId: String) {
                    finishFailed(
                        activity = activity,
                        finished = finished,
                        holder = holder,
                        callback = callback,
                        message = "ToBid native load failed. code=${error?.errorCode} placementId=$slotId",
                        throwable = null
                    )
                }

                // Handling is moved to the main thread because it inflates and binds views.
                override fun onFeedAdLoad(ads: MutableList<WMNativeAdData>?, slotId: String) {
                    activity.runOnMain {
                        handleNativeLoaded(activity, slotId, holder, ads, finished, callback)
                    }
                }
            })
            nativeAd.loadAd(AD_COUNT)
        } catch (throwable: Throwable) {
            finishFailed(
                activity = activity,
                finished = finished,
                holder = holder,
                callback = callback,
                message = "ToBid native request exception.",
                throwable = throwable
            )
        }
    }

    private fun handleNativeLoaded(
        activity: Activity,
        placementId: String,
        holder: TobidNativeAdHolder,
        ads: MutableList<WMNativeAdData>?,
        finished: AtomicBoolean,
        callback: Callback
    ) {
        // If the listener's list is null or empty, the SDK's own data list is tried; an exception
        // there counts as no data.
        val adData = ads?.firstOrNull() ?: runCatching {
            holder.nativeAd.nativeADDataList?.firstOrNull()
        }.getOrNull()
        if (adData == null) {
            finishFailed(
                activity, finished, holder, callback,
                "ToBid native data is empty."
            )
            return
        }
        // Returns false only when the handle was already destroyed; attachAdData then releases the
        // data itself and no callback is sent.
        if (!holder.attachAdData(adData)) return

        // Express ads are rejected because only the self-render layout below is supported;
        // finishFailed also destroys the holder.
        if (adData.isExpressAd) {
            finishFailed(
                activity, finished, holder, callback,
                "ToBid native express ad is unsupported for mine self-render slot."
            )
            return
        }

        // Listeners are set before the views are bound, so events raised during binding are
        // already handled.
        bindNativeListeners(activity, placementId, holder, finished, callback)
        renderSelfRenderAd(activity, placementId, holder, finished, callback)
    }

    private fun renderSelfRenderAd(
        activity: Activity,
        placementId: String,
        holder: TobidNativeAdHolder,
        finished: AtomicBoolean,
        callback: Callback
    ) {
        // The holder is tagged on both the wrapper and the inflated root, so the public helpers
        // work with either view.
        val container = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setTag(R.id.tag_tobid_native_ad_holder, holder)
        }
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.layout_tobid_native_patch_render, container, false) as? ViewGroup
        if (view == null) {
            finishFailed(
                activity, finished, holder, callback,
                "ToBid native layout inflate failed."
            )
            return
        }
        view.setTag(R.id.tag_tobid_native_ad_holder, holder)
        container.addView(view)

        try {
            // If the handle was destroyed in the meantime, holder.adData throws, and that is
            // reported through finishFailed like any other binding error.
            bindSelfRenderView(view, holder.adData)
        } catch (throwable: Throwable) {
            finishFailed(
                activity, finished, holder, callback,
                "ToBid native self-render exception.", throwable
            )
            return
        }
        // Loses when a failure, such as onADError during binding, already finished the request;
        // the built view is then discarded and the holder released.
        if (!finished.compareAndSet(false, true)) {
            holder.destroy()
            return
        }
        log(QuillLevel.INFO) {
            "ToBid native self-render succeeded. placementId=$placementId networkId=${holder.adData.networkId}"
        }
        // Runs on the main thread, because this whole path is reached through runOnMain.
        callback.onAdLoaded(container)
    }

    private fun bindNativeListeners(
        activity: Activity,
        placementId: String,
        holder: TobidNativeAdHolder,
        finished: AtomicBoolean,
        callback: Callback
    ) {
        // Dislike ignores the finished flag, so it can remove an ad that was already delivered;
        // the holder is released before the caller hears about it.
        holder.adData.setDislikeInteractionCallback(
            activity,
            object : WMNativeAdData.WMDislikeInteractionCallback {
                override fun onShow() {
                    log(QuillLevel.INFO) { "ToBid native dislike panel shown." }
                }

                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    log(QuillLevel.INFO) {
                        "ToBid native ad removed by dislike. position=$position enforce=$enforce"
                    }
                    holder.destroy()
                    activity.runOnMain { callback.onAdRemoved() }
                }

                override fun onCancel() {
                    log(QuillLevel.INFO) { "ToBid native dislike canceled." }
                }
            }
        )

        holder.adData.setInteractionListener(object : WMNativeAdData.NativeAdInteractionListener {
            override fun onADExposed(info: AdInfo?) {
                log(QuillLevel.INFO) { "ToBid native ad exposed. network=${info?.networkName}" }
                // The SDK thread is not assumed; exposure and click callbacks always reach the
                // caller on the main thread.
                activity.runOnMain { callback.onAdExposed() }
            }

            override fun onADClicked(info: AdInfo?) {
                log(QuillLevel.INFO) { "ToBid native ad clicked. network=${info?.networkName}" }
                activity.runOnMain { callback.onAdClicked() }
            }

            override fun onADRenderSuccess(info: AdInfo?, view: View?, width: Float, height: Float) {
                log(QuillLevel.INFO) {
                    "ToBid native render callback. placementId=$placementId " +
                        "width=$width height=$height"
                }
            }

            // After onAdLoaded the flag is already set, so a late render error is dropped
            // completely, with no log and no destroy.
            override fun onADError(info: AdInfo?, error: WindMillError?) {
                finishFailed(
                    activity, finished, holder, callback,
                    "ToBid native render failed. code=${error?.errorCode}"
                )
            }
        })
    }

    /**
     * Sets the texts, icon, logo and ad-choice view, chooses which media area is shown by pattern
     * type, then registers the interaction views and binds the media.
     */
    private fun bindSelfRenderView(root: ViewGroup, adData: WMNativeAdData) {
        val context = root.context
        val videoContainer = root.findViewById<FrameLayout>(R.id.tobid_native_video_container)
        val mainImage = root.findViewById<ImageView>(R.id.tobid_native_main_image)
        val groupImages = root.findViewById<LinearLayout>(R.id.tobid_native_group_images)
        val groupImageViews = listOf(
            root.findViewById<ImageView>(R.id.tobid_native_group_image_1),
            root.findViewById<ImageView>(R.id.tobid_native_group_image_2),
            root.findViewById<ImageView>(R.id.tobid_native_group_image_3)
        )
        val titleView = root.findViewById<TextView>(R.id.tobid_native_title)
        val descView = root.findViewById<TextView>(R.id.tobid_native_desc)
        val ctaView = root.findViewById<TextView>(R.id.tobid_native_cta)
        val iconView = root.findViewById<ImageView>(R.id.tobid_native_icon)
        val logoView = root.findViewById<ImageView>(R.id.tobid_native_logo)
        val dislikeView = root.findViewById<View>(R.id.tobid_native_dislike)
        val adChoiceContainer =
            root.findViewById<FrameLayout>(R.id.tobid_native_ad_choice_container)

        // A blank title, or one whose read throws, falls back to the default string resource.
        val shortText = readAdText("title") { adData.title }
            .ifBlank { context.getString(R.string.tobid_native_default_title) }
        titleView.text = shortText

        val descText = readAdText("description") { adData.desc }
        descView.text = descText
        // Unlike the title and the CTA, the description has no fallback and is hidden when blank.
        descView.isVisible = descText.isNotBlank()

        val actionText = readAdText("action") { adData.ctaText }
            .ifBlank { context.getString(R.string.tobid_native_default_action) }
        ctaView.text = actionText

        bindIcon(adData, iconView)
        bindLogo(adData, logoView)
        bindAdChoice(adData, adChoiceContainer)

        // Besides showing one media area, each branch picks the extra click view: none for pattern
        // 4, the image row for 3, and the main image otherwise.
        val clickViews: List<View>
        when (adData.adPatternType) {
            // 视频
            4 -> {
                videoContainer.visibility = View.VISIBLE
                mainImage.visibility = View.GONE
                groupImages.visibility = View.GONE
                clickViews = emptyList()
            }
            // 三图
            3 -> {
                videoContainer.visibility = View.GONE
                mainImage.visibility = View.GONE
                groupImages.visibility = View.VISIBLE
                clickViews = listOf(groupImages)
            }
            else -> {
                videoContainer.visibility = View.GONE
                groupImages.visibility = View.GONE
                mainImage.visibility = View.VISIBLE
                clickViews = listOf(mainImage)
            }
        }

        // The root is always clickable; the CTA is passed in its own list, and the dislike view
        // separately.
        val allClickViews = (listOf(root) + clickViews).distinct()
        adData.bindViewForInteraction(
            context,
            root,
            allClickViews,
            listOf(ctaView),
            dislikeView
        )

        when (adData.adPatternType) {
            4 -> {
                adData.bindMediaView(context, videoContainer)
                videoContainer.normalizeMediaChildren()
                // Runs once now and again in a posted task, so children the SDK adds or moves
                // after bindMediaView returns are also stretched and centred.
                videoContainer.post { videoContainer.normalizeMediaChildren() }
            }
            3 -> {
                // All three group image views are passed together, with the card drawable as the
                // placeholder.
                adData.bindImageViews(context, groupImageViews, R.drawable.bg_tobid_native_card)
            }
            else -> {
                adData.bindImageViews(
                    context,
                    listOf(mainImage),
                    R.drawable.bg_tobid_native_card
                )
            }
        }
    }

    /**
     * The icon is hidden when its URL is blank or cannot be read.
     */
    private fun bindIcon(adData: WMNativeAdData, iconView: ImageView) {
        val iconUrl = readAdText("iconUrl") { adData.iconUrl }
        iconView.isVisible = iconUrl.isNotBlank()
        if (iconUrl.isNotBlank()) {
            iconView.loadMedia(iconUrl)
        }
    }

    private fun bindLogo(adData: WMNativeAdData, logoView: ImageView) {
        // A null logo and a logo whose read throws are treated the same: the view is hidden.
        val logo = runCatching { adData.adLogo }.getOrNull()
        logoView.isVisible = logo != null
        if (logo != null) {
            logoView.setImageBitmap(logo)
        }
    }

    private fun bindAdChoice(adData: WMNativeAdData, container: FrameLayout) {
        val choiceView = runCatching { adData.adChoice }.getOrNull()
        if (choiceView == null) {
            container.isVisible = false
            container.removeAllViews()
            return
        }
        (choiceView.parent as? ViewGroup)?.removeView(choiceView)
        container.isVisible = true
        container.removeAllViews()
        container.addView(choiceView)
    }

    /**
     * Makes every current child fill the container, centred, with any translation reset.
     */
    private fun ViewGroup.normalizeMediaChildren() {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            child.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            child.translationX = 0f
            child.translationY = 0f
            child.requestLayout()
        }
    }

    /**
     * Returns an empty string for null or for a read that throws; only throwing reads are logged,
     * at WARN with the field name.
     */
    private inline fun readAdText(field: String, block: () -> String?): String {
        return runCatching { block().orEmpty() }
            .onFailure { log(QuillLevel.WARN, it) { "Read ToBid native field failed. field=$field" } }
            .getOrDefault("")
    }

    private fun finishFailed(
        activity: Activity,
        finished: AtomicBoolean,
        holder: TobidNativeAdHolder,
        callback: Callback,
        message: String,
        throwable: Throwable? = null
    ) {
        // Only the first terminal outcome continues; repeat calls, or calls after success, return
        // without logging.
        if (!finished.compareAndSet(false, true)) return
        if (throwable == null) {
            log(QuillLevel.ERROR) { message }
        } else {
            log(QuillLevel.ERROR, throwable) { message }
        }
        holder.destroy()
        // The holder is released before the caller hears about the failure, and the callback is
        // posted to the main thread.
        activity.runOnMain { callback.onAdFailed(message) }
    }

    /** 仅在有对应级别的 writer 时构造日志文本；构造失败时改为发布失败说明。 */
    private inline fun log(level: QuillLevel, throwable: Throwable? = null, message: () -> String) {
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) return
        val text = try {
            message()
        } catch (failure: Throwable) {
            Quill.publish(
                writers, level, TAG,
                Quill.preserveOriginalThrowable(failure, throwable),
                Quill.messageSupplierFailureMessage(throwable)
            )
            return
        }
        Quill.publish(writers, level, TAG, throwable, text)
    }

    /**
     * Already on the main thread, the block runs inline so its order relative to the caller is
     * kept; otherwise it is queued with runOnUiThread.
     */
    private fun Activity.runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            runOnUiThread(block)
        }
    }

    /**
     * Only onAdLoaded must be implemented. onAdRequestCreated comes first on the caller's thread,
     * and at most one of onAdLoaded or onAdFailed follows. Exposure, click and removal events can
     * arrive after onAdLoaded.
     */
    interface Callback {
        fun onAdRequestCreated(handle: RequestHandle) = Unit
        fun onAdLoaded(view: View)
        fun onAdFailed(message: String?) = Unit
        fun onAdExposed() = Unit
        fun onAdClicked() = Unit
        fun onAdRemoved() = Unit
    }

    /**
     * Given to the caller so it can cancel a pending request or release a delivered ad; the holder
     * implements it.
     */
    interface RequestHandle {
        fun destroy()
    }

    /** 保存 WMNativeAd 及其 WMNativeAdData，统一负责销毁。 */
    private class TobidNativeAdHolder(
        val nativeAd: WMNativeAd
    ) : RequestHandle {

        /**
         * Volatile so pauseVideo and resumeVideo can read the current data without taking the
         * lock.
         */
        @Volatile
        private var attachedAdData: WMNativeAdData? = null
        private val destroyed = AtomicBoolean(false)
        private val lock = Any()

        val isDestroyed: Boolean
            get() = destroyed.get()

        /**
         * Throws if no data was attached yet or if destroy has cleared it.
         */
        val adData: WMNativeAdData
            get() = checkNotNull(attachedAdData) { "ToBid native ad data is not attached." }

        /**
         * Holding the lock means attach and destroy cannot interleave: either destroy finds the
         * data and releases it, or attach sees destroyed and releases the data here.
         */
        fun attachAdData(adData: WMNativeAdData): Boolean = synchronized(lock) {
            if (destroyed.get()) {
                runCatching { adData.destroy() }
                return false
            }
            attachedAdData = adData
            true
        }

        override fun destroy() {
            // Idempotent, so only the first caller releases anything.
            if (!destroyed.compareAndSet(false, true)) return
            // The data is swapped out under the lock and released outside it. Each release step is
            // wrapped separately, so one failure does not skip the rest.
            val data = synchronized(lock) {
                val current = attachedAdData
                attachedAdData = null
                current
            }
            runCatching { data?.stopVideo() }
            runCatching { data?.destroy() }
            runCatching { nativeAd.destroy() }
        }

        /**
         * Does nothing before data is attached or after destroy.
         */
        fun pauseVideo() {
            if (!destroyed.get()) runCatching { attachedAdData?.pauseVideo() }
        }

        fun resumeVideo() {
            if (!destroyed.get()) runCatching { attachedAdData?.resumeVideo() }
        }
    }
}
