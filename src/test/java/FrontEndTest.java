/*
 * Drives the game's front end headless through GameRun: each test sends key codes, waits for the
 * game's mode number to change, and reads or sets fields by reflection. The tests cover the sound
 * prompt, the opening story, every title menu entry and pausing. captureOutput sends everything
 * the game prints through Tee into log, so faults() can scan it and the more-games test can find
 * the printed address. restoreOutput stops any run still open, so the next test starts a new
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start and the front end: sound prompt, opening story, title menu and its entries, pause. */
public class FrontEndTest {
	/**
	 * Raw key codes sent beside GameRun's negative ones.
	 */
	static final int G = 103, M = 109;
	/**
	 * Store names of the two saves; record() reads back the first record of either.
	 */
	static final String BASE = "ugame_project7_base", MAP = "ugame_project7_map";

	/**
	 * Filled by Tee from the game's threads and read by faults() and the more-games test on the
	 * test thread.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream out, err;
	private GameRun run;

	@Before
	public void captureOutput() {
		out = System.out;
		err = System.err;
		// one stream for both, whose lock keeps each printed line whole in the log
		System.setOut(new PrintStream(new Tee(out), true));
		System.setErr(System.out);
	}

	@After
	public void restoreOutput() {
		// ended() sets run to null once the MIDlet has ended itself, so stop() is skipped then.
		if (run != null) {
			run.stop();
		}
		System.setOut(out);
		System.setErr(err);
	}

	/** Starts the game and answers the sound prompt; the opening story follows. */
	private GameRun start(int soundKey) {
		run = GameRun.start();
		// Mode 1 is where the sound prompt must be; the key answers it, then the opening story
		// (mode 2) has up to 5 seconds to load.
		assertEquals(1, run.mode());
		run.key(soundKey);
		assertTrue("the opening story loads", run.waitMode(2, 5));
		return run;
	}

	/** Starts the game, turns music off and skips the opening story to the title. */
	private GameRun title() {
		// The first RSK answers the prompt with music off and the second skips the story, reaching
		// the title (mode 4).
		start(GameRun.RSK).key(GameRun.RSK);
		assertTrue(run.waitMode(4, 10));
		return run;
	}

	private Object screen(String field) {
		return GameRun.get(run.screen(), field);
	}

	private int num(String field) {
		return GameRun.num(screen(field));
	}

	private int playerState() {
		// bgmPlayer is a static field of GameScreen, so it is read from the class.
		return ((Player) run.stat("GameScreen", "bgmPlayer")).getState();
	}

	private static void save(String store, byte[] data) throws Exception {
		// true creates the store if needed; addRecord appends, so on an empty store this becomes
		// record 1, the one record() reads.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			rs.addRecord(data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	private static byte[] record(String store) throws Exception {
		// false makes a missing store throw, failing the test instead of reading an empty record.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Lines the game printed for a fault (the missing MIDI line on this machine is expected). */
	private String faults() {
		StringBuilder found = new StringBuilder();
		for (String line : log.toString().split("\n")) {
			// "java.lang.NullPointerException" and "Exception in thread ..." match; indented stack
			// frames do not, because the text after the leading run of non-space characters must
			// start with Exception or Error.
			if (line.matches("^(Exception in .*|\\S*(Exception|Error)\\b.*)") && !line.contains("MidiUnavailableException")) {
				found.append(line).append('\n');
			}
		}
		return found.toString();
	}

	/** The MIDlet ended (the key press that ended it is never released, and stop() is not needed). */
	private void ended() {
		// A null instance and a stopped loop show the MIDlet ended; clearing run keeps
		// restoreOutput from calling stop().
		assertNull(run.stat("_Project", "instance"));
		assertFalse((Boolean) run.stat("GameView", "running"));
		run = null;
	}

	// Job 1 (the left soft key is in musicOnFlowFromTitleToPlay)
	@Test
	public void soundPromptRightKeyTurnsMusicOff() {
		start(GameRun.RSK);
		assertFalse((Boolean) screen("musicOn"));
		run.frames(5);
		assertNotEquals(Player.STARTED, playerState());
		run.key(GameRun.RSK);
		assertTrue(run.waitMode(4, 20));
		// Kept so its state can be checked after the stage's music replaces it.
		Player title = (Player) run.stat("GameScreen", "bgmPlayer");
		// FIRE starts a new game and RSK skips the prologue into play (mode 31).
		run.keys(GameRun.FIRE, GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		assertEquals("the title's music is closed when the stage's replaces it", Player.CLOSED, title.getState());
	}

	// Job 2
	@Test
	public void openingStoryIgnoresKeysUntilItsEndAndRightKeySkipsToTitle() {
		start(GameRun.RSK).frames(5);
		// None of these keys may leave the story before its end.
		run.keys(GameRun.FIRE, G, GameRun.LSK);
		assertEquals(2, run.mode());
		run.key(GameRun.RSK);
		assertEquals(4, run.mode());
		// Skipping with RSK leaves this flag false; ending the story normally sets it (see the
		// next test).
		assertFalse((Boolean) GameRun.get(run.screen(), "treasureMenu.enabled"));
	}

	@Test
	public void openingStoryEndsOnAnyKeyInItsLastPhaseAndSavesTheFlag() throws Exception {
		start(GameRun.RSK);
		// Jumping to phase 4 at tick 6 reaches the story's last phase without waiting for it.
		GameRun.set(run.screen(), "phase", 4);
		GameRun.set(run.screen(), "animTick", 6);
		run.key(GameRun.UP);
		assertEquals(4, run.mode());
		assertTrue((Boolean) GameRun.get(run.screen(), "treasureMenu.enabled"));
		// Ending normally writes 1 as the first byte of this store.
		assertEquals(1, record("cljPay")[0]);
	}

	// Job 3
	@Test
	public void menuHighlightWrapsBothWays() {
		title();
		// Trace: 0, LEFT wraps to 6, RIGHT wraps to 0, 104 moves up to 1, and the two 102s move
		// down to 0 and then wrap to 6.
		run.key(GameRun.LEFT);
		assertEquals(6, num("menuIndex"));
		run.keys(GameRun.RIGHT, 104);
		assertEquals(1, num("menuIndex"));
		run.keys(102, 102);
		assertEquals(6, num("menuIndex"));
	}

	// Job 4: a new game plays the prologue, then the stage the fresh map save names
	@Test
	public void newGameMakesTheSavesAndPlaysPrologueThenTheGame() throws Exception {
		title().key(GameRun.FIRE);
		assertEquals(3, run.mode());
		// A new game writes both saves at once; the map save's first byte names the stage that
		// play then enters.
		assertTrue(record(BASE).length > 1);
		assertEquals(126, record(MAP)[0]);
		run.key(GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		assertEquals(126, GameRun.num(run.stat("GameWorld", "stageId")));
	}

	@Test
	public void prologueWaitsForKeyZeroAndItsEndStartsTheGame() {
		title().key(GameRun.FIRE);
		// Step 18 must hold over the frames that follow until M is pressed; afterwards play starts
		// with no burst left over.
		GameRun.set(run.screen(), "introStep", 18);
		run.frames(3);
		assertEquals(18, num("introStep"));
		run.key(M);
		assertTrue(run.waitMode(31, 30));
		assertNull(screen("burstEffect"));
	}

	@Test
	public void tutorialStageEndsInTheTown() {
		title().key(GameRun.FIRE);
		run.key(GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		// what the tutorial's last cutscene step (type 41) does
		GameRun.call(run.screen(), "startTransition", (byte) 51, (byte) 1, 10);
		assertTrue(run.waitMode(51, 20));
		// the town's first frame opens its first-visit dialogue (mode 36), so mode 31 lasts one frame
		assertTrue(run.waitMode(36, 40));
		assertEquals(127, GameRun.num(run.stat("GameWorld", "stageId")));
	}

	@Test
	public void newGameOverASaveAsksFirst() throws Exception {
		title();
		// Saves written before FIRE make a new game ask first (mode 9); RSK backs out and the old
		// map save stays.
		save(BASE, new byte[] {0});
		save(MAP, new byte[] {127});
		run.key(GameRun.FIRE);
		assertEquals(9, run.mode());
		run.key(GameRun.RSK);
		assertEquals(4, run.mode());
		assertEquals(127, record(MAP)[0]);
		run.key(GameRun.FIRE);
		// LSK confirms: the saves are rewritten for a new game and the prologue (mode 3) starts.
		run.key(GameRun.LSK);
		assertEquals(3, run.mode());
		assertEquals(126, record(MAP)[0]);
	}

	// Job 5: save and leave through the system menu, then continue
	@Test
	public void continueOnlyWithASaveAndRestoresIt() {
		title().key(GameRun.RIGHT);
		// Index 1 on a fresh run has no save behind it, so FIRE stays on the title.
		run.key(GameRun.FIRE);
		assertEquals(4, run.mode());
		run.keys(GameRun.LEFT, GameRun.FIRE, GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		// The array is changed in place, so the save made next must hold this unlock and
		// difficulty 1.
		boolean[][] unlocked = (boolean[][]) screen("unlocked");
		unlocked[1][0] = true;
		run.setStat("GameScreen", "difficulty", 1);
		run.key(GameRun.LSK);
		assertEquals(33, run.mode());
		// Five DOWNs and FIRE pick the system menu row that saves and leaves.
		run.keys(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
		run.frames(10);
		run.key(GameRun.LSK);
		assertEquals(4, run.mode());
		// The values in memory are reset so that only loading the save can bring them back.
		unlocked[1][0] = false;
		run.setStat("GameScreen", "difficulty", 0);
		run.setStat("GameWorld", "stageId", 0);
		run.keys(GameRun.LEFT, GameRun.LEFT, GameRun.LEFT, GameRun.LEFT, GameRun.FIRE);
		assertTrue(run.waitMode(31, 30));
		assertEquals(126, GameRun.num(run.stat("GameWorld", "stageId")));
		assertTrue(((boolean[][]) screen("unlocked"))[1][0]);
		assertEquals(1, GameRun.num(run.stat("GameScreen", "difficulty")));
	}

	// Job 6
	@Test
	public void settingsPickAndToggleLinesAndReturn() {
		// Three RIGHTs reach index 3, the settings (mode 7).
		title().keys(GameRun.RIGHT, GameRun.RIGHT, GameRun.RIGHT, GameRun.FIRE);
		assertEquals(7, run.mode());
		run.key(GameRun.FIRE);
		assertTrue((Boolean) screen("musicOn"));
		// FIRE on the first line turns music on and starts the player; LSK turns it off again.
		assertEquals(Player.STARTED, playerState());
		run.key(GameRun.LSK);
		assertFalse((Boolean) screen("musicOn"));
		assertNotEquals(Player.STARTED, playerState());
		run.keys(GameRun.DOWN, GameRun.LEFT);
		assertFalse("vibration off", (Boolean) screen("vibrationOn"));
		run.keys(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.RIGHT);
		assertEquals(3, num("optionIndex"));
		assertFalse((Boolean) screen("showEnemyInfo"));
		// UP then G toggles the line above the enemy-info line.
		run.keys(GameRun.UP, G);
		assertFalse((Boolean) screen("showTitles"));
		run.key(GameRun.RSK);
		assertEquals(4, run.mode());
	}

	// Job 7
	@Test
	public void helpAndAboutScrollAndReturn() {
		title().keys(GameRun.LEFT, GameRun.LEFT, GameRun.LEFT, GameRun.FIRE);
		assertEquals(6, run.mode());
		// One visible line makes a single DOWN scroll, however short the text is.
		GameRun.set(screen("helpInfo"), "visibleLines", 1);
		run.key(GameRun.DOWN);
		assertEquals(1, GameRun.num(GameRun.get(run.screen(), "helpInfo.firstLine")));
		run.key(GameRun.RSK);
		assertEquals(4, run.mode());
		run.keys(GameRun.RIGHT, GameRun.FIRE);
		assertEquals(5, run.mode());
		GameRun.set(screen("aboutInfo"), "visibleLines", 1);
		run.key(GameRun.DOWN);
		assertEquals(1, GameRun.num(GameRun.get(run.screen(), "aboutInfo.firstLine")));
		run.key(GameRun.UP);
		assertEquals(0, GameRun.num(GameRun.get(run.screen(), "aboutInfo.firstLine")));
		run.key(GameRun.RSK);
		assertEquals(4, run.mode());
	}

	// Job 8
	@Test
	public void moreGamesHandsTheUrlOverAndEnds() {
		title().keys(GameRun.RIGHT, GameRun.RIGHT);
		// Pressed and never released, because the MIDlet ends before a release could be handled.
		run.press(GameRun.FIRE);
		run.frames(5);
		assertTrue(log.toString().contains("http://m.games.example"));
		ended();
	}

	// Job 9
	@Test
	public void exitEndsTheMidlet() {
		title().key(GameRun.LEFT);
		run.press(GameRun.FIRE);
		run.frames(5);
		ended();
	}

	// Job 10
	@Test
	public void hidingPausesAndKeyFiveResumes() {
		// LSK answers the prompt with music on and RSK skips the story to the title.
		start(GameRun.LSK).key(GameRun.RSK);
		Display display = Display.getDisplay((MIDlet) run.midlet);
		Displayable canvas = (Displayable) run.get("canvas");
		// Replacing the canvas hides it, which must pause the game and stop the music.
		display.setCurrent(new Form(""));
		run.frames(3);
		assertTrue((Boolean) screen("paused"));
		assertNotEquals(Player.STARTED, playerState());
		display.setCurrent(canvas);
		run.frames(3);
		// While paused, these keys must neither resume nor move the highlight.
		run.keys(GameRun.RIGHT, GameRun.RSK);
		assertTrue((Boolean) screen("paused"));
		assertEquals(0, num("menuIndex"));
		// G resumes the game and restarts the music, after which RIGHT moves the highlight again.
		run.key(G);
		assertFalse((Boolean) screen("paused"));
		assertEquals(Player.STARTED, playerState());
		run.key(GameRun.RIGHT);
		assertEquals(1, num("menuIndex"));
	}

	@Test
	public void musicOnFlowFromTitleToPlay() {
		start(GameRun.LSK);
		assertTrue((Boolean) screen("musicOn"));
		run.key(GameRun.RSK);
		assertEquals(Player.STARTED, playerState());
		run.keys(GameRun.FIRE, GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		run.frames(10);
		assertEquals(Player.STARTED, playerState());
		// Nothing but the expected MIDI line may have been printed as a fault.
		assertEquals("", faults());
	}

	/** Copies what the game prints into the test's log as well. */
	private class Tee extends OutputStream {
		private final OutputStream to;

		Tee(OutputStream to) {
			this.to = to;
		}

		@Override
		public void write(int b) {
			// The game's threads write here while the test thread reads log, so each byte is
			// appended under the log's lock.
			synchronized (log) {
				log.write(b);
			}
			try {
				to.write(b);
			} catch (java.io.IOException e) {
				// write(int) here declares no IOException, so it is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}
}
