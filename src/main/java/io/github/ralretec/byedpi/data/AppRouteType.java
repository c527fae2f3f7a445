/*
 * Enumerates three ways an app's traffic can be routed. Each constant carries a preference key
 * string plus title and description string resources. The entry list is built once when the class
 * loads, and getEntries returns it in declaration order: Vpn, Direct, ByeDpi.
 */
package io.github.ralretec.byedpi.data;

import io.github.ralretec.byedpi.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppRouteType {
    Vpn(
        "app_route_vpn",
        R.string.app_route_vpn_title,
        R.string.app_route_vpn_description
    ),
    Direct(
        "app_route_direct",
        R.string.app_route_direct_title,
        R.string.app_route_direct_description
    ),
    ByeDpi(
        "app_route_dpi",
        R.string.app_route_dpi_title,
        R.string.app_route_dpi_description
    );

    /**
     * Built once from values(), so getEntries hands back the same list on every call instead of a
     * fresh array copy.
     */
    private static final EnumEntries<AppRouteType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * The key string is stored per constant and is not derived from the constant's name; ByeDpi,
     * for example, uses "app_route_dpi".
     */
    private final String preferenceKey;
    private final int titleRes;
    private final int descriptionRes;

    AppRouteType(final String preferenceKey, final int titleRes, final int descriptionRes) {
        this.preferenceKey = preferenceKey;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public static EnumEntries<AppRouteType> getEntries() {
        return $ENTRIES;
    }

    public final String getPreferenceKey() {
        return preferenceKey;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getDescriptionRes() {
        return descriptionRes;
    }

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();
}
