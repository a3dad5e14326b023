/*
 * Form that names a new bookmark for the reader's current page position. The name field starts
 * with the canvas's default name, and the form shows itself as soon as it is built.
 */
package Mbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Add new bookmark form
public class AddBookmarkForm extends Form implements CommandListener
{
	TextField name;
	ReaderCanvas canvas;
	BookmarkList list;

	AddBookmarkForm(ReaderCanvas canvas, BookmarkList list)
	{
		super(Locale.NEW_BOOKMARK);
		this.canvas = canvas;
		this.list = list;

		addCommand(BookReader.ADD_CMD);
		addCommand(BookReader.BACK_CMD);

		name = new TextField(Locale.NAME, canvas.defaultBookmark, ReaderCanvas.MAX_BOOKMARK_LENGTH, TextField.ANY);
		append(name);

		setCommandListener(this);
		Display.getDisplay(canvas.reader).setCurrent(this);
	}
	public void commandAction(Command command, Displayable disp) {
		if (command == BookReader.ADD_CMD)
		{
			String bookmarkName = name.getString().trim();

			// A name that is empty after trimming is refused, and the error alert returns to this
			// form so the text can be corrected.
			if (bookmarkName.length() == 0)
			{
				canvas.reader.error(Locale.EMPTY_NAME, this);
				return;
			}

			// addBookmark returns the index where the position-sorted vector placed the bookmark,
			// so inserting the row there keeps the list and the vector aligned.
			int pos = canvas.reader.addBookmark(new Bookmark(canvas.reader.currPagePos, bookmarkName));
			list.insert(pos, bookmarkName, null);
		}
		Display.getDisplay(canvas.reader).setCurrent(list);
	}
}
