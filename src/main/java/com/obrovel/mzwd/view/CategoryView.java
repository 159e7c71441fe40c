/*
 * Category list page. The context-only constructor inflates a container, fetches the category list
 * as a JSON array and adds one CategoryItem per entry. A progress dialog is dismissed when the
 * fetch finishes.
 */
package com.obrovel.mzwd.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryView extends LinearLayout {

	public boolean isLoaded = false;

	Context context;
	private ProgressDialog dialog;

	private List<CategoryEntity> list = new ArrayList<CategoryEntity>();

	private LinearLayout catrgory_layout;

	/**
	 * Only this constructor fetches data; the XML constructor leaves dialog and context unset and
	 * loads nothing. init() must run before load() because the callback adds cards to
	 * catrgory_layout.
	 */
	public CategoryView(Context context) {
		super(context);
		this.context = context;
		init();
		dialog = new ProgressDialog(getContext());
		dialog.setMessage("加载中...");
		load();
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void load() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {

					try {

						JSONArray array = new JSONArray(content);
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								CategoryEntity entity = new CategoryEntity(
										jsonObject);
								list.add(entity);
							}
						}
						// Cards are built from the whole list, which is appended to and never
						// cleared.
						for (int i = 0; i < list.size(); i++) {
							CategoryItem category_item = new CategoryItem(context, list.get(i));
							catrgory_layout.addView(category_item);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This also runs after a null response or a parse error, because the JSONException
				// is caught before this line.
				dialog.dismiss();
			}
		}, "http://qa.example/mobile/categories", null, UUID
				.randomUUID().toString());
	}

	private void init() {

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.activity_catrgory, null);

		catrgory_layout = (LinearLayout) view
				.findViewById(R.id.catrgory_layout);
		addView(view);
	}
}
