/*
 * Gson adapter for integers. Reading takes any JSON primitive that yields an int and turns 1002
 * and every failure into 0. Writing returns null instead of a JSON element.
 */
package com.bradaza.gcframework.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IntegerSerializer implements JsonDeserializer, JsonSerializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return deserializeInteger(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc,
			JsonSerializationContext context) {
		// The cast throws ClassCastException if the adapter is registered for a type other than
		// Integer.
		return serializeInteger((Integer) src, typeOfSrc, context);
	}
	
	// 1002 and unparsable values are read as 0
	public Integer deserializeInteger(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		Integer result = 0;
		int value;
		try {
			// A JSON string such as "42" is parsed to 42. An object, an array or text like "abc"
			// throws here, and the empty catch leaves result at 0.
			value = json.getAsJsonPrimitive().getAsInt();
			if(value == 1002)
				return 0;
			result = value;
		} catch (Exception e) {
		}
		return result;
	}
	
	public JsonElement serializeInteger(Integer src, Type typeOfSrc,
			JsonSerializationContext context) {
		return null;
	}
}
