/*
 * Tests the screens reached from the page: search with its '*' repeat and miss alert, the six-row
 * main menu, help, and the clock alert. Each test starts from Host.home, which clears searchPos.
 * The search helper opens the menu's second row, types a pattern and sends SEARCH.
 */
package Mbook;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** Search, the main menu, help and the clock. */
public class ScreensTest {
    @Before
    public void start() throws InterruptedException {
        Host.home();
    }

    SearchForm search(String pattern) throws InterruptedException {
        Host.select(Host.menu(), 1);
        SearchForm form = Host.shown(SearchForm.class);
        form.pattern.setString(pattern);
        Host.choose(BookReader.SEARCH_CMD, form);
        return form;
    }

    @Test
    public void searchMovesToEachMatchAndReportsAMiss() throws Exception {
        // The book is decoded and lower-cased, so its offsets can be compared with a search typed
        // in upper case.
        String book = new String(Host.book(), "windows-1251").toLowerCase();
        search("ПОПЛАВ");
        int first = book.indexOf("поплав");
        assertEquals(first, Host.page().linePos[0]);
        // A blank pattern is ignored: the form stays, and '*' still repeats the search before it.
        SearchForm form = search("  ");
        // Allows time for a screen change that must not happen, before checking that the form is
        // still shown.
        Thread.sleep(100);
        assertSame(form, Host.shown(SearchForm.class));
        Host.choose(BookReader.BACK_CMD, form);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        // '*' repeats the last pattern from just after the current match.
        Host.key(Canvas.KEY_STAR);
        assertEquals(book.indexOf("поплав", first + 1), Host.reader.currPagePos);
        // There is no third match, so a not-found alert appears, and dismissing it returns to the
        // page.
        Host.key(Canvas.KEY_STAR);
        Alert alert = Host.shown(Alert.class);
        assertEquals("Подстрока не найдена", alert.getString());
        Host.dismiss(alert);
        Host.shown(ReaderCanvas.class);
        // With no search left to repeat, '*' brings up the main menu instead.
        Host.key(Canvas.KEY_STAR);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        // A miss typed into the form returns to that same form once the alert is dismissed.
        form = search("жираф");
        Host.dismiss(Host.shown(Alert.class));
        assertSame(form, Host.shown(SearchForm.class));
    }

    @Test
    public void menuItemsOpenTheirScreensAndBackReturns() throws InterruptedException {
        // Menu rows 0 to 3 open these screens in order. Each screen's BACK returns to the menu,
        // whose BACK returns to the page.
        Class[] screens = {BookmarkList.class, SearchForm.class, SettingsForm.class, HelpForm.class};
        for (int i = 0; i < screens.length; i++) {
            Menu menu = Host.menu();
            assertEquals(6, menu.size());
            Host.select(menu, i);
            Host.choose(BookReader.BACK_CMD, (javax.microedition.lcdui.Displayable) Host.shown(screens[i]));
            Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
            Host.shown(ReaderCanvas.class);
        }
        Host.key(Canvas.KEY_STAR);
        Host.choose(BookReader.BACK_CMD, Host.shown(Menu.class));
        Host.shown(ReaderCanvas.class);
    }

    @Test
    public void helpListsTheKeys() throws InterruptedException {
        Menu menu = Host.menu();
        Host.select(menu, 3);
        HelpForm help = Host.shown(HelpForm.class);
        // The first item of the help form holds the key list.
        String keys = ((StringItem) help.get(0)).getText();
        assertTrue(keys.contains("#  главное меню"));
        assertTrue(keys.contains("0  закладки"));
        Host.choose(BookReader.BACK_CMD, help);
        assertSame(menu, Host.shown(Menu.class));
    }

    @Test
    public void clockShowsTheTimeThenThePage() throws InterruptedException {
        // The time is read before and after the alert is shown, so a minute ticking over in
        // between does not fail the check.
        Calendar now = Calendar.getInstance();
        Host.select(Host.menu(), 4);
        Alert clock = Host.shown(Alert.class);
        String expected = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        now = Calendar.getInstance();
        String after = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(clock.getString(), clock.getString().equals(expected) || clock.getString().equals(after));
        Host.dismiss(clock);
        Host.shown(ReaderCanvas.class);
    }
}
