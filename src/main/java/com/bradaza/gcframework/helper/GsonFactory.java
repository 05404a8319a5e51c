/*
 * Builds a Gson instance that writes complex map keys as arrays, serializes nulls, parses
 * leniently, leaves HTML characters unescaped and handles String through StringTypeAdapter.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.serializer.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory
{
	public static Gson createGson()
	{
		GsonBuilder builder = new GsonBuilder();
		builder.enableComplexMapKeySerialization();
		builder.serializeNulls();
		builder.setLenient();//防止非法json抛异常
		builder.disableHtmlEscaping();
		builder.registerTypeAdapter(String.class, new StringTypeAdapter());
		return builder.create();
	}
}
