package com.bradaza.gcframework.config;

import java.lang.reflect.Field;

/**
 * Message texts by key: a key (see MessageKeys) names a static field of the text class,
 * GCCodeMsgConfigChinese, and the field's current value is returned.
 */
public class CodeMsgConfig {

	private static CodeMsgConfig instance = null;

	public static synchronized CodeMsgConfig getInstance() {
		if (instance == null) {
			// Texts always come from the Chinese text class.
			instance = new GCCodeMsgConfigChinese();
		}
		return instance;
	}

	public String getValue(String key) {
		try {
			// getField finds public fields only, inherited ones included. A key that is not a
			// field returns the key itself.
			Field field = getClass().getField(key);
			// get(null) works only on a static field. On an instance field it throws, and the key
			// is returned.
			return String.valueOf(field.get(null));
		} catch (Exception e) {
			return key;
		}
	}
}
