/*
 * Checks BitmapFont's line wrapping and width measurement on a font whose cells are five pixels
 * wide.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class BitmapFontTest {
    /** bwmini.png is 80 pixels wide: 16 cells of 5. */
    private final BitmapFont font = new BitmapFont("/fonts/bwmini");

    @Test
    public void wrapEndsLinesAtNewlinesAndWrapsWordsToWidth() {
        // At width 25 a blank line between newlines survives, a trailing newline adds no line, and
        // the 40-pixel "longword" stays whole on its own line.
        String[] lines = font.wrap("ab\n\ncd ef  gh\nlongword x\n", 25);
        assertArrayEquals(new String[] { "ab", "", "cd ef", "gh", "longword", "x" }, lines);
        assertArrayEquals(new String[] { "a", "b" }, font.wrap("a\nb", 25));
    }

    @Test
    public void stringWidthIsOneCellPerCharacter() {
        // Three characters at five pixels each give 15; null measures 0.
        assertEquals(15, font.stringWidth("a b"));
        assertEquals(0, font.stringWidth(null));
    }
}
