package com.valdanor.util;

import com.valdanor.config.ReportConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the win price for the __WIN_PRICE__ macro: AES of the decimal price with the win price
 * key, as lowercase hex (safe in a URL). getEncodeKey() names the key (first 4 bytes of its
 * SHA-256 in hex), so the receiver knows which key to decode with; the key itself is not sent.
 */
public class WinPriceEncoder {

    private static final WinPriceEncoder instance = new WinPriceEncoder();

    /**
     * The key bytes are the UTF-8 of the constant. AES needs 16, 24 or 32 of them, or encode
     * returns "".
     */
    private final byte[] key = ReportConstants.WIN_PRICE_KEY.getBytes(StandardCharsets.UTF_8);

    private WinPriceEncoder() {
    }

    public static WinPriceEncoder getInstance() {
        return instance;
    }

    public String getEncodeKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
            // Four bytes give eight hex characters.
            return toHex(digest, 4);
        } catch (Exception e) {
            return "";
        }
    }

    public String encode(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // PKCS5 padding fills whole 16-byte blocks: a 4-byte price gives 16 bytes, 32 hex
            // characters.
            return toHex(out, out.length);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The mask keeps negative bytes at two digits, e.g. -1 becomes ff.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
