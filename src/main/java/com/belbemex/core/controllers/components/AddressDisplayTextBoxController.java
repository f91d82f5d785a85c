/*
 * Shows a stored address as wrapped, comma-separated text inside a fixed-size label.
 * getDisplayValue builds an Address by parsing the component's single value or by gathering
 * separate fields from the data source. formatAddress then lays the address out, measuring each
 * piece against the view's width to decide where lines break. onRender sizes and styles the view,
 * sets the text, and then applies the scroll setting, which depends on the height set earlier. The
 * setters cache the model and view in fields, so both must be called before rendering.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbemex.core.helpers.AddressHelper;
import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.base.BackgroundBorderModel;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.components.addressdisplaytextbox.AddressDisplayTextBoxModel;
import com.belbemex.core.models.components.addressdisplaytextbox.AddressMultiPart;
import com.belbemex.core.views.components.UIAddressDisplayTextBox;
import com.belbemex.core.views.text.UIBaseTextBox;

import java.util.List;

import unnamed.ApiDataSource;
import unnamed.DataComponentView;

public class AddressDisplayTextBoxController extends DataComponentView<AddressDisplayTextBoxModel, UIAddressDisplayTextBox> {

    /**
     * Typed copies of the model and view, kept by setModel and setView for use by the formatting
     * and rendering methods.
     */
    private AddressDisplayTextBoxModel addressModel;
    private UIAddressDisplayTextBox addressView;

    @Override
    public void setModel(AddressDisplayTextBoxModel model) {
        super.setModel(model);
        this.addressModel = model;
    }

    @Override
    public void setView(UIAddressDisplayTextBox view) {
        super.setView(view);
        this.addressView = view;
    }

    /**
     * Returns null for a null address. Otherwise each non-empty part is followed by ", ", and the
     * last street line's comma becomes ". ". value holds only the text of the current display
     * line. When adding a part would make that line wider than the label, value restarts with the
     * part and a newline goes into the result. For example, line1 "1 Main St" and line2 "Flat 2"
     * that fit on one line give "1 Main St, Flat 2. " so far. Null or empty parts are skipped.
     */
    private String formatAddress(Address address) {

        if (address != null) {

            String line1 = address.getLine1();
            String line2 = address.getLine2();
            String line3 = address.getLine3();
            String line4 = address.getLine4();
            String line5 = address.getLine5();
            String postcode = address.getPostcode();
            String country = address.getCountry();

            // value tracks the text of the current display line, value_trim the whole wrapped text
            String value = "";
            String value_trim = "";

            if (line1 != null && !line1.equals("")) {
                value += line1 + ", ";
                value_trim += line1 + ", ";
            }

            if (line2 != null && !line2.equals("")) {
                value += line2 + ", ";

                // For line2 the newline is left out when line1 is null, so the text does not start
                // with a blank line.
                if (exceedsLabelWidth(value)) {
                    value = line2 + ", ";

                    if (line1 != null) {
                        value_trim += "\n" + value;
                    } else {
                        value_trim += value;
                    }

                } else {
                    value_trim += line2 + ", ";
                }
            }

            if (line3 != null && !line3.equals("")) {
                value += line3 + ", ";

                if (exceedsLabelWidth(value)) {
                    value = line3 + ", ";
                    value_trim += "\n" + value;
                } else {
                    value_trim += line3 + ", ";
                }
            }

            if (line4 != null && !line4.equals("")) {
                value += line4 + ", ";

                if (exceedsLabelWidth(value)) {
                    value = line4 + ", ";
                    value_trim += "\n" + value;
                } else {
                    value_trim += line4 + ", ";
                }
            }

            if (line5 != null && !line5.equals("")) {
                value += line5 + ", ";

                if (exceedsLabelWidth(value)) {
                    value = line5 + ", ";
                    value_trim += "\n" + value;
                } else {
                    value_trim += line5 + ", ";
                }
            }

            // Swaps the trailing ", " for ". "; if no street line was added, the result becomes
            // empty.
            if(value_trim.length() >= 2) {
                value_trim = value_trim.substring(0, value_trim.length()-2) + ". ";
            } else {
                value_trim = "";
            }

            // The postcode is upper-cased and, when it fits on the current line, followed by a
            // space rather than a comma.
            if (postcode != null && !postcode.equals("")) {
                String postcode_upper = postcode.toUpperCase();
                value += postcode_upper + " ";

                if (exceedsLabelWidth(value)) {
                    value = postcode_upper + ", ";
                    value_trim += "\n" + value;
                } else {
                    value_trim += postcode_upper + " ";
                }
            }

            // The country is measured together with the current line, but value is not updated
            // afterwards because nothing follows it.
            if (country != null && !country.equals("")) {
                if (exceedsLabelWidth(value + country + ". ")) {
                    value_trim += "\n" + (country + ". ");
                } else {
                    value_trim += country + ". ";
                }
            }

            return value_trim;
        }

        return null;
    }

    /**
     * Compares the text's rendered width, measured with the label's own paint, against the pixel
     * width in the view's layout parameters.
     */
    private boolean exceedsLabelWidth(String value) {
        return addressView.getLabel().getPaint().measureText(value) > addressView.getLayoutParams().width;
    }

    private String formatAddressText(String line) {
        // AddressHelper splits the raw text into address fields, using this component's path and
        // data source.
        Address address = AddressHelper.parseAddress(line, getComponentPath(), getConfig());
        return formatAddress(address);
    }

    /**
     * Builds an Address from separately stored fields. Each part names a field and a data path,
     * and the value at that path goes into the matching setter. Parts whose name matches none of
     * the seven fields, or whose value is missing, are ignored. A later part for the same field
     * overwrites an earlier one. Returns null when there are no parts or no data source.
     */
    private String formatMultiPartAddress() {

        ApiDataSource dataSource = getConfig();

        List<AddressMultiPart> addressMultiParts = addressModel.getAddressMultiParts();

        Address address = new Address();

        if(addressMultiParts != null && !addressMultiParts.isEmpty() && dataSource != null) {

            for(AddressMultiPart part : addressMultiParts) {
                if(part != null) {

                    String addressPart = part.getAddressPart();
                    DataValue value = dataSource.getValue(part.getPath());

                    if(value != null) {

                        String v = value.getValue();
                        switch(addressPart) {
                            case "Line1": address.setLine1(v); break;
                            case "Line2": address.setLine2(v); break;
                            case "Line3": address.setLine3(v); break;
                            case "Line4": address.setLine4(v); break;
                            case "Line5": address.setLine5(v); break;
                            case "Postcode": address.setPostcode(v); break;
                            case "Country": address.setCountry(v); break;
                        }
                    }
                }
            }

            return formatAddress(address);
        }

        return null;
    }

    /**
     * Caps the label at the number of whole lines that fit in the view height, rounding down, and
     * ends the rest with an ellipsis. For example, a 200 px height with 48 px lines gives 4 lines.
     * This relies on onRender having already set the height in pixels.
     */
    private void limitLabelHeight() {

        UIBaseTextBox label = addressView.getLabel();
        int lines = addressView.getLayoutParams().height / label.getLineHeight();
        label.setMaxLines(lines);
        label.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void applyScrollSetting() {
        // A true flag disables scrolling, and the text is clipped to the visible lines instead.
        boolean shouldScroll = addressModel.getDisableScroll();
        if (shouldScroll) {
            limitLabelHeight();
            addressView.setScrollingEnabled(false);
        } else {
            addressView.setScrollingEnabled(true);
        }
    }

    @Override
    protected void onRender(Bundle state, boolean readOnly) {
        super.onRender(state, readOnly);

        // The model height is in dp and is converted to pixels. limitLabelHeight later divides
        // this pixel height, so it must be set before applyScrollSetting runs.
        ViewGroup.LayoutParams layoutParams = addressView.getLayoutParams();
        layoutParams.height = DensityScaler.dpToPx((int)addressModel.getHeight());
        addressView.setLayoutParams(layoutParams);

        addressView.setPlaceholderTextFontSize(addressModel.getPlaceholderTextFontSize());
        addressView.setPlaceholderTextWeight(addressModel.getPlaceholderTextWeight());
        addressView.setPlaceholderTextColour(addressModel.getPlaceholderTextColour());
        addressView.setPlaceholderText(addressModel.getPlaceholderText());

        addressView.setFontColour(addressModel.getFontColour());
        addressView.setSizeOfFont(addressModel.getFontSizeValue());
        addressView.setFontWeightValue(addressModel.getFontWeightValue());
        addressView.setPlaceholderText(addressModel.getPlaceholderText());

        BackgroundBorderModel backgroundBorderModel = new BackgroundBorderModel();
        backgroundBorderModel.setAllBordersWeight(addressModel.getBorderWeight());
        backgroundBorderModel.setAllBordersColour(addressModel.getBorderColour());
        backgroundBorderModel.setBackgroundColour(addressModel.getBackgroundColour());
        BackgroundBorders.apply(backgroundBorderModel, addressView);

        // getDisplayValue runs here, so line breaks are computed against the label's paint and
        // width as they stand at render time.
        addressView.getLabel().setTextValue(getDisplayValue());

        applyScrollSetting();
    }

    @Override
    public String getDisplayValue() {

        String v;

        // Multi-part addresses are read field by field from the data source; otherwise the
        // component's single value is parsed as one address string.
        if(addressModel.getIsMultiPartAddress()) {
            v = formatMultiPartAddress();
        } else {
            v = super.getDisplayValue();
            v = formatAddressText(v);
        }

        return v;
    }
}
