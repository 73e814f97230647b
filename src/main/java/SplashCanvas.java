/*
 * Splash screen that shows its frames one at a time, centered, each for its matching delay in
 * milliseconds, with a one-shot FrameTask for each frame. When the last frame's delay runs out or
 * FIRE is pressed, it cancels the timer and calls onComplete on every registered listener. delays
 * must have at least as many entries as frames, and the constructor reads delays[0] at once.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas { 
    private int frameIndex = 0;
    /**
     * Once true, key presses, frame advances and painting all stop.
     */
    private boolean finished = false;
    private Timer timer = new Timer();
    private Vector listeners = new Vector();
    private int[] delays;
    private Image[] frames;

    public SplashCanvas(Image[] frames, int[] delays) {
        this.frames = frames;
        this.delays = delays;
        // Only the first frame is scheduled here; each later frame is scheduled from advanceFrame.
        this.timer.schedule(new FrameTask(this), this.delays[this.frameIndex]);
    }

    public void addListener(CompletionListener listener) {
        this.listeners.addElement(listener);
    }

    private void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((CompletionListener)this.listeners.elementAt(i)).onComplete(this);
        }
    }

    public void keyPressed(int key) {
        if (!this.finished) {
           int action = this.getGameAction(key);
           this.handleKey(action);
        }
    }

    private void handleKey(int action) {
        switch (action) {
        case FIRE:
            this.stopAnimation();
            break;
        default:
        }
    }

    /**
     * finished is set before listeners are notified, so later key presses and ticks are ignored.
     */
    private void stopAnimation() {
        this.finished = true;
        this.timer.cancel();
        this.notifyListeners();
    }

    /**
     * Trace with two frames: the first tick moves the index to 1, repaints and schedules
     * delays[1]. The second tick moves it to 2, which equals the length, so stopAnimation notifies
     * the listeners and nothing more is scheduled.
     */
    private void advanceFrame() {
        if (!this.finished) {
            this.frameIndex++;
        }

        if (!this.finished) {
            if (this.frameIndex < this.frames.length) {
                this.repaint();
            } else {
                this.stopAnimation();
            }
        }

        if (!this.finished && this.frameIndex < this.frames.length) {
            this.timer.schedule(new FrameTask(this), this.delays[this.frameIndex]);
        }

    }

    public void paint(Graphics g) {
        if (!this.finished) {
            // Centers the current frame on the canvas using its own width and height.
            int x = (this.getWidth() - this.frames[this.frameIndex].getWidth()) / 2;
            int y = (this.getHeight() - this.frames[this.frameIndex].getHeight()) / 2;
            DrawUtil.drawImage(g, this.frames[this.frameIndex], x, y);
        }

    }

    /**
     * A new instance is made for every schedule call, because a TimerTask cannot be scheduled
     * twice.
     */
    static class FrameTask extends TimerTask {
        private final SplashCanvas owner;

        public void run() {
            this.owner.advanceFrame();
        }

        FrameTask(SplashCanvas splash) {
            this.owner = splash;
        }
    }
}
