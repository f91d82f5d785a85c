/*
 * Displays a single count, either requested from the API or computed from a collection in the
 * loaded data. onRender styles the view and calls loadCount, which chooses the source from the
 * model's source type. Type 1 sends an asynchronous request; other types run computeCountText,
 * which may start an asynchronous remote count of its own. Results reach the view through
 * showCount and showCountOrError. A null count becomes an underlined #INVALID that opens an
 * explanatory popup when tapped.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.CountCollectionRequest;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.BackgroundBorders;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.models.base.BackgroundBorderModel;
import com.belbemex.core.models.components.countcomponent.CountComponentModel;
import com.belbemex.core.models.components.countcomponent.LocalDiscriminator;
import com.belbemex.core.models.datasource.RemoteCountResult;
import com.belbemex.core.views.components.UICountComponent;

import java.util.HashMap;
import java.util.List;

import unnamed.ApiDataSource;
import unnamed.ComponentController;
import unnamed.DataComponentView;
import unnamed.PatientApiDataSource;
import unnamed.ServiceLocator;

public class CountComponentController extends DataComponentView<CountComponentModel, UICountComponent> {

    private CountComponentModel model;
    private UICountComponent view;

    /**
     * Sends a count request built from the model and the patient contexts, with no progress
     * indicator. Every callback path gives the listener text. When the response maps propertyName
     * to an Integer it gets that number, so 5 becomes "5". A missing key, any other value type, or
     * an error gives "?".
     */
    private void fetchRemoteCount(String propertyName, ResultListener<String> result)
    {
        ApiTask<HashMap> task = new CountCollectionRequest(model, ServiceLocator.getInstance().getPatientContexts());
        task.getApiControl().showProgress = false;
        task.getApiControl().logRequests = true;
        task.callAsync(getActivity(), new ApiTask.ResultCallback<HashMap>() {
            @Override
            public boolean handleError(int errorId, String errorMessage, Exception e) {
                super.handleError(errorId, errorMessage, e);
                reportUnknown();
                return true;
            }

            @Override
            public void onSuccess(HashMap items) {
                if(items != null
                    && items.get(propertyName) instanceof Integer) {

                    int count = (int)items.get(propertyName);
                    result.onResult(count + "");
                } else {
                    reportUnknown();
                }
            }

            private void reportUnknown() {
                result.onResult("?");
            }
        });
    }

    /**
     * Returns the count text, or null when it cannot be determined, which showCount turns into
     * #INVALID. The collection is looked up under its name prefixed with the parent's path, so
     * parent path "a" and collection "b" give "a.b". Without a parent the result is an empty
     * string, and a collection that is not found gives "0".
     */
    private String computeCountText() {
        String count = "";
        List<LocalDiscriminator> discriminators = model.getLocalDiscriminators();
        ComponentController parent = getParent();
        if (parent == null) {
            return count;
        }
        String collectionName = model.getLocalCollection();
        String parentPath = parent.getPath();
        if (parentPath != null) {
            collectionName = parentPath + "." + collectionName;
        }
        boolean nested = isNested();
        ApiDataSource currentCollection = getManager().getRootContainer().findSource(collectionName, nested);
        if (currentCollection == null) {
            return "0";
        }
        //It is not possible to get the collection of an un-selected container
        if (currentCollection.isOffline()
                && currentCollection instanceof PatientApiDataSource
                && !((PatientApiDataSource) currentCollection).isSingleContainer()) {
            return null;
        }



        // Without discriminators the count is whatever getKeyIndex reports for the collection
        // name.
        if (discriminators == null || discriminators.isEmpty()) {
            //count all items of the collection
             int count_a = currentCollection.getKeyIndex(collectionName);
             count = Integer.toString(count_a);
        } else {
            // Read-only collections are counted remotely. The empty string returned here stays on
            // screen until the listener replaces it with the count, or with #INVALID and the
            // reported error message.
            if (currentCollection.isReadOnly()) {
                currentCollection.fetchRemoteCounts(getActivity(), discriminators, collectionName, new ResultListener<RemoteCountResult>() {
                    @Override
                    public void onResult(RemoteCountResult result) {
                        Integer resultCount = result.getCount();
                        if (resultCount != null) {
                            showCount(resultCount.toString());
                        } else {
                            showCountOrError(null, result.getErrorMessage());
                        }
                    }
                });
                return ""; //Set later by the listener.
            } else if (currentCollection.hasValue(collectionName)){
                // Each discriminator yields a list of matching positions, and the lists are
                // intersected, so only items matching every discriminator are counted. For
                // example, [1,3,5] and [3,5,7] leave [3,5], shown as "2".
                List<Integer> itemIds = null;
                for (LocalDiscriminator discriminator : discriminators) {
                    List<Integer> tmpItemIds = currentCollection.findPositions(collectionName, discriminator.getType(), discriminator.getTarget(), discriminator.getOperator(), discriminator.getValue());
                    if (itemIds == null) {
                        itemIds = tmpItemIds;
                    } else {
                        itemIds.retainAll(tmpItemIds);
                    }
                }
                count = itemIds == null ? "0" : "" + itemIds.size();
            } else {
                return null;
            }
        }
        return count;
    }

    /**
     * Anchors the popup to the view's text view and shows the given error or, when that is null, a
     * fixed message about the payload.
     */
    private void showUnavailableMessage(String errorMessage, View anchorView) {
        PopupHelper.showText(view.getTextView(), errorMessage == null ? "The count is not available (API Payload doesn’t supply this value)" : errorMessage);
    }

    private void loadCount() {
        // Source type 1 uses the API request. Its result is written straight to the view, and
        // finishLoad is called after the text is set.
        if (model.getSourceType() == 1) {
                fetchRemoteCount(model.getReturnPropertyName(), new ResultListener<String>() {
                    @Override
                    public void onResult(String value) {
                        view.setTextValue(value);
                        finishLoad();
                    }
                });
        } else {
            String count = computeCountText();
            showCount(count);
        }
    }

    private void showCount(String countText) {
        showCountOrError(countText, null);
    }

    /**
     * A non-null count replaces the text and removes any earlier tap handler. Null shows an
     * underlined #INVALID, pads the top by the font size, and shows the error message in a popup
     * on tap.
     */
    private void showCountOrError(String countText, String errorMessage) {
        if (countText != null) {
            view.setTextValue(countText);
            view.setOnClickListener(null);
        } else {
            SpannableString spanString = new SpannableString("#INVALID");
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setTextValue(spanString);
            view.setTextPadding(1, (int) model.getSizeOfFont(), 1, 1);
            view.setOnClickListener((v) -> showUnavailableMessage(errorMessage, v));
        }
    }

    /**
     * Returns true exactly for source type 1, the case that loadCount serves from the API request.
     */
    @Override
    protected boolean shouldSkipRender() {
        return model.getSourceType() == 1;
    }

    @Override
    protected void onRender(Bundle state, boolean readOnly) {
        super.onRender(state, readOnly);

        // Keeps the count to one untruncated line. All styling is applied before loadCount, so the
        // view is set up before any text arrives, whether now or later.
        view.setMaxLines(1);
        view.attachDecorator(false, getPopupBase());

        view.setTruncatable(false);
        view.setVisibility(View.VISIBLE);
        view.setFontColour(model.getForegroundColour());
        view.setSizeOfFont(model.getSizeOfFont());
        view.setAlignment(model.getAlignment());
        view.setVAlignment(model.getVAlignment());

        BackgroundBorderModel backgroundBorderModel = new BackgroundBorderModel();
        backgroundBorderModel.setAllBordersWeight(model.getBorderWeight());
        backgroundBorderModel.setAllBordersColour(model.getBorderColour());
        backgroundBorderModel.setBackgroundColour(model.getBackgroundColour());
        BackgroundBorders.apply(backgroundBorderModel, view);
        loadCount();
    }

    @Override
    public void setModel(CountComponentModel model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void setView(UICountComponent view) {
        super.setView(view);
        this.view = view;
    }
}
