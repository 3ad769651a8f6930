/*
 * Provides the same pull-to-refresh paged loading as the activity version, but inside a fragment,
 * with getActivity() as the context for the Model, dialog and inflater. init() creates a Model
 * observed by this fragment, replaces the background HandlerThread and posts LOAD. MyHandler runs
 * updateData off the UI thread, surrounded by LOADING and LOADED messages to a UI handler. That
 * handler toggles the progress views, calls mModel.update() and completes the header or footer
 * refresh. update() then rebuilds or extends result according to direction.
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

public class MyListFragment extends MyFragment implements AdapterView.OnItemClickListener,Observer{

	protected ListView listView= null;
	protected PullToRefreshView mPullToRefreshView;
	protected TextView loading,nodata;
	//记录最初按下的位置
	protected int textViewPosition = -1;
	protected ProgressBar pbar;//进度条
	protected LinearLayout loading_footer;
	protected FrameLayout frameLayout;
	protected BaseSimpleAdapter mAdapter;//adapter
	protected List<View> list;
	protected int firstItem;//第一个可见的item位置
	protected int lastItem;//一个屏幕中最后的Item
	protected MyHandler myHandler;//处理信息,另一个线程,用于加载数据
	/**
	 * Set to LOADING by loadMore and to LOADED by the UI handler; it starts at 1, the LOADED
	 * value.
	 */
	protected int mark = 1;//表明正常状态
	/**
	 * Cleared on header loads and appended on every update(), so it holds all pages loaded since
	 * the last header refresh.
	 */
	protected List<Map<String, Object>> result = new ArrayList<>();
	/**
	 * False after a pull, which makes LOADED show a toast instead of dismissing a dialog; only
	 * refreshCompleted resets it to true.
	 */
	protected boolean show_dialog = true;
	private int HEADER = 1;
	private int FOOTER = 2;
	/**
	 * Picks replace-or-append in update() and which completion callback runs on LOADED.
	 */
	private int direction = HEADER;
	protected static final int LOAD = 0;//获取数据
	protected static final int LOADED = 1;//数据已加载
	protected static final int LOADING = 2;//正在加载
	protected static final int ERROR = 0;//数据加载错误
	protected static final int FULL = 3;//已经全部显示
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				// Requires views with main_pull_refresh_view and mListView to be reachable from
				// this fragment at onCreate time, or the listener setup throws
				// NullPointerException.
				mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
				listView = getListView();	
				mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						show_dialog = false;
						direction = HEADER;
						init();
					}
				});
				mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A result as large as a page suggests more rows: with listRows 20, a list
						// of 20 loads more, while a list of 15 just closes the footer.
						if( mModel.getList().size() >= mModel.getListRows() ) {
							show_dialog = false;
							direction = FOOTER;
							loadMore();
						}else{
							moreCompleted();
						}
					}
				});
				// Uses the host activity as the dialog context, so the fragment must be attached
				// when onCreate runs.
				progressDialog = ProDialog.setProgressDialog(getActivity());

	}
/**
 * 为显示优化模型数据
 */
	protected List<Map<String, Object>> changeListValue(List<Map<String, Object>> data) {
		return data;
	}	
 /**
  * 初始化
 * 
 */
	public  void init(){
		// Forces replace mode, because init always restarts from a new Model.
		direction = HEADER;
		createModel();
		if(show_dialog)progressDialog.show();
// 开启另一个线程用于执行后台工作	
		if(myHandler != null) myHandler.getLooper().quit();
		HandlerThread thread = new HandlerThread("getData");
		thread.start();
		myHandler = new MyHandler(thread.getLooper());
		//设置listView的底部信息
		loading_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.loading_progress_bar, null);
	    pbar = (ProgressBar)loading_footer.findViewById(R.id.mProgressBar);
	    loading = (TextView) loading_footer.findViewById(R.id.loading);
        // mAdapter must be assigned before the first LOADED arrives, since update() dereferences
        // it.
        listView.setAdapter(mAdapter);	   
        listView.setOnItemClickListener(this);
        myHandler.sendEmptyMessage(LOAD);
	}
    /**
     * 创建模型
    */
	protected void createModel(){
		mModel = new Model(getActivity(),networkState);
        mModel.addObserver(this);
	}
	/**
	 * @return listview
	 */
	protected ListView getListView() {
		return (ListView) findViewById(R.id.mListView);
	}
	/**
	 * Update函数 如果数据改变,模型通知观察者
	 */
	@Override
	public void update(Observable observable, Object data) {
		if( direction == HEADER  ) {
			mAdapter.reinitialize();
			result.clear();
		}
		result.addAll(mModel.getList());
		mAdapter.notifyDataSetChanged();
		Log.d("ecshdata", "come to update");
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
	}
	
	
	/******************************************************************************************
	 *         					Bellow is about loading data								  *	
	 **************************************************************************************/
	/*
	 * 加载更多数据,当显示到列表底部时
	 * */
	public void loadMore() {
		mark = LOADING;
		// Sends LOAD to the existing thread and Model, without creating new ones.
		myHandler.sendEmptyMessage(LOAD);
	}
	
	/**
	 * 自定义Handler执行相应的动作
	 *
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case LOAD:
					//发送数据前进入更新界面
					handler.sendEmptyMessage(LOADING);
					mModel.updateData(postData);
					handler.sendEmptyMessage(LOADED);		
					break;
				}
			}
		}
	}
	/**
	 * 根据加载状态更新界面
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
// if error
			case ERROR:
				Log.d("ecshdata", "error,missing data");
				break;
// loading data completely
			case LOADED:
				mark = LOADED;
				if(show_dialog)progressDialog.dismiss();
				else showToast("数据刷新成功");
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				// Called on the UI thread once the background updateData has returned.
				mModel.update();
				if( direction == HEADER  ) refreshCompleted();
				else moreCompleted();				
				break;
// loading
			case LOADING:				
				if(show_dialog)progressDialog.show();
				pbar.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				break;
				
			case FULL:
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				showToast(getResources().getString(R.string.nodata)); 
				break;
			}
			
			//略过正在加载的状态,只有从正在加载退出的才取消对话框
			if(progressDialog.isShowing()&&msg.what !=LOADING)
				progressDialog.dismiss();
		}
	};
	
/**
 * 
 * @param scrollState  SCROLL_STATE_TOUCH_SCROLL(1)   the user is scrolling using touch
 *        SCROLL_STATE_FLING(2)         the user had previously been scrolling using touch and had performed a fling.
 *        SCROLL_STATE_IDLE(0)          view was not moving
 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			default:
				// Any scroll-state change refreshes the adapter.
				mAdapter.notifyDataSetChanged();
			}		
		}		
	};

	protected void refreshCompleted() {
		// Restores the dialog for later inits after a pull disabled it.
		show_dialog = true;
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	protected void moreCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
	}
	/*
	 * return 0 when don't need to set ContentView,Default 
	 */
	@Override
	public int getContentView() {		
		return 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the background looper when the fragment is destroyed.
		if(myHandler != null) myHandler.getLooper().quit();
	}
	
}
