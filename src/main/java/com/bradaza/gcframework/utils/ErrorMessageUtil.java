/*
 * Both format variants produce one JSON object string through Gson's JsonObject, and getStackTrace
 * returns the full printed trace of an exception as text.
 */
package com.bradaza.gcframework.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds the result JSON handed to the game, {"code":..,"message":..,"data":..}, and turns
 * exceptions into text.
 */
public class ErrorMessageUtil {

	public static String format(int code, String message) {
		return format(code, message, null);
	}

	/**
	 * Example: format(1101, "denied") gives {"code":1101,"message":"denied"}; the data key is left
	 * out when data is null.
	 */
	public static String format(int code, String message, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", message);
		if (data != null) {
			result.add("data", data);
		}
		return result.toString();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
