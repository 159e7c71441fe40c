/*
 * Shows a swipeable viewer over a list of image URLs and can save the current image to a local
 * folder. onCreate copies the URL array, in order, into a list for the touchgallery
 * UrlPagerAdapter. It keeps a one-based "n/total" label in step through the adapter's item-change
 * callback. The download button reads the pager's current index back out of the same array.
 * downLoadImage derives a file name, stops if that file exists, and otherwise streams the HTTP
 * body to disk on an AsyncTask. The result is shown as a toast on the UI thread.
 */
package com.obrovel.mzwd;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovel.mzwd.util.Constant;
import com.obrovel.mzwd.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * Pages through the image URLs passed in the "urls" extra, starting at index "item" (default 0).
 * The download button saves the picture shown.
 */
public class GalleryUrlActivity extends Activity {

	private final String TAG="==GalleryUrlActivity==";
	/**
	 * Kept as an array alongside the list because the download handler indexes it directly with
	 * the pager position. Both hold the same order, so index n means the same URL in each.
	 */
	String[] urls;
	int item;
	
	private GalleryViewPager mViewPager;
	private TextView pageNumber;
	List<String> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		urls = getIntent().getStringArrayExtra("urls");
		item = getIntent().getIntExtra("item", 0);
		items = new ArrayList<String>();
		Collections.addAll(items, urls);
		
		// set title page number
		pageNumber = (TextView) findViewById(R.id.page_number_gallery);
		// Page labels are one-based: a start index of 0 with five URLs shows "1/5".
		pageNumber.setText((item + 1) + "/" + items.size());
		// set the gallery adapter
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		// listen page change
		pagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentPosition) {
						pageNumber.setText((currentPosition + 1) + "/"
								+ items.size());
					}
				});

		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// use 3 - depending on your needs
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// Called after setAdapter, so the pager already has pages when it is moved to the starting
		// index.
		mViewPager.setCurrentItem(item);
		
		// back button
		findViewById(R.id.back_gallery).setOnClickListener(
			new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					back();
				}
			});
		
		findViewById(R.id.image_down_load_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pager's current position selects the URL, which matches the page on screen
				// because urls and items share one order.
				downLoadImage( urls[mViewPager.getCurrentItem()]);
			}
		});
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	private void downLoadImage(String url) {
		// A null or empty URL does nothing and gives no feedback.
		if(!TextUtils.isEmpty(url)){
			// 下载文件保存的地方
			final String savefileName=Constant.IMAGE_DOWN_DIR +"/mzwd_"+ url.substring(url.lastIndexOf("/")+1,url.length());
			LogUtil.log(TAG+"[savefileName]", savefileName);
			final File bitmapFile = new File(savefileName); 
			// Only the file name is checked, so two URLs that share a last segment map to the same
			// file, and the second counts as already saved.
			if(bitmapFile.exists()){
				Toast.makeText(GalleryUrlActivity.this, "该图片亲已经下载过了~"+savefileName, Toast.LENGTH_LONG).show();
			}else{
				// 判断保存目录是否存在，若不存在，创建
				File parentFile = bitmapFile.getParentFile();
				if(!parentFile.exists()){
					// Missing parent folders are created on the main thread before the task
					// starts, so the background code can create the file directly.
					parentFile.mkdirs();
				}
				AsyncTask<String,Integer,Boolean> task=new AsyncTask<String, Integer, Boolean>() {
	
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					@Override
					protected void onProgressUpdate(Integer... values) {
						// Progress values are only logged; no view shows them.
						LogUtil.log(TAG, values[0]+"%");
						super.onProgressUpdate(values);
					}
	
					@Override
					protected Boolean doInBackground(String... params) {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpUriRequest = new HttpGet(params[0]);
	
						try {
							HttpResponse httpResponse = httpClient.execute(httpUriRequest);
							// Only status 200 writes a file. Any other code is shown as a bare
							// number in a toast, and the task returns false.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								InputStream is = null;
								FileOutputStream fileOutputStream = null;
								try {
									HttpEntity entity = httpResponse.getEntity();
	
									is = entity.getContent();
									long fileSize = entity.getContentLength();
	
									float progress = 0;
									if (is != null) {
										bitmapFile.createNewFile();
										fileOutputStream = new FileOutputStream(
												bitmapFile);
										byte[] buf = new byte[1024];
										int ch = -1;
	
										while ((ch = is.read(buf)) != -1) {
											fileOutputStream.write(buf, 0, ch);
											progress += ch;
											// Progress is a float, so the division is not
											// truncated. For example, 512 of 2048 bytes gives 0.25
											// × 100 = 25. getContentLength is -1 when the server
											// sends no length, which makes the logged value
											// negative.
											int percentage = (int) ((progress / fileSize) * 100);
											publishProgress(percentage);
										}
										fileOutputStream.flush();
										// The finally block below still closes both streams before
										// this true reaches onPostExecute.
										return true;
									}
								} catch (Exception e) {
									// A partial file is removed on error. Otherwise the exists
									// check above would report it as already downloaded on the
									// next tap.
									bitmapFile.delete();
									e.printStackTrace();
								} finally {
									try {
										if (is != null) {
											is.close();
										}
	
										if (fileOutputStream != null) {
											fileOutputStream.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							} else {
								// Toast 只能在主线程显示
								final int statusCode = httpResponse.getStatusLine().getStatusCode();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												statusCode + "",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Reached for a non-200 status, a null content stream, or any caught
						// exception. All of these are reported as a failed save.
						return false;
					}
	
					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the UI thread, so the toasts can be shown directly here, unlike
						// the status-code toast above.
						if(result){
							Toast.makeText(getApplicationContext(), "保存成功~"+savefileName, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), "保存失败~", Toast.LENGTH_LONG).show();
						}
					}
					
				};
				
				
				// The URL becomes params[0] in doInBackground. The target file is captured from
				// the enclosing method instead.
				task.execute(url);
			}
		}
	}

	// 返回
	private void back() {
		finish();
		// Set right after finish, so the closing transition uses the platform fade animations.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
