/*
 * Holds the program's global settings and shared assets in static fields, with helpers to read
 * launch properties, load and release images and fonts, draw text on the bottom row and play
 * sounds. loadCommonAssets creates the sound player that playAudio and setSoundVolume use, so it
 * has to run before them. loadLevelAssets and unloadLevelAssets pair up around the level-only
 * background and fonts. drawTextRight keeps the last string it drew and that string's width in
 * shared fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game {
	public static boolean remoteEnabled = false;
	public static String serverUrl = "http://www.portal.example/";
	public static boolean ignoreExitRequest = false;
	
	public static boolean soundEnabled = false;
	public static int gameMode = 1;

	public static int difficulty = 0;

	public static boolean autoBearOff = false;
	public static boolean autoDouble = false;

	public static int matchLength = 5;
	public static boolean animationOff = false;
	public static boolean musicMuted = false;

	public static boolean logEnabled = true;

	public static int soundVolume = 100;

	public static SoundManager soundPlayer = null;
	public static String audioExtension = "mp3";
	public static String audioMimeType = "audio/mpeg";

	public static String soundPath = "/sounds/";

	public static BitmapFont fontBangalore;
	public static BitmapFont fontBangaloreGray;
	public static BitmapFont fontBangaloreYellow;
	public static BitmapFont fontBangaloreYellow2;
	public static BitmapFont fontBwMini;
	
	public static Image backgroundImage;
	public static Image meshImage;
	public static Image scrollerImage;
	public static Image scrollImage;

	private static Random random = new Random();

	/**
	 * Reads only two properties, and a missing property leaves the current value. For the URL,
	 * "disable" turns remote off and any other value turns it on and becomes serverUrl. For the
	 * exit flag, values other than "true" or "false" change nothing. Exceptions are swallowed, so
	 * startup goes on with the defaults.
	 */
	public static void readAppProperties(MIDlet dlet) {
		try {
			String s;
			if ((s = dlet.getAppProperty("Sprite-GMG-URL")) != null) {
				s = s.trim();
				if (s.equals("disable")) {
					remoteEnabled = false;
				} else {
					remoteEnabled = true;
					serverUrl = s;
				}
			}
			if ((s = dlet.getAppProperty("Sprite-GMG-IgnoreExitRequest")) != null) {
				s = s.trim();
				if (s.equals("true")) {
					ignoreExitRequest = true;
				} else if (s.equals("false")) {
					ignoreExitRequest = false;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * For a positive max the remainder lies in (-max, max) and abs brings it into [0, max), so
	 * nextInt -7 with max 5 gives -2 and then 2. A max of zero is logged and returns 0 instead of
	 * dividing by zero.
	 */
	public static int randomInt(int max) {
	    if ( max == 0 ) {
		log("Sanity check " + max);
   		return 0;
	    }
	    return Math.abs(random.nextInt() % max);
	}

	public static void loadCommonAssets() {
		// The player is created once and kept across calls, while the fonts and images are
		// reloaded on every call.
		if (soundPlayer == null) {
			soundPlayer = new SoundManager();
		}
		fontBangalore = new BitmapFont("/fonts/bangalore");
		fontBangaloreGray = new BitmapFont("/fonts/bangalore_gray");
		fontBwMini = new BitmapFont("/fonts/bwmini");
		scrollerImage = loadImage("/scroller.png");
		scrollImage = loadImage("/scroll.png");
		meshImage = loadImage("/mesh.png");
	}

	public static void loadLevelAssets() {
		backgroundImage = loadImage("/bg.png");
		fontBangaloreYellow = new BitmapFont("/fonts/bangalore_yellow");
		fontBangaloreYellow2 = new BitmapFont("/fonts/bangalore_yellow2");
	}

	/**
	 * Only the two level fonts are unloaded; the background is just dropped so the gc request can
	 * reclaim it. The null checks let this run before loadLevelAssets.
	 */
	public static void unloadLevelAssets() {
		backgroundImage = null;
		if (fontBangaloreYellow != null) {
			fontBangaloreYellow.unload();
		}
		if (fontBangaloreYellow2 != null) {
			fontBangaloreYellow2.unload();
		}
		System.gc();
	}

	/**
	 * On failure it logs and returns null, so callers must handle a missing image.
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception ex) {
			Game.log("Unable to load image: " + path);
		}
		return img;
	}

	public static void drawTitle(Graphics g, String text) {
		fontBangalore.drawString(g, text, 2, GameCanvas.screenHeight - fontBangalore.lineHeight);
	}

	public static String lastText = "";
	public static int lastTextWidth = 0;

	/**
	 * The width is measured again only when the text differs from the previous call, so frames
	 * that repeat a string skip measuring. The text is right-aligned with a 2-pixel margin on the
	 * bottom line.
	 */
	public static void drawTextRight(Graphics g, String text) {
		if (!text.equals(lastText)) {
			lastText = text;
			lastTextWidth = fontBangalore.stringWidth(text);
		}
		fontBangalore.drawString(g, lastText, GameCanvas.screenWidth - 2 - lastTextWidth, GameCanvas.screenHeight - fontBangalore.lineHeight);
	}
	
	/**
	 * Appends the extension, so "beep" is played once as soundPath plus "beep.mp3" with the
	 * matching MIME type.
	 */
	public static void playSound(String filename) {
		filename = filename + "." + audioExtension;
		playAudio(filename, audioMimeType, 1);
	}

	private static void playAudio(String filename, String mime, int loops) {
		if (!soundEnabled) {
			return;
		}
		try {
			System.out.println("Playing " + soundPath + filename + " (" + mime + ")");
			soundPlayer.play(soundPath + filename, mime, loops);
		} catch (Exception ex) {
			System.out.println("Unable to play " + filename);
		}
	}

	/**
	 * Zero turns sound off entirely; any other value turns it on and passes the volume to the
	 * player, which must already exist.
	 */
	public static void setSoundVolume(int volume) {
		if (volume == 0) {
			soundEnabled = false;
			soundPlayer.volumeEnabled = false;
		} else {
			soundEnabled = true;
			soundPlayer.volumeEnabled = true;
			soundPlayer.setVolume(volume);
		}
	}

	/**
	 * Messages are printed only while logEnabled is true.
	 */
	private static void log(String s) {
		if (logEnabled) {
			System.out.println(s);
		}
	}
}
