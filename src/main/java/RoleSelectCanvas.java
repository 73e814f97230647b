/*
 * Role-selection screen that shows six role images in a 3x2 grid with a blinking cursor frame the
 * player moves with game keys. FIRE locks the screen, stops the blinking, saves the cursor under
 * HUMAN and starts a RefreshThread. After that, the opponent index set through setOpponent is
 * drawn in blue, and saveAndExit stores it under HANDHELD and asks the MIDlet to start a new game.
 * Painting goes through an off-screen image when the platform does not double-buffer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoleSelectCanvas extends Canvas {
    /**
     * BlinkTask toggles this every 400 ms; it picks the cursor frame's color from two choices.
     */
    private boolean highlighted = false;
    /**
     * Set once on FIRE; after that, keys are ignored and the opponent frame is painted.
     */
    private boolean locked = false;
    /**
     * Index 0 to 5 into roleImages and the GameConstants cell tables: row is cursor/3 and column
     * is cursor%3.
     */
    private int cursor = 0;
    private int confirmedIndex = -1;
    private int opponentIndex = 0;
    private Image[] roleImages = new Image[6];
    private Timer blinkTimer = new Timer();
    private Image backBuffer;
    private DMJMIDlet owner;
    private RecordStorage settings;

    public RoleSelectCanvas(DMJMIDlet midlet) {
        this.owner = midlet;
        this.settings = this.owner.getStore();

        for (int i = 0; i < this.roleImages.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("/imgs/role");
            sb.append(i);
            sb.append(".png");
            this.roleImages[i] = DrawUtil.loadImage(sb.toString());
        }

        // A full-screen back buffer is made only without platform double buffering; paint tests it
        // for null.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        } else {
            this.backBuffer = null;
        }

        // The first toggle comes after 400 ms, then one every 400 ms until FIRE cancels the timer.
        this.blinkTimer.schedule(new BlinkTask(this), 400L, 400L);
    }

    public void setHighlighted(boolean val) {
        this.highlighted = val;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void keyPressed(int key) {
        if (!this.locked) {
            int action = this.getGameAction(key);
            switch (action) {
            case UP:
            case DOWN:
                // Up and down both swap rows, for example 1 becomes 4 and 4 becomes 1.
                this.cursor += this.cursor >= 3 ? -3 : 3;
                this.repaint();
                break;
            case LEFT:
                // Wraps within the row: from column 0 it jumps +2 (3 becomes 5); otherwise it
                // steps left.
                this.cursor += this.cursor % 3 != 0 ? -1 : 2;
                this.repaint();
                break;
            case RIGHT:
                // From column 2 it wraps -2, for example 2 becomes 0.
                this.cursor += this.cursor % 3 != 2 ? 1 : -2;
                this.repaint();
                break;
            case FIRE:
                // Locking first blocks further key handling, and forcing highlighted to true keeps
                // the frame in the blink color after the timer is cancelled, whatever state the
                // last toggle left.
                this.locked = true;
                this.highlighted = true;
                this.blinkTimer.cancel();
                // Stored as decimal text, so cursor 4 is saved as 4.
                this.settings.putValue("HUMAN", "" + this.cursor);
                this.settings.save();
                this.repaint();
                this.startRefresh();
                break;
            }

        }
    }

    private void startRefresh() {
        new RefreshThread(this).start();
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setOpponent(int val) {
        this.opponentIndex = val;
    }

    public int getOpponent() {
        return this.opponentIndex;
    }

    /**
     * Reached through RefreshThread.finishGame; it saves the opponent before handing control to
     * the MIDlet.
     */
    public void saveAndExit() {
        this.settings.putValue("HANDHELD", "" + this.opponentIndex);
        this.settings.save();
        this.owner.startNewGame();
    }

    public void paint(Graphics g) {
        // gg is the back buffer's graphics when one exists and the screen graphics otherwise; the
        // final copy at the end runs only in the first case.
        Graphics gg = g;
        if (this.backBuffer != null) {
            gg = this.backBuffer.getGraphics();
        }

        gg.setColor(6737049);
        gg.fillRect(0, 0, this.getWidth(), this.getHeight());

        for (int i = 0; i < this.roleImages.length; i++) {
            DrawUtil.drawImage(gg, this.roleImages[i], GameConstants.cursorX[i], GameConstants.cursorY[i]);
        }

        if (this.highlighted) {
            gg.setColor(11141360);
        } else {
            gg.setColor(255, 255, 255);
        }

        // A 31x31 outline at the top-left corner of the current cell.
        gg.drawRect(GameConstants.cursorX[this.cursor], GameConstants.cursorY[this.cursor], 31, 31);
        if (this.highlighted) {
            gg.setColor(0, 255, 255);
        } else {
            gg.setColor(255, 255, 255);
        }

        gg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        DrawUtil.drawText(gg, "vs", 78, 119);
        gg.setFont(Font.getDefaultFont());
        // The selected role is drawn again as the player portrait at 41,102.
        DrawUtil.drawImage(gg, this.roleImages[this.cursor], 41, 102);
        gg.setColor(255, 255, 255);
        gg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        DrawUtil.drawText(gg, "Player", 5, 119);
        DrawUtil.drawText(gg, "COM", 140, 119);
        gg.setFont(Font.getDefaultFont());
        // The opponent frame and portrait appear only after FIRE; opponentIndex must be 0 to 5, or
        // the table lookups throw ArrayIndexOutOfBoundsException.
        if (this.locked) {
            gg.setColor(0, 0, 255);
            gg.drawRect(GameConstants.cursorX[this.opponentIndex], GameConstants.cursorY[this.opponentIndex], 31, 31);
            DrawUtil.drawImage(gg, this.roleImages[this.opponentIndex], 103, 102);
        }

        if (gg != g) {
            DrawUtil.drawImage(g, this.backBuffer, 0, 0);
        }

    }
}
