/*
 * Extends BaseResult with a single StoreGoods reference that stays null until setStoreGoods is
 * called.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.StoreGoods;

public class UpdateGoodsResult extends BaseResult{
	private StoreGoods storeGoods;

	public StoreGoods getStoreGoods() {
		return storeGoods;
	}

	public void setStoreGoods(StoreGoods storeGoods) {
		this.storeGoods = storeGoods;
	}
	
}
