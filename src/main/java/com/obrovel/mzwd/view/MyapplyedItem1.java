package com.obrovel.mzwd.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.PopActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.TrialEntity;

import java.util.UUID;

/**
 * @ClassName: MyapplyedItem1
 */
public class MyapplyedItem1 extends LinearLayout {
	protected Bitmap bitmap;
	private TrialEntity entity;

	/**
	 * This constructor skips init, so the item stays empty and entity stays null.
	 */
	public MyapplyedItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyapplyedItem1(Context context, TrialEntity trialEntity) {
		super(context);
		this.entity = trialEntity;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View item = inflater.inflate(R.layout.my_applyed_item1, null);
		
		final ImageView modify_address = (ImageView) item
				.findViewById(R.id.modify_address);
		
		modify_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(),
						PopActivity.class);
				// The id is sent as a String and the type as the int 3.
				intent.putExtra("param_name_id",""+entity.getId());
				intent.putExtra("param_name_type",3);
				getContext().startActivity(intent);
			}
		});
		final ImageView pic = (ImageView) item.findViewById(R.id.pic);

		// The picture loads asynchronously; a null bitmap leaves the layout's default image in
		// place.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {

			@Override
			public void imageAsyncTaskFinish(String uri, Bitmap bitmap) {
				if (bitmap != null) {
					pic.setImageBitmap(bitmap);
				}

			}
		}, entity.getPic(), UUID.randomUUID().toString());

		final TextView t_title = (TextView) item.findViewById(R.id.t_title);
		final TextView t_time = (TextView) item.findViewById(R.id.t_time);
		final TextView t_apply = (TextView) item.findViewById(R.id.t_apply);
		final TextView t_info = (TextView) item.findViewById(R.id.t_info);
		final TextView t_address = (TextView) item.findViewById(R.id.t_address);

		t_title.setText(entity.getTitle());
		// Shown as "start-end", for example "a-b" for start a and end b.
		t_time.setText(entity.getRaise_start() + "-" + entity.getRaise_end());
		t_apply.setTextColor(Color.rgb(0xff, 0x66, 0x66));
		// getApply() must be non-null. "0" shows the address button and "1" hides it; every other
		// code leaves its visibility as the layout sets it.
		if (entity.getApply().equals("0")) {
			t_apply.setText("待审核");
			modify_address.setVisibility(View.VISIBLE);
		}
		if (entity.getApply().equals("1")) {
			t_apply.setText("审核通过");
			modify_address.setVisibility(View.GONE);
		}
		if (entity.getApply().equals("-1")) {
			t_apply.setText("审核未通过");
		}
		if (entity.getApply().equals("2")) {
			t_apply.setText("已发货");
		}
		if (entity.getApply().equals("3")) {
			t_apply.setText("已签收");
		}
		if (entity.getApply().equals("4")) {
			t_apply.setText("提交报告");
		}
		t_info.setText(entity.getReceiver() + "  " + entity.getMobile());
		// A null district or address is concatenated as the text "null".
		t_address.setText(String.valueOf(entity.getDistrict()) + entity.getAddress());

		// Item width is forced to the screen width because inflating with a null parent loses the
		// root's own size.
		int width2 = UnitUtil.getScreenWidth(getContext());
		LayoutParams imageParams2 = new LayoutParams(width2,
				LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(imageParams2);
		addView(item);

	}

}
