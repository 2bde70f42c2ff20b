/*
 * An ArrayList that calls its registered Observers with the item after each single add(T). addAll
 * and set do not go through this add, so they notify no one.
 */
package com.lanmetra.util;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A list that tells its observers when an item is added.
 */
public class ObservableList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	private final transient Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable only calls its observers while its changed flag is set, so the
			// flag is raised on every call.
			setChanged();
			super.notifyObservers(data);
		}
	};

	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	@Override
	public boolean add(T item) {
		boolean added = super.add(item);
		// Observers run on the calling thread after the item is already stored, so they can read
		// it from the list.
		observable.notifyObservers(item);
		return added;
	}
}
