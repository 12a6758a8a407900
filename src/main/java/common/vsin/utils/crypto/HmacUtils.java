package common.vsin.utils.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import common.vsin.log.Logger;

/**
 * Help methods for using HMAC-SHA1 algorithm.
 */
public final class HmacUtils {

    /**
     * Calculate the HMAC-SHA1
     * @param secretKey secret key
     * @param message message to sign
     * @return HMAC as a hex string, or null on error
     */
    public static String hmacSha1(String secretKey, String message) {
        // Every failure path returns null, so callers must null-check rather than catch.
        String hmac = null;

        if (secretKey == null || message == null) {
            Logger.verbose("HMAC_Utils", "key == null || message == null");
            return hmac;
        }

        // getBytes() uses the platform default charset, so the same key text can yield different
        // key bytes on platforms with different defaults.
        SecretKeySpec key = new SecretKeySpec((secretKey).getBytes(), "HmacSHA1");
        Mac hmacsha1;
        try {
            hmacsha1 = Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return hmac;
        }

        try {
            hmacsha1.init(key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return hmac;
        }
        byte[] rawHmac = hmacsha1.doFinal(message.getBytes());

        // BigInteger drops leading zero bytes and nibbles; zeros are put back until there are two
        // hex characters per digest byte.
        hmac = new BigInteger(1, rawHmac).toString(16);
        while (hmac.length() < rawHmac.length * 2) {
            hmac = "0" + hmac;
        }
        return hmac;
    }
}
