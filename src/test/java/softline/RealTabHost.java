/*
 * Neither class has an @Implementation method. Registered for TabHost and TabSpec, they take the
 * place of Robolectric's built-in shadows and leave every method of both classes to the framework
 * code.
 */
package softline;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their real code: Robolectric's own shadows keep tabs out of
 * the TabWidget, which the app's tab scrolling reads. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
