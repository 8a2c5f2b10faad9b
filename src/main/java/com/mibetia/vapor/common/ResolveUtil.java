/*
 * Declares a public class that has no members of its own.
 */
package com.mibetia.vapor.common;

public class ResolveUtil {
}
