package com.bradaza.gcframework.helper;

import com.bradaza.gclibs.gcson.JsonObject;

public class EventReporter {

    public EventReporter() {

    }

    public static void report(boolean immidiate, String categoryName, JsonObject eventData) {

    }
}
