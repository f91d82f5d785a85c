/*
 * Reuses the PIN entry screen with its own layout, the mood background colour on the app bar and
 * status bar, and white title text. MoodRecorderActivity starts it and handles its result.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import android.content.Intent;
import android.graphics.Color;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.ui.PinActivity;

public class MoodPinActivity extends PinActivity {
    /**
     * Starts the screen for a result that comes back to the caller's onActivityResult under
     * requestCode. FLAG_ACTIVITY_NO_HISTORY keeps it out of the task's history once the user
     * leaves it.
     */
    public static void launchForResult(CoreBaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, MoodPinActivity.class);
        intent.putExtra("mode", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("return result", true);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public AppbarDecorationHelper.AppbarDefinition getAppbarDefinition() {
        AppbarDecorationHelper.AppbarDefinition def = super.getAppbarDefinition();
        def.appBarColour = getResources().getColor(R.color.moodBackground);
        def.statusBarColour = getResources().getColor(R.color.moodBackground);
        def.appBarTextColour = Color.WHITE;
        return def;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pin_mood);
    }
}
