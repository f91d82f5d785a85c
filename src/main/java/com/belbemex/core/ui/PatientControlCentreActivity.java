/*
 * Shows the current patient's summary screen: a collapsing app bar with name and photo,
 * demographic and contact fields, an alert count card, draft and form count links, and a button
 * that starts a briefcase download. onCreate binds the views, turns off showAlerts or showForms
 * from the UI config and preferences, takes the patient from ServiceLocator into patientResult and
 * fills each section; the background counting tasks read the same patientResult. onResume reloads
 * the counts and the last-updated date and binds the briefcase service, and onPause unbinds it.
 * Edit, drafts and forms navigation goes through confirmLeaveThen, which asks first when the
 * starting intent set showLeaveWarning.
 */
package com.belbemex.core.ui;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.TextLinksKt;
import com.belbemex.core.helpers.editableform.DocumentDialogs;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ScreenUtils;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.alerts.ContextAlertSeverity;
import com.belbemex.core.models.alerts.ContextAlerts;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.services.BoundService;
import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.threads.ContextAlertsLoader;
import com.belbemex.core.ui.editableform.DraftManagerActivity;
import com.belbemex.core.ui.editableform.PatientFormLoader;
import com.belbemex.core.views.AutoResizeTextView;

import java.util.Date;
import java.util.List;

import kotlin.Unit;

import unnamed.AppPreferences;
import unnamed.BriefcaseServiceHelper;
import unnamed.PatientAgeFormatter;
import unnamed.PatientDetailsFormatter;
import unnamed.ServiceLocator;
import androidx.core.view.ViewCompat;

/**
 * Acts as the click listener for every clickable view on the screen, telling them apart by
 * identity in onClick; of the briefcase callbacks only onStoppedChanged does any work.
 */
public class PatientControlCentreActivity extends CoreBaseActivity implements View.OnClickListener,
		OfflineBriefcaseService.BriefcaseListener
{
	private CoordinatorLayout coordinatorLayout;
	private AppBarLayout      appBarLayout2;
	private CollapsingToolbarLayout collapsingToolbar;
	private ImageView           photoImage;
	private ImageView           heroImage;
	private AutoResizeTextView  nameText;
	private Toolbar             toolbar;
	private NestedScrollView    scrollView;
	private TextView            headlineText;
	private TextView            subtitleText;
	private TextView            infoText;
	private TextView            ageText;
	private TextView            infoTextTwo;
	private TextView            deathDateText;
	private TextView            detailText;
	private TextView            addressText;
	private TextView            phoneText;
	private TextView            emailText;
	private TextView alertsSummaryText;
	private TextView criticalAlertCountText;
	private TextView highAlertCountText;
	private TextView mediumAlertCountText;
	private TextView lowAlertCountText;
	private TextView noAlertCountText;
	private TextView deathLabelText;
	private Button                 editButton;
	private FrameLayout            progressLayer;
	private CardView               alertsCard;
	private LinearLayout           actionsContainer;
	private TextView               lastUpdatedText;
	private ImageButton            searchButton;
	private TextView               draftsText;
	private TextView               formsText;
	private CardView               draftsCard;
	private CardView               formsCard;
	/**
	 * Set in onCreate from ServiceLocator's current patient before any binder runs; the draft,
	 * form and last-updated tasks read it on background threads.
	 */
	private PatientSearchResult		patientResult;

	/**
	 * Created anew in each onResume and released in onPause.
	 */
	private ServiceConnection      serviceConnection;
	/**
	 * Non-null only between the service connection's onConnected and onDisconnected callbacks, so
	 * onClick checks it before adding a listener.
	 */
	private OfflineBriefcaseService briefcaseService;
	private AppPreferences             accessPolicy;
	/**
	 * Copied from the intent extra at the end of onCreate and read only when a click calls
	 * confirmLeaveThen.
	 */
	private boolean showLeaveWarning;
	/**
	 * Cleared in onCreate when context alerts are disabled; while false the alerts card is GONE
	 * and setupAlertsCard does nothing.
	 */
	private       boolean                  showAlerts = true;
	/**
	 * Cleared in onCreate when the edit option is disabled; while false the forms card is GONE and
	 * loadCounts counts nothing.
	 */
	private       boolean                  showForms = true;

	/**
	 * Hides the progress layer until the next animation frame, then reveals the cards one by one:
	 * each child starts invisible and turns visible after its index times 300 ms. Cards turned off
	 * by a flag are set GONE instead, so they take no space.
	 */
	private void animateChildrenIn(){
		progressLayer.setVisibility(View.INVISIBLE);
		// The name matches the one start() passes to makeSceneTransitionAnimation, so the caller's
		// app bar can animate into this one.
		ViewCompat.setTransitionName(appBarLayout2, "appbar");
		ViewCompat.postOnAnimation(appBarLayout2, new Runnable(){
			@Override
			public void run(){
				progressLayer.setVisibility(View.VISIBLE);
			}
		});

		int childCount = actionsContainer.getChildCount();
		for(int i = 0; i < childCount; ++i)
		{
			final View child = actionsContainer.getChildAt(i);
			// continue skips scheduling, so the drafts card never appears while the offline
			// briefcase is disabled.
			if(child == draftsCard && !getUiConfig().offlineBriefcaseEnabled){
				draftsCard.setVisibility(View.GONE);
				continue;
			}

			if(child == alertsCard){
				if(!showAlerts){
					child.setVisibility(View.GONE);
				}else{
					child.setVisibility(View.INVISIBLE);
				}
			}else if(child == formsCard){
				if(!showForms){
					child.setVisibility(View.GONE);
				}else{
					child.setVisibility(View.INVISIBLE);
				}
			}else{
				child.setVisibility(View.INVISIBLE);
			}
			// The delay follows the child's index, not its visible position: the child at index 3
			// waits 900 ms even when an earlier card is GONE.
			ViewCompat.postOnAnimationDelayed(child, new Runnable(){
				@Override
				public void run(){
					// The flags are checked again when the runnable fires, so a card hidden in the
					// meantime stays GONE.
					if(child == alertsCard){
						if(!showAlerts){
							child.setVisibility(View.GONE);
							return;
						}else{
							child.setVisibility(View.VISIBLE);
						}
					}else if(child == formsCard){
						if(!showForms){
							child.setVisibility(View.GONE);
							return;
						}else{
							child.setVisibility(View.VISIBLE);
						}
					}else{
						child.setVisibility(View.VISIBLE);
					}
				}
			}, i * 300);
		}
	}

	private void bindViews(){
		coordinatorLayout = findViewById(R.id.coordinator_layout);
		appBarLayout2 = findViewById(R.id.app_bar_layout);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		photoImage = findViewById(R.id.photo_image);
		heroImage = findViewById(R.id.hero_image);
		nameText = findViewById(R.id.name_text);
		toolbar = findViewById(R.id.toolbar);
		scrollView = findViewById(R.id.scroll_view);
		headlineText = findViewById(R.id.headline_text);
		subtitleText = findViewById(R.id.subtitle_text);
		infoText = findViewById(R.id.info_text);
		ageText = findViewById(R.id.age_text);
		infoTextTwo = findViewById(R.id.info_text_two);
		deathDateText = findViewById(R.id.death_date_text);
		deathLabelText = findViewById(R.id.death_label_text);
		detailText = findViewById(R.id.detail_text);
		addressText = findViewById(R.id.address_text);
		phoneText = findViewById(R.id.phone_text);
		emailText = findViewById(R.id.email_text);
		alertsSummaryText = findViewById(R.id.alerts_summary_text);
		criticalAlertCountText = findViewById(R.id.critical_alert_count_text);
		highAlertCountText = findViewById(R.id.high_alert_count_text);
		mediumAlertCountText = findViewById(R.id.medium_alert_count_text);
		lowAlertCountText = findViewById(R.id.low_alert_count_text);
		noAlertCountText = findViewById(R.id.no_alert_count_text);
		editButton = findViewById(R.id.edit_button);
		progressLayer = findViewById(R.id.progress_layer);
		alertsCard = findViewById(R.id.alerts_card);
		actionsContainer = findViewById(R.id.actions_container);
		draftsCard = findViewById(R.id.drafts_card);
		lastUpdatedText = findViewById(R.id.last_updated_text);
		searchButton = findViewById(R.id.search_button);
		formsCard = findViewById(R.id.forms_card);
		draftsText = findViewById(R.id.drafts_text);
		formsText = findViewById(R.id.forms_text);
	}

	// Replaces __n__ with the count (or "no") and __s__ with a plural suffix
	private String formatCount(String key, int count){
		// With a template such as "__n__ draft__s__", a count of 3 gives "3 drafts", 1 gives "1
		// draft" and 0 gives "no draft".
		return key.replace("__n__",  count > 0 ? ""+ count : "no")
		          .replace("__s__", count > 1 ? "s" : "");
	}

	/**
	 * Turns null, an empty string or the literal "Not recorded" into a gray "Not Recorded"
	 * placeholder and returns any other value unchanged.
	 */
	private static CharSequence valueOrNotRecorded(String value){
		if (value == null || value.isEmpty() || value.equals("Not recorded"))
		{
			return Html.fromHtml("<font color='gray'>Not Recorded</font>");
		}
		else
		{
			return value;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void loadDraftCount(){
		if (isOfflineMode())
		{
			draftsText.setText(ResourceIds.drafts_offline);
			draftsText.setCompoundDrawables(null, null, null, null);
			draftsText.setOnClickListener(null);
			// A View's setOnClickListener marks it clickable even when given null, so clickable is
			// cleared afterwards.
			draftsText.setClickable(false);
		}
		else
		{
			new BaseAsyncTask<Void, Void, Integer>(this)
			{
				@Override
				protected Integer doInBackgroundImpl(Void... voids){
					return new PatientFormLoader(PatientControlCentreActivity.this, patientResult).countDraftForms();
				}

				@Override
				protected void onPostExecute(Integer count){
					super.onPostExecute(count);
					if(count > 0){
						draftsText.setText(
								formatCount(getString(ResourceIds.drafts_count), count));
						draftsText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.link_arrow, 0);
						// Taps then reach onClick, which tells draftsText apart by identity.
						draftsText.setOnClickListener(PatientControlCentreActivity.this);
					}else{
						draftsText.setText(ResourceIds.no_drafts);
						draftsText.setCompoundDrawables(null, null, null, null);
						draftsText.setOnClickListener(null);
						draftsText.setClickable(false);
					}
				}
			}.execute();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void loadLastUpdated(){
		if(getUiConfig().offlineBriefcaseEnabled) {
			new BaseAsyncTask<Void, Void, Date>(this)
			{
				@Override
				protected Date doInBackgroundImpl(Void... voids)
				{
					if(patientResult == null)
					{
						return null;
					}
					return BriefcaseServiceHelper.getLastUpdated(patientResult.getInitialPatientSearchResult());
				}

				@SuppressLint("SetTextI18n")
				@Override
				protected void onPostExecute(Date date)
				{
					super.onPostExecute(date);
					if(date != null)
					{
						lastUpdatedText.setText(getString(ResourceIds.last_updated_prefix) + " " + DateUtils.DATE_TIME_FORMAT.format(date));
					}
					else
					{
						lastUpdatedText.setText(ResourceIds.never_updated);
					}
				}
			}.execute();
		}else{
			// With the offline briefcase disabled there is no date to show, and the drafts card is
			// hidden, as animateChildrenIn also does.
			draftsCard.setVisibility(View.GONE);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void loadFormCount(){
		if (isOfflineMode())
		{
			formsText.setText(ResourceIds.forms_offline);
			formsText.setCompoundDrawables(null, null, null, null);
			formsText.setOnClickListener(null);
			formsText.setClickable(false);
		}
		else
		{

			new BaseAsyncTask<Void, Void, Integer>(this)
			{
				@Override
				protected Integer doInBackgroundImpl(Void... voids){
					return new PatientFormLoader(PatientControlCentreActivity.this, patientResult).countRedactedForms();
				}

				@Override
				protected void onPostExecute(Integer count){
					super.onPostExecute(count);
					if(count > 0){
						formsText.setText(formatCount(getString(ResourceIds.forms_count), count));
						formsText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.link_arrow, 0);
						formsText.setOnClickListener(PatientControlCentreActivity.this);
					}else{
						formsText.setText(ResourceIds.no_forms);
						formsText.setCompoundDrawables(null, null, null, null);
						formsText.setOnClickListener(null);
						formsText.setClickable(false);
					}
				}
			}.execute();
		}
	}

	/**
	 * Only when alerts are enabled does the card get its counts and open the alerts list on a tap.
	 */
	protected void setupAlertsCard(){
		if(showAlerts){
			refreshAlertCounts();
			alertsCard.setOnClickListener(this);
		}
	}

	protected void setupAppBar(){
		// An explicit app bar colour wins; only without one does the scrim follow offline or
		// online mode.
		Integer appBarColour = getAppbarDefinition().appBarColour;
		if(appBarColour != null)
		{
			collapsingToolbar.setContentScrimColor(appBarColour);
		}
		else
		{
			if (isOfflineMode())
			{
				collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.app_bar_offline));
			}
			else
			{
				collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.app_bar_online));
			}
		}
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		toolbar.setNavigationIcon(R.drawable.nav_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// Negated here and negated again below, so the margin is a positive share of the overlap
		// dimension.
		final int negativeOffset = -getResources().getDimensionPixelSize(R.dimen.app_bar_overlap);
		// Moves the content along with the app bar and shows the title once the bar is collapsed
		appBarLayout2.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int v){
				int range = 50;
				int height = appBarLayout2.getHeight();
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
				// v runs from 0 when expanded toward minus the scroll range when collapsed. With
				// an overlap of 40 px, height 200 and v = -100 the margin is 40 * 100 / 200 = 20
				// px, shrinking the overlap as the bar collapses.
				lp.topMargin = -negativeOffset * (height + v) / height;
				scrollView.setLayoutParams(lp);
				// The bar counts as condensed within 50 px of full collapse: with a scroll range
				// of 300 that holds once v is -250 or lower.
				boolean condensed = -v >= appBarLayout2.getTotalScrollRange() - range;
				if(actionBar != null){
					actionBar.setDisplayShowTitleEnabled(condensed);
					if (condensed)
					{
						if (isOfflineMode())
						{
							collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.status_bar_offline));
						}
						else
						{
							collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.status_bar_online));
						}
					}else{
						// While expanded the status bar scrim is transparent, so the header image
						// shows behind the status bar.
						collapsingToolbar.setStatusBarScrim(new ColorDrawable(Color.TRANSPARENT));
					}
				}
			}
		});

		// An optional text colour also tints the name and the hero image, keeping them readable on
		// a custom bar colour.
		Integer appBarTextColour = getAppbarDefinition().appBarTextColour;
		if(appBarTextColour != null)
		{
			toolbar.setTitleTextColor(appBarTextColour);
			nameText.setTextColor(appBarTextColour);
			heroImage.setColorFilter(appBarTextColour, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The phone becomes a link only when it is non-null and not the literal "Not recorded"; a tap
	 * runs ShowMessageAction, which opens the call dialog for that number.
	 */
	protected void bindIdentifiers(){
		addressText.setText(valueOrNotRecorded(PatientDetailsFormatter.getAddress(patientResult)));
		emailText.setText(valueOrNotRecorded(PatientDetailsFormatter.getEmail(patientResult)));
		final String phone = PatientDetailsFormatter.getPhone(patientResult);
		phoneText.setText(valueOrNotRecorded(phone));
		if(phone != null && !phone.equals("Not recorded")){
			TextLinksKt.setLinkText(phoneText, phone, null, new ShowMessageAction(PatientControlCentreActivity.this, phone));
		}
	}

	protected void bindRecords(){
		loadLastUpdated();
		searchButton.setOnClickListener(this);
	}

	protected void bindPatientDetails(){
		nameText.setText(PatientDetailsFormatter.getName(patientResult));

		int photoResource = R.drawable.patient_photo;

		String dateOfDeath = patientResult.getDateOfDeath();
		// A non-blank date of death switches to the deceased photo and restyles the name and the
		// death label and date.
		if(dateOfDeath != null && !dateOfDeath.trim().isEmpty()){
			photoResource = R.drawable.patient_photo_deceased;
			nameText.setTextColor(Color.parseColor("#ba2325"));
			deathLabelText.setText(ResourceIds.date_of_death_label);
			deathLabelText.setTypeface(TypefaceCache.getTypeface(this, 3));
			deathDateText.setTypeface(TypefaceCache.getTypeface(this, 3));
			deathLabelText.setTextColor(Color.parseColor("#ba2325"));
			deathDateText.setTextColor(Color.parseColor("#ba2325"));
		}

		heroImage.setImageResource(PatientDetailsFormatter.getHeroImageResource(patientResult, false));

		// The photo is square, screen width minus 160 dp, and centred at three quarters of the
		// width: on a 1080 px screen where 160 dp is 480 px, the size is 600 and the left margin
		// is 810 - 300 = 510.
		int screenWidth = ScreenUtils.getScreenSize(this).x;
		int photoSize = screenWidth - DensityScaler.dpToPx(160);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoImage.getLayoutParams();
		lp.width = photoSize;
		lp.height = photoSize;
		lp.leftMargin = screenWidth * 3 / 4 - photoSize / 2;
		photoImage.setImageResource(photoResource);
		headlineText.setText(PatientAgeFormatter.formatHeadline(patientResult));
		subtitleText.setText(valueOrNotRecorded(PatientAgeFormatter.formatSubtitle(patientResult)));
		infoText.setText(valueOrNotRecorded(PatientAgeFormatter.formatInfo(patientResult)));
		ageText.setText(valueOrNotRecorded(PatientAgeFormatter.formatAge(patientResult)));
		infoTextTwo.setText(valueOrNotRecorded(PatientDetailsFormatter.getSecondaryInfo(patientResult)));
		detailText.setText(valueOrNotRecorded(PatientDetailsFormatter.getDetail(patientResult)));
		deathDateText.setText(valueOrNotRecorded(PatientDetailsFormatter.getDeathDate(patientResult)));
	}

	protected void setupEditButton(){
		if(isOfflineMode()){
			editButton.setVisibility(View.GONE);
		}else{
			editButton.setOnClickListener(this);
		}
	}

	/**
	 * Both counts run only while forms are shown.
	 */
	protected void loadCounts(){
		if(showForms){
			loadDraftCount();
			loadFormCount();
		}
	}

	/**
	 * Sums the active counts of every severity that has a level; levels 4 to 0 fill the critical,
	 * high, medium, low and none views. Other levels add to the total but fill no view. A level
	 * that is absent keeps its view's previous text, and null alerts give a total of 0, formatted
	 * as "no".
	 */
	public void refreshAlertCounts(){
		ContextAlerts alerts = ServiceLocator.getInstance().getContextAlerts();
		int totalCount = 0;
		if(alerts != null){
			for(ContextAlertSeverity severity : alerts.getAlertSeverities()){
				Integer severityType = severity.getSeverity();
				if(severityType == null){
					continue;
				}
				int severityCount = severity.getActiveAlertCount();
				String countString= "" + severityCount;
				totalCount += severityCount;
				switch(severityType){
				case 4:
					criticalAlertCountText.setText(countString);
					break;
				case 3:
					highAlertCountText.setText(countString);
					break;
				case 2:
					mediumAlertCountText.setText(countString);
					break;
				case 1:
					lowAlertCountText.setText(countString);
					break;
				case 0:
					noAlertCountText.setText(countString);
					break;
				}
			}
		}
		String alertsText = formatCount(getResources().getString(ResourceIds.alerts_count), totalCount);
		alertsSummaryText.setText(valueOrNotRecorded(alertsText));
	}

	@Override
	public void onBackPressed(){
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
		finish();
	}

	@Override
	public void onClick(View view){
		if(view == editButton){
			confirmLeaveThen(new Runnable(){
				@Override
				public void run(){
					getAppSettings().showPatientEditor(PatientControlCentreActivity.this, true);
				}
			});
		}else if(view == alertsCard){
			ContextAlertsLoader.create().showAlerts(this);
		}else if(view == searchButton){
			// Starts a briefcase download for the current patient held by ServiceLocator.
			String status = BriefcaseServiceHelper.startBriefcase(this, ServiceLocator.getInstance()
			                                                                      .getCurrentPatient()
			                                                                      .getInitialPatientSearchResult());
			// The snackbar is shown only when startBriefcase returns a task key. The screen listens
			// to the task only while the service is bound.
			if(status != null){
				Snackbar.make(coordinatorLayout, ResourceIds.download_started, Snackbar.LENGTH_SHORT).show();
			}
			if(briefcaseService != null){
				briefcaseService.addListener(status, this);
			}
		}else if(view == draftsText){
			confirmLeaveThen(new Runnable(){
				@Override
				public void run(){
					// DraftManagerActivity receives 0 here and 1 from the forms link.
					DraftManagerActivity.start(PatientControlCentreActivity.this, 0);
				}
			});
		}else if(view == formsText){
			confirmLeaveThen(new Runnable(){
				@Override
				public void run(){
					DraftManagerActivity.start(PatientControlCentreActivity.this, 1);
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		recreate();
	}

	/**
	 * Opens the call dialog for the given number and returns null where Kotlin expects Unit.
	 */
	private Unit showMessage(String message) {
		TextLinksKt.showCallDialog(this, message);
		return null;
	}

	/**
	 * Public entry point so that ShowMessageAction can reach the private showMessage.
	 */
	public Unit showMessageFromAction(String message) {
		showMessage(message);
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		accessPolicy = new AppPreferences(this);

		setContentView(R.layout.activity_patient_control_centre);
		bindViews();

		// Both flags must be final before animateChildrenIn, setupAlertsCard and loadCounts read
		// them below.
		if(!getUiConfig().contextAlertsEnabled) {
			this.showAlerts = false;
		}

		if (accessPolicy.isEditOptionDisabled())
		{
			this.showForms = false;
		}

		setupAppBar();
		animateChildrenIn();
		// Assigned before bindPatientDetails, which reads it directly.
		patientResult = ServiceLocator.getInstance().getCurrentPatient();
		bindPatientDetails();
		bindIdentifiers();
		setupAlertsCard();
		bindRecords();
		loadCounts();
		setupEditButton();
		showLeaveWarning = getIntent().getBooleanExtra("showLeaveWarning", false);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Releases the connection bound in onResume, so the service stays bound only while the
		// screen is in the foreground.
		unbindService(serviceConnection);
	}

	@Override
	protected void onResume(){
		super.onResume();

		refreshAlertCounts();
		loadLastUpdated();
		loadCounts();

		// Bind to the briefcase service while the screen is visible
		serviceConnection = OfflineBriefcaseService.connect(this, new BoundService.ServiceConnectionCallback<OfflineBriefcaseService>(){
			@Override
			public void onConnected(ComponentName name, OfflineBriefcaseService service){
				PatientControlCentreActivity.this.briefcaseService = service;
			}

			@Override
			public void onDisconnected(ComponentName name, OfflineBriefcaseService service){
				PatientControlCentreActivity.this.briefcaseService = null;
			}
		});
	}

	/**
	 * When showLeaveWarning is set, the action runs only on the dialog's positive button.
	 * resetSession runs for any button: a dialog's clicks don't reach the screen's
	 * onUserInteraction, so they keep the session alive this way.
	 */
	private void confirmLeaveThen(final Runnable action){
		if(showLeaveWarning) {
			DocumentDialogs.showUnsavedChangesDialog(PatientControlCentreActivity.this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PatientControlCentreActivity.this.resetSession();
					if (which == DialogInterface.BUTTON_POSITIVE) {
						action.run();
					}
				}
			});
		}else{
			action.run();
		}
	}

	/**
	 * These briefcase callbacks, apart from onStoppedChanged, do nothing on this screen.
	 */
	@Override
	public void onStarted(){
	}

	@Override
	public void onResumed(){
	}

	@Override
	public void onStoppedChanged(boolean emptyQueue){
		loadLastUpdated();
	}

	@Override
	public void onProgress(int totalCompleted, int totalTasks, int errors, String lastMessage){
	}

	@Override
	public void onTasksChanged(List<OfflineBriefcaseService.BriefcaseTask> tasks){
	}

	@Override
	public void onError(Exception ex){
	}

	@Override
	public void onTaskCompleted(String resultId){
	}

	@Override
	public void onPaused(){
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return false;
	}

	/**
	 * Passes the leave-warning flag as an extra. When the parent has an app bar, the launch uses a
	 * shared-element transition named "appbar", matching the name set in animateChildrenIn;
	 * otherwise it is a plain start.
	 */
	public static void start(CoreBaseActivity parent, boolean showLeaveWarning)
	{
		Intent intent = new Intent(parent, PatientControlCentreActivity.class);
		intent.putExtra("showLeaveWarning", showLeaveWarning);
		AppBarLayout bar = parent.getAppBarLayout();
		if(bar != null){
			ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(parent, bar, "appbar");
			Bundle bundle = transition.toBundle();
			ContextCompat.startActivity(parent, intent, bundle);
		}else{
			parent.startActivity(intent);
		}
	}
}
