/*
 * Carries a store id and style name on top of BaseParam, through plain getters and setters with no
 * checks.
 */
package com.wechat.order.net.data;

public class AddStyleParam extends BaseParam{
	private int storeId;
    private String styleName;
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
   
    
    
}
