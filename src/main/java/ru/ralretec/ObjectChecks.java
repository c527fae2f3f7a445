package ru.ralretec;

import java.util.Objects;

/**
 * Equality and null checks that the data classes make.
 */
public final class ObjectChecks {
    private ObjectChecks() {
    }

    public static boolean areEqual(final Object first, final Object second) {
        return Objects.equals(first, second);
    }

    public static void checkParameterNotNull(final Object value, final String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
