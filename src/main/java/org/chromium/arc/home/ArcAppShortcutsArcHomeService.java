package org.chromium.arc.home;

import android.app.ActivityOptions;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.chromium.arc.applauncher.AppShortcutItemInfo;
import org.chromium.arc.applauncher.IArcAppShortcutsReceiver;
import org.chromium.arc.applauncher.IArcAppShortcutsService;

/**
 * Implement the remote interface ArcAppShortcutsService.
 */
public class ArcAppShortcutsArcHomeService extends Service {
    private static final String TAG = "ArcAppShortcutsArcHomeService";

    /**
     * Keeps a shortcut when match returns true.
     */
    private interface Filter {
        public boolean match(ShortcutInfo shortcut);
    }

    private final IArcAppShortcutsService.Stub mBinder = new IArcAppShortcutsService.Stub() {
        @Override
        public void getAppShortcutGlobalQueryItems(String query, int maxResults,
                IArcAppShortcutsReceiver receiver) {
            // query must be non-null.
            final String lowerQuery = query.toLowerCase();
            // Searches all packages with a case-insensitive substring match on the short label.
            // Shortcuts without a label never match, and an empty query matches every labeled one.
            List<ShortcutInfo> shortcuts = getShortcutInfoList(null, new Filter() {
                @Override
                public boolean match(ShortcutInfo shortcut) {
                    CharSequence label = shortcut.getShortLabel();
                    return label != null && label.toString().toLowerCase().contains(lowerQuery);
                }
            });
            // Shorter labels come first. Collections.sort is stable, so equal lengths keep query
            // order. For example, "ma" matching "Map" (3) and "Email" (5) gives Map, then Email.
            Collections.sort(shortcuts, new Comparator<ShortcutInfo>() {
                @Override
                public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
                    int lhsLen = lhs.getShortLabel() != null ? lhs.getShortLabel().length() : 0;
                    int rhsLen = rhs.getShortLabel() != null ? rhs.getShortLabel().length() : 0;
                    return Integer.compare(lhsLen, rhsLen);
                }
            });

            // maxResults of zero or less means no limit.
            if (maxResults > 0 && shortcuts.size() > maxResults) {
                shortcuts = shortcuts.subList(0, maxResults);
            }

            List<AppShortcutItemInfo> results = new ArrayList<>();
            for (ShortcutInfo si : shortcuts) {
                results.add(new AppShortcutItemInfo(parseShortcutInfo(si)));
            }
            notifyResults(results, receiver);
        }

        @Override
        public void getAppShortcutItems(String packageName, IArcAppShortcutsReceiver receiver) {
            // Drops settings-app shortcuts and those with a null or empty label.
            List<ShortcutInfo> shortcuts = getShortcutInfoList(packageName, new Filter() {
                @Override
                public boolean match(ShortcutInfo shortcut) {
                    // Skip shortcuts of the settings app.
                    if ("com.android.settings".equals(shortcut.getPackage())) {
                        return false;
                    }
                    CharSequence label = shortcut.getShortLabel();
                    return label != null && label.length() > 0;
                }
            });

            List<AppShortcutItemInfo> results = new ArrayList<>();
            for (ShortcutInfo si : shortcuts) {
                results.add(new AppShortcutItemInfo(parseShortcutInfo(si)));
            }
            notifyResults(results, receiver);
        }

        @Override
        public void launchAppShortcutItem(String packageName, String shortcutId, int displayId) {
            UserHandle userHandle = getUserHandle();
            // With no profile the call returns silently and nothing is logged.
            if (userHandle == null) {
                return;
            }

            try {
                // Set launch display ID in activity options.
                Bundle activityOptions = null;
                // For INVALID_DISPLAY (-1) the options stay null and the system picks the display.
                if (displayId != Display.INVALID_DISPLAY) {
                    activityOptions = ActivityOptions.makeBasic()
                                              .setLaunchDisplayId(displayId)
                                              .toBundle();
                }
                // Launch the shortcut.
                mLauncherApps.startShortcut(
                        packageName, shortcutId, null, activityOptions, userHandle);
            } catch (Exception e) {
                // Every failure, including a null mLauncherApps, is logged and swallowed. The
                // caller gets no failure signal.
                Log.e(TAG, "Failed to launch shortcut " + shortcutId, e);
            }
        }
    };

    /**
     * Set in onCreate. It may be null if the system service is unavailable.
     */
    private LauncherApps mLauncherApps;

    @Override
    public void onCreate() {
        super.onCreate();

        mLauncherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Get profile to query shortcuts: the first user profile, or null if there is none.
     */
    private UserHandle getUserHandle() {
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        List<UserHandle> profiles = userManager.getUserProfiles();
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Builds a ShortcutInfo information list which belongs to the package. If packageName is null,
     * it returns all the shortcuts.
     */
    private List<ShortcutInfo> getShortcutInfoList(String packageName, Filter filter) {
        UserHandle userHandle = getUserHandle();
        // With a non-null filter the result is a fresh ArrayList the caller may sort. The early
        // returns give the shared empty list or the service's own list.
        if (userHandle == null || mLauncherApps == null) {
            return Collections.emptyList();
        }

        LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
        // Only manifest and dynamic shortcuts are requested.
        shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC);
        if (packageName != null) {
            shortcutQuery.setPackage(packageName);
        }

        List<ShortcutInfo> shortcuts;
        // Any query failure is logged and turned into an empty list, so the receiver gets empty
        // results rather than an error.
        try {
            shortcuts = mLauncherApps.getShortcuts(shortcutQuery, userHandle);
        } catch (Exception e) {
            Log.e(TAG, "Failed to query shortcuts", e);
            return Collections.emptyList();
        }

        if (shortcuts == null) {
            return Collections.emptyList();
        }

        if (filter == null) {
            return shortcuts;
        }

        List<ShortcutInfo> filterList = new ArrayList<>();
        for (ShortcutInfo si : shortcuts) {
            if (filter.match(si)) {
                filterList.add(si);
            }
        }
        return filterList;
    }

    /**
     * Parse ShortcutInfo object and set all the needed information into a Bundle.
     *
     * @param shortcut The shortcut to parse.
     * @return a Bundle object which has the needed information from the ShortcutInfo object.
     */
    private Bundle parseShortcutInfo(ShortcutInfo shortcut) {
        Bundle bundle = new Bundle();
        bundle.putString("ArcAppShortcutsArcHomeService.shortcutId",
                shortcut.getId());

        CharSequence label = shortcut.getShortLabel();
        bundle.putString("ArcAppShortcutsArcHomeService.shortLabel",
                label != null ? label.toString() : "");
        bundle.putString("ArcAppShortcutsArcHomeService.packageName",
                shortcut.getPackage());
        bundle.putInt("ArcAppShortcutsArcHomeService.type",
                !shortcut.isDeclaredInManifest() ? 1 : 0);
        bundle.putInt("ArcAppShortcutsArcHomeService.rank",
                shortcut.getRank());
        // Icon keys may be left unset. AppShortcutItemInfo then holds null arrays.
        parseShortcutIconInfo(shortcut, bundle);

        return bundle;
    }

    /**
     * Used both as the density passed to getShortcutIconDrawable and as the bitmap side in pixels:
     * 96×96 ARGB_8888 is 36,864 bytes before compression.
     */
    private static final int ICON_SIZE = 96;

    /**
     * Parse the icon information from the shortcut and add to the bundle.
     *
     * @param shortcut The shortcut to parse icon info from.
     * @param bundle The bundle to add icon information to.
     */
    private void parseShortcutIconInfo(ShortcutInfo shortcut, Bundle bundle) {
        UserHandle userHandle = getUserHandle();
        // With no profile no icon keys are written at all, not even isAdaptiveIcon.
        if (userHandle == null) {
            return;
        }

        try {
            // Request the icon drawable at density 96.
            Drawable iconDrawable =
                    mLauncherApps.getShortcutIconDrawable(shortcut, ICON_SIZE);

            if (iconDrawable == null) {
                bundle.putBoolean(
                        "ArcAppShortcutsArcHomeService.isAdaptiveIcon",
                        false);
                return;
            }

            // Check if the icon is an adaptive icon.
            if (iconDrawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) iconDrawable;
                bundle.putBoolean(
                        "ArcAppShortcutsArcHomeService.isAdaptiveIcon",
                        true);

                // Also convert the full icon.
                bundle.putByteArray("ArcAppShortcutsArcHomeService.icon",
                        drawableToPng(iconDrawable, ICON_SIZE));

                // Extract foreground and background drawables.
                Drawable foregroundDrawable = adaptiveIcon.getForeground();
                Drawable backgroundDrawable = adaptiveIcon.getBackground();

                if (foregroundDrawable != null) {
                    bundle.putByteArray(
                            "ArcAppShortcutsArcHomeService.foregroundIcon",
                            drawableToPng(foregroundDrawable, ICON_SIZE));
                }

                if (backgroundDrawable != null) {
                    bundle.putByteArray(
                            "ArcAppShortcutsArcHomeService.backgroundIcon",
                            drawableToPng(backgroundDrawable, ICON_SIZE));
                }
            } else {
                // Regular icon.
                bundle.putBoolean(
                        "ArcAppShortcutsArcHomeService.isAdaptiveIcon",
                        false);

                bundle.putByteArray("ArcAppShortcutsArcHomeService.icon",
                        drawableToPng(iconDrawable, ICON_SIZE));
            }
        } catch (Exception e) {
            // Icon bytes already stored stay in the bundle. Only the adaptive flag is forced to
            // false.
            Log.e(TAG, "Failed to get icon for shortcut " + shortcut.getId(), e);
            bundle.putBoolean(
                    "ArcAppShortcutsArcHomeService.isAdaptiveIcon", false);
        }
    }

    /**
     * Convert a drawable to PNG byte array.
     *
     * @param drawable The drawable to convert.
     * @param sizePx The width and height in pixels of the square bitmap to draw into.
     * @return PNG byte array.
     */
    private static byte[] drawableToPng(Drawable drawable, int sizePx) {
        // Create a bitmap with the specified size.
        Bitmap bitmap =
                Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        // Bounds must be set before drawing, otherwise the drawable draws into whatever bounds it
        // already has. This call changes the drawable's own bounds.
        Canvas canvas = new Canvas(bitmap);

        // Draw the drawable to the canvas.
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(canvas);

        // Compress to PNG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Safe to free here because the compressed bytes are already in baos.
        bitmap.recycle();

        return baos.toByteArray();
    }

    /**
     * Sends the app shortcuts onto the receiver.
     *
     * @param result A list of AppShortcutItemInfo objects.
     * @param receiver Receiver to send the results to.
     */
    private void notifyResults(List<AppShortcutItemInfo> result, IArcAppShortcutsReceiver receiver) {
        // Only RemoteException is caught. receiver must be non-null.
        try {
            receiver.onReceiveResults(result);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to send results to receiver", e);
        }
    }
}
