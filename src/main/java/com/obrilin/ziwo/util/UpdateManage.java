package com.obrilin.ziwo.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class UpdateManage {

	// 当前版本名，取不到返回 ""
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
