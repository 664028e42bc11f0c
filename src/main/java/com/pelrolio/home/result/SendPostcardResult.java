/*
 * Carries the advert link from a postcard send response; url is null when the response gave
 * "nofile" or no link.
 */
package com.pelrolio.home.result;

public class SendPostcardResult extends Result {
	public static interface TAG {
		String CODE = "rcode";
		String DETAIL = "detail";
		String URL = "advertUrl";
	}
	public String url;
	@Override
	public String toString() {
		return "SendPostcardResult [url=" + url + "]";
	}
	
}
