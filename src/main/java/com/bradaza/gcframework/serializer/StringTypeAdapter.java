package com.bradaza.gcframework.serializer;

import com.bradaza.gclibs.gcson.JsonDeserializationContext;
import com.bradaza.gclibs.gcson.JsonDeserializer;
import com.bradaza.gclibs.gcson.JsonElement;
import com.bradaza.gclibs.gcson.JsonParseException;
import com.bradaza.gclibs.gcson.JsonPrimitive;
import com.bradaza.gclibs.gcson.JsonSerializationContext;
import com.bradaza.gclibs.gcson.JsonSerializer;

import java.lang.reflect.Type;

public class StringTypeAdapter implements JsonDeserializer, JsonSerializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return deserializeString(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc,
			JsonSerializationContext context) {
		// src must be a String, or the cast throws ClassCastException.
		return serializeString((String) src, typeOfSrc, context);
	}

	public JsonElement serializeString(String src, Type typeOfSrc,
			JsonSerializationContext context) {
		// null is written as "", so after a round trip null and an empty string look the same.
		return src==null ? new JsonPrimitive("") : new JsonPrimitive(src.toString());
	}

	// Returns the raw JSON text of the element, quotes included
	public String deserializeString(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Stays "" when json is null or toString throws.
		String s="";
		try {
			// A JSON string abc comes back as "abc" with its quotes. Objects and arrays come back
			// as their JSON text.
			s = json.toString();
		} catch (Exception e) {
		}
		return s;
	}
}
