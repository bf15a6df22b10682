/*
 * Builds the launcher with no server running and checks only what setup alone produces: the
 * fragment tagged PlaceholderFragment and the splash progress bar.
 */
package softline.main;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import softline.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class SoftlineMobileActivityTest {

    @Test
    public void launcherShowsSplash() {
        SoftlineMobileActivity activity = Robolectric.buildActivity(SoftlineMobileActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PlaceholderFragment"));
        assertNotNull(activity.findViewById(R.id.splashPreloaderProgressBar));
    }
}
