/*
 * Fetches server data through DataHandlerFactory and reads it back as typed values. select and
 * insert store the reply map in mData; the getters then read keys such as data, count, status,
 * info, p and listRows from mData, or from a map the caller passes, with a default when a key is
 * missing. select and getJSONObject check for status -1 and pass the info message to authError.
 * The class is Observable so update can notify observers, and the nested DatabaseHelper and Table
 * hold local SQLite setup.
 */
package com.drarerel.ecsh.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class Model extends Observable {
	protected Context mContext;
	protected DataHandlerFactory mDataHandlerFactory;
	// 数据获取方式 是否有网络 默认为有网络
	protected boolean mNetworkState = true;
	/**
	 * Last reply from select or insert; null until one of them runs, which makes the map-reading
	 * getters return their defaults.
	 */
	Map<String, Object> mData = null;

	public Model() {
	}

	/**
	 * The factory is created only here; the no-argument constructor leaves it null, so select,
	 * insert, setAccessURL, getString, close and setAutoClose need this constructor or a subclass
	 * that sets mDataHandlerFactory.
	 */
	public Model(Context context, boolean network_state) {
		mContext = context;
		mNetworkState = network_state;
		mDataHandlerFactory = new DataHandlerFactory(mContext, mNetworkState);
	}

	// 初始化
	public void updateData() {
		// The module name comes from the runtime class, so a subclass OrderModel sends m=Order.
		// The page sent is the current p plus one: with no prior data this sends p=1 and
		// listRows=20, and after a reply with p "2" it sends p=3.
		this.select(new PostData().add("m", this.getClass().getSimpleName().replace("Model", "")).add("p",
				"" + (this.getPage(null) + 1)).add("listRows", this.getListRows(null).toString()));

	}

	// 带菜单的初始化参数
	public void updateData(PostData postData) {
		// Keeps any caller-supplied m and listRows, but p is always overwritten with the next page
		// number.
		if (postData.isNull("m"))
			postData.add("m", this.getClass().getSimpleName().replace("Model", ""));
		if (postData.isNull("listRows"))
			postData.add("listRows", this.getListRows(null).toString());
		postData.add("p", (this.getPage(null) + 1) + "");
		this.select(postData);
	}

	// 显示
	public Map<String, Object> select(PostData postData) {
		// Replaces mData before the status check, so the check and the getters below read this
		// reply.
		mData = mDataHandlerFactory.getData(postData.getMap());
		// 判断权限
		this.authError();
		return this.getData();
	}

	/**
	 * 验证权限
	 */
	private void authError() {
		// 判断权限
		if (this.getStatus() == -1) {
			// Default message, replaced by the reply's info text when that is non-empty.
			String msg = "您的登录已超时或者该账号已被禁用，请重新登录";
			if (!this.getInfo().equals(""))
				msg = this.getInfo();
			this.authError(msg);
		}
	}

	private void authError(String _msg) {
	}

	// 增加
	public Map<String, Object> insert(PostData postData) {
		mData = mDataHandlerFactory.getData(postData.getMap());
		return this.getData();
	}

	// 获取
	public Map<String, Object> getData(Map<String, Object> _data) {
		return mData;
	}

	// 获取
	public Map<String, Object> getData() {
		return this.getData(null);
	}

	/**
	 * 获取列表
	 * 
	 * @param _data
	 * @param save
	 */
	public List<Map<String, Object>> getList(Map<String, Object> _data, String save) {
		// A non-null _data argument takes precedence over mData; the same rule holds for every
		// getter here that takes a map.
		Map<String, Object> data = _data != null ? _data : mData;
		List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
		if (data != null && data.get(save) != null) {
			// The value is cast without checking, so a non-list under this key fails with
			// ClassCastException; a missing key returns a new empty list, never null.
			rs = (List<Map<String, Object>>) data.get(save);
			Log.d("ecsh", save + ".size() is: " + rs.size());
		} else {
			Log.d("ecsh", save + " is null");
		}
		return rs;
	}

	/**
	 * 获取列表
	 */
	public List<Map<String, Object>> getList() {
		return getList(null, "data");
	}

	/**
	 * 获取列表
	 * 
	 * @param save
	 */
	public List<Map<String, Object>> getListByKey(String save) {
		return getList(null, save);
	}

	/** 获取数量 */
	public int getCount(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		Integer st = 0;
		if (data != null && data.get("count") != null) {
			// Values are parsed from their string form, so "12" and 12 both give 12; a non-numeric
			// value throws NumberFormatException.
			st = Integer.parseInt(data.get("count").toString());
		}
		return st;
	}

	/** 获取数量 */
	public int getCount() {
		return this.getCount(null);
	}

	/** 获取简介 */
	public String getIntro(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		String status = "";
		if (data != null && data.get("intro") != null) {
			status = data.get("intro").toString();
		}
		return status;
	}

	/** 获取简介 */
	public String getIntro() {
		return this.getIntro(null);
	}

	/** 获取消息 */
	public String getInfo(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		String status = "";
		if (data != null && data.get("info") != null) {
			status = data.get("info").toString();
		}
		return status;
	}

	/** 获取消息 */
	public String getInfo() {
		return this.getInfo(null);
	}

	/** 获取状态 */
	public int getStatus(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		Integer status = 0;
		if (data != null && data.get("status") != null) {
			status = Integer.parseInt(data.get("status").toString());
		}
		return status;
	}

	/** 获取状态 */
	public int getStatus() {
		return this.getStatus(null);
	}

	/** 获取每页行数 */
	public Integer getListRows(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		// Defaults to 20 rows per page when the reply carries no listRows.
		Integer listRows = 20;
		if (data != null && data.get("listRows") != null) {
			listRows = Integer.parseInt(data.get("listRows").toString());
		}
		return listRows;
	}

	/** 获取每页行数 */
	public int getListRows() {
		return this.getListRows(null);
	}

	/**
	 * 获取页号
	 * 
	 * @param _data
	 */
	public int getPage(Map<String, Object> _data) {
		Map<String, Object> data = _data != null ? _data : mData;
		// 0 means no page loaded yet; updateData sends this value plus one.
		Integer st = 0;
		if (data != null && data.get("p") != null) {
			st = Integer.parseInt(data.get("p").toString());
		}
		return st;
	}

	/**
	 * 获取数据
	 * 
	 * @param save
	 */
	public Object get(String save) {
		// Reads mData directly with no fallback, so select or insert must have stored a reply
		// first.
		return mData.get(save) != null ? mData.get(save) : null;
	}

	/**
	 * 获取页号
	 */
	public int getPage() {
		return this.getPage(null);
	}

	/**
	 * Marks the Observable changed first; notifyObservers only notifies when the changed flag is
	 * set.
	 */
	public void update() {
		setChanged();
		notifyObservers();
	}

	/**
	 * 设置访问链接
	 * 
	 * @param url
	 */
	public void setAccessURL(String url) {
		mDataHandlerFactory.setAccessURL(url);
	}

	/**
	 * 获取Val
	 */
	public String getVal(Map<String, Object> _data, String save) {
		Map<String, Object> data = _data != null ? _data : mData;
		String status = "";
		if (data != null && data.get(save) != null) {
			status = data.get(save).toString();
		}
		return status;
	}

	/**
	 * 获取Val
	 */
	public String getVal(String save) {
		return this.getVal(null, save);
	}

	/**
	 * 获取JSONObject
	 * 
	 * @param post
	 */
	public JSONObject getJSONObject(PostData post) {
		// A parse failure and a null parse result both reach the fallback object built below, so
		// callers never get null.
		JSONObject o = null;
		String str = "";
		try {
			str = this.getString(post);
			Log.i("ecsh", "原始数据：" + str);
			o = JSON.parseObject(str);
		} catch (JSONException e) {
			Log.i("ecsh", "异常:" + str);
		}
		// 判断是否为空
		if (o != null) {
			// 判断权限
			if ("-1".equals(o.getString("status"))) {
				this.authError(o.getString("info"));
			}
		} else {
			o = new JSONObject();
			// The fallback uses status "0", the same value getStatus returns when status is
			// missing.
			o.put("status", "0");
			o.put("info", "数据获取错误，请重试");
		}
		return o;
	}

	/**
	 * 数据访问返回String
	 * 
	 * @param post
	 */
	public String getString(PostData post) {
		// Passes the live PostData map to the factory without copying it.
		return mDataHandlerFactory.getString(post.getMap());
	}

	public boolean close() {
		return this.mDataHandlerFactory.close();
	}

	public void setAutoClose(boolean _autoClose) {
		this.mDataHandlerFactory.setAutoClose(_autoClose);
	}

	/**
	 * 本地缓存辅助类
	 * 
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The first constructor uses this name and records context and version; the second uses
		 * the caller's name and leaves context null and verCode 0.
		 */
		private static String DATABASE_NAME = "test.db3"; // 数据库名
		Context context;
		int verCode;

		public DatabaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, version);
			this.context = context;
			this.verCode = version;
		}

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * 创建数据库表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when SQLite creates the database file and executes each string in order;
			// getTableString returns an empty array, so no statement runs.
			String[] sql = Table.getTableString();
			Log.i("madan", "创建数据库");
			for (int i = 0; i < sql.length; i++) {
				Log.i("madan", "SQL语句：" + sql[i]);
				db.execSQL(sql[i]);
			}
		}

		/**
		 * 升级表结构
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	/**
	 * 本地操作表
	 */
	public static class Table {
		private static String _prefix = "xxxxx";

		/**
		 * 获取表结构,用于建表
		 */
		public static String[] getTableString() {
			// An empty array, so DatabaseHelper.onCreate executes nothing.
			return new String[0];
		}

		/**
		 * 获取表结构升级
		 * 
		 * @param version
		 */
		public static String[] getUpgradeSQLString(int version) {
			// Returns null rather than an empty array; callers must check before iterating.
			return null;
		}

		/**
		 * 获取表字段
		 * 
		 * @param module
		 */
		public static Object getFieldsByModuleName(String module) {

			// Chains module name to table name to fields; with the empty lookup maps below this
			// yields an empty map for any module.
			return getFieldsByTbName(getTbNameByModule(module));
		}

		public static Object getFieldsByTbName(String tbName) {
			Map<String, String[]> map = new HashMap<String, String[]>();
			return map;
		}

		/**
		 * 获取表的主键
		 * 
		 * @param tbName
		 */
		public static String getPkName(String tbName) {
			Map<String, String> pkName = new HashMap<String, String>();
			// The map is created empty on every call, so this returns "" for every table name.
			return pkName.get(tbName) == null ? "" : pkName.get(tbName).toString();
		}

		/** 获取模块对应的表名 */
		public static String getTbNameByModule(String module) {
			Map<String, String> map = new HashMap<String, String>();
			return map.get(module) == null ? "" : map.get(module).toString();
		}

		/** 降序升序 */
		public static String getSortByModule(String module) {
			Map<String, String> sort = new HashMap<String, String>();
			// Returns null, not "", when no sort is found, unlike the lookups above; with an empty
			// map that is every module.
			return sort.get(module) != null ? sort.get(module) : null;
		}

		/** 获取表名组 */
		public static String[] getTableNames() {
			return new String[0];
		}
	}
}
