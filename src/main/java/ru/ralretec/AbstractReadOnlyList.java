package ru.ralretec;

import java.util.AbstractList;

/**
 * A list whose contents never change; the JDK's AbstractList refuses every change.
 */
public abstract class AbstractReadOnlyList<E> extends AbstractList<E> {
}
