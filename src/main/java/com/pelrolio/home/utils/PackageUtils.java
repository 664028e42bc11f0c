/*
 * Holds a static helper that asks PackageManager for the package info of this app's own package
 * name, with flags 0 requesting no extra fields.
 */
package com.pelrolio.home.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * The versionCode of the installed package, or 0 when it can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
