/*
 * Exercises the news list, the web page screen, the app market tab and the settings tab by
 * building real activities under Robolectric against the test server. Each test then checks the
 * rows these screens show and the intents, dialogs and toasts their clicks produce. List screens
 * fill their rows after a server request, so counts are awaited with until before anything is
 * read, and further pages are asked for through pullUp. The tab tests build a fresh
 * HomeFragmentActivity through tab and keep it in home, because intents started from a tab are
 * recorded on that activity. Started intents are taken one at a time with getNextStartedActivity,
 * so each click is checked before the next one.
 */
package com.drarerel.ecsh;

import static com.drarerel.ecsh.HomeTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;
import com.drarerel.views.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J8-J11: the news list, web pages, the app market and the settings menu. */
public class MenuTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Pulls the list up at its end, as the user asks for the next page. */
	private static void pullUp(View frame) {
		// The footer listener is private to PullToRefreshView, so it is read by reflection and
		// called directly. This asks for the next page the way a finished pull-up gesture would,
		// without simulating touch events.
		PullToRefreshView.OnFooterRefreshListener l = ReflectionHelpers.getField(frame, "mOnFooterRefreshListener");
		l.onFooterRefresh((PullToRefreshView) frame);
	}

	/**
	 * A ClassCastException results if the id names a view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsCardsOfFourPagedFilteredAndOpened() throws Exception {
		Intent intent = new Intent(app, NewsActivity.class).putExtra("title", "E诚资讯");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ListView list = news.findViewById(R.id.mListView);
		// Rows arrive only after the server answers, so the count is awaited rather than asserted
		// at once.
		until(() -> list.getCount() == 5);
		// getView with a null convertView inflates a fresh row, so its fields can be read without
		// the list laying itself out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2024-06-27", text(row, R.id.txtTime));
		assertEquals("夜间经济示范街区揭牌（第3期）", text(row, R.id.txt01));
		Intent page = opens(news, row.findViewById(R.id.section01), WebActivity.class);
		assertEquals("http://server.example/Api/News/show/?id=23", page.getStringExtra("url"));
		// The next page is appended to the list: the count goes from 5 to 6, so that page holds
		// one row.
		pullUp(news.findViewById(R.id.main_pull_refresh_view));
		until(() -> list.getCount() == 6);
		Intent account = opens(news, news.findViewById(R.id.top_menu_right), WebActivity.class);
		assertEquals("公众平台", account.getStringExtra("title"));
		String latest = page(account.getStringExtra("url")); // the latest news first, each linking to its page
		assertTrue(latest.contains("/Api/News/show/?id=23\">夜间经济示范街区揭牌（第3期）</a>"));
		// Comparing the positions shows that id 23 comes before id 1 in the page, so the list is
		// newest first.
		assertTrue(latest.indexOf("?id=23\"") < latest.indexOf("?id=1\""));

		// The same intent is reused with a category id added. The second activity shows only that
		// category's rows, two here.
		intent.putExtra("cat_id", "2");
		NewsActivity cat = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ListView catList = cat.findViewById(R.id.mListView);
		until(() -> catList.getCount() == 2);
		// Row 1 of the category list is a card whose txt04 text is checked by its start only.
		View cards = catList.getAdapter().getView(1, null, catList);
		assertTrue(text(cards, R.id.txt04).startsWith("老城区美食节"));
	}

	@Test
	public void webPageLoadsReloadsCallsTextsAndGoesBack() throws Exception {
		Intent intent = new Intent(app, WebActivity.class).putExtra("title", "公告").putExtra("str", "Public/about");
		WebActivity byPath = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView pathView = byPath.findViewById(R.id.mWebView);
		// With the str extra and no url, the activity builds its address from the host name, the
		// path and a trailing ukey segment.
		assertEquals(Common.getHostName() + "Public/about/ukey/", shadowOf(pathView).getLastLoadedUrl());

		intent = new Intent(app, WebActivity.class).putExtra("title", "联系我们")
				.putExtra("url", "http://server.example/Api/Contactus/show");
		ActivityController<WebActivity> shown = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity web = shown.get();
		WebView view = web.findViewById(R.id.mWebView);
		assertEquals("http://server.example/Api/Contactus/show", shadowOf(view).getLastLoadedUrl());
		assertEquals("联系我们", ((TextView) web.findViewById(R.id.top_menu_title)).getText().toString());
		// The shadow returns the client the activity installed, so calling it drives the
		// activity's own error and link handling.
		WebViewClient client = shadowOf(view).getWebViewClient();

		View reload = web.findViewById(R.id.layoutReload);
		assertEquals(View.INVISIBLE, reload.getVisibility());
		// A load error shows the reload panel and a toast. Clicking imgReload hides the panel
		// again and reloads the WebView exactly once.
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "down", "http://server.example/Api/Contactus/show");
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("数据加载失败，请点击刷新按钮重试！", ShadowToast.getTextOfLatestToast());
		web.findViewById(R.id.imgReload).performClick();
		assertEquals(View.INVISIBLE, reload.getVisibility());
		assertEquals(1, shadowOf(view).getReloadInvocations());

		// A tel link is taken over (true) but only asks for confirmation. The call intent starts
		// after the positive button, once idle has run the work the click posted.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:02083600000"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要拨打吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02083600000", call.getDataString());

		// An sms link starts its intent at once, with no dialog, and its percent-encoded body is
		// decoded into the sms_body extra.
		assertTrue(client.shouldOverrideUrlLoading(view, "sms:?body=%E4%BD%A0%E5%A5%BD"));
		Intent sms = shadowOf(web).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("你好", sms.getStringExtra("sms_body"));
		shadowOf(web.getApplication()).checkActivities(true); // no app here opens a chat link
		// With activity checking on, the chat link finds no handler, so starting it fails and the
		// screen answers with a toast.
		assertTrue(client.shouldOverrideUrlLoading(view, "mqqwpa://im/chat?chat_type=wpa&uin=10000"));
		assertEquals("没有可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
		shown.pause().resume(); // back on the screen, the page runs again
		assertTrue(shadowOf(view).wasOnResumeCalled());

		// An http link is not taken over (false), so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://server.example/Api/Public/news"));
		shadowOf(view).pushEntryToHistory("http://server.example/Api/Contactus/show");
		shadowOf(view).pushEntryToHistory("http://server.example/Api/Public/news");
		// With two history entries, the first back press goes back inside the WebView and the
		// activity stays open. The second press finishes the activity, as the assertions show.
		web.findViewById(R.id.top_menu_left).performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.top_menu_left).performClick();
		assertTrue(web.isFinishing());
	}

	/**
	 * Set by tab, so tests can read the intents started from the home screen.
	 */
	private HomeFragmentActivity home;

	/**
	 * Builds a new home activity on every call and returns the view of the tab with the given tag.
	 */
	private View tab(String tag) {
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		return HomeTest.tab(home, tag);
	}

	@Test
	public void appMarketPagesSearchesAndAsksBeforeDownloading() throws Exception {
		View v = tab("apps");
		ListView list = v.findViewById(R.id.mListView);
		// The first page holds 20 apps, and the pull-up adds a second page of 9, giving 29.
		until(() -> list.getCount() == 20);
		pullUp(v.findViewById(R.id.main_pull_refresh_view));
		until(() -> list.getCount() == 29);

		EditText keyword = v.findViewById(R.id.txtKeyword);
		// With an empty keyword the search only raises a toast.
		v.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("记账");
		v.findViewById(R.id.btnSearch).performClick();
		until(() -> list.getCount() == 1);
		assertEquals("记账本", text(list.getAdapter().getView(0, null, list), R.id.adapter_text1));
		// Clicking the single result asks before downloading. The view intent with the apk address
		// starts only after the positive button.
		list.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要下载吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://server.example/Public/ecsh/Downloads/app2.apk", download.getDataString());

		keyword.setText("应用市场");
		v.findViewById(R.id.btnSearch).performClick();
		// The list already holds one row from the last search, so the wait also checks the row's
		// name to be sure the new results have arrived.
		until(() -> list.getCount() == 1 && text(list.getAdapter().getView(0, null, list), R.id.adapter_text1).equals("应用市场直达"));
		// This app's download address is refused: a toast is shown and no activity starts.
		list.performItemClick(null, 0, 0);
		assertEquals("下载地址错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void settingsMenuOpensEachTarget() throws Exception {
		View v = tab("setting");
		ListView menu = v.findViewById(R.id.mListView);
		// Items are clicked by position from 0 to 6, each starting its own target. Position 1
		// depends on the session: with no user it opens RegLoginActivity with a toast.
		menu.performItemClick(null, 0, 0);
		assertEquals("市场主证书", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
		menu.performItemClick(null, 1, 1);
		assertEquals(RegLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您还未登陆~!", ShadowToast.getTextOfLatestToast());
		menu.performItemClick(null, 2, 2);
		assertEquals(QRCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("“E诚商惠”"));
		// The shared text ends with the ecsh_domain string, so the link is the last thing in the
		// message.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.ecsh_domain)));
		menu.performItemClick(null, 4, 4);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 5, 5);
		// Item 5 hands WebActivity a url built from the host name and the contact page path.
		assertEquals(Common.getHostName() + "/Contactus/show", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
		menu.performItemClick(null, 6, 6);
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(InstructionsActivity.class.getName(), guide.getComponent().getClassName());

		// The guide is built from the intent that item 6 started, so it gets the same extras.
		InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, guide).setup().get();
		// instructions_r2 needs a user. Without one it opens RegLoginActivity with a toast; once a
		// login row is put in the session, the same entry opens BrandAddActivity.
		opens(instructions, instructions.findViewById(R.id.instructions_r2), RegLoginActivity.class);
		assertEquals("您还未登陆或登陆已失效!", ShadowToast.getTextOfLatestToast());

		// Logs in through the model directly and stores the first returned row as the session
		// user, without going through the login screen.
		Model login = new Model(app, true);
		login.select(new PostData().add("m", "Public").add("a", "checkLogin").add("username", "13800138000")
				.add("password", "123456"));
		Session.setUserInfo((UserInfo) Common.ListToBean(login.getList(), UserInfo.class).get(0));
		opens(instructions, instructions.findViewById(R.id.instructions_r2), BrandAddActivity.class);
		// The menu built earlier now sees the session user, so position 1 opens MyShopActivity
		// instead of the login screen.
		menu.performItemClick(null, 1, 1);
		assertEquals(MyShopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
