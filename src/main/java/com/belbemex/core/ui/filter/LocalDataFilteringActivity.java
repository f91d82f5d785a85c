/*
 * The screen gets its DataValueTree through createIntent, which parks it in a static field, while
 * the list's path and any earlier FilterResult travel as intent extras. onCreate collects the
 * field names from the rows, builds the form in code and restores earlier choices. Apply or Clear
 * runs buildResult, which asks DataValueTree.findIndexes for matching row indexes and sortIndexes
 * for an order, then numbers the surviving rows from 0. finishWith returns that map in the result
 * intent and drops the static tree.
 */
package com.belbemex.core.ui.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.ui.CoreBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.DataValueTree;

/**
 * Filters and sorts the rows of a list held in local data. The user picks a field, an operator and
 * a value, and optionally a field to sort by; the result maps each shown row to the row of the
 * unfiltered list. Closing with Clear returns a result that keeps every row in its order.
 */
public class LocalDataFilteringActivity extends CoreBaseActivity {

    private static final String EXTRA_RESULT = "local_filter_result";
    private static final String EXTRA_PATH = "local_filter_path";
    private static final String EXTRA_PREVIOUS = "local_filter_previous";

    /** Operator codes understood by DataValueTree.findIndexes, with their labels. */
    private static final int[] OPERATORS = {1, 0, 2, 3, 4, 5, 6, 7};
    /**
     * Each label sits at the same position as its code in OPERATORS, so the operator spinner's
     * position indexes both arrays.
     */
    private static final String[] OPERATOR_LABELS = {"equals", "does not equal", "greater than",
            "at least", "less than", "at most", "starts with", "is one of (comma separated)"};
    /** Value types understood by DataValueTree.findIndexes and sortIndexes. */
    private static final int[] VALUE_TYPES = {4, 0, 3, 2};
    /**
     * SORT_TYPES, VALUE_TYPES and VALUE_TYPE_LABELS share positions: the one type spinner selects
     * an entry in all three.
     */
    private static final String[] SORT_TYPES = {"string", "number", "date", "boolean"};
    private static final String[] VALUE_TYPE_LABELS = {"Text", "Number", "Date", "Yes/No"};

    /**
     * The data being filtered. It is not parcelable, so it is handed over here by createIntent
     * for the one filtering screen open at a time.
     */
    private static DataValueTree pendingData;

    /**
     * Read from pendingData in onCreate; if createIntent was not called first it is null, the form
     * lists no fields and every result keeps no rows.
     */
    private DataValueTree data;
    private String arrayPath;
    private Spinner fieldSpinner;
    private Spinner operatorSpinner;
    private Spinner typeSpinner;
    private EditText valueText;
    private CheckBox matchCaseCheck;
    private Spinner sortSpinner;
    private CheckBox ascendingCheck;
    /**
     * Field names in name order; spinner position p, for p above 0, means fields.get(p - 1),
     * because position 0 is the "(no filter)" or "(unsorted)" entry.
     */
    private List<String> fields;

    /**
     * A filter applied to a list: the list's path, each shown row's index in the unfiltered list
     * (by shown position), and the choices that made it, so the screen can open on them again.
     */
    public static class FilterResult implements Serializable {
        public String arrayPath;
        /**
         * The map also carries the sort order: for example {0=4, 1=2} shows row 4 first, then row
         * 2.
         */
        public HashMap<Integer, Integer> indexMap = new HashMap<>();
        public String field;
        /**
         * These defaults are what a result built by Clear, or with no field chosen, carries back
         * into showChoices.
         */
        public int operator = 1;
        public int valueType = 4;
        public String value;
        public boolean matchCase;
        public String sortField;
        public String sortType = "string";
        public boolean ascending = true;
    }

    public static Intent createIntent(Activity activity, DataValueTree data, FilterResult previous, String api) {
        // The tree is stored statically rather than put in the intent, and stays there until
        // finishWith clears it.
        pendingData = data;
        Intent intent = new Intent(activity, LocalDataFilteringActivity.class);
        // The api argument is used as the path of the list inside the tree.
        intent.putExtra(EXTRA_PATH, api);
        intent.putExtra(EXTRA_PREVIOUS, previous);
        return intent;
    }

    public static FilterResult getFilterResult(Intent intent) {
        return (FilterResult) intent.getSerializableExtra(EXTRA_RESULT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pendingData is cleared only in finishWith, so a screen recreated before finishing finds
        // the same tree again.
        data = pendingData;
        arrayPath = getIntent().getStringExtra(EXTRA_PATH);
        setTitle("Filter and sort");

        fields = collectFields();
        setContentView(buildContent());

        // Restored after the form is built, since showChoices sets the views that buildContent
        // creates.
        FilterResult previous = (FilterResult) getIntent().getSerializableExtra(EXTRA_PREVIOUS);
        if (previous != null) {
            showChoices(previous);
        }
    }

    /** The field names found in the list's rows, in name order. */
    private List<String> collectFields() {
        // A TreeSet both merges names shared by several rows and orders them; rows with keys {b,
        // a} and {a, c} give [a, b, c].
        Set<String> names = new TreeSet<>();
        TreeMap<DataValueTree.IndexKey, DataValueTree> rows = findRows();
        if (rows != null) {
            for (DataValueTree row : rows.values()) {
                HashMap<String, DataValue> values = row.getValues();
                if (values != null) {
                    names.addAll(values.keySet());
                }
            }
        }
        return new ArrayList<>(names);
    }

    private TreeMap<DataValueTree.IndexKey, DataValueTree> findRows() {
        if (data == null || arrayPath == null) {
            return null;
        }
        // The rows under the path, keyed by IndexKey; null when no data or no path was given.
        return data.findChildren(arrayPath);
    }

    private View buildContent() {
        Context context = this;
        // 16 dp in pixels; at a density of 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        List<String> fieldChoices = new ArrayList<>();
        fieldChoices.add("(no filter)");
        fieldChoices.addAll(fields);
        column.addView(label("Show rows where"));
        fieldSpinner = spinner(fieldChoices.toArray(new String[0]));
        column.addView(fieldSpinner);
        operatorSpinner = spinner(OPERATOR_LABELS);
        column.addView(operatorSpinner);
        typeSpinner = spinner(VALUE_TYPE_LABELS);
        column.addView(typeSpinner);
        valueText = new EditText(context);
        valueText.setHint("Value");
        valueText.setInputType(InputType.TYPE_CLASS_TEXT);
        column.addView(valueText);
        matchCaseCheck = new CheckBox(context);
        matchCaseCheck.setText("Match case");
        column.addView(matchCaseCheck);

        List<String> sortChoices = new ArrayList<>();
        sortChoices.add("(unsorted)");
        sortChoices.addAll(fields);
        column.addView(label("Sort by"));
        sortSpinner = spinner(sortChoices.toArray(new String[0]));
        column.addView(sortSpinner);
        ascendingCheck = new CheckBox(context);
        ascendingCheck.setText("Ascending");
        ascendingCheck.setChecked(true);
        column.addView(ascendingCheck);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clearButton = new Button(context);
        clearButton.setText("Clear");
        // Clear returns every row in list order, with no filter or sort stored in the result.
        clearButton.setOnClickListener(v -> finishWith(buildResult(false)));
        Button applyButton = new Button(context);
        applyButton.setText("Apply");
        applyButton.setOnClickListener(v -> finishWith(buildResult(true)));
        buttons.addView(clearButton);
        buttons.addView(applyButton);
        column.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    private TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        return view;
    }

    private Spinner spinner(String[] items) {
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * A code not in the array selects position 0, the first entry.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    private void showChoices(FilterResult previous) {
        // A field no longer found among the rows leaves the spinner at "(no filter)"; the same
        // holds for the sort field below.
        if (previous.field != null && fields.contains(previous.field)) {
            fieldSpinner.setSelection(fields.indexOf(previous.field) + 1);
        }
        operatorSpinner.setSelection(indexOf(OPERATORS, previous.operator));
        typeSpinner.setSelection(indexOf(VALUE_TYPES, previous.valueType));
        valueText.setText(previous.value);
        matchCaseCheck.setChecked(previous.matchCase);
        if (previous.sortField != null && fields.contains(previous.sortField)) {
            sortSpinner.setSelection(fields.indexOf(previous.sortField) + 1);
        }
        ascendingCheck.setChecked(previous.ascending);
    }

    /**
     * With apply false, or no field chosen, every row is kept. Rows are then put in sort order when
     * a sort field is chosen, else in list order.
     */
    FilterResult buildResult(boolean apply) {
        FilterResult result = new FilterResult();
        result.arrayPath = arrayPath;
        TreeMap<DataValueTree.IndexKey, DataValueTree> rows = findRows();
        // Without rows the result carries only the path and an empty index map.
        if (rows == null) {
            return result;
        }

        int fieldPosition = fieldSpinner.getSelectedItemPosition();
        Set<Integer> kept = null;
        // kept stays null when no filter applies, which lets every row through the loop at the
        // end.
        if (apply && fieldPosition > 0) {
            result.field = fields.get(fieldPosition - 1);
            result.operator = OPERATORS[operatorSpinner.getSelectedItemPosition()];
            result.valueType = VALUE_TYPES[typeSpinner.getSelectedItemPosition()];
            result.value = valueText.getText().toString();
            result.matchCase = matchCaseCheck.isChecked();
            // findIndexes gets the list's path with the chosen type, field, operator, typed value
            // and case option, and answers with the indexes of the matching rows.
            List<Integer> matches = data.findIndexes(arrayPath, result.valueType, result.field,
                    result.operator, result.value, result.matchCase);
            // A null answer from findIndexes becomes an empty set, so no row is shown.
            kept = matches == null ? new HashSet<Integer>() : new HashSet<>(matches);
        }

        List<Integer> order = new ArrayList<>();
        int sortPosition = sortSpinner.getSelectedItemPosition();
        if (apply && sortPosition > 0) {
            result.sortField = fields.get(sortPosition - 1);
            // The sort type is read from the same type spinner position as the filter's value
            // type.
            result.sortType = SORT_TYPES[typeSpinner.getSelectedItemPosition()];
            result.ascending = ascendingCheck.isChecked();
            Map<Integer, Integer> sorted = data.sortIndexes(arrayPath, result.sortField, result.sortType,
                    result.ascending ? "asc" : "desc");
            // sortIndexes maps sort position to row index; reading positions 0 to size - 1 lists
            // the rows in sorted order.
            for (int position = 0; sorted != null && position < sorted.size(); position++) {
                order.add(sorted.get(position));
            }
        } else {
            // Unsorted rows follow the TreeMap's key order.
            for (DataValueTree.IndexKey key : rows.keySet()) {
                order.add(key.index);
            }
        }

        // Shown positions are numbered without gaps: with order [0, 1, 2, 3] and kept {1, 3}, the
        // map becomes {0=1, 1=3}.
        int shown = 0;
        for (Integer index : order) {
            if (kept == null || kept.contains(index)) {
                result.indexMap.put(shown++, index);
            }
        }
        return result;
    }

    private void finishWith(FilterResult result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, intent);
        // Drops the static tree once the result is set.
        pendingData = null;
        finish();
    }
}
