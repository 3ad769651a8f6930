/*
 * Covers the market tab, a market's ShopActivity and the nearby-shops tab, on data from the test
 * server. List items are Maps read by key. The worker thread is reached through a screen's
 * myHandler field. Pulls are simulated by calling PullToRefreshView's stored listeners directly.
 * Two tests check that a city change or a refresh quits the old worker. Another holds the main
 * looper until both a reload's answer and a filter's answer are queued, then checks which
 * categories the grid shows.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Shop;
import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.views.AdViewPager;
import com.drarerel.views.PullToRefreshView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J21-J23: the market tab, a market's shop list and the nearby shops tab. */
public class MarketTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static String field(AdapterView<?> list, int i, String key) {
		// Adapter items are Maps; String.valueOf gives "null" for a missing key, so a missing key
		// fails as a mismatch.
		return String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get(key));
	}

	private static java.util.List<String> names(AdapterView<?> grid) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(field(grid, i, "cat_name"));
		return names;
	}

	/** The worker thread that a list or grid screen loads its pages on. */
	static Thread worker(Object screen) {
		// The screen's myHandler runs on the worker's looper, so that looper's thread is the
		// worker that loads pages.
		return ReflectionHelpers.<Handler>getField(screen, "myHandler").getLooper().getThread();
	}

	/** Opens the main screen on the tab with that tag and returns the tab's view. */
	private View tab(HomeFragmentActivity home, String tag) {
		FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag(tag);
		idle();
		// Idling commits the tab switch, so the fragment and its view exist before they are looked
		// up.
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** A pull on the list, as PullToRefreshView hands it on when the finger lets go. */
	private static void pull(View root, boolean down) {
		// The listeners are called directly, skipping touch handling: down calls the header
		// (refresh) listener, and up calls the footer (next page) listener.
		PullToRefreshView view = root.findViewById(R.id.main_pull_refresh_view);
		if (down)
			ReflectionHelpers.<PullToRefreshView.OnHeaderRefreshListener>getField(view, "mOnHeaderRefreshListener").onHeaderRefresh(view);
		else
			ReflectionHelpers.<PullToRefreshView.OnFooterRefreshListener>getField(view, "mOnFooterRefreshListener").onFooterRefresh(view);
	}

	@Test
	public void marketTabListsCityCategoriesFiltersAndOpensMarket() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		final View view = tab(home, "home");
		final AdapterView<?> grid = view.findViewById(R.id.mGridView);
		// 广州 has at least 16 categories, and 数码 is not one of them.
		until(() -> grid.getCount() >= 16);
		final int count = grid.getCount();
		assertTrue(!names(grid).contains("数码"));
		assertEquals("广州", ((TextView) view.findViewById(R.id.txtCityName)).getText().toString());

		((TextView) view.findViewById(R.id.txtKeyword)).setText("餐");
		// The keyword filter keeps only names containing 餐, in the order 西餐 then 中餐.
		until(() -> grid.getCount() == 2);
		assertEquals("西餐", field(grid, 0, "cat_name"));
		assertEquals("中餐", field(grid, 1, "cat_name"));
		grid.performItemClick(null, 1, 1);
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), market.getComponent().getClassName());
		assertEquals("market", market.getStringExtra("source"));
		// The second filtered item opens its market with cat_id "14".
		assertEquals("14", ((ShopCategory) market.getSerializableExtra("category")).getCat_id());

		view.findViewById(R.id.layoutCity).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
		// CityActivity is not run: Session is written directly, as a choice of 深圳 would write it.
		Session.setCityId("7", home);
		Session.setCityName("深圳", home);
		// The worker is captured before the result arrives, so the test can check that the reload
		// ended it.
		Thread first = worker(home.getSupportFragmentManager().findFragmentByTag("home"));
		shadowOf(home).receiveResult(pick, 1, new Intent());
		until(() -> names(grid).contains("数码"));
		first.join(2000);
		assertFalse(first.isAlive()); // the reload quit the old worker
		assertEquals("深圳", ((TextView) view.findViewById(R.id.txtCityName)).getText().toString());
		// 深圳's list is the 广州 list plus one category.
		assertEquals(count + 1, grid.getCount());
	}

	/** Waits, with the main looper held, until a worker thread has posted that message. */
	private static void posted(Object screen, String handler, int what) throws Exception {
		Handler target = ReflectionHelpers.getField(screen, handler);
		// The test polls up to 750 times, 20 ms apart (15 s), without running the main looper, so
		// the worker's message stays queued until the assertion.
		for (int i = 0; i < 750 && !target.hasMessages(what); i++)
			Thread.sleep(20);
		assertTrue(target.hasMessages(what));
	}

	@Test
	public void cityReloadShowsItsCategoriesWhenAFilterResultIsStillWaiting() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		View view = tab(home, "home");
		AdapterView<?> grid = view.findViewById(R.id.mGridView);
		until(() -> grid.getCount() >= 16);
		Object categories = home.getSupportFragmentManager().findFragmentByTag("home");
		view.findViewById(R.id.layoutCity).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		Session.setCityId("4", home);
		Session.setCityName("杭州", home);
		shadowOf(home).receiveResult(pick, 1, new Intent());
		posted(categories, "handler", 1); // the reload's answer waits on the held main looper
		TextView keyword = view.findViewById(R.id.txtKeyword);
		// Typing then clearing the keyword queues a filter result for an empty keyword behind the
		// reload's answer.
		keyword.setText("餐");
		keyword.setText("");
		posted(categories, "filterHandler", 0); // an empty-keyword filter result waits behind it
		// Once both queued messages run, the grid must show the full 16 categories, not an old
		// filtered or stale list.
		until(() -> grid.getCount() == 16);
	}

	private ShopActivity market(String id, String name, String tel) {
		ShopCategory category = new ShopCategory();
		category.setCat_id(id);
		category.setCat_name(name);
		category.setTel(tel);
		Intent intent = new Intent(app, ShopActivity.class).putExtra("category", category).putExtra("source", "market");
		// A market screen is a ShopActivity given a ShopCategory and the source "market".
		return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
	}

	@Test
	public void marketShowsAdsAndShopsCallsMarketAndOpensShop() throws Exception {
		ShopActivity shops = market("1", "旅游", "02083600001");
		final AdapterView<?> list = shops.findViewById(R.id.mListView);
		final AdViewPager ads = shops.findViewById(R.id.viewpager);
		until(() -> list.getCount() == 2 && ads.getAdapter() != null);
		// Every listed shop must belong to city 3, the id of 广州 in this data.
		for (int i = 0; i < list.getCount(); i++) // 京华国旅, 北京's 旅游 shop, stays out of 广州's market
			assertEquals("3", field(list, i, "city_id"));
		assertEquals(3, ads.getAdapter().getCount());
		// The banner's private adList holds the page views; tapping the first opens shop 101.
		ReflectionHelpers.<java.util.List<View>>getField(ads.getAdapter(), "adList").get(0).performClick();
		Intent ad = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopShowActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("101", ad.getStringExtra("shop_id"));
		assertEquals("阳光旅行社", field(list, 0, "sname"));
		assertEquals("旅游市场入驻", ((TextView) shops.findViewById(R.id.cat_name)).getText().toString());

		Button call = shops.findViewById(R.id.btnCall);
		assertEquals("02083600001", call.getText().toString());
		call.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("02083600001"));
		// Confirming the dialog starts a CALL Intent for the market's number.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(shops).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", dial.getAction());
		assertEquals("tel:02083600001", dial.getDataString());

		// A pull up asks for more shops. After a short wait the list still holds two, because no
		// further page exists.
		pull(shops.getWindow().getDecorView(), false);
		Thread.sleep(300);
		idle();
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		Intent show = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopShowActivity.class.getName(), show.getComponent().getClassName());
		// The second row opens the shop with sid "102", passed as a Shop object.
		assertEquals("102", ((Shop) show.getSerializableExtra("shop")).getSid());

		// A market without ads shows the built-in image instead of the banner.
		final ShopActivity bare = market("5", "驾校", "");
		until(() -> bare.findViewById(R.id.viewpager).getVisibility() == View.INVISIBLE);
		assertNotNull(((ImageView) bare.findViewById(R.id.defaultImg)).getDrawable());
		// The fallback is the drawable ad_let, checked by the resource it was made from.
		assertEquals(R.drawable.ad_let, shadowOf(((ImageView) bare.findViewById(R.id.defaultImg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void marketBannerStopsPagingWhenTheScreenCloses() throws Exception {
		ShopCategory category = new ShopCategory();
		category.setCat_id("1");
		ActivityController<ShopActivity> screen = Robolectric.buildActivity(ShopActivity.class,
				new Intent(app, ShopActivity.class).putExtra("category", category).putExtra("source", "market")).setup();
		final AdViewPager ads = screen.get().findViewById(R.id.viewpager);
		until(() -> ads.getAdapter() != null);
		// The banner starts at page 0. Within five seconds after a touch ends, it moves on to page
		// 1 on its own.
		ads.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, ads.getCurrentItem());
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After destroy, another five seconds leave it on page 1, so no paging was left running.
		assertEquals(1, ads.getCurrentItem());
	}

	/** Metres from the list's distance text ("850m", "2.3km"). */
	private static double metres(String d) {
		// "2.3km" becomes 2300 and "850m" becomes 850. The km suffix is tested first because it
		// also ends in m.
		return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
	}

	@Test
	public void nearbyTabPagesNearestFirstSearchesAndReloads() throws Exception {
		// The position is stored before the tab loads, so distances are measured from it.
		Session.setLat(23.1291, app);
		Session.setLon(113.2684, app);
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		final View view = tab(home, "news");
		final AdapterView<?> list = view.findViewById(R.id.mListView);
		// The first page holds 20 shops, nearest first.
		until(() -> list.getCount() == 20);
		assertEquals("阳光旅行社", field(list, 0, "sname"));

		pull(view, false);
		until(() -> list.getCount() > 20);
		final int total = list.getCount();
		// The second page holds fewer than 20, so the list stays under 40. Every row must be no
		// farther than the next.
		assertTrue(total < 40);
		for (int i = 1; i < total; i++)
			assertTrue(metres(field(list, i - 1, "distance")) <= metres(field(list, i, "distance")));
		// The second page is short: a further pull up asks for nothing more.
		pull(view, false);
		Thread.sleep(300);
		idle();
		assertEquals(total, list.getCount());
		// The worker is captured before the refresh so the test can check that the refresh quit
		// it.
		Thread first = worker(home.getSupportFragmentManager().findFragmentByTag("news"));
		pull(view, true);
		until(() -> list.getCount() == 20);
		first.join(2000);
		assertFalse(first.isAlive()); // the refresh quit the old worker
		// A pull down reloads the first 20 rows and confirms with a toast.
		assertEquals("数据刷新成功", ShadowToast.getTextOfLatestToast());

		view.findViewById(R.id.btnSearch).performClick();
		// An empty keyword is refused with a toast and no search.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) view.findViewById(R.id.txtKeyword)).setText("酒店");
		view.findViewById(R.id.btnSearch).performClick();
		until(() -> list.getCount() == 2);
		assertEquals("江畔商务酒店", field(list, 0, "sname"));
		assertEquals("云景酒店", field(list, 1, "sname"));
		list.performItemClick(null, 0, 0);
		Intent show = shadowOf(home).getNextStartedActivity();
		// The search results open their shop detail; the first is sid "114".
		assertEquals("114", ((Shop) show.getSerializableExtra("shop")).getSid());
	}
}
