package io.github.ralretec.byedpi.data;

import io.github.ralretec.byedpi.R;

import ru.ralretec.AbstractReadOnlyList;
import ru.ralretec.ArrayEnumEntryList;
import ru.ralretec.EnumEntryList;
import ru.ralretec.ObjectChecks;
import ru.ralretec.ReadOnlyListIterator;

/**
 * Where traffic for a domain is sent. The value string is the form used to look a route up again
 * through fromValue.
 */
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

    private static final EnumEntryList $ENTRIES = new ArrayEnumEntryList(values());

    private final String value;
    private final int labelResId;

    DomainRoute(final String value, final int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public static EnumEntryList getEntries() {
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
            // Scans in declaration order and returns the first constant whose value equals the
            // argument. Any value outside "direct", "byedpi" and "remote" ends at the ByeDpi
            // fallback, never in an exception.
            final AbstractReadOnlyList entries = (AbstractReadOnlyList) DomainRoute.getEntries();
            final ReadOnlyListIterator iterator = new ReadOnlyListIterator(entries);
            while (iterator.hasNext()) {
                final DomainRoute entry = (DomainRoute) iterator.next();
                if (ObjectChecks.areEqual(entry.getValue(), value)) {
                    return entry;
                }
            }
            return DomainRoute.ByeDpi;
        }
    }

    public static final Companion Companion = new Companion();
}
