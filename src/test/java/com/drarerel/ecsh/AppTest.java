/*
 * Gives each Robolectric test the app's state as a fresh process would have it. Before every test,
 * each non-final static field of Session and Common is written back to the value it held the first
 * time this ran. A connected Wi-Fi network is also installed, and the method blocks until the
 * local HTTP server accepts connections. Subclasses then drive screens with idle, which drains the
 * main looper once, and with until, which keeps draining between checks of a condition.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.Session;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: waits for the stand-in server (started by Maven, reached through the
 * JVM proxy setting) and gives every test the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NoSandbox.class)
public abstract class AppTest {
	/**
	 * The device has no SDK sandbox: an embedded activity's launch (LocalActivityManager, as in RegLoginActivity and
	 * ShopScrollActivity) never targets it. Robolectric's ActivityThread lacks what the real check asks.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		/**
		 * Returning false keeps the embedded launch on the ordinary path, away from the framework
		 * check.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Static so it outlives each test instance: the values seen before the first test become the
	 * baseline that every later test starts from.
	 */
	private static final Map<Field, Object> initial = new HashMap<Field, Object>();

	@Before
	public void freshProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { Session.class, Common.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Final statics cannot be reassigned and instance fields are not shared between
				// tests, so only non-final statics are tracked.
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
					continue;
				f.setAccessible(true);
				// A field seen for the first time is recorded; on every later run the recorded
				// value is written back, undoing what earlier tests stored, such as a logged-in
				// user.
				if (initial.containsKey(f))
					f.set(null, initial.get(f));
				else
					initial.put(f, f.get(null));
			}
		}
		// A device on Wi-Fi: Robolectric's default network has no type name, which the app reads.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance leaves the type name unset, so it is written by
		// reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		int port = Integer.getInteger("http.proxyPort", 18090);
		// Tries up to 300 times, 100 ms apart (about 30 s), before failing; a successful connect
		// closes the probe socket and returns at once.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("stand-in server not listening on " + port);
	}

	/** Runs what is queued on the main looper (clicks, posted work, answers handed back by worker threads). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text the stand-in server answers for a URL (pages that a WebView here only records). */
	public static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds; worker threads (Model calls) go on meanwhile. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// 750 rounds × 20 ms gives the 15 s in the failure message. Each round drains the looper
		// before checking, so answers posted back by workers are applied first. A null result
		// counts as not yet met.
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		fail("condition not met within 15 s");
	}
}
