/*
 * Declares an empty public class with no fields or methods.
 */
package com.sollera.ios.sxd.tools;

public class PIDownloadBack {
}
