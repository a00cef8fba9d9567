/*
 * Single-method contract that supplies an AuthorizingRequest from authorize().
 */
package com.telvelix.acl2.common;

import com.telvelix.acl2.requests.auth.AuthorizingRequest;

public interface Authorizer {
    AuthorizingRequest authorize();
}
