/*
 * Converts textual UUIDs into 16 big-endian bytes, optionally behind a two-byte header, and
 * renders byte arrays as lowercase hex. All are stateless static helpers, and only bytesToHex uses
 * the digit table.
 */
package com.prilarex.aprilbrothersdk.utils;

import java.util.UUID;

public final class UuidUtils {

    private static final char[] HEX_DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * Null throws NullPointerException, and UUID.fromString rejects a malformed string.
     */
    public static byte[] uuidToBytes(String uuid) {
        if (uuid == null) {
			throw new NullPointerException("uuid is null");
		}
        UUID javaUuid = UUID.fromString(uuid);

        long lsb = javaUuid.getLeastSignificantBits();
        long msb = javaUuid.getMostSignificantBits();
        byte[] uuidBytes = new byte[16];
        // Writes the most significant bits high byte first, into indices 0–7.
        for (int idx = 0; idx < 8; ++idx) {
			uuidBytes[idx] = (byte) ((msb >>> (8 * (7 - idx))) & 0xFF);
		}
        for (int idx = 8; idx < 16; ++idx) {
			// For idx 8–15 the shift 8*(7-idx) is negative; Java keeps only its low six bits for a
			// long, so idx 8 gives -8 → 56 and takes the top byte of lsb, keeping big-endian
			// order.
			uuidBytes[idx] = (byte) ((lsb >>> (8 * (7 - idx))) & 0xFF);
		}
        return uuidBytes;
    }
    
    public static byte[] uuidToPrefixedBytes(String uuid) {
        if (uuid == null) {
			throw new NullPointerException("uuid is null");
		}
        UUID javaUuid = UUID.fromString(uuid);

        long lsb = javaUuid.getLeastSignificantBits();
        long msb = javaUuid.getMostSignificantBits();
        byte[] uuidBytes = new byte[16];
        for (int idx = 0; idx < 8; ++idx) {
			uuidBytes[idx] = (byte) ((msb >>> (8 * (7 - idx))) & 0xFF);
		}
        for (int idx = 8; idx < 16; ++idx) {
			uuidBytes[idx] = (byte) ((lsb >>> (8 * (7 - idx))) & 0xFF);
		}
        
        //add length and type bytes
        byte[] prefixedBytes = new byte[18];
        prefixedBytes[0] = 0;// type
        prefixedBytes[1] = 16;// length 
        // The identifier bytes shift two places to sit behind the header, filling all 18 slots.
        for(int j=0;j<uuidBytes.length;j++){
        	prefixedBytes[j+2] = uuidBytes[j];
        }
        return prefixedBytes;
    }

    /**
     * Null gives null and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
			return null;
		} else if (bytes.length == 0) {
			return "";
		}
        
        char[] hexChars = new char[bytes.length << 1];
        for (int idx = 0, charIdx = 0; idx < bytes.length; ++idx) {
            // Masking before the shift avoids sign extension: 0xA5 gives 0xA0 >> 4 = 10 → 'a',
            // then 0x05 → '5'.
            hexChars[charIdx++] = HEX_DIGITS_LOWER[(bytes[idx] & 0xF0) >> 4];
            hexChars[charIdx++] = HEX_DIGITS_LOWER[(bytes[idx] & 0x0F)];
        }
        return new String(hexChars);
    }
}
