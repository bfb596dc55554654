package com.wechat.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wechat.order.activity.ModifyTextInfoActivity;
import com.wechat.order.net.data.BaseParam;
import com.wechat.order.net.data.BaseResult;
import com.wechat.order.net.data.LoginParam;
import com.wechat.order.net.data.LoginResult;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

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

	/** A fresh backend replacement around each test, with the seed account signed in when asked. */
	public static class Backend extends ExternalResource {
		private final boolean signedIn;
		public BackendServer server;

		public Backend(boolean signedIn) {
			this.signedIn = signedIn;
		}

		@Override
		protected void before() {
			server = startBackend();
			if (signedIn) {
				signIn("shop", "123456");
			}
		}

		/** Stops the backend and starts it again on a copy of the seed that edit has changed. */
		public void restart(Consumer<JsonObject> edit) throws Exception {
			server.stop();
			JsonObject seed = JsonParser.parseString(new String(
					Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			edit.accept(seed);
			File copy = File.createTempFile("seed", ".json");
			copy.deleteOnExit();
			Files.write(copy.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
			System.setProperty("backend.seed", copy.getPath());
			try {
				server = startBackend();
			} finally {
				System.clearProperty("backend.seed");
			}
		}

		@Override
		protected void after() {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The order form of the shop's WeChat ordering page (not part of this app). */
	private static class OrderForm extends BaseParam {
		String storeId = "1";
		String name;
		String phone;
		String address = "郑州市金水区花园路1号";
		String goods;
	}

	/** Places an order the way the WeChat ordering page does (the backend's PlaceOrder action); goods as "id:count,...". */
	public static void placeOrder(String name, String phone, String goods) {
		OrderForm form = new OrderForm();
		form.setAction("PlaceOrder");
		form.name = name;
		form.phone = phone;
		form.goods = goods;
		assertEquals(1, new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(
				"http://203.0.113.15/weixinOrder/OrderServlet", form, BaseResult.class).getCode());
	}

	/** The backend's sign-in reply read as type; it saves nothing, so tests read what the backend now holds. */
	public static <T> T login(String name, String password, Class<T> type) {
		LoginParam param = new LoginParam();
		param.setAction("Login");
		param.setLoginName(name);
		param.setPassword(password);
		return new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(
				"http://203.0.113.15/weixinOrder/UserServlet", param, type);
	}

	/** Signs the seed account in and saves user and shop the way LoginActivity does. */
	public static LoginResult signIn(String name, String password) {
		LoginResult result = login(name, password, LoginResult.class);
		OrderApplication.mUserInfo.saveUserInfo(result.getUserInfo(), password);
		OrderApplication.mStoreDiscounts = result.getStoreInfo().getStoreDiscounts();
		OrderApplication.mStoreInfo.saveStoreInfo(result.getStoreInfo());
		return result;
	}

	/** A black PNG file of the given size, for uploads. */
	public static File picture(int width, int height) throws Exception {
		File f = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Answers the camera the host asked for: a 600x400 photo in the file it named. */
	public static void shoot(Activity host) throws Exception {
		Intent camera = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Answers the camera the host asked for as some cameras do: no file, only a small picture in "data". */
	public static void thumbnail(Activity host) {
		Intent camera = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
	}

	/** Opens the editor the host started, checks the text it shows, saves value and waits until it closes. */
	public static void modify(Activity host, String shown, String value) throws Exception {
		ModifyTextInfoActivity edit = Robolectric.buildActivity(ModifyTextInfoActivity.class, nextStarted(host))
				.setup().get();
		EditText field = (EditText) edit.findViewById(R.id.modify_text);
		assertEquals(shown, field.getText().toString());
		field.setText(value);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.title_right_layout).performClick();
		waitFor(edit::isFinishing);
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
