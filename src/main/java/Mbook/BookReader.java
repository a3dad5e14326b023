package Mbook;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class BookReader extends MIDlet
{
	static final Command BACK_CMD     = new Command(Locale.BACK, Command.BACK, 1);	// 'Back' command
	static final Command QUIT_CMD     = new Command(Locale.QUIT, Command.CANCEL, 2);	// 'Exit' command
	static final Command BOOKMARKS_CMD = new Command(Locale.BOOKMARKS, Command.SCREEN, 1);// 'Bookmarks' command
	static final Command GOTO_CMD = new Command(Locale.GOTO, Command.SCREEN, 1);		// 'Goto' command	
	static final Command ADD_CMD = new Command(Locale.ADD, Command.SCREEN, 2);		// 'Add' command
	static final Command RENAME_CMD = new Command(Locale.RENAME, Command.SCREEN, 1);// 'Rename' command
	static final Command REMOVE_CMD = new Command(Locale.REMOVE, Command.SCREEN, 3);	// 'Remove' command
	static final Command SEARCH_CMD = new Command(Locale.SEARCH, Command.SCREEN, 2);		// 'Search' command
	static final Command SETTINGS_CMD = new Command(Locale.SETTINGS, Command.SCREEN, 3);// 'Settings' command
	static final Command SAVE_CMD = new Command(Locale.SAVE, Command.SCREEN, 1);	// 'Save' command
	static final Command CLOCK_CMD = new Command(Locale.CLOCK, Command.SCREEN, 4);		// 'Clock' command
	static final Command HELP_CMD = new Command(Locale.HELP, Command.SCREEN, 5);    // 'Help' command

	static final String BOOK = "book.txt"; // Book file name
	
	static final String STORE_NAME = "BOOK_READER"; // The name of record store

	static final int DEFAULT_OVERLAP = 1; // Default number of lines to overlap
	
	static final int BUF_SIZE = 8 * 1024;

	int fileLength; // Book file size
	InputStream in; // Book file input stream
	int bufPos; // Book file input stream read position
	byte[] buf; // Book characters buffer (one half of buffer contains characters
	            // necessary to paint to the screen, the second half is used to prefetch
	            // characters necessary to scroll screen forward
	Vector bookmarks; // List of bookmarks
	RecordStore store; // settings record store
	int currPagePos; // Position of current book page
	int overlap; // Number of lines to overlap while scrolling forward/backward
	int font;    // Index of current font
	int flags;   // Flags
	
	Calendar calendar;

	// Position in settings store
	static final int POSITION_OFFS = 0; // current position in book
	static final int FLAGS_OFFS = 4;     // flags
	static final int FONT_OFFS = 5;      // font index
	static final int OVERLAP_OFFS = 6;   // page scrolling overlap 
	static final int RECORD_SIZE = 8;    // size of settings record

	// Insert new bookmark in proper place by position
	private int insertBookmark(Bookmark bm)
	{
		int firstPos = 0;
		int lastPos = bookmarks.size();
		while (firstPos < lastPos) {
			int middle = (firstPos + lastPos) >> 1;
			if (bm.pos > ((Bookmark)bookmarks.elementAt(middle)).pos) {
				firstPos = middle + 1;
			} else {
				lastPos = middle;
			}
		}
		bookmarks.insertElementAt(bm, lastPos);
		return lastPos;
	}
	
	public int search(int pos, String pattern)
	{
		char[] p = pattern.toLowerCase().toCharArray();
		int n = p.length;
		char[] s = new char[n];
		int[] at = new int[n]; // book position of each char in s
		char ch, prev = 0;
		int i = 0, j, k;

		loop:
		while ((ch = getChar(pos++)) != 0) {
			if (ch == ' ' && prev == ' ') { // one space is equal to pattern of two
				continue; // skip duplicate spaces
			}
			prev = ch;
			if (i == n) {
				i = 0;
			}
			at[i] = pos - 1;
            s[i++] = Character.toLowerCase(ch);
			for (j = 0, k = i; k < n; j++, k++) {
				if (p[j] != s[k]) {
					continue loop;
				}
			}
			for (k = 0; j < n; j++,k++) {
				if (p[j] != s[k]) {
					continue loop;
				}
			}
			return at[i % n];
		}
		return -1;
	}

	// Add new bookmark
	public int addBookmark(Bookmark bm)
	{
		byte[] rec = bm.pack();
		try { 
			bm.id = store.addRecord(rec, 0, rec.length);
		} catch(Exception x) {}
		return insertBookmark(bm);
	}

	// Update modified bookmark
	public void updateBookmark(Bookmark bm)
	{
		byte[] rec = bm.pack();
		try { 
			store.setRecord(bm.id, rec, 0, rec.length); 
		} catch(Exception x) {}
	}

	// Remove bookmark with specified number
	public void removeBookmark(int i)
	{
		try { 
			Bookmark bm = (Bookmark)bookmarks.elementAt(i);
			store.deleteRecord(bm.id); 
		} catch(Exception x) {}
		bookmarks.removeElementAt(i);
	}

	// Save current position
	public void saveCurrentPosition()
	{
		byte[] settings = new byte[RECORD_SIZE];
		settings[FLAGS_OFFS] = (byte)flags;
		settings[OVERLAP_OFFS] = (byte)overlap;
		settings[FONT_OFFS] = (byte)font;
		Converter.packInt(settings, POSITION_OFFS, currPagePos);
		try { 
			store.setRecord(1, settings, 0, settings.length); 
		} catch(Exception x) {}
	}

	// Open or create settings record store with specified name
	private void openStore()
	{
		try {
			// Open record store
			store = RecordStore.openRecordStore(STORE_NAME, true);
			int nextId = store.getNextRecordID();
			if (nextId > 1) { // Not the first run
				byte[] settings = store.getRecord(1);
				flags = settings[FLAGS_OFFS];
				font = settings[FONT_OFFS];
				overlap = settings[OVERLAP_OFFS];
				currPagePos = Converter.unpackInt(settings, POSITION_OFFS);
				for (int i = 2; i < nextId; i++) {
					try { 
						insertBookmark(new Bookmark(i, store.getRecord(i)));
					} catch(InvalidRecordIDException x) { // record may be removed
						continue;
					}
				}
			} else {
				byte[] settings = new byte[RECORD_SIZE];
				flags = SettingsForm.SLIDER_HORIZONTAL | SettingsForm.SHOW_CLOCK;
				overlap = DEFAULT_OVERLAP;
				font = SettingsForm.SMALL_FONT;
				settings[FLAGS_OFFS] = (byte)flags;
				settings[OVERLAP_OFFS] = (byte)overlap;
				settings[FONT_OFFS] = (byte)font;
				store.addRecord(settings, 0, settings.length); // add setting record
				// Add beginning bookmark
				addBookmark(new Bookmark(0, Locale.BEGIN));
				// Try to open file with predefined bookmarks 
				DataInputStream in = null;
				try { 
					in = new DataInputStream(getClass().getResourceAsStream("/content"));
					if (in != null) {
						while (true) {						
							int pos = in.readInt();
							int nameLength = in.readByte() & 0xFF;
							byte[] cp1251 = new byte[nameLength];
							in.readFully(cp1251);
							char[] name = new char[nameLength];
							for (int i = 0; i < nameLength; i++) {								
								name[i] = Locale.getChar(cp1251[i]);
							}
							addBookmark(new Bookmark(pos, new String(name)));
						}
					}
				} catch (Exception ex) {}
				try { 
					in.close();
				} catch (Exception ex) {}
				if (fileLength != 0) { // If we know content size, add 'go to end' bookmark
					addBookmark(new Bookmark(Integer.MAX_VALUE, Locale.END));
				}
			}
		} catch (Exception rse) {}
	}

	// Close settings record store
	private void closeStore()
	{
		if (store != null) {
			try { 
				store.closeRecordStore(); 
				store = null;
			} catch(Exception x) {}
		}            
	}

	// Constructor
	public BookReader() 
	{
		// Try to fetch book size from application properties
		// If application property book.size is not specified in JAD or JAR file
		// then try to open "config" file. If it is present and contains book
		// size value, then use it. Otherwise let's assume that we do not know size 
		// of the book. 
		String lengthProp = getAppProperty("book.size");
        System.out.println("Book size "+lengthProp);
		if (lengthProp != null) {
			fileLength = Integer.parseInt(lengthProp);
		} else {
			try {
				DataInputStream in = new DataInputStream(getClass().getResourceAsStream("config"));
				fileLength = in.readInt();
				in.close();
			} catch (Exception ex) {}
		}
		calendar = Calendar.getInstance();
		buf = new byte[BUF_SIZE]; // allocate I/O buffer
		rewind(); // open input stream
		fillBuffer(); // read first portion of file to the buffer
		bookmarks = new Vector(); // initialize bookmarks vector
		openStore(); // open settings record store
	}
	
	String getTime()
	{
		calendar.setTime(new Date());
		int hour = calendar.get(Calendar.HOUR);
		if (calendar.get(Calendar.AM_PM) == Calendar.PM && hour < 12) {
			hour += 12;
		}
		String h = "0" + hour;
		String m = "0" + calendar.get(Calendar.MINUTE);
		return h.substring(h.length()-2) + ':' + m.substring(m.length()-2);
	}
		
	// Fill I/O buffer with next portion of data
	private void fillBuffer()
	{
		int readed = 0;
		try { 
			int rc;
			while (readed < buf.length
				&& (rc = in.read(buf, readed, buf.length - readed)) > 0) {
				readed += rc;
			}
		} catch(IOException x) {}
		// if book size is not known then we can use buffer boundaries to detect
		// end of the book
		if (readed >= 0 && readed < BUF_SIZE) {
			buf[readed] = 0x00; 
		}
	}

	// Move forward to the specified position in book
	private boolean moveTo(int pos) 
	{
		int move = (pos <= BUF_SIZE/2) ? 0 : pos - BUF_SIZE/2;

		if (pos < bufPos) { // move backward
			rewind();
		} else {
			bufPos += BUF_SIZE; 
			move -= bufPos;
		}        
		if (move > 0) { // move forward
			long n = 0;
			try { 
				n = in.skip(move);                
			} catch (IOException x) {}
			if (n < move) { 
				return false;
			}
			bufPos += move;
		}
		fillBuffer();
		return true;
	}
	
	// Switch to the beginning of the book
	private void rewind() 
	{
		bufPos = 0;
		if (in != null) {
			try { 
				in.close();
			} catch (IOException x) {}
		}
		in = getClass().getResourceAsStream(BOOK);
	}

	// Get character at the specified position in book
	public char getChar(int pos) 
	{					
		if (pos < bufPos) {
			if (!moveTo(pos)) { 
				return (char)0;
			}
		} else if (pos >= bufPos + BUF_SIZE) {		
			if (pos == bufPos + BUF_SIZE) {
				if (!moveForward()) { 
					return (char)0;
				}
			} else if (!moveTo(pos)) {
				return (char)0;
			}
		}
		return Locale.getChar(buf[pos-bufPos]);
	}
		
	// Advance to the next buffer
	private boolean moveForward() 
	{
		System.arraycopy(buf, BUF_SIZE/2, buf, 0, BUF_SIZE/2);
		bufPos += BUF_SIZE/2;
		// fill second part of input buffer
		int readed = 0;
		try { 
			int n;
			while (readed < BUF_SIZE/2) {
				n = in.read(buf, BUF_SIZE/2+readed, BUF_SIZE/2-readed);
				if (n <= 0) {
					if (readed == 0) {
						buf[BUF_SIZE/2] = 0x00; // the end of the book
						return false;
					}
					break;
				}
				readed += n;
			}
		} catch(IOException x) {}
		if (readed < BUF_SIZE/2) {
			buf[BUF_SIZE/2+readed] = 0x00;
		}
		return true;
	}

	// Display popup alert disturbing
	public void error(String s, Displayable nextScreen) 
	{
		Alert alert = new Alert(Locale.ERROR, s, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert, nextScreen);
	}

	protected void startApp() 
	{
		Display.getDisplay(this).setCurrent(new ReaderCanvas(this));
	}

	protected void pauseApp() 
	{		
		saveCurrentPosition();
	}
	protected void destroyApp(boolean unconditional) 
	{
		saveCurrentPosition();
		closeStore();
	}
	public void quit() 
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
