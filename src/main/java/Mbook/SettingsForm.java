/*
 * Builds a settings screen from the reader's current font, overlap and flag bits, shows it at
 * once, and on Save writes the edited values back into the reader. The constructor reads
 * canvas.reader fields to preselect each control. commandAction turns the selections back into a
 * font index, an overlap value and a rebuilt flags bitmask, then returns to the parent screen
 * whichever command was chosen.
 */
package Mbook;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class SettingsForm extends Form implements CommandListener {
    Displayable parent;
    ReaderCanvas canvas;
    ChoiceGroup font;
    ChoiceGroup slider;
    ChoiceGroup info;
    ChoiceGroup background;
    Gauge overlap;
    /**
     * Upper bound of the interactive overlap gauge, so a saved overlap lies in 0..4.
     */
    static final int MAX_OVERLAP = 4;

    static final int SMALL_FONT = 0;
    static final int MEDIUM_FONT = 1;
    static final int LARGE_FONT = 2;

    /**
     * Distinct single-bit masks packed into reader.flags; for example, a horizontal slider plus
     * the clock is stored as 1|4 = 5.
     */
    static final int SLIDER_HORIZONTAL = 1;
    static final int SLIDER_VERTICAL = 2;
    static final int SHOW_CLOCK = 4;
    static final int INVERSE = 8;

    static String[] fontName = { 
        "\u043c\u0435\u043b\u043a\u0438\u0439",
        "\u0441\u0440\u0435\u0434\u043d\u0438\u0439",
        "\u043a\u0440\u0443\u043f\u043d\u044b\u0439",
        "custom"
    };
    static String[] sliderType = { 
        "\u0433\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u044c\u043d\u044b\u0439",
        "\u0432\u0435\u0440\u0442\u0438\u043a\u0430\u043b\u044c\u043d\u044b\u0439"
    };
    static String[] backgroundType = {
        "\u0431\u0435\u043b\u044b\u0439",
        "\u0447\u0451\u0440\u043d\u044b\u0439"
    };
        
    static String[] infoType = {
        "\u0412\u0440\u0435\u043c\u044f",
    };
        
    
    SettingsForm(ReaderCanvas canvas, Displayable parent) {
        super("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
        this.canvas = canvas;
        this.parent = parent;
        font = new ChoiceGroup("\u0424\u043e\u043d\u0442", Choice.EXCLUSIVE, fontName, null);
        // reader.font must be 0..3, the indices of fontName, or the ChoiceGroup rejects it.
        font.setSelectedIndex(canvas.reader.font, true);
        slider = new ChoiceGroup("\u0421\u043b\u0430\u0439\u0434\u0435\u0440", Choice.MULTIPLE, sliderType, null);
        slider.setSelectedFlags(new boolean[]{
                (canvas.reader.flags & SLIDER_HORIZONTAL) != 0,
                (canvas.reader.flags & SLIDER_VERTICAL) != 0
            });
        info = new ChoiceGroup("\u041f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c", Choice.MULTIPLE, infoType, null); 
        info.setSelectedFlags(new boolean[]{
                (canvas.reader.flags & SHOW_CLOCK) != 0,
            });
        background = new ChoiceGroup("\u0424\u043e\u043d", Choice.EXCLUSIVE, backgroundType, null);
        // Index 1 of the exclusive background group stands for the INVERSE bit being set.
        background.setSelectedIndex((canvas.reader.flags & INVERSE) == 0 ? 0 : 1, true);
        overlap = new Gauge("\u041f\u0435\u0440\u0435\u043a\u0440\u044b\u0442\u0438\u0435", true, MAX_OVERLAP, canvas.reader.overlap);
        this.append(font);
        this.append(overlap);
        this.append(slider);
        this.append(info);
        this.append(background);
        
        this.addCommand(BookReader.SAVE_CMD);
        this.addCommand(BookReader.BACK_CMD);
        this.setCommandListener(this);
        // Constructing the form also makes it the current screen, so callers need not display it
        // themselves.
        Display.getDisplay(canvas.reader)
            .setCurrent(this);        
    }

    public void commandAction(Command c, Displayable d) {
        if (c == BookReader.SAVE_CMD) {
            canvas.reader.font = font.getSelectedIndex();
            canvas.reader.overlap = overlap.getValue();
            // Flags are rebuilt from zero, so any bit that no control below sets is dropped on
            // save.
            canvas.reader.flags = 0;
            boolean[] flags;
            // Each array is sized from its label array so it matches the group's element count, as
            // getSelectedFlags requires.
            flags = new boolean[sliderType.length];
            slider.getSelectedFlags(flags);
            if (flags[0]) { 
                canvas.reader.flags |= SLIDER_HORIZONTAL;
            }
            if (flags[1]) { 
                canvas.reader.flags |= SLIDER_VERTICAL;
            }
            flags = new boolean[infoType.length];
            info.getSelectedFlags(flags);
            if (flags[0]) { 
                canvas.reader.flags |= SHOW_CLOCK;
            }
            flags = new boolean[backgroundType.length];
            // With font index 3, the last fontName entry, choosing the second background still
            // saves no INVERSE bit.
            background.getSelectedFlags(flags);
            // inverse background only applies to the built-in fonts
            if (flags[1] && canvas.reader.font <= LARGE_FONT) { 
                canvas.reader.flags |= INVERSE;
            }
            // Only Save reaches this; any other command, such as Back, leaves the reader fields
            // and this flag untouched and just returns to the parent.
            canvas.initialized = false;
        }
        Display.getDisplay(canvas.reader)
            .setCurrent(parent);
    }
}
