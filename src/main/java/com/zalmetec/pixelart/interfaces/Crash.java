/*
 * Single logging hook that takes a tag string and a message string.
 */
package com.zalmetec.pixelart.interfaces;

public interface Crash {
	void log(String tag, String message);
}
