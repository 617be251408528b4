/*
 * Request codes that tell apart the chooser, Android 5 chooser and camera results in
 * onActivityResult.
 */
package com.miralin.utils;

public class CodeUtils {
	public static final  int FILECHOOSER_RESULTCODE = 1;
	public static final  int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
	public static final  int FILECHOOSER_RESULTCODE_FOR_CAMERA = 3;  
}
