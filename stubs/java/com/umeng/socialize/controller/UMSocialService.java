// Stand-in for the Umeng share service: holds the content and shares it as text through the system chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();
	private BaseShareContent weiXinContent;
	private BaseShareContent smsContent;
	private String shareContent;
	private String appWebSite;

	public void setShareMedia(BaseShareContent media) {
		// Only the WeiXin title and the SMS text reach the plain-text share.
		if (media instanceof WeiXinShareContent) {
			weiXinContent = media;
		} else if (media instanceof SmsShareContent) {
			smsContent = media;
		}
	}

	public void setShareImage(UMImage image) {
		// A plain-text share carries no image.
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setAppWebSite(SHARE_MEDIA media, String url) {
		// Every platform shares the same text here, so a per-platform site is not kept.
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		String text;
		if (shareContent != null) {
			text = appWebSite != null ? shareContent + " " + appWebSite : shareContent;
		} else {
			text = smsContent != null ? smsContent.getShareContent() : appWebSite;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (weiXinContent != null && weiXinContent.getTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, weiXinContent.getTitle());
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
