/*
 * Checks that hex strings convert to byte arrays and back, with lowercase output.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void evenHexRoundTrips()
	{
		byte [] buf = StringUtils.parseHexString("00a9ff7f");
		assertArrayEquals(new byte[] {0x00, (byte) 0xa9, (byte) 0xff, 0x7f}, buf);
		assertEquals("00a9ff7f", StringUtils.toHexString(buf));
	}
	
	@Test
	public void oddHexGetsOneDigitFirstByte()
	{
		// With an odd digit count, the first digit alone makes the first byte.
		assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, StringUtils.parseHexString("abc"));
	}
}
