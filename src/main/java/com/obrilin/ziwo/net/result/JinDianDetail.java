/*
 * Serializable data holder of twenty-four private fields, each paired with a plain getter and
 * setter that do no validation or conversion. All fields are Strings except images, which is an
 * ArrayList of Strings, so fields named for prices and counts arrive and leave as text. Nothing is
 * computed from other fields; for example, cut_price is stored as given, not derived from
 * full_price and price.
 */
package com.obrilin.ziwo.net.result;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a String or an ArrayList of Strings, both serializable types, so no field blocks
 * default Java serialization; any field of another type added later would also have to be
 * serializable.
 */
public class JinDianDetail implements Serializable {

	private String shoptype;
	private String nums;
	private String photo_counts;
	private String avg;
	/**
	 * child_price sits beside price and old_price as one more independent String, and none of the
	 * three is checked against the others.
	 */
	private String child_price;
	private String id;
	private String shop_uid;
	private String shop_name;
	/**
	 * zb_x and zb_y are set separately, so one may be null while the other holds a value.
	 */
	private String zb_x;
	private String zb_y;
	private String addr;
	private String shop_mobile;
	private String title;
	private String old_price;
	private String price;
	/**
	 * setImages keeps the caller's list reference, so later edits to that list, or to the one
	 * getImages returns, change this object too.
	 */
	private ArrayList<String> images;
	private String contents;
	private String sold;
	private String full_price;
	private String cut_price;
	/**
	 * The last four fields are free-form Strings stored exactly as given; no length or format rule
	 * applies.
	 */
	private String yyfangshi;
	private String fybaohan;
	private String zytongzhi;
	private String wxtishi;

	public String getShoptype() {
		return shoptype;
	}

	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getPhoto_counts() {
		return photo_counts;
	}

	public void setPhoto_counts(String photo_counts) {
		this.photo_counts = photo_counts;
	}

	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public String getChild_price() {
		return child_price;
	}

	public void setChild_price(String child_price) {
		this.child_price = child_price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShop_uid() {
		return shop_uid;
	}

	public void setShop_uid(String shop_uid) {
		this.shop_uid = shop_uid;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getZb_x() {
		return zb_x;
	}

	public void setZb_x(String zb_x) {
		this.zb_x = zb_x;
	}

	public String getZb_y() {
		return zb_y;
	}

	public void setZb_y(String zb_y) {
		this.zb_y = zb_y;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getShop_mobile() {
		return shop_mobile;
	}

	public void setShop_mobile(String shop_mobile) {
		this.shop_mobile = shop_mobile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getSold() {
		return sold;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

	public String getFull_price() {
		return full_price;
	}

	public void setFull_price(String full_price) {
		this.full_price = full_price;
	}

	public String getCut_price() {
		return cut_price;
	}

	public void setCut_price(String cut_price) {
		this.cut_price = cut_price;
	}

	public String getYyfangshi() {
		return yyfangshi;
	}

	public void setYyfangshi(String yyfangshi) {
		this.yyfangshi = yyfangshi;
	}

	public String getFybaohan() {
		return fybaohan;
	}

	public void setFybaohan(String fybaohan) {
		this.fybaohan = fybaohan;
	}

	public String getZytongzhi() {
		return zytongzhi;
	}

	public void setZytongzhi(String zytongzhi) {
		this.zytongzhi = zytongzhi;
	}

	public String getWxtishi() {
		return wxtishi;
	}

	public void setWxtishi(String wxtishi) {
		this.wxtishi = wxtishi;
	}

}
