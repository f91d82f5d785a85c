/*
 * Shows a patient's editable forms as a sorted, filtered and grouped list with sticky section
 * headers, and opens a form when its row is tapped. On every resume or refresh tap, RefreshTask
 * loads drafts, or redacted forms in mode 1, from PatientFormLoader and stores them in forms.
 * rebuildList then sorts forms, filters them and turns each one into a DraftItem carrying display
 * labels and a group id, which DraftAdapter and its view holders render. Changing the sort radio
 * button rebuilds the list from the same FilterOptions object, and forms is read and replaced
 * under the fragment's monitor.
 */
package com.belbemex.core.ui.editableform;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.controllers.containers.gridlayout.StickyHeaderAdapter;
import com.belbemex.core.controllers.containers.gridlayout.StickyHeaderDecoration;
import com.belbemex.core.helpers.DateLabels;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CoreBaseActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.AppBarActivityView;
import unnamed.PatientBanner;
import unnamed.PatientBannerController;
import unnamed.ServiceLocator;

public class DraftSelectionListFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// views
	private RecyclerView recyclerView;
	/**
	 * Hidden in offline mode, so the list can then only be reloaded by resuming the fragment.
	 */
	private TextView refreshButton;
	private TextView emptyView;
	private LinearLayout container;
	private RadioGroup sortRadioGroup;
	private RadioButton updateDateRadio;
	private RadioButton creationDateRadio;

	/**
	 * Chosen in onViewCreated by build type, and it must exist before any configuration change is
	 * forwarded to it.
	 */
	private AppBarActivityView layoutDelegate;

	// data
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
	/**
	 * These formats are shared by all instances; rebuildList uses timeFormat after a relative day
	 * label and dateTimeFormat when there is none.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.UK);
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);

	/**
	 * Held as one mutable instance that the radio listener edits in place and both comparators
	 * read while sorting.
	 */
	private FilterOptions sortOptions = new FilterOptions();


	/**
	 * Replaced whole by RefreshTask under the fragment lock and sorted in place by rebuildList,
	 * which is synchronized on the same monitor, so a new list is never swapped in mid-sort.
	 */
	private List<EditableForm> forms;

	/**
	 * Copied from the activity in onAttach: 1 loads redacted forms and hides the sort controls, 0
	 * starts sorted by update date, and any other value uses the FilterOptions defaults.
	 */
	private int mode;
	/**
	 * Created in onViewCreated, so a refresh started in onResume always finds it set.
	 */
	private PatientFormLoader repository;


	// adapter
	private DraftAdapter adapter;
	private DraftManagerActivity activity;

	/**
	 * Precomputed row data for one form, so binding a row only copies strings and chooses
	 * visibility.
	 */
	public static class DraftItem {

		public EditableForm form;
		public EditableForm.Status status;

		/**
		 * groupLabel and position are shared by every item of one group; sameGroup is false only
		 * on the first item of each group, and statusIconRes is set only on that first item when
		 * sorting by STATUS.
		 */
		String groupLabel;
		String createdLabel;
		String updatedLabel;
		String redactedReason;
		String hubName;
		String lastUpdatedBy;
		boolean sameGroup;
		int position;
		int statusIconRes;

	}

	/**
	 * Both listeners are registered here, so the view must be bound before a radio change or a
	 * click can arrive.
	 */
	private void bindViews(View root) {
		recyclerView = root.findViewById(R.id.draftList);
		refreshButton = root.findViewById(R.id.refreshButton);
		emptyView = root.findViewById(R.id.emptyView);
		container = root.findViewById(R.id.sortContainer);
		sortRadioGroup = root.findViewById(R.id.sortRadioGroup);
		updateDateRadio = root.findViewById(R.id.updateDateRadio);
		creationDateRadio = root.findViewById(R.id.creationDateRadio);

		sortRadioGroup.setOnCheckedChangeListener(this);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * Gives the header text that decides which group a form joins, based on the primary sort key;
	 * a missing value yields "NOT SPECIFIED". Example: sorting by FORM, every form with a null
	 * rootHubName joins one "NOT SPECIFIED" group. Under STATUS, a status outside the five named
	 * cases falls back to the relative creation-date label.
	 */
	private String groupLabel(final EditableForm form, final FilterOptions options) {
		switch (options.sortKey) {
			case FORM:
				return form.rootHubName != null ? form.rootHubName : "NOT SPECIFIED";
			case CREATION_DATE:
				return form.createdDate != null ? DateLabels.toRelativeLabel(form.createdDate) : "NOT SPECIFIED";
			case UPDATE_DATE:
				return form.lastUpdateDate != null ? DateLabels.toRelativeLabel(form.lastUpdateDate) : "NOT SPECIFIED";
			case STATUS:
				switch (form.status) {
					case COMPLETED:
						return "COMPLETED";
					case PUBLISHED:
						return "PUBLISHED";
					case IN_PROGRESS:
						return "IN PROGRESS";
					case ERROR_MANUAL_RESOLVE:
						return "ERROR";
					case REDACTED:
						return "REDACTED";
					default:return form.createdDate != null ? DateLabels.toRelativeLabel(form.createdDate) : "NOT SPECIFIED";
				}
			default:return "OTHER";
		}
	}

	/**
	 * Hands the form to the activity's settings to open, using this fragment's activity as the
	 * host.
	 */
	private void openDraft(DraftItem item) {
		activity.getAppSettings().openForm((CoreBaseActivity) getActivity(),item.form, 1202);
	}

	/**
	 * A new task is started on each call, so resume and a refresh tap each trigger their own load.
	 */
	private void refresh() {
		new RefreshTask(this).execute();
	}

	/**
	 * Rebuilds right away, so forms must already be loaded and the adapter created.
	 */
	public void setSortOptions(final FilterOptions options) {
		this.sortOptions = options;
		rebuildList();
	}

	/**
	 * Builds the adapter rows from forms: sort, filter, label and group, then swap the adapter
	 * contents and toggle the empty view.
	 */
	synchronized private void rebuildList() {
		// Collections.sort is stable, so the second sort only reorders forms whose keys differ and
		// keeps the first sort's order among ties. Example: by update date, two forms in the same
		// day-distance bucket stay newest first, as the first comparator left them.
		Collections.sort(forms, new CompletedFirstComparator(sortOptions));
		Collections.sort(forms, new FieldComparator(sortOptions));

		ArrayList<DraftItem> items = new ArrayList<>();

		// Grouping compares each label only with the previous row's, so it relies on the sort
		// having put equal labels next to each other.
		String lastGroupLabel = null;
		int lastGroupPosition = 0;

		// Each show flag hides one status: showPending hides COMPLETED, showSigned PUBLISHED,
		// showDrafts IN_PROGRESS and showRedacted ERROR_MANUAL_RESOLVE; REDACTED forms are not
		// filtered here.
		for (EditableForm form : forms) {
			if (!sortOptions.showPending && form.status == EditableForm.Status.COMPLETED) {
				continue;
			}
			if (!sortOptions.showSigned && form.status == EditableForm.Status.PUBLISHED) {
				continue;
			}
			if (!sortOptions.showDrafts && form.status == EditableForm.Status.IN_PROGRESS) {
				continue;
			}
			if (!sortOptions.showRedacted && form.status == EditableForm.Status.ERROR_MANUAL_RESOLVE) {
				continue;
			}

			DraftItem item = new DraftItem();
			item.form = form;
			item.hubName = form.rootHubName;
			// When DateLabels gives a relative day label, the time is added after a comma, as in
			// that label plus ", 14:05"; otherwise the full "dd MMM, HH:mm" form is used.
			if (form.lastUpdateDate != null) {
				String relativeDayLabel = DateLabels.toRelativeDayLabel(form.lastUpdateDate);
				if (relativeDayLabel != null) {
					item.updatedLabel = relativeDayLabel + ", " + timeFormat.format(form.lastUpdateDate);
				} else {
					item.updatedLabel = dateTimeFormat.format(form.lastUpdateDate);
				}
			} else {
				item.updatedLabel = "NOT SPECIFIED";
			}

			if (form.createdDate != null) {
				item.createdLabel = dateFormat.format(form.createdDate);
			} else {
				item.createdLabel = "NOT SPECIFIED";
			}

			item.status = form.status;

			if (item.status == EditableForm.Status.REDACTED) {
				item.redactedReason = form.redactedReason;
			}

			item.lastUpdatedBy = form.lastUpdatedBy;

			// A label differing from the previous row starts a new group, and this item carries
			// the header.
			String newGroupLabel = groupLabel(form, sortOptions);
			if (!newGroupLabel.equals(lastGroupLabel)) {
				lastGroupLabel = newGroupLabel;
				// The group id is the form's index in the full sorted list, not among the shown
				// rows. Example: sorted A, B, C with B filtered out; if C's label differs from
				// A's, C's group id is 2, and if it matches, both use 0.
				lastGroupPosition = forms.indexOf(form);
				item.position = lastGroupPosition;
				item.sameGroup = false;
				item.groupLabel = lastGroupLabel;
				// Under STATUS the icon follows the status; REDACTED and any other status use the
				// error icon.
				if (sortOptions.sortKey == FilterOptions.SortKey.STATUS) {
					switch (form.status) {
						case COMPLETED:
							item.statusIconRes = R.drawable.statusCompleted;
							break;
						case PUBLISHED:
							item.statusIconRes = R.drawable.statusPublished;
							break;
						case IN_PROGRESS:
							item.statusIconRes = R.drawable.statusInProgress;
							break;
						case ERROR_MANUAL_RESOLVE:
							item.statusIconRes = R.drawable.statusError;
							break;
						default:
							item.statusIconRes = R.drawable.statusError;
					}
				}
			} else {
				item.position = lastGroupPosition;
				item.groupLabel = lastGroupLabel;
				item.sameGroup = true;
			}

			items.add(item);
		}

		// Rows are replaced in one step and the whole adapter is notified, so no per-item
		// animations run.
		adapter.items.clear();
		adapter.items.addAll(items);
		adapter.notifyDataSetChanged();


		// An empty list shows the empty view, whether no forms were loaded or all of them were
		// filtered out.
		if (items.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	// fragment lifecycle

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a DraftManagerActivity; a null host fails here with a
		// NullPointerException and another host type with a ClassCastException.
		FragmentActivity fragmentActivity = getActivity();
		Objects.requireNonNull(fragmentActivity);
		activity = (DraftManagerActivity) fragmentActivity;

		mode = activity.getMode();

		// Both keys are set, so the primary grouping and the secondary tie order both use the
		// update date.
		if (mode == 0) {
			sortOptions.sortKey = sortOptions.secondarySortKey = FilterOptions.SortKey.UPDATE_DATE;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentDraftSelectionList, null);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(final View root, final Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		// Order matters: the banner and repository need the current patient from ServiceLocator,
		// and the adapter must exist before onResume's refresh reaches rebuildList.
		activity.initAppBar();

		PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();

		// Debug builds bind the patient through a controller and others through a plain banner;
		// both take the same activity and patient.
		if (activity.isDebugBuild()) {
			layoutDelegate = new PatientBannerController();
		} else {
			layoutDelegate = new PatientBanner();
		}
		layoutDelegate.bindPatient(activity,patient);

		// recycler view
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new DraftAdapter();

		StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);

		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(decor);

		// repository and data
		repository = new PatientFormLoader(activity, patient);


		// Mode 1 lists redacted forms, so the sort choice is hidden and the initial sort options
		// stay in force.
		if (mode == 1) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}

		// Only hides the button; onResume still reloads.
		if(activity.isOfflineMode()){
			refreshButton.setVisibility(View.GONE);
		}
	}



	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume means the list reflects changes made after returning from an
		// opened form.
		refresh();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the patient banner can adapt to rotation or resizing.
		layoutDelegate.onConfigurationChanged(newConfig);
	}

	// listeners

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Scrolls to the top first, so the reordered list is seen from its first group.
		recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);

		if (checkedId == creationDateRadio.getId()) {
			sortOptions.sortKey = sortOptions.secondarySortKey = FilterOptions.SortKey.CREATION_DATE;
		} else if (checkedId == updateDateRadio.getId()) {
			sortOptions.sortKey = sortOptions.secondarySortKey = FilterOptions.SortKey.UPDATE_DATE;
		}
		// Passes the same object back; this only triggers the rebuild, since the keys were already
		// changed in place.
		setSortOptions(sortOptions);
	}

	@Override
	public void onClick(View v) {
		if (v == refreshButton) {
			refresh();
		}
	}

	/**
	 * Orders forms by date, newest first, using the secondary key; with showClosed set, COMPLETED
	 * forms come before all others. Null dates sort before present ones, and two nulls compare
	 * equal.
	 */
	private static class CompletedFirstComparator implements Comparator<EditableForm> {

		private final FilterOptions options;

		CompletedFirstComparator(FilterOptions options) {
			this.options = options;
		}

		@Override
		public int compare(EditableForm form1, EditableForm form2) {
			// Completion is checked before dates, so with showClosed a COMPLETED form precedes a
			// newer non-completed one.
			if (options.showClosed) {
				if (form1.status == EditableForm.Status.COMPLETED && form2.status != EditableForm.Status.COMPLETED) {
					return -1;
				}
				if (form2.status == EditableForm.Status.COMPLETED && form1.status != EditableForm.Status.COMPLETED) {
					return 1;
				}
			}

			// compareNullable returns 2 only when both dates exist; the negated compareTo then
			// puts the later date first, and any other result is returned as the null ordering.
			if (options.secondarySortKey == FilterOptions.SortKey.UPDATE_DATE) {
				int result = compareNullable(form1.lastUpdateDate, form2.lastUpdateDate);
				if (result == 1 || result == -1 || result == 0) {
					// at least one date is missing
				} else {
					return -form1.lastUpdateDate.compareTo(form2.lastUpdateDate);
				}
				return result;

			} else if (options.secondarySortKey == FilterOptions.SortKey.CREATION_DATE) {
				int result = compareNullable(form1.createdDate, form2.createdDate);
				if (result == 1 || result == -1 || result == 0) {
					// at least one date is missing
				} else {
					return -form1.createdDate.compareTo(form2.createdDate);
				}
				return result;
			}

			return 0;
		}

		// 2 means both values are present
		private static int compareNullable(Cloneable obj1, Cloneable obj2) {
			// Returns -1, 0 or 1 when a value is missing, ordering null first, or 2 to tell the
			// caller to compare the values themselves.
			if (obj1 == null && obj2 == null) {
				return 0;
			} else if (obj1 == null) {
				return -1;
			} else if (obj2 == null) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/**
	 * Primary ordering: hub name alphabetically, status by fixed score, or dates by day-distance
	 * bucket with higher scores first; null names or dates come first.
	 */
	private static class FieldComparator implements Comparator<EditableForm> {

		private final FilterOptions options;

		FieldComparator(FilterOptions options) {
			this.options = options;
		}

		/**
		 * Maps a date to a coarse bucket score from the current clock, so the result changes as
		 * days pass. Example: a date earlier this month and more than a week back scores 40, one
		 * earlier this year but in another month scores 20, and one from a previous year scores 0.
		 */
		private static int dayDistanceScore(Date d) {
			GregorianCalendar today = new GregorianCalendar();

			new GregorianCalendar().add(Calendar.DAY_OF_YEAR, -1);

			GregorianCalendar date = new GregorianCalendar();
			date.setTime(d);

			int todayYear = today.get(Calendar.YEAR);
			int todayMonth = today.get(Calendar.MONTH);
			int todayDay = today.get(Calendar.DAY_OF_MONTH);

			int referenceYear = today.get(Calendar.YEAR);
			int referenceMonth = today.get(Calendar.MONTH);
			int referenceDay = today.get(Calendar.DAY_OF_MONTH);
			int referenceWeek = today.get(Calendar.WEEK_OF_YEAR);

			int dateYear = date.get(Calendar.YEAR);
			int dateMonth = date.get(Calendar.MONTH);
			int dateDay = date.get(Calendar.DAY_OF_MONTH);
			int dateWeek = date.get(Calendar.WEEK_OF_YEAR);

			// The reference values equal today's, so a date whose year, month and day are each at
			// least today's scores 100, and this includes today itself.
			if (dateYear >= referenceYear && dateMonth >= referenceMonth && dateDay >= referenceDay) {
				return 100;
			} else if (dateYear == todayYear && dateMonth == todayMonth && dateDay == todayDay) {
				return 80;
			} else if (dateYear == referenceYear && dateWeek == referenceWeek
					&& today.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR) < 7) {
				return 60;
			} else if (dateYear == referenceYear && dateMonth == referenceMonth) {
				return 40;
			} else if (dateYear == referenceYear) {
				return 20;
			}
			return 0;
		}

		/**
		 * Lower scores sort first: COMPLETED 0, PUBLISHED 10, IN_PROGRESS 20, ERROR_MANUAL_RESOLVE
		 * 30, REDACTED 100. Example: PUBLISHED against IN_PROGRESS gives 10 - 20 = -10, so the
		 * published form comes first.
		 */
		private static int statusScore(EditableForm.Status status) {
			switch (status) {
				case COMPLETED:
					return 0;
				case PUBLISHED:
					return 10;
				case IN_PROGRESS:
					return 20;
				case ERROR_MANUAL_RESOLVE:
					return 30;
				case REDACTED:
					return 100;
			}
			// Reached for any status not named above, which sorts such forms after all others.
			return 1000;
		}


		@Override
		public int compare(EditableForm form1, EditableForm form2) {
			if (options.sortKey == FilterOptions.SortKey.FORM) {
				int result = compareNullable(form1.rootHubName, form2.rootHubName);
				if (result == 1 || result == -1 || result == 0) {
					return result;
				} else {
					return form1.rootHubName.compareTo(form2.rootHubName);
				}
			} else if (options.sortKey == FilterOptions.SortKey.STATUS) {
				return statusScore(form1.status) - statusScore(form2.status);
			} else if (options.sortKey == FilterOptions.SortKey.CREATION_DATE) {
				int result = compareNullable(form1.createdDate, form2.createdDate);
				if (result == 1 || result == -1 || result == 0) {
					return result;
				} else {
					// Subtracts form1's score from form2's so the higher bucket comes first.
					// Example: a score of 100 against 20 gives 20 - 100 = -80, putting the form
					// with 100 ahead.
					return dayDistanceScore(form2.createdDate) - dayDistanceScore(form1.createdDate);
				}
			} else if (options.sortKey == FilterOptions.SortKey.UPDATE_DATE) {
				int result = compareNullable(form1.lastUpdateDate, form2.lastUpdateDate);
				if (result == 1 || result == -1 || result == 0) {
					return result;
				} else {
					return dayDistanceScore(form2.lastUpdateDate) - dayDistanceScore(form1.lastUpdateDate);
				}
			}
			return 0;
		}

		// 2 means both values are present
		private static int compareNullable(Serializable obj1, Serializable obj2) {
			// Same contract as the other comparator's helper, typed for the String and Date fields
			// this comparator compares.
			if (obj1 == null && obj2 == null) {
				return 0;
			} else if (obj1 == null) {
				return -1;
			} else if (obj2 == null) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/**
	 * Serves one row per DraftItem and a section header per group id to StickyHeaderDecoration.
	 */
	public class DraftAdapter extends RecyclerView.Adapter<DraftViewHolder> implements StickyHeaderAdapter<DraftAdapter.SectionViewHolder> {

        private final LayoutInflater inflater;

        /**
         * A synchronized list, since rebuildList replaces its contents while the RecyclerView
         * reads it.
         */
        final List<DraftItem> items = Collections.synchronizedList(new ArrayList<DraftItem>());

		DraftAdapter() {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getHeaderId(int position) {
			// Items of one group share the same id, so consecutive rows return equal ids until the
			// next group starts.
			return items.get(position).position;
		}

		@Override
		public void onBindHeaderViewHolder(SectionViewHolder holder, int position) {
			holder.titleView.setText(items.get(position).groupLabel);
		}

		@Override
		public void onBindViewHolder(DraftViewHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public SectionViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			View view = inflater.inflate(R.layout.draftSectionHeader, parent, false);
			return new SectionViewHolder(view);
		}

		@Override
		public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.draftListItem, parent, false);
			return new DraftViewHolder(view);
		}

        /**
         * Header view whose root in the header layout must be a LinearLayout, or the cast in the
         * constructor fails.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            LinearLayout container;

            SectionViewHolder(View view) {
                super(view);
                container = (LinearLayout) view;
                titleView = view.findViewById(R.id.sectionTitle);
            }
        }
	}

	/**
	 * Binds one DraftItem and opens its form on tap; a holder is reused across positions, so bind
	 * must set every view's visibility.
	 */
	public class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public DraftItem item;
		private TextView inProgressView;
		public TextView errorIcon;
		public TextView hubNameView;
		public TextView updatedView;
		public TextView createdView;

		public TextView publishedIcon;
		public TextView completedIcon;

		private TextView redactedByView;
		private TextView redactionReasonView;

		DraftViewHolder(View itemView) {
			super(itemView);

			bindFields(itemView);

		}

		private void bindFields(View itemView) {
			inProgressView = itemView.findViewById(R.id.inProgressLabel);
			hubNameView = itemView.findViewById(R.id.hubName);
			createdView = itemView.findViewById(R.id.createdDate);
			updatedView = itemView.findViewById(R.id.updatedDate);
			publishedIcon = itemView.findViewById(R.id.publishedIcon);
			completedIcon = itemView.findViewById(R.id.completedIcon);
			errorIcon = itemView.findViewById(R.id.errorIcon);
			redactedByView = itemView.findViewById(R.id.redactedBy);
			redactionReasonView = itemView.findViewById(R.id.redactionReason);

			itemView.setOnClickListener(this);

		}

		/**
		 * Each status icon is shown only for its own status, so a recycled holder never keeps an
		 * icon from a previous row.
		 */
		void bind(DraftItem item) {
			this.item = item;
			this.hubNameView.setText(item.hubName);
			this.createdView.setText(item.createdLabel);
			this.updatedView.setText(item.updatedLabel);
			this.publishedIcon.setVisibility(item.status == EditableForm.Status.PUBLISHED ? View.VISIBLE : View.GONE);
			this.completedIcon.setVisibility(item.status == EditableForm.Status.COMPLETED ? View.VISIBLE : View.GONE);
			this.errorIcon.setVisibility(item.status == EditableForm.Status.ERROR_MANUAL_RESOLVE ? View.VISIBLE : View.GONE);
			// The updated label shows only for in-progress and redacted forms.
			this.updatedView.setVisibility(item.status == EditableForm.Status.IN_PROGRESS || item.status == EditableForm.Status.REDACTED ? View.VISIBLE : View.GONE);
			this.inProgressView.setVisibility(item.status == EditableForm.Status.IN_PROGRESS ? View.VISIBLE : View.GONE);

			// Redacted rows show who redacted the form and why, and hide the in-progress label.
			if (item.status == EditableForm.Status.REDACTED) {

				redactedByView.setVisibility(View.VISIBLE);
				redactionReasonView.setVisibility(View.VISIBLE);
				inProgressView.setVisibility(View.GONE);

				String redactedBy = item.lastUpdatedBy;
				CharSequence reason = item.redactedReason;

				// Blank or whitespace-only names get the placeholder, which is later escaped so
				// its angle brackets stay visible.
				if (redactedBy == null || redactedBy.trim().isEmpty()) {
					redactedBy = "<NOT SPECIFIED>";
				}

				// A missing reason is replaced by a gray placeholder; a given reason is shown as
				// plain text, without HTML parsing.
				if (reason == null || reason.toString().trim().isEmpty()) {
					reason = Html.fromHtml("<font color='gray'>&lt;REDACTION REASON NOT SPECIFIED&gt;</font>");
				}

				// htmlEncode escapes the name, so markup in it, or the placeholder's angle
				// brackets, render as text. Example: "<NOT SPECIFIED>" becomes "&lt;NOT
				// SPECIFIED&gt;" before parsing.
				redactedByView.setText(Html.fromHtml(String.format("<font color='gray'>Redacted By </font><font color='#222'>%s</font>", TextUtils.htmlEncode(redactedBy))));
				redactionReasonView.setText(reason);

			} else {
				redactedByView.setVisibility(View.GONE);
				redactionReasonView.setVisibility(View.GONE);
			}


		}

		@Override
		public void onClick(View v) {
			// Opens the item bound most recently, so the tap follows whatever row the holder
			// currently shows.
			if (v == itemView) {
				openDraft(item);
			}
		}
	}

	/**
	 * Loads the form list for the fragment's mode and then rebuilds the list, showing a loading
	 * dialog during the load. The fragment is held weakly, so each step returns early once the
	 * fragment is collected or has no activity.
	 */
	private static class RefreshTask extends BaseAsyncTask<Void, Void, Void> {

		private final WeakReference<DraftSelectionListFragment> fragmentRef;

		RefreshTask(DraftSelectionListFragment fragment) {
			super(fragment);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DraftSelectionListFragment fragment = fragmentRef.get();
			// Without a fragment or activity no dialog is shown.
			if (fragment == null) return;
			CoreBaseActivity activity = (CoreBaseActivity) fragment.getActivity();
			if (activity == null) return;
			activity.showLoadingDialog();
		}

		@Override
		protected Void doInBackgroundImpl(Void... params) {
			DraftSelectionListFragment fragment = fragmentRef.get();
			if (fragment == null) return null;
			CoreBaseActivity activity = (CoreBaseActivity) fragment.getActivity();
			if (activity == null) return null;

			List<EditableForm> loaded;
			// Mode 1 loads redacted forms and every other mode loads drafts.
			if (fragment.mode == 1) {
				loaded = fragment.repository.getRedactedForms();
			} else {
				loaded = fragment.repository.getDraftForms();
			}
			// Taking the fragment's monitor means rebuildList, which is synchronized on it, never
			// sorts a list that is being replaced.
			synchronized (fragment) {
				fragment.forms = loaded;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			DraftSelectionListFragment fragment = fragmentRef.get();
			if (fragment == null) return;

			CoreBaseActivity activity = (CoreBaseActivity) fragment.getActivity();
			if (activity == null) return;

			// Dismissed before the rebuild, and only if the activity is still attached.
			activity.dismissProgressDialog();

			// Rebuilding here lets the adapter and empty view update after the load step has
			// finished.
			fragment.rebuildList();

		}
	}
	
}
