/*
 * Checks Model's requests against the test server. select reads rows and a status, updateData
 * pages through a list, and an address that cannot be reached falls back to default values.
 * Session state carries over between calls: the user stored after login and the city id set with
 * setCityId change what later requests return.
 */
package com.drarerel.ecsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The data path every screen rests on: Model through RemoteDataHandler to the stand-in server. */
public class ModelTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void selectReadsRowsAndAddsTheSessionFields() {
		Model city = new Model(app, true);
		city.select(new PostData().add("m", "City").add("a", "getCityByIp"));
		assertEquals(1, city.getStatus());
		assertEquals("广州", city.getList().get(0).get("cat_name"));

		Model profile = new Model(app, true);
		profile.select(new PostData().add("m", "Member").add("a", "profile"));
		// Without a session user the profile request gets status -1. After the login row is stored
		// as the session user, the same Model gets status 1 and that user's row.
		assertEquals(-1, profile.getStatus());
		Model login = new Model(app, true);
		login.select(new PostData().add("m", "Public").add("a", "checkLogin").add("username", "13800138000")
				.add("password", "123456"));
		Session.setUserInfo((UserInfo) Common.ListToBean(login.getList(), UserInfo.class).get(0), app);
		profile.select(new PostData().add("m", "Member").add("a", "profile"));
		assertEquals(1, profile.getStatus());
		assertEquals("1", profile.getList().get(0).get("uid"));

		// Every row comes back with city_id 7, so the session's city id reaches the request
		// without being put in the PostData.
		Session.setCityId("7", app);
		Model shops = new Model(app, true);
		shops.updateData(new PostData().add("m", "Shop").add("source", "near"));
		assertTrue(shops.getList().size() > 0);
		for (Map<String, Object> row : shops.getList())
			assertEquals("7", row.get("city_id"));
	}

	@Test
	public void pagingAsksTheNextPageUntilTheLast() {
		Model shops = new Model(app, true);
		PostData near = new PostData().add("m", "Shop").add("source", "near");
		// Calling updateData again with the same PostData asks for the following page, moving from
		// 1 to 2. The first page is full, with getListRows rows.
		shops.updateData(near);
		assertEquals(1, shops.getPage());
		List<Map<String, Object>> first = shops.getList();
		assertEquals(shops.getListRows(), first.size());
		shops.updateData(near);
		assertEquals(2, shops.getPage());
		assertNotEquals(first.get(0).get("sid"), shops.getList().get(0).get("sid"));
		// The total count equals the two pages together, so the list ends after page 2.
		assertEquals(shops.getCount(), first.size() + shops.getList().size());
	}

	@Test
	public void unreachableServerGivesTheDefaults() {
		Model model = new Model(app, true);
		// Port 1 on the loopback address refuses the connection. The model then keeps status 0, an
		// empty info, an empty list and 20 rows per page.
		model.setAccessURL("http://127.0.0.1:1/Api/");
		model.select(new PostData().add("m", "City").add("a", "getCityByIp"));
		assertEquals(0, model.getStatus());
		assertEquals("", model.getInfo());
		assertTrue(model.getList().isEmpty());
		assertEquals(20, model.getListRows());
	}

	@Test
	public void anAnswerWithoutStatusComesBackAsItIs() {
		Model model = new Model(app, true);
		// The answer from this address is still returned parsed by getJSONObject, with the posted
		// sid echoed back.
		model.setAccessURL("http://server.example/appshopcompany/findqiye");
		assertEquals("9001", model.getJSONObject(new PostData().add("sid", "9001")).getString("sid"));
	}
}
