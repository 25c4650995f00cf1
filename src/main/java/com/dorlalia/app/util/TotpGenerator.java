/*
 * Computes time-based one-time codes. The epoch seconds are divided by the time step, and the step
 * count goes as an 8-byte big-endian counter into an HMAC over the key. The hash is then reduced
 * to a number and cut to the requested digit count.
 */
package com.dorlalia.app.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TotpGenerator {

    private static final char[] EMPTY_CHARS = {};

    public static final HmacAlgorithm DEFAULT_ALGORITHM = HmacAlgorithm.SHA1;

    public static int generateCode(byte[] key, int timeStepInSeconds, long time, int length, HmacAlgorithm algorithm) {
        int code = generateForStep(key, timeStepInSeconds, time, algorithm);
        // Keeps the last length digits: for length 6 the divisor is 1,000,000, so 1234567890
        // becomes 567890.
        return code % (int) Math.pow(10, length);
    }

    private static int generateForStep(byte[] key, int timeStepInSeconds, long time, HmacAlgorithm algorithm) {
        // For example, time 95 with a 30-second step gives step 3. timeStepInSeconds must be
        // non-zero, or this division throws.
        long step = time / timeStepInSeconds;
        return computeHotp(key, step, algorithm);
    }

    private static int computeHotp(byte[] key, long time, HmacAlgorithm algorithm) {
        byte[] data = ByteBuffer.allocate(8).putLong(time).array();
        int result = 0;
        try {
            byte[] hash = hmac(algorithm, key, data);
            // The low four bits of the last hash byte give an offset from 0 to 15. The four bytes
            // starting there form the number with its top bit cleared, so it is never negative. On
            // any exception the result stays 0.
            int offset = hash[hash.length - 1] & 0x0F;
            result = (hash[offset] & 0x7F) << 24 |
                    (hash[offset + 1] & 0xFF) << 16 |
                    (hash[offset + 2] & 0xFF) << 8 |
                    (hash[offset + 3] & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String generateTotp(byte[] secretBytes, int timeStepInSeconds, int digits, TotpGenerator.HmacAlgorithm algorithm) {
        long currentTime = (System.currentTimeMillis() / 1000);
        int code = TotpGenerator.generateCode(secretBytes, timeStepInSeconds, currentTime, digits, algorithm);
        // Pads with leading zeros to the digit count, so 4521 with 6 digits becomes "004521".
        return String.format("%0" + digits + "d", code);
    }

    private static byte[] hmac(HmacAlgorithm algorithm, byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        String algo = "Hmac" + algorithm.toString();
        Mac mac = Mac.getInstance(algo);
        Key macKey = new SecretKeySpec(key, algo);
        mac.init(macKey);
        return mac.doFinal(data);
    }

    public enum HmacAlgorithm {
        SHA1,
        SHA256,
        SHA512
    }
}
