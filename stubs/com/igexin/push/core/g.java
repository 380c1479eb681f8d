/*
 * Stand-in for the push SDK's state holder (not served): the values its config tasks store.
 */
package com.igexin.push.core;

public class g {
    public static String A;
    public static long t;
    public static String u;
}
