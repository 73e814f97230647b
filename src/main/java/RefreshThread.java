/*
 * Thread that, once started, schedules a PeriodicTask every 200 ms on its own Timer and passes
 * opponent, cursor, repaint and finish calls through to the role-selection canvas. run returns as
 * soon as the task is scheduled, and the Timer keeps firing until stopTimer cancels it.
 */
import java.util.Timer;

public class RefreshThread extends Thread {
    private Timer timer = new Timer();
    private RoleSelectCanvas canvas;

    public RefreshThread(final RoleSelectCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // The first run comes after 200 ms, then one every 200 ms.
        this.timer.schedule(new PeriodicTask(this), 200L, 200L);
    }

    public void stopTimer() {
        this.timer.cancel();
    }

    public void setOpponent(int s) {
        this.canvas.setOpponent(s);
    }

    public int getOpponent() {
        return this.canvas.getOpponent();
    }

    public int getCursor() {
        return this.canvas.getCursor();
    }

    public void repaintCanvas() {
        this.canvas.repaint();
    }

    public void finishGame() {
        this.canvas.saveAndExit();
    }
}
