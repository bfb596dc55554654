/*
 * Tests start-up routing and sign-in with a backend that has no user signed in. It covers
 * LoadingActivity with and without a saved account, LoginActivity's local checks for empty fields,
 * wrong and right passwords with the push ids the backend records, a saved account whose password
 * stops working, a seed whose user names another store, and the network error for an unreachable
 * address or a non-JSON reply. The server address is switched through the system property
 * wechat.order.server.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.data.StoreInfo;
import com.wechat.order.data.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(false);

	@Test
	public void startWithoutSavedAccountShowsLogin() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = TestSupport.nextStarted(loading);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.user_name_edit)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.pass_word_edit)).getText().toString());
		assertTrue(login.findViewById(R.id.login_layout).isShown());
	}

	@Test
	public void loginChecksEmptyFieldsAndSendsNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The name is checked before the password. Each check only toasts, with no dialog shown
		// and no activity started.
		login.findViewById(R.id.login_layout).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.user_name_edit)).setText("shop");
		login.findViewById(R.id.login_layout).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signInRefusesWrongPasswordThenOpensHomeSavesAccountAndRegistersPushIds() throws Exception {
		// Push ids are stored in the "PrefsFile" preferences before login, and
		// backend.server.pushInfo("1") reports what the backend recorded for user "1".
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
				.putString("push_uid", "uid-7").putString("push_channelid", "channel-7")
				.putString("push_clientid", "client-7").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_edit)).setText("shop");
		((EditText) login.findViewById(R.id.pass_word_edit)).setText("654321");
		login.findViewById(R.id.login_layout).performClick();
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused sign-in records no push ids.
		assertNull(backend.server.pushInfo("1")[0]);

		((EditText) login.findViewById(R.id.pass_word_edit)).setText("123456");
		login.findViewById(R.id.login_layout).performClick();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
		TestSupport.waitFor(() -> backend.server.pushInfo("1")[0] != null);
		// The three stored ids arrive in order, followed by "3".
		assertArrayEquals(new String[] { "uid-7", "channel-7", "client-7", "3" }, backend.server.pushInfo("1"));
		// UserInfo and StoreInfo are built anew from the application, so these checks read what
		// was saved rather than what is in memory.
		UserInfo saved = new UserInfo(RuntimeEnvironment.getApplication());
		assertEquals("1", saved.getUserId());
		assertEquals("123456", saved.getPassword());
		assertEquals("老王家常菜馆", new StoreInfo(RuntimeEnvironment.getApplication()).getStoreName());
	}

	@Test
	public void startSignsSavedAccountInUntilItsPasswordStopsWorking() throws Exception {
		TestSupport.signIn("shop", "123456");
		// The store info is deleted first, so the name asserted after start-up must have been
		// loaded again.
		OrderApplication.mStoreInfo.delStoreInfo();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
		assertEquals("老王家常菜馆", OrderApplication.mStoreInfo.getStoreName());

		// The user info from a fresh sign-in reply is saved with password "000000", so the saved
		// account no longer works.
		OrderApplication.mUserInfo.saveUserInfo(TestSupport.signIn("shop", "123456").getUserInfo(), "000000");
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// After the refused start-up sign-in, the saved login name is cleared to empty.
		assertEquals("", new UserInfo(RuntimeEnvironment.getApplication()).getLoginName());
	}

	@Test
	public void startKeepsTheSavedAccountWhenItsSignInNamesNoShop() throws Exception {
		TestSupport.signIn("shop", "123456");
		// The backend is restarted with the first seeded user's storeId changed to "9", yet
		// start-up still goes home and keeps the login name.
		backend.restart(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("storeId", "9"));
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
		assertEquals("shop", new UserInfo(RuntimeEnvironment.getApplication()).getLoginName());
	}

	@Test
	public void unreachableServerOrNonJsonReplyShowsNetError() throws Exception {
		// A local server on a free port answers every path with status 200 and an HTML page, so
		// the reply is not JSON.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		html.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_edit)).setText("shop");
		((EditText) login.findViewById(R.id.pass_word_edit)).setText("123456");
		// Port 1 on the loopback address is the unreachable case, and the HTML server is the
		// second case.
		for (String address : new String[] { "http://127.0.0.1:1", "http://127.0.0.1:" + html.getAddress().getPort() }) {
			System.setProperty("wechat.order.server", address);
			int shown = ShadowToast.shownToastCount();
			login.findViewById(R.id.login_layout).performClick();
			// Waits for the toast count to grow, since both cases show the same text.
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(login.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		}
		html.stop(0);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
