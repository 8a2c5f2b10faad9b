/*
 * Declares an empty public class with no fields or methods.
 */
package com.mibetia.vapor.common;

public class ActionBarUtil {
}
