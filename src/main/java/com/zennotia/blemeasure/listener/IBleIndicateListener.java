/*
 * Callbacks for enabling indications, with a failure code, and for changed characteristic values.
 */
package com.zennotia.blemeasure.listener;

public interface IBleIndicateListener {

    void onIndicateSuccess();

    void onIndicateFailure(int code);

    void onCharacteristicChanged(byte[] data);
}
