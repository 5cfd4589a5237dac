import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StartupTest {
    @Test
    public void startShowsSplashThenMenu() {
        Play.waitForScreen(SplashScreen.class);
        Play.waitForScreen(BackgammonMenu.class);
        assertTrue(Play.game().settings != null);
    }
}
