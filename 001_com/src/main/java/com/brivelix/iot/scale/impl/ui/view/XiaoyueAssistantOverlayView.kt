/*
 * A floating assistant overlay made of a draggable Lottie mascot that snaps to the left or right
 * edge, and a speech bubble beside it that shows either a spinning loading row or one piece of
 * health advice. The show and hide methods set the bubble state, bind the matching child views and
 * mascot animation folder, then post a settle pass that places the mascot. Each mascot move
 * recomputes where the bubble and its pointer go, so the bubble follows the mascot. Touches are
 * split three ways: the bottom avoid strip passes them through, a tap outside closes an open
 * bubble, and touches on the mascot become drags or clicks. Callbacks report clicks, closes and
 * finished drags to the owner.
 */
package com.brivelix.iot.scale.impl.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.model.domain.ScaleHealthAdvice

import java.util.Locale

class XiaoyueAssistantOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val bubbleCard: FrameLayout
    private val bubbleGradient: View
    private val bubbleContent: LinearLayout
    /**
     * A white triangle inside bubbleCard that is placed partly outside the card's bounds so it
     * points at the mascot. It stays visible only because clipping is turned off on the card and
     * on the overlay.
     */
    private val bubblePointer: BubblePointerView
    private val loadingRow: LinearLayout
    private val loadingIconView: ImageView
    private val loadingTextView: TextView
    private val titleRow: LinearLayout
    private val titleView: TextView
    private val titleIconView: ImageView
    private val contentView: TextView
    private val disclaimerView: TextView
    private val actionButton: TextView
    private val mascotView: LottieAnimationView
    /**
     * Created on the first loading display and reused after that. stopLoadingIconAnimation cancels
     * it but keeps it for the next use.
     */
    private var loadingIconAnimator: ObjectAnimator? = null

    /**
     * A mascot gesture becomes a drag only after the finger moves further than this many pixels on
     * either axis.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Chooses the bubble width and pointer offset, and decides whether an outside tap closes the
     * bubble (only in SHOWN or LOADING).
     */
    private var state: BubbleState = BubbleState.HIDDEN
    /**
     * Kept after closing so the closed mascot can still play the animation for this advice. The
     * action button fires its callback only while this is non-null.
     */
    private var currentAdvice: ScaleHealthAdvice? = null
    /**
     * The side the mascot is snapped to. Only settle moves change it, and it decides which side of
     * the mascot the bubble opens on and which way the pointer faces.
     */
    private var currentEdge: XiaoyueEdge = XiaoyueEdge.RIGHT
    /**
     * Pixel height of a strip at the bottom of the overlay. The mascot and bubble are kept above
     * it, and touches that start inside it pass through to the views below.
     */
    private var bottomAvoidHeight: Int = 0
    /**
     * Raw screen coordinates are used so the drag delta stays correct while the mascot moves under
     * the finger. startX and startY hold the mascot's top-left corner at ACTION_DOWN.
     */
    private var downRawX: Float = 0f
    private var downRawY: Float = 0f
    private var startX: Int = 0
    private var startY: Int = 0
    private var dragging: Boolean = false
    /**
     * True from the DOWN of an outside tap until its UP or CANCEL, so the rest of that gesture
     * never reaches the children.
     */
    private var consumingOutsideCloseTouch: Boolean = false
    /**
     * onAssistantClick fires on a mascot tap with no drag. onBubbleClosed fires after an outside
     * tap closes the bubble. onActionClick fires only while advice is bound. onDragSettled fires
     * after a drag snaps to an edge.
     */
    var onAssistantClick: (() -> Unit)? = null
    var onBubbleClosed: (() -> Unit)? = null
    var onActionClick: (() -> Unit)? = null
    var onDragSettled: (() -> Unit)? = null

    init {
        bubbleCard = FrameLayout(context)
        bubbleGradient = View(context)
        bubbleContent = LinearLayout(context)
        bubblePointer = BubblePointerView(context)
        loadingRow = LinearLayout(context)
        loadingIconView = ImageView(context)
        loadingTextView = TextView(context)
        titleRow = LinearLayout(context)
        titleView = TextView(context)
        titleIconView = ImageView(context)
        contentView = TextView(context)
        disclaimerView = TextView(context)
        actionButton = TextView(context)

        mascotView = LottieAnimationView(context)
        clipChildren = false
        clipToPadding = false
        // The overlay starts GONE and becomes visible only through showLoading, showAdvice or
        // showClosed.
        visibility = GONE
        setupBubble()
        setupMascot()
        setupOverlayViews()
    }

    /**
     * Negative heights are treated as 0. If the mascot is already showing, its current spot is
     * re-clamped against the new strip. Otherwise it goes to the default bottom position above the
     * strip.
     */
    fun setAvoidBottomHeight(height: Int) {
        bottomAvoidHeight = height.coerceAtLeast(0)
        val preservePosition = currentMascotBounds() != null
        settleMascotToCurrentEdge(preservePosition)
    }

    fun showLoading() {
        // This is captured before visibility becomes VISIBLE, and currentMascotBounds returns null
        // while the overlay is hidden. So the first show after hide places the mascot at its
        // default spot, and later shows keep it where it is.
        val preservePosition = currentMascotBounds() != null
        currentAdvice = null
        state = BubbleState.LOADING
        visibility = VISIBLE
        bindLoading()
        val preservePositionAfterBind = preservePosition
        settleMascotToCurrentEdge(preservePositionAfterBind)
    }

    internal fun showAdvice(advice: ScaleHealthAdvice) {
        val preservePosition = currentMascotBounds() != null
        currentAdvice = advice
        state = BubbleState.SHOWN
        visibility = VISIBLE
        bindAdvice(advice)
        settleMascotToCurrentEdge(preservePosition)
    }

    /**
     * Hides the bubble but keeps the mascot on screen, playing the animation for the advice's
     * action type.
     */
    internal fun showClosed(advice: ScaleHealthAdvice?) {
        val preservePosition = currentMascotBounds() != null
        currentAdvice = advice
        state = BubbleState.CLOSED
        stopLoadingIconAnimation()
        visibility = VISIBLE
        visibleOrGone(bubbleCard, false)
        // A null advice gives an empty string, which ifBlank turns into the "none" folder.
        val folder = advice?.let(::assetFolder).orEmpty().ifBlank { XIAOYUE_ASSET_NONE }
        bindAnimationFolder(folder)
        settleMascotToCurrentEdge(preservePosition)
    }

    /**
     * Only visibility and the animations are reset. The mascot's margins and currentEdge are kept,
     * but because the next show reads no bounds while hidden, the mascot returns to the default
     * vertical spot on whichever edge it was last on.
     */
    fun hide() {
        currentAdvice = null
        state = BubbleState.HIDDEN
        stopLoadingIconAnimation()
        visibility = GONE
        mascotView.cancelAnimation()
    }

    /**
     * Stops both the spinner and the Lottie animation so neither keeps running after the overlay
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        stopLoadingIconAnimation()
        mascotView.cancelAnimation()
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false lets gestures that start in the bottom strip reach the views beneath the
        // overlay, even where the mascot or bubble overlaps it.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && shouldPassThroughToBottomBar(ev)) {
            return false
        }
        // A tap outside the mascot and the open bubble closes the bubble and swallows the rest of that gesture.
        if (
            ev.actionMasked == MotionEvent.ACTION_DOWN &&
            (state == BubbleState.SHOWN || state == BubbleState.LOADING) &&
            !isInside(mascotView, ev.x, ev.y) &&
            !isInside(bubbleCard, ev.x, ev.y)
        ) {
            consumingOutsideCloseTouch = true
            closeBubble()
            return true
        }
        if (consumingOutsideCloseTouch) {
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                consumingOutsideCloseTouch = false
            }
            return true
        }
        // Normal dispatch; the mascot's touch listener receives its events from here.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Uses overlay-local y. For example, with height 2000 and a strip of 200, any DOWN at y >=
     * 1800 passes through. It always returns false before layout or when there is no strip.
     */
    private fun shouldPassThroughToBottomBar(ev: MotionEvent): Boolean {
        if (bottomAvoidHeight <= 0 || height <= 0) {
            return false
        }
        return ev.y >= height - bottomAvoidHeight
    }

    /**
     * These layout params are only the starting placement: the mascot sits bottom-end, 12dp from
     * the end and 84dp from the bottom. The first moveMascotTo switches both children to top-start
     * margins, and currentMascotBounds reads these values until that happens.
     */
    private fun setupOverlayViews() {
        addView(
            bubbleCard,
            LayoutParams(dp(204), LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.START
            },
        )
        addView(
            mascotView,
            LayoutParams(dp(78), dp(78)).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                marginEnd = dp(12)
                bottomMargin = dp(84)
            },
        )
    }

    private fun setupBubble() {
        bubbleCard.apply {
            clipChildren = false
            clipToPadding = false
            minimumWidth = dp(204)
            elevation = dp(12).toFloat()
            background = roundedRect(Color.WHITE, dp(8).toFloat())
        }
        bubbleCard.addView(
            bubbleGradient,
            LayoutParams(LayoutParams.MATCH_PARENT, dp(41)),
        )
        // A 41dp header band fading from pink to white behind the top of the content, using the
        // card's 8dp corner radius.
        bubbleGradient.background = gradientRect(
            Color.parseColor("#FFE0E0"),
            Color.WHITE,
            dp(8).toFloat(),
        )
        bubbleContent.orientation = LinearLayout.VERTICAL
        bubbleContent.setPadding(dp(16), dp(15), dp(16), dp(14))
        bubbleCard.addView(
            bubbleContent,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
        )
        bubbleCard.addView(
            bubblePointer,
            LayoutParams(dp(17), dp(21)),
        )
        // bubbleCard has no layout params yet at this point, so the pointer uses the state-based
        // width fallback.
        updatePointerLayout()

        loadingIconView.setImageResource(R.drawable.iot_scale_ic_xiaoyue_loading_spinner)
        loadingIconView.scaleType = ImageView.ScaleType.FIT_CENTER
        loadingTextView.apply {
            setTextColor(Color.parseColor("#1C1C1E"))
            textSize = 17.373f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setText(R.string.xiaoyue_loading)
        }
        loadingRow.orientation = LinearLayout.HORIZONTAL
        loadingRow.gravity = Gravity.CENTER_VERTICAL
        // The loading row starts hidden; bindLoading shows it and bindAdvice hides it again.
        visibleOrGone(loadingRow, false)

        titleView.apply {
            setTextColor(Color.parseColor("#F57A3C"))
            textSize = 18f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            includeFontPadding = false
            letterSpacing = 0f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // A 150dp cap keeps the title row inside the card: 150 + 5 margin + 17 icon = 172,
            // which is 204dp minus 16dp padding on each side.
            maxWidth = dp(150)
        }
        titleIconView.setImageResource(R.drawable.iot_scale_ic_xiaoyue_title_sparkle)
        titleIconView.scaleType = ImageView.ScaleType.FIT_CENTER
        titleIconView.adjustViewBounds = false
        titleRow.orientation = LinearLayout.HORIZONTAL
        titleRow.gravity = Gravity.TOP
        contentView.apply {
            setTextColor(Color.parseColor("#171717"))
            textSize = 14f
            includeFontPadding = false
            letterSpacing = 0f
            setLineSpacing(dp(4).toFloat(), 1.0f)
        }
        disclaimerView.apply {
            setTextColor(Color.parseColor("#797979"))
            textSize = 12f
            includeFontPadding = false
            letterSpacing = 0f
            setLineSpacing(dp(2).toFloat(), 1.0f)
        }
        actionButton.apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 14f
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
            background = roundedRect(
                Color.parseColor("#DD3315"),
                dp(23).toFloat(),
            )
            // Ignored while no advice is bound, for example after showLoading clears it.
            setOnClickListener {
                if (currentAdvice != null) {
                    onActionClick?.invoke()
                }
            }
        }

        loadingRow.addView(
            loadingIconView,
            LinearLayout.LayoutParams(dp(24), dp(24)),
        )
        loadingRow.addView(
            loadingTextView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dp(3)
            },
        )
        bubbleContent.addView(
            loadingRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
        titleRow.addView(titleView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        titleRow.addView(
            titleIconView,
            LinearLayout.LayoutParams(dp(17), dp(19)).apply {
                leftMargin = dp(5)
                topMargin = dp(3)
            },
        )
        bubbleContent.addView(
            titleRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
        bubbleContent.addView(
            contentView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(11)
            },
        )
        bubbleContent.addView(
            actionButton,
            LinearLayout.LayoutParams(dp(127), dp(46)).apply {
                topMargin = dp(20)
                gravity = Gravity.CENTER_HORIZONTAL
            },
        )
        // The disclaimer is added last, so it sits below the action button.
        bubbleContent.addView(
            disclaimerView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(19)
            },
        )
    }

    /**
     * The touch listener below always consumes the events it handles, so mascot clicks arrive only
     * through the performClick call in handleMascotTouch.
     */
    private fun setupMascot() {
        mascotView.repeatCount = LottieDrawable.INFINITE
        mascotView.setOnClickListener { onAssistantClick?.invoke() }
        mascotView.setOnTouchListener { _, event ->
            handleMascotTouch(event)
        }
    }

    /**
     * Switches the bubble to a compact single row with a minimum of 195x42dp, no gradient header
     * and tighter padding. The content fills the card height, and the mascot plays the "none"
     * folder.
     */
    private fun bindLoading() {
        bubbleCard.minimumWidth = dp(195)
        bubbleCard.minimumHeight = dp(42)
        visibleOrGone(bubbleCard, true)
        visibleOrGone(bubbleGradient, false)
        updateBubbleContentHeight(LayoutParams.MATCH_PARENT)
        bubbleContent.setPadding(dp(13), dp(7), dp(12), dp(7))
        visibleOrGone(loadingRow, true)
        visibleOrGone(titleRow, false)
        visibleOrGone(contentView, false)
        visibleOrGone(disclaimerView, false)
        visibleOrGone(actionButton, false)
        loadingTextView.setText(R.string.xiaoyue_loading)
        startLoadingIconAnimation()
        bindAnimationFolder(XIAOYUE_ASSET_NONE)
    }

    /**
     * Switches to the full advice card with a minimum of 204x277dp. A null disclaimer or button
     * text is treated as blank, and blank hides that view.
     */
    private fun bindAdvice(advice: ScaleHealthAdvice) {
        stopLoadingIconAnimation()
        bubbleCard.minimumWidth = dp(204)
        bubbleCard.minimumHeight = dp(277)
        visibleOrGone(bubbleCard, true)
        visibleOrGone(bubbleGradient, true)
        updateBubbleContentHeight(LayoutParams.WRAP_CONTENT)
        bubbleContent.setPadding(dp(16), dp(15), dp(16), dp(14))
        visibleOrGone(loadingRow, false)
        visibleOrGone(titleRow, true)
        titleView.text = advice.title
        visibleOrGone(contentView, true)
        contentView.text = advice.content
        val disclaimer = advice.disclaimer.orEmpty()
        visibleOrGone(disclaimerView, disclaimer.isNotBlank())
        disclaimerView.text = disclaimer
        val buttonText = advice.buttonText.orEmpty()
        actionButton.text = buttonText
        visibleOrGone(actionButton, buttonText.isNotBlank())
        bindAnimationFolder(assetFolder(advice))
    }

    /**
     * For example, "remeasure" loads xiaoyue/remeasure/data.json with its images taken from
     * xiaoyue/remeasure/images/. The images folder is set before the animation so the
     * composition's images resolve from it.
     */
    private fun bindAnimationFolder(folder: String) {
        val assetFolder = "$XIAOYUE_ASSET_ROOT/$folder"
        mascotView.imageAssetsFolder = "$assetFolder/images/"
        mascotView.setAnimation("$assetFolder/data.json")
        mascotView.playAnimation()
    }

    /**
     * One linear animator turns the icon a full 360 degrees every 900ms. The isStarted check stops
     * a repeated showLoading from restarting a spin that is already running.
     */
    private fun startLoadingIconAnimation() {
        val animator = loadingIconAnimator ?: ObjectAnimator.ofFloat(loadingIconView, View.ROTATION, 0f, 360f).apply {
            duration = 900L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }.also {
            loadingIconAnimator = it
        }
        if (!animator.isStarted) {
            animator.start()
        }
    }

    private fun stopLoadingIconAnimation() {
        loadingIconAnimator?.cancel()
        // Cancelling leaves the icon at whatever angle it reached, so it is reset to upright here.
        loadingIconView.rotation = 0f
    }

    /**
     * Reassigns layout params only when the height actually changes, so no layout request is made
     * when nothing changed. It does nothing if the content has no FrameLayout params.
     */
    private fun updateBubbleContentHeight(height: Int) {
        val params = bubbleContent.layoutParams as? LayoutParams ?: return
        if (params.height == height) {
            return
        }
        params.height = height
        bubbleContent.layoutParams = params
    }

    private fun handleMascotTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops scrolling parents from intercepting, so the whole gesture stays with the
                // mascot. The start corner prefers the measured bounds and falls back to the
                // margins.
                parent?.requestDisallowInterceptTouchEvent(true)
                downRawX = event.rawX
                downRawY = event.rawY
                val params = mascotView.layoutParams as LayoutParams
                val bounds = currentMascotBounds()
                startX = bounds?.left ?: params.leftMargin
                startY = bounds?.top ?: params.topMargin
                dragging = false
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = (event.rawX - downRawX).toInt()
                val dy = (event.rawY - downRawY).toInt()
                // With a slop of 24px, a move of dx = 30 starts the drag. Offsets are measured
                // from DOWN, so the first move jumps the full 30px. While dragging, the position
                // is only clamped, not snapped to an edge.
                if (!dragging && (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    moveMascotTo(startX + dx, startY + dy, settle = false)
                }
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                // After a drag, the mascot settles from its current margins, which snaps it to the
                // nearer edge. A CANCEL with no drag does nothing, and an UP with no drag counts
                // as a tap.
                if (dragging) {
                    val params = mascotView.layoutParams as LayoutParams
                    moveMascotTo(params.leftMargin, params.topMargin, settle = true)
                    onDragSettled?.invoke()
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    mascotView.performClick()
                }
                dragging = false
                return true
            }
        }
        return false
    }

    /**
     * Passes the current advice so the mascot keeps that advice's animation after the bubble
     * closes.
     */
    private fun closeBubble() {
        showClosed(currentAdvice)
        onBubbleClosed?.invoke()
    }

    /**
     * Posted so it runs after pending layout, when the overlay and mascot sizes are known. Bounds
     * are read when it runs. Example at density 2 (78dp=156, 12dp=24, 16dp=32) with an overlay of
     * 1080x2000 and a 200 strip: on the right edge x = 1080-156-24 = 900 and y = 2000-200-156-32 =
     * 1612.
     */
    private fun settleMascotToCurrentEdge(preserveCurrentPosition: Boolean) {
        post {
            val bounds = if (preserveCurrentPosition) currentMascotBounds() else null
            val width = mascotView.measuredWidth.takeIf { it > 0 } ?: dp(78)
            val height = mascotView.measuredHeight.takeIf { it > 0 } ?: dp(78)
            val x = if (currentEdge == XiaoyueEdge.LEFT) {
                bounds?.left ?: dp(12)
            } else {
                bounds?.left ?: (this.width - width - dp(12))
            }
            val y = bounds?.top ?: (this.height - bottomAvoidHeight - height - dp(16))
            moveMascotTo(
                x = x,
                y = y,
                settle = true,
            )
        }
    }

    /**
     * Does nothing until the overlay has a size. It rewrites the mascot to top-start margins so
     * later reads can use leftMargin and topMargin. With settle false the position is only clamped
     * and the edge stays the same.
     */
    private fun moveMascotTo(x: Int, y: Int, settle: Boolean) {
        if (width <= 0 || height <= 0) {
            return
        }
        val viewWidth = mascotView.measuredWidth.takeIf { it > 0 } ?: dp(78)
        val viewHeight = mascotView.measuredHeight.takeIf { it > 0 } ?: dp(78)
        val input = XiaoyuePositionInput(
            screenWidth = width,
            screenHeight = height,
            viewWidth = viewWidth,
            viewHeight = viewHeight,
            bottomBarHeight = bottomAvoidHeight,
            sideMargin = dp(12),
            topMargin = dp(72),
            bottomMargin = dp(16),
        )
        val position = if (settle) {
            settlePosition(input, x, y)
        } else {
            val clamped = clampPosition(input, x, y)
            XiaoyuePosition(clamped.first, clamped.second, currentEdge)
        }
        // The edge changes only on settle, so the bubble never switches sides in the middle of a
        // drag.
        if (settle && currentEdge != position.edge) {
            currentEdge = position.edge
        }
        val params = mascotView.layoutParams as LayoutParams
        params.gravity = Gravity.TOP or Gravity.START
        params.leftMargin = position.x
        params.topMargin = position.y
        params.rightMargin = 0
        params.bottomMargin = 0
        mascotView.layoutParams = params
        updateBubblePosition()
    }

    private fun updateBubblePosition() {
        // Positions the bubble so the pointer's centre lines up with the mascot's centre.
        // Continuing the density 2 example: the pointer centre offset is 120 + 42/2 = 141, and the
        // mascot centre is 1612 + 78 = 1690, which gives y = 1549. With a bubble 600 tall, maxY =
        // 2000-200-600-32 = 1168, so y becomes 1168 and pointerTop = 1690-1168-21 = 501, inside
        // the range [0, 558].
        if (!isBubbleVisible() || width <= 0 || height <= 0) {
            return
        }
        val bounds = currentMascotBounds() ?: return
        val measuredBubble = measureBubbleForPosition() ?: return
        val bubbleWidth = measuredBubble.first
        val bubbleHeight = measuredBubble.second
        val pointerHeight = dp(21)
        val pointerCenterY = preferredPointerCenterY(pointerHeight)
        val mascotCenterY = bounds.top + bounds.height / 2
        // coerceAtLeast keeps the range from inverting when the bubble is too tall, because
        // coerceIn throws if its minimum is above its maximum.
        val maxY = (height - bottomAvoidHeight - bubbleHeight - dp(16)).coerceAtLeast(dp(72))
        val y = (mascotCenterY - pointerCenterY).coerceIn(dp(72), maxY)
        // On the left edge the bubble starts at the mascot's right side; on the right edge it ends
        // at the mascot's left side.
        val x = if (currentEdge == XiaoyueEdge.LEFT) {
            bounds.right
        } else {
            bounds.left - bubbleWidth
        }
        val params = bubbleCard.layoutParams as LayoutParams
        params.gravity = Gravity.TOP or Gravity.START
        params.width = bubbleWidth
        params.height = LayoutParams.WRAP_CONTENT
        params.leftMargin = x
        params.topMargin = y
        params.rightMargin = 0
        params.bottomMargin = 0
        bubbleCard.layoutParams = params
        updatePointerLayout(
            pointerTop = (mascotCenterY - y - pointerHeight / 2).coerceIn(0, (bubbleHeight - pointerHeight).coerceAtLeast(0)),
        )
    }

    /**
     * The width is measured exactly, at the smaller of the state width and the overlay width minus
     * 24dp. The height is capped at the overlay height minus the strip minus 88dp, which is the
     * 72dp top margin plus 16dp bottom margin. It returns null when no space is left.
     */
    private fun measureBubbleForPosition(): Pair<Int, Int>? {
        val availableWidth = (width - dp(24)).coerceAtLeast(0)
        val availableHeight = (height - bottomAvoidHeight - dp(88)).coerceAtLeast(0)
        if (availableWidth <= 0 || availableHeight <= 0) {
            return null
        }
        val widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth.coerceAtMost(bubbleWidthForState()), View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
        bubbleCard.measure(widthSpec, heightSpec)
        val measuredWidth = bubbleCard.measuredWidth.takeIf { it > 0 } ?: dp(204)
        val measuredHeight = bubbleCard.measuredHeight.takeIf { it > 0 } ?: bubbleCard.height
        return if (measuredWidth > 0 && measuredHeight > 0) measuredWidth to measuredHeight else null
    }

    // Before the first layout pass the mascot still sits at its initial bottom-end gravity, so its bounds are derived from the margins.
    private fun currentMascotBounds(): Bounds? {
        // Returns null while the overlay is not VISIBLE; the show methods rely on this to decide
        // whether to keep the current position.
        if (visibility != VISIBLE || mascotView.parent == null) {
            return null
        }
        val params = mascotView.layoutParams as? LayoutParams ?: return null
        val childWidth = mascotView.width.takeIf { it > 0 } ?: mascotView.measuredWidth.takeIf { it > 0 } ?: dp(78)
        val childHeight = mascotView.height.takeIf { it > 0 } ?: mascotView.measuredHeight.takeIf { it > 0 } ?: dp(78)
        // Example before the first layout with the initial end gravity: 1080 - 156 - 24 = 900,
        // which matches what the settle default computes.
        val left = if (mascotView.width <= 0 && params.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK != Gravity.START) {
            width - childWidth - params.marginEnd
        } else if (mascotView.width > 0) {
            mascotView.left
        } else {
            params.leftMargin
        }
        val top = if (mascotView.height <= 0 && params.gravity and Gravity.VERTICAL_GRAVITY_MASK != Gravity.TOP) {
            height - childHeight - params.bottomMargin
        } else if (mascotView.height > 0) {
            mascotView.top
        } else {
            params.topMargin
        }
        return Bounds(
            left = left,
            top = top,
            right = left + childWidth,
            bottom = top + childHeight,
        )
    }

    /**
     * The match ignores case because the value is upper-cased with Locale.US. A null or
     * unrecognised action type maps to the "none" folder.
     */
    private fun assetFolder(advice: ScaleHealthAdvice): String = when (advice.actionType?.uppercase(Locale.US)) {
        "REMEASURE" -> "remeasure"
        "PROFILE" -> "profile"
        "CONTENT_ATTENTION" -> "content_attention"
        "CONTENT_WARNING" -> "content_warning"
        else -> XIAOYUE_ASSET_NONE
    }

    /**
     * Keeps the mascot between the side margins and between the top margin and the bottom limit
     * above the strip. Each maximum is raised to at least its minimum so coerceIn never receives
     * an inverted range on a small overlay.
     */
    private fun clampPosition(input: XiaoyuePositionInput, x: Int, y: Int): Pair<Int, Int> {
        val maxX = (input.screenWidth - input.viewWidth - input.sideMargin).coerceAtLeast(input.sideMargin)
        val maxY = (input.screenHeight - input.bottomBarHeight - input.viewHeight - input.bottomMargin)
            .coerceAtLeast(input.topMargin)
        return x.coerceIn(input.sideMargin, maxX) to y.coerceIn(input.topMargin, maxY)
    }

    /**
     * The edge is chosen from the unclamped centre. With width 1080, view 156 and x = 400, the
     * centre is 478, which is below 540, so the edge is LEFT and x = 24. The y value comes from
     * the clamp.
     */
    private fun settlePosition(input: XiaoyuePositionInput, x: Int, y: Int): XiaoyuePosition {
        val clamped = clampPosition(input, x, y)
        val centerX = x + input.viewWidth / 2
        val centerLine = input.screenWidth / 2
        val edge = if (centerX < centerLine) XiaoyueEdge.LEFT else XiaoyueEdge.RIGHT
        val settledX = if (edge == XiaoyueEdge.LEFT) {
            input.sideMargin
        } else {
            (input.screenWidth - input.viewWidth - input.sideMargin).coerceAtLeast(input.sideMargin)
        }
        return XiaoyuePosition(settledX, clamped.second, edge)
    }

    private fun isBubbleVisible(): Boolean = bubbleCard.visibility == VISIBLE

    /**
     * Compares against the view's layout position in overlay coordinates, matching the event
     * coordinates the overlay receives. A view that is not VISIBLE never counts as hit.
     */
    private fun isInside(view: View, x: Float, y: Float): Boolean {
        if (view.visibility != VISIBLE) {
            return false
        }
        return x >= view.left &&
            x <= view.right &&
            y >= view.top &&
            y <= view.bottom
    }

    /**
     * A stroke is added only when both a colour and a positive width are given; both calls in this
     * class leave it out.
     */
    private fun roundedRect(color: Int, radius: Float, strokeColor: Int? = null, strokeWidth: Int = 0): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radius
            if (strokeColor != null && strokeWidth > 0) {
                setStroke(strokeWidth, strokeColor)
            }
        }
    }

    private fun gradientRect(startColor: Int, endColor: Int, radius: Float): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(startColor, endColor),
        ).apply {
            cornerRadius = radius
        }
    }

    /**
     * The default top of 60dp is the one used during setup. Width comes from the card's assigned
     * width, or from the state width before a width is set.
     */
    private fun updatePointerLayout(pointerTop: Int = dp(60)) {
        bubblePointer.edge = currentEdge
        val bubbleWidth = (bubbleCard.layoutParams as? LayoutParams)?.width?.takeIf { it > 0 } ?: bubbleWidthForState()
        val existing = bubblePointer.layoutParams as? LayoutParams
        if (existing != null) {
            existing.leftMargin = pointerLeft(bubbleWidth)
            existing.topMargin = pointerTop
            bubblePointer.layoutParams = existing
        } else {
            bubblePointer.layoutParams = LayoutParams(dp(17), dp(21)).apply {
                leftMargin = pointerLeft(bubbleWidth)
                topMargin = pointerTop
            }
        }
    }

    private fun bubbleWidthForState(): Int {
        return if (state == BubbleState.LOADING) dp(195) else dp(204)
    }

    private fun preferredPointerCenterY(pointerHeight: Int): Int {
        // The pointer sits 10dp down in the compact loading bubble and 60dp down in the advice
        // card.
        val contentTopOffset = if (state == BubbleState.LOADING) dp(10) else dp(60)
        return contentTopOffset + pointerHeight / 2
    }

    /**
     * The pointer is 17dp wide. On the left edge it starts 10dp before the card, so 10dp sticks
     * out. On the right edge it starts 6dp before the card's right side, so 11dp sticks out.
     */
    private fun pointerLeft(bubbleWidth: Int): Int {
        return if (currentEdge == XiaoyueEdge.LEFT) {
            -dp(10)
        } else {
            bubbleWidth - dp(6)
        }
    }

    private fun visibleOrGone(view: View, visible: Boolean) {
        view.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Rounds to the nearest pixel. For example, at density 2.75, 78dp gives 214.5 + 0.5, which
     * truncates to 215.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private data class Bounds(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    ) {
        val height: Int get() = bottom - top
    }

    private data class XiaoyuePositionInput(
        val screenWidth: Int,
        val screenHeight: Int,
        val viewWidth: Int,
        val viewHeight: Int,
        val bottomBarHeight: Int,
        val sideMargin: Int,
        val topMargin: Int,
        val bottomMargin: Int,
    )

    private data class XiaoyuePosition(
        val x: Int,
        val y: Int,
        val edge: XiaoyueEdge,
    )

    /**
     * Draws a filled white triangle across its bounds. On the RIGHT edge the tip points right at
     * mid-height; on the LEFT edge it points left. Setting the edge redraws it.
     */
    private class BubblePointerView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        private val path = Path()

        var edge: XiaoyueEdge = XiaoyueEdge.RIGHT
            set(value) {
                field = value
                invalidate()
            }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            path.reset()
            if (edge == XiaoyueEdge.RIGHT) {
                path.moveTo(0f, 0f)
                path.lineTo(width.toFloat(), height / 2f)
                path.lineTo(0f, height.toFloat())
            } else {
                path.moveTo(width.toFloat(), 0f)
                path.lineTo(0f, height / 2f)
                path.lineTo(width.toFloat(), height.toFloat())
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    private enum class XiaoyueEdge {
        LEFT,
        RIGHT,
    }

    /**
     * In HIDDEN the whole overlay is gone. In CLOSED only the mascot shows. LOADING and SHOWN both
     * show the bubble.
     */
    private enum class BubbleState {
        HIDDEN,
        LOADING,
        SHOWN,
        CLOSED,
    }

    private companion object {
        const val XIAOYUE_ASSET_ROOT = "xiaoyue"
        const val XIAOYUE_ASSET_NONE = "none"
    }
}
