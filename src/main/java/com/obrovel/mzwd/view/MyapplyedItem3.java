/*
 * Builds one list row for a type-3 trial entry that shows a review. It displays the title, the
 * content text, a word label and star rating both derived from the numeric score, and a picture
 * loaded asynchronously. The constructor assigns the entity before init() reads it. The inflated
 * row is sized to the screen width and added as the single child. Unlike the type-2 row, it sets
 * no click handling.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.TrialEntity;

import java.util.UUID;

public class MyapplyedItem3 extends LinearLayout {
    private TrialEntity entity;

    /**
     * Skips init() and leaves entity null, so a row built from XML this way has no content filled
     * in.
     */
    public MyapplyedItem3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyapplyedItem3(Context context,TrialEntity entity) {
        super(context);
        this.entity=entity;
     
        init();
    }
    /**
     * Depends on entity already being set; only the entity constructor calls it, after assigning
     * the field.
     */
    private void init() {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.my_applyed_item3, null);
        final TextView t3_title= (TextView) item.findViewById(R.id.t3_title);
        final TextView t3_score= (TextView) item.findViewById(R.id.score_t3);
        final TextView t3_content= (TextView) item.findViewById(R.id.t3_content);
        final RatingBar room_ratingbar2 = (RatingBar) item.findViewById(R.id.room_ratingbar2);
        
        t3_title.setText(entity.getTitle());
        t3_content.setText(entity.getContent());
        // Only the scores 2, 4, 6, 8 and 10 get a label. Any other value, including 0, leaves the
        // score text as the layout defines it. The checks are separate ifs, but at most one can
        // match a given score.
        if(entity.getScore()==2){
            t3_score.setText("失望");
        }
        if(entity.getScore()==4){
            t3_score.setText("打折");
        }if(entity.getScore()==6){
            t3_score.setText("一般");
        }
        if(entity.getScore()==8){
            t3_score.setText("不错");
        }
        if(entity.getScore()==10){
            t3_score.setText("超级推荐");
        }
        // The star rating is half the score, so a score of 10 shows 5 stars and a score of 6 shows
        // 3.
        room_ratingbar2.setRating(entity.getScore()/2);
        
        final ImageView t3_pic = (ImageView) item.findViewById(R.id.t3_pic);
        // A null bitmap from the callback keeps the layout's default picture, and a new random
        // UUID is passed with every request.
        ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
            @Override
            public void imageAsyncTaskFinish(String url, Bitmap bmp) {
                if(bmp!=null){
                    t3_pic.setImageBitmap(bmp);
                }
            }
            
        }, entity.getPic(), UUID.randomUUID().toString());

        
        // The parentless inflated row receives full screen width and content height before being
        // added.
        int width2 =UnitUtil.getScreenWidth(getContext());
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(width2, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(imageParams2);
        
        addView(item);
    }

}
