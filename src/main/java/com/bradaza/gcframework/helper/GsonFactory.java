package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.serializer.StringTypeAdapter;
import com.bradaza.gclibs.gcson.GCGson;
import com.bradaza.gclibs.gcson.GCGsonBuilder;

public class GsonFactory
{
	/**
	 * Builds a new instance per call. Nulls are written, HTML characters stay unescaped, parsing
	 * is lenient, and every String goes through StringTypeAdapter.
	 */
	public static GCGson createGson()
	{
		GCGsonBuilder b = new GCGsonBuilder();
		b.enableComplexMapKeySerialization();
		b.serializeNulls();
		b.setLenient();//防止非法json抛异常
		b.disableHtmlEscaping();
		b.registerTypeAdapter(String.class, new StringTypeAdapter());
		return b.create();
	}
}
