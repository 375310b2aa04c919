package org.chromium.arc.applauncher;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shortcut record passed over binder. Built from the Bundle made by
 * ArcAppShortcutsArcHomeService.parseShortcutInfo, so the key strings here must match the ones
 * written there.
 */
public class AppShortcutItemInfo implements Parcelable {
    // The id of this shortcut.
    public final String shortcutId;
    // The label of this shortcut.
    public final String shortLabel;
    // The package name which this shortcut serves.
    public final String packageName;
    // The type of this shortcut.
    public int type;
    // The rank of this shortcut.
    public int rank;
    // Whether the shortcut icon is an adaptive icon.
    public boolean isAdaptiveIcon;
    // Icon data in PNG format.
    public final byte[] iconPng;
    // Foreground icon data in PNG format (for adaptive icons).
    public final byte[] foregroundIconPng;
    // Background icon data in PNG format (for adaptive icons).
    public final byte[] backgroundIconPng;

    /**
     * Keys missing from the bundle leave strings and icon arrays null, and type, rank and
     * isAdaptiveIcon at 0 or false. The icon arrays are null whenever no icon was stored.
     */
    public AppShortcutItemInfo(Bundle bundle) {
        shortcutId =
                bundle.getString("ArcAppShortcutsArcHomeService.shortcutId");
        shortLabel =
                bundle.getString("ArcAppShortcutsArcHomeService.shortLabel");
        packageName = bundle.getString(
                "ArcAppShortcutsArcHomeService.packageName");
        type = bundle.getInt("ArcAppShortcutsArcHomeService.type");
        rank = bundle.getInt("ArcAppShortcutsArcHomeService.rank");
        isAdaptiveIcon = bundle.getBoolean(
                "ArcAppShortcutsArcHomeService.isAdaptiveIcon");
        iconPng = bundle.getByteArray("ArcAppShortcutsArcHomeService.icon");
        foregroundIconPng = bundle.getByteArray(
                "ArcAppShortcutsArcHomeService.foregroundIcon");
        backgroundIconPng = bundle.getByteArray(
                "ArcAppShortcutsArcHomeService.backgroundIcon");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added in one place must
     * be added at the same position in the other.
     */
    private AppShortcutItemInfo(Parcel in) {
        shortcutId = in.readString();
        shortLabel = in.readString();
        packageName = in.readString();
        type = in.readInt();
        rank = in.readInt();
        // The boolean travels as an int: 1 for true, 0 for false.
        isAdaptiveIcon = in.readInt() != 0;
        iconPng = in.createByteArray();
        foregroundIconPng = in.createByteArray();
        backgroundIconPng = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortcutId);
        dest.writeString(shortLabel);
        dest.writeString(packageName);
        dest.writeInt(type);
        dest.writeInt(rank);
        dest.writeInt(isAdaptiveIcon ? 1 : 0);
        // A null array is written as absent, and createByteArray reads it back as null.
        dest.writeByteArray(iconPng);
        dest.writeByteArray(foregroundIconPng);
        dest.writeByteArray(backgroundIconPng);
    }

    public static final Creator<AppShortcutItemInfo> CREATOR =
            new Creator<AppShortcutItemInfo>() {
                @Override
                public AppShortcutItemInfo createFromParcel(Parcel in) {
                    return new AppShortcutItemInfo(in);
                }

                @Override
                public AppShortcutItemInfo[] newArray(int size) {
                    return new AppShortcutItemInfo[size];
                }
            };
}
