package com.belbemex.core.ui.filter;


import com.belbemex.core.R;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.datasource.DataSourceBehaviour;
import com.belbemex.core.models.datasource.HubDataSource;
import com.belbemex.core.models.datasource.HubDataSourceMapping;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.components.datamappings.UIDataMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Edits a data source's age limit, document age sort, and the order and case sensitivity of its
 * mappings, and returns the data source as JSON under "dataSource".
 */
public class DataSourceFilteringActivity extends CorePortalBaseActivity {

    private List<DataSourceBehaviour> behaviours;
    private List<HubDataSourceMapping> mappings;
    private List<HubDataSourceMapping> availableMappings;
    private List<HubDataSourceMapping> excludedMappings;
    private List<UIDataMapping> mappingViews = new ArrayList<>();
    private List<LinearLayout> mappingContainers = new ArrayList<>();
    private Spinner dictionarySpinner;
    private EditText ageLimitInput;
    private ImageView ascArrow, descArrow, noSortArrow;
    private LinearLayout sortToggleLayout;
    private GridLayout mappingGrid;
    private HubDataSource dataSource;
    private TextView loadingText;
    private LinearLayout contentLayout;
    private Switch caseSensitiveSwitch;
    private boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataSource = JsonUtils.fromJson(extras.getString("dataSource"), HubDataSource.class);
        }
        setTitle("Sorting and filtering");
        getLayoutInflater().inflate(R.layout.activity_data_source_filtering, contentFrame);
        disableAppBarScrolling();
        loadingText = findViewById(R.id.loading_text);
        contentLayout = findViewById(R.id.content_layout);
        // Without a data source nothing loads, dataLoaded stays false and the save action does
        // nothing.
        if (dataSource != null) {
            if (dataSource != null) {
                mappings = dataSource.getMappings();
            }
            new GetDataSourceBehavioursAction().execute(mappings);
        } else {
            loadingText.setText(ResourceIds.no_data_source);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Retrieves the data source from the intent.
     *
     * @param intent the intent containing the data source.
     * @return the data source retrieved from the intent.
     */
    public static HubDataSource getDataSourceFromIntent(Intent intent) {
        return JsonUtils.fromJson(intent.getStringExtra("dataSource"), HubDataSource.class);
    }

    /**
     * Create intent for the DataSourceFilteringActivity
     *
     * @param activity   the calling activity
     * @param dataSource the data source to edit
     * @return the intent starting this activity
     */
    public static Intent createIntent(Activity activity, HubDataSource dataSource) {
        // The "dataSource" key is shared by getDataSourceFromIntent, onCreate, onSaveInstanceState
        // and finishWithResult.
        Intent intent = new Intent(activity, DataSourceFilteringActivity.class);
        Bundle extras = new Bundle();
        String json = JsonUtils.toJson(dataSource);
        extras.putString("dataSource", json);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data_source_filtering, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("dataSource", JsonUtils.toJson(dataSource));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if(dataLoaded) {
                saveChanges();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves changes to the data source
     */
    private void saveChanges() {
        // saveMappings rebuilds this list from the grid, so it is emptied first. The age limit and
        // sort are set before saveMappings finishes the activity.
        mappings.clear();
        applyAgeLimitAndSort();
        saveMappings();
    }

    /**
     * Initialises the views for the mappings and add them to the grid layout
     */
    private void initViews() {
        applyTypefaces();
        ageLimitInput = findViewById(R.id.age_limit_input);
        ascArrow = findViewById(R.id.sort_asc_arrow);
        descArrow = findViewById(R.id.sort_desc_arrow);
        noSortArrow = findViewById(R.id.sort_none_arrow);
        sortToggleLayout = findViewById(R.id.sort_toggle);
        mappingGrid = findViewById(R.id.mapping_grid);
        caseSensitiveSwitch = findViewById(R.id.case_sensitive_switch);
        dictionarySpinner = findViewById(R.id.field_spinner);

        restoreSortAndAge();
        setupSortToggle();
        populateSpinner();
        setupSpinnerListener();
        addMappingViews();
    }

    /**
     * Selects a mapping to be used in the data source
     *
     * @param mapping the mapping to be selected
     */
    private void selectMapping(HubDataSourceMapping mapping) {
        // Appends to the end, so the newly chosen field gets the last row.
        mappings.add(mapping);
        availableMappings.remove(mapping);
    }

    /**
     * Adds UI representations of mappings to the mapping grid
     */
    private void addMappingViews() {
        boolean allSensitive = true;
        if (mappings != null && !mappings.isEmpty()) {
            for (int i = 0; i < mappings.size(); i++) {
                HubDataSourceMapping currentMapping = mappings.get(i);
                if (!excludedMappings.contains(currentMapping)) {
                    LinearLayout mappingContainer = new LinearLayout(this);
                    GridLayout.LayoutParams containerParams = new GridLayout.LayoutParams();
                    containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // A 1dp top margin separates the rows.
                    containerParams.topMargin = DensityScaler.dpToPx(1);
                    mappingContainer.setLayoutParams(containerParams);
                    UIDataMapping mappingView = new UIDataMapping(this, currentMapping, findBehaviour(currentMapping));
                    mappingViews.add(mappingView);
                    // Temporary ID taken from the position in mappings, with gaps where excluded
                    // mappings are skipped; updateRowTags replaces it with the 1-based row number.
                    mappingView.setId(i);
                    LinearLayout.LayoutParams mappingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mappingView.setLayoutParams(mappingParams);
                    mappingContainers.add(mappingContainer);
                    mappingGrid.addView(mappingContainer);
                    mappingContainer.addView(mappingView);
                    // Non-short-circuit AND over every shown mapping. With no shown rows the flag
                    // stays true and the switch is checked. This only ever turns the switch on,
                    // never off.
                    allSensitive = allSensitive & currentMapping.getIsCaseSensitive();
                }
            }
        }
        if (allSensitive) {
            caseSensitiveSwitch.setChecked(true);
        }
    }

    /**
     * Finds the behaviour for a given mapping
     *
     * @param mapping the mapping for which to find the behaviour
     * @return the behaviour for the mapping or null if not found
     */
    private DataSourceBehaviour findBehaviour(HubDataSourceMapping mapping) {
        // Matches on data dictionary ID; the first matching behaviour wins.
        if (mapping == null || behaviours == null) {
            return null;
        }
        String mappingDictionaryId = mapping.getDataDictionaryId();
        if (mappingDictionaryId == null) {
            return null;
        }
        for (DataSourceBehaviour behaviour : behaviours) {
            if (behaviour.getDataDictionaryId().equals(mappingDictionaryId)) {
                return behaviour;
            }
        }
        return null;
    }

    /**
     * Finds an available mapping by name
     *
     * @param mappingName the name of the mapping to find
     * @return the mapping with the given name or null if not found
     */
    private HubDataSourceMapping findAvailableMapping(String mappingName) {
        if (mappingName == null || availableMappings == null || availableMappings.isEmpty()) {
            return null;
        }
        for (HubDataSourceMapping mapping : availableMappings) {
            // Matches on the name shown in the spinner; the first match wins, and null is returned
            // when none matches.
            if (mapping.getDataDictionaryName().equals(mappingName)) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Gets the names of all available mappings
     *
     * @return a list of available mapping names
     */
    private List<String> getAvailableMappingNames() {
        List<String> availableNames = new ArrayList<>();
        if (availableMappings == null) {
            return availableNames;
        }
        for (HubDataSourceMapping mapping : availableMappings) {
            availableNames.add(mapping.getDataDictionaryName());
        }
        return availableNames;
    }

    /**
     * OnDragListener for mapping rows to handle drag-and-drop behavior
     */
    private class MappingDragListener implements View.OnDragListener {
        /**
         * A resource ID of 0 clears the background.
         */
        int normalBackgroundRes = 0;
        int highlightBackgroundRes = R.drawable.drag_target_highlight;

        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                // Returning true for ACTION_DRAG_STARTED is what keeps this container receiving
                // the later drag events.
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    view.setBackgroundResource(highlightBackgroundRes);
                    View draggedView = (View) event.getLocalState();
                    LinearLayout newContainer = (LinearLayout) view;
                    moveViewToRow(newContainer, draggedView);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    view.setBackgroundResource(normalBackgroundRes);
                    break;
                case DragEvent.ACTION_DROP:
                    view.setBackgroundResource(normalBackgroundRes);
                    break;
                // Delivered when the drag finishes, whether or not it was dropped, so the view
                // hidden by the long click is shown again.
                case DragEvent.ACTION_DRAG_ENDED:
                    View droppedView = (View) event.getLocalState();
                    droppedView.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(normalBackgroundRes);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Moves a view to a new row in the mapping grid
         *
         * @param newContainer The container to move the view to
         * @param draggedView  The view being dragged
         */
        private void moveViewToRow(LinearLayout newContainer, View draggedView) {
            // Runs on ACTION_DRAG_ENTERED rather than on drop, so rows reorder live while the drag
            // passes over them. The dragged view's ID and the container's tag are both 1-based row
            // positions set by updateRowTags, so they compare directly.
            LinearLayout previousContainer = (LinearLayout) draggedView.getParent();
            previousContainer.removeView(draggedView);
            newContainer.addView(draggedView);
            int originalIndex = draggedView.getId();
            int newIndex = Integer.parseInt((String) newContainer.getTag());
            // Move up
            if (originalIndex < newIndex) {
                compactRowsUp(originalIndex, newIndex);
            }
            // Move down
            else if (originalIndex > newIndex) {
                compactRowsDown(originalIndex, newIndex);
            }
        }
    }

    /**
     * Compacts rows in the mapping grid when moving a row up
     *
     * @param originalIndex The original index of the moved row
     * @param newIndex      The new index of the moved row
     */
    private void compactRowsUp(int originalIndex, int newIndex) {
        // Compact up
        for (int i = 1; i < newIndex; i++) {
            // Shifts each view after an emptied row up by one, from row 1 to just before the
            // target. Example with rows 1 to 3 holding views 1 to 3, dragging view 1 into row 3:
            // row 1 empties and takes view 2, then row 2 empties and takes view 3, leaving 2, 3,
            // 1. View IDs still name their old rows here, so updateRowTags must run afterwards.
            LinearLayout currentRow = (LinearLayout) mappingGrid.getChildAt(i - 1);
            if (currentRow.getChildCount() == 0) {
                LinearLayout nextRow = mappingGrid.findViewWithTag("" + (i + 1));
                if (nextRow != null) {
                    UIDataMapping movedView = nextRow.findViewById((i + 1));
                    if (movedView != null) {
                        nextRow.removeView(movedView);
                        currentRow.addView(movedView);
                    }
                }
            }
        }
        updateRowTags();
    }

    /**
     * Compacts rows in the mapping grid when moving a row down
     *
     * @param originalIndex The original index of the moved row
     * @param newIndex      The new index of the moved row
     */
    private void compactRowsDown(int originalIndex, int newIndex) {
        // Compact down
        for (int i = mappingGrid.getChildCount(); i > newIndex; i--) {
            // Walks from the last row back to just after the target, pulling the view from the row
            // above into any empty row. Example dragging view 3 into row 1: row 3 takes view 2,
            // then row 2 takes view 1, leaving 3, 1, 2. Rows that still hold a view are skipped.
            LinearLayout currentRow = (LinearLayout) mappingGrid.getChildAt(i - 1);
            if (currentRow.getChildCount() == 0) {
                LinearLayout previousRow = mappingGrid.findViewWithTag("" + (i - 1));
                if (previousRow != null) {
                    UIDataMapping movedView = previousRow.findViewById((i - 1));
                    if (movedView != null) {
                        previousRow.removeView(movedView);
                        currentRow.addView(movedView);
                    }
                }
            }
        }
        updateRowTags();
    }

    /**
     * Displays the ascending arrow in the sort toggle
     */
    private void showAscArrow() {
        ascArrow.setVisibility(View.VISIBLE);
        descArrow.setVisibility(View.GONE);
        noSortArrow.setVisibility(View.GONE);
    }

    /**
     * Displays the descending arrow in the sort toggle
     */
    private void showDescArrow() {
        ascArrow.setVisibility(View.GONE);
        descArrow.setVisibility(View.VISIBLE);
        noSortArrow.setVisibility(View.GONE);
    }

    /**
     * Sets up the sort toggle layout with a click listener to toggle between different arrows (ascending, descending, no sort)
     */
    private void setupSortToggle() {
        sortToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles ascending, descending, none and back to ascending. If no arrow is
                // visible, clicks do nothing.
                if (ascArrow.getVisibility() == View.VISIBLE) {
                    showDescArrow();
                } else if (descArrow.getVisibility() == View.VISIBLE) {
                    showNoSortArrow();
                } else if (noSortArrow.getVisibility() == View.VISIBLE) {
                    showAscArrow();
                }
            }
        });
    }

    /**
     * Displays the no-sort arrow in the sort toggle
     */
    private void showNoSortArrow() {
        ascArrow.setVisibility(View.GONE);
        descArrow.setVisibility(View.GONE);
        noSortArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up drag listeners for all mapping containers
     */
    private void setupDragListeners() {
        for (LinearLayout container : mappingContainers) {
            container.setOnDragListener(new MappingDragListener());
        }
    }

    /**
     * Applies typeface styles to various TextViews in the activity
     */
    private void applyTypefaces() {
        Typeface primaryTypeface = TypefaceCache.getTypeface(this, 1);
        ((TextView) findViewById(R.id.header_title)).setTypeface(primaryTypeface);
        ((TextView) findViewById(R.id.header_age)).setTypeface(primaryTypeface);
        ((TextView) findViewById(R.id.header_sorting)).setTypeface(primaryTypeface);
        ((TextView) findViewById(R.id.header_fields)).setTypeface(primaryTypeface);

        Typeface iconTypeface = TypefaceCache.getTypeface(this, 3);
        ((TextView) findViewById(R.id.caption_age_unit)).setTypeface(iconTypeface);
        ((TextView) findViewById(R.id.caption_case_sensitive)).setTypeface(iconTypeface);
    }

    /**
     * Sets up long click listeners for all mapping views
     */
    private void setupLongClickListeners() {
        for (UIDataMapping mappingView : mappingViews) {
            mappingView.setOnLongClickListener(new MappingLongClickListener());
        }
    }

    /**
     * Long click listener for mapping views to handle drag initiation
     */
    private final class MappingLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip is empty; the drag listener only uses the local state, which is the dragged
            // view itself. The view is hidden so only its shadow is seen while dragging.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);
            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Saves the updated mappings with their sort order and case sensitivity, then finishes
     */
    private void saveMappings() {
        int mappingCount = mappingGrid.getChildCount();
        boolean allSensitive = caseSensitiveSwitch.isChecked();
        for (int i = 1; i < mappingCount + 1; i++) {
            LinearLayout container = (LinearLayout) mappingGrid.getChildAt(i - 1);
            // Relies on updateRowTags having given the view in the i-th row the ID i.
            UIDataMapping mappingView = container.findViewById(i);
            HubDataSourceMapping updatedMapping = mappingView.getUpdatedMapping();
            // The sort order is the 1-based row position only when the mapping has a sort
            // operation, otherwise 0. Example: three rows where only the third sorts give 0, 0, 3.
            if (updatedMapping.getSortOperation() == null || updatedMapping.getSortOperation().isEmpty()) {
                updatedMapping.setSortOrder(0);
            } else {
                updatedMapping.setSortOrder(i);
            }
            // The single switch overrides each shown mapping's own case sensitivity.
            updatedMapping.setIsCaseSensitive(allSensitive);
            mappings.add(updatedMapping);
        }
        // Shown rows come first in grid order, followed by the available and then the excluded
        // mappings, which had no row and keep their previous values.
        dataSource.setMappings(mappings);
        mappings.addAll(availableMappings);
        mappings.addAll(excludedMappings);
        finishWithResult(dataSource);
    }

    /**
     * Applies the age limit and sorting operation to the data source
     */
    private void applyAgeLimitAndSort() {
        int ageLimit;

        try {
            // Empty or non-numeric input saves an age limit of 0.
            ageLimit = Integer.parseInt(ageLimitInput.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ageLimit = 0;
        }

        // The no-sort arrow maps to an empty operation, which restoreSortAndAge reads back as no
        // sort.
        String sortOperation = "";

        if (ascArrow.getVisibility() == View.VISIBLE) {
            sortOperation = "ASC";
        } else if (descArrow.getVisibility() == View.VISIBLE) {
            sortOperation = "DESC";
        }
        dataSource.setAgeLimit(ageLimit);
        dataSource.setDocumentAgeSortOperation(sortOperation);
    }

    /**
     * Finishes the activity with the updated data source
     *
     * @param dataSource the updated data source
     */
    private void finishWithResult(HubDataSource dataSource) {
        Intent resultIntent = new Intent();
        String json = JsonUtils.toJson(dataSource);
        resultIntent.putExtra("dataSource", json);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Sets up the listener for the dictionary spinner
     */
    private void setupSpinnerListener() {
        dictionarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "add field" prompt, which is also the selection when an
                // adapter is set, so it is ignored. Rebuilding the adapter at the end brings the
                // selection back to the prompt.
                if (position != 0) {
                    String selectedMappingName = dictionarySpinner.getSelectedItem().toString();
                    HubDataSourceMapping selectedMapping = findAvailableMapping(selectedMappingName);
                    selectMapping(selectedMapping);
                    // The grid is rebuilt from the order in mappings. The new views have temporary
                    // IDs and no listeners, so tags and listeners are set up again before the
                    // spinner.
                    mappingGrid.removeAllViews();
                    addMappingViews();
                    updateRowTags();
                    setupLongClickListeners();
                    setupDragListeners();
                    populateSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed here
            }
        });
    }

    /**
     * Populates the dictionary spinner with available mappings
     */
    private void populateSpinner() {
        List<String> availableNames = new ArrayList<>();
        availableNames.add(getResources().getString(ResourceIds.add_field));
        availableNames.addAll(getAvailableMappingNames());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, availableNames);
        dictionarySpinner.setAdapter(adapter);
    }

    /**
     * Updates the tags and IDs for each row in the mapping grid
     */
    private void updateRowTags() {
        int rowCount = mappingGrid.getChildCount();
        for (int rowIndex = 1; rowIndex <= rowCount; rowIndex++) {
            LinearLayout currentRow = (LinearLayout) mappingGrid.getChildAt(rowIndex - 1);
            // Tags and child IDs are 1-based positions. moveViewToRow, both compact methods and
            // saveMappings rely on row n being tagged "n" and its view having ID n. Each row is
            // expected to hold exactly one view here; an empty row makes getChildAt(0) return
            // null.
            currentRow.setTag("" + rowIndex);
            View childView = currentRow.getChildAt(0);
            childView.setId(rowIndex);
        }
    }

    /**
     * Restores the sort order and age limit for the data source
     */
    private void restoreSortAndAge() {
        if (dataSource != null) {
            String sortOperation = dataSource.getDocumentAgeSortOperation();
            int documentAgeLimit = dataSource.getAgeLimit();
            if (sortOperation != null) {
                // Matched case-insensitively. A value other than ASC, DESC or empty leaves the
                // arrows as the layout sets them.
                switch (sortOperation.toUpperCase()) {
                    case "ASC":
                        showAscArrow();
                        break;
                    case "DESC":
                        showDescArrow();
                        break;
                    case "":
                        showNoSortArrow();
                        break;
                }
            } else {
                showNoSortArrow();
            }
            ageLimitInput.setText("" + documentAgeLimit);
        }
    }

    /**
     * Collects the mappings excluded from the sort filter and sorts the mappings by sort order
     */
    private void splitMappings() {
        // Both lists are created even when there are no mappings, since addMappingViews and
        // saveMappings read them.
        availableMappings = new ArrayList<>();
        excludedMappings = new ArrayList<>();

        if (mappings == null || mappings.isEmpty()) {
            return;
        }

        for (int i = 0; i < mappings.size(); i++) {
            HubDataSourceMapping currentMapping = mappings.get(i);
            // Excluded mappings stay in mappings, but addMappingViews skips them, so they never
            // get a row.
            if (!currentMapping.isIncludeInSortFilter()) {
                excludedMappings.add(currentMapping);
            }
        }

        // Collections.sort is stable, so mappings with equal sort orders keep their relative
        // order. Mappings saved without a sort operation have order 0 and so come before ordered
        // ones.
        Collections.sort(mappings, new Comparator<HubDataSourceMapping>() {
            @Override
            public int compare(HubDataSourceMapping mapping1, HubDataSourceMapping mapping2) {
                return Integer.compare(mapping1.getSortOrder(), mapping2.getSortOrder());
            }
        });

        dataSource.setMappings(mappings);
    }

    /**
     * AsyncTask for retrieving data source behaviours
     */
    private class GetDataSourceBehavioursAction extends BaseAsyncTask<List<HubDataSourceMapping>, Void, Void> {
        GetDataSourceBehavioursAction() {
            super(DataSourceFilteringActivity.this);
        }

        @Override
        protected Void doInBackgroundImpl(List<HubDataSourceMapping>... params) {
            List<HubDataSourceMapping> mappings = params[0];
            List<String> dataDictionaryIds = getDataDictionaryIds(mappings);
            String json = getCurrentUserApi().postByPath("HubData", "GetDataSourceBehaviours", dataDictionaryIds, String.class);
            // On a null or empty response behaviours stays null, and findBehaviour then returns
            // null for every mapping.
            if (json != null && !json.equals("")) {
                behaviours = JsonUtils.fromJsonList(json, DataSourceBehaviour.class);
            }
            return null;
        }

        /**
         * Gets a list of data dictionary IDs from a list of mappings
         *
         * @param mappings the list of mappings
         * @return a list of data dictionary IDs
         */
        private List<String> getDataDictionaryIds(List<HubDataSourceMapping> mappings) {
            List<String> ids = new ArrayList<>();
            if (mappings == null || mappings.isEmpty()) {
                return ids;
            }
            for (HubDataSourceMapping mapping : mappings) {
                ids.add(mapping.getDataDictionaryId());
            }
            return ids;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dataLoaded gates saving. splitMappings must run before initViews, since
            // addMappingViews reads excludedMappings. updateRowTags follows so dragging and saving
            // see 1-based IDs, and listeners come last because they need the views to exist.
            super.onPostExecute(result);
            dataLoaded = true;
            loadingText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            splitMappings();
            initViews();
            updateRowTags();
            setupLongClickListeners();
            setupDragListeners();
        }
    }
}
