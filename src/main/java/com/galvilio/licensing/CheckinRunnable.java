package com.galvilio.licensing;

import android.content.Context;

import com.galvilio.utilities.logger.Logger;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * One licence check-in: POSTs the signed check-in payload (a compact JWS) to the licensing
 * server, and accepts only an answer that is a JWS signed with the same key whose payload names
 * this install. Reports the outcome to LicensingCheckin, which schedules the next run.
 */
class CheckinRunnable implements Runnable {
    private static final String TAG = CheckinRunnable.class.getName();
    /**
     * Applies to the connect and to each read separately, so a slow server can take well over 30 s
     * in total.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private final LicensingCheckin checkin;
    private final JSONObject payload;
    private final Context context;
    private final JWSSigner signer;
    private final JWSVerifier verifier;
    private final JWSHeader header;
    private final URL url;

    CheckinRunnable(LicensingCheckin checkin, JSONObject payload, Context context, JWSSigner signer,
                    JWSVerifier verifier, JWSHeader header, URL url) {
        this.checkin = checkin;
        this.payload = payload;
        this.context = context;
        this.signer = signer;
        this.verifier = verifier;
        this.header = header;
        this.url = url;
    }

    @Override
    public void run() {
        // Each run reports exactly one outcome, success or failure, so LicensingCheckin always
        // gets a chance to reschedule.
        if (checkIn()) {
            Logger.d(TAG, "Checkin succeeded");
            checkin.checkinSucceeded();
        } else {
            checkin.checkinFailed();
        }
    }

    private boolean checkIn() {
        final String request;
        try {
            // Copies the payload through its string form, so adding subscriberId below never
            // changes the shared payload.
            final JSONObject body = new JSONObject(payload.toString());
            // A null subscriber ID leaves the field out of the request instead of sending null.
            final String subscriberId = LicensingCheckin.getSubscriberId(context);
            if (subscriberId != null) {
                body.put("subscriberId", subscriberId);
            }
            final JWSObject jws = new JWSObject(header, new Payload(body.toString()));
            jws.sign(signer);
            request = jws.serialize();
        } catch (JSONException | JOSEException e) {
            Logger.e(TAG, "Checkin failed; Can't build the request; " + e.toString());
            return false;
        }

        final String response;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/jose");

            final OutputStream out = conn.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            // The request body has to be written and closed before getResponseCode sends the
            // request and waits for the answer.
            out.close();

            final int code = conn.getResponseCode();
            // Only HTTP 200 counts; a redirect or any other success code is treated as a refusal.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "Checkin refused by the licensing server; HTTP " + code);
                return false;
            }
            response = readAll(conn.getInputStream());
        } catch (IOException e) {
            Logger.e(TAG, "Checkin failed; " + e.toString());
            return false;
        } finally {
            // Runs on every path, including the early return for a non-200 code.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Trimmed so whitespace around the compact JWS, such as a trailing newline, does not
            // break parsing.
            final JWSObject answer = JWSObject.parse(response.trim());
            if (!answer.verify(verifier)) {
                Logger.e(TAG, "Checkin failed; The answer's signature is not valid");
                return false;
            }
            final JSONObject answerJson = new JSONObject(answer.getPayload().toString());
            // Compares against the original payload; a missing installId there throws
            // JSONException and fails, and a missing one in the answer gives "" and fails.
            return payload.getString("installId").equals(answerJson.optString("installId"));
        } catch (ParseException | JOSEException | JSONException e) {
            Logger.e(TAG, "Checkin failed; Invalid answer; " + e.toString());
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final byte[] chunk = new byte[4096];
        int n;
        // Stops at end of stream, when read returns -1.
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
