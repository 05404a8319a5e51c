package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.serializer.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory
{
	/**
	 * Builds a new instance per call. Nulls are written, HTML characters stay unescaped, parsing
	 * is lenient, and every String goes through StringTypeAdapter.
	 */
	public static Gson createGson()
	{
		GsonBuilder b = new GsonBuilder();
		b.enableComplexMapKeySerialization();
		b.serializeNulls();
		b.setLenient();//防止非法json抛异常
		b.disableHtmlEscaping();
		b.registerTypeAdapter(String.class, new StringTypeAdapter());
		return b.create();
	}
}
