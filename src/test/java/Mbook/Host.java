package Mbook;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator's Headless mode starts the MIDlet once for the whole run,
 * on an in-memory record store, and the tests act on its screens as a reader would.
 */
class Host {
    static BookReader reader;
    static ReaderCanvas canvas;

    /** The page on show, with the reader's first-run settings and at the book's start. */
    static ReaderCanvas home() throws InterruptedException {
        if (reader == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Mbook.BookReader"});
            reader = (BookReader) MIDletBridge.getCurrentMIDlet();
            canvas = shown(ReaderCanvas.class);
        }
        reader.currPagePos = 0;
        reader.font = 0;
        reader.overlap = BookReader.DEFAULT_OVERLAP;
        reader.flags = 5;
        canvas.initialized = false;
        canvas.prevPageChar = '\n';
        canvas.searchPos = -1;
        Display.getDisplay(reader).setCurrent(canvas);
        return page();
    }

    /** A restart: a new MIDlet opens the same record store and shows its page. */
    static void relaunch() throws InterruptedException {
        reader = new BookReader();
        reader.startApp();
        canvas = shown(ReaderCanvas.class);
    }

    /** The screen on show once it is of the given type; setCurrent takes effect a moment later. */
    static <T> T shown(Class<T> type) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 300; i++) {
            d = Display.getDisplay(reader).getCurrent();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(10);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown but " + d);
    }

    /** The page on show, laid out anew. */
    static ReaderCanvas page() throws InterruptedException {
        ReaderCanvas c = shown(ReaderCanvas.class);
        draw(c);
        return c;
    }

    static Image draw(ReaderCanvas c) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(img.getGraphics());
        return img;
    }

    /** A key pressed and released on the page, and the page laid out again. */
    static void key(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        draw(canvas);
    }

    static void choose(Command command, Displayable screen) {
        ((CommandListener) screen).commandAction(command, screen);
    }

    static void select(List list, int i) {
        list.setSelectedIndex(i, true);
        choose(List.SELECT_COMMAND, list);
    }

    /** The reader's answer to an alert: it goes on to the screen given with it. */
    static void dismiss(Alert alert) {
        MIDletBridge.getMIDletAccess(reader).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
    }

    /** The shipped book's bytes, as the resource holds them. */
    static byte[] book() throws java.io.IOException {
        java.io.InputStream in = Host.class.getResourceAsStream("book.txt");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** The main menu, opened with '#' on the page. */
    static Menu menu() throws InterruptedException {
        key(javax.microedition.lcdui.Canvas.KEY_POUND);
        return shown(Menu.class);
    }
}
