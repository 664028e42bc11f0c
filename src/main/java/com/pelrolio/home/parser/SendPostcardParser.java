/*
 * Pulls the advert link out of the response's detail object into SendPostcardResult.url. Every
 * other key at either level is skipped, so message and status stay unset.
 */
package com.pelrolio.home.parser;

import com.pelrolio.home.result.SendPostcardResult;
import com.google.gson.stream.JsonReader;

public class SendPostcardParser extends JsonParser<SendPostcardResult> {

	@Override
	public SendPostcardResult doParse(JsonReader parser) throws Exception {
		SendPostcardResult result = new SendPostcardResult();
		
		parser.beginObject();
		while (parser.hasNext()) {
			String tag = parser.nextName();
			if (SendPostcardResult.TAG.DETAIL.equals(tag)) {
				parser.beginObject();
				while (parser.hasNext()) {
					tag = parser.nextName();
					if (SendPostcardResult.TAG.URL.equals(tag)) {
						String url = parser.nextString();
						// The literal "nofile" marks that there is no link and is stored as null,
						// so callers only need to test url for null.
						if (url.equals("nofile")) {
							url = null;
						}
						result.url = url;
					} else {
						parser.skipValue();
					}
				}
				parser.endObject();
			} else {
				parser.skipValue();
			}
		}
		parser.endObject();
		return result;
	}

}
