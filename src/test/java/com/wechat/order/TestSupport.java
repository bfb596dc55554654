package com.wechat.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.net.data.LoginParam;
import com.wechat.order.net.data.LoginResult;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Shared by the tests: the backend replacement in-process, signing in, and waiting for background work. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts a fresh backend replacement on a free port and points the app's fixed addresses at it. */
	public static BackendServer startBackend() {
		BackendServer server = BackendServer.start(0);
		System.setProperty("wechat.order.server", server.url());
		return server;
	}

	/** Signs the seed account in and saves user and shop the way LoginActivity does. */
	public static LoginResult signIn(String name, String password) {
		LoginParam param = new LoginParam();
		param.setAction("Login");
		param.setLoginName(name);
		param.setPassword(password);
		LoginResult result = new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(
				"http://203.0.113.15/weixinOrder/UserServlet", param, LoginResult.class);
		OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(), password);
		OrderApplication.mStoreDiscounts = result.getStoreInfo().getStoreDiscounts();
		OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
		return result;
	}

	/** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
