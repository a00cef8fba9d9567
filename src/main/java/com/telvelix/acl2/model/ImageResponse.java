package com.telvelix.acl2.model;

/**
 * An image of the offer landing page.
 */
public class ImageResponse {

    public String url;

    public String getUrl() {
        return url;
    }
}
