/*
 * Robolectric tests of the owner profile screen, run against the backend that the JUnit rule
 * provides. The first test stores ID-card and licence pictures for store 1 through a direct
 * StoreServlet call, signs in and opens the screen from the home menu. It then checks every text
 * row and both pictures, and edits an optional shop phone: a short number is refused with a toast,
 * while an empty one is saved and shows up both on screen and in a fresh sign-in. The second test
 * edits the name, phone and shop rows through the text editor screen, then uploads the papers from
 * camera and album.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.data.StoreInfo;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.net.data.UpdateStoreInfoParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * JUnit needs a public rule field. Its server URL is also the prefix that the uploaded paper
	 * URLs are checked against at the end of the second test.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(false);

	@Test
	public void ownerPageFromTheSlideMenuShowsAccountAndShopAndClearsAnOptionalPhone() throws Exception {
		// Sends pictures 50 and 60 pixels wide before sign-in, so the widths awaited below show
		// which picture ended up in which view.
		UpdateStoreInfoParam p = new UpdateStoreInfoParam();
		p.setAction("UpdateStoreInfo");
		p.setStoreId("1");
		p.setIdCardImage(TestSupport.picture(50, 30));
		p.setLicenseImage(TestSupport.picture(60, 30));
		new JSONAccessor(null, 3).execute("http://203.0.113.15/weixinOrder/StoreServlet", p, BaseResult.class);
		TestSupport.signIn("shop", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.layout03).performClick();
		// The screen is built from the intent that the home menu click started. The controller is
		// kept so the screen can later be paused and resumed, which makes it reload its rows.
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
				TestSupport.nextStarted(home)).setup();
		UserInfoActivity owner = controller.get();
		// ids and shown are parallel arrays, paired by index. The empty string at index 7 expects
		// shop_phone3 to be shown blank.
		int[] ids = { R.id.login_name, R.id.real_name, R.id.user_phone, R.id.shop_name, R.id.shop_phone,
				R.id.shop_phone1, R.id.shop_phone2, R.id.shop_phone3, R.id.shop_address };
		String[] shown = { "shop", "王建国", "13800138000", "老王家常菜馆", "037165551234", "13900139001", "13900139002", "",
				"河南省郑州市金水区花园路39号" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) owner.findViewById(ids[i])).getText().toString());
		}
		final ImageView idCard = (ImageView) owner.findViewById(R.id.idcard_pic);
		final ImageView license = (ImageView) owner.findViewById(R.id.license_pic);
		// The pictures load asynchronously. width gives -1 until a bitmap is set, so the wait ends
		// only when the card is 50 wide and the licence 60 wide.
		TestSupport.waitFor(() -> width(idCard) == 50 && width(license) == 60);

		owner.findViewById(R.id.password_layout).performClick();
		assertEquals(ChangePasswordActivty.class.getName(),
				shadowOf(owner).getNextStartedActivity().getComponent().getClassName());

		// The editor is built from the intent the owner screen started, so it receives the row's
		// current value. The assertion two lines down checks that value.
		owner.findViewById(R.id.shop_phone_layout1).performClick(); // an optional phone
		ModifyTextInfoActivity edit = Robolectric.buildActivity(ModifyTextInfoActivity.class,
				shadowOf(owner).getNextStartedActivity()).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.modify_text);
		assertEquals("13900139001", field.getText().toString());
		// A six-digit number is refused, and the editor reports it with a toast.
		field.setText("139001");
		edit.findViewById(R.id.title_right_layout).performClick();
		assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
		// An empty value is accepted for this optional phone, and the editor finishes.
		field.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.title_right_layout).performClick();
		TestSupport.waitFor(edit::isFinishing);
		controller.pause().resume();
		assertEquals("", ((TextView) owner.findViewById(R.id.shop_phone1)).getText().toString());
		// A fresh sign-in reads the backend's copy. The shop_phone1 row is stored as storePhone2,
		// and it must now be empty.
		assertEquals("", TestSupport.signIn("shop", "123456").getStoreInfo().getStorePhone2());
	}

	@Test
	public void ownerRowsEditNamesAndPhoneAndUploadThePapers() throws Exception {
		TestSupport.signIn("shop", "123456");
		// Built without an intent, unlike the first test, so the screen must load from the
		// signed-in account alone.
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity owner = controller.get();
		owner.findViewById(R.id.real_name_layout).performClick();
		// Each row click opens the editor. modify gets the value the editor should show and the
		// value to save.
		TestSupport.modify(owner, "王建国", "王建业");
		owner.findViewById(R.id.user_phone_layout).performClick();
		TestSupport.modify(owner, "13800138000", "13700137000");
		owner.findViewById(R.id.shop_name_layout).performClick();
		TestSupport.modify(owner, "老王家常菜馆", "老王私房菜");
		// Pausing and resuming makes the screen show the saved values.
		controller.pause().resume();
		int[] ids = { R.id.real_name, R.id.user_phone, R.id.shop_name };
		String shown = "";
		for (int id : ids) {
			// Each value is followed by a space, so the expected string ends with a trailing
			// space.
			shown += ((TextView) owner.findViewById(id)).getText() + " ";
		}
		assertEquals("王建业 13700137000 老王私房菜 ", shown);
		// Signing in again proves that the three edits reached the backend and were not just kept
		// on screen.
		LoginResult saved = TestSupport.login("shop", "123456", LoginResult.class);
		assertEquals("王建业 13700137000 老王私房菜", saved.getUserInfo().getRealName() + " "
				+ saved.getUserInfo().getPhone() + " " + saved.getStoreInfo().getStoreName());

		owner.findViewById(R.id.idcard_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		TestSupport.shoot(owner); // 600 wide, shown at a fifth
		// 600 divided by 5 gives the awaited width of 120.
		TestSupport.waitFor(() -> width((ImageView) owner.findViewById(R.id.idcard_pic)) == 120);
		owner.findViewById(R.id.license_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = shadowOf(owner).getNextStartedActivity();
		// Answers the album request as if a picture 500 wide had been chosen. Shown at a fifth, it
		// is expected at width 100.
		shadowOf(owner).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(TestSupport.picture(500, 20))));
		TestSupport.waitFor(() -> width((ImageView) owner.findViewById(R.id.license_pic)) == 100);
		StoreInfo papers = TestSupport.login("shop", "123456", LoginResult.class).getStoreInfo();
		// Both stored image fields must point at the rule's server, so both papers were uploaded
		// rather than kept as local paths.
		assertTrue(papers.getIdCardImage().startsWith(backend.server.url())
				&& papers.getLicenseImage().startsWith(backend.server.url()));
	}

	/**
	 * Returns -1 when no BitmapDrawable is set, for example while a placeholder is shown. That
	 * value never matches an awaited width, so the waits keep polling.
	 */
	private static int width(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()
				: -1;
	}
}
