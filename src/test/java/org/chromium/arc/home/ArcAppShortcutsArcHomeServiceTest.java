/*
 * Checks the shortcut service through the binder that ArcSystemClient binds, as another process
 * would. setUp publishes a fixed set of shortcuts into ShadowShortcutStore. Each test then lists,
 * searches or launches them by binder transaction and compares the item fields or the started
 * intent. The expected lists depend on the publishing order and labels set in setUp, so changing
 * setUp changes most assertions. The last test builds raw parcels to check that the service
 * rejects a wrong interface token and trailing arguments before it does any work.
 */
package org.chromium.arc.home;

import static org.chromium.arc.stubs.ShadowShortcutStore.publish;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.chromium.arc.applauncher.AppShortcutItemInfo;
import org.chromium.arc.applauncher.IArcAppShortcutsService;
import org.chromium.arc.stubs.ArcSystemClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ArcAppShortcutsArcHomeServiceTest {
    private static final String MAIL = "com.example.mail";
    private static final String MAPS = "com.example.maps";
    /**
     * First four bytes of the PNG signature; icons are expected to arrive as PNG-encoded bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ArcSystemClient mClient;

    /**
     * Reduces items to their ids in the order received, so assertions check both which shortcuts
     * came back and their order.
     */
    private static List<String> ids(List<AppShortcutItemInfo> items) {
        return items.stream().map(item -> item.shortcutId).collect(Collectors.toList());
    }

    /**
     * Arrays.copyOf pads a shorter array with zeros, so fewer than four bytes fails the comparison
     * instead of throwing; a null array throws instead.
     */
    private static void assertPng(byte[] bytes) {
        assertArrayEquals(PNG, Arrays.copyOf(bytes, 4));
    }

    @Before
    public void setUp() {
        // Publishing order here is the order the lists are expected in. "blank" has no label and
        // "wifi" belongs to com.android.settings; both are left out of package listings, though
        // search still finds the settings shortcut.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        publish(MAIL, "compose", "Compose", 2, Icon.createWithBitmap(bitmap), false);
        publish(MAIL, "inbox", "Inbox", 0, Icon.createWithAdaptiveBitmap(bitmap), true);
        publish(MAIL, "blank", null, 1, null, false);
        publish(MAPS, "home", "Home", 0, null, false);
        publish(MAPS, "commute", "Work commute", 1, null, false);
        publish("com.android.settings", "wifi", "Wi-Fi", 0, null, false);
        mClient = new ArcSystemClient(
                new Intent().setClassName(mApp, ArcAppShortcutsArcHomeService.class.getName()));
    }

    @Test
    public void bindGivesShortcutsServiceBinder() throws Exception {
        assertEquals("org.chromium.arc.applauncher.IArcAppShortcutsService",
                mClient.service.getInterfaceDescriptor());
        assertTrue(mClient.service.queryLocalInterface(mClient.service.getInterfaceDescriptor())
                instanceof IArcAppShortcutsService);
    }

    @Test
    public void packageShortcutsDropSettingsAndUnlabeled() throws Exception {
        // compose (rank 2) comes before inbox (rank 0), so the list keeps publishing order rather
        // than sorting by rank. inbox, published with the manifest flag, is expected with type 0,
        // and compose with type 1.
        List<AppShortcutItemInfo> items = mClient.getAppShortcutItems(MAIL);
        assertEquals(Arrays.asList("compose", "inbox"), ids(items));
        AppShortcutItemInfo compose = items.get(0);
        assertEquals("Compose", compose.shortLabel);
        assertEquals(MAIL, compose.packageName);
        assertEquals(1, compose.type);
        assertEquals(2, compose.rank);
        assertFalse(compose.isAdaptiveIcon);
        assertPng(compose.iconPng);
        assertNull(compose.foregroundIconPng);
        AppShortcutItemInfo inbox = items.get(1);
        assertEquals(0, inbox.type);
        // An adaptive icon is expected as a foreground PNG alongside iconPng, with no background
        // bytes.
        assertTrue(inbox.isAdaptiveIcon);
        assertPng(inbox.iconPng);
        assertPng(inbox.foregroundIconPng);
        assertNull(inbox.backgroundIconPng);

        // A null package lists every package's labeled shortcuts except the settings app's, still
        // in publishing order.
        assertEquals(Arrays.asList("compose", "inbox", "home", "commute"),
                ids(mClient.getAppShortcutItems(null)));
    }

    @Test
    public void searchIsCaseInsensitiveShortestFirstAndLimited() throws Exception {
        // Every labeled shortcut containing "o" in any case matches, sorted by label length: Home
        // 4, Inbox 5, Compose 7, Work commute 12. A limit of 0 returns all four, and a limit of 2
        // keeps only the two shortest.
        assertEquals(Arrays.asList("home", "inbox", "compose", "commute"),
                ids(mClient.getAppShortcutGlobalQueryItems("O", 0)));
        assertEquals(Arrays.asList("home", "inbox"),
                ids(mClient.getAppShortcutGlobalQueryItems("o", 2)));
        // Search also covers the settings app, and a negative limit returns all matches.
        assertEquals(Arrays.asList("wifi"), ids(mClient.getAppShortcutGlobalQueryItems("wi-", -1)));
        assertTrue(mClient.getAppShortcutGlobalQueryItems("zzz", 5).isEmpty());
    }

    @Test
    public void launchStartsShortcutOnDisplay() throws Exception {
        // Display 2 is expected to arrive as the ActivityOptions launch display id of the started
        // intent; -1 sends no options at all.
        mClient.launchAppShortcutItem(MAPS, "home", 2);
        IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
        assertEquals(Uri.parse("app://home"), started.intent.getData());
        assertEquals(2, ActivityOptions.fromBundle(started.options).getLaunchDisplayId());

        mClient.launchAppShortcutItem(MAPS, "commute", -1);
        started = shadowOf(mApp).getNextStartedActivityForResult();
        assertEquals(Uri.parse("app://commute"), started.intent.getData());
        assertNull(started.options);

        // The store throws ActivityNotFoundException for an unknown id, yet the call is expected
        // to return normally with nothing started.
        mClient.launchAppShortcutItem(MAPS, "unknown", 2);
        assertNull(shadowOf(mApp).getNextStartedActivityForResult());
    }

    @Test
    public void wrongTokenAndExtraArgumentAreRejected() throws Exception {
        // Transaction FIRST_CALL_TRANSACTION + 1 is getAppShortcutItems; the foreign interface
        // token must be rejected with SecurityException.
        Parcel wrongToken = Parcel.obtain();
        wrongToken.writeInterfaceToken("org.example.IOther");
        wrongToken.writeString(MAIL);
        wrongToken.writeStrongBinder(null);
        assertThrows(SecurityException.class,
                () -> mClient.call(IBinder.FIRST_CALL_TRANSACTION + 1, wrongToken));

        // A valid launch followed by one extra int: the service must reject the unread trailing
        // data, and must do so before launching, since no activity may start.
        Parcel extra = Parcel.obtain();
        extra.writeInterfaceToken(mClient.service.getInterfaceDescriptor());
        extra.writeString(MAPS);
        extra.writeString("home");
        extra.writeInt(2);
        extra.writeInt(7);
        assertThrows(BadParcelableException.class,
                () -> mClient.call(IBinder.FIRST_CALL_TRANSACTION + 2, extra));
        assertNull(shadowOf(mApp).getNextStartedActivityForResult());
    }
}
