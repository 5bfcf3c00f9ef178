/*
 * Builds an InAppImpl from a parameter map, reading the activity, public key and request code, and
 * using request code 10002 when mActivityCode is absent.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;

import com.dalbelio.inappsystem.IInAppFactory;

import java.util.HashMap;

public class InAppFactory implements IInAppFactory
{
	private static final String TAG = InAppFactory.class.getSimpleName();
	

	@Override
	public InAppImpl createImpl(HashMap<String, Object> params)
	{
		Activity activity = (Activity)params.get("mMainActivity");
		Integer activityCode = (Integer)params.get("mActivityCode");
		String publicKey = (String)params.get("mPublicKey");
		return new InAppImpl(activity,publicKey,(activityCode!=null)?activityCode:10002);
	}
	

	
}
