/*
 * Full-screen canvas base that turns key and pointer input into onAction calls and onKeyUp calls,
 * while subclasses draw through drawFrame. Each onAction call carries a game action and a key
 * type: 0 plain, 1 left soft, 2 right soft, 3 fire, 4 center. paint sets frameDrawn so a loop
 * driving repaints can tell that the frame finished. showNotify runs onShow only on the first
 * notification after each hide.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas {
	public static final int[] leftSoftKeys = { -6, -21, -202, 21 };

	public static final int[] rightSoftKeys = { -7, -22, -203, 22 };

	public static final int[] fireKeys = { -11 };

	public static final int[] centerKeys = { -8, -204 };

	public boolean frameDrawn = false;
	public boolean shown = false;

	/**
	 * Static, so every canvas shares the size captured by the latest constructor or enlarged by
	 * paint.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public GameCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public final void showNotify() {
		if (!shown)
			onShow();
		shown = true;
	}

	public final void hideNotify() {
		shown = false;
	}

	public final void paint(Graphics g) {
		// Only a taller canvas refreshes the stored size; a shorter report is ignored, so
		// drawFrame keeps the largest size seen.
		if (getHeight() > screenHeight) {
			screenWidth = getWidth();
			screenHeight = getHeight();
		}

		drawFrame(g, screenWidth, screenHeight);
		frameDrawn = true;
	}

	public void onShow() {
	}

	public abstract void drawFrame(Graphics g, int w, int h);

	public void onFrame(int frameCount) {
	}

	public void onAction(int keyCode, int actionId, int keyType) {
	}

	public void onKeyUp() {
	}

	public void onPointerTap() {
	}

	public final void pointerPressed(int x, int y) {
		// Taps along the bottom edge act as the left or right soft key
		if (y > screenHeight - 20) {
			// A bottom-edge tap at x of 0, or anywhere in the right half, counts as the right soft
			// key.
			if (x > 0 && x < screenWidth >> 1) {
				onAction(0, 0, 1);
			} else {
				onAction(0, 0, 2);
			}
		} else {
			onPointerTap();
		}
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

	private final void handleKey(int keyCode, boolean pressed) {
		int actionId = 0;

		int keyType = 0;
		try {
			actionId = getGameAction(keyCode);
		} catch (Exception e) {
		}
		// Keypad digits override whatever getGameAction returned, so 2, 4, 6, 8 and 5 always act
		// as directions and fire.
		switch (keyCode) {
			case '2':
				actionId = Canvas.UP;
				break;
			case '4':
				actionId = Canvas.LEFT;
				break;
			case '6':
				actionId = Canvas.RIGHT;
				break;
			case '8':
				actionId = Canvas.DOWN;
				break;
			case '5':
				actionId = Canvas.FIRE;
				break;
		}
		// Direction keys skip these lookups and keep key type 0; the loops run in this order, so a
		// code found in several lists ends with the last match.
		if (actionId != Canvas.UP && actionId != Canvas.DOWN && actionId != Canvas.LEFT && actionId != Canvas.RIGHT) {
			for (int i = 0; i < fireKeys.length; i++) {
				if (keyCode == fireKeys[i])
					keyType = 3;
			}
			for (int i = 0; i < centerKeys.length; i++) {
				if (keyCode == centerKeys[i])
					keyType = 4;
			}
			for (int i = 0; i < leftSoftKeys.length; i++) {
				if (keyCode == leftSoftKeys[i])
					keyType = 1;
			}
			for (int i = 0; i < rightSoftKeys.length; i++) {
				if (keyCode == rightSoftKeys[i])
					keyType = 2;
			}
		}
		if (pressed)
			onAction(keyCode, actionId, keyType);
		else {
			onKeyUp();
		}
	}
}
