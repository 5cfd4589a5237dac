/*
 * Drives the game loop at 25 frames per second, that is, 40 ms per frame. Each pass finds the
 * current displayable; if it is a GameCanvas that is not yet shown, the loop calls showNotify. It
 * then calls onFrame with a rising count, repaints synchronously and waits up to 35 ms (7 sleeps
 * of 5 ms) for paint to set frameDrawn. The loop sleeps for the rest of the 40 ms frame, or for 40
 * ms when no GameCanvas is shown, until requestStop is called.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class RepaintThread extends Thread {
	private Display display;
	private Displayable current = null;

	private int frameDelayMs = 1000 / 25;

	private volatile boolean stopRequested = false;

	private boolean holdFrames = false;
	private int framesRemaining = 0;
	private int holdLength = frameDelayMs;
	private long sleepMs = 0;

	public RepaintThread(Display display) {
		this.display = display;
	}

	public final void run() {
		long now = 0;
		int frameCount = 0;
		long elapsedMs = 0;

		framesRemaining = 0;
		while (!stopRequested) {
			try {
				if (!holdFrames || framesRemaining == 0)
					now = System.currentTimeMillis();

				current = display.getCurrent();
				if (current != null && current instanceof GameCanvas) {
					if (!((GameCanvas) current).shown) {
						((GameCanvas) current).showNotify();
						framesRemaining = 1;
					}

					((GameCanvas) current).onFrame(frameCount++);
					((GameCanvas) current).frameDrawn = false;
					((GameCanvas) current).repaint();
					((GameCanvas) current).serviceRepaints();
					// Wait briefly for the paint to complete
					for (int i = 0; !((GameCanvas) current).frameDrawn && i < 7; i++)
						sleep(5);

					((GameCanvas) current).frameDrawn = true;
					if (!holdFrames || framesRemaining == 0) {
						elapsedMs = System.currentTimeMillis() - now;
						// Example: a pass taking 15 ms sleeps 25 ms; one taking 50 ms sleeps 0, so
						// slow frames are not made up.
						if (elapsedMs < frameDelayMs) {
							sleepMs = frameDelayMs - elapsedMs;
						} else {
							sleepMs = 0;
						}
						framesRemaining = holdLength;
					} else {
						framesRemaining--;
					}

					try {
						sleep(sleepMs);
					} catch (Exception e) {
					}
				} else {
					try {
						sleep(frameDelayMs);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public final void requestStop() {
		stopRequested = true;
	}
}
