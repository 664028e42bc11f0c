/*
 * Feeds each JSON parser a UTF-8 byte stream and checks three things: the fields it maps, the
 * defaults left for missing keys, and that malformed or mistyped input makes parse return null
 * instead of throwing.
 */
package com.pelrolio.home.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrolio.home.model.Festival;
import com.pelrolio.home.result.CheckUpdateResult;
import com.pelrolio.home.result.FestivalResult;
import com.pelrolio.home.result.SendPostcardResult;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Plain JUnit: the parsers touch no Android code. */
public class ParsersTest {

	private static InputStream json(String text) {
		// Encoded as UTF-8, so the non-ASCII festival name only survives if the parser also
		// decodes UTF-8.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void festivalParser() {
		// The unknown key extra is skipped, and an empty object still yields a Festival with
		// default fields, so the list keeps both entries.
		FestivalResult result = new FestivalParser().parse(json(
				"[{\"id\":2,\"name\":\"春节\",\"time\":1706630400,\"extra\":[1]},{}]"));
		assertEquals(2, result.festivals.size());
		Festival f = result.festivals.get(0);
		assertEquals(2, f.id);
		assertEquals("春节", f.name);
		// The time is read as seconds and multiplied by 1000.
		assertEquals(1706630400000L, f.time); // seconds become milliseconds
		Festival empty = result.festivals.get(1);
		assertEquals(0, empty.id);
		assertNull(empty.name);
		assertEquals(0, empty.time);

		// A top-level object, a single mistyped value or cut-off input fails the whole parse, not
		// just one entry.
		assertNull(new FestivalParser().parse(json("{\"id\":1}"))); // not an array
		assertNull(new FestivalParser().parse(json("[{\"id\":\"x\"}]")));
		assertNull(new FestivalParser().parse(json("[{\"id\":1,")));
	}

	@Test
	public void checkUpdateParser() {
		// version_major maps to versionCode, info to updateLog and link to link. The nested
		// unknown object is skipped.
		CheckUpdateResult result = new CheckUpdateParser().parse(json(
				"{\"version_major\":3,\"info\":\"fixes\",\"link\":\"http://x/a.apk\",\"other\":{\"a\":1}}"));
		assertEquals(3, result.versionCode);
		assertEquals("fixes", result.updateLog);
		assertEquals("http://x/a.apk", result.link);

		CheckUpdateResult empty = new CheckUpdateParser().parse(json("{}"));
		assertEquals(0, empty.versionCode);
		assertNull(empty.updateLog);
		assertNull(empty.link);

		// A string where a number is expected also gives null, as does text that is not JSON at
		// all.
		assertNull(new CheckUpdateParser().parse(json("{\"version_major\":\"new\"}")));
		assertNull(new CheckUpdateParser().parse(json("not json")));
	}

	@Test
	public void sendPostcardParser() {
		SendPostcardParser parser = new SendPostcardParser();
		assertEquals("http://x/card.html", parser.parse(json(
				"{\"rcode\":0,\"detail\":{\"id\":7,\"advertUrl\":\"http://x/card.html\"}}")).url);
		// A missing detail, or an advertUrl like "nofile", still returns a result whose url is
		// null. Only the cut-off input makes the whole result null.
		assertNull(parser.parse(json("{\"rcode\":0,\"detail\":{\"advertUrl\":\"nofile\"}}")).url);
		assertNull(parser.parse(json("{\"rcode\":0}")).url);
		assertNull(parser.parse(json("{\"detail\":{\"advertUrl\":")));
	}
}
