package com.beltenor.base.util;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Walks a ListIterator backwards, from its current position towards the start.
 */
public class ReverseListIterator<E> implements Iterator<E> {

	private final ListIterator<E> i;

	/**
	 * To walk a whole list backwards pass list.listIterator(list.size()); an iterator at index 0
	 * yields nothing.
	 */
	public ReverseListIterator(ListIterator<E> i) {
		this.i = i;
	}

	@Override
	public boolean hasNext() {
		return i.hasPrevious();
	}

	@Override
	public E next() {
		return i.previous();
	}

	@Override
	public void remove() {
		i.remove();
	}
}
