import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that runs one step of the game flow and schedules the next.
 */
public class GameStepTask extends TimerTask {
    
    public final static byte STEP_0 = 0;
    public final static byte STEP_1 = 1;
    public final static byte STEP_2 = 2;
    public final static byte STEP_3 = 3;
    public final static byte STEP_4 = 4;
    public final static byte STEP_5 = 5;
    public final static byte STEP_6 = 6;
    public final static byte STEP_7 = 7;
    public final static byte STEP_8 = 8;
    public final static byte STEP_9 = 9;
    public final static byte STEP_10 = 10;
    public final static byte STEP_11 = 11;
    public final static byte STEP_12 = 12;
    public final static byte STEP_13 = 13;
    public final static byte STEP_14 = 14;
    public final static byte STEP_15 = 15;
    public final static byte STEP_16 = 16;
    public final static byte STEP_17 = 17;
    public final static byte STEP_18 = 18;
    public final static byte STEP_19 = 19;
    public final static byte STEP_20 = 20;
    public final static byte STEP_21 = 21;
    
    private Timer timer;
    // The timer that runs this step; it runs nothing else, so the step stops it.
    private Timer runner;
    
    private byte step;
    private MahjongCanvas game;
   
    public GameStepTask(MahjongCanvas game, byte step) {
        this.game = game;
        this.step = step;
    }
    
  /**
   * Stops the timer.
   */  
  public void cancelTimer() {
    // Cancel timer.
    try {
      if (timer != null) timer.cancel();
    } catch (Exception e) { }
    timer = null;    
  }  
  
    /**
     * Schedules the next step on a timer of its own.
     */
    private void next(byte nextStep, long delay) {
        GameStepTask task = new GameStepTask(game, nextStep);
        task.runner = timer = new Timer();
        timer.schedule(task, delay);
    }

    public void run() {
        
        switch (step) {
            case GameStepTask.STEP_0:
                next(GameStepTask.STEP_1, 600);
                break; 
            case GameStepTask.STEP_1:
                game.showWall();
                next(GameStepTask.STEP_2, 600);
                break;
            case GameStepTask.STEP_2:
                next(game.dealFourTiles(), 450);
                break;
            case GameStepTask.STEP_3:
                next(game.dealTile(), 450);
                break;
            case GameStepTask.STEP_4:
                game.sortHands();
                next(GameStepTask.STEP_5, 450);
                break;
            case GameStepTask.STEP_5:
                game.advanceTurn();
                break;
            case GameStepTask.STEP_7:
                game.endTurn();
                break;
            case GameStepTask.STEP_8:
                if(game.stepCursorToDiscard()) {
                    next(GameStepTask.STEP_8, 200);
                } else {
                    next(GameStepTask.STEP_7, 450);
                }
                break;  
            case GameStepTask.STEP_10:
                game.enterExhaustiveDraw();
                break;
            case GameStepTask.STEP_11:
                game.declareSelfDrawnWin();
                break;
            case GameStepTask.STEP_12:
                game.enterWinState();
                break;
            case GameStepTask.STEP_16:
                game.declareOwnKong();
                break;
            case GameStepTask.STEP_18:
                game.claimDiscard();
                break;
            default:
                break;
        }
        if (runner != null) runner.cancel();
    }
}
