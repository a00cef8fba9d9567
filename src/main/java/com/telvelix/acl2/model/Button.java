package com.telvelix.acl2.model;

/**
 * A button of an account status message: its label and the link it opens.
 */
public class Button {

    public String label;
    public String url;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
