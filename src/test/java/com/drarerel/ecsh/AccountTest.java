package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J12-J20: log in, register, reset and change the password, log out, profile, avatar, feedback. */
@Config(shadows = AccountTest.NoSandbox.class)
public class AccountTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Common.getSharedPreferencesFile(), 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's tap: slower than the app's double-tap guard. */
	private static void tap(Activity a, int id) {
		ReflectionHelpers.setStaticField(MyActivity.class, "lastClickTime", 0L);
		a.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * LocalActivityManager (RegLoginActivity's two tabs) asks whether an activity is an SDK sandbox one, through a
	 * system context and package manager call that Robolectric's ActivityThread lacks: the device answers no.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * One of RegLoginActivity's embedded screens ("allfb" login, "myfb" register). Robolectric drops the parent
	 * that LocalActivityManager hands to the child, and its finish() only marks the child: the device would close
	 * the parent with it.
	 */
	private static Activity tab(RegLoginActivity screen, String id) {
		Activity child = screen.getLocalActivityManager().getActivity(id);
		shadowOf(child).setParent(screen);
		return child;
	}

	/** The main screen on its settings tab; returns the tab's view. */
	private static View settingsTab(HomeFragmentActivity home) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		idle();
		return home.getSupportFragmentManager().findFragmentByTag("setting").getView();
	}

	@Test
	public void logInFromSettingsTab() throws Exception {
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View tab = settingsTab(main.get());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginBefore).getVisibility());
		tab.findViewById(R.id.btnLogin).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(RegLoginActivity.class.getName(), open.getComponent().getClassName());
		final RegLoginActivity screen = Robolectric.buildActivity(RegLoginActivity.class, open).setup().get();

		final Activity login = tab(screen, "allfb");
		tap(login, R.id.btn_login_submit);
		assertEquals("请填写用户名!!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.txt_login_user, "13800138000");
		tap(login, R.id.btn_login_submit);
		assertEquals("请填写密码!!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.txt_login_psw, "wrong1");
		tap(login, R.id.btn_login_submit);
		until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Session.getUserInfo());

		type(login, R.id.txt_login_psw, "123456");
		tap(login, R.id.btn_login_submit);
		until(() -> login.isFinishing());
		assertEquals("小明", Session.getUserInfo().getNickname());
		assertEquals("1", prefs().getString("uid", null));
		assertEquals(Session.getUserInfo().getToken(), prefs().getString("token", null));
		assertTrue(Session.getUserInfo().getToken().length() > 0);

		main.pause().resume();
		idle();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginAfter).getVisibility());
		assertEquals("小明", ((TextView) tab.findViewById(R.id.nickname)).getText().toString());
	}
}
