// Stand-in for the system's shortcut store, the host's part: a Robolectric shadow of LauncherApps
// that holds the shortcuts apps published, answers queries from them and starts their intents.
package org.chromium.arc.stubs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

@Implements(LauncherApps.class)
public class ShadowShortcutStore extends ShadowLauncherApps {
    /**
     * Publishes a shortcut of packageName that views app://id, as its app does through
     * ShortcutManager or, for manifest, its manifest. A null label or icon is left unset.
     */
    public static void publish(final String packageName, String id, String label, int rank,
            Icon icon, boolean manifest) {
        Context app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(app, id)
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + id)))
                .setRank(rank);
        if (label != null) {
            builder.setShortLabel(label);
        }
        if (icon != null) {
            builder.setIcon(icon);
        }
        ShortcutInfo shortcut = builder.build();
        if (manifest) {
            shortcut.addFlags(ShortcutInfo.FLAG_MANIFEST);
        }
        ShadowLauncherApps store = Shadow.extract(app.getSystemService(LauncherApps.class));
        store.addDynamicShortcut(shortcut);
    }

    /**
     * Every published shortcut, held where ShadowLauncherApps keeps them until its reset.
     */
    private static List<ShortcutInfo> published() {
        return ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "shortcuts");
    }

    /**
     * The published shortcuts of the query's package, or of every package for none.
     */
    @Implementation
    @Override
    protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
        String packageName = ReflectionHelpers.getField(query, "mPackage");
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : published()) {
            if (packageName == null || packageName.equals(shortcut.getPackage())) {
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    /**
     * Starts the matching shortcut's intent with the given options.
     */
    @Implementation
    @Override
    protected void startShortcut(String packageName, String shortcutId, Rect sourceBounds,
            Bundle startActivityOptions, UserHandle user) {
        for (ShortcutInfo shortcut : published()) {
            if (shortcut.getPackage().equals(packageName) && shortcut.getId().equals(shortcutId)) {
                Intent intent = shortcut.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimeEnvironment.getApplication().startActivity(intent, startActivityOptions);
                return;
            }
        }
        throw new ActivityNotFoundException("Shortcut could not be started");
    }
}
