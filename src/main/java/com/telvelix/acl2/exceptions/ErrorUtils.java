package com.telvelix.acl2.exceptions;

import com.telvelix.acl2.TelveLixException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Turns a failed Retrofit response into a typed TelveLixException.
 */
public class ErrorUtils {
    public static final int PAYMENT_REQUIRED = 402;

    public static TelveLixException parseError(Response<?> response) {
        String description = "";
        String error = "";
        int statusCode = response.code();
        try {
            // errorBody is read once; a second call to string() on the same response does not give
            // the body again.
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            if (jsonObject.has("error")) {
                error = jsonObject.getString("error");
            }
            if (jsonObject.has("error_description")) {
                description = jsonObject.getString("error_description");
            }
            // Status is taken from the HTTP response up front, so an unreadable body still keeps
            // the real code.
            statusCode = response.code();
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that isn't JSON may be a plain 404 for a missing attachment
            try {
                // Matching is on the HTTP reason phrase, which may be empty under HTTP/2; then
                // this branch is never taken.
                if (response.message().equalsIgnoreCase("not found")) {
                    if (response.code() == 404) {
                        statusCode = 404;
                        error = "attachment_not_found";
                        description = "attachment not found on server";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        TelveLixException apiError = new TelveLixException(new Throwable(), statusCode, error, description);
        // 402 takes precedence over the error code in the body.
        if (response.code() == PAYMENT_REQUIRED) {
            return new OutOfCreditException(new Throwable(), apiError.getStatusCode(), apiError.getMessage(), apiError.getDescription());
        }
        // Dispatch on the body's "error" value; unrecognized or empty codes yield a plain
        // TelveLixException.
        switch (apiError.getMessage()) {
            case "invalid_grant":
                return new InvalidGrantException(new Throwable(), apiError.getStatusCode(), apiError.getMessage(), apiError.getDescription());
            case "no_active_phone_on_account":
                return new NoActivePhoneOnAccountException(new Throwable(), apiError.getStatusCode(), apiError.getMessage(), apiError.getDescription());
            case "attachment_not_found":
                return new AttachmentNotFoundException(new Throwable(), apiError.getStatusCode(), apiError.getMessage(), apiError.getDescription());
            default:
                return new TelveLixException(new Throwable(), apiError.getStatusCode(), apiError.getMessage(), apiError.getDescription());
        }
    }
}
