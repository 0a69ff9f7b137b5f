/*
 * Parses raw BLE advertising payloads at fixed byte offsets and builds URL payloads for writing.
 * getFrameType tells an iBeacon layout from two Eddystone layouts by their signature bytes. The
 * decoders read fields at offsets matching those layouts: two render a 16-byte identifier as hex,
 * and decodeUrl rebuilds a URL from a scheme byte plus a body expanded by decodeUncompliantUrl or
 * decodeUrnUuid. The two encoders run the expansion table in reverse on a string and put a fixed
 * header in front. The only shared state is the constant lookup tables, so every method is an
 * independent static call.
 */
package com.prilarex.aprilbrothersdk.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class BeaconFrameCodec {

	private static final String logTag = BeaconFrameCodec.class.getSimpleName();

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	/**
	 * Keys are the scheme byte read by decodeUrl; a byte outside 0x00–0x04, including any negative
	 * byte once widened to int, finds no entry.
	 */
	private static final SparseArray<String> URL_SCHEMES = new SparseArray<String>() {
		{
			put(0x00, "http://www.");
			put(0x01, "https://www.");
			put(0x02, "http://");
			put(0x03, "https://");
			put(0x04, "urn:uuid:");
		}
	};
	/**
	 * Keys 0x00–0x0d are contiguous and in order, so valueAt(i) in the encoders pairs with code i,
	 * and decodeUncompliantUrl expands any body byte in this range.
	 */
	private static final SparseArray<String> URL_EXPANSIONS = new SparseArray<String>() {
		{
			put(0x00, ".com/");
			put(0x01, ".org/");
			put(0x02, ".edu/");
			put(0x03, ".net/");
			put(0x04, ".info/");
			put(0x05, ".biz/");
			put(0x06, ".gov/");
			put(0x07, ".com");
			put(0x08, ".org");
			put(0x09, ".edu");
			put(0x0a, ".net");
			put(0x0b, ".info");
			put(0x0c, ".biz");
			put(0x0d, ".gov");
		}
	};

	/**
	 * Splits each byte into its high and low nibble and looks both up; the table is uppercase, so
	 * the result is lowercased at the end.
	 */
	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_CHARS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
		}
		return new String(hexChars).toLowerCase();
	}

	/*
	 * 主要提供开来判断当前advert的类型
	 */
    public static String getFrameType(byte[] frame) {
    	// Stays empty when no layout matches. Indices 5–8 are read first and, unless they match,
    	// 9–11, so a frame shorter than 12 bytes that is not an iBeacon throws
    	// ArrayIndexOutOfBoundsException.
    	String type = "";
        //Check for the iBeacons frame type
        if (((frame[5] & 0xFF) == 0x4C)
                && ((frame[6] & 0xFF) == 0x00)
                && ((frame[7] & 0xFF) == 0x02)
                && ((frame[8] & 0xFF) == 0x15)) {
        	type = "iBeacon";
        } 
        //Check for Eddystone frame type
        else if (((frame[9] & 0xFF) == 0xAA)
        		&& ((frame[10] & 0xFF) == 0xFE)
        		&& ((frame[11] & 0xFF) == 0x10)) {
        	type = "url";
        }
        else if (((frame[9] & 0xFF) == 0xAA)
        		&& ((frame[10] & 0xFF) == 0xFE)
        		&& ((frame[11] & 0xFF) == 0x00)) {
        	type = "uid";
        }        
        
        return type;
    }
	
    /*
     * iBeacon
     */
    public static String decodeIBeaconInfo(byte [] data) {
    	String segment1,segment2,segment3,segment4,segment5;
    	int major,minor;
    	
    	// The identifier sits at indices 9–24 and major and minor follow at 25–28, so the array
    	// needs at least 29 bytes.
    	byte[] uuid = new byte[16];
		System.arraycopy(data, 9, uuid, 0, 16);

		String hexUuid = bytesToHex(uuid);
		// Lowercase hex is split 8-4-4-4-12, the textual UUID layout.
		segment1 = hexUuid.substring(0, 8);
		segment2 = hexUuid.substring(8, 12);
		segment3 = hexUuid.substring(12, 16);
		segment4 = hexUuid.substring(16, 20);
		segment5 = hexUuid.substring(20, 32);

		String stringUuid = segment1 + "-" + segment2 + "-" + segment3 + "-" + segment4 + "-"
				+ segment5;
		// Big-endian 16-bit value: bytes 0x01, 0x02 give 1*256+2 = 258.
		major = (0xFF & data[25]) * 256+ (0xFF&data[26]);
		minor = (0xFF & data[27]) * 256+ (0xFF&data[28]); 
		return stringUuid+","+major+","+minor;
    }
    
    /*
     * Eddystone URL
     */
    public static String decodeUrl(byte[] frame) {    	
    	StringBuilder url = new StringBuilder();
        // frame[7] is a signed byte, so a value of 0x80 or more is negative and fails the first
        // check.
        int serviceDataLength = frame[7];
        // Returns empty unless the length is at least 6 and the frame holds serviceDataLength-3
        // bytes from index 11.
        if(serviceDataLength<6 || frame.length < 11 || serviceDataLength-3 > frame.length-11){
        	return url.toString();        	
        }
        // With frame[7] = 10, bytes 11–17 are copied, and the scheme byte at index 2 is frame[13].
        byte[] serviceData = new byte[serviceDataLength-3];
		System.arraycopy(frame, 11, serviceData, 0,serviceDataLength-3);
        int byteIndex = 2; 
        byte schemeByte = serviceData[byteIndex];
        // A missing key gives null, which sends the body to decodeUncompliantUrl with no scheme
        // prefix.
        String scheme = URL_SCHEMES.get(schemeByte);
        if (TextUtils.isEmpty(scheme)) {
            // This is going to be a lot less useful since we didn't really get a valid scheme.
            return decodeUncompliantUrl(serviceData, byteIndex + 1, url);
        } 
        url.append(scheme);
        /*
         * http or https
         */
        if (URLUtil.isNetworkUrl(scheme)) {
            return decodeUncompliantUrl(serviceData, byteIndex + 1, url);
        } 
        /*
         * urn
         */
        if (URN_UUID.equals(scheme)) {
            // decodeUrnUuid returns null on a short body, so decodeUrl can return null here.
            return decodeUrnUuid(serviceData, url);
        } 
        return url.toString();
    }
    
    /**
     * Appends to the caller's builder from byteIndex on: a byte 0x00–0x0d becomes its expansion
     * and any other byte is cast to a char, so 'a', 'b', 0x07 give "ab.com".
     */
    private static String decodeUncompliantUrl(byte[] serviceData, int byteIndex, StringBuilder stringBuilder) {
        while(byteIndex < serviceData.length) {
            byte currentByte = serviceData[byteIndex++];
            String expansion = URL_EXPANSIONS.get(currentByte);
            if (expansion != null) {
                stringBuilder.append(expansion);
            } else {
                stringBuilder.append((char) currentByte);
            }
        }
        return stringBuilder.toString();
    }
    
    private static final String URN_UUID = "urn:uuid:";
    /**
     * Appends to a builder that already holds the scheme. Reading two big-endian longs from index
     * 3 needs at least 19 bytes of service data; fewer throw BufferUnderflowException, which is
     * logged and answered with null.
     */
    private static String decodeUrnUuid(byte[] serviceData, StringBuilder stringBuilder) {
        ByteBuffer bb = ByteBuffer.wrap(serviceData);
        bb.order(ByteOrder.BIG_ENDIAN);
        int byteIndex = 3; // 1 for frame type, 1 for Tx power, 1 for scheme
        try {
            bb.position(byteIndex);
            long mostSigBits = bb.getLong();
            long leastSigBits = bb.getLong();
            UUID uuid = new UUID(mostSigBits, leastSigBits);
            stringBuilder.append(uuid.toString());
        } catch (BufferUnderflowException e) {
			Log.w(logTag, "decodeUrnUuid BufferUnderflowException!");
			return null;
        }
        return stringBuilder.toString();
    }    
    
    /*
     * Eddystone UID
     */
    public static String decodeUuidHex(byte[] data) {    	
    	String segment1,segment2,segment3,segment4,segment5;    	
    	byte[] uuid = new byte[16];
		// Copies indices 13–28, so the frame needs at least 29 bytes; the segments are rejoined
		// without separators, giving the same 32 lowercase hex digits as hexUuid.
		System.arraycopy(data, 13, uuid, 0, 16);

		String hexUuid = bytesToHex(uuid);
		segment1 = hexUuid.substring(0, 8);
		segment2 = hexUuid.substring(8, 12);
		segment3 = hexUuid.substring(12, 16);
		segment4 = hexUuid.substring(16, 20);
		segment5 = hexUuid.substring(20, 32);

		return segment1 + segment2 + segment3 + segment4 + segment5;
    }
    
    public static byte[] encodeUrlFrame(String sUrl,byte txPower){
    	// Holds the code of the last expansion found; it is written below for any '*' byte.
    	byte expansion = 0x00;
        // each known expansion is replaced by its own code, written as that byte
        for(int i = 0; i<URL_EXPANSIONS.size();i++ ){
        	String value = URL_EXPANSIONS.valueAt(i);
        	if(sUrl.contains(value)){
        		sUrl = sUrl.replace(value, String.valueOf((char) i));
        		expansion = (byte) i;
        	}
        }
        int urlLength = sUrl.length();
        
    	if(urlLength<=16){
    	    byte[] serviceData = new byte[urlLength+4];
    	    byte[] eddyStone = new byte[]{0x41,0x54,0x55,txPower};
    		for( int j=0;j<eddyStone.length;j++){
    			serviceData[j]=eddyStone[j];
    		}
	        // getBytes uses the platform charset; a non-ASCII character gives more bytes than
	        // characters and shifts the body, and an original '*' in the URL is written as the
	        // last matched expansion code.
	        byte[] uribytes = sUrl.getBytes();
	        for (int i = 0; i < sUrl.length(); i++) {    		
	        	if(uribytes[i] ==0x2a){
	        		serviceData[i + eddyStone.length] = expansion;
	        	}else{
	        		serviceData[i+eddyStone.length] = uribytes[i];	
	        	}
	        }    	  	
    		
    		return serviceData;
    	}
    	return null;
    }
    
    public static byte[] encodeUrlFrameWithLength(String sUrl,byte scheme){
    	// Same substitution and '*' handling as encodeUrlFrame, behind a different header.
    	byte expansion = 0x00;
        // each known expansion is replaced by its own code, written as that byte
        for(int i = 0; i<URL_EXPANSIONS.size();i++ ){
        	String value = URL_EXPANSIONS.valueAt(i);
        	if(sUrl.contains(value)){
        		sUrl = sUrl.replace(value, String.valueOf((char) i));
        		expansion = (byte) i;
        	}
        }
        int urlLength = sUrl.length();
        
    	// Null when the body exceeds 16 characters; otherwise the body follows a 3-byte header
    	// that starts with 0x0a and ends with the caller's scheme byte.
    	if(urlLength<=16){
    	    byte[] serviceData = new byte[urlLength+3];
    	    // The second byte counts the URL body plus the scheme byte; a 10-character body
    	    // gives 11.
    	    byte[] eddyStone = new byte[]{0x0a,(byte) (sUrl.length()+1),scheme};
    		for( int j=0;j<eddyStone.length;j++){
    			serviceData[j]=eddyStone[j];
    		}
	        byte[] uribytes = sUrl.getBytes();
	        for (int i = 0; i < sUrl.length(); i++) {    		
	        	if(uribytes[i] ==0x2a){
	        		serviceData[i + eddyStone.length] = expansion;
	        	}else{
	        		serviceData[i+eddyStone.length] = uribytes[i];	
	        	}
	        }    	  	
    		
    		return serviceData;
    	}
    	return null;
    }
}
