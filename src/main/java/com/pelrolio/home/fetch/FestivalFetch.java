/*
 * Supplies Constants.FESTIVAL_SERVICE as the URL for the festival request.
 */
package com.pelrolio.home.fetch;

import com.pelrolio.home.model.Constants;

public class FestivalFetch extends Fetch {

	@Override
	public String getUrl() {
		return Constants.FESTIVAL_SERVICE;
	}

}
