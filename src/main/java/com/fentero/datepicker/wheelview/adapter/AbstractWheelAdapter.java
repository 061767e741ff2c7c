/*
 * Serves as a base for wheel adapters, keeping a lazily created list of data-set observers that
 * notifyDataChanged calls onChanged on in registration order. Subclasses get a null empty-item
 * view unless they override it.
 */
package com.fentero.datepicker.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	
	// Observers
	private List<DataSetObserver> dataSetObservers;
	
	@Override
	public View getEmptyItemView(View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Notifies observers about data changing
	 */
	protected void notifyDataChanged() {
		// Before the first registration there is no list, so notifying does nothing.
		if (dataSetObservers != null) {
			for (DataSetObserver observer : dataSetObservers) {
				observer.onChanged();
			}
		}
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if(dataSetObservers == null) {
			dataSetObservers = new LinkedList<DataSetObserver>();
		}
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers != null) {
			// LinkedList.remove drops only the first occurrence, so an observer registered twice
			// stays registered once.
			dataSetObservers.remove(observer);
		}
	}
}
