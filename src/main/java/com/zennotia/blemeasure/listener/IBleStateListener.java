/*
 * Single callback reporting that Bluetooth has been switched on.
 */
package com.zennotia.blemeasure.listener;

public interface IBleStateListener {

    void onBleOpen();
}
