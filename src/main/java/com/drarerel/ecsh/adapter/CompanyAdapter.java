/*
 * Adds nothing to MySimpleAdapter; it passes every constructor argument, the optional extra ones
 * included, straight through.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class CompanyAdapter extends MySimpleAdapter {

	public CompanyAdapter(Context context,
			List<? extends Map<String, Object>> data, int resource,
			String[] from, int[] to, String... param) {
		super(context, data, resource, from, to, param);
	}

}
