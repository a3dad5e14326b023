/*
 * Form that renames an existing bookmark chosen by its index, which is the same in the reader's
 * vector and in the list screen. It shows itself when constructed.
 */
package Mbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Edit bookmark form
public class EditBookmarkForm extends Form implements CommandListener
{
	int index;
	TextField name;
	Bookmark bm;
	ReaderCanvas canvas;
	BookmarkList list;

	EditBookmarkForm(ReaderCanvas canvas, BookmarkList list, int i)
	{
		super(Locale.EDIT_BOOKMARK);
		this.canvas = canvas;
		this.list = list;
		this.index = i;

		addCommand(BookReader.RENAME_CMD);
		addCommand(BookReader.BACK_CMD);

		bm = (Bookmark)canvas.reader.bookmarks.elementAt(i);

		name = new TextField(Locale.NAME, bm.name, ReaderCanvas.MAX_BOOKMARK_LENGTH, TextField.ANY);
		append(name);

		setCommandListener(this);
		Display.getDisplay(canvas.reader).setCurrent(this);
	}
	public void commandAction(Command command, Displayable disp) {
		if (command == BookReader.RENAME_CMD)
		{
			String bookmarkName = name.getString().trim();

			// A name that is empty after trimming is refused, and the alert returns to this form.
			if (bookmarkName.length() == 0)
			{
				canvas.reader.error(Locale.EMPTY_NAME, this);
				return;
			}

			// The vector holds this same object, so changing the name here changes it there too.
			// The position does not change, so the sorted order still holds, and updateBookmark
			// rewrites the bookmark's record by its id.
			bm.name = bookmarkName;
			canvas.reader.updateBookmark(bm);
			list.set(index, bookmarkName, null);
		}
		Display.getDisplay(canvas.reader).setCurrent(list);
	}
}
