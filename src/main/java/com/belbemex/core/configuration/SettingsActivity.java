/*
 * Finishes as soon as it starts, right after the base activity's onStart has run.
 */
package com.belbemex.core.configuration;

import com.belbemex.core.ui.CoreBaseActivity;

public class SettingsActivity extends CoreBaseActivity {
    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }
}
