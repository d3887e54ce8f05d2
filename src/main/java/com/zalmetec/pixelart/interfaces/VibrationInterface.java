/*
 * Vibrates for a float duration; the contract does not state its unit.
 */
package com.zalmetec.pixelart.interfaces;

public interface VibrationInterface {
	void vibrate(float duration);
}
