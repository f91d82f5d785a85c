/*
 * Builds popup windows around given content views and keeps weak references to the shown ones so
 * they can all be closed at once. createPopup and showAtLocation close the tracked popups before
 * making a new one. showText and showMenu build content and pass it through showPopup, which wraps
 * it with createPopup and hands it to showDropDown. showDropDown places the popup below the anchor
 * or above it, depending on where the anchor sits on screen. Popup width is the smaller of 70% of
 * the screen width and 300 dp.
 */
package com.belbemex.core.helpers.ui;


import com.belbemex.core.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.ui.CoreBaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/*
Helpers for creating, showing and dismissing popup windows
 */
public abstract class PopupHelper {
    /**
     * Weak references let shown windows be collected without this set holding them; dismissAll
     * empties the set each time.
     */
    private static HashSet<WeakReference<PopupWindow>> popups = new HashSet<WeakReference<PopupWindow>>();

    public static PopupWindow createPopup(View view) {
        // The smaller value wins: a 1080 px wide screen gives 756, which is used unless
        // dpToPx(300) is smaller.
        int w = Math.min(
            ViewUtils.getScreenSize(view.getContext()).x * 7 / 10,
            DensityScaler.dpToPx(300));
        dismissAll();
        PopupWindow popup = new PopupWindow(view.getContext());
        view.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popup.setContentView(view);
        popup.setWidth(w);
        popup.setOutsideTouchable(true);
        // The background drawable goes with outside-touchable and focusable so that a touch
        // outside closes the popup.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setFocusable(true);
        return popup;
    }

    /**
     * Every entry is removed, whether its window was collected, already hidden or just dismissed.
     * Only windows that were showing and closed without an exception are counted. A failing
     * dismiss is printed and still dropped from the set.
     */
    public static int dismissAll() {
        int dismissed = 0;
        Iterator<WeakReference<PopupWindow>> iterator = popups.iterator();
        while (iterator.hasNext()) {
            WeakReference<PopupWindow> ref = iterator.next();
            PopupWindow window = ref.get();
            if (window != null && window.isShowing()) {
                try {
                    window.dismiss();
                    ++dismissed;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            iterator.remove();
        }
        return dismissed;
    }

    /**
     * Uses the visible area of the given Activity, then of the current activity, and falls back to
     * the raw screen size.
     */
    protected static Point getScreenSize(Context context) {
        if (context instanceof Activity)
            return ViewUtils.getVisibleSize((Activity)context, true);
        CoreBaseActivity activity = CoreApplication.getCurrentActivity();
        if (activity != null)
            return ViewUtils.getVisibleSize(activity, true);
        return ViewUtils.getScreenSize(context);
    }

    /**
     * Shows popup as drop-down
     */
    public static PopupWindow showPopup(View anchor, View content) {
        PopupWindow popup = createPopup(content);
        return showDropDown(anchor, popup);
    }

    /**
     * Shows content at the given position in the parent's window
     */
    public static PopupWindow showAtLocation(View parent,
                                             View content, int gravity, int x, int y) {
        // Unlike createPopup, no width is set here, so the window wraps its content in both
        // directions.
        dismissAll();
        PopupWindow popup = new PopupWindow(parent.getContext());
        popup.setContentView(content);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.PopupAnimation);

        popup.showAtLocation(parent, gravity, x, y);
        // A popup is tracked only once it is on screen.
        popups.add(new WeakReference<PopupWindow>(popup));

        return popup;
    }

    /**
     * Shows popup below the anchor, or above it when the anchor
     * reaches into the lower half of the screen
     * */
    public static PopupWindow showDropDown(View anchor, PopupWindow popup) {
        View content = popup.getContentView();

        Point screenSize = getScreenSize(anchor.getContext());
        int maxScreenWidth = screenSize.x;
        int maxScreenHeight = screenSize.y;
        int w = Math.min(maxScreenWidth * 7/10,
            DensityScaler.dpToPx(300));
        int h;

        int locationY;
        int[] coord2D = new int[2];
        anchor.getLocationOnScreen(coord2D);
        // locationY is the anchor's top on screen. Below-placement is used when the anchor's
        // bottom is within the top half. On a 2000 px screen, an anchor at 800 with height 150
        // ends at 950 <= 1000 and goes below; at 900 it ends at 1050 and goes above.
        locationY = coord2D[1];

        // aligning only if warranted
        if (locationY + anchor.getHeight() <= maxScreenHeight/2) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp == null)
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            else { // `lp` must be accomodated for actual window size
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            content.setLayoutParams(lp);

            popup.setWindowLayoutMode(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAsDropDown(anchor);
        } else {
            // Measuring at exactly w with unbounded height gives the content's natural height for
            // that width.
            content.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
            h = content.getMeasuredHeight();
            // If measuring yields nothing, a 150 dp height is used.
            if (h <= 0)
                h = DensityScaler.dpToPx(150);
            // Height is capped by the room above the anchor, at most half the screen, minus 25 dp.
            // On a 2000 px screen, locationY 1200 gives min(1000, 1200) = 1000, less 25 dp.
            int screenBound = Math.min(maxScreenHeight/2, locationY);
            screenBound -= DensityScaler.dpToPx(25);// this is our scrolling padding
            if (h > screenBound)
                h = screenBound;
            // The variable is reused as the vertical offset. A drop-down sits below the anchor, so
            // shifting it up by anchor height plus h puts its bottom at the anchor's top. An
            // anchor of 150 with h 600 gives -750.
            screenBound = -anchor.getHeight()-h;

            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp == null)
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            else { // `lp` must be accomodated for actual window size
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = h;
            }
            content.setLayoutParams(lp);

            // Fixed width and height here, where the below branch uses a window layout mode.
            popup.setHeight(h);
            popup.setWidth(w);
            popup.showAsDropDown(anchor, 0, screenBound);
        }
        popups.add(new WeakReference<PopupWindow>(popup));

        return popup;
    }

    public static PopupWindow showText(View v, String text) {
        Context context = v.getContext();
        // The popup layout must contain a TextView with id text.
        View view = View.inflate(context, R.layout.layout_popup, null);
        view.setBackgroundResource(R.drawable.popup_text_background);
        TextView tv = (TextView)view.findViewById(R.id.text);
        tv.setText(text);
        return showPopup(v, view);
    }

    public static <T> PopupWindow showMenu(View anchorView,
                                           HashMap<String, T> menuItems,
                                           final ResultListener<T> listener) {
        LinearLayout view = new LinearLayout(anchorView.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        // Each item's tag holds its value. A click reports that value, then closes all tracked
        // popups.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Object value = v.getTag();
            //noinspection unchecked
            listener.onResult((T) value);
                PopupHelper.dismissAll();
            }
        };
        int menuTextHeight = anchorView.getContext().getResources().getDimensionPixelSize(R.dimen.popup_menu_item_height);
        float menuTextSize = (float)anchorView.getResources().getDimensionPixelSize(R.dimen.popup_menu_item_text_size);
        int paddingH = DensityScaler.dpToPx(10);

        // Items appear in HashMap iteration order, which is neither insertion nor key order.
        for (Map.Entry<String, T> pair:
                menuItems.entrySet()) {
            TextView textView = new TextView(anchorView.getContext());
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuTextHeight);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(paddingH, 0, paddingH, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            textView.setTextColor(0xFF000000);
            textView.setBackgroundResource(R.drawable.menu_item_background);

            textView.setText(pair.getKey());
            textView.setTag(pair.getValue());
            textView.setOnClickListener(itemClick);
            view.addView(textView);
        }

        // wrapped in a scrollview so that long menus can scroll

        ScrollView sv = new ScrollView(anchorView.getContext());
        // The ScrollView lets long menus scroll, and its background frames the menu list.
        sv.addView(view);
        sv.setBackgroundResource(R.drawable.popup_text_background);
        return showPopup(anchorView, sv);
    }

}
