/*
 * Writes each text field as a part, then each file streamed from disk in 4096-byte chunks, then
 * the closing boundary. The answer is read with RemoteDataHandler.read, which throws on any status
 * but 200. The body must parse as a JSON object, which is converted with
 * Common.FastjsonObjectToMap.
 */
package com.drarerel.ecsh.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarerel.ecsh.model.FormFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Uploads text fields and files as multipart/form-data and returns the JSON answer as a map.
 * Blocking; never returns null: a failed request or an answer that is not JSON throws IOException.
 */
public class SimplePost {
	public static Map<String, Object> post(String url, Map<String, String> params, List<FormFile> files)
			throws IOException {
		// The timestamp makes the boundary differ from one request to the next.
		String boundary = "----ecsh" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(RemoteDataHandler.TIMEOUT);
			conn.setReadTimeout(RemoteDataHandler.TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Each part is the boundary line, its headers, a blank line, then the content and
				// CRLF; a null value gives an empty part.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			for (FormFile file : files) {
				// File parts carry the file's parameter name, file name and content type in their
				// headers, and its raw bytes follow.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
						+ "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getFile());
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing "--" marks the last boundary and ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			String body = RemoteDataHandler.read(conn);
			JSONObject o;
			try {
				o = JSON.parseObject(body);
			} catch (Exception e) {
				o = null;
			}
			if (o == null) {
				throw new IOException("not JSON: " + body);
			}
			return Common.FastjsonObjectToMap(o, null);
		} finally {
			conn.disconnect();
		}
	}
}
