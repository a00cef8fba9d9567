/*
 * Brand values an account can carry, read through AccountInfo.getBrand.
 */
package com.telvelix.acl2.model;

public enum Brand {
    TELVELIX, UNREAL;
}
