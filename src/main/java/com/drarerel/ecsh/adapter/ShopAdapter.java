/*
 * Binds shop rows exactly like MySimpleAdapter. It differs only in the placeholder shown for
 * covers and in holding a list view reference.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.widget.ListView;

import com.drarerel.ecsh.R;

import java.util.List;
import java.util.Map;

/**
 * 商家列表适配器. Binds like MySimpleAdapter; covers show the shop placeholder until they load.
 */
public class ShopAdapter extends MySimpleAdapter {

	protected ListView mListView;

	public ShopAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		// Set after the super constructor, which binds no rows, so every later bind uses this
		// placeholder.
		imgPlaceholder = R.drawable.adapter_shopcover_placeholder;
	}

	/**
	 * Keeps the list that shows this adapter; the adapter itself does not read it.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

}
