/*
 * Holds the settings of a date input: display styling, placeholder text, add-to-calendar options
 * and three dates (selected, minimum and maximum). Each date can be set from a Date directly or
 * from text. The text overloads go through parseDate, which tries DateUtils first and then the
 * expression parser, so a setter given text that neither accepts ends up with a null date.
 * getDateFormat returns an adjusted copy of the stored pattern, not the raw value. Boolean and
 * numeric flags arrive as text and are parsed through ValueParser.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.editableform.DateExpressionParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DatePickerModel extends EditableComponentModel {

	@JsonProperty("AddToCalendarDuration") private int addToCalendarDuration;
	@JsonProperty("AddToCalendarSubject") private String addToCalendarSubject;
	@JsonProperty("Alignment") private String alignment;
	@JsonProperty("BackgroundColour") private String backgroundColour;
	@JsonProperty("DateFormat") private String dateFormat;
	@JsonProperty("EnableAddToCalendar") private boolean enableAddToCalendar;
	@JsonProperty("EnableDateTimeInput") private boolean enableDateTimeInput;
	@JsonProperty("FontColour") private String fontColour;
	@JsonProperty("LinkedTimeControl") private String linkedTimeControl;
	@JsonProperty("ManualEntry") private boolean manualEntry;
	@JsonProperty("MaximumDate") private Date maximumDate;
	@JsonProperty("MinimumDate") private Date minimumDate;
	@JsonProperty("PlaceholderText") private String placeholderText;
	@JsonProperty("PlaceholderTextColour") private String placeholderTextColour;
	@JsonProperty("PlaceholderTextFontSize") private Float placeholderTextFontSize;
	@JsonProperty("PlaceholderTextWeight") private Integer placeholderTextWeight;
	@JsonProperty("SelectedDate") private Date selectedDate;
	@JsonProperty("SizeOfFont") private Float sizeOfFont;
	/**
	 * The explicit initializer runs after super(...) returns in both constructors, so it replaces
	 * any value assigned during superclass construction.
	 */
	@JsonProperty("VContentAlignment") private String vAlignment = "center";

	public DatePickerModel() {
	}

	/**
	 * Null input gives null. If neither DateUtils nor the expression parser accepts the text, the
	 * error is logged and null is returned. A setter using this then clears its previous date.
	 */
	private Date parseDate(String date) {
		Date d = null;
		if (date != null) {
			// Only a null from DateUtils sends the text on to the expression parser. A non-null
			// result is used as it is.
			d = DateUtils.parseDate(date);
			if (d == null) {
				// fall back to parsing the value as an expression
				try {
					d = DateExpressionParser.parseDate(date);
				} catch (DateExpressionParser.PatternException e) {
					LogUtil.error(this, "Function is passed in incorrect format");
				}
			}
		}
		return d;
	}

	public int getAddToCalendarDuration() {
		return addToCalendarDuration;
	}

	public String getAddToCalendarSubject() {
		return addToCalendarSubject;
	}

	public String getAlignment() {
		return alignment;
	}

	public String getBackgroundColour() {
		return backgroundColour;
	}

	public String getDateFormat() {
		// Works on a local copy, so the stored pattern is never rewritten, and each call repeats
		// the same conversions and logs them again. dateFormat must already be set, because
		// contains is called on it directly and a null value throws NullPointerException.
		String format = dateFormat;
		// Any 'a' anywhere in the pattern counts as an AM/PM marker. For example, "dd/MM/yyyy
		// hh:mm" has no 'a', so it becomes "dd/MM/yyyy HH:mm", while "hh:mm a" is left alone.
		if (format.contains("h") && !format.contains("a")) { // if without AM/PM string -> hour should be in 24h format
			format = format.replaceAll("h", "H");
			LogUtil.warn(DatePickerModel.class, String.format("getDateFormat: auto convert date format from %s to %s", dateFormat, format));
		}
		// For example, "dd/MM/YYYY" becomes "dd/MM/yyyy". Both rewrites can apply to one pattern,
		// and the second log line then shows the original next to the fully converted form.
		if (format.contains("Y")) { // capital Y is converted to the lower-case year pattern
			format = format.replaceAll("Y", "y");
			LogUtil.warn(DatePickerModel.class, String.format("getDateFormat: auto convert date format from %s to %s", dateFormat, format));
		}
		return format;
	}

	public String getFontColour() {
		return fontColour;
	}

	public String getLinkedTimeControl() {
		return linkedTimeControl;
	}

	public Date getMaximumDate() {
		return maximumDate;
	}

	public Date getMinimumDate() {
		return minimumDate;
	}

	public String getPlaceholderText() {
		return placeholderText;
	}

	public String getPlaceholderTextColour() {
		return placeholderTextColour;
	}

	public Float getPlaceholderTextFontSize() {
		return placeholderTextFontSize;
	}

	public Integer getPlaceholderTextWeight() {
		return placeholderTextWeight;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public Float getSizeOfFont() {
		return sizeOfFont;
	}

	public String getVAlignment() {
		return vAlignment;
	}

	@Override
	public Set<String> getValuePropertyNames() {
		Set<String> result = new HashSet<>();
		// Lists both the date name and the date-time name, in a new set on each call.
		result.add("SelectedDate");
		result.add("SelectedDateTime");
		return result;
	}

	public boolean isEnableAddToCalendar() {
		return enableAddToCalendar;
	}

	public boolean isEnableDateTimeInput() {
		return enableDateTimeInput;
	}

	public boolean isManualEntry() {
		return manualEntry;
	}

	public void setAddToCalendarDuration(String value) {
		// Unlike the date setters, a rejected value keeps the previous duration instead of
		// clearing it.
		Integer parsed = ValueParser.parseIntOrNull(value);
		if (parsed != null) {
			this.addToCalendarDuration = parsed;
		}
	}

	public void setAddToCalendarSubject(String addToCalendarSubject) {
		this.addToCalendarSubject = addToCalendarSubject;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void setBackgroundColour(String backgroundColour) {
		this.backgroundColour = backgroundColour;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setEnableAddToCalendar(String value) {
		this.enableAddToCalendar = ValueParser.parseBoolean(value);
	}

	public void setEnableDateTimeInput(String value) {
		this.enableDateTimeInput = ValueParser.parseBoolean(value);
	}

	public void setFontColour(String fontColour) {
		this.fontColour = fontColour;
	}

	public void setLinkedTimeControl(String linkedTimeControl) {
		this.linkedTimeControl = linkedTimeControl;
	}

	public void setManualEntry(String value) {
		this.manualEntry = ValueParser.parseBoolean(value);
	}

	public void setMaximumDate(Date maximumDate) {
		this.maximumDate = maximumDate;
	}

	public void setMinimumDate(String date) {
		// Text the parser rejects leaves minimumDate null. The Date overload further down stores a
		// value directly, without parsing.
		this.minimumDate = this.parseDate(date);
	}

	public void setPlaceholderText(String placeholderText) {
		this.placeholderText = placeholderText;
	}

	public void setPlaceholderTextColour(String placeholderTextColour) {
		this.placeholderTextColour = placeholderTextColour;
	}

	public void setPlaceholderTextFontSize(Float placeholderTextFontSize) {
		this.placeholderTextFontSize = placeholderTextFontSize;
	}

	public void setPlaceholderTextWeight(Integer placeholderTextWeight) {
		this.placeholderTextWeight = placeholderTextWeight;
	}

	public void setSelectedDate(String date) {
		this.selectedDate = this.parseDate(date);
	}

	public void setSizeOfFont(Float sizeOfFont) {
		this.sizeOfFont = sizeOfFont;
	}

	public void setVAlignment(String vAlignment) {
		this.vAlignment = vAlignment;
	}

	public void setMaximumDate(String date) {
		// Uses the same text path as the other date setters, so unreadable input clears the
		// maximum date.
		this.maximumDate = this.parseDate(date);
	}

	public void setMinimumDate(Date minimumDate) {
		this.minimumDate = minimumDate;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	protected DatePickerModel(ComponentData dataObj) {
		super(dataObj);
	}
}
