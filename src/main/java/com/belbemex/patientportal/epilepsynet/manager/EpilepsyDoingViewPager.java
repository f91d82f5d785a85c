/*
 * A paged grid of EpilepsyDoingButton tiles, 12 to a page in 3 rows of 4. Each option string has a
 * checked flag in selectedState. setOptions takes parallel lists of option titles and icons and
 * marks every option unchecked. The adapter builds pages on demand and records their buttons.
 * Button changes flow back through onDoingButtonChecked into the map and on to the selection
 * listener. updateSelection rewrites the map and pushes it to every live button through
 * notifyDataSetChanged.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.views.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpilepsyDoingViewPager extends CustomViewPager implements EpilepsyDoingButton.OnDoingCheckedListener {
    private List<String> options;
    private List<Integer> iconResIds;
    private OnSelectionChangedListener selectionListener;
    /**
     * Keyed by option string, so duplicate titles share one checked flag.
     */
    private HashMap<String, Boolean> selectedState = new HashMap<>();

    public interface OnSelectionChangedListener {
        void onSelectionChanged(EpilepsyDoingButton button, List<String> selectedOptions);
    }

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        // Buttons of each currently instantiated page, by position, so notifyDataSetChanged can
        // reach them; destroyItem removes a page's entry.
        HashMap<Integer, ArrayList<EpilepsyDoingButton>> buttonsByPage = new HashMap<>();
        @Override
        public int getCount() {
            // 12 options per page, rounded up so a partly filled last page is shown
            int pageCount = options != null ? (options.size() + 11) / 12 : 1;
            // An empty list still gives one page, the no-items page; 13 options give (13+11)/12 =
            // 2 pages.
            return pageCount >= 1 ? pageCount : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuilds every existing page when the data changes, so none keeps old options.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Null or empty options produce a single text page instead of a grid.
            if (options != null && !options.isEmpty()) {
                TableLayout tableLayout = new TableLayout(getContext());
                tableLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ArrayList<EpilepsyDoingButton> buttonsOnPage = new ArrayList<>();
                buttonsByPage.put(position, buttonsOnPage);
                int rows = 3;
                int columns = 4;
                int numItems = options.size();
                // Page 1 starts at index 12, and rows stop early once the options run out.
                int startIndex = position * rows * columns;
                int index = startIndex;
                for (int rowIndex = 0; rowIndex < rows && index < numItems; rowIndex++) {
                    TableRow row = new TableRow(getContext());
                    TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 1F);
                    row.setLayoutParams(rowParams);
                    int columnIndex;
                    for (columnIndex = 0; columnIndex < columns; columnIndex++) {
                        if (index < numItems) {
                            String option = options.get(index);
                            // iconResIds must be at least as long as options and in the same
                            // order.
                            int iconRes = iconResIds.get(index);
                            EpilepsyDoingButton button = new EpilepsyDoingButton(getContext(), option, iconRes);
                            TableRow.LayoutParams btnParams = new TableRow.LayoutParams(0,
                                    TableRow.LayoutParams.WRAP_CONTENT, 1F);
                            button.setLayoutParams(btnParams);
                            button.setOnCheckedChangeListener(EpilepsyDoingViewPager.this);
                            // setOptions stores a flag for every option, so the lookup is present
                            // here. A restored true state changes the new toggle, which calls back
                            // through onDoingButtonChecked to the selection listener.
                            button.setChecked(selectedState.get(option));
                            row.addView(button);
                            buttonsOnPage.add(button);
                            // With splitting off, a second finger is not sent to another tile
                            // while one is being touched.
                            row.setMotionEventSplittingEnabled(false);
                            index++;
                        } else {
                            break;
                        }
                    }
                    // Fills the rest of a short row with equal-weight spaces so the column widths
                    // stay the same. A row with 2 buttons stops at columnIndex 2 and gets 2
                    // spaces, while a full row reaches 4 and gets none.
                    for (int spaceIndex = 0; spaceIndex < columns - columnIndex; spaceIndex++) {
                        TableRow.LayoutParams spaceParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                        Space space = new Space(getContext());
                        space.setLayoutParams(spaceParams);
                        row.addView(space);
                    }
                    tableLayout.addView(row);
                    tableLayout.setMotionEventSplittingEnabled(false);
                }
                container.addView(tableLayout);
                return tableLayout;
            } else {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setText(R.string.no_items_found);
                container.addView(textView);
                return textView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps buttonsByPage limited to live pages so later updates skip destroyed views.
            buttonsByPage.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // With POSITION_NONE the super call has every page rebuilt; the loop below also brings
            // the buttons still held to the current map.
            super.notifyDataSetChanged();

            for (ArrayList<EpilepsyDoingButton> buttons : buttonsByPage.values()) {
                for (EpilepsyDoingButton button : buttons) {
                    String action = button.getAction();
                    Boolean selectionState = selectedState.get(action);
                    // A missing entry counts as unchecked; buttons whose value changes also notify
                    // the selection listener.
                    boolean selected = selectionState != null ? selectionState : false;
                    button.setChecked(selected);
                }
            }
        }
    };

    /**
     * Unchecks all options and calls the listener with a null list only when anim is true.
     */
    public void clearSelection(boolean anim) {
        updateSelection(null, anim);
    }

    public EpilepsyDoingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(pagerAdapter);
    }

    public void setOptions(List<String> options, List<Integer> iconResIds) {
        this.options = options;
        this.iconResIds = iconResIds;
        // Earlier selections are dropped, and every new option starts unchecked.
        selectedState.clear();
        for (String option : options) {
            selectedState.put(option, false);
        }
        this.pagerAdapter.notifyDataSetChanged();
    }

    public void selectOption(String option, boolean anim) {
        ArrayList<String> selectedOptions = new ArrayList<>();
        selectedOptions.add(option);
        updateSelection(selectedOptions, anim);
    }

    @Override
    public void onDoingButtonChecked(EpilepsyDoingButton button, String action, boolean checked) {
        // The listener receives the full selected list, already including this change.
        selectedState.put(action, checked);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(button, getSelectedOptions());
        }
    }

    public void updateSelection(List<String> selectedOptions, boolean anim) {
        // clear UI without notifying listener.
        for (Map.Entry<String, Boolean> e : selectedState.entrySet()) {
            // Flags are reset in place, so every option key stays in the map.
            e.setValue(false);
        }
        if (selectedOptions != null) {
            for (String option : selectedOptions) {
                // Strings that are not options get their own entries, but getSelectedOptions walks
                // only options, so they never appear there.
                selectedState.put(option, true);
            }
        }

        this.pagerAdapter.notifyDataSetChanged();

        // The anim flag only decides whether the listener is told; this call passes a null button
        // and the list as given.
        if (anim) {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(null, selectedOptions);
            }
        }
    }

    /**
     * The result keeps the order of options, and setOptions must have run first because the loop
     * reads options.
     */
    public List<String> getSelectedOptions() {
        ArrayList<String> selectedOps = new ArrayList<>();

        for (String option : options) {
            boolean selected = selectedState.get(option);
            if (selected) {
                selectedOps.add(option);
            }
        }

        return selectedOps;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }
}
