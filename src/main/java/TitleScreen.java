/*
 * Shows the title image with a menu of commands built from GameConstants arrays, and forwards each
 * chosen command to the MIDlet, which switches screens. The exit command ends the MIDlet. The help
 * entry is handled here with a Form that returns to this same canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen.
 */
public class TitleScreen 
    extends Canvas implements CommandListener {
        
    private Image titleImage;
    private DMJMIDlet midlet;
    
    public TitleScreen(DMJMIDlet m) {
        titleImage = DrawUtil.loadImage(
            "/imgs/title.png");
        midlet = m;
        
        // The label, command type and priority at the same index form one command. The priority
        // later picks the action, so the three arrays must stay aligned.
        for ( int i = 0; i < GameConstants.menuLabels.length; i++ ) {   
            addCommand(new Command(
            GameConstants.menuLabels[i], GameConstants.menuKinds[i],
            GameConstants.menuIndices[i]));
        }
        
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
        
        // Exit is checked by type before priority, so an exit command never reaches the switch.
        if (c.getCommandType() == Command.EXIT) {
            midlet.notifyDestroyed();
        } else {
                    
            // The command priority selects the menu entry.
            switch(c.getPriority()) {
                // Priorities outside 1 to 4 match no case and do nothing.
                case 1:
                    showRoleSelect();
                    break;
                case 2:
                    continueGame();
                    break;
                case 3:
                    showOptions();
                    break;  
                case 4:
                    showHelp();
                    break;
            }
        }
    }
    
    /**
     * Shows the key help.
     */
    private void showHelp() {
        Form form = new Form(
            "Draco Mahjong Help");

        StringBuffer msg = 
            new StringBuffer("When selecting characters:");

        // The pieces join into one text, with split points falling mid-word, so edit the joined
        // wording rather than single pieces.
        msg.append("\nnumeric key 2: To move up\n" +
            "numeric key 4: To ").append("move left \n" +
            "numeric key 6: To move right\nn").
            append("umeric key 8: To move down\n" +
                "numeric key 5: Sele").
            append("ct\n" +
                "After starting the game:\n" +
                "numeric key 4: Move LEFT").
            append(" to select tiles\n" +
                "numeric key 6: Move RIGHT to selec").
            append("t tiles\n" +
                "numeric key 2: To select the specified tiles\nnum").
            append("eric key 8: To discard the selection \n" +
                "numeric key 5: C").
            append("onfirm the selection");
            
        // Show the help text.
        form.append(msg.toString());
    
        form.addCommand(new Command("Back", Command.BACK, 0));
        // Back restores this same TitleScreen instance, so its loaded image and commands are
        // reused rather than rebuilt.
        form.setCommandListener(new CommandListener() {
        
            public void commandAction(Command c, Displayable d) {
                Display.getDisplay(midlet).setCurrent(TitleScreen.this);            
            }
        });
        
        Display.getDisplay(midlet).setCurrent(form);
    }
       
    private void showRoleSelect() {
        midlet.showRoleSelect();
    }
    
    private void continueGame() {
        midlet.continueGame();
    }
    
    private void showOptions() {
        midlet.showOptions();
    }
    
    public void paint(Graphics g) {
         DrawUtil.drawImage(g, titleImage, 0, 0); 
    }
}
