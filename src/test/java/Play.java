import javax.microedition.lcdui.Displayable;

/**
 * Test helpers for driving the running game: the MIDlet, its current screen, waiting and keys.
 * Key codes as MicroEmulator sends them: -6 left soft key, -7 right soft key, -5 FIRE (Enter),
 * -1/-2/-3/-4 UP/DOWN/LEFT/RIGHT.
 */
public final class Play {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    public interface Condition {
        boolean holds();
    }

    public static Backgammon game() {
        return (Backgammon) MidletRunner.midlet();
    }

    public static Displayable current() {
        return game().display.getCurrent();
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen is shown and the game's worker thread has put it up. */
    public static void waitForScreen(final Class<?> screen) {
        waitFor(screen.getName(), new Condition() {
            public boolean holds() {
                return screen.isInstance(current());
            }
        });
    }

    public static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Shows the main menu as the game does after the splash. */
    public static BackgammonMenu menu() {
        waitFor("startup", new Condition() {
            public boolean holds() {
                return game().optionsScreen != null && game().boardCanvas != null;
            }
        });
        game().showOptions();
        waitForScreen(BackgammonMenu.class);
        return game().optionsScreen;
    }
}
