/*
 * Runs a backgammon MIDlet whose screen changes all pass through a loading screen and a worker
 * thread. changeState shows the loading screen, stores the target in the shared state field and
 * starts a thread on run(). run() waits until the loading screen is actually current, then does
 * the heavy work for that state and shows the next screen. The states are startup, options, resume
 * board, new game and save-and-close. Startup restores a saved game from RecordStorage when one
 * was flagged, and the close state writes it back.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Backgammon extends MIDlet implements Runnable
{		
	/**
	 * State codes read by run(): 0 startup, 1 options menu, 3 resume board, 4 and 5 new game, 666
	 * save and close; any other value only waits for the loading screen and does nothing else.
	 */
	public int state = 0;
	public Display display;	
	public SplashScreen splashScreen;
	public BackgammonMenu optionsScreen;
	public LoadingScreen loadingScreen;
	public SplashScreen2 closingScreen;
	public RepaintThread animator;	
	public BoardCanvas boardCanvas;	
	public GameState board;
	public GameStats stats;	
	
	public Backgammon()
	{         	
		display = Display.getDisplay( this );		
		// The repaint thread starts before any screen is shown, and destroyApp asks it to stop.
		animator = new RepaintThread( display );
		animator.start();
		loadingScreen = new LoadingScreen();
		changeState(0);		
    }

	public final void changeState( int _whichState )
	{
		// Each call starts a fresh thread, which reads the state field when it runs rather than
		// when it is started.
		display.setCurrent( loadingScreen ); 
		this.state = _whichState;
		Thread t = new Thread( this );
		t.start();
	}
	
	public void run() 
	{	
		try
		{
			// setCurrent may take effect later, so the work waits in 10 ms steps until the loading
			// screen is really showing.
			while ( display.getCurrent() != loadingScreen )
			{
				try
				{
					Thread.sleep( 10 );
				} catch ( Exception e ) {
				}
			}
			
			if ( state == 0 )
			{
				Game.readAppProperties( this );
				Game.loadCommonAssets();
				
				stats = new GameStats();	
				stats.load();
				
				optionsScreen = new BackgammonMenu( this, stats );		
				optionsScreen.loadSettings();
				
				try
				{
					// The saved flag decides the restore; when it is true, board and canvas are
					// rebuilt from the two saved records, and any exception here falls back to a
					// fresh game.
					if ( RecordStorage.exists( "gameinprog" ) )
					{
						boolean gameInProg = RecordStorage.readBoolean( RecordStorage.loadRecord( "gameinprog" ) );
						if ( gameInProg )
						{
							byte [] boardData = RecordStorage.loadRecord( "boarddata" );
							byte [] canvasData = RecordStorage.loadRecord( "canvasdata" );
							
							board = new GameState( boardData );
							boardCanvas = new BoardCanvas( board, this );
							boardCanvas.loadState( canvasData );
						} else {
							board = new GameState();	
							boardCanvas = new BoardCanvas( board, this );
						}
					}		
					else
					{					
						board = new GameState();
						boardCanvas = new BoardCanvas( board, this );
					}
				} catch ( Exception e ) {
					board = new GameState();
					boardCanvas = new BoardCanvas( board, this );
				}

				splashScreen = new SplashScreen( this );
				splashScreen.loadLogo();
				display.setCurrent( splashScreen ); 		
				
			} else if ( state == 1 ) {
				// The splash logo is released on the first visit to the options screen; later
				// visits find the field null.
				if ( splashScreen != null )
				{
					splashScreen.releaseLogo();
					splashScreen = null;
				}
				
				AiMoveSelector.resetPartial();				
				// The board images and the AI state are released before the menu assets load, so
				// both sets are not held at once.
				if ( boardCanvas != null )
				{
					boardCanvas.releaseImages();
				}					
				System.gc();
									
				Game.loadLevelAssets();
				optionsScreen.loadImages();
				display.setCurrent( optionsScreen ); 	
			} else if ( state == 666 ) {
				optionsScreen.releaseImages();
				Game.unloadLevelAssets();
				AiMoveSelector.resetPartial();
				System.gc();
				
				try
				{
					// The flag is always written, but the board records only while a game is in
					// progress; with the flag false, startup never reads those records.
					RecordStorage.saveBoolean( this.isGameInProgress(), "gameinprog" );
					if ( this.isGameInProgress() )
					{
						RecordStorage.saveRecord( board.serialize(), "boarddata" );
						RecordStorage.saveRecord( boardCanvas.toBytes(), "canvasdata" );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}				
				
				closingScreen = new SplashScreen2( this, 5000 );
				closingScreen.loadImages();				
				display.setCurrent( closingScreen ); 							
				
			} else if ( state == 4 || state == 5 )
			{						
				AiMoveSelector.reset();
				boardCanvas.loadImages();
				// State 5 passes true and state 4 passes false.
				boardCanvas.newGame( state == 5 );
				display.setCurrent( boardCanvas ); 
			} else if ( state == 3 )
			{
				AiMoveSelector.reset();
				boardCanvas.loadImages();
				display.setCurrent( boardCanvas ); 
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public final void newGame( int gameType )
	{
		// A game type of 0 maps to state 4, and any other value maps to state 5.
		if ( gameType == 0 )
			this.changeState( 4 );
		else
			this.changeState( 5 );
	}

	public final void showBoard()
	{
		this.changeState( 3 );
	}
	
	public final void showOptions()
	{
		this.changeState( 1 );
	}

	public final void saveAndExit()
	{
		this.changeState( 666 );
	}	
	
	public final void resumeOptions()
	{
		this.changeState( 1 );
	}
	
	public final void quit()
	{
		// MIDP does not end the MIDlet until it calls notifyDestroyed itself, after its own
		// cleanup.
		destroyApp( false );
		notifyDestroyed();
	}
	
    public void startApp()
    {         
    }
    
	public void pauseApp()
	{
	}
	
	public void destroyApp( boolean unconditional )
	{
		// Kill the animation thread
		animator.requestStop();
		// Relies on optionsScreen, which is created only by the startup state in run().
		optionsScreen.saveSettings();
	}
	
	public final boolean isGameInProgress()
	{
		if ( boardCanvas == null )
		{
			return false;
		} else {
			return boardCanvas.gameInProgress;
		}
		
	}
	
	public final void refreshBoard()
	{
		boardCanvas.refresh();
		if ( optionsScreen.menuIndex == 1 )
			optionsScreen.menuIndex = 0;
	}
}
