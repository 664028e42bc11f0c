/*
 * Holds the remote version code, change log and download link that CheckUpdateParser reads.
 */
package com.pelrolio.home.result;

import java.io.Serializable;

/**
 * Result is not Serializable, so Java serialization drops message and status, and they come back
 * at their defaults.
 */
public class CheckUpdateResult extends Result implements Serializable {

	private static final long serialVersionUID = 5673176296694913367L;

	public static interface TAG {
		String UPDATE_LOG = "info";
		String VERSION = "version_major";
		String LINK = "link";
	}

	/** 远程版本 */
	public int versionCode;

	/** 更新日志 */
	public String updateLog;

	/** APK下载地址 */
	public String link;

	@Override
	public String toString() {
		return "CheckUpdateResult [versionCode=" + versionCode + ", updateLog="
				+ updateLog + ", link=" + link + "]";
	}

}
