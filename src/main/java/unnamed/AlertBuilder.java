/*
 * Builds an AlertDialog from its own inflated layout with up to three buttons, instead of the
 * stock buttons and views. The visibility flags, message and listeners are stored first, and
 * create() reads them once, so they must be set before it runs. create() inflates the layout,
 * binds the views, sends every click to this builder's onClick and then applies the stored flags.
 * Tapping a panel switches between the button panel and the message panel. Tapping a button runs
 * its listener, if one is set, and dismisses the dialog. show() then makes the content's ancestors
 * wrap their content.
 */
package unnamed;


import com.belbemex.core.R;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


class AlertBuilder extends AlertDialog.Builder implements View.OnClickListener {
    private Button firstButton, secondButton, thirdButton;
    private LinearLayout contentLayout, actionsLayout;
    private View.OnClickListener firstListener, secondListener, thirdListener;

    private TextView contentText, headerText, footerText;

    /**
     * Assigned only in create(). onClick dismisses through it, so a button tap needs create() to
     * have run first.
     */
    private AlertDialog dialog;
    private String message;
    private View contentView;
    /**
     * All three flags default to visible and are read only inside create().
     */
    private boolean firstButtonVisible = true;
    private boolean secondButtonVisible = true;
    private boolean thirdButtonVisible = true;

    private View dividerTop, dividerBottom;
    /**
     * In create() this flag controls both dividers and also the actions layout.
     */
    private boolean dividersVisible = true;

    AlertBuilder(Context context) {
        super(context);
    }

    /**
     * Starts at the given view and climbs its parents. FrameLayout params are replaced by centered
     * wrap-content params, and any other params only get a wrap-content width. When a parent is
     * null, view becomes null and no relayout is requested. When a parent is not a View, the cast
     * fails and that last View is asked to relayout. A view with no layout params is only asked to
     * relayout.
     */
    private static void wrapViewToContent(View view) {
        if (view != null) {
            if (view.getLayoutParams() != null) {
                // Walk up the hierarchy, making every ancestor wrap its content
                while (true) {
                    if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        view.setLayoutParams(params);
                    } else {
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    try {
                        view = (View) view.getParent();
                        if (view == null) break;
                    } catch (ClassCastException e) {
                        break;
                    }
                }
            }

            if (view != null) {
                view.requestLayout();
            }
        }
    }

    /**
     * Shows the actions together with the header and footer and hides the message.
     * showMessagePanel sets the exact opposite states.
     */
    private void showButtonPanel() {
        actionsLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);

        headerText.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
    }

    /**
     * Every button and both panels report to this builder, and onClick tells them apart by
     * comparing identity.
     */
    private void bindClickListeners() {
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        actionsLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    private void showMessagePanel() {
        actionsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);

        headerText.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * The lookups rely on the ids inside R.layout.alertDialog. They must run before anything reads
     * these fields.
     */
    private void bindViews(View view) {
        contentText =  view.findViewById(R.id.contentText);
        headerText =  view.findViewById(R.id.headerText);
        footerText =  view.findViewById(R.id.footerText);

        contentLayout =  view.findViewById(R.id.contentLayout);
        actionsLayout =  view.findViewById(R.id.actionsLayout);

        dividerTop =  view.findViewById(R.id.dividerTop);
        dividerBottom =  view.findViewById(R.id.dividerBottom);

        firstButton =  view.findViewById(R.id.firstButton);
        secondButton =  view.findViewById(R.id.secondButton);
        thirdButton =  view.findViewById(R.id.thirdButton);
    }

    /**
     * This setter and the other stock setters below return null rather than the builder, so a call
     * chain through them breaks. Use the listener and visibility setters instead.
     */
    @Override
    @Deprecated
    public AlertDialog.Builder setNegativeButton(CharSequence title, DialogInterface.OnClickListener onClickListener) {
        return null;
    }

    /**
     * Returns this for chaining. The listener runs before the dialog is dismissed.
     */
    AlertDialog.Builder setSecondButtonListener(View.OnClickListener listener) {
        secondListener = listener;
        return this;
    }

    void setSecondButtonVisible(boolean visible) {
        this.secondButtonVisible = visible;
    }

    @Deprecated
    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return null;
    }

    @Override
    @Deprecated
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return null;
    }

    /**
     * Only stored here. create() copies it into contentText, so a call made after create() does
     * not reach the dialog.
     */
    void setMessage(String message) {
        this.message = message;
    }

    @Override
    @Deprecated
    public AlertDialog.Builder setView(int resId) {
        return null;
    }

    AlertDialog.Builder setThirdButtonListener(View.OnClickListener listener) {
        thirdListener = listener;
        return this;
    }

    void setThirdButtonVisible(boolean visible) {
        this.thirdButtonVisible = visible;
    }

    @Override
    public AlertDialog create() {
        // Order matters: views are bound before the listeners and before super.setView. The
        // visibility flags are applied after showButtonPanel, so actionsLayout ends up following
        // dividersVisible rather than that panel call.
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.alertDialog, null);

        bindViews(contentView);
        bindClickListeners();

        super.setView(contentView);
        showButtonPanel();

        contentText.setText(message);
        firstButton.setVisibility(firstButtonVisible ? View.VISIBLE : View.GONE);
        secondButton.setVisibility(secondButtonVisible ? View.VISIBLE : View.GONE);
        actionsLayout.setVisibility(dividersVisible ? View.VISIBLE : View.GONE);

        dividerTop.setVisibility(dividersVisible ? View.VISIBLE : View.GONE);
        dividerBottom.setVisibility(dividersVisible ? View.VISIBLE : View.GONE);
        thirdButton.setVisibility(thirdButtonVisible ? View.VISIBLE : View.GONE);
        // Kept so that onClick can dismiss the dialog.
        this.dialog = super.create();
        return dialog;
    }

    /**
     * A panel tap switches panels without closing the dialog. A button tap calls the matching
     * listener when one is set, then dismisses in every case.
     */
    @Override
    public void onClick(View v) {
        if (v == actionsLayout) {
            showMessagePanel();
        } else if (v == contentLayout) {
            showButtonPanel();
        } else if (v == firstButton) {
            if (this.firstListener != null) {
                this.firstListener.onClick(v);
            }
            dialog.dismiss();
        } else if (v == secondButton) {
            if (this.secondListener != null) {
                this.secondListener.onClick(v);
            }
            dialog.dismiss();
        } else if (v == thirdButton) {
            if (this.thirdListener != null) {
                this.thirdListener.onClick(v);
            }
            dialog.dismiss();
        }
    }

    @Override
    public AlertDialog show() {
        // Builder.show() goes through create(), so contentView is already inflated when
        // wrapViewToContent runs.
        AlertDialog dialog = super.show();
        // The content is resized only after super.show() returns, walking whatever ancestors the
        // content view has at that point.
        wrapViewToContent(contentView);
        return dialog;
    }

}
