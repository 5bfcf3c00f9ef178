package com.dalbelio.inappsystem;

/**
 * Receives a yes or no from the in-app billing plug-in.
 */
public interface InAppCallbackBool {

	/**
	 * What value means depends on the setter that registered this callback.
	 */
	void callback(boolean value);
}
