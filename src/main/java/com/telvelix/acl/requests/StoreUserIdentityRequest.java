/*
 * Uploads a user's identity details and one or two image files to the service and returns its
 * UserIdentityResponse. The constructor checks every argument and stores the identity type and
 * country as their enum names. It also wraps each File in a TypedFile whose MIME type comes from
 * the file extension. loadData then wraps the text fields in TypedString, sends the first file as
 * the front image, and sends the second as the back image only when there are exactly two.
 */
package com.telvelix.acl.requests;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telvelix.acl.model.Country;
import com.telvelix.acl.model.IdentityType;
import com.telvelix.acl.model.UserIdentityResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class StoreUserIdentityRequest extends AuthorizedRequest<UserIdentityResponse> {

    private final String firstName;
    private final String lastName;
    private final String identityType;
    private final String identityNumber;
    private final String country;
    private final List<TypedInput> mediaFiles;

    public StoreUserIdentityRequest(String firstName,
                                    String lastName,
                                    IdentityType identityType,
                                    String identityNumber,
                                    Country country,
                                    List<File> mediaFiles) {
        super(UserIdentityResponse.class);

        Preconditions.checkArgument(!TextUtils.isEmpty(firstName), "firstName cannot be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(lastName), "lastName cannot be empty");
        Preconditions.checkArgument(identityType != null, "identityType cannot be null");
        Preconditions.checkArgument(!TextUtils.isEmpty(identityNumber), "identityNumber cannot be null");
        Preconditions.checkArgument(country != null, "country cannot be null");
        // A null list throws NullPointerException here, not the IllegalArgumentException the
        // checks above give.
        Preconditions.checkArgument(!mediaFiles.isEmpty(), "mediaFiles cannot be empty");

        this.firstName = firstName;
        this.lastName = lastName;
        // Only the enum constant names are kept, and these strings are what loadData sends and
        // what equals compares.
        this.identityType = identityType.name();
        this.identityNumber = identityNumber;
        this.country = country.name();

        for (File m : mediaFiles) {
            Log.i("ACL.SUIDR", String.format("file named => %s", m.getName()));
        }
        this.mediaFiles = getTypedMediaFiles(mediaFiles);

    }

    /**
     * Wraps each file in a TypedFile and keeps list order, which loadData relies on to tell the
     * front image from the back. The MIME type is looked up in MimeTypeMap from the extension: for
     * "id.jpg" the lookup key is "jpg". A name with no extension gives an empty key, and
     * MimeTypeMap returns null for any extension it has no mapping for.
     */
    private List<TypedInput> getTypedMediaFiles(List<File> mediaFiles) {
        List<TypedInput> typedMediaFiles = Lists.newArrayList();
        for (File mediaFile : mediaFiles) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Files.getFileExtension(mediaFile.getName()));
            TypedFile typedFile = new TypedFile(mime, mediaFile);
            Log.i("ACL.SUIDR.getT", String.format("file named => %s", typedFile.fileName()));
            typedMediaFiles.add(typedFile);
        }
        return typedMediaFiles;
    }

    @Override
    public UserIdentityResponse loadData(String accessToken) {
        // Logs the MIME type and length of each prepared part before the upload.
        for (TypedInput m : mediaFiles) {
            Log.i("ACL.SUIDR.loadData", String.format("file mimeType => %s, length => %s.", m.mimeType(), m.length()));
        }
        // The back image is sent only when exactly two files were given. With one file, or with
        // three or more, it is null and only the first file is sent.
        TypedInput backImage = mediaFiles.size() == 2 ? mediaFiles.get(1) : null;
        return getService().storeUserIdentity(accessToken,
                                              new TypedString(firstName),
                                              new TypedString(lastName),
                                              new TypedString(identityType),
                                              new TypedString(identityNumber),
                                              new TypedString(country),
                                              mediaFiles.get(0),
                                              backImage);
    }

    /**
     * Compares all six stored values; mediaFiles uses List.equals, so the result depends on how
     * the TypedInput elements define equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreUserIdentityRequest that = (StoreUserIdentityRequest) o;

        return Objects.equal(this.firstName, that.firstName) &&
                Objects.equal(this.lastName, that.lastName) &&
                Objects.equal(this.identityType, that.identityType) &&
                Objects.equal(this.identityNumber, that.identityNumber) &&
                Objects.equal(this.country, that.country) &&
                Objects.equal(this.mediaFiles, that.mediaFiles);
    }

    /**
     * identityNumber is left out of the hash; equal requests still hash alike, because equals
     * checks a superset of these fields.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(firstName, lastName, identityType, country, mediaFiles);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("firstName", firstName)
                .add("lastName", lastName)
                .add("identityType", identityType)
                .add("identityNumber", identityNumber)
                .add("country", country)
                .add("mediaFile", mediaFiles)
                .toString();
    }
}
