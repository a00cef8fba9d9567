/*
 * Declares an empty request class with no fields or methods.
 */
package com.telvelix.phone.setup.network;

public class PushRegistrationRequest {
}
