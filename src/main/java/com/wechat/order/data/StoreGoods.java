/*
 * Describes one goods item as a bean that can pass between Android components as a Parcelable or
 * through Java serialization. writeToParcel writes all fifteen instance fields in a fixed
 * sequence, and CREATOR's createFromParcel reads them back in that same sequence, so the two lists
 * must always change together. A field added to one list but not the other shifts every later
 * read. The getters and setters do plain reads and writes with no checks.
 */
package com.wechat.order.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StoreGoods implements Parcelable, Serializable {
	 
	 
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible class edits;
	 * changing it makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5729502526417492949L;
	private int id;
	private int storeId;
	private String goodName;
	private double goodPrice;
	private int hot;
	private String goodImage;
	private String goodStyle;
	private String goodIntro;
	private String repertory;
	private String updateTime;
	/**
	 * goodsSales and goodsHot are separate from hot, and each is parceled on its own.
	 */
	public int getGoodsSales() {
		return goodsSales;
	}
	public void setGoodsSales(int goodsSales) {
		this.goodsSales = goodsSales;
	}
	public int getGoodsHot() {
		return goodsHot;
	}
	public void setGoodsHot(int goodsHot) {
		this.goodsHot = goodsHot;
	}
	private int goodsSales;
	private int goodsHot;
	private String goodsStar;
	private String taste;
	private String material;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getGoodName() {
		return goodName;
	}
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}
	public double getGoodPrice() {
		return goodPrice;
	}
	public void setGoodPrice(double goodPrice) {
		this.goodPrice = goodPrice;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public String getGoodImage() {
		return goodImage;
	}
	public void setGoodImage(String goodImage) {
		this.goodImage = goodImage;
	}
	public String getGoodStyle() {
		return goodStyle;
	}
	public void setGoodStyle(String goodStyle) {
		this.goodStyle = goodStyle;
	}
	public String getGoodIntro() {
		return goodIntro;
	}
	public void setGoodIntro(String goodIntro) {
		this.goodIntro = goodIntro;
	}
	public String getRepertory() {
		return repertory;
	}
	public void setRepertory(String repertory) {
		this.repertory = repertory;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getGoodsStar() {
		return goodsStar;
	}
	public void setGoodsStar(String goodsStar) {
		this.goodsStar = goodsStar;
	}
	public String getTaste() {
		return taste;
	}
	public void setTaste(String taste) {
		this.taste = taste;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	/**
	 * toString leaves out goodsSales and goodsHot, so log output will not show them.
	 */
	@Override
	public String toString() {
		return "StoreGoods [id=" + id + ", storeId=" + storeId + ", goodName="
				+ goodName + ", goodPrice=" + goodPrice + ", hot=" + hot
				+ ", goodImage=" + goodImage + ", goodStyle=" + goodStyle
				+ ", goodIntro=" + goodIntro + ", repertory=" + repertory
				+ ", updateTime=" + updateTime + ", goodsStar=" + goodsStar
				+ ", taste=" + taste + ", material=" + material + "]";
	}
	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static Creator<StoreGoods> getCreator() {
		return CREATOR;
	}

	/**
	 * The flags argument is not consulted; each field is written exactly once, in the sequence
	 * createFromParcel mirrors.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodImage);
		dest.writeString(goodIntro);
		dest.writeString(goodName);	
		dest.writeDouble(goodPrice);
		dest.writeInt(goodsHot);
		dest.writeInt(goodsSales);
		dest.writeString(goodsStar);
		dest.writeString(goodStyle);
		dest.writeInt(hot);
		dest.writeInt(id);
		dest.writeString(material);
		dest.writeString(repertory);
		dest.writeInt(storeId);
		dest.writeString(taste);
		dest.writeString(updateTime);
	}

	/**
	 * Android finds this public static CREATOR field by name when rebuilding instances; being
	 * nested in StoreGoods, it can assign the private fields directly.
	 */
	public static final Creator<StoreGoods> CREATOR = new Creator<StoreGoods>() {

		@Override
		public StoreGoods[] newArray(int size) {
			// Only allocates the array; every slot is null until filled.
			return new StoreGoods[size];
		}

		@Override
		public StoreGoods createFromParcel(Parcel source) {
			// Reads in the writeToParcel sequence; a swapped pair of same-typed reads would put
			// data in the wrong field without any error.
			StoreGoods data = new StoreGoods();
			data.goodImage=source.readString();
			data.goodIntro=source.readString();
			data.goodName=source.readString();
			data.goodPrice=source.readDouble();
			data.goodsHot=source.readInt();
			data.goodsSales=source.readInt();
			data.goodsStar=source.readString();
			data.goodStyle=source.readString();
			data.hot=source.readInt();
			data.id=source.readInt();
			data.material=source.readString();
			data.repertory=source.readString();
			data.storeId=source.readInt();
			data.taste=source.readString();
			data.updateTime = source.readString();
			return data;
		}
	};
	
}
