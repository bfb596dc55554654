/*
 * Fetches each of the 13 seeded orders with GetOrderDetail and checks the text that
 * Printer.receipt builds for it. The receipt must begin with the shop name line and hold one name,
 * count and unit-price line per goods. It must also contain one 赠送 per gift unit, an invoice title
 * line only when invoice is 1, and end with the formatted order total.
 */
package com.wechat.order.common;

import static org.junit.Assert.*;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.wechat.order.OrderApplication;
import com.wechat.order.TestSupport;
import com.wechat.order.data.OrderInfo;
import com.wechat.order.net.data.*;
import com.wechat.order.util.CommonUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend(true);

	/** All seed orders: gifts, reductions, 满减, invoice, fees. */
	@Test
	public void receiptHoldsEveryLineAndTheOrderTotal() {
		for (int id = 1; id <= 13; id++) {
			OrderDetailParam param = new OrderDetailParam();
			param.setAction("GetOrderDetail");
			param.setOrderId("" + id);
			OrderDetailResult detail = new JSONAccessor(RuntimeEnvironment.getApplication(), 1).execute(
					"http://203.0.113.15/weixinOrder/OrderServlet", param, OrderDetailResult.class);
			OrderInfo info = detail.getOrderInfo();
			// An empty OrderList is passed as the third argument.
			String receipt = Printer.receipt(detail, OrderApplication.mStoreInfo, new OrderList());
			assertTrue(receipt.startsWith("老王家常菜馆\n"));
			for (OrderDetailResult.GoodsList g : detail.getGoodsList()) {
				assertTrue(receipt.contains(g.getGoodName() + "  x" + g.getGoodCount() + "  单价：￥"
						+ CommonUtils.formatDouble(Double.parseDouble(g.getGoodPrice()))));
			}
			// Counts occurrences by splitting. For example, drink 1 and cola 2 give 3 occurrences
			// and 4 pieces. String.split drops trailing empty pieces, so the count relies on the
			// receipt ending with the total line rather than a gift.
			assertEquals(info.getDrink() + info.getCola() + info.getJiaduobao(), receipt.split("赠送").length - 1);
			assertEquals(info.getInvoice() == 1, receipt.contains("发票抬头：" + info.getInvoicetitle()));
			// The receipt itself is the failure message, so a mismatch shows the whole text.
			assertTrue(receipt, receipt.endsWith("合计：￥" + CommonUtils.formatDouble(info.getOrderPrice()) + "\n"));
		}
	}
}
