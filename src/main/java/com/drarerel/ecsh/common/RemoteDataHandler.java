/*
 * getString copies the caller's fields and adds the user id and token when someone is logged in,
 * plus city and location, none replacing a field the caller set. It posts them as a URL-encoded
 * UTF-8 form and returns the body of a 200 answer. getData parses that body as a JSON object and
 * converts it with Common.FastjsonObjectToMap. Session values come through the context when one
 * was given, else from Session's no-argument getters. The target is the url from setAccessURL when
 * set, else Common.getAccessUrl().
 */
package com.drarerel.ecsh.common;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the request fields as a form to the API and reads its JSON answer. Every failure gives
 * null, which Model treats as no data. Blocking: call it from a worker thread.
 */
public class RemoteDataHandler extends DataHandler {
	// 连接与读取超时（毫秒）
	static final int TIMEOUT = 10000;
	private Context mContext;
	/**
	 * While null, Common.getAccessUrl() is read at each request.
	 */
	private String accessUrl = null;

	public RemoteDataHandler(Context context) {
		mContext = context;
	}

	public RemoteDataHandler() {
	}

	@Override
	public Map<String, Object> getData(Map<String, String> map) {
		String body = getString(map);
		if (body == null) {
			return null;
		}
		try {
			JSONObject o = JSON.parseObject(body);
			// A null parse result and a parse failure both give null, the same as a failed
			// request.
			return o == null ? null : Common.FastjsonObjectToMap(o, null);
		} catch (Exception e) {
			Log.i("ecsh", "数据格式错误：" + body);
			return null;
		}
	}

	/**
	 * The raw answer, or null when the request fails.
	 */
	@Override
	public String getString(Map<String, String> map) {
		// The caller's map is reused by list screens, so the added fields go into a copy.
		Map<String, String> params = new HashMap<String, String>(map);
		UserInfo user = mContext != null ? Session.getUserInfo(mContext) : Session.getUserInfo();
		if (user != null) {
			// addDefault never overwrites, so a caller that passes its own userid or token keeps
			// it.
			addDefault(params, "userid", user.getUid());
			addDefault(params, "token", user.getToken());
		}
		addDefault(params, "city_id", mContext != null ? Session.getCityId(mContext) : Session.getCityId());
		addDefault(params, "lat", String.valueOf(mContext != null ? Session.getLat(mContext) : Session.getLat()));
		addDefault(params, "lng", String.valueOf(mContext != null ? Session.getLon(mContext) : Session.getLon()));
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Field order in the body follows the HashMap, not the caller's order.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are percent-encoded as UTF-8 with spaces as "+", so "a b&c"
				// becomes "a+b%26c"; a null value is sent as an empty string.
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] data = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(accessUrl != null ? accessUrl : Common.getAccessUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known beforehand, so it streams with a fixed Content-Length
			// instead of being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(conn);
		} catch (Exception e) {
			// IOException, or NetworkOnMainThreadException when called on the UI thread.
			Log.i("ecsh", "请求失败：" + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, after read has taken the whole body.
				conn.disconnect();
			}
		}
	}

	/**
	 * Applies to this handler only.
	 */
	@Override
	public void setAccessURL(String url) {
		// Passing null goes back to the shared url.
		accessUrl = url;
	}

	private static void addDefault(Map<String, String> params, String key, String value) {
		if (!params.containsKey(key)) {
			params.put(key, value);
		}
	}

	/**
	 * The body of a 200 answer as UTF-8 text; any other status throws.
	 */
	static String read(HttpURLConnection conn) throws IOException {
		// Any status other than 200, including other 2xx codes, throws; getString turns this into
		// null, and SimplePost passes it on.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
