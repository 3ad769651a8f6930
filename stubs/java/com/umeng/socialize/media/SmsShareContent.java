// Stand-in for the Umeng SMS share content.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
