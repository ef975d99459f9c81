package com.obrilin.ziwo.model;

import com.obrilin.ziwo.net.result.User;

/**
 * 全局状态：登录用户、当前城市和定位
 */
public class Constant {
	public static boolean isLogin = false;// 是否登录
	public static User mUser;// 登录用户
	public static String CITY = "";// 当前城市名
	public static String CITYID = "";// 当前城市id
	public static String city = "";// 保存的城市名
	public static String cityid = "";// 保存的城市id
	public static String PRIVICE = "";// 省份
	public static String MX = "";// 纬度
	public static String MY = "";// 经度
}
