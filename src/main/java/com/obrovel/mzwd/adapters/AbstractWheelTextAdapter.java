/*
 * Builds the item views of a wheel picker from text that subclasses supply through getItemText.
 * getItem reuses convertView or makes one through getView, finds the TextView with getTextView and
 * sets its text. Only TextViews the adapter made itself get the default style from
 * configureTextView; inflated layouts keep their own styling. Data set observers go into a list
 * that is created on first registration.
 */
package com.obrovel.mzwd.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items show text. An item is either a TextView made here
 * (TEXT_VIEW_ITEM_RESOURCE) or inflated from itemResource; the text goes into the view with id
 * itemTextResource, or into the item itself when that is NO_RESOURCE.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Item resource meaning "a TextView made by the adapter". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource. */
	protected static final int NO_RESOURCE = 0;

	/**
	 * DEFAULT_TEXT_COLOR is an ARGB color and DEFAULT_TEXT_SIZE is in sp; configureTextView
	 * applies both to TextViews the adapter makes.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	private List<DataSetObserver> datasetObservers;

	/**
	 * With this constructor the adapter makes plain TextViews and puts the text on the item
	 * itself.
	 */
	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Text size in sp of the items the adapter makes as TextViews. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives a null view rather than an exception.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text becomes an empty string, so a reused view never keeps the previous
			// item's text.
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		// The instanceof check guards the cast, since a passed-in convertView may not be a
		// TextView.
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	private void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE the item itself is used if it is a TextView; otherwise the view with
		// that id is looked up. If neither applies the result is null and getItem leaves the text
		// unset.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			TextView view = new TextView(context);
			// 8dp converted to pixels: at density 2.0 this gives 16 px of top and bottom padding.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, padding);
			return view;
		} else if (resource == NO_RESOURCE) {
			// NO_RESOURCE as the item resource gives no view at all.
			return null;
		}
		return inflater.inflate(resource, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration; unregistering before that does nothing.
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
