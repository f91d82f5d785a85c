package com.belbemex.core.views.text;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.belbemex.core.helpers.ui.BitmapLoader;
import com.belbemex.core.helpers.ui.DensityScaler;

/**
 * Drawable used to draw the button border in the correct state
 */
public class StateButtonDrawable extends StateListDrawable {
    //Colors for each button state
    private static final int COLOR_LIGHT_GRAY = Color.parseColor("#EDEDED");
    private static final int COLOR_DEFAULT_FILL = Color.parseColor("#D0D0D0");
    private static final int COLOR_BLUE = Color.parseColor("#2F4B87");
    private static final int COLOR_DISABLED = Color.parseColor("#DCDCDC");
    private static final int COLOR_RED = Color.parseColor("#BE141F");
    private static final int COLOR_ORANGE = Color.parseColor("#C78419");
    private static final int COLOR_GREEN = Color.parseColor("#26911B");
    private static final int COLOR_GRAY_STROKE = Color.parseColor("#A8A8A8");

    //Custom drawable states
    private static final int STATE_ERROR = 12301;
    private static final int STATE_WARNING = 12302;
    private static final int STATE_SELECTED = 12303;

    //Types of state drawn by a StateDrawable
    private static final int TYPE_ENABLED = 0;
    private static final int TYPE_FOCUSED = 1;
    private static final int TYPE_DISABLED = 2;
    private static final int TYPE_ERROR = 3;
    private static final int TYPE_WARNING = 4;
    private static final int TYPE_SELECTED = 5;

    //Visual measurements
    static final int CORNER_RADIUS = (DensityScaler.dpToPx(5) / 2);//Corner radius of the border
    static final int ARROW_SIZE = (DensityScaler.dpToPx(14) / 2);//Size of the corner arrow drawn to indicate an "error" or "warning"
    static final int INNER_INSET = (DensityScaler.dpToPx(14) / 2);//Size to inset a second rectangle contained inside the button border
    static final int ICON_SIZE = (DensityScaler.dpToPx(18) / 2);//Icon size
    static final int ICON_OFFSET_X = (DensityScaler.dpToPx(2) / 2);//How much to offset the icon from the bottom-right
    static final int ICON_OFFSET_Y = (DensityScaler.dpToPx(1) / 2);
    /**
     * Like the sizes above, this is dpToPx(n) / 2 in integer arithmetic, so an odd pixel count
     * rounds down before it becomes a float. Example: if dpToPx(3) is 6, STROKE_WIDTH is 3f,
     * HALF_STROKE_WIDTH 1.5f, PADDING 3 and ARROW_OFFSET 6f; if it is 5, STROKE_WIDTH is 2f.
     */
    static final float STROKE_WIDTH = (DensityScaler.dpToPx(3) / 2);//Border stroke width
    static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
    /**
     * Equals STROKE_WIDTH truncated to an int; getPadding reports this value for every side.
     */
    static final int PADDING = (int) (2 * HALF_STROKE_WIDTH);//The min needed to prevent border overlap
    static final float ARROW_OFFSET = 4 * HALF_STROKE_WIDTH;//How much to inset the arrow from the corner

    /** The last drawn state of the drawable */
    private StateDrawable lastDrawnState;

    /** Last state set passed to setState */
    private int[] lastStateSet;

    private boolean enabled = true;//Button must be enabled to actually draw
    private Integer stateOverride;//Override applied to the button, ignores state input
    /**
     * -1 is the ARGB int 0xFFFFFFFF, opaque white. It fills every state except disabled until
     * setCustomFillColor changes it.
     */
    private int customFillColor = -1;//Override the button fill color
    private int customColor = 0;//Override the color used for the border visuals
    /**
     * Zero means no override: draw uses STROKE_WIDTH and getStrokeColor ignores customColor. Any
     * other value switches both the width and the enabled and focused border colour.
     */
    private int strokeWidthOverride;//Override how thick the border stroke drawn is
    private boolean iconVisible;//Whether to draw the little icon in the bottom-right
    private final Bitmap iconBitmap;//The icon drawn when the icon is visible

    /**
     * StateListDrawable picks the first entry whose state spec matches, so the order below sets
     * the priority: error, warning, selected, enabled and focused, then plain enabled. The
     * wildcard entry must stay last. It catches every other set, including an empty one, and draws
     * the disabled look.
     */
    public StateButtonDrawable(Context context){
        iconBitmap = BitmapLoader.decodeResource(context, R.drawable.state_button_icon, ICON_SIZE, ICON_SIZE);

        //Add each state
        addState(new int[]{STATE_ERROR},new StateDrawable(TYPE_ERROR));
        addState(new int[]{STATE_WARNING},new StateDrawable(TYPE_WARNING));
        addState(new int[]{STATE_SELECTED},new StateDrawable(TYPE_SELECTED));
        addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},new StateDrawable(TYPE_FOCUSED));
        addState(new int[]{android.R.attr.state_enabled},new StateDrawable(TYPE_ENABLED));
        addState(StateSet.WILD_CARD,new StateDrawable(TYPE_DISABLED));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Reports the fixed PADDING on all four sides and returns true so the padding is applied. It
     * does not follow strokeWidthOverride.
     */
    @Override
    public boolean getPadding(Rect padding) {
        padding.left = PADDING;
        padding.right = PADDING;
        padding.top = PADDING;
        padding.bottom = PADDING;
        return true;
    }

    /**
     * Drops the override and reapplies the last set given to setState, so the drawable goes back
     * to the view's actual state.
     */
    public void clearStateOverride() {
        stateOverride = null;
        if(lastStateSet != null)
        {
            super.setState(lastStateSet);
        }
        else
        {
            // Before any setState call, an empty set matches only the wildcard, which selects the
            // disabled drawable.
            super.setState(new int[]{});
        }
    }

    /**
     * Get the color set with {@link StateButtonDrawable#setColorAndStrokeWidth(int, int)}
     * @return The custom color
     */
    public int getCustomColor(){
        return customColor;
    }

    /**
     * Get the stroke width set with {@link StateButtonDrawable#setColorAndStrokeWidth(int, int)}
     * @return The custom stroke width
     */
    public int getStrokeWidth() {
        return strokeWidthOverride;
    }

    /**
     * Get the theoretical color currently being drawn into the border
     * @return The current color
     */
    public int getCurrentColor(){
        // Returns 0 until some state has drawn at least once. The colour is recomputed on each
        // call rather than cached.
        return lastDrawnState != null ? lastDrawnState.getStateColor() : 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    /**
     * Overrides the color used for custom border visuals and the stroke width used for all state visuals.
     * @param customColor Color to use
     * @param strokeWidth Width of the border stroke
     */
    public void setColorAndStrokeWidth(int customColor, int strokeWidth){
        this.customColor = customColor;
        this.strokeWidthOverride = strokeWidth;
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The real state set is always recorded, even while an override is active, so
        // clearStateOverride can restore it.
        lastStateSet = stateSet;
        return super.setState(stateOverride == null ? stateSet : new int[]{stateOverride});
    }

    public void setStateOverride(int state) {
        stateOverride = state;
        // The override becomes the only state in the set, so only an entry satisfied by that
        // single id, or the wildcard, can be chosen.
        super.setState(new int[]{stateOverride});
    }

    /**
     * Enables or disables drawing of this drawable without changing the enabled state of the view
     * @param enabled Defines whether the button will be drawn at all.
     */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the button fill color
     * @param fillColor Color to fill with
     */
    public void setCustomFillColor(int fillColor) {
        customFillColor = fillColor;
    }

    /**
     * Sets the small icon visibility in the bottom-right
     * @param visible Whether to draw the icon or not
     */
    public void setIconVisible(boolean visible) {
        iconVisible = visible;
    }

    /**
     * Instance used to draw a specific state
     */
    private class StateDrawable extends Drawable{
        private final int stateType;//Which state will be drawn
        private final Paint paint;
        private PorterDuffColorFilter colorFilter;

        public StateDrawable(int stateType) {
            this.stateType = stateType;
            paint = new Paint();
            // The icon tint is fixed here from the colours at construction. strokeWidthOverride is
            // 0 at that point, so the focused state tints with COLOR_DEFAULT_FILL, and later calls
            // to setColorAndStrokeWidth do not change the tint.
            colorFilter = new PorterDuffColorFilter(getBaseColor(), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Fill color of the button; the disabled state always uses {@link StateButtonDrawable#COLOR_LIGHT_GRAY},
         * every other state uses the custom fill color
         * @return Fill color of the button
         */
        private int getFillColor(){
            if(stateType != TYPE_DISABLED){
                return customFillColor;
            }else{
                return COLOR_LIGHT_GRAY;
            }
        }

        /**
         * The custom colour only takes effect once setColorAndStrokeWidth has set a nonzero stroke
         * width. Until then, enabled and focused borders use COLOR_DEFAULT_FILL.
         */
        private int getStrokeColor(){
            if(strokeWidthOverride != 0) {
                return customColor;
            }else{
                return COLOR_DEFAULT_FILL;
            }
        }

        /**
         * Gets the base color for the state, used just for initializing the color filter
         * for the icon
         * @return The base color of the state
         */
        private int getBaseColor(){
            // The enabled state tints the icon gray rather than with its border colour.
            return stateType != TYPE_ENABLED ? getStateColor() : COLOR_GRAY_STROKE;
        }

        /**
         * Gets how the stroke color will be drawn
         * @return the color of the stroke border drawn
         */
        private int getStateColor(){
            switch (stateType){
                case TYPE_SELECTED:
                    return COLOR_GREEN;
                case TYPE_ERROR:
                    return COLOR_RED;
                case TYPE_WARNING:
                    return COLOR_ORANGE;
                case TYPE_DISABLED:
                    return COLOR_DISABLED;
                case TYPE_ENABLED:
                case TYPE_FOCUSED:
                    return getStrokeColor();
                default:
                    break;
            }
            return getStrokeColor();
        }

        @Override
        public void draw(Canvas canvas) {
            // isEnabled reads the outer drawable's flag from setEnabledState, not the view's
            // enabled state. When it is false nothing is drawn and lastDrawnState keeps its old
            // value.
            if(!isEnabled()){
                return;
            }

            // Records which state drew last so getCurrentColor can report its colour.
            lastDrawnState = this;

            // Sizes come from the canvas rather than getBounds(), so the shape spans the whole
            // canvas.
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            float strokeWidth = STROKE_WIDTH;

            if(strokeWidthOverride != 0){
                strokeWidth = strokeWidthOverride;
            }
            float halfStrokeWidth = strokeWidth / 2;

            // The rectangle is inset by half the stroke so the stroke, centred on the path, stays
            // inside the canvas. Example: a stroke of 3 on a width of 100 puts the edges at 1.5
            // and 98.5, and the stroke covers 0 to 100.
            Path outerPath = new RoundedRectPath(
                    halfStrokeWidth,//Left
                    halfStrokeWidth,//Top
                    width - halfStrokeWidth,//Right
                    height - halfStrokeWidth,//Bottom
                    CORNER_RADIUS,//x-radius
                    CORNER_RADIUS,//y-radius
                    true,
                    true,
                    true,
                    true
            );

            //Fill the button
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getFillColor());
            canvas.drawPath(outerPath,paint);

            //Draw the border
            paint.setStyle(Paint.Style.STROKE);
            // The border is stroked after the fill so it covers the fill's outer edge.
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(getStateColor());
            canvas.drawPath(outerPath,paint);

            //PAINT ICON BUTTON//////////////////////////////////////////////////////////////////////////////
            if(iconVisible) {
                // The paint is shared across steps, so style, colour and filter are set again
                // before each one.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getFillColor());
                //Draw base button fill for icon
                canvas.drawRect(
                        width - ICON_SIZE + ICON_OFFSET_X,
                        height - ICON_SIZE + ICON_OFFSET_Y,
                        width,
                        height,
                        paint
                );

                //Draw second background box
                paint.setColor(COLOR_GRAY_STROKE);
                canvas.drawRect(
                        INNER_INSET,
                        INNER_INSET,
                        width - INNER_INSET,
                        height - INNER_INSET,
                        paint
                );

                //Draw the icon
                paint.setColorFilter(colorFilter);
                // SRC_IN keeps the bitmap's alpha and replaces its colour with the filter colour,
                // which tints the icon.
                canvas.drawBitmap(
                        iconBitmap,
                        width - ICON_SIZE + ICON_OFFSET_X,
                        height - ICON_SIZE + ICON_OFFSET_Y,
                        paint
                );
                // Clears the filter so the arrow and later draws with this shared paint are not
                // tinted.
                paint.setColorFilter(null);
            }

            //PAINT ARROW///////////////////////////////////////////////////////////////////////////////////
            if(stateType == TYPE_ERROR || stateType == TYPE_WARNING){
                // A right triangle tucked into the top-right corner. Example with width 100,
                // ARROW_OFFSET 6 and ARROW_SIZE 7: the points are (94, 6), (87, 6) and (94, 13).
                Path path = new Path();
                //Move in from the top right corner
                path.moveTo(width - ARROW_OFFSET,ARROW_OFFSET);
                //Move left
                path.rLineTo(-ARROW_SIZE, 0);
                //Move down, ending the diagonal
                path.rLineTo(ARROW_SIZE,ARROW_SIZE);
                //Close path
                path.close();

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getStateColor());
                canvas.drawPath(path, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            //Not supported
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            //Not supported
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Path sub-class used to draw rounded rect shapes
     */
    public static class RoundedRectPath extends Path {
        /**
         * Corner flags come in the order top-left, top-right, bottom-left, bottom-right, and a
         * false flag draws that corner square. Each rounded corner is a quadratic curve whose
         * control point is the rectangle's own corner.
         */
        public RoundedRectPath(float left, float top, float right, float bottom, float x, float y, boolean tl, boolean tr,
                               boolean bl, boolean br){
            // Radii are clamped to at least 0 and at most half the side, so opposite corners never
            // overlap. Example: a width of 20 with x 15 clamps x to 10, which leaves
            // widthMinusCorners at 0.
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            float width = right - left;
            float height = bottom - top;
            if (x > width / 2) x = width / 2;
            if (y > height / 2) y = height / 2;
            float widthMinusCorners = (width - (2 * x));
            float heightMinusCorners = (height - (2 * y));

            // The path starts on the right edge just below the top-right corner. It runs along the
            // top edge, left edge, bottom edge and right edge, and ends back at the start before
            // close().
            moveTo(right, top + y);
            if (tr) {
                rQuadTo(0, -y, -x, -y);//top-right corner
            } else {
                rLineTo(0, -y);
                rLineTo(-x,0);
            }
            rLineTo(-widthMinusCorners, 0);
            if (tl){
                rQuadTo(-x, 0, -x, y);//top-left corner
            }else{
                rLineTo(-x, 0);
                rLineTo(0,y);
            }
            rLineTo(0, heightMinusCorners);

            if (bl){
                rQuadTo(0, y, x, y);//bottom-left corner
            }else{
                rLineTo(0, y);
                rLineTo(x,0);
            }

            rLineTo(widthMinusCorners, 0);
            if (br) {
                rQuadTo(x, 0, x, -y); //bottom-right corner
            } else {
                rLineTo(x,0);
                rLineTo(0, -y);
            }
            rLineTo(0, -heightMinusCorners);

            close();
        }
    }
}
