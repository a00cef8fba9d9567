/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.telvelix.phone.apilib.command;

public class WebCheck {
}
