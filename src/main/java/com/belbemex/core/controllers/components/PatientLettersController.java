/*
 * Lists a patient's letters. Rendering starts a worker thread that fetches the letters for the
 * current patient contexts, then posts back to the view's thread to rebuild the list and add one
 * row per result, or to show an empty message. The results field is written on the worker and read
 * only in the posted callback, so it is read after loading has finished.
 */
package com.belbemex.core.controllers.components;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belbemex.core.communication.api.letter.GetPatientLetters;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.letters.LetterSearchResult;
import com.belbemex.core.models.letters.LetterSearchResults;
import com.belbemex.core.views.components.letters.UIPatientLetter;
import com.belbemex.core.views.components.letters.UIPatientLetters;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.DataComponentView;
import unnamed.ServiceLocator;

@Deprecated
public class PatientLettersController extends DataComponentView<ComponentData, UIPatientLetters> {

    private UIPatientLetters lettersView;

    private List<LetterSearchResult> results = null;


    private void loadLetters() {

        // A one-thread executor runs the request, and get() blocks the calling worker thread until
        // it completes. On interruption or execution failure the error is printed and results
        // keeps its previous value; on a first load that value is null, which leads to the empty
        // state.
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        final Future<?> future = executor.submit(new GetPatientLetters(ServiceLocator.getInstance().getPatientContexts()));
        LetterSearchResults result = null;
        try {
            result = (LetterSearchResults) future.get();
            results = result.getResults();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // shutdownNow releases the executor's thread whether the fetch succeeded or not.
        executor.shutdownNow();

    }

    private void populateLetters() {
        if (results != null && !results.isEmpty()) {
            for (final LetterSearchResult result : results) {
                final UIPatientLetter letterView = new UIPatientLetter(lettersView.getContext(), result);
                lettersView.addLetter(letterView);
                // The count text is refreshed with 1 and the total size on each iteration; for
                // example, three letters show 1, 3, 3.
                lettersView.updateCountText(1, results.size(), results.size());
            }
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        lettersView.post(new Runnable() {
            @Override
            public void run() {
                lettersView.showEmptyMessage();
            }
        });
    }


    @Override
    public void setModel(ComponentData model) {
        super.setModel(model);
    }

    @Override
    public void setView(UIPatientLetters view) {
        super.setView(view);
        this.lettersView = view;
    }

    @Override
    protected void onRender(Bundle mSavedInstanceState, boolean isResuming) {
        lettersView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLetters();
                lettersView.post(new Runnable() {
                    @Override
                    public void run() {
                        lettersView.rebuildView();
                        populateLetters();
                    }
                });
            }
        }).start();
    }

    @Override
    public String computeKey() {
        // Fixed key, so every instance of this component computes the same key.
        return "Letter_component";
    }

}
