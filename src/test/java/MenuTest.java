import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.*;
import java.util.Arrays;
import java.util.Scanner;

import javax.microedition.lcdui.Image;

import org.junit.*;
import org.junit.runner.RunWith;

/** The main menu's jobs, driven by keys on a freshly started menu (default settings, no game). */
@RunWith(MidletRunner.class)
public class MenuTest {
    /** Game Mode, Difficulty, Sound, Auto Bear-Off, Auto Double, Animation, Match as Game statics. */
    static final String DEFAULTS = "[1, 1, true, false, false, false, 5]";
    private BackgammonMenu m;

    @Before
    public void freshMenu() throws Exception {
        RecordStorage.saveRecord(record(0, 1, 0, 1, 1, 0, 0, 0), "bgsettings");
        restart();
    }

    /** Defaults for the other tests. Not freshMenu itself: a method called reflectively over 15
     * times gets a JDK-generated accessor, which fails under the MIDlet's class loader. */
    @After
    public void freshMenuAgain() throws Exception {
        freshMenu();
    }

    @Test
    public void mainMenuMovesSkippingResumeAndSelects() {
        keys(Play.DOWN);
        assertEquals(2, m.menuIndex); // Resume Game skipped: no game in progress
        keys(Play.UP);
        assertEquals(0, m.menuIndex);
        keys(Play.UP);
        assertEquals(7, m.menuIndex); // wraps to Exit, the last of eight items
        keys(Play.DOWN);
        Play.game().boardCanvas.gameInProgress = true;
        keys(Play.DOWN, Play.DOWN, Play.UP);
        assertEquals(1, m.menuIndex);
        Play.game().boardCanvas.refresh();
        keys(Play.DOWN, Play.LEFT_SOFT, Play.DOWN); // opens Settings (so does FIRE): DOWN moves the setting
        assertEquals(2, m.menuIndex);
        assertEquals(1, m.settingIndex);
    }

    @Test
    public void exitItemAndRightSoftKeySaveAndShowClosingScreen() throws Exception {
        int[] ways = { Play.RIGHT_SOFT, Play.FIRE };
        keys(Play.UP); // Exit
        for (int i = 0; i < ways.length; i++) {
            RecordStorage.saveBoolean(true, "gameinprog");
            keys(ways[i]);
            Play.waitForScreen(SplashScreen2.class);
            Play.game().showOptions(); // before its timer quits the shared MIDlet
            assertFalse(RecordStorage.readBoolean(RecordStorage.loadRecord("gameinprog")));
            Play.waitForScreen(BackgammonMenu.class);
        }
        // a closing screen whose images did not load still draws
        new SplashScreen2(Play.game(), 0).drawFrame(Image.createImage(176, 220).getGraphics(), 176, 220);
    }

    @Test
    public void settingsCancelKeepsOldAndConfirmedSaveApplies() throws Exception {
        keys(Play.DOWN, Play.FIRE);
        changeAllSeven();
        keys(Play.RIGHT_SOFT); // Cancel
        assertEquals(DEFAULTS, settings());
        m.saveSettings(); // as quitting does
        restart();
        assertEquals(DEFAULTS, settings());
        keys(Play.DOWN, Play.FIRE);
        changeAllSeven(); // same result only if reopening started from the saved choices
        keys(Play.LEFT_SOFT); // Save: mode, difficulty and match changed, so it asks
        assertEquals(1, get("dialogMode"));
        keys(Play.RIGHT_SOFT); // No
        await("dialogMode", 0);
        assertEquals(DEFAULTS, settings());
        keys(Play.LEFT_SOFT, Play.LEFT_SOFT); // Save, Yes
        assertEquals(0, get("dialogMode"));
        assertEquals("[0, 0, false, true, true, true, 25]", settings());
        assertArrayEquals(record(1, 0, 1, 0, 0, 1, 4, 0), RecordStorage.loadRecord("bgsettings"));
        keys(Play.DOWN);
        assertEquals(3, m.menuIndex); // back in the main menu
    }

    @Test
    public void otherSettingsSaveWithoutAskingAndOutliveRestart() {
        keys(Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.RIGHT, Play.LEFT_SOFT); // Sound Off, Save
        assertEquals(0, get("dialogMode"));
        assertEquals("[1, 1, false, false, false, false, 5]", settings());
        Game.soundEnabled = true;
        restart();
        assertEquals("[1, 1, false, false, false, false, 5]", settings());
    }

    @Test
    public void settingsRecordHoldsEightIntsBothWays() throws Exception {
        byte[] rec = record(1, 2, 1, 0, 0, 1, 3, 5);
        RecordStorage.saveRecord(rec, "bgsettings");
        BackgammonMenu fresh = new BackgammonMenu(Play.game(), Play.game().stats);
        fresh.loadSettings();
        assertEquals("[0, 2, false, true, true, true, 20]", settings());
        RecordStorage.saveRecord(new byte[0], "bgsettings");
        fresh.saveSettings();
        assertArrayEquals(rec, RecordStorage.loadRecord("bgsettings"));
    }

    @Test
    public void scoresShowStatsOfChosenDifficulty() {
        Game.difficulty = 2;
        keys(Play.DOWN, Play.DOWN, Play.FIRE);
        await("animStep", 5);
        byte[] wins = Play.game().stats.totalWins;
        int[] shown = frame();
        wins[0]++;
        assertArrayEquals(shown, frame()); // Easy's wins are not shown
        wins[2]++;
        assertFalse(Arrays.equals(shown, frame())); // Hard's are (the restart reloads the stats)
    }

    @Test
    public void helpTopicsOpenTheirTextsWhichScroll() throws Exception {
        keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        for (int i = 0; i < 7; i++) {
            assertEquals(i, m.helpIndex);
            keys(i % 2 == 0 ? Play.FIRE : Play.LEFT_SOFT);
            String text = new Scanner(getClass().getResourceAsStream("/help/help" + i + ".txt")).useDelimiter("\\A").next();
            assertEquals(words(text), words(String.join(" ", (String[]) field("helpLines"))));
            keys(Play.RIGHT_SOFT);
            await("dialogMode", 0);
            keys(Play.DOWN);
        }
        assertEquals(0, m.helpIndex);
        keys(Play.FIRE); // topic 0 again: scrolls while DOWN or UP is held, within the text
        int last = ((String[]) field("helpLines")).length - 9;
        assertTrue(last > 4);
        hold(Play.DOWN, last);
        keys(Play.UP); // released at once: stops within a frame
        Thread.sleep(200);
        assertTrue(get("helpScroll") >= last - 1);
        hold(Play.UP, 0);
        keys(Play.RIGHT_SOFT);
        await("dialogMode", 0);
        keys(Play.RIGHT_SOFT, Play.DOWN);
        assertEquals(6, m.menuIndex); // the right soft key went back to the main menu
    }

    @Test
    public void aboutOpensAndRightSoftKeyClosesIt() {
        keys(Play.UP, Play.UP, Play.FIRE);
        assertEquals(6, m.menuIndex);
        await("animStep", 5);
        keys(Play.LEFT_SOFT);
        assertEquals(1, get("dialogMode"));
        keys(Play.RIGHT_SOFT);
        await("dialogMode", 0);
    }

    @Test
    public void playMoreAsksHostToOpenServerUrlAndStays() throws Exception {
        final String[] shown = new String[1];
        // The host's Message class; the MIDlet's loader would load a broken copy.
        ClassLoader host = MidletRunner.class.getClassLoader();
        Class<?> type = host.loadClass("org.microemu.app.ui.MessageListener");
        Object listener = Proxy.newProxyInstance(host, new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                shown[0] = method.getName().equals("showMessage") ? (String) args[2] : shown[0];
                return null;
            }
        });
        host.loadClass("org.microemu.app.ui.Message").getMethod("addListener", type).invoke(null, listener);
        keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals(4, m.menuIndex);
        Play.waitFor("platformRequest", new Play.Condition() {
            public boolean holds() {
                return shown[0] != null;
            }
        });
        assertTrue(shown[0].endsWith(" http://localhost:8080/games"));
        Thread.sleep(200);
        assertSame(m, Play.current());
        assertEquals(0, get("dialogMode"));
    }

    /** Restarts the game (state 0), which reads the records, and skips the splash to a new menu. */
    private void restart() {
        Play.waitFor("menu or board", new Play.Condition() {
            public boolean holds() {
                return Play.current() instanceof BackgammonMenu || Play.current() instanceof BoardCanvas;
            }
        });
        final BackgammonMenu old = Play.game().optionsScreen;
        Play.game().changeState(0);
        Play.waitFor("restart", new Play.Condition() {
            public boolean holds() {
                return Play.game().optionsScreen != old && Play.current() instanceof SplashScreen;
            }
        });
        Play.press((GameCanvas) Play.current(), Play.FIRE);
        Play.waitForScreen(BackgammonMenu.class);
        Play.game().boardCanvas.refresh();
        m = Play.game().optionsScreen;
    }

    /** Holds the key until helpScroll reaches end, where it stays. */
    private void hold(int key, int end) throws Exception {
        m.keyPressed(key);
        await("helpScroll", end);
        Thread.sleep(200);
        m.keyReleased(key);
        assertEquals(end, get("helpScroll"));
    }

    /** Changes each of the seven settings, moving down from the first and back to it. */
    private void changeAllSeven() {
        int[] change = { Play.RIGHT, Play.LEFT, Play.FIRE, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.LEFT };
        for (int i = 0; i < change.length; i++) {
            keys(change[i], Play.DOWN);
        }
        assertEquals(0, m.settingIndex);
    }

    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            Play.press(m, codes[i]);
        }
    }

    private static String settings() {
        return Arrays.asList(Game.gameMode, Game.difficulty, Game.soundEnabled, Game.autoBearOff, Game.autoDouble,
                Game.animationOff, Game.matchLength).toString();
    }

    private static byte[] record(int... choices) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < choices.length; i++) {
            new DataOutputStream(bytes).writeInt(choices[i]);
        }
        return bytes.toByteArray();
    }

    private static String words(String s) {
        return s.trim().replaceAll("\\s+", " ");
    }

    private int[] frame() {
        Image img = Image.createImage(176, 220);
        m.drawFrame(img.getGraphics(), 176, 220);
        int[] rgb = new int[176 * 220];
        img.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    /** Waits for a private int of the menu (dialogs open and close in 5 frames). */
    private void await(final String name, final int value) {
        Play.waitFor(name + " " + value, new Play.Condition() {
            public boolean holds() {
                return get(name) == value;
            }
        });
    }

    private int get(String name) {
        return ((Integer) field(name)).intValue();
    }

    /** Its dialog state has no public view. */
    private Object field(String name) {
        try {
            Field f = BackgammonMenu.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(m);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
