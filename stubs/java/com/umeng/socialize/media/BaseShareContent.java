// Stand-in for the Umeng per-platform share content.
package com.umeng.socialize.media;

public class BaseShareContent {
	private String title;
	private String shareContent;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	// The plain-text share sends neither the link nor the image of a platform.
	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage shareImage) {
	}
}
