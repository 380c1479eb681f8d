/*
 * Success and failure callbacks for the outcome of a permission request.
 */
package com.zennotia.blemeasure.listener;

public interface IPermissionsListener {

    void onPermissionsSuccess();

    void onPermissionsFail();
}
