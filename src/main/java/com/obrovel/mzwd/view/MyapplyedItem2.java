/*
 * Builds one list row for a type-2 trial entry. The constructor stores the entity, then init()
 * inflates the row layout and fills in the title and submit time range. It requests the picture
 * asynchronously and wires a button that opens DianPingActivity with the entry's ids. The inflated
 * row is sized to the screen width and added as this layout's only child.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.DianPingActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.TrialEntity;

import java.util.UUID;

public class MyapplyedItem2 extends LinearLayout {
    private TrialEntity entity;

    /**
     * Leaves entity null and never calls init(), so a row created from XML this way shows no entry
     * content.
     */
    public MyapplyedItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyapplyedItem2(Context context,TrialEntity entity) {
        super(context);
        this.entity=entity;
     
        init();
    }
    /**
     * Must run only after entity is assigned, since every step below reads it; the entity
     * constructor guarantees that order.
     */
    private void init() {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.my_applyed_item2, null);
        final TextView t2_title= (TextView)item.findViewById(R.id.t2_title);
        final TextView t2_time= (TextView) item.findViewById(R.id.t2_time);
        
        t2_title.setText(entity.getTitle());
        // Joins the two submit values with a dash, so a start A and an end B display as "A-B".
        t2_time.setText(entity.getSubmit_start()+"-"+entity.getSubmit_end());
        final ImageView t2_pic = (ImageView) item.findViewById(R.id.t2_pic);
        // The bitmap arrives through the callback; a null bitmap leaves the layout's default image
        // in place, and each request passes a fresh random UUID as its last argument.
        ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
            @Override
            public void imageAsyncTaskFinish(String url, Bitmap bmp) {
                if(bmp!=null){
                    t2_pic.setImageBitmap(bmp);
                }
            }
            
        }, entity.getPic(), UUID.randomUUID().toString());
        item.findViewById(R.id.t2_post_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Appending an empty string turns each id and the title into a String, so
                // DianPingActivity always receives String extras.
                Intent intent = new Intent(getContext(),DianPingActivity.class);
                intent.putExtra("pid", entity.getPid()+"");
                intent.putExtra("tid", entity.getTid()+"");
                intent.putExtra("title", entity.getTitle()+"");
                getContext().startActivity(intent);
            }
        });
        // The row was inflated without a parent, so it gets explicit params here: full screen
        // width and content height.
        int width2 =UnitUtil.getScreenWidth(getContext());
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(width2, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(imageParams2);
        
        addView(item);
    }

}
