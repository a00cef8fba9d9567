/*
 * Reports whether an identity upload has finished; the flag defaults to false until set.
 */
package com.telvelix.acl2.model;

public class UserIdentityConfirmationResponse {

	public boolean identityUploadComplete = false;

	public boolean isIdentityUploadComplete() { return identityUploadComplete; }

	public void setIdentityUploadComplete(boolean identityUploadComplete) { this.identityUploadComplete = identityUploadComplete; }

}
