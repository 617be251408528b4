/*
 * Connects a WebView's file-input requests to other activities. It stores the page's callback,
 * then has the given Activity start either a camera capture or a document picker for a result. The
 * CodeUtils request codes separate the older-API picker, the newer-API picker and the camera. The
 * getters expose the waiting callback and the chosen camera path to whatever handles that result.
 */
package com.miralin.func;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.miralin.utils.CodeUtils;

import java.io.File;

/**
 * 处理网页的文件上传：选择文件或拍照
 */
public class Chrome extends WebChromeClient {

	/**
	 * Launches the picker or camera, so results come back to this Activity; also supplies the
	 * cache directory for photos.
	 */
	private Activity activity;
	/**
	 * Set by the older overload and the newer one fills the field below; a new request overwrites
	 * any earlier callback not yet answered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessageForAndroid5;
	/**
	 * Null until the first camera request; each capture gets a new name.
	 */
	private String cameraPath;

	public Chrome(Activity activity) {
		this.activity = activity;
	}

	// Android 5.0 及以上
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Stored before launching so the callback is present when the result returns.
		mUploadMessageForAndroid5 = filePathCallback;
		if (fileChooserParams.isCaptureEnabled()) {
			openCamera();
		} else {
			openFile(CodeUtils.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
		}
		// Returning true tells WebView this client has taken the request and will call
		// filePathCallback.
		return true;
	}

	// Android 5.0 以下
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		if (!TextUtils.isEmpty(capture)) {
			openCamera();
		} else {
			openFile(CodeUtils.FILECHOOSER_RESULTCODE);
		}
	}

	private void openFile(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(intent, requestCode);
	}

	// 相机返回缩略图，由 MainActivity 保存到 cameraPath
	private void openCamera() {
		// Only a path is recorded here; no file is created yet.
		cameraPath = new File(activity.getCacheDir(),
				System.currentTimeMillis() + ".jpg").getPath();
		// The same camera request code is used whichever callback is waiting.
		activity.startActivityForResult(new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE),
				CodeUtils.FILECHOOSER_RESULTCODE_FOR_CAMERA);
	}

	public ValueCallback<Uri> getmUploadMessage() {
		return mUploadMessage;
	}

	public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
		this.mUploadMessage = mUploadMessage;
	}

	public ValueCallback<Uri[]> getmUploadMessageForAndroid5() {
		return mUploadMessageForAndroid5;
	}

	public void setmUploadMessageForAndroid5(
			ValueCallback<Uri[]> mUploadMessageForAndroid5) {
		this.mUploadMessageForAndroid5 = mUploadMessageForAndroid5;
	}

	public String getCameraPath() {
		return cameraPath;
	}
}
