/*
 * Plays bundled sound resources through the Mobile Media API on a separate thread. play resolves
 * the requested MIME type to one the device supports, records source, type and loop count, and
 * releases the old Player through killPlayer when the source changes. It then starts a thread that
 * executes run, which either builds, realizes and starts a new Player or restarts the one already
 * loaded. playerUpdate keeps the latest player event in state, which play and killPlayer check
 * when deviceAware is set. Because play and run synchronize on this object, the new thread starts
 * playback only after play has returned.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable, PlayerListener {
	/**
	 * Holds the last event string from playerUpdate; it is compared with equals because
	 * PlayerListener events are strings.
	 */
	private String state = "uninitialized";

	/**
	 * Resource path of the Player currently held; it is emptied whenever the Player is released,
	 * so the next run builds a new one.
	 */
	private String loadedSource = "";

	private String loadedMimeType = "";

	private String source = "";

	private String mimeType = "audio/x-wav";

	private boolean preloading = false;

	private boolean gcOnKill = true;

	private Player player = null;

	private Thread playerThread = null;

	private int volumeLevel = 100;

	public boolean volumeEnabled = false;

	private int loopCount = 1;

	private boolean deviceAware = false;

	private boolean debugLogEnabled = false;

	private String debugLog = "";

	private long startTimeMillis = 0;

	private PlayerListener listener = null;

	/**
	 * Returns true when a playback thread was started or a matching preload was already prepared.
	 * Returns false when the device-aware check finds the player busy or unavailable, or when no
	 * supported MIME type exists.
	 */
	public final synchronized boolean play(String sound, String soundMimeType,
			int initLoopCount) {
		if (deviceAware) {
			if (state.equals(PlayerListener.STARTED))
				return false;
			if (state.equals(PlayerListener.DEVICE_UNAVAILABLE))
				return false;
		}
		if (preloading && sound.equals(loadedSource)) {
			preloading = false;
			return true;
		}
		String supportedMimeType = findSupportedMimeType(soundMimeType);
		if (supportedMimeType == null) {
			System.out.println("Unsupported mime-type: " + soundMimeType);
			return false;
		} else {
			source = sound;
			mimeType = supportedMimeType;
			loopCount = initLoopCount;
			// Since source is already set to the new sound, killPlayer(false) releases the old
			// Player only when it holds a different resource, so replaying the same sound reuses
			// it.
			killPlayer(false);
			playerThread = new Thread(this);
			playerThread.start();
			return true;
		}
	}

	public final synchronized void run() {
		try {
			// Preloading realizes and prefetches the Player but does not start it.
			if (preloading) {
				if (!source.equals(loadedSource)) {
					createPlayer();
					player.realize();

					// Volume is changed only when enabled and below 100, since setVolume caps the
					// level at 100; a failed control lookup only logs.
					if (volumeEnabled && volumeLevel != 100) {
						System.out.println("Setting Volume to " + volumeLevel);
						try {
							VolumeControl volumeControl = (VolumeControl) player
									.getControl("javax.microedition.media.control.VolumeControl");
							volumeControl.setLevel(volumeLevel);
						} catch (Exception e) {
							System.out.println("Unable to set volume: "
									+ e.toString());
						}
					}

					player.prefetch();
				}
				preloading = false;
				if (listener == null)
					return;
			} else {
				if (!source.equals(loadedSource)) {
					createPlayer();
					player.realize();

					if (volumeEnabled && volumeLevel != 100) {
						System.out.println("Setting Volume to " + volumeLevel);
						try {
							VolumeControl volumeControl = (VolumeControl) player
									.getControl("javax.microedition.media.control.VolumeControl");
							volumeControl.setLevel(volumeLevel);
						} catch (Exception e) {
							System.out.println("Unable to set volume: "
									+ e.toString());
						}
					}

					player.start();
				} else {
					if (volumeEnabled && volumeLevel != 100) {
						System.out.println("Setting Volume to " + volumeLevel);
						try {
							VolumeControl volumeControl = (VolumeControl) player
									.getControl("javax.microedition.media.control.VolumeControl");
							volumeControl.setLevel(volumeLevel);
						} catch (Exception e) {
							System.out.println("Unable to set volume: "
									+ e.toString());
						}
					}

					// Rewind MIDI players before replaying them
					if (loadedMimeType.equals("audio/midi")
							|| loadedMimeType.equals("audio/mid")) {
						try {
							// MMAPI treats a negative media time as zero, so this call moves
							// playback back to the start.
							player.setMediaTime(-1);
						} catch (Exception e) {
						}
					}

					player.start();
				}
			}
		} catch (Exception e) {
			System.out.println("SoundManager.run(): " + e.toString());
			// Releasing the Player and clearing loadedSource makes the next play build a fresh
			// Player instead of reusing the failed one.
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException e2) {
				}
				player.deallocate();
				player.close();
				player = null;
				loadedSource = "";

				if (gcOnKill)
					System.gc();
			}
		}
	}

	private void createPlayer() {
		try {
			if (debugLogEnabled) {
				debugLog = debugLog + "-- createPlayer --\n";
				debugLog = debugLog + source + "\n";
				debugLog = debugLog + mimeType + "\n";
				debugLog = debugLog + "--------------------\n";
			}

			// Class.getResourceAsStream resolves source relative to this class's package unless it
			// starts with a slash.
			player = Manager.createPlayer(getClass().getResourceAsStream(
					source), mimeType);
			player.addPlayerListener(this);
			// MMAPI rejects a loop count of 0 and plays once by default, so only other values are
			// passed; -1 loops until stopped.
			if (loopCount != 0 && loopCount != 1)
				player.setLoopCount(loopCount);

			loadedSource = source;
			loadedMimeType = mimeType;
		} catch (Exception e) {
			System.out.println("SoundManager.createPlayer(): " + e.toString());
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException e2) {
				}
				player.deallocate();
				player.close();
				player = null;

				if (gcOnKill)
					System.gc();
			}
		}
	}

	/**
	 * Returns true only when it actually released the Player; a forced kill releases it even when
	 * the loaded source matches.
	 */
	private boolean killPlayer(boolean forceKill) {
		try {
			if (deviceAware) {
				if (state.equals(PlayerListener.STARTED))
					return false;
				if (state.equals(PlayerListener.DEVICE_UNAVAILABLE))
					return false;
			}
			if (player == null)
				return false;
			if (!source.equals(loadedSource) || forceKill) {
				try {
					player.stop();
				} catch (MediaException e2) {
				}
				player.deallocate();
				player.close();
				player = null;
				loadedSource = "";
				loadedMimeType = "";

				if (gcOnKill)
					System.gc();
				return true;
			}
		} catch (Exception e) {
			System.out.println("SoundManager.killPlayer(): " + e.toString());
		}
		return false;
	}

	/**
	 * Returns the content type supported by the device that matches the
	 * requested one, or an alias of it, or null if there is none.
	 */
	private static String findSupportedMimeType(String requestedMimeType) {
		// Exact matches are tried first; the request is lowercased and trimmed, but device entries
		// are compared as listed.
		String m = requestedMimeType.toLowerCase().trim();
		// Passing null asks for the content types of every protocol.
		String[] supportedMimeTypes = Manager.getSupportedContentTypes(null);

		for (int i = 0; i < supportedMimeTypes.length; i++) {
			if (m.equals(supportedMimeTypes[i]))
				return supportedMimeTypes[i];
		}
		// Next, each device type is checked against the alias group of the request, and the first
		// hit in device order is returned. For example, a request for audio/mp3 on a device
		// listing only audio/mpeg yields audio/mpeg, and a type outside every group yields null.
		for (int i = 0; i < supportedMimeTypes.length; i++) {
			if (m.equals("audio/mpeg") || m.equals("audio/mp3")) {
				if (supportedMimeTypes[i].equals("audio/mpeg")
						|| supportedMimeTypes[i].equals("audio/x-mpeg")
						|| supportedMimeTypes[i].equals("audio/mpeg3")
						|| supportedMimeTypes[i].equals("audio/x-mpeg3")
						|| supportedMimeTypes[i].equals("audio/mp3")
						|| supportedMimeTypes[i].equals("audio/x-mp3")
						|| supportedMimeTypes[i].equals("audio/mpg")
						|| supportedMimeTypes[i].equals("audio/x-mpg"))
					return supportedMimeTypes[i];
			} else if (m.equals("audio/x-wav") || m.equals("audio/wav")) {
				if (supportedMimeTypes[i].equals("audio/wav")
						|| supportedMimeTypes[i].equals("audio/x-wav"))
					return supportedMimeTypes[i];
			} else if (m.equals("audio/midi") || m.equals("audio/mid")) {
				if (supportedMimeTypes[i].equals("audio/mid")
						|| supportedMimeTypes[i].equals("audio/x-mid")
						|| supportedMimeTypes[i].equals("audio/midi")
						|| supportedMimeTypes[i].equals("audio/x-midi"))
					return supportedMimeTypes[i];
			} else if (m.equals("audio/x-smaf") || m.equals("audio/mmf")) {
				if (supportedMimeTypes[i].equals("audio/mmf")
						|| supportedMimeTypes[i].equals("audio/x-mmf")
						|| supportedMimeTypes[i].equals("application/x-smaf")
						|| supportedMimeTypes[i].equals("application/x-smaf-audio")
						|| supportedMimeTypes[i].equals("application/vnd.smaf"))
					return supportedMimeTypes[i];
			} else if (m.equals("application/x-smaf-audio")
					|| m.equals("application/x-smaf-phrase")) {
				if (supportedMimeTypes[i].equals("audio/mmf")
						|| supportedMimeTypes[i].equals("audio/x-mmf")
						|| supportedMimeTypes[i].equals("audio/x-smaf"))
					return supportedMimeTypes[i];
			} else {
				if ((m.equals("audio/m4a") || m.equals("audio/aac"))
						&& (supportedMimeTypes[i].equals("audio/aac")
								|| supportedMimeTypes[i].equals("audio/m4a")
								|| supportedMimeTypes[i].equals("audio/mp4") || supportedMimeTypes[i]
								.equals("audio/x-mp4")))
					return supportedMimeTypes[i];
			}

		}
		return null;
	}

	/**
	 * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; the level reaches a Player only
	 * inside run.
	 */
	public final void setVolume(int percentage) {
		if (percentage > 100)
			percentage = 100;
		if (percentage < 0)
			percentage = 0;
		volumeLevel = percentage;
	}

	/**
	 * Stamps each event in the debug log with the milliseconds elapsed since startTimeMillis.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		state = event;
		if (debugLogEnabled) {
			debugLog = debugLog + event + " @ "
					+ (System.currentTimeMillis() - startTimeMillis) + "ms\n";
		}
	}

}
