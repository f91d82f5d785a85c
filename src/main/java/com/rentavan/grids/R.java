package com.rentavan.grids;

public final class R {
  private R() {}

  public static final class attr {
    public static final int layoutManager = 2130969131;
    public static final int reverseLayout = 2130969385;
    public static final int sg_gridTheme = 2130969484;
    public static final int sg_gridlineThickness = 2130969485;
    public static final int sg_gridlinesOnTop = 2130969486;
    public static final int sg_headerItemBackgroundColor = 2130969487;
    public static final int sg_headerItemGravityStyle = 2130969488;
    public static final int sg_headerItemPaddingBottom = 2130969489;
    public static final int sg_headerItemPaddingLeft = 2130969490;
    public static final int sg_headerItemPaddingRight = 2130969491;
    public static final int sg_headerItemPaddingTop = 2130969492;
    public static final int sg_headerItemTextAppearance = 2130969493;
    public static final int sg_horizontalGridlineColor = 2130969494;
    public static final int sg_itemAlternateBackgroundColor = 2130969495;
    public static final int sg_itemAlternateGravityStyle = 2130969496;
    public static final int sg_itemAlternateTextAppearance = 2130969497;
    public static final int sg_itemAlternativePaddingBottom = 2130969498;
    public static final int sg_itemAlternativePaddingLeft = 2130969499;
    public static final int sg_itemAlternativePaddingRight = 2130969500;
    public static final int sg_itemAlternativePaddingTop = 2130969501;
    public static final int sg_itemBackgroundColor = 2130969502;
    public static final int sg_itemGravityStyle = 2130969503;
    public static final int sg_itemMargin = 2130969504;
    public static final int sg_itemPaddingBottom = 2130969505;
    public static final int sg_itemPaddingLeft = 2130969506;
    public static final int sg_itemPaddingRight = 2130969507;
    public static final int sg_itemPaddingTop = 2130969508;
    public static final int sg_itemTextAppearance = 2130969509;
    public static final int sg_selectedItemBackgroundColor = 2130969510;
    public static final int sg_selectedItemGravityStyle = 2130969511;
    public static final int sg_selectedItemPaddingBottom = 2130969512;
    public static final int sg_selectedItemPaddingLeft = 2130969513;
    public static final int sg_selectedItemPaddingRight = 2130969514;
    public static final int sg_selectedItemPaddingTop = 2130969515;
    public static final int sg_selectedItemTextAppearance = 2130969516;
    public static final int sg_verticalGridlineColor = 2130969517;
    public static final int spanCount = 2130969542;
    public static final int stackFromEnd = 2130969557;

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
        16842948, 16842987, 16842993, 2130968971, 2130968972, 2130968973, 2130968974,
        2130968975, 2130969131, 2130969385, 2130969542, 2130969557
      };
      ShinobiGridTheme = new int[] {
        2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490,
        2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
        2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
        2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514,
        2130969515, 2130969516, 2130969517
      };
      ShinobiGridView = new int[] {
        2130969484
      };
    }

    private styleable() {}
  }
}
