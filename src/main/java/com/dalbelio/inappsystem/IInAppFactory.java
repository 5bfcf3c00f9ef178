package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Creates the in-app billing plug-in from the host's parameters.
 */
public interface IInAppFactory {

	/**
	 * params carries host objects of mixed types by name, hence Object values.
	 */
	IInApp createImpl(HashMap<String, Object> params);
}
