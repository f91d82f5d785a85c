/*
 * Renders a text component whose format string holds numbered placeholders such as {0}, each
 * filled with the formatted value of the matching data part. processDataValues walks the parts,
 * finds each value in a data source by its path (or, for linked parts, through the resolved linked
 * controller), passes it through formatPart's transform, case, list and font-style steps, then
 * swaps in line breaks and sets the coded result on the view. onRender styles the view and either
 * processes at once or, when a part is linked, waits for layout completion to resolve the link
 * first. Page changes reprocess with the text cleared first.
 */
package com.belbemex.core.controllers.components;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.belbemex.core.controllers.containers.gridlayout.Paginator;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.models.base.BackgroundBorderModel;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.models.components.dataformat.DataFormatModel;
import com.belbemex.core.models.components.dataformat.DataPart;
import com.belbemex.core.views.components.UIDataFormat;

import java.util.List;

import unnamed.Abbreviations;
import unnamed.ComponentController;
import unnamed.DataComponentView;
import unnamed.ApiDataSource;
import unnamed.SpanCodec;
import unnamed.TextCaseConverter;
import unnamed.TransformLinkResolver;
import unnamed.ValueFormatter;
import unnamed.ValueNormalizer;
import unnamed.ViewRegistry;

public class DataFormatController extends DataComponentView<DataFormatModel, UIDataFormat> implements Paginator.PageListener {
    private DataFormatModel model;
    private UIDataFormat view;
    /**
     * Set only by the layout listener in onRender; while it is null, any part of data type 6
     * empties the whole display value.
     */
    private TransformLinkResolver.ValueRange linkedController;

    /**
     * Example: parent path "vitals" and property "weight" give "vitals.weight"; with no parent or
     * a null parent path the key is just "weight".
     */
    private String buildPartKey(DataPart part) {
        ComponentController parentController = getParent();
        String parentPath = null;

        if (parentController != null) {
            parentPath = parentController.getPath();
        }
        String property = part.getProperty();
        return parentPath != null ? parentPath + "." + property : property;
    }

    private String applyCaseOption(String value, DataPart dataPart) {
        // Options outside 1 to 5 leave the value unchanged.
        switch (dataPart.getCaseOption()) {
            case 1:
                value = TextCaseConverter.prefixCapital(value, dataPart.getDataType());
                break;
            case 2:
                value = TextCaseConverter.prefixUpper(value, dataPart.getDataType());
                break;
            case 3:
                value = TextCaseConverter.prefixLower(value, dataPart.getDataType());
                break;
            case 4:
                value = TextCaseConverter.clearPrefix(value, dataPart.getDataType());
                break;
            case 5:
                value = TextCaseConverter.firstLetter(value, dataPart.getDataType());
                break;
        }
        return value;
    }

    private String resolveLinkedText(DataPart dataPart, TransformLinkResolver.ValueRange linkedController) {
        // transform option 3 with a linked controller
        if (dataPart != null && dataPart.getTransformOption() == 3) {
            return TransformLinkResolver.formatValue(dataPart, this, linkedController);
        }
        return null;
    }

    private String applyTransform(String value, int dataType, String dataFormat) {
        value = ValueFormatter.formatValue(value, dataType, dataFormat);
        return value;
    }

    /**
     * Steps run in a fixed order: the transform picked by transformOption (1, 2 or 3; anything
     * else keeps the value), then the case option, then comma spacing for list data, and last the
     * font-style coding, so the coding wraps the fully transformed text.
     */
    private String formatPart(String value, int partIndex, DataPart dataPart) {
        int transformOption = dataPart.getTransformOption();
        int dataType = dataPart.getDataType();
        String textValue = value;

        switch (transformOption) {
            case 1:
                textValue = applyCaseTransform(textValue, dataType);
                break;
            case 2:
                textValue = applyEncodingTransform(textValue, dataType);
                break;
            case 3:
                textValue = applyTransform(textValue, dataType, dataPart.getTransformValue());
                break;
        }
        textValue = applyCaseOption(textValue, dataPart);

        // data type 7 is a comma separated list
        if (dataType == 7 && textValue != null) {
            // update delimiters
            textValue = textValue.replaceAll(",", ", "); // add spaces to comma separated list
        }

        // By this point, for data type 7, "a,b,c" has become "a, b, c"; partIndex is passed to the
        // coding together with weight and colour.
        return applyFontStyle(textValue, partIndex, dataPart);
    }

    @SuppressLint({"unused", "StaticFieldLeak"})
    private class ProcessDataValuesAndSetTextTask extends BaseAsyncTask<Void, Void, String> {
        private boolean clearFirst;

        private ProcessDataValuesAndSetTextTask(boolean clearFirst) {
            super(getActivity());
            this.clearFirst = clearFirst;
        }

        @Override
        protected String doInBackgroundImpl(Void... voids) {
            // process part values in background thread
            return processDataValues(this.clearFirst, true);
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            if (clearFirst) {
                view.setTextValue("");
            }
            // Text that SpanCodec turns into spans is shown styled; when it returns null the raw
            // string is shown instead.
            SpannableStringBuilder build = SpanCodec.Companion.toSpannable(getActivity(), value);
            if (build != null) {
                view.setTextValue(build);
            } else {
                view.setTextValue(value);
            }

            finishLoad();
        }
    }

    /**
     * clearFirst empties the view before new text is set; inBackground true skips every view
     * update and only returns the string. A null or empty part list leaves the format string as it
     * is, placeholders included.
     */
    private String processDataValues(Boolean clearFirst, Boolean inBackground) {
        List<DataPart> dataPartList = model.getDataParts();
        String displayValue = model.getFormat();

        if (dataPartList != null) {
            if (!dataPartList.isEmpty()) {
                for (int i = 0; i < dataPartList.size(); i++) {
                    DataPart dataPart = dataPartList.get(i); // get model info

                    // get value
                    String value = null;
                    String textValue = null;
                    // Placeholder {i} is bound to the part at list position i, so list order must
                    // match the numbers used in the format string.
                    String partKey = buildPartKey(dataPart);

                    // get value as text; data type 6 is a linked value
                    if (dataPart.getDataType() == 6) {
                        // get model with value
                        if (linkedController != null) {
                            textValue = resolveLinkedText(dataPart, linkedController);
                        } else {
                            // get full list json
                            String jsonArray = JsonUtils.toJson(dataPartList);
                            // A missing linked controller blanks the whole display value and stops
                            // the loop, so parts after this one are not processed.
                            LogUtil.error(DataFormatController.class, "processDataValuesAndSetText: linkedController not found:" +
                                    jsonArray);
                            displayValue = "";
                            break;
                        }
                    }
                    else {
                        // The source is searched by the part's full path and the model's
                        // point-in-time setting; a missing source or value still goes through
                        // formatPart, with null.
                        ApiDataSource container = getManager().getRootContainer().findFilterOrSource(partKey,
                                false, model.isPointInTime());
                        DataValue dataValue = null;
                        if (container != null) {
                            dataValue = container.getValue(partKey);
                        }
                        if (dataValue != null) {
                            // get value (un)formatted
                            value = dataValue.getValue();
                            // format value as text
                            textValue = formatPart(value, i, dataPart);
                        } else {
                            // format value as text
                            textValue = formatPart(null, i, dataPart);
                        }
                    }
                    // Keeps a null from linking or formatting out of the inserted text.
                    if (textValue == null) {
                        textValue = "";
                    }
                    // Every occurrence of {i} is replaced. '$' and '\' in textValue are kept as
                    // literal characters.
                    displayValue = displayValue.replace("{" + i + "}", textValue);
                }

                // replace line break entities
                displayValue = displayValue.replaceAll("\\{LB\\}", "\n");
                // {LB} becomes one line break and {EL} two. Example: "{0}{LB}{1}" with two parts
                // gives the first part's coded text, a newline, then the second part's coded text.
                displayValue = displayValue.replaceAll("\\{EL\\}", "\n\n");
            }
        }

        // when processed in background, the caller sets the text itself
        if (!inBackground) {
            if (clearFirst) {
                view.setTextValue("");
            }

            SpannableStringBuilder build = SpanCodec.Companion.toSpannable(getActivity(),
                    displayValue);
            if (build != null) {
                view.setTextValue(build);
            } else {
                view.setTextValue(displayValue);
            }
        }
        return displayValue;
    }

    /**
     * Only non-empty values change: data types 0, 1 and 2 are normalised, and type 4 keeps just
     * the first character, so "Male" becomes "M"; other types pass through.
     */
    private String applyCaseTransform(String value, int dataType) {
        if ((value != null) && (value.length() > 0)) {
            switch (dataType) {
                case 0:
                    value = ValueNormalizer.normalizeInteger(value);
                    break;
                case 1:
                    value = ValueNormalizer.normalizeDouble(value);
                    break;
                case 2:
                    value = ValueNormalizer.normalizeBoolean(value);
                    break;
                case 4:
                    value = value.charAt(0) + "";
                    break;
            }
        }
        return value;
    }

    private String applyFontStyle(String value, int partIndex, DataPart dataPart) {
        // get formatted text
        int weight = dataPart.getFontWeightValue();
        String textColour = dataPart.getFontColor();

        // Weights 0 to 4 are passed on; anything else, such as -1 or 5, is passed as null.
        Integer styleParam = (weight >= 0 && weight <= 4) ? Integer.valueOf(weight) : null;
        return SpanCodec.Companion.buildCodedText(partIndex, value, styleParam, textColour);
    }

    private String applyEncodingTransform(String value, int dataType) {
        // Only data types 2 and 4 are converted, and only for non-empty values.
        if ((value != null) && (value.length() > 0)) {
            switch (dataType) {
                case 2:
                    value = Abbreviations.toBooleanCode(value);
                    break;
                case 4:
                    value = Abbreviations.toInitials(value);
                    break;
            }
        }
        return value;
    }

    @Override
    public String getDisplayValue() {
        // Reads the text back from the view rather than recomputing it.
        return view.getTextValue();
    }

    @Override
    public boolean copyPointInTimeValue() {
        DataFormatModel model = getModel();
        boolean copied = false;
        // Only point-in-time models whose flag is not set copy anything.
        if (model.isPointInTime() && !isFlagSet()) {
            List<DataPart> dataPartList = model.getDataParts();
            for (DataPart part : dataPartList) {
                String partPath = buildPartKey(part);
                // The non-short-circuit |= copies every part even after one succeeds; the result
                // is true if any copy did.
                copied |= copyValueToStore(partPath);
            }
        }
        return copied;
    }

    @Override
    public void onPageChanged() {
        // Runs on the calling thread with clearFirst true, so the view is emptied before the new
        // text is set.
        processDataValues(true, false);
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean isPopup) {
        super.onRender(savedInstanceState, isPopup);

        // get params from model
        view.setSingleLine(false);
        view.attachDecorator(true, getPopupBase());
        view.setTextColor(ValueParser.parseColor(model.getFontColour()));
        view.setFontWeight(model.getFontWeightValue());
        view.setSizeOfFont(model.getFontSizeValue());
        view.setAlignment(model.getAlignment());
        view.setVAlignment(model.getVAlignment());

        // set up background and border models
        BackgroundBorderModel bbModel = new BackgroundBorderModel();
        bbModel.setBackgroundColour(model.getBackgroundColour());
        bbModel.setAllBordersColour(model.getBorderColour());
        bbModel.setAllBordersWeight(model.getBorderWeight());
        BackgroundBorders.apply(bbModel, view);

        // When any part is linked, processing is deferred until the manager reports layout
        // complete, and the linked item is searched for then.
        if (TransformLinkResolver.hasLinkedItem(model.getDataParts())) {
            // register overall layout listener
            getManager().addLayoutListener(new ViewRegistry.LayoutListener() {
                @Override
                public void onLayoutComplete(ViewRegistry registry) {
                    // Removed first so this listener runs only once.
                    registry.removeLayoutListener(this);

                    List<DataPart> dataPartList = model.getDataParts();
                    if (dataPartList != null) {
                        if (!dataPartList.isEmpty()) {
                            // attempt to find linked item in current context
                            linkedController = TransformLinkResolver.findLinkedItem(dataPartList,
                                    DataFormatController.this);
                            if (linkedController != null) {
                                // register listener on value controller
                                linkedController.applyTo(DataFormatController.this);
                            }
                        }
                    }

                    // process data as linked item may be resolved
                    processDataValues(false, false);
                }
            });
        } else {
            // With no linked parts, values are processed straight away.
            processDataValues(false, false);
        }

    }

    @Override
    public void setModel(DataFormatModel model) {
        super.setModel(model);
        // This field is what onRender and processDataValues read, so setModel must run before
        // rendering.
        this.model = model;
    }

    @Override
    public void setView(UIDataFormat view) {
        super.setView(view);
        this.view = view;
    }

}
