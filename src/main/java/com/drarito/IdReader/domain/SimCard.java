/*
 * Holds ICCID and Sn strings, and converts a range of bytes into uppercase hexadecimal text.
 */
package com.drarito.IdReader.domain;

public class SimCard {
	
	private static final String TAG = "SimCard";
	
	private String Iccid; 
	private String Sn;
	
	/**
	 * If the range runs past the end, it is cut to the bytes left. Null is returned when src is
	 * null or fewer than 2 bytes remain. For a 10-byte src with pos 6 and len 8, ebegin is 14, len
	 * drops to 4, and bytes 6 to 9 give 8 hex digits.
	 */
	public static String byteTransform(byte[] src, int pos, int len) {
		String retVal = null;
		
		if(null != src) {
			int ebegin = len + pos;
			int i;
			
			if (src.length < ebegin) {
				len = src.length - pos;
				if(len < 2)
					return retVal;
			}
		
			byte [] tmp = new byte[len];
			for(i = 0; i < len; ++i) {
				tmp[i] = src[pos + i];
			}
		
			retVal = SimCard.bytesToHexString(tmp);
		}
	
		return retVal;
	}
	
	private static String bytesToHexString(byte[] src){ 
	    if (src == null) { 
	        return null; 
	    } 
	    
	    String tab = "0123456789ABCDEF";
	    StringBuilder stringBuilder = new StringBuilder((src.length)*2);
	    
	    for (int i = 0; i < src.length; i++){ 
	        // Masking after the shift removes sign extension, so byte 0xA5, stored as -91, still
	        // yields A then 5.
	        stringBuilder.append(tab.charAt(src[i]>>4&0x0F )); 
	        stringBuilder.append(tab.charAt(src[i]&0x0F )); 
	    } 
	    return stringBuilder.toString(); 
	}
	    
	public String getIccid() {
		return Iccid;
	}
	
	public void setIccid(String iccid) {
		Iccid = iccid;
	}
	
	public String getSn() {
		return Sn;
	}
	
	public void setSn(String sn) {
		Sn = sn;
	}
}
