/*
 * Reads a top-level JSON array of festival objects into FestivalResult.festivals, one Festival per
 * object in array order. doParse hands the list to parseFestivals, which walks the array and calls
 * parseFestival to fill and append each entry; unknown keys are skipped and missing keys keep the
 * Festival defaults.
 */
package com.pelrolio.home.parser;

import com.pelrolio.home.model.Festival;
import com.pelrolio.home.result.FestivalResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class FestivalParser extends JsonParser<FestivalResult> {

	@Override
	public FestivalResult doParse(JsonReader parser) throws Exception {
		FestivalResult result = new FestivalResult();
		parseFestivals(parser, result.festivals);
		return result;
	}

	private void parseFestivals(JsonReader parser, ArrayList<Festival> festivals) throws IOException {
		parser.beginArray();
		while (parser.hasNext()) {
			parseFestival(parser, festivals);
		}
		parser.endArray();
	}

	private void parseFestival(JsonReader parser, ArrayList<Festival> festivals) throws IOException {
		Festival f = new Festival();
		parser.beginObject();
		while (parser.hasNext()) {
			String tag = parser.nextName();
			if (Festival.TAG.ID.equals(tag)) {
				f.id = parser.nextLong();
			} else if (Festival.TAG.NAME.equals(tag)) {
				f.name = parser.nextString();
			} else if (Festival.TAG.TIME.equals(tag)) {
				// Seconds to milliseconds
				f.time = parser.nextLong() * 1000L;
			} else {
				parser.skipValue();
			}
		}
		parser.endObject();
		// An error inside any object aborts the whole parse, and Parser.parse then returns null
		// rather than a partial list.
		festivals.add(f);
	}
}
