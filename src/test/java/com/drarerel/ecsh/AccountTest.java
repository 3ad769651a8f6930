/*
 * Robolectric tests that drive the account screens through their real views and then check each
 * outcome three ways: the toast or dialog shown, the Session and shared preferences on the device,
 * and the server's own view through direct Model calls such as checkLogin and Member/profile.
 * Helpers build a fresh user for each test by requesting a verify code, reading it back and
 * registering, so no test depends on another's passwords. Taps reset the app's double-tap guard
 * first, server answers are awaited with until, and a content provider registered under the media
 * store authority plays the device gallery in the avatar tests.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J12-J20: log in, register, reset and change the password, log out, profile, avatar, feedback. */
public class AccountTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		// Same preferences file as the app, with mode 0 (private), so the assertions read what the
		// app stored.
		return app.getSharedPreferences(Common.getSharedPreferencesFile(), 0);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null before any dialog has been shown; the message is turned into a String so it
		// compares with equals.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static Model call(PostData post) {
		// The request runs before the model is returned, as the callers read the status, info and
		// list straight away.
		Model m = new Model(RuntimeEnvironment.getApplication(), true);
		m.select(post);
		return m;
	}

	private static String newPhone() {
		// "135" followed by a number from 10000000 to 99999999 gives an 11-digit phone number that
		// is unlikely to be registered already.
		return "135" + (10000000 + new Random().nextInt(90000000));
	}

	/** The text message (verify code) the stand-in last sent to that phone. */
	private static String sms(String phone) throws Exception {
		return page("http://server.example/sms?phonenum=" + phone);
	}

	/** A freshly registered user, logged in on this device like after J13. */
	private UserInfo newUser(String password) throws Exception {
		String phone = newPhone();
		// The answer to the code request is not checked; sms reads the code afterwards.
		call(new PostData().add("m", "Public").add("a", "getVerifyCode").add("type", "1").add("phonenum", phone));
		String code = sms(phone);
		Model reg = call(new PostData().add("m", "Member").add("a", "addSmsUser").add("phonenum", phone).add("nickname", "新人" + phone)
				.add("password", password).add("vercode", code));
		// The first row of the registration answer is the new user with its token, so the user
		// counts as logged in without a separate checkLogin.
		UserInfo user = (UserInfo) Common.ListToBean(reg.getList(), UserInfo.class).get(0);
		Session.setUserInfo(user, app);
		return user;
	}

	private static int logIn(String user, String password) {
		// Returns only the status: 1 when the login is accepted and 0 when it is refused, as the
		// assertions below use it.
		return call(new PostData().add("m", "Public").add("a", "checkLogin").add("username", user).add("password", password)).getStatus();
	}

	/** Member/profile as the server holds it for that login. */
	private static Model profile(UserInfo user) {
		return call(new PostData().add("m", "Member").add("a", "profile").add("userid", user.getUid()).add("token", user.getToken()));
	}

	/** A user's tap: slower than the app's double-tap guard. */
	private static void tap(Activity a, int id) {
		// Zeroing the static last-click time makes the next click look far apart from the previous
		// one, so the guard does not drop performClick.
		ReflectionHelpers.setStaticField(MyActivity.class, "lastClickTime", 0L);
		a.findViewById(id).performClick();
		// idle lets the work the click posted run before the test checks toasts or views.
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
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
		// The looper runs before the fragment is looked up, so the tab switch has been applied by
		// then.
		idle();
		return home.getSupportFragmentManager().findFragmentByTag("setting").getView();
	}

	@Test
	public void logInFromSettingsTab() throws Exception {
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View tab = settingsTab(main.get());
		// At the start no one is logged in, so the settings tab shows its before-login layout.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginBefore).getVisibility());
		tab.findViewById(R.id.btnLogin).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(RegLoginActivity.class.getName(), open.getComponent().getClassName());
		final RegLoginActivity screen = Robolectric.buildActivity(RegLoginActivity.class, open).setup().get();

		final Activity login = tab(screen, "allfb");
		// Empty fields are checked in order, user name first and then password, and each is
		// reported at once by a toast.
		tap(login, R.id.btn_login_submit);
		assertEquals("请填写用户名!!", toast());
		type(login, R.id.txt_login_user, "13800138000");
		tap(login, R.id.btn_login_submit);
		assertEquals("请填写密码!!", toast());
		type(login, R.id.txt_login_psw, "wrong1");
		tap(login, R.id.btn_login_submit);
		// The wrong password is refused by the server, so the test waits for the toast and then
		// finds Session still empty.
		until(() -> "用户名或密码错误".equals(toast()));
		assertNull(Session.getUserInfo());

		type(login, R.id.txt_login_psw, "123456");
		tap(login, R.id.btn_login_submit);
		// A successful login finishes the login screen and writes the user's uid and token to
		// preferences as well as to Session.
		until(() -> login.isFinishing());
		assertEquals("小明", Session.getUserInfo().getNickname());
		assertEquals("1", prefs().getString("uid", null));
		assertEquals(Session.getUserInfo().getToken(), prefs().getString("token", null));
		assertTrue(Session.getUserInfo().getToken().length() > 0);

		// Pausing and resuming the main screen makes the settings tab show the logged-in layout
		// and nickname; the test relies on the resume doing that refresh.
		main.pause().resume();
		idle();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginAfter).getVisibility());
		assertEquals("小明", ((TextView) tab.findViewById(R.id.nickname)).getText().toString());
	}
	private RegLoginActivity regLogin() {
		return Robolectric.buildActivity(RegLoginActivity.class).setup().get();
	}

	@Test
	public void registerOnTheSecondTab() throws Exception {
		RegLoginActivity screen = regLogin();
		// txtMyfb switches RegLoginActivity to its register screen, the one under the tag myfb.
		screen.findViewById(R.id.txtMyfb).performClick();
		final Activity reg = tab(screen, "myfb");
		// Seven digits fail the format check and are rejected at once.
		type(reg, R.id.phonenum, "1350013");
		tap(reg, R.id.btnGetVerify);
		assertEquals("手机号码格式不正确", toast());
		type(reg, R.id.phonenum, "13800138000");
		tap(reg, R.id.btnGetVerify);
		// The server refuses an already registered number, and the refusal is shown in a dialog
		// rather than a toast.
		until(() -> "该手机号已注册".equals(dialog()));

		String phone = newPhone();
		type(reg, R.id.phonenum, phone);
		tap(reg, R.id.btnGetVerify);
		until(() -> "验证码已发送".equals(toast()));
		// After one second of looper time the button shows a countdown that started at 60, and it
		// stays disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", ((TextView) reg.findViewById(R.id.btnGetVerify)).getText().toString());
		assertTrue(!reg.findViewById(R.id.btnGetVerify).isEnabled());
		String code = sms(phone);
		// Verify codes are six digits long.
		assertEquals(6, code.length());

		type(reg, R.id.editVerifyCode, code);
		tap(reg, R.id.btnToNext);
		// The agreement must be ticked before the code is checked at all; btnAgreement ticks it.
		assertEquals("请先勾选用户协议!!", toast());
		tap(reg, R.id.btnAgreement);
		type(reg, R.id.editVerifyCode, " ");
		tap(reg, R.id.btnToNext);
		// A blank code is rejected on the device with a toast, unlike the server's refusal later,
		// which comes as a dialog.
		assertEquals("验证码错误", toast());
		// A wrong code passes this step; the server refuses it and the code step opens again.
		type(reg, R.id.editVerifyCode, code.equals("000000") ? "111111" : "000000");
		// 000000 serves as the wrong code, or 111111 when the real code happens to be 000000, so
		// the two never match.
		tap(reg, R.id.btnToNext);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layoutAddUser).getVisibility());

		tap(reg, R.id.btnAddUser);
		assertEquals("昵称不能为空", toast());
		type(reg, R.id.nickname, "新朋友");
		type(reg, R.id.password, "12345");
		tap(reg, R.id.btnAddUser);
		// The local rule refuses passwords shorter than six characters; pass123 has seven.
		assertEquals("密码长度至少6位", toast());
		type(reg, R.id.password, "pass123");
		tap(reg, R.id.btnAddUser);
		until(() -> "验证码错误".equals(dialog()));
		// The refused code sends the user back to the verify step, so the real code is entered and
		// both steps are done again.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layoutGetVerify).getVisibility());
		type(reg, R.id.editVerifyCode, code);
		tap(reg, R.id.btnToNext);
		tap(reg, R.id.btnAddUser);
		until(() -> reg.isFinishing());
		assertEquals(phone, Session.getUserInfo().getPhonenum());
		assertEquals("新朋友", prefs().getString("nickname", null));
		// Member/profile accepts the session token from registration, and the chosen password logs
		// in.
		assertEquals(1, profile(Session.getUserInfo()).getStatus());
		assertEquals(1, logIn(phone, "pass123"));
	}

	@Test
	public void resetPasswordFromLogin() throws Exception {
		String phone = newUser("first1").getPhonenum();
		// Only the device is logged out, so the login screen opens as for a new visitor while the
		// account stays registered.
		Session.setUserInfo(null, app);
		RegLoginActivity screen = regLogin();
		final Activity login = tab(screen, "allfb");
		tap(login, R.id.btnResetPwd);
		// Reset is opened for a result, which is fed back to the login screen at the end.
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, open).setup().get();
		type(reset, R.id.phonenum, newPhone());
		tap(reset, R.id.btnGetVerify);
		// Reset requires a registered number, the opposite of the check made when registering.
		until(() -> "该手机号未注册".equals(dialog()));
		type(reset, R.id.phonenum, phone);
		tap(reset, R.id.btnGetVerify);
		until(() -> "验证码已发送".equals(toast()));
		String code = sms(phone);
		type(reset, R.id.editVerifyCode, code.equals("000000") ? "111111" : "000000");
		tap(reset, R.id.btnToNext);
		assertEquals(View.VISIBLE, reset.findViewById(R.id.layoutAddUser).getVisibility());

		type(reset, R.id.password, "12345");
		tap(reset, R.id.btnAddUser);
		assertEquals("密码长度至少6位", toast());
		type(reset, R.id.password, "second2");
		type(reset, R.id.confirm_password, "second3");
		tap(reset, R.id.btnAddUser);
		assertEquals("确认密码不一致", toast());
		type(reset, R.id.confirm_password, "second2");
		tap(reset, R.id.btnAddUser);
		until(() -> "验证码错误".equals(dialog())); // a wrong code: the server refuses the reset
		// The old password still works after the refused reset, which shows that nothing changed
		// on the server.
		assertEquals(1, logIn(phone, "first1"));
		type(reset, R.id.editVerifyCode, code);
		tap(reset, R.id.btnToNext);
		tap(reset, R.id.btnAddUser);
		until(() -> reset.isFinishing());
		// A successful reset also logs the user in.
		assertEquals(phone, Session.getUserInfo().getPhonenum());
		assertEquals(1, profile(Session.getUserInfo()).getStatus());
		assertEquals(0, logIn(phone, "first1"));
		assertEquals(1, logIn(phone, "second2"));
		// Delivering the reset screen's result to the login screen makes the login screen finish
		// too.
		shadowOf(login).receiveResult(open, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logOutFromSettingsTab() throws Exception {
		UserInfo user = newUser("secret1");
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View tab = settingsTab(main.get());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginAfter).getVisibility());
		// The top bar's right-hand button on the settings tab logs out after a confirmation
		// dialog.
		tab.findViewById(R.id.top_menu_right).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出登录吗??", dialog());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Session.getUserInfo());
		assertNull(prefs().getString("uid", null));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutLoginBefore).getVisibility());
		// Logging out also ends the token on the server, so the profile call then returns status
		// -1 with the expired-login message.
		until(() -> profile(user).getStatus() == -1);
		assertEquals("登录已失效，请重新登录", profile(user).getInfo());
	}
	@Test
	public void editProfileFromSettingsTab() throws Exception {
		UserInfo user = newUser("secret1");
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View tab = settingsTab(main.get());
		tab.findViewById(R.id.btnEdit).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
		// The edit screen opens showing the session's current nickname.
		assertEquals(user.getNickname(), ((EditText) edit.findViewById(R.id.nickname)).getText().toString());
		// A single space counts as empty, so the nickname is trimmed before the check.
		type(edit, R.id.nickname, " ");
		tap(edit, R.id.btnAddUser);
		assertEquals("昵称不能为空", toast());
		type(edit, R.id.nickname, "改了名");
		type(edit, R.id.intro, "爱逛街");
		type(edit, R.id.password, "newpass");
		type(edit, R.id.confirm_password, "newpas");
		tap(edit, R.id.btnAddUser);
		assertEquals("确认密码不一致", toast());
		type(edit, R.id.confirm_password, "newpass");
		tap(edit, R.id.btnAddUser);
		until(() -> edit.isFinishing());
		assertEquals("个人信息修改成功!", toast());
		main.pause().resume();
		idle();
		assertEquals("改了名", ((TextView) tab.findViewById(R.id.nickname)).getText().toString());
		assertEquals("爱逛街", ((TextView) tab.findViewById(R.id.intro)).getText().toString());
		// The server's profile row holds the new nickname and the new password logs in, so one
		// submit changed both.
		assertEquals("改了名", profile(user).getList().get(0).get("nickname"));
		assertEquals(1, logIn(user.getPhonenum(), "newpass"));

		// A login the server no longer knows is refused.
		Session.getUserInfo().setToken("expired");
		// A new edit screen working with the bad token shows the server's refusal as a toast and
		// stays open.
		final EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		tap(again, R.id.btnAddUser);
		until(() -> "登录已失效，请重新登录".equals(toast()));
		assertTrue(!again.isFinishing());
	}

	@Test
	public void feedbackFromSettingsTab() throws Exception {
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		ListView items = settingsTab(main.get()).findViewById(R.id.mListView);
		// Item 4 of the settings list opens feedback, so this index depends on the list's order.
		items.performItemClick(null, 4, 4);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		// Content made only of whitespace counts as empty.
		type(feedback, R.id.content, "  ");
		tap(feedback, R.id.btnSubmit);
		assertEquals("请输入留言内容", toast());
		type(feedback, R.id.content, "希望多些商家");
		tap(feedback, R.id.btnSubmit);
		until(() -> "感谢您的反馈".equals(dialog()));
		// The negative button of the thank-you dialog closes the screen with result code 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(feedback.isFinishing());
		assertEquals(1, shadowOf(feedback).getResultCode());
	}

	@Test
	public void changePasswordByIntent() throws Exception {
		UserInfo user = newUser("secret1");
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// Each row holds the old, new and confirm passwords and the expected toast. Empty fields
		// are reported in field order, and a mismatch is reported only once all three are filled.
		String[][] cases = { { "", "", "", "旧密码不能为空" }, { "secret1", "", "", "新密码不能为空" }, { "secret1", "secret2", "", "确认密码不能为空" },
				{ "secret1", "secret2", "secret3", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(change, R.id.oldPassword, c[0]);
			type(change, R.id.password, c[1]);
			type(change, R.id.rePassword, c[2]);
			tap(change, R.id.submit);
			assertEquals(c[3], toast());
		}
		// Only the old and confirm fields change here; the new-password field still holds secret2
		// from the last case, so the wrong old password is the only error left.
		type(change, R.id.oldPassword, "wrong1");
		type(change, R.id.rePassword, "secret2");
		tap(change, R.id.submit);
		until(() -> "旧密码错误".equals(dialog()));
		type(change, R.id.oldPassword, "secret1");
		tap(change, R.id.submit);
		until(() -> "密码修改成功".equals(dialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(change.isFinishing());
		// The server now refuses the old password and accepts the new one.
		assertEquals(0, logIn(user.getPhonenum(), "secret1"));
		assertEquals(1, logIn(user.getPhonenum(), "secret2"));
	}
	/** The device's media store: the scanner files a path under a content URI, and the gallery's query gives it back. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Paths in the order they were filed; the content URI of path n ends in n, counting from
		 * 1.
		 */
		final List<String> paths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Each call appends the path and answers with a URI whose last segment is the new
			// count, so the first path filed gets a URI ending in 1.
			paths.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(columns);
			// Looks the path up by the number at the end of the URI and returns it as a single
			// row, whatever columns were asked for.
			row.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return row;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Answers the avatar dialog's choice (0 camera, 1 gallery) with a 600x400 picture, as the device would; returns it. */
	private File givePicture(Activity host, int choice) throws Exception {
		// Registering under MediaStore.AUTHORITY routes the app's media requests in this test to
		// this provider.
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ListView items = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Clicking the dialog's item must make the host start the camera or the gallery for a
		// result.
		items.performItemClick(null, choice, choice);
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		Intent data = null;
		if (choice == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			// For the camera the test files no path itself, so paths.get(0) below is the path the
			// app filed while preparing the capture.
			assertTrue(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// For the gallery the test files a picture in the cache directory itself and returns
			// its content URI as the result data.
			data = new Intent().setData(media.call("scan_file", new File(app.getCacheDir(), "picked.jpg").getPath(), null)
					.getParcelable(Intent.EXTRA_STREAM));
		}
		try (FileOutputStream out = new FileOutputStream(media.paths.get(0))) {
			// A 600x400 JPEG at quality 90 is written to the first filed path before the result is
			// delivered.
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Toasts are cleared first so that the upload toast waited for below comes from this
		// result and not an earlier one.
		ShadowToast.reset();
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, data);
		until(() -> "图片上传成功".equals(toast()));
		// Returns the file on the device, which the tests read to check that the app left it
		// unchanged.
		return new File(media.paths.get(0));
	}

	/** The picture the server now serves at that URL. */
	private static BufferedImage served(String url) throws Exception {
		// Fetches the URL and decodes it with ImageIO, which returns null when the bytes are not a
		// readable image.
		try (InputStream in = new URL(url).openStream()) {
			return ImageIO.read(in);
		}
	}

	@Test
	public void cameraAvatarFromSettingsTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfo user = newUser("secret1");
		ActivityController<HomeFragmentActivity> main = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View tab = settingsTab(main.get());
		tab.findViewById(R.id.imgUserAvatar).performClick();
		idle();
		givePicture(main.get(), 0);
		String url = Session.getUserInfo().getAvatar();
		// The new avatar URL replaces the one from registration and is held alike in Session,
		// preferences and the server profile.
		assertTrue(!url.equals(user.getAvatar()));
		assertEquals(url, prefs().getString("avatar", null));
		assertEquals(url, profile(user).getList().get(0).get("avatar"));
		BufferedImage avatar = served(url);
		// The served avatar is 300x300, although the camera picture was 600x400.
		assertEquals(300, avatar.getWidth());
		assertEquals(300, avatar.getHeight());

		// From the gallery: the picked photo itself stays as it was.
		tab.findViewById(R.id.imgUserAvatar).performClick();
		idle();
		assertEquals(600, ImageIO.read(givePicture(main.get(), 1)).getWidth());
	}

	@Test
	public void bothProfileScreensShowRefreshAndUpload() throws Exception {
		// Two profile activities with the same simple name, one of them in the component package,
		// must behave alike.
		for (Class<? extends Activity> screen : Arrays.asList(MyProfileActivity.class, com.drarerel.ecsh.component.MyProfileActivity.class)) {
			UserInfo user = newUser("secret1");
			user.setNickname("旧名字");
			Session.setUserInfo(user, app);
			// Only create runs at first, so the nickname shown comes from Session before any
			// refresh; the remaining lifecycle steps then start the refresh.
			ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen).create();
			final EditText shown = opened.get().findViewById(R.id.nickname);
			assertEquals("旧名字", shown.getText().toString());
			Activity profile = opened.start().postCreate(null).resume().visible().get();
			// The refresh replaces the old nickname with the registered one and writes it back to
			// Session and preferences, so the test waits for both.
			until(() -> shown.getText().toString().startsWith("新人")
					&& Session.getUserInfo().getNickname().equals(prefs().getString("nickname", null)));
			profile.findViewById(R.id.imgUserAvatar).performClick();
			idle();
			assertEquals(600, ImageIO.read(givePicture(profile, 1)).getWidth()); // the picked photo stays as it was
			// After the upload, Session holds the avatar URL that the server reports.
			assertEquals(profile(user).getList().get(0).get("avatar"), Session.getUserInfo().getAvatar());
			assertEquals(300, served(Session.getUserInfo().getAvatar()).getWidth());
		}
	}
}
