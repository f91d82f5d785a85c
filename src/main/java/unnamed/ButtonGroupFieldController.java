/*
 * Connects a ButtonGroupModel to a UIButtonGroup view as an editable form field whose value is a
 * list of strings. onRender places one view option per grid button and records each option's value
 * in two maps: one keyed by option for reading the selection, one keyed by trimmed value for
 * restoring it. An optional other option takes free-text tags. getRawValue collects selected
 * values plus non-empty tags, the string forms join them with the model's delimiter, and
 * setDisplayValue splits such a string back into checked options and other text. Selection and
 * text changes both notify and revalidate, and error texts are kept in an ordered set shown one
 * per line.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.BorderSpec;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ImageLoader;
import com.belbemex.core.models.components.ButtonGroupButton;
import com.belbemex.core.models.components.ButtonGroupModel;
import com.belbemex.core.views.components.UIButtonGroup;
import com.belbemex.core.views.components.UIButtonGroup.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ButtonGroupFieldController extends EditableFormComponent<ButtonGroupModel, UIButtonGroup> implements UIButtonGroup.SelectionListener, TextWatcher {

   private final HashMap<Option, String> optionValues = new HashMap<>();
   private final HashMap<String, Option> valueOptions = new HashMap<>();
   private Option otherOption;
   /**
    * Insertion-ordered and duplicate-free, so the same message added twice shows once and messages
    * keep the order they arrived in.
    */
   private LinkedHashSet<String> errorMessages = new LinkedHashSet<>();

   @Override
   protected String getModelValue(ButtonGroupModel model) {
      return "";
   }

   private void resetState() {
      optionValues.clear();
      valueOptions.clear();
      otherOption = null;
      getView().reset();
   }

   private void refreshErrorMessage() {
      UIButtonGroup group = getView();
      if (errorMessages.isEmpty()) {
         group.setErrorMessageVisible(false);
      } else {
         StringBuilder builder = new StringBuilder();
         Iterator<String> iterator = errorMessages.iterator();
         while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
               builder.append("\n");
            }
         }
         group.setErrorMessage(builder.toString());
         group.setErrorMessageVisible(true);
      }

   }

   @Override
   protected void onRestore(Bundle savedInstanceState, boolean isConfigurationChangeState) {
      super.onRestore(savedInstanceState, isConfigurationChangeState);
   }

   @Override
   protected void onPreRender(Bundle savedInstanceState, boolean isConfigurationChangeRender) {
      super.onPreRender(savedInstanceState, isConfigurationChangeRender);

      UIButtonGroup group = getView();
      // On a configuration-change render, the maps, the other option and the view are reset first,
      // so onRender rebuilds them without stale entries from the previous render.
      if (!isConfigurationChangeRender) {
         group.initialize();
      } else {
         resetState();
         group.initialize();
      }

   }

   @Override
   protected void onRender(Bundle savedInstanceState, boolean isConfigurationChangeRender) {
      super.onRender(savedInstanceState, isConfigurationChangeRender);

      ButtonGroupModel model = getModel();

      UIButtonGroup group = getView();

      group.setMultiSelectEnable(model.isMultiSelectionAllowed());

      // Model sizes are in dp; setMinimumSize receives the height before the width.
      int borderHeightPx = DensityScaler.dpToPx((int) model.getHeight());
      int borderWidthPx = DensityScaler.dpToPx((int) model.getWidth());
      group.setMinimumSize(borderHeightPx, borderWidthPx);

      // A border is set only when its weight is positive and a colour is given; otherwise null is
      // passed.
      if (model.getBorderWeight() > 0 && model.getBorderColour() != null) {
         BorderSpec spec = new BorderSpec();
         final int borderWeight = DensityScaler.dpToPx(model.getBorderWeight());
         spec.setAllPaddings(borderWeight);
         spec.setAllColours(ValueParser.parseColor(model.getBorderColour()));
         group.setBackgroundBorder(spec);
      } else {
         group.setBackgroundBorder(null);
      }

      if (model.getBackgroundColour() != null) {
         group.setBackgroundColor(ValueParser.parseColor(model.getBackgroundColour()));
      }

      if (model.isBackgroundImageVisible()) {
         group.setBackgroundStretchType(model.getStretchType());
         String blobName = model.getContainerBackgroundImageData();
         if (blobName != null) {
            Bitmap containerBackgroundDrawable = ImageLoader.loadScaled(blobName, getWidthPx(), getHeightPx());
            group.setBackgroundImage(new BitmapDrawable(group.getResources(), containerBackgroundDrawable));
         }
      }

      //Default border to render when no image for state is specified
      final BorderSpec pressedBackground = new BorderSpec();

      // Without a selected border weight and colour, the spec keeps its defaults but is still
      // passed to every bordered option.
      if (model.getSelectedButtonBorderWeight() > 0 && model.getSelectedButtonBorderColour() != null) {
         int borderWeight = ValueParser.parseColor(model.getSelectedButtonBorderColour());
         pressedBackground.setAllPaddings(DensityScaler.dpToPx(model.getSelectedButtonBorderWeight()));
         pressedBackground.setAllColours(borderWeight);
      }

      for (ButtonGroupButton gridButton : model.getButtonsGrid()) {
         final int xPos = gridButton.getxCoordinate();
         final int yPos = gridButton.getyCoordinate();
         final int zIndex = gridButton.getzIndex();

         int width = gridButton.getWidth();
         int height = gridButton.getHeight();
         int widthPx = DensityScaler.dpToPx(width);
         int heightPx = DensityScaler.dpToPx(height);

         String blobName = gridButton.getRegularImageData();
         BitmapDrawable backgroundImage = new BitmapDrawable(group.getResources(),
               ImageLoader.loadScaled(blobName, widthPx, heightPx));
         BitmapDrawable highlightImage = null;

         String highlightBlobName = gridButton.getSelectedImageData();
         if (highlightBlobName != null) {
            highlightImage = new BitmapDrawable(group.getResources(),
                  ImageLoader.loadScaled(highlightBlobName, widthPx, heightPx));
         }

         String optionValue = gridButton.getSelectedValue();

         // The other button creates no entry in either map. When the model hides user input, it is
         // not added to the view at all and otherOption stays null.
         if (gridButton.isOtherOptionValue()) {
            //If this is the other option then skip rest and just render the other label and input
            if (model.isShowOtherOptionForUserInput()) {
               if (highlightImage == null) {
                  otherOption = group.addOtherBorderedOption(xPos, yPos, zIndex, width, height, backgroundImage, pressedBackground);
               } else {
                  otherOption = group.addOtherOption(xPos, yPos, zIndex, width, height, backgroundImage, highlightImage);
               }
            }
         } else {
            Option option;
            // A button without a selected image shows the shared pressed border instead of a
            // highlight image.
            if(highlightImage == null) {
               option = group.addBorderedOption(xPos, yPos, zIndex, width, height, backgroundImage, pressedBackground);
            }else {
               option = group.addOption(xPos, yPos, zIndex, width, height, backgroundImage, highlightImage);
            }
            optionValues.put(option, optionValue);
            // Only the reverse key is trimmed, matching the trimmed lookup in setDisplayValue. A
            // later button with the same trimmed value replaces the earlier one in this map.
            valueOptions.put(optionValue.trim(), option);
         }
      }
      //Text layout

      if (model.isShowOtherOptionForUserInput()) {
         group.setOthersFontSize(model.getFontSizeValue());
         group.setOthersFontWeight(model.getFontWeightValue());
         int borderColour = ValueParser.parseColor(model.getFontColour());
         group.setOthersFontColour(borderColour);
         String otherText = model.getOtherLabelText();
         group.setOthersLabel(otherText);
         String delimiter = model.getDelimiter();

         Resources res = group.getResources();
         String hintPattern = res.getString(ResourceIds.othersHint);
         // The hint is the localized othersHint text followed by a space and the delimiter, so
         // with delimiter ";" it ends in " ;".
         hintPattern = hintPattern + " " + delimiter;
         group.setOthersHints(hintPattern);
         group.setDelimiter(delimiter);
      }

      // Listeners are registered only after every option exists.
      group.setSelectionChangedListener(this);
      group.setOthersTextWatcher(this);
   }

   @Override
   public void afterTextChanged(Editable s) {
      // Typing in the other field changes the tag list, so it is handled like a selection change.
      notifyValueChanged();
      validateCurrent();
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {

   }

   @Override
   public String getRawValueString() {
      ButtonGroupModel model = getModel();
      @SuppressWarnings("unchecked")
      ArrayList<String> value = (ArrayList<String>) getRawValue();
      StringBuilder valueBuilder = new StringBuilder();
      String delimiter = model.getDelimiter();
      // An empty selection yields "", and values ["a", "b"] with delimiter "," give "a,b".
      final int size = value.size();
      for (int i = 0; i < size; i++) {
         valueBuilder.append(value.get(i));
         if (i < size - 1) {
            valueBuilder.append(delimiter);
         }
      }

      return valueBuilder.toString();
   }

   @Override
   public Object getRawValue() {
      UIButtonGroup group = getView();
      Set<Option> selectedOptions = group.getSelectedOption();
      ArrayList<String> selectedValues = new ArrayList<>();
      // Selected values follow the set's iteration order, and other-field tags are appended after
      // them.
      for (Option option : selectedOptions) {
         if (option != otherOption) {
            //TODO possible null
            selectedValues.add(optionValues.get(option));
         }
      }

      ArrayList<String> inputTags = group.getOthersInputTags();
      if (inputTags != null) {
         for (String input : inputTags) {
            // Empty tags are skipped, so a blank entry adds no value.
            if (!input.isEmpty()) {
               selectedValues.add(input);
            }
         }
      }

      return selectedValues;
   }

   @Override
   public Class<?> getValueType() {
      return List.class;
   }

   @Override
   public String extractValue(List<Object> rawValues) {
      // A null list gives "". Elements are joined through toString with the delimiter between them
      // and none after the last.
      if (rawValues == null) {
         return "";
      }

      StringBuilder value = new StringBuilder();
      final int size = rawValues.size();
      for (int i = 0; i < size; i++) {
         Object rawValue = rawValues.get(i);
         value.append(rawValue.toString());
         if (i < size - 1) {
            value.append(getModel().getDelimiter());
         }
      }
      return value.toString();
   }

   @Override
   protected void displayError(String errorMessage, boolean validationFailed) {
      // Errors accumulate until clearDisplayedError, and refreshErrorMessage rebuilds the text
      // from the whole set each time.
      errorMessages.add(errorMessage);
      refreshErrorMessage();
   }

   @Override
   protected void clearDisplayedError() {
      errorMessages.clear();
      refreshErrorMessage();
   }

   @Override
   protected ValidationOutcome validateCustom(boolean validationType, String errorMessage, Object rawValue) {
      // Only single-select models can fail here: more than one collected value, counting
      // other-field tags, is a page error. The message is shown only when validationType is true.
      if (getModel().isMultiSelectionAllowed() == false && ((ArrayList) getRawValue()).size() > 1) {
         if (validationType) {
            showError("Cannot select more than 1 options", true);
         }

         return ValidationOutcome.PAGE_ERROR;
      }
      // The warning reuses the error's wording, and displayWarning removes matching text from
      // errorMessages.
      showWarning("Cannot select more than 1 options");
      return ValidationOutcome.CORRECT;
   }

   @Override
   protected void displayWarning(String text) {
      // A warning removes its text instead of adding it, which hides the message area once the set
      // is empty.
      errorMessages.remove(text);
      refreshErrorMessage();
   }

   @Override
   public void setDisplayValue(String value) {
      UIButtonGroup view = getView();
      // Selection is cleared first, so a null or blank value leaves nothing checked.
      view.clearSelection();

      if (value == null || value.trim().isEmpty()) {
         return; //We have cleared value so just return
      }

      String delimiter = getModel().getDelimiter();

      // Pattern.quote makes the delimiter literal, so "|" or "." split as plain characters.
      String[] values = value.split(Pattern.quote(delimiter));

      StringBuilder unselectedValueBuilder = new StringBuilder();
      for (String current : values) {
         // With delimiter "," and options "a" and "b", the value "a, x ,b,y" checks a and b and
         // gathers " x " and "y" untrimmed into " x ,y" for the other field.
         Option foundOption = valueOptions.get(current.trim());
         if (foundOption != null) {
            view.setOptionChecked(foundOption, true, false, true);
         } else {
            //Gather all non matched values in one string
            if (unselectedValueBuilder.length() > 0) {
               unselectedValueBuilder.append(delimiter);
            }
            unselectedValueBuilder.append(current);
         }
      }
      String unselectedValues = unselectedValueBuilder.toString();
      if (!unselectedValues.isEmpty()) {
         //If there are unselected values select the other option
         if (otherOption != null) {
            view.setOptionChecked(otherOption, true, false, true);
         }
         //Set unselected values to other field
         view.setOthersInputText(unselectedValues);
         // The other field is made visible even when the model has no other option to check.
         view.setOtherOptionVisible(true);
      }
   }

   @Override
   public void onSelectionChanged(Set<Option> currentSelected) {
      // Same reaction as text edits: notify first, then validate the new value.
      notifyValueChanged();
      validateCurrent();
   }
}
