/*
 * Builds implicit intents for picking an image from external media, dialing, texting, emailing and
 * opening a URL. Each one puts its argument into a URI with the matching scheme.
 */
package com.pelrolio.home.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentBuilder {

	// 从媒体库中选择图片
	public static Intent buildImagePickIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	// 拨号Intent
	public static Intent buildDialIntent(String phone) {
		// The number is inserted as given, so "123" gives tel:123. ACTION_DIAL opens the dialer
		// with the number but does not place the call.
		return new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone)));
	}

	// 发送短信
	public static Intent buildSMSIntent(String phone) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", phone)));
	}

	// 发送邮件
	public static Intent buildMailIntent(String mail) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", mail)));
	}

	// 使用浏览器
	public static Intent buildViewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

}
