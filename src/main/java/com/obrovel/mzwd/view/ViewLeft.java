/*
 * Fills a single-choice ListView with three fixed sort labels. On a tap, it hands the listener the
 * value string at the same index together with the label. showText keeps the last chosen label so
 * an owner can retitle its tab. show() and hide() do nothing, because the list keeps its own
 * checked row between openings.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrovel.mzwd.R;

/**
 * Drop-down list of the sort orders of a product list. Choosing one reports its order value (the
 * "order" parameter of the request) and its text.
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {
	private final String[] items = new String[] { "默认排序", "评分最高", "评论最多" };
	/**
	 * Parallel to items: the value at index i is reported for the label at index i, so both arrays
	 * must keep the same length and order.
	 */
	private final String[] itemValues = new String[] { "0", "1", "2" };
	private ListView mListView;
	private OnSelectListener mOnSelectListener;
	/**
	 * Starts as the first label, matching the row checked in init.
	 */
	private String showText = items[0];

	public interface OnSelectListener {
		public void getValue(String order, String showText);
	}

	public ViewLeft(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, items));
		mListView.setItemChecked(0, true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showText is updated even when no listener is set.
				showText = items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemValues[position], showText);
				}
			}
		});
	}

	/** Text of the chosen order. */
	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}
