/*
 * Event-report entry point whose report method has an empty body, so calls have no effect.
 */
package com.bradaza.gcframework.helper;

import com.google.gson.JsonObject;

public class EventReporter {

    public EventReporter() {

    }

    public static void report(boolean immidiate, String categoryName, JsonObject eventData) {

    }
}
