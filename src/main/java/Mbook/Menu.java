/*
 * Main menu screen, shown as soon as it is built. Picking an item opens the bookmark, search,
 * settings or help screen with this menu as their parent, shows the time in an alert, or quits.
 * The selected index is matched by position against items, so the switch and the array must stay
 * in the same order.
 */
package Mbook;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class Menu extends List implements CommandListener {
    ReaderCanvas canvas;

    Menu(ReaderCanvas canvas) {
        // items is static, so it is ready before this super call runs. An IMPLICIT list delivers a
        // selection to commandAction as the list's select command.
        super(Locale.MENU, List.IMPLICIT, items, null);
        this.canvas = canvas;
        addCommand(BookReader.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.reader).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == BookReader.BACK_CMD) {
            Display.getDisplay(canvas.reader).setCurrent(canvas);
        } else {
            // Any command other than BACK, including the implicit select command, acts on the
            // highlighted entry.
            switch (getSelectedIndex()) {
              case 0:
                new BookmarkList(canvas, this);
                break;
              case 1:
                new SearchForm(canvas, this);
                break;
              case 2:
                new SettingsForm(canvas, this);
                break;
              case 3:
                new HelpForm(canvas, this);
                break;
              case 4:
                Alert alert = new Alert(Locale.CLOCK,
                                        canvas.reader.getTime(),
                                        null, AlertType.INFO);
                // When dismissed, the alert returns to the reading canvas, not to this menu.
                Display.getDisplay(canvas.reader).setCurrent(alert, canvas);
                break;
              case 5:
                canvas.reader.quit();
                break;
            }
        }
    }

    static String[] items = {
        Locale.BOOKMARKS,
        Locale.SEARCH,
        Locale.SETTINGS,
        Locale.HELP,
        Locale.CLOCK,
        Locale.QUIT,
    };
}
