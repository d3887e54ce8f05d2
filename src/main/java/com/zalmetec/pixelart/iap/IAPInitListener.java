/*
 * Receives connection and disconnection notices for the listener passed to IAPInterface.init.
 */
package com.zalmetec.pixelart.iap;

public interface IAPInitListener {
	void connected();

	void disconnected();
}
