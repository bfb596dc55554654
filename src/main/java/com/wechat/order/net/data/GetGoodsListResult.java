/*
 * Extends BaseResult with a list of StoreGoods and an int remainCount, each behind plain
 * accessors.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.StoreGoods;

import java.util.ArrayList;
import java.util.List;

public class GetGoodsListResult extends BaseResult {
    List <StoreGoods> StoreGoodsList;
    private int remainCount;
     
	public List<StoreGoods> getStoreGoodsList() {
		return StoreGoodsList;
	}
	public void setStoreGoodsList(List<StoreGoods> storeGoodsList) {
		StoreGoodsList = storeGoodsList;
	}
	/**
	 * Starting with an empty ArrayList keeps getStoreGoodsList non-null unless setStoreGoodsList
	 * is given null; the setter keeps the caller's list itself.
	 */
	public GetGoodsListResult() {
	   StoreGoodsList =new ArrayList<StoreGoods>();
	
     }
	public int getRemainCount() {
		return remainCount;
	}
	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}
	
}
