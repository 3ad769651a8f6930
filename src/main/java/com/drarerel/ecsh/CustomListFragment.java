/*
 * Shows one of three local pages in a WebView, chosen by the index that newInstance stores in the
 * fragment arguments. onCreateView inflates the WebView once, caches it and detaches it from any
 * old parent before returning it. lazyLoad uses BaseFragment's isVisible flag and loads content
 * once the view exists, the fragment is visible and nothing has been loaded yet. setView chooses
 * the asset and its scaling by API level: 19 and up uses overview mode with a wide viewport, lower
 * levels use single-column layout, and below 14 jpg files replace the gifs. The third page also
 * enables JavaScript and exposes an object named "three" to the page.
 */
package com.drarerel.ecsh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.BaseFragment;

public class CustomListFragment extends BaseFragment {
	/**
	 * Bundle key under which newInstance stores the page index that onCreateView reads back.
	 */
	private static final String FRAGMENT_INDEX = "fragment_index";
	private final int FIRST_FRAGMENT = 0;
	private final int SECOND_FRAGMENT = 1;
	private final int THIRD_FRAGMENT = 2;
	/**
	 * Stays -1 when there are no arguments, which matches no case in setView, so nothing is
	 * loaded.
	 */
	private int mCurIndex = -1;
	private WebView mFragmentView;
	/**
	 * Set after the first setView so later lazyLoad calls, such as repeated visibility changes, do
	 * not reload the page.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * lazyLoad checks this so that a call arriving before onCreateView has built the WebView
	 * returns instead of touching a null view.
	 */
	private boolean isPrepared;
	private int version;
	private Context context;

	/**
	 * Passing the index through arguments rather than a field lets the platform restore it when it
	 * recreates the fragment.
	 */
	public static CustomListFragment newInstance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt(FRAGMENT_INDEX, index);
		CustomListFragment fragment = new CustomListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for DemoJavaScriptInterface, which uses it for preferences and navigation and casts
		// it to FirstActivity.
		context = container.getContext();
		// Build.VERSION.SDK is a string, so it is parsed here; for example "19" gives 19 and
		// selects the first branch of setView.
		version = Integer.valueOf(Build.VERSION.SDK);
		// The WebView and its loaded page are built once; later calls reuse the cached view.
		if (mFragmentView == null) {
			mFragmentView = (WebView) inflater.inflate(
					R.layout.fragment_webview, container, false);
			Bundle bundle = getArguments();
			if (bundle != null) {
				mCurIndex = bundle.getInt(FRAGMENT_INDEX);
			}
			// 在初始化所有组件和变量之后面调用
			isPrepared = true;
			// Covers the case where the fragment is already visible when its view is created, so
			// no visibility callback will follow.
			lazyLoad();
		}
		// 缓存的fragmentView需要判断是否已被加载过parent,否则会出现该View已有parent的错误
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// For example, visible but not yet prepared returns here; onCreateView then sets
		// isPrepared and calls again, and the page loads.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		setView();

		mHasLoadedOnce = true;
	}

	private void setView() {
		if (version >= 19) {
			switch (mCurIndex) {
			case FIRST_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/one.gif");
				mFragmentView.getSettings().setLoadWithOverviewMode(true);
				mFragmentView.getSettings().setUseWideViewPort(true);
				break;
			case SECOND_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/two.gif");
				mFragmentView.getSettings().setLoadWithOverviewMode(true);
				mFragmentView.getSettings().setUseWideViewPort(true);
				break;
			case THIRD_FRAGMENT:
				// JavaScript and the "three" object are set before loadUrl so the page's script
				// can use them from its first run.
				mFragmentView.getSettings().setJavaScriptEnabled(true);
				mFragmentView.setWebChromeClient(new MyWebChromeClient());
				mFragmentView.addJavascriptInterface(
						new DemoJavaScriptInterface(), "three");
				mFragmentView.loadUrl("file:///android_asset/gif.html");
				mFragmentView.getSettings().setLoadWithOverviewMode(true);
				mFragmentView.getSettings().setUseWideViewPort(true);
				break;
			default:
				break;
			}
		} else if (version >= 14) {
			switch (mCurIndex) {
			case FIRST_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/one.gif");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			case SECOND_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/two.gif");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			case THIRD_FRAGMENT:
				mFragmentView.getSettings().setJavaScriptEnabled(true);
				mFragmentView.setWebChromeClient(new MyWebChromeClient());
				mFragmentView.addJavascriptInterface(
						new DemoJavaScriptInterface(), "three");
				mFragmentView.loadUrl("file:///android_asset/gif.html");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			default:
				break;
			}
		} else {
			// Below API 14 the jpg variants and jpg.html are loaded instead of the gifs.
			switch (mCurIndex) {
			case FIRST_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/one.jpg");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			case SECOND_FRAGMENT:
				mFragmentView.loadUrl("file:///android_asset/two.jpg");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			case THIRD_FRAGMENT:
				mFragmentView.getSettings().setJavaScriptEnabled(true);
				mFragmentView.setWebChromeClient(new MyWebChromeClient());
				mFragmentView.addJavascriptInterface(
						new DemoJavaScriptInterface(), "three");
				mFragmentView.loadUrl("file:///android_asset/jpg.html");
				mFragmentView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				break;
			default:
				break;
			}
		}
	}

	// 供页面中的JS代码调用
	final class DemoJavaScriptInterface {
		/**
		 * Both are reassigned on every click, so they hold nothing between calls.
		 */
		protected SharedPreferences sp;
		protected SharedPreferences.Editor editor;

		@JavascriptInterface
		public void clickOnAndroid() {
			// 从APP跳到主界面
			sp = context.getSharedPreferences(
					Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			editor = sp.edit();
			// The flag is stored in the preferences file named by
			// Common.getSharedPreferencesFile().
			editor.putBoolean("isFirst", false);
			editor.commit();
			Log.d("ecshdata", "position tag:");
			// The host activity must be a FirstActivity; it is finished after the home screen
			// starts, so pressing back does not return here.
			Intent intent = new Intent(context, HomeFragmentActivity.class);
			startActivity(intent);
			((FirstActivity) context).finish();
		}
	}

	// 监听JS代码中的alert，重写该方法，进行Java处理
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming at once closes the alert without showing a dialog, and returning true
			// tells the WebView the alert was handled.
			result.confirm();
			return true;
		}
	}
}
