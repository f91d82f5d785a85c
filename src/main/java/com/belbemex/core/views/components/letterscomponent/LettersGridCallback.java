/*
 * Lets grid owners receive the header and row grid views once they exist, plus configuration
 * changes and detachment.
 */
package com.belbemex.core.views.components.letterscomponent;

import android.content.res.Configuration;

import com.rentavan.grids.core.ShinobiGridView;

public interface LettersGridCallback {
    void attachRowGrid(ShinobiGridView rowGridView);

    void attachHeaderGrid(ShinobiGridView headerGridView);

    void onConfigurationChanged(Configuration newConfig);

    void onGridDetached();
}
