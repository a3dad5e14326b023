package Mbook;

import java.io.UnsupportedEncodingException;

// Packs values into record store records and back
public class Converter
{
	// Int as 4 bytes, most significant first
	static void packInt(byte[] rec, int offset, int value)
	{
		rec[offset] = (byte)(value >> 24);
		rec[offset+1] = (byte)(value >> 16);
		rec[offset+2] = (byte)(value >> 8);
		rec[offset+3] = (byte)value;
	}

	static int unpackInt(byte[] rec, int offset)
	{
		return (rec[offset] << 24) | ((rec[offset+1] & 0xFF) << 16)
			| ((rec[offset+2] & 0xFF) << 8) | (rec[offset+3] & 0xFF);
	}

	// String as UTF-8 bytes
	static byte[] packString(String s)
	{
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x.getMessage());
		}
	}

	static String unpackString(byte[] rec, int offset, int length)
	{
		try {
			return new String(rec, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x.getMessage());
		}
	}
}
