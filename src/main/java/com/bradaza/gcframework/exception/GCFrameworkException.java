/*
 * A checked exception for framework errors; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.bradaza.gcframework.exception;

public class GCFrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public GCFrameworkException() {
		super();
	}

	public GCFrameworkException(String message) {
		super(message);
	}

	public GCFrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public GCFrameworkException(Throwable cause) {
		super(cause);
	}

}
