/*
 * Builds a typed exception from a failed Retrofit response. It reads the HTTP status and pulls
 * "error" and "error_description" from the JSON error body. When the body isn't JSON, it falls
 * back to an attachment-not-found case. It then picks a subclass, first by a 402 status and
 * otherwise by the error string.
 */
package com.telvelix.phone.utils;

import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.exceptions.AttachmentNotFoundException;
import com.telvelix.acl2.exceptions.InvalidGrantException;
import com.telvelix.acl2.exceptions.NoActivePhoneOnAccountException;
import com.telvelix.acl2.exceptions.OutOfCreditException;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Turns a failed Retrofit response into a TelveLixException or one of its subclasses, picked by
 * the "error" field of the JSON body.
 */
public class ErrorUtils {
    /**
     * Any response with this status becomes an OutOfCreditException, whatever its body says.
     */
    public static final int PAYMENT_REQUIRED=402;
    public static TelveLixException parseError(Response<?> response) {
        // Both strings default to empty, so a body without these fields still yields a plain
        // TelveLixException through the default branch.
        String description = "";
        String message = "";
        int code = response.code();
        try {
            // The error body is read here; a read failure lands in the IOException branch with the
            // empty defaults.
            final JSONObject jObjError = new JSONObject(response.errorBody().string());
            if (jObjError.has("error")) {
                message = jObjError.getString("error");
            }

            if (jObjError.has("error_description")){
                description = jObjError.getString("error_description");
            }
            // The status code is taken from the response up front, so a read failure keeps the
            // real HTTP status.
            code = response.code();
        } catch (JSONException je) {
            je.printStackTrace();
            // A non-JSON error body may mean the requested MMS attachment is gone
            try {
                // A 404 whose reason phrase is "Not Found", or a 403 whose raw response text
                // contains "mms-media", is reported as a missing attachment.
                if ((response.message().equalsIgnoreCase("Not Found") && response.code()==404)
                        || (response.code()==403 && response.raw().toString().contains("mms-media")))
                {
                    // A matching 403 is rewritten here, so the exception carries status 404 rather
                    // than 403.
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    description="attachment not found on server";
                    message="attachment_not_found";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        TelveLixException error = new TelveLixException(new Throwable(), code, message , description);
        // This is checked before the switch so 402 wins over any error string; for example, a 402
        // with "invalid_grant" still gives an OutOfCreditException.
        if (response.code()==PAYMENT_REQUIRED){
            return new OutOfCreditException(new Throwable(), error.getStatusCode() , error.getMessage(), error.getDescription());
        }
        switch (error.getMessage()) {
            case "invalid_grant":
                return new InvalidGrantException(new Throwable(), error.getStatusCode() , error.getMessage(), error.getDescription());
            case "no_active_phone_on_account":
                return new NoActivePhoneOnAccountException(new Throwable(), error.getStatusCode() , error.getMessage(), error.getDescription());
            case "attachment_not_found":
                return new AttachmentNotFoundException(new Throwable(), error.getStatusCode() , error.getMessage(), error.getDescription());
            default:
                return new TelveLixException(new Throwable(), error.getStatusCode() , error.getMessage(), error.getDescription());
        }
    }


}
