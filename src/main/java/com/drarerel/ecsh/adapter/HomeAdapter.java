/*
 * Builds grid cells that pair a label with an icon resource, matched by position. Cells are
 * inflated once, sized to the height computed in the constructor, and reused through a ViewHolder
 * kept in the view's tag.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerel.ecsh.R;

public class HomeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] icons;
	private String[] strings;
	// Cell height: half the height left for the two rows, or wrap content when none is left.
	private int itemHeight;

	public HomeAdapter(Context context, String[] str, int[] imgId, int gridHeight) {
		strings = str;
		icons = imgId;
		// For a gridHeight of 800, each cell is 400 high. A value of 0 or less falls back to
		// WRAP_CONTENT.
		itemHeight = gridHeight > 0 ? gridHeight / 2 : AbsListView.LayoutParams.WRAP_CONTENT;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from icons alone, so strings must be at least as long, or getView fails
		// when indexing strings.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the XML root's layout params, which is why the
			// cell params are set explicitly on the next line.
			convertView = mInflater.inflate(R.layout.adapter_home_gridview, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			holder = new ViewHolder();
			holder.homeText = (TextView) convertView.findViewById(R.id.home_girdview_txt);
			holder.homeImg = (ImageView) convertView.findViewById(R.id.home_girdview_img);
			convertView.setTag(holder);
		} else {
			// A recycled view already has its height and holder, so only the text and icon are
			// rebound below.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.homeText.setText(strings[position]);
		holder.homeImg.setImageResource(icons[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView homeText;
		ImageView homeImg;
	}
}
