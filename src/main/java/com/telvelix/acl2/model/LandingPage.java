package com.telvelix.acl2.model;

import java.util.List;

//Response object for the account page Landing view
public class LandingPage {

    public List<ImageResponse> images;


    public List<ImageResponse> getImages() {
        return images;
    }

}
