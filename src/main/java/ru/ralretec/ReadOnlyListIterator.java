package ru.ralretec;

import java.util.Iterator;

/**
 * Walks a read-only list from its first element to its last.
 */
public final class ReadOnlyListIterator<E> implements Iterator<E> {
    private final Iterator<E> iterator;

    public ReadOnlyListIterator(final AbstractReadOnlyList<E> list) {
        this.iterator = list.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public E next() {
        return iterator.next();
    }
}
