/*
 * Hosts a component inside a frame with two stacked layers. The lower layer is componentBase,
 * which receives the views given to addComponentView. Above it sits a full-size overlay text view
 * for messages such as the retry prompt. Until loadingFinished becomes true, onDraw paints a
 * placeholder through GalleryBackgroundPainter. applyBackground styles the component layer and
 * moves it into a MaterialCardView when corners must be rounded. Clicks go to the controller when
 * one is set and otherwise to the action stored by showRetry.
 */
package com.belbemex.core.views.containers


import com.belbemex.core.R
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.card.MaterialCardView
import com.belbemex.core.controllers.containers.HubLayoutController
import com.belbemex.core.helpers.TouchInterceptor
import com.belbemex.core.helpers.ui.BackgroundBorders
import com.belbemex.core.helpers.ui.DensityScaler
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.base.BackgroundBorderModel
import com.belbemex.core.views.base.ZIndexComponentLayout
import com.belbemex.corex.helpers.parseColorOrDefault
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import androidx.appcompat.view.ContextThemeWrapper
import unnamed.toPixelsFloat
import unnamed.toPixelsInt

class HubLayoutView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) , TouchInterceptor,
    View.OnClickListener {
    constructor(context: Context) : this(context, null)

    /**
     * When set, it takes every click and the retry action does not run.
     */
    var controller:HubLayoutController? = null

    private var retryAction:Runnable? = null

    override var interceptTouch: Boolean = true

    /**
     * Weak references, so listing a view here does not keep it alive.
     */
    override val exceptionViews = HashSet<WeakReference<View>>()

    /**
     * shouldIntercept from TouchInterceptor decides, using interceptTouch and exceptionViews,
     * which touches are taken from children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return shouldIntercept(ev)
    }

    private val overlayDrawer = GalleryBackgroundPainter()

    /**
     * Translucent white cover, hidden until setOverlayText gets non-null text. Its text autosizes
     * from 8 to 14 sp in 2 sp steps.
     */
    private val overlayTextViewLazy:Lazy<AppCompatTextView> = lazy {
        AppCompatTextView(context).also {
            it.setBackgroundColor(0xABFFFFFF.toInt())
            it.visibility = View.GONE
            it.gravity = Gravity.CENTER
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 8, 14, 2, 2)
            val padding = 4.toPixelsInt()
            it.setPadding(padding, padding, padding, padding)
        }
    }
    private val shadowMarginLazy:Lazy<Int> = lazy { 3.toPixelsInt() }
    private val shadowElevationLazy:Lazy<Float> = lazy { 3.toPixelsFloat() }
    private val cardRadiusLazy:Lazy<Float> = lazy { 5.toPixelsFloat() }
    /**
     * The init block reads componentBase and overlayTextView, so both exist after construction.
     * cardBase is built only on the first rounded applyBackground.
     */
    private val componentBaseLazy:Lazy<ZIndexComponentLayout> = lazy { ZIndexComponentLayout(context) }
    private val cardBaseLazy:Lazy<MaterialCardView> = lazy { MaterialCardView(ContextThemeWrapper(context, R.style.cardBaseStyle) , null, R.style.cardBaseStyle) }
    /**
     * Only a change to true requests a redraw, which replaces the placeholder in onDraw.
     */
    private val loadingFinishedDelegate = Delegates.observable(false) { _, _, newValue ->
        if(newValue)
            invalidate()
    }
    var loadingFinished:Boolean by loadingFinishedDelegate

    private val cardBase:MaterialCardView by cardBaseLazy
    private val cardRadius:Float by cardRadiusLazy
    private val componentBase:ZIndexComponentLayout by componentBaseLazy
    private val overlayTextView:AppCompatTextView by overlayTextViewLazy
    private val shadowElevation:Float by shadowElevationLazy
    private val shadowMargin:Int by shadowMarginLazy


    override fun addExceptionView(exceptionView: View, reverse: Boolean) {
        super.addExceptionView(exceptionView, reverse)
    }

    override fun addView(child: View) {
        super.addView(child)
    }

    /**
     * Also removes both built-in layers; clearComponents empties only the component layer.
     */
    override fun removeAllViews() {
        super.removeAllViews()
    }


    /**
     * Children go into the component layer, so they sit beneath the overlay.
     */
    fun addComponentView(v:View) {
        componentBase.addView(v)
    }

    /**
     * Removes the ripple set in init.
     */
    fun clearForeground() = setForeground(null)




    fun applyBackground(interactive:Boolean?, rounded:Boolean?, backgroundColor:String?, borderColor:String?, borderWeight : Int?) {

        if (rounded == true) {
            // Rounded corners need the component wrapped in a card
            if(componentBase.parent == this) {
                this.removeView(componentBase)
                cardBase.addView(componentBase)
                // In the component layer's place, beneath the overlay
                this.addView(cardBase, 0)
            }
            // A null weight gives no stroke, and colours fall back to 0.
            cardBase.strokeWidth = borderWeight ?: 0
            cardBase.strokeColor = parseColorOrDefault(borderColor, 0)
            cardBase.setCardBackgroundColor(parseColorOrDefault(backgroundColor, 0))
            cardBase.radius = cardRadius
        } else {
            componentBase.apply {
                BackgroundBorders.apply(
                    BackgroundBorderModel().also {
                        it.setAllBordersWeight(borderWeight ?: 0)
                        it.setAllBordersColour(borderColor)
                        it.backgroundColour = backgroundColor
                    },
                    this
                )
                // A bounds outline lets the elevation set below cast a rectangular shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && interactive == true)
                    outlineProvider = ViewOutlineProvider.BOUNDS
            }
        }
        val target:View
        // Margins of shadowMargin (3 dp) on each side leave room inside this frame for the shadow.
        // Later calls that are neither interactive nor rounded do not reset them.
        if (interactive == true || rounded == true) {
            target = if (rounded == true) cardBase else componentBase
            target.layoutParams = (target.layoutParams as FrameLayout.LayoutParams).also {
                it.setMargins(shadowMargin, shadowMargin, shadowMargin, shadowMargin)
            }
        } else  target = if (rounded == true) cardBase else componentBase

        // Elevation exists only from Lollipop on. Non-interactive layers get 0, so they cast no
        // shadow. Children draw in elevation order, so the overlay takes the layer's elevation to
        // stay drawn above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (interactive == true)
                target.elevation = shadowElevation
            else
                target.elevation = 0f
            overlayTextView.elevation = target.elevation
        }
    }

    override fun onClick(v: View?) {
        // The local copy lets the null check smart-cast the mutable property.
        val controller = controller
        if (controller != null) controller.onClicked() else retryAction?.run()
    }

    fun setOverlayText(text:String?) {
        overlayTextView.text = text
        // Null hides the overlay; any other text, even empty, shows it over the component.
        overlayTextView.visibility = if(text == null) View.GONE else View.VISIBLE
    }

    /**
     * The action runs on a click only while controller is null.
     */
    fun showRetry(onClick:Runnable) {
        setOverlayText("Tap to retry")
        retryAction = onClick
    }

    fun clearComponents() {
        componentBase.removeAllViews()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Once loading has finished, colour 0 is drawn in place of the placeholder.
        if(loadingFinished) {
            canvas.drawColor(0)
        } else overlayDrawer.draw(canvas)
    }

    init {
        minimumWidth = DensityScaler.dpToPx(100)
        minimumHeight = DensityScaler.dpToPx(100)
        // FrameLayout skips onDraw by default; without this the placeholder would never be drawn.
        setWillNotDraw(false)
        isClickable = true
        foreground = ViewUtils.getSelectableBackground(context)
        addView(componentBase, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // It is added after componentBase, so it draws on top and covers the whole view.
        addView(overlayTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener(this)
    }

}
