/*
 * Holds one contact: id, display name, numbers or addresses, optional photo as Uri and Bitmap, and
 * a linked linphone Friend. The photo fields are transient, so after deserialization they come
 * back null. The friend field is serialized with the rest, so any Friend set on it must itself be
 * Serializable.
 */
package com.telvelix.phone;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.Friend;

public class Contact implements Serializable {
    public String id;
    public String name;
    public List<String> numerosOrAddresses;
    public transient Uri photoUri;
    public transient Bitmap photo;
    public Friend friend;

    /**
     * Leaves photo null, so only the name and id are known.
     */
    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
        this.photoUri = null; 
    }

    public Contact(String id, String name, Uri photoUri) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = null;
    }

    public Contact(String id, String name, Uri photoUri, Bitmap photo) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = photo;
    }

    public String getID() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public List<String> getNumerosOrAddresses() {
    	// Created on first call and kept, so callers can add to the returned list directly and
    	// never get null.
    	if (numerosOrAddresses == null) numerosOrAddresses = new ArrayList<String>();
		return numerosOrAddresses;
	}

	public Uri getPhotoUri() {
        return photoUri;
    }

    public Bitmap getPhoto() {
        return photo;
    }

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}
    
	/**
	 * A fixed serialVersionUID keeps previously serialized contacts readable after compatible
	 * class changes.
	 */
	public static final long serialVersionUID = 3790717505065723499L;
}
