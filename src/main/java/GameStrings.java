/**
 * Texts shown by the game.
 */
public final class GameStrings {
	/**
	 * Label for selecting an item in a menu.
	 */
	public static String selectLabel = "Select";

	/**
	 * Label for returning to the main menu.
	 */
	public static String mainMenuLabel = "Main Menu";

	/**
	 * Label for returning to the previous menu.
	 */
	public static String backLabel = "Back";

	/**
	 * Label for confirming an action.
	 */
	public static String okLabel = "OK";

	/**
	 * Label for answering "Yes" (to a confirmation message).
	 */
	public static String yesLabel = "Yes";

	/**
	 * Label for answering "No" (to a confirmation message).
	 */
	public static String noLabel = "No";

	/**
	 * Label for exiting the game.
	 */
	public static String exitLabel = "Exit";

	/**
	 * Label for continuing the game.
	 */
	public static String continueLabel = "Continue";

	/**
	 * Label for saving a game.
	 */
	public static String saveLabel = "Save";

	/**
	 * Label for cancelling a request.
	 */
	public static String cancelLabel = "Cancel";

	/**
	 * Label for the actions menu.
	 */
	public static String actionsLabel = "Actions";

	/**
	 * Label for rolling the dice.
	 */
	public static String rollLabel = "Roll";

	/**
	 * Label for playing the next game.
	 */
	public static String nextGameLabel = "Next Game";

	/**
	 * Label for accepting a doubled cube.
	 */
	public static String acceptLabel = "Accept";

	/**
	 * Label for resigning a game.
	 */
	public static String resignLabel = "Resign";

	/**
	 * Label for hints.
	 */
	public static String hintLabel = "Hint";

	/**
	 * Text shown while loading.
	 */
	public static String loadingLabel = "Loading ...";

	/**
	 * Descriptions of items in the actions menu.
	 */
	public static String[] actionItems = { "Roll Dice", "Double", "Resign",
			"Hint" };

	/**
	 * Descriptions of items in the main menu.
	 */
	public static final String[] mainMenuItems = { "New Game", "Resume Game",
			"Settings", "Scores", "Help", "About", "Exit" };

	/**
	 * Descriptions of items in the main menu, including "Play More Games".
	 */
	public static final String[] mainMenuItemsWithPlayMore = { "New Game",
			"Resume Game", "Settings", "Scores", "Play More Games", "Help",
			"About", "Exit" };

	/**
	 * Values of the options in the settings menu. The order matches the items
	 * in settingsNames.
	 */
	public static final String[][] settingsOptions = {
			new String[] { "1 Player", "2 Player" },
			new String[] { "Easy", "Medium", "Hard" },
			new String[] { "On", "Off" }, new String[] { "On", "Off" },
			new String[] { "On", "Off" }, new String[] { "On", "Off" },
			new String[] { "5 points", "10 points", "15 points", "20 points",
					"25 points" }, };

	/**
	 * The associated settings for the texts in settingsOptions.
	 */
	public static final int[][] settingsValues = new int[][] {
			new int[] { 1, 0, 2 },
			new int[] { 0, 1, 2 },
			new int[] { 100, 0 },
			new int[] { 1, 0 },
			new int[] { 1, 0 },
			new int[] { 1, 0 },
			new int[] { 5, 10, 15, 20, 25 } };

	/**
	 * Names of the settings.
	 */
	public static final String[] settingsNames = { "Game Mode", "Difficulty",
			"Sound", "Auto Bear-Off", "Auto Double", "Animation", "Match" };

	/**
	 * Seven help topic titles covering backgammon rules, ordered from the objective of the game
	 * through moving, hitting, entering from the bar, doubles and bearing off to the doubling
	 * cube. Entries are plain strings reached by position, so reordering them changes which title
	 * any index selects.
	 */
	public static final String[] helpTopics = { "Objective", "Moving Chips",
			"Hitting Chips", "Moving from the Bar", "Rolling Doubles",
			"Bearing Off", "The Doubling Cube" };

	/**
	 * Groups of bear-off advice, one inner array per group, with four, four, three and two
	 * sentences in turn; a reader walking one group shows its strings in order. Later groups
	 * repeat the same guidance in shorter wording, ending with a two-sentence version about a
	 * smooth distribution and filling the highest gap.
	 */
	public static final String[][] helpTexts = {
			new String[] {
					"Try to maintain the smoothest possible checker distribution on your home board.",
					"Always bear off a checker if you can.",
					"In case you are unable to bear off a checker, fill the highest gap if you can do so without creating another gap.",
					"The best bearoff formation is one which places most of the checkers on the 4, 5 and 6 points, with preferably more on the 5 and the most on the 6. This reduces wastage on pip counts." },
			new String[] {
					"Try to maintain the smoothest possible checker distribution on your home board.",
					"Always bear off a checker if you can.",
					"In case you are unable to bear off a checker, fill the highest gap if you can do so without creating another gap.",
					"The best bearoff formation is one which places most of the checkers on the 4, 5 and 6 points, with preferably more on the 5 and the most on the 6. This reduces wastage on pip counts." },
			new String[] {
					"Try to maintain the smoothest possible checker distribution on your home board.",
					"In case you are unable to bear off a checker, fill the highest gap if you can do so without creating another gap.",
					"Place most of the checkers on the 4, 5 and 6 points, with preferably more on the 5 and the most on the 6. This reduces wastage on pip count." },
			new String[] {
					"Try to maintain the smoothest possible checker distribution on your home board.",
					"Fill the highest gap if you can do so without creating another gap." }, };

	/**
	 * Six doubling-cube rules of thumb keyed to the pip-count difference. They run from trailing
	 * by 25 pips (never accept), through trailing by 5 (accept), leading by 10 (accept and offer a
	 * beaver), leading by 20 (may double) and leading by 30 (should double). They close with
	 * advice to test a double over two more rolls.
	 */
	public static final String[] cubeAdvice = {
			"If you are 25 pips behind never accept a doubling cube.",
			"If you are 5 pips behind accept a doubling cube.",
			"If you are 10 pips in front accept a doubling cube and offer a beaver.",
			"If you are 20 pips in front, you can offer a doubling cube.",
			"If you are 30 pips in front you, should offer a doubling cube.",
			"Check your resolve to offer a doubling cube over two more rolls." };

	public static final String[] backGameTips = {
			"A strategy employed by a player who is behind in the race but has two or more anchors in the opponent's home board. The player holds both anchors as long as possible, forcing his opponent to bear in or bear off awkwardly. The idea is to hit a late shot and then contain the hit checker behind a prime.",
			"You need 2 or more defensive anchors in the opponents home play to have any chance on a back game.",
			"If you have chips spare on your back game points, your top priority is releasing them to the outfield.",
			"There is no profit in holding two points and then having to break them up because you throw high dice.",
			"Your chances of winning from a back game are not great.",
			"When you have 2 or 3 points covered in your home quadrant and your opponent has no prime don\u2019t be afraid to have chips sent back to the Bar.",
			"Back game with three points covered in a partial prime are very strong.",
			"Stop your opponent from setting up a prime to block you in." };

	/**
	 * Four running-game tips; entry 0 explains when to launch a running game, namely with a clear
	 * pip-count lead after escaping the back checkers. The other three are one-line rules about
	 * speed, blots and abandoned counters.
	 */
	public static final String[] runningGameTips = {
			"To play a safe running game you need a substantial pip-count lead. If you manage to get good rolls early in the game and are able to escape your back checkers you should immediately launch a `running game`. You have an early advantage in the race, and by continuing to move your checkers forward as quickly as possible, you are hoping to utilize that advantage.",
			"Your objective includes getting your counters around the board as quickly as possible.",
			"Avoid leaving blots if at all possible.",
			"Do not leave any of your counters abandoned in your player\u2019s home board" };

	/**
	 * Eight blocking-game tips; entry 0 defines the blockade and the prime. The rest cover keeping
	 * a strong home board, racing or holding depending on the score, holding anchors, building a
	 * six-point prime between points 2 and 11, escaping an opposing prime, and prime-versus-prime
	 * races.
	 */
	public static final String[] blockingGameTips = {
			"The Blocking Game is where you are blocking your opponent behind a blockade of several points. The ultimate blockade is 'prime' - a blockade of points spots.",
			"Keep a strong home board as long as possible.",
			"When ahead go into a race and clear the last chips; when behind, keep the last chips threatening the back of play.",
			"The 20 point or bar points are the best holding game anchors, as they provide maximum chances to hit your opponent as he brings his checkers closer to home.",
			"Always go for a full Prime Game - 6 points in a row.",
			"The best primes can be constructed anywhere between point 2 and point 11 in your board, then you can shuffle it into your inner table as you approach the bearing-off game phase.",
			"When your opponent has a prime, it is very important to get your checkers to where they can escape with a single number.",
			"When it's prime versus prime, all else being equal, strategically the player behind in the pip count is favored to win the game. The one leading in the race will have to give up his prime first." };

	/**
	 * The 21 distinct two-dice rolls, each written with the lower die first: six doubles from 1,1
	 * to 6,6, then the fifteen mixed rolls from 5,6 down to 1,2. Index i is the roll whose move
	 * and advice sit at index i of openingMovesWhite and openingMovesBlack. For example, index 6
	 * is {5, 6}, and entry 6 of both move arrays begins with 5,6.
	 */
	public static final int[][] diceRolls = { { 1, 1 }, { 2, 2 }, { 3, 3 },
			{ 4, 4 }, { 5, 5 }, { 6, 6 }, { 5, 6 }, { 4, 6 }, { 4, 5 }, { 3, 6 },
			{ 3, 5 }, { 3, 4 }, { 2, 6 }, { 2, 5 }, { 2, 4 }, { 2, 3 }, { 1, 6 },
			{ 1, 5 }, { 1, 4 }, { 1, 3 }, { 1, 2 } };

	/**
	 * Recommended opening play for White for each roll, in diceRolls order. Each string holds
	 * three newline-separated parts: the roll, the move in from/to point notation where (2) means
	 * the move is made twice, and a one-line reason. For example, entry 1 reads 2,2 then 13/11(2)
	 * 6/4(2): two checkers go from 13 to 11 and two from 6 to 4, using all four moves of the
	 * double.
	 */
	public static final String[] openingMovesWhite = {
			"1,1\n8/7(2) 6/5(2)\nYou can occupy the two most important positions 7 and 5.",
			"2,2\n13/11(2) 6/4(2)\nResults in good occupations and makes it possible for you to occupy the positions 7 or 5 with the next throw.",
			"3,3\n13/7\nImportant occupation.",
			"4,4\n24/20 13/9\nResults in an advanced anchor (an occupation further in front in the opponent\u2019s home field than the two first positions) and an occupation on position 9, which is a good starting point for a blockade play.",
			"5,5\n13/3\nNot the best throw concerning the positioning, but well for the pips counter.",
			"6,6\n24/18(2)  13/7(2)\nThe best opening throw for the pips counter and important occupations.",
			"5,6\n24/13\nRemoves a checker from the opponent\u2019s home field. Often leads to a run play.",
			"4,6\n24/18 13/9\nPrepares the way for a strong occupation with advanced anchors.",
			"4,5\n24/20 13/8\nMakes an advanced anchor in the opponent\u2019s home field possible.",
			"3,6\n24/18 13/10\nPrepares the way for a strong occupation with advanced anchors. If run play is preferred, 24/15 can be used.",
			"3,5\n8/3 6/3\nPrepares the way for a strong occupation with good anchors",
			"3,4\n13/10 13/9\nPrepares the way for a strong occupation.",
			"2,6\n24/18 13/11\nMakes good positioning with the next throw possible.",
			"2,5\n24/22 13/8\nMakes an anchor in the opposing home field possible.",
			"2,4\n8/4 6/4\nGives you an important occupation.",
			"2,3\n13/10 13/11\nMakes good occupations with the next throw possible.",
			"1,6\n13/7 8/7\nImportant occupation on position 7. The 5 and 7 are the most important positions to be occupied.",
			"1,5\n24/23 13/8\nMakes an anchor in the opposing home field possible.",
			"1,4\n13/9 24/23\nMakes occupations shortly before and in your home field possible, including an anchor in the opposing home field.",
			"1,3\n8/5 6/5\nExcept doublets, this is the best opening throw. Gives you the important occupation on position 5.",
			"1,2\n13/11 8/7\nIf your chips are not struck on the bar, you have good possibilities for occupations with the next throw." };

	/**
	 * The same openings for Black, with every point p of White's move rewritten as 25 - p. For
	 * example, White's 24/20 13/9 for 4,4 becomes 1/5 12/16 here. The reason lines are copied
	 * unchanged from openingMovesWhite, so the point numbers inside them stay in White's
	 * numbering.
	 */
	public static final String[] openingMovesBlack = {
			"1,1\n17/18(2) 19/20(2)\nYou can occupy the two most important positions 7 and 5.",
			"2,2\n12/14(2) 19/21(2)\nResults in good occupations and makes it possible for you to occupy the positions 7 or 5 with the next throw.",
			"3,3\n12/18\nImportant occupation.",
			"4,4\n1/5 12/16\nResults in an advanced anchor (an occupation further in front in the opponent\u2019s home field than the two first positions) and an occupation on position 9, which is a good starting point for a blockade play.",
			"5,5\n12/22\nNot the best throw concerning the positioning, but well for the pips counter.",
			"6,6\n1/7(2)  12/18(2)\nThe best opening throw for the pips counter and important occupations.",
			"5,6\n1/12\nRemoves a checker from the opponent\u2019s home field. Often leads to a run play.",
			"4,6\n1/7 12/16\nPrepares the way for a strong occupation with advanced anchors.",
			"4,5\n1/5 12/17\nMakes an advanced anchor in the opponent\u2019s home field possible.",
			"3,6\n1/7 12/15\nPrepares the way for a strong occupation with advanced anchors. If run play is preferred, 1/10 can be used.",
			"3,5\n17/22 19/22\nPrepares the way for a strong occupation with good anchors",
			"3,4\n12/15 12/16\nPrepares the way for a strong occupation.",
			"2,6\n1/7 12/14\nMakes good positioning with the next throw possible.",
			"2,5\n1/3 12/17\nMakes an anchor in the opposing home field possible.",
			"2,4\n17/21 19/21\nGives you an important occupation.",
			"2,3\n12/15 12/14\nMakes good occupations with the next throw possible.",
			"1,6\n12/18 17/18\nImportant occupation on position 7. The 5 and 7 are the most important positions to be occupied.",
			"1,5\n1/2 12/17\nMakes an anchor in the opposing home field possible.",
			"1,4\n12/16 1/2\nMakes occupations shortly before and in your home field possible, including an anchor in the opposing home field.",
			"1,3\n17/20 19/20\nExcept doublets, this is the best opening throw. Gives you the important occupation on position 5.",
			"1,2\n12/14 17/18\nIf your chips are not struck on the bar, you have good possibilities for occupations with the next throw." };

	/**
	 * Two game-mode names, a single game and a match game; this array is separate from the Game
	 * Mode and Match entries of settingsOptions, which carry their own labels.
	 */
	public static final String[] gameModes = { "Single Game", "Match Game" };
}
