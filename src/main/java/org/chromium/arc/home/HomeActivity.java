package org.chromium.arc.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

/**
 * Home activity that stays minimal: a tiny unfocusable window that ignores the menu and back
 * presses.
 */
public class HomeActivity extends Activity {
    private static final String TAG = "ArcHome";

    // Keep this activity out of sight with a 1x1 window that doesn't take focus.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = 1;
        params.height = 1;
        // Without FLAG_NOT_FOCUSABLE the 1x1 window could take key focus from other windows.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The edited attributes take effect only once they are set back on the window.
        getWindow().setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only log configuration changes; nothing else is done for them.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "Skip configuration change event:" + newConfig + ".");
    }

    /**
     * Returning false keeps the panel from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Never let the menu open.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Ignore back presses so the home activity is not closed by them.
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
