/*
 * Shows the help text with a single Back command, and any command returns to the parent screen.
 */
package Mbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Help form
public class HelpForm extends Form implements CommandListener
{
	ReaderCanvas canvas;
	Displayable parent;

	/**
	 * The form makes itself current as soon as it is built, so callers only need to construct it.
	 */
	HelpForm(ReaderCanvas canvas, Displayable parent)
	{
		super(Locale.HELP);
		this.canvas = canvas;
		this.parent = parent;
		addCommand(BookReader.BACK_CMD);
		append(Locale.HELP_TEXT);
		setCommandListener(this);
		Display.getDisplay(canvas.reader).setCurrent(this);
	}
	public void commandAction(Command command, Displayable disp)
	{
		Display.getDisplay(canvas.reader).setCurrent(parent);
	}
}
