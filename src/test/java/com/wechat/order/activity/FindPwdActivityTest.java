/*
 * Walks the password recovery flow with a backend that has no user signed in: name and phone, then
 * the verification code screen, then the new password screen. Each activity is built from the
 * intent the previous one started. The code the app actually received is read from its
 * JSONAccessor log, and the test ends by signing in with the new password.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(false);

	@Test
	public void codeForNameAndPhoneLetsANewPasswordBeSet() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// With only the name filled in, the incomplete-information toast appears at once, before
		// any request.
		submit(find, R.id.input_name, "shop");
		assertEquals("信息填写不完整，请确认后输入", ShadowToast.getTextOfLatestToast());
		// A phone number that does not belong to the user is refused by the backend, so its
		// message is polled for.
		submit(find, R.id.input_phone, "13800000000");
		TestSupport.waitFor(() -> "手机号与用户名不匹配".equals(ShadowToast.getTextOfLatestToast()));
		submit(find, R.id.input_phone, "13800138000");
		Intent next = TestSupport.nextStarted(find);

		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class, next).setup().get();
		// The resend button starts disabled. Idling 61 seconds of looper time lets the countdown
		// end, after which the label changes.
		assertFalse(getCode.findViewById(R.id.getcode).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重获验证码", ((TextView) getCode.findViewById(R.id.text1)).getText().toString());
		// Clearing the log first means vcodeInReply only finds the reply to this resend.
		ShadowLog.clear();
		getCode.findViewById(R.id.getcode).performClick();
		TestSupport.waitFor(() -> vcodeInReply() != null);
		// The code carried in the intent extra belongs to the earlier request, so once a new one
		// is sent it is refused and nothing is started.
		submit(getCode, R.id.input_vercode, next.getStringExtra("code"));
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(getCode).getNextStartedActivity());
		// The code from the logged reply is accepted, and the next screen is given the seeded
		// user's id "1".
		submit(getCode, R.id.input_vercode, vcodeInReply());
		next = shadowOf(getCode).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("userid"));

		SetNewPwdActivity setPwd = Robolectric.buildActivity(SetNewPwdActivity.class, next).setup().get();
		((EditText) setPwd.findViewById(R.id.input_pwd)).setText("abc123");
		submit(setPwd, R.id.input_pwd1, "abc124");
		assertEquals("两次输入的密码不一致，请确认后重新输入", ShadowToast.getTextOfLatestToast());
		submit(setPwd, R.id.input_pwd1, "abc123");
		TestSupport.waitFor(() -> "密码找回成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The screen finishes as soon as the success toast is shown.
		assertTrue(setPwd.isFinishing());
		assertEquals(1, TestSupport.signIn("shop", "abc123").getCode());
	}

	/** Types into the field, presses the title's right button. */
	private static void submit(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.title_right_layout).performClick();
	}

	/** The code in the reply the app logged. */
	private static String vcodeInReply() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSONAccessor")) {
			// Captures the digits after "vcode":" in a logged message. The first log item that
			// matches wins.
			Matcher m = Pattern.compile("\"vcode\":\"(\\d+)").matcher(item.msg);
			if (m.find()) {
				return m.group(1);
			}
		}
		// Stays null until the reply has been logged, which is what the caller polls on.
		return null;
	}
}
