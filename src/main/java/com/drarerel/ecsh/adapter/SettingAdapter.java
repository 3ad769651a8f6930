/*
 * Lists menu entries from two parallel arrays, one title and one icon per row. Rows are recycled
 * through a holder that keeps the two child views.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerel.ecsh.R;

/**
 * 设置菜单适配器. titles and icons are parallel arrays; the item count follows titles.
 */
public class SettingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] titles;
	private int[] icons;
	private int layoutResId;

	public SettingAdapter(Context context, String[] titles, int[] iconResIds, int layoutResId) {
		this.titles = titles;
		this.icons = iconResIds;
		this.layoutResId = layoutResId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// icons must be at least as long as titles, or showing a row past its end throws.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the item's root layout params
			// apply.
			convertView = mInflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.adapter_img);
			holder.txt = (TextView) convertView.findViewById(R.id.adapter_text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both child views are set on every call, so a recycled row never keeps the previous
		// entry's icon or title.
		holder.img.setImageResource(icons[position]);
		holder.txt.setText(titles[position]);
		return convertView;
	}

	/**
	 * The layout passed in must contain adapter_img and adapter_text1, or these fields stay null.
	 */
	static class ViewHolder {
		ImageView img;
		TextView txt;
	}
}
