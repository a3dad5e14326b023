/*
 * Bookmark screen whose rows are appended in the order of the reader's bookmark vector, so row i
 * and vector element i are the same bookmark. Its commands open the add and rename forms, remove a
 * bookmark, or move the canvas to one.
 */
package Mbook;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Bookmark list screen
public class BookmarkList extends List implements CommandListener
{
	ReaderCanvas canvas;
	Displayable parent;

	BookmarkList(ReaderCanvas canvas, Displayable parent)
	{
		super(Locale.BOOKMARKS, List.IMPLICIT);
		this.canvas = canvas;
		this.parent = parent;

		addCommand(BookReader.ADD_CMD);
		addCommand(BookReader.RENAME_CMD);
		addCommand(BookReader.REMOVE_CMD);
		addCommand(BookReader.GOTO_CMD);
		addCommand(BookReader.BACK_CMD);

		Vector bookmarks = canvas.reader.bookmarks;
		for (int i = 0, n = bookmarks.size(); i < n; i++) {
			append(((Bookmark)bookmarks.elementAt(i)).name, null);
		}
		setCommandListener(this);
		Display.getDisplay(canvas.reader).setCurrent(this);
	}
	
	public void commandAction(Command command, Displayable disp) {
		int i = getSelectedIndex();
		if (command == BookReader.BACK_CMD) {
			Display.getDisplay(canvas.reader).setCurrent(parent);
		} else if (command == BookReader.ADD_CMD) {
			new AddBookmarkForm(canvas, this);
		} else if (i < 0) { // the list is empty
			return;
		} else if (command == BookReader.RENAME_CMD) {
			new EditBookmarkForm(canvas, this, i);
		} else if (command == BookReader.REMOVE_CMD) {
			// The stored record and the vector entry are removed before the row, which keeps the
			// two indexes in step.
			canvas.reader.removeBookmark(i);
			delete(i);
		} else {
			canvas.setPosition(((Bookmark)canvas.reader.bookmarks.elementAt(i)).pos);
			Display.getDisplay(canvas.reader).setCurrent(canvas);
		}
	}	
}
