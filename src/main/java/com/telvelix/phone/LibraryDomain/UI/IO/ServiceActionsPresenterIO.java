/*
 * Declares a public class that has no fields or methods.
 */
package com.telvelix.phone.LibraryDomain.UI.IO;

public class ServiceActionsPresenterIO  {

}
