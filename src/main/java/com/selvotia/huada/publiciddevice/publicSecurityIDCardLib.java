/*
 * Loads the native library huadapubliciddevice when the class is first initialized.
 */
package com.selvotia.huada.publiciddevice;

public class publicSecurityIDCardLib
{
	static
	{
		System.loadLibrary("huadapubliciddevice");
	}
}
