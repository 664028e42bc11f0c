/*
 * Describes a POST request to a path under Constants.WEB_SERVICE, carrying the public fields app
 * and type.
 */
package com.pelrolio.home.fetch;

import com.pelrolio.home.model.Constants;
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
		return String.format(Constants.WEB_SERVICE, "pushserver/index.php/register/deviceToken");
	}

}
