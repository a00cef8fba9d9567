/*
 * Declares FetchServices as an empty class with no members.
 */
package com.telvelix.phone.LibraryDomain.Command;

public class FetchServices {}
