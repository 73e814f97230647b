/*
 * Timer task that advances a MahjongCanvas animation by one frame and repaints it on each tick.
 */
import java.util.TimerTask;

public final class ScreenTickTask extends TimerTask {
    private MahjongCanvas screen;

    public ScreenTickTask(final MahjongCanvas screen) {
        this.screen = screen;
    }

    public void run() {
        screen.advanceAnimFrame();
        screen.repaint();
    }
}
