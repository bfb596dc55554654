/*
 * Drives sign-up end to end under Robolectric: the name-and-password form, then the shop form it
 * opens, then a fresh sign-in that must find the new shop. Every form is filled through submit,
 * which focuses each field and then leaves it before pressing the screen's button, so focus-loss
 * handlers run as they would on a device. photo writes a JPEG of one colour to the path the camera
 * intent asks for, and pixel reads that colour back once the full-size bitmap reaches its view.
 * storeOf reads saved coordinates back through a sign-in made straight to the backend.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * Native graphics mode gives Bitmap drawing, JPEG compression and getPixel real pixels, which the
 * colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistActivityTest {
	/**
	 * One value serves both as the map result handed to the shop form and as the address the info
	 * screen must show afterwards.
	 */
	private static final String ADDRESS = "河南省郑州市管城回族区紫荆山路68号";
	/**
	 * JUnit applies the rule around each test, so the taken name "shop" and every registration
	 * written here live in the backend it sets up.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(false);

	@Test
	public void registerChecksBothFormsThenNewAccountSignsInAndSeesItsShop() throws Exception {
		// Starting from the login screen means the registration form is opened by the intent its
		// register link really sends.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_layout).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// A one-character name is rejected before the passwords are compared, even though they
		// match here.
		submit(regist, R.id.user_name_edit, "a", R.id.pass_word_edit, "abc123", R.id.again_pass_word_edit, "abc123");
		assertEquals("用户名必须二位以上", ShadowToast.getTextOfLatestToast());
		// Fields keep their text between calls, so only the name and the confirmation change; the
		// password is still abc123 and the confirmation differs by one digit.
		submit(regist, R.id.user_name_edit, "shop", R.id.again_pass_word_edit, "abc124");
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		submit(regist, R.id.again_pass_word_edit, "abc123");
		// The name check goes to the backend, so its toast arrives later and is waited for; "shop"
		// already exists there, and no next screen may open.
		TestSupport.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(regist).getNextStartedActivity());
		// An unused name passes every check and opens the shop form, whose intent
		// TestSupport.nextStarted hands over.
		submit(regist, R.id.user_name_edit, "newshop");
		RegistShopActivity shop = Robolectric.buildActivity(RegistShopActivity.class, TestSupport.nextStarted(regist))
				.setup().get();

		// The mobile number has ten digits, one short, so the phone format toast is the one shown.
		submit(shop, R.id.real_name, "李四", R.id.phone_num, "1390013900", R.id.shop_name, "新开小馆",
				R.id.shop_phone_num, "037161234567");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// The address button must open SelectMapActivity for a result; the answer is delivered by
		// hand, with lon and lat as strings.
		shop.findViewById(R.id.get_address_btn).performClick();
		Intent map = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(SelectMapActivity.class.getName(), map.getComponent().getClassName());
		shadowOf(shop).receiveResult(map, Activity.RESULT_OK,
				new Intent().putExtra("address", ADDRESS).putExtra("lon", "113.68517").putExtra("lat", "34.75216"));
		// Red goes to the left picture and blue to the right; the info screen later shows them as
		// the licence and the ID card pictures.
		takePhoto(shop, R.id.add_left, Color.RED);
		takePhoto(shop, R.id.add_right, Color.BLUE);
		// With eleven digits every field is valid, and success finishes both the shop form and the
		// registration form beneath it.
		submit(shop, R.id.phone_num, "13900139000");
		TestSupport.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shop.isFinishing() && regist.isFinishing());
		// The coordinates are stored exactly as the map returned them, as strings.
		assertEquals("113.68517", storeOf("newshop").get("longitude"));
		assertEquals("34.75216", storeOf("newshop").get("latitude"));

		// A new login screen signs in as the new account; reaching HomeActivity shows that the
		// password from the first form was kept.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, R.id.user_name_edit, "newshop", R.id.pass_word_edit, "abc123");
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("新开小馆", ((TextView) info.findViewById(R.id.shop_name)).getText().toString());
		assertEquals(ADDRESS, ((TextView) info.findViewById(R.id.shop_address)).getText().toString());
		assertEquals(Color.RED, pixel(info, R.id.license_pic));
		assertEquals(Color.BLUE, pixel(info, R.id.idcard_pic));
	}

	@Test
	public void typedAddressIsGeocodedWhenItsFieldLosesFocus() throws Exception {
		// Built directly, without the login screen, because only the shop form's address handling
		// matters here.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		submit(regist, R.id.user_name_edit, "geoshop", R.id.pass_word_edit, "abc123", R.id.again_pass_word_edit, "abc123");
		RegistShopActivity shop = Robolectric.buildActivity(RegistShopActivity.class, TestSupport.nextStarted(regist))
				.setup().get();
		// The address loses focus inside submit, which starts a lookup; this one yields no
		// position, so registration is refused and the toast asks for automatic locating.
		submit(shop, R.id.real_name, "李四", R.id.phone_num, "13900139000", R.id.shop_name, "新开小馆",
				R.id.shop_phone_num, "037161234567", R.id.shop_address, "火星大街1号");
		assertEquals("未获取店铺位置，请点击自动获取，获取您店铺位置。", ShadowToast.getTextOfLatestToast());
		// Only the address changes; losing focus looks it up again, and this time the latitude and
		// longitude found are stored with the shop.
		submit(shop, R.id.shop_address, "郑东新区商务外环路20号");
		TestSupport.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("34.76804", storeOf("geoshop").get("latitude"));
		assertEquals("113.73105", storeOf("geoshop").get("longitude"));
	}

	@Test
	public void leavingWhileTheNameIsCheckedOpensNothingAfterwards() throws Exception {
		// Kept as a controller so the screen can be taken through pause, stop and destroy.
		ActivityController<RegistActivity> regist = Robolectric.buildActivity(RegistActivity.class).setup();
		submit(regist.get(), R.id.user_name_edit, "goneshop", R.id.pass_word_edit, "abc123", R.id.again_pass_word_edit,
				"abc123");
		// The screen is destroyed while its name check with the backend is still running.
		regist.pause().stop().destroy();
		// The real sleep lets the background request end, and idling the main looper then runs
		// whatever it posted back; nothing may start once the screen is gone.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(regist.get()).getNextStartedActivity());
	}

	@Test
	public void photoSurvivesTheFormsRecreationAndAPickerWithoutFilePathIsPassedOver() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		submit(regist, R.id.user_name_edit, "picshop", R.id.pass_word_edit, "abc123", R.id.again_pass_word_edit, "abc123");
		ActivityController<RegistShopActivity> shop = Robolectric.buildActivity(RegistShopActivity.class,
				TestSupport.nextStarted(regist)).setup();
		// photo only requests the picture and writes it; its result is not delivered yet.
		photo(shop.get(), R.id.add_left, Color.RED);
		// Recreation replaces the activity instance, so the new instance must still know where the
		// photo was written.
		shop.recreate(); // while the camera was open
		// The result goes straight to the new instance with request code 1001 and no data intent,
		// as a camera that wrote to its output path answers.
		shadowOf(shop.get()).callOnActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(Color.RED, pixel(shop.get(), R.id.add_left));

		// The right picture now comes from the album rather than the camera.
		shop.get().findViewById(R.id.add_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = shadowOf(shop.get()).getNextStartedActivityForResult().intent;
		// Registers Picker under the authority that the returned URI names, so the activity's
		// query reaches it.
		Robolectric.setupContentProvider(Picker.class, "media.picker");
		shadowOf(shop.get()).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.picker/1")));
		// The activity must still close the cursor it was given, even though the row has no file
		// path it can use.
		assertTrue(Picker.row.isClosed());
	}

	/** A picture picker's provider that names its pictures but gives no file path (no _data column). */
	public static class Picker extends ContentProvider {
		/**
		 * Holds the cursor from the latest query so the test can check that it was closed; each
		 * query replaces it.
		 */
		static MatrixCursor row;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only an id and a display name, so any lookup of _data finds no such column.
			row = new MatrixCursor(new String[] { "_id", "_display_name" });
			row.addRow(new Object[] { 1, "photo.jpg" });
			return row;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types into the fields (each focused, then left) and presses the screen's button. */
	private static void submit(Activity activity, Object... idsAndTexts) throws Exception {
		// Arguments come in id-text pairs and i steps by two; an odd count would fail when it
		// reaches the missing text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			EditText field = (EditText) activity.findViewById((Integer) idsAndTexts[i]);
			// Focusing, setting the text and then clearing focus fires focus-change listeners the
			// way moving on to the next field does.
			field.requestFocus();
			field.setText((String) idsAndTexts[i + 1]);
			field.clearFocus();
		}
		// Called with a condition that already holds, just before the press; the geocoding test
		// needs the lookup started by leaving the address field to be finished by then.
		TestSupport.waitFor(() -> true);
		// LoginActivity's button is login_layout; every other screen used here presses
		// submit_layout.
		activity.findViewById(activity instanceof LoginActivity ? R.id.login_layout : R.id.submit_layout).performClick();
	}

	/** The shop the backend now holds, read through a sign-in request. */
	private static Map<?, ?> storeOf(String name) {
		// Signs in with abc123, the password every registration here uses, and reads StoreInfo
		// from the raw JSON map, so values come back as the strings the backend holds.
		return (Map<?, ?>) TestSupport.login(name, "abc123", Map.class).get("StoreInfo");
	}

	/** Takes a 640x480 photo of one colour with the camera, answered as the host would. */
	private static void takePhoto(Activity activity, int view, int color) throws Exception {
		// No data intent comes with the result, which is how a camera that wrote to EXTRA_OUTPUT
		// answers.
		shadowOf(activity).receiveResult(photo(activity, view, color), Activity.RESULT_OK, null);
	}

	/** Asks the camera for a photo and writes one of that colour where it was asked for; returns the request. */
	private static Intent photo(Activity activity, int view, int color) throws Exception {
		// Clicking the picture opens a chooser dialog, and its photograph entry sends the camera
		// request.
		activity.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// The file is written to the path of the EXTRA_OUTPUT URI the activity put in its request,
		// so the activity later reads exactly these bytes.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returned so the caller can answer the request at once or, after a recreation, by hand.
		return camera;
	}

	/** The centre pixel of the photo the view shows once it has arrived, JPEG noise rounded away. */
	private static int pixel(Activity activity, int view) throws Exception {
		ImageView image = (ImageView) activity.findViewById(view);
		// Waiting for width 640 skips placeholders and partial loads; the photos written by photo
		// are 640 wide.
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640);
		int p = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(320, 240);
		// Each channel snaps to 0 or 255 (0-127 give 0, 128-255 give 255), so a decoded red of
		// 254,1,0 becomes 255,0,0, which equals Color.RED.
		return Color.rgb(Color.red(p) / 128 * 255, Color.green(p) / 128 * 255, Color.blue(p) / 128 * 255);
	}
}
