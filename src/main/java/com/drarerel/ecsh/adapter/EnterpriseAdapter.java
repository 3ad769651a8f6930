/*
 * Adds a like button to MySimpleAdapter's row binding. Tapping it posts a like request for that
 * row's id on a new thread, and a Handler on the adapter's creating thread receives the result,
 * either incrementing the row's like count or showing the server's message. The shared flag lets
 * only one request run at a time across all rows. Row binding also prefixes the likes text and can
 * fill RatingBar targets.
 */
package com.drarerel.ecsh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;

import java.util.List;
import java.util.Map;

public class EnterpriseAdapter extends MySimpleAdapter {

	/**
	 * 0 means idle, 1 a request running, 2 the last reply handled; only 1 blocks new taps.
	 */
	int flag = 0;

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the adapter, so
	 * results reach the views only when that thread is one that owns them.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				flag = 2;
				// Status 1 raises the stored like count by one, e.g. "7" becomes 8, and redraws;
				// any other status shows the returned info in a dialog. flag is set to 2 first, so
				// the button unlocks even if this block throws.
				if (msg.what == 1) {
					mData.get(msg.arg1).put(
							"likes",
							Integer.parseInt(mData.get(msg.arg1).get("likes")
									.toString()) + 1);
					notifyDataSetChanged();
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
							.show();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage(msg.obj.toString());
					dialog.setNegativeButton("确定", null);
					dialog.show();
				}
			} catch (Exception e) {

			}
		}
	};

	public EnterpriseAdapter(Context context,
			List<? extends Map<String, Object>> data, int resource,
			String[] from, int[] to, String... param) {
		super(context, data, resource, from, to, param);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bindView(final int position, final View view) {
		final Map<String, Object> dataSet = (Map<String, Object>) mData
				.get(position);

		if (dataSet == null) {
			return;
		}
		// The row layout must contain addLike, since the listener is set without a null check.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.addLike);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag == 1) {
					Toast.makeText(context, "数据发送中..", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					flag = 1;
				}

				// Each tap starts a new thread for the row position captured at bind time.
				Thread mythread = new Thread(new EnterpriseRunnable(position));
				mythread.start();
			}
		});

		SimpleAdapter.ViewBinder binder = mViewBinder;

		View[] holder = (View[]) view.getTag();
		String[] from = mFrom;
		int[] to = mTo;
		int count = to.length;

		for (int i = 0; i < count; i++) {
			View v = holder[i];

			if (v != null) {
				Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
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

						// A likes value of 8 is shown with the fixed prefix before it, e.g.
						// "总票数：8".
						if (from[i].equals("likes"))
							text = "总票数：" + text;

						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else {
							if (text.indexOf("!") < 0) {
								text += imgSize;
							}

							Log.e("ecshdata", "图片地址：" + text);
							mImageLoader.DisplayImage(text, (ImageView) v, false);
						}
					} else if (v instanceof RatingBar) {
						((RatingBar) v).setRating(Float.parseFloat(text));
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
	 * run looks up the item's id in mData by position.
	 */
	class EnterpriseRunnable implements Runnable {

		private String id;
		private int position;

		public EnterpriseRunnable(String _id) {
			this.id = _id;
		}

		public EnterpriseRunnable(int _position) {
			this.position = _position;
		}

		@Override
		public void run() {
			Model model = new Model(context, true);
			model.select(new PostData()
					.add("m", "Enterprise")
					.add("a", "like")
					.add("id", mData.get(position).get("id").toString())
					.add("device_id", Common.getOpenUDID(context)));

			// The reply carries the status in what, the row position in arg1 and the server info
			// in obj, which handleMessage reads back.
			Message msg = new Message();
			msg.what = model.getStatus();
			msg.arg1 = position;
			msg.obj = model.getInfo();

			handler.sendMessage(msg);
		}
	}

}
