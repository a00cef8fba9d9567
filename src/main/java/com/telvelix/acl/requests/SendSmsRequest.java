/*
 * Sends a text message, with an optional media attachment, to one or more numbers through the
 * authorized service. All the constructors chain into the one taking a collection, a message and a
 * file. That constructor checks the numbers, turns a null message into an empty string and wraps
 * the file with a MIME type. loadData then sends the numbers as one comma-joined string part, the
 * message as a string part, and the media part, which may be null.
 */
package com.telvelix.acl.requests;

import android.webkit.MimeTypeMap;

import com.telvelix.acl.model.SendSmsResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.util.Collection;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

/**
 * Request to send a message, optionally with a media file, to the given numbers.
 */
public class SendSmsRequest extends AuthorizedRequest<SendSmsResponse> {

    private final String message;
    private final TypedInput mediaFile;
    private final Collection<String> numbers;

    public SendSmsRequest(String number, String message) {
        this(number, message, null);
    }

    public SendSmsRequest(String number, String message, File mediaFile) {
        // A single number is wrapped in a new one-element list, so it passes the non-empty check
        // below.
        this(Lists.newArrayList(number), message, mediaFile);
    }

    public SendSmsRequest(Collection<String> numbers, String message) {
        this(numbers, message, null);
    }

    public SendSmsRequest(Collection<String> numbers, String message, File mediaFile) {
        super(SendSmsResponse.class);
        // A null or empty collection throws IllegalArgumentException here, before any field is
        // set.
        Preconditions.checkArgument(numbers != null && !numbers.isEmpty(), "You have to provide phone numbers");
        this.message = Strings.nullToEmpty(message);
        this.mediaFile = getMediaFile(mediaFile);
        this.numbers = numbers;
    }

    private TypedFile getMediaFile(File mediaFile) {
        if (mediaFile != null) {
            // The MIME type comes from the file name's extension: for example, photo.jpg gives
            // jpg, which MimeTypeMap maps to image/jpeg. A name with no extension, or with an
            // unknown one, yields a null type.
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Files.getFileExtension(mediaFile.getName()));
            return new TypedFile(mime, mediaFile);
        }

        return null;
    }

    @Override
    public SendSmsResponse loadData(String token) {
        // The numbers "555" and "777" are sent as the single value "555,777".
        return getService().sendSms(token,
                new TypedString(Joiner.on(",").join(numbers)),
                new TypedString(message),
                mediaFile);
    }

    public String getMessage() {
        return message;
    }

    public TypedInput getMediaFile() {
        return mediaFile;
    }

    public Collection<String> getNumbers() {
        return numbers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SendSmsRequest that = (SendSmsRequest) o;
        return
                Objects.equal(this.message, that.message) &&
                Objects.equal(this.mediaFile, that.mediaFile) &&
                Objects.equal(this.numbers, that.numbers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message, mediaFile, numbers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", message)
                .add("mediaFile", mediaFile)
                .add("numbers", numbers)
                .toString();
    }
}
