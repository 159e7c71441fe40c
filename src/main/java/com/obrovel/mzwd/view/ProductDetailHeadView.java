/*
 * Builds the header of a product detail screen: initView inflates its layout and caches child
 * views, then setContent fills name, picture, price, size, efficacy, score, star rating and
 * comment counts from a ProductDetail. The picture loads asynchronously, and when it finishes the
 * bitmap and its URI are kept so getProductBitmap and getUri can return them later. Both click
 * handlers cast the stored Context to ProductDetailActivity and call back into it, so this view
 * must be hosted by that activity.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovel.mzwd.ProductDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.ProductDetail;
import com.obrovel.mzwd.listener.AnimateFirstDisplayListener;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ProductDetailHeadView extends LinearLayout {
	
	private String TAG = "==ProductDetailHeadView==";
	
	private TextView productName;
	
	private ImageView productPic;
	
	private TextView productPrice;
	
	private TextView productSize;
	
	private RelativeLayout  productDetailLayout;
	
	private TextView productEfficacy;
	
	private TextView productScore;
	
	private ImageButton commentButton;
	
	private TextView commentNumber;
	
	private TextView commentNumber02;
	
	private RatingBar ratingbar;

	/**
	 * Kept for the click handlers, which cast it to ProductDetailActivity; any other host Context
	 * makes those taps throw ClassCastException.
	 */
	private Context mContext;
	
	public ProductDetailHeadView(Context context) {
		super(context);
		initView(context);
	}

	public ProductDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化view
	 * @param context
	 */
	private void initView(Context context)
	{
		mContext = context;
		// Inflated without a parent, so the explicit layout params set just below provide full
		// width and content-sized height.
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.head_view_product_detail, null);
		addView(rootView);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		productName = (TextView)rootView.findViewById(R.id.product_name_product_detail_activity);
		productPic = (ImageView)rootView.findViewById(R.id.product_pic_product_detail_activity);
		productPrice = (TextView)rootView.findViewById(R.id.price_product_detail);
		productSize = (TextView)rootView.findViewById(R.id.size_product_detail);
		productDetailLayout = (RelativeLayout)rootView.findViewById(R.id.product_detail_layout);
		productEfficacy = (TextView)rootView.findViewById(R.id.efficacy_product_detail);
		productScore = (TextView)rootView.findViewById(R.id.score_product_detail);
		commentNumber = (TextView)rootView.findViewById(R.id.comment_number_product_detail);
		commentNumber02 = (TextView)rootView.findViewById(R.id.comment_number02_product_detail);
		ratingbar = (RatingBar)rootView.findViewById(R.id.ratingbar_head_product_detail);
		commentButton = (ImageButton)rootView.findViewById(R.id.comment_button_product_detail);
	}
	
	/**
	 * Both stay null until the picture finishes loading, so the getters return null before that.
	 */
	private Bitmap  bitmap;
	private String  uri;
	
	public void setContent(final ProductDetail productDetail)
	{
		// A null detail leaves every field as it was.
		if(productDetail != null)
		{
			productName.setText(productDetail.getName());
			
			MZApplictation.imageLoader.displayImage(productDetail.getPic(), productPic,
					MZApplictation.picOption, new AnimateFirstDisplayListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The parent listener runs first, then the bitmap and URI are
                            // recorded; the 500 ms fade only runs when a bitmap actually arrived.
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            bitmap = loadedImage;
                            uri = imageUri;
                            LogUtil.log(TAG, imageUri);
                            if (loadedImage != null) {
                                // 动画
                                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                            }
                        }
                    });
			
			productPrice.setText("参考价："+productDetail.getPrice());
			productSize.setText("规格："+productDetail.getSize());
			productEfficacy.setText("功效："+productDetail.getEfficacy());
			productScore.setText(productDetail.getScore());
			commentNumber.setText("点评人数："+productDetail.getCommentNumber());
			commentNumber02.setText(productDetail.getCommentNumber()+"条点评");
			// The score string is parsed and halved for the star rating: "8.6" gives 4.3 stars. A
			// non-numeric score throws NumberFormatException, and a null one throws
			// NullPointerException.
			ratingbar.setRating(Float.parseFloat(productDetail.getScore())/2);
			commentButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					((ProductDetailActivity)mContext).goDianPingActivity();
				}
			});
			productDetailLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0)
				{
					((ProductDetailActivity)mContext).showProcutDetailText(productDetail.getIntroduction());
				}
			});
		}
	}
	
	public android.graphics.Bitmap getProductBitmap()
	{
		return bitmap;
	}
	
	public String getUri()
	{
		return uri;
	}
}
