/*
 * Runs one two-player mahjong round after another on a MIDP Canvas. It deals tiles from a TileDeck
 * into two HandAnalyzer hands, steps through draws, discards, claims and wins, draws each stage,
 * and turns a finished hand into points kept in RecordStorage. Each game step sets the numeric
 * screenState and calls repaint; keyPressed picks a key handler by that code and paint picks the
 * drawing routines for it. Timed steps go through one shared Timer: every scheduling site cancels
 * the old Timer, makes a new one, and schedules a GameStepTask or ScreenTickTask that calls back
 * into this canvas. The parity of turnCount selects the current and opposing seat, and imageCache
 * keeps tile and wind sprites cut from sheet images.
 */
import com.nokia.mid.sound.Sound;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable is used only for the two timed full-screen states after a human win: run sleeps on its
 * own thread so the key-event thread is not blocked.
 */
public final class MahjongCanvas extends Canvas implements CommandListener, Runnable {

	/**
	 * In getTileSprite the side shifts the source row by (SIDE_HAND - side) * 80 pixels, so
	 * SIDE_TABLE sprites come from the sheet band four 20-pixel rows below the SIDE_HAND sprites.
	 */
	public final static byte SIDE_TABLE = 0;
	public final static byte SIDE_HAND = 1;
	/**
	 * Passed as a tile index to getTileSprite, this id cuts column 38 % 10 - 1 = 7 and row 38 / 10
	 * = 3 from the chosen band.
	 */
	public final static byte BLANK_TILE_ID = 38;
	public final static byte FLAG_ON = 1;

	private boolean ready = true;
	/**
	 * Starts at -1 so the first pre-increment gives 0 and seat 0 acts first. Every deal and draw
	 * increments it, and its parity gives getCurrentIndex and getOpponentIndex.
	 */
	private byte turnCount = -1;
	/**
	 * Alternates between 0 and 1 through advanceAnimFrame and indexes the two-element winImages
	 * and blinkImages arrays, so it must stay in that range.
	 */
	private byte animFrame = 0;
	/**
	 * Filled only by scoreRound and cleared only by startNewRound, so scoreRound must run once per
	 * round or the fan total grows twice.
	 */
	private byte fanCount = 0;

	/**
	 * Keys are side + index for tile sprites (such as "023") and "w" + seat + variant for wind
	 * icons. startNewRound replaces the whole table.
	 */
	private Hashtable imageCache = new Hashtable();
	
	private Image drawImage = DrawUtil.loadImage("/imgs/draw.png");
	private Image tenImage = DrawUtil.loadImage("/imgs/ten.png"); 
	private Image tilesImage = DrawUtil.loadImage("/imgs/mahjong.png");
	private Image windsImage = DrawUtil
			.loadImage("/imgs/winds.png");
	private Image windBaseImage = DrawUtil
			.loadImage("/imgs/windbase.png");
	/**
	 * Indexed by animFrame to make the win prompt blink in drawTurnMarker.
	 */
	private Image winImages[] = {
			DrawUtil.loadImage("/imgs/win0.png"),
			DrawUtil.loadImage("/imgs/win1.png") };
	private Image blinkImages[] = {
			DrawUtil.loadImage("/imgs/blueh.png"),
			DrawUtil.loadImage("/imgs/redh.png") };

	/**
	 * After the constructor or startNewRound, index 0 holds the banker; seat roles come from
	 * isHuman, not from the array position.
	 */
	private HandAnalyzer[] players = { new HandAnalyzer(HandAnalyzer.HUMAN_SEAT),
			new HandAnalyzer(HandAnalyzer.HANDHELD_SEAT) };

	private TileDeck table = new TileDeck();

	private boolean soundOn;

	/**
	 * Set by each game step and read by paint, keyPressed and run. Code 0, the initial value, has
	 * no paint case, so only the grey background is drawn.
	 */
	private byte screenState;
	/**
	 * Seat index of the winner: the opponent for a win on a discard, the current seat for a
	 * self-drawn win. Scoring uses it, and so does startNewRound when it picks the next banker.
	 */
	private byte actingIndex;
	/**
	 * Null when the platform double-buffers. paint then draws directly to the screen Graphics.
	 */
	private Image backBuffer;
	private Image humanRole;
	private Image handheldRole;
	private DMJMIDlet midlet;
	private RecordStorage settings;
	private Sound sound;
	private Timer timer;
	/**
	 * Set by scoreRound and cleared at the end of drawScoreboard. Without it every repaint of the
	 * score screen would add the points again.
	 */
	private boolean pointsDue;

	// girl image section
	private final static short GIRL_COUNT = 8;
	
	/**
	 * After shuffleGirls it holds each of the numbers 1 to GIRL_COUNT once, in random order;
	 * girlIndex walks through it and wraps around.
	 */
	private int[] girlOrder = new int[GIRL_COUNT];
	
	private final static String GIRL_PREFIX = "/girl";
	private final static String GIRL_SUFFIX = ".png";

	private Image girlImage;

	private final static String[] praises = { "Fantastic !!!!!!!!",
			"Excellent!!", "Nice hand!!", "Wonderful!", "Oh happy day!",
			"Lucky you!", "Very good!", "Clever!!", "Very Smart!",
			"Well done!","God of Gambler!" };
	/**
	 * Position in girlOrder of the next image to load; drawGirlPhoto moves it forward.
	 */
	private int girlIndex;
	private int extraCounter = 0;
	private Font scoreFont = Font.getDefaultFont();

	// end section

	public MahjongCanvas(DMJMIDlet midlet_, boolean doRestore) {
		super();
		this.midlet = midlet_;
		//get handle to persistent store
		settings = midlet.getStore();
		//get sound switch
		String _soundSwitch = settings.getValue("SOUND_SWITCH");
		// A missing setting counts as on, so sound is on until "false" or some other value is
		// stored.
		if (_soundSwitch == null || _soundSwitch.equals("true")) {
			//then turn sound on
			soundOn = true;
		} else
			soundOn = false;
		girlIndex = 0;
		//shuffle the order of the girl images
		shuffleGirls();
		// Without platform double buffering, an offscreen image the size of the canvas is built
		// once here and reused by every paint.
		if (!isDoubleBuffered()) {
			//initiate back buffer if applicable
			backBuffer = Image.createImage(getWidth(), getHeight());
		} else
			backBuffer = null;
		//load images stored in the phone
		humanRole = DrawUtil.loadImage("/imgs/role"
				+ Integer.parseInt(settings.getValue("HUMAN")) + ".png");
		// The role images come from the numeric settings HUMAN and HANDHELD; for example HUMAN "2"
		// loads /imgs/role2.png. Integer.parseInt throws if a value is absent or not a number, so
		// those settings must exist before the canvas is built.
		handheldRole = DrawUtil.loadImage("/imgs/role"
				+ Integer.parseInt(settings.getValue("HANDHELD"))
				+ ".png");
		//restore the stored wind
		if (doRestore && settings.getValue("WIND") != null) {
			// The stored wind is parsed as a short and narrowed to byte before it becomes the
			// table's current seat.
			table.setCurrentSeat((byte) Short.parseShort(settings
					.getValue("WIND")));
		}

		//switch to previous role if stored available
		if (doRestore && settings.getValue("BANKER") != null
				&& settings.getValue("BANKER").equals("HANDHELD")) {
			// When the stored banker was the handheld, the two hands swap so the banker sits at
			// index 0 again. Stored points are then assigned by role, not by index.
			HandAnalyzer temp = players[0];
			players[0] = players[1];
			players[1] = temp;
			players[0].setBanker(true);
			players[1].setBanker(false);
			players[0].setPoints(Integer.parseInt(settings
					.getValue("HANDHELD_POINT")));
			players[1].setPoints(Integer.parseInt(settings
					.getValue("HUMAN_POINT")));
		} else if (doRestore && settings.getValue("HUMAN_POINT") != null) {
			players[0].setPoints(Integer.parseInt(settings
					.getValue("HUMAN_POINT")));
			players[1].setPoints(Integer.parseInt(settings
					.getValue("HANDHELD_POINT")));
		}
		//add the exit command to this main screen
		addCommand(new Command("Exit", Command.EXIT, 4));
		setCommandListener(this);

	}

	/**
	 * Exit is the only command added, so any command ends the MIDlet.
	 */
	public void commandAction(Command c, Displayable s) {
		midlet.notifyDestroyed();
	}

	/**
	 * Turns pairs of hex digits into bytes: "7F" gives 127. An odd length or a pair starting with
	 * '-' throws, which makes the sound getters return null.
	 */
	private static byte[] hexToBytes(String hex) throws Exception {

		// Sanity check
		if (hex.length() % 2 != 0) {
			throw new Exception("Must be an even number of hex digits");
		}

		// Convert to bytes
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			String byteStr = hex.substring(i * 2, i * 2 + 2);

			// Check for minus signs
			if (byteStr.charAt(0) == '-') {
				throw new Exception("Invalid hex digit: -");
			}

			// Parse and store representation
			int parseResult = 0;
			try {
				parseResult = Integer.parseInt(byteStr, 16);
			} catch (NumberFormatException e) {
				// invalid digits become zero
			}
			// The cast keeps the low eight bits, so "FF" parses to 255 and is stored as -1.
			result[i] = (byte) parseResult;
		}
		return result;
	}

	/**
	 * State 12 shows the revealed wall; keyPressed sends FIRE to handleWinKey.
	 */
	public void enterWinState() {
		screenState = 12;
		repaint();
	}

	/**
	 * State 10 shows every hand face up with the draw banner; FIRE starts a new round and keeps
	 * the banker.
	 */
	public void enterExhaustiveDraw() {
		screenState = 10;
		repaint();
	}

	/**
	 * Builds a hex string in pieces and converts it to bytes; playSound hands them to Sound as WAV
	 * data. Any conversion exception leaves the result null.
	 */
	private byte[] getTileSoundData() {
		byte[] res = null;
		try {
			StringBuffer buffer = new StringBuffer("52494646940100005741");
			buffer.append("5645666D74201400000031000100401F0000590600004");
			buffer.append("100000002004001666163740400000067040000646174");
			buffer.append("6104010000F09927E3862261D3B68DC19A5A6EDB46921");
			buffer.append("B8FBA7963DBA3CC28B379ED463231C1A2B9AD11408FB9");
			buffer.append("19D6290BACBEC70621A919AA942752453711F78439957");
			buffer.append("E73BF68CADD55B5CE18B35A53E5886A99C3AD5654720D");
			buffer.append("997AB48E6A092DF4C7D4D283999EB6A5515728A36C2C8");
			buffer.append("25972465765DF3AD1DA2AEB3FFBE778CD10539ABDB698");
			buffer.append("ED8A2556A594337A13D69DEAD5F12D558BE5E0AA702D7");
			buffer.append("94BC1F74C8FE09D5749CBAE976155C80CFF72522991DA");
			buffer.append("DA768A69778A65C402B9D315E6E2C2C45CD41AD1EEDA1");
			buffer.append("45A89E7A97D1292EA3867A2D90A72D564A6A1494B4C4A");
			buffer.append("ABA6E0954471DB3855AC24487804B8711BB7915E00469");
			buffer.append("22449927500489224498E280048922449924C49535454");
			buffer.append("000000494E464F494352440B000000323030322D30382");
			buffer.append("D3037000049454E470D00000050414E20436869656E2D");
			buffer.append("72750000495346541E000000536F6E696320466F756E6");
			buffer.append("4727920536F756E6420466F72676520352E3000");
			res = hexToBytes(buffer.toString());
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * Ends the current seat's turn. The hand discards its chosen tile, a pending riichi is
	 * settled, and then the opponent's options decide the next step.
	 */
	public void endTurn() {
		screenState = 7;
		players[getCurrentIndex()].discard();
		// A pending riichi is always cleared at discard time, and it becomes a real riichi only if
		// isReady holds after the discard.
		if (players[getCurrentIndex()].isPending()) {
			players[getCurrentIndex()].clearPending();
			if (players[getCurrentIndex()].isReady())
				players[getCurrentIndex()].declareRiichi();
		}
		playSound(getTileSoundData());
		repaint();
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		// A fresh Timer is made before any branch, so the two timed branches below can schedule on
		// it directly.
		timer = new Timer();
		// Two checks must both pass for a win on the discard: the tile completes the opponent's
		// hand, and isWinningHand finds at least one scoring pattern.
		if (players[getOpponentIndex()].checkWin(players[getCurrentIndex()]
				.lastHistory()) && isWinningHand()) {
			offerDiscardWin();
		} else if (players[getOpponentIndex()].getHistorySize() == 20) {

			// When the opponent's discard history reaches exactly 20 tiles, the round ends as a
			// draw after 450 ms.
			timer.schedule(new GameStepTask(this, GameStepTask.EXHAUSTIVE_DRAW), 450);

		} else if ((!players[getOpponentIndex()].isRiichi())
				&& (players[getOpponentIndex()].hasMovesWith(players[getCurrentIndex()].lastHistory()))) {
			// A riichi opponent cannot claim, so claims are offered only to a hand not in riichi
			// that has a move using the discard.
			continueAfterDiscard();
		} else {
			// No claim is possible, so the opponent draws normally after 450 ms.
			timer.schedule(new GameStepTask(this, GameStepTask.NEXT_DRAW), 450);
		}
	}

	/**
	 * The previous Sound is released before a new one is built, so at most one Sound object is
	 * held at a time. Nothing happens while sound is off.
	 */
	private void playSound(byte[] sndData) {
		if (soundOn) {
			if (sound != null)
				sound.release();
			sound = new Sound(sndData, Sound.FORMAT_WAV);
			sound.play(1);
		}
	}

	/**
	 * True if the opponent's hand matches at least one listed pattern. endTurn uses it so that a
	 * hand with no scoring pattern cannot win on a discard. Riichi is not in the list, but a
	 * concealed hand passes through isConcealed.
	 */
	private boolean isWinningHand() {
		return players[getOpponentIndex()].isConcealed()
				|| players[getOpponentIndex()].hasWindOrDragon(table
						.getCurrentSeat())
				|| players[getOpponentIndex()].hasRedDragon()
				|| players[getOpponentIndex()].hasGreenDragon()
				|| players[getOpponentIndex()].hasWhiteDragon()
				|| players[getOpponentIndex()].isChowsWithPair()
				|| players[getOpponentIndex()].isAllSimples()
				|| players[getOpponentIndex()].hasTwinSequences()
				|| players[getOpponentIndex()].isPureStraight()
				|| players[getOpponentIndex()].isOutsideHand()
				|| players[getOpponentIndex()].hasThreeConcealedTriplets()
				|| players[getOpponentIndex()].isAllTriplets()
				|| players[getOpponentIndex()].hasTwoDragonTriplets()
				|| players[getOpponentIndex()].isAllPairs()
				|| players[getOpponentIndex()].isSameSuitOrHonor()
				|| players[getOpponentIndex()].isPureOutsideHand()
				|| players[getOpponentIndex()].isFullFlush()
				|| players[getOpponentIndex()].isBigThreeDragons();
	}

	/**
	 * A human opponent gets a blinking prompt in state 20 and must press FIRE. A handheld opponent
	 * claims the win at once.
	 */
	private void offerDiscardWin() {
		if (players[getOpponentIndex()].isHuman()) {
			startBlinkAnimation();
		} else {
			declareDiscardWin();
		}
	}

	/**
	 * The first tick comes after 450 ms and then every 450 ms; animFrame is reset so the blink
	 * starts on frame 0.
	 */
	private void startBlinkAnimation() {
		screenState = 20;
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		animFrame = 0;
		timer.schedule(new ScreenTickTask(this), 450, 450);
	}

	/**
	 * A human reaches the claim preview in state 17. A handheld opponent's claim runs as a CLAIM
	 * step after 350 ms.
	 */
	private void continueAfterDiscard() {
		if (players[getOpponentIndex()].isHuman()) {
			enterHandPreview();
		} else {
			if (timer != null)
				try {
					timer.cancel();
				} catch (Exception e) {

				}
			timer = null;
			timer = new Timer();
			timer.schedule(new GameStepTask(this, GameStepTask.CLAIM), 350);
		}
	}

	
	/**
	 * Same pattern as getTileSoundData: a hex string converted to bytes, or null if conversion
	 * throws.
	 */
	private byte[] getDiscardSound() {
		byte[] res = null;
		try {
			StringBuffer buffer = new StringBuffer("524946469C03000057415645666D74201400000031000100401F00005906000041000000020040016661637404000000000F0000646174610C03000050F610D68402802449922489028024499224F95B609BA1905BA7CA80DBA44DD462BBF66D71DCF7B66D2B5639B34C4B1DDA487241D436BAF7ED4EE2EC9C511CAB57F7EC5FDEC63B99DB484E1F39C3AE7BC78AA3B2AC53DBB6428AA2860F813452FA8CCB3A21515015398AAB4EF76F03ABEE34DFB3BE0F4B75D328E3BE01419162A935374C511285950E9B2A520E69BFACD2F0A892CE7D8EF1DB7C0DCFF59014B975E56ED75BE1706D2771755BD5AD3727A74255C54A661B55C26BBCA3D61FCD3DB7B8C337FDE74E87FF10DE9835320B0B3434C87D923B4C9399498DC3C68D54534D69EBF77229F13A2A4BA7915E20DBA84EB75AB0EA15BA74BD98C6089BAB7A25AA1DE1D0ABC8C8AE88359781F15238BE0AD51C3A9ACBB656D41551B6D3B4F6749CB6AE5CBE82ABF0923F3921BE445793AA49E170DB2A6EAAFF3E569649F23E4DD1CD24CA95AFA88A6E371DB260B751E7E4D37230D70DE6383551843B6E53EB7B50CF286A151397ACE092BE0FB998BBB3B1A937BB821B5951A901CD52E34C82E7CD6835DC43742FA88E2E993AACD3D9827B9F9AEEDA48532395DAAEF28C515CE53B31E3A48BD3D486CAE492A9CBDA8E853715A9074F51D4B7ADA99BD20D369852BE0171ADA3CA71EFB84A2E973A9119C71524E95B704AD9112C397D0E92DB31F23EFD8E245969E6D08EACA492D3F19EAEDCDA38E8F746C7685A54AA053BE6E2C6952A43571226CBA16BC8CCEA8836952B89921CA152B1F40673264195F39CC790329956B45C4998EBB865D0398E531D31B21EB4ADBD288B8EF4D28DD1180D722C5192E5228B72ECD0911366AB9FD8B3CDD0C48F1A59AEED61B556E3088D4A57C78D2A7B6788E92E0AD6155DDA7E6E777246755FBCEDF79C7251DD2EADA8488467DDD290C346F0A9944A795BF5E67B5447629DDE91A143C761962E91A18327814D499452796E819D0B595575656C358AF108F479D35266D20A504ED83845680AA8B776EF91ED0E18AAEA484A90E50EE2E605A018A976E697CE20DA48B26C1996A04A578631E7B3408A466D5B55650AE148BF0A4696E1C6B5E60ACEB65EB76EF212C8902437925600C691E448924C49535454000000494E464F494352440B000000323030322D30382D3037000049454E470D00000050414E20436869656E2D72750000495346541E000000536F6E696320466F756E64727920536F756E6420466F72676520352E3000");
			res = hexToBytes(buffer.toString());
		} catch (Exception e) {

		}
		return res;
	}

	
	private byte[] getPongSound() {
		byte[] res = null;
		try {
			StringBuffer buffer = new StringBuffer("524946465702000057415645666D74201400000031000100401F000059060000410000000200400166616374040000001D08000064617461C701000029D7B1AD86A2609B94088996BC8524D991BCB6AAA3CD7A781D43AB4329B064870E82BF169AE3612CDC9A99762E85446E054191B286C61C1429AE55657C47B2D82AF0C7AF696B97C99CE382C3D452C9E484B733CABCCC13C1D2E2D42B6C58FC52ACCE811EDE55D996064E758C396E664AEE30478AED86880EDD0BA9F5F1FA493B9DF4D4EA9B6E43CBD058CF623B572C4CE98B882F740D4D35C1CE849856AD929C57786CBDBF2CD6B7D5443DEE51CC4AD94446D63A5C4AFF083DE4E01439012D5985651595FD4D26CB54EDE9DAF01BFAB58EF4F4B0CC97534D175978C4A553CA49389E4D41DDDFA471E1D06E6DD3293D4EDF485DA3B32A29C53A52E3E16D51DFBCC669D71CD3FDCF16A5322D97D3A174DA4C6C3CB585A6E10EEE9D3A6ADBFACA0CE1E0D26231B15FE95130CBD89EDCB6D652D344912EC18165E3B61595C89AB7CBB4B8FC0E1996F9DBDD94DB4C9D8C361E174DD04A21B32D034CEDA04956D4388E6CBB3C4A9A578DDF654D65A2DA7112BAD9E082CA2F0CA593F08E2891F9C8ADCF5ED6B45B9D1197C82BC662AE2353FE2F5488CB622DBD6C58B965810C45AEE57887A0214195EC386452214D5602348E25B96D2800487224496E280048922449927200C89124B991004C49535454000000494E464F494352440B000000323030322D30382D3037000049454E470D00000050414E20436869656E2D72750000495346541E000000536F6E696320466F756E64727920536F756E6420466F72676520352E3000");
			res = hexToBytes(buffer.toString());
		} catch (Exception e) {
		}
		return res;
	}

	private byte[] getWinSound() {
		byte[] res = null;
		try {
			StringBuffer buffer = new StringBuffer("524946461E04000057415645666D74201400000031000100401F0000590600004100000002004001666163740400000080110000646174618E03000065DB57E28862619392044084220140C4FABF9BE28164DDFA2E797C9524475AA80882D16D6AB142C923DAB691B844518EA33A92E066578DED20BF749F07965CD1D21A59E3AEA5B25506C9AFC8AAD2752A487206B9AEB624518E5CAEFA15DE68E5E1DEAD18AA2BAA55936EF8D403298B5F9952A76E295141C913BBAE5245376EC571CE58BBA33B671673D467CBBC2E35544DF54DE47EB63283370BABE8F39158531665AEB5DBF1B3692537892A8B6E6B2D4989E34C5CC23D37B11CD91D2E4B45752CAA8D9DFA9FFE08BB95BAD6AD23177395345189A55F93168F4A96E214F5B42D41C533CD993FE293ED90194A6449825849559F94269678334D010D3F6FC11541B9D725ED9EF8277E29F6D424CB8DF470ACF1DA3A7674D81A0DE880D12B93236F2BD969E3AB915FE2AF5213AF2D62696E39B080D5E6129152746A4313EF766B204E64F6CBF2DAE81D650447E2D5B46D12034761144791FA2647A1B0E6D1EB1AE760B5686E0B129D72D804D20C244919B8AD7304489632B98D4E0A58D265476AEF00328E1DB96DC23617D684028024C7711B694760DBB671238902802449922489028024499224198074614D280048922449922800489224499228004892244992280048921C4992204817D684028024499224890280244992248902802449922489028024499224098274614D2800489224499228004892244992280048922449922800489224498E204817D684028024499224890280244992248902802449922489028024499224098274614D28004892244992280048922449922800489224499228004892244992204817D684028024499224890280244992248902802449922489028024499224098274614D28004892E44892280048922449922800489224499228004892244992204817D684028024499224890280244992248902802449922489028024499224098274614D28004892244992280048922449922800489224499228004892244992204817D684028024499224890280244992248902802449922489028024499224098274614D28004892244992280048922449922800489224499228004892244992204817D684028024499224890280244992248902802449922489028024499224098274614D2800489224499228004892244992280048922449922800489224C991204817D684028024499224890280244992248902802449922489028024499224098274614D280048922449922800489224499228004892244992280048922449924C49535454000000494E464F494352440B000000323030322D30382D3037000049454E470D00000050414E20436869656E2D72750000495346541E000000536F6E696320466F756E64727920536F756E6420466F72676520352E3000");
			res = hexToBytes(buffer.toString());
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * The claiming seat takes the turn: the increment makes the former opponent current. Its first
	 * candidate move is applied, and undoLast then removes the claimed tile from the discarder,
	 * who is now the opponent.
	 */
	public void claimDiscard() {
		screenState = 5;
		turnCount++;
		players[getCurrentIndex()].applyMove(players[getCurrentIndex()]
				.firstMove());
		// The sound depends on the move type: types 4 to 6 share one sound, 7 and 9 each have
		// their own, and other types play nothing.
		switch (players[getCurrentIndex()].firstMove().getType()) {
		case 4:
		case 5:
		case 6:
			playSound(getDiscardSound());
			break;
		case 7:
			playSound(getPongSound());
			break;
		case 9:
			playSound(getWinSound());
			break;
		}
		players[getOpponentIndex()].undoLast();
		repaint();
		// A type 9 claim is followed by a replacement draw. For other types a handheld claimer
		// picks a discard, while a human stays in state 5 to choose one.
		if (players[getCurrentIndex()].firstMove().getType() == 9) {
			drawKongReplacement();
		} else if (!players[getCurrentIndex()].isHuman()) {
			drawNextTile();
		}
	}

	/**
	 * Draws from the replacement source instead of the normal wall and then follows the same path
	 * as a normal draw through afterDraw.
	 */
	private void drawKongReplacement() {
		screenState = 5;
		boolean hasValidHand = players[getCurrentIndex()].setTargetTile(table
				.drawReplacementTile());
		repaint();
		afterDraw(hasValidHand);
	}

	/**
	 * Starts the blinking claim preview; in state 17, UP opens the candidate moves and FIRE
	 * passes.
	 */
	private void enterHandPreview() {
		screenState = 17;
		repaint();
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		animFrame = 0;
		timer.schedule(new ScreenTickTask(this), 450, 450);
	}

	/**
	 * With turnCount at -1 this gives seat 0; with turnCount 4 the current seat is 0 and the
	 * opponent is 1.
	 */
	private byte getOpponentIndex() {
		return (byte) ((turnCount + 1) % 2);
	}

	/**
	 * States 5 and 9 ignore keys unless the current seat is human and not in riichi, since a
	 * riichi hand discards automatically. States without a case ignore input.
	 */
	public void keyPressed(int keyCode) {
		switch (screenState) {
		case 5:
			if (!players[getCurrentIndex()].isRiichi())
				if (players[getCurrentIndex()].isHuman())
					handlePlayerKey(keyCode);
			break;
		case 6:
			handleSelfDrawnWinKey(keyCode);
			break;
		case 9:
			if (!players[getCurrentIndex()].isRiichi())
				if (players[getCurrentIndex()].isHuman())
					handlePlayerKey(keyCode);
			break;
		case 10:
			handleExhaustiveDrawKey(keyCode);
			break;
		case 12:
			handleWinKey(keyCode);
			break;
		case 13:
			handleConfirmKey(keyCode);
			break;
		case 14:
			handleResponseKey(keyCode);
			break;
		case 15:
			handleSelectKey(keyCode);
			break;
		case 17:
			handleClaimKey(keyCode);
			break;
		case 19:
			handleActionKey(keyCode);
			break;
		case 20:
			onSelectKey(keyCode);
			break;
		}
		
		// After every key the hands trim their buffers and a collection is requested. Exceptions
		// from trimming are swallowed so a key press never fails here.
		try {
			for (byte p = 0; p < players.length; p++) {
				players[p].trimBuffers();
			}
		} catch (Exception e) {

		}
		System.gc();
	}

	/**
	 * In state 20 only FIRE does anything: it stops the blink timer and takes the win on the
	 * discard.
	 */
	private void onSelectKey(int keyCode) {
		int key = getGameAction(keyCode);

		if (key == FIRE) {
			timer.cancel();

			declareDiscardWin();
		} else if (!players[getOpponentIndex()].isRiichi()) {
		}
	}

	private byte[] getHandSound() {
		byte[] res = null;
		try {
			StringBuffer buffer = new StringBuffer("524946469802000057415645666D74201400000031000100401F0000590600004100000002004001666163740400000064090000646174610802000088FA97D586C2452D548E13E72A228FC94FCCBCD68426C984FA9DBB45A4B09BECAAA4DF81AD3FAFA29A324905C3915A4E1589D8409BA68A4CF86AC1B4C6097CB79609FC97D0ECFB8A42699D1EF1ABA9DC5A3D80F755C9ECBCA053FB33AB33A6AAF29AC85F8D8D4083101D9E67245F8FC87624A0A75E8BCEEE482BB73F81E6445D7B3C0AFB5D5CF5FD6BCF573999EB5BA85ACBE872C8BDEAEA44391CD91BC628C7E96ABCAC1FC6915BB548AA243692DBD6DA42E3D8BA77C734716BBDF058AB508E5458918CFA591959B56E35D48D9D491F0EB2C86D2197536925875A3B2D5F8D19476E936F613F0B72D3D9BA752D728E37C3668064394BB7CB406ADDD86D6DCDF45154ABA2D7F5E95805B58A9D0C47275B7BAB8A2D56C34953CC6335C9D347B38C91A756C2BD55FF125266E3D46E60556F31E3A0B61D256EB1BBC8710B4BF1E2D0BA7A032D7A5CF531DD8494891BB192D823B3AA78F4B599336B8E2CD782E47AF38F25E471E24B791F5329D50D1153D26A8946CE54CE832956EDB2EE709C48B6469728D54C550AD4F7F1D8464F865D78F093094F66232B82E5060FE3A6179A24DBC4413059858B06A93F1A2961142442AF46B26F0AD68E21D7CD73083ABBADBB917508C2299B366E94E61A96F06D20B527721A0D2F40E24CDAF0D4B580DB9A6DDAB40D6047DA2D1B656969DD296B04388E2439924D00466E24C99168004892244992280048922449924C49535454000000494E464F494352440B000000323030322D30382D3037000049454E470D00000050414E20436869656E2D72750000495346541E000000536F6E696320466F756E64727920536F756E6420466F72676520352E3000");
			res = hexToBytes(buffer.toString());
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * The opponent of the discarding seat becomes the winner. SHOW_WIN follows after 450 ms, while
	 * state 21 shows all melds and the winning discard.
	 */
	private void declareDiscardWin() {
		screenState = 21;
		actingIndex = getOpponentIndex();
		playSound(getHandSound());
		repaint();
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		timer.schedule(new GameStepTask(this, GameStepTask.SHOW_WIN), 450);
	}

	/**
	 * Handles state 19: LEFT and RIGHT cycle the opponent's candidate claims, FIRE claims the
	 * first one, and DOWN goes back to the blinking preview.
	 */
	private void handleActionKey(int keyCode) {
		int key = getGameAction(keyCode);

		switch (key) {
		case LEFT:
			players[getOpponentIndex()].rotateMovesBackward();
			repaint();
			break;
		case RIGHT:
			players[getOpponentIndex()].rotateMovesForward();
			repaint();
			break;
		case FIRE:
			claimDiscard();
			break;
		case DOWN:
			enterHandPreview();
			break;
		}
	}

	/**
	 * Handles state 17. UP stops the blink and lists the claims; FIRE stops it and passes, so the
	 * next seat draws through advanceTurn.
	 */
	private void handleClaimKey(int keyCode) {
		int key = getGameAction(keyCode);

		switch (key) {
		case UP:
			timer.cancel();
			showClaimOptions();
			break;
		case FIRE:
			timer.cancel();
			advanceTurn();
			break;
		}
	}

	private void showClaimOptions() {
		screenState = 19;
		repaint();
	}

	/**
	 * Handles state 15: the candidate list rotates unless it has exactly one move. DOWN returns to
	 * the state 14 prompt, and FIRE carries out the first move.
	 */
	private void handleSelectKey(int keyCode) {
		int key = getGameAction(keyCode);

		switch (key) {
		case LEFT:
			if (players[getCurrentIndex()].getMoveCount() != 1) {
				players[getCurrentIndex()].rotateMovesBackward();
				repaint();
			}
			break;
		case RIGHT:
			if (players[getCurrentIndex()].getMoveCount() != 1) {
				players[getCurrentIndex()].rotateMovesForward();
				repaint();
			}
			break;
		case DOWN:
			blinkOwnKong();
			break;
		case FIRE:
			declareOwnKong();
			break;
		}
	}

	/**
	 * Carries out the current seat's first move from its own hand, draws a replacement tile, and
	 * goes on through afterDraw as after any draw.
	 */
	public void declareOwnKong() {
		screenState = 5;
		players[getCurrentIndex()].applyMove(players[getCurrentIndex()]
				.firstMove());
		playSound(getWinSound());
		boolean hasValidHand = players[getCurrentIndex()].setTargetTile(table
				.drawReplacementTile());
		repaint();
		afterDraw(hasValidHand);
	}

	/**
	 * Handles state 14. Every key that does something cancels the blink; cursor moves and DOWN
	 * return to normal play in state 5, and FIRE discards at once.
	 */
	private void handleResponseKey(int keyCode) {

		int key = getGameAction(keyCode);

		switch (key) {
		case UP:
			timer.cancel();
			showKongOptions();
			break;
		case LEFT:
			timer.cancel();
			players[getCurrentIndex()].prevCursor();
			repaint();
			screenState = 5;
			break;
		case RIGHT:
			timer.cancel();
			players[getCurrentIndex()].nextCursor();
			repaint();
			screenState = 5;
			break;
		case DOWN:
			timer.cancel();
			screenState = 5;
			break;
		case FIRE:
			timer.cancel();
			endTurn();
			break;
		}
	}

	private void showKongOptions() {
		screenState = 15;
		repaint();
	}

	/**
	 * Handles state 13: FIRE saves the stored points. Play goes on only while both totals are
	 * above zero; otherwise the MIDlet's onComplete ends the game.
	 */
	private void handleConfirmKey(int keyCode) {
		int key = getGameAction(keyCode);

		if (key == FIRE) {
			settings.save();
			if (players[0].getPoints() > 0 && players[1].getPoints() > 0)
				startNewRound();
			else {
				midlet.onComplete(null);
			}
		}
	}

	/**
	 * A human winner first sees two timed image screens run by run, which calls scoreRound
	 * afterwards. A handheld winner is scored at once.
	 */
	private void handleWinKey(int keyCode) {
		int key = getGameAction(keyCode);

		if (key == FIRE) {
			if (players[actingIndex].isHuman()) {
				screenState = 25;
				startThread();
			} else {
				scoreRound();
			}
		}
	}

	/**
	 * Sums the winner's fan from each pattern that holds; countDora runs first so drawScoreboard
	 * can add the dora count. Example: a self-drawn, concealed, riichi hand with nothing else
	 * scores 1 + 1 + 1 = 3.
	 */
	private void scoreRound() {
		screenState = 13;
		players[actingIndex].countDora(table.getDoraTiles(players[actingIndex]
				.isRiichi()));
		// actingIndex equals the current seat only after a self-drawn win, so this fan is never
		// given for a win on a discard.
		if (actingIndex == getCurrentIndex())
			fanCount++;
		if (players[actingIndex].hasWindOrDragon(table.getCurrentSeat()))
			fanCount++;
		if (players[actingIndex].hasRedDragon())
			fanCount++;
		if (players[actingIndex].hasGreenDragon())
			fanCount++;
		if (players[actingIndex].hasWhiteDragon())
			fanCount++;
		if (players[actingIndex].isChowsWithPair())
			fanCount++;
		if (players[actingIndex].isAllSimples())
			fanCount++;
		if (players[actingIndex].hasTwinSequences())
			fanCount++;
		if (players[actingIndex].isConcealed())
			fanCount++;
		if (players[actingIndex].isRiichi())
			fanCount++;
		if (players[actingIndex].isPureStraight())
			fanCount++;
		if (players[actingIndex].isOutsideHand())
			fanCount++;
		if (players[actingIndex].hasThreeConcealedTriplets())
			fanCount += 2;
		if (players[actingIndex].isAllTriplets())
			fanCount += 3;
		if (players[actingIndex].hasTwoDragonTriplets())
			fanCount += 3;
		if (players[actingIndex].isAllPairs())
			fanCount += 2;
		if (players[actingIndex].isSameSuitOrHonor())
			fanCount += 3;
		if (players[actingIndex].isPureOutsideHand())
			fanCount += 3;
		if (players[actingIndex].isFullFlush())
			fanCount += 6;
		if (players[actingIndex].isBigThreeDragons())
			fanCount += 6;
		// Marks the points as owed, so the next paint in state 13 moves them once.
		pointsDue = true;
		repaint();
	}

	/**
	 * Handles state 6. Only FIRE acts; other keys leave the blink running and the self-drawn win
	 * unclaimed.
	 */
	private void handleSelfDrawnWinKey(int keyCode) {
		int key = getGameAction(keyCode);
		switch (key) {
		case FIRE:
			timer.cancel();
			declareSelfDrawnWin();
			break;
		}
	}

	/**
	 * The current seat is the winner. SHOW_WIN follows after 450 ms, while state 11 shows the
	 * winning tile.
	 */
	public void declareSelfDrawnWin() {
		screenState = 11;
		actingIndex = getCurrentIndex();
		playSound(getHandSound());
		repaint();
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		timer.schedule(new GameStepTask(this, GameStepTask.SHOW_WIN), 450);

	}

	/**
	 * Handles state 10: FIRE starts the next round, and startNewRound keeps the banker because the
	 * state is still 10.
	 */
	private void handleExhaustiveDrawKey(int keyCode) {
		int key = getGameAction(keyCode);
		if (key == FIRE) {
			startNewRound();
		}
	}

	/**
	 * The check must come before screenState is overwritten below. After a won round with a
	 * non-banker winner, the winner moves to index 0 as banker. Example: actingIndex 1 turns [A,
	 * B] into [B, A].
	 */
	private void startNewRound() {
		if (screenState != 10 && !players[actingIndex].isBanker()) {
			players = new HandAnalyzer[] { players[actingIndex],
					players[(actingIndex + 1) % 2] };
			players[0].setBanker(true);
			players[1].setBanker(false);
			settings.putValue("BANKER", ((players[0].isHuman()) ? "HUMAN"
					: "HANDHELD"));
			settings.save();
			// The seat wind advances, and is stored, only when the human becomes banker.
			if (players[0].isHuman()) {
				table.advanceSeat();
				settings.putValue("WIND", table.getCurrentSeat() + "");
				settings.save();
			}
		}
		screenState = 1;
		for (byte p = 0; p < players.length; p++) {
			players[p].reset();
		}
		table.shuffle();
		// The reset to -1 makes the first deal go to index 0, the banker.
		turnCount = -1;
		fanCount = 0;

		// The sprite cache is dropped and rebuilt each round, and any running timer is cancelled,
		// before SHOW_WALL starts the deal after 450 ms.
		if (imageCache != null) {
			try {
				imageCache.clear();
			} catch (Exception e) {
			}
			imageCache = null;
		}
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}
		timer = null;
		System.gc();
		imageCache = new Hashtable();
		timer = new Timer();
		timer.schedule(new GameStepTask(this, GameStepTask.SHOW_WALL), 450);
	}

	/**
	 * Handles states 5 and 9 for a human current seat. UP asks for riichi only with a concealed
	 * hand, DOWN cancels a pending riichi, FIRE discards, and LEFT and RIGHT move the cursor.
	 */
	private void handlePlayerKey(int keyCode) {
		int key = getGameAction(keyCode);
		switch (key) {
		case UP:
			if (players[getCurrentIndex()].isConcealed()) {
				requestRiichi();
			}
			break;
		case DOWN:
			if (players[getCurrentIndex()].isPending()) {
				screenState = 5;
				players[getCurrentIndex()].clearPending();
				repaint();
			}
			break;
		case FIRE:
			endTurn();
			break;
		case LEFT:
			players[getCurrentIndex()].prevCursor();
			repaint();
			break;
		case RIGHT:
			players[getCurrentIndex()].nextCursor();
			repaint();
			break;
		}
	}

	/**
	 * Only marks riichi as pending; endTurn makes it real when the discard leaves a ready hand.
	 */
	public void requestRiichi() {
		screenState = 9;
		players[getCurrentIndex()].markPending();
		repaint();
	}

	/**
	 * Pre-increment, then modulo 2: frame 1 becomes 2 % 2 = 0 and frame 0 becomes 1.
	 */
	public void advanceAnimFrame() {
		animFrame = (byte) (++animFrame % 2);
	}

	/**
	 * The next seat draws from the wall. setTargetTile reports whether the drawn tile completes a
	 * valid hand, and afterDraw branches on that.
	 */
	public void advanceTurn() {
		screenState = 5;
		boolean hasValidHand = players[++turnCount % 2].setTargetTile(table
				.drawTile());
		repaint();
		afterDraw(hasValidHand);
	}

	/**
	 * The branches run in order: a possible self-drawn win comes first; a riichi hand that cannot
	 * win discards after 450 ms; any other hand is checked for a kong from its own tiles.
	 */
	private void afterDraw(boolean hasValidHand) {
		if (hasValidHand) {
			offerSelfDrawnWin();
		} else if (players[getCurrentIndex()].isRiichi()) {
			if (timer != null)
				try {
					timer.cancel();
				} catch (Exception e) {

				}
			timer = null;
			timer = new Timer();
			timer.schedule(new GameStepTask(this, GameStepTask.DISCARD), 450);
		} else
			checkOwnKong();
	}

	/**
	 * A move from the hand is offered only while the replacement count is not 4. Otherwise a
	 * handheld seat picks a discard, and a human simply plays on in state 5.
	 */
	private void checkOwnKong() {
		if (players[getCurrentIndex()].collectMoves()
				&& table.getReplacementCount() != 4) {
			offerOwnKong();
		} else if (!players[getCurrentIndex()].isHuman()) {
			drawNextTile();
		}
	}

	/**
	 * The handheld hand picks the tile to discard. MOVE_CURSOR steps then call
	 * stepCursorToDiscard, starting after 200 ms.
	 */
	private void drawNextTile() {
		players[getCurrentIndex()].chooseDiscard();
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		timer.schedule(new GameStepTask(this, GameStepTask.MOVE_CURSOR), 200);
	}

	/**
	 * Moves the cursor one step toward the chosen discard. It returns false once the cursor is on
	 * it, which tells the caller to stop stepping.
	 */
	public boolean stepCursorToDiscard() {
		if (players[getCurrentIndex()].getDiscardIndex() == players[getCurrentIndex()]
				.getCursor()) {
			return false;
		}
		// The direction depends on where the discard index lies. With a human hand of 13, the
		// limit is 13 / 2 + 1 = 7, so index 3 steps backward; a handheld hand steps backward when
		// the index is above 13 / 2 = 6.
		if (players[getCurrentIndex()].isHuman() && players[getCurrentIndex()].getDiscardIndex() < players[getCurrentIndex()].getHandSize() / 2+1
				|| !players[getCurrentIndex()].isHuman() && players[getCurrentIndex()].getDiscardIndex() > players[getCurrentIndex()].getHandSize() / 2) {
			players[getCurrentIndex()].prevCursor();
		} else {
			players[getCurrentIndex()].nextCursor();
		}

		repaint();
		return true;
	}

	/**
	 * A human gets the blinking prompt of state 14. A handheld seat takes its kong as an OWN_KONG
	 * step after 450 ms.
	 */
	private void offerOwnKong() {

		if (players[getCurrentIndex()].isHuman()) {
			blinkOwnKong();
		} else {
			if (timer != null)
				try {
					timer.cancel();
				} catch (Exception e) {

				}
			timer = null;
			timer = new Timer();
			timer.schedule(new GameStepTask(this, GameStepTask.OWN_KONG), 450);
		}
	}

	/**
	 * State 14 makes paint alternate the drawn tile with a marker every 450 ms until a key in
	 * handleResponseKey stops it.
	 */
	private void blinkOwnKong() {
		screenState = 14;
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		animFrame = 0;
		timer.schedule(new ScreenTickTask(this), 450, 450);
	}

	/**
	 * A human gets the blinking state 6 and must press FIRE. A handheld seat claims the win after
	 * 350 ms.
	 */
	private void offerSelfDrawnWin() {
		if (players[getCurrentIndex()].isHuman()) {
			startHumanBlink();
		} else {
			if (timer != null)
				try {
					timer.cancel();
				} catch (Exception e) {

				}
			timer = null;
			timer = new Timer();
			timer.schedule(new GameStepTask(this, GameStepTask.SELF_DRAWN_WIN), 350);
		}
	}

	private void startHumanBlink() {
		screenState = 6;
		if (timer != null)
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		timer = null;
		timer = new Timer();
		animFrame = 0;
		timer.schedule(new ScreenTickTask(this), 450, 450);
	}

	/**
	 * Sorts both hands at the end of the deal, in state 4.
	 */
	public void sortHands() {
		screenState = 4;
		for (byte p = 0; p < players.length; p++) {
			players[p].sortHand();
		}
		repaint();
	}

	/**
	 * Deals single tiles in turn and returns the next step: DEAL_ONE while seat 0 was served,
	 * SORT_HANDS once seat 1 has its tile.
	 */
	public byte dealTile() {
		screenState = 3;
		players[++turnCount % 2].addTile(table.drawTile());
		playSound(getTileSoundData());
		repaint();
		return (getCurrentIndex() == 1) ? GameStepTask.SORT_HANDS : GameStepTask.DEAL_ONE;
	}

	/**
	 * Deals four tiles per turn: turnCount 0 to 5 fills both hands to 12. When seat 1 reaches 12,
	 * DEAL_ONE follows; dealTile then brings seat 0 and then seat 1 to 13, and sorting follows.
	 */
	public byte dealFourTiles() {
		screenState = 2;
		players[++turnCount % 2].addTiles(table.drawFourTiles());
		playSound(getTileSoundData());
		repaint();
		return (getCurrentIndex() == 1
				&& players[getCurrentIndex()].getHandSize() == 12) ? GameStepTask.DEAL_ONE : GameStepTask.DEAL_FOUR;
	}

	/**
	 * State 1 shows only the wall and wind indicator before dealing.
	 */
	public void showWall() {
		screenState = 1;
		repaint();
	}

	/**
	 * The screen is filled grey, then the routines for the current state draw in order, so later
	 * ones paint over earlier ones.
	 */
	public void paint(Graphics g) {

		Graphics buffer = g;

		// With a back buffer everything is drawn offscreen and copied to the screen at the end in
		// one drawImage.
		if (backBuffer != null)
			buffer = backBuffer.getGraphics();
		buffer.setColor(0x858585);
		buffer.fillRect(0, 0, getWidth(), getHeight());
		switch (screenState) {
		case 1:
			drawWall(buffer);
			break;
		case 2:
			drawWall(buffer);
			drawTiles(buffer);
			break;
		case 3:
			drawWall(buffer);
			drawTiles(buffer);
			break;
		case 4:
			drawWall(buffer);
			drawTiles(buffer);
			break;
		case 5:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawCurrentPlayerTiles(buffer);
			drawWinMarkers(buffer);
			break;
		case 6:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			if (animFrame == 0) {
				drawCurrentPlayerTiles(buffer);
			} else {
				drawTurnMarker(buffer);
			}
			break;
		case 7:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			break;
		case 9:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawCurrentPlayerTiles(buffer);
			drawWinMarkers(buffer);
			break;
		case 10:
			drawWall(buffer);
			drawAllTileFaces(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			drawExhaustiveDraw(buffer);
			break;
		case 11:
			drawWall(buffer);
			drawAllTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			drawActivePlayerTiles(buffer);
			break;
		case 12:
			drawRevealedWall(buffer);
			drawAllTiles(buffer);
			drawAllMelds(buffer);
			drawWinMarkers(buffer);
			drawActivePlayerTiles(buffer);
			break;
		case 13:
			drawWinnerHand(buffer);
			drawAllMelds(buffer);
			drawActiveMarker(buffer);
			drawActivePlayerTiles(buffer);
			drawDoraAndFan(buffer);
			drawScoreboard(buffer);
			break;
		case 14:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			if (animFrame == 0) {
				drawCurrentPlayerTiles(buffer);
			} else {
				drawCurrentMarker(buffer);
			}
			break;
		case 15:
			drawWall(buffer);
			drawSelectableTiles(buffer);
			drawHandTiles(buffer);
			drawPonds(buffer);
			drawCurrentDiscard(buffer);
			break;
		case 17:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawPonds(buffer);
			drawWinMarkers(buffer);
			drawOpponentMarker(buffer);
			break;
		case 19:
			drawWall(buffer);
			drawClaimHands(buffer);
			drawAllMelds(buffer);
			drawWinMarkers(buffer);
			drawPonds(buffer);
			break;
		case 20:
			drawWall(buffer);
			drawTiles(buffer);
			drawAllMelds(buffer);
			drawWinMarkers(buffer);
			drawPonds(buffer);
			drawTurnMarker(buffer);
			break;
		case 21:
			drawWall(buffer);
			drawAllTiles(buffer);
			drawAllMelds(buffer);
			drawWinMarkers(buffer);
			drawPonds(buffer);
			drawActivePlayerTiles(buffer);
			break;
		case 25:
			drawGirlPhoto(buffer);
			drawPraise(buffer);
			break;
			
		case 26:
			drawGirlPhoto(buffer);
			break;
		}
		if (buffer != g)
			DrawUtil.drawImage(g, backBuffer, 0, 0);
	}


	/**
	 * In state 25 each paint loads the next image listed in girlOrder. For example, girlOrder
	 * entry 5 loads "/girl5.png". In state 26 the image loaded earlier is reused. A failed load
	 * keeps girlImage null and only the grey background shows.
	 */
	private void drawGirlPhoto(Graphics g) {
		if (screenState == 25) {
			try {
				if (girlImage != null) {
					girlImage = null;
				}
				girlImage = Image.createImage(GIRL_PREFIX
						+ String.valueOf(girlOrder[girlIndex]) + GIRL_SUFFIX);
			} catch (Exception e) {

			}

			// Wraps to 0 after the last entry, so the images repeat in the shuffled order.
			if (girlIndex >= (girlOrder.length)-1)
				girlIndex = 0;
			else
				++girlIndex;
		}

		// The image is centred on a solid background that covers the whole screen.
		if (girlImage != null) {
			g.setColor(0x66CC99);
			g.fillRect(0, 0, getWidth(), getHeight());
			DrawUtil.drawImage(g, girlImage,
					(getWidth() - girlImage.getWidth()) / 2,
					(getHeight() - girlImage.getHeight()) / 2);
		}
	}

	private void drawPraise(Graphics g) {

		int fontHeight = scoreFont.getHeight();
		// pick a praise at random
		Random rand = new Random(generateSeed());
		int offsetTop = getHeight() - 30;
		// A new seeded Random is built on every paint, so a repaint can show a different line.
		int praiseIndex = Math.abs(rand.nextInt()) % praises.length;
		String praise = praises[praiseIndex];
		// draw
		int sw = scoreFont.stringWidth(praise);
		int fontX = (getWidth() - sw) / 2;
		g.setColor(0xBBBBBB);
		// Three stacked rounded boxes give a grey offset shadow, a black border and a white panel.
		// The line is drawn 30 pixels above the bottom edge.
		g.fillRoundRect(fontX - 2, offsetTop + 2, sw + 9, fontHeight + 2, 5, 5);
		g.setColor(0x0000000);
		g.fillRoundRect(fontX - 6, offsetTop - 2, sw + 11, fontHeight + 4, 5, 5);
		g.setColor(0xFFFFFF);
		g.fillRoundRect(fontX - 4, offsetTop, sw + 7, fontHeight, 5, 5);
		g.setColor(0x00);
		g.drawString(praise, fontX, offsetTop, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Centres the draw image and the word "DRAW", then restores the default font so later text is
	 * not drawn in the large bold font.
	 */
	private void drawExhaustiveDraw(Graphics g) {
		DrawUtil.drawImage(g, drawImage, (getWidth() - drawImage.getWidth())
				/ 2, (getHeight() - drawImage.getHeight()) / 2);
		Font cur = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_LARGE);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.setColor(0xFFFFFF);
		DrawUtil.drawText(g, "DRAW", ((getWidth() - cur.stringWidth("DRAW")) / 2),
				((getHeight() - cur.getHeight() + 6)) / 2);
		g.setFont(Font.getDefaultFont());
	}

	/**
	 * Used only in state 15. Type 7 melds of the human hand go through drawExposedMeld, which can
	 * raise them, and other hands draw them flat; chow types 4 to 6 use drawChowMeld.
	 */
	private void drawHandTiles(Graphics g) {
		for (byte p = 0; p < players.length; p++) {

			for (byte x = 0; x < players[p].getMeldCount(); x++) {
				switch (players[p].getMeld(x).getType()) {
				case 4:
				case 5:
				case 6:
					drawChowMeld(g, players[p], x);
					break;
				case 7:
					if (players[p].isHuman()) {
						drawExposedMeld(g, players[p], x);
					} else
						drawConcealedMeld(g, players[p], x);
					break;
				}
			}
		}
	}

	/**
	 * Draws three copies of the meld value 12 pixels apart, with each meld 36 pixels wide. For
	 * variant 0, meld 1 and copy 2, x is padX - 36 - 24 = padX - 60; other variants mirror the
	 * layout.
	 */
	private void drawConcealedMeld(Graphics g, HandAnalyzer hand, byte index) {
		for (byte p = 0; p < 3; p++) {
			DrawUtil.drawImage(g, getFaceTile(hand.getMeld(index).getValue()),
					GameConstants.padX[hand.getVariant()] - getOffsetSign(hand.getVariant()) * index
							* 3 * 12 - getOffsetSign(hand.getVariant()) * p
							* 12, GameConstants.padY[hand.getVariant()]);
		}
	}

	/**
	 * Raises the meld 2 pixels when its index equals the first move's value and that move is of
	 * type 1 or 3, so the player can see which meld the move uses.
	 */
	private void drawExposedMeld(Graphics g, HandAnalyzer hand, byte index) {
		for (byte p = 0; p < 3; p++) {
			DrawUtil.drawImage(g, getFaceTile(hand.getMeld(index).getValue()),
					GameConstants.padX[hand.getVariant()] - getOffsetSign(hand.getVariant()) * index
							* 3 * 12 - getOffsetSign(hand.getVariant()) * p
							* 12,
					GameConstants.padY[hand.getVariant()]
							- ((index == hand.firstMove().getValue() && (hand
									.firstMove().getType() == 1 || hand
									.firstMove().getType() == 3)) ? 2
									: 0));
		}
	}

	/**
	 * The three tiles come from the stored value and type. Type 4 draws value+1, value, value+2;
	 * type 5 draws value-1, value, value+1; other types draw value-2, value, value-1. Example:
	 * value 5 with type 4 shows 6, 5, 7.
	 */
	private void drawChowMeld(Graphics g, HandAnalyzer hand, byte index) {
		DrawUtil.drawImage(
				g,
				getFaceTile((byte) (hand.getMeld(index).getValue() + ((hand
						.getMeld(index).getType() == 4) ? 1
						: ((hand.getMeld(index).getType() == 5) ? -1
								: -2)))),
				GameConstants.padX[hand.getVariant()] - getOffsetSign(hand.getVariant()) * index * 3
						* 12, GameConstants.padY[hand.getVariant()]);
		DrawUtil.drawImage(g, getFaceTile(hand.getMeld(index).getValue()),
				GameConstants.padX[hand.getVariant()] - getOffsetSign(hand.getVariant()) * index * 3
						* 12 - getOffsetSign(hand.getVariant()) * 12,
				GameConstants.padY[hand.getVariant()]);
		DrawUtil.drawImage(
				g,
				getFaceTile((byte) (hand.getMeld(index).getValue() + ((hand
						.getMeld(index).getType() == 4) ? (byte) 2
						: ((hand.getMeld(index).getType() == 5) ? (byte) 1
								: (byte) -1)))), GameConstants.padX[hand.getVariant()]
						- getOffsetSign(hand.getVariant()) * index * 3 * 12
						- getOffsetSign(hand.getVariant()) * 2 * 12, GameConstants.padY[hand.getVariant()]);
	}

	/**
	 * On the score screen, the riichi marker is drawn only if the winner is in riichi.
	 */
	private void drawActiveMarker(Graphics g) {
		if (players[actingIndex].isRiichi())
			DrawUtil.drawImage(g, tenImage, GameConstants.cornerX[players[actingIndex].getVariant()],
					GameConstants.cornerY[players[actingIndex].getVariant()]);
	}

	/**
	 * Shows the winning tile 4 pixels after the winner's hand: the drawn tile for a self-drawn
	 * win, the discarder's last discard for a win on a discard.
	 */
	private void drawActivePlayerTiles(Graphics g) {
		byte variant = players[actingIndex].getVariant();
		DrawUtil.drawImage(g,
				getFaceTile((actingIndex != getOpponentIndex()) ? players[actingIndex]
						.getTargetTile() : players[getCurrentIndex()].lastHistory()),
				GameConstants.gridOffsetA[variant] + getOffsetSign(variant)
						* players[actingIndex].getHandSize() * 12
						+ getOffsetSign(variant) * 4, GameConstants.gridOffsetB[variant]);
	}

	/**
	 * In state 19, the human hand's tiles that a claim would use are raised; handheld tiles stay
	 * face down.
	 */
	private void drawClaimHands(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			byte variant = players[p].getVariant();
			for (byte x = 0; x < players[p].getHandSize(); x++) {
				DrawUtil.drawImage(g, (players[p].isHuman()) ? getTileImage(players[p].getTile(x)):getBlankTile(),
						GameConstants.gridOffsetA[variant]
								+ getOffsetSign(variant) * x * 12, GameConstants.gridOffsetB[variant]
								- ((players[p].isHuman()) ? getMeldHighlight(players[p], x) : 0));
			}
		}
	}

	/**
	 * Returns a 2-pixel lift for tiles the first candidate move would use. With type 5 and value
	 * 3, the first copies of 2 and 4 are raised. indexOfTile limits chows to one copy per value;
	 * type 7 raises two copies and type 9 raises every copy.
	 */
	private byte getMeldHighlight(HandAnalyzer hand, byte index) {
		byte res = 0;
		switch (hand.firstMove().getType()) {
		case 4:
			res = (byte) (((hand.getTile(index) == hand.firstMove().getValue() + 1 || hand
					.getTile(index) == hand.firstMove().getValue() + 2) && hand
					.indexOfTile(hand.getTile(index)) == index) ? 2 : 0);
			break;
		case 5:
			res = (byte) (((hand.getTile(index) == hand.firstMove().getValue() - 1 || hand
					.getTile(index) == hand.firstMove().getValue() + 1) && hand
					.indexOfTile(hand.getTile(index)) == index) ? 2 : 0);
			break;
		case 6:
			res = (byte) (((hand.getTile(index) == hand.firstMove().getValue() - 2 || hand
					.getTile(index) == hand.firstMove().getValue() - 1) && hand
					.indexOfTile(hand.getTile(index)) == index) ? 2 : 0);
			break;
		case 7:
			res = (byte) ((hand.getTile(index) == hand.firstMove().getValue() && (index - hand
					.indexOfTile(hand.getTile(index))) < 2) ? 2 : 0);
			break;
		case 9:
			res = (byte) ((hand.getTile(index) == hand.firstMove().getValue()) ? 2
					: 0);
			break;
		}
		return res;
	}

	/**
	 * On the score screen, only the winner's melds are drawn; all other states draw both seats.
	 */
	private void drawAllMelds(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			if (screenState != 13 || actingIndex == p) {
				for (byte x = 0; x < players[p].getMeldCount(); x++) {
					switch (players[p].getMeld(x).getType()) {
					case 4:
					case 5:
					case 6:
						drawChowMeld(g, players[p], x);
						break;
					case 7:
						drawConcealedMeld(g, players[p], x);
						break;
					// Type 8 melds stay face down unless the round ended as a draw or the seat is
					// the winner in states 11 to 13. The fourth tile, raised 5 pixels above the
					// second slot, is also face up for the human.
					case 8:
						for (byte r = 0; r < 3; r++) {
							DrawUtil.drawImage(g, ((screenState == 10)
									|| ((screenState == 11 || screenState == 12 || screenState == 13) && p == actingIndex)) ? getFaceTile(players[p]
									.getMeld(x).getValue())
									: getHiddenTile(), GameConstants.padX[players[p].getVariant()] - (
									getOffsetSign(players[p].getVariant())
											* x * 3 * 12 + getOffsetSign(players[p].getVariant())
											* r * 12), GameConstants.padY[players[p].getVariant()]);
						}
						DrawUtil.drawImage(g, (((players[p].isHuman())
								|| (screenState == 10) || ((screenState == 11
								|| screenState == 12 || screenState == 13) && p == actingIndex)) ? getFaceTile(players[p]
								.getMeld(x).getValue())
								: getHiddenTile()), GameConstants.padX[players[p].getVariant()]- getOffsetSign(players[p].getVariant()) * 3
								* x * 12 - getOffsetSign(players[p].getVariant()) * 12,
								GameConstants.padY[players[p].getVariant()] - 5);
						break;
					// Type 9 melds are always face up, with the fourth tile raised 5 pixels above
					// the second slot.
					case 9:
						for (byte r = 0; r < 3; r++) {
							DrawUtil.drawImage(g, getFaceTile(players[p]
									.getMeld(x).getValue()), GameConstants.padX[players[p].getVariant()] - getOffsetSign(players[p].getVariant())
									* x * 3 * 12 - getOffsetSign(players[p].getVariant())
									* r * 12, GameConstants.padY[players[p].getVariant()]);
						}
						DrawUtil.drawImage(g, getFaceTile(players[p].getMeld(x).getValue()), GameConstants.padX[players[p].getVariant()]- getOffsetSign(players[p].getVariant()) * x
								* 3 * 12 - getOffsetSign(players[p].getVariant()) * 12,
								GameConstants.padY[players[p].getVariant()] - 5);
						break;
					}
				}
			}
		}
	}

	/**
	 * In state 15, the drawn tile sits 4 pixels after the hand and is raised when the first move
	 * is of type 0 or 1.
	 */
	private void drawCurrentDiscard(Graphics g) {
		byte variant = players[getCurrentIndex()].getVariant();
		DrawUtil.drawImage(g,
				getTileImage(players[getCurrentIndex()].getTargetTile()),
				GameConstants.gridOffsetA[variant]
						+ getOffsetSign(variant)
						* players[getCurrentIndex()].getHandSize() * 12
							+ getOffsetSign(variant) * 4, GameConstants.gridOffsetB[variant]
						- ((players[getCurrentIndex()].firstMove().getType() == 0 || (players[getCurrentIndex()]
								.firstMove().getType() == 1)) ? 2
								: 0));
	}

	/**
	 * Same layout as drawTiles, but the human's tiles are raised by getSelectHighlight instead of
	 * by the cursor.
	 */
	private void drawSelectableTiles(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			for (byte x = 0; x < players[p].getHandSize(); x++) {
				DrawUtil.drawImage(g, players[p].isHuman() ? getTileImage(players[p]
						.getTile(x)) : getBlankTile(), GameConstants.gridOffsetA[players[p].getVariant()]
						+ getOffsetSign(players[p].getVariant()) * x * 12,
						GameConstants.gridOffsetB[players[p].getVariant()]
								- ((players[p].isHuman()) ? getSelectHighlight(players[p], x) : 0));
			}
		}
	}

	/**
	 * Types 0 and 2 treat the move value as a hand index and raise every tile equal to the one
	 * there. Type 3 treats it as a meld index and raises tiles equal to that meld's value.
	 */
	private byte getSelectHighlight(HandAnalyzer hand, byte index) {
		byte res = 0;
		switch (hand.firstMove().getType()) {
		case 0:
		case 2:
			res = (byte) ((hand.getTile(index) == hand.getTile(hand.firstMove()
					.getValue())) ? 2 : 0);
			break;
		case 3:
			res = (byte) ((hand.getTile(index) == hand.getMeld(
					hand.firstMove().getValue()).getValue()) ? 2 : 0);
			break;
		}
		return res;
	}

	/**
	 * Dora plus fan chooses the payment; 6 and above use fixed amounts. Below 6 the amount is
	 * 2^score times 240, or 360 for the banker. Example: a non-banker with 3 gets 8 * 240 = 1920,
	 * and with 0 gets 240.
	 */
	private void drawScoreboard(Graphics g) {
		byte score = (byte) (players[actingIndex].getDoraCount() + fanCount);
		int pointValue = 0;
		if (score == 6 || score == 7) {
			pointValue = players[actingIndex].isBanker() ? 12000 : 8000;
		} else if (score == 8 || score == 9) {
			pointValue = players[actingIndex].isBanker() ? 18000 : 12000;
		} else if (score > 9 && score < 13) {
			pointValue = players[actingIndex].isBanker() ? 24000 : 16000;
		} else if (score > 12 && score < 17) {
			pointValue = players[actingIndex].isBanker() ? 36000 : 24000;
		} else if (score > 16) {
			pointValue = players[actingIndex].isBanker() ? 48000 : 32000;
		} else {
			pointValue = power(2, score)
					* (players[actingIndex].isBanker() ? 360 : 240);
		}
		for (byte x = 0; x < players.length; x++) {
			g.setColor(0xFF, 0xFF, 0x00);
			// Points move only while pointsDue is set: the winner gains the full value and the
			// other seat loses it.
			if (pointsDue)
				players[x]
					.addPoints((actingIndex == x) ? pointValue : pointValue * -1);
			DrawUtil.drawImage(g, (players[x].isHuman()) ? humanRole
					: handheldRole, GameConstants.textX[players[x].getVariant()],
					GameConstants.textY[players[x].getVariant()]
							+ ((players[actingIndex].isHuman()) ? 0 : 40));
			DrawUtil.drawText(g, ((actingIndex == x) ? "+" : "-") + pointValue,
					GameConstants.textX[players[x].getVariant()] + 42, GameConstants.textY[players[x]
							.getVariant()]
							+ 3 + ((players[actingIndex].isHuman()) ? 0 : 40));
			DrawUtil.drawText(g, players[x].getPoints() + "", GameConstants.textX[players[x]
					.getVariant()] + 42, GameConstants.textY[players[x].getVariant()] + 18 + ((players[actingIndex].isHuman()) ? 0
					: 40));
			// Totals are written to settings on every paint, but they reach storage only when
			// handleConfirmKey saves.
			settings.putValue((players[x].isHuman()) ? "HUMAN_POINT"
					: "HANDHELD_POINT", players[x].getPoints() + "");
		}
		pointsDue = false;
	}

	/**
	 * Recursive integer power: power(2, 5) = 2 * power(2, 4) = ... = 32. The exponent must not be
	 * negative, because the recursion only stops at 0.
	 */
	private int power(int digit, int power) {
		return (power != 0) ? (power(digit, power - 1) * digit) : 1;
	}

	/**
	 * Lays out the dora tiles 14 pixels apart and then the totals. With two tiles, "X" is at iconX
	 * + 30, the dora count at +42, "+" at +72 and the fan text at +92.
	 */
	private void drawDoraAndFan(Graphics g) {

		Vector doraTiles = table.getDoraTiles(players[actingIndex].isRiichi());

		for (byte p = 0; p < doraTiles.size(); p++) {
			DrawUtil.drawImage(g, getFaceTile(((Byte) doraTiles
					.elementAt(p)).byteValue()), GameConstants.iconX[players[actingIndex]
					.getVariant()]
					+ p * 14, GameConstants.iconY[players[actingIndex].getVariant()]);
		}
		g.setColor(0, 0, 0);
		DrawUtil.drawText(g, "X", GameConstants.iconX[players[actingIndex].getVariant()]
				+ doraTiles.size() * 14 + 2, GameConstants.iconY[players[actingIndex].getVariant()] + 2);
		DrawUtil.drawText(g, players[actingIndex].getDoraCount() + "",
				GameConstants.iconX[players[actingIndex].getVariant()]
						+ (doraTiles.size() + 1) * 14, GameConstants.iconY[players[actingIndex].getVariant()] + 2);
		DrawUtil.drawText(g, "+", GameConstants.iconX[players[actingIndex].getVariant()]
				+ (doraTiles.size() + 1) * 14 + 30, GameConstants.iconY[players[actingIndex].getVariant()] + 2);
		DrawUtil.drawText(g, "X" + fanCount, GameConstants.iconX[players[actingIndex].getVariant()]
				+ (doraTiles.size() + 1) * 14 + 50, GameConstants.iconY[players[actingIndex].getVariant()] + 2);
		// The Vector returned by getDoraTiles is emptied after drawing.
		doraTiles.removeAllElements();
		doraTiles.trimToSize();
		doraTiles = null;

	}

	/**
	 * On the score screen, the winner's whole hand is drawn face up.
	 */
	private void drawWinnerHand(Graphics g) {
		for (byte x = 0; x < players[actingIndex].getHandSize(); x++) {

			DrawUtil.drawImage(g, getFaceTile((players[actingIndex].getTile(x))),
					GameConstants.gridOffsetA[players[actingIndex].getVariant()]
							+ getOffsetSign(players[actingIndex].getVariant()) * x * 12,
					GameConstants.gridOffsetB[players[actingIndex].getVariant()]);
		}
	}

	/**
	 * Like drawWall, but slots 2 to 2+num are shown face up. Slots 9 to 9+num are face up only
	 * when the winner is in riichi. Face-up slots shift to y 58 in the top row or y 73 in the
	 * bottom row.
	 */
	private void drawRevealedWall(Graphics g) {
		byte num = table.getReplacementCount();
		for (byte x = 0; x < 14; x++) {
			// One slot is left out per replacement count: slot num / 2 + 7 for odd num, num / 2 -
			// 1 for even num. So num 1 skips slot 7 and num 2 skips slot 0.
			if (num <= 0 || num / 2 + ((num % 2 != 1) ? -1 : 7) != x) {
				DrawUtil.drawImage(
						g,
						(x >= 2 && (x <= 2 + num || x >= 9) && x <= 9 + num
								&& (x <= 8 || x >= 10 + num || players[actingIndex].isRiichi())) ? getFaceTile(table
								.getTileAt((x >= 7) ? (short) (134 - (x - 7) * 2) : (short) (135 - x * 2)))
								: getHiddenTile(), 46 + x % 7 * 12,
						68 + ((x >= 2 && (x <= 2 + num || x >= 9) && x <= 9 + num) ? ((x >= 7) ? 5 : -10)
								: x / 7 * -5));
			}
		}
		// The wind indicator uses the variant of the seat at index 0, the banker.
		byte variant = players[0].getVariant();
		DrawUtil.drawImage(g, windBaseImage, GameConstants.splashOffset[variant], GameConstants.arrowOffset[variant]);
		DrawUtil.drawImage(g, getWindImage(table.getCurrentSeat(), variant),
				GameConstants.splashOffset[variant] + 2,
				GameConstants.arrowOffset[variant] + 2);
	}

	/**
	 * The winner's hand is face up; the other seat shows the human's hand sprites or handheld
	 * blanks.
	 */
	private void drawAllTiles(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			for (byte x = 0; x < players[p].getHandSize(); x++) {

				DrawUtil.drawImage(
						g,
						(p != actingIndex) ? (players[p].isHuman()) ? getTileImage(players[p]
								.getTile(x))
								: getBlankTile()
								: getFaceTile((players[p].getTile(x))),
						GameConstants.gridOffsetA[players[p].getVariant()]
								+ getOffsetSign(players[p].getVariant()) * x * 12,
						GameConstants.gridOffsetB[players[p].getVariant()]);
			}
		}
	}

	/**
	 * Used for a draw: both hands are shown face up.
	 */
	private void drawAllTileFaces(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			for (byte x = 0; x < players[p].getHandSize(); x++) {

				DrawUtil.drawImage(g, (getFaceTile((players[p].getTile(x)))),
						GameConstants.gridOffsetA[players[p].getVariant()]
								+ getOffsetSign(players[p].getVariant()) * x * 12,
						GameConstants.gridOffsetB[players[p].getVariant()]);
			}
		}
	}

	/**
	 * The marker shows for a riichi and for a riichi that is still pending.
	 */
	private void drawWinMarkers(Graphics g) {
		for (byte p = 0; p < players.length; p++) {
			if (players[p].isRiichi() || players[p].isPending())
				DrawUtil.drawImage(g, tenImage, GameConstants.cornerX[players[p].getVariant()], GameConstants.cornerY[players[p].getVariant()]);
		}
	}

	/**
	 * The handheld discard history is drawn in reverse order. Each row holds 10 tiles, 12 pixels
	 * apart, and rows are 15 pixels apart. Example: position 13 with sign +1 sits 36 pixels right
	 * and 15 pixels down, and sign -1 mirrors it.
	 */
	private void drawPonds(Graphics g) {
		for (byte p = 0; p < players.length; p++) {

			for (byte x = 0; x < players[p].getHistorySize(); x++) {
				byte px = (players[p].isHuman()) ? x : (byte) (players[p].getHistorySize() - x
						- 1);
				DrawUtil.drawImage(g, getFaceTile(players[p].getHistory(px)),
						GameConstants.boxOffsetA[players[p].getVariant()]
								+ getOffsetSign(players[p].getVariant()) * px % 10
								* 12, GameConstants.boxOffsetB[players[p].getVariant()]
								+ getOffsetSign(players[p].getVariant()) * px / 10
								* 15);
			}
		}

	}

	/**
	 * In state 20 the marker goes on the opponent, who can win on the discard; in other states it
	 * goes on the current seat.
	 */
	private void drawTurnMarker(Graphics g) {
		byte finalIndex = (screenState != 20) ? getCurrentIndex()
				: getOpponentIndex();
		byte variant = players[finalIndex].getVariant();
		DrawUtil.drawImage(g, winImages[animFrame], GameConstants.gridOffsetA[variant]
				+ getOffsetSign(variant) * players[finalIndex].getHandSize()
				* 12 + 2, GameConstants.gridOffsetB[variant] + 1);
	}

	/**
	 * Blinks next to the opponent's hand while a claim is being previewed.
	 */
	private void drawOpponentMarker(Graphics g) {
		byte variant = players[getOpponentIndex()].getVariant();
		DrawUtil.drawImage(g, blinkImages[animFrame], GameConstants.gridOffsetA[variant]
				+ getOffsetSign(variant)
				* players[getOpponentIndex()].getHandSize() * 12 + 4,
				GameConstants.gridOffsetB[variant] + 2);
	}

	/**
	 * Blinks next to the current hand while a move from the hand is offered.
	 */
	private void drawCurrentMarker(Graphics g) {
		byte variant = players[getCurrentIndex()].getVariant();
		DrawUtil.drawImage(g, blinkImages[animFrame], GameConstants.gridOffsetA[variant]
				+ getOffsetSign(variant)
				* players[getCurrentIndex()].getHandSize() * 12 + 4,
				GameConstants.gridOffsetB[variant] + 2);
	}

	/**
	 * The drawn tile sits 4 pixels after the hand, face up for a human and blank for a handheld
	 * seat. It is raised when the cursor equals the hand size, meaning the cursor is on the drawn
	 * tile.
	 */
	private void drawCurrentPlayerTiles(Graphics g) {
		byte variant = players[getCurrentIndex()].getVariant();
		DrawUtil.drawImage(g, (players[getCurrentIndex()].isHuman()) ? getTileImage(players[getCurrentIndex()]
				.getTargetTile()) : getBlankTile(), GameConstants.gridOffsetA[variant]
				+ getOffsetSign(variant) * players[getCurrentIndex()].getHandSize()
				* 12 + getOffsetSign(players[getCurrentIndex()].getVariant()) * 4,
				GameConstants.gridOffsetB[variant]
						- ((players[getCurrentIndex()].getCursor() == players[getCurrentIndex()]
								.getHandSize()) ? 2 : 0));
	}

	/**
	 * turnCount must be at least 0 before this is used: Java's % keeps the sign, so -1 % 2 is -1.
	 */
	private byte getCurrentIndex() {
		return (byte) (turnCount % 2);
	}

	/**
	 * Hand tiles are laid out from gridOffsetA, 12 pixels apart. The cursor tile is raised 2
	 * pixels when isClaimed holds.
	 */
	private void drawTiles(Graphics g) {
		for (byte p = 0; p < players.length; p++) {

			for (byte x = 0; x < players[p].getHandSize(); x++) {
				byte variant = players[p].getVariant();
				DrawUtil.drawImage(g, players[p].isHuman() ? getTileImage(players[p]
						.getTile(x)) : getBlankTile(), GameConstants.gridOffsetA[variant]
						+ getOffsetSign(variant) * x * 12, GameConstants.gridOffsetB[variant]
						- ((players[p].isClaimed()
						&& x == players[p].getCursor()) ? 2
						: 0));
			}
		}
	}

	private Image getBlankTile() {
		return getTileSprite(SIDE_HAND, BLANK_TILE_ID);
	}

	/**
	 * Variant 0 lays out tiles rightward and any other variant leftward, so each seat's row can
	 * run from its own side.
	 */
	private byte getOffsetSign(byte variant) {
		return (byte) ((variant != 0) ? -1 : 1);
	}

	private Image getTileImage(byte index) {
		return getTileSprite(SIDE_HAND, index);
	}

	/**
	 * Fourteen wall slots in two rows of seven, 12 pixels apart from x 46, with the bottom row 5
	 * pixels higher. A slot is skipped once replacements use it. With num 1, slot 7 is skipped;
	 * with num 2, slots 0 and 7.
	 */
	private void drawWall(Graphics g) {
		byte num = table.getReplacementCount();
		for (byte x = 0; x < 14; x++) {
			if (!(num > 0 && ((x - ((x >= 7) ? 7 : 0)) * 2 + ((x >= 7) ? 1 : 2) <= num))) {
				// Slots 9 to 9+num show the tile at 135 - (x - 7) * 2; for example, slot 9 shows
				// tile 131.
				DrawUtil.drawImage(
						g,
						(x >= 9 && x <= 9 + num) ? getFaceTile(table
								.getTileAt((short) (135 - (x - 7) * 2)))
								: getHiddenTile(), 46 + x % 7 * 12,
						68 + x / 7 * -5);
			}
		}
		byte variant = players[0].getVariant();
		DrawUtil.drawImage(g, windBaseImage, GameConstants.splashOffset[variant], GameConstants.arrowOffset[variant]);
		DrawUtil.drawImage(g, getWindImage(table.getCurrentSeat(), variant),
				GameConstants.splashOffset[variant] + 2,
				GameConstants.arrowOffset[variant] + 2);
	}

	/**
	 * Cuts an 11 by 11 icon from the wind sheet, with seat as the column and variant as the row.
	 * Example: seat 2, variant 1 draws the sheet at (-22, -11) under key "w21".
	 */
	private Image getWindImage(int index, int variant) {
		String key = "w" + index + "" + variant;
		Image cache = (Image) imageCache.get(key);
		if (cache == null) {
			cache = Image.createImage(11, 11);
			DrawUtil.drawImage(cache.getGraphics(), windsImage, index
					* (-11), variant * (-11));
			imageCache.put(key, cache);
		}
		return cache;
	}

	private Image getHiddenTile() {
		return getTileSprite(SIDE_TABLE, BLANK_TILE_ID);
	}

	private Image getFaceTile(byte index) {
		return getTileSprite(SIDE_TABLE, index);
	}

	/**
	 * Cuts a 12 by 20 sprite at column index % 10 - 1 and row index / 10. Example: index 23 gives
	 * (-24, -40) for SIDE_HAND, with 80 more subtracted for SIDE_TABLE.
	 */
	private Image getTileSprite(byte side, byte index) {
		// Side is always one digit, so the joined key cannot collide between different side and
		// index pairs.
		String key = side + "" + index;
		Image cache = (Image) imageCache.get(key);
		if (cache == null) {
			cache = Image.createImage(12, 20);
			DrawUtil
					.drawImage(
							cache.getGraphics(),
							tilesImage,
							(index % 10 - 1) * (-12),
							(index / 10) * (-20)
									- (SIDE_HAND - side) * (20 * 4));
			imageCache.put(key, cache);
		}
		return cache;
	}

	// helper function / functionals
	private boolean contains(int value, int[] intArray) {
		// Scans the array and returns true at the first match. A null array throws, and the catch
		// returns false.
		boolean result = false;
		try {
			for (int i = 0; i < intArray.length; i++)
				if (intArray[i] == value)
					return true;

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	
	/**
	 * Fills girlOrder by rejection: random numbers from 1 to GIRL_COUNT are drawn, and only those
	 * not yet present are kept.
	 */
	private void shuffleGirls() {
		int numLoop = GIRL_COUNT,
		numVal = GIRL_COUNT;
		int reverseCount = 0,
		intValue = 0;
		Random rand = new Random();
		rand.setSeed(generateSeed());

		for (int i = 0; i < girlOrder.length; i++) {
			// Slots are cleared to 0, which is outside the drawn range, so unfilled slots never
			// block a value.
			girlOrder[i] = 0;
		}

		while (reverseCount < numLoop) {
			// abs(nextInt() % 8) lies in 0 to 7, so adding 1 gives 1 to 8. The loop ends only
			// after every value has been drawn.
			intValue = 1 + Math.abs((rand.nextInt() % numVal));
			// only keep numbers not chosen yet
			if (!contains(intValue, girlOrder)) {
				girlOrder[reverseCount] = intValue;
				reverseCount++; // increase random counter
			}
		}
	}

	/**
	 * Builds a long seed from the clock, a Random, and decimal strings made from Calendar
	 * constants. Any exception, including a division by a zero draw, makes it return
	 * currentTimeMillis().
	 */
	private long generateSeed() {
		Random rand = null;
		try {
			rand = new Random(System.currentTimeMillis());
			int refresh = Math.abs(rand.nextInt() % 3);
			String originate = "";
			switch (refresh) {
			case 1:
				originate = Integer.toString(Calendar.getInstance().HOUR)
						+ Integer.toString(Calendar.getInstance().DATE)
						+ Integer.toString(Calendar.getInstance().MINUTE)
						+ Integer.toString(Calendar.getInstance().SECOND)
						+ Integer.toString(Calendar.getInstance().YEAR)
						+ Integer.toString(Calendar.getInstance().MONTH);
				break;
			case 2:
				originate = Integer.toString(Calendar.getInstance().HOUR)
						+ Integer.toString(Calendar.getInstance().MINUTE)
						+ Integer.toString(Calendar.getInstance().DATE)
						+ Integer.toString(Calendar.getInstance().SECOND)
						+ Integer.toString(Calendar.getInstance().MONTH)
						+ Integer.toString(Calendar.getInstance().YEAR);
				break;
			case 0:
				originate = Integer.toString(Calendar.getInstance().MONTH)
						+ Integer.toString(Calendar.getInstance().YEAR)
						+ Integer.toString(Calendar.getInstance().DATE)
						+ Integer.toString(Calendar.getInstance().HOUR)
						+ Integer.toString(Calendar.getInstance().MINUTE)
						+ Integer.toString(Calendar.getInstance().SECOND);
				break;
			default:
				originate = Integer.toString(Calendar.getInstance().DATE)
						+ Integer.toString(Calendar.getInstance().MONTH)
						+ Integer.toString(Calendar.getInstance().YEAR)
						+ Integer.toString(Calendar.getInstance().HOUR)
						+ Integer.toString(Calendar.getInstance().MINUTE)
						+ Integer.toString(Calendar.getInstance().SECOND);
				break;

			}
			// Reseeds from the first joined number plus the clock modulo a random int; a zero draw
			// throws and takes the fallback path.
			rand.setSeed(Math.abs(Long.parseLong(originate) + System.currentTimeMillis()%rand.nextInt()));
			// A draw from 0 to 16 picks one of seventeen formulas; some return negative values,
			// which still serve as Random seeds.
			switch (Math.abs(rand.nextInt() % 17)) {
			case 0:
				return Long
						.parseLong(Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().MONTH)
								+ Integer.toString(Calendar.getInstance().YEAR)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().MINUTE)
								+ Integer.toString(Calendar.getInstance().SECOND))
						* Math.abs(rand.nextInt()) + System.currentTimeMillis();

			case 1:
				return (Long
						.parseLong(Integer.toString(Calendar.getInstance().SECOND)
								+ Integer.toString(Calendar.getInstance().YEAR)
								+ Integer.toString(Calendar.getInstance().MINUTE)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().MONTH)) / Math
						.abs(rand.nextLong()))
						* System.currentTimeMillis();
			case 2:
				return (Long
						.parseLong(Integer.toString(Calendar.getInstance().YEAR)
								+ Integer.toString(Calendar.getInstance().SECOND)
								+ Integer.toString(Calendar.getInstance().MONTH)
								+ Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().MINUTE)))
						* System.currentTimeMillis();
			case 3:
				return Long
						.parseLong(Integer.toString(Calendar.getInstance().MONTH)
								+ Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().YEAR)
								+ Integer.toString(Calendar.getInstance().SECOND)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().MINUTE))
						* System.currentTimeMillis() / Math.abs(rand.nextInt());
			case 4:
				return Math.abs(rand.nextLong())
						/ Long
								.parseLong(Integer.toString(Calendar.getInstance().DATE)
										+ Integer.toString(Calendar.getInstance().MONTH)
										+ Integer.toString(Calendar.getInstance().SECOND)
										+ Integer.toString(Calendar.getInstance().YEAR)
										+ Integer.toString(Calendar.getInstance().HOUR)
										+ Integer.toString(Calendar.getInstance().MINUTE))
						* System.currentTimeMillis();
				
			case 5:
				return Math.abs(rand.nextLong())
						% System.currentTimeMillis() % Math.abs(rand.nextInt());
			case 6:return Long
					.parseLong(Integer.toString(Calendar.getInstance().DATE)
							+ Integer.toString(Calendar.getInstance().MONTH)
							+ Integer.toString(Calendar.getInstance().HOUR)
							+ Integer.toString(Calendar.getInstance().YEAR)
							+ Integer.toString(Calendar.getInstance().MINUTE)
							+ Integer.toString(Calendar.getInstance().SECOND))
					+ Math.abs(rand.nextLong()) / System.currentTimeMillis();

			case 7:
				return Math.abs(rand.nextLong())
						/ (Long
								.parseLong(Integer.toString(Calendar.getInstance().SECOND)
										+ Integer.toString(Calendar.getInstance().MINUTE)
										+ Integer.toString(Calendar.getInstance().HOUR)
										+ Integer.toString(Calendar.getInstance().DATE)
										+ Integer.toString(Calendar.getInstance().MONTH)
										+ Integer
												.toString(Calendar.getInstance().YEAR)) + System
								.currentTimeMillis());

			case 8:return System.currentTimeMillis() + Math.abs(rand.nextLong());
			case 9:return Math.abs((Long
					.parseLong(Integer.toString(Calendar.getInstance().DATE)
							+ Integer.toString(Calendar.getInstance().MONTH)
							+ Integer.toString(Calendar.getInstance().YEAR)
							+ Integer.toString(Calendar.getInstance().HOUR)
							+ Integer.toString(Calendar.getInstance().SECOND)
							+ Integer.toString(Calendar.getInstance().MINUTE)) - Math
					.abs(rand.nextLong())));
			case 10:return Math.abs(rand.nextLong())
					/ System.currentTimeMillis()
					% Math.abs(rand.nextInt());
			case 11:
				return Math.abs(rand.nextLong()) % Math.abs(rand.nextInt())
						+ Math.abs(rand.nextInt());
			case 12:
				return Math
						.abs(Math.abs(rand.nextLong()) % Math.abs(rand.nextInt())
								% Math.abs(rand.nextInt())
								- Math.abs(rand.nextInt()))
						+ System.currentTimeMillis();
			case 13:
				return Long
						.parseLong(Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().MONTH)
								+ Integer.toString(Calendar.getInstance().YEAR)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().MINUTE)
								+ Integer.toString(Calendar.getInstance().SECOND))
						* Math.abs(rand.nextInt()) / System.currentTimeMillis()
						* -1l;
			case 14:
				return Math
						.abs(rand.nextLong())
						/ Long
								.parseLong(Integer.toString(Calendar.getInstance().DATE)
										+ Integer.toString(Calendar.getInstance().YEAR)
										+ Integer.toString(Calendar.getInstance().HOUR)
										+ Integer.toString(Calendar.getInstance().MINUTE)
										+ Integer.toString(Calendar.getInstance().SECOND)
										+ Integer.toString(Calendar.getInstance().MONTH))
						* System.currentTimeMillis() * -1l;
			
			case 15:
				return (Math.abs(rand.nextLong()) / Long
						.parseLong(Integer.toString(Calendar.getInstance().SECOND)
								+ Integer.toString(Calendar.getInstance().MINUTE)
								+ Integer.toString(Calendar.getInstance().DATE)
								+ Integer.toString(Calendar.getInstance().HOUR)
								+ Integer.toString(Calendar.getInstance().MONTH) + Integer
								.toString(Calendar.getInstance().YEAR)))
						% System.currentTimeMillis() * -1l;
			case 16:
				return System.currentTimeMillis()
						% Math.abs(rand.nextLong() * rand.nextInt());

			}
			return Long
							.parseLong(Integer.toString(Calendar.getInstance().DATE)
									+ Integer.toString(Calendar.getInstance().MONTH)
									+ Integer.toString(Calendar.getInstance().SECOND)
									+ Integer.toString(Calendar.getInstance().YEAR)
									+ Integer.toString(Calendar.getInstance().HOUR)
									+ Integer.toString(Calendar.getInstance().MINUTE))
					% Math.abs(rand.nextLong()) * System.currentTimeMillis();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
		finally {
			try {
				if (rand != null) {rand = null;}
			} catch (Exception e) {
				rand = null;
			}
		}
	}

	/**
	 * Each call starts a fresh thread on this canvas; run picks its work from screenState at that
	 * moment.
	 */
	private void startThread() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Exceptions, including interruption during sleep, are swallowed, so a failure leaves the
	 * screen in whatever state it reached.
	 */
	public void run() {
		int waitTime = 300;
		try {
			switch (screenState) {
			// Shows the image and a praise line for 3 seconds, then moves to state 26 and starts
			// another thread for the next stage.
			case 25:
				repaint();
				Thread.sleep(3000);
				screenState = 26;
				repaint();
				startThread();
				break;

			// Shows the image alone for 3 seconds, releases it, and then scores the round, which
			// leads to the score screen.
			case 26:
				waitTime = 3000;
				repaint();
				Thread.sleep(waitTime);
				screenState = 13;
				if (girlImage != null) {
					girlImage = null;
				}
				scoreRound();
				break;

			}

		}
		catch (Exception anException) {
		}
	}
}
