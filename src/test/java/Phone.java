/*
 * Runs the MIDlet in the headless emulator for the tests: start boots it and keeps it in a static
 * field the other helpers read, press and command feed keys and soft-key commands through the
 * emulator's display access, and waitFor polls a Check until it holds or twenty seconds pass. get
 * and call use reflection to reach private fields and methods of the game's objects.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs DMJMIDlet in MicroEmulator's headless host and plays
 * it as a player does, through the keys and the soft-key commands.
 */
public class Phone {
    static DMJMIDlet midlet;

    static DMJMIDlet start() {
        Headless.main(new String[] {"--usesystemclassloader", "DMJMIDlet"});
        // midlet is replaced by the MIDlet the host now runs, so each start leaves the helpers on
        // the new one.
        midlet = (DMJMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("a screen", new Check() { boolean ok() { return current() != null; } });
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void press(int action) {
        // The current screen must be a Canvas, since the game action is turned into that canvas's
        // key code.
        Canvas canvas = (Canvas) current();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(canvas.getKeyCode(action));
    }

    /** Picks the soft-key command with this label on the current screen. */
    static void command(String label) {
        Displayable screen = current();
        // getCommands is reached by reflection on Displayable; the first command with the label is
        // fired.
        Vector commands = (Vector) call(screen, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    static abstract class Check {
        abstract boolean ok();
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 10 ms and fails with the name of what it waited for.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(10);
        }
    }

    static void waitForScreen(final Class type) {
        waitFor(type.getName(), new Check() { boolean ok() { return type.isInstance(current()); } });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object o, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones; any
            // failure becomes a RuntimeException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, Class type, String name) {
        try {
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
