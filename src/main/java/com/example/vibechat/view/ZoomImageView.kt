/*
 * Image view with pinch-to-zoom and drag-to-pan, driven entirely by one Matrix applied as the
 * image matrix. Each touch event goes first to a ScaleGestureDetector, then to the parent-blocking
 * check, and then to the drag logic. Pinch and drag both change matrixInternal, clamp it with
 * fixBounds, and write it back. currentScale tracks the zoom level alongside the matrix. resetZoom
 * fits the image to the view whenever the size or drawable changes. While zoomed in or
 * multi-touching, the parent is asked not to intercept touches and the listener is told, so a
 * pager stays still.
 */
package com.example.vibechat.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ZoomImageView : AppCompatImageView {

    /**
     * Called only when the blocking state flips, not on every touch event.
     */
    interface OnGestureStateChangedListener {
        fun onGestureStateChanged(blockParentPaging: Boolean)
    }

    private lateinit var scaleDetector: ScaleGestureDetector
    /**
     * The transform that pinch, drag, reset and fixBounds all edit; each change is followed by
     * assigning it to imageMatrix so the view redraws.
     */
    private val matrixInternal = Matrix()
    /**
     * Scratch buffer for Matrix.getValues, reused so fixBounds allocates nothing per event.
     */
    private val matrixValues = FloatArray(9)
    private val lastTouch = PointF()

    /**
     * Tracks the zoom by multiplication in onScale and is reset in resetZoom; it is never read
     * back from the matrix.
     */
    private var currentScale = 1f
    /**
     * Holds the fit-to-view scale once resetZoom has run; until then the defaults 1 and 5 apply.
     */
    private var minScale = 1f
    private var maxScale = 5f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var dragging = false
    private var parentGestureBlocked = false
    /**
     * Set in init; pan steps smaller than this on both axes are held back.
     */
    private var touchSlopPx = 0f
    /**
     * 24 dp of overscroll allowed while a gesture is in progress; at density 3 this is 72 px.
     */
    private var edgePaddingPx = 0f
    private var gestureStateChangedListener: OnGestureStateChangedListener? = null

    /**
     * Every constructor builds the detector before anything else, because onTouchEvent uses this
     * lateinit field without checking it.
     */
    constructor(context: Context) : super(context) {
        scaleDetector = createScaleDetector(context)
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleDetector = createScaleDetector(context)
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        scaleDetector = createScaleDetector(context)
        init(context)
    }

    private fun init(context: Context) {
        // MATRIX scale type is required, otherwise the view ignores the imageMatrix assignments.
        scaleType = ImageView.ScaleType.MATRIX
        touchSlopPx = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        edgePaddingPx = context.resources.displayMetrics.density * 24f
    }

    private fun createScaleDetector(context: Context): ScaleGestureDetector {
        return ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val rawFactor = detector.scaleFactor
                    // Damps each pinch step by 8%: a raw factor of 1.10 becomes 1.092 and 0.90
                    // becomes 0.908.
                    val smoothedFactor = 1f + ((rawFactor - 1f) * 0.92f)
                    var factor = smoothedFactor
                    val next = currentScale * factor
                    // Clamps the step so zoom lands exactly on a limit: with currentScale 2,
                    // maxScale 5 and a factor giving 6, the factor becomes 2.5 and the scale ends
                    // at 5.
                    if (next < minScale) {
                        factor = minScale / currentScale
                    } else if (next > maxScale) {
                        factor = maxScale / currentScale
                    }
                    matrixInternal.postScale(factor, factor, detector.focusX, detector.focusY)
                    currentScale *= factor
                    // During the pinch the image may overscroll by edgePaddingPx; onScaleEnd then
                    // snaps it back with zero padding.
                    fixBounds(edgePaddingPx)
                    imageMatrix = matrixInternal
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    super.onScaleEnd(detector)
                    fixBounds(0f)
                    imageMatrix = matrixInternal
                }
            }
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector is fed first, so isInProgress already reflects this event in the blocking
        // check and in the drag branch.
        scaleDetector.onTouchEvent(event)
        updateParentGestureBlockState(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastTouch.set(event.getX(0), event.getY(0))
                dragging = true
            }
            MotionEvent.ACTION_MOVE -> {
                // Panning happens only when zoomed above the fit scale and no pinch is running.
                if (!scaleDetector.isInProgress && dragging && currentScale > minScale) {
                    // Falls back to the first pointer when the tracked id is missing, for example
                    // after it was set to INVALID.
                    val index = event.findPointerIndex(activePointerId).takeIf { it >= 0 } ?: 0
                    val x = event.getX(index)
                    val y = event.getY(index)
                    val dx = x - lastTouch.x
                    val dy = y - lastTouch.y
                    // lastTouch only advances when a step is applied, so small moves add up: with
                    // an 8 px slop, three 3 px moves do nothing and then pan by 9 px together.
                    if (abs(dx) >= touchSlopPx || abs(dy) >= touchSlopPx) {
                        matrixInternal.postTranslate(dx, dy)
                        fixBounds(edgePaddingPx)
                        imageMatrix = matrixInternal
                        lastTouch.set(x, y)
                    }
                }
            }
            // If the tracked finger lifts, tracking moves to another finger, and lastTouch is
            // rebased so the image does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    val newIndex = if (pointerIndex == 0) 1 else 0
                    if (newIndex < event.pointerCount) {
                        activePointerId = event.getPointerId(newIndex)
                        lastTouch.set(event.getX(newIndex), event.getY(newIndex))
                    } else {
                        activePointerId = MotionEvent.INVALID_POINTER_ID
                    }
                } else {
                    // Another finger lifted; lastTouch is rebased to the tracked finger because
                    // panning paused during the pinch and left it stale.
                    val activeIndex = event.findPointerIndex(activePointerId)
                    if (activeIndex >= 0) lastTouch.set(event.getX(activeIndex), event.getY(activeIndex))
                }
            }
            // Ends the drag, snaps any overscroll back inside the bounds, and re-evaluates parent
            // blocking for the finished gesture.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                dragging = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
                fixBounds(0f)
                imageMatrix = matrixInternal
                updateParentGestureBlockState(event)
            }
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true
    }

    /**
     * A new size changes the fit scale, so the zoom is refitted from scratch.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    fun resetZoom() {
        val drawable = drawable ?: return
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        // Does nothing until both a drawable and a laid-out size exist; the later size change or
        // posted call retries.
        if (viewW == 0f || viewH == 0f) return

        matrixInternal.reset()
        val imgW = drawable.intrinsicWidth.toFloat()
        val imgH = drawable.intrinsicHeight.toFloat()
        if (imgW <= 0f || imgH <= 0f) return

        // Fit scale. Example: view 1080×1920 and image 2000×1000 give min(0.54, 1.92) = 0.54.
        val baseScale = min(viewW / imgW, viewH / imgH)
        minScale = baseScale
        // Maximum zoom is at least 5 and at least 5 times the fit scale; in the example it is
        // max(5, 2.7) = 5.
        maxScale = max(5f, baseScale * 5f)
        currentScale = minScale
        matrixInternal.postScale(currentScale, currentScale)

        // Centers the fitted image. Continuing the example: dx = (1080 − 1080) / 2 = 0 and dy =
        // (1920 − 540) / 2 = 690.
        val dx = (viewW - imgW * currentScale) * 0.5f
        val dy = (viewH - imgH * currentScale) * 0.5f
        matrixInternal.postTranslate(dx, dy)
        imageMatrix = matrixInternal
        // With no event the pointer count counts as 1, so after a reset the parent is usually
        // released again.
        updateParentGestureBlockState(null)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Posted so the reset runs after the pending layout pass, when width and height are known.
        post { resetZoom() }
    }

    fun setOnGestureStateChangedListener(listener: OnGestureStateChangedListener?) {
        gestureStateChangedListener = listener
    }

    // Keeps the image inside the view (centered when smaller), allowing extraPadding of overscroll.
    private fun fixBounds(extraPadding: Float) {
        val drawable = drawable ?: return
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        val imgW = drawable.intrinsicWidth.toFloat()
        val imgH = drawable.intrinsicHeight.toFloat()
        if (imgW <= 0f || imgH <= 0f) return

        matrixInternal.getValues(matrixValues)
        // Reads the actual scale from the matrix rather than currentScale, so the clamp matches
        // what is drawn.
        val imgScaleX = matrixValues[Matrix.MSCALE_X]
        val imgScaleY = matrixValues[Matrix.MSCALE_Y]
        val translateX = matrixValues[Matrix.MTRANS_X]
        val translateY = matrixValues[Matrix.MTRANS_Y]

        val scaledW = imgW * imgScaleX
        val scaledH = imgH * imgScaleY
        // For an axis larger than the view, the translate may range from viewW − scaledW to 0
        // (view 1080, image 2160 gives −1080…0, or −1152…72 with 72 px padding). For a smaller
        // axis, both limits equal the centered offset.
        var minX = if (scaledW > viewW) viewW - scaledW else (viewW - scaledW) * 0.5f
        var maxX = if (scaledW > viewW) 0f else minX
        var minY = if (scaledH > viewH) viewH - scaledH else (viewH - scaledH) * 0.5f
        var maxY = if (scaledH > viewH) 0f else minY

        if (scaledW > viewW) {
            minX -= extraPadding
            maxX += extraPadding
        }
        if (scaledH > viewH) {
            minY -= extraPadding
            maxY += extraPadding
        }

        val fixedTx = translateX.coerceIn(minX, maxX)
        val fixedTy = translateY.coerceIn(minY, maxY)
        val deltaX = fixedTx - translateX
        val deltaY = fixedTy - translateY
        // Only the correction is posted, so scale and the rest of the transform stay untouched.
        matrixInternal.postTranslate(deltaX, deltaY)
    }

    private fun updateParentGestureBlockState(event: MotionEvent?) {
        val pointerCount = event?.pointerCount ?: 1
        val isMultiTouch = pointerCount > 1 || scaleDetector.isInProgress
        // Zoom must exceed the fit scale by more than 0.02 to block paging; with a minScale of
        // 0.54, the scale must pass 0.56.
        val shouldBlockParentPaging = isMultiTouch || currentScale > (minScale + 0.02f)

        // The listener is notified only on a change of state.
        if (parentGestureBlocked != shouldBlockParentPaging) {
            parentGestureBlocked = shouldBlockParentPaging
            gestureStateChangedListener?.onGestureStateChanged(shouldBlockParentPaging)
        }

        // Sent on every call, even when unchanged, so the parent is asked again for each event of
        // the gesture.
        parent?.requestDisallowInterceptTouchEvent(shouldBlockParentPaging)
    }
}
