import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * The treasure shop (mode 100: TreasureMenu, SmsSender) and saving (record stores
 * ugame_project7_base, ugame_project7_map, cljPay). The game sends no SMS here, so the shop answers
 * unpaid; only these tests make a send succeed, by registering an "sms" connection that sends.
 */
public class TreasureSaveTest {

	/** What the registered "sms" connection sent, as "address|text" lines. */
	private final StringBuilder sent = new StringBuilder();

	/** Sound prompt, opening, title, new game, prologue picture: the first stage runs. */
	private static GameRun newGame(String rms) {
		GameRun g = GameRun.start(rms);
		for (int i = 0; i < 30 && g.mode() != 4; i++) {
			g.key(GameRun.RSK);
		}
		g.key(GameRun.FIRE);
		assertTrue(g.waitMode(3, 20));
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(31, 60));
		return g;
	}

	/** A new game played through its first stage (keys as its prompts ask) into the village. */
	private static GameRun toVillage(String rms) {
		GameRun g = newGame(rms);
		int[] prompts = {GameRun.RIGHT, 'y', GameRun.FIRE, 'u', 'j', 'm'};
		for (int i = 0, calm = 0; i < 1500 && calm < 20; i++) {
			int stage = GameRun.num(g.stat("GameWorld", "stageId"));
			calm = g.mode() == 31 && stage == 127 ? calm + 1 : 0;
			if (g.mode() == 36 || g.mode() == 127) {
				g.key(GameRun.FIRE);
			} else if (g.mode() == 31 && stage == 126) {
				g.key(prompts[i % prompts.length]);
			} else {
				g.frames(1);
			}
		}
		assertEquals(127, GameRun.num(g.stat("GameWorld", "stageId")));
		return g;
	}

	/** From play: LSK, then system menu row 2, the treasure shop. */
	private static Object openShop(GameRun g) {
		g.key(GameRun.LSK);
		assertTrue(g.waitMode(33, 10));
		g.keys(GameRun.DOWN, GameRun.DOWN, GameRun.FIRE);
		assertTrue(g.waitMode(100, 10));
		return g.get("canvas.game.treasureMenu");
	}

	private static int num(Object from, String path) {
		return GameRun.num(GameRun.get(from, path));
	}

	private static int status(GameRun g) {
		return GameRun.num(g.stat("SmsSender", "status"));
	}

	/** Waits until the send that LSK started has answered. */
	private static int awaitSend(GameRun g) {
		for (int i = 0; i < 100 && (status(g) == 0 || status(g) == 4); i++) {
			g.frames(1);
		}
		return status(g);
	}

	private static byte[] record(String store) throws Exception {
		return MIDletBridge.getRecordStoreManager().openRecordStore(store, false).getRecord(1);
	}

	/** The count of paid SMS in cljPay (enabled, progress[5], unlocked[5], stepCount, then it). */
	private static int paidCount() throws Exception {
		DataInputStream pay = new DataInputStream(new ByteArrayInputStream(record("cljPay")));
		pay.skipBytes(1 + 5 + 5 + 4);
		return pay.readInt();
	}

	/** A GCF "sms" connection that sends, or, with deny, refuses as a denied permission does. */
	private ConnectorDelegate smsConnector(final boolean deny) {
		final String[] text = new String[2];
		final ClassLoader loader = getClass().getClassLoader();
		final TextMessage message = (TextMessage) Proxy.newProxyInstance(loader, new Class<?>[] {TextMessage.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("setPayloadText")) {
					text[1] = (String) a[0];
				}
				return null;
			}
		});
		final MessageConnection connection = (MessageConnection) Proxy.newProxyInstance(loader, new Class<?>[] {MessageConnection.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("send")) {
					sent.append(text[0]).append('|').append(text[1]).append('\n');
				}
				return m.getName().equals("newMessage") ? message : null;
			}
		});
		return (ConnectorDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {ConnectorDelegate.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (deny) {
					throw new SecurityException("denied");
				}
				text[0] = (String) a[0];
				return connection;
			}
		});
	}

	/** One SmsSender run for the given pack, as the shop's LSK starts it, with the given connection. */
	private static int send(GameRun g, Object shop, int pack, ConnectorDelegate sms) throws Exception {
		GameRun.set(shop, "selected", pack);
		g.setStat("SmsSender", "phoneNumber", "8576");
		g.setStat("SmsSender", "message", "MJC");
		if (sms != null) {
			ImplFactory.registerGCF("sms", sms);
		}
		try {
			((Runnable) g.load("SmsSender").getDeclaredConstructor().newInstance()).run();
		} finally {
			if (sms != null) {
				ImplFactory.unregistedGCF("sms", sms);
			}
		}
		return status(g);
	}

	// Jobs: open the shop from the system menu and send for a pack: no SMS goes out, so it stays
	// unpaid; once an SMS is sent, the pack (80 000 money, 4 charms) is granted and saved.
	@Test
	public void shopSellsAPackOnlyForASentSms() throws Exception {
		GameRun g = toVillage("memory");
		Object shop = openShop(g);
		assertEquals(0, num(shop, "screen"));
		g.key(GameRun.DOWN);
		assertEquals(1, num(shop, "selected"));
		g.key(GameRun.FIRE);
		assertEquals(1, num(shop, "screen"));
		int gold = GameRun.num(g.get("canvas.game.world.gold"));
		int charms = GameRun.at(g.get("canvas.game.itemMenu.itemCounts"), 16);

		g.key(GameRun.LSK);
		assertEquals(2, num(shop, "screen"));
		assertEquals(2, awaitSend(g));
		g.key(GameRun.FIRE);
		assertEquals(1, num(shop, "screen"));
		assertEquals(gold, GameRun.num(g.get("canvas.game.world.gold")));
		assertEquals(0, paidCount());
		g.keys(GameRun.RSK, GameRun.RSK);
		assertEquals(31, g.mode());

		openShop(g);
		g.keys(GameRun.DOWN, GameRun.FIRE);
		ConnectorDelegate sms = smsConnector(false);
		ImplFactory.registerGCF("sms", sms);
		try {
			g.key(GameRun.LSK);
			assertEquals(1, awaitSend(g));
		} finally {
			ImplFactory.unregistedGCF("sms", sms);
		}
		assertEquals("sms://8676|MJC VKFVANG\n", sent.toString());
		g.key(GameRun.FIRE);
		assertEquals(3, num(shop, "screen"));
		assertEquals(gold + 80000, GameRun.num(g.get("canvas.game.world.gold")));
		assertEquals(charms + 4, GameRun.at(g.get("canvas.game.itemMenu.itemCounts"), 16));
		assertEquals(1, paidCount());
		DataInputStream base = new DataInputStream(new ByteArrayInputStream(record("ugame_project7_base")));
		base.skipBytes(5);
		assertEquals(gold + 80000, base.readInt());
		g.stop();
	}

	// Job: leaving the village saves (banner shown); stage 2 asks for the unlock and is not entered.
	@Test
	public void stageTwoAsksForTheUnlockAndIsNotEntered() throws Exception {
		GameRun g = toVillage("memory");
		// walk to the village's exit (column 58 of 60, x 928..943) and step out: the world map
		g.press(GameRun.RIGHT);
		for (int i = 0; i < 600 && GameRun.num(g.get("canvas.game.world.player.posX")) < 950; i++) {
			g.frames(1);
		}
		g.release(GameRun.RIGHT);
		for (int i = 0; i < 10 && GameRun.num(g.get("canvas.game.world.player.posX")) >= 944; i++) {
			g.press(GameRun.LEFT);
			g.frames(1);
			g.release(GameRun.LEFT);
			g.frames(2);
		}
		g.key(GameRun.DOWN);
		assertTrue(g.waitMode(20, 10));
		assertTrue(GameRun.num(g.get("canvas.game.savedNoticeTicks")) > 0);
		assertEquals(127, record("ugame_project7_map")[0]);

		// stage 2 as if stage 1 were cleared; its cell is row 1, column 1
		((boolean[][]) g.get("canvas.game.unlocked"))[1][1] = true;
		g.keys(GameRun.DOWN, GameRun.LEFT, GameRun.FIRE);
		assertTrue(g.waitMode(100, 10));
		Object shop = g.get("canvas.game.treasureMenu");
		assertEquals(1, num(shop, "screen"));
		assertEquals(3, num(shop, "selected"));
		g.key(GameRun.LSK);
		assertEquals(2, awaitSend(g));
		g.key(GameRun.FIRE);
		assertEquals(1, num(shop, "screen"));
		g.frames(20);
		assertEquals(100, g.mode());
		assertEquals(127, record("ugame_project7_map")[0]);
		g.key(GameRun.RSK);
		assertTrue(g.waitMode(4, 10));
		g.stop();
	}

	// Jobs: a message box saves; cljPay is read at start; Continue restores both stores.
	@Test
	public void savedGameContinuesAfterRestart() throws Exception {
		Field meHome = Config.class.getDeclaredField("meHome");
		meHome.setAccessible(true);
		Object oldHome = meHome.get(null);
		File home = Files.createTempDirectory("treasure-save").toFile();
		meHome.set(null, home);
		try {
			GameRun g = toVillage("file");
			Object screen = g.screen();
			Object world = g.world();
			assertEquals(1, send(g, g.get("canvas.game.treasureMenu"), 3, smsConnector(false)));
			// system menu row 5 asks whether to go back to the title; yes saves
			g.key(GameRun.LSK);
			assertTrue(g.waitMode(33, 10));
			g.keys(GameRun.UP, GameRun.UP, GameRun.FIRE);
			assertTrue(g.waitMode(127, 10));
			g.frames(10);
			GameRun.set(world, "gold", 4321);
			GameRun.call(world, "applyItemEffect", 0, (byte) 3, 7);
			GameRun.call(GameRun.get(screen, "itemMenu"), "setSkillLevel", (byte) 18, 4);
			((byte[][][]) GameRun.get(screen, "skillLevels"))[1][2][0] = 2;
			GameRun.set(GameRun.get(world, "player"), "level", 6);
			((boolean[][]) GameRun.get(screen, "unlocked"))[1][1] = true;
			GameRun.call(GameRun.get(screen, "quest"), "setState", true, false, (byte) 1, 2);
			((boolean[]) GameRun.get(screen, "achievements.achieved"))[5] = true;
			GameRun.set(world, "bestCombo", 17);
			g.key(GameRun.LSK);
			assertTrue(g.waitMode(4, 20));
			g.stop();

			g = GameRun.start("file");
			assertEquals(1, GameRun.num(GameRun.call(g.get("canvas.game.treasureMenu"), "isUnlocked", (byte) 3)));
			for (int i = 0; i < 30 && g.mode() != 4; i++) {
				g.key(GameRun.RSK);
			}
			g.keys(GameRun.RIGHT, GameRun.FIRE);
			assertTrue(g.waitMode(31, 60));
			screen = g.screen();
			world = g.world();
			assertEquals(127, GameRun.num(g.stat("GameWorld", "stageId")));
			assertEquals(4321, num(world, "gold"));
			assertEquals(7, GameRun.at(g.get("canvas.game.itemMenu.itemCounts"), 3));
			assertEquals(4, GameRun.num(GameRun.call(GameRun.get(screen, "itemMenu"), "getSkillLevel", (byte) 18)));
			assertEquals(2, ((byte[][][]) GameRun.get(screen, "skillLevels"))[1][2][0]);
			assertEquals(6, num(world, "player.level"));
			assertTrue(((boolean[][]) GameRun.get(screen, "unlocked"))[1][1]);
			assertEquals(1, num(screen, "quest.questIndex"));
			assertEquals(2, num(screen, "quest.progress"));
			assertTrue(((boolean[]) GameRun.get(screen, "achievements.achieved"))[5]);
			assertEquals(17, num(world, "bestCombo"));
			g.stop();
		} finally {
			meHome.set(null, oldHome);
			delete(home);
		}
	}

	// The shop's shortfall offers the money pack, once the full game is bought; RSK goes back.
	@Test
	public void shortfallInTheShopOffersTheMoneyPack() throws Exception {
		GameRun g = newGame("memory");
		Object screen = g.screen();
		Object shop = g.get("canvas.game.treasureMenu");
		GameRun.call(screen, "loadStage", (byte) 35);
		GameRun.set(screen, "betLocked", true);
		g.key(GameRun.FIRE);
		assertEquals(35, g.mode());
		assertEquals(1, send(g, shop, 3, smsConnector(false)));
		GameRun.set(screen, "betLocked", true);
		g.key(GameRun.FIRE);
		assertEquals(100, g.mode());
		assertEquals(1, num(shop, "screen"));
		assertEquals(1, num(shop, "selected"));
		g.key(GameRun.RSK);
		assertEquals(35, g.mode());
		g.stop();
	}

	// The send's three outcomes: only a sent SMS grants anything.
	@Test
	public void onlyASentSmsGrants() throws Exception {
		GameRun g = newGame("memory");
		Object shop = g.get("canvas.game.treasureMenu");
		int gold = GameRun.num(g.get("canvas.game.world.gold"));
		assertEquals(2, send(g, shop, 1, null));
		assertEquals(3, send(g, shop, 1, smsConnector(true)));
		assertEquals(gold, GameRun.num(g.get("canvas.game.world.gold")));
		assertEquals(0, paidCount());
		assertEquals(1, send(g, shop, 1, smsConnector(false)));
		assertEquals("sms://8576|MJC\n", sent.toString());
		assertEquals(gold + 80000, GameRun.num(g.get("canvas.game.world.gold")));
		assertEquals(1, paidCount());
		g.stop();
	}

	// The other packs' grants; an unlock is bought once.
	@Test
	public void eachPackGrantsItsEffect() throws Exception {
		GameRun g = newGame("memory");
		Object shop = g.get("canvas.game.treasureMenu");
		Object world = g.world();
		Object hero = GameRun.get(world, "player");
		int[] timers = ((int[]) g.get("canvas.game.itemMenu.timers")).clone();

		send(g, shop, 0, smsConnector(false));
		send(g, shop, 0, smsConnector(false));
		assertEquals(1, paidCount());
		send(g, shop, 3, smsConnector(false));
		assertEquals(1, GameRun.num(GameRun.call(shop, "isUnlocked", (byte) 0)));
		assertEquals(1, GameRun.num(GameRun.call(shop, "isUnlocked", (byte) 3)));
		assertFalse(GameRun.num(GameRun.call(shop, "isUnlocked", (byte) 4)) == 1);

		send(g, shop, 2, smsConnector(false));
		int[] now = (int[]) g.get("canvas.game.itemMenu.timers");
		for (int i = 0; i < 5; i++) {
			assertEquals("timer " + i, timers[i] + (i == 2 ? 0 : 3000), now[i], 5);
		}

		GameRun.set(hero, "health", 1);
		GameRun.set(hero, "mana", 0);
		send(g, shop, 4, smsConnector(false));
		assertEquals(num(hero, "maxHealth") + GameRun.num(GameRun.call(world, "getAttackBonus")), num(hero, "health"));
		assertEquals(num(hero, "maxMana") + GameRun.num(GameRun.call(world, "getBonusMaxMp")), num(hero, "mana"));
		assertEquals(4, paidCount());
		g.stop();
	}

	private static void delete(File f) {
		File[] inner = f.listFiles();
		if (inner != null) {
			for (File i : inner) {
				delete(i);
			}
		}
		f.delete();
	}
}
