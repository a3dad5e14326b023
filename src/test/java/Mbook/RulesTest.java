/*
 * Checks the rules beneath the page directly. They cover reading bytes through the reader's
 * buffer, mapping bytes to characters, cutting words at a hyphen or a syllable, and padding spaces
 * to justify a line. Only the first and third tests need the running MIDlet, through Host.home.
 */
package Mbook;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules under the page: reading across the book buffer, hyphenation and justification. */
public class RulesTest {
    @Test
    public void charactersReadTheSameAcrossTheBufferForwardAndBack() throws Exception {
        Host.home();
        BookReader reader = Host.reader;
        byte[] book = Host.book();
        // The book must be longer than the buffer, so a sequential read has to cross buffer
        // boundaries.
        assertTrue(book.length > BookReader.BUF_SIZE);
        for (int p = 0; p < book.length; p++) {
            assertEquals(Locale.getChar(book[p]), reader.getChar(p));
        }
        // Reading one past the last byte gives 0.
        assertEquals(0, reader.getChar(book.length));
        // These random jumps go backwards and across the buffer, so the buffer must reload around
        // the position asked for.
        int[] jumps = {10, book.length - 1, 4000, BookReader.BUF_SIZE + 5, 0};
        for (int p : jumps) {
            assertEquals("at " + p, Locale.getChar(book[p]), reader.getChar(p));
        }
    }

    @Test
    public void everyWindows1251ByteReadsAsItsCharacter() throws Exception {
        // All 256 byte values are checked against the platform's windows-1251 decoder.
        for (int b = -128; b < 128; b++) {
            char c = new String(new byte[]{(byte) b}, "windows-1251").charAt(0);
            assertEquals("byte " + (b & 0xFF), c, Locale.getChar((byte) b));
        }
    }

    @Test
    public void aWordBrokenRightAfterItsHyphenKeepsTheHyphen() throws InterruptedException {
        ReaderCanvas page = Host.home();
        StringBuffer line = new StringBuffer("12345-67"); // wider than the line, '7' overflows
        int width = 0;
        for (int i = 0; i < line.length(); i++) {
            width += page.font.charWidth(line.charAt(i));
        }
        // The result here is 2, the length of the cut-off 67. The line keeps everything up to and
        // including the hyphen.
        assertEquals(2, page.splitWord(line, 8, width));
        assertEquals("12345-", line.toString());
    }

    @Test
    public void hyphenationSplitsBetweenSyllablesOrBeforeTheWord() {
        // The return value is the number of characters kept on the line. Here 14 characters come
        // before the last word, plus its first syllable of 4, giving 18.
        assertEquals(18, Locale.split(new StringBuffer("на самом краю каменистого"), 20)); // каме-нистого
        // 9 characters come before the last word, plus its first syllable of 3, giving 12.
        assertEquals(12, Locale.split(new StringBuffer("огромная сумма"), 14)); // сум-ма
        assertEquals(3, Locale.split(new StringBuffer("на самом"), 6)); // the whole word moves on
    }

    @Test
    public void justificationSpreadsSpacesRightmostFirstAfterTheIndent() {
        // The 7 extra spaces are spread over three gaps as 2, 2 and 3, with the remainder going to
        // the rightmost gap. The three-space indent is left alone.
        StringBuffer line = new StringBuffer("   ab cd ef gh");
        ReaderCanvas.insertSpaces(line, 7);
        assertEquals("   ab   cd   ef    gh", line.toString());
    }
}
