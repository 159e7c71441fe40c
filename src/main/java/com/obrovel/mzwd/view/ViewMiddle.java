/*
 * Shows the names of a shared list of CategoryEntity objects on the left and the subs of the
 * tapped one on the right, as two single-choice lists backed by string lists that the adapters
 * read. show() rebuilds the names from categories and reopens the category of the last choice.
 * showGroup() refills the right list and re-checks the earlier sub-category only when it belongs
 * to that category. A tap on the right stores both names and reports the sub-category name.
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
import com.obrovel.mzwd.entity.CategoryEntity;

import java.util.ArrayList;

/**
 * Two-level drop-down of categories: the left list holds the categories, the right one the
 * sub-categories of the category tapped on the left. Choosing a sub-category reports its name;
 * getCate1Value() then gives the name of its category. The category list is read again each
 * time the drop-down opens, since its owner refills it.
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	/**
	 * Held by reference, so entries the owner changes appear at the next show().
	 */
	private final ArrayList<CategoryEntity> categories;
	/**
	 * Category names, index-aligned with categories; children holds the subs of category
	 * tGroupPosition.
	 */
	private final ArrayList<String> groups = new ArrayList<String>();
	private final ArrayList<String> children = new ArrayList<String>();
	private ListView groupListView;
	private ListView childListView;
	private ArrayAdapter<String> groupAdapter;
	private ArrayAdapter<String> childAdapter;
	private OnSelectListener mOnSelectListener;
	/** Category whose sub-categories are shown on the right. */
	private int tGroupPosition = 0;
	/** Category and sub-category of the last choice ("" before any). */
	private String cate1Value = "";
	private String cate2Value = "";

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewMiddle(Context context, ArrayList<CategoryEntity> categories) {
		super(context);
		this.categories = categories;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		groupListView = (ListView) findViewById(R.id.listView);
		childListView = (ListView) findViewById(R.id.listView2);
		groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		childListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupAdapter = new ArrayAdapter<String>(context, R.layout.choose_item, groups);
		groupListView.setAdapter(groupAdapter);
		childAdapter = new ArrayAdapter<String>(context, R.layout.choose_item, children);
		childListView.setAdapter(childAdapter);
		// Fills both lists before the listeners are attached; since cate1Value is still empty, the
		// first category is shown.
		show();

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both names come from the displayed lists, so the stored category is the one
				// currently open on the left.
				cate1Value = groups.get(tGroupPosition);
				cate2Value = children.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(cate2Value);
				}
			}
		});
	}

	/** Shows the sub-categories of the category at position in the right list. */
	private void showGroup(int position) {
		children.clear();
		// The right list's rows are about to change meaning, so its old check is dropped.
		childListView.clearChoices();
		// Out-of-range positions leave the right list empty, for example show() passing 0 when
		// categories is empty.
		if (position >= 0 && position < categories.size()) {
			tGroupPosition = position;
			groupListView.setItemChecked(position, true);
			children.addAll(categories.get(position).getSubs());
			// The stored sub-category is re-checked only under its own category, so a same-named
			// sub in another category is not marked.
			if (groups.get(position).equals(cate1Value) && children.contains(cate2Value)) {
				childListView.setItemChecked(children.indexOf(cate2Value), true);
			}
		}
		childAdapter.notifyDataSetChanged();
	}

	/** Name of the category of the chosen sub-category ("" before any choice). */
	public String getCate1Value() {
		return cate1Value;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/** Reads the categories again and shows the one of the current choice. */
	@Override
	public void show() {
		groups.clear();
		for (CategoryEntity category : categories) {
			groups.add(category.getName());
		}
		groupAdapter.notifyDataSetChanged();
		// Clears a check that may point at a different row after the names are rebuilt; showGroup
		// then checks the category it opens.
		groupListView.clearChoices();
		// An unknown or empty cate1Value gives -1, which falls back to the first category.
		int position = groups.indexOf(cate1Value);
		showGroup(position < 0 ? 0 : position);
	}

	@Override
	public void hide() {
	}
}
