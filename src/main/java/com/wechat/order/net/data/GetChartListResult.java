package com.wechat.order.net.data;

import java.util.List;

/**
 * Reply of GetChartList: one entry per day for the last 7 days, oldest first.
 */
public class GetChartListResult extends BaseResult {
	/**
	 * Seven entries, oldest first, one per day.
	 */
	private List<ChartData> chartList;

	public List<ChartData> getChartList() {
		return chartList;
	}

	/**
	 * Sales of one day: date "yyyy-MM-dd", number of orders and the total price.
	 */
	public static class ChartData {
		private String date;
		/**
		 * count and priceFormat are strings and need parsing before any arithmetic.
		 */
		private String count;
		private String priceFormat;

		public String getDate() {
			return date;
		}

		public String getCount() {
			return count;
		}

		public String getPriceFormat() {
			return priceFormat;
		}
	}
}
