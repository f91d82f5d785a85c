/*
 * An ActionMode whose title, subtitle and custom view are kept in an ActionBarContextView and
 * whose menu is a MenuBuilder built on that view's context. Menu selections and prepare requests
 * go to the ActionMode.Callback given at construction, and finish notifies it of the mode's end
 * only once.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {
    private Context context;
    private ActionBarContextView contextView;
    private MenuBuilder menu;
    private ActionMode.Callback callback;
    private WeakReference<View> customViewRef;
    /**
     * Set by the first finish call, so later calls do not notify the callback again.
     */
    private boolean finished;
    private boolean titleOptional;

    public ToolbarActionMode(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean isTitleOptional) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        menu = new MenuBuilder(contextView.getContext())
            .setDefaultShowAsAction(1);
        // Routes item selections and menu mode changes from the MenuBuilder back to this object.
        menu.setCallback(this);
        titleOptional = isTitleOptional;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    /**
     * Re-runs the callback's prepare step before opening the overflow menu.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        if (!finished) {
            finished = true;
            contextView.sendAccessibilityEvent(32);
            callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        // The view is held weakly, so this returns null once the view has been collected or was
        // never set.
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, from the context view's context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }


    @Override
    public void invalidate() {
        // Hands the same MenuBuilder back to the callback to be prepared again.
        callback.onPrepareActionMode(this, menu);
    }


    @Override
    public boolean isTitleOptional() {
        // Reads the flag from the context view, not the value passed to the constructor.
        return contextView.isTitleOptional();
    }


    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        customViewRef = view != null ? new WeakReference<View>(view) : null;
    }


    @Override
    public void setSubtitle(int resId) {
        // The resource is resolved with the constructor's context, not the context view's.
        setSubtitle(context.getString(resId));
    }


    @Override
    public void setSubtitle(CharSequence text) {
        contextView.setSubtitle(text);
    }


    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }


    @Override
    public void setTitle(CharSequence text) {
        contextView.setTitle(text);
    }


    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Records the hint in the base class and forwards it to the view, which isTitleOptional
        // then reads.
        super.setTitleOptionalHint(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }

}
