// Stand-in for the Umeng share platform names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * There are fewer constants here than in Umeng's enum, which also has platforms such as EMAIL.
	 */
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, TENCENT, SMS
}
