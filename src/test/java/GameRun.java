import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the README does (MicroEmulator headless, the MIDlet's classes loaded by
 * MicroEmulator's own MIDlet class loader), sends it keys and reads its state by reflection.
 */
final class GameRun {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	final Object midlet;

	private GameRun(Object midlet) {
		this.midlet = midlet;
	}

	/** Starts the MIDlet on fresh in-memory record stores. */
	static GameRun start() {
		return start("memory");
	}

	static GameRun start(String rms) {
		Headless.main(new String[] {"--rms", rms, "--resizableDevice", "320", "240", "--appclasspath", System.getProperty("game.classes", "target/classes"), "_Project"});
		GameRun run = new GameRun(MIDletBridge.getCurrentMIDlet());
		run.frames(5);
		return run;
	}

	/** Presses and releases a key, then lets a few frames run. */
	void key(int code) {
		press(code);
		release(code);
		frames(3);
	}

	void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	void press(int code) {
		MIDletBridge.getMIDletAccess(midletObject()).getDisplayAccess().keyPressed(code);
	}

	void release(int code) {
		MIDletBridge.getMIDletAccess(midletObject()).getDisplayAccess().keyReleased(code);
	}

	private javax.microedition.midlet.MIDlet midletObject() {
		return (javax.microedition.midlet.MIDlet) midlet;
	}

	/** Waits about n frames of the game loop (10 a second). */
	void frames(int n) {
		sleep(110L * n);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The NPC the hero stands on, as GameWorld.getNpcIndex finds it, read from the fields. */
	private int npcAt() {
		Object hero = get("canvas.game.world.player");
		Object traps = get("canvas.game.world.npcs");
		for (int i = 0; i < Array.getLength(traps); i++) {
			Object t = Array.get(traps, i);
			if (num(get(hero, "screenX")) - num(get(hero, "boxLeft")) <= num(get(t, "screenX")) + num(get(t, "boxRight"))
					&& num(get(t, "screenX")) - num(get(t, "boxLeft")) <= num(get(hero, "screenX")) + num(get(hero, "boxRight"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * In the village, NPC 1 shoves a hero who steps on it while it stands idle back to where he
	 * came from (GameScreen.tick), so a walk across it passes only when it happens to be busy. A
	 * hero left of it who must go to x right of it is put just past it.
	 */
	void passNpc1(int x) {
		if (num(stat("GameWorld", "stageId")) != 127) {
			return;
		}
		Object hero = get("canvas.game.world.player");
		int npc1 = num(get(Array.get(get("canvas.game.world.npcs"), 1), "posX"));
		if (num(get(hero, "posX")) < npc1 && x > npc1 + 80) {
			set(hero, "posX", npc1 + 80);
			frames(2);
		}
	}

	/** Walks to the NPC and presses fire until its own dialogue opens; says if it did. */
	boolean talkTo(int npc) {
		Object target = Array.get(get("canvas.game.world.npcs"), npc);
		for (int tries = 0; tries < 8 && mode() != 36; tries++) {
			passNpc1(num(get(target, "posX")));
			if (npcAt() != npc) {
				int key = num(get(target, "posX")) > num(get("canvas.game.world.player.posX")) ? RIGHT : LEFT;
				press(key);
				for (int i = 0; i < 1000 && npcAt() != npc; i++) {
					sleep(20);
				}
				release(key);
				frames(1);
			}
			key(FIRE);
			if (mode() == 36 && num(call(world(), "getNpcIndex")) != npc) {
				// another NPC wandered in first: hear it out, leave its menu, try again
				for (int i = 0; i < 20 && mode() == 36; i++) {
					key(FIRE);
				}
				if (mode() != 31) {
					key(RSK);
				}
				waitMode(31, 10);
			}
		}
		return mode() == 36;
	}

	/** Waits until the game is in the given mode, at most the given seconds. */
	boolean waitMode(int mode, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			if (mode() == mode) {
				return true;
			}
			frames(1);
		}
		return false;
	}

	int mode() {
		return num(stat("GameWorld", "mode"));
	}

	Object screen() {
		return get("canvas.game");
	}

	Object world() {
		return get("canvas.game.world");
	}

	/** A dotted path of fields from the MIDlet, e.g. "canvas.game.world.stageId". */
	Object get(String path) {
		return get(midlet, path);
	}

	static Object get(Object from, String path) {
		Object o = from;
		for (String name : path.split("\\.")) {
			o = read(o.getClass(), o, name);
		}
		return o;
	}

	Object stat(String cls, String name) {
		return read(load(cls), null, name);
	}

	void setStat(String cls, String name, Object value) {
		write(load(cls), null, name, value);
	}

	static void set(Object target, String name, Object value) {
		write(target.getClass(), target, name, value);
	}

	/** Calls a method by name (the first with that name and argument count). */
	static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		Object self = target instanceof Class ? null : target;
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(self, args);
					} catch (Exception e) {
						throw new RuntimeException(name, e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name);
	}

	Class<?> load(String cls) {
		try {
			return midlet.getClass().getClassLoader().loadClass(cls);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object o) {
		return o instanceof Boolean ? (((Boolean) o) ? 1 : 0) : ((Number) o).intValue();
	}

	static int at(Object array, int i) {
		return num(Array.get(array, i));
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	private static Object read(Class<?> c, Object o, String name) {
		try {
			return field(c, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void write(Class<?> c, Object o, String name, Object value) {
		try {
			Field f = field(c, name);
			Class<?> t = f.getType();
			if (t == byte.class) {
				value = (byte) num(value);
			} else if (t == short.class) {
				value = (short) num(value);
			}
			f.set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends the MIDlet as its exit does. */
	void stop() {
		try {
			call(midlet, "exit");
		} catch (RuntimeException e) {
			// already ended
		}
		frames(2);
	}
}
