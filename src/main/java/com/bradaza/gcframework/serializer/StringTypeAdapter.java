package com.bradaza.gcframework.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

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
		return src==null ? new JsonPrimitive("") : new JsonPrimitive(src);
	}

	// Returns the content of a JSON string, number or boolean, and the JSON text of anything else
	public String deserializeString(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Stays "" when json is null or toString throws.
		String content="";
		try {
			// A JSON string "abc" comes back as abc, without its quotes. Objects and arrays come
			// back as their JSON text.
			content = json.isJsonPrimitive() ? json.getAsString() : json.toString();
		} catch (Exception e) {
		}
		return content;
	}
}
