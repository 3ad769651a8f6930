/*
 * Declares the data-access contract that DataHandlerFactory forwards to: map-based queries
 * returning a map, JSONObject or String, URL-based lookups, and close and auto-close control;
 * getRow and getAll use raw types.
 */
package com.drarerel.ecsh.common;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据处理接口
 */
public interface IDataHandler {
	public Map<String, Object> getData(Map<String, String> map);

	public String getValue(String url);

	public Map getRow(String url);

	public List getAll(String url);

	public void setAccessURL(String url);

	public JSONObject getJSONObject(Map<String, String> map);

	public String getString(Map<String, String> map);

	public boolean close();

	public void setAutoClose(boolean _autoClose);
}
