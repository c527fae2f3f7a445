package ru.ralretec;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for an empty string or one of whitespace alone.
     */
    public static boolean isBlank(final String value) {
        return value.trim().isEmpty();
    }
}
