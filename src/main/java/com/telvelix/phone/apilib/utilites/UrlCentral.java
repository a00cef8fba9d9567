/*
 * Declares an empty class with no fields or methods.
 */
package com.telvelix.phone.apilib.utilites;

public class UrlCentral {
}
