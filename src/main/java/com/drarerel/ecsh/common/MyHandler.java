/*
 * Base for two-column category pickers: it sizes two ListViews side by side, keeps first-level
 * rows in rs shown through adapterLv1, and a SimpleAdapter over rs2 for the second level.
 * Subclasses override loadData, which runs on loadDataThread once they start it, and setSelection.
 * setAdapter applies the saved selection and switches between single and double layouts, and
 * searchByKeyWord jumps to the first row whose name starts with the keyword.
 */
package com.drarerel.ecsh.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.adapter.Level1Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyHandler implements IHandler {
	protected View view;
	protected Context context;
	protected List<ListView> listviews;
	protected Handler dropHandler;
	protected Level1Adapter adapterLv1;
	protected SimpleAdapter adapterLv2;
	protected List<List<Map<String, Object>>> saveResults;

	protected List<Boolean> isReaded;
	protected List<Map<String, Object>> rs, rs2;
	protected String Lv1_cat_name = "cat_name";
	protected String Lv2_cat_name = "cat_name";

	protected String 
			Lv1_id_name = "cat_id",
			Lv2_id_name = "cat_id";

	protected boolean firstVisit = true;// 第一遍访问该handler

	protected int width = 0;
	protected int selected = 0;// 选定
	protected boolean isLoading = true;
	protected boolean isSingle = false;
	/**
	 * Created with each instance but not started here; a subclass starts it, and it runs the
	 * overriding loadData off the calling thread.
	 */
	protected Thread loadDataThread = new Thread(new Runnable() {
		public void run() {
			loadData();
		}
	});

	public MyHandler(Context _context, List<ListView> _listviews, Handler _dropHandler) {
		this.context = _context;
		this.listviews = _listviews;
		this.dropHandler = _dropHandler;
		// 调节列表宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Leaves a 20-pixel margin and gives each list half: a 720-pixel display gives width 700
		// and 350 per list. Needs at least two ListViews whose layout params are already set.
		width = display.getWidth() - 20;
		this.listviews.get(0).getLayoutParams().width = (width / 2);
		this.listviews.get(1).getLayoutParams().width = (width / 2);

		saveResults = new ArrayList<List<Map<String, Object>>>();
		rs2 = new ArrayList<Map<String, Object>>();
		// Binds the Lv2_cat_name field of each rs2 row to R.id.item_name; rs2 starts empty.
		adapterLv2 = new SimpleAdapter(context, rs2, R.layout.mylist_item_lv2, new String[] { Lv2_cat_name }, new int[] { R.id.item_name });
	}

	/**
	 * 初始化
	 */
	public void initSaveResults() {
		// Adds one null placeholder per first-level row; rs must be loaded first or this throws
		// NullPointerException.
		int size = this.rs.size();
		for (int i = 0; i < size; i++) {
			saveResults.add(i, null);
		}
	}

	// 设置Adatper
	public void setAdapter(View _view) {
		if (rs != null) {
			this.view = _view;
			// 第一次访问
			if (firstVisit) {
				Log.d("ecshdata", "first visit");
				firstVisit = false;
				// The first visit highlights row 0; later visits restore the row stored in
				// selected.
				this.adapterLv1.changeSelected(0);
				this.adapterLv1.notifyDataSetChanged();
				Log.d("ecshdata", "change success");
			} else {
				this.adapterLv1.changeSelected(selected);
				this.adapterLv1.notifyDataSetChanged();
			}
			if (isSingle) {
				// 单视图
				listviews.get(1).setVisibility(View.GONE);
				// Single mode hides the second list and gives the first the full width computed in
				// the constructor.
				listviews.get(0).getLayoutParams().width = (width);
			} else {
				// 双视图
				listviews.get(1).setVisibility(View.VISIBLE);
				listviews.get(0).getLayoutParams().width = (width / 2);
			}

		} else {
			Toast.makeText(context, "数据加载中,请稍后....", Toast.LENGTH_SHORT).show();
		}
	}

	public void loadData() {
	};

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public boolean searchByKeyWord(String _keyword) {
		boolean rt = false;
		if (rs != null) {
			int size = this.rs.size();
			String key = "cat_name";
			// BusHandler rows are searched by bname instead of cat_name; the check compares the
			// runtime class name, so a subclass of BusHandler still uses cat_name.
			if (this.getClass().getSimpleName().equals("BusHandler")) {
				key = "bname";
			}
			Log.d("ecshdata", "key:" + key);
			for (int i = 0; i < size; i++) {
				String cat_name = this.rs.get(i).get(key).toString();
				// Only the keyword is upper-cased, so "ab" becomes "AB" and matches "ABC" but not
				// "abc"; every row must contain the key or toString throws.
				if (cat_name.startsWith(_keyword.toUpperCase())) {
					// The first match wins; the list then scrolls to selected, which this class's
					// setSelection leaves unchanged, so it reaches the match only when a
					// subclass's setSelection stores the position.
					this.setSelection(i);
					this.listviews.get(0).setSelection(this.selected);
					this.listviews.get(0).setSelected(true);
					return true;
				}
			}
		}

		return rt;
	}
}
