/*
 * Fragment version of the paged grid. init clears result, builds a Model that this fragment
 * observes, and starts a getData HandlerThread whose MyHandler calls mModel.updateData(postData)
 * off the UI thread. MyHandler posts LOADING and LOADED to a UI-thread handler that drives the
 * progress dialog and footer views. Scrolling to the last row of the loaded pages queues the next
 * load, and update appends the Model's list to result and refreshes mAdapter. inithome does the
 * same setup but sets no click or scroll listeners.
 */
package com.drarerel.ecsh.component;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MyGridFragment extends MyFragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, Observer {
	protected LinearLayout loading_footer;
	protected int firstItem;
	protected int lastItem;
	protected MyHandler myHandler;
	protected GridView mListView;
	protected ProgressBar pbar;
	protected TextView loading, nodata;
	protected BaseAdapter mAdapter;
	/**
	 * Starts at 1, which equals LOADED, so onScroll may queue a load; it holds LOADING while a
	 * load is pending.
	 */
	protected int mark = 1;
	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	protected ProgressDialog progressDialog;

	protected static final int LOAD = 0;
	protected static final int LOADED = 1;
	protected static final int LOADING = 2;
	protected static final int FULL = 3;
	protected static final int ERROR = 0;
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Worked case: at page 3 with 10 rows, positions 0 to 29 are loaded. When position 29 is
		// the last visible item and getCount exceeds 30, mark turns to LOADING, which blocks
		// repeat requests until LOADED.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		firstItem = firstVisibleItem;
		if (lastItem == mModel.getPage() * mModel.getListRows() - 1) {
			if (mModel.getCount() > mModel.getPage() * mModel.getListRows()
					&& mark == LOADED) {
				mark = LOADING;// come to load
				myHandler.sendEmptyMessage(LOAD);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("ecshdata", "onScrollStateChanged");
		Log.d("ecshdata", "scrollState:" + scrollState);
		Log.d("ecshdata", "lastItem:" + lastItem + ",firstItem:" + firstItem);
	}

	protected List<Map<String, Object>> changeListValue(
			List<Map<String, Object>> list) {
		return list;
	}

	public void init() {
		result.clear();
		createModel();
		// getActivity() must be non-null here, so call init only while the fragment is attached.
		progressDialog = ProDialog.setProgressDialog(this.getActivity());
		progressDialog.show();
		// Each init starts a new HandlerThread after quitting the previous one; onDestroy quits the last.
		if (myHandler != null)
			myHandler.getLooper().quit();
		HandlerThread handlerThread = new HandlerThread("getData");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());
		loading_footer = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView) loading_footer.findViewById(R.id.loading);
		mListView = getListView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// The first load is queued directly, without the mark check that onScroll uses.
		myHandler.sendEmptyMessage(LOAD);
	}

	/**
	 * Same as init except that no item-click or scroll listener is set, so onScroll never queues
	 * further pages for this grid.
	 */
	public void inithome() {
		result.clear();
		createModel();
		progressDialog = ProDialog.setProgressDialog(this.getActivity());
		progressDialog.show();
		// Each call starts a new HandlerThread after quitting the previous one, as init does.
		if (myHandler != null)
			myHandler.getLooper().quit();
		HandlerThread handlerThread = new HandlerThread("getData");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());
		loading_footer = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView) loading_footer.findViewById(R.id.loading);
		mListView = getListView();
		mListView.setAdapter(mAdapter);
		myHandler.sendEmptyMessage(LOAD);
	}

	protected void createModel() {
		// Uses the attached activity as the Model's context; getActivity() returns null after the
		// fragment is detached.
		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);
	}

	protected class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the getData thread, so updateData can block without stalling the UI; LOADING
			// and LOADED go to handler instead.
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

	protected GridView getListView() {
		return (GridView) findViewById(R.id.mGridView);
	}

	/**
	 * Created with the no-argument constructor when the fragment is constructed, so it uses that
	 * thread's looper, where the views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				Log.d("ecshdata", "error,missing data");
				break;
			case LOADED:
				// Lets onScroll queue the next page again.
				mark = LOADED;//data come back
				progressDialog.dismiss();
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				mModel.update();
				break;
			case LOADING:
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

			// Every message except LOADING leaves the dialog closed.
			if (progressDialog.isShowing() && msg.what != LOADING) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Appends rather than replaces, so pages build up in result until init or inithome clears
		// it.
		result.addAll(mModel.getList());
		mAdapter.notifyDataSetChanged();
		Log.d("ecshdata", "come to update");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the getData thread, and any messages still queued there are
		// dropped.
		if (myHandler != null)
			myHandler.getLooper().quit();
	}

}
