/*
 * Sends an email with a given body and subject through a platform-specific implementation.
 */
package com.zalmetec.pixelart.ads.ios;

public interface EmailInterface {
    void sendEmail(String body, String subject);
}
