package com.pelrolio.home.fetch;

public class SendPostcardFetch extends Fetch {

	@Override
	public String getUrl() {
		return "http://203.0.113.10/pushserver/index.php/chjkk/chinese_mail/button";
	}

}
