/*
 * Sound on/off setting screen. It reads SOUND_SWITCH from the MIDlet's store, treating a missing
 * value as on, and builds a byte clip from an embedded hex string when constructed. Up or Right
 * turns sound on and plays the clip as WAV through the Nokia Sound API, and Down or Left turns it
 * off. FIRE saves the flag as text and calls the MIDlet's onComplete with null.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundSettingCanvas extends Canvas {
    private Image soundIcon = DrawUtil.loadImage("/imgs/sound.png");
    private boolean soundOn;
    private byte[] clipData;
    private DMJMIDlet parent;
    private RecordStorage settings;
    private Sound player;

    public SoundSettingCanvas(DMJMIDlet midlet) {
        this.parent = midlet;
        this.settings = this.parent.getStore();
        String val = this.settings.getValue("SOUND_SWITCH");
        // A missing key means on; any stored text other than true means off.
        this.soundOn = val == null || val.equals("true");

        // If the conversion fails, the exception is swallowed and clipData stays null.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("52494646940100005741");
            sb.append("5645666D74201400000031000100401F0000590600004");
            sb.append("100000002004001666163740400000067040000646174");
            sb.append("6104010000F09927E3862261D3B68DC19A5A6EDB46921");
            sb.append("B8FBA7963DBA3CC28B379ED463231C1A2B9AD11408FB9");
            sb.append("19D6290BACBEC70621A919AA942752453711F78439957");
            sb.append("E73BF68CADD55B5CE18B35A53E5886A99C3AD5654720D");
            sb.append("997AB48E6A092DF4C7D4D283999EB6A5515728A36C2C8");
            sb.append("25972465765DF3AD1DA2AEB3FFBE778CD10539ABDB698");
            sb.append("ED8A2556A594337A13D69DEAD5F12D558BE5E0AA702D7");
            sb.append("94BC1F74C8FE09D5749CBAE976155C80CFF72522991DA");
            sb.append("DA768A69778A65C402B9D315E6E2C2C45CD41AD1EEDA1");
            sb.append("45A89E7A97D1292EA3867A2D90A72D564A6A1494B4C4A");
            sb.append("ABA6E0954471DB3855AC24487804B8711BB7915E00469");
            sb.append("22449927500489224498E280048922449924C49535454");
            sb.append("000000494E464F494352440B000000323030322D30382");
            sb.append("D3037000049454E470D00000050414E20436869656E2D");
            sb.append("72750000495346541E000000536F6E696320466F756E6");
            sb.append("4727920536F756E6420466F72676520352E3000");
            this.clipData = hexToBytes(sb.toString());
        } catch (Exception ignored) {
        }

    }

    /**
     * Turns each pair of characters into one byte, so characters 2*i and 2*i+1 give byte i; for
     * example 7F gives 127. An odd length throws. A pair starting with a minus sign also throws,
     * because parseInt would otherwise accept a pair like -1. Any other pair that parseInt rejects
     * becomes 0.
     */
    private static byte[] hexToBytes(String s) throws Exception {
        if (s.length() % 2 != 0) {
            throw new Exception("Must be an even number of hex digits");
        } else {
            byte[] btab = new byte[s.length() / 2];

            for (int i = 0; i < btab.length; ++i) {
                String n = s.substring(2 * i, 2 * i + 2);
                if (n.charAt(0) == '-') {
                    throw new Exception("Invalid hex digit: -");
                } else {
                    int j;
                    try {
                        j = Integer.parseInt(n, 16);
                    } catch (NumberFormatException ex) {
                        j = 0;
                    }

                    // The cast keeps the low 8 bits, so values 128 to 255 become negative bytes;
                    // for example FF gives -1.
                    btab[i] = (byte) j;
                }
            }

            return btab;
        }
    }

    public void keyPressed(int key) {
        // The screen repaints and the sample plays only when switching from off to on; pressing Up
        // while already on does nothing.
        if (this.getGameAction(key) == UP || this.getGameAction(key) == RIGHT) {
            if (!this.soundOn) {
                this.soundOn = true;
                this.repaint();
                this.playSound();
            }
        } else if (this.getGameAction(key) == DOWN || this.getGameAction(key) == LEFT) {
            if (this.soundOn) {
                this.soundOn = false;
                this.repaint();
            }
        } else if (this.getGameAction(key) == FIRE) {
            // String concatenation stores true or false, which matches the equals check in the
            // constructor.
            this.settings.putValue("SOUND_SWITCH", "" + this.soundOn);
            this.settings.save();
            this.parent.onComplete(null);
        }

    }

    private void playSound() {
        // The previous Sound is released before a new one is created, so only one instance is held
        // at a time.
        if (this.player != null) this.player.release();
        this.player = new Sound(this.clipData, Sound.FORMAT_WAV);
        this.player.play(1);
    }

    public void paint(Graphics g) {
        Font fontDefault = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(fontDefault);
        // Centers the title using the width of the large bold font.
        int x = (this.getWidth() - g.getFont().stringWidth("Sound Setting")) / 2;
        g.setColor(0xff, 0, 0);
        DrawUtil.drawOutlinedText(g, "Sound Setting", x, 6, 255, 0, 0, 255, 255, 0);
        g.setColor(110, 185, 110);
        // A 155x100 panel at 10,33 with 20-pixel corner arcs; the On/Off label below is centered
        // vertically in it at (100 - font height)/2 + 33.
        g.fillRoundRect(10, 33, 155, 100, 20, 20);
        DrawUtil.drawImage(g, this.soundIcon, 40, 71);
        g.setColor(0, 102, 0);
        DrawUtil.drawText(g, this.soundOn ? "On" : "Off", 72, (100 - g.getFont().getHeight()) / 2 + 33);
        g.setFont(Font.getDefaultFont());
    }
}
