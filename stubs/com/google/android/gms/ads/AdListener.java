package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener of ad events.
 */
public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
