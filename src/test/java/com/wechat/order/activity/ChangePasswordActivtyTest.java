/*
 * Drives the password change end to end against the TestSupport backend rule, opening the change
 * screen from UserInfoActivity's password row and then submitting it three times. A mismatched
 * confirmation is turned down with a toast and no wait. A wrong original password gets the
 * backend's message while the screen stays open. A correct original finishes the screen, stores
 * the new password in OrderApplication.mUserInfo and lets a fresh sign-in with it succeed.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.wechat.order.OrderApplication;
import com.wechat.order.R;
import com.wechat.order.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivtyTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);

	@Test
	public void wrongOriginalGetsServerMessageThenNewPasswordIsSavedAndSignsIn() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.password_layout).performClick();
		// The change screen is built from the very intent the password row started, so whatever
		// extras it carries reach the activity.
		ChangePasswordActivty change = Robolectric
				.buildActivity(ChangePasswordActivty.class, shadowOf(info).getNextStartedActivity()).setup().get();
		submit(change, "111111", "abc123", "abc124");
		// No wait is needed: the two new passwords differ, so the toast is already shown when the
		// click returns.
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		submit(change, "111111", "abc123", "abc123");
		// The wrong original password is only known after the backend replies, so the toast is
		// polled for.
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		submit(change, "123456", "abc123", "abc123");
		TestSupport.waitFor(change::isFinishing);
		assertEquals("abc123", OrderApplication.mUserInfo.getPassword());
		// A code of 1 from signIn is what this test takes as a successful sign-in with the new
		// password.
		assertEquals(1, TestSupport.signIn("shop", "abc123").getCode());
	}

	private static void submit(ChangePasswordActivty change, String old, String password, String again) {
		((EditText) change.findViewById(R.id.old_pass)).setText(old);
		((EditText) change.findViewById(R.id.new_pass)).setText(password);
		((EditText) change.findViewById(R.id.new_pass_two)).setText(again);
		// Idling the main looper for one second runs whatever is posted to it before the title's
		// right button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		change.findViewById(R.id.title_right_layout).performClick();
	}
}
