/*
 * Timer task that toggles the role screen's highlight flag and repaints it, so each tick blinks
 * the cursor frame.
 */
import java.util.TimerTask;

public class BlinkTask extends TimerTask {

	private RoleSelectCanvas screen;

	public BlinkTask(final RoleSelectCanvas screen) {
		this.screen = screen;
	}

	public void run() {
		this.screen.setHighlighted(!this.screen.isHighlighted());
		this.screen.repaint();
	}
}
