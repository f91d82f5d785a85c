/*
 * Composes an image box and two text boxes into one tappable layout that reports a stored URL to a
 * listener. The constructor reads styled attributes into fields and adds the three children, each
 * with its own LayoutParams carrying a z-index. Those attribute values are only recorded: the
 * children receive sizes, margins, text and styles only when the matching setters run. Size and
 * margin setters convert dp to pixels on the shared params objects, while style setters forward to
 * a child text or image box. Touches are intercepted here, so a tap anywhere fires the listener
 * set by setOnUrlClickedListener with the value given to setUrl.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.views.base.ZIndexComponentLayout;
import com.belbemex.core.views.text.UIBaseTextBox;

import unnamed.TextLinkifier;

public class UIHyperlink extends ZIndexComponentLayout {
    private String imageFileType;
    /**
     * Position and size fields start as dp values from attributes. The left and top setters of all
     * three children, and the label and url height setters, overwrite them with the converted
     * pixel value. The image height, image width and label width setters keep the dp argument
     * instead, so what a getter returns depends on which setter ran last.
     */
    private float imageHeight, imageLeft;
    private String imageName;
    private int imageStretchType;
    private float imageTop;
    private boolean imageVisible;
    private float imageWidth;
    private String labelFontColour;
    private float labelFontSize;
    private int labelFontWeight;
    private float labelHeight;
    private String labelHAlignment;
    private float labelLeft;
    private String labelText;
    private float labelTop;
    private String labelVAlignment;
    private boolean labelVisible;
    private float labelWidth;
    private String urlFontColour;
    private float urlFontSize;
    private int urlFontWeight;
    private float urlHeight;
    private String urlHAlignment;
    private float urlLeft;
    private String urlText;
    private float urlTop;
    private String urlVAlignment;
    private boolean urlVisible;
    private float urlWidth;

    /**
     * Each params object below is the same instance handed to its child, so setters that change
     * its fields change the child's layout directly. url stays null until setUrl is called.
     */
    private UIImageBox imageView;
    private LayoutParams imageLayoutParams;
    private UIBaseTextBox labelView;
    private LayoutParams labelLayoutParams;
    private String url;
    private UIBaseTextBox urlView;
    private LayoutParams urlLayoutParams;

    public UIHyperlink(Context context) {
        this(context, null);
    }

    public UIHyperlink(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads from the UIHyperlink styleable with no default style. Missing numeric and boolean
        // attributes take the literals given inline, for example a 250 wide and 50 high label at
        // left 50 and top 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIHyperlink, 0, 0);
        int imageZIndex;
        int labelZIndex;
        int urlZIndex;

        try {
            this.imageFileType = typedArray.getString(R.styleable.UIHyperlink_imageFileType);
            this.imageHeight = typedArray.getFloat(R.styleable.UIHyperlink_imageHeight, 50f);
            this.imageLeft = typedArray.getFloat(R.styleable.UIHyperlink_imageLeft, 0f);
            this.imageName = typedArray.getString(R.styleable.UIHyperlink_imageName);
            this.imageStretchType = typedArray.getInt(R.styleable.UIHyperlink_imageStretchType, 0);
            this.imageTop = typedArray.getFloat(R.styleable.UIHyperlink_imageTop, 0f);
            this.imageVisible = typedArray.getBoolean(R.styleable.UIHyperlink_imageVisible, true);
            this.imageWidth = typedArray.getFloat(R.styleable.UIHyperlink_imageWidth, 50f);

            labelFontColour = typedArray.getString(R.styleable.UIHyperlink_labelFontColour);
            // TypedArray.getString has no default argument, so a null result is replaced from app
            // resources; the same pattern covers every string attribute below.
            if (labelFontColour == null) labelFontColour = getResources().getString(ResourceIds.default_font_colour);

            labelFontSize = typedArray.getFloat(R.styleable.UIHyperlink_labelFontSize, 12f);
            labelFontWeight = typedArray.getInt(R.styleable.UIHyperlink_labelFontWeight, 2);

            this.labelHeight = typedArray.getFloat(R.styleable.UIHyperlink_labelHeight, 50f);

            labelHAlignment = typedArray.getString(R.styleable.UIHyperlink_labelHAlignment);
            if (labelHAlignment == null) labelHAlignment = getResources().getString(ResourceIds.default_h_alignment);

            this.labelLeft = typedArray.getFloat(R.styleable.UIHyperlink_labelLeft, 50f);

            labelText = typedArray.getString(R.styleable.UIHyperlink_labelText);
            if (labelText == null) labelText = getResources().getString(ResourceIds.default_label_text);

            this.labelTop = typedArray.getFloat(R.styleable.UIHyperlink_labelTop, 0f);

            labelVAlignment = typedArray.getString(R.styleable.UIHyperlink_labelVAlignment);
            if (labelVAlignment == null) labelVAlignment = getResources().getString(ResourceIds.default_v_alignment);

            labelVisible = typedArray.getBoolean(R.styleable.UIHyperlink_labelVisible, true);
            labelWidth = typedArray.getFloat(R.styleable.UIHyperlink_labelWidth, 250f);

            urlFontColour = typedArray.getString(R.styleable.UIHyperlink_urlFontColour);
            if (urlFontColour == null) urlFontColour = getResources().getString(ResourceIds.default_font_colour);

            urlFontSize = typedArray.getFloat(R.styleable.UIHyperlink_urlFontSize, 12f);
            urlFontWeight = typedArray.getInt(R.styleable.UIHyperlink_urlFontWeight, 2);

            this.urlHeight = typedArray.getFloat(R.styleable.UIHyperlink_urlHeight, 50f);

            urlHAlignment = typedArray.getString(R.styleable.UIHyperlink_urlHAlignment);
            if (urlHAlignment == null) urlHAlignment = getResources().getString(ResourceIds.default_h_alignment);

            this.urlLeft = typedArray.getFloat(R.styleable.UIHyperlink_urlLeft, 50f);

            urlText = typedArray.getString(R.styleable.UIHyperlink_urlText);
            if (urlText == null) urlText = getResources().getString(ResourceIds.default_url_text);

            this.urlTop = typedArray.getFloat(R.styleable.UIHyperlink_urlTop, 50f);
            urlVAlignment = typedArray.getString(R.styleable.UIHyperlink_urlVAlignment);
            if (urlVAlignment == null) urlVAlignment = getResources().getString(ResourceIds.default_v_alignment);

            urlVisible = typedArray.getBoolean(R.styleable.UIHyperlink_urlVisible, true);
            this.urlWidth = typedArray.getFloat(R.styleable.UIHyperlink_urlWidth, 250f);

            // Z-indices are kept in locals rather than fields because they only seed the
            // LayoutParams created below. The defaults put the image at 0 and both text boxes at
            // 1.
            imageZIndex = typedArray.getInt(R.styleable.UIHyperlink_imageZIndex, 0);
            labelZIndex = typedArray.getInt(R.styleable.UIHyperlink_labelZIndex, 1);
            urlZIndex = typedArray.getInt(R.styleable.UIHyperlink_urlZIndex, 1);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws; every
            // attribute read has to happen before this point.
            typedArray.recycle();
        }

        imageView = new UIImageBox(getContext());
        // Children start at WRAP_CONTENT until a size setter replaces width or height with a pixel
        // value.
        imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, imageZIndex);
        imageView.setLayoutParams(imageLayoutParams);
        addView(imageView);

        labelView = new UIBaseTextBox(getContext());
        labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, labelZIndex);
        labelView.setLayoutParams(labelLayoutParams);
        addView(labelView, labelLayoutParams);

        urlView = new UIBaseTextBox(getContext());
        urlLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, urlZIndex);
        urlView.setLayoutParams(urlLayoutParams);
        addView(urlView, urlLayoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Reads url at click time, so a later setUrl changes what an already registered listener
     * receives; the value is null if setUrl was never called.
     */
    private void notifyUrlClicked(final TextLinkifier.UrlClickListener listener, View view) {
        listener.onUrlClicked(this.url);
    }

    public UIImageBox getImage() {
        return this.imageView;
    }

    public String getImageFileType() {
        return this.imageFileType;
    }

    public float getImageHeight() {
        return this.imageHeight;
    }

    public float getImageLeft() {
        return this.imageLeft;
    }

    public String getImageName() {
        return this.imageName;
    }

    public int getImageStretchType() {
        return this.imageStretchType;
    }

    public float getImageTop() {
        return this.imageTop;
    }

    public boolean getImageVisible() {
        return this.imageVisible;
    }

    public float getImageWidth() {
        return this.imageWidth;
    }

    public String getLabelFontColour() {
        return this.labelFontColour;
    }

    public float getLabelFontSize() {
        return this.labelFontSize;
    }

    public int getLabelFontWeight() {
        return this.labelFontWeight;
    }

    public String getLabelHAlignment() {
        return this.labelHAlignment;
    }

    public float getLabelHeight() {
        return this.labelHeight;
    }

    public float getLabelLeft() {
        return this.labelLeft;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public float getLabelTop() {
        return this.labelTop;
    }

    public String getLabelVAlignment() {
        return this.labelVAlignment;
    }

    public boolean getLabelVisible() {
        return this.labelVisible;
    }

    public float getLabelWidth() {
        return this.labelWidth;
    }

    public String getUrlFontColour() {
        return this.urlFontColour;
    }

    public float getUrlFontSize() {
        return this.urlFontSize;
    }

    public int getUrlFontWeight() {
        return this.urlFontWeight;
    }

    public String getUrlHAlignment() {
        return this.urlHAlignment;
    }

    /**
     * Boxes the primitive field, so the result is never null despite the wrapper type.
     */
    public Float getUrlHeight() {
        return this.urlHeight;
    }

    public float getUrlLeft() {
        return this.urlLeft;
    }

    public String getUrlText() {
        return this.urlText;
    }

    public float getUrlTop() {
        return this.urlTop;
    }

    public String getUrlVAlignment() {
        return this.urlVAlignment;
    }

    public boolean getUrlVisible() {
        return this.urlVisible;
    }

    public float getUrlWidth() {
        return this.urlWidth;
    }

    public void setImageData(String imageData) {
        this.imageView.setImageData(imageData);
    }

    public void setImageFileType(String imageFileType) {
        this.imageFileType = imageFileType;
        this.imageView.setFileType(imageFileType);
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
        // Rounds to a whole dp before conversion, so 12.4 and 11.6 both become 12 dp, while the
        // field keeps the unrounded dp argument.
        this.imageLayoutParams.height = DensityScaler.dpToPx(Math.round(imageHeight));
    }

    public void setImageLeft(float imageLeft) {
        this.imageLayoutParams.leftMargin = DensityScaler.dpToPx(Math.round(imageLeft));
        // The field takes the converted pixel margin rather than the dp argument, so getImageLeft
        // returns pixels after this call; setImageTop and the label and url margin setters do the
        // same.
        this.imageLeft = this.imageLayoutParams.leftMargin;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
        this.imageView.setImageName(imageName);
    }

    public void setImageStretchType(int imageStretchType) {
        this.imageView.setStretchType(imageStretchType);
        // Stores what the image box reports back, which is the argument itself even for values
        // outside 0 to 3 that leave its scale type unchanged.
        this.imageStretchType = this.imageView.getStretchType();
    }

    public void setImageTop(float imageTop) {
        this.imageLayoutParams.topMargin = DensityScaler.dpToPx(Math.round(imageTop));
        this.imageTop = this.imageLayoutParams.topMargin;
    }

    public void setImageVisible(boolean imageVisible) {
        this.imageVisible = imageVisible;
        if (imageVisible) {
            this.imageView.setVisibility(VISIBLE);
        } else {
            this.imageView.setVisibility(GONE);
        }
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
        this.imageLayoutParams.width = DensityScaler.dpToPx(Math.round(imageWidth));
    }

    public void setImageZIndex(int imageZIndex) {
        // Only the params field changes; nothing here calls requestLayout or invalidate.
        this.imageLayoutParams.zIndex = imageZIndex;
    }

    public void setLabelFontColour(String colourString) {
        // Only the child receives the colour; labelFontColour keeps its constructor value, so
        // getLabelFontColour does not reflect this call.
        this.labelView.setFontColour(colourString);
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelView.setSizeOfFont(labelFontSize);
        // Stores the size the text box reports back rather than the argument, so the getter
        // returns whatever the box actually applied.
        this.labelFontSize = this.labelView.getSizeOfFont();
    }

    public void setLabelFontWeight(Integer labelFontWeight) {
        this.labelView.setFontWeight(labelFontWeight);
        this.labelFontWeight = this.labelView.getFontWeightValue();
    }

    public void setLabelHAlignment(String alignmentString) {
        this.labelView.setAlignment(alignmentString);
        this.labelHAlignment = this.labelView.getAlignment();
    }

    public void setLabelHeight(Float labelHeight) {
        // A null argument re-applies the currently stored field through the same rounding and
        // conversion; either way the field then takes the resulting pixel height.
        if (labelHeight != null) {
            this.labelLayoutParams.height = DensityScaler.dpToPx(Math.round(labelHeight.floatValue()));
        } else {
            this.labelLayoutParams.height = DensityScaler.dpToPx(Math.round(this.labelHeight));
        }
        this.labelHeight = this.labelLayoutParams.height;
    }

    public void setLabelLeft(Float labelLeft) {
        if (labelLeft != null) {
            this.labelLayoutParams.leftMargin = DensityScaler.dpToPx(Math.round(labelLeft.floatValue()));
        } else {
            this.labelLayoutParams.leftMargin = DensityScaler.dpToPx(Math.round(this.labelLeft));
        }
        this.labelLeft = this.labelLayoutParams.leftMargin;
    }

    public void setLabelText(String labelText) {
        this.labelView.setTextValue(labelText);
        this.labelText = this.labelView.getTextValue();
    }

    public void setLabelTop(Float labelTop) {
        if (labelTop != null) {
            this.labelLayoutParams.topMargin = DensityScaler.dpToPx(Math.round(labelTop.floatValue()));
        } else {
            this.labelLayoutParams.topMargin = DensityScaler.dpToPx(Math.round(this.labelTop));
        }
        this.labelTop = this.labelLayoutParams.topMargin;
    }

    public void setLabelVAlignment(String labelVAlignment) {
        this.labelVAlignment = labelVAlignment;
        this.labelView.setVAlignment(labelVAlignment);
    }

    public void setLabelVisible(Boolean labelVisible) {
        // Null leaves both the field and the view untouched. For a non-null value the early return
        // keeps the GONE line from running once VISIBLE is applied.
        if (labelVisible != null) {
            this.labelVisible = labelVisible.booleanValue();
            if (labelVisible.booleanValue()) {
                this.labelView.setVisibility(VISIBLE);
                return;
            }
            this.labelView.setVisibility(GONE);
        }
    }

    public void setLabelWidth(Float labelWidth) {
        // Unlike the label height and margin setters, the field keeps the dp argument. A null
        // argument re-applies the stored value as dp and leaves the field unchanged.
        if (labelWidth != null) {
            this.labelLayoutParams.width = DensityScaler.dpToPx(Math.round(labelWidth.floatValue()));
            this.labelWidth = labelWidth;
            return;
        }
        this.labelLayoutParams.width = DensityScaler.dpToPx(Math.round(this.labelWidth));
    }

    public void setLabelZIndex(int labelZIndex) {
        this.labelLayoutParams.zIndex = labelZIndex;
    }

    public void setOnUrlClickedListener(TextLinkifier.UrlClickListener listener) {
        // Sets a selectable foreground for touch feedback and makes the whole layout clickable
        // before routing clicks through notifyUrlClicked; calling this again replaces the earlier
        // click listener.
        this.setForeground(ViewUtils.getSelectableBackground(this.getContext()));
        this.setClickable(true);

        this.setOnClickListener((View view) -> this.notifyUrlClicked(listener, view));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlFontColour(String colourString) {
        // As with the label, only the child gets the colour; urlFontColour keeps its constructor
        // value.
        this.urlView.setFontColour(colourString);
    }

    public void setUrlFontSize(Float urlFontSize) {
        this.urlView.setSizeOfFont(urlFontSize);
        this.urlFontSize = this.urlView.getSizeOfFont();
    }

    public void setUrlFontWeight(Integer urlFontWeight) {
        this.urlView.setFontWeight(urlFontWeight);
        this.urlFontWeight = this.urlView.getFontWeightValue();
    }

    public void setUrlHAlignment(String urlHAlignment) {
        // Stores the argument itself, whereas setLabelHAlignment stores what the text box reports
        // back after applying it.
        this.urlHAlignment = urlHAlignment;
        this.urlView.setAlignment(urlHAlignment);
    }

    public void setUrlHeight(Float urlHeight) {
        // Null re-applies the stored field; afterwards the field holds pixels, as the url left,
        // top and width setters also leave it.
        if (urlHeight != null) {
            this.urlLayoutParams.height = DensityScaler.dpToPx(Math.round(urlHeight.floatValue()));
        } else {
            this.urlLayoutParams.height = DensityScaler.dpToPx(Math.round(this.urlHeight));
        }
        this.urlHeight = this.urlLayoutParams.height;
    }

    public void setUrlLeft(Float urlLeft) {
        if (urlLeft != null) {
            this.urlLayoutParams.leftMargin = DensityScaler.dpToPx(Math.round(urlLeft.floatValue()));
        } else {
            this.urlLayoutParams.leftMargin = DensityScaler.dpToPx(Math.round(this.urlLeft));
        }
        this.urlLeft = this.urlLayoutParams.leftMargin;
    }

    public void setUrlText(String urlText) {
        // Sets only the displayed text; the value passed to the click listener comes from setUrl,
        // so the two can differ.
        this.urlText = urlText;
        this.urlView.setTextValue(urlText);
    }

    public void setUrlTop(Float urlTop) {
        if (urlTop != null) {
            this.urlLayoutParams.topMargin = DensityScaler.dpToPx(Math.round(urlTop.floatValue()));
        } else {
            this.urlLayoutParams.topMargin = DensityScaler.dpToPx(Math.round(this.urlTop));
        }
        this.urlTop = this.urlLayoutParams.topMargin;
    }

    public void setUrlVAlignment(String urlVAlignment) {
        this.urlVAlignment = urlVAlignment;
        this.urlView.setVAlignment(urlVAlignment);
    }

    public void setUrlVisible(boolean urlVisible) {
        this.urlVisible = urlVisible;
        if (urlVisible) {
            this.urlView.setVisibility(VISIBLE);
        } else {
            this.urlView.setVisibility(GONE);
        }
    }

    public void setUrlWidth(Float urlWidth) {
        if (urlWidth != null) {
            this.urlLayoutParams.width = DensityScaler.dpToPx(Math.round(urlWidth.floatValue()));
        } else {
            this.urlLayoutParams.width = DensityScaler.dpToPx(Math.round(this.urlWidth));
        }
        this.urlWidth = this.urlLayoutParams.width;
    }

    public void setUrlZIndex(int urlZIndex) {
        this.urlLayoutParams.zIndex = urlZIndex;
    }
}
