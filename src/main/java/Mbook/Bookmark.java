/*
 * Bookmark holding a book position, a name and a record-store id. pack writes the position as four
 * bytes followed by the packed name, and unpack reads that layout back.
 */
package Mbook;

// Bookmark
public class Bookmark
{
	int       pos;   // Bookmark position in book
	String    name;  // Bookmark name
	int       id;    // Identifier in settings file store

	byte[] pack()
	{
		byte[] utf8 = Converter.packString(name);
		byte[] rec = new byte[4 + utf8.length];
		Converter.packInt(rec, 0, pos);
		System.arraycopy(utf8, 0, rec, 4, utf8.length);
		return rec;
	}

	void unpack(byte[] rec)
	{
		pos = Converter.unpackInt(rec, 0);
		name = Converter.unpackString(rec, 4, rec.length-4);
	}

	Bookmark(int id, byte[] data) { 
		this.id = id;
		unpack(data); 
	}

	Bookmark(int pos, String name) {		
		this.pos = pos;
		this.name = name;
	}
}
