/*
 * Runs a local JDK HTTP server that counts requests, to test how CacheImageLoader caches images.
 * Loading the same URL twice with one loader and once with a new loader must cost only one
 * request, so the cache outlives a loader instance. After CommonUtils.cleanCache, the next load
 * must fetch again. A goods detail screen whose image URL gives 404 must keep its default picture.
 */
package com.wechat.order.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.activity.GoodsDetailActivity;
import com.wechat.order.data.StoreGoods;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheImageLoaderTest {
	/**
	 * The handler runs on the server's threads while the test thread reads the count, hence an
	 * atomic counter.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private String url;

	/** A tiny image server counting requests: /a.png is a 30x20 PNG, others are missing. */
	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is encoded once. Every request for /a.png gets the same 30 by 20 bytes.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 picks a free port, and the URL line below reads the port that was chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			boolean found = ex.getRequestURI().getPath().equals("/a.png");
			// A length of -1 sends a 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) {
				png.writeTo(ex.getResponseBody());
			}
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void imageIsFetchedOnceUntilTheCacheIsCleaned() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CacheImageLoader loader = new CacheImageLoader(app);
		assertEquals(30, load(loader, url + "/a.png").getWidth());
		// Checks the height of the second load, so both dimensions of the image are confirmed.
		assertEquals(20, load(loader, url + "/a.png").getHeight());
		assertEquals(30, load(new CacheImageLoader(app), url + "/a.png").getWidth());
		// Three loads, one request: the third load, with a new loader, was also served from the
		// cache.
		assertEquals(1, requests.get());
		CommonUtils.cleanCache(app);
		assertEquals(30, load(new CacheImageLoader(app), url + "/a.png").getWidth());
		assertEquals(2, requests.get());
	}

	@Test
	public void failedImageLeavesThePlaceholder() throws Exception {
		StoreGoods goods = new StoreGoods();
		goods.setGoodImage(url + "/gone.png");
		Intent intent = new Intent().putExtra("INTENT_EXTRA_STOREGOODS", (Parcelable) goods);
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// The single request shows the load ran. The 300 ms pause gives the failed load time to
		// finish before the drawable is read.
		TestSupport.waitFor(() -> requests.get() == 1);
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		ImageView image = (ImageView) detail.findViewById(R.id.goods_image);
		// The drawable must still be the one created from the placeholder resource.
		assertEquals(R.drawable.good_default_img, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static Bitmap load(CacheImageLoader loader, String url) throws Exception {
		// One-element arrays act as holders that the lambda can write, since captured locals must
		// be effectively final.
		Bitmap[] got = new Bitmap[1];
		boolean[] called = new boolean[1];
		loader.loadImage(url, new ImageView(RuntimeEnvironment.getApplication()), (bitmap, view) -> {
			got[0] = bitmap;
			called[0] = true;
		});
		// The wait depends on called rather than on got, so a callback with a null bitmap still
		// ends it, and load then returns null.
		TestSupport.waitFor(() -> called[0]);
		return got[0];
	}
}
