package com.telvelix.acl2.requests.auth;

/**
 * Thrown when no access token is available and the user could not be authorized
 */
public class AuthorizationRequiredException extends RuntimeException
{

}
