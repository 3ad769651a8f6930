/*
 * Loads the top-level shop categories on a background thread and shows them in a single list. The
 * inherited loadDataThread calls loadData, whose rows are posted to dataHandler; that handler
 * stores them in rs, builds adapterLv1 and clears isLoading. setAdapter binds the list only once
 * rows exist, and a tap highlights the row and sends its id and name to dropHandler.
 */
package com.drarerel.ecsh.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarerel.ecsh.adapter.Level1Adapter;

import java.util.List;
import java.util.Map;

public class FoodHandler extends MyHandler implements AdapterView.OnItemClickListener {
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, so FoodHandler must
	 * be constructed on a looper thread. Loaded rows reach rs and the adapter through this handler,
	 * not from the loader thread.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			rs = (List<Map<String, Object>>) msg.obj;
			adapterLv1 = new Level1Adapter(context, rs, true);
			adapterLv1.notifyDataSetChanged();
			isLoading = false;
		}
	};

	public FoodHandler(Context _context, List<ListView> _listviews, Handler _dropHandler) {
		super(_context, _listviews, _dropHandler);

		// The thread starts before isSingle is set; isSingle is read only in setAdapter, not
		// during loading.
		loadDataThread.start();
		isSingle = true;
	}

	public void loadData() {
		// Runs on loadDataThread: select fills the model, and getList yields an empty list, never
		// null, when the reply has no "data" entry.
		Model m = new Model(context, true);
		m.select(new PostData().add("m", "ShopCategory").add("parent_id", "1"));
		dataHandler.obtainMessage(0, m.getList()).sendToTarget();
	}

	// 设置Adatper
	public void setAdapter(View _view) {
		super.setAdapter(_view);
		if (rs != null && rs.size() > 0) {
			listviews.get(0).setAdapter(adapterLv1);
			listviews.get(0).setOnItemClickListener(this);

			listviews.get(0).setSelection(selected);
			listviews.get(0).setSelected(true);

			listviews.get(1).setAdapter(adapterLv2);
		} else {
			Toast.makeText(context, "数据加载中,请稍后....", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Message msg = new Message();

		setSelection(position);
		// 载入二级分类
		Map<String, Object> map = rs.get(position);
		// arg1 carries the id of the view stored by setAdapter, so setAdapter must have run first;
		// cat_id must hold an integer string or parseInt throws.
		msg.arg1 = view.getId();
		msg.arg2 = Integer.parseInt(map.get("cat_id").toString());
		msg.obj = map.get("cat_name").toString();

		dropHandler.sendMessage(msg);
	}

	/**
	 * Keeps selected in step with the highlighted row; setAdapter and searchByKeyWord read
	 * selected afterwards.
	 */
	public void setSelection(int position) {
		adapterLv1.changeSelected(position);
		adapterLv1.notifyDataSetChanged();
		selected = position;
	}
}
