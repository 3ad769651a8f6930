/*
 * Holds one static ProgressDialog: each setProgressDialog call replaces it with a new spinner
 * using the current message, and setMessage changes that message only for later dialogs.
 */
package com.drarerel.ecsh.component;

import android.app.ProgressDialog;
import android.content.Context;

public class ProDialog {
	
	private static ProgressDialog progressDialog;
	private static String message = "数据加载中..";

	public static ProgressDialog setProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}
	
	public void setMessage(String msg) {
		message = msg;
	}

}
