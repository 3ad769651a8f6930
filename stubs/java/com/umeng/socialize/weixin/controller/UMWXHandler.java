// Stand-in for the Umeng WeChat platform handler: no WeChat SDK, so registering it does nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	public UMWXHandler(Context context, String appId) {
	}

	public void addToSocialSDK() {
	}

	public void showCompressToast(boolean show) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
