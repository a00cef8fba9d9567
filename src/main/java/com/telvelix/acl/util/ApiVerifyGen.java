/*
 * Builds a request verification value. The URL path, the post data and the current time in
 * milliseconds are joined into one string. That string is encrypted with an RSA private key read
 * from a BKS keystore bundled as a raw resource, and the result is Base64-encoded.
 */
package com.telvelix.acl.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.telvelix.acl.R;
import com.google.common.base.Joiner;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;

import javax.crypto.Cipher;

public class ApiVerifyGen {
    private final static Joiner.MapJoiner mapJoiner = Joiner.on(':').withKeyValueSeparator("=>");


    /**
     * Encrypt a string with our private key
     * @param stringToEncode string to be encrypted
     * @return Base64 encoded string
     */
    private static String encode(Context context, String stringToEncode){
        // Left unchanged if any step throws, so callers get an empty string instead of an
        // exception.
        String retVal = "";

        try {
            InputStream pushCertStream = context.getResources().openRawResource(R.raw.custom);
            Log.e("",pushCertStream!=null?"pushCertStream != null":"pushCertStream == null");
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(pushCertStream,"KEYSTORE_PASSWORD".toCharArray());
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("fpop_cert", new KeyStore.PasswordProtection("KEYSTORE_PASSWORD".toCharArray()));
            PrivateKey privateKey = entry.getPrivateKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // NO_PADDING drops the trailing '=' characters, but without NO_WRAP the encoder still
            // inserts line breaks into long output.
            retVal = Base64.encodeToString(cipher.doFinal(stringToEncode.getBytes()), Base64.NO_PADDING);
            Log.i("","Send custom as => "+retVal);
        } catch (Exception e) {
            Log.e("", "Exception while performing encryption", e);
            e.printStackTrace();
        }

        return retVal;
    }

    public static String generateCustomParam(Context context, final String requestUrlPath, final Map<String, String> postData){
        long verifyTimeParamC=System.currentTimeMillis();
        // Example: path "/a", post data {x=1} and time 5000 give "/a:x=>1:5000", and an empty map
        // gives "/a::5000". The join runs before encode's try, so a null key or value throws here.
        return encode(context, String.format("%s:%s:%s", requestUrlPath, mapJoiner.join(postData), verifyTimeParamC));
    }
}
