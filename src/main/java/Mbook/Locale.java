/*
 * Holds the Russian interface strings and the text rules the reader needs for Cyrillic. getChar
 * converts one windows-1251 byte to a char, getRank classifies a char, and split builds on getRank
 * to find where a word in a line buffer can be broken. split only reads the StringBuffer it is
 * given and never changes it.
 */
package Mbook;

public class Locale {
    public static final String NEW_BOOKMARK      = "Новая закладка";
    public static final String EDIT_BOOKMARK     = "Переименовать закладку";
    public static final String BOOKMARKS         = "Закладки";
    public static final String NAME              = "Название";
    public static final String EMPTY_NAME        = "Имя закладки не может быть пустым";
    public static final String BACK              = "Назад";
    public static final String QUIT              = "Выход";
    public static final String GOTO              = "Переход";
    public static final String ADD               = "Добавить";
    public static final String RENAME            = "Переименовать";
    public static final String REMOVE            = "Удалить";
    public static final String SEARCH            = "Поиск";
    public static final String HELP              = "Подсказка";
    public static final String BEGIN             = "В начало";
    public static final String END               = "В конец";
    public static final String ERROR             = "Ошибка";
    public static final String MENU              = "Главное меню";
    public static final String SETTINGS          = "Настройки";
    public static final String SAVE              = "Сохранить";
    public static final String FONT              = "Фонт";
    public static final String SLIDER            = "Слайдер";
    public static final String OVERLAP           = "Перекрытие";
    public static final String HORIZONTAL        = "горизонтальный";
    public static final String VERTICAL          = "вертикальный";
    public static final String NOT_FOUND         = "Подстрока не найдена";
    public static final String INFO              = "Показывать";
    public static final String CLOCK             = "Время";
    public static final String BACKGROUND        = "Фон";
    public static final String WHITE             = "белый";
    public static final String BLACK             = "чёрный";
    public static final char   HYPHEN            = '-';

    // The windows-1251 characters of the bytes 0x80 to 0xBF, punctuation among them
    static final String CHARS_80_BF = "ЂЃ‚ѓ„…†‡€‰Љ‹ЊЌЋЏђ‘’“”•–—\uFFFD™љ›њќћџ\u00A0ЎўЈ¤Ґ¦§Ё©Є«¬\u00AD®Ї°±Ііґµ¶·ё№є»јЅѕї";

    // Converts a windows-1251 byte to a Unicode character
    public static char getChar(byte b) {
        // Bytes 0x00 to 0x7F come back unchanged, and 0x80 to 0xBF index the table by their low
        // six bits. Bytes 0xC0 to 0xFF map by arithmetic onto U+0410 to U+044F: for 0xC0, 0x40
        // minus 48 is 16, and 0x400 | 16 gives U+0410; for 0xFF, 127 minus 48 is 79, giving
        // U+044F.
        return (char)((b < 0)
                      ? (b < (byte)0xC0 ? CHARS_80_BF.charAt(b & 0x3F)
                         : 0x400 | ((b & 0x7F) - 48))
                      : b);
    }


    // 3 - vowel, 2 - sonorant consonant, 1 - other letter, 4 - not a cyrillic letter
    public static int getRank(char c) {
        // The range U+0410 to U+044F is the basic upper and lower case Cyrillic alphabet; ё and Ё
        // lie outside it, so they are tested separately.
        if ((c >= 'А' && c <= 'я') || c == 'ё' || c == 'Ё') {
            // Lowercasing lets a single list of cases cover both cases.
            switch (Character.toLowerCase(c)) {
              case 'а':
              case 'е':
              case 'и':
              case 'о':
              case 'у':
              case 'ы':
              case 'э':
              case 'ю':
              case 'я':
              case 'ё':
                return 3;
              case 'й':
              case 'л':
              case 'м':
              case 'н':
              case 'р':
                return 2;
              default:
                return 1;
            }
        }
        return 4;
    }

    // Finds a hyphenation position in the word ending before the given length
    public static int split(StringBuffer buf, int length) {
        // length is the index just after the last char considered, and i starts two chars before
        // it. The result is the index where the part carried to the next line begins, or 0 when no
        // break point is found.
        int i = length-2, rank1, rank2 = 0, j, n;
        if (i > 0) {
            n = buf.length();
            // Scans forward from i over consonants to the first vowel; a non-Cyrillic char (rank
            // 4) also ends the scan.
            for (j = i; j < n && (rank2 = getRank(buf.charAt(j))) < 3 ; j++);
            if (rank2 != 3) {
                // With no vowel ahead, this scans back to the nearest vowel in the same word. If
                // there is none before a space, it returns the word's first index so the whole
                // word moves; if the word starts the buffer, it returns 0.
                for (i  -= 1; i >= 0 && (buf.charAt(i) != ' ' && (rank2 = getRank(buf.charAt(i))) != 3); i--);
                if (rank2 != 3) {
                    return i+1;
                }
            }
            // From here on, rank2 always holds the rank of buf[i] as i moves left, and the char to
            // the left of i is the one tested.
            rank2 = getRank(buf.charAt(i));
            for (; i > 2; i--) {
                char c;
                // Reaching the space before the word returns the word start, which moves the whole
                // word.
                if ((c = buf.charAt(i-1)) == ' ') {
                    return i;
                }
                rank1 = getRank(c);
                // A break is only considered right after a vowel.
                if (rank1 == 3) {
                    char c1 = buf.charAt(i);
                    char c2 = buf.charAt(i+1);
                    // The consonant after the vowel stays on this line (break after c1) when it is
                    // doubled, a soft or hard sign, й before a consonant, or a sonorant before an
                    // ordinary consonant. The i < length-2 check leaves at least two chars for the
                    // next line.
                    if (rank2 <= 2
                        && (c1 == c2 || c1 == 'ъ' || c1 == 'ь' || (c1 == 'й' && getRank(c2) <= 2)
                            || (rank2 == 2 && c2 != 'ъ' && c2 != 'ь' && getRank(c2) == 1)))
                    {
                        if (i < length-2) {
                            return i+1;
                        }
                    } else if (rank2 < 4 && getRank(c2) < 4 && getRank(buf.charAt(i-2)) < 4) {
                        return i;
                    }
                }
                rank2 = rank1;
            }
        }
        return 0;
    }

    /**
     * The key list matches ReaderCanvas.keyAction: the arrows move by a screen or a line, *
     * repeats a search, # opens the menu, 0 opens bookmarks and the digits skip lines.
     */
    static final String HELP_TEXT =
        "Управляющие клавиши:\n" +
        "вниз:экран вперёд\n" +
        "вправо:строку вперёд\n" +
        "влево:строку назад\n" +
        "вверх:экран назад\n" +
        "*  повторить поиск\n" +
        "#  главное меню\n" +
        "0  закладки\n" +
        "1-9 на N строк вперёд\n";

}
