/*
 * Checks the string JsonUtils parses from data it holds itself, and the fields its demo writes to
 * the log under tag "eeee".
 */
package com.miralin.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void samplesAreParsed() throws JSONException {
		JsonUtils json = new JsonUtils();
		assertEquals("您收到来自李明的一条成交待审核消息.", json.getJsonByUrl());
		json.getJsonDemo();
		// ShadowLog captures Log calls, so the first entry under that tag holds the concatenated
		// fields.
		assertEquals("name:sampleuser01age:100married:false", ShadowLog.getLogsForTag("eeee").get(0).msg);
	}
}
