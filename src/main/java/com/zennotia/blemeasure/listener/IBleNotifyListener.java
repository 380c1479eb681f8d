/*
 * Callbacks for enabling notifications, without a failure code, and for changed values.
 */
package com.zennotia.blemeasure.listener;

public interface IBleNotifyListener {

    void onNotifySuccess();

    void onNotifyFailure();

    void onCharacteristicChanged(byte[] data);
}
