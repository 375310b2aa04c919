/*
 * Checks HomeActivity as the activity the system would start for the HOME intent. startHome
 * resolves that intent through the package manager, asserts that it lands on HomeActivity, and
 * drives the activity to resumed with setup(). The tests then inspect its window and how it reacts
 * to a configuration change, to back and to the options menu.
 */
package org.chromium.arc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static ActivityController<HomeActivity> startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(HomeActivity.class.getName(), resolved.activityInfo.name);
        home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    @Test
    public void homeIntentStartsOneByOneUnfocusableWindow() {
        // The home activity is expected to occupy a 1x1 window that never takes input focus.
        WindowManager.LayoutParams params = startHome().get().getWindow().getAttributes();
        assertEquals(1, params.width);
        assertEquals(1, params.height);
        assertNotEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Test
    public void homeStaysThroughConfigurationChangeBackAndMenu() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates an activity for a change it does not declare it handles, so
        // getting the same instance back shows HomeActivity took the orientation change in place;
        // it is also expected to log under ArcHome that it skipped the event.
        controller.configurationChange(landscape);
        assertSame(home, controller.get());
        assertTrue(ShadowLog.getLogsForTag("ArcHome").stream()
                .anyMatch(log -> log.msg.startsWith("Skip configuration change event")));

        // Back must not finish the home activity, and opening the options menu must be refused.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertFalse(home.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null));
    }
}
