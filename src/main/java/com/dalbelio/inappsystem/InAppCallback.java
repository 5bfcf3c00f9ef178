package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Receives the result of an in-app billing request.
 */
public interface InAppCallback {

	/**
	 * args holds result fields by name, such as success, errorMsg and opaque.
	 */
	void callback(HashMap<String, Object> args);
}
