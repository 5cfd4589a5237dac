import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the game as MicroEmulator hosts it: the MIDlet is started once per JVM
 * in org.microemu.app.Headless (record stores in memory), and the test class is loaded through the
 * MIDlet's class loader, so the test sees the running game's own classes and resources.
 */
public final class MidletRunner extends BlockJUnit4ClassRunner {
    private static MIDlet midlet;

    /** The running game, as MIDletBridge's current MIDlet is only seen from the emulator's threads. */
    public static MIDlet midlet() {
        return midlet;
    }

    public MidletRunner(Class<?> testClass) throws InitializationError {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws InitializationError {
        try {
            if (midlet == null) {
                Headless.main(new String[] { "--propertiesjad", "target/Backgammon.jad", "--appclasspath",
                        "target/classes" + java.io.File.pathSeparator + "target/test-classes", "Backgammon" });
                for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                    Thread.sleep(10);
                }
                midlet = MIDletBridge.getCurrentMIDlet();
                // startup ends by showing the splash, after the settings were applied
                Display display = Display.getDisplay(midlet);
                for (int i = 0; i < 1000 && (display.getCurrent() == null
                        || !display.getCurrent().getClass().getName().equals("SplashScreen")); i++) {
                    Thread.sleep(10);
                }
            }
            MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
            // JUnit's annotations must stay the runner's own classes.
            String[] shared = { "org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith",
                    "MidletRunner", "org.microemu.log.Logger", "org.microemu.log.LoggerAppender",
                    "org.microemu.log.LoggingEvent" };
            for (int i = 0; i < shared.length; i++) {
                loader.disableClassPreporcessing(shared[i]);
            }
            return loader.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
