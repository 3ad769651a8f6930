/*
 * Looks up the three views of the top bar once in the given root and exposes them as public
 * fields, so callers fill and wire them directly.
 */
package com.drarerel.ecsh.component;

import android.view.View;
import android.widget.TextView;

import com.drarerel.ecsh.R;

/**
 * 顶部菜单栏：标题、左侧返回、右侧按钮
 * 
 * The views are looked up in the given root, so the root must hold the header layout.
 */
public class TopMenuHeader {

	public TextView topMenuTitle;

	public View topMenuLeft;

	public TextView topMenuRight;

	public TopMenuHeader(View root) {
		topMenuTitle = (TextView) root.findViewById(R.id.top_menu_title);
		topMenuLeft = root.findViewById(R.id.top_menu_left);
		topMenuRight = (TextView) root.findViewById(R.id.top_menu_right);
	}
}
