/*
 * Passes rows and the from-to mapping straight to MySimpleAdapter with no image size suffix, so
 * binding and row caching follow that class.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 应用列表适配器. Uses MySimpleAdapter's binding unchanged: the icon url goes to the image view and
 * the texts to the text views.
 */
public class AppsAdapter extends MySimpleAdapter {

	public AppsAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

}
