/*
 * Supplies the JsonReader for every JSON parser by decoding the input stream as UTF-8, so
 * subclasses only implement doParse.
 */
package com.pelrolio.home.parser;

import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class JsonParser<Result> extends Parser<InputStream, Result, JsonReader> {

	@Override
	public final JsonReader makeParser(InputStream input) {
		JsonReader json = null;
		try {
			// Every Java platform must support UTF-8, so the null return that would make parse
			// throw is not reached.
			json = new JsonReader(new InputStreamReader(input, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	
}
