// The start: runs the app under Robolectric, its host here, as the system would. HomeActivity
// comes from the HOME intent and the shortcut service is bound with an Intent; shortcuts of two
// apps and the settings app are published into ShadowShortcutStore, then ArcSystemClient lists,
// searches and launches them. Run with: mvn -q test -Dtest=ArcHomeStart
package org.chromium.arc.stubs;

import static org.chromium.arc.stubs.ShadowShortcutStore.publish;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.view.WindowManager;

import java.util.List;

import org.chromium.arc.applauncher.AppShortcutItemInfo;
import org.chromium.arc.home.ArcAppShortcutsArcHomeService;
import org.chromium.arc.home.HomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ArcHomeStart {
    private static void print(String call, List<AppShortcutItemInfo> items) {
        System.out.println(call + ": " + items.size() + " item(s)");
        for (AppShortcutItemInfo item : items) {
            System.out.printf("  id=%s label=%s package=%s type=%d rank=%d adaptive=%b"
                    + " icon=%d foreground=%d background=%d bytes%n",
                    item.shortcutId, item.shortLabel, item.packageName, item.type, item.rank,
                    item.isAdaptiveIcon, length(item.iconPng), length(item.foregroundIconPng),
                    length(item.backgroundIconPng));
        }
    }

    private static int length(byte[] png) {
        return png != null ? png.length : 0;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolved = app.getPackageManager()
                .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        // Robolectric builds the activity directly in this process and runs its create, start and
        // resume steps in one go, where the system would launch it from the resolved HOME intent.
        WindowManager.LayoutParams window = Robolectric.buildActivity(HomeActivity.class, home)
                .setup().get().getWindow().getAttributes();
        System.out.printf("HOME intent started %s: window %dx%d, not focusable=%b%n",
                resolved.activityInfo.name, window.width, window.height,
                (window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3367D6);
        publish("com.example.mail", "compose", "Compose", 1, Icon.createWithBitmap(bitmap), false);
        publish("com.example.mail", "inbox", "Inbox", 0, Icon.createWithAdaptiveBitmap(bitmap),
                true);
        publish("com.example.mail", "draft", null, 2, null, false);
        publish("com.example.maps", "home", "Home", 0, Icon.createWithBitmap(bitmap), false);
        publish("com.example.maps", "commute", "Work commute", 1, null, false);
        publish("com.android.settings", "wifi", "Wi-Fi", 0, null, false);

        ArcSystemClient client = new ArcSystemClient(
                new Intent().setClassName(app, ArcAppShortcutsArcHomeService.class.getName()));
        System.out.println("Bound " + client.service.getInterfaceDescriptor());
        print("getAppShortcutItems(com.example.mail)",
                client.getAppShortcutItems("com.example.mail"));
        print("getAppShortcutGlobalQueryItems(\"O\", 3)",
                client.getAppShortcutGlobalQueryItems("O", 3));

        client.launchAppShortcutItem("com.example.maps", "home", 2);
        // Robolectric only records started activities instead of launching them, so the shortcut's
        // intent and its options bundle, which carries the display id, are read back here.
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        System.out.println("launchAppShortcutItem(com.example.maps, home, 2) started "
                + started.intent + " on display "
                + ActivityOptions.fromBundle(started.options).getLaunchDisplayId());
    }
}
