/*
 * Plain data holder of twenty-two private fields, each read and written by a matching getter and
 * setter that do no validation, conversion or defaulting. Every field is a String except images,
 * an ArrayList of Strings. Values such as old_price, price, nums and sold therefore stay as text,
 * and callers must parse them before doing arithmetic. Every field starts null and stays null
 * until its setter runs.
 */
package com.obrilin.ziwo.net.result;

import java.util.ArrayList;

public class CanYingDetail {

	private String shoptype;
	/**
	 * shop_id and id are separate fields, and nothing here links their values.
	 */
	private String shop_id;
	private String nums;
	private String photo_counts;
	private String avg;
	private String id;
	private String shop_uid;
	private String shop_name;
	/**
	 * zb_x and zb_y form a pair kept as two separate Strings; neither setter checks the other, so
	 * one can be null while the other holds a value.
	 */
	private String zb_x;
	private String zb_y;
	private String addr;
	private String shop_mobile;
	private String title;
	/**
	 * old_price and price are independent Strings; nothing here compares them or checks that
	 * either parses as a number.
	 */
	private String old_price;
	private String price;
	/**
	 * images holds the list reference passed to setImages, not a copy, so changes made through
	 * that list or through the one getImages returns show up in this object.
	 */
	private ArrayList<String> images;
	private String contents;
	private String sold;
	private String use_scope;// 适用范围
	private String valid_date;// 优惠期限
	private String use_date;// 消费日期
	private String use_rule;// 使用规则

	public String getShoptype() {
		return shoptype;
	}

	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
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

	public String getUse_scope() {
		return use_scope;
	}

	public void setUse_scope(String use_scope) {
		this.use_scope = use_scope;
	}

	public String getValid_date() {
		return valid_date;
	}

	public void setValid_date(String valid_date) {
		this.valid_date = valid_date;
	}

	public String getUse_date() {
		return use_date;
	}

	public void setUse_date(String use_date) {
		this.use_date = use_date;
	}

	public String getUse_rule() {
		return use_rule;
	}

	public void setUse_rule(String use_rule) {
		this.use_rule = use_rule;
	}

}
