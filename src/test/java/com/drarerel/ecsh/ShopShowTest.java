/*
 * Tests the shop page and the screens it opens, each built as a real activity under Robolectric
 * with data from the test server. show opens ShopShowActivity from an intent carrying either a
 * shop_id, which the page fetches, or a whole Shop read by shop, the way a list row passes it. It
 * then waits until the shop name is filled in. Reviews and favourites change the server's data, so
 * expected counts, scores and states are read from the server before and after each change rather
 * than fixed. A finished page's result is handed to the screen that started it through
 * receiveResult.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Shop;
import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.ecsh.model.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J24-J29: the shop page, its album, reviews, favourites, sharing and navigation. */
public class ShopShowTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * String.valueOf makes a missing key read as "null" rather than throw, so a row without the
	 * key fails its assertion instead of the helper.
	 */
	private static String field(AdapterView<?> list, int i, String key) {
		return String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get(key));
	}

	/**
	 * Stores the first row of a login answer as the session user; every test here signs in this
	 * way.
	 */
	private void logIn() {
		Model login = new Model(app, true);
		login.select(new PostData().add("m", "Public").add("a", "checkLogin").add("username", "13800138000")
				.add("password", "123456"));
		Session.setUserInfo((UserInfo) Common.ListToBean(login.getList(), UserInfo.class).get(0), app);
	}

	/** The shop as the server now has it, the way a list row hands it on. */
	private Shop shop(String sid) {
		// Reads the shop by id on every call, so counts and scores reflect changes made earlier in
		// the run.
		Model model = new Model(app, true);
		model.select(new PostData().add("m", "Shop").add("id", sid));
		return (Shop) Common.MapToBean(model.getList().get(0), Shop.class);
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	private ShopShowActivity show(Intent intent) throws Exception {
		final ShopShowActivity show = open(ShopShowActivity.class, intent);
		// The name stays empty until the shop's data is shown, so a non-empty name marks the page
		// as ready.
		until(() -> text(show, R.id.txtShopName).length() > 0);
		return show;
	}

	private static int background(View v) {
		// Gives the drawable resource the background was created from, so the favourite icon can
		// be compared by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void shopPageByIdShowsShopCallsAndOpensServices() throws Exception {
		ShopShowActivity show = show(new Intent().putExtra("shop_id", "101"));
		assertEquals("阳光旅行社", text(show, R.id.txtShopName));
		assertEquals("9", text(show, R.id.txtDiscount));
		assertEquals("10:00-23:30", text(show, R.id.txtBushour));
		assertEquals("广州市中山五路10号", text(show, R.id.txtAddress));
		assertTrue(text(show, R.id.txtDetail).startsWith("阳光旅行社位于中山五路"));
		Shop now = shop("101");
		assertEquals(now.getReviews() + "人评论", text(show, R.id.txtReviews));
		// A tolerance of 0.5 lets the bar's rating differ from the stored average by up to half a
		// star.
		assertEquals(Float.parseFloat(now.getAverage_score()), ((RatingBar) show.findViewById(R.id.ratingbar)).getRating(), 0.5);

		show.findViewById(R.id.txtTel).performClick();
		// Tapping the phone number asks first, with a message that begins with the number. The
		// dial intent starts only after the positive button.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("020-81010000"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:020-81010000", shadowOf(show).getNextStartedActivity().getDataString());

		show.findViewById(R.id.txtServices).performClick();
		Intent web = shadowOf(show).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://server.example/Api/Shop/show/?id=101", web.getStringExtra("url"));

		// A shop without a services page: the link does nothing.
		ShopShowActivity plain = show(new Intent().putExtra("shop", shop("102")));
		plain.findViewById(R.id.txtServices).performClick();
		assertEquals(null, shadowOf(plain).getNextStartedActivity());

		// An id the server does not know leaves the name empty, so the wait is on the failure
		// toast rather than through show.
		open(ShopShowActivity.class, new Intent().putExtra("shop_id", "999"));
		until(() -> "数据获取失败：商户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumOpensViewerThatPagesAndTogglesDescription() throws Exception {
		ShopShowActivity show = show(new Intent().putExtra("shop", shop("101")));
		show.findViewById(R.id.shop_cover).performClick();
		Intent album = shadowOf(show).getNextStartedActivity();
		// The cover opens the album with the shop's id. That intent is later pointed at
		// ShopPhotoActivity and built.
		assertEquals("101", album.getStringExtra("shop_id"));
		// A shop without a big cover has no album link.
		ShopShowActivity bare = show(new Intent().putExtra("shop", shop("107")));
		bare.findViewById(R.id.shop_cover).performClick();
		assertEquals(null, shadowOf(bare).getNextStartedActivity());
		ActivityController<ShopPhotoActivity> shown = Robolectric.buildActivity(ShopPhotoActivity.class, album.setClass(app, ShopPhotoActivity.class)).setup();
		final ShopPhotoActivity photos = shown.get();
		final AdapterView<?> grid = photos.findViewById(R.id.mGridView);
		// Seven photos load. Clicking index 2 opens the viewer on that photo, titled position plus
		// one over the total: 2 + 1 = 3 of 7.
		until(() -> grid.getCount() == 7);
		grid.performItemClick(null, 2, 2);
		PhotoShowActivity viewer = open(PhotoShowActivity.class, shadowOf(photos).getNextStartedActivity());
		TextView title = viewer.findViewById(R.id.top_menu_title);
		assertEquals("3 / 7", title.getText().toString());
		ViewPager pager = viewer.findViewById(R.id.viewpager1);
		// The adapter keeps its page views in the private viewMap, keyed by position, so pages can
		// be checked directly.
		Map<Integer, View> pages = ReflectionHelpers.getField(pager.getAdapter(), "viewMap");
		// The third photo has no description: it stays hidden and a tap does not show it.
		assertEquals(View.INVISIBLE, pages.get(2).findViewById(R.id.desc_section).getVisibility());

		// The title becomes 4 / 7 only once idle has run the pending page change.
		pager.setCurrentItem(3);
		idle();
		assertEquals("4 / 7", title.getText().toString());
		View page = pages.get(3);
		assertEquals("阳光旅行社实拍4", ((TextView) page.findViewById(R.id.product_desc)).getText().toString());
		// On a page with a description, each tap on the image flips the description between gone
		// and visible.
		page.findViewById(R.id.product_image).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.desc_section).getVisibility());
		page.findViewById(R.id.product_image).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.desc_section).getVisibility());

		// The photo screen's worker is taken before the activity is destroyed. The test can then
		// join it afterwards and see that it ended within two seconds.
		Thread worker = MarketTest.worker(photos);
		shown.pause().stop().destroy(); // a closed album leaves no worker behind
		worker.join(2000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void reviewsListAndInputRaiseCountAndRecomputeScore() throws Exception {
		ShopShowActivity show = show(new Intent().putExtra("shop", shop("104")));
		// Without a session user, adding a review opens RegLoginActivity with a toast.
		show.findViewById(R.id.btnAddReview).performClick();
		assertEquals(RegLoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您还未登陆~!", ShadowToast.getTextOfLatestToast());

		logIn();
		// The shop is read just before the review is added, so the count and average can be
		// compared afterwards.
		Shop before = shop("104");
		show.findViewById(R.id.showMoreReview).performClick();
		final ReviewActivity reviews = open(ReviewActivity.class, shadowOf(show).getNextStartedActivity());
		final AdapterView<?> list = reviews.findViewById(R.id.mListView);
		final int count = Integer.parseInt(before.getReviews());
		// The review list shows as many rows as the shop's reviews count.
		until(() -> list.getCount() == count);

		show.findViewById(R.id.btnAddReview).performClick();
		Intent write = shadowOf(show).getNextStartedActivity();
		assertEquals("104", write.getStringExtra("shop_id"));
		ReviewInputActivity input = open(ReviewInputActivity.class, write);
		View submit = input.findViewById(R.id.btnSubmit);
		TextView content = input.findViewById(R.id.content);
		Thread.sleep(1000);
		submit.performClick();
		// Submitting with no score is refused with a toast. Content of only spaces is then refused
		// as empty.
		assertEquals("请选择分数", ShadowToast.getTextOfLatestToast());
		((RatingBar) input.findViewById(R.id.score)).setRating(5);
		content.setText("  ");
		Thread.sleep(1000);
		submit.performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		content.setText("服务周到，手法专业");
		Thread.sleep(1000);
		submit.performClick();
		// The success dialog appears only after the server answers, so the wait checks both that a
		// dialog exists and that it is the success one.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "评论成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("评论成功", shadowOf(done).getMessage().toString());
		// The negative button closes the input screen with result code 1.
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(input.isFinishing());
		assertEquals(1, shadowOf(input).getResultCode());

		Shop after = shop("104");
		assertEquals(count + 1, Integer.parseInt(after.getReviews()));
		float sum = Float.parseFloat(before.getAverage_score()) * count + 5;
		// The new average is the old total plus the new 5, over one more review: for 3 reviews at
		// 4.0, (12 + 5) / 4 = 4.25. The 0.051 tolerance admits a value kept to one decimal, such
		// as 4.3.
		assertEquals(sum / (count + 1), Float.parseFloat(after.getAverage_score()), 0.051);
		// The first load's worker is taken before init reloads the list. The test can then see
		// that the reload stopped it and that the new review comes first.
		Thread first = MarketTest.worker(reviews);
		reviews.init();
		until(() -> list.getCount() == count + 1);
		first.join(2000);
		assertFalse(first.isAlive()); // the reload quit the old worker
		assertEquals("服务周到，手法专业", field(list, 0, "content"));
	}

	@Test
	public void favouriteTogglesBothWaysAndLeavesMyShopsOnReturn() throws Exception {
		ShopShowActivity guest = show(new Intent().putExtra("shop", shop("105")));
		// A guest tap on the favourite button only shows a toast.
		guest.findViewById(R.id.btnAddFavorite).performClick();
		assertEquals("您还未登录或登录已失效!!", ShadowToast.getTextOfLatestToast());
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		idle();
		AdapterView<?> settings = home.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.mListView);
		// Position 1 of the settings list opens RegLoginActivity here; after logIn, the same list
		// opens MyShopActivity.
		settings.performItemClick(null, 1, 1);
		assertEquals(RegLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您还未登陆~!", ShadowToast.getTextOfLatestToast());

		logIn();
		final ShopShowActivity show = show(new Intent().putExtra("shop", shop("105")));
		final View fav = show.findViewById(R.id.btnAddFavorite);
		// The layout's icon leaves mBackgroundResource 0; the server's answer sets it.
		until(() -> (Integer) ReflectionHelpers.getField(fav, "mBackgroundResource") != 0);
		assertEquals(R.drawable.favorite_n, background(fav));
		fav.performClick();
		// The icon changes only once the server confirms, so the wait is on the success toast.
		until(() -> "收藏添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.favorite_y, background(fav));

		settings.performItemClick(null, 1, 1);
		final MyShopActivity mine = open(MyShopActivity.class, shadowOf(home).getNextStartedActivity());
		final AdapterView<?> list = mine.findViewById(R.id.mListView);
		until(() -> list.getCount() > 0);
		final int count = list.getCount();
		// The shop just favourited is the first row of MyShopActivity's list.
		assertEquals("105", field(list, 0, "sid"));
		list.performItemClick(null, 0, 0);
		Intent row = shadowOf(mine).getNextStartedActivity();
		final ShopShowActivity again = show(row);
		assertEquals(R.drawable.favorite_y, background(again.findViewById(R.id.btnAddFavorite)));
		again.findViewById(R.id.btnAddFavorite).performClick();
		until(() -> "收藏取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.favorite_n, background(again.findViewById(R.id.btnAddFavorite)));
		again.finish();
		// The page's result code and intent are handed to the list screen with the intent that
		// started the page. With the favourite removed, the list drops that row.
		shadowOf(mine).receiveResult(row, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(count - 1, list.getCount());
	}

	@Test
	public void marketRowTakesTheFavouriteStateItsShopPageReturns() throws Exception {
		logIn();
		ShopCategory western = new ShopCategory();
		western.setCat_id("3");
		western.setCat_name("西餐");
		ShopActivity market = open(ShopActivity.class, new Intent().putExtra("category", western).putExtra("source", "market"));
		final AdapterView<?> list = market.findViewById(R.id.mListView);
		until(() -> list.getCount() > 0);
		// The first western row starts unfavourited. The toggle is then posted straight to the
		// server, so the row's value is stale.
		assertEquals("0", field(list, 0, "isfavorite"));
		PostData toggle = new PostData().add("m", "ShopFavorite").add("a", "insert").add("shop_id", field(list, 0, "sid"));
		new Model(app, true).select(toggle); // favourited meanwhile on another screen

		list.performItemClick(null, 0, 0);
		// The market starts the shop page for a result, so the intent is read from the for-result
		// records.
		ShadowActivity.IntentForResult row = shadowOf(market).getNextStartedActivityForResult();
		ShopShowActivity show = show(row.intent);
		final View fav = show.findViewById(R.id.btnAddFavorite);
		until(() -> (Integer) ReflectionHelpers.getField(fav, "mBackgroundResource") != 0);
		// The shop page shows the server's current state, favourited, not the row's stale 0.
		assertEquals(R.drawable.favorite_y, background(fav));
		show.finish();
		shadowOf(market).receiveResult(row.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		// Once the result is passed back, the row takes the favourite state "1" from the shop
		// page.
		assertEquals("1", field(list, 0, "isfavorite"));
		new Model(app, true).select(toggle); // the server's favourites as they were
	}

	@Test
	public void shareHandsShopTextAndLinkToChooser() throws Exception {
		ShopShowActivity show = show(new Intent().putExtra("shop", shop("101")));
		TextView share = show.findViewById(R.id.top_menu_right);
		assertEquals("分享", share.getText().toString());
		share.performClick();
		Intent chooser = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject joins the shop name to a fixed text, and the body carries the shop's page
		// link.
		assertEquals("阳光旅行社已入驻E诚商惠", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://server.example/Api/Shop/show/?id=101"));
	}

	@Test
	public void addressNavigatesOrOffersMapAppAndMapShowsPoint() throws Exception {
		Session.setLat(23.1291, app);
		Session.setLon(113.2684, app);
		ShopShowActivity show = show(new Intent().putExtra("shop", shop("105")));
		show.findViewById(R.id.txtAddress).performClick();
		// No activity yet handles the baidumap scheme, so tapping the address asks to install the
		// map app. The positive button then opens the map website.
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(install).getMessage().toString());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://map.baidu.com/", shadowOf(show).getNextStartedActivity().getDataString());

		// An activity registered with the package manager, with a filter for baidumap view
		// intents, lets the navigation intent resolve.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("baidumap");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
		show.findViewById(R.id.txtAddress).performClick();
		Intent navi = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		// The origin is the session location set above, and the destination is the shop's
		// coordinates.
		assertTrue(navi.getData().getQueryParameter("origin").startsWith("latlng:23.1291,113.2684"));
		assertTrue(navi.getData().getQueryParameter("destination").startsWith("latlng:23.127"));

		ShopShowActivity nowhere = show(new Intent().putExtra("shop", shop("137")));
		// Shop 137 has no usable location, so the address only shows a toast.
		nowhere.findViewById(R.id.txtAddress).performClick();
		assertEquals("商户位置错误", ShadowToast.getTextOfLatestToast());

		MapActivity map = open(MapActivity.class, new Intent().putExtra("lat", 23.127426f).putExtra("lng", 113.254947f)
				.putExtra("name", "蓝湾西餐厅").putExtra("address", "广州"));
		assertEquals("蓝湾西餐厅", text(map, R.id.top_menu_title));
		// The centre is read from a private field and checked to within 1e-4, because the
		// coordinates are passed as floats, which keep about seven significant digits.
		LatLng centre = ReflectionHelpers.getField(map.findViewById(R.id.bmapView), "center");
		assertEquals(23.127426, centre.latitude, 1e-4);
		assertEquals(113.254947, centre.longitude, 1e-4);
	}
}
