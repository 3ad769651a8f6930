/*
 * Provides a do-nothing IDataHandler: every query method returns null, close reports true, and
 * setAutoClose only writes an error-level log line, leaving real behaviour to subclasses that
 * override these members.
 */
package com.drarerel.ecsh.common;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataHandler implements IDataHandler {

	/**
	 * Declared for subclasses; nothing in this class reads or writes it.
	 */
	protected Map<String, Object> mData = null;

	@Override
	public Map<String, Object> getData(Map<String, String> mapParam) {
		return null;
	}

	@Override
	public String getValue(String _url) {
		return null;
	}

	@Override
	public Map<String, Object> getRow(String _url) {
		return null;
	}

	@Override
	public List<Map<String, Object>> getAll(String _url) {
		return null;
	}

	@Override
	public void setAccessURL(String url) {
	}

	@Override
	public JSONObject getJSONObject(Map<String, String> map) {
		return null;
	}

	public String getString(Map<String, String> map) {
		return null;
	}

	public boolean close() {
		return true;
	}

	public void setAutoClose(boolean _autoClose) {
		Log.e("nimei", "执行了我的");
	}

}
