/*
 * Turns a string into Base64 text by RSA-encrypting it with a private key taken from a BKS
 * keystore held as a raw app resource. generateCustomParam builds a "phone:params:time" string and
 * passes it to encode. Any failure is logged and yields an empty string, so callers must check for
 * empty.
 */
package com.telvelix.acl2.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.telvelix.acl2.R;
import com.google.common.base.Joiner;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;

import javax.crypto.Cipher;

public class ApiVerifyGen
{

    /**
     * For a map {a=1, b=2} this gives "a=>1:b=>2" in the map's iteration order; by Guava's default
     * a null key or value throws.
     */
    public static final Joiner.MapJoiner   mapJoiner = Joiner.on(':').withKeyValueSeparator("=>");

    public static String encode(Context context, String clearText)
    {
        String encodedText = "";
        try
        {
            // The resource is opened and the keystore reloaded on every call.
            InputStream pushCertStream = context.getResources().openRawResource(R.raw.custom);

            String msg = (pushCertStream == null ? "pushCertStream == null" : "pushCertStream != null");
            Log.e("", msg);

            KeyStore pushKeyStore = KeyStore.getInstance("BKS");
            pushKeyStore.load(pushCertStream, "KEYSTORE_PASSWORD".toCharArray());
            PrivateKey key = ((KeyStore.PrivateKeyEntry)pushKeyStore.getEntry(
                "fpop_cert", new KeyStore.PasswordProtection("KEYSTORE_PASSWORD".toCharArray()))).getPrivateKey();

            // With NoPadding, input longer than the key's modulus makes doFinal throw, and encode
            // then returns "".
            Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] encodedBytes = c.doFinal(clearText.getBytes());

            // NO_WRAP is not set, so long output is split into lines; NO_PADDING only drops the
            // trailing '=' characters.
            encodedText = Base64.encodeToString(encodedBytes, Base64.NO_PADDING);
        }
        catch (Exception e)
        {
            Log.e("", "Exception while performing encryption", e);
            e.printStackTrace();
        }

        return encodedText;
    }

    /**
     * Encrypts the phone, the joined parameters and the current time
     *
     * @return encoded parameter, empty when encryption failed
     */
    public static String generateCustomParam(Context context, String phone, Map<String, String> paramToEncode)
    {

        // Phone "p", params {k=v} and time 1000 give "p:k=>v:1000", so the result changes on every
        // call.
        String dataPreEncode = String.format("%s:%s:%s", phone, mapJoiner.join(paramToEncode),
            System.currentTimeMillis());

        return encode(context, dataPreEncode);
    }

}
