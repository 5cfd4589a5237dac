/*
 * Drawing helpers for bordered panels and vertical gradients. drawFrame turns an anchored position
 * into a top-left corner and passes it to drawFrameBody. That fills the inner area with a tiled
 * image or plain white, then draws a bevelled border with rounded corners from lines and single
 * pixels. drawGradient stands apart from the frame code and paints one colour row per pixel of
 * height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtils {

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int anchor, Image fill) {
        // Anchor bits set the offset: x=100, w=40 gives a left edge of 80 with HCENTER and 60 with
        // RIGHT. LEFT and TOP leave the value as is, and HCENTER is tested before RIGHT.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= w;
        }

        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= h;
        }

        drawFrameBody(g, x, y, w, h, fill);
    }

    public static void drawPlainFrame(Graphics g, int x, int y, int w, int h) {
        // Top-left anchor with no image, so the body is plain white.
        drawFrame(g, x, y, w, h, Graphics.TOP | Graphics.LEFT, null);
    }

    private static void drawFrameBody(Graphics g, int x, int y, int w, int h, Image fill) {
        if (fill != null) {
            // The caller's clip is saved, then restored after tiling. Tiling is confined to the
            // area inset 2 pixels on each side and starts at the inset corner; the clip cuts the
            // last row and column of tiles.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(x + 2, y + 2, w - 4, h - 4);
            int iw = fill.getWidth();
            int ih = fill.getHeight();

            for (int ty = y + 2; ty < y + h - 2; ty += ih) {
                for (int tx = x + 2; tx < x + w - 2; tx += iw) {
                    g.drawImage(fill, tx, ty, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        // Black outline with right and bottom edges two pixels thick, a light line inside the top
        // and left, and mid grey inside the right and bottom, giving a raised look.
        g.setColor(0x000000);
        g.drawLine(x + 2, y, x + w - 4, y);
        g.drawLine(x, y + 2, x, y + h - 4);
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);
        g.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 3);
        g.drawLine(x + 3, y + h - 2, x + w - 3, y + h - 2);
        g.drawLine(x + 3, y + h - 1, x + w - 3, y + h - 1);

        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + 1, x + w - 4, y + 1);
        g.drawLine(x + 1, y + 2, x + 1, y + h - 4);
        g.setColor(0x777777);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 4);
        g.drawLine(x + 3, y + h - 3, x + w - 4, y + h - 3);

        // Corners are rounded with short segments and single pixels; drawLine with equal endpoints
        // sets one pixel.
        g.setColor(0x000000);
        g.drawLine(x + 1, y + 1, x + 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.setColor(0x000000);
        g.drawLine(x + w - 4, y + 1, x + w - 3, y + 1);
        g.drawLine(x + w - 3, y + 2, x + w - 2, y + 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + w - 4, y + 2, x + w - 4, y + 2);
        g.setColor(0x000000);
        g.fillRect(x + w - 4, y + h - 4, 3, 3);
        g.setColor(0x777777);
        g.fillRect(x + w - 4, y + h - 4, 1, 1);
        g.setColor(0x000000);
        g.drawLine(x + 1, y + h - 4, x + 1, y + h - 3);
        g.drawLine(x + 2, y + h - 3, x + 2, y + h - 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + h - 4, x + 2, y + h - 4);
    }

    /**
     * h sets the row count and must be non-zero, since it divides each channel difference.
     */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int startColor, int endColor) {
        int steps = h;
        int r1 = startColor >> 16 & 0xFF;
        int g1 = startColor >> 8 & 0xFF;
        int b1 = startColor & 0xFF;
        int r2 = endColor >> 16 & 0xFF;
        int g2 = endColor >> 8 & 0xFF;
        int b2 = endColor & 0xFF;
        // Per-row change in hundredths of a channel step, truncated. Red 0 to 255 over h=100 gives
        // 255, so row 50 gets 50*255/100 = 127; truncation can leave the last row short of
        // endColor.
        int r = (r2 - r1) * 100 / steps;
        int gr = (g2 - g1) * 100 / steps;
        int bt = (b2 - b1) * 100 / steps;
        int step = 0;

        for (int i = y; i < y + steps; i++) {
            g.setColor(r1 + step * r / 100, g1 + step * gr / 100, b1 + step * bt / 100);
            // Each row spans x to x+w inclusive.
            g.drawLine(x, i, x + w, i);
            step++;
        }
    }
}
