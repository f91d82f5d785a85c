/*
 * Renders a hyperlink component and sets where it links to. On render it takes the model and view
 * from the base class and reads optional JSON parameters from the component's value string. It
 * then applies border and background styling, copies the image, label and URL section properties
 * onto the view, and sets the link target. The target comes from the parameters first, then the
 * model, then a literal fallback. The view is registered as an exception view with the focused
 * view's touch interceptor. As the view's URL click listener, the controller either opens the
 * clicked URL through the activity navigator or reports it as missing.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.models.base.BackgroundBorderModel;
import com.belbemex.core.models.components.HyperlinkComponentModel;
import com.belbemex.core.views.components.UIHyperlink;

import java.util.HashMap;

import unnamed.DataComponentView;
import unnamed.TextLinkifier;

public class HyperlinkComponentController<M extends HyperlinkComponentModel, V extends UIHyperlink> extends DataComponentView<M, V> implements TextLinkifier.UrlClickListener {

    /**
     * Set in onRender from getView; every apply method writes to it, so they can only run after
     * onRender has assigned it.
     */
    private UIHyperlink hyperlinkView;

    private HyperlinkComponentModel hyperlinkModel;

    /**
     * Starts as an empty map so resolveUrl can query it even when the value string is null and
     * loadParams leaves it untouched.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    @Override
    protected void onRender(Bundle savedInstanceState, boolean alreadySet) {
        super.onRender(savedInstanceState, alreadySet);

        hyperlinkModel = (HyperlinkComponentModel) this.getModel();
        hyperlinkView = this.getView();

        // Must run before resolveUrl, which reads the "UrlValue" entry from params.
        loadParams();

        // All four borders share one weight and one colour from the model, and the background
        // colour goes on the same border model before it is applied to the view.
        BackgroundBorderModel backgroundBorderModel = new BackgroundBorderModel();
        backgroundBorderModel.setAllBordersWeight(hyperlinkModel.getBorderWeight());
        backgroundBorderModel.setAllBordersColour(hyperlinkModel.getBorderColour());
        backgroundBorderModel.setBackgroundColour(hyperlinkModel.getBackgroundColour());
        BackgroundBorders.apply(backgroundBorderModel, hyperlinkView);

        applyModel();

        String urlValue = resolveUrl();
        this.hyperlinkView.setUrl(urlValue);
        this.hyperlinkView.setOnUrlClickedListener(this);

        // Register this view with the parent touch interceptor
        View parent = getManager().getFocus().getView();
        // Only a focused view that is a TouchInterceptor can take the registration; otherwise
        // nothing is registered and only an error is logged.
        if (parent instanceof TouchInterceptor) {
            ((TouchInterceptor) parent).addExceptionView(hyperlinkView, true);
        } else {
            LogUtil.error(HyperlinkComponentController.class, "touch interceptor not found");
        }
    }

    private void loadParams() {
        // The parsed JSON replaces the whole params map rather than merging into it.
        String valueString = getValueString();
        if (valueString != null) {
            params = JsonUtils.fromJsonMap(valueString);
        }
    }

    private String resolveUrl() {
        String url = params.get("UrlValue");
        if (url == null) {
            url = hyperlinkModel.getUrlText();
        }
        if (url == null) {
            // This literal matches the case-insensitive "url" check in onUrlClicked, so if it
            // comes back from a click a toast is shown instead of opening anything.
            url = "Url"; // default url
        }
        return url;
    }

    /**
     * The three section setters run first, then a new layout and a redraw are requested so the
     * changed sizes and positions take effect.
     */
    private void applyModel() {
        applyImage();
        applyLabel();
        applyUrlSection();
        hyperlinkView.requestLayout();
        hyperlinkView.invalidate();
    }

    private void applyImage() {
        Boolean imageVisible = hyperlinkModel.getImageVisible();
        // A null flag counts as visible; only a visible image gets its properties copied,
        // otherwise the view just hides the section.
        if (imageVisible == null) imageVisible = true;
        if (imageVisible) {
            hyperlinkView.setImageVisible(true);
            hyperlinkView.setImageFileType(hyperlinkModel.getImageFileType());
            hyperlinkView.setImageHeight(hyperlinkModel.getImageHeight());
            hyperlinkView.setImageWidth(hyperlinkModel.getImageWidth());
            hyperlinkView.setImageData(hyperlinkModel.getImageData());
            hyperlinkView.setImageLeft(hyperlinkModel.getImageLeft());
            hyperlinkView.setImageName(hyperlinkModel.getImageName());
            hyperlinkView.setImageStretchType(hyperlinkModel.getImageStretchType());
            hyperlinkView.setImageTop(hyperlinkModel.getImageTop());
            hyperlinkView.setImageWidth(hyperlinkModel.getImageWidth());
            hyperlinkView.setImageZIndex(hyperlinkModel.getImageZIndex());
        } else {
            hyperlinkView.setImageVisible(false);
        }
    }

    private void applyLabel() {
        Boolean labelVisible = hyperlinkModel.getLabelVisible();
        // Same rule as the image section: null counts as visible, and a hidden label keeps
        // whatever properties the view already had.
        if (labelVisible == null) labelVisible = true;
        if (labelVisible) {
            hyperlinkView.setLabelVisible(true);
            hyperlinkView.setLabelFontColour(hyperlinkModel.getLabelFontColour());
            hyperlinkView.setLabelFontSize(hyperlinkModel.getLabelFontSize());
            hyperlinkView.setLabelFontWeight(hyperlinkModel.getLabelFontWeight());
            hyperlinkView.setLabelHeight(hyperlinkModel.getLabelHeight());
            hyperlinkView.setLabelHAlignment(hyperlinkModel.getLabelHorizontalAlignment());
            hyperlinkView.setLabelLeft(hyperlinkModel.getLabelLeft());
            hyperlinkView.setLabelText(hyperlinkModel.getLabelText());
            hyperlinkView.setLabelTop(hyperlinkModel.getLabelTop());
            hyperlinkView.setLabelVAlignment(hyperlinkModel.getLabelVerticalAlignment());
            hyperlinkView.setLabelWidth(hyperlinkModel.getLabelWidth());
            hyperlinkView.setLabelZIndex(hyperlinkModel.getLabelZIndex());
        } else {
            hyperlinkView.setLabelVisible(false);
        }
    }

    private void applyUrlSection() {
        Boolean urlVisible = hyperlinkModel.getUrlVisible();
        // Null counts as visible; the text set here is the model's URL text, not the resolved link
        // target passed to setUrl in onRender.
        if (urlVisible == null) urlVisible = true;
        if (urlVisible) {
            hyperlinkView.setUrlVisible(true);
            hyperlinkView.setUrlFontColour(hyperlinkModel.getUrlFontColour());
            hyperlinkView.setUrlFontSize(hyperlinkModel.getUrlFontSize());
            hyperlinkView.setUrlFontWeight(hyperlinkModel.getUrlFontWeight());
            hyperlinkView.setUrlHeight(hyperlinkModel.getUrlHeight());
            hyperlinkView.setUrlHAlignment(hyperlinkModel.getUrlHorizontalAlignment());
            hyperlinkView.setUrlLeft(hyperlinkModel.getUrlLeft());
            hyperlinkView.setUrlText(hyperlinkModel.getUrlText());
            hyperlinkView.setUrlTop(hyperlinkModel.getUrlTop());
            hyperlinkView.setUrlVAlignment(hyperlinkModel.getUrlVerticalAlignment());
            hyperlinkView.setUrlWidth(hyperlinkModel.getUrlWidth());
            hyperlinkView.setUrlZIndex(hyperlinkModel.getUrlZIndex());
        } else {
            hyperlinkView.setUrlVisible(false);
        }
    }

    @Override
    public void onUrlClicked(String url) {
        // A null URL or any casing of "url", such as "URL" or "Url", is treated as missing: the
        // user sees a short toast and an error is logged.
        if (url == null || url.toLowerCase().equals("url")) {
            Toast.makeText(getActivity(), "No or incorrect url is passed: url is " + url, Toast.LENGTH_SHORT).show();
            LogUtil.error(HyperlinkComponentController.class, "onUrlClicked: " + url);
        } else {
            // Open the url
            CoreApplication.getInstance().getActivityNavigator().openUrl(getActivity(), url, false);
        }
    }
}
