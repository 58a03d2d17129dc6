/*
 * Converts hexadecimal text to byte arrays and back; Updater uses it to parse expected checksums
 * and to print digests.
 */
package util;

public class StringUtils {
	public static byte [] parseHexString(String str)
	{
		int hexLen = str.length()%2;
		int byteLen = str.length()/2;
		byte []buf = new byte[hexLen == 0 ? byteLen : byteLen +1];
		
		// an odd-length string gets a single hex digit for the first byte
		buf[0] = (byte) Integer.parseInt(str.substring(0, 2-hexLen), 16);
		for(int i=1; i<buf.length; i++)
		{
			// For odd lengths, every later slice is shifted left by one. For example, "abc" gives
			// 0x0a from "a", then 0xbc from indices 1 to 3.
			buf[i] = (byte) Integer.parseInt(str.substring(2*i-hexLen, 2*i+2-hexLen), 16);
		}
		
		return buf;
	}
	
	public static String toHexString(byte [] buf)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<buf.length; i++)
		{
			// Masking with 0xff stops sign extension, so byte -1 prints as ff.
			sb.append(String.format("%02x", buf[i] & 0xff));
		}
		return sb.toString();
	}
}
