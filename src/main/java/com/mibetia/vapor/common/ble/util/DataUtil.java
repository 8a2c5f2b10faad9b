/*
 * Static helpers that turn hex strings into byte arrays (in order or reversed), bytes into spaced
 * hex or 8-digit binary text, and two bytes into an unsigned big-endian value; no state is shared
 * beyond the log tag.
 */
package com.mibetia.vapor.common.ble.util;

import android.util.Log;

public class DataUtil {

	private static final String TAG = "DataUtil";

	public static byte[] hexToByteArray(String inHex) throws NumberFormatException {
		String hex = inHex;
		if(hex == null || hex.length() == 0)
			return null;
		
		// An odd-length string is padded with a leading zero, so "ABC" becomes "0ABC" and yields
		// {0x0A, 0xBC}.
		if((hex.length() % 2) == 1)
			hex = String.valueOf(0) + hex;
		
		String[] hexString = new String[hex.length() / 2];
		byte[] byteArray = new byte[hexString.length];
		for(int i = 0; i < byteArray.length; i++){
			hexString[i] = hex.substring(i * 2, (i + 1) * 2);
			// A non-hex pair throws NumberFormatException to the caller; pairs above 7F wrap on
			// the cast, so "FF" becomes -1.
			byteArray[i] = (byte) Integer.parseInt(hexString[i], 16); 
		}
		
		return byteArray;
	}
	
	public static byte[] hexToReversedByteArray(String inHex){
		String hex = inHex;
		if(hex == null || hex.length() == 0)
			return null;
		
		if((hex.length() % 2) == 1)
			hex = String.valueOf(0) + hex;
		
		String[] hexString = new String[hex.length() / 2];
		byte[] byteArray = new byte[hexString.length];
		
		for(int i = 0; i < byteArray.length; i++){
			// Pairs are taken from the end, so "0A0B" yields {0x0B, 0x0A}; a bad pair is only
			// logged and its slot stays 0.
			hexString[i] = hex.substring((hexString.length - 1 - i) * 2, (hexString.length - i)*2);
			try {
				byteArray[i] = (byte) Integer.parseInt(hexString[i], 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return byteArray;
	}
	
	public static String byteArrayToHex(byte[] byteArray){
		if(byteArray == null || byteArray.length == 0)
			return "";
		
		StringBuilder builderString = new StringBuilder(byteArray.length);
        
        for(int i = 0; i < byteArray.length; i++){
            // Each byte becomes two uppercase digits and a space, with negatives shown unsigned,
            // so {1, -1} gives "01 FF " with a trailing space.
            builderString.append(String.format("%02X ", byteArray[i]));
        }
		
		return builderString.toString();
	}
	
	public static String byteToBinaryString(byte input){
		StringBuilder builder = new StringBuilder(8);
		
		// Bits are appended from most to least significant, so 5 gives "00000101".
		for(int i = 7; i > -1; i--)
			builder.append(bit(input, i));
		
		Log.d(TAG, "byteToBinaryString() - " + input + ": " + builder.toString());
		return builder.toString();
	}
	
	/**
	 * Get the bit value from the index of the byte
	 */
	private static int bit(int b, int bitIndex) throws IllegalArgumentException {
        if (bitIndex < 0) {
            throw new IllegalArgumentException("bitIndex must >= 0");
        }
        return (b >> bitIndex) & 0x1;
    }
	
    /*
    * param rawData length is 2
    * */
    public static int raw2RecordVal(byte[] rawData) {
      int val = 0;
      try {
          // The first byte is the high byte, so {0x01, 0x2C} gives 300; a null array yields 0, and
          // a one-byte array yields that byte times 256 because the failing second read is
          // swallowed.
          val += ((rawData[0] & 0xff) << 8);
          val += (rawData[1] & 0xff);
      } catch (Exception e) {
                   
      }
        return val;
    }
	
}
