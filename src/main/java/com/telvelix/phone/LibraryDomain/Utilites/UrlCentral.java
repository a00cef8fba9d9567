/*
 * Declares an empty class with no fields or methods.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

public class UrlCentral {
}
