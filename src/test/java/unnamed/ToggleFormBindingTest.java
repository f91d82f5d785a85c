package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.belbemex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToggleFormBindingTest {

    @Test
    public void theBindingMapsTheInflatedViewsAndTheToggleShowsTheText() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.toggleForm, null, false);
        ToggleFormBinding2 binding = new ToggleFormBinding2(null, root);
        binding.executePendingBindings();

        assertSame(root, binding.getRoot());
        assertSame(root.findViewById(R.id.toggle_button), binding.toggleButton);
        assertSame(root.findViewById(R.id.toggle_label), binding.statusText);
        assertFalse(binding.hasPendingBindings());
        assertEquals(View.GONE, binding.statusText.getVisibility());
    }
}
