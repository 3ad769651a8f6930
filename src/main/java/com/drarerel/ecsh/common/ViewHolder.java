/*
 * Plain public holder that pairs one ImageView with one TextView.
 */
package com.drarerel.ecsh.common;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView image;
	public TextView text;
}
