/*
 * In-app browser that opens the URL from the extras and shows an optional title, falling back to
 * the app name. A WebViewClient keeps every link inside this WebView. Its page start and finish
 * callbacks toggle the loading view and refresh the previous and next buttons, which are enabled
 * only when the history allows that move. The Back key walks back through the page history first,
 * and only closes the screen with the slide-out animation when no earlier page is left.
 */
package com.obrovel.mzwd;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 应用内浏览器。extras: param_name_url 网址, param_name_title 标题(可不传)
 */
public class Browser extends BaseActivity {

	private WebView webView;
	private View loading;
	private View previousButton;
	private View nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		String url = getIntent().getStringExtra("param_name_url");
		String title = getIntent().getStringExtra("param_name_title");
		TextView titleView = (TextView) findViewById(R.id.title_browser);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.app_name);
		}

		loading = findViewById(R.id.browser_loading);
		previousButton = findViewById(R.id.buy_webview_previous_btn);
		nextButton = findViewById(R.id.buy_webview_next_btn);
		webView = (WebView) findViewById(R.id.browser_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页内打开
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
				// The history only changes once a page has loaded, so the previous and next
				// buttons are re-evaluated here.
				updateButtons();
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.browser_back:
					back();
					break;
				case R.id.buy_webview_previous_btn:
					if (webView.canGoBack()) {
						webView.goBack();
					}
					break;
				case R.id.buy_webview_next_btn:
					if (webView.canGoForward()) {
						webView.goForward();
					}
					break;
				case R.id.buy_webview_refresh_btn:
					webView.reload();
					break;
				}
			}
		};
		findViewById(R.id.browser_back).setOnClickListener(onClickListener);
		previousButton.setOnClickListener(onClickListener);
		nextButton.setOnClickListener(onClickListener);
		findViewById(R.id.buy_webview_refresh_btn).setOnClickListener(onClickListener);
		// Called before the first load, when the history is empty, so both buttons start disabled.
		updateButtons();

		// When no URL extra is given, the page simply stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void updateButtons() {
		previousButton.setEnabled(webView.canGoBack());
		nextButton.setEnabled(webView.canGoForward());
	}

	private void back() {
		finish();
		// The title-bar back button and the Back key share this exit, so both close with the same
		// animation.
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先在网页内后退,退到第一页再关闭
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				back();
			}
			// Back is consumed in both branches, so the default finish without the custom
			// animation never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
