/*
 * Hosts one WebView that loads the start page from URLUtil.getUrl, sends each link it follows
 * through URLUtil.analysis, and shows progress dialogs while pages load. When there is no network
 * at launch, it shows a notice and ends the process after four seconds. A load error swaps in a
 * bundled error page and then injects the start URL into it as a JavaScript variable. Back presses
 * go through the static goBack counter before the page's history. File chooser and camera results
 * come back in onActivityResult and are handed to the pending callbacks that chrome holds.
 */
package com.miralin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miralin.R;
import com.miralin.dialog.DialogTools;
import com.miralin.func.Chrome;
import com.miralin.utils.CodeUtils;
import com.miralin.utils.FileUtil;
import com.miralin.utils.NetWorkUtil;
import com.miralin.utils.URLUtil;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * Counts back presses. It is set to EXIT_FLAG once a press arms the exit, and a timer thread
	 * resets it to 0 one second later; it is volatile because that thread writes it.
	 */
	private static volatile int MAIN_GO_BACK_COUNT = 0;
	/**
	 * Sentinel meaning the next back press exits; counting up from 0 never reaches -1.
	 */
	private static int EXIT_FLAG = -1;
	/**
	 * Time in milliseconds of the last back press that did not arm the exit; starting at 0 makes
	 * the first press always more than a second later.
	 */
	private static long EXIT_TIME = 0l;

	WebView webView = null;
	Chrome chrome = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		if (webView == null) {
			webView = findViewById(R.id.webView);
			chrome = new Chrome(this);
			webView.setWebChromeClient(chrome);
			// Gives the view focus on touch down if it lacks it; returning false leaves the event
			// to the WebView's own handling.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
		}
		webView.setEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持javascript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);//设置适应Html5 //重点是这个设置

		// 检测网络是否可用
		if (!NetWorkUtil.isNetWorkConnected(MainActivity.this)) {
			// 网络不好时，自动结束
			DialogTools.showProgressDialog(
					MainActivity.this, "", "没有网络，请打开网络后再尝试", 4,
					true);
			// The four-second sleep matches the four seconds the notice dialog stays up before the
			// process is killed.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(4000);
						System.exit(0);
					} catch (Exception e) {
					}
				}
			}.start();
		} else {
			webView.loadUrl(URLUtil.getUrl(this));
		}

		// Both dialogs are created hidden; loadingDialog has no timer and is shown and dismissed
		// by the page callbacks, while networkDialog closes itself two seconds after each show.
		final ProgressDialog loadingDialog = DialogTools.showProgressDialog(
				MainActivity.this, "", "正在接收数据，请稍候。。。", 0, false);
		final ProgressDialog networkDialog = DialogTools
				.showProgressDialog(MainActivity.this, "", "没有网络，请打开网络。。。", 2,
						false);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The URL is loaded here only when analysis returns true; otherwise analysis has
				// already sent it to another app or rejected it. Returning true stops the WebView
				// from navigating on its own in every case.
				if (URLUtil.analysis(MainActivity.this, url)) {
					if (!NetWorkUtil.isNetWorkConnected(MainActivity.this)) {
						// 网络不好时，提示
						networkDialog.show();
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingDialog.dismiss();
				if ("file:///android_asset/404.html".equals(url)) {// 错误页加载完后再设置重试地址
					webView.loadUrl("javascript: var appdevurl='"+URLUtil.getUrl(MainActivity.this)+"';");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadingDialog.dismiss();
				// Loading the asset fires onPageFinished again with its URL, which triggers the
				// injection above.
				webView.loadUrl("file:///android_asset/404.html");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// goBack may exit the process before the next lines run; otherwise the page's
		// physicsReturn script is called and the WebView steps back in history.
		goBack(MainActivity.this);
		webView.loadUrl("javascript:physicsReturn()");
		webView.goBack();
	}

	/**
	 * 连续点击一秒内有效
	 * 
	 * @param act
	 */
	public static void goBack(Context act) {
		// Trace: the first press makes the count 1 and records EXIT_TIME. A second press within
		// 1000 ms shows the toast and sets the count to -1. A third press before the reset thread
		// restores 0 finishes the activity and exits.
		if (MAIN_GO_BACK_COUNT == EXIT_FLAG) {
			if (act != null) {
				((Activity) act).finish();
			}
			System.exit(0);
		}
		MAIN_GO_BACK_COUNT++;
		// A press more than a second after the last recorded one only refreshes EXIT_TIME, so the
		// sequence starts over.
		if (System.currentTimeMillis() - EXIT_TIME <= 1000) {// 一秒内有效
			Toast.makeText(act, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			MAIN_GO_BACK_COUNT = EXIT_FLAG;
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						MAIN_GO_BACK_COUNT = 0;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			EXIT_TIME = System.currentTimeMillis();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			// Each branch passes the result to the matching pending callback in chrome and then
			// clears it, so a later chooser can be opened.
			if (requestCode == CodeUtils.FILECHOOSER_RESULTCODE) {
				if (null == chrome.getmUploadMessage()) {
					return;
				}
				// A cancelled chooser or a missing intent gives null.
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				chrome.getmUploadMessage().onReceiveValue(result);
				chrome.setmUploadMessage(null);

			} else if (requestCode == CodeUtils.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
				if (null == chrome.getmUploadMessageForAndroid5()) {
					return;
				}
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();

				// The Android 5 callback takes an array, so a cancel sends an empty array rather
				// than null.
				if (result != null) {
					chrome.getmUploadMessageForAndroid5().onReceiveValue(
							new Uri[] { result });
				} else {
					chrome.getmUploadMessageForAndroid5().onReceiveValue(
							new Uri[] {});
				}
				chrome.setmUploadMessageForAndroid5(null);
			} else if (requestCode == CodeUtils.FILECHOOSER_RESULTCODE_FOR_CAMERA) {
				if (resultCode == RESULT_OK) {
					String path = this.chrome.getCameraPath();
					File file = new File(path);
					// When the camera wrote nothing to the path (file missing or zero length), the
					// thumbnail bitmap in the "data" extra is saved there instead.
					if (!file.exists() || file.length() <= 0) {
						if (intent != null && intent.hasExtra("data")) {
							Bitmap bitmap = intent.getParcelableExtra("data");
							FileUtil.saveBitmap(path, bitmap);
						}
					}
					file = new File(path);
					// Both callback kinds are checked, and whichever is pending gets the file URI.
					if (this.chrome.getmUploadMessage() != null) {
						this.chrome.getmUploadMessage().onReceiveValue(
								Uri.fromFile(file));
						this.chrome.setmUploadMessage(null);
					}
					if (this.chrome.getmUploadMessageForAndroid5() != null) {
						this.chrome.getmUploadMessageForAndroid5()
								.onReceiveValue(
										new Uri[] { Uri.fromFile(file) });
						this.chrome.setmUploadMessageForAndroid5(null);
					}
				} else {
					// 如果之前选择动作已经被选择了，将其设置为null 防止不能再次选择
					if (this.chrome.getmUploadMessage() != null) {
						this.chrome.getmUploadMessage().onReceiveValue(null);
						this.chrome.setmUploadMessage(null);
					}
					if (this.chrome.getmUploadMessageForAndroid5() != null) {
						this.chrome.getmUploadMessageForAndroid5()
								.onReceiveValue(null);
						this.chrome.setmUploadMessageForAndroid5(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
