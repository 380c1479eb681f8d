/*
 * Stand-in for a push SDK utility (not served): what it does after the version values are stored
 * lies outside the config tasks.
 */
package com.igexin.push.util;

public class f {
    public static void a() {
    }
}
