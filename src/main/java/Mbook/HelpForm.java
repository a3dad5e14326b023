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

	HelpForm(ReaderCanvas canvas, Displayable parent)
	{
		super("Подсказка");
		this.canvas = canvas;
		this.parent = parent;
		addCommand(BookReader.BACK_CMD);
		append("Управляющие клавиши:\n"+
				"вниз:экран вперёд\n"+
				"вправо:строку вперёд\n"+
				"влево:строку назад\n"+
				"вверх:экран назад\n"+
				"*  повторить поиск\n"+
				"#  главное меню\n"+
				"0  закладки\n"+
				"1-9 на N строк вперёд\n");
		setCommandListener(this);
		Display.getDisplay(canvas.reader).setCurrent(this);
	}
	public void commandAction(Command command, Displayable disp)
	{
		Display.getDisplay(canvas.reader).setCurrent(parent);
	}
}
