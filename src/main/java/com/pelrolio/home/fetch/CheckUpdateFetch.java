package com.pelrolio.home.fetch;

import com.renribex.net.HttpRequestMethod;

public class CheckUpdateFetch extends Fetch {

	public String app = "chjkk";
	public String type = "android";

	@Override
	public HttpRequestMethod getFetchMethod() {
		return HttpRequestMethod.POST;
	}

	@Override
	public String getUrl() {
		return String.format("http://203.0.113.10/%s", "pushserver/index.php/register/deviceToken");
	}

}
