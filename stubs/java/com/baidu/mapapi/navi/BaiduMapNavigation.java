// Stand-in for Baidu navigation: hands both points to an installed map app by ACTION_VIEW.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
				.appendQueryParameter("origin", "latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName)
				.appendQueryParameter("destination", "latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude + "|name:" + para.endName)
				.appendQueryParameter("mode", "driving").build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new BaiduMapAppNotSupportNaviException("no map app handles " + uri);
		}
		context.startActivity(intent);
	}

	public static void getLatestBaiduMapApp(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://map.baidu.com/")));
		} catch (ActivityNotFoundException e) {
			// No browser: nothing to open.
		}
	}
}
