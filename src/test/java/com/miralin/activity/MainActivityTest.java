/*
 * Robolectric tests launch MainActivity through its launch intent and check its behaviour: the
 * home URL it loads, the no-network dialog and delayed exit, how its WebViewClient sends links to
 * other apps or to the WebView, the loading and error pages, the back key, the options menu and
 * the file-chooser round trip through Chrome. Helpers read state through shadows: the WebView's
 * last loaded URL, the latest dialog and the next started activity. ExitTrap swaps System.exit for
 * an exception and a latch so the JVM keeps running, and cleanUp removes it and dismisses leftover
 * dialogs after each test.
 */
package com.miralin.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebViewClient;

import com.miralin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected start of the home URL; the install id follows UI=.
	 */
	private static final String HOME = "http://m.app-host.example/?V=AJ0001&UI=";

	/** 拦截 System.exit，记下是否退出，不让测试 JVM 结束 */
	private static class ExitTrap extends SecurityManager {
		/**
		 * Reaches zero on the first exit attempt, from any thread.
		 */
		final CountDownLatch exited = new CountDownLatch(1);

		/**
		 * Empty, so every other permission check passes, including removing this manager in
		 * cleanUp.
		 */
		@Override public void checkPermission(Permission perm) {
		}

		@Override public void checkExit(int status) {
			exited.countDown();
			// Throwing stops the exit; the exception reaches the thread that called System.exit.
			throw new SecurityException("System.exit(" + status + ")");
		}
	}

	/** DialogTools 的线程稍后才关闭对话框：先在此关掉，免得影响下一个测试 */
	@After
	public void cleanUp() {
		// Cleared first so a later test runs without an exit trap.
		System.setSecurityManager(null);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	private static ExitTrap trapExit() {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		return trap;
	}

	/** 像桌面图标那样启动 MainActivity */
	private static MainActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.miralin");
		// setup() drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private static void offline() {
		// With no active network info, the connectivity check reports no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static ProgressDialog latestDialog() {
		// The cast assumes the latest dialog is a ProgressDialog.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(ProgressDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static String lastLoaded(MainActivity activity) {
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	private static WebViewClient client(MainActivity activity) {
		return shadowOf(activity.webView).getWebViewClient();
	}

	/**
	 * Chrome reads only isCaptureEnabled, which picks the camera (true) or the picker (false).
	 */
	private static FileChooserParams params(boolean capture) {
		return new FileChooserParams() {
			@Override public int getMode() { return MODE_OPEN; }
			@Override public String[] getAcceptTypes() { return new String[] { "" }; }
			@Override public boolean isCaptureEnabled() { return capture; }
			@Override public CharSequence getTitle() { return null; }
			@Override public String getFilenameHint() { return null; }
			@Override public Intent createIntent() { return null; }
		};
	}

	@Test
	public void onlineStartLoadsHomeWithTheSameIdEachLaunch() {
		String first = lastLoaded(start());
		System.out.println("MainActivity 加载了 " + first);
		// UI= is followed by a 36-character UUID string, then TM= and digits.
		assertTrue(first, first.matches("http://m\\.app-host\\.example/\\?V=AJ0001&UI=[-0-9a-f]{36}&TM=\\d+"));
		String second = lastLoaded(start());
		// Everything from &TM= onward is dropped, so only the id must match between launches.
		assertEquals(first.replaceAll("&TM=.*", ""), second.replaceAll("&TM=.*", ""));
	}

	@Test
	public void offlineStartShowsNoNetworkLoadsNothingAndExitsAfterFourSeconds() throws Exception {
		// Installed before launch so the later exit is caught.
		ExitTrap trap = trapExit();
		offline();
		MainActivity activity = start();
		assertTrue(latestDialog().isShowing());
		assertEquals("没有网络，请打开网络后再尝试", message(latestDialog()));
		assertNull(lastLoaded(activity));
		// No exit within the first 3 s, then one within the next 3 s: the exit falls between 3 and
		// 6 s.
		assertFalse(trap.exited.await(3, SECONDS));
		assertTrue(trap.exited.await(3, SECONDS));
	}

	private static Intent tap(MainActivity activity, String url) {
		// True means the client handled the URL itself; the result is null when no activity was
		// started.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linkTapsOpenThePhonesAppsAndEmptyOnesDoNothing() {
		MainActivity activity = start();
		// The number moves into smsto: and the URL-encoded body is decoded into the sms_body
		// extra.
		Intent sms = tap(activity, "sms:10086?body=%E4%BD%A0%E5%A5%BD");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));
		// body 不是问号后的第一个参数
		Intent later = tap(activity, "sms:10086?x=1&body=hi");
		assertEquals("smsto:10086", later.getDataString());
		assertEquals("hi", later.getStringExtra("sms_body"));
		assertEquals(Intent.ACTION_DIAL, tap(activity, "tel:10086").getAction());
		Intent mail = tap(activity, "mailto:a@b.example");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.example", mail.getDataString());
		assertEquals(Intent.ACTION_VIEW, tap(activity, "geo:0,0?q=a").getAction());
		Intent open = tap(activity, "appintent:https://other.example/a");
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://other.example/a", open.getDataString());
		// 只是以白名单域名结尾的主机不在白名单内
		Intent browser = tap(activity, "https://notqq.com/b");
		// A host outside the whitelist opens in an outside app with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://notqq.com/b", browser.getDataString());
		// A blank URL is still reported handled but starts nothing, and the home page stays
		// loaded.
		assertNull(tap(activity, " "));
		assertTrue(lastLoaded(activity).startsWith(HOME));
	}

	@Test
	public void whiteListLinksLoadInTheWebViewOnlyWhenOnline() {
		MainActivity activity = start();
		// Whitelisted hosts load inside the WebView, so no activity starts.
		assertNull(tap(activity, "https://news.qq.com/a"));
		assertEquals("https://news.qq.com/a", lastLoaded(activity));
		offline();
		// Offline, nothing new loads and a dialog appears instead.
		assertNull(tap(activity, "http://app-host.example/b"));
		assertEquals("https://news.qq.com/a", lastLoaded(activity));
		assertTrue(latestDialog().isShowing());
		assertEquals("没有网络，请打开网络。。。", message(latestDialog()));
	}

	@Test
	public void loadingDialogShowsWhileAPageLoads() {
		MainActivity activity = start();
		// Page events are called directly on the client rather than waiting for a real load.
		client(activity).onPageStarted(activity.webView, "http://m.app-host.example/", null);
		ProgressDialog loading = latestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在接收数据，请稍候。。。", message(loading));
		client(activity).onPageFinished(activity.webView, "http://m.app-host.example/");
		assertFalse(loading.isShowing());
	}

	@Test
	public void loadErrorShowsThe404PageWithTheHomeUrl() throws IOException {
		MainActivity activity = start();
		// A host-lookup failure switches the WebView to the bundled 404 page.
		client(activity).onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "", "http://m.app-host.example/");
		assertEquals("file:///android_asset/404.html", lastLoaded(activity));
		client(activity).onPageFinished(activity.webView, "file:///android_asset/404.html");
		// When that page finishes, the client injects the home URL as appdevurl, and the page's
		// script navigates to it.
		assertTrue(lastLoaded(activity).startsWith("javascript: var appdevurl='" + HOME));
		try (Scanner page = new Scanner(activity.getAssets().open("404.html"), "UTF-8")) {
			// The \A delimiter makes the whole asset one token.
			assertTrue(page.useDelimiter("\\A").next().contains("location.href=appdevurl"));
		}
	}

	@Test
	public void backKeyReturnsThenWarnsThenExits() {
		ExitTrap trap = trapExit();
		MainActivity activity = start();
		// With history present, the first press calls the page's physicsReturn hook and goes back
		// once, with no toast.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals("javascript:physicsReturn()", lastLoaded(activity));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The second press only warns; the third finishes the activity and calls System.exit,
		// which the trap turns into a SecurityException.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		try {
			activity.onBackPressed();
			fail("第三次返回应退出程序");
		} catch (SecurityException expected) {
		}
		assertTrue(activity.isFinishing());
		// A count of zero proves exit was attempted.
		assertEquals(0, trap.exited.getCount());
	}

	@Test
	public void optionsMenuHoldsTheSettingsItemAndHandlesIt() {
		MainActivity activity = start();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle());
		// True means the activity reported the item as handled.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
	}

	private static void answer(MainActivity activity, String action, int resultCode, Intent data) {
		// Takes the most recent startActivityForResult, checks its action, then delivers the given
		// result to the activity.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
	}

	@Test
	public void pickedFileReachesThePage() {
		MainActivity activity = start();
		Uri picked = Uri.parse("content://docs/1");
		Uri[][] files = new Uri[1][];
		// An array cell lets the lambda record the value the page receives.
		activity.chrome.onShowFileChooser(activity.webView, value -> files[0] = value, params(false));
		answer(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, files[0]);
		Uri[] file = new Uri[1];
		// The older overload with empty capture opens the picker and answers with a single Uri.
		activity.chrome.openFileChooser(value -> file[0] = value, "", "");
		answer(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, file[0]);
	}

	@Test
	public void cancelledChoiceGivesThePageAnEmptyAnswer() {
		MainActivity activity = start();
		List<Uri[]> answers = new ArrayList<>();
		ValueCallback<Uri[]> page = answers::add;
		activity.chrome.onShowFileChooser(activity.webView, page, params(false));
		answer(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);
		activity.chrome.onShowFileChooser(activity.webView, page, params(true));
		answer(activity, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
		// Each cancel answers its callback once: the picker with an empty array, the camera with
		// null.
		assertEquals(2, answers.size());
		assertEquals(0, answers.get(0).length);
		assertNull(answers.get(1));
	}

	@Test
	public void cameraThumbnailIsSavedAndReachesThePage() {
		MainActivity activity = start();
		Uri[][] files = new Uri[1][];
		activity.chrome.onShowFileChooser(activity.webView, value -> files[0] = value, params(true));
		Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Camera results carry the thumbnail in the "data" extra.
		answer(activity, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK,
				new Intent().putExtra("data", thumbnail));
		File photo = new File(activity.chrome.getCameraPath());
		// A non-empty file shows the bitmap was written at the path Chrome chose.
		assertTrue(photo.length() > 0);
		// The page receives a file Uri for that saved photo.
		assertArrayEquals(new Uri[] { Uri.fromFile(photo) }, files[0]);
	}
}
