package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.view.SlideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		TestSupport.signIn("shop", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tabsSwitchModulesAndTitleOpensSlideMenu() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertModule(home, R.id.module_order, R.id.order, OrderFragment.class);

		int[][] tabs = { { R.id.module_shop, R.id.shop }, { R.id.module_menu, R.id.menu },
				{ R.id.module_customer, R.id.customer }, { R.id.module_sales, R.id.sales },
				{ R.id.module_order, R.id.order } };
		Class<?>[] fragments = { ShopFragment.class, MenuFragment.class, CustomerFragment.class,
				SalesFragment.class, OrderFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i][0]).performClick();
			TestSupport.waitFor(() -> true);
			assertModule(home, tabs[i][0], tabs[i][1], fragments[i]);
		}

		SlideMenu menu = (SlideMenu) home.findViewById(R.id.slide_menu);
		assertTrue(menu.isMainScreenShowing());
		home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_order).getView()
				.findViewById(R.id.title_left_layout).performClick();
		assertFalse(menu.isMainScreenShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_order).getView()
				.findViewById(R.id.title_left_layout).performClick();
		assertTrue(menu.isMainScreenShowing());
	}

	@Test
	public void signOutReturnsToLoginAndNextStartDoesNotSignIn() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = TestSupport.nextStarted(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("", OrderApplication.mUserInfo.getLoginName());

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
	}

	private void assertModule(HomeActivity home, int module, int image, Class<?> fragment) {
		assertTrue(home.findViewById(image).isSelected());
		assertEquals(fragment, home.getSupportFragmentManager().findFragmentByTag("fragment" + module).getClass());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment" + module).isVisible());
	}
}
