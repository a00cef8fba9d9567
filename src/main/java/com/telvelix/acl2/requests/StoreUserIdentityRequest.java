/*
 * Builds an authorized multipart upload of a user's identity record, answered with a
 * UserIdentityResponse. The record holds first and last name, identity type, identity number,
 * country and one or two media files. The constructor validates every argument and stores both
 * enums by name(), so type and country travel as their constant names. Each getter wraps one text
 * field as a multipart/form-data RequestBody, getFiles turns the files into parts, and loadData
 * hands all of them with the token to storeUserIdentity.
 */
package com.telvelix.acl2.requests;

import android.text.TextUtils;

import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.IdentityType;
import com.telvelix.acl2.model.UserIdentityResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class StoreUserIdentityRequest extends AuthorizedRequest<UserIdentityResponse> {

    public final String firstName;
    public final String lastName;
    public final String identityType;
    public final String identityNumber;
    public final String country;
    public final List<File> mediaFiles;

    public StoreUserIdentityRequest(String firstName, String lastName, IdentityType identityType,
                                    String identityNumber, Country country, List<File> mediaFiles) {
        super(UserIdentityResponse.class);
        // Each failed check throws IllegalArgumentException carrying its message: the text fields
        // must be non-null and non-zero-length, both enums non-null, and the file list non-empty.
        Preconditions.checkArgument(!TextUtils.isEmpty(firstName), "firstName cannot be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(lastName), "lastName cannot be empty");
        Preconditions.checkArgument(identityType != null, "identityType cannot be null");
        Preconditions.checkArgument(!TextUtils.isEmpty(identityNumber), "identityNumber cannot be null");
        Preconditions.checkArgument(country != null, "country cannot be null");
        Preconditions.checkArgument(!mediaFiles.isEmpty(), "mediaFiles cannot be empty");
        this.firstName = firstName;
        this.lastName = lastName;
        // Storing name() means equals and the form part use the constant's declared name rather
        // than its toString().
        this.identityType = identityType.name();
        this.identityNumber = identityNumber;
        this.country = country.name();
        for (File f : mediaFiles) {
            //noinspection all
            String.format("file named => %s", f.getName());
        }
        // Only the reference to the caller's list is kept, so later changes to that list show up
        // in equals, getFiles and loadData.
        this.mediaFiles = mediaFiles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StoreUserIdentityRequest.class != o.getClass()) return false;
        final StoreUserIdentityRequest that = (StoreUserIdentityRequest) o;
        return Objects.equal(this.firstName, that.firstName) &&
                Objects.equal(this.lastName, that.lastName) &&
                Objects.equal(this.identityType, that.identityType) &&
                Objects.equal(this.identityNumber, that.identityNumber) &&
                Objects.equal(this.country, that.country) &&
                Objects.equal(this.mediaFiles, that.mediaFiles);
    }

    public RequestBody getCountry() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), country);
    }

    /**
     * Makes one part per file in list order, each under the form field name "file1" and carrying
     * the file's own name as its filename.
     */
    public List<MultipartBody.Part> getFiles() {
        final List<MultipartBody.Part> mediaFiles = new ArrayList<>();
        for (final File file : this.mediaFiles) {
            final RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            mediaFiles.add(MultipartBody.Part.createFormData("file1", file.getName(),
                    fileBody));
        }
        return mediaFiles;
    }

    public RequestBody getFirstName() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), firstName);
    }

    public RequestBody getIdentityNumber() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), identityNumber);
    }

    public RequestBody getIdentityType() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), identityType);
    }

    public RequestBody getLastName() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), lastName);
    }

    /**
     * Hashes five of the six fields and leaves out identityNumber; objects that are equal still
     * hash alike, because equals compares every field hashed here.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(firstName, lastName, identityType, country, mediaFiles);
    }


    @Override
    public Call<UserIdentityResponse> loadData(String idToken) {
        // The first part is always sent; the second is sent only when the list holds exactly two
        // files. With one file that argument is null, and with three or more only the first file
        // goes out. getFiles rebuilds the whole list on each get.
        return getService().storeUserIdentity(idToken, getFirstName(), getLastName(), getIdentityType(),
                getIdentityNumber(), getCountry(), getFiles().get(0), mediaFiles.size() == 2 ? getFiles().get(1) : null);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("firstName", firstName)
                .add("lastName", lastName).add("identityType", identityType)
                .add("identityNumber", identityNumber)
                .add("country", country).add("mediaFile", mediaFiles).toString();
    }
}
