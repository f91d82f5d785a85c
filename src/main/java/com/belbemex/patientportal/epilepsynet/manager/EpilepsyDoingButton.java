/*
 * A selectable tile with an icon and a title that toggles between a white icon and an icon tinted
 * with the epilepsyLight color. The constructor inflates the item layout, prepares both tinted
 * copies of the icon, and swaps them whenever the inner ToggleButton changes, then passes the
 * change to a single listener along with the tile's action string. Tapping anywhere on the frame
 * flips the toggle, so taps and setChecked calls both go through the same callback.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.ui.BitmapLoader;

public class EpilepsyDoingButton extends FrameLayout {
    ToggleButton toggleButton;
    ImageView iconView;
    /**
     * The action doubles as the visible title and as the key reported to the listener.
     */
    private final String action;
    private final int iconResId;
    private OnDoingCheckedListener listener;
    TextView titleView;

    public interface OnDoingCheckedListener {
        void onDoingButtonChecked(EpilepsyDoingButton button, String action, boolean checked);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        toggleButton = (ToggleButton) findViewById(R.id.tbtnIcon);
        iconView = (ImageView) findViewById(R.id.imgIcon);
    }

    public EpilepsyDoingButton(Context context, final String action, final int iconResId) {
        super(context);
        this.action = action;
        this.iconResId = iconResId;
        // The inflated layout is added as the only child and fills this frame; bindViews looks up
        // its views after this step.
        View itemView = FrameLayout.inflate(context, R.layout.item_ep_doing_btn, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        itemView.setLayoutParams(params);
        addView(itemView);
        bindViews();
        this.titleView.setText(this.action);
        Bitmap iconBitmap = BitmapLoader.getBitmapFromDrawableRes(getContext(), iconResId);
        // A mutable ARGB_8888 copy is needed so a Canvas can draw on it. Drawing the bitmap onto
        // itself with an SRC_IN filter recolours every visible pixel white and keeps its alpha.
        final Bitmap normalIcon = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(normalIcon);
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        c.drawBitmap(normalIcon, 0, 0, p);
        // The second copy is taken from the original icon, not the white one, and gets the light
        // tint for the checked state.
        final Bitmap selectedIcon = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c2 = new Canvas(selectedIcon);
        Paint p2 = new Paint();
        p2.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.epilepsyLight), PorterDuff.Mode.SRC_IN));
        c2.drawBitmap(selectedIcon, 0, 0, p2);
        iconView.setImageBitmap(normalIcon);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The icon swap happens even when no listener is set.
                if (isChecked) {
                    iconView.setImageBitmap(selectedIcon);
                } else {
                    iconView.setImageBitmap(normalIcon);
                }
                if (listener != null) {
                    listener.onDoingButtonChecked(EpilepsyDoingButton.this, action, isChecked);
                }
            }
        });
        setBackgroundResource(R.drawable.selector_epilepsy_radio_button);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the whole frame flip the toggle, which then runs the check listener
                // above.
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        });
    }

    @ViewDebug.ExportedProperty
    public boolean isChecked() {
        return toggleButton.isChecked();
    }

    public String getAction() {
        return action;
    }

    public int getIconResId() {
        return iconResId;
    }
    /**
     * CompoundButton notifies its listener only when the value actually changes, so setting the
     * current state again does not call onDoingButtonChecked.
     */
    public void setChecked(boolean checked) {
        toggleButton.setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnDoingCheckedListener listener) {
        this.listener = listener;
    }
}
