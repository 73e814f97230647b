/*
 * Delayed callback that cancels its owner's finish timer, then asks the owner's RefreshThread to
 * finish the game.
 */
import java.util.TimerTask;

class FinishTask extends TimerTask{
    private final PeriodicTask owner;
    FinishTask(PeriodicTask owner){
        this.owner = owner;
    }
    public void run(){
        this.owner.finishTimer.cancel();
        this.owner.owner.finishGame();
    }
}
