import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The adventure: the world map (mode 20), stages (mode 31), combat, quick items, death, bosses,
 * titles, the ending (mode 126) and New Game+.
 */
public class AdventureTest {
	private static final int RIGHT = GameRun.RIGHT, LEFT = GameRun.LEFT, UP = GameRun.UP, DOWN = GameRun.DOWN;
	private static final int FIRE = GameRun.FIRE, LSK = GameRun.LSK, RSK = GameRun.RSK;

	private GameRun run;

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
	}

	/** Title, new game, prologue skipped: the tutorial stage starts. */
	private void newGame() {
		run = GameRun.start();
		for (int i = 0; i < 10 && run.mode() != 4; i++) {
			run.key(RSK);
		}
		run.key(FIRE);
		assertTrue(run.waitMode(3, 20));
		run.key(RSK);
		assertTrue(run.waitMode(31, 60));
		assertEquals(126, stageId());
	}

	/** The village after the tutorial's last step (its fade to mode 51) and the first-visit talk. */
	private void town() {
		newGame();
		GameRun.call(run.screen(), "startTransition", (byte) 51, (byte) 1, 10);
		assertTrue(run.waitMode(51, 20));
		assertTrue(run.waitMode(36, 60));
		while (run.mode() == 36) {
			run.key(FIRE);
		}
		assertEquals(127, stageId());
	}

	/** Walks through the village's exit (column 58) onto the world map. */
	private void toMap() {
		exitAt(928);
	}

	/**
	 * Walks to the exit on the column at x and presses down until the world map opens: the game
	 * drops the key while the hero attacks or is off the exit (pushed by a hit), and a tip waits
	 * for a soft key (the treasure tip opens the character menu, which RSK leaves).
	 */
	private void exitAt(int x) {
		for (int i = 0; i < 20 && run.mode() != 20; i++) {
			if (run.mode() != 31) {
				run.frames(10);
				run.key(RSK);
			}
			walkTo(x);
			run.key(DOWN);
		}
		assertEquals(20, run.mode());
	}

	/** From the world map's village cell, the keys to a cell opened as its quest opens it, then fire. */
	private void enter(int row, int col, int... keys) {
		((boolean[][]) run.get("canvas.game.unlocked"))[row][col] = true;
		run.keys(keys);
		assertEquals(row, num(run.screen(), "mapRow"));
		assertEquals(col, num(run.screen(), "mapColumn"));
		run.key(FIRE);
		assertTrue(run.waitMode(30, 10));
		assertTrue(run.waitMode(31, 60));
	}

	private void stage1() {
		town();
		toMap();
		enter(1, 0, DOWN);
		assertEquals(1, stageId());
	}

	/** Holds an arrow until the hero stands on the 16-pixel column starting at x, or a tip opens. */
	private void walkTo(int x) {
		for (int tries = 0; tries < 30 && run.mode() == 31 && (heroX() < x || heroX() >= x + 16); tries++) {
			run.passNpc1(x);
			int key = heroX() < x ? RIGHT : LEFT;
			run.press(key);
			for (int i = 0; i < 500 && (key == RIGHT ? heroX() < x : heroX() >= x + 16); i++) {
				GameRun.sleep(10);
			}
			run.release(key);
			run.frames(2);
		}
	}

	/** One tap of the hero toward the target while farther than near; else one frame. */
	private boolean approach(Object target, int near) {
		int dx = num(target, "posX") - heroX();
		if (Math.abs(dx) <= near) {
			run.frames(1);
			return true;
		}
		int key = dx > 0 ? RIGHT : LEFT;
		run.press(key);
		run.frames(1);
		run.release(key);
		return false;
	}

	/** Fires when near the target and facing it, and says so; else one tap toward it. */
	private boolean strike(Object target) {
		int dx = num(target, "posX") - heroX();
		if (approach(target, dx == 0 || (dx < 0) == (num(hero(), "flipped") == 1) ? 30 : 0)) {
			run.key(FIRE);
			return true;
		}
		return false;
	}

	/** Attacks the monster until it dies, the hero's health kept full; returns the highest combo. */
	private int kill(Object monster) {
		int combo = 0;
		for (int i = 0; i < 400 && num(monster, "health") > 0; i++) {
			GameRun.set(hero(), "health", num(hero(), "maxHealth"));
			if (strike(monster)) {
				combo = Math.max(combo, GameRun.num(run.stat("GameScreen", "comboCount")));
			}
		}
		assertEquals(0, num(monster, "health"));
		return combo;
	}

	private Object hero() {
		return run.get("canvas.game.world.player");
	}

	private Object monster(int i) {
		return ((Object[]) run.get("canvas.game.world.monsters"))[i];
	}

	private int heroX() {
		return num(hero(), "posX");
	}

	private int stageId() {
		return GameRun.num(run.stat("GameWorld", "stageId"));
	}

	private static int num(Object from, String path) {
		return GameRun.num(GameRun.get(from, path));
	}


	// Job 1: the world map opens at the village's exit, follows its paths, enters open cells only
	// (stage 2 once the full game is paid) and goes back to the village by RSK or the village cell.
	@Test
	public void worldMapLeadsToStagesAndBackToTheVillage() throws Exception {
		town();
		toMap();
		run.keys(DOWN, DOWN);
		assertEquals(4, num(run.screen(), "mapRow"));
		run.keys(UP, UP);
		assertEquals(0, num(run.screen(), "mapRow"));
		run.keys(DOWN, FIRE);
		run.frames(10);
		assertEquals("a locked cell is not entered", 20, run.mode());
		run.key(UP);
		run.key(FIRE);
		assertTrue(run.waitMode(31, 60));
		assertEquals(127, stageId());
		toMap();
		run.key(RSK);
		assertTrue(run.waitMode(31, 60));
		assertEquals(127, stageId());
		toMap();
		Object shop = run.get("canvas.game.treasureMenu");
		((boolean[]) GameRun.get(shop, "unlocked"))[3] = true;
		enter(1, 1, DOWN, LEFT);
		assertEquals(2, stageId());
	}

	// Job 2, tutorial: each key prompt (Cutscene step 38) waits for its own key, the character
	// menu waits for the tutorial's end; the stage then ends in the village.
	@Test
	public void tutorialPromptsWaitForTheirKeys() {
		newGame();
		for (int i = 0; i < 30 && num(run.screen(), "active") == 1; i++) {
			run.frames(1);
		}
		run.key(RSK);
		assertEquals(0, num(run.screen(), "active"));
		Object cutscene = run.get("canvas.game.cutscene");
		int[] keys = {RIGHT, 'y', 'y', FIRE, FIRE, FIRE, 'u', 'm', 'j'};
		int prompt = 0;
		for (int i = 0; i < 600 && run.mode() != 51; i++) {
			int track = num(cutscene, "trackIndex"), step = num(cutscene, "stepIndex");
			if (run.mode() == 36) {
				run.key(FIRE);
			} else if (GameRun.at(((Object[]) GameRun.get(cutscene, "types"))[track], step) == 38) {
				run.key(keys[prompt] == RIGHT ? 'u' : LEFT);
				run.frames(3);
				assertEquals("a wrong key leaves the prompt", step, num(cutscene, "stepIndex"));
				run.key(keys[prompt++]);
				assertTrue(num(cutscene, "stepIndex") > step);
			} else {
				run.frames(1);
			}
		}
		assertEquals(keys.length, prompt);
		assertTrue(run.waitMode(36, 60));
		assertEquals(127, stageId());
	}

	// Job 2, a stage: walking, jumps, skills that spend MP, attacks that chain combos against
	// monsters that fight back, die and give experience; down at the exit leaves to the map.
	@Test
	public void stageIsFoughtThroughToItsExit() {
		stage1();
		int x = heroX(), y = num(hero(), "posY");
		run.press(RIGHT);
		run.frames(3);
		run.release(RIGHT);
		assertTrue(heroX() > x);
		assertFalse(GameRun.num(GameRun.get(hero(), "flipped")) == 1);
		run.press('t');
		run.frames(2);
		run.release('t');
		assertTrue(num(hero(), "posY") < y);
		run.frames(15);
		assertEquals(y, num(hero(), "posY"));
		x = heroX();
		run.key('r');
		run.frames(15);
		assertTrue(heroX() < x);
		x = heroX();
		run.key('y');
		run.frames(15);
		assertTrue(heroX() > x);

		Object monster = monster(0);
		int health = num(hero(), "health");
		for (int i = 0; i < 300 && num(hero(), "health") >= health; i++) {
			approach(monster, 40);
		}
		assertTrue("the monster hits back", num(hero(), "health") < health);
		int combo = kill(monster);
		assertTrue("combo " + combo, combo >= 2);
		assertTrue("the experience tip", run.waitMode(127, 10));
		run.frames(10);
		run.key(LSK);
		for (int i = 0; i < 50 && num(run.world(), "xp") == 0 && num(hero(), "level") == 1; i++) {
			run.frames(1);
		}
		assertTrue(num(run.world(), "xp") > 0 || num(hero(), "level") > 1);
		byte[][][] learned = (byte[][][]) run.get("canvas.game.skillLevels");
		learned[0][0][0] = learned[1][0][0] = learned[2][0][0] = 1;
		String[] skills = {"attackB", "attackA", "attackC"};
		int[] skillKeys = {'j', 'u', 'm'};
		for (int i = 0; i < 3; i++) {
			Object caster = run.get("canvas.game.world." + skills[i]);
			GameRun.set(hero(), "mana", num(hero(), "maxMana"));
			run.key(skillKeys[i]);
			assertTrue(skills[i], num(hero(), "mana") < num(hero(), "maxMana"));
			assertEquals(skills[i], 1, num(caster, "active"));
			for (int w = 0; w < 50 && num(caster, "active") == 1; w++) {
				run.frames(1);
			}
		}

		exitAt(608);
	}

	// Job 3: v and n use the items bound to them; the auto slot drinks when HP falls under a fifth.
	@Test
	public void quickItemsAndTheAutoPotion() {
		stage1();
		Object world = run.world();
		GameRun.call(world, "applyItemEffect", 0, (byte) 0, 3);
		GameRun.call(world, "applyItemEffect", 0, (byte) 3, 2);
		int[] counts = (int[]) run.get("canvas.game.itemMenu.itemCounts");
		assertEquals(0, num(run.screen(), "leftQuickItem"));
		assertEquals(3, num(run.screen(), "rightQuickItem"));
		GameRun.set(hero(), "health", 10);
		run.key('v');
		assertTrue(num(hero(), "health") >= num(hero(), "maxHealth"));
		assertEquals(2, counts[0]);
		GameRun.set(hero(), "mana", 1);
		run.key('n');
		assertTrue(num(hero(), "mana") >= num(hero(), "maxMana"));
		assertEquals(1, counts[3]);
		GameRun.set(run.screen(), "autoUseItem", 0);
		GameRun.set(hero(), "health", num(hero(), "maxHealth") / 5 + 2);
		run.frames(5);
		assertEquals("above a fifth nothing is drunk", 2, counts[0]);
		GameRun.set(hero(), "health", num(hero(), "maxHealth") / 5 - 1);
		run.frames(5);
		assertEquals(1, counts[0]);
		assertTrue(num(hero(), "health") >= num(hero(), "maxHealth"));
	}

	// Job 4: at HP 0 the death message shows; a soft key returns to the village with the penalty.
	@Test
	public void deathReturnsToTheVillageWithThePenalty() {
		stage1();
		Object world = run.world();
		GameRun.set(world, "gold", 1000);
		GameRun.set(world, "xp", 50);
		GameRun.set(hero(), "health", 1);
		// no regeneration (the hero's evasion is his HP per ten frames) before the monster's first hit
		GameRun.set(hero(), "evasion", 0);
		for (int i = 0; i < 600 && run.mode() == 31; i++) {
			approach(monster(0), 40);
		}
		assertEquals(127, run.mode());
		assertEquals(0, num(run.screen(), "dialogType"));
		run.frames(10);
		run.key(LSK);
		assertTrue(run.waitMode(31, 60));
		assertEquals(127, stageId());
		world = run.world();
		assertEquals(900, num(world, "gold"));
		assertEquals(45, num(world, "xp"));
		int max = num(hero(), "maxHealth") + GameRun.num(GameRun.call(world, "getAttackBonus"));
		assertTrue(num(hero(), "health") >= max / 3 && num(hero(), "health") < max);

		// a hero back on his feet at HP 0 (after a stagger) dies too
		GameRun.set(hero(), "health", 0);
		GameRun.call(hero(), "setState", (byte) 0);
		assertTrue(run.waitMode(127, 10));
		run.frames(10);
		run.key(RSK);
		assertTrue(run.waitMode(31, 60));
		assertEquals(810, num(run.world(), "gold"));
	}

	// Job 5: a boss stage plays its cutscene, then the boss fights; once its flag is set (the
	// boss quest's reward) the cutscene is not played again.
	@Test
	public void bossCutsceneOnceThenTheFight() {
		town();
		toMap();
		enter(4, 4, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(15, stageId());
		Object cutscene = run.get("canvas.game.cutscene");
		assertTrue(GameRun.num(GameRun.call(cutscene, "getActive")) == 1);
		Object boss = monster(0);
		assertEquals(24, num(boss, "kind"));
		watchCutscene();
		assertEquals("the boss is awake", 0, num(boss, "dormant"));
		GameRun.set(hero(), "maxHealth", 5000);
		int health = num(boss, "health");
		for (int i = 0; i < 1000 && num(boss, "health") == health; i++) {
			GameRun.set(hero(), "health", 5000);
			if (run.mode() == 127) {
				run.frames(10);
				run.key(RSK);
			}
			strike(boss);
		}
		assertTrue("hero at " + heroX() + " state " + num(hero(), "state") + ", boss at " + num(boss, "posX") + "," + num(boss, "posY")
				+ " state " + num(boss, "state") + ", mode " + run.mode(), num(boss, "health") < health);

		((boolean[]) run.get("canvas.game.world.flags"))[4] = true;
		GameRun.set(hero(), "health", 5000);
		exitAt(16);
		run.key(FIRE);
		assertTrue(run.waitMode(31, 60));
		assertEquals(15, stageId());
		assertEquals(0, num(run.get("canvas.game.cutscene"), "active"));
		assertEquals(0, num(monster(0), "dormant"));
	}

	// Job 6: a title unlocks when its condition is met in play and its message shows.
	@Test
	public void titleUnlocksDuringPlay() {
		stage1();
		((boolean[]) run.get("canvas.game.world.flags"))[2] = true;
		GameRun.set(run.world(), "killCount", 999);
		kill(monster(0));
		assertTrue(run.waitMode(127, 10));
		assertEquals(6, num(run.screen(), "dialogType"));
		assertTrue(((boolean[]) run.get("canvas.game.achievements.achieved"))[3]);
		run.frames(10);
		run.key(LSK);
		assertEquals(31, run.mode());
	}

	/** Takes what the elder's talk leads to, then closes the tips that the reward opens. */
	private void takeFromElder() {
		talkToElder();
		for (int i = 0; i < 10 && run.mode() != 31; i++) {
			run.frames(10);
			run.key(RSK);
		}
		assertEquals(31, run.mode());
	}

	/**
	 * Talks to the elder and takes what the talk leads to (a quest's log or its reward) by LSK. The
	 * hero is put on the elder, who shoves back a hero who walks onto him while he stands idle.
	 */
	private void talkToElder() {
		Object board = run.get("canvas.game.quest");
		Object elder = ((Object[]) run.get("canvas.game.world.npcs"))[1];
		for (int i = 0; i < 10 && run.mode() != 36; i++) {
			for (int w = 0; w < 50 && num(hero(), "state") != 0; w++) {
				run.frames(1);
			}
			GameRun.set(hero(), "posX", num(elder, "posX"));
			run.frames(1);
			run.key(FIRE);
		}
		for (int i = 0; i < 30 && num(board, "logVisible") + num(board, "rewardVisible") == 0; i++) {
			run.key(FIRE);
		}
		run.key(LSK);
	}

	/** Lets the stage's cutscene play to its end, reading its dialogue through. */
	private void watchCutscene() {
		Object cutscene = run.get("canvas.game.cutscene");
		for (int i = 0; i < 300 && num(cutscene, "active") == 1; i++) {
			if (run.mode() == 36) {
				run.key(FIRE);
			}
			run.frames(1);
		}
		assertEquals(0, num(cutscene, "active"));
	}

	/** Strikes the monster, its health cut to 1, until it has died; closes tips that stop play. */
	private void fell(Object monster) {
		GameRun.set(monster, "health", 1);
		for (int i = 0; i < 1000 && num(monster, "active") == 1; i++) {
			GameRun.set(hero(), "health", num(hero(), "maxHealth"));
			if (run.mode() == 127) {
				run.frames(10);
				run.key(RSK);
			}
			strike(monster);
		}
		assertEquals(0, num(monster, "active"));
	}

	/** From the village, the world map's cursor starts on the quest's cell; fire enters it. */
	private void questStage(int row, int col) {
		toMap();
		assertEquals(row, num(run.screen(), "mapRow"));
		assertEquals(col, num(run.screen(), "mapColumn"));
		if (row == 1 && col == 1) {
			((boolean[]) run.get("canvas.game.treasureMenu.unlocked"))[3] = true;
		}
		run.key(FIRE);
		assertTrue(run.waitMode(31, 60));
	}

	// Job 7: the quests open the world map's cells in turn, none past stage 2 (behind the full-game
	// unlock) before it is cleared; stage 1, stage 2 once paid and the first boss are fought where
	// the map's cursor starts. The last quest's reward shows the ending; New Game+ starts the next
	// loop harder, and the elder's quest 6 opens the map again.
	@Test
	public void questsLeadThroughEveryStageToTheEndingAndNewGamePlus() {
		town();
		Object board = run.get("canvas.game.quest");
		boolean[][] cells = (boolean[][]) run.get("canvas.game.unlocked");
		byte[][] objectives = (byte[][]) GameRun.get(board, "objectives");
		int[] rowOf = {0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 5, 5, 5, 5, 5};
		int[] firstOf = {0, 1, 16, 21, 11, 26};
		boolean[] fought = new boolean[31];
		takeFromElder();
		for (int q = 1; q < objectives.length; q++) {
			assertEquals(q, num(board, "questIndex"));
			takeFromElder();
			assertEquals(1, num(board, "accepted"));
			int stage = objectives[q][0] == 7 || objectives[q][0] == 1 ? objectives[q][1] : 0;
			int row = rowOf[stage], col = stage - firstOf[row];
			assertTrue("quest " + q + " opens its stage " + stage, stage == 0 || cells[row][col]);
			for (int r = 1; r < cells.length && !fought[2]; r++) {
				for (int c = 0; c < cells[r].length; c++) {
					assertTrue("quest " + q + " opens " + r + "," + c, !cells[r][c] || c == 0 && r != 2 && r != 5 || r == 1 && c == 1);
				}
			}
			fought[stage] = true;
			if (stage == 1) {
				questStage(1, 0);
				for (Object monster : (Object[]) run.get("canvas.game.world.monsters")) {
					fell(monster);
				}
				exitAt(608);
			} else if (stage == 2) {
				questStage(1, 1);
				assertEquals(2, stageId());
				GameRun.set(board, "completed", true);
				exitAt(608);
			} else if (stage == 15) {
				questStage(4, 4);
				watchCutscene();
				fell(monster(0));
				exitAt(16);
			} else {
				GameRun.set(board, "completed", true);
			}
			if (stage == 1 || stage == 2 || stage == 15) {
				assertEquals(1, num(board, "completed"));
				run.key(RSK);
				assertTrue(run.waitMode(31, 60));
			}
			if (q < objectives.length - 1) {
				takeFromElder();
			}
		}
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				assertTrue(cells[r][c]);
				assertTrue("a quest leads to stage " + (r == 0 ? 127 : firstOf[r] + c), r == 0 || fought[firstOf[r] + c]);
			}
		}
		talkToElder();
		assertTrue(run.waitMode(126, 30));
		assertEquals(1, GameRun.num(run.stat("GameScreen", "difficulty")));
		assertEquals(6, num(board, "questIndex"));
		run.frames(20);
		run.key(RSK);
		assertTrue(run.waitMode(31, 60));
		assertEquals(127, stageId());
		assertFalse(cells[1][0]);
		takeFromElder();
		assertEquals(1, num(board, "accepted"));
		assertTrue(cells[1][1]);
		toMap();
		assertEquals(1, num(run.screen(), "mapColumn"));
		run.keys(RIGHT, FIRE);
		assertTrue(run.waitMode(31, 60));
		assertEquals(1, stageId());
		assertTrue("monsters are 30 levels up", num(monster(0), "level") >= 30);
	}

	// The rules combat rests on: damage against defense (capped at 75%, at least 1), the combo,
	// level-up, and drops the hero picks up.
	@Test
	public void damageLevelUpAndDrops() {
		stage1();
		Object world = run.world(), monster = monster(0);
		GameRun.set(monster, "attack", 100);
		GameRun.set(monster, "critical", 0);
		GameRun.set(hero(), "defense", 500);
		GameRun.set(hero(), "health", 1000);
		GameRun.call(world, "dealDamage", monster, hero(), (byte) 0, (byte) 100, (byte) 0, (byte) 0, (byte) 0);
		int lost = 1000 - num(hero(), "health");
		assertTrue("lost " + lost, lost >= 25 && lost <= 30);
		GameRun.set(monster, "attack", 1);
		GameRun.set(hero(), "health", 1000);
		GameRun.call(world, "dealDamage", monster, hero(), (byte) 0, (byte) 100, (byte) 0, (byte) 0, (byte) 0);
		lost = 1000 - num(hero(), "health");
		assertTrue("lost " + lost, lost >= 1 && lost <= 5);
		int combo = GameRun.num(run.stat("GameScreen", "comboCount"));
		int health = num(monster, "health");
		GameRun.call(world, "dealDamage", hero(), monster, (byte) 0, (byte) 100, (byte) 0, (byte) 0, (byte) 0);
		assertTrue(num(monster, "health") < health);
		assertEquals(combo + 1, GameRun.num(run.stat("GameScreen", "comboCount")));

		GameRun.set(world, "xp", 0);
		int maxHealth = num(hero(), "maxHealth"), points = num(world, "skillPoints");
		GameRun.call(world, "addXp", 250);
		assertEquals(2, num(hero(), "level"));
		assertEquals(150, num(world, "xp"));
		assertEquals(points + 1, num(world, "skillPoints"));
		assertTrue(num(hero(), "maxHealth") > maxHealth);
		assertTrue(num(hero(), "health") >= num(hero(), "maxHealth"));

		GameRun.set(world, "gold", 0);
		GameRun.set(monster, "rewardGold", 40);
		GameRun.set(monster, "posX", heroX());
		GameRun.set(monster, "posY", num(hero(), "posY"));
		int[] counts = (int[]) run.get("canvas.game.itemMenu.itemCounts");
		GameRun.call(monster, "spawnDrops", (Object) new byte[][] {{100}, {100, 1, 4}});
		run.frames(20);
		assertTrue("gold " + num(world, "gold"), num(world, "gold") >= 40);
		assertEquals(1, counts[4]);
		GameRun.call(monster, "spawnDrops", (Object) new byte[][] {{0}, {100, 1, 17}});
		run.frames(20);
		assertEquals("item 17 is gear, not a potion", 0, counts[17]);
		assertTrue(((boolean[]) run.get("canvas.game.itemMenu.slotActive"))[0]);
	}
}
