/*
 * Renders one question row in a list: the poster's avatar and name, badges for level, skin, age
 * and follow status, the question text, comment count and a category icon, plus an optional strip
 * of up to three recommendation links. init inflates the layout once and caches its child views in
 * fields. setContent then fills them from a CommonEntity and keeps that entity in content, which
 * the avatar and name click handlers read at tap time. The type, recommendation array and flag are
 * fixed at construction and decide whether the strip is filled (type 6), whether the category icon
 * is shown (not 5) and when the skin badge is hidden (1).
 */
package com.obrovel.mzwd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;

import com.obrovel.mzwd.Browser;
import com.obrovel.mzwd.CategoryActivity;
import com.obrovel.mzwd.HomeActivity;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.QuestionDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.TrialDetailActivity;
import com.obrovel.mzwd.entity.CommonEntity;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewQuestionItem extends LinearLayout {
	
	private ImageView avatar;
	private ImageView categoryView;
	private ImageView last_answer;
	private TextView answer;
	private TextView title;
	private TextView time;
	private TextView use_name;
	private TextView age;
	private ImageView zhiding;
	private ImageView tupian; // 是否包含图片
	private ImageView u_level; // 用户等级
	private ImageView u_hot; // 用户热度
	/**
	 * Set by setContent and read later by the avatar and name click handlers, so a tap on either
	 * before setContent has run has no entity to read.
	 */
	private CommonEntity content;
	private ImageView skin;
	private ImageView same_age_pic;
	private TextView same_age_text;
	private ImageView coinIV;
	/**
	 * Stays 0 when built through the XML constructor, which leaves the recommendation block, keyed
	 * on 6, unused.
	 */
	private int type = 0;
	ImageView second_pic;	//列表显示遮罩层
	/**
	 * The three recommendation slots in the order top1, top2, top3; index i here is filled from
	 * index i of topsArray.
	 */
	private List<TextView> viewlist =new ArrayList<TextView>();
	
	JSONArray topsArray;			//精品推荐数据集
	boolean flag;			//控制精品推荐是否显示
	/**
	 * Its visibility is only updated inside the recommendation loop, so with an empty topsArray it
	 * keeps whatever the layout declares.
	 */
	LinearLayout show_view;
	
	/**
	 * init runs before type, topsArray and flag are assigned; this works because init reads none
	 * of them, and setContent must come after construction for them to take effect.
	 */
	public NewQuestionItem(Context context ,int type,JSONArray topsArray,boolean flag) {
		super(context);
		
		init();
		this.type = type;
		this.topsArray = topsArray;
		this.flag = flag;
		
	}

	/**
	 * Leaves topsArray null and type 0, so setContent skips the recommendation strip for views
	 * built this way.
	 */
	public NewQuestionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}

	/** 初始化布局 */
	private void init() {
		// Inflated with no parent, so the root's layout_ attributes from the XML are not applied;
		// addView at the end gives it default LinearLayout params instead.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.newquestion_item, null);
		second_pic = (ImageView) view.findViewById(R.id.second_pic);
		show_view = (LinearLayout) view.findViewById(R.id.show_view);
		TextView top1 = (TextView) view.findViewById(R.id.top1);
		TextView top2 = (TextView) view.findViewById(R.id.top2);
		TextView top3 = (TextView) view.findViewById(R.id.top3);
		viewlist.add(top1);
		viewlist.add(top2);
		viewlist.add(top3);
		show_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "-----------", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		avatar = (ImageView) view.findViewById(R.id.avatar);
		answer =  (TextView) view.findViewById(R.id.answers);
		last_answer = (ImageView) view.findViewById(R.id.last_answer);
		title = (TextView) view.findViewById(R.id.title);
		use_name = (TextView) view.findViewById(R.id.use_name);
		time = (TextView) view.findViewById(R.id.time);
		tupian =  (ImageView)view.findViewById(R.id.tupian);
		zhiding = (ImageView) view.findViewById(R.id.question_zhiding);
		u_level = (ImageView) view.findViewById(R.id.u_level);
		u_hot =  (ImageView) view.findViewById(R.id.u_hot);
		skin = (ImageView) view.findViewById(R.id.skin);
		age = (TextView) view.findViewById(R.id.age);
		same_age_pic = (ImageView) view.findViewById(R.id.same_age_pic);
		same_age_text = (TextView) view.findViewById(R.id.same_age_text);
		
		categoryView = (ImageView) view.findViewById(R.id.question_category);
		// Opens the poster's home page with uid and userName taken from the entity stored by the
		// most recent setContent.
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				intent.putExtra("uid", content.getUid());
				intent.putExtra("userName", content.getUsername());
				getContext().startActivity(intent);
			}
		});
		//点用户名
		use_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				intent.putExtra("uid", content.getUid());
				intent.putExtra("userName", content.getUsername());
				getContext().startActivity(intent);
			}
		});
		
		coinIV = (ImageView) view.findViewById(R.id.coins_iv);
		
		addView(view);
	}

	/** 设置内容 */
	public void setContent(final CommonEntity content) {

		//设置精品推荐
		if(topsArray != null && type == 6){
			// Each entry is bound to the slot with the same index, so entries past the third are
			// not shown; jb is final so each click sees its own entry.
			for(int i=0;i<topsArray.length() && i<viewlist.size();i++){
				final JSONObject jb = topsArray.optJSONObject(i);
				TextView tv = viewlist.get(i);
				tv.setText(jb.optString("content"));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dispatches on the entry's type string: 0 opens the url in the browser,
						// 1, 4 and 5 open a category when id is "0" and a question otherwise, 2
						// opens the trial list or one trial, 3 switches MainActivity to friends;
						// any other type does nothing.
						if(jb.optString("type").equals("0")){
							// An empty or absent url makes a type 0 entry do nothing on tap.
							if(!jb.optString("url").equals("")){
								Intent intent = new Intent(getContext(),Browser.class);
								intent.putExtra("param_name_url", jb.optString("url")+"");
								intent.putExtra("param_name_title", "美人帮");
								getContext().startActivity(intent);
							}
						}else if(jb.optString("type").equals("1")){
							if(jb.optString("id").equals("0")){
								Intent intent = new Intent(getContext(),CategoryActivity.class);
								intent.putExtra("category_ID", jb.optString("category")+"");
								intent.putExtra("type", jb.optString("type")+"");
								getContext().startActivity(intent);
							}else{
								 Intent intent = new Intent(getContext(),QuestionDetailActivity.class);
								 // optInt turns a non-numeric id into 0, so the extra becomes "0"
								 // rather than the raw string.
								 intent.putExtra("id", jb.optInt("id")+"");
								 getContext().startActivity(intent);
							}
							
						}else if(jb.optString("type").equals("2")){
							// Reaches the trial list through MainActivity's static activity field,
							// so that field must hold a live MainActivity when this is tapped.
							if(jb.optString("id").equals("0")){
								((MainActivity)MainActivity.activity).goToTRY();
							}else{
								Intent intent = new Intent(getContext(),TrialDetailActivity.class);
								intent.putExtra("id", jb.optString("id")+"");
								getContext().startActivity(intent);
							}
							
						}else if(jb.optString("type").equals("3")){
							((MainActivity)MainActivity.activity).goToFriend();
						}else if(jb.optString("type").equals("4")){
							// Same as type 1, except that the category branch also plays a
							// slide-in transition, which needs the Context to be an Activity.
							if(jb.optString("id").equals("0")){
								Intent intent = new Intent(getContext(),CategoryActivity.class);
								intent.putExtra("category_ID", jb.optString("category")+"");
								intent.putExtra("type", jb.optString("type")+"");
								getContext().startActivity(intent);
								((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
							}else{
								Intent intent = new Intent(getContext(),QuestionDetailActivity.class);
								intent.putExtra("id", jb.optInt("id")+"");
								getContext().startActivity(intent);
							}
						}else if(jb.optString("type").equals("5")){
							if(jb.optString("id").equals("0")){
								Intent intent = new Intent(getContext(),CategoryActivity.class);
								intent.putExtra("category_ID", jb.optString("category")+"");
								intent.putExtra("type", jb.optString("type")+"");
								getContext().startActivity(intent);
								((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
							}else{
								Intent intent = new Intent(getContext(),QuestionDetailActivity.class);
								intent.putExtra("id", jb.optInt("id")+"");
								getContext().startActivity(intent);
							}
						}
						
					}
				});
				// Re-applied for every entry, but the result depends only on flag, so the strip is
				// shown or hidden as a whole.
				if(flag){
					show_view.setVisibility(View.VISIBLE);
				}else{
					show_view.setVisibility(View.GONE);
				}
			}
			
			// The overlay shows for two or more entries; for example, a single entry hides it.
			if(topsArray.length() >= 2){
				second_pic.setVisibility(View.VISIBLE);
			}else{
				second_pic.setVisibility(View.GONE);
			}
		}
		
		// The callback only sets the bitmap when one arrives, so a failed load leaves the category
		// icon's current image in place.
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String url, Bitmap bp) {
				if (bp != null) {
					categoryView.setImageBitmap(bp);
				}
			}
		}, content.getCurl(), UUID.randomUUID().toString());

		// Logs an analytics event before opening the category page, passing this row's own type
		// rather than any recommendation's type.
		categoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "category_key_count");
				Intent intent = new Intent(getContext(), CategoryActivity.class);
				intent.putExtra("category_ID", content.getCategory()+"");
				intent.putExtra("type", type+"");
				getContext().startActivity(intent);
				((Activity) getContext()).overridePendingTransition(
						R.anim.push_right_in, R.anim.activity_hide);
			}
		});

		this.content = content;
		// Separate equality checks rather than a chain, so a level outside "0" to "7" leaves the
		// icon unchanged; a null level skips them all.
		if (content.getLevel() != null) {
			if (content.getLevel().equals("0")) {
				u_level.setImageResource(R.drawable.tubiao_v0);
			}
			if (content.getLevel().equals("1")) {
				u_level.setImageResource(R.drawable.tubiao_v1);
			}
			if (content .getLevel().equals("2")) {
				u_level.setImageResource(R.drawable.tubiao_v2);
			}
			if (content.getLevel().equals("3")) {
				u_level.setImageResource(R.drawable.tubiao_v3);
			}
			if (content.getLevel().equals("4")) {
				u_level.setImageResource(R.drawable.tubiao_daren);
			}
			if (content.getLevel().equals("5")) {
				u_level.setImageResource(R.drawable.tubiao_zhuanjia);
			}
			if (content.getLevel().equals("6")) {
				u_level.setImageResource(R.drawable.tubiao_guwen);
			}
			if (content.getLevel().equals("7")) {
				u_level.setImageResource(R.drawable.tubiao_xiaomi);
			}
		}
		u_level.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Browser.class);
				intent.putExtra("param_name_url",
						"http://help.example/level.htm");
				intent.putExtra("param_name_title", "美人帮用户等级");
				getContext().startActivity(intent);
			}
		});

		// Every matching keyword overwrites the icon, so the last match in order wins: for example
		// "混合敏感" ends on the 敏感 icon. The badge is made visible for any non-null skin, even one
		// that matches no keyword.
		if (content.getSkin() != null) { // 油干性复合肤质显示
			if (content.getSkin().contains("干性")) {
				skin.setImageResource(R.drawable.gan);
			}
			if (content.getSkin().contains("中性")) {
				skin.setImageResource(R.drawable.zhong);
			}
			if (content.getSkin().contains("油性")) {
				skin.setImageResource(R.drawable.you);
			}
			if (content.getSkin().contains("混合")) {
				skin.setImageResource(R.drawable.hun);
			}
			if (content.getSkin().contains("敏感")) {
				skin.setImageResource(R.drawable.min);
			}
			skin.setVisibility(View.VISIBLE);
		}
		// The 肌龄 label is only set for a non-empty age that is not "0" and does not end in "1":
		// "25" shows 肌龄25, while "21" is skipped here and handled below. getAge must not return
		// null.
		if(!content.getAge().equals("0") && !content.getAge().endsWith("1") && !content.getAge().equals("")){
			age.setText("肌龄"+content.getAge());
		}
		// A watch value of "1" overrides both the skin icon and the age text set above; otherwise
		// "同肤质" replaces any 肌龄 text when getSkin1 is "1", and getSkin1 must not be null on this
		// path.
		if(content.getWatch() != null){
			if (content.getWatch().equals("1")) {
				skin.setImageResource(R.drawable.haoyou);
				skin.setVisibility(View.VISIBLE);
				age.setText("已关注");
			}else{
				if(content.getSkin1().equals("1")){
					age.setText("同肤质");
				}else{
					if(type == 1){
						skin.setVisibility(View.GONE);
					}
				}
				// Ages ending in "1" show the same-age marker instead of the 肌龄 text, but only
				// when watch is non-null and not "1".
				if(content.getAge().endsWith("1")){
					same_age_pic.setVisibility(View.VISIBLE);
					same_age_text.setVisibility(View.VISIBLE);
				}
			}
		}

		MZApplictation.imageLoader.displayImage(content.getAvatar(), avatar,
				MZApplictation.userIconOption,
				MZApplictation.animateFirstListener);

		if (content.getUsername().equals("美妆问答")) {
			use_name.setTextColor(Color.rgb(255, 114, 114));
		}
		use_name.setText(ParseMsgUtil.convetToHtml(content.getUsername().trim(), getContext()));
		time.setText(content.getTime());
		SpannableStringBuilder sb = ParseMsgUtil.convetToHtml(
					content.getContent(), getContext());
		title.setText(sb);
		// Values 1 to 4 choose an answer badge and 0 hides it; any other value leaves the badge as
		// it was.
		if (content.getAtype() == 1) {
			last_answer.setImageResource(R.drawable.last_guanfang);
			last_answer.setVisibility(View.VISIBLE);
		}

		if (content.getAtype() == 2) {
			last_answer.setImageResource(R.drawable.last_guwen);
			last_answer.setVisibility(View.VISIBLE);
		}

		if (content.getAtype() == 3) {
			last_answer.setImageResource(R.drawable.last_zhuanjia);
			last_answer.setVisibility(View.VISIBLE);
		}
		if (content.getAtype() == 4) {
			last_answer.setImageResource(R.drawable.last_daren);
			last_answer.setVisibility(View.VISIBLE);
		}
		if (content.getAtype() == 0) {
			last_answer.setVisibility(View.GONE);
		}

		answer.setText(content.getAnswers()+ "人评论");

		// Only ever made visible here, never hidden, and the same holds for the pinned icon below.
		if (!TextUtils.isEmpty(content.getPic())) {
			tupian.setVisibility(View.VISIBLE);
		}

		if ("1".equals(content.getTop())) {
			zhiding.setVisibility(View.VISIBLE);
		}

		// A null hot value leaves the hot icon untouched; any non-"1" value hides it.
		if (content.getHot() != null) {
			if (content.getHot().equals("1")) {
				u_hot.setVisibility(View.VISIBLE);
			} else {
				u_hot.setVisibility(View.GONE);
			}
		}

		if (type != 5) {
			showCategory(content.getCategory(), categoryView);
		}

		// A reward of zero or less hides the coin icon.
		if (content.getReward() > 0) {
			coinIV.setVisibility(View.VISIBLE);
		} else {
			coinIV.setVisibility(View.GONE);
		}
	}

	/**
	 * Only makes the icon visible; the category argument does not affect the result.
	 */
	private void showCategory(int category, ImageView iv) {
		iv.setVisibility(View.VISIBLE);
	}
}
