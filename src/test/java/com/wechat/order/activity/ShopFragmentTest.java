/*
 * Exercises the home screen's shop page against the backend from the JUnit rule, signed in as the
 * seeded shop. openShop signs in, opens HomeActivity on the shop module, finds the fragment's view
 * by its tag, dismisses the app's update offer and waits for pending saves. Later steps go through
 * click, which first advances the main looper one second, and settle, which waits until no
 * progress dialog is showing. Each edit is checked on the page, often after a pause and resume,
 * and in the backend through backendShop. Pictures are told apart by bitmap width.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.data.StoreDiscounts;
import com.wechat.order.data.StoreInfo;
import com.wechat.order.net.data.LoginResult;
import com.wechat.order.net.data.UpdateStoreInfoParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(false);
	/**
	 * Kept so tests can pause and resume the screen before reading the page again.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	/**
	 * Root view of the shop fragment; click, text, assertChecks and assertPicture all search
	 * inside it.
	 */
	private View shop;

	@Test
	public void showsEveryFieldOfTheSignedInShop() throws Exception {
		// Before the page opens, the shop's pictures are replaced through the backend with
		// pictures of distinct widths, so each view can be matched to its picture.
		Pictures p = new Pictures();
		p.setAction("UpdateStoreInfo");
		p.setStoreId("1");
		p.setStoreLogo(TestSupport.picture(30, 20));
		p.setImage1(TestSupport.picture(40, 20));
		p.setImage2(TestSupport.picture(42, 20));
		// Has no setter and is assigned directly; the 44-wide picture in it must reach
		// shop_pic_three.
		p.image3 = TestSupport.picture(44, 20);
		// The reply is parsed as LoginResult, and nothing here reads it.
		new JSONAccessor(null, 3).execute("http://203.0.113.15/weixinOrder/StoreServlet", p, LoginResult.class);
		openShop();
		// Sixteen ids and sixteen texts, compared pair by pair.
		int[] ids = { R.id.shop_name, R.id.shop_address, R.id.shop_phone, R.id.shop_state, R.id.shop_valid,
				R.id.shop_send_distance, R.id.shop_send_money, R.id.dispatch_fee, R.id.package_fee,
				R.id.shop_delivery_time, R.id.shop_time, R.id.shop_time2, R.id.shop_level, R.id.shop_hygiene,
				R.id.shop_notice, R.id.shop_info };
		String[] shown = { "老王家常菜馆", "河南省郑州市金水区花园路39号", "037165551234", "营业中", "2025-01-01至2027-12-31",
				"1.00公里", "15元", "3元", "1元", "30分钟", "08:00--11:00", "13:00--20:00", "四星级", "良好",
				"满30元减5元，欢迎订餐！", "二十年老店，家常炒菜、盖饭、面食，现点现做。" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(ids[i]));
		}
		// Boxes are in the order hui, piao, ku, cun; the seeded shop has hui and cun checked.
		assertChecks(true, false, false, true);
		// The first discount row shows the seeded rule.
		assertEquals("30 5", text(R.id.man_fee1) + " " + text(R.id.jian_fee1));
		assertPicture(30, R.id.shop_logo);
		assertPicture(40, R.id.shop_pic_one);
		assertPicture(42, R.id.shop_pic_two);
		assertPicture(44, R.id.shop_pic_three);
	}

	@Test
	public void editedPhoneIsSavedAndShown() throws Exception {
		openShop();
		click(R.id.shop_phone);
		ModifyTextInfoActivity edit = Robolectric.buildActivity(ModifyTextInfoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The editor opens with the current phone number filled in.
		EditText field = (EditText) edit.findViewById(R.id.modify_text);
		assertEquals("037165551234", field.getText().toString());
		field.setText("0371-555");
		edit.findViewById(R.id.title_right_layout).performClick();
		// An incomplete number is refused with a toast and the editor stays open.
		assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
		field.setText("0371-65559999");
		// Advances the main-looper clock one second before the second press, as click does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.title_right_layout).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// After a pause and resume the page must show the saved number.
		controller.pause().resume();
		assertEquals("0371-65559999", text(R.id.shop_phone));
		assertEquals("0371-65559999", backendShop().getStorePhone());
	}

	@Test
	public void nameAddressAndDeliveryTimeRowsOpenTheirEditorsAndSave() throws Exception {
		openShop();
		click(R.id.name_layout);
		// modify is given the text each editor must open with and the text to save.
		TestSupport.modify(home, "老王家常菜馆", "老王私房菜");
		click(R.id.address_layout);
		TestSupport.modify(home, "河南省郑州市金水区花园路39号", "河南省郑州市二七区二七广场");
		click(R.id.delivery_time_layout);
		TestSupport.modify(home, "30", "45");
		controller.pause().resume();
		assertEquals("老王私房菜 河南省郑州市二七区二七广场 45分钟",
				text(R.id.shop_name) + " " + text(R.id.shop_address) + " " + text(R.id.shop_delivery_time));
		StoreInfo saved = backendShop();
		assertEquals("老王私房菜 河南省郑州市二七区二七广场 45",
				saved.getStoreName() + " " + saved.getStoreAddress() + " " + saved.getSendTime());
	}

	@Test
	public void chosenDeliveryDistanceIsSavedAndShown() throws Exception {
		openShop();
		click(R.id.send_distance_layout);
		// This option is shown as 0.80 km and stored as 800, so the distance is kept in metres:
		// 800 / 1000 = 0.80.
		ShadowDialog.getLatestDialog().findViewById(R.id.five).performClick();
		settle();
		assertEquals("0.80公里", text(R.id.shop_send_distance));
		assertEquals("800", backendShop().getSendDistance());
	}

	@Test
	public void openingHoursAreSavedOnlyInOrder() throws Exception {
		openShop(); // 08:00--11:00 and 13:00--20:00; the second period is edited first
		// time_layout2 opens the time dialog for the second period.
		click(R.id.time_layout2);
		assertTimes(false, 10, 20); // starts before the first period ends
		assertTimes(false, 14, 13); // ends before it starts
		assertTimes(true, 14, 21);
		settle();
		assertEquals("14:00--21:00", text(R.id.shop_time2));
		click(R.id.time_layout);
		assertTimes(false, 12, 11); // the first period ends before it starts
		assertTimes(false, 9, 15); // or after the second starts
		assertTimes(true, 7, 11);
		settle();
		assertEquals("07:00--11:00", text(R.id.shop_time));
		// The two periods land in four separate fields: 07:00 and 11:00, then 14:00 and 21:00.
		StoreInfo saved = backendShop();
		assertEquals("07:00 11:00 14:00 21:00", saved.getStartTime() + " " + saved.getEndTime() + " "
				+ saved.getAfternoonStartTime() + " " + saved.getAfternoonEndTime());
	}

	@Test
	public void stateRowAndSlideMenuSwitchOpenAndCloseTheShop() throws Exception {
		openShop();
		// Each press of the state row flips the state: open is stored as 1 and shown as 营业中,
		// closed as 3 and shown as 打烊.
		click(R.id.state_layout);
		settle();
		assertEquals("打烊", text(R.id.shop_state));
		assertEquals("3", backendShop().getOpenflg());
		click(R.id.piao_check); // another setting leaves the state as it is
		settle();
		assertEquals("3", backendShop().getOpenflg());
		click(R.id.state_layout);
		settle();
		assertEquals("营业中", text(R.id.shop_state));
		assertEquals("1", backendShop().getOpenflg());

		// The slide menu's switch is checked while the shop is open, and pressing it closes the
		// shop with its own toast.
		ToggleButton open = (ToggleButton) home.findViewById(R.id.update_state_btn);
		assertTrue(open.isChecked());
		open.performClick();
		settle();
		assertEquals("已打烊", ShadowToast.getTextOfLatestToast());
		assertEquals("3", backendShop().getOpenflg());
		// After a pause and resume, the state row shows the state that the switch set.
		controller.pause().resume();
		assertEquals("打烊", text(R.id.shop_state));
	}

	@Test
	public void invoiceAndStockCheckBoxesAreExclusivePairsAndSaved() throws Exception {
		openShop();
		// piao and hui form one exclusive pair and ku and cun the other, so checking one box
		// unchecks its partner.
		click(R.id.piao_check);
		settle(); // the progress dialog holds the page until each is saved
		click(R.id.ku_check);
		settle();
		assertChecks(false, true, true, false);
		// Traced from the asserted values, piao checked is stored as invoice 0 and ku checked as
		// repertoryflg 1, while the seeded hui and cun give 1 and 0.
		assertEquals("0 1", backendShop().getInvoice() + " " + backendShop().getRepertoryflg());
		click(R.id.hui_check);
		settle();
		click(R.id.cun_check);
		settle();
		assertChecks(true, false, false, true);
		assertEquals("1 0", backendShop().getInvoice() + " " + backendShop().getRepertoryflg());
	}

	@Test
	public void discountRulesAreAddedAndDeleted() throws Exception {
		openShop();
		LinearLayout rules = (LinearLayout) shop.findViewById(R.id.man_jian_layout);
		((EditText) shop.findViewById(R.id.man_fee)).setText("20");
		((EditText) shop.findViewById(R.id.jian_fee)).setText("25");
		// Taking 25 off a 20 total is refused.
		click(R.id.add_button);
		settle();
		assertEquals("请输入正确的满减金额", ShadowToast.getTextOfLatestToast());
		((EditText) shop.findViewById(R.id.man_fee)).setText("50");
		((EditText) shop.findViewById(R.id.jian_fee)).setText("8");
		click(R.id.add_button);
		settle();
		// The seeded rule is row 0 and the new rule row 1, and the entry fields are emptied after
		// adding.
		assertEquals(2, rules.getChildCount());
		assertEquals("50", ((EditText) rules.getChildAt(1).findViewById(R.id.man_fee1)).getText().toString());
		assertEquals("", text(R.id.man_fee));
		// Deleting row 0 removes the seeded 30-5 rule and leaves only 50-8 in the backend.
		rules.getChildAt(0).findViewById(R.id.del_btn).performClick();
		settle();
		assertEquals(1, rules.getChildCount());
		List<StoreDiscounts> saved = backendShop().getStoreDiscounts();
		assertEquals(1, saved.size());
		assertEquals(50 + "-" + 8, saved.get(0).getFullMoney() + "-" + saved.get(0).getReduceMoney());
	}

	@Test
	public void logoThroughCameraAndCropIsUploadedAndShown() throws Exception {
		openShop();
		click(R.id.logo_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		// The crop returns a 160x80 bitmap; the logo is uploaded and stored as a URL under the
		// backend's files path.
		shootAndCrop(home, 160);
		settle();
		assertTrue(backendShop().getStoreLogo().startsWith(backend.server.url() + "/weixinOrder/files/"));
		assertPicture(160, R.id.shop_logo);
	}

	@Test
	public void picturesPickedOnShopPicActivityAreUploadedAndShown() throws Exception {
		openShop();
		click(R.id.pic_layout);
		ShopPicActivity pics = Robolectric.buildActivity(ShopPicActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		pics.findViewById(R.id.pic_one).performClick();
		// Cancelling the chooser starts nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.celan).performClick();
		assertEquals(null, shadowOf(pics).getNextStartedActivity());
		pics.findViewById(R.id.pic_one).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		shootAndCrop(pics, 320);
		pics.findViewById(R.id.pic_two).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = shadowOf(pics).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answers with a 500-wide picture, but the view later shows the 300-wide crop
		// result, so the cropped bitmap is the one uploaded.
		shadowOf(pics).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.picture(500, 20))));
		crop(pics, 300);
		// title_right_layout saves both pictures and finishes the screen.
		pics.findViewById(R.id.title_right_layout).performClick();
		TestSupport.waitFor(pics::isFinishing);
		StoreInfo saved = backendShop();
		assertTrue(saved.getImage1().startsWith(backend.server.url()) && saved.getImage2().startsWith(backend.server.url()));
		controller.pause().resume();
		assertPicture(320, R.id.shop_pic_one);
		assertPicture(300, R.id.shop_pic_two);
	}

	@Test
	public void showingTheShopSendsNoUpdateAndALaterOneKeepsItsChecks() throws Exception {
		openShop();
		controller.pause().resume();
		// getShownDialogs keeps every dialog ever shown, so finding no progress dialog means
		// opening and resuming the page sent no update.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		click(R.id.state_layout);
		settle();
		// A later save from the state row must keep the checkbox values as shown: 1 and 0.
		assertEquals("1 0", backendShop().getInvoice() + " " + backendShop().getRepertoryflg());
	}

	@Test
	public void cameraGivingOnlyItsOwnPictureStillSetsLogoAndShopPicture() throws Exception {
		openShop();
		click(R.id.logo_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		// thumbnail answers the camera in place of shoot, and a crop request must still follow.
		TestSupport.thumbnail(home);
		crop(home, 160);
		settle();
		assertTrue(backendShop().getStoreLogo().startsWith(backend.server.url()));
		click(R.id.pic_layout);
		ShopPicActivity pics = Robolectric.buildActivity(ShopPicActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		pics.findViewById(R.id.pic_one).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		TestSupport.thumbnail(pics);
		crop(pics, 320);
		pics.findViewById(R.id.title_right_layout).performClick();
		TestSupport.waitFor(pics::isFinishing);
		assertTrue(backendShop().getImage1().startsWith(backend.server.url()));
	}

	/** Answers the camera the host was asked for, then crops the photo. */
	private static void shootAndCrop(Activity host, int width) throws Exception {
		TestSupport.shoot(host);
		crop(host, width);
	}

	/** Answers the crop the host was asked for with a picture of that width. */
	private static void crop(Activity host, int width) {
		// The crop must be the next activity the host started after it received the photo.
		Intent crop = shadowOf(host).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888)));
	}

	/** The app's own update request, with the third picture the app never sends. */
	private static class Pictures extends UpdateStoreInfoParam {
		File image3;
	}

	/** The shop as the backend now holds it (a sign-in request that saves nothing). */
	private static StoreInfo backendShop() {
		// 123456 is the seeded shop's password, and the StoreInfo in the reply is the shop as
		// stored.
		return TestSupport.login("shop", "123456", LoginResult.class).getStoreInfo();
	}

	private void openShop() throws Exception {
		TestSupport.signIn("shop", "123456");
		controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("module", R.id.module_shop))
				.setup();
		home = controller.get();
		// The fragment is found by the tag "fragment" followed by the module id.
		shop = home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.module_shop).getView();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the app's update offer
		// Dismissed so the dialog no longer covers the page; settle then waits for any save the
		// page started.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		settle();
	}

	/** Lets the updates the page sends run to their end. */
	private void settle() throws Exception {
		// Waits until no shown progress dialog is still showing; the page shows one while each
		// save runs.
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	private void click(int id) throws Exception {
		// Advances the main-looper clock one second before each click, so delayed work from the
		// previous step runs first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shop.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	private void assertChecks(boolean... want) {
		int[] ids = { R.id.hui_check, R.id.piao_check, R.id.ku_check, R.id.cun_check };
		for (int i = 0; i < ids.length; i++) {
			// The message names the index, 0 to 3, of the box that differs.
			assertEquals("check " + i, want[i], ((CheckBox) shop.findViewById(ids[i])).isChecked());
		}
	}

	/** Picks the hours on the open select_time_dialog and submits them. */
	private void assertTimes(boolean taken, int startHour, int endHour) {
		Dialog times = ShadowDialog.getLatestDialog();
		((TimePicker) times.findViewById(R.id.start_picker)).setCurrentHour(startHour);
		((TimePicker) times.findViewById(R.id.end_picker)).setCurrentHour(endHour);
		// Resets toasts so that null means the times were accepted without any toast.
		ShadowToast.reset();
		times.findViewById(R.id.submit_tv).performClick();
		// Accepted times show no toast; refused ones show the order warning.
		assertEquals(taken ? null : "请按顺序选择正确的时间！", ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the view shows a picture of that width (its placeholder has another). */
	private void assertPicture(int width, int id) throws Exception {
		final ImageView view = (ImageView) shop.findViewById(id);
		// The width tells the wanted picture apart from the placeholder and from a picture still
		// loading.
		TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
	}
}
