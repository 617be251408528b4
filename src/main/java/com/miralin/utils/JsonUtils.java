/*
 * Parses hard-coded JSON strings with org.json and makes no network access. getJsonDemo reads
 * fields from one sample object and logs them, and getJsonByUrl returns the messageContent value
 * of a second constant.
 */
package com.miralin.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
	public static final String URL = "http://www.tngou.net/api/area/region";

	private static final String JSON = "{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sampleuser01\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false}";
	private static final String JSON001 = "{  \"citySite\": \"1001001002001000000 \",  \"code  \":  \"\",  \"messageContent\" : \"您收到来自李明的一条成交待审核消息.\"   }";

	public void getJsonDemo() {
		JSONTokener jsonParser;
		try {
			jsonParser = new JSONTokener(JSON);// JSONTokener是json解析器
			JSONObject person = (JSONObject) jsonParser.nextValue();

			// The array and the nested object are read and discarded, but a missing key still
			// throws JSONException.
			person.getJSONArray("phone");// 获得声明的json
											// Array
											// 这里是“phone”
			// 通过key获取value
			String name = person.getString("name");
			int age = person.getInt("age");
			// 通过getJSONObject 方法获取json下面的内容
			person.getJSONObject("address");
			boolean flg = person.getBoolean("married");
			System.out.println("name:" + name + "age:" + age + "married:" + flg);
			Log.e("eeee",
					"name:" + name + "age:" + age + "married:" + flg);
		} catch (JSONException ex) {
			// Any missing key or wrongly typed value lands here and is only logged.
			Log.v("debug", "1111:" + ex.getStackTrace().toString());
		}
	}

	public String getJsonByUrl() throws JSONException {
		JSONObject object = new JSONObject(JSON001);
		// A missing key makes getString throw JSONException, which is passed to the caller.
		String name = object.getString("messageContent");
		return name;
	}
}
