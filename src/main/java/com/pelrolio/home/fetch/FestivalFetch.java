package com.pelrolio.home.fetch;

public class FestivalFetch extends Fetch {

	@Override
	public String getUrl() {
		return "http://203.0.113.10/pushserver/index.php/chjkk/cs_calendar/index";
	}

}
