/*
 * Decides whether the WebView should load a URL itself, returning true only then, or hand it to
 * another app through an Intent. sms: links with a body open a message to the decoded number.
 * tel:, mailto: and geo: links go to dial, send-to and view intents. appintent: links lose that
 * prefix and are viewed. Web links to hosts outside WHITE_LIST go to an external viewer, while
 * whitelisted web hosts and all other schemes stay in the WebView. getUrl builds the start page
 * address.
 */
package com.miralin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class URLUtil {
	public static final String[] WHITE_LIST = new String[] { "app-host.example",
		"baidu.com","mfang360.com","jiathis.com","zhugeio.com","zhugeapi.com"
		,"bdimg.com","cnzz.com","qiyukf.com","qbox.me","720static.com",
		"qq.com","amap.com","127.net","720yun.com","growingio.com","203.0.113.10",
		"qiyukf.nosdn.127.net"};
	public static boolean analysis(Context context, String url) {
		boolean isContinue=false;
		// A null or blank URL returns false.
		if (url == null || url.trim().length() == 0) {
			return isContinue;
		}

		if (url.startsWith("sms:")) {
			String info = url.substring(4);
			String utf8 = "";
			try {
				utf8 = URLDecoder.decode(info, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			// Example: "sms:123%3Fbody%3Dhi" decodes to "123?body=hi", giving phone "123" and
			// message "hi". An sms: link lacking "?" or "body=" falls through to the final branch
			// and returns true.
			if (utf8.indexOf("?") > -1 && utf8.indexOf("body=") > -1) {
				String phone = utf8.substring(0, utf8.indexOf("?"));
				String message = utf8.substring(utf8.indexOf("body=") + 5);
				Uri smsToUri = Uri.parse("smsto:" + phone);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", message);
				context.startActivity(mIntent);
				return isContinue;
			}
		}
		// These schemes leave isContinue false, so the WebView does not load them.
		if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:")) {
			Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL
					: url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} else if(url.startsWith("appintent:")){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url.replaceAll("appintent:", "").trim());
			intent.setData(content_url);
			context.startActivity(intent);
		}else{
			Uri uri = Uri.parse(url.trim());
			String scheme = uri.getScheme();
			if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& !isWhiteListHost(uri.getHost())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else {
				isContinue=true;
			}
		}
		
		return isContinue;
	}

	private static boolean isWhiteListHost(String host) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		for (String domain : WHITE_LIST) {
			// Matching is case-insensitive and covers subdomains: "m.app-host.example" matches,
			// but "xapp-host.example" does not, because the dot is required.
			if (h.equals(domain) || h.endsWith("." + domain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取URL带UI
	 * @param ctx
	 * @return
	 */
	public static String getUrl(Context ctx) {
		String url = "http://m.app-host.example/";
		// Appends the AndroidUtil.getUUID value and the current time in milliseconds, giving, for
		// example, ...?V=AJ0001&UI=<id>&TM=<millis>.
		return url+"?V=AJ0001&UI=" + AndroidUtil.getUUID(ctx)+"&TM="+System.currentTimeMillis();
	}
}
