/*
 * Adds per-position row caching and network images to the simple adapter pattern. getView inflates
 * a row once per position, keeps the views for the mTo ids in the row's tag, binds the row with
 * bindView and caches it. Later calls reuse that row until notifyDataSetChanged clears the cache.
 * bindView offers each value to an optional ViewBinder first, and otherwise binds by view type.
 * Non-Integer image values go through mImageLoader with imgSize appended and imgPlaceholder shown
 * while loading. Subclasses change imgPlaceholder or imgSize after the constructor.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarerel.ecsh.R;

import java.util.List;
import java.util.Map;

/**
 * Binds each "from" key of a row to the view with the matching "to" id: text, a checked state, an
 * image resource or image url, or a rating.
 */
public class MySimpleAdapter extends BaseSimpleAdapter {

	protected Context context;

	/**
	 * Each row is a map read with the mFrom keys; mFrom[i] feeds the view with id mTo[i], so the
	 * two arrays are parallel.
	 */
	protected List<? extends Map<String, Object>> mData;
	protected int mResource;
	protected String[] mFrom;
	protected int[] mTo;

	/**
	 * Empty by default, so urls are used as given.
	 */
	protected String imgSize = "";

	// 网络图片加载时及失败时显示的图片
	protected int imgPlaceholder = R.drawable.adapter_img_placeholder;

	/**
	 * Kept here too because bindView reads the binder directly.
	 */
	protected SimpleAdapter.ViewBinder mViewBinder;
	// 视图加载器
	protected LayoutInflater mInflater;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, Object>> data, int resource,
			String[] from, int[] to, String... param) {
		super(context, data, resource, from, to);

		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;

		// 初始化
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Only the first optional argument is kept. It is the suffix added to image URLs that have
		// no "!".
		if (param.length > 0)
			imgSize = param[0];
	}

	@Override
	public void setViewBinder(SimpleAdapter.ViewBinder viewBinder) {
		super.setViewBinder(viewBinder);
		mViewBinder = viewBinder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;

		// Views are cached by position and convertView is ignored, so each row is inflated and
		// bound once. Cached rows show stale data until notifyDataSetChanged() clears the cache.
		View cachedView = viewMap.get(Integer.valueOf(position));
		if (cachedView == null) {
			// Inflated with no parent, so the layout params on the item's root are not applied.
			view = mInflater.inflate(resource, null);
			int[] to = mTo;

			final int N = to.length;
			final View[] holder = new View[N];
			for (int i = 0; i < N; i++) {
				// An id missing from the layout leaves null in its slot, and bindView skips that
				// slot.
				holder[i] = view.findViewById(to[i]);
			}
			view.setTag(holder);
			bindView(position, view);
			viewMap.put(position, view);
		} else {
			view = cachedView;
		}

		return view;
	}

	/**
	 * 将查询数据绑定在每一个item上
	 * 
	 * @param position
	 *            数据坐标
	 * @param view
	 *            item
	 */
	@SuppressWarnings("unchecked")
	protected void bindView(int position, View view) {
		final Map<String, Object> dataSet = (Map<String, Object>) mData
				.get(position);

		// A null row leaves the new view unbound, and that view is still cached for its position.
		if (dataSet == null) {
			return;
		}

		SimpleAdapter.ViewBinder binder = mViewBinder;

		View[] holder = (View[]) view.getTag();
		String[] from = mFrom;
		int[] to = mTo;
		int count = to.length;

		for (int i = 0; i < count; i++) {
			View v = holder[i];

			if (v != null) {
				Object data = dataSet.get(from[i]);
				// A missing key binds as an empty string for text and image views, but a Checkable
				// view still sees null and throws.
				String text = data == null ? "" : data.toString();

				boolean bound = false;
				if (binder != null) {
					// A binder returning true skips the default handling for this view only.
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
					// Checkable is tested before TextView because a CheckBox is both; in the other
					// order its label would be set instead of its state.
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ (data == null ? "<unknown type>" : data.getClass()));
						}
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else {
							// A url that already holds "!" is taken as sized: with imgSize "!s",
							// "a.jpg" becomes "a.jpg!s", while "a.jpg!m" stays unchanged.
							if (text.indexOf("!") < 0) {
								text += imgSize;
							}
							mImageLoader.DisplayImage(text, (ImageView) v, false, imgPlaceholder);
						}
					} else if (v instanceof RatingBar) {
						// A blank or non-numeric rating shows as 0.
						float rating = 0;
						try {
							rating = Float.parseFloat(text);
						} catch (NumberFormatException e) {
						}
						((RatingBar) v).setRating(rating);
					} else {
						// Any other view type is a layout or mapping error and fails the row at
						// once.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a "
										+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * Clearing the position cache forces every row to be rebound on the next getView().
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		viewMap.clear();
	}

}
