/*
 * Runs the backgammon front end outside of play: a main menu, a settings list, a help topic list,
 * and modal dialogs drawn over them with a grow and shrink animation. The host calls onFrame each
 * tick to advance the animation and help scrolling, drawFrame to paint, and onAction and onKeyUp
 * for input. These methods share the state, dialogMode, dialogType and animation fields. Menu rows
 * either open a dialog or hand off to the Backgammon object for a new game, continue or exit.
 * Settings are edited in choices and copied to Game statics and savedChoices by applySettings.
 * saveSettings stores them as ints in the "bgsettings" record, and loadSettings reads them back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all menu and dialog state for one screen. loadImages must run before drawFrame paints the
 * main screen or the game type dialog, because both images start null.
 */
public final class BackgammonMenu extends GameCanvas
{
    private Backgammon game = null;
    private GameStats stats = null;
    private Image titleImage = null;
    /**
     * The three state values act as constants; state picks which list drawFrame paints and which
     * branch of onAction handles keys.
     */
    private int stateMain = 0;
    private int stateSettings = 1;
    private int stateHelp = 2;
    private int state = stateMain;
    /**
     * Working copy edited on the settings screen, holding one option index per row of
     * GameStrings.settingsNames. applySettings reads entries 0 to 6 as game mode, difficulty,
     * sound, auto bear off, auto double, animation and match length.
     */
    private int[] choices = {
                 0, 1, 0, 1, 1, 0, 0, 0
         };
    /**
     * Last applied choices. saveSettings writes these, and entering the settings screen copies
     * them back into choices, so edits from a cancelled visit are dropped.
     */
    private int[] savedChoices = {
                 0, 1, 0, 1, 1, 0, 0, 0
         };
    /**
     * Index of the first help line shown; onFrame keeps it between 0 and helpLines.length -
     * linesPerPage.
     */
    private int helpScroll = 0;
    /**
     * Holds -1, 0 or 1. UP or DOWN in the help dialog sets it and onKeyUp clears it, so holding a
     * key scrolls one line per frame.
     */
    private int scrollDir = 0;
    /**
     * Size of the help dialog; help text is wrapped to boxWidth - 20 to leave room for the scroll
     * bar on the right.
     */
    private int boxWidth = 120;
    private int boxHeight = 117;
    private String[] helpLines = null;
    private int linesPerPage = 9;
    private Image selectDiceImage = null;
    /**
     * Highlighted main menu row. With Game.remoteEnabled it indexes mainMenuItemsWithPlayMore,
     * where row 4 is the link entry; otherwise it indexes mainMenuItems.
     */
    public int menuIndex = 0;
    public int settingIndex = 0;
    public int helpIndex = 0;
    public int gameTypeIndex = 0;
    /**
     * dialogMode 0 means no dialog. modeOpening means the dialog is growing or fully shown, and
     * modeClosing means it is shrinking away.
     */
    private int modeOpening = 1;
    private int modeClosing = 2;
    private int dialogMode = 0;
    /**
     * The dialogType values choose a dialog's text, its soft key labels and what the left soft key
     * does in onAction.
     */
    private int dialogAbout = 0;
    private int dialogConfirmNew = 1;
    private int dialogHelp = 2;
    private int dialogConfirmExit = 3;
    private int dialogError = 4;
    private int dialogNewGame = 5;
    private int dialogInfo = 6;
    private int dialogConfirmSettings = 7;
    private int dialogType = dialogAbout;
    /**
     * Full dialog size in pixels, set when a dialog opens; the animation draws fractions of it.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    /**
     * The animation runs while animStep < animSteps. Every dialog opening and closing resets
     * animStep to 0 and sets animSteps to 5.
     */
    private int animSteps = 0;
    private int animStep = 0;
    /**
     * Counts up by one per frame toward 4 while a dialog opens and down toward -1 while it closes,
     * and is reset to -1 when a close ends.
     */
    private int slideOffset = -1;
    /**
     * Frame number passed to onFrame, used to blink the chosen game type.
     */
    private int tick = 0;


    /**
     * Keeps the game for menu actions and the stats for the info dialog; images and settings are
     * loaded by separate calls.
     */
    public BackgammonMenu(Backgammon game, GameStats stats)
    {
        this.game = game;
        this.stats = stats;
    }


    public final void loadImages()
    {
        titleImage = Game.loadImage("/title.png");
        selectDiceImage = Game.loadImage("/selectdice.png");
    }


    /**
     * Drops both images and asks for a collection. Because Graphics.drawImage throws on a null
     * image, the main screen and the game type dialog must not be drawn again until loadImages
     * runs.
     */
    public final void releaseImages()
    {
        selectDiceImage = null;
        titleImage = null;
        System.gc();
    }


    /**
     * Advances one animation step and one help scroll step per call, so speeds are tied to the
     * frame rate.
     */
    public final void onFrame(int frame)
    {
        tick = frame;
        if (animStep < animSteps)
        {
            animStep++;
            if (dialogMode == modeClosing)
            {
                if (slideOffset > -1)
                {
                    slideOffset--;
                }
            }
            else
            {
                if (slideOffset < 4)
                {
                    slideOffset++;
                }
            }
            // Only a closing dialog is removed when its steps run out. An opening one keeps
            // modeOpening and is then drawn at full size.
            if (animStep == animSteps && dialogMode == modeClosing)
            {
                dialogMode = 0;
                slideOffset = -1;
            }
        }
        if (helpLines != null)
        {
            if (scrollDir == 1)
            {
                // Stops once the last page is shown: with 19 lines and 9 per page, helpScroll tops
                // out at 10.
                if (helpScroll + linesPerPage < helpLines.length)
                {
                    helpScroll++;
                }
            }
            else if (scrollDir == -1)
            {
                if (helpScroll > 0)
                {
                    helpScroll--;
                }
            }
        }
    }


    /**
     * Paints in layers: the background, then the current screen's list, then, if a dialog is up, a
     * tiled mesh and the dialog itself. The screen's soft key labels are drawn only when no dialog
     * is shown, so the dialog's own labels take their place.
     */
    public final void drawFrame(Graphics g, int w, int h)
    {

        // background
        if (Game.backgroundImage != null)
        {
            g.drawImage(Game.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            if (state == stateMain)
            {
                // The title image is drawn only when a background image exists.
                g.drawImage(titleImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            }
        }

        // menu
        if (state == stateMain)
        {
            int txtX = 0;
            int txtY = 42;
            if (Game.remoteEnabled)
            {
                for (int i=0; i<GameStrings.mainMenuItemsWithPlayMore.length; i++)
                {
                    // Centres each row: half of the width left over after the text.
                    txtX = (w - Game.fontBangalore.stringWidth(GameStrings.mainMenuItemsWithPlayMore[i]))>>1;
                    if (i == menuIndex)
                    {
                        // Row 4 is the link entry and uses the yellow fonts. The selected row is
                        // drawn twice, one pixel apart, to give it a shadowed look.
                        if (i == 4)
                        {
                            Game.fontBangaloreYellow.drawString(g, GameStrings.mainMenuItemsWithPlayMore[i],
                                txtX + 1, txtY + 1);
                            Game.fontBangaloreYellow.drawString(g, GameStrings.mainMenuItemsWithPlayMore[i],
                                txtX, txtY);
                        }
                        else
                        {
                            Game.fontBangalore.drawString(g, GameStrings.mainMenuItemsWithPlayMore[i],
                                txtX + 1, txtY + 1);
                            Game.fontBangalore.drawString(g, GameStrings.mainMenuItemsWithPlayMore[i],
                                txtX, txtY);
                        }
                    }
                    else if (i == 4)
                    {
                        Game.fontBangaloreYellow2.drawString(g,
                            GameStrings.mainMenuItemsWithPlayMore[i], txtX, txtY);
                    }
                    else
                    {
                        Game.fontBangaloreGray.drawString(g, GameStrings.mainMenuItemsWithPlayMore[i],
                            txtX, txtY);
                    }
                    // Main menu rows start at y 42 with one pixel of spacing; the help and
                    // settings lists start at 12 with three.
                    txtY += Game.fontBangalore.lineHeight + 1;
                }
            }
            else
            {
                for (int i=0; i<GameStrings.mainMenuItems.length; i++)
                {
                    txtX = (w - Game.fontBangalore.stringWidth(GameStrings.mainMenuItems[i]))>>1;
                    if (i == menuIndex)
                    {
                        Game.fontBangalore.drawString(g, GameStrings.mainMenuItems[i], txtX + 1, txtY + 1);
                        Game.fontBangalore.drawString(g, GameStrings.mainMenuItems[i], txtX, txtY);
                    }
                    else
                    {
                        Game.fontBangaloreGray.drawString(g, GameStrings.mainMenuItems[i], txtX, txtY);
                    }
                    txtY += Game.fontBangalore.lineHeight + 1;
                }
            }
            if (dialogMode == 0)
            {
                Game.drawTitle(g, GameStrings.selectLabel);
                Game.drawTextRight(g, GameStrings.exitLabel);
            }
        }
        else if (state == stateHelp)
        {
            // The topic list is hidden while a help dialog is open, so only the dialog shows over
            // the background.
            if (dialogMode == 0)
            {
                int txtX = 0;
                int txtY = 12;
                for (int i=0; i<GameStrings.helpTopics.length; i++)
                {
                    txtX = (w - Game.fontBangalore.stringWidth(GameStrings.helpTopics[i]))>>1;
                    if (i == helpIndex)
                    {
                        Game.fontBangalore.drawString(g, GameStrings.helpTopics[i], txtX + 1, txtY + 1);
                        Game.fontBangalore.drawString(g, GameStrings.helpTopics[i], txtX, txtY);
                    }
                    else
                    {
                        Game.fontBangaloreGray.drawString(g, GameStrings.helpTopics[i],
                            txtX, txtY);
                    }
                    txtY += Game.fontBangalore.lineHeight + 3;
                }
                Game.drawTitle(g, GameStrings.selectLabel);
                Game.drawTextRight(g, GameStrings.backLabel);
            }
        }
        else if (state == stateSettings)
        {
            int txtX = 0;
            int txtY = 12;
            for (int i=0; i<GameStrings.settingsNames.length; i++)
            {
                // Each row shows the setting name followed by the option text at the current
                // choice index, so the text changes as LEFT and RIGHT cycle the option.
                String s = GameStrings.settingsNames[i] + ": " + GameStrings.settingsOptions[i][choices[i]];
                txtX = (w - Game.fontBangalore.stringWidth(s))>>1;
                if (i == settingIndex)
                {
                    Game.fontBangalore.drawString(g, s, txtX + 1, txtY + 1);
                    Game.fontBangalore.drawString(g, s, txtX, txtY);
                }
                else
                {
                    Game.fontBangaloreGray.drawString(g, s, txtX, txtY);
                }
                txtY += Game.fontBangalore.lineHeight + 3;
            }
            if (dialogMode == 0)
            {
                Game.drawTextRight(g, GameStrings.cancelLabel);
                Game.drawTitle(g, GameStrings.saveLabel);
            }
        }

        // dialog
        if (dialogMode > 0)
        {
            // Tiles the mesh in 48 by 64 steps over the whole screen to dim whatever lies under
            // the dialog.
            for (int j=0; j<w; j+=48)
            {
                for (int k=0; k<h; k+=64)
                {
                    g.drawImage(Game.meshImage, j, k, Graphics.TOP|Graphics.LEFT);
                }
            }
            // anim
            if (animStep < animSteps)
            {
                if (dialogMode == modeOpening)
                {
                    // Division is done before multiplication. With a width of 120 and 5 steps,
                    // each step adds 24, so step 3 draws a frame 72 wide. For a height of 117 each
                    // step adds 23, and the full 117 is drawn only once the animation has ended.
                    UiUtils.drawFrame(g, w>>1, h>>1,
                        (dialogWidth/animSteps)*animStep, (dialogHeight/animSteps)*animStep,
                        Graphics.HCENTER|Graphics.VCENTER, null);
                }
                else if (dialogMode == modeClosing)
                {
                    // Shrinks from the full size: at step 1 four steps remain, so a 120 wide
                    // dialog is drawn 96 wide.
                    UiUtils.drawFrame(g, w>>1, h>>1,
                        (dialogWidth/animSteps)*(animSteps - animStep),
                        (dialogHeight/animSteps)*(animSteps - animStep),
                        Graphics.HCENTER|Graphics.VCENTER, null);
                }
            }
            else
            {
                int x = (w - dialogWidth)>>1;
                int y = (h - dialogHeight)>>1;
                if (dialogType == dialogHelp)
                {
                    // The help dialog, 117 high, is pinned 4 pixels from the top instead of being
                    // centred.
                    y = 4;
                }
                UiUtils.drawFrame(g, x, y, dialogWidth, dialogHeight,
                    Graphics.TOP|Graphics.LEFT, null);

                String lines[] = null;

                if (dialogType == dialogAbout)
                {
                    String msg = "Win@Backgammon\n\nExample Games Ltd.\nVersion 1.0.0\n\n" +
                        "For more information visit www.games.example or contact us on support@games.example";
                    // Wrapping to dialogWidth - 16 leaves 8 pixels of margin on each side.
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.okLabel);
                }
                else if (dialogType == dialogConfirmNew)
                {
                    String msg = "Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.";
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.noLabel);
                    Game.drawTitle(g, GameStrings.yesLabel);
                }
                else if (dialogType == dialogHelp)
                {
                    Game.drawTextRight(g, GameStrings.backLabel);
                }
                else if (dialogType == dialogConfirmExit)
                {
                    String msg = "Are you sure you want to exit?\n\nNote. Any bets still on the table (that cannot be removed) will be lost.";
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.noLabel);
                    Game.drawTitle(g, GameStrings.yesLabel);
                }
                else if (dialogType == dialogError)
                {
                    String msg = "Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.";
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.okLabel);
                }
                else if (dialogType == dialogNewGame)
                {
                    Game.drawTitle(g, GameStrings.continueLabel);
                    Game.drawTextRight(g, GameStrings.backLabel);
                }
                else if (dialogType == dialogInfo)
                {
                    // The stats text depends on the current difficulty setting.
                    String msg = stats.describeStats(Game.difficulty);
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.okLabel);
                }
                else if (dialogType == dialogConfirmSettings)
                {
                    String msg = "Are you sure you want to change your settings?\n\n(Note. You will not be able to continue your current game)";
                    lines = Game.fontBwMini.wrap(msg, dialogWidth - 16);
                    Game.drawTextRight(g, GameStrings.noLabel);
                    Game.drawTitle(g, GameStrings.yesLabel);
                }

                // contents
                if (dialogType == dialogNewGame)
                {
                    // The game type dialog lays out its title, intro text and mode list from the
                    // dialog top instead of from wrapped lines.
                    int txtY = y + 8;
                    Game.fontBangalore.drawCentered(g, "New Game", w, txtY);
                    txtY += Game.fontBangalore.lineHeight + 8;
                    String[] introLines = Game.fontBwMini.wrap(
                        "Select the type of game you would like to play.",
                        dialogWidth - 16);
                    for (int i=0; i<introLines.length; i++)
                    {
                        int txtX = (w - Game.fontBwMini.stringWidth(introLines[i]))>>1;
                        Game.fontBwMini.drawString(g, introLines[i], txtX, txtY);
                        txtY += Game.fontBwMini.lineHeight;
                    }
                    txtY += 15;
                    // All modes start at the x that centres the first one, so they line up on the
                    // left and the dice marker sits 5 pixels to the left of that column.
                    int xpos = (w - Game.fontBwMini.stringWidth(GameStrings.gameModes[0]))/2;
                    //draw items
                    for (int i=0; i<GameStrings.gameModes.length; i++)
                    {
                        if (i == gameTypeIndex)
                        {
                            g.drawImage(selectDiceImage, xpos - selectDiceImage.getWidth()
                                 - 5, txtY - 4, Graphics.TOP|Graphics.LEFT);
                            // Blinks the selected mode: it is shown for 3 frames out of every 6.
                            if (tick%6<3)
                            {
                                Game.fontBwMini.drawString(g, GameStrings.gameModes[i], xpos, txtY);
                            }
                        }
                        else
                        {
                            Game.fontBwMini.drawString(g, GameStrings.gameModes[i], xpos, txtY);
                        }
                        txtY += Game.fontBwMini.lineHeight + 10;
                    }
                }
                else if (dialogType != dialogHelp)
                {
                    // Text lines are centred vertically on the screen, which matches the dialog
                    // because non-help dialogs are also centred.
                    int txtY = (h - (lines.length*Game.fontBwMini.lineHeight))>>1;
                    for (int i=0; i<lines.length; i++)
                    {
                        int txtX = (w - Game.fontBwMini.stringWidth(lines[i]))>>1;
                        Game.fontBwMini.drawString(g, lines[i], txtX, txtY);
                        txtY += Game.fontBwMini.lineHeight;
                    }
                }
                else
                {
                    int txtY = y + 5;
                    int txtX = x + 5;
                    Game.fontBangalore.drawCentered(g, GameStrings.helpTopics[helpIndex], getWidth(), txtY);
                    txtY += Game.fontBangalore.lineHeight + 5;

                    if (helpLines != null)
                    {
                        // Draws at most linesPerPage lines starting at helpScroll, skipping slots
                        // past the end of the text.
                        for (int i=0; i<linesPerPage; i++)
                        {
                            if (i + helpScroll < helpLines.length)
                            {
                                Game.fontBwMini.drawString(g, helpLines[i+helpScroll], txtX, txtY);
                                txtY += Game.fontBwMini.lineHeight;
                            }
                        }
                    }
                    // scroller
                    if (helpLines.length > linesPerPage)
                    {
                        // background
                        int height = linesPerPage*Game.fontBwMini.lineHeight;
                        // The scroll track is a white 3 pixel bar along the dialog's right edge,
                        // as tall as one page of text.
                        g.setColor(0xffffff);
                        g.fillRect(x + dialogWidth - 10, y + 10 + Game.fontBangalore.lineHeight,
                            3, height);
                        g.setColor(0x000000);
                        g.drawRect(x + dialogWidth - 10, y + 10 + Game.fontBangalore.lineHeight,
                            2, height);
                        // scroller
                        int viewableArea = height - 3 - Game.scrollerImage.getHeight();
                        // Fixed point with a scale of 10000 keeps the fraction in integers. With
                        // lineHeight 10 and a 7 pixel thumb, height is 90 and viewableArea 80.
                        // With 19 lines there are 10 scroll positions, so ratio is 80000 and
                        // helpScroll 5 gives offset 40.
                        int ratio = (viewableArea * 10000) / (helpLines.length - linesPerPage);
                        int offset = (ratio * helpScroll)/10000;
                        // On the last page the thumb is pinned to the bottom, so rounding cannot
                        // leave a gap under it.
                        if ((helpLines.length - helpScroll) <= linesPerPage)
                        {
                            offset = viewableArea;
                        }
                        g.drawImage(Game.scrollerImage, x + dialogWidth - 12,
                            y + 12 + Game.fontBangalore.lineHeight + offset,
                            Graphics.TOP|Graphics.LEFT);
                    }
                }
            }
        }
    }


    /**
     * Routes input by whether a dialog is shown. softkey is 1 for left, 2 for right and 3 for
     * middle, and action is the Canvas game action. While a dialog is closing, input goes to the
     * screen underneath.
     */
    public final void onAction(int keyCode, int action, int softkey)
    {
        // softkey: 1 = left, 2 = right, 3 = middle
        if (dialogMode == modeOpening)
        {
            // The right soft key dismisses any dialog with a 5 step shrink and takes no action of
            // its own.
            if (softkey == 2)
            {
                dialogMode = modeClosing;
                animStep = 0;
                animSteps = 5;
            }
            else if (softkey == 1)
            {
                // The left soft key confirms. The about, help, error and info dialogs ignore it.
                if (dialogType == dialogConfirmNew)
                {
                    // Turns the confirmation into the game type dialog by restarting the opening
                    // animation at the same size.
                    dialogMode = modeOpening;
                    dialogType = dialogNewGame;
                    gameTypeIndex = 0;
                    animStep = 0;
                    animSteps = 5;
                    dialogWidth = 120;
                    dialogHeight = 120;
                }
                else if (dialogType == dialogNewGame)
                {
                    dialogMode = 0;
                    // The dialog is removed at once, without a closing animation, before the game
                    // starts with the highlighted type.
                    game.newGame(gameTypeIndex);
                }
                else if (dialogType == dialogConfirmExit)
                {
                    dialogMode = 0;
                    game.saveAndExit();
                }
                else if (dialogType == dialogConfirmSettings)
                {
                    dialogMode = 0;
                    // applySettings must run before saveSettings, because it copies choices into
                    // savedChoices, which is what gets written.
                    applySettings();
                    saveSettings();
                    game.refreshBoard();
                    state = stateMain;
                }
            }
            else
            {
                // Keys other than the soft keys scroll the help text or, in the game type dialog,
                // pick a type.
                if (dialogType == dialogHelp)
                {
                    if (action == Canvas.UP)
                    {
                        scrollDir = -1;
                    }
                    else if (action == Canvas.DOWN)
                    {
                        scrollDir = 1;
                    }
                }
                if (dialogType == dialogNewGame)
                {
                    if (action == Canvas.UP || action == Canvas.DOWN)
                    {
                        // Only two game types exist here, so UP and DOWN both flip the index
                        // between 0 and 1.
                        gameTypeIndex = gameTypeIndex == 0 ? 1 : 0;
                    }
                    else if (action == Canvas.FIRE)
                    {
                        dialogMode = 0;
                        // FIRE starts the game just as the left soft key does.
                        game.newGame(gameTypeIndex);
                    }
                }
            }
        }
        else
        {
            if (state == stateMain)
            {
                if (softkey == 1)
                {
                    selectMenuItem();
                }
                else if (softkey == 2)
                {
                    game.saveAndExit();
                }
                else
                {
                    if (action == Canvas.UP)
                    {
                        // skip "continue" when there is no game in progress
                        if (menuIndex == 2 && !game.isGameInProgress())
                        {
                            // With no game in progress, going up from settings at row 2 lands on
                            // row 0 and skips continue at row 1.
                            menuIndex = 0;
                        }
                        else
                        {
                            if (Game.remoteEnabled)
                            {
                                // Moving up from the top row wraps around to the last row.
                                menuIndex = menuIndex == 0 ? GameStrings.mainMenuItemsWithPlayMore.length - 1 : menuIndex - 1;
                            }
                            else
                            {
                                menuIndex = menuIndex == 0 ? GameStrings.mainMenuItems.length - 1 : menuIndex - 1;
                            }
                        }
                    }
                    else if (action == Canvas.DOWN)
                    {
                        // With no game in progress, going down from row 0 jumps to row 2 over
                        // continue.
                        if (menuIndex == 0 && !game.isGameInProgress())
                        {
                            menuIndex = 2;
                        }
                        else
                        {
                            if (Game.remoteEnabled)
                            {
                                menuIndex = menuIndex == GameStrings.mainMenuItemsWithPlayMore.length - 1 ? 0 : menuIndex + 1;
                            }
                            else
                            {
                                menuIndex = menuIndex == GameStrings.mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                            }
                        }
                    }
                    else if (action == Canvas.FIRE)
                    {
                        selectMenuItem();
                    }
                }
            }
            else if (state == stateSettings)
            {
                handleSettingsInput(action, softkey);
            }
            else if (state == stateHelp)
            {
                // In the topic list, the left soft key or FIRE opens the highlighted topic and the
                // right soft key returns to the main menu.
                if (softkey == 1)
                {
                    selectMenuItem();
                }
                else if (softkey == 2)
                {
                    state = stateMain;
                }
                else
                {
                    if (action == Canvas.UP)
                    {
                        helpIndex = helpIndex == 0 ? GameStrings.helpTopics.length - 1 : helpIndex - 1;
                    }
                    else if (action == Canvas.DOWN)
                    {
                        helpIndex = helpIndex == GameStrings.helpTopics.length - 1 ? 0 : helpIndex + 1;
                    }
                    else if (action == Canvas.FIRE)
                    {
                        selectMenuItem();
                    }
                }
            }
        }
    }


    /**
     * The left soft key saves. If game mode, difficulty or match length differ from the saved
     * values, a confirmation dialog opens first; otherwise everything is applied and stored at
     * once.
     */
    private void handleSettingsInput(int action, int softkey)
    {
        // handle actions
        if (softkey == 1)
        {
            if (settingsChanged())
            {
                dialogMode = modeOpening;
                dialogType = dialogConfirmSettings;
                animStep = 0;
                animSteps = 5;
                dialogWidth = 120;
                dialogHeight = 120;
            }
            else
            {
                // save settings and go back
                state = stateMain;
                applySettings();
                saveSettings();
            }
            // Returns so that the same key event cannot also move the cursor or change an option.
            return;
        }
        else if (softkey == 2 || softkey == 3)
        {
            // cancel
            state = stateMain;
        }

        // settings
        if (action == Canvas.UP)
        {
            // UP and DOWN move between rows, wrapping around at both ends.
            if (settingIndex == 0)
            {
                settingIndex = GameStrings.settingsNames.length - 1;
            }
            else
            {
                settingIndex--;
            }
        }
        else if (action == Canvas.DOWN)
        {
            if(settingIndex == GameStrings.settingsNames.length - 1)
            {
                settingIndex = 0;
            }
            else
            {
                settingIndex++;
            }
        }
        else if (action == Canvas.LEFT)
        {
            // LEFT cycles the option backwards with wraparound, and RIGHT or FIRE cycle it
            // forwards, so with 3 options index 2 goes to 0.
            if (choices[settingIndex] == 0)
            {
                choices[settingIndex] = GameStrings.settingsOptions[settingIndex].length - 1;
            }
            else
            {
                choices[settingIndex]--;
            }
        }
        else if (action == Canvas.RIGHT || action == Canvas.FIRE)
        {
            if (choices[settingIndex] == GameStrings.settingsOptions[settingIndex].length - 1)
            {
                choices[settingIndex] = 0;
            }
            else
            {
                choices[settingIndex]++;
            }
        }
    }


    /**
     * Any key release stops help scrolling, because onFrame reads scrollDir each frame.
     */
    public final void onKeyUp()
    {
        scrollDir = 0;
    }


    /**
     * Acts on the highlighted row of the main or help screen, either opening a dialog, switching
     * screens or calling into the game.
     */
    private void selectMenuItem()
    {
        if (state == stateMain)
        {
            // index is the switch case for the row. It differs from menuIndex only for rows after
            // the link entry.
            int index = menuIndex;

            if (Game.remoteEnabled)
            {
                if (menuIndex == 4)
                {
                    // open the "play more" link
                    try
                    {
                        // When the request returns true, the game saves and exits unless
                        // Game.ignoreExitRequest is set.
                        if (game.platformRequest(Game.serverUrl))
                        {
                            if (!Game.ignoreExitRequest)
                            {
                                game.saveAndExit();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception from the request shows the connection error dialog in
                        // place of leaving.
                        dialogMode = modeOpening;
                        dialogType = dialogError;
                        animStep = 0;
                        animSteps = 5;
                        dialogWidth = 120;
                        dialogHeight = 120;
                    }
                    return;
                }
                else if (menuIndex > 4)
                {
                    // Rows after the link entry move down one, so the switch uses the same numbers
                    // as the menu without it; for example, row 5 becomes case 4, help.
                    index--;
                }
            }

            switch (index)
            {
                case 0:
                    // new game
                    if (game.isGameInProgress())
                    {
                        dialogType = dialogConfirmNew;
                    }
                    else
                    {
                        dialogType = dialogNewGame;
                        gameTypeIndex = 0;
                    }
                    animStep = 0;
                    animSteps = 5;
                    dialogWidth = 120;
                    dialogHeight = 120;
                    dialogMode = modeOpening;
                    break;
                case 1:
                    // continue
                    if (game.isGameInProgress())
                    {
                        // Continue does nothing when no game is in progress.
                        game.showBoard();
                    }
                    break;
                case 2:
                    // settings
                    settingIndex = 0;
                    // Copies the applied values into choices so the screen opens on what is in
                    // effect.
                    for (int i=0; i<choices.length; i++)
                    {
                        choices[i] = savedChoices[i];
                    }
                    state = stateSettings;
                    break;
                case 3:
                    // stats
                    dialogMode = modeOpening;
                    dialogType = dialogInfo;
                    animStep = 0;
                    animSteps = 5;
                    dialogWidth = 120;
                    dialogHeight = 120;
                    break;
                case 4:
                    // help
                    helpIndex = 0;
                    state = stateHelp;
                    break;
                case 5:
                    // about
                    dialogMode = modeOpening;
                    dialogType = dialogAbout;
                    animStep = 0;
                    animSteps = 5;
                    dialogWidth = 120;
                    dialogHeight = 120;
                    break;
                case 6:
                    // exit
                    game.saveAndExit();
                    break;
            }
        }
        else if (state == stateHelp)
        {
            dialogWidth = boxWidth;
            dialogHeight = boxHeight;
            String text = readTextResource("/help/help" + helpIndex + ".txt");
            helpLines = Game.fontBwMini.wrap(text + "\n", boxWidth - 20);
            helpScroll = 0;
            scrollDir = 0;
            dialogMode = modeOpening;
            dialogType = dialogHelp;
            animStep = 0;
            animSteps = 5;
        }
    }


    /**
     * Only game mode at index 0, difficulty at 1 and match length at 6 count. Sound, bear off,
     * double and animation changes are saved without confirmation.
     */
    private boolean settingsChanged()
    {
        if (choices[0] != savedChoices[0] || choices[1] != savedChoices[1]
                || choices[6] != savedChoices[6])
        {
            return true;
        }
        return false;
    }


    private void applySettings()
    {
        // Entries 0, 1 and 6 look up values in settingsValues. The others are switches where
        // option 0 turns auto bear off and auto double on, and any option but 0 sets animationOff.
        Game.gameMode = GameStrings.settingsValues[0][choices[0]];
        Game.difficulty = GameStrings.settingsValues[1][choices[1]];
        if (GameStrings.settingsOptions[0].length == 2)
        {
            Game.soundEnabled = choices[2] == 0;
        }
        else
        {
            Game.soundVolume = GameStrings.settingsValues[2][choices[2]];
            Game.setSoundVolume(Game.soundVolume);
        }
        Game.autoBearOff = choices[3] == 0;
        Game.autoDouble = choices[4] == 0;
        Game.animationOff = choices[5] != 0;
        Game.matchLength = GameStrings.settingsValues[6][choices[6]];
        // Copying last makes choices the new saved baseline for settingsChanged.
        for (int i=0; i<choices.length; i++)
        {
            savedChoices[i] = choices[i];
        }
    }


    /**
     * Reads one int per choice, in the order saveSettings writes them, then applies them; with no
     * record the default choices are applied.
     */
    public final void loadSettings()
    {
        try
        {
            if (RecordStorage.exists("bgsettings"))
            {
                byte[] buf = RecordStorage.loadRecord("bgsettings");
                DataInputStream is = new DataInputStream(new ByteArrayInputStream(buf));
                for (int i=0; i<choices.length; i++)
                {
                    choices[i] = is.readInt();
                }
            }
            applySettings();
        }
        catch (Exception ex)
        {
            // A failed read prints the trace and skips applySettings, so the Game statics keep
            // their values while choices may be partly overwritten.
            ex.printStackTrace();
        }
    }


    /**
     * Writes every applied choice as a 4 byte int, so eight choices give a 32 byte record; choices
     * left by Cancel are not saved.
     */
    public final void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i=0; i<choices.length; i++)
            {
                // The loop bound comes from choices but it writes savedChoices; both arrays have
                // eight entries.
                dos.writeInt(savedChoices[i]);
            }
            byte[] buf = bos.toByteArray();
            // Stored under the same key that loadSettings reads.
            RecordStorage.saveRecord(buf, "bgsettings");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the resource as a string, with each byte becoming one char and no charset decoding.
     * A null name or a missing resource gives an empty string, and a read error prints the
     * exception and returns whatever was read so far.
     */
    private String readTextResource(String file)
    {
        if (file == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            InputStream is = null;
            if ((is = this.getClass().getResourceAsStream(file)) != null)
            {
                int ch;
                while ((ch = is.read()) != -1)
                {
                    sb.append((char)ch);
                }
                is.close();
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        return sb.toString();
    }


}
