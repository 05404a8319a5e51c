/*
 * Checks the Gson built by GsonFactory: it parses leniently, reads object values into String
 * fields as their JSON text, writes nulls and leaves HTML characters unescaped.
 */
package com.bradaza.gcframework.helper;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonFactoryTest {

	static class Reply {
		String msg;
		String data;
		int errCode;
	}

	@Test
	public void stringsAreTheirContentObjectsTheirJsonTextAndParsingIsLenient() {
		Gson gson = GsonFactory.createGson();
		// Unquoted keys and single-quoted strings are accepted, and data's object is kept as its
		// JSON text.
		Reply r = gson.fromJson("{errCode:0, msg:'ok', data:{\"openId\":\"u1\"}}", Reply.class);
		assertEquals(0, r.errCode);
		assertEquals("ok", r.msg);
		assertEquals("{\"openId\":\"u1\"}", r.data);
	}

	@Test
	public void nullStringIsWrittenAndHtmlIsNotEscaped() {
		Reply r = new Reply();
		r.data = "<a&b>";
		// Fields are written in declaration order, and the null msg is written out rather than
		// dropped.
		assertEquals("{\"msg\":null,\"data\":\"<a&b>\",\"errCode\":0}", GsonFactory.createGson().toJson(r));
	}
}
