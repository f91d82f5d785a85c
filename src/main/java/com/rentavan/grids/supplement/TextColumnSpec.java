/*
 * Describes one grid column of text: each row's text comes from a PropertyBinder by position, and
 * a header cell shows the title when one was given. Four TextColumnStyle objects hold the look:
 * default for even rows, alternate for odd rows, selected, and header. onColumnAdded fills them
 * from the ShinobiGridTheme attributes and text appearances, and the bind methods copy one style
 * onto the holder's TextView. initialize stores the Column.Callback and registers this spec as the
 * listener of every style, so changing a style or the width calls notifyDataSetChanged. The column
 * width survives state saving through a small Parcelable that stores null as -1.
 */
package com.rentavan.grids.supplement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.Column;
import com.rentavan.grids.core.ColumnSpec;

import java.util.Arrays;

/**
 * The implementation of ColumnSpec that uses a PropertyBinder&lt;CharSequence&gt;.
 */
public class TextColumnSpec implements ColumnSpec, OnStyleChangedListener {

    /**
     * Carries only the column width across state saves; the spec's nullable Integer is flattened
     * to an int so it can be written with writeInt.
     */
    private static class TextColumnSpecParcelable implements Parcelable {

        /**
         * Required by Parcelable so instances can be rebuilt; reading goes through the private
         * Parcel constructor, which must read fields in the same order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<TextColumnSpecParcelable> CREATOR
                = new Parcelable.Creator<TextColumnSpecParcelable>() {

            @Override
            public TextColumnSpecParcelable createFromParcel(Parcel parcel) {
                return new TextColumnSpecParcelable(parcel);
            }

            @Override
            public TextColumnSpecParcelable[] newArray(int size) {
                return new TextColumnSpecParcelable[size];
            }

        };

        private int width;

        /**
         * Maps a null width to -1 and keeps any other value; -1 cannot clash with a real width
         * because setWidth rejects negatives. Example: null gives -1, 120 gives 120.
         */
        private static int toWidthValue(Integer widthObject) {
            return (widthObject == null) ? -1 : widthObject.intValue();
        }

        /**
         * Inverse of toWidthValue: -1 becomes null again, so a null width sent through a Parcel
         * comes back as null rather than -1.
         */
        private static Integer toWidthObject(int value) {
            return (value == -1) ? (Integer) null : Integer.valueOf(value);
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(width);
        }

        /**
         * Starts with width 0; saveState overwrites it before the object is written.
         */
        private TextColumnSpecParcelable() {
        }

        private TextColumnSpecParcelable(Parcel parcel) {
            width = parcel.readInt();
        }
    }

    /**
     * Null means the column has no header; see hasHeader.
     */
    private final CharSequence columnTitle;
    private final PropertyBinder<CharSequence> propertyBinder;
    /**
     * The styles can be replaced through the setters below, so these fields are not final; the
     * constructor and the setters keep each one non-null.
     */
    private TextColumnStyle defaultStyle;
    private TextColumnStyle alternateStyle;
    private TextColumnStyle headerStyle;
    private TextColumnStyle selectedStyle;

    /**
     * Null until initialize runs; code that can run earlier checks for null before notifying.
     */
    protected Column.Callback callback;

    /**
     * Null is what a freshly built spec holds; it is saved as -1 and restored as null.
     */
    private Integer width;

    /**
     * Construct a {@link TextColumnSpec} without a column title
     *
     * @param propertyBinder The binder that returns items for this column
     */
    public TextColumnSpec(PropertyBinder<CharSequence> propertyBinder) {
        this(null, propertyBinder);
    }

    /**
     * Construct a {@link TextColumnSpec} with a column title
     *
     * @param columnTitle    The title for this column
     * @param propertyBinder The binder that returns items for this column
     */
    public TextColumnSpec(CharSequence columnTitle, PropertyBinder<CharSequence> propertyBinder) {
        // Rejected here because onBindViewHolder calls bind on it for every row without a check.
        if (propertyBinder == null) {
            throw new IllegalArgumentException("The propertyBinder parameter cannot be null");
        }
        this.columnTitle = columnTitle;
        this.propertyBinder = propertyBinder;
        // Each style keeps TextColumnStyle's built-in defaults until onColumnAdded reads the
        // theme.
        this.defaultStyle = new TextColumnStyle();
        this.alternateStyle = new TextColumnStyle();
        this.headerStyle = new TextColumnStyle();
        this.selectedStyle = new TextColumnStyle();
    }

    /**
     * Reads size, color, style and typeface from a text appearance style resource and offers them
     * to the given latched values through setIfUnlatched, like the other theme values in
     * onColumnAdded. The typeface is offered even when the appearance sets no font attribute; it
     * is then built from family null, style 0 and index 0.
     */
    private void applyTextAppearance(Context context, int resId, LatchedValue<Float> textSize,
                                    LatchedValue<Typeface> typeFace, LatchedValue<Integer> textColor) {
        int[] attrs = new int[] { android.R.attr.textSize, android.R.attr.textColor,
                android.R.attr.textStyle, android.R.attr.typeface };
        // obtainStyledAttributes expects the attribute array in ascending order, so it is sorted
        // in place; the switch then maps each returned index back through the sorted array, not
        // the written order.
        Arrays.sort(attrs);
        TypedArray themeArray = context.obtainStyledAttributes(resId, attrs);

        int typefaceStyle = 0;
        int typefaceIndex = 0;

        // getIndexCount and getIndex visit only attributes the appearance actually defines, so
        // absent ones leave the latched values untouched.
        int n = themeArray.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = themeArray.getIndex(i);

            switch (attrs[attr]) {
                case android.R.attr.textSize:
                    // The current value is the fallback, and getDimension returns pixels, matching
                    // the COMPLEX_UNIT_PX used when binding.
                    textSize.setIfUnlatched(themeArray.getDimension(attr, textSize.value));
                    break;
                case android.R.attr.typeface:
                    // Typeface and text style are only collected here; they are combined into one
                    // Typeface after the loop.
                    typefaceIndex = themeArray.getInt(attr, typefaceIndex);
                    break;
                case android.R.attr.textStyle:
                    typefaceStyle = themeArray.getInt(attr, typefaceStyle);
                    break;
                case android.R.attr.textColor:
                    textColor.setIfUnlatched(themeArray.getColor(attr, textColor.value));
                    break;
            }
        }

        String familyName = null;
        // android:fontFamily exists only from Jelly Bean, so on older releases the family stays
        // null and the typeface enum decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            familyName = readFontFamily(context, resId);
        Typeface typeface = createTypeface(familyName, typefaceStyle, typefaceIndex);
        typeFace.setIfUnlatched(typeface);

        // Recycled last because the array is read until the loop ends; a TypedArray must not be
        // used after recycle.
        themeArray.recycle();
    }


    /**
     * Opens a separate TypedArray for the single fontFamily attribute; getString gives null when
     * the style does not set it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private String readFontFamily(Context context, int resId) {
        int[] attrs = new int[]{android.R.attr.fontFamily};
        TypedArray array = context.obtainStyledAttributes(resId, attrs);
        String string = array.getString(0);
        array.recycle();

        return string;
    }

    /**
     * A named family wins when Typeface.create finds it; otherwise the enum index picks a stock
     * family. For index 0 or any unmatched index the family stays null, and Typeface.create with a
     * null family applies the style to the default typeface. Example: name null, style 1 (bold),
     * index 3 gives bold monospace.
     */
    private Typeface createTypeface(String name, int style, int index) {
        Typeface typeface = null;
        if (name != null) {
            typeface = Typeface.create(name, style);
            if (typeface != null) {
                return typeface;
            }
        }

        // Fall back to the android:typeface enum (1 sans, 2 serif, 3 monospace)
        switch (index) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
        }

        typeface = Typeface.create(typeface, style);

        return typeface;
    }

    /**
     * The four arguments are styleable indices into array; any side the theme leaves unset falls
     * back to 10 pixels, not to the style's constructor default of 0.
     */
    private void applyPadding(TextColumnStyle style, TypedArray array, int left, int top, int right, int bottom) {
        style.paddingLeft.setIfUnlatched(array.getDimensionPixelSize(left, 10));
        style.paddingTop.setIfUnlatched(array.getDimensionPixelSize(top, 10));
        style.paddingRight.setIfUnlatched(array.getDimensionPixelSize(right, 10));
        style.paddingBottom.setIfUnlatched(array.getDimensionPixelSize(bottom, 10));
    }

    /**
     * Returns an empty holder; saveState and restoreState cast their argument to this type, so
     * they accept only objects made here.
     */
    @Override
    public Parcelable createParcelable() {
        return new TextColumnSpecParcelable();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match TextViewHolder.Creator's view type so the grid builds TextViewHolder
        // instances, which onBindViewHolder casts to.
        return R.id.sg_text_view;
    }

    @Override
    public void saveState(Parcelable parcelable) {
        ((TextColumnSpecParcelable)parcelable).setWidth(
                TextColumnSpecParcelable.toWidthValue(width));
    }

    @Override
    public void restoreState(Parcelable parcelable) {
        width = TextColumnSpecParcelable.toWidthObject(((TextColumnSpecParcelable)parcelable)
                .getWidth());
    }

    public CharSequence getColumnTitle() {
        return columnTitle;
    }

    public PropertyBinder<CharSequence> getPropertyBinder() {
        return propertyBinder;
    }


    @Override
    public boolean hasHeader() {
        return columnTitle != null;
    }

    @Override
    public int getHeaderItemViewType() {
        // Whatever builds this view type must produce a HeaderTextViewHolder, because
        // onBindHeaderViewHolder casts to it.
        return R.id.sg_header_text_view;
    }

    /**
     * Registers this spec on the four styles current at this moment; styles replaced earlier
     * through the setters are covered too, because the setters only swap listeners once a callback
     * exists.
     */
    @Override
    public void initialize(Column.Callback callback) {
        this.callback = callback;
        defaultStyle.setOnStyleChangedListener(this);
        selectedStyle.setOnStyleChangedListener(this);
        alternateStyle.setOnStyleChangedListener(this);
        headerStyle.setOnStyleChangedListener(this);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Only the header style is used here; selection and row parity do not apply.
        HeaderTextViewHolder holder = (HeaderTextViewHolder) viewHolder;
        holder.headerTextView.setText(columnTitle);
        holder.headerTextView.setBackgroundColor(headerStyle.getBackgroundColor());
        holder.headerTextView.setGravity(headerStyle.getGravity());
        holder.headerTextView.setTextColor(headerStyle.getTextColor());
        // Sizes are stored in pixels, so the unit is given explicitly instead of TextView's
        // default of scaled pixels.
        holder.headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerStyle.getTextSize());
        holder.headerTextView.setTypeface(headerStyle.getTypeface());
        holder.headerTextView.setAlpha(headerStyle.getAlpha());
        holder.headerTextView.setPadding(headerStyle.getPaddingLeft(), headerStyle.getPaddingTop(),
                headerStyle.getPaddingRight(), headerStyle.getPaddingBottom());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder holder = (TextViewHolder) viewHolder;
        holder.textView.setText(propertyBinder.bind(position));

        // callback is read without a null check, so initialize must have run before any row is
        // bound.
        boolean itemSelected = callback.isItemSelected(position);
        holder.textView.setSelected(itemSelected);

        TextColumnStyle style;
        // Selection wins over row parity; otherwise even positions use the default style and odd
        // ones the alternate. Example: position 3 unselected takes alternateStyle, position 3
        // selected takes selectedStyle, and position 4 unselected takes defaultStyle.
        if (itemSelected) {
            style = selectedStyle;
        } else if (position % 2 == 0) {
            style = defaultStyle;
        } else {
            style = alternateStyle;
        }
        // Every property is set on each bind because a recycled view keeps whatever the previous
        // row applied.
        holder.textView.setBackgroundColor(style.getBackgroundColor());
        holder.textView.setGravity(style.getGravity());
        holder.textView.setTextColor(style.getTextColor());
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
        holder.textView.setTypeface(style.getTypeface());
        holder.textView.setAlpha(style.getAlpha());
        holder.textView.setPadding(style.getPaddingLeft(), style.getPaddingTop(),
                style.getPaddingRight(), style.getPaddingBottom());
    }

    @Override
    public void onColumnAdded(Context context) {
        // Loads the grid theme from the context and offers its values to all four styles through
        // setIfUnlatched rather than the notifying setters.
        TypedArray themeArray = context.obtainStyledAttributes(R.styleable.ShinobiGridTheme);

        // A missing color falls back to 0, which is fully transparent.
        defaultStyle.backgroundColor.setIfUnlatched(themeArray.getColor(R.styleable.ShinobiGridTheme_sg_itemBackgroundColor, 0));
        alternateStyle.backgroundColor.setIfUnlatched(themeArray.getColor(R.styleable.ShinobiGridTheme_sg_itemAlternateBackgroundColor, 0));
        headerStyle.backgroundColor.setIfUnlatched(themeArray.getColor(R.styleable.ShinobiGridTheme_sg_headerItemBackgroundColor, 0));
        selectedStyle.backgroundColor.setIfUnlatched(themeArray.getColor(R.styleable.ShinobiGridTheme_sg_selectedItemBackgroundColor, 0));

        // Each gravity attribute names a style resource, not a gravity value; readGravityStyle
        // follows it.
        defaultStyle.gravity.setIfUnlatched(readGravityStyle(context, themeArray, R.styleable.ShinobiGridTheme_sg_itemGravityStyle));
        alternateStyle.gravity.setIfUnlatched(readGravityStyle(context, themeArray, R.styleable.ShinobiGridTheme_sg_itemAlternateGravityStyle));
        headerStyle.gravity.setIfUnlatched(readGravityStyle(context, themeArray, R.styleable.ShinobiGridTheme_sg_headerItemGravityStyle));
        selectedStyle.gravity.setIfUnlatched(readGravityStyle(context, themeArray, R.styleable.ShinobiGridTheme_sg_selectedItemGravityStyle));

        applyPadding(defaultStyle, themeArray,
                R.styleable.ShinobiGridTheme_sg_itemPaddingLeft,
                R.styleable.ShinobiGridTheme_sg_itemPaddingTop,
                R.styleable.ShinobiGridTheme_sg_itemPaddingRight,
                R.styleable.ShinobiGridTheme_sg_itemPaddingBottom);

        applyPadding(alternateStyle, themeArray,
                R.styleable.ShinobiGridTheme_sg_itemAlternativePaddingLeft,
                R.styleable.ShinobiGridTheme_sg_itemAlternativePaddingTop,
                R.styleable.ShinobiGridTheme_sg_itemAlternativePaddingRight,
                R.styleable.ShinobiGridTheme_sg_itemAlternativePaddingBottom);

        applyPadding(headerStyle, themeArray,
                R.styleable.ShinobiGridTheme_sg_headerItemPaddingLeft,
                R.styleable.ShinobiGridTheme_sg_headerItemPaddingTop,
                R.styleable.ShinobiGridTheme_sg_headerItemPaddingRight,
                R.styleable.ShinobiGridTheme_sg_headerItemPaddingBottom);

        applyPadding(selectedStyle, themeArray,
                R.styleable.ShinobiGridTheme_sg_selectedItemPaddingLeft,
                R.styleable.ShinobiGridTheme_sg_selectedItemPaddingTop,
                R.styleable.ShinobiGridTheme_sg_selectedItemPaddingRight,
                R.styleable.ShinobiGridTheme_sg_selectedItemPaddingBottom);

        // The default sizes are given in sp and converted to pixels: 18 for rows and 20 for the
        // header. On a display with scaledDensity 2, 18sp becomes 36 pixels. They are offered
        // before the text appearances, which may offer their own sizes afterwards.
        defaultStyle.textSize.setIfUnlatched(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        alternateStyle.textSize.setIfUnlatched(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        headerStyle.textSize.setIfUnlatched(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
        selectedStyle.textSize.setIfUnlatched(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));

        int resId;

        // Each appearance falls back to the library's Light style when the theme names none.
        resId = themeArray.getResourceId(R.styleable.ShinobiGridTheme_sg_itemTextAppearance,
                R.style.ShinobiGridTheme_Light_ItemTextAppearance);
        applyTextAppearance(context, resId, defaultStyle.textSize, defaultStyle.typeface, defaultStyle.textColor);

        resId = themeArray.getResourceId(R.styleable.ShinobiGridTheme_sg_itemAlternateTextAppearance,
                R.style.ShinobiGridTheme_Light_ItemAlternateTextAppearance);
        applyTextAppearance(context, resId, alternateStyle.textSize, alternateStyle.typeface, alternateStyle.textColor);

        resId = themeArray.getResourceId(R.styleable.ShinobiGridTheme_sg_headerItemTextAppearance,
                R.style.ShinobiGridTheme_Light_HeaderItemTextAppearance);
        applyTextAppearance(context, resId, headerStyle.textSize, headerStyle.typeface, headerStyle.textColor);

        resId = themeArray.getResourceId(R.styleable.ShinobiGridTheme_sg_selectedItemTextAppearance,
                R.style.ShinobiGridTheme_Light_SelectedItemTextAppearance);
        applyTextAppearance(context, resId, selectedStyle.textSize, selectedStyle.typeface, selectedStyle.textColor);

        // Recycled only after the last getResourceId call, since every step above reads from it.
        themeArray.recycle();
    }

    /**
     * Returns the android:gravity of the style the theme attribute points to, or 0 when the
     * attribute is unset or that style has no gravity.
     */
    private int readGravityStyle(Context context, TypedArray themeArray, int attr) {
        int style = 0;
        int resourceId = themeArray.getResourceId(attr, 0);
        if (resourceId != 0) {
            TypedArray arr = context.obtainStyledAttributes(resourceId, new int[]{android.R.attr.gravity});
            style = arr.getInt(0, 0);
            arr.recycle();
        }

        return style;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    /**
     * Null and zero are accepted and negatives throw; once a callback exists the grid is notified
     * on every call, even when the value is unchanged.
     */
    public void setWidth(Integer width) {
        if (width != null && width < 0) {
            throw new IllegalArgumentException("Width cannot be negative.");
        }

        this.width = width;
        if (callback != null)
            callback.notifyDataSetChanged();
    }

    @Override
    public void onStyleChanged() {
        if (callback != null) {
            callback.notifyDataSetChanged();
        }
    }

    public TextColumnStyle getDefaultStyle() {
        return defaultStyle;
    }

    public TextColumnStyle getAlternateStyle() {
        return alternateStyle;
    }

    public TextColumnStyle getHeaderStyle() {
        return headerStyle;
    }

    public TextColumnStyle getSelectedStyle() {
        return selectedStyle;
    }

    /**
     * Set the style used by the default items. See {@link #getDefaultStyle()}.
     * @param defaultStyle a non-null style
     */
    public void setDefaultStyle(TextColumnStyle defaultStyle) {
        // The old style stops notifying this spec and the new one starts, but only once a callback
        // exists; before that, initialize registers whichever style is current. onStyleChanged
        // then refreshes the grid for the new style.
        if (defaultStyle == null) {
            throw new IllegalArgumentException("Cannot set a null default style.");
        }
        if (callback != null) {
            this.defaultStyle.setOnStyleChangedListener(null);
            defaultStyle.setOnStyleChangedListener(this);
        }
        this.defaultStyle = defaultStyle;
        onStyleChanged();
    }

    /**
     * Set the style used by the alternate items. See {@link #getAlternateStyle()}.
     * @param alternateStyle a non-null style
     */
    public void setAlternateStyle(TextColumnStyle alternateStyle) {
        // Same listener handover as setDefaultStyle.
        if (alternateStyle == null) {
            throw new IllegalArgumentException("Cannot set a null alternate style.");
        }
        if (callback != null) {
            this.alternateStyle.setOnStyleChangedListener(null);
            alternateStyle.setOnStyleChangedListener(this);
        }
        this.alternateStyle = alternateStyle;
        onStyleChanged();
    }

    /**
     * Set the style used by the header item. See {@link #getHeaderStyle()}.
     * @param headerStyle a non-null style
     */
    public void setHeaderStyle(TextColumnStyle headerStyle) {
        // Same listener handover as setDefaultStyle.
        if (headerStyle == null) {
            throw new IllegalArgumentException("Cannot set a null header style.");
        }
        if (callback != null) {
            this.headerStyle.setOnStyleChangedListener(null);
            headerStyle.setOnStyleChangedListener(this);
        }
        this.headerStyle = headerStyle;
        onStyleChanged();
    }

    /**
     * Set the style used by the selected items. See {@link #getSelectedStyle()}.
     * @param selectedStyle a non-null style
     */
    public void setSelectedStyle(TextColumnStyle selectedStyle) {
        // Same listener handover as setDefaultStyle.
        if (selectedStyle == null) {
            throw new IllegalArgumentException("Cannot set a null selected style.");
        }
        if (callback != null) {
            this.selectedStyle.setOnStyleChangedListener(null);
            selectedStyle.setOnStyleChangedListener(this);
        }
        this.selectedStyle = selectedStyle;
        onStyleChanged();
    }
}
