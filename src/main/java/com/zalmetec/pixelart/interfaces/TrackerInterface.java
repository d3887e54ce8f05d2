/*
 * Analytics hooks for events with key-value payloads, screen views, exceptions and user
 * properties.
 */
package com.zalmetec.pixelart.interfaces;

import java.util.Map;

public interface TrackerInterface {
    void initTracker();
    void sendEvent(String name, Map<String, Object> event);
    void sendScreenView(String name);
    void logException(String name, Exception exception);
    void setUserProperty(String name);
    /**
     * Overload that passes a level string along with the property name.
     */
    void setUserProperty(String name, String level);
}
