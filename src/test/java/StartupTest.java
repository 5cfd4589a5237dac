/*
 * Checks that restarting with changeState(0) shows the splash screen, which left alone gives way
 * to the menu only after about four seconds (3.5 allowed), while FIRE skips it within three.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StartupTest {
    @Test
    public void startShowsTheLoadingScreenTheSplashThenTheMenuAfterFourSeconds() {
        // Waits until startup has finished before restarting.
        Play.menu();
        Play.game().changeState(0);
        Play.waitForScreen(SplashScreen.class);
        long shown = System.currentTimeMillis();
        Play.waitForScreen(BackgammonMenu.class);
        assertTrue(System.currentTimeMillis() - shown >= 3500);
        Play.game().changeState(0);
        Play.waitForScreen(SplashScreen.class);
        shown = System.currentTimeMillis();
        Play.press(Play.game().splashScreen, Play.FIRE);
        Play.waitForScreen(BackgammonMenu.class);
        assertTrue(System.currentTimeMillis() - shown < 3000);
    }
}
