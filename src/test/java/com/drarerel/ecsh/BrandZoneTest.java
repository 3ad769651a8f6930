/*
 * Drives the brand zone, yellow pages, integrity zone and certificate screens against the local
 * server. A screen is started either from a Robolectric builder or through open. open clicks a
 * view, takes the Intent the click recorded and builds the target activity from that Intent. List
 * screens are then awaited with loaded until the server's rows arrive. Assertions check titles,
 * toasts, dialogs and the Intents the screens start.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.views.PhotoView;
import com.drarerel.views.PullToRefreshView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J32, J33, J35 and J36: brand zone, yellow pages, integrity zone and certificate check. */
public class BrandZoneTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Clicks the view and returns the screen it starts, opened as the system would. */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		// Click work posted to the main looper must run before the started Intent is read.
		idle();
		// getNextStartedActivity removes the Intent it returns, so each click's Intent is read
		// exactly once.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// Passing the recorded Intent keeps extras such as title or keyword; setup runs the
			// lifecycle through resume, so the screen has issued its first load.
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.top_menu_title)).getText().toString();
	}

	private static ListView loaded(Activity a, final int count) throws Exception {
		final ListView list = a.findViewById(R.id.mListView);
		// Waits for the exact count, so a list that gets more rows than expected times out instead
		// of passing.
		until(() -> list.getCount() == count);
		return list;
	}

	private static String name(ListView list, int i) {
		// Rows are maps; String.valueOf turns a missing name into the text "null" rather than
		// throwing.
		return String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("name"));
	}

	@Test
	public void brandZoneTilesOpenTheirScreensAndSearch() throws Exception {
		BrandZoneActivity zone = Robolectric.buildActivity(BrandZoneActivity.class).setup().get();
		Activity hebei = open(zone, R.id.layoutItem1);
		assertTrue(hebei instanceof HeBeiActivity);
		assertEquals("品牌万里行-河北站启动", title(hebei));
		assertTrue(((TextView) hebei.findViewById(R.id.textView_hebei1)).getText().length() > 100);

		Activity green = open(zone, R.id.layoutItem2);
		assertEquals("总冠名--示例集团", title(green));
		Activity wishes = open(green, R.id.textview_lijianming);
		assertTrue(wishes instanceof WishesActivity);
		assertEquals("王志强先生寄语", title(wishes));

		Activity news = open(zone, R.id.layoutItem3);
		// The WebView here only records the URL it was asked to load, so the page is fetched
		// separately to check that it links to news detail pages.
		String url = shadowOf((WebView) news.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertTrue(url.endsWith("/Public/news"));
		assertTrue(page(url).contains("/Api/News/show/?id="));

		Activity pages = open(zone, R.id.layoutItem4);
		assertTrue(pages instanceof YellowPagesActivity);
		assertEquals("企业查询", title(pages));
		assertTrue(open(zone, R.id.layoutItem5) instanceof EnterpriseContentActivity);

		// An empty keyword must only raise a toast; nothing is opened.
		zone.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) zone.findViewById(R.id.txtKeyword)).setText(" 服务 ");
		// A keyword padded with spaces still opens a results screen holding seven rows.
		loaded(open(zone, R.id.btnSearch), 7);
	}

	@Test
	public void yellowPagesFilterAndOpenWebsite() throws Exception {
		Intent intent = new Intent(app, YellowPagesActivity.class).putExtra("title", "企业查询");
		YellowPagesActivity pages = Robolectric.buildActivity(YellowPagesActivity.class, intent).setup().get();
		// The first page holds 20 rows.
		final ListView list = loaded(pages, 20);
		assertEquals("市民服务热线", name(list, 0));
		// A pull up at the end asks for the next page; after a short page, a further pull asks for nothing.
		PullToRefreshView pull = pages.findViewById(R.id.main_pull_refresh_view);
		// The footer listener is private, so it is read by reflection and called directly instead
		// of simulating a drag.
		PullToRefreshView.OnFooterRefreshListener more = ReflectionHelpers.getField(pull, "mOnFooterRefreshListener");
		more.onFooterRefresh(pull);
		// The next page adds 3 rows: 20 + 3 = 23. Fewer than 20 marks the last page.
		until(() -> list.getCount() == 23);
		assertEquals("环保投诉", name(list, 22));
		// After the short page no request may go out. There is nothing to wait on, so a fixed 300
		// ms sleep plus idle gives any stray load time to land before the count is checked again.
		more.onFooterRefresh(pull);
		Thread.sleep(300);
		idle();
		assertEquals(23, list.getCount());
		// Position 1 must open WebActivity with that row's title and a show URL built from its id
		// 2.
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(pages).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("城市供水服务", web.getStringExtra("title"));
		assertEquals("http://server.example/Api/YellowPages/show/?id=2", web.getStringExtra("url"));

		// The same Intent with a keyword extra added narrows the list to two rows.
		pages = Robolectric.buildActivity(YellowPagesActivity.class, intent.putExtra("keyword", "热线")).setup().get();
		assertEquals("燃气服务热线", name(loaded(pages, 2), 1));
	}

	@Test
	public void integrityZoneListsCompaniesSearchesAndAsksBeforeCalling() throws Exception {
		CompanyZoneActivity zone = Robolectric.buildActivity(CompanyZoneActivity.class).setup().get();
		// Tile 1 lists five companies and tile 3 lists three; each screen is titled from its tile.
		Activity good = open(zone, R.id.layoutItem1);
		assertEquals("诚信移商数据中心", title(good));
		assertEquals("广州恒信贸易有限公司", name(loaded(good, 5), 0));
		Activity black = open(zone, R.id.layoutItem3);
		assertEquals("企业黑名单", title(black));
		assertEquals("广州速利装修有限公司", name(loaded(black, 3), 0));

		zone.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) zone.findViewById(R.id.txtKeyword)).setText("装");
		ListView found = loaded(open(zone, R.id.btnSearch), 1);
		assertEquals("广州速利装修有限公司", name(found, 0));

		Activity complaint = open(zone, R.id.layoutItem2);
		assertTrue(complaint instanceof ComplaintActivity);
		// Tapping the number must only ask: no Intent is started until the positive button
		// confirms.
		complaint.findViewById(R.id.txtTel1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("12315"));
		assertEquals(null, shadowOf(complaint).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming starts ACTION_CALL with a tel: URI of the number shown in the dialog.
		Intent dial = shadowOf(complaint).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:12315", dial.getDataString());
	}

	@Test
	public void certificateCodeOpensLicenceElseDialog() throws Exception {
		// The category's tel is the code the screen accepts, and its licence URL is the image the
		// licence screen loads.
		ShopCategory market = new ShopCategory();
		market.setCat_id("1");
		market.setTel("02083600001");
		market.setLicence("http://server.example/Public/ecsh/Uploads/cat_1_licence.png");
		Intent intent = new Intent(app, CertificateActivity.class).putExtra("category", market);
		CertificateActivity check = Robolectric.buildActivity(CertificateActivity.class, intent).setup().get();
		EditText code = check.findViewById(R.id.txt_certificate);
		// Both an empty code and one differing in the last digit get the same dialog and start
		// nothing; each dialog is dismissed before the next round.
		for (String wrong : new String[] { "", "02083600002" }) {
			code.setText(wrong);
			check.findViewById(R.id.btn_certificate_submit).performClick();
			assertEquals("该认证码输入有误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertEquals(null, shadowOf(check).getNextStartedActivity());
		}
		code.setText("02083600001");
		// The code matching the category's tel opens the licence screen.
		final Activity licence = open(check, R.id.btn_certificate_submit);
		assertEquals("市场主认证证书", title(licence));
		final PhotoView photo = licence.findViewById(R.id.photoView);
		// The photo starts on the placeholder drawable; the wait ends when the downloaded image
		// replaces it, and its 120-pixel width shows it is the server's picture.
		until(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.adapter_img_placeholder);
		assertEquals(120, photo.getDrawable().getIntrinsicWidth());
	}
}
