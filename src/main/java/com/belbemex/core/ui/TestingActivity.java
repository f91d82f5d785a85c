/*
 * Activity whose creation only performs the platform's default setup, with no layout or views.
 */
package com.belbemex.core.ui;

import android.app.Activity;
import android.os.Bundle;

public class TestingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
