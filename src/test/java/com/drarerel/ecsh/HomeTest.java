/*
 * Drives the home tab and the screens it leads to, asserting on what each tap starts rather than
 * on how the data is fetched. The helper tab switches the FragmentTabHost and returns that
 * fragment's view. The helper opens clicks a view and returns the Intent it started, after
 * checking that Intent's class. Each test builds its own HomeFragmentActivity or target screen.
 * The city test builds CityActivity separately and hands its result back to the home screen by
 * hand. Page texts and ids come from the server behind server.example, which page() also reads.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Category;
import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.views.MyLetterListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J4-J7: the home tab, choosing a city, e-convenience and the phone top-up. */
public class HomeTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Each banner page is tagged with its full picture URL, so findViewWithTag(AD + file) picks a
	 * page by the picture it shows.
	 */
	private static final String AD = "http://server.example/Public/ecsh/Uploads/"; // the banner's pictures

	/** Clicks a view and returns the screen the activity then starts, checking its class. */
	static Intent opens(Activity from, View v, Class<?> cls) {
		v.performClick();
		// Running the looper lets any work the click posted finish, so the started Intent is
		// recorded before it is read.
		idle();
		// getNextStartedActivity removes the Intent from the shadow's queue, so the next call to
		// opens sees only the next start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Shows a tab of the main screen as a tap on it does and returns the tab's view. */
	static View tab(HomeFragmentActivity home, String tag) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling commits the tab's fragment transaction; before that, findFragmentByTag has no
		// fragment or view to return.
		idle();
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void homeTabBannerTilesAndCategoryGrid() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		View v = tab(home, "shopcategory");
		GridView grid = v.findViewById(R.id.mHomeGridView);
		assertEquals("广州", ((TextView) v.findViewById(R.id.txtCityName)).getText().toString());

		final ViewPager banner = v.findViewById(R.id.viewpager);
		// The adapter appears only once the banner data has arrived.
		until(() -> banner.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the pages out
		// Four pages are expected. ad_1 links to shop 127 and ad_2 to the news web page.
		assertEquals(4, banner.getAdapter().getCount());
		assertEquals("127", opens(home, banner.findViewWithTag(AD + "ad_1.png"), ShopShowActivity.class).getStringExtra("shop_id"));
		Intent link = opens(home, banner.findViewWithTag(AD + "ad_2.png"), WebActivity.class);
		assertEquals("本地资讯", link.getStringExtra("title"));
		assertEquals("http://server.example/Api/Public/news", link.getStringExtra("url"));

		Intent brand = opens(home, v.findViewById(R.id.home_btn_1), WebActivity.class);
		assertEquals("诚信品牌万里行", brand.getStringExtra("title"));
		// page() reads the linked page's body so the test can check which enterprise list the
		// button shows.
		String integrity = page(brand.getStringExtra("url")); // the integrity-zone enterprises, not the blacklist
		assertTrue(integrity.contains("广州恒信贸易有限公司") && integrity.contains("连续三年获评诚信单位"));
		assertFalse(integrity.contains("广州速利装修有限公司"));
		opens(home, v.findViewById(R.id.home_btn_2), EConvenienceActivity.class);
		assertEquals("商企直达", opens(home, v.findViewById(R.id.home_btn_4), BusinessActivity.class).getStringExtra("title"));
		assertEquals("E诚资讯", opens(home, v.findViewById(R.id.home_btn_6), NewsActivity.class).getStringExtra("title"));

		// Before the category list has arrived, a grid tap gives only a toast, as the next test
		// shows. The tap therefore sits inside the condition and is repeated until a screen has
		// started.
		until(() -> {
			grid.performItemClick(null, 2, 2);
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		// peekNextStartedActivity left the Intent queued; this call takes it.
		Intent shops = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("market", shops.getStringExtra("source"));
		// Grid position 2 carries the category 西餐 with cat_id "3".
		ShopCategory category = (ShopCategory) shops.getSerializableExtra("category");
		assertEquals("西餐", category.getCat_name());
		assertEquals("3", category.getCat_id());
	}

	@Test
	public void homeGridWithoutTheCategoryListGivesTheToast() throws Exception {
		// The old port is kept so the finally block can restore it and later tests can reach the
		// server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down: the category list never comes
		try {
			HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
			GridView grid = tab(home, "shopcategory").findViewById(R.id.mHomeGridView);
			// The tap comes at once, with no wait for data, so the category list is still missing.
			grid.performItemClick(null, 2, 2);
			assertEquals("手机网络异常", ShadowToast.getTextOfLatestToast());
			// The toast is the only reaction: no screen starts.
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void cityListGroupsByLetterJumpsAndSavesTheChoice() throws Exception {
		ActivityController<HomeFragmentActivity> shown = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		HomeFragmentActivity home = shown.get();
		View tab = tab(home, "shopcategory");
		tab.findViewById(R.id.layoutCity).performClick();
		idle();
		// The home tab starts CityActivity for a result. The recorded request's intent is kept and
		// later passed to receiveResult, so the result matches that request.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());

		CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
		ListView list = city.findViewById(R.id.list_view);
		until(() -> list.getAdapter() != null);
		// Eight cities are expected. The loop below finds 深圳's row and checks the letter headers.
		assertEquals(8, list.getCount());
		int shenzhen = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as convertView builds a fresh row for each index, so no row's state
			// carries over to the next.
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
			TextView alpha = row.findViewById(R.id.alpha);
			// 广州 starts the G group; 上海 and 深圳 share S, so 深圳 has no letter of its own.
			if (name.equals("广州"))
				assertEquals("G", alpha.getText().toString());
			if (name.equals("深圳")) {
				shenzhen = i;
				assertEquals(View.GONE, alpha.getVisibility());
			}
		}

		MyLetterListView letters = city.findViewById(R.id.MyLetterListView01);
		TextView overlay = city.findViewById(R.id.overlay);
		// The letter bar is split into 27 equal slots, "#" then A to Z. S is slot 19, and 19.5/27
		// of the height is the middle of that slot.
		float y = letters.getHeight() * 19.5f / 27; // "S", after "#" and A-R
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay hides itself after a delay; idling two seconds runs past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, overlay.getVisibility());

		list.performItemClick(null, shenzhen, shenzhen);
		assertTrue(city.isFinishing());
		// Choosing a city ends the screen with result code 1 and saves 深圳's id "7" in Session.
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals("7", Session.getCityId(app));
		// The two activities were built apart, so the result is delivered to the home screen by
		// hand.
		shadowOf(home).receiveResult(pick, 1, shadowOf(city).getResultIntent());
		assertEquals("深圳", ((TextView) tab.findViewById(R.id.txtCityName)).getText().toString());
		shown.pause().resume(); // back on the home tab, its grid matches 深圳's categories
		// The fragment's private datas list is read by reflection. 数码 is a category that 广州 lacks,
		// so its arrival shows that the grid was reloaded for 深圳.
		final List<Category> categories = ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentByTag("shopcategory"), "datas");
		until(() -> categories.stream().anyMatch(c -> "数码".equals(c.getCat_name())));
	}

	/** The word shown on a banner's placeholder picture. */
	private static String word(View banner) {
		// The banner's parent holds the placeholder's caption as its child at index 1.
		return ((TextView) ((ViewGroup) banner.getParent()).getChildAt(1)).getText().toString();
	}

	@Test
	public void eConvenienceBannersOpenPagesAndTopUp() throws Exception {
		EConvenienceActivity e = Robolectric.buildActivity(EConvenienceActivity.class).setup().get();
		// ids and titles are parallel arrays: banner i must open a web page titled titles[i].
		int[] ids = { R.id.img_jd, R.id.img_meili, R.id.img_taxi, R.id.img_baidu };
		String[] titles = { "购物", "携程", "E诚打车", "百度外卖" };
		for (int i = 0; i < ids.length; i++) {
			View banner = e.findViewById(ids[i]);
			assertEquals(titles[i], word(banner));
			Intent web = opens(e, banner, WebActivity.class);
			assertEquals(titles[i], web.getStringExtra("title"));
			// Only the scheme of each link is checked, not the full address.
			assertTrue(web.getStringExtra("url").startsWith("http://"));
		}
		assertEquals("话费充值", word(e.findViewById(R.id.img_huafei)));
		Intent topUp = opens(e, e.findViewById(R.id.img_huafei), TelephoneChargeActivity.class);
		assertEquals("话费充值", topUp.getStringExtra("title"));
	}

	@Test
	public void topUpChecksInputAndRecordsAnUnpaidOrder() throws Exception {
		Intent intent = new Intent(app, TelephoneChargeActivity.class).putExtra("title", "话费充值");
		TelephoneChargeActivity t = Robolectric.buildActivity(TelephoneChargeActivity.class, intent).setup().get();
		EditText phone = t.findViewById(R.id.edit_payphone);
		View submit = t.findViewById(R.id.nowRecharge);
		// Ten digits fail the phone-number check before the amount is looked at.
		phone.setText("1380013800");
		submit.performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100); // the button ignores a second tap within a second
		phone.setText("13800138000");
		submit.performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);
		// money5 picks an amount; with a valid number and an amount, the submit goes to the
		// server.
		t.findViewById(R.id.money5).performClick();
		submit.performClick();
		// The dialog appears only after the server answers, so the test waits for one whose
		// message is the pending-payment text. String.valueOf keeps a null message from failing
		// the comparison.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "充值订单已提交，待支付".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
	}
}
