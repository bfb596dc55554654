/*
 * Tests HomeActivity with a signed-in backend: tab switching and the slide menu, signing out, the
 * version-update question and handing the APK to the installer, cache clearing, the About screen,
 * double back to leave, and the open switch turning back when the backend fails. The seeded
 * backend offers a newer version, so tests that need other dialogs first wait for that question
 * through updateQuestion() and dismiss it. backend.restart with a seed edit, and stopping and
 * restarting backend.server, change what the backend serves between cases.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.view.SlideMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);

	@Test
	public void tabsSwitchModulesAndTitleOpensSlideMenu() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no module in the intent, the order module is the one shown.
		assertModule(home, R.id.module_order, R.id.order, OrderFragment.class);

		// Each pair is a tab's id and the image that should be selected. fragments is parallel to
		// it, and the last entry switches back to the order module.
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
		// The order fragment's title left button toggles the slide menu. The second tap closes it
		// again after the looper has idled for a second.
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
		// Confirming sign-out starts LoginActivity, finishes home and clears the saved login name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = TestSupport.nextStarted(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("", OrderApplication.mUserInfo.getLoginName());

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// With the login name empty, a fresh start goes to login rather than signing in.
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksAndUpdateNowHandsDownloadedApkToInstaller() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog ask = updateQuestion();
		assertEquals("以后再说", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("立即更新", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda keep the intent it polled for. It is started from
		// the application, not from the activity.
		final Intent[] install = new Intent[1];
		TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file the installer gets is read back as UTF-8 and checked against the
		// start of what the backend served.
		String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(apk.startsWith("placeholder APK"));
		// The update task field is cleared once the handoff is done.
		assertNull(OrderApplication.mUpdateTask);
	}

	@Test
	public void onlyNewerVersionAsks() throws Exception {
		// The offered version is the same as, older than and newer than the installed one, and
		// only "1.0.1" should ask.
		for (String version : new String[] { "1.0", "0.9", "1.0.1" }) {
			backend.restart(seed -> seed.getAsJsonObject("apk").addProperty("version", version));
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(HomeActivity.class).setup();
			// Waits a fixed 1.5 seconds of wall time, as a dialog that never comes cannot be
			// polled for.
			final long end = System.currentTimeMillis() + 1500;
			TestSupport.waitFor(() -> System.currentTimeMillis() > end);
			// The version is the failure message, so a failure names the case.
			assertEquals(version, version.equals("1.0.1"), ShadowAlertDialog.getLatestAlertDialog() != null);
		}
	}

	@Test
	public void slideMenuClearsCacheAfterConfirmAndOpensAbout() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		updateQuestion().dismiss();
		// A one-byte file in the cache's images folder makes the clearing visible.
		File cached = new File(home.getCacheDir(), "images/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		home.findViewById(R.id.layout04).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清除？", shadowOf(ask).getTitle().toString());
		// Cancelling leaves the file in place.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(cached.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.findViewById(R.id.layout04).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		home.findViewById(R.id.about_layout).performClick();
		Intent next = TestSupport.nextStarted(home);
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals("微信订单", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		// The About screen shows "V1.0", the installed version that onlyNewerVersionAsks finds
		// does not ask.
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		about.findViewById(R.id.title_left_layout).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		updateQuestion().dismiss();
		// Resetting the toasts makes shownToastCount count only the back-press toasts.
		ShadowToast.reset();
		home.onBackPressed();
		assertEquals(home.getString(R.string.warn_exit_msg), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the app reads the wall clock
		// The second press comes 2.1 seconds later, outside the two-second window, so it warns
		// again (two toasts) and does not finish. The third comes at once and finishes with no new
		// toast.
		home.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(home.isFinishing());
	}

	/** Waits for HomeActivity's question about the newer version the seed offers. */
	private static AlertDialog updateQuestion() throws Exception {
		// Polls until any alert dialog has been shown and returns the latest one.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void openSwitchTurnsBackWhenTheBackendRefuses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ToggleButton open = (ToggleButton) home.findViewById(R.id.update_state_btn);
		assertTrue(open.isChecked());
		backend.server.stop(); // the backend is gone
		open.performClick();
		// The click flips the toggle off at once. The failed request flips it back, shows the
		// network error and leaves the store's open flag at "1".
		assertFalse(open.isChecked());
		TestSupport.waitFor(open::isChecked);
		assertEquals(home.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals("1", OrderApplication.mStoreInfo.getOpenflg());
		// Puts a fresh backend on backend.server after this test stopped the old one.
		backend.server = TestSupport.startBackend();
	}

	/**
	 * Checks the tab image is selected, and that the fragment tagged "fragment" plus the module id
	 * is of the expected class and visible.
	 */
	private void assertModule(HomeActivity home, int module, int image, Class<?> fragment) {
		assertTrue(home.findViewById(image).isSelected());
		assertEquals(fragment, home.getSupportFragmentManager().findFragmentByTag("fragment" + module).getClass());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment" + module).isVisible());
	}
}
