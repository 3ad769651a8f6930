/*
 * Robolectric tests for the app's start path: the launcher activity, the first-run guide, and the
 * main screen with its user refresh, city lookup, tabs and update check. The tests move the main
 * looper themselves with idle() or idleFor(), so posted and delayed work runs at points they
 * choose. State passes between steps through the app's preferences file, the Session user, the
 * system location and CityGeocoder.found, and each is set before the activity that reads it is
 * built.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J1-J3: the launcher start, the first-run guide and the main screen. */
public class StartTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		// Same file the app names through Common, opened in mode 0 (private), so assertions read
		// what the activities wrote.
		return app.getSharedPreferences(Common.getSharedPreferencesFile(), 0);
	}

	/** Starts the launcher activity as the home screen does and returns the screen it opens. */
	private Intent launch() throws Exception {
		// The launcher comes from the manifest rather than being named here, so the first test can
		// assert which class it is.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity splash = Robolectric.buildActivity(cls, intent).setup().get();
		// Moves the main-looper clock three seconds forward so work the splash posted with a delay
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The started intent is read only after the splash finishes, so it holds the screen the
		// splash chose.
		until(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherAsksCityAndOpensGuideFirstThenMainScreen() throws Exception {
		Intent next = launch();
		assertEquals(SplashActivity.class.getName(),
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		// getNextStartedActivity only records the intent and the guide never runs here, so both
		// values were written by the splash itself.
		assertEquals("3", prefs().getString("city_id", null));
		assertEquals("广州", prefs().getString("city_name", null));

		// commit() writes synchronously, so the second launch already reads isFirst as false and
		// goes straight to the main screen.
		prefs().edit().putBoolean("isFirst", false).commit();
		assertEquals(HomeFragmentActivity.class.getName(), launch().getComponent().getClassName());

		// Back during the splash: nothing opens after the user has left.
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		left.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The splash is destroyed before the looper moves, so the idle below runs whatever it left
		// posted; any start from that work would appear as the next started activity.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void guideLastPageEntersMainScreen() throws Exception {
		FirstActivity guide = Robolectric.buildActivity(FirstActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) guide.getSupportFragmentManager().getFragments().get(2).getView();
		assertEquals("file:///android_asset/gif.html", shadowOf(page).getLastLoadedUrl());
		Object three = shadowOf(page).getJavascriptInterface("three");
		// The interface comes back as Object, so clickOnAndroid is called by reflection, the way
		// the page script would call it.
		three.getClass().getMethod("clickOnAndroid").invoke(three);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, prefs().getBoolean("isFirst", true));
		assertEquals(HomeFragmentActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in through the app's own Model; getList() is read straight after select(), so the
	 * answer must already be in by then.
	 */
	private UserInfo logIn() {
		Model login = new Model(app, true);
		login.select(new PostData().add("m", "Public").add("a", "checkLogin").add("username", "13800138000")
				.add("password", "123456"));
		return (UserInfo) Common.ListToBean(login.getList(), UserInfo.class).get(0);
	}

	/** The device's geocoder: answers every point with the addresses a test gives. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Empty by default, so no address is found; the field is static and nothing here resets
		 * it, so a value set by one test stays for later users of this shadow.
		 */
		static List<Address> found = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found;
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void mainScreenRefreshesUserLocatesCityAndFillsTabs() throws Exception {
		UserInfo user = logIn();
		// The stored nickname differs from the one awaited below (小明), so that wait passes only
		// after the main screen has refreshed the user from the server.
		user.setNickname("旧昵称");
		Session.setUserInfo(user, app);
		Session.setUserInfo(null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		// The stubbed LocationClient reads this GPS fix first and posts it to the main looper when
		// started.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address shenzhen = new Address(Locale.CHINA);
		shenzhen.setLocality("深圳市");
		CityGeocoder.found = Collections.singletonList(shenzhen);

		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class);
		Session.getUserInfo(app);
		final HomeFragmentActivity home = controller.setup().get();
		// The user refresh and the city lookup both finish after setup(), so the test waits for
		// the two results together.
		until(() -> "小明".equals(Session.getUserInfo().getNickname()) && "7".equals(Session.getCityId(app)));
		// The saved name is 深圳 rather than the geocoder's 深圳市, so it is not the raw locality.
		assertEquals("深圳", prefs().getString("city_name", null));
		assertEquals(22.54, Session.getLat(), 0.01);

		final FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
		String[] tags = { "shopcategory", "home", "news", "apps" };
		int[] lists = { R.id.mHomeGridView, R.id.mGridView, R.id.mListView, R.id.mListView };
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTabByTag(tags[i]);
			shadowOf(Looper.getMainLooper()).idle();
			final View tab = home.getSupportFragmentManager().findFragmentByTag(tags[i]).getView();
			final int list = lists[i];
			// Lists load later, so each tab waits for at least one row.
			until(() -> ((AdapterView<?>) tab.findViewById(list)).getCount() > 0);
		}
		tabs.setCurrentTabByTag("setting");
		shadowOf(Looper.getMainLooper()).idle();
		View settings = home.getSupportFragmentManager().findFragmentByTag("setting").getView();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutLoginAfter).getVisibility());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		assertTrue(!home.isFinishing());
	}

	@Test
	public void updateDialogOnlyForAnOlderVersion() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// A fixed wait, because the check is that no dialog appears, so there is no condition to
		// wait for.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		home.finish();

		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Version 0 is below any positive latest_version_code, the value ApiServer's checkupdate
		// compares with, so the next main screen is expected to show an update dialog.
		info.versionCode = 0;
		shadowOf(app.getPackageManager()).installPackage(info);
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertNotNull(download.getData().getPath());
		assertTrue(download.getDataString().startsWith("http://"));
	}
}
