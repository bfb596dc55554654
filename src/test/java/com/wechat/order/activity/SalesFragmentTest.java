/*
 * Checks the home screen's sales page against the backend's own seven-day chart data. The first
 * test fetches that data with a GetChartList request for store 1, works out totals, the best day
 * and the date labels itself, and compares them with the texts the page shows. The second test
 * restarts the backend without orders and expects the empty state. open builds HomeActivity on the
 * sales module and waits for the figures, and text reads any TextView on it.
 */
package com.wechat.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.R;
import com.wechat.order.TestSupport;
import com.wechat.order.net.data.ChartListParam;
import com.wechat.order.net.data.GetChartListResult;
import com.wechat.order.net.data.GetChartListResult.ChartData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SalesFragmentTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);
	/**
	 * Set by open and read by text, so every test calls open first.
	 */
	private HomeActivity home;

	@Test
	public void showsSevenDaysTotalsYesterdayTodayAndChart() throws Exception {
		open();
		ChartListParam param = new ChartListParam();
		param.setAction("GetChartList");
		param.setStoreId("1");
		// The page makes this same request, so the expected figures come from the data it draws.
		List<ChartData> days = new JSONAccessor(RuntimeEnvironment.getApplication(), 1)
				.execute("http://203.0.113.10/weixinOrder/StoreServlet", param, GetChartListResult.class).getChartList();
		double total = 0;
		int count = 0;
		double max = 0;
		// Sums turnover and count over all days and keeps the highest day's turnover for the chart
		// axis.
		for (ChartData d : days) {
			total += Double.parseDouble(d.getPriceFormat());
			count += Integer.parseInt(d.getCount());
			max = Math.max(max, Double.parseDouble(d.getPriceFormat()));
		}
		// Expected strings use Java's double formatting, so a total of 30 is written 30.0 while
		// 12.5 stays 12.5.
		assertEquals(total + "元", text(R.id.all_turnover));
		assertEquals(total + "", text(R.id.all_sales));
		assertEquals(count + "份", text(R.id.all_count));

		Calendar day = Calendar.getInstance();
		String today = new SimpleDateFormat("MM-dd").format(day.getTime());
		// Seven days are counted inclusively, so the first label is six days before today.
		day.add(Calendar.DAY_OF_MONTH, -6);
		String first = new SimpleDateFormat("MM-dd").format(day.getTime());
		assertEquals(first, text(R.id.sales_time_one));
		assertEquals(today, text(R.id.sales_time_seven));
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals(year + "." + first.replace("-", ".") + " - " + year + "." + today.replace("-", "."),
				text(R.id.sales_time));
		// The list runs oldest first, so index 6 is today and index 5 is yesterday.
		assertEquals(Double.parseDouble(days.get(6).getPriceFormat()) + "元", text(R.id.today_turnover));
		assertEquals(days.get(6).getCount() + "份", text(R.id.today_count));
		assertEquals(Double.parseDouble(days.get(5).getPriceFormat()) + "元", text(R.id.yesterday_turnover));
		assertEquals(days.get(5).getCount() + "份", text(R.id.yesterday_count));

		// With sales present, the chart is painted into a bitmap set as the layout's background
		// and sales_tv stays hidden.
		assertTrue(home.findViewById(R.id.image_layout).getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, home.findViewById(R.id.sales_tv).getVisibility());
		// The top axis label is the best day rounded up to a multiple of 20: 47.5 gives
		// ceil(2.375) = 3, so 60.
		assertEquals((int) Math.ceil(max / 20) * 20 + "", text(R.id.sales_four));
	}

	@Test
	public void weekWithoutSalesShowsSalesTvInsteadOfChart() throws Exception {
		// Restarts the backend from a seed with its orders entry removed, so every day has zero
		// sales.
		backend.restart(seed -> seed.remove("orders"));
		open();
		assertEquals("0份", text(R.id.all_count));
		// Shows 0.0 because the turnover is formatted as a double.
		assertEquals("0.0元", text(R.id.today_turnover));
		assertEquals(View.VISIBLE, home.findViewById(R.id.sales_tv).getVisibility());
		assertFalse(home.findViewById(R.id.image_layout).getBackground() instanceof BitmapDrawable);
	}

	private void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("module", R.id.module_sales);
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// The count ends in 份 once the figures are shown, so the assertions run only after
		// loading.
		TestSupport.waitFor(() -> text(R.id.all_count).endsWith("份"));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
