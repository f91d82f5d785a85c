/*
 * Styles an activity's app bar from the AppbarDefinition that the activity supplies.
 * configureAppBar sets, in order, the status bar colour, the app bar background, the title and the
 * navigation icon, and then tints the toolbar's children; setupAppBar calls it with darken off and
 * icon setup on. Hub mode, or a hidden left icon, replaces the configured colours with a darkened
 * app background and black content. Tinting is deferred to the next global layout so that menu and
 * title views exist by the time it runs.
 */
package com.belbemex.core.helpers.ui;


import com.belbemex.core.R;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreTileActivity;
import com.belbemex.core.ui.CoreDetailActivity;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

public class AppbarDecorationHelper {

    /**
     * Jackson fills these fields using the keys exactly as written, including their mixed
     * capitalisation. The colour fields and the title are each skipped when null.
     */
    public static class AppbarDefinition {
        @JsonProperty("AppBarColour")
        public Integer appBarColour;
        @JsonProperty("StatusBarColour")
        public Integer statusBarColour;
        @JsonProperty("AppBarTitle")
        public String appBarTitle;
        @JsonProperty("appBarTextColour")
        public Integer appBarTextColour;
        @JsonProperty("LogoBase64")
        public String logoBase64;
        @JsonProperty("navDrawerHeaderColour")
        public Integer navDrawerHeaderColour;
    }

    /**
     * The colour is black in hub mode and otherwise the definition's text colour; when there is no
     * colour, nothing is tinted. The work waits for a one-shot global layout listener so that the
     * action menu and title children are present.
     */
    private void tintToolbar(final CoreBaseActivity activity, final Toolbar toolbar, Boolean isHub) {
        final AppbarDefinition defs = activity.getAppbarDefinition();
        Integer color = isHub ? Integer.valueOf(Color.BLACK) : defs.appBarTextColour;
        if(color != null) {
            final Integer colour = color;
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the tint runs once per call instead of on
                    // every later layout pass.
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int childCount = toolbar.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = toolbar.getChildAt(i);
                        if (child instanceof ActionMenuView) {
                            final ActionMenuView v = (ActionMenuView) child;
                            Drawable overflow = v.getOverflowIcon();
                            if (overflow != null) {
                                // mutate gives this drawable its own state, so the filter does not
                                // tint other users of the same icon resource.
                                overflow = overflow.mutate();
                                overflow.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
                                v.setOverflowIcon(overflow);
                            }
                            int j, count = v.getChildCount();
                            for (j = 0; j < count; j++) {
                                final View innerChild = v.getChildAt(j);
                                if (innerChild instanceof ActionMenuItemView) {
                                    final ActionMenuItemView itemView = (ActionMenuItemView) innerChild;
                                    itemView.setTextColor(colour);
                                    Drawable d[] = itemView.getCompoundDrawables();
                                    // The array holds the left, top, right and bottom drawables;
                                    // empty slots stay null in the new array, so they stay empty
                                    // on the item.
                                    if ((d!=null) && (d.length==4)) {
                                        Drawable td[] = new Drawable[4];
                                        for (int k = 0; k < d.length; k++) {
                                            if (d[k] != null) {
                                                td[k] = d[k].mutate();
                                                td[k].setColorFilter(colour, PorterDuff.Mode.SRC_IN);
                                            }
                                        }
                                        itemView.setCompoundDrawables(td[0], td[1], td[2], td[3]);
                                    }
                                }
                            }
                        } else if (child instanceof TextView) {
                               ((TextView) child).setTextColor(colour);
                        } else if (child instanceof ImageView)
                            ((ImageView) child).setColorFilter(colour, PorterDuff.Mode.SRC_IN);
                    }
                }
            });
        }
    }

    /**
     * The status bar colour applies only from Lollipop on, and earlier versions do nothing. The
     * flag lets the window draw the bar's background itself, so the colour shows.
     */
    private void applyStatusBarColour(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }

    }

    /**
     * Returns true in every case; an activity without an R.id.toolbar view is left as it is.
     */
    public  boolean tintMenuToolbar(final CoreBaseActivity activity, Menu menu, Boolean isHub)
    {
        final Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            tintToolbar(activity, toolbar, isHub);
        }
        return true;
    }

    /**
     * hide clears the icon. A detail activity shows a refresh action while its overlay is visible
     * and a back arrow otherwise. Other activities that are not tile activities get a back arrow,
     * and tile activities keep the generic icon. Hub mode picks the dark drawables and otherwise
     * the light ones.
     */
    private void setupNavigationIcon(final CoreBaseActivity activity, final Toolbar toolbar, final Boolean isHub, boolean hide) {
        if(hide)
        {
            toolbar.setNavigationIcon(null);
            return;
        }

        boolean showAssetRefreshIcon = false;

        // The default is set first so that tile activities, which none of the branches below
        // touch, still get an icon; no click listener is attached for them here.
        toolbar.setNavigationIcon(R.drawable.navigationIcon);
        if ((activity instanceof CoreDetailActivity))
        {
            showAssetRefreshIcon = ((CoreDetailActivity)activity).isOverlayVisible();
        }

        if (activity instanceof CoreDetailActivity)
        {
            if (showAssetRefreshIcon)
            {
                toolbar.setNavigationIcon(isHub ? R.drawable.hubActionDark : R.drawable.hubActionLight);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CoreDetailActivity)activity).refreshController();
                    }
                });
            }
            else
            {
                toolbar.setNavigationIcon(isHub ? R.drawable.backDark : R.drawable.backLight);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }

        }
        else if (!(activity instanceof CoreTileActivity))
        {
            toolbar.setNavigationIcon(isHub ? R.drawable.backDark : R.drawable.backLight);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * Uses the definition's colours without darkening and always sets up the navigation icon.
     */
    public void setupAppBar(AppBarLayout appBarLayout, CoreBaseActivity activity, boolean isHub, boolean hideLeftIcon) {
        configureAppBar(appBarLayout, activity, false, true, isHub, hideLeftIcon);
    }

    /**
     * When appBarLayout is null, only the status bar colour changes. The title, the icon and the
     * tint need a view with id R.id.toolbar inside the layout.
     */
    public void configureAppBar(final AppBarLayout appBarLayout, final CoreBaseActivity activity, boolean darken, boolean setupIcon, final boolean isHub, final boolean hideLeftIcon) {
        final AppbarDefinition defs = activity.getAppbarDefinition();
        Integer appBarColor = defs.appBarColour;
        Integer statusBarColor = defs.statusBarColour;
        String title = defs.appBarTitle;

        if(statusBarColor != null)
        {
            applyStatusBarColour(activity, statusBarColor);
        }

        if(appBarLayout != null) {
            // Zero elevation removes the shadow under the app bar.
            ViewCompat.setElevation(appBarLayout, 0);
            if (isHub || hideLeftIcon) {
                // The configured app bar colour is ignored here: the app background is blended 10%
                // toward black. For example, white 0xFFFFFFFF gives 0.9 × 255 = 229.5, which
                // truncates to 0xFFE5E5E5.
                appBarLayout.setBackgroundColor(ColorUtils.blendARGB(AppConfiguration.getInstance().getAppBackgroundColour(), Color.BLACK, 0.1f));
            } else {
                if (darken && (appBarColor != null)) {
                    // darken blends 30% toward black, so red 0xFFFF0000 becomes 0.7 × 255 = 178.5,
                    // truncated to 0xFFB20000; alpha stays at 255.
                    appBarColor = ColorUtils.blendARGB(appBarColor, Color.BLACK, 0.3f);
                }

                if (appBarColor != null) {
                    appBarLayout.setBackgroundColor(appBarColor);
                }
            }

            final Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
            if (toolbar != null) {
                if (title != null) {
                    toolbar.setTitle(title);
                }

                if (setupIcon) {
                    // setup left icon
                    setupNavigationIcon(activity, toolbar, isHub, hideLeftIcon);
                }

                // The tint follows the same flag as the background, so the blended background gets
                // black icons and text.
                tintToolbar(activity, toolbar, isHub || hideLeftIcon);
            }
        }
    }

    /**
     * Repeats only the status bar step of configureAppBar; nothing happens when statusBarColour is
     * null.
     */
    public void applyStatusBar(final CoreBaseActivity activity)
    {
        final AppbarDefinition defs = activity.getAppbarDefinition();
        Integer statusBarColor = defs.statusBarColour;

        if(statusBarColor != null)
        {
            applyStatusBarColour(activity, statusBarColor);
        }
    }

    public  boolean handleMenuItem(final CoreBaseActivity activity, final MenuItem item)
    {
        throw null;
    }
}
