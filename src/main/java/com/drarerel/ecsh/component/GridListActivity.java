/*
 * Base activity that shows one result list in both a pull-to-refresh ListView and GridView,
 * loading it off the UI thread. init builds a Model that this activity observes, then sends LOAD
 * to a handler on a fresh HandlerThread. That handler brackets mModel.updateData with LOADING and
 * LOADED messages to the main-thread handler, which toggles the progress UI, calls mModel.update
 * and ends the pull gesture. The update callback then clears or extends result and notifies both
 * adapters. mAdapter and gridAdapter must be set before init.
 */
package com.drarerel.ecsh.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.adapter.BaseSimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GridListActivity extends MyActivity implements
		AdapterView.OnItemClickListener, Observer {

	/**
	 * LOAD goes to the background MyHandler and the other codes go to the main-thread handler;
	 * LOADED and LOADING are also stored in mark.
	 */
	protected static final int LOAD = 0;
	protected static final int LOADED = 1;
	protected static final int LOADING = 2;
	protected static final int FULL = 3;
	/**
	 * ERROR has the same value as LOAD; only the main-thread handler matches ERROR, so the two are
	 * told apart by which handler gets them.
	 */
	protected static final int ERROR = 0;

	protected PullToRefreshView mPullToRefreshView, mPullToRefreshViewGrid;

	protected FrameLayout frameLayout;

	protected ListView listView = null;

	protected GridView gridView = null;

	protected int textViewPosition = -1;

	protected ProgressBar pbar;

	protected TextView loading;

	/**
	 * Starts as LOADED; loadMore sets it to LOADING, and the main handler sets it back on LOADED.
	 */
	protected int mark = 1;

	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	protected LinearLayout loading_footer;

	protected TextView nodata;

	protected BaseSimpleAdapter mAdapter, gridAdapter;

	protected List<View> list;

	protected MyHandler myHandler;

	protected boolean show_dialog = true;

	private int HEADER = 1;

	private int FOOTER = 2;

	/**
	 * Set by each pull listener before it starts a load and read when the load finishes; it starts
	 * as HEADER, so the first init replaces the list.
	 */
	private int direction = HEADER;

	protected int firstItem;

	protected int lastItem;

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The only branch is default, so every scroll-state change, including a return to
			// idle, renotifies both adapters.
			switch (scrollState) {
			default:
				mAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshViewGrid = (PullToRefreshView) findViewById(R.id.grid_pull_refresh_view);
		listView = getListView();
		gridView = getGridView();
		// A pull-down on either view reloads from scratch without the dialog; a pull-up loads more
		// only while the model's list fills a page.
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						show_dialog = false;
						direction = HEADER;
						init();
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						Log.d("ecshdata", "count: " + mModel.getCount());
						Log.d("ecshdata", "page: " + mModel.getPage());
						Log.d("ecshdata", "rows: " + mModel.getListRows());
						Log.d("ecshdata", "listSize: " + mModel.getList().size());
						// With rows 10, a list of 10 loads more, while a list of 7 ends the
						// gesture and reports that everything is loaded.
						if (mModel.getList().size() >= mModel.getListRows()) {
							Log.d("nimei", "加载更多");
							show_dialog = false;
							direction = FOOTER;
							loadMore();
						} else {
							Log.d("nimei", "没有更多");
							moreCompleted();
							showToast("已加载全部");
						}
					}
				});
		mPullToRefreshViewGrid
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						show_dialog = false;
						direction = HEADER;
						init();
					}
				});
		mPullToRefreshViewGrid
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						Log.d("ecshdata", "count: " + mModel.getCount());
						Log.d("ecshdata", "page: " + mModel.getPage());
						Log.d("ecshdata", "rows: " + mModel.getListRows());
						Log.d("ecshdata", "listSize: " + mModel.getList().size());
						if (mModel.getList().size() >= mModel.getListRows()) {
							Log.d("nimei", "加载更多");
							show_dialog = false;
							direction = FOOTER;
							loadMore();
						} else {
							moreCompleted();
						}
					}
				});
		progressDialog = ProDialog.setProgressDialog(this);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_grid_list;
	}

	/**
	 * Returns its argument unchanged; it is a protected hook that subclasses can override.
	 */
	protected List<Map<String, Object>> changeListValue(
			List<Map<String, Object>> list) {
		return list;
	}

	/**
	 * Each call builds a new Model and queues LOAD on a new background thread, so updateData never
	 * blocks the UI thread. The previous call's thread is quit first, and the last one in onDestroy.
	 */
	public void init() {
		createModel();
		if (show_dialog) {
			progressDialog.show();
		}
		if (myHandler != null) {
			myHandler.getLooper().quit();
		}
		HandlerThread handlerThread = new HandlerThread("getData");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());
		// The footer is inflated again on each call, so pbar and loading point at the newest
		// footer when LOADING and LOADED arrive.
		loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView) loading_footer.findViewById(R.id.loading);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
		myHandler.sendEmptyMessage(LOAD);
	}

	/**
	 * Runs on the HandlerThread. LOADING is sent before the blocking updateData and LOADED after
	 * it, so the main thread shows progress during the fetch.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case LOAD:
					handler.sendEmptyMessage(LOADING);
					mModel.updateData(postData);
					handler.sendEmptyMessage(LOADED);
					break;
				}
			}
		}
	}

	protected void createModel() {
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
	}

	protected ListView getListView() {
		return (ListView) findViewById(R.id.mListView);
	}

	protected GridView getGridView() {
		return (GridView) findViewById(R.id.mGridView);
	}

	/**
	 * Created without a Looper in a field initializer, so it binds to the thread that constructs
	 * the activity (the main thread), and every view change here runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				Log.d("ecshdata","error,missing data");
				break;
			case LOADED:
					mark = LOADED;
					if (show_dialog) {
						progressDialog.dismiss();
					} else {
						showToast("数据刷新成功");
					}
					pbar.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
                    // Called here on the main thread rather than in MyHandler, so anything the
                    // model does on update runs on the UI thread.
                    mModel.update();
					// HEADER ends the pull-down and, through refreshCompleted, resets show_dialog;
					// FOOTER only ends the pull-up.
					if (direction == HEADER) {
						refreshCompleted();
					} else {
						moreCompleted();
					}
				break;
			case LOADING:
				if (show_dialog) {
					progressDialog.show();
				}
				pbar.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				break;
			case FULL:
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				showToast(getResources().getString(R.string.nodata));
				break;
			}
			// Runs after every message except LOADING, so ERROR, LOADED and FULL each close a
			// dialog that is still showing.
			if (progressDialog.isShowing() && msg.what != LOADING) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * 加载更多。
	 */
	public void loadMore() {
		// myHandler is created in init, which must run first; unlike init, this keeps the same
		// Model.
		mark = LOADING;
		myHandler.sendEmptyMessage(LOAD);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void update(Observable observable, Object data) {
		// After a pull-down, the adapters and result are cleared before adding. After a pull-up,
		// the model's list is appended: 10 rows plus a list of 10 gives 20.
		if (direction == HEADER) {
			mAdapter.reinitialize();
			gridAdapter.reinitialize();
			result.clear();
		}
		result.addAll(mModel.getList());
		mAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		Log.d("ecshdata", "come to update");
	}

	protected void refreshCompleted() {
		// Restores the default, so loads not started by a pull-down show the dialog again.
		show_dialog = true;
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshViewGrid.onHeaderRefreshComplete();
	}

	protected void moreCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshViewGrid.onFooterRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myHandler != null) {
			myHandler.getLooper().quit();
		}
	}

}
