/*
 * Declares an empty public class with no fields or behaviour.
 */
package com.telvelix.vvm.download.spicemanager;

public class SpiceManagerDownloadMethod {
}
