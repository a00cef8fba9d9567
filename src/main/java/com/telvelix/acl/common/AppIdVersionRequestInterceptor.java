/*
 * Retrofit 1 interceptor that adds the app version to each outgoing request as the appIdVersion
 * query parameter, and sets User-Agent from the platform's http.agent system property.
 */
package com.telvelix.acl.common;

import retrofit.RequestInterceptor;

/**
 * Adds appIdVersion into every request done by REST.
 */
public class AppIdVersionRequestInterceptor implements RequestInterceptor {

    private static final String APP_ID_VERSION = "appIdVersion";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String USER_AGENT_PROPERTY = "http.agent";

    private final String versionName;


    public AppIdVersionRequestInterceptor(final String versionName) {
        this.versionName = versionName;
    }

    @Override
    public void intercept(final RequestFacade request) {
       request.addQueryParam(APP_ID_VERSION, versionName);
       // System.getProperty returns null when http.agent is unset.
       request.addHeader(USER_AGENT_HEADER, System.getProperty(USER_AGENT_PROPERTY));

    }
}
