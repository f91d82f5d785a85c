/*
 * Shows a policy page whose title arrives through the intent extra set by start and is kept across
 * recreation in the saved state. Only the exact title "Terms of Use" loads text into the contents
 * view.
 */
package com.belbemex.patientportal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.ui.CoreBaseActivity;

public class AppPolicyActivity extends CoreBaseActivity {

    private String title;
    private TextView policyText;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void bindViews() {
        policyText = findViewById(R.id.tvPolicyContents);
    }

    /**
     * The title is the only extra, and onCreate reads it through getExtras(). The activity must
     * therefore be launched through here or with the same TITLE extra.
     */
    public static void start(Context ctx, String title) {
        Intent intent = new Intent(ctx, AppPolicyActivity.class);
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        intent.putExtras(args);
        ctx.startActivity(intent);
    }

    private void showPolicyContents(String title) {
        // Any other title, or null, leaves the text view with whatever the layout gives it.
        if (title != null && title.equals("Terms of Use")) {
            policyText.setText(R.string.terms_of_use);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved title wins over the intent, matching what onSaveInstanceState
        // stores below.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("TITLE");
        } else {
            title = getIntent().getExtras().getString("TITLE");
        }

        setContentView(R.layout.activity_patient_policy);
        bindViews();

        setTitle(title);
        setupToolbar();
        showPolicyContents(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TITLE", title);
    }

}
