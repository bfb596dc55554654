/*
 * Tests ModifyTextInfoActivity as the editor for the shop's settings: geocoding the address
 * through the map picker, the phone pattern, whole-number amounts, unchanged text, the live word
 * counter and cutting a picked place to the limit. Each test opens the editor with the extras a
 * settings page sends, types, taps done through a helper that clears toasts and runs the looper,
 * then reads what the backend stored through a sign-in reply parsed into Reply and Stored.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ModifyTextInfoActivityTest {
	/**
	 * The shop's address as the owner page first shows it; it is 15 characters long, which is
	 * longer than the 12 allowed in the cutting test.
	 */
	private static final String ADDRESS = "河南省郑州市金水区花园路39号";
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);

	@After
	public void tearDown() {
		// One test sets the location property; clearing it here keeps it from reaching the next
		// test.
		System.clearProperty("baidu.location");
	}

	@Test
	public void addressIsGeocodedAndSavedWithItsCoordinates() throws Exception {
		// Opening from the owner page's address row gives the editor the same extras the app
		// itself sends.
		UserInfoActivity owner = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		owner.findViewById(R.id.address_layout).performClick();
		ModifyTextInfoActivity edit = Robolectric.buildActivity(ModifyTextInfoActivity.class,
				shadowOf(owner).getNextStartedActivity()).setup().get();
		assertEquals(ADDRESS, field(edit).getText().toString());
		field(edit).setText("火星市不存在路1号");
		done(edit);
		assertNull(ShadowDialog.getLatestDialog()); // unknown to the map service: nothing is sent
		assertEquals("错误号：100", ShadowToast.getTextOfLatestToast()); // and the owner is told
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.modify_address_btn).performClick(); // 获取位置
		Intent pick = shadowOf(edit).getNextStartedActivity();
		// The property is set before SelectMapActivity is built, and the saved coordinates below
		// come from it: "34.8123,113.6594" becomes latitude 34.8123 and longitude 113.6594.
		System.setProperty("baidu.location", "34.8123,113.6594");
		SelectMapActivity map = Robolectric.buildActivity(SelectMapActivity.class, pick).setup().get();
		// Posted work on the map page runs before its done button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.title_right_layout).performClick();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The picker's place name replaces whatever was typed.
		assertEquals("河南省郑州市惠济区文化路与北三环交叉口", field(edit).getText().toString());
		done(edit);
		TestSupport.waitFor(edit::isFinishing);
		Stored saved = backendShop();
		assertEquals("河南省郑州市惠济区文化路与北三环交叉口 34.8123 113.6594",
				saved.storeAddress + " " + saved.latitude + " " + saved.longitude);
	}

	@Test
	public void phonePatternDecidesWhatIsSaved() throws Exception {
		String[] good = { "13912345678", "5555123", "010-65551234", "0371-5555123-12", "65551234-1" };
		// Refused: 10 or 12 digit mobiles, a 6-digit local number, a 2-digit area code, a 5-digit
		// extension, and a space instead of a hyphen.
		String[] bad = { "1391234567", "139123456789", "555512", "03-65551234", "0371-5555123-12345", "0371 5555123" };
		for (String phone : bad) {
			// A new editor is opened for each number, because an accepted number finishes it.
			ModifyTextInfoActivity edit = open("商铺电话", "037165551234", 0, 1004);
			field(edit).setText(phone);
			done(edit);
			// The number is the assertion message, so a failure names the input.
			assertEquals(phone, "请输入正确的号码", ShadowToast.getTextOfLatestToast());
			assertFalse(phone, edit.isFinishing());
		}
		for (String phone : good) {
			ModifyTextInfoActivity edit = open("商铺电话", "037165551234", 0, 1004);
			field(edit).setText(phone);
			done(edit);
			TestSupport.waitFor(edit::isFinishing);
			assertEquals(phone, backendShop().storePhone);
		}
	}

	@Test
	public void amountsMustBeWholeNumbersAndTextChangedAndWithinItsLimit() throws Exception {
		ModifyTextInfoActivity edit = open(" 起送金额", "15", 0, 1008);
		// An empty field gets "请输入" plus the title (with its leading space); unchanged text gets
		// the title plus "没有修改的内容"; decimals, a leading zero and negatives are refused.
		String[][] refused = { { "", "请输入 起送金额" }, { "15", " 起送金额没有修改的内容" }, { "12.5", "请输入正确的金额" },
				{ "012", "请输入正确的金额" }, { "-3", "请输入正确的金额" } };
		for (String[] r : refused) {
			field(edit).setText(r[0]);
			done(edit);
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		field(edit).setText("20");
		done(edit);
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("20", backendShop().sendPrice);

		edit = open(" 店铺公告", "满30元减5元，欢迎订餐！", 45, 1018);
		TextView counter = (TextView) edit.findViewById(R.id.word_limit_text);
		// A limit of 45 minus the 13 characters of the starting text leaves 32; four more
		// characters leave 28.
		assertEquals("还可以输入32字", counter.getText().toString());
		field(edit).getText().append("今日特价"); // typed at the cursor
		assertEquals("还可以输入28字", counter.getText().toString());
		// 31 characters would bring the text to 48, so the field stops at 45.
		field(edit).getText().append("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		assertEquals(45, field(edit).getText().length());
		assertEquals("还可以输入0字", counter.getText().toString());
		done(edit);
		TestSupport.waitFor(edit::isFinishing);
		// The backend stores the text that was cut to 45 characters.
		assertEquals(field(edit).getText().toString(), backendShop().storeNotice);
	}

	@Test
	public void placeFromTheMapLongerThanTheLimitIsCutToIt() throws Exception {
		ModifyTextInfoActivity edit = open("商铺地址", "花园路39号", 12, 1003);
		edit.findViewById(R.id.modify_address_btn).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("address", ADDRESS).putExtra("lon", "113.67592").putExtra("lat", "34.78165"));
		// The picked 15-character address is cut to its first 12 characters to fit the limit.
		assertEquals(ADDRESS.substring(0, 12), field(edit).getText().toString());
	}

	/** Opens the editor the way the shop page does for one of its settings. */
	private static ModifyTextInfoActivity open(String title, String text, int limit, int code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyTextInfoActivity.class)
				.putExtra("INTENT_EXTRA_MODIFY_STYLE", 10001).putExtra("INTENT_EXTRA_MODIFY_ID", 1)
				.putExtra("INTENT_EXTRA_MODIFY_TITLE", title).putExtra("INTENT_EXTRA_MODIFY_TEXT", text)
				.putExtra("INTENT_EXTRA_MODIFY_LIMIT", limit).putExtra("INTENT_EXTRA_MODIFY_CODE", code)
				.putExtra("longitude", "113.675920").putExtra("latitude", "34.781650");
		return Robolectric.buildActivity(ModifyTextInfoActivity.class, intent).setup().get();
	}

	private static EditText field(Activity edit) {
		return (EditText) edit.findViewById(R.id.modify_text);
	}

	/** Taps 完成 (a second tap within 500 ms would be dropped) and lets the map stand-in answer. */
	private static void done(Activity edit) {
		// The toast is cleared first, so the next check sees only a toast from this tap (or none).
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.title_right_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reply fields read back (StoreInfo has no coordinate getters). */
	private static class Reply {
		Stored StoreInfo;
	}

	private static class Stored {
		/**
		 * All values, coordinates included, are read back as strings.
		 */
		String storeAddress, storePhone, sendPrice, storeNotice, longitude, latitude;
	}

	/** The shop as the backend now holds it (a sign-in request that saves nothing). */
	private static Stored backendShop() {
		return TestSupport.login("shop", "123456", Reply.class).StoreInfo;
	}
}
