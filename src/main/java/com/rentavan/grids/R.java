package com.rentavan.grids;

public final class R {
  private R() {}

  public static final class attr {
    // aapt v1 gives attrs type 0x01, so these take the linked ids instead of 0x7f04xxxx.
    public static final int layoutManager = com.graphnethealth.mygmphr.R.attr.layoutManager;
    public static final int reverseLayout = com.graphnethealth.mygmphr.R.attr.reverseLayout;
    public static final int sg_gridTheme = com.graphnethealth.mygmphr.R.attr.sg_gridTheme;
    public static final int sg_gridlineThickness = com.graphnethealth.mygmphr.R.attr.sg_gridlineThickness;
    public static final int sg_gridlinesOnTop = com.graphnethealth.mygmphr.R.attr.sg_gridlinesOnTop;
    public static final int sg_headerItemBackgroundColor = com.graphnethealth.mygmphr.R.attr.sg_headerItemBackgroundColor;
    public static final int sg_headerItemGravityStyle = com.graphnethealth.mygmphr.R.attr.sg_headerItemGravityStyle;
    public static final int sg_headerItemPaddingBottom = com.graphnethealth.mygmphr.R.attr.sg_headerItemPaddingBottom;
    public static final int sg_headerItemPaddingLeft = com.graphnethealth.mygmphr.R.attr.sg_headerItemPaddingLeft;
    public static final int sg_headerItemPaddingRight = com.graphnethealth.mygmphr.R.attr.sg_headerItemPaddingRight;
    public static final int sg_headerItemPaddingTop = com.graphnethealth.mygmphr.R.attr.sg_headerItemPaddingTop;
    public static final int sg_headerItemTextAppearance = com.graphnethealth.mygmphr.R.attr.sg_headerItemTextAppearance;
    public static final int sg_horizontalGridlineColor = com.graphnethealth.mygmphr.R.attr.sg_horizontalGridlineColor;
    public static final int sg_itemAlternateBackgroundColor = com.graphnethealth.mygmphr.R.attr.sg_itemAlternateBackgroundColor;
    public static final int sg_itemAlternateGravityStyle = com.graphnethealth.mygmphr.R.attr.sg_itemAlternateGravityStyle;
    public static final int sg_itemAlternateTextAppearance = com.graphnethealth.mygmphr.R.attr.sg_itemAlternateTextAppearance;
    public static final int sg_itemAlternativePaddingBottom = com.graphnethealth.mygmphr.R.attr.sg_itemAlternativePaddingBottom;
    public static final int sg_itemAlternativePaddingLeft = com.graphnethealth.mygmphr.R.attr.sg_itemAlternativePaddingLeft;
    public static final int sg_itemAlternativePaddingRight = com.graphnethealth.mygmphr.R.attr.sg_itemAlternativePaddingRight;
    public static final int sg_itemAlternativePaddingTop = com.graphnethealth.mygmphr.R.attr.sg_itemAlternativePaddingTop;
    public static final int sg_itemBackgroundColor = com.graphnethealth.mygmphr.R.attr.sg_itemBackgroundColor;
    public static final int sg_itemGravityStyle = com.graphnethealth.mygmphr.R.attr.sg_itemGravityStyle;
    public static final int sg_itemMargin = com.graphnethealth.mygmphr.R.attr.sg_itemMargin;
    public static final int sg_itemPaddingBottom = com.graphnethealth.mygmphr.R.attr.sg_itemPaddingBottom;
    public static final int sg_itemPaddingLeft = com.graphnethealth.mygmphr.R.attr.sg_itemPaddingLeft;
    public static final int sg_itemPaddingRight = com.graphnethealth.mygmphr.R.attr.sg_itemPaddingRight;
    public static final int sg_itemPaddingTop = com.graphnethealth.mygmphr.R.attr.sg_itemPaddingTop;
    public static final int sg_itemTextAppearance = com.graphnethealth.mygmphr.R.attr.sg_itemTextAppearance;
    public static final int sg_selectedItemBackgroundColor = com.graphnethealth.mygmphr.R.attr.sg_selectedItemBackgroundColor;
    public static final int sg_selectedItemGravityStyle = com.graphnethealth.mygmphr.R.attr.sg_selectedItemGravityStyle;
    public static final int sg_selectedItemPaddingBottom = com.graphnethealth.mygmphr.R.attr.sg_selectedItemPaddingBottom;
    public static final int sg_selectedItemPaddingLeft = com.graphnethealth.mygmphr.R.attr.sg_selectedItemPaddingLeft;
    public static final int sg_selectedItemPaddingRight = com.graphnethealth.mygmphr.R.attr.sg_selectedItemPaddingRight;
    public static final int sg_selectedItemPaddingTop = com.graphnethealth.mygmphr.R.attr.sg_selectedItemPaddingTop;
    public static final int sg_selectedItemTextAppearance = com.graphnethealth.mygmphr.R.attr.sg_selectedItemTextAppearance;
    public static final int sg_verticalGridlineColor = com.graphnethealth.mygmphr.R.attr.sg_verticalGridlineColor;
    public static final int spanCount = com.graphnethealth.mygmphr.R.attr.spanCount;
    public static final int stackFromEnd = com.graphnethealth.mygmphr.R.attr.stackFromEnd;

    private attr() {}
  }

  public static final class color {
    public static final int sg_lightThemeBlackAlpha = 2131100115;
    public static final int sg_lightThemeCream = 2131100116;
    public static final int sg_lightThemeDarkGray = 2131100117;
    public static final int sg_lightThemeGray = 2131100118;
    public static final int sg_lightThemeTeal = 2131100119;
    public static final int sg_lightThemeWhite = 2131100120;

    private color() {}
  }

  public static final class dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165395;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165396;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165397;
    public static final int sg_default_padding = 2131165624;

    private dimen() {}
  }

  public static final class drawable {
    public static final int sg_column_shadow;
    public static final int sg_row_shadow;

    static {
      sg_column_shadow = 2131231316;
      sg_row_shadow = 2131231317;
    }

    private drawable() {}
  }

  public static final class id {
    public static final int horizontal_lines_on_top = 2131296776;
    public static final int item_touch_helper_previous_elevation = 2131296840;
    public static final int sg_blank_column_header_view;
    public static final int sg_header_text_view;
    public static final int sg_hidden_item_view;
    public static final int sg_text_view;
    public static final int vertical_lines_on_top = 2131297655;

    static {
      sg_blank_column_header_view = 2131297263;
      sg_header_text_view = 2131297264;
      sg_hidden_item_view = 2131297265;
      sg_text_view = 2131297266;
    }

    private id() {}
  }

  public static final class style {
    public static final int ShinobiGridTheme = 2131820872;
    public static final int ShinobiGridTheme_Light;
    public static final int ShinobiGridTheme_Light_HeaderItemGravity = 2131820874;
    public static final int ShinobiGridTheme_Light_HeaderItemTextAppearance;
    public static final int ShinobiGridTheme_Light_ItemAlternateGravity = 2131820876;
    public static final int ShinobiGridTheme_Light_ItemAlternateTextAppearance;
    public static final int ShinobiGridTheme_Light_ItemGravity = 2131820878;
    public static final int ShinobiGridTheme_Light_ItemTextAppearance;
    public static final int ShinobiGridTheme_Light_SelectedItemGravity = 2131820880;
    public static final int ShinobiGridTheme_Light_SelectedItemTextAppearance;

    static {
      ShinobiGridTheme_Light = 2131820873;
      ShinobiGridTheme_Light_HeaderItemTextAppearance = 2131820875;
      ShinobiGridTheme_Light_ItemAlternateTextAppearance = 2131820877;
      ShinobiGridTheme_Light_ItemTextAppearance = 2131820879;
      ShinobiGridTheme_Light_SelectedItemTextAppearance = 2131820881;
    }

    private style() {}
  }

  public static final class styleable {
    /** Attributes that can be used with a RecyclerView. */
    public static final int[] RecyclerView;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_orientation = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
    /** Attributes that can be set for a ShinobiGridTheme resource. */
    public static final int[] ShinobiGridTheme;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_gridlineThickness}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_gridlineThickness;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_gridlinesOnTop}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_gridlinesOnTop;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemBackgroundColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemBackgroundColor;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemGravityStyle}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemGravityStyle;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemPaddingBottom}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemPaddingBottom;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemPaddingLeft}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemPaddingLeft;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemPaddingRight}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemPaddingRight;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemPaddingTop}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemPaddingTop;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_headerItemTextAppearance}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_headerItemTextAppearance;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_horizontalGridlineColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_horizontalGridlineColor;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternateBackgroundColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternateBackgroundColor;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternateGravityStyle}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternateGravityStyle;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternateTextAppearance}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternateTextAppearance;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternativePaddingBottom}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternativePaddingBottom;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternativePaddingLeft}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternativePaddingLeft;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternativePaddingRight}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternativePaddingRight;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemAlternativePaddingTop}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemAlternativePaddingTop;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemBackgroundColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemBackgroundColor;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemGravityStyle}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemGravityStyle;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemMargin}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemMargin;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemPaddingBottom}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemPaddingBottom;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemPaddingLeft}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemPaddingLeft;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemPaddingRight}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemPaddingRight;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemPaddingTop}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemPaddingTop;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_itemTextAppearance}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_itemTextAppearance;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemBackgroundColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemBackgroundColor;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemGravityStyle}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemGravityStyle;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemPaddingBottom}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemPaddingBottom;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemPaddingLeft}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemPaddingLeft;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemPaddingRight}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemPaddingRight;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemPaddingTop}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemPaddingTop;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_selectedItemTextAppearance}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_selectedItemTextAppearance;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_verticalGridlineColor}
     * attribute's value can be found in the {@link #ShinobiGridTheme} array.
     */
    public static final int ShinobiGridTheme_sg_verticalGridlineColor;
    /** Attributes that can be set on a ShinobiGridView. */
    public static final int[] ShinobiGridView;
    /**
     * <p>This symbol is the offset where the {@link com.rentavan.grids.R.attr#sg_gridTheme}
     * attribute's value can be found in the {@link #ShinobiGridView} array.
     */
    public static final int ShinobiGridView_sg_gridTheme;

    static {
      ShinobiGridTheme_sg_gridlineThickness = 0;
      ShinobiGridTheme_sg_gridlinesOnTop = 1;
      ShinobiGridTheme_sg_headerItemBackgroundColor = 2;
      ShinobiGridTheme_sg_headerItemGravityStyle = 3;
      ShinobiGridTheme_sg_headerItemPaddingBottom = 4;
      ShinobiGridTheme_sg_headerItemPaddingLeft = 5;
      ShinobiGridTheme_sg_headerItemPaddingRight = 6;
      ShinobiGridTheme_sg_headerItemPaddingTop = 7;
      ShinobiGridTheme_sg_headerItemTextAppearance = 8;
      ShinobiGridTheme_sg_horizontalGridlineColor = 9;
      ShinobiGridTheme_sg_itemAlternateBackgroundColor = 10;
      ShinobiGridTheme_sg_itemAlternateGravityStyle = 11;
      ShinobiGridTheme_sg_itemAlternateTextAppearance = 12;
      ShinobiGridTheme_sg_itemAlternativePaddingBottom = 13;
      ShinobiGridTheme_sg_itemAlternativePaddingLeft = 14;
      ShinobiGridTheme_sg_itemAlternativePaddingRight = 15;
      ShinobiGridTheme_sg_itemAlternativePaddingTop = 16;
      ShinobiGridTheme_sg_itemBackgroundColor = 17;
      ShinobiGridTheme_sg_itemGravityStyle = 18;
      ShinobiGridTheme_sg_itemMargin = 19;
      ShinobiGridTheme_sg_itemPaddingBottom = 20;
      ShinobiGridTheme_sg_itemPaddingLeft = 21;
      ShinobiGridTheme_sg_itemPaddingRight = 22;
      ShinobiGridTheme_sg_itemPaddingTop = 23;
      ShinobiGridTheme_sg_itemTextAppearance = 24;
      ShinobiGridTheme_sg_selectedItemBackgroundColor = 25;
      ShinobiGridTheme_sg_selectedItemGravityStyle = 26;
      ShinobiGridTheme_sg_selectedItemPaddingBottom = 27;
      ShinobiGridTheme_sg_selectedItemPaddingLeft = 28;
      ShinobiGridTheme_sg_selectedItemPaddingRight = 29;
      ShinobiGridTheme_sg_selectedItemPaddingTop = 30;
      ShinobiGridTheme_sg_selectedItemTextAppearance = 31;
      ShinobiGridTheme_sg_verticalGridlineColor = 32;
      ShinobiGridView_sg_gridTheme = 0;
      RecyclerView = new int[] {
        android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability,
        com.graphnethealth.mygmphr.R.attr.fastScrollEnabled, com.graphnethealth.mygmphr.R.attr.fastScrollHorizontalThumbDrawable, com.graphnethealth.mygmphr.R.attr.fastScrollHorizontalTrackDrawable,
        com.graphnethealth.mygmphr.R.attr.fastScrollVerticalThumbDrawable, com.graphnethealth.mygmphr.R.attr.fastScrollVerticalTrackDrawable, attr.layoutManager, attr.reverseLayout,
        attr.spanCount, attr.stackFromEnd
      };
      ShinobiGridTheme = new int[] {
        attr.sg_gridlineThickness,
        attr.sg_gridlinesOnTop,
        attr.sg_headerItemBackgroundColor,
        attr.sg_headerItemGravityStyle,
        attr.sg_headerItemPaddingBottom,
        attr.sg_headerItemPaddingLeft,
        attr.sg_headerItemPaddingRight,
        attr.sg_headerItemPaddingTop,
        attr.sg_headerItemTextAppearance,
        attr.sg_horizontalGridlineColor,
        attr.sg_itemAlternateBackgroundColor,
        attr.sg_itemAlternateGravityStyle,
        attr.sg_itemAlternateTextAppearance,
        attr.sg_itemAlternativePaddingBottom,
        attr.sg_itemAlternativePaddingLeft,
        attr.sg_itemAlternativePaddingRight,
        attr.sg_itemAlternativePaddingTop,
        attr.sg_itemBackgroundColor,
        attr.sg_itemGravityStyle,
        attr.sg_itemMargin,
        attr.sg_itemPaddingBottom,
        attr.sg_itemPaddingLeft,
        attr.sg_itemPaddingRight,
        attr.sg_itemPaddingTop,
        attr.sg_itemTextAppearance,
        attr.sg_selectedItemBackgroundColor,
        attr.sg_selectedItemGravityStyle,
        attr.sg_selectedItemPaddingBottom,
        attr.sg_selectedItemPaddingLeft,
        attr.sg_selectedItemPaddingRight,
        attr.sg_selectedItemPaddingTop,
        attr.sg_selectedItemTextAppearance,
        attr.sg_verticalGridlineColor
      };
      ShinobiGridView = new int[] {
        attr.sg_gridTheme
      };
    }

    private styleable() {}
  }
}
