/*
 * Tests the reading page through Host. Each test starts from Host.home, which resets the position,
 * font, overlap and flags, so a test may change them freely. Keys go through Host.key, and each
 * draw on an off-screen image lays out the lines. Checks read the reader's currPagePos, font,
 * overlap and flags, and the canvas's linePos, nLines and screenLines. Tests that quit or restart
 * the MIDlet relaunch it, so later tests still find one running.
 */
package Mbook;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The page: start, paging, keeping, settings, sliders and quit. */
public class ReaderTest {
    ReaderCanvas page;

    @Before
    public void start() throws InterruptedException {
        page = Host.home();
    }

    @Test
    public void startShowsTheBooksFirstLines() {
        // title, blank line, then the first chapter's heading where its bookmark points
        assertEquals(0, page.linePos[0]);
        // The second line starts just after the title and its newline, so its offset is the
        // title's length plus one.
        assertEquals("Смотритель северного маяка\n".length(), page.linePos[1]);
        assertEquals(((Bookmark) Host.reader.bookmarks.elementAt(1)).pos, page.linePos[2]);
        // At the book's start the page is full, so nLines equals screenLines. The default bookmark
        // name here is the title's first word.
        assertEquals(page.screenLines, page.nLines);
        assertEquals("Смотритель", page.defaultBookmark);
    }

    @Test
    public void keysPageThroughTheBookAndStopAtItsEnd() throws InterruptedException {
        // Copied, because each draw lays out linePos again.
        int[] lines = page.linePos.clone();
        Host.key(page.getKeyCode(Canvas.DOWN));
        // DOWN turns a whole page: the new position is the offset of the first line not shown,
        // lines[screenLines].
        assertEquals(lines[page.screenLines], Host.reader.currPagePos);
        Host.key(page.getKeyCode(Canvas.UP));
        // UP goes back. Because of the overlap, only the direction is checked, not the exact
        // offset.
        assertTrue(Host.reader.currPagePos < lines[page.screenLines]);
        Host.reader.currPagePos = 0;
        Host.draw(page);
        // RIGHT moves one line and 3 moves three, so from next[0] the page reaches next[3]. LEFT
        // then steps back one line to next[2].
        Host.key(page.getKeyCode(Canvas.RIGHT));
        assertEquals(lines[1], Host.reader.currPagePos);
        int[] next = page.linePos.clone();
        Host.key(Canvas.KEY_NUM3);
        assertEquals(next[3], Host.reader.currPagePos);
        Host.key(page.getKeyCode(Canvas.LEFT));
        assertEquals(next[2], Host.reader.currPagePos);

        // Pages forward until a page is no longer full, which marks the end. The cap of 100 keeps
        // the loop finite.
        for (int i = 0; i < 100 && page.nLines == page.screenLines; i++) {
            Host.key(page.getKeyCode(Canvas.DOWN));
        }
        int last = Host.reader.currPagePos;
        assertTrue(page.nLines < page.screenLines);
        // On the last page DOWN leaves the position unchanged.
        Host.key(page.getKeyCode(Canvas.DOWN));
        assertEquals(last, Host.reader.currPagePos);
    }

    /** The phone draws the page as it moves. */
    static void drawFor(ReaderCanvas page, int millis) throws InterruptedException {
        // Draws every 20 ms for the given time, so 1500 ms gives 75 draws.
        for (int t = 0; t < millis; t += 20) {
            Host.draw(page);
            Thread.sleep(20);
        }
    }

    @Test
    public void heldKeyRepeatsAndATapActsOnce() throws InterruptedException {
        int key = page.getKeyCode(Canvas.RIGHT);
        page.keyPressed(key);
        // Holding RIGHT for 1.5 s has to carry the page past its second line, showing that the key
        // repeats. The 400 ms after release must add no movement.
        drawFor(page, 1500);
        page.keyReleased(key);
        int held = Host.reader.currPagePos;
        drawFor(page, 400);
        assertEquals(held, Host.reader.currPagePos);
        Host.reader.currPagePos = 0;
        Host.draw(page);
        int oneLine = page.linePos[1];
        assertTrue(held > page.linePos[2]);
        // A quick press and release moves exactly one line, to the offset of the page's second
        // line.
        page.keyPressed(key);
        page.keyReleased(key);
        drawFor(page, 400);
        assertEquals(oneLine, Host.reader.currPagePos);
    }

    @Test
    public void positionAndSettingsSurviveARestart() throws InterruptedException {
        // quit writes the state, and relaunch starts a new BookReader on the same in-memory store.
        // The bookmarks, position, overlap and flags must match what was there before.
        Host.key(page.getKeyCode(Canvas.DOWN));
        int pos = Host.reader.currPagePos;
        Host.reader.overlap = 3;
        String bookmarks = names();
        Host.reader.quit();
        Host.relaunch();
        assertEquals(bookmarks, names());
        assertEquals(pos, Host.reader.currPagePos);
        assertEquals(3, Host.reader.overlap);
        assertEquals(5, Host.reader.flags);
    }

    /**
     * Joins each bookmark as name@pos; in list order, so one string equality compares the whole
     * list.
     */
    static String names() {
        String names = "";
        for (int i = 0; i < Host.reader.bookmarks.size(); i++) {
            Bookmark bm = (Bookmark) Host.reader.bookmarks.elementAt(i);
            names += bm.name + "@" + bm.pos + ";";
        }
        return names;
    }

    SettingsForm settings() throws InterruptedException {
        // Row 2 of the main menu is the settings screen.
        Host.select(Host.menu(), 2);
        return Host.shown(SettingsForm.class);
    }

    @Test
    public void savedFontAndOverlapChangeThePageAndBackChangesNothing() throws InterruptedException {
        int smallLines = page.screenLines;
        SettingsForm form = settings();
        form.font.setSelectedIndex(SettingsForm.LARGE_FONT, true);
        form.overlap.setValue(0);
        // BACK discards the choices: the font stays 0 and the line count stays the same.
        Host.choose(BookReader.BACK_CMD, form);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        assertEquals(smallLines, Host.page().screenLines);
        assertEquals(0, Host.reader.font);

        form = settings();
        form.font.setSelectedIndex(SettingsForm.LARGE_FONT, true);
        form.overlap.setValue(0);
        // SAVE applies the choices. The large font fits fewer lines, and the page is still laid
        // out full.
        Host.choose(BookReader.SAVE_CMD, form);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        Host.page();
        assertEquals(SettingsForm.LARGE_FONT, Host.reader.font);
        assertEquals(0, Host.reader.overlap);
        assertTrue(page.screenLines < smallLines);
        assertEquals(page.screenLines, page.nLines);
    }

    @Test
    public void customFontLaysOutByItsPropsAndStrip() throws InterruptedException {
        SettingsForm form = settings();
        // Row 3 selects the image font. The checks then pin its height of 14, its space width and
        // some character widths.
        form.font.setSelectedIndex(3, true);
        Host.choose(BookReader.SAVE_CMD, form);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        Host.page();
        assertTrue(page.font instanceof ImageFont);
        assertEquals(14, page.font.getHeight());
        assertEquals(4, page.spaceWidth);
        assertEquals(7, page.font.charWidth('ж'));
        assertEquals(6, page.font.charWidth(','));
        assertEquals(7, page.font.charWidth('Ё'));
        ((ImageFont) page.font).loadFont(); // loaded again, it is the same font
        assertEquals(7, page.font.charWidth('ж'));
        // Each line advances by the font height minus the overlap, and screenLines is the canvas
        // height divided by that step.
        assertEquals(page.getHeight() / (14 - BookReader.DEFAULT_OVERLAP), page.screenLines);
        assertEquals(page.screenLines, page.nLines);
    }

    @Test
    public void slidersStandWhereTheBooksSizePutsThem() throws Exception {
        int size = Host.book().length;
        assertEquals(size, Host.reader.fileLength);

        // Both sliders are on with the position at half the book. initialized is cleared so the
        // next paint works out the screen geometry again.
        Host.reader.flags = SettingsForm.SLIDER_HORIZONTAL | SettingsForm.SLIDER_VERTICAL;
        Host.reader.currPagePos = size / 2;
        page.initialized = false;
        Image img = Host.draw(page);
        // At half the book the marker begins at the middle. So the pixel just right of or below
        // the middle shows the marker colour, and two pixels before it the bar colour. The
        // horizontal bar is on row screenHeight and the vertical bar on column screenWidth.
        int x = page.screenWidth / 2, y = page.screenHeight / 2;
        assertEquals(ReaderCanvas.SLIDER_POS_COLOR, pixel(img, x + 1, page.screenHeight));
        assertEquals(ReaderCanvas.SLIDER_COLOR, pixel(img, x - 2, page.screenHeight));
        assertEquals(ReaderCanvas.SLIDER_POS_COLOR, pixel(img, page.screenWidth, y + 1));
        assertEquals(ReaderCanvas.SLIDER_COLOR, pixel(img, page.screenWidth, y - 2));
    }

    /**
     * Reads one pixel and drops its alpha byte, so it compares with the 24-bit colour constants.
     */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void quitSavesThePositionAndEndsTheMidlet() throws Exception {
        Host.key(page.getKeyCode(Canvas.DOWN));
        int pos = Host.reader.currPagePos;
        BookReader quitting = Host.reader;
        // Row 5 of the menu quits. The store is then closed to null, and the MIDlet is no longer
        // the current one.
        Host.select(Host.menu(), 5);
        assertNull(quitting.store);
        assertNotSame(quitting, org.microemu.MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore(BookReader.STORE_NAME, false);
        // Record 1 holds the position as a big-endian int at POSITION_OFFS.
        assertEquals(pos, Converter.unpackInt(store.getRecord(1), BookReader.POSITION_OFFS));
        store.closeRecordStore();
        // Relaunched so that later tests have a running MIDlet.
        Host.relaunch();
    }
}
