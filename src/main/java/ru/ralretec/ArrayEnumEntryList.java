package ru.ralretec;

public final class ArrayEnumEntryList<E> extends AbstractReadOnlyList<E> implements EnumEntryList<E> {
    private final E[] entries;

    public ArrayEnumEntryList(final E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(final int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
