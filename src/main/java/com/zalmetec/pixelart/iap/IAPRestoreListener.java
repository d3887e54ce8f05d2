/*
 * Outcome of restorePurchases: on success, the ids of the restored purchases; on failure, nothing.
 */
package com.zalmetec.pixelart.iap;

import com.badlogic.gdx.utils.Array;

public interface IAPRestoreListener {
    void restoreOk(Array<String> purchaseIds);
    void restoreFailed();
}
