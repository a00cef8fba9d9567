/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.telvelix.phone.apilib.scs.ccs;

public class AbDerivedNetRequester
{
}
