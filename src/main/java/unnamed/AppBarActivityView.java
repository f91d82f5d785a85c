/*
 * Abstract base for views that show a patient inside an activity. Subclasses supply the binding,
 * setup, configuration-change and search-visibility behaviour. The one shared method links an
 * AppBarLayout's collapse offset to a header view: as the bar collapses, the header's top margin
 * and the bar's elevation grow in proportion to how far it has scrolled.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CoreBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AppBarActivityView {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);

    void attachAppBarOffset(CoreBaseActivity activity, AppBarLayout appBar, final FrameLayout header) {
        int appBarHeight = 0;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            appBarHeight = actionBar.getHeight();
        }
        // A missing action bar, or one not yet laid out (height 0), falls back to 64dp in pixels.
        // This keeps the divisor used by the listener above zero.
        if (appBarHeight <= 0) {
            appBarHeight = com.belbemex.core.helpers.ui.DensityScaler.dpToPx(64);
        }
        final int finalAppBarHeight = appBarHeight;

        final int marginDp = com.belbemex.core.helpers.ui.DensityScaler.dpToPx(6);
        final int elevationDp = com.belbemex.core.helpers.ui.DensityScaler.dpToPx(4);

        // moves the header and raises the app bar in proportion to the collapse offset
        AppBarLayout.OnOffsetChangedListener headerMover = new AppBarLayout.OnOffsetChangedListener() {
            // Last applied margin and elevation, kept so that frames with no change skip the
            // layout and elevation calls.
            private int lastMargin;
            private int lastElevation;

            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // The cast requires the header to be a direct child of the AppBarLayout, otherwise
                // it throws ClassCastException. AppBarLayout.LayoutParams extends
                // LinearLayout.LayoutParams, so the assignment type-checks.
                LinearLayout.LayoutParams params = (AppBarLayout.LayoutParams) header.getLayoutParams();

                // verticalOffset is 0 when expanded and negative while collapsing, so negating it
                // gives the distance scrolled. For example, with marginDp 18px, offset -96 and
                // height 192, the margin is 18*96/192 = 9. Integer division truncates.
                final int currentMargin = (marginDp * -verticalOffset) / finalAppBarHeight;
                if (lastMargin != currentMargin) {
                    params.topMargin = currentMargin;
                    header.setLayoutParams(params);
                    lastMargin = currentMargin;
                }

                // View.setElevation exists only from API 21, so older devices keep the fixed
                // elevation and only the margin moves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final int currentElevation = (elevationDp * -verticalOffset) / finalAppBarHeight;
                    if (lastElevation != currentElevation) {
                        appBar.setElevation(currentElevation);
                        lastElevation = currentElevation;
                    }
                }
            }
        };

        appBar.addOnOffsetChangedListener(headerMover);
        // The listener is also stored as the app bar's tag, so code holding the AppBarLayout can
        // reach this exact listener instance later.
        appBar.setTag(headerMover);
    }

    public abstract void bindPatient(CoreBaseActivity activity, PatientSearchResult patient);

    public abstract void bindPatientHeader(FrameLayout header, PatientSearchResult patient);

    public abstract void setupView(CoreBaseActivity activity, boolean portrait, int buttonId);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onSearchVisibilityChanged(boolean visible);
}
