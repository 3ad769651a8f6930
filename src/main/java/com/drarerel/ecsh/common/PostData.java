/*
 * Builds request parameters as a chainable string map that Model passes on to the data handler.
 */
package com.drarerel.ecsh.common;

import java.util.HashMap;
import java.util.Map;

public class PostData {
	// 数据存贮
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * 设置数据
	 * 
	 * @param map
	 */
	public PostData setMap(Map<String, String> map) {
		// A null map is ignored; otherwise the given map itself becomes the backing store, so
		// later add calls change the caller's map.
		if (map != null) {
			this.map = map;
		}
		return this;
	}

	public PostData add(String key, String value) {
		map.put(key, value);
		return this;
	}

	/** Map是否为空 */
	public boolean isEmpty(String key) {
		// Ignores key and reports whether the whole map is empty.
		return map.isEmpty();
	}

	/** 选定键是否为空 */
	public boolean isNull(String key) {
		// True both for a missing key and for a key mapped to null.
		return map.get(key) == null;
	}

	/** 删除参数 */
	public void remove(String key) {
		if (!isNull(key))
			map.remove(key);
	}

	/** 获取参数 */
	public Map<String, String> getMap() {
		return map;
	}

	public void clear() {
		map.clear();
	}
}
