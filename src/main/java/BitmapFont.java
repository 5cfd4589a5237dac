import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed-width font drawn from a glyph sheet: the characters 32 to 127 in a 16 by 6 grid of equal
 * cells, read from name + ".png". Other characters are drawn as '?'.
 */
public final class BitmapFont {
    public int lineHeight = 12;
    private int cellWidth = 6;
    private Image glyphs = null;

    /**
     * When the sheet cannot be loaded the default cell size is kept and nothing is drawn.
     */
    public BitmapFont(String name) {
        try {
            glyphs = Image.createImage(name + ".png");
            cellWidth = glyphs.getWidth() / 16;
            lineHeight = glyphs.getHeight() / 6;
        } catch (Exception ex) {
            glyphs = null;
            System.out.println("Unable to load font: " + name);
        }
    }

    public final int stringWidth(String s) {
        if (s == null) {
            return 0;
        }
        return s.length() * cellWidth;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        if (glyphs == null || s == null) {
            return;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            int c = s.charAt(i);
            if (c < 32 || c > 127) {
                c = '?';
            }
            if (c != ' ') {
                int index = c - 32;
                g.drawRegion(glyphs, (index % 16) * cellWidth, (index / 16) * lineHeight,
                    cellWidth, lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += cellWidth;
        }
    }

    public final void drawCentered(Graphics g, String s, int width, int y) {
        drawString(g, s, (width - stringWidth(s)) >> 1, y);
    }

    /**
     * Each '\n' ends a line and empty lines are kept; the text after the last '\n' is a line of
     * its own only when it is not empty, so a trailing '\n' adds no empty line. Words are wrapped
     * to maxWidth; a word wider than maxWidth gets a line to itself.
     */
    public final String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        if (text != null) {
            int len = text.length();
            int start = 0;
            for (int i = 0; i <= len; i++) {
                if (i == len || text.charAt(i) == '\n') {
                    if (i < len || i > start) {
                        wrapLine(text.substring(start, i), maxWidth, lines);
                    }
                    start = i + 1;
                }
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private void wrapLine(String line, int maxWidth, Vector lines) {
        StringBuffer current = new StringBuffer();
        int len = line.length();
        int i = 0;
        while (i < len) {
            // Spaces, tabs and carriage returns separate words and are not kept.
            while (i < len && line.charAt(i) <= ' ') {
                i++;
            }
            int wordStart = i;
            while (i < len && line.charAt(i) > ' ') {
                i++;
            }
            if (i == wordStart) {
                break;
            }
            String word = line.substring(wordStart, i);
            if (current.length() == 0) {
                current.append(word);
            } else if ((current.length() + 1 + word.length()) * cellWidth <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.addElement(current.toString());
                current.setLength(0);
                current.append(word);
            }
        }
        lines.addElement(current.toString());
    }

    public final void unload() {
        glyphs = null;
    }
}
