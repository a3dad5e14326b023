/*
 * Lays out and draws pages of the book text and turns key presses into page moves. paint reads
 * chars from reader starting at currPagePos and builds each screen line in a StringBuffer. It
 * justifies or hyphenates lines that overflow and records each line's start in linePos and
 * linePrevChar. moveForward jumps using those records, so it depends on the last paint, while
 * moveBackward re-scans the text backward. keyAction runs from key release and from a timer task
 * while a key is held, and it is synchronized with paint because both share the position and line
 * tables.
 */
package Mbook;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ReaderCanvas extends FullCanvas {

    BookReader reader;

    int screenWidth, screenHeight;
    /**
     * nLines is how many lines the last paint filled; fewer than screenLines means the text ended
     * on that page.
     */
    int fontHeight, screenLines, nLines;
    /**
     * linePos[k] is the text position where line k of the last painted page starts;
     * linePos[nLines] holds the position just after the last line.
     */
    int[] linePos;
    /**
     * The char taken to come before the page start: '\n' makes leading spaces indentation, and ' '
     * means the page continues a wrapped line.
     */
    char prevPageChar;
    char[] linePrevChar;
    int spaceWidth;
    int hyphenWidth;
    IFont font;
    Font clockFont;
    Image imgBuf;
    /**
     * searchPattern and searchPos hold the last successful search; searchPos stays negative until
     * one succeeds, and the * key depends on that.
     */
    String searchPattern;
    int searchPos;
    /**
     * Recomputed by every paint from the first paragraph start on the page; it stays null if no
     * line on the page begins a paragraph.
     */
    String defaultBookmark;
    boolean initialized;

    static final int WHITE = 0xFFFFFF;
    static final int BLACK = 0;
    static final int SLIDER_COLOR = 0x8080FF;
    static final int SLIDER_POS_COLOR = 0xFF0000;
    static final int CLOCK_COLOR = 0x88FFFF;
    static final int MIN_SLIDER_LENGTH = 3;
    static final int MAX_BOOKMARK_LENGTH = 16;
    static final int REPEAT_DELAY = 1000;
    static final int REPEAT_PERIOD = 100;
    static final int INDENTATION = 3; // maximal number of leading spaces kept at a paragraph start

    Timer repeatTimer;
    RepeatTask repeatTask;

    /**
     * Timer task that re-sends one key code to keyAction; keyPressed schedules it and keyReleased
     * cancels it.
     */
    class RepeatTask extends TimerTask {
	int keyCode;

        RepeatTask(int keyCode) {
          this.keyCode = keyCode;
	}
	public void run() {
	  keyAction(keyCode);
	}
    }

    ReaderCanvas(BookReader bookReader) {
        reader = bookReader;
        prevPageChar = '\n';
        searchPos = -1;
        initialized = false;
        repeatTimer = new Timer();
        clockFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    void resetFont() {
        // The built-in sizes map to system fonts; any other setting loads an image font by name
        // from the fonts/ folder.
        switch (reader.font) {
          case SettingsForm.SMALL_FONT:
            font = new SystemFontWrapper(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            break;
          case SettingsForm.MEDIUM_FONT:
            font = new SystemFontWrapper(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            break;
          case SettingsForm.LARGE_FONT:
            font = new SystemFontWrapper(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            break;
          default:
            font = new ImageFont("fonts/" + SettingsForm.fontName[reader.font]);
            break;
        }
        // Overlap shrinks the line pitch so that adjacent lines share pixel rows.
        fontHeight = font.getHeight() - reader.overlap;
        spaceWidth = font.charWidth(' ');
        hyphenWidth = font.charWidth(Locale.HYPHEN);
        screenHeight = getHeight();
        // Each enabled slider takes one pixel row or column away from the text area.
        if ((reader.flags & SettingsForm.SLIDER_HORIZONTAL) != 0) { // horizontal slider
            screenHeight -= 1;
        }
        screenWidth = getWidth();
        if ((reader.flags & SettingsForm.SLIDER_VERTICAL) != 0) { // vertical slider
            screenWidth -= 1;
        }
        // For example, a height of 200 with fontHeight 18 gives 11 lines. Both arrays get one
        // extra slot for the page's end position.
        screenLines = screenHeight/fontHeight;
        linePos = new int[screenLines+1];
        linePrevChar = new char[screenLines+1];
        // paint calls resetFont only while this flag is false.
        initialized = true;
    }

    /**
     * Justifies a line by adding spaces to the gaps between words. Leading indentation spaces are
     * skipped when counting, so they never widen. Each gap gets spaces/separators more, and the
     * remainder goes one each to the rightmost gaps: 5 spaces over 2 gaps gives 3 to the right gap
     * and 2 to the left.
     */
    static void insertSpaces(StringBuffer buf, int spaces) {
        if (spaces > 0) {
            int n = buf.length();
            int i, j;
            int separators = 0;
            for (i = 0; i < n && buf.charAt(i) == ' ' ; i++);
            while (++i < n) {
                if (buf.charAt(i) == ' ') {
                    separators += 1;
                }
            }
            if (separators != 0) {
                int s1 = spaces / separators;
                int s2 = spaces % separators;
                // Walking from the end backward means each insert never shifts the positions still
                // to be visited.
                do {
                    i -= 1;
                    if (buf.charAt(i) == ' ') {
                        for (j = 0; j < s1; j++) {
                            buf.insert(i, ' ');
                        }
                        if (s2 != 0) {
                            buf.insert(i, ' ');
                            s2 -= 1;
                        }
                        if (--separators == 0) {
                            break;
                        }
                    }
                } while (true);
            }
        }
    }

    /**
     * Chars after which splitWord may break a line without adding a hyphen.
     */
    private static boolean isSeparator(char c) {
        return c == ' '
               || c == '!'
               || c == '.'
               || c == ','
               || c == ';'
               || c == '?'
               || c == '-'
               || c == '+'
               || c == '='
               || c == ')'
               || c == '}'
               || c == ']'
               || c == '\\'
               || c == '/'
               || c == ':'
               || c == '>';
    }

    /**
     * buf holds an overflowing line whose char at n-1 is the one that overflowed, and it may be
     * followed by the rest of that word. The method trims buf to what fits, adds a hyphen when it
     * breaks inside a word, and justifies the line. It returns how many chars before the caller's
     * read position the next line must restart.
     */
    int splitWord(StringBuffer buf, int n, int width) {
        char c1, c2;
        int i, j, rest;
        boolean insertHyphen = true;

        c1 = buf.charAt(n-1);
        // When the char before the overflowing one is a separator, the break falls right there. A
        // space is dropped, other separators stay, and only the overflowing char is re-read.
        if (isSeparator(c2 = buf.charAt(n-2))) {
            if (c2 == ' ') {
                buf.delete(n-2, buf.length());
                width -= spaceWidth + font.charWidth(c1);
            } else {
                buf.delete(n-1, buf.length());
                width -= font.charWidth(c1);
            }
            insertSpaces(buf, (screenWidth - width)/spaceWidth);
            return 1;
        }
        if ((i = Locale.split(buf, n)) < 0) {
            for (i = n-2; i > 0 && !isSeparator(buf.charAt(i-1)); i--);
        }
        // With no usable point, the break is forced before the last two chars; for example, n = 10
        // keeps buf[0..7] plus a hyphen.
        if (i <= 0) {
            i = n-2;
        }
        // rest is taken before any space is dropped below, so a space at the break is consumed
        // rather than re-read on the next line.
        rest = n - i;
        // A break right after a separator needs no hyphen; a space there is also cut so the line
        // does not end with it.
        if (i >= 1 && isSeparator(buf.charAt(i-1))) {
            if (buf.charAt(i-1) == ' ') {
                i -= 1;
            }
            insertHyphen = false;
        }
        // Subtracts the widths of the cut chars, including the overflowing one. The word tail
        // appended after n was never counted in width, so deleting it needs no adjustment.
        for (j = i; j < n; j++) {
            width -= font.charWidth(buf.charAt(j));
        }
        buf.delete(i, buf.length());
        if (insertHyphen) {
            buf.insert(i, '-');
            width += hyphenWidth;
        }
        // This is the number of whole spaces that fit in the leftover width; for example, 12 px
        // left with 4 px spaces gives 3.
        insertSpaces(buf, (screenWidth - width)/spaceWidth);
        return rest;
    }

    protected synchronized void paint(Graphics g) {
        if (!initialized) {
            resetFont();
        }
        g.setColor((reader.flags & SettingsForm.INVERSE) != 0 ? BLACK : WHITE);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        // The clock is drawn only with the system fonts, whose setting values are at most
        // LARGE_FONT.
        if (reader.font <= SettingsForm.LARGE_FONT
            && (reader.flags & SettingsForm.SHOW_CLOCK) != 0)
        {
            g.setColor(CLOCK_COLOR);
            g.setFont(clockFont);
            g.drawString(reader.getTime(), screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        }
        g.setColor((reader.flags & SettingsForm.INVERSE) != 0 ? WHITE : BLACK);
        int width, pos = reader.currPagePos;
        // prevChar carries over between lines, so a line after a paragraph break follows the
        // indentation rules.
        char prevChar = prevPageChar;
        int i;
        boolean eof = false;

        nLines = 0;
        defaultBookmark = null;
        // The loop stops at screenLines or at the end of the text, so nLines may be smaller.
        for (i = 0; !eof && i < screenLines; i++) {
            linePos[i] = pos;
            linePrevChar[i] = prevChar;
            nLines += 1;
            width = 0;
            StringBuffer buf = new StringBuffer();

            // Chars are added until the line is wider than the screen, so the last char added is
            // the one that overflowed.
            do {
                char ch = reader.getChar(pos++);
                if (ch == ' ') {
                    // After a paragraph break, spaces are kept as indentation up to INDENTATION,
                    // and prevChar stays '\n' through them. Other runs of spaces, and spaces at
                    // the start of a wrapped line, are dropped.
                    if (prevChar == '\n') {
                        if (buf.length() < INDENTATION) {
                            buf.append(ch);
                            width += spaceWidth;
                        }
                        continue;
                    } else if (prevChar == ' ' || buf.length() == 0) {
                        continue;
                    }
                } else if (ch == 0) {
                    // A 0 char is taken as the end of the text.
                    eof = true;
                    break;
                } else if (ch == '\n') {
                    ch = reader.getChar(pos);
                    if (ch == ' ' || ch == '\n') {
                        prevChar = '\n';
                        break;
                    }
                    ch = ' ';
                }
                buf.append(ch);
                width += font.charWidth(ch);
                prevChar = ch;
            } while (width <= screenWidth);
            // The bookmark name comes from the first line on the page that starts a paragraph. If
            // it is longer than 16 chars, it is cut at the last space at or before index 16.
            if (defaultBookmark == null && linePrevChar[i] == '\n') {
                String bm = buf.toString().trim();
                if (bm.length() > 0) {
                    if (bm.length() > MAX_BOOKMARK_LENGTH) {
                        int j;
                        for (j = MAX_BOOKMARK_LENGTH; j > 0 && bm.charAt(j) != ' ';
                             j--);
                        bm = bm.substring(0, j);
                    }
                    defaultBookmark = bm;
                }
            }
            // Only overflowing lines are justified; lines that end a paragraph or the text stay
            // ragged.
            if (width > screenWidth) {
                // On overflow at a space, the space is dropped and the line justified; pos already
                // points past it, so the next line starts with the following word.
                if (prevChar == ' ' || prevChar == '\n') {
                    buf.deleteCharAt(buf.length()-1);
                    width -= spaceWidth;
                    insertSpaces(buf, (screenWidth - width)/spaceWidth);
                } else {
                    int n = buf.length();
                    // Appends the rest of the word without moving pos, so splitWord can look past
                    // the overflow point; any char at or below ' ' ends the word.
                    if (!eof) {
                        int p = pos;
                        char ch;
                        while ((ch = reader.getChar(p++)) > ' ') {
                            buf.append(ch);
                        }
                    }
                    // Rewinds pos so the next line starts with the part that was cut off.
                    pos -= splitWord(buf, n, width);
                }
            }
            font.drawString(g, 0, i*fontHeight, buf.toString());
        }
        // Position after the last line; moveForward uses it for a full-page move.
        linePos[nLines] = pos;
        linePrevChar[nLines] = prevChar;

        // With a zero fileLength the divisions below would fail, so no slider is drawn.
        if (reader.fileLength != 0) {
            if ((reader.flags & SettingsForm.SLIDER_HORIZONTAL) != 0) { // horizontal slider
                // The marker length is the page's share of the file in pixels, at least 3. For
                // example, a 500-char page of a 10000-char file on a 100 px line is 5 px long, and
                // at position 2000 it starts at x = 20.
                int sliderLength = ((pos-reader.currPagePos)*screenWidth)/reader.fileLength;
                if (sliderLength < MIN_SLIDER_LENGTH) {
                    sliderLength = MIN_SLIDER_LENGTH;
                }
                int sliderPos = (reader.currPagePos*screenWidth)/reader.fileLength;
                g.setColor(SLIDER_COLOR);
                g.drawLine(0, screenHeight, screenWidth, screenHeight);
                g.setColor(SLIDER_POS_COLOR);
                g.drawLine(sliderPos, screenHeight, sliderPos + sliderLength, screenHeight);
            }
            if ((reader.flags & SettingsForm.SLIDER_VERTICAL) != 0) { // vertical slider

                int sliderLength = ((pos-reader.currPagePos)*screenHeight)/reader.fileLength;
                if (sliderLength < MIN_SLIDER_LENGTH) {
                    sliderLength = MIN_SLIDER_LENGTH;
                }
                int sliderPos = (reader.currPagePos*screenHeight)/reader.fileLength;
                g.setColor(SLIDER_COLOR);
                g.drawLine(screenWidth, 0, screenWidth, screenHeight);
                g.setColor(SLIDER_POS_COLOR);
                g.drawLine(screenWidth, sliderPos, screenWidth, sliderPos + sliderLength);
                // The vertical marker is two pixels wide; its second column lies on the text
                // area's last column.
                g.drawLine(screenWidth-1, sliderPos, screenWidth-1, sliderPos + sliderLength);
            }
        }
    }

    /**
     * Scans backward from currPagePos toward the file start. Each newline, or each time the summed
     * char widths pass screenWidth, counts as one line. It measures with raw char widths only,
     * without the word breaks paint makes. prevPageChar records whether the line it lands on
     * follows a newline.
     */
    void moveBackward(int nLines) {
        int pos = reader.currPagePos;
        int width = 0;
        char ch;

        prevPageChar = '\n';
        while (nLines > 0 && --pos >= 0) {
            if ((ch = reader.getChar(pos)) == '\n') {
                nLines -= 1;
                width = 0;
                prevPageChar = '\n';
            } else if ((width += font.charWidth(ch)) > screenWidth) {
                nLines -= 1;
                width = 0;
                prevPageChar = ' ';
            }
        }
        // pos is the char that completed the count, or -1 at the file start, so the page starts
        // just after it.
        reader.currPagePos = pos+1;
    }

    void moveForward(int nLines) {
       // Moves only when the last paint filled the whole screen, so nothing changes on the last
       // page. It jumps to the recorded start of line nLines, clamped so a full-screen move lands
       // on linePos[screenLines].
       if (this.nLines == this.screenLines) {
           if (nLines > screenLines) {
               nLines = screenLines;
           }
           reader.currPagePos = linePos[nLines];
           prevPageChar = linePrevChar[nLines];
       }
    }

    public void setPosition(int pos) {
        // Integer.MAX_VALUE stands for the end: the page is placed half a screen before the end of
        // the file.
        if (pos == Integer.MAX_VALUE) { // goto end
            reader.currPagePos = reader.fileLength;
            moveBackward(screenLines/2);
        } else {
            reader.currPagePos = pos;
        }
    }

    public void keyPressed(int keyCode) {
        // A press alone does not act. If the key is held, the task runs it after REPEAT_DELAY ms
        // and then every REPEAT_PERIOD ms until release.
        if (repeatTask != null) {
            repeatTask.cancel();
        }
        repeatTask = new RepeatTask(keyCode);
        repeatTimer.schedule(repeatTask, REPEAT_DELAY, REPEAT_PERIOD);
    }

    public void keyReleased(int keyCode) {
        // The release itself performs one action, so a short press acts exactly once.
        keyAction(keyCode);
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
            // MicroEmulator's timer keeps a periodic task that has run once, so the timer goes too
            repeatTimer.cancel();
            repeatTimer = new Timer();
        }
    }

    /**
     * Runs on the event thread at release and on the timer thread while a key is held. It is
     * synchronized with paint because both read and write the page position and the line tables.
     */
    public synchronized void keyAction(int keyCode) {
        switch (keyCode) {
          case Canvas.KEY_NUM0:
            new BookmarkList(this, this);
            return;
        case Canvas.KEY_STAR:
            // Repeats the last search from just after its match. If nothing is found, searchPos
            // becomes negative, so the next * opens the menu.
            if (searchPos >= 0) {
                if ((searchPos = reader.search(searchPos + searchPattern.length(),
                                               searchPattern)) >= 0)
                {
                    reader.currPagePos = searchPos;
                    break;
                } else {
                    reader.error(Locale.NOT_FOUND, this);
                    return;
                }
            }
            // no previous search: open the main menu
            new Menu(this);
            return;
        case Canvas.KEY_POUND:
            new Menu(this);
            return;
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
            // KEY_NUM0 to KEY_NUM9 are consecutive key codes, so this gives the digit; key 3 moves
            // three lines.
            moveForward(keyCode - Canvas.KEY_NUM0);
            break;
        default:
            // Other keys are matched by game action: up and down move a screen, left and right
            // move a line.
            switch (getGameAction(keyCode)) {
	      case Canvas.UP:
                moveBackward(screenLines);
                repaint();
                reader.saveCurrentPosition();
                return;
	      case Canvas.DOWN:
                moveForward(screenLines);
                repaint();
                reader.saveCurrentPosition();
                return;
	      case Canvas.RIGHT:
                moveForward(1);
                repaint();
                reader.saveCurrentPosition();
                return;
	      case Canvas.LEFT:
                moveBackward(1);
                repaint();
                reader.saveCurrentPosition();
                return;
	      default:
                return;
            }
        }
        // Reached after a found repeat search or a digit key; every path that moves the page
        // repaints and saves the position.
        repaint();
        reader.saveCurrentPosition();
    }
}
