/*
 * Shows the same rows in a list and a grid, each with pull-to-refresh at the top and bottom.
 * init() builds a fresh Model, starts a background HandlerThread and posts LOAD to it. The
 * background handler calls mModel.updateData(postData) and then messages the main-thread handler,
 * which updates the progress UI and calls mModel.update(). As the model's Observer, update()
 * replaces result on a header refresh or appends to it on a footer load. init() must run before
 * loadMore() or any main-handler message, because both use the handler and the views that init()
 * creates.
 */
package com.drarerel.ecsh;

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

import com.drarerel.ecsh.adapter.BaseSimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.ProDialog;
import com.drarerel.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import com.drarerel.ecsh.component.MyActivity;

public class GridListActivity extends MyActivity implements AdapterView.OnItemClickListener, Observer {
	
	protected static final int ERROR = 0;
	/**
	 * LOAD goes only to MyHandler and ERROR is matched only by the main handler, so the shared
	 * value 0 is read by different handlers.
	 */
	protected static final int LOAD = 0;
	protected static final int LOADED = 1;
	protected static final int LOADING = 2;
	protected static final int FULL = 3;
	protected TextView nodata, loading;
	protected ProgressBar pbar;
	protected MyHandler myHandler;
	protected LinearLayout loading_footer;
	protected BaseSimpleAdapter mAdapter, gridAdapter;
	protected ListView listView = null;
	protected GridView gridView = null;
	/**
	 * mark is set to LOADING by loadMore() and to LOADED when a load finishes; textViewPosition
	 * starts at -1.
	 */
	protected int firstItem, lastItem, textViewPosition = -1, mark = 1;
	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	protected PullToRefreshView mPullToRefreshView;
	protected PullToRefreshView mPullToRefreshViewGrid;
	protected List<View> list;
	private int HEADER = 1, FOOTER = 2;
	protected boolean show_dialog = true;
	/**
	 * Chooses in update() whether new rows replace or extend result, and in the main handler
	 * whether the header or the footer refresh is completed; it starts as HEADER, so the first
	 * init() replaces.
	 */
	private int direction = HEADER;
	protected FrameLayout frameLayout;

	@Override
	public int getContentView() {
		return R.layout.activity_grid_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 创建类 创建视图
		super.onCreate(savedInstanceState);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshViewGrid = (PullToRefreshView) findViewById(R.id.grid_pull_refresh_view);
		listView = getListView();
		gridView = getGridView();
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
						Log.d("wocao", "count: " + mModel.getCount());
						Log.d("wocao", "page: " + mModel.getPage());
						Log.d("wocao", "rows: " + mModel.getListRows());
						Log.d("wocao", "listSize: " + mModel.getList().size());
						// A full last batch means more rows may exist: with rows 10, a list of 10
						// calls loadMore(), while a list of 7 ends the footer refresh with a
						// toast.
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
						Log.d("wocao", "count: " + mModel.getCount());
						Log.d("wocao", "page: " + mModel.getPage());
						Log.d("wocao", "rows: " + mModel.getListRows());
						Log.d("wocao", "listSize: " + mModel.getList().size());
						// Same page-full test as the list view, but with no toast when nothing
						// more is loaded.
						if (mModel.getList().size() >= mModel.getListRows()) {
							Log.d("nimei", "加载更多");
							show_dialog = false;
							direction = FOOTER;
							loadMore();
						} else
							moreCompleted();
					}
				});
		progressDialog = ProDialog.setProgressDialog(this);
	}

	protected List<Map<String, Object>> changeListValue(List<Map<String, Object>> list) {
		return list;
	}

	public void init() {
		// Each init() gets a new Model, so a header refresh starts from fresh model state rather
		// than the next page.
		createModel();
		if (show_dialog) {
			progressDialog.show();
		}
		// Data is fetched on a background looper so updateData() does not block the UI thread. The
		// previous load's looper is quit first, and the last one in onDestroy.
		if (myHandler != null)
			myHandler.getLooper().quit();
		HandlerThread thread = new HandlerThread("getData");
		thread.start();
		myHandler = new MyHandler(thread.getLooper());
		// The footer layout is inflated here, but only its progress bar and text view are used,
		// and only by the main handler.
		loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView) loading_footer.findViewById(R.id.loading);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		// Loading starts only after both adapters are attached, so the first update() notifies
		// adapters that are already bound to their views.
		myHandler.sendEmptyMessage(LOAD);
	}

	protected void createModel() {
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
	}

	protected ListView getListView() {
		return ((ListView) findViewById(R.id.mListView));
	}

	protected GridView getGridView() {
		return ((GridView) findViewById(R.id.mGridView));
	}

	@Override
	public void update(Observable observable, Object data) {
		// A header refresh clears before adding; a footer load appends. With 10 rows held and 10
		// more returned, a footer load gives 20 rows and a header refresh gives 10.
		if (direction == HEADER) {
			mAdapter.reinitialize();
			gridAdapter.reinitialize();
			result.clear();
		}
		result.addAll(mModel.getList());
		mAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		Log.d("wocao", "come to update");
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// refresh both adapters on every scroll state change
			mAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// MyHandler runs on a single HandlerThread, so LOAD messages are handled one at a time
			// in order.
			synchronized (this) {
				switch (msg.what) {
				case LOAD:
					handler.sendEmptyMessage(LOADING);
					mModel.updateData(postData);
					// LOADED is sent only after updateData() returns.
					handler.sendEmptyMessage(LOADED);
					break;
				default:
					break;
				}
			}
		}

	}

	public void loadMore() {
		// Unlike init(), this reuses the current model and background handler, so updateData()
		// continues from the existing model state.
		mark = LOADING;
		myHandler.sendEmptyMessage(LOAD);
	}
	
	protected void refreshCompleted() {
		// Resets show_dialog so that the next non-pull init() shows the progress dialog again.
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
		// Quitting the looper drops any LOAD still queued for it.
		if (myHandler != null)
			myHandler.getLooper().quit();
	}

	/**
	 * Created with the no-argument constructor during field setup, so it is bound to the looper of
	 * the thread constructing the activity, normally the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 错误或者无数据
			case ERROR:
				Log.d("wocao", "error,missing data");
				break;
			case LOADED:
				mark = LOADED;
				if (show_dialog)
					progressDialog.dismiss();
				else
					showToast("数据刷新成功");
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				// Runs on the main thread after updateData() has returned in the background, so if
				// the model notifies its observers here, update() touches the adapters from the UI
				// thread.
				mModel.update();
				if (direction == HEADER)
					refreshCompleted();
				else 
					moreCompleted();
				break;
			case LOADING:
				if (show_dialog)
					progressDialog.show();
				pbar.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				break;
			case FULL:
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				showToast(getResources().getString(R.string.nodata));
				break;
			}
			// Every message except LOADING, including LOADED and FULL, closes a dialog that is
			// still showing.
			if (progressDialog.isShowing()) {
				if (msg.what != LOADING)
					progressDialog.dismiss();
			}
		}
	};
	
}
