/*
 * Drives the bookmark list the way a reader would, using Host's one emulated MIDlet. Before each
 * test, open returns to the page and presses 0 to show the list. The MIDlet and its in-memory
 * record store last for the whole run, so each test undoes its change before it ends: the added
 * bookmark is removed, the old name is stored again, and the removed bookmarks are added back.
 * stored re-reads a record so a check sees what was persisted, not the object held in memory.
 */
package Mbook;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Before;
import org.junit.Test;

/** The bookmarks list: goto, add, rename and remove, each kept in the record store. */
public class BookmarksTest {
    BookmarkList list;

    @Before
    public void open() throws InterruptedException {
        Host.home();
        Host.key(Canvas.KEY_NUM0);
        list = Host.shown(BookmarkList.class);
    }

    /**
     * Builds a fresh Bookmark from the record under the same id. When that record has been
     * deleted, getRecord throws InvalidRecordIDException, and the remove test relies on this.
     */
    Bookmark stored(Bookmark bm) throws Exception {
        return new Bookmark(bm.id, Host.reader.store.getRecord(bm.id));
    }

    /** An empty name gives the error alert; the name given then is taken, back on the list. */
    static void name(Displayable form, TextField field, Command command, String name) throws InterruptedException {
        // A lone space brings up the empty-name alert, so a blank name counts as empty, not only a
        // zero-length one.
        field.setString(" ");
        Host.choose(command, form);
        assertEquals("Имя закладки не может быть пустым", Host.shown(Alert.class).getString());
        field.setString(name);
        Host.choose(command, form);
        // The list has to come back within shown's wait of about 3 s, or the helper fails.
        Host.shown(BookmarkList.class);
    }

    @Test
    public void listHoldsTheBooksBookmarksInOrderAndGoesToThem() throws Exception {
        // The list rows follow reader.bookmarks one to one, so the row count and the vector size
        // match.
        assertEquals(Host.reader.bookmarks.size(), list.size());
        assertEquals("В начало", list.getString(0));
        assertEquals("Глава 1. Остров", list.getString(1));
        assertEquals("Глава 2. Письмо", list.getString(2));
        assertEquals("Глава 3. Течения", list.getString(3));
        assertEquals("В конец", list.getString(list.size() - 1));

        Host.select(list, 2);
        // Selecting row 2 moves the page so its first line starts at offset 2807, where the second
        // chapter's bookmark points.
        assertEquals(2807, Host.page().linePos[0]);
        Host.key(Canvas.KEY_NUM0);
        list = Host.shown(BookmarkList.class);
        Host.select(list, list.size() - 1);
        ReaderCanvas page = Host.page();
        // The end bookmark shows only the book's tail, at most half a screen plus one line. The
        // position after the last line is fileLength + 1.
        assertTrue(page.nLines <= page.screenLines / 2 + 1);
        assertEquals(Host.reader.fileLength + 1, page.linePos[page.nLines]);

        Host.key(Canvas.KEY_NUM0);
        Host.choose(BookReader.BACK_CMD, Host.shown(BookmarkList.class));
        Host.shown(ReaderCanvas.class);
    }

    @Test
    public void addTakesTheDefaultNameRefusesAnEmptyOneAndStoresIt() throws Exception {
        // The position is set and the page drawn before Add, so defaultBookmark describes the page
        // at 2000. The form offers it as the name.
        Host.reader.currPagePos = 2000;
        Host.draw(Host.canvas);
        Host.choose(BookReader.ADD_CMD, list);
        AddBookmarkForm form = Host.shown(AddBookmarkForm.class);
        assertEquals(Host.canvas.defaultBookmark, form.name.getString());
        name(form, form.name, BookReader.ADD_CMD, "Письмо близко");
        // Bookmarks stay sorted by position. So the new one at 2000 lands between the first
        // chapter and the second (2807), and the rows around it are checked.
        int i = 0;
        while (!list.getString(i).equals("Письмо близко")) {
            i++;
        }
        assertEquals("Глава 1. Остров", list.getString(i - 1));
        assertEquals("Глава 2. Письмо", list.getString(i + 1));
        Bookmark bm = stored((Bookmark) Host.reader.bookmarks.elementAt(i));
        assertEquals("Письмо близко", bm.name);
        assertEquals(2000, bm.pos);
        // Removing it leaves the shared list as the other tests expect to find it.
        Host.reader.removeBookmark(i);
    }

    @Test
    public void renameRefusesAnEmptyNameAndStoresTheNewOne() throws Exception {
        // Row 1 is the first chapter's bookmark.
        list.setSelectedIndex(1, true);
        Host.choose(BookReader.RENAME_CMD, list);
        EditBookmarkForm form = Host.shown(EditBookmarkForm.class);
        name(form, form.name, BookReader.RENAME_CMD, "Остров");
        assertEquals("Остров", list.getString(1));
        assertEquals("Остров", stored((Bookmark) Host.reader.bookmarks.elementAt(1)).name);
        // The old name goes back in memory and in the store, because both outlive this test.
        form.bm.name = "Глава 1. Остров";
        Host.reader.updateBookmark(form.bm);
    }

    @Test
    public void removeTakesItOutOfTheListAndTheStore() throws Exception {
        // The last row is the end bookmark, which is re-added at Integer.MAX_VALUE below.
        Bookmark bm = (Bookmark) Host.reader.bookmarks.elementAt(list.size() - 1);
        list.setSelectedIndex(list.size() - 1, true);
        Host.choose(BookReader.REMOVE_CMD, list);
        assertEquals(Host.reader.bookmarks.size(), list.size());
        assertFalse(Host.reader.bookmarks.contains(bm));
        assertFalse("В конец".equals(list.getString(list.size() - 1)));
        try {
            stored(bm);
            fail("the removed bookmark is still stored");
        } catch (InvalidRecordIDException expected) {
        }
        // With all removed nothing is selected, and Goto, Rename and Remove leave the list be.
        Vector rest = (Vector) Host.reader.bookmarks.clone();
        while (list.size() > 0) {
            // The loop ends only because each Remove takes a row while any are left.
            Host.choose(BookReader.REMOVE_CMD, list);
        }
        // With an empty list nothing is selected, so these three commands have no row to act on.
        Host.choose(BookReader.GOTO_CMD, list);
        Host.choose(BookReader.RENAME_CMD, list);
        Host.choose(BookReader.REMOVE_CMD, list);
        // assertSame checks that the very same list object is still current.
        assertSame(list, Host.shown(BookmarkList.class));
        for (int i = 0; i < rest.size(); i++) {
            Host.reader.addBookmark((Bookmark) rest.elementAt(i));
        }
        // The end bookmark is re-added with the largest int as its position, so it sorts last
        // again.
        Host.reader.addBookmark(new Bookmark(Integer.MAX_VALUE, "В конец"));
    }
}
