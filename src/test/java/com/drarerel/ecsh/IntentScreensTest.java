/*
 * Opens screens directly with explicit Intents and checks their titles, the URL their WebView
 * loads, and the rows their lists show. The open helper turns key/value string pairs into extras;
 * title, loaded and rows read the shared top bar, WebView and list ids. The @Before method gives
 * every MediaPlayer data source a 300 ms duration and records each player as it is created. This
 * lets the turntable test find its shake sound. That test also drives the accelerometer, the
 * vibrator and the page's JavaScript bridge to check when a draw may start.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.model.News;
import com.drarerel.ecsh.model.ShopCategory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job J39: the screens that only an explicit Intent opens. */
public class IntentScreensTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The create listener fills this list in creation order, so its last entry is the newest
	 * player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void sounds() {
		// MediaInfo(300, 0) gives every source a 300 ms duration and no preparation delay, so
		// playback can start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as key/value pairs. A trailing key without a value is dropped, because the
		// loop needs i + 1 < length: ("newsId", "3", "title") sets only newsId.
		for (int i = 0; i + 1 < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.top_menu_title)).getText().toString();
	}

	private static String loaded(Activity screen) {
		// getLastLoadedUrl stays null while nothing has been loaded, which the unknown-news case
		// relies on.
		return shadowOf((WebView) screen.findViewById(R.id.mWebView)).getLastLoadedUrl();
	}

	/** The texts a list shows in the given view of each row, once it has loaded. */
	private static List<String> rows(Activity screen, int text) throws Exception {
		final ListView list = screen.findViewById(R.id.mListView);
		// The list must have at least one row before it is read, so an empty adapter is waited
		// out.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText().toString());
		return shown;
	}

	@Test
	public void newsShowFetchesNewsByIdOrTakesTheBean() throws Exception {
		final NewsShowActivity byId = open(NewsShowActivity.class, "newsId", "3", "title", "资讯");
		assertEquals("资讯", title(byId));
		until(() -> loaded(byId) != null);
		// The id extra goes into the show URL, after an empty ukey.
		assertEquals("http://server.example/Api/News/show/?ukey=&publish=ok&id=3", loaded(byId));
		assertTrue(page(loaded(byId)).contains("地铁新线路试运营"));

		News news = new News();
		news.setId("2");
		Intent intent = new Intent(app, NewsShowActivity.class).putExtra("news", news);
		NewsShowActivity byBean = Robolectric.buildActivity(NewsShowActivity.class, intent).setup().get();
		// Without a title extra, the screen shows 详细内容. The id it loads comes from the News bean.
		assertEquals("详细内容", title(byBean));
		assertTrue(loaded(byBean).endsWith("&id=2"));

		final NewsShowActivity unknown = open(NewsShowActivity.class, "newsId", "9999");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该资讯不存在", ShadowToast.getTextOfLatestToast());
		// An id the server does not know gives the toast and loads no page.
		assertNull(loaded(unknown));
	}

	@Test
	public void aboutLoadsTheAboutPage() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("关于我们", title(about));
		assertEquals("http://server.example/Api/Public/about", loaded(about));
		assertTrue(page(loaded(about)).contains("本地生活导购平台"));
	}

	@Test
	public void moreListsTheAppSetOfItsPid() throws Exception {
		MoreActivity more = open(MoreActivity.class, "pid", "1", "title", "本地资讯");
		assertEquals("本地资讯", title(more));
		assertEquals(Arrays.asList("城市新闻", "生活资讯"), rows(more, R.id.adapter_text1));
		ListView list = more.findViewById(R.id.mListView);
		// Tapping the second row starts no screen.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void categoriesDrillDownToTheNewsOfALeaf() throws Exception {
		CategoryActivity top = open(CategoryActivity.class, "title", "资讯分类");
		assertEquals(Arrays.asList("城市动态", "生活服务"), rows(top, R.id.adapter_text1));
		((ListView) top.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		// The second top-level row starts another CategoryActivity with parent_id "4" and that
		// row's name as its title.
		assertEquals("4", next.getStringExtra("parent_id"));

		CategoryActivity sub = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
		assertEquals("生活服务", title(sub));
		assertEquals(Arrays.asList("美食天地", "交通出行"), rows(sub, R.id.adapter_text1));
		((ListView) sub.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
		next = shadowOf(sub).getNextStartedActivity();
		// A leaf row starts NewsActivity with its cat_id instead of going deeper.
		assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("cat_id"));

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, next).setup().get();
		assertEquals("美食天地", title(news));
		final ListView list = news.findViewById(R.id.mListView);
		until(() -> list.getAdapter().getCount() > 0);
	}

	@Test
	public void turntableDrawsOnAShakeOnceLoadedAndOpensItsRules() throws Exception {
		// An accelerometer is registered before the screen starts, so the activity finds a sensor
		// to listen to.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GameTurntableActivity game = open(GameTurntableActivity.class, "title", "幸运转盘", "str", "GameTurntable/index");
		assertEquals("幸运转盘", title(game));
		WebView web = game.findViewById(R.id.mWebView);
		// The "str" extra is appended to the API base, followed by an empty ukey.
		assertEquals("http://server.example/Api/GameTurntable/index/ukey/", loaded(game));
		assertTrue(page(loaded(game)).contains("function play()"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The last player created is the shake sound, checked by its raw resource id.
		MediaPlayer shake = players.get(players.size() - 1);
		assertEquals(R.raw.shake, shadowOf(shake).getSourceResId());

		Runnable shakeIt = () -> {
			// One accelerometer event is sent. Idling the main looper then runs whatever reaction
			// the screen posts.
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 2, 25, 9 }).build());
			shadowOf(Looper.getMainLooper()).idle();
		};
		shakeIt.run(); // the page has not finished loading: no draw
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(loaded(game), shadowOf(web).getLastLoadedUrl());

		// The shadow WebView never finishes a load by itself, so the page-finished callback is
		// called here to unlock drawing.
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(game));
		shakeIt.run();
		assertTrue(shadowOf(vibrator).isVibrating());
		// A draw vibrates for 200 ms, starts the shake sound and calls play() in the page.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(shake).getState());
		assertEquals("javascript:play();", shadowOf(web).getLastLoadedUrl());

		// the draw runs until the page calls reload(); shakes meanwhile start none
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shakeIt.run();
		// After 300 ms the 200 ms vibration has ended, and the new shake started none, because the
		// draw is still running.
		assertFalse(shadowOf(vibrator).isVibrating());
		// reload is reached through the bridge named myAndroid. It must carry @JavascriptInterface
		// so page script can call it; after the call, a shake draws again.
		Object page = shadowOf(web).getJavascriptInterface("myAndroid");
		assertTrue(page.getClass().getMethod("reload").isAnnotationPresent(JavascriptInterface.class));
		page.getClass().getMethod("reload").invoke(page);
		shakeIt.run();
		assertTrue(shadowOf(vibrator).isVibrating());

		game.findViewById(R.id.top_menu_right).performClick();
		Intent rule = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), rule.getComponent().getClassName());
		// The expected rules URL is compared exactly, including its double slash.
		assertEquals("http://server.example/Api//GameTurntable/rule", rule.getStringExtra("url"));
		assertTrue(page(rule.getStringExtra("url")).contains("摇一摇"));
	}

	@Test
	public void gridListScreensStartWithTheGridPullHooked() {
		// The same test runs on two GridListActivity classes from different packages; each must
		// start and set a header-refresh listener.
		for (Class<? extends Activity> screen : Arrays.asList(GridListActivity.class,
				com.drarerel.ecsh.component.GridListActivity.class)) {
			Activity grid = open(screen);
			assertFalse(grid.isFinishing());
			assertNotNull(ReflectionHelpers.getField(grid.findViewById(R.id.grid_pull_refresh_view), "mOnHeaderRefreshListener"));
		}
	}

	@Test
	public void shopScrollShowsTheMarketShopsUnderItsTitle() throws Exception {
		ShopCategory market = new ShopCategory();
		market.setCat_id("1");
		market.setCat_name("旅游");
		market.setTel("02083600001");
		Intent intent = new Intent(app, ShopScrollActivity.class).putExtra("category", market);
		ShopScrollActivity scroll = Robolectric.buildActivity(ShopScrollActivity.class, intent).setup().get();
		assertEquals("旅游", title(scroll));
		// The scroll screen hosts a ShopActivity under the id "allfb" in its LocalActivityManager.
		// That inner screen lists the market's shops and its heading.
		Activity shops = scroll.getLocalActivityManager().getActivity("allfb");
		assertTrue(shops instanceof ShopActivity);
		assertEquals(Arrays.asList("阳光旅行社", "海岸假期旅游"), rows(shops, R.id.adapter_sname));
		assertEquals("旅游市场入驻", ((TextView) shops.findViewById(R.id.cat_name)).getText().toString());
	}
}
