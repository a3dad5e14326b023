/*
 * Form that asks for a search string and, on success, moves the reading canvas to the first match
 * in the file. It stores the pattern and the match position on the canvas, which lets the * key
 * repeat the search from there. Back returns to whichever screen opened the form.
 */
package Mbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SearchForm extends Form implements CommandListener {

    ReaderCanvas canvas;
    TextField pattern;
    Displayable parent;

    SearchForm(ReaderCanvas c, Displayable d) {
        super(Locale.SEARCH);
        canvas = c;
        parent = d;
        addCommand(BookReader.SEARCH_CMD);
        addCommand(BookReader.BACK_CMD);
        // Prefilled with the last successful pattern, or empty when it is null; the field takes up
        // to 64 chars with no input constraint.
        pattern = new TextField(Locale.SEARCH, canvas.searchPattern, MAX_SEARCH_PATTERN_LENGTH, 0);
        append(pattern);
        setCommandListener(this);
        Display.getDisplay(canvas.reader).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == BookReader.SEARCH_CMD) {
            String s = pattern.getString().trim();
            // A blank entry does nothing, and the form stays on screen.
            if (s.length() == 0) {
                return;
            }
            // Every search from this form starts at the beginning of the file.
            int pos = canvas.reader.search(0, s);
            if (pos < 0) {
                // When nothing is found, an error is shown over this form, and the previous
                // pattern and position are kept.
                canvas.reader.error(Locale.NOT_FOUND, this);
                return;
            } else {
                canvas.searchPattern = s;
                canvas.searchPos = pos;
                canvas.setPosition(canvas.searchPos);
            }
            // Returns straight to the canvas, not to the menu that opened the form.
            Display.getDisplay(canvas.reader).setCurrent(canvas);
        } else { // Back
            Display.getDisplay(canvas.reader).setCurrent(parent);
        }
    }

    static final int MAX_SEARCH_PATTERN_LENGTH = 64;
}
