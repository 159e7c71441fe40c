/*
 * Contract for a source of item views: report how many items exist, build or reuse a View for an
 * index or for an empty slot, and register or unregister DataSetObserver instances.
 */
package com.obrovel.mzwd.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	// Adapter interface
	public int getItemsCount();

	public View getItem(int index, View convertView, ViewGroup parent);

	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
