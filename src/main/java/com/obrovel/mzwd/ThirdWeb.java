/*
 * Runs a Weibo or QQ OAuth authorization inside a WebView, and hands the result to the site or to
 * a local cache. The static loginFlag decides the provider, the page title and what happens
 * afterwards, so callers must set it before this activity starts. onCreate loads the provider's
 * authorize page, and the WebViewClient watches for the site's callback URLs. login then reads the
 * "code" parameter and chains asynchronous utility calls: access token, then the QQ openid, then
 * the user profile, then an AsyncTask that caches the binding or calls the site's login or bind
 * endpoint. Results leave through static fields, Login.user and setResult(1), and every path ends
 * by finishing the activity.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.utils.EncryptUtil;
import cn.hers.android.constant.utils.HttpUtil;
import cn.hers.android.constant.utils.QqCallback;
import cn.hers.android.constant.utils.QqUtil;
import cn.hers.android.constant.utils.WeiboCallback;
import cn.hers.android.constant.utils.WeiboUtil;

import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.util.StatusUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//通过webview来进行第三方登录的授权
public class ThirdWeb extends BaseActivity {
	/**
	 * Values compared against loginFlag; onCreate maps them to a provider and login maps them to
	 * one of four flows.
	 */
	public static final int WEIBO_LOGIN=1;//新浪微博登录标记
	public static final int WEIBO_BINDING=2;//绑定新浪微博标记
	public static final int QQ_LOGIN=3;//qq登录标记
	public static final int QQ_BINDING=4;//绑定qq标记
	public static final int WEIBO_SHARE=7;//新浪微博分享标记
	public static final int QQ_SHARE=8;//qq分享标记
	public static final int WEIBO_ONLY_SHARE=9;//新浪微博仅分享标记
	/**
	 * Read in onCreate and login. A value matching none of the constants keeps the title "登录",
	 * loads no page and makes login do nothing.
	 */
	public static int loginFlag;//当前是什么登录的标记
	/**
	 * Set to 10 when a Weibo share-only or binding flow succeeds. Being static and never reset
	 * here, it keeps that value across activity instances.
	 */
	public  static int WEIBO_SUCCESS=0;
	 /**
	  * Holds the Weibo screen name from the last successful share-only or binding flow, or the
	  * name BindWeibo got back from the site.
	  */
	 public static String WEIBO_USERNAME="";
	 /**
	  * Holds the QQ nickname from the last bind or share flow whose profile reply had ret "0".
	  */
	 public static String QQ_NICKNAME="";
	private WebView mWebview;
	private String mFirstUrl="";
	/**
	 * Stays -1 until BindWeibo returns: 0 means bound, 1 means already bound to another account,
	 * -1 means failure. onPostExecute of the binding flow reads it.
	 */
	public int weibo_bindStatus=-1;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders these calls, so the UI
	 * thread sees the final value.
	 */
	private boolean isSuccess;
	/**
	 * Stops a second callback URL from starting another token chain. Only the QQ_LOGIN and
	 * WEIBO_LOGIN paths set it back to false, so the other flows run login at most once per
	 * activity.
	 */
	private boolean isLogin;
	/**
	 * onPageStarted sets this to false for callback URLs, so onPageFinished leaves the loading
	 * indicator up while the login chain is still running.
	 */
	private boolean isHide=true;
	 //保持默认行为的WebChromeClient
		private class HomeWebChromeClient extends WebChromeClient {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}
		}
		
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_web);
		String barTitle="登录";
		// The four Weibo flags share one title and the three QQ flags share another; any other
		// flag keeps the generic title.
		if(loginFlag==WEIBO_ONLY_SHARE||loginFlag==WEIBO_LOGIN||loginFlag==WEIBO_BINDING||loginFlag==WEIBO_SHARE){
			barTitle="微博登录";
		}else if(loginFlag==QQ_LOGIN||loginFlag==QQ_BINDING||loginFlag==QQ_SHARE){
			barTitle="QQ登录";
		}
		TextView title=(TextView) findViewById(R.id.third_title);
		title.setText(barTitle);
		Button third_back=(Button) findViewById(R.id.third_back);
		third_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ThirdWeb.this.finish();				
			}
		});
		mWebview=(WebView) findViewById(R.id.third_webview);
		// Cookies are cleared only for non-QQ flags, so the Weibo authorize page asks for
		// credentials again instead of reusing a stored session. createInstance must run before
		// getInstance().sync() can be called.
		if(!(loginFlag==QQ_LOGIN||loginFlag==QQ_BINDING||loginFlag==QQ_SHARE)){
			CookieSyncManager .createInstance (this);  
	         CookieManager  cookieManager  =  CookieManager.getInstance();
	        cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();  
	         CookieSyncManager .getInstance().sync();  
		}
		
		WebSettings settings=mWebview.getSettings();
		// JavaScript is switched on for every page this WebView loads; the annotation on onCreate
		// silences the lint warning about it.
		settings.setJavaScriptEnabled(true);
		mWebview.setWebChromeClient(new HomeWebChromeClient());
		mWebview.setWebViewClient(new WebViewClient(){
			 @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    		  // Returning true for either callback prefix stops the WebView from
				    		  // loading that page. Both prefixes go to the same login method,
				    		  // which branches on loginFlag and not on the URL.
				    		  boolean isOveride=false;
	                    
		                 if ( url.startsWith("http://bbs.site.example/api/callback.php")){
		                	 mWebview.stopLoading();
		                	login(url);
		                	isOveride=true;
		                	 
		                 }
		                 if(url.startsWith("http://bbs.site.example/xwb.php")){
		                	 mWebview.stopLoading();
		                	 login(url);
		                	 isOveride=true;
		                 }
		                 return isOveride;
	            }
			 @Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isHide=true;
				 if ( url.startsWith("http://bbs.site.example/api/callback.php")){
               	 isHide=false;
               	login(url);
               	
               	 
                }
                if(url.startsWith("http://bbs.site.example/xwb.php")){
					isHide=false;
               	 login(url);
               	 
                }
				 // The indicator is shown on every page start and hidden in onPageFinished unless
				 // the page was a callback; loadShow and loadHide are inherited methods.
				 loadShow();//加载数据
			}
			 @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				 if(isHide)loadHide();//隐藏加载过程
			}
		
		});
		if(loginFlag==QQ_LOGIN||loginFlag==QQ_BINDING||loginFlag==QQ_SHARE){
		// Asks QQ for an authorization code (response_type=code) that will come back on the
		// redirect URI. The one-argument URLEncoder.encode uses the platform default charset.
		String loginurl="https://graph.qq.com/oauth2.0/authorize"
			+"?response_type=code&scope=add_one_blog"
			+"&client_id="+QqUtil.QQ_APP_KEY
			+"&redirect_uri="+URLEncoder.encode(QqUtil.CALLBACK_URL)
			+"&with_offical_account=1&display=mobile";	
		Log.e("[loginurl]", loginurl);
		mWebview.loadUrl(loginurl);
		}
		if(loginFlag==WEIBO_ONLY_SHARE||loginFlag==WEIBO_LOGIN||loginFlag==WEIBO_BINDING||loginFlag==WEIBO_SHARE){
			// Weibo authorize request built the same way: the code comes back to
			// WeiboUtil.CALLBACK_URL and is handled by login.
			String loginurl="https://api.weibo.com/oauth2/authorize?"
			+"client_id="+WeiboUtil.WEIBO_APP_KEY
			+"&redirect_uri="+URLEncoder.encode(WeiboUtil.CALLBACK_URL)
			+"&response_type=code&with_offical_account=1&display=mobile";
			Log.e("[loginurl]", loginurl);
			mWebview.loadUrl(loginurl);
		}
		
	}
	//登录处理
	private void login(String url){                 	
		// First call wins. isLogin is set before any network work, so a second call made while the
		// chain is running falls through every branch without doing anything.
		if(!isLogin){
         	isLogin=true;
          	 // The bind and share flows for QQ never contact the site; they only cache the token,
          	 // openid and nickname through StatusUtil.
          	 if (loginFlag ==QQ_BINDING||loginFlag==QQ_SHARE) {
      			Log.e("url", url);
      			String code=Uri.parse(url).getQueryParameter("code");
      			Log.e("code", code);
				QqUtil.getAccessToken(code, new QqCallback() {					
					@Override
					public void previous() {
						loadShow();
					}					
					@Override
					public void finish(final String jsonString) {
						try {
							// The token reply is form-encoded and the code assumes the token comes
							// first and the expiry second. For example,
							// "access_token=abc&expires_in=3600" gives accessToken "abc" and
							// qq_expires_in "3600".
							String[] spilts=jsonString.split("&");
							final String accessToken=spilts[0].split("=")[1];
							final String qq_expires_in=spilts[1].split("=")[1];
							QqUtil.getOpenId(accessToken, new QqCallback() {								
								@Override
								public void previous() {}								
								@Override
								public void finish(final String jsonString) {
									Log.e("getOpenId", jsonString);
									try{
										// The openid reply wraps a JSON object in other text, so
										// the code takes everything from the first "{" through the
										// first "}". For example, 'callback(
										// {"client_id":"x","openid":"y"} );' becomes
										// '{"client_id":"x","openid":"y"}', which only works
										// because the object has no nested braces.
										String s=jsonString.substring(jsonString.indexOf("{"), jsonString.indexOf("}")+1);
										//解析出OpenID
										final String qq_openid=new JSONObject(s).getString("openid");
										//使用accesstoken和openid获取QQ用户信息
										QqUtil.showUserById(qq_openid,"",accessToken,new QqCallback() {
											
											@Override
											public void previous() {}
											
											@Override
											public void finish(final String jsonString) {
												// The AsyncTask moves the JSON work and caching off
												// the callback thread and brings the outcome back on
												// the UI thread. The Drawable result is always null.
												new AsyncTask<Void, Void, Drawable>() {
										               private String message="授权失败...";
										               String nickname = "";
													@Override
													protected Drawable doInBackground(Void... arg0) {
														Log.e("showUserById",jsonString);
											               try {
											            	   JSONObject jsonObject =new JSONObject(jsonString);
											            	   // When ret is not "0" the cache entry is still
											            	   // written, with an empty nickname, but isSuccess
											            	   // stays false, so onPostExecute reports failure.
											            	   if(jsonObject.getString("ret").equals("0")){
																   isSuccess=true;
																   nickname=jsonObject.getString("nickname");
																   QQ_NICKNAME=nickname;
															   }
															   JSONObject cachjson=new JSONObject();
															   try {
																	cachjson.put("qq_nickname", nickname);
																	cachjson.put("access_token", accessToken);
																	cachjson.put("qq_openid", qq_openid);
																	cachjson.put("expires_in", qq_expires_in);
																	// The binding time is stored in whole seconds, so
																	// 12345 ms becomes "12".
																	cachjson.put("binging_time", String.valueOf(System.currentTimeMillis() / 1000));
																	StatusUtil.cacheQQ(cachjson.toString());
																} catch (JSONException e1) {
																	e1.printStackTrace();
																}
															   
														} catch (JSONException e) {
															e.printStackTrace();
														}
											           
														return null;
													}
													@Override
										   			protected void onPostExecute(Drawable result) {
										   				super.onPostExecute(result);
										   				if(isSuccess){
										   					Toast.makeText(ThirdWeb.this, "绑定成功", Toast.LENGTH_SHORT).show();
										   					ThirdWeb.this.finish();
										   				}else {
												 			// message is never reassigned on this path, so the
												 			// default failure text is always the one shown.
												 			loginFail(message);
												 		}
										   				
										   			}
												}.execute();
											}
										});
									} catch (Exception e){
										// Any problem with the openid reply ends here, including a
										// missing brace, which makes substring throw.
										loginFail();
			                             //第三方平台登陆授权过期或失败
			                    	}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							loginFail();
						}
					}
          	 });
          }
          //QQ登路
          if(loginFlag == QQ_LOGIN){
              //取得access_token
              	String code=Uri.parse(url).getQueryParameter("code");
				QqUtil.getAccessToken(code, new QqCallback() {
					@Override
					public void previous() {loadShow();}
					@Override
					public void finish(String jsonString) {
						try{
							// Login needs only the token; the expiry is dropped here, unlike in
							// the bind path.
							final String accessToken=jsonString.split("&")[0].split("=")[1];
							QqUtil.getOpenId(accessToken, new QqCallback() {								
								@Override
								public void previous() {}								
								@Override
								public void finish(String jsonString) {
									try{
										String s=jsonString.substring(jsonString.indexOf("{"), jsonString.indexOf("}")+1);
										//解析出OpenID
										final String openid=new JSONObject(s).getString("openid");
										//使用accesstoken和openid获取QQ用户信息
										QqUtil.showUserById(openid, "", accessToken, new QqCallback() {
											
											@Override
											public void previous() {}
											
											@Override
											public void finish(final String jsonString) {
												new AsyncTask<Void, Void, Drawable>() {
										               private String message="授权失败...";

													@Override
													protected Drawable doInBackground(Void... arg0) {
														// The same brace extraction as for the openid,
														// applied to the profile reply to get the nickname.
														String s=jsonString.substring(jsonString.indexOf("{"), jsonString.indexOf("}")+1);
														try {
																String nickname=new JSONObject(s).getString("nickname");
																Map<String,String> params=new HashMap<String, String>();
																// The login request carries an MD5 of the openid
																// followed by the mobile key, together with the
																// token and nickname.
																String md5=EncryptUtil.md5(openid+ "YOUR_MOBILE_KEY");
																params.put("type", "qq");
																params.put("openid", openid);
																params.put("nickname", nickname);
																params.put("token", accessToken);
																params.put("md5", md5);
																// HttpUtil.get returns the body directly, so this
																// blocking call sits in doInBackground. Status "0"
																// turns the reply into Login.user; any other status
																// supplies the message shown to the user.
																String content=HttpUtil.get("http://ask.site.example/mobile/login", params, null);
																Log.e("[-QQ--content-]", content);
																JSONObject jsonObject2=new JSONObject(content);
																String status=jsonObject2.getString("status");
																if("0".equals(status)){
																	isSuccess=true;
														               Login.user=new User(jsonObject2);
																}else{
																	message=jsonObject2.getString("message");
												                }	
														} catch (JSONException e) {
															e.printStackTrace();
														}
			                    	        			// Lets a later callback start a new attempt once
			                    	        			// this one has finished, whether it succeeded or
			                    	        			// failed.
			                    	        			isLogin=false;
														return null;
													}
													
													@Override
										   			protected void onPostExecute(Drawable result) {
										   				super.onPostExecute(result);
										   				if(isSuccess){
							 			    	        	Toast.makeText(ThirdWeb.this, "登录成功", Toast.LENGTH_SHORT).show();
							 			    	        	// Result code 1 tells the launching activity that a
							 			    	        	// user is now logged in.
							 			    	        	ThirdWeb.this.setResult(1);
															ThirdWeb.this.finish();
							 			    	        }else {
												 			loginFail(message);
												 		}
										   				
										   			}
												}.execute();
											}
										});
									} catch (Exception e){
			                    	    // Resets the guard before failing, as the success path
			                    	    // does.
			                    	    isLogin=false;
			                              loginFail();
			                     
			                    	}
								}
							});
						}catch (Exception e){
			                    	    isLogin=false;
			                              loginFail();
			                    	}
					}					
          	 });
          }
          //新浪微博+分享登路
          if (loginFlag ==WEIBO_ONLY_SHARE) {
      			// Share-only Weibo: no site call; the token and screen name are only cached for
      			// later sharing.
      			Log.e("url", ""+url);
      			String code=Uri.parse(url).getQueryParameter("code");
				WeiboUtil.getAccessToken(code, new WeiboCallback() {
					@Override
					public void previous() {}
					@Override
					public void finish(String content) {
						try {
							// The Weibo token reply is JSON holding uid, expires_in and
							// access_token. The token goes into the static WeiboUtil.OAUTH_TOKEN,
							// which showUserById and BindWeibo then read.
							JSONObject jsonObject=new JSONObject(content);
							final String uid=jsonObject.getString("uid");
							final String expires_in=jsonObject.getString("expires_in");
							WeiboUtil.OAUTH_TOKEN=jsonObject.getString("access_token");
							WeiboUtil.showUserById(uid, WeiboUtil.OAUTH_TOKEN,new WeiboCallback() {	
								@Override
								public void previous() {}
								@Override
								public void finish(final String jsonString) {
									new AsyncTask<Void, Void, Drawable>() {
										@Override
										protected Drawable doInBackground(Void... arg0) {
										try {
											
											Log.e("[--微博-showUserById-----]", jsonString);
											JSONObject jsonObject=new JSONObject(jsonString);
											WEIBO_USERNAME=jsonObject.getString("screen_name");
											JSONObject cachjson=new JSONObject();
											   try {
													cachjson.put("screen_name", WEIBO_USERNAME);
													cachjson.put("expires_in", expires_in);
													cachjson.put("access_token", WeiboUtil.OAUTH_TOKEN);
													cachjson.put("binging_time", String.valueOf(System.currentTimeMillis() / 1000));
													StatusUtil.cacheWeibo(cachjson.toString());
													// Success is recorded only after cacheWeibo returns
													// without a JSONException; any earlier exception
													// leaves isSuccess false.
													isSuccess=true;
													WEIBO_SUCCESS=10;
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
										} catch (Exception e) {
											e.printStackTrace();
										}

											return null;
										}

										@Override
							   			protected void onPostExecute(Drawable result) {
							   				super.onPostExecute(result);
							   				// Success shows a toast and closes; failure shows the
							   				// generic message and closes.
							   				if(isSuccess){
							   					Toast.makeText(ThirdWeb.this, "绑定成功", Toast.LENGTH_SHORT).show();
							   					ThirdWeb.this.finish();
							   				}else if(!isSuccess){
									 			loginFail();
									 			ThirdWeb.this.finish();
									 		}
							   				
							   			}
									}.execute();
								}
							}); 
						} catch (Exception e) {
							e.printStackTrace();
							loginFail();
						}
					}
				}); 
          }
			//微博绑定
          if (loginFlag ==WEIBO_BINDING||loginFlag ==WEIBO_SHARE) {
      			Log.e("url", ""+url);
      			String code=Uri.parse(url).getQueryParameter("code");
				WeiboUtil.getAccessToken(code, new WeiboCallback() {
					@Override
					public void previous() {}
					@Override
					public void finish(String content) {
						try {
							JSONObject jsonObject=new JSONObject(content);
							final String uid=jsonObject.getString("uid");
							WeiboUtil.OAUTH_TOKEN=jsonObject.getString("access_token");
							WeiboUtil.showUserById(uid, WeiboUtil.OAUTH_TOKEN,new WeiboCallback() {	
								@Override
								public void previous() {

								}
								@Override
								public void finish(final String jsonString) {
									new AsyncTask<Void, Void, Drawable>() {
										 
										@Override
										protected Drawable doInBackground(Void... arg0) {
										try {
											// BindWeibo makes a blocking request, so it runs here
											// in doInBackground. The screen name is read only when
											// the bind returned 0, and it replaces the name
											// BindWeibo stored.
											weibo_bindStatus=BindWeibo(uid);
											//获取微博名称
											if(weibo_bindStatus==0){
												JSONObject jsonObjcet=new JSONObject(jsonString);
												Log.e("[--微博-showUserById-----]", jsonObjcet.toString());
												WEIBO_USERNAME=jsonObjcet.getString("screen_name");
											try {
												isSuccess=true;
												WEIBO_SUCCESS=10;
											} catch (Exception e) {
												e.printStackTrace();
											}
											}
										}catch (Exception e) {
											e.printStackTrace();
										}

											return null;
										}

										@Override
							   			protected void onPostExecute(Drawable result) {
							   				super.onPostExecute(result);
							   			// Three outcomes: 0 shows a toast and closes, 1 shows a
							   			// dialog and closes only after the user acknowledges it,
							   			// and anything else (-1) falls through to the generic
							   			// failure.
							   			if(weibo_bindStatus==0){
							   					Toast.makeText(ThirdWeb.this, "绑定成功", Toast.LENGTH_SHORT).show();
							   					ThirdWeb.this.finish();
							   				}else if(weibo_bindStatus==1){
							   					new AlertDialog.Builder(ThirdWeb.this).setTitle("          账号不能重复绑定")
							   					.setMessage("您当前的新浪微博账号已经绑定了本站的账号，您可以解除绑定或者换一个账号。")
												.setPositiveButton("我知道了", new  DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													ThirdWeb.this.finish();
												}
											}).show();
							   				}
							   				else if(!isSuccess){
									 			loginFail();
									 			ThirdWeb.this.finish();
									 		}
							   				
							   			}
									}.execute();
								}
							}); 
						} catch (Exception e) {
							e.printStackTrace();
							loginFail();
						}
					}
				}); 
          }
          //新浪微博使用原有账号登录
          if (loginFlag ==WEIBO_LOGIN) {
        	  Log.e("sina_login-url--", ""+url);
      			String code=Uri.parse(url).getQueryParameter("code");
				WeiboUtil.getAccessToken(code, new WeiboCallback() {
					@Override
					public void previous() {}
					@Override
					public void finish(String content) {
						try {
							JSONObject jsonObject=new JSONObject(content);
							final String uid=jsonObject.getString("uid");
							WeiboUtil.OAUTH_TOKEN=jsonObject.getString("access_token");
							WeiboUtil.showUserById(uid, WeiboUtil.OAUTH_TOKEN,new WeiboCallback() {									
								@Override
								public void previous() {}
								@Override
								public void finish(final String jsonString) {
									  Log.e("--showUserById--", ""+jsonString);
									new AsyncTask<Void, Void, Drawable>() {
										  private String message="授权失败...";
										@Override
										protected Drawable doInBackground(Void... arg0) {
										try {
												JSONObject jsonObject = new JSONObject(jsonString);
												String uname=jsonObject.getString("screen_name");
												// The site is contacted only when both uid and
												// screen_name are non-empty. Otherwise isSuccess
												// stays false and the default message is shown.
												if(uid != null && !"".equals(uid) && uname != null && !"".equals(uname)){
													String content=null;
													Map<String,String> params=new HashMap<String, String>();
													params.put("mod", "logging");
													params.put("action", "login");
													params.put("sina_uid", uid);
													params.put("username", uname);
													params.put("auth", WeiboUtil.OAUTH_TOKEN);
													params.put("secret", WeiboUtil.WEIBO_SECRET_KEY);
													params.put("type", "sina");
													// The signature is computed over the map before
													// "sign" is added, so it covers mod, action,
													// sina_uid, username, auth, secret and type, but not
													// itself.
													String sign = EncryptUtil.getSign(params, "YOUR_MOBILE_KEY");
													params.put("sign", sign);
													content=HttpUtil.get("http://bbs.site.example/mobile_member.php", params, null);													
													// A null body skips parsing and leaves isSuccess
													// false, so the default message is shown.
													if(content != null){
													Log.e("sina_Exception", content);
													JSONObject jsonObject2=new JSONObject(content);
													String status=jsonObject2.getString("status");
													if("0".equals(status)){
														isSuccess=true;
														   Login.user = new User(jsonObject2);
													}else{
														message=jsonObject2.getString("message");
								                     }
													}													
												} 
												} catch (Exception e) {
													  Log.e("--sina_Exception-", e.toString());
													e.printStackTrace();
												}
			                    	        // Resets the guard after the background work, whatever
			                    	        // the outcome.
			                    	        isLogin=false;
											return null;
										}

										@Override
							   			protected void onPostExecute(Drawable result) {
							   				super.onPostExecute(result);
							   			   if(isSuccess){
				 			    	        	Toast.makeText(ThirdWeb.this, "登录成功", Toast.LENGTH_SHORT).show();
				 			    	        	ThirdWeb.this.setResult(1);
												ThirdWeb.this.finish();
				 			    	        }else {
								 			loginFail(message);
								 		}
							   				
							   			}
									}.execute();
								}
							}); 
						} catch (Exception e) {
							e.printStackTrace();
							loginFail();
						}
					}
				});           
          }
		}
	}
	/**
	 * Generic failure: hides the indicator, shows the default text and closes. The try/catch makes
	 * sure the toast and finish still run if loadHide throws.
	 */
	private void loginFail(){
		try{
			loadHide();
		} catch(Exception e){
			e.printStackTrace();
		}
		Toast t=Toast.makeText(this, "授权失败...", Toast.LENGTH_SHORT);
		t.show();
		
		ThirdWeb.this.finish();
	}
	/**
	 * Shows the caller's message, usually one from the server, and closes the activity.
	 */
	private void loginFail(String message){
		try{
			loadShow();
		} catch(Exception e){
			e.printStackTrace();
		}
		Toast t=Toast.makeText(this, message, Toast.LENGTH_SHORT);
		t.show();
		ThirdWeb.this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rslt=true;	
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//如果当前是第一个页面，则关闭activity，否则后退到上一级
			if(mWebview!=null && mFirstUrl.equals(mWebview.getOriginalUrl())){
				finish(); //直接关闭activity
			}else{
				mWebview.goBack();
			}
		}else{
			rslt=super.onKeyDown(keyCode, event);
		}
		 return rslt;
	}
	/**
	 * Asks the site to link the Weibo uid to the current account and returns the reply as 0
	 * (bound, and WEIBO_USERNAME set from the reply's name), 1 (already bound elsewhere) or -1
	 * (other status or unparseable JSON). The call is blocking, so callers must run it off the UI
	 * thread.
	 */
	public int BindWeibo(String uid) {
		Map<String, String> params = new HashMap<String, String>();
		int bindStatus=-1;
		params.put("mod", "xwbbind");
		params.put("action", "add");
		params.put("sina_uid", uid);
		params.put("token", WeiboUtil.OAUTH_TOKEN);
		params.put("tsecret", WeiboUtil.WEIBO_SECRET_KEY);
		// The params map is used only to compute the signature. The request itself carries the
		// same values, unencoded, in the query string, and passes null params to HttpUtil.get.
		String sign=EncryptUtil.getSign(params, "YOUR_MOBILE_KEY");
		String url="http://bbs.site.example/mobile_member.php"+"?mod=xwbbind&action=add&sina_uid="+uid+"&token="+WeiboUtil.OAUTH_TOKEN
				+"&tsecret="+WeiboUtil.WEIBO_SECRET_KEY+"&sign="+sign;
		String content=HttpUtil.get(url, null, null);
		Log.e("____________________________________", content);
		try {
			JSONObject obj=new JSONObject(content);
			if("0".equals(obj.getString("status"))){
				String name=obj.getString("name");
				bindStatus=0;
			    WEIBO_USERNAME=name;
			}else if("1".equals(obj.getString("status"))){
				bindStatus=1;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bindStatus;
	}
	/**
	 * Closes the activity when the view with id android.R.id.button1 is clicked; clicks on other
	 * ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			ThirdWeb.this.finish();
			break;

		}
	}
}
