/*
 * Drives a button view through four stages (unpressed, in progress, complete and errored), each
 * styled from a matching per-stage state in its model. setModel indexes those states by type.
 * onRender lays out the view, shows the stage the model starts in and installs the click handler.
 * The StateCallbacks methods switch stages as an operation starts, completes or fails. Each stage
 * change applies colours, border, label and caption image from the matching state, falling back to
 * model values, and records the state type that decides whether a click fires.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.ImageLoader;
import com.belbemex.core.models.components.button.ButtonModel;
import com.belbemex.core.models.components.button.ButtonState;
import com.belbemex.core.views.components.button.UIButton;

import java.util.HashMap;

public class ButtonController extends DataComponentView<ButtonModel, UIButton> implements StateCallbacks {
    /**
     * One state per type code; a later state with the same type replaces an earlier one. Every
     * stage that gets shown needs an entry under its code.
     */
    private HashMap<Integer, ButtonState> statesByType = new HashMap<>();
    private UIButton button;
    private ButtonModel buttonModel;
    /**
     * Type of the last applied state. It is 0 until the first state is applied, so clicks are
     * ignored before then.
     */
    private int currentState;

    /**
     * Each code is looked up as a state type in statesByType, so these numbers must match the
     * state types the model supplies.
     */
    protected enum ButtonStage {
        UNPRESSED(1), IN_PROGRESS(2), COMPLETE(3), ERRORED(4);

        private final int code;
        ButtonStage(int codeValue) { code = codeValue; }
        public int getCode() {return code;};
    }

    @Override
    public void onFailed() { showStage(ButtonStage.ERRORED); }

    @Override
    public void onStarted() { showStage(ButtonStage.IN_PROGRESS); }

    @Override
    public void onCompleted() { showStage(ButtonStage.COMPLETE); }

    @Override
    public void setModel(ButtonModel model) {
        super.setModel(model);
        buttonModel = model;
        for (ButtonState state : model.getButtonStates()) {
            statesByType.put(state.getStateType(), state);
        }

    }

    protected void setupClickListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the unpressed and errored state types accept a press, so a press while in
                // progress or complete does nothing.
                if (currentState == ButtonStage.UNPRESSED.getCode() || currentState == ButtonStage.ERRORED.getCode()) {
                    firePressListeners();
                }
            }
        });
    }

    /**
     * Model state 1 starts unpressed and 2 starts complete; any other value is only logged and
     * leaves currentState unchanged.
     */
    private void applyModelState() {
        switch (buttonModel.getState()) {
            case 1:
                showStage(ButtonStage.UNPRESSED);
                break;
            case 2:
                showStage(ButtonStage.COMPLETE);
                break;
            default:
                LogUtil.info(this, "Current state in not recognised");
        }
    }

    private void applyState(ButtonState buttonState) {
        this.currentState = buttonState.getStateType();

        // Style 2 gets background and border, style 3 background only, and style 1 keeps the
        // inflated look. A null or blank state colour falls back to the model's colour.
        if (buttonModel.getStyleType() == 2 || buttonModel.getStyleType() == 3) {
            // Applying border and background colors
            String backgroundColor = buttonModel.getButtonColour();
            if (buttonState.getButtonColour() != null && !buttonState.getButtonColour().trim().isEmpty()) {
                backgroundColor = buttonState.getButtonColour();
            }
            int borderWidth = 0;
            // The border comes from the model unless the state sets its own weight; style 3 always
            // uses width 0.
            if (buttonModel.getStyleType() == 2) {
                borderWidth = buttonModel.getBorderWeight();
                if (buttonState.getBorderWeight() != null)
                    borderWidth = buttonState.getBorderWeight();
            }
            button.applyBackground(ValueParser.parseColor(backgroundColor), borderWidth);
        }

        // Label visibility follows the state, and the label is rebuilt only when it is shown.
        button.setLabelVisible(buttonState.isUseTextInCaption());

        if (buttonState.isUseTextInCaption()) {
            // Applying Label
            String defColor = buttonModel.getTextColour();
            // Text colour falls back to the model on null or blank, while font size and weight
            // fall back only on null.
            String labelColor =
                    (buttonState.getTextColour() != null) && (!buttonState.getTextColour().trim().isEmpty()) ?
                            buttonState.getTextColour() :
                            defColor;

            Double defaultFontSize = buttonModel.getSizeOfFont();
            Double fontSize =
                    (buttonState.getSizeOfFont() != null ?
                            buttonState.getSizeOfFont() :
                            defaultFontSize);

            Integer defaultFontWeight = buttonModel.getFontWeightValue();
            Integer fontWeight = (buttonState.getFontWeightValue() != null ? buttonState.getFontWeightValue() : defaultFontWeight);

            UIButton.ButtonLabel label = new UIButton.ButtonLabel(buttonState.getCaptionText(), ValueParser.parseColor(labelColor), fontSize, fontWeight);
            button.setLabel(label);
        }

        // Image 0 selects no image. Otherwise the state's alignment type picks the image view,
        // which gets the bitmap scaled to the button's layout width and height when loading
        // returns one.
        if (!buttonState.isUseImageInCaption()) {
            button.selectImage(0);
        } else {
            button.selectImage(buttonState.getCaptionImageAlignmentType());

            String imageData = buttonState.getCaptionImageData();
            ViewGroup.LayoutParams lp = button.getLayoutParams();
            Bitmap bmp = ImageLoader.loadScaled(imageData, lp.width, lp.height);

            if (bmp != null)
                button.getVisibleImage().setImageBitmap(bmp);
        }
    }

    protected void showStage(ButtonStage stage) {
        switch (stage) {
            case UNPRESSED:
                applyState(statesByType.get(ButtonStage.UNPRESSED.getCode()));
                break;
            case IN_PROGRESS:
                applyState(statesByType.get(ButtonStage.IN_PROGRESS.getCode()));
                break;
            case COMPLETE:
                // Press mode 1 keeps the complete look. Any other mode goes back to the unpressed
                // state, whose type also makes the button clickable again.
                if (buttonModel.getButtonPressModeType() == 1) {
                    applyState(statesByType.get(ButtonStage.COMPLETE.getCode()));
                } else {
                    applyState(statesByType.get(ButtonStage.UNPRESSED.getCode()));
                }
                break;
            case ERRORED:
                applyState(statesByType.get(ButtonStage.ERRORED.getCode()));
                break;
        }
    }

    @Override
    public void setView(UIButton view) {
        super.setView(view);
        button = view;
    }

    @Override
    protected void onRender(Bundle savedState, boolean allowRenderScheduling) {
        super.onRender(savedState, allowRenderScheduling);

        // Style 3 inflates the multi-stage layout and style 1 hides the image.
        boolean isMultiStage = (buttonModel.getStyleType() == 3);
        boolean isImageHidden = (buttonModel.getStyleType() == 1);

        button.inflateLayout(isMultiStage, isImageHidden);

        // The starting state is applied only after the layout is inflated, and the click listener
        // is installed after it.
        applyModelState();
        setupClickListener();
    }
}
