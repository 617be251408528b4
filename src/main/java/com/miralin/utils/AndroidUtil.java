/*
 * Returns a random per-install identifier kept in private SharedPreferences.
 */
package com.miralin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AndroidUtil {
	/**
	 * 本次安装的唯一标识，首次生成后保存，以后每次启动都相同
	 */
	public static String getUUID(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("miralin", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit() writes synchronously, so the value is stored before it is returned.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
