/*
 * Drives the QR scanner without a real camera. scanner runs the preview surface callbacks so
 * QRCodeActivity opens its camera, and frame draws a QR code into an NV21 buffer. The shadow
 * camera then hands that buffer to the activity's preview callback. A decoded frame makes the
 * scanner finish and start QRCodeResultActivity with the text in strResult, and the result screen
 * loads the product check page into its WebView. Players created during a test are collected in
 * played by a listener set before every test, so a beep can be checked by its resource id and
 * state.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job J38: the QR scanner decodes camera frames with zxing and opens the product check page. */
public class QRCodeTest extends AppTest {
	/**
	 * Static so the create listener's lambda can add to it. It is cleared before each test so
	 * earlier sounds do not count.
	 */
	static final List<MediaPlayer> played = new ArrayList<>();

	/** The device's sound player: every raw sound loads and its players are kept for the checks. */
	@Before
	public void sounds() {
		played.clear();
		// Giving every source a 300 ms length lets any sound be prepared and started. Without a
		// media info for its source, the shadow player would fail to load it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
	}

	/** A camera preview frame (NV21) of the given size, showing the text as a QR code, or blank when null. */
	static byte[] frame(String text, Camera.Size size) throws Exception {
		// NV21 stores a full-size luminance plane followed by a half-size chroma plane, hence
		// width*height*3/2 bytes. For a 640x480 preview that is 307200 + 153600 = 460800.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// 200 makes every pixel light. Only luminance bytes are changed below, so the chroma bytes
		// keep this value.
		Arrays.fill(yuv, (byte) 200);
		if (text != null) {
			// The code takes three quarters of the shorter side and is centred, leaving a light
			// margin. For 640x480, side is 360, left is 140 and top is 60.
			int side = Math.min(size.width, size.height) * 3 / 4, left = (size.width - side) / 2, top = (size.height - side) / 2;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y))
						yuv[(top + y) * size.width + left + x] = 10;
		}
		return yuv;
	}

	/** Opens the scanner, lets the device create its preview surface and returns the opened camera. */
	private static Camera scanner(QRCodeActivity qr) {
		SurfaceView preview = qr.findViewById(R.id.preview_view);
		// The callbacks are run by hand with the view's own holder, as a created surface would run
		// them. Once they return, the activity is expected to have opened its camera and started
		// the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(qr, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	private static QRCodeResultActivity scan(String text) throws Exception {
		final QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		Camera camera = scanner(qr);
		// The frame is sized from the camera's own preview size, so the buffer has the width and
		// height the preview callback expects.
		shadowOf(camera).invokePreviewCallback(frame(text, camera.getParameters().getPreviewSize()));
		// The scanner finishes after the callback returns, so the wait comes before reading the
		// intent it started.
		until(() -> qr.isFinishing());
		Intent result = shadowOf(qr).getNextStartedActivity();
		assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(text, result.getStringExtra("strResult"));
		return Robolectric.buildActivity(QRCodeResultActivity.class, result).setup().get();
	}

	@Test
	public void homeButtonAndSettingsItemOpenTheScanner() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
		// idle runs the pending tab change, so the fragment's view exists before it is searched.
		tabs.setCurrentTabByTag("shopcategory"); // the 首页 tab
		shadowOf(Looper.getMainLooper()).idle();
		home.getSupportFragmentManager().findFragmentByTag("shopcategory").getView().findViewById(R.id.QRCode).performClick();
		assertEquals(QRCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		tabs.setCurrentTabByTag("setting");
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = home.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.mListView);
		items.performItemClick(null, 2, 2);
		assertEquals(QRCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productCodeIsDecodedBeepsAndChecked() throws Exception {
		QRCodeResultActivity result = scan("6901234567892");
		// The last player created is the one made for the decode, so its source and started state
		// show that the beep was played.
		assertEquals(R.raw.beep, shadowOf(played.get(played.size() - 1)).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played.get(played.size() - 1)).getState());
		String url = shadowOf((WebView) result.findViewById(R.id.result)).getLastLoadedUrl();
		assertEquals("http://server.example/Api//Product/checkCode?code=6901234567892", url);
		String html = page(url);
		assertTrue(html.contains("正品") && html.contains("百顺手工凤梨酥"));

		// 重拍 opens the scanner again
		TextView retake = result.findViewById(R.id.top_menu_right);
		assertEquals("重拍", retake.getText().toString());
		retake.performClick();
		assertTrue(result.isFinishing());
		assertEquals(QRCodeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// Without a network no page loads: the loading dialog closes and the toast tells why.
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the result screen loads no page: its loading dialog is closed and
		// the failure toast is shown.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		QRCodeResultActivity offline = Robolectric.buildActivity(QRCodeResultActivity.class,
				new Intent(app, QRCodeResultActivity.class).putExtra("strResult", "6901234567892")).setup().get();
		assertFalse(offline.progressDialog.isShowing());
		assertEquals("网络错误，查询失败!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownCodeIsNotAProductAndBlankFrameDecodesNothing() throws Exception {
		final QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		Camera camera = scanner(qr);
		shadowOf(camera).invokePreviewCallback(frame(null, camera.getParameters().getPreviewSize()));
		// A frame with no code gives nothing to wait for, so the test sleeps a fixed second to let
		// any decode run, then idles the main looper. It then checks that nothing happened: no
		// finish, no started activity and no sound.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(qr.isFinishing());
		assertNull(shadowOf(qr).getNextStartedActivity());
		assertTrue(played.isEmpty());

		// nanoTime makes the text unknown to the server on every run.
		String code = "UNKNOWN #" + System.nanoTime();
		shadowOf(camera).invokePreviewCallback(frame(code, camera.getParameters().getPreviewSize()));
		until(() -> qr.isFinishing());
		Intent next = shadowOf(qr).getNextStartedActivity();
		assertEquals(code, next.getStringExtra("strResult"));
		QRCodeResultActivity result = Robolectric.buildActivity(QRCodeResultActivity.class, next).setup().get();
		String url = shadowOf((WebView) result.findViewById(R.id.result)).getLastLoadedUrl();
		// The code holds a space and a '#', which must be escaped in a query. Uri.encode turns
		// them into %20 and %23, and the url must end with that form.
		assertTrue(url, url.endsWith("checkCode?code=" + android.net.Uri.encode(code)));
		assertTrue(page(url).contains("未查询到该编码"));
	}
}
