/*
 * Login outcome callbacks, plus a notice that achievement data has been obtained.
 */
package com.zalmetec.pixelart.interfaces;

public interface GameServicesLoginInterface {
    void connected();
    void connectionSuspended();
    void connectionFailed();
    void achievementsDataObtained();
}
