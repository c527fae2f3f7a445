/*
 * Lists the three routes a domain can take, each with a stored string value and a label string
 * resource. Companion.fromValue maps a stored string back to its constant by scanning the entries
 * in declaration order. The entry list it scans is built once when the class loads.
 */
package io.github.ralretec.byedpi.data;

import io.github.ralretec.byedpi.R;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.Intrinsics;

public enum DomainRoute {
    Direct(
        "direct",
        R.string.domain_route_direct
    ),
    ByeDpi(
        "byedpi",
        R.string.domain_route_byedpi
    ),
    Remote(
        "remote",
        R.string.domain_route_remote
    );

    private static final EnumEntries<DomainRoute> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * This is the string fromValue compares against. It must stay distinct across constants,
     * because the first match in declaration order wins.
     */
    private final String value;
    private final int labelResId;

    DomainRoute(final String value, final int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public static EnumEntries<DomainRoute> getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }

    public final int getLabelResId() {
        return labelResId;
    }

    public static final class Companion {
        // Falls back to ByeDpi when no route has the given value.
        public static DomainRoute fromValue(final String value) {
            // Matching is exact and case-sensitive through Intrinsics.areEqual. A null argument
            // matches no entry and falls through to the default instead of throwing. For example,
            // "remote" returns Remote, while "REMOTE" or null returns ByeDpi.
            final Iterator<DomainRoute> iterator = DomainRoute.getEntries().iterator();
            while (iterator.hasNext()) {
                final DomainRoute entry = iterator.next();
                if (Intrinsics.areEqual(entry.getValue(), value)) {
                    return entry;
                }
            }
            return DomainRoute.ByeDpi;
        }
    }

    public static final Companion Companion = new Companion();
}
