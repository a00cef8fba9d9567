/*
 * Builds a multipart request that sends a text message, with an optional media file, to one or
 * more phone numbers. The three shorter constructors all lead into the collection-and-file
 * constructor. That constructor validates the numbers, normalizes the message and turns the file
 * into a multipart part once. Each loadData call makes fresh form-data bodies for the numbers and
 * message and sends them with the stored part.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.SendSmsResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class SendSmsRequest extends AuthorizedRequest<SendSmsResponse> {

    public final String message;
    public final MultipartBody.Part mediaFile;
    public final Collection<String> numbers;

    public SendSmsRequest(String number, String message) {
        this(number, message, null);
    }

    public SendSmsRequest(String number, String message, File file) {
        this(Lists.newArrayList(number), message, file);
    }

    public SendSmsRequest(Collection<String> numbers, String message) {
        this(numbers, message, null);
    }

    public SendSmsRequest(Collection<String> numbers, String message, File file) {
        super(SendSmsResponse.class);
        // Fails fast with IllegalArgumentException on a null or empty collection. A single null
        // number still passes, because the wrapping list has one element.
        Preconditions.checkArgument(numbers != null && !numbers.isEmpty(), "You have to provide phone numbers");
        // A null message becomes the empty string, so getMessage never hands null to
        // RequestBody.create.
        this.message = Strings.nullToEmpty(message);
        this.mediaFile = getMediaFile(file);
        this.numbers = numbers;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SendSmsRequest.class != obj.getClass()) {
            return false;
        }

        SendSmsRequest other = (SendSmsRequest) obj;
        return Objects.equal(message, other.message)
                && Objects.equal(mediaFile, other.mediaFile)
                && Objects.equal(numbers, other.numbers);
    }

    /**
     * Returns null when there is no file, which leaves the media part out. Otherwise the part is
     * named media_file and keeps the file's own name, e.g. photo.jpg.
     */
    public MultipartBody.Part getMediaFile(File file) {
        if (file == null) {
            return null;
        }
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("media_file", file.getName(), reqFile);
    }

    public RequestBody getMessage() {
        return RequestBody.create(MediaType.parse("multipart/form-data"), message);
    }

    public RequestBody getNumbers() {
        // The numbers are sent as one comma-joined field, e.g. ["111", "222"] becomes "111,222"; a
        // null element makes Joiner throw NullPointerException here.
        return RequestBody.create(MediaType.parse("multipart/form-data"), Joiner.on(",").join(numbers));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message, mediaFile, numbers);
    }

    @Override
    public Call<SendSmsResponse> loadData(String authToken) {
        return getService().sendSms(authToken, getNumbers(), getMessage(), mediaFile);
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
