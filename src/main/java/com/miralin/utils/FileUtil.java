/*
 * Writes a Bitmap as a JPEG file; write errors are printed, not passed on.
 */
package com.miralin.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * 把图片保存为 path 处的 jpg 文件
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
