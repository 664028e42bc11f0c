/*
 * Supplies Constants.SEND_POSTCARD_SERVICE as the URL for the postcard request.
 */
package com.pelrolio.home.fetch;

import com.pelrolio.home.model.Constants;

public class SendPostcardFetch extends Fetch {

	@Override
	public String getUrl() {
		return Constants.SEND_POSTCARD_SERVICE;
	}

}
