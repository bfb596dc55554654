/*
 * Extends BaseResult with a list of GoodsStyle behind a getter and setter.
 */
package com.wechat.order.net.data;

import com.wechat.order.data.GoodsStyle;

import java.util.ArrayList;
import java.util.List;

public class GetStyleListResult extends BaseResult {
	List <GoodsStyle> GoodsStyleList;
	
    /**
     * An empty ArrayList here means a result whose list is never set still yields an empty list
     * rather than null.
     */
    public GetStyleListResult() {
    	GoodsStyleList=new ArrayList<GoodsStyle>();
	}

	public List<GoodsStyle> getGoodsStyleList() {
		return GoodsStyleList;
	}

	public void setGoodsStyleList(List<GoodsStyle> goodsStyleList) {
		GoodsStyleList = goodsStyleList;
	}
}
