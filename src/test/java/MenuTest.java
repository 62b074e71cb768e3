import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The character menu (mode 32: stats, skills, items, treasures, titles, quest), the system menu
 * (mode 33) and its message boxes (mode 127), driven from the start of a new game in the village.
 */
public class MenuTest {
	private static final int V = 118, N = 110, M = 109;

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream oldErr;
	private PrintStream oldOut;
	private GameRun g;
	private Object screen;
	private Object world;

	/** Copies everything the game prints, so that a fault thrown while drawing fails the test. */
	@Before
	public void catchFaults() {
		oldErr = System.err;
		oldOut = System.out;
		// one stream for both, whose lock keeps each printed line whole in the log
		System.setErr(new PrintStream(new Tee(oldErr, log), true));
		System.setOut(System.err);
	}

	@After
	public void restore() {
		System.setErr(oldErr);
		System.setOut(oldOut);
	}

	/** Exceptions the game printed, less the missing audio lines of this machine. */
	private String faults() {
		StringBuilder found = new StringBuilder();
		for (String line : new String(log.toByteArray()).split("\n")) {
			if (line.matches("^\\S.*(Exception|Error)\\b.*") && !line.startsWith("Caused by") && !line.contains("Midi")) {
				found.append(line).append('\n');
			}
		}
		return found.toString();
	}

	/** Sound prompt, opening, title, new game, prologue, tutorial: play in the village, no dialogue open. */
	private void play() {
		g = GameRun.start();
		int calm = 0;
		for (int i = 0; i < 1200 && calm < 20; i++) {
			int m = g.mode();
			calm = m == 31 && stage() == 127 ? calm + 1 : 0;
			if (m == 31 && stage() == 126 && GameRun.num(GameRun.get(g.screen(), "active")) == 0) {
				// what the tutorial's last cutscene step (type 41) does
				GameRun.call(g.screen(), "startTransition", (byte) 51, (byte) 1, 10);
			}
			if (m == 1 || m == 2 || m == 3) {
				g.key(GameRun.RSK);
			} else if (m == 4 || m == 36 || m == 127) {
				g.key(GameRun.FIRE);
			} else {
				g.frames(1);
			}
		}
		assertEquals(31, g.mode());
		assertEquals(127, stage());
		screen = g.screen();
		world = g.world();
	}

	private int stage() {
		return GameRun.num(g.stat("GameWorld", "stageId"));
	}

	private int num(Object target, String field) {
		return GameRun.num(GameRun.get(target, field));
	}

	/** RSK in play, then the tab to the right of the stats. */
	private void openTab(int tab) {
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(32, 20));
		waitFade();
		for (int i = 0; i < tab; i++) {
			g.key(GameRun.RIGHT);
		}
		assertEquals(tab, num(screen, "menuTab"));
	}

	private void waitFade() {
		for (int i = 0; i < 100 && num(screen, "active") != 0; i++) {
			g.frames(1);
		}
	}

	private void closeMenu() {
		for (int i = 0; i < 4 && num(screen, "menuDepth") > 0; i++) {
			g.key(GameRun.RSK);
		}
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 20));
		waitFade();
	}

	private Object hud() {
		return GameRun.get(screen, "itemMenu");
	}

	private int items(int id) {
		return GameRun.at(GameRun.get(hud(), "itemCounts"), id);
	}

	private void setItems(int id, int count) {
		Array.set(GameRun.get(hud(), "itemCounts"), id, count);
	}

	private int gold() {
		return num(world, "gold");
	}

	private void stop() {
		String found = faults();
		g.stop();
		assertEquals("", found);
	}

	/** Job 1: the stats tab opens from play, draws, and the menu fades back to play. */
	@Test
	public void statsTab() {
		play();
		openTab(0);
		g.key(GameRun.FIRE);
		g.frames(5);
		assertEquals(0, num(screen, "menuDepth"));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 20));
		stop();
	}

	/** Job 2: fire on a skill shows its detail, fire again buys the next level. */
	@Test
	public void skillUpgrade() {
		play();
		GameRun.set(world, "skillPoints", 1);
		GameRun.set(world, "gold", 1000);
		openTab(1);
		g.key(GameRun.FIRE);
		g.keys(GameRun.RIGHT, GameRun.RIGHT);
		g.key(GameRun.FIRE);
		assertTrue(GameRun.num(GameRun.get(screen, "skillDetailOpen")) == 1);
		g.key(GameRun.FIRE);
		Object levels = GameRun.get(screen, "skillLevels");
		assertEquals(1, GameRun.at(Array.get(Array.get(levels, 2), 0), 0));
		assertEquals(0, num(world, "skillPoints"));
		assertEquals(950, gold());
		g.frames(5);
		closeMenu();
		stop();
	}

	/** Job 3: the items tab uses an item, binds quick keys v and n and the auto-use potion. */
	@Test
	public void itemQuickKeys() {
		play();
		GameRun.set(screen, "ownedItems", new byte[] {0, 3, 1});
		setItems(0, 5);
		setItems(3, 5);
		setItems(1, 5);
		openTab(2);
		g.keys(GameRun.FIRE, GameRun.FIRE);
		g.keys(GameRun.FIRE, GameRun.DOWN, GameRun.FIRE);
		assertEquals(0, num(screen, "leftQuickItem"));
		g.keys(GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE);
		assertEquals(4, items(3));
		g.keys(GameRun.FIRE, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
		assertEquals(3, num(screen, "rightQuickItem"));
		g.keys(GameRun.RIGHT, GameRun.FIRE, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
		assertEquals(1, num(screen, "autoUseItem"));
		closeMenu();
		g.key(V);
		assertEquals(4, items(0));
		g.key(N);
		assertEquals(3, items(3));
		GameRun.set(GameRun.get(world, "player"), "health", 1);
		g.frames(5);
		assertEquals(4, items(1));
		stop();
	}

	/** Job 4: a new card's tip (message 9) opens the treasures; an upgrade costs the charm and 1000. */
	@Test
	public void treasureUpgrade() {
		play();
		setItems(16, 1);
		GameRun.set(world, "gold", 1500);
		GameRun.call(world, "applyItemEffect", 1, (byte) 17, 1);
		assertTrue(g.waitMode(127, 10));
		assertEquals(9, num(screen, "dialogType"));
		g.frames(10);
		g.key(GameRun.LSK);
		assertTrue(g.waitMode(32, 10));
		assertEquals(2, num(screen, "menuTab"));
		assertEquals(1, num(screen, "cursorSection"));
		g.keys(GameRun.FIRE, GameRun.FIRE);
		assertTrue(GameRun.num(GameRun.get(screen, "escapePressed")) == 1);
		int level = GameRun.num(GameRun.call(hud(), "getSkillLevel", (byte) 17));
		g.key(GameRun.LSK);
		assertTrue(GameRun.num(GameRun.get(screen, "pending")) == 1);
		assertEquals(500, gold());
		assertEquals(0, items(16));
		int result = num(screen, "messageType");
		assertEquals(result == 0 ? level + 1 : level, GameRun.num(GameRun.call(hud(), "getSkillLevel", (byte) 17)));
		g.frames(5);
		g.key(GameRun.FIRE);
		assertFalse(GameRun.num(GameRun.get(screen, "pending")) == 1);
		g.key(GameRun.RSK);
		closeMenu();
		stop();
	}

	/** Job 5: the titles grid; m pages a title's text, fire wears an unlocked one, not a locked one. */
	@Test
	public void wearTitle() {
		play();
		Array.set(GameRun.get(screen, "achievements.achieved"), 3, true);
		openTab(3);
		g.keys(GameRun.FIRE, GameRun.RIGHT, GameRun.DOWN);
		assertEquals(3, num(screen, "gridCursor"));
		g.keys(M, GameRun.FIRE);
		assertEquals(3, num(screen, "activeTitle"));
		g.keys(GameRun.DOWN, GameRun.FIRE);
		assertEquals(3, num(screen, "activeTitle"));
		closeMenu();
		g.frames(5);
		stop();
	}

	/** Job 6: the quest tab scrolls the current quest's text (made long here) a page at a time. */
	@Test
	public void questTab() {
		play();
		Object board = GameRun.get(screen, "quest");
		String[] texts = (String[]) GameRun.get(board, "descriptions");
		int quest = num(board, "questIndex");
		for (int i = 0; i < 6; i++) {
			texts[quest] += " " + texts[quest] + " " + texts[quest];
		}
		openTab(4);
		g.key(GameRun.FIRE);
		assertEquals(1, num(screen, "menuDepth"));
		g.key(GameRun.DOWN);
		assertTrue(num(board, "scrollOffset") > 0);
		g.key(GameRun.UP);
		assertEquals(0, num(board, "scrollOffset"));
		closeMenu();
		stop();
	}

	/** Job 7: the system menu's rows: resume, village (in the village), shop, settings, help. */
	@Test
	public void systemMenu() {
		play();
		g.key(GameRun.LSK);
		assertTrue(g.waitMode(33, 10));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 10));
		g.keys(GameRun.LSK, GameRun.FIRE);
		assertTrue(g.waitMode(31, 10));
		g.keys(GameRun.LSK, GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(31, 10));
		g.keys(GameRun.LSK, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(100, 10));
		g.frames(5);
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 10));
		g.keys(GameRun.LSK, GameRun.UP, GameRun.UP, GameRun.UP, GameRun.UP, GameRun.FIRE);
		assertTrue(g.waitMode(7, 10));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(33, 10));
		g.keys(GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(6, 10));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(33, 10));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 10));
		g.frames(5);
		stop();
	}

	/** Job 7, asking first: exit (RSK saves and stays), main menu (LSK saves), exit (LSK ends). */
	@Test
	public void messageBoxes() {
		play();
		GameRun.set(world, "gold", 4321);
		g.keys(GameRun.LSK, GameRun.UP, GameRun.FIRE);
		assertTrue(g.waitMode(127, 10));
		assertEquals(3, num(screen, "dialogType"));
		g.frames(10);
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 10));
		g.keys(GameRun.LSK, GameRun.UP, GameRun.UP, GameRun.FIRE);
		assertTrue(g.waitMode(127, 10));
		assertEquals(2, num(screen, "dialogType"));
		g.frames(10);
		g.key(GameRun.LSK);
		assertTrue(g.waitMode(4, 20));
		for (int i = 0; i < 7 && num(screen, "menuIndex") != 1; i++) {
			g.key(GameRun.RIGHT);
		}
		g.key(GameRun.FIRE);
		assertTrue(g.waitMode(31, 60));
		waitFade();
		assertEquals(4321, gold());
		g.keys(GameRun.LSK, GameRun.UP, GameRun.FIRE);
		assertTrue(g.waitMode(127, 10));
		g.frames(10);
		g.key(GameRun.LSK);
		g.frames(5);
		assertNull(g.stat("_Project", "instance"));
		stop();
	}

	/** Job 7, outside the village: row 1 asks first (message 1); RSK stays, LSK goes to the village. */
	@Test
	public void returnToVillage() {
		play();
		Array.set(Array.get(GameRun.get(screen, "unlocked"), 1), 0, true);
		GameRun.set(GameRun.get(world, "player"), "posX", 58 * 16 + 8);
		g.frames(2);
		g.key(GameRun.DOWN);
		assertTrue(g.waitMode(20, 20));
		g.frames(5);
		g.keys(GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(31, 60));
		assertEquals(1, stage());
		waitFade();
		g.keys(GameRun.LSK, GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(127, 10));
		assertEquals(1, num(screen, "dialogType"));
		g.frames(10);
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 10));
		assertEquals(1, stage());
		g.keys(GameRun.LSK, GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(127, 10));
		g.frames(10);
		g.key(GameRun.LSK);
		assertTrue(g.waitMode(30, 10));
		assertTrue(g.waitMode(31, 60));
		assertEquals(127, stage());
		stop();
	}

	/** Skill upgrade rules: each unmet need refuses with its reason and spends nothing. */
	@Test
	public void skillRefusals() {
		play();
		Object hero = GameRun.get(world, "player");
		GameRun.set(hero, "level", 10);
		GameRun.set(world, "skillPoints", 0);
		GameRun.set(world, "gold", 10);
		openTab(1);
		g.key(GameRun.FIRE);
		assertEquals(1, refusal());
		GameRun.set(world, "skillPoints", 2);
		GameRun.set(hero, "level", 1);
		assertEquals(0, refusal());
		g.keys(GameRun.RIGHT, GameRun.RIGHT);
		assertEquals(2, refusal());
		GameRun.set(world, "gold", 1000);
		g.keys(GameRun.FIRE, GameRun.FIRE);
		assertEquals(950, gold());
		assertEquals(4, refusal());
		GameRun.set(hero, "level", 10);
		g.keys(GameRun.LEFT, GameRun.LEFT, GameRun.DOWN);
		assertEquals(3, refusal());
		assertEquals(1, num(world, "skillPoints"));
		assertEquals(950, gold());
		g.keys(GameRun.RIGHT, GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE);
		assertEquals(650, gold());
		GameRun.set(world, "skillPoints", 1);
		g.keys(GameRun.FIRE, GameRun.FIRE);
		assertEquals(50, gold());
		assertEquals(0, num(world, "skillPoints"));
		stop();
	}

	/** Fire on the skill under the cursor twice; returns the refusal shown and clears it. */
	private int refusal() {
		g.keys(GameRun.FIRE, GameRun.FIRE);
		assertTrue(GameRun.num(GameRun.get(screen, "upgradeRefused")) == 1);
		int reason = num(screen, "refusalReason");
		g.key(GameRun.FIRE);
		g.key(GameRun.RSK);
		assertFalse(GameRun.num(GameRun.get(screen, "skillDetailOpen")) == 1);
		return reason;
	}

	/** Treasure upgrade rules: the charm, 1000 money and a level below 10, on the card chosen. */
	@Test
	public void treasureCosts() {
		play();
		GameRun.set(screen, "ownedCards", new byte[] {17, 18, 19, 20});
		GameRun.set(world, "gold", 5000);
		openTab(2);
		g.keys(GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE);
		assertTrue(GameRun.num(GameRun.get(screen, "escapePressed")) == 1);
		assertEquals(2, upgrade());
		setItems(16, 2);
		GameRun.set(world, "gold", 999);
		assertEquals(3, upgrade());
		GameRun.call(hud(), "setSkillLevel", (byte) 20, 10);
		GameRun.set(world, "gold", 5000);
		assertEquals(4, upgrade());
		GameRun.call(hud(), "setSkillLevel", (byte) 20, 0);
		int result = upgrade();
		assertEquals(4000, gold());
		assertEquals(1, items(16));
		if (result == 0) {
			assertEquals(1, GameRun.num(GameRun.call(hud(), "getSkillLevel", (byte) 20)));
		} else {
			assertEquals(1, result);
			assertEquals(99, GameRun.num(GameRun.call(hud(), "getSkillXp", (byte) 20)));
		}
		stop();
	}

	/** LSK in the card upgrade view; returns the message shown and clears it. */
	private int upgrade() {
		g.key(GameRun.LSK);
		g.frames(3);
		assertTrue(GameRun.num(GameRun.get(screen, "pending")) == 1);
		int message = num(screen, "messageType");
		g.key(GameRun.FIRE);
		return message;
	}

	/** Writes to two streams. */
	private static final class Tee extends OutputStream {
		private final OutputStream a;
		private final OutputStream b;

		Tee(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int c) {
			try {
				a.write(c);
			} catch (java.io.IOException e) {
				// the console is gone
			}
			synchronized (b) {
				try {
					b.write(c);
				} catch (java.io.IOException e) {
					// cannot happen
				}
			}
		}
	}
}
