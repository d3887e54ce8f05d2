/*
 * Lets consent checking report whether a consent dialog should be shown.
 */
package com.zalmetec.pixelart.ads;

public interface ConsentListener {
     void showDialog();
     void noDialog();
}
