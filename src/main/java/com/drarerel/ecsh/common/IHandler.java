/*
 * Contract for list handlers such as MyHandler: bind to a view, select a row, search by keyword
 * and report loading state.
 */
package com.drarerel.ecsh.common;

import android.view.View;

public interface IHandler {
	public boolean searchByKeyWord(String keyword);
	public void setAdapter(View _view);
	public void setSelection(int position);
	public boolean isLoading();
}
