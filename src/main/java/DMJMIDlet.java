import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet; switches between the title screen, the settings,
 * the role selection and the game screen.
 */
public class DMJMIDlet extends MIDlet 
    implements CompletionListener {
  
  /**
   * Held so the help form's Back can return to the same title screen; built lazily in
   * getTitleScreen.
   */
  private TitleScreen titleScreen;
  private MahjongCanvas gameScreen;
    // Persistent game store.
    private RecordStorage store;
    // Starts the game steps of each game.
    private Timer timer = new Timer();

  /**
   * Creates and initializes the MIDlet
   */
  public DMJMIDlet() {
      // Initialize DB.
      store = RecordStorage.openStore("DMJ");

      // Show the splash frames; onComplete shows the title screen.
      Image[] frames = new Image[GameConstants.splashFrames.length];
      for (int i = 0; i < frames.length; i++)
        frames[i] = DrawUtil.loadImage("/imgs/" + GameConstants.splashFrames[i] + ".png");
      SplashCanvas splash = new SplashCanvas(frames, GameConstants.splashDelays);
      splash.addListener(this);
      Display.getDisplay(this).setCurrent(splash);
  }
    
    /**
     * Shows the sound settings screen.
     */
    public void showOptions() {
        Display.getDisplay(this).
            setCurrent(new SoundSettingCanvas(this));
    }
    
  public RecordStorage getStore() {
    return store;
  }

  /**
   * Shows the role selection screen.
   */
  public void showRoleSelect() {
      Display.getDisplay(this).
          setCurrent(new RoleSelectCanvas(this));
  }
  
  /**
   * Registered on the splash in the constructor; getTitleScreen is called only from here.
   */
  public void onComplete(SplashCanvas o) {    
    // Reopen the store and go back to the title screen.
    store = RecordStorage.openStore("DMJ");
    Display.getDisplay(this).setCurrent(getTitleScreen());
  }

  private TitleScreen getTitleScreen() {
    if (titleScreen == null) 
      titleScreen = new TitleScreen(this);
    return titleScreen;
  }
  
  public void continueGame() {
      // A saved "HUMAN" value is what makes a game continuable; without one the player picks a
      // role first, as for a new game.
      if (store.getValue("HUMAN") == null)
        showRoleSelect();
      else {
        // The true flag is the only difference from startNewGame, which passes false.
        gameScreen = new MahjongCanvas(this, true);
        // Show the game screen and start the game steps.
        Display.getDisplay(this).setCurrent(gameScreen);
        // This shared timer only fires the first step, 500 ms after the screen is shown; each
        // later step schedules its successor on a timer of its own.
        timer.schedule(new GameStepTask(gameScreen,
          GameStepTask.START), 500);
      }
  }
    
    
  public void startNewGame() {
     gameScreen = new MahjongCanvas(this, false);
     // Show the game screen and start the game steps.
     Display.getDisplay(this).setCurrent(gameScreen);
     timer.schedule(new GameStepTask(gameScreen,
       GameStepTask.START), 500);
  }

  protected void startApp() throws MIDletStateChangeException {
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    // Close DB.
    store.close();
  }
}
