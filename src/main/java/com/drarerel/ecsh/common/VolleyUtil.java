/*
 * The constructor builds the shared queue and loader under a class lock the first time any
 * instance is made. showImageByNetworkImageView then hands a url to the NetworkImageView, which
 * loads it through that loader and shows the default or error picture meanwhile.
 */
package com.drarerel.ecsh.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * Loads images into NetworkImageViews. Every adapter makes its own VolleyUtil, so the request
 * queue and the image loader with its memory cache are made once per process and shared.
 */
public class VolleyUtil {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public VolleyUtil(Context context) {
		synchronized (VolleyUtil.class) {
			if (imageLoader == null) {
				// The static queue is given the application context, so no activity is held for
				// the life of the process.
				Context appContext = context.getApplicationContext();
				requestQueue = Volley.newRequestQueue(appContext);
				// 使用最大可用内存值的1 8作为缓存的大小。
				final int cacheSize = (((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE))
						.getMemoryClass() * 1024 * 1024) / 8;
				final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Row bytes times height puts each entry in the same byte unit as the
						// limit.
						return value.getRowBytes() * value.getHeight();
					}
				};
				imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
					@Override
					public void putBitmap(String key, Bitmap value) {
						lruCache.put(key, value);
					}

					@Override
					public Bitmap getBitmap(String key) {
						return lruCache.get(key);
					}
				});
			}
		}
	}

	public void showImageByNetworkImageView(String imageUrl, NetworkImageView mNetworkImageView,
			int defaultImageResId, int errorImageResId) {
		mNetworkImageView.setDefaultImageResId(defaultImageResId);
		// ImageView图片加载失败的时候显示的图片
		mNetworkImageView.setErrorImageResId(errorImageResId);
		mNetworkImageView.setTag("url");
		mNetworkImageView.setImageUrl(imageUrl, imageLoader);
	}
}
