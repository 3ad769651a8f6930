/*
 * Wraps one IDataHandler chosen at construction and forwards each data call (getData,
 * setAccessURL, getJSONObject, getString, close, setAutoClose) to it unchanged, so Model works
 * through the factory rather than the handler. The create methods build new handlers without
 * replacing the stored one.
 */
package com.drarerel.ecsh.common;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class DataHandlerFactory {
	public IDataHandler iDataHandler;

	public DataHandlerFactory(Context context, boolean network_state) {
		iDataHandler = this.createDataHandler(context, network_state);
	}

	/**
	 * Both branches construct RemoteDataHandler(context), so network_state does not change the
	 * type that is returned.
	 */
	public IDataHandler createDataHandler(Context context, boolean network_state) {
		if (network_state) {
			return new RemoteDataHandler(context);
		}
		return new RemoteDataHandler(context);
	}

	public Map<String, Object> getData(Map<String, String> map) {
		return iDataHandler.getData(map);
	}

	public IDataHandler createLocalDataHandler(Context context) {
		return new RemoteDataHandler(context);
	}

	public IDataHandler createRemoteDataHandler() {
		return new RemoteDataHandler();
	}

	public void setAccessURL(String url) {
		iDataHandler.setAccessURL(url);
	}

	/**
	 * 数据访问返回JSONObject
	 */
	public JSONObject getJSONObject(Map<String, String> map) {
		return iDataHandler.getJSONObject(map);
	}

	public String getString(Map<String, String> map) {
		return iDataHandler.getString(map);
	}

	public boolean close() {
		return this.iDataHandler.close();
	}

	public void setAutoClose(boolean _autoClose) {
		this.iDataHandler.setAutoClose(_autoClose);
	}
}
