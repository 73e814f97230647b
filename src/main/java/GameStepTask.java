/*
 * Drives the timed game flow as a chain of one-shot timer tasks. Each task holds a step code and a
 * MahjongCanvas, runs that step on the canvas, and may schedule the next step on a new Timer after
 * a fixed delay. The opening runs START, SHOW_WALL and DEAL_FOUR 600 ms apart, and dealing
 * continues with whatever step code the canvas deal methods return. Each task scheduled through
 * next cancels its own timer after running, so every Timer made there carries one task.
 */
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that runs one step of the game flow and schedules the next.
 */
public class GameStepTask extends TimerTask {
    
    /**
     * Step codes passed to the constructor and returned by the canvas deal methods; a code with no
     * case in run does nothing but still ends its timer.
     */
    public final static byte START = 0;
    public final static byte SHOW_WALL = 1;
    public final static byte DEAL_FOUR = 2;
    public final static byte DEAL_ONE = 3;
    public final static byte SORT_HANDS = 4;
    public final static byte NEXT_DRAW = 5;
    public final static byte STEP_6 = 6;
    public final static byte DISCARD = 7;
    public final static byte MOVE_CURSOR = 8;
    public final static byte STEP_9 = 9;
    public final static byte EXHAUSTIVE_DRAW = 10;
    public final static byte SELF_DRAWN_WIN = 11;
    public final static byte SHOW_WIN = 12;
    public final static byte STEP_13 = 13;
    public final static byte STEP_14 = 14;
    public final static byte STEP_15 = 15;
    public final static byte OWN_KONG = 16;
    public final static byte STEP_17 = 17;
    public final static byte CLAIM = 18;
    public final static byte STEP_19 = 19;
    public final static byte STEP_20 = 20;
    public final static byte STEP_21 = 21;
    
    /**
     * Timer created by the latest next call on this task, holding the follow-up step; cancelTimer
     * stops that pending step if it has not run yet.
     */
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
        // The new timer is kept in two places: here, so cancelTimer can stop the pending step, and
        // in the new task, so that task can end the timer once it has run.
        task.runner = timer = new Timer();
        timer.schedule(task, delay);
    }

    public void run() {
        
        switch (step) {
            case GameStepTask.START:
                next(GameStepTask.SHOW_WALL, 600);
                break; 
            case GameStepTask.SHOW_WALL:
                game.showWall();
                next(GameStepTask.DEAL_FOUR, 600);
                break;
            case GameStepTask.DEAL_FOUR:
                // dealFourTiles returns the code of the step to run next, so the canvas, not this
                // class, decides when dealing ends.
                next(game.dealFourTiles(), 450);
                break;
            case GameStepTask.DEAL_ONE:
                next(game.dealTile(), 450);
                break;
            case GameStepTask.SORT_HANDS:
                game.sortHands();
                next(GameStepTask.NEXT_DRAW, 450);
                break;
            case GameStepTask.NEXT_DRAW:
                // This case and the ones below it, except MOVE_CURSOR, schedule no follow-up from
                // here.
                game.advanceTurn();
                break;
            case GameStepTask.DISCARD:
                game.endTurn();
                break;
            case GameStepTask.MOVE_CURSOR:
                // Moves the cursor one tile every 200 ms while the method returns true, then
                // discards 450 ms after the last move.
                if(game.stepCursorToDiscard()) {
                    next(GameStepTask.MOVE_CURSOR, 200);
                } else {
                    next(GameStepTask.DISCARD, 450);
                }
                break;  
            case GameStepTask.EXHAUSTIVE_DRAW:
                game.enterExhaustiveDraw();
                break;
            case GameStepTask.SELF_DRAWN_WIN:
                game.declareSelfDrawnWin();
                break;
            case GameStepTask.SHOW_WIN:
                game.enterWinState();
                break;
            case GameStepTask.OWN_KONG:
                game.declareOwnKong();
                break;
            case GameStepTask.CLAIM:
                game.claimDiscard();
                break;
            default:
                break;
        }
        // A task built by the constructor alone, like the MIDlet's START task, has no runner, so
        // the shared timer it ran on keeps running.
        if (runner != null) runner.cancel();
    }
}
