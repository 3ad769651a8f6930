/*
 * Covers business search, the enterprise profile, enterprise voting and the listing application
 * against the local server. Rows are checked by building them through the adapter's getView.
 * Network images are checked by their private mUrl field, and navigation by the shadow's recorded
 * Intents. The listing test logs in through a Model request, then walks the form through each
 * required field, a gallery pick and a camera shot before the upload. MediaScanner and
 * AccountTest.MediaStoreProvider answer the media store authority so that picked and captured
 * files resolve to URIs.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J30, J31, J34 and J37: business search, enterprise profile, enterprise vote, listing application. */
public class EnterpriseTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// Reads the resource id the ImageView's drawable was created from, which tells the shop
		// icon from the enterprise icon.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The picture a network image view shows. */
	private static String url(View image) {
		// The URL is held in a private field, so it is read by reflection.
		return ReflectionHelpers.getField(image, "mUrl");
	}

	private static String started(Activity a) {
		// Consumes the next recorded Intent and gives only its target class name.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void businessSearchListsShopsAndEnterprisesAndOpensThem() throws Exception {
		BusinessActivity search = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		final ListView list = search.findViewById(R.id.business_listview);
		EditText keyword = search.findViewById(R.id.business_txtKeyword);
		View go = search.findViewById(R.id.business_btnSearchs);
		// With an empty keyword no results arrive: the list stays empty and shows the
		// img_business_bg background.
		go.performClick();
		assertEquals(0, list.getCount());
		assertEquals(R.drawable.img_business_bg, shadowOf(list.getBackground()).getCreatedFromResId());

		keyword.setText("云景");
		go.performClick();
		until(() -> list.getCount() == 2);
		// Results remove the background so the rows show.
		assertNull(list.getBackground());
		ListAdapter adapter = list.getAdapter();
		View shop = adapter.getView(0, null, list), ent = adapter.getView(1, null, list);
		assertEquals("云景酒店", text(shop, R.id.business_sname));
		assertEquals(R.drawable.ic_business, icon(shop, R.id.business_iden));
		assertEquals("云景酒店管理有限公司", text(ent, R.id.business_sname));
		assertEquals("广州市越秀区环市东路30号", text(ent, R.id.business_address));
		assertEquals(R.drawable.ic_enterprise, icon(ent, R.id.business_iden));
		assertTrue(url(ent.findViewById(R.id.business_cover)).endsWith("/Uploads/qiye_9003_cover.png"));

		// Row kinds route differently: an enterprise opens EnterpriseActivity with sid, and a shop
		// opens ShopShowActivity with shop_id.
		list.performItemClick(ent, 1, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(EnterpriseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9003", open.getStringExtra("sid"));
		list.performItemClick(shop, 0, 0);
		open = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("113", open.getStringExtra("shop_id"));

		keyword.setText("无此商家");
		go.performClick();
		// A keyword with no match raises a toast, empties the list and puts the background back.
		until(() -> "没有找到对应的商家或者企业".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
		assertEquals(R.drawable.img_business_bg, shadowOf(list.getBackground()).getCreatedFromResId());
	}

	@Test
	public void enterpriseShowsCoverTabsPhotosAndCalls() throws Exception {
		ActivityController<EnterpriseActivity> shown = Robolectric
				.buildActivity(EnterpriseActivity.class, new Intent(app, EnterpriseActivity.class).putExtra("sid", "9001")).setup();
		final EnterpriseActivity ent = shown.get();
		// tabs is filled once the profile request answers; the extra idle runs fragment work
		// posted after that.
		until(() -> ent.tabs != null);
		idle();
		assertTrue(url(ent.findViewById(R.id.enterpise_cover)).endsWith("/Uploads/qiye_9001_cover.png"));
		assertEquals("主营日用百货批发零售，服务全市商超。", text(ent.tabs.get(0).getView(), R.id.txt_enterprisedescribe));
		// The selected tab's label has nav_bg1 and the other has nav_bg2; clicking the second tab
		// swaps them.
		assertEquals(R.drawable.nav_bg1, shadowOf(ent.findViewById(R.id.index_nav_txt1).getBackground()).getCreatedFromResId());

		ent.findViewById(R.id.index_nav_txt2).performClick();
		idle();
		assertEquals(R.drawable.nav_bg1, shadowOf(ent.findViewById(R.id.index_nav_txt2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.nav_bg2, shadowOf(ent.findViewById(R.id.index_nav_txt1).getBackground()).getCreatedFromResId());
		GridView photos = ent.tabs.get(1).getView().findViewById(R.id.enterprise_gridView);
		assertEquals(3, photos.getAdapter().getCount());
		assertTrue(url(photos.getAdapter().getView(2, null, photos).findViewById(R.id.enterprise_img))
				.endsWith("/Uploads/qiye_photo_3.png"));

		TextView call = ent.findViewById(R.id.top_menu_right);
		assertEquals("拨打", call.getText().toString());
		// The top-right button dials the enterprise's number at once, with no confirming dialog.
		call.performClick();
		Intent dial = shadowOf(ent).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:020-38880001", dial.getDataString());

		// recreate destroys and rebuilds the activity. The pages the support FragmentManager
		// restores must still show the enterprise's data, and exactly two must exist, so no second
		// set is added on top.
		shown.recreate(); // turned: the framework rebuilds both pages, each with the enterprise
		for (android.support.v4.app.Fragment page : shown.get().getSupportFragmentManager().getFragments())
			if (page instanceof EnterpriseDescribeFragment)
				assertEquals("主营日用百货批发零售，服务全市商超。", ((EnterpriseDescribeFragment) page).txt_enterprisedescribe.getText().toString());
			else
				assertEquals(3, ((GridView) page.getView().findViewById(R.id.enterprise_gridView)).getAdapter().getCount());
		assertEquals(2, shown.get().getSupportFragmentManager().getFragments().size());

		// An unknown sid gets a 404: the screen stays without pages.
		EnterpriseActivity none = Robolectric
				.buildActivity(EnterpriseActivity.class, new Intent(app, EnterpriseActivity.class).putExtra("sid", "113")).setup().get();
		// There is no state to wait on, so a fixed 1.5 s lets the 404 answer arrive before the
		// looper is drained.
		Thread.sleep(1500);
		idle();
		assertNull(none.tabs);
		assertTrue(!none.isFinishing());
	}

	@Test
	public void voteRaisesCountOncePerDevice() throws Exception {
		// A random openudid makes this run a new voter, so the once-per-device rule cannot reject
		// the first vote because of an earlier run.
		app.getSharedPreferences(Common.getSharedPreferencesFile(), 0).edit().putString("openudid", UUID.randomUUID().toString()).commit();
		EnterpriseContentActivity votes = Robolectric.buildActivity(EnterpriseContentActivity.class).setup().get();
		final ListView list = votes.findViewById(R.id.mListView);
		until(() -> list.getCount() == 8);
		// The starting count is read from the row rather than assumed, since votes from earlier
		// runs stay on the server.
		final int likes = Integer.parseInt(((Map<?, ?>) list.getItemAtPosition(2)).get("likes").toString());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("粤味轩餐饮管理公司", text(row, R.id.adapter_text1));
		assertEquals("总票数：" + likes, text(row, R.id.adapter_text2));

		row.findViewById(R.id.addLike).performClick();
		until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast the adapter's row 2 shows likes + 1 without a reload.
		assertEquals("总票数：" + (likes + 1), text(list.getAdapter().getView(2, null, list), R.id.adapter_text2));
		// A second vote from the same device id is refused with a dialog.
		row.findViewById(R.id.addLike).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已经投过票了".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// The server counted the vote: a fresh list shows it.
		EnterpriseContentActivity again = Robolectric.buildActivity(EnterpriseContentActivity.class).setup().get();
		final ListView list2 = again.findViewById(R.id.mListView);
		until(() -> list2.getCount() == 8);
		// A fresh load shows likes + 1 from the server, so the count was stored and not only
		// changed locally.
		assertEquals("" + (likes + 1), ((Map<?, ?>) list2.getItemAtPosition(2)).get("likes").toString());
	}

	private void submit(BrandAddActivity form) {
		// Zeroes MyActivity's static lastClickTime before every click, so each submit starts from
		// the same value however soon it follows the last.
		ReflectionHelpers.setStaticField(MyActivity.class, "lastClickTime", 0L);
		form.findViewById(R.id.top_menu_right).performClick();
		idle();
	}

	/** The device's media store: scanning a file (as a camera request with a file uri asks) hands back its uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void listingApplicationChecksEachFieldAndSendsLicence() throws Exception {
		InstructionsActivity guide = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
		guide.findViewById(R.id.instructions_r2).performClick();
		// While no user is logged in, the apply entry opens RegLoginActivity instead of the form.
		assertEquals(RegLoginActivity.class.getName(), started(guide));
		Model login = new Model(app, true);
		// The result is read right after select returns; the first row becomes the session user,
		// so the same click now opens BrandAddActivity.
		login.select(new PostData().add("m", "Public").add("a", "checkLogin").add("username", "13800138000").add("password", "123456"));
		Session.setUserInfo((UserInfo) Common.ListToBean(login.getList(), UserInfo.class).get(0), app);
		guide.findViewById(R.id.instructions_r2).performClick();
		assertEquals(BrandAddActivity.class.getName(), started(guide));

		final BrandAddActivity form = Robolectric.buildActivity(BrandAddActivity.class).setup().get();
		int[] fields = { R.id.editName, R.id.editAddress, R.id.editLegalPerson, R.id.editTel };
		String[] values = { "广州新星商贸有限公司", "广州市天河区体育西路1号", "张三", "020-12345678" };
		String[] tips = { "企业名不能为空!", "企业所在地址不能为空!", "企业法人不能为空!", "企业联系电话不能为空!" };
		// Each submit must name the first field still empty. The field is filled before the next
		// round, so the complaint moves on through name, address, legal person and telephone.
		for (int i = 0; i < fields.length; i++) {
			submit(form);
			assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		// With all four fields filled, the licence picture is the last requirement.
		submit(form);
		assertEquals("请点击上面的加号图标上传营业执照!!", ShadowToast.getTextOfLatestToast());

		// A licence picked from the gallery is shrunk into a copy; the picked photo stays as it was.
		AccountTest.MediaStoreProvider media = Robolectric.setupContentProvider(AccountTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		File picked = new File(app.getCacheDir(), "scan.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 1600×1200 JPEG is large enough to be shrunk. The later width check of 1600 shows
			// the picked file itself was left unchanged.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		form.findViewById(R.id.imgBtnSelecte).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		Uri item = media.call("scan_file", picked.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
		// Delivers the gallery request's result with the item URI, as the picker would.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
		idle();
		assertTrue(((ImageView) form.findViewById(R.id.photo)).getDrawable() != null);
		assertEquals(1600, BitmapFactory.decodeFile(picked.getPath()).getWidth());

		// The licence is taken with the camera, which writes the picture to the file the form names.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaScanner now answers the same authority in place of the gallery provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		form.findViewById(R.id.imgBtnSelecte).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data Intent, so the form must read the picture from the
		// EXTRA_OUTPUT file it named; the test writes an 800×600 JPEG there first.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertTrue(((ImageView) form.findViewById(R.id.photo)).getDrawable() != null);

		submit(form);
		// The upload answers on a worker, so the wait lasts until both the showing dialog and the
		// success toast are present.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "数据提交成功!!".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功，请等待审核", shadowOf(done).getMessage().toString());
		// Confirming the success dialog finishes the form.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
	}
}
