/*
 * Shows a patient's name, secondary info, MRN, details, placeholder photo and optional date in a
 * banner, either inside an activity's app bar (bindPatient) or inside a standalone header frame
 * (bindPatientHeader). Each bind looks the banner's views up again and stores them in the shared
 * views field. The width, search and portal callbacks then reuse that field. Deceased patients get
 * a different details typeface and name colour. In app bar mode, the expand button expands the bar
 * and then opens the patient control centre, and the portal button opens the portal with an
 * optional badge count.
 */
package unnamed;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ScreenUtils;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.CoreDetailActivity;
import com.belbemex.core.views.text.TruncatableTextView;

public class PatientBanner extends AppBarActivityView
{

	/**
	 * Null until bindPatient or bindPatientHeader has run. The width and portal callbacks
	 * dereference it directly, so they must only be called after a bind.
	 */
	private BannerViews	views;

	// Hides the photo and the date line on narrow screens (width in dp)
	private void applyScreenWidth(int width)
	{
		ImageView photoView = views.photoView;
		if (photoView != null)
		{
			// The photo needs more than 720 dp, so it is hidden at exactly 720. The date needs
			// more than 800, so at 760 dp the photo shows while the date stays hidden.
			photoView.setVisibility(width > 720 ? View.VISIBLE : View.GONE);
		}
		TextView dateText = views.dateText;
		if (dateText != null)
		{
			dateText.setVisibility(width > 800 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// screenWidthDp is already in dp, so it feeds the thresholds directly, while bindPatient
		// converts a pixel width first.
		applyScreenWidth(config.screenWidthDp);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void setupView(CoreBaseActivity activity, boolean isAppRoot, int badge)
	{
		// A layout without a portal button leaves the divider, badge and listener untouched.
		if (views.portalButton == null)
		{
			return;
		}
		// The button area is shown only when the UI config enables it and this activity is the app
		// root.
		boolean showPortalButton = activity.getUiConfig().portalButtonEnabled && isAppRoot;
		if (showPortalButton)
		{
			views.dividerView.setVisibility(View.VISIBLE);
			views.portalButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The activity is looked up at click time rather than captured, and the click
					// does nothing unless it is a CorePortalBaseActivity.
					CoreBaseActivity base = CoreApplication.getCurrentActivity();
					if (base instanceof CorePortalBaseActivity)
					{
						((CorePortalBaseActivity) base).openPortal();
					}
				}
			});
			// A badge of 3 shows the text "3", and zero or a negative count hides the badge.
			if (badge > 0)
			{
				views.badgeText.setVisibility(View.VISIBLE);
				views.badgeText.setText(badge + "");
			}
			else
			{
				views.badgeText.setVisibility(View.GONE);
			}
		}
		else
		{
			views.dividerView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onSearchVisibilityChanged(boolean show)
	{
		// Returns without effect when no bind has run yet or the layout has no banner container.
		if (views == null || views.bannerContainer == null)
		{
			return;
		}
		views.bannerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bindPatient(final CoreBaseActivity activity, PatientSearchResult patient)
	{
		AppBarLayout appBarLayout = activity.getAppBarLayout();
		if (appBarLayout == null)
		{
			// The views field is assigned only after this check, so a missing app bar keeps
			// whatever an earlier bind stored.
			LogUtil.logException(this, new Exception("app bar not found"));
			return;
		}

		// The lookup runs inside the app bar layout, so the banner must sit within it.
		views = new BannerViews(appBarLayout);
		if (views.bannerContainer == null)
		{
			LogUtil.debug(this, "no patient banner defined");
			return;
		}
		if (!activity.getUiConfig().patientBannerEnabled)
		{
			views.bannerContainer.setVisibility(View.GONE);
			((AppBarLayout.LayoutParams) views.toolbar.getLayoutParams()).setScrollFlags(0);
			return;
		}

		// Name, MRN, details and photo views are assumed present in the app bar layout, while
		// secondary info and date are checked for null.
		views.nameText.setText(PatientDetailsFormatter.getName(patient));
		if (views.secondaryText != null)
		{
			views.secondaryText.setText(PatientDetailsFormatter.getSecondaryInfo(patient));
		}
		if (views.dateText != null)
		{
			views.dateText.setText(PatientAgeFormatter.formatHeadline(patient));
		}
		views.mrnText.setText(PatientDetailsFormatter.getMrn(patient));
		views.detailText.setText(PatientDetailsFormatter.getDetails(patient, false));

		int placeholderRes = PatientDetailsFormatter.getHeroImageResource(patient, true);
		views.photoView.setImageResource(placeholderRes);

		// A date of death made only of whitespace counts as none. With none, the details and name
		// take the MRN line's typeface and colour, undoing an earlier deceased patient's styling.
		if (patient.getDateOfDeath() != null && !patient.getDateOfDeath().trim().isEmpty())
		{
			views.detailText.setTypeface(TypefaceCache.getTypeface(activity, 3));
			views.nameText.setTextColor(Color.parseColor("#ba2325"));
		}
		else
		{
			views.detailText.setTypeface(views.mrnText.getTypeface());
			views.nameText.setTextColor(views.mrnText.getTextColors());
		}

		// Re-reads the app bar at click time. After expanding it, the control centre opens 300 ms
		// later on the animation timeline.
		views.expandButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppBarLayout appBarLayout = activity.getAppBarLayout();
				if (appBarLayout != null)
				{
					appBarLayout.setExpanded(true);
					ViewCompat.postOnAnimationDelayed(appBarLayout, new Runnable()
					{
						@Override
						public void run()
						{
							boolean isRootOverlayVisible = false;
							// Only a CoreDetailActivity reports overlay state; every other activity
							// passes false.
							if (activity instanceof CoreDetailActivity)
							{
								isRootOverlayVisible = ((CoreDetailActivity) activity).isOverlayVisible();
							}
							activity.getAppSettings().openPatientControlCentre(activity, isRootOverlayVisible);
						}
					}, 300);
				}
			}
		});

		attachAppBarOffset(activity, appBarLayout, views.bannerContainer);

		if (activity.getUiConfig().patientExpandEnabled)
		{
			views.expandButton.setVisibility(View.VISIBLE);
		}
		else
		{
			views.expandButton.setVisibility(View.GONE);
		}

		// The screen width is converted to dp so that the same thresholds apply as in
		// onConfigurationChanged.
		int screenWidth = DensityScaler.pxToDp(ScreenUtils.getScreenSize(activity).x);
		applyScreenWidth(screenWidth);
	}

	@Override
	public void bindPatientHeader(FrameLayout header, PatientSearchResult patient)
	{
		if (header == null)
		{
			// Nothing is rebound, and views keeps its previous value.
			LogUtil.logException(this, new Exception("Banner container not found"));
			return;
		}

		// Because the lookup runs inside the header, any of these views may be absent, so each use
		// below is null-checked.
		views = new BannerViews(header);

		// The header's context must be a CoreBaseActivity, or the cast throws ClassCastException.
		if (!((CoreBaseActivity) header.getContext()).getUiConfig().patientBannerEnabled)
		{
			header.setVisibility(View.GONE);
			return;
		}
		// Shown explicitly because an earlier bind with the banner disabled may have hidden it.
		header.setVisibility(View.VISIBLE);

		if (views.nameText != null)
		{
			views.nameText.setText(PatientDetailsFormatter.getName(patient));
		}
		if (views.secondaryText != null)
		{
			views.secondaryText.setText(PatientDetailsFormatter.getSecondaryInfo(patient));
		}
		if (views.mrnText != null)
		{
			views.mrnText.setText(PatientDetailsFormatter.getMrn(patient));
		}
		if (views.detailText != null)
		{
			views.detailText.setText(PatientDetailsFormatter.getDetails(patient, false));
		}

		if (views.photoView != null)
		{
			views.photoView.setImageResource(PatientDetailsFormatter.getHeroImageResource(patient, true));
		}

		if (views.nameText != null)
		{
			// Only deceased styling is applied here, so a living patient's name and details keep
			// the colour and typeface they already have.
			if (patient.getDateOfDeath() != null && !patient.getDateOfDeath().trim().isEmpty())
			{
				if (views.detailText != null)
				{
					views.detailText.setTypeface(TypefaceCache.getTypeface(header.getContext(), 3));
				}
				views.nameText.setTextColor(Color.parseColor("#ba2325"));
			}
		}

		if (views.expandButton != null)
		{
			// In header mode the expand button is always hidden, whatever patientExpandEnabled
			// says.
			views.expandButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the banner's views as found under one root view, and any id absent from that root
	 * leaves its field null.
	 */
	private static class BannerViews
	{
		private final FrameLayout headerFrame;
		public final FrameLayout bannerContainer;

		public final AppBarLayout appBarLayout;
		public final Toolbar toolbar;
		public final ImageView photoView;
		public final TextView dateText;
		public final TextView mrnText;
		public final TextView detailText;
		private final View dividerView;
		public final ImageButton portalButton;
		private final TextView badgeText;
		public final TruncatableTextView nameText;
		public final TextView secondaryText;
		public final ImageButton expandButton;

		BannerViews(View view)
		{
			appBarLayout = view.findViewById(R.id.appBar);
			toolbar = view.findViewById(R.id.toolbar);
			bannerContainer = view.findViewById(R.id.patientBanner);
			photoView = view.findViewById(R.id.patientPhoto);
			nameText = view.findViewById(R.id.patientName);
			secondaryText = view.findViewById(R.id.patientSecondaryInfo);
			dateText = view.findViewById(R.id.patientDate);
			mrnText = view.findViewById(R.id.patientMrn);
			detailText = view.findViewById(R.id.patientDetails);
			dividerView = view.findViewById(R.id.portalDivider);
			portalButton = view.findViewById(R.id.portalButton);
			badgeText = view.findViewById(R.id.portalBadge);
			expandButton = view.findViewById(R.id.patientExpandButton);
			headerFrame = view.findViewById(R.id.patientHeaderFrame);
		}
	}
}
