package com.wechat.order.net.data;

import java.io.File;

/**
 * Request that adds (no goodsId) or changes a goods item; the image is sent as a file.
 */
public class UpdateGoodsParam extends BaseParam {
	private int goodsId;
	private String storeId;
	private File goodImage;
	private String goodName;
	private String goodPrice;
	private String goodStyle;
	private String taste;
	private String repertory;
	private String material;
	private String goodIntro;

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setGoodImage(File goodImage) {
		this.goodImage = goodImage;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public void setGoodStyle(String goodStyle) {
		this.goodStyle = goodStyle;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public void setRepertory(String repertory) {
		this.repertory = repertory;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public void setGoodIntro(String goodIntro) {
		this.goodIntro = goodIntro;
	}
}
