/*
 * Shows a centred logo and a credit line until a timer runs out or the user acts, then hands
 * control back through game.resumeOptions(). onFrame drives the timing: it starts the clock on the
 * first frame after construction and fires once the elapsed time passes displayMillis. onShow
 * restarts the clock each time the screen appears. loadLogo and releaseLogo bracket the image's
 * lifetime, and drawFrame skips the logo while it is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameCanvas {
    private Backgammon game;
    private Image logo;
    /**
     * -1 until the first frame or onShow sets the clock; zero or below means not started.
     */
    private long startTime = -1;
    private long displayMillis = 4000;
    /**
     * Keeps onFrame from calling resumeOptions more than once.
     */
    private boolean finished = false;

    public SplashScreen(Backgammon g) {
        game = g;
    }

    public final void loadLogo() {
        logo = Game.loadImage("/splash.png");
    }

    /**
     * Drops the image reference and requests collection; drawFrame then shows only the text.
     */
    public final void releaseLogo() {
        logo = null;
        System.gc();
    }

    public final void onFrame(int frameNum) {
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
            finished = false;
        }
        // Strictly more than displayMillis must pass, 4000 ms by default.
        if (!finished && System.currentTimeMillis() - startTime > displayMillis) {
            finished = true;
            game.resumeOptions();
        }
    }

    public final void onShow() {
        startTime = System.currentTimeMillis();
        finished = false;
    }

    public final void drawFrame(Graphics g, int w, int h) {
        if (logo != null) {
            g.drawImage(logo, (w - logo.getWidth()) / 2, (h - logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (Game.fontBwMini != null) {
            // Centred horizontally with (w - width) >> 1. The y position is h less twice
            // Game.fontBangalore.lineHeight.
            Game.fontBwMini.drawString(g, "Acme Softworks",
                w - Game.fontBwMini.stringWidth("Acme Softworks") >> 1,
                h - (Game.fontBangalore.lineHeight << 1));
        }
    }

    public final void onKeyUp() {}

    /**
     * Any action, like a tap, ends the splash at once without waiting for the timer.
     */
    public final void onAction(int op, int x, int y) {
        finished = true;
        game.resumeOptions();
    }

    public final void onPointerTap() {
        finished = true;
        game.resumeOptions();
    }
}
