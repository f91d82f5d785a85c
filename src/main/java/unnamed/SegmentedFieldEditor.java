/*
 * Edits a form field as a row of segment buttons whose value is the delimiter-joined list of the
 * checked segments' values. onRender creates one button per model segment and fills three lookup
 * maps that tie segments, buttons and trimmed values together. getRawValue and setDisplayValue
 * then use those maps to turn checked buttons into strings and strings back into checked buttons.
 * Error messages are kept in an insertion-ordered map and shown one per line in the view header.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.ImageLoader;
import com.belbemex.core.models.components.SegmentedComponentModel;
import com.belbemex.core.views.components.UISegmentedComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SegmentedFieldEditor extends EditableFormComponent<SegmentedComponentModel, UISegmentedComponent> implements UISegmentedComponent.OnButtonCheckedChangedListener {

	/**
	 * Filled only by a fresh onRender; the styling loop walks this map, so only segments with an
	 * entry here get styled.
	 */
	private HashMap<com.belbemex.core.models.components.Segment, UISegmentedComponent.SegmentButton> segmentButtons = new HashMap<>();
	/**
	 * Keys are trimmed segment values, so setDisplayValue trims its input before lookup; two
	 * segments with the same trimmed value keep only the later button.
	 */
	private HashMap<String, UISegmentedComponent.SegmentButton> valueButtons = new HashMap<>();
	/**
	 * Reverse of segmentButtons; getRawValue looks up each checked button here to get its segment
	 * value.
	 */
	private HashMap<UISegmentedComponent.SegmentButton, com.belbemex.core.models.components.Segment> buttonSegments = new HashMap<>();
	/**
	 * Keys are the messages given to displayError, shown by refreshDisplay in insertion order; the
	 * Boolean records the showDialog flag, which nothing in this class reads.
	 */
	private LinkedHashMap<String, Boolean> selectedValues = new LinkedHashMap<>();

	/**
	 * Returns "" for null or empty input and a lone value unchanged; otherwise puts the model
	 * delimiter between items, so ["a","b","c"] with "," gives "a,b,c".
	 */
	private String joinValues(List<String> selectedValues) {
		if (selectedValues == null || selectedValues.isEmpty()) {
			return "";
		}

		if (selectedValues.size() == 1) {
			return selectedValues.get(0);
		}

		StringBuilder value = new StringBuilder();
		Iterator<String> selectedValuesIt = selectedValues.iterator();
		while (selectedValuesIt.hasNext()) {
			value.append(selectedValuesIt.next());
			if (selectedValuesIt.hasNext()) {
				value.append(getModel().getDelimiter());
			}
		}
		return value.toString();
	}

	/**
	 * Clears the header when no messages remain; otherwise shows each message key on its own line,
	 * so two errors give "first\nsecond".
	 */
	private void refreshDisplay() {
		UISegmentedComponent view = getView();
		if (selectedValues.isEmpty()) {
			view.clearHeader();
		} else {
			StringBuilder message = new StringBuilder();
			Iterator<Map.Entry<String, Boolean>> it = selectedValues.entrySet().iterator();
			while (it.hasNext()) {
				message.append(it.next().getKey());
				if (it.hasNext()) {
					message.append("\n");
				}
			}
			view.setHeaderText(message.toString());
		}
	}

	@Override
	protected String getModelValue(SegmentedComponentModel model) {
		ArrayList<String> selectedSegments = new ArrayList<>();
		for (com.belbemex.core.models.components.Segment segment : model.getSegments()) {
			if (segment.isDefaultSegment()) {
				selectedSegments.add(segment.getValue());
			}
		}
		return joinValues(selectedSegments);
	}

	@Override
	public void onButtonChecked(UISegmentedComponent.SegmentButton button, boolean isChecked) {
		// Each check change takes focus, reports the new value and then re-validates, so a second
		// selection in single-select mode is flagged at once.
		requestFocus();
		notifyValueChanged();
		validateCurrent();
	}

	@Override
	protected void onRender(Bundle state, boolean isRestoringState) {
		super.onRender(state, isRestoringState);

		UISegmentedComponent view = getView();
		SegmentedComponentModel model = getModel();


		view.setMultiSelect(model.isMultiSelectionAllowed());
		// Buttons and maps are built only on a fresh render; on a restore the existing maps are
		// reused, and the styling below still runs over them.
		if (!isRestoringState) {
			for (com.belbemex.core.models.components.Segment segment : model.getSegments()) {
				UISegmentedComponent.SegmentButton button = view.addButton();
				segmentButtons.put(segment, button);
				buttonSegments.put(button, segment);
				valueButtons.put(segment.getValue().trim(), button);
			}
		}

		view.setMinimumHeight(getHeightPx());

		// Update styles for content
		int segmentBackgroundColour = ValueParser.parseColor(model.getBackgroundColour());
		int selectedSegmentBackgroundColour = ValueParser.parseColor(model.getSelectedStateBackgroundColour());
		int textColour = ValueParser.parseColor(model.getTextColour());
		int selectedTextColour = ValueParser.parseColor(model.getSelectedStateTextColour());
		int fontSize = (int) model.getSizeOfFont();
		int selectedFontSize = (int) model.getSelectedStateFontSize();
		int fontWeight = model.getFontWeightValue();
		int selectedFontWeight = model.getSelectedStateFontWeight();


		for (Map.Entry<com.belbemex.core.models.components.Segment, UISegmentedComponent.SegmentButton> segmentButtonEntry : segmentButtons.entrySet()) {
			com.belbemex.core.models.components.Segment segment = segmentButtonEntry.getKey();
			UISegmentedComponent.SegmentButton segmentButton = segmentButtonEntry.getValue();
			// With inverted state, the selected background takes the text colour and the selected
			// text takes the plain background, swapping the two.
			segmentButton.setBackgroundColors(segmentBackgroundColour, model.isInvertSelectedState() ? textColour : selectedSegmentBackgroundColour);
			if (segment.isUseTextInSegment()) {
				segmentButton.setStyle(
						segment.getSegmentText(),
						textColour, fontSize, fontWeight,
						model.isInvertSelectedState() ? segmentBackgroundColour : selectedTextColour, selectedFontSize, selectedFontWeight);
			}
			if (segment.isUseImageInSegment()) {
				// A segment whose image does not load, giving a null bitmap, is left without an
				// icon and raises no error.
				Bitmap bitmap = ImageLoader.load(segment.getSegmentImageData());
				if (bitmap != null) {
					BitmapDrawable icon = new BitmapDrawable(view.getResources(), bitmap);
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					segmentButton.setIcon(icon, segment.getSegmentImageAlignmentType());
				}
			}
		}
		// The listener is attached only after every button is created and styled.
		view.setOnButtonCheckedChangedListener(this);
	}

	@Override
	public String getRawValueString() {
		// getRawValue always returns an ArrayList of segment values, so the cast holds.
		return joinValues((List<String>) getRawValue());
	}

	@Override
	public Object getRawValue() {
		ArrayList<String> values = new ArrayList<>();
		UISegmentedComponent view = getView();

		for (UISegmentedComponent.SegmentButton button : view.getCheckedButtons()) {
			values.add(buttonSegments.get(button).getValue());
		}

		return values;
	}

	@Override
	public Class<?> getValueType() {
		return ArrayList.class;
	}

	@Override
	public String extractValue(List<Object> values) {
		return joinValues((List) values);
	}

	@Override
	protected void displayError(String error, boolean showDialog) {
		// A repeated message keeps a single entry and its original position, with only the flag
		// replaced.
		selectedValues.put(error, showDialog);
		refreshDisplay();
	}

	@Override
	protected void clearDisplayedError() {
		selectedValues.clear();
		refreshDisplay();
	}

	@Override
	protected ValidationOutcome validateCustom(boolean focusOnFailure, String errorsSeparator, Object rawValue) {
		// Only single-select fields reject more than one checked segment; multi-select fields
		// always pass this check.
		if (!getModel().isMultiSelectionAllowed()) {
			ArrayList<String> selected = ((ArrayList<String>) getRawValue());
			if (selected != null && selected.size() > 1) {
				// The error is shown only when focusOnFailure is set, but PAGE_ERROR is returned
				// either way.
				if (focusOnFailure) {
					showError("Cannot select more than 1 options", true);
				}
				return ValidationOutcome.PAGE_ERROR;
			}
		}
		showWarning("Cannot select more than 1 options");
		return ValidationOutcome.CORRECT;
	}

	@Override
	protected void displayWarning(String warning) {
		// This removes rather than adds: a warning with the same text as a shown error takes that
		// error off the header; any other text only causes a redraw.
		selectedValues.remove(warning);
		refreshDisplay();
	}

	@Override
	public void setDisplayValue(String value) {
		UISegmentedComponent view = getView();
		// Everything is unchecked first, so null or empty input leaves no button selected.
		view.uncheckAll();
		if (value == null || value.isEmpty()) {
			return;
		}

		// The whole trimmed string is tried as one value first, so a segment value that contains
		// the delimiter still matches its own button.
		UISegmentedComponent.SegmentButton button = valueButtons.get(value.trim());
		if (button != null) {
			view.setButtonChecked(button, true);
		} else {
			LogUtil.error(SegmentedFieldEditor.class, "setEditedValue: multiple values found");
			// The delimiter is quoted so String.split matches it literally.
			String[] values = value.split(Pattern.quote(getModel().getDelimiter()));
			// Each part is trimmed and looked up; unknown parts are logged and skipped, so "a, x"
			// with delimiter "," checks only a.
			for (String subValue : values) {
				button = valueButtons.get(subValue.trim());
				if (button == null) {
					LogUtil.error(SegmentedFieldEditor.class, "setEditedValue: value not found " + subValue);
					continue;
				}
				view.setButtonChecked(button, true);
			}
		}
	}
}
