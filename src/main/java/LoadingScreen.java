/*
 * Paints the loading label centred on screen in one of three styles, chosen by which shared
 * resources are already loaded: over the background image with the custom font, over a vertical
 * gradient with the custom font, or over the gradient with the platform default font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends GameCanvas {

    public final void drawFrame(Graphics g, int w, int h) {
        // While the background image is present, nothing is drawn until the custom font is also
        // loaded.
        if (Game.backgroundImage != null) {
            if (Game.fontBangalore != null) {
                g.drawImage(Game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                Game.fontBangalore.drawString(g, GameStrings.loadingLabel,
                    (w - Game.fontBangalore.stringWidth(GameStrings.loadingLabel)) / 2,
                    (h - Game.fontBangalore.lineHeight) / 2);
            }
        } else {
            UiUtils.drawGradient(g, 0, 0, w, h, 0x4DB132, 0x2E6C1E);
            if (Game.fontBangalore != null) {
                Game.fontBangalore.drawString(g, GameStrings.loadingLabel,
                    (w - Game.fontBangalore.stringWidth(GameStrings.loadingLabel)) / 2,
                    (h - Game.fontBangalore.lineHeight) / 2);
            } else {
                // Fallback draws black text one pixel right and down, then white text on top,
                // giving a shadow. w - textWidth >> 1 parses as (w - textWidth) >> 1, the centring
                // offset.
                Font f = Font.getDefaultFont();
                int textWidth = f.stringWidth("Loading...");
                int textHeight = f.getHeight();
                g.setColor(0x000000);
                g.drawString("Loading...", 1 + (w - textWidth >> 1), 1 + (h - textHeight >> 1), Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString("Loading...", w - textWidth >> 1, h - textHeight >> 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
