// Stand-in for the Umeng share image: a drawable resource that a plain-text share does not send.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, int resId) {
	}
}
