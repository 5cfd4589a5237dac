/*
 * Shows two images centred on a black screen. The game quits through game.quit on the first key
 * action or tap, or once the timeout has elapsed since onShow. loadImages must run before
 * drawFrame can show anything; if either image fails to load, only black is painted. Every quit
 * path is skipped when game is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends GameCanvas {
    private Image splashImage;
    private Image messageImage;
    private Backgammon game = null;
    /**
     * A value of 0 or less disables the timeout.
     */
    private long timeoutMillis = -1L;
    /**
     * Set only by onShow, so onFrame measures the timeout from the moment the screen was shown.
     */
    private long lastActivityMillis = 0L;

    public SplashScreen2(Backgammon aGame, int aTimeoutMillis) {
        setFullScreenMode(true);
        this.game = aGame;
        this.timeoutMillis = aTimeoutMillis;
    }

    public final void loadImages() {
        try {
            splashImage = Image.createImage("/handyx.png");
            messageImage = Image.createImage("/handyx_msg.png");
        } catch (Exception exception) {
        }
    }

    /**
     * Both images are stacked and centred, 20 pixels apart. If loadImages failed, the images are
     * null and only the black background is drawn.
     */
    public final void drawFrame(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (splashImage == null || messageImage == null) {
            return;
        }

        int gap = 20;
        // Example: h of 320 with image heights 100 and 40 gives topY = (320 - 160) / 2 = 80, which
        // places the message at 200.
        int topY = (h - (splashImage.getHeight() + messageImage.getHeight() + gap)) / 2;
        g.drawImage(
            splashImage,
            (w - splashImage.getWidth()) / 2,
            topY,
            Graphics.TOP | Graphics.LEFT
        );
        g.drawImage(
            messageImage,
            (w - messageImage.getWidth()) / 2,
            topY + splashImage.getHeight() + gap,
            Graphics.TOP | Graphics.LEFT
        );
    }

    public final void onShow() {
        lastActivityMillis = System.currentTimeMillis();
    }

    public final void onFrame(int frameMillis) {
        if (timeoutMillis > 0L && System.currentTimeMillis() - lastActivityMillis > timeoutMillis && game != null) {
            game.quit();
        }
    }

    public final void onPointerTap() {
        if (game != null) {
            game.quit();
        }
    }

    public final void onAction(int key, int keyCode, int keyType) {
        if (game != null) {
            game.quit();
        }
    }

    public final void onKeyUp() {
    }
}
