/*
 * Binds each list row from an item map whose "content" entry holds a JSON object string. bindView
 * parses it, merges in the row's direction and error_info, formats timestamps, then fills each
 * target view in mTo from the key at the same index in mFrom. Inflated rows are cached per
 * position in viewMap and reused without rebinding, so notifyDataSetChanged clears that cache to
 * force a rebuild. Each row's tip view asks for confirmation, posts a delete request through Model
 * and, on status 1, removes the local photo file and the item.
 */
package com.drarerel.ecsh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseSimpleAdapter {

	protected Context context;

	protected List<? extends Map<String, ?>> mData;
	protected int mResource;
	protected String[] mFrom;
	protected int[] mTo;

	/**
	 * Suffix appended to image urls that contain no "!"; empty unless the constructor receives at
	 * least one extra argument.
	 */
	protected String imgSize = "";

	protected SimpleAdapter.ViewBinder mViewBinder;
	// 视图加载器
	protected LayoutInflater mInflater;

	public CityAdapter(Context context,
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
		// Only the first extra argument is used; any further ones are ignored.
		if (param.length > 0)
			imgSize = param[0];

		imageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;

		// The cache key is the list position and convertView is ignored, so each position keeps
		// its own view for as long as the cache holds it.
		View cachedView = viewMap.get(Integer.valueOf(position));
		if (cachedView == null) {
			view = mInflater.inflate(resource, null);
			int[] to = mTo;

			final int N = to.length;
			// Holder slots run parallel to mTo; a slot is null when the layout lacks that id, and
			// bindView skips null slots.
			final View[] holder = new View[N];
			for (int i = 0; i < N; i++) {
				holder[i] = view.findViewById(to[i]);
			}
			view.setTag(holder);
			// Binding happens only on a cache miss; later calls return the cached view unchanged,
			// so data changes appear only after the cache is cleared.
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
	protected void bindView(final int position, final View view) {
		// A null item leaves the inflated view unbound but still cached.
		final Map<String, Object> dataTmp = (Map<String, Object>) mData.get(position);
		if (dataTmp == null) {
			return;
		}

		String ext = dataTmp.get("content").toString();

		Log.e("ecsh", "内容：" + dataTmp.get("id").toString() + " " + ext);

		final JSONObject dataSet = JSONObject.parseObject(ext);
		// The outer item's fields are copied into the parsed object so the binding loop can read
		// every key from one map.
		dataSet.put("direction", dataTmp.get("direction"));
		dataSet.put("error_info", dataTmp.get("error_info").toString());

		if (dataSet.get("action_time") != null) {
			String action_time = dataSet.get("action_time").toString();
			// action_time is formatted to the minute; the leave_time below passes a null pattern
			// instead.
			dataSet.put("action_time", Common.TimeStampDate(action_time,
					"yyyy-MM-dd HH:mm"));
		}

		if (dataSet.get("leave_time") != null) {
			String leave_time = dataSet.get("leave_time").toString();
			dataSet.put("leave_time", Common.TimeStampDate(leave_time, null));
		}

		// Only the first move entry is read, and its leave_time replaces the one set above. Any
		// exception here, such as a missing stay_time, ends this block and leaves the fields
		// already put in place.
		try {
			JSONArray move = (JSONArray) dataSet.get("move");

			if (move != null && move.size() > 0) {
				JSONObject tmp = (JSONObject) move.get(0);
				dataSet.put("temporary_address", tmp.get("temporary_address"));
				dataSet.put("stay_time",
						Common.TimeStampDate(tmp.get("stay_time").toString(),
								null));
				String leave_time = Common.TimeStampDate(tmp.get("leave_time")
						.toString(), null);
				// The epoch date is treated as no leave time and shown blank.
				if (leave_time.equals("1970-01-01"))
					leave_time = "";
				dataSet.put("leave_time", leave_time);
			}
		} catch (Exception e) {

		}

		// The row layout must contain txtTip, since the listener is set without a null check.
		TextView txtTip = (TextView) view.findViewById(R.id.txtTip);
		txtTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Context mContext = context;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.tip);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton(R.string.Confirm,
					    new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								Model model = new Model(mContext,false);											
								model.select(new PostData().add("m", "Tenant_file").add("a", "delete").add("id",dataTmp.get("id").toString()));
								// Only status 1 removes the row and its local photo file. The cache
								// clear in notifyDataSetChanged() matters here, because every cached
								// position after the removed one has shifted.
								if(model.getStatus()==1){
									// The photo file is deleted only when id_photo holds a
									// non-empty path.
									if(dataSet.get("id_photo")!=null && !dataSet.get("id_photo").toString().equals("")){
										File file = new File(dataSet.get("id_photo").toString());
										file.delete();  
									}
									Toast.makeText(mContext, "数据删除成功", Toast.LENGTH_LONG).show();
									// position was captured when this row was bound, so it removes
									// the item that was at that index then.
									mData.remove(position);
									notifyDataSetChanged();
								}
							}

					    }
				);
				builder.setNegativeButton(R.string.Cancel, null);
				builder.create().show();
			}
		});

		// Alternating backgrounds, e.g. position 3 is odd and gets list_bg_2, position 4 gets
		// list_bg_1; rows without rootView keep their layout's background.
		if (position % 2 == 1) {
			if (view.findViewById(R.id.rootView) != null) {
				view.findViewById(R.id.rootView).setBackgroundResource(
						R.drawable.list_bg_2);
			}
		} else {
			if (view.findViewById(R.id.rootView) != null) {
				view.findViewById(R.id.rootView).setBackgroundResource(
						R.drawable.list_bg_1);
			}
		}

		// When a ViewBinder is present and returns true for a view, the default binding below is
		// skipped for that view.
		SimpleAdapter.ViewBinder binder = mViewBinder;

		final View[] holder = (View[]) view.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];

			if (v != null) {
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
					// Checkable is tested before TextView because widgets such as CheckBox are
					// both; a Checkable target must be bound to a Boolean, or the method throws.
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
						// 绑定视图格式化器
						if (from[i].equals("phone")
								&& !dataSet.get("phone").toString().equals("")) {
							LinearLayout index_phone_btn = (LinearLayout) view
									.findViewById(R.id.index_phone_btn);
							if (index_phone_btn != null) {
								index_phone_btn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Common.makeAPhoneCall(dataSet
														.get("phone")
														.toString(), context);
											}
										});
							}
						}

						else if (from[i].equals("direction")) {
							// Only "1" and "2" have their own labels; any other value, empty
							// included, gets the third label.
							if (text.equals("1"))
								text = "等待迁出";
							else if (text.equals("2"))
								text = "编辑租客";
							else
								text = "等待迁入";
						} else if (from[i].equals("error_info")) {
							// An empty error_info is replaced by a fixed label; any other value is
							// shown as it is.
							if (text.equals(""))
								text = "上次上传时间：无";

						}

						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else {
							// With imgSize "S", "a.jpg" becomes "a.jpgS"; a url that already
							// contains "!" is left unchanged.
							if (text.indexOf("!") < 0) {
								text += imgSize;
							}

							Log.e("ecshdata", "图片地址：" + text);
							mImageLoader.DisplayImage(text, (ImageView) v, false);
						}
					} else {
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
	 * Binds an Integer value as a drawable resource id.
	 */
	@Override
	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	/**
	 * Loads asynchronously through imageLoader; the view changes only when the callback delivers a
	 * non-null drawable with positive intrinsic width, and otherwise keeps its current image.
	 */
	public void setViewImage(Context context, final ImageView v, String url) {

		imageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable,String imageUrl) {
				if (imageDrawable != null) {
					if (imageDrawable.getIntrinsicWidth() > 0) {
						v.setImageDrawable(imageDrawable);
					}
				}
			}

		});
	}

	/**
	 * Clearing after super means the next getView for every position inflates and binds afresh
	 * from the current mData.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		viewMap.clear();
	}

}
