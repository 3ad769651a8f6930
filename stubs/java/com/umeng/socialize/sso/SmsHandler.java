// Stand-in for the Umeng SMS platform handler: registering it does nothing.
package com.umeng.socialize.sso;

public class SmsHandler {
	public void addToSocialSDK() {
	}
}
