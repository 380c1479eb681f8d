/*
 * Success and coded-failure callbacks for a characteristic write operation.
 */
package com.zennotia.blemeasure.listener;

public interface IBleWriteListener {

    void onWriteSuccess();

    void onWriteFailure(int code);
}
