import javax.microedition.lcdui.Image;

/**
 * Test helpers for the board screen: a BoardCanvas of the running game that is not shown, so the
 * test runs its frames itself, and positions and rolls set on its GameState.
 */
public final class Board {
    /** A canvas for a game in progress, with Animation off (moves at once) unless a test turns it on. */
    public static BoardCanvas canvas() {
        Game.animationOff = true;
        Game.gameMode = 1;
        Game.autoBearOff = false;
        Game.autoDouble = false;
        Game.difficulty = 2;
        AiMoveSelector.reset();
        BoardCanvas c = new BoardCanvas(new GameState(), Play.game());
        c.newGame(false);
        return c;
    }

    /** Clears the board: every point, bar and tray empty. */
    public static GameState empty(BoardCanvas c) {
        GameState s = c.board;
        s.reset();
        for (int p = 0; p < 24; p++) {
            s.points[p] = 0;
        }
        return s;
    }

    /** Rolls for the side until the dice are a and b, then gives the side its turn at the cursor. */
    public static void roll(BoardCanvas c, int side, int a, int b) {
        GameState s = c.board;
        do {
            s.startTurn(side);
        } while (s.dice[0] != a || s.dice[1] != b);
        c.side = side;
        c.openingTurn = false;
        c.pickSources();
    }

    /** Runs frames until the phase is reached. */
    public static void frames(BoardCanvas c, int phase) {
        for (int i = 0; i < 500 && c.phase != phase; i++) {
            c.onFrame(i);
        }
    }

    /** Picks the location, then the target, with the cursor keys and FIRE. */
    public static void move(BoardCanvas c, int from, int to) {
        choose(c, from);
        choose(c, to);
    }

    public static void choose(BoardCanvas c, int location) {
        int start = c.cursor;
        while (c.cursorItems[c.cursor] != location) {
            Play.press(c, Play.RIGHT);
            if (c.cursor == start) {
                throw new AssertionError(location + " is not offered");
            }
        }
        Play.press(c, Play.FIRE);
    }

    public static int[] offered(BoardCanvas c) {
        return c.cursorItems.clone();
    }

    /** The colour the screen shows at x, y after a frame is drawn. */
    public static int pixel(BoardCanvas c, int x, int y) {
        Image img = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        c.drawFrame(img.getGraphics(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
