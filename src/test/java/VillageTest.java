import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** The village: talking, the guide, statistics, the shop and quests. */
public class VillageTest {
	private GameRun run;

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
	}

	/** New game from the title, the prologue skipped; the tutorial stage, where it comes first, ends in the town. */
	private GameRun town() {
		run = GameRun.start();
		run.key(GameRun.RSK);
		run.key(GameRun.RSK);
		assertTrue(run.waitMode(4, 20));
		run.key(GameRun.FIRE);
		run.key(GameRun.RSK);
		assertTrue(run.waitMode(31, 30));
		if (GameRun.num(run.stat("GameWorld", "stageId")) != 127) {
			GameRun.call(run.screen(), "startTransition", (byte) 51, (byte) 1, 10);
			assertTrue(run.waitMode(51, 20));
			assertTrue(run.waitMode(36, 40));
		}
		assertEquals(127, GameRun.num(run.stat("GameWorld", "stageId")));
		return run;
	}

	/** The town, with its first-visit dialogue read through. */
	private GameRun townPlayed() {
		town();
		assertTrue(run.waitMode(36, 10));
		run.keys(GameRun.FIRE, GameRun.FIRE);
		assertEquals(31, run.mode());
		return run;
	}

	private Object board() {
		return run.get("canvas.game.quest");
	}

	private int num(Object from, String path) {
		return GameRun.num(GameRun.get(from, path));
	}

	private int world(String field) {
		return num(run.world(), field);
	}

	private int itemCount(int id) {
		return GameRun.at(run.get("canvas.game.itemMenu.itemCounts"), id);
	}

	private void talkTo(int npc) {
		assertTrue(run.talkTo(npc));
	}

	private String text(Object textBox) {
		return String.join("\n", (String[]) GameRun.get(textBox, "lines"));
	}

	// Job 1: the village dialogue plays once, then an NPC's own dialogue with its portrait and pages
	@Test
	public void firstVisitDialogueThenAnNpcsPagedTalk() {
		town();
		assertTrue(run.waitMode(36, 10));
		assertEquals(-1, GameRun.num(run.stat("GameScreen", "musicTrack")));
		run.key(GameRun.FIRE);
		assertEquals(36, run.mode());
		run.key(GameRun.FIRE);
		assertEquals(31, run.mode());
		run.frames(10);
		assertEquals(31, run.mode());
		talkTo(0);
		Object talk = run.get("canvas.game.dialogPanel");
		assertNotNull(GameRun.get(talk, "headShanwanying"));
		run.key(GameRun.FIRE);
		assertEquals(36, run.mode());
		assertTrue(num(Array.get(GameRun.get(talk, "textBoxes"), 0), "firstLine") > 0);
		run.key(GameRun.FIRE);
		assertEquals(10, run.mode());
	}

	// Rules under job 1's talk: a line break keeps the letter before it, a word wider than the
	// box breaks inside itself with no letter lost, and an empty text makes an empty box
	@Test
	public void textWrapsAtBreaksAndInsideLongWordsAndTakesEmptyText() throws Exception {
		run = GameRun.start();
		Object font = run.stat("GameView", "font");
		assertArrayEquals(new String[] {"ab", "cd"}, (String[]) GameRun.call(run.load("GameUtil"), "wrapText", "ab\ncd", font, 290));
		String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
		String[] lines = (String[]) GameRun.call(run.load("TextWrapper"), "wrapText", "ab " + word + " cd", 60);
		assertTrue(lines.length > 3);
		assertEquals("ab" + word + "cd", String.join("", lines).replace(" ", ""));
		Object box = run.load("TextBox").getConstructors()[0].newInstance((byte) 0, "", 0, 0, 100, 60, false);
		assertEquals(0, ((String[]) GameRun.get(box, "lines")).length);
	}

	// Job 2: the guide's entries open their section of /info_npc.ugt, which scrolls; soft keys leave
	@Test
	public void guideEntriesOpenTheirSectionWhichScrolls() {
		townPlayed();
		talkTo(0);
		run.keys(GameRun.FIRE, GameRun.FIRE);
		assertEquals(10, run.mode());
		assertEquals(7, ((String[]) run.get("canvas.game.labels")).length);
		run.key(GameRun.FIRE);
		assertEquals(11, run.mode());
		Object box = run.get("canvas.game.infoText");
		assertTrue(text(box).startsWith("Items:"));
		run.key(GameRun.DOWN);
		assertTrue(num(box, "firstLine") > 0);
		run.key(GameRun.RSK);
		assertEquals(31, run.mode());
		talkTo(0);
		run.keys(GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE);
		assertTrue(text(run.get("canvas.game.infoText")).startsWith("Gear:"));
		run.key(GameRun.LSK);
		assertEquals(31, run.mode());
	}

	// Job 3
	@Test
	public void statisticsShowPlayTimeComboKillsItemsAndScore() {
		townPlayed();
		GameRun.set(run.world(), "playTime", 6000);
		GameRun.set(run.world(), "bestCombo", 12);
		GameRun.set(run.world(), "killCount", 34);
		GameRun.set(run.world(), "itemsUsed", 5);
		talkTo(2);
		run.key(GameRun.FIRE);
		assertArrayEquals(new String[] {"Chiến tích", "Quay về"}, (String[]) run.get("canvas.game.labels"));
		run.key(GameRun.FIRE);
		assertEquals(11, run.mode());
		String stats = text(run.get("canvas.game.infoText")).replace("\n", "");
		assertTrue(stats.contains("chơi :10 "));
		assertTrue(stats.contains("nhất:12 "));
		assertTrue(stats.contains("diệt:34 "));
		assertTrue(stats.contains("dùng:5 "));
		assertTrue(stats.endsWith("tại:12"));
		run.key(GameRun.RSK);
		assertEquals(31, run.mode());
	}

	/** Talks to the trader and opens the shop. */
	private void shop(int gold) {
		if (run == null) {
			townPlayed();
		}
		GameRun.set(run.world(), "gold", gold);
		talkTo(3);
		run.key(GameRun.FIRE);
		assertEquals(10, run.mode());
		run.key(GameRun.FIRE);
		assertEquals(35, run.mode());
	}

	// Job 4: buy two Potion 1 (50 each), sell one back for a fifth, leave
	@Test
	public void shopBuysAndSellsThroughTabsListsGridAndQuantity() {
		shop(200);
		run.keys(GameRun.FIRE, GameRun.FIRE, GameRun.FIRE);
		assertTrue((Boolean) run.get("canvas.game.quantityOpen"));
		run.key(GameRun.UP);
		run.key(GameRun.FIRE);
		assertEquals(100, world("gold"));
		assertEquals(2, itemCount(0));
		run.keys(GameRun.RSK, GameRun.RSK, GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE, GameRun.FIRE);
		assertEquals(1, num(run.screen(), "buyType"));
		run.key(GameRun.FIRE);
		assertEquals(110, world("gold"));
		assertEquals(1, itemCount(0));
		run.keys(GameRun.RSK, GameRun.RSK, GameRun.RSK);
		assertEquals(31, run.mode());
	}

	// Rule under jobs 4 and 5: a purchase counts for a buying quest by the item bought, so gear
	// bought from the second list does not count for the potions the quest asks for
	@Test
	public void shopCreditsTheQuestWithTheItemBought() {
		townPlayed();
		GameRun.call(board(), "setState", true, false, (byte) 3, 0);
		assertArrayEquals(new byte[] {3, 0, 2}, ((byte[][]) GameRun.get(board(), "objectives"))[3]);
		shop(100000);
		run.keys(GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE, GameRun.FIRE);
		byte[] gear = (byte[]) run.get("canvas.game.ownedCards");
		assertEquals(18, gear[gear.length - 1]);
		assertEquals(0, num(board(), "progress"));
	}

	// Rules under job 4: the quantity and the purchase need the money, the lucky treasure takes 30 %
	// off, and after a shortfall the next key opens the money pack only where the full game is owned
	@Test
	public void shopPricesDiscountAndShortfall() {
		shop(150);
		run.keys(GameRun.FIRE, GameRun.FIRE, GameRun.RIGHT, GameRun.FIRE);
		assertEquals(100, num(run.screen(), "betBase"));
		run.key(GameRun.UP);
		assertEquals(1, num(run.screen(), "bet"));
		assertTrue((Boolean) run.get("canvas.game.betLocked"));
		run.key(GameRun.UP);
		assertFalse((Boolean) run.get("canvas.game.betLocked"));
		assertEquals(35, run.mode());
		Object owned = run.get("canvas.game.treasureMenu.unlocked");
		Array.setBoolean(owned, 0, true);
		run.keys(GameRun.UP, GameRun.FIRE);
		assertEquals(10, world("gold"));
		assertEquals(2, itemCount(1));
		run.keys(GameRun.FIRE, GameRun.FIRE);
		assertTrue((Boolean) run.get("canvas.game.betLocked"));
		Array.setBoolean(owned, 3, true);
		run.key(GameRun.FIRE);
		assertEquals(100, run.mode());
		assertEquals(10, world("gold"));
	}

	// Job 5: the quest's NPC plays its dialogue and opens the log; RSK declines, LSK accepts
	@Test
	public void questIsOfferedDeclinedAndAccepted() {
		townPlayed();
		GameRun.call(board(), "setState", false, false, (byte) 1, 0);
		talkTo(1);
		assertEquals(6, GameRun.num(run.stat("GameScreen", "musicTrack")));
		run.key(GameRun.FIRE);
		assertEquals(31, run.mode());
		assertTrue((Boolean) GameRun.get(board(), "logVisible"));
		run.key(GameRun.RSK);
		assertFalse((Boolean) GameRun.get(board(), "logVisible"));
		assertFalse((Boolean) GameRun.get(board(), "accepted"));
		assertEquals(31, run.mode());
		talkTo(1);
		run.key(GameRun.FIRE);
		run.key(GameRun.LSK);
		assertEquals(31, run.mode());
		assertTrue((Boolean) GameRun.get(board(), "accepted"));
		assertFalse((Boolean) GameRun.get(board(), "completed"));
		assertTrue(Array.getBoolean(Array.get(run.get("canvas.game.unlocked"), 1), 0));
	}

	// Job 6: a new game begins with the elder's quest done; handing it in shows the reward box,
	// and LSK claims gold, items, XP and a title and starts the next quest
	@Test
	public void questIsHandedInAndItsRewardClaimed() {
		townPlayed();
		talkTo(1);
		assertEquals(7, GameRun.num(run.stat("GameScreen", "musicTrack")));
		run.key(GameRun.FIRE);
		assertEquals(31, run.mode());
		assertTrue((Boolean) GameRun.get(board(), "rewardVisible"));
		assertTrue(text(GameRun.get(board(), "rewardDialog")).contains("Potion 1"));
		run.key(GameRun.LSK);
		assertEquals(100, world("gold"));
		assertEquals(2, itemCount(0));
		assertEquals(50, world("xp"));
		assertTrue(Array.getBoolean(run.get("canvas.game.achievements.achieved"), 0));
		assertEquals(0, num(run.screen(), "activeTitle"));
		assertEquals(1, num(board(), "questIndex"));
		assertFalse((Boolean) GameRun.get(board(), "accepted"));
		assertEquals(127, run.mode());
		run.frames(5);
		run.key(GameRun.LSK);
		assertEquals(31, run.mode());
	}

	// Rules under jobs 5 and 6: an objective of kind 0 is met on accepting, kind 3 counts purchases
	// up to its goal, kind 2 needs the skill level; rewards of kind 7 open one map cell or, as
	// (7,0,0), all of them; level, skill points, treasure and flag rewards apply on claiming
	@Test
	public void questObjectiveAndRewardKinds() {
		townPlayed();
		Object board = board();
		byte[][] objectives = (byte[][]) GameRun.get(board, "objectives");
		short[][] rewards = (short[][]) GameRun.get(board, "rewards");
		boolean[][] cells = (boolean[][]) run.get("canvas.game.unlocked");
		GameRun.call(board, "setState", false, false, (byte) 1, 0);
		objectives[1] = new byte[] {3, 0, 2};
		rewards[1] = new short[] {7, 2, 3};
		GameRun.call(board, "onLogKey", -6);
		assertFalse((Boolean) GameRun.get(board, "completed"));
		assertTrue(cells[2][3]);
		assertFalse(cells[2][2]);
		GameRun.call(board, "addProgress", 0, 1);
		assertFalse((Boolean) GameRun.get(board, "completed"));
		GameRun.call(board, "addProgress", 0, 5);
		assertEquals(2, num(board, "progress"));
		assertTrue((Boolean) GameRun.get(board, "completed"));
		objectives[1] = new byte[] {2, 1, 0, 0, 1};
		rewards[1] = new short[] {7, 0, 0};
		GameRun.call(board, "onLogKey", -6);
		assertFalse((Boolean) GameRun.get(board, "completed"));
		assertTrue(cells[5][4]);
		((byte[][][]) run.get("canvas.game.skillLevels"))[1][0][0] = 1;
		GameRun.call(board, "onLogKey", -6);
		assertTrue((Boolean) GameRun.get(board, "completed"));
		objectives[1] = new byte[] {0};
		GameRun.call(board, "setState", false, false, (byte) 1, 0);
		GameRun.call(board, "onLogKey", -6);
		assertTrue((Boolean) GameRun.get(board, "completed"));
		GameRun.call(board, "setState", true, true, (byte) 0, 0);
		GameRun.set(run.screen(), "activeTab", -1);
		rewards[0] = new short[] {0, 7, 0, 4, 2, 0, 6, 18, 1, 9, 4, 0};
		int hits = world("skillPoints");
		GameRun.call(board, "openReward");
		GameRun.call(board, "onRewardKey", -6);
		assertEquals(7, num(run.get("canvas.game.world.player"), "level"));
		assertEquals(hits + 2, world("skillPoints"));
		byte[] treasures = (byte[]) run.get("canvas.game.ownedCards");
		assertEquals(18, treasures[treasures.length - 1]);
		assertEquals(18, num(run.screen(), "activeTab"));
		assertTrue(Array.getBoolean(run.get("canvas.game.world.flags"), 4));
		assertEquals(1, num(board, "questIndex"));
	}
}
