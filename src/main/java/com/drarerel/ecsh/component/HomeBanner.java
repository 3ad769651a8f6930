/*
 * Rotates a banner ImageView through the "image" entries of data. autoSwitch starts a Timer that
 * posts runnableUi to mainHandler every 3000 ms. runnableUi takes the path at index, advances
 * index and passes the path to setViewImage, which loads it through AsyncImageLoader.
 * banner_image, data and mainHandler must be set before autoSwitch.
 */
package com.drarerel.ecsh.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.drarerel.ecsh.adapter.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeBanner {
	public ImageView banner_image;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private AsyncImageLoader imageLoader;
	private Context context;
	private Handler mainHandler;
	private int index = 0;

	public HomeBanner(Context _context, View v) {
		this.context = _context;
		this.imageLoader = new AsyncImageLoader();
	}


	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// Wraps past the end: with three images, index runs 0, 1, 2, then 3 becomes 0. data
			// must not be empty, since get(0) would throw.
			index = index > data.size() - 1 ? 0 : index;
			// Runs on mainHandler's thread, so only that thread changes index; each "image" value
			// must be non-null for toString.
			String path = data.get(index++).get("image").toString();
			setViewImage(context, banner_image, path);
		}
	};

	/**
	 * The Timer thread only posts to mainHandler, which must be set first. The first switch is
	 * immediate, and each call adds another timer; each one ends when the banner's activity
	 * finishes.
	 */
	public void autoSwitch() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Only an Activity context can stop the timer; with any other context it keeps
				// posting.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					timer.cancel();
					return;
				}
				mainHandler.post(runnableUi);
			}
		}, 0, 3000);
	}

	public ImageView getBanner_image() {
		return banner_image;
	}

	public void setBanner_image(ImageView banner_image) {
		this.banner_image = banner_image;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	/**
	 * Replaces the list without resetting index; the wrap check in runnableUi restarts at 0 if the
	 * new list is shorter.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public void setViewImage(Context context, final ImageView v, String url) {
		imageLoader.loadDrawable(context, url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Null or zero-width drawables are skipped, leaving the previous image
						// showing.
						if (imageDrawable != null) {
							if (imageDrawable.getIntrinsicWidth() > 0) {
								v.setImageDrawable(imageDrawable);
							}
						}
					}
				});

	}

}
