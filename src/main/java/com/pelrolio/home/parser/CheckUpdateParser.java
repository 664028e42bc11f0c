/*
 * Reads one JSON object from an update check into a CheckUpdateResult, copying the keys named in
 * CheckUpdateResult.TAG and skipping every other key. A missing key leaves its field at null or 0,
 * and a thrown error makes Parser.parse return null.
 */
package com.pelrolio.home.parser;

import com.pelrolio.home.result.CheckUpdateResult;
import com.google.gson.stream.JsonReader;

public class CheckUpdateParser extends JsonParser<CheckUpdateResult> {

	@Override
	public CheckUpdateResult doParse(JsonReader parser) throws Exception {
		CheckUpdateResult result = new CheckUpdateResult();
		
		parser.beginObject();
		while (parser.hasNext()) {
			String tag = parser.nextName();
			if (CheckUpdateResult.TAG.UPDATE_LOG.equals(tag)) {
				result.updateLog = parser.nextString();
			} else if (CheckUpdateResult.TAG.LINK.equals(tag)) {
				result.link = parser.nextString();
			} else if (CheckUpdateResult.TAG.VERSION.equals(tag)) {
				result.versionCode = parser.nextInt();
			} else {
				parser.skipValue();
			}
		}
		parser.endObject();
		return result;
	}

}
