/*
 * Holds one stage's world: it loads the tile map, turns marker tiles into the player, monsters,
 * doors, pickups and items, and restores the saved character into the player actor. Each frame,
 * callers drive the camera, screen shake, enemy AI and hit resolution through its methods. Actors
 * live in fixed pools that are rebuilt per stage, and every spawn method reuses the first inactive
 * slot. A hit flows through tryHit, applyHit, dealDamage and applyReaction, with bonuses worked
 * out from skill levels, active items and achievements. Two record stores hold the character
 * (base) and the progress (map), and each is written and read field by field in one fixed order.
 * loadStats must fill the static stats table before levelUp or createSave run, and loadMap must
 * run before loadStage, because flags only exists after loadMap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class GameWorld {

	private GameScreen game;
	/**
	 * Current screen mode, shared by every instance and changed through setMode. isBusy,
	 * isMenuOpen and isInputEnabled read it, and levelUp, addGoldTotal and applyItemEffect skip
	 * their achievement checks in mode 32 or 35.
	 */
	public static byte mode;
	/**
	 * Mode to go back to. setMode stores the outgoing mode here on every change except a change to
	 * 127, which instead rewrites the value already stored.
	 */
	public byte returnMode;
	/**
	 * Mode that was current when mode 33 was entered. setMode copies it back into returnMode when
	 * 127 is entered while returnMode is 33.
	 */
	private byte savedMode;
	/**
	 * Number of monster marker tiles (29 to 52) counted in the first map pass of loadStage. It
	 * sizes monsters on the stages whose case uses it, so the second pass must meet exactly the
	 * same tiles or monsterIndex runs past the array.
	 */
	private int monsterCount;
	/**
	 * Pickup and door counts come from the same first pass (tiles 54, 57, 58, 59 and tiles 53, 56)
	 * and size pickups and doors.
	 */
	public int pickupCount;
	public int doorCount;
	public static int monsterLevel;
	public boolean isBossStage;
	/**
	 * Created by loadStage. toScreenX, toScreenY, focusCamera, isMapReady, spawnProjectile and
	 * updateCamera all read it, so they need a loaded stage.
	 */
	public static MapLoader map;
	/**
	 * Stage being played, read from the map record by loadMap and stored back by enterStage.
	 * Stages 126 and 127 take separate paths in loading, damage and input, and 15, 20, 25 and 30
	 * load as boss stages.
	 */
	public static byte stageId;
	public Actor player;
	/**
	 * Three skill actors. Each skill start copies the player's position into one of them,
	 * activates it and deactivates the player and the other two, so at most one of the four is
	 * active after a start.
	 */
	public Actor attackA;
	public Actor attackB;
	public Actor attackC;
	public Actor[] npcs;
	public Actor[] monsters;
	/**
	 * Pool of 10 actors shared by projectiles and short effects. Every spawn method takes the
	 * first inactive slot and returns. When all 10 are active the request is dropped without
	 * notice.
	 */
	public Actor[] bullets;
	public Actor levelUpSprite;
	/**
	 * Pool of 300 actors for particles, coins and sparks, filled in the same first-free way as
	 * bullets.
	 */
	public Actor[] effects;
	/**
	 * Created only for stage 127: one row of 40 actors placed 30 px apart.
	 */
	public Actor[][] towers;
	public Actor[] pickups;
	public Actor[] doors;
	/**
	 * Current shake offset. updateShake applies it to the map view on even half-steps and takes it
	 * back on odd ones, so it is zero between shakes.
	 */
	private static int scrollX;
	private static int scrollY;
	private static boolean shaking;
	/**
	 * Parameters of the running shake. scrollSteps holds twice the requested count because each
	 * step is a push followed by a return.
	 */
	private byte scrollDir;
	private int scrollDist;
	private int scrollSteps;
	private int scrollStep;
	private boolean scrollKeep;
	/**
	 * With 0 the camera pans toward targetX/targetY, with 1 it follows the player, and
	 * updateCamera leaves it still for any other value.
	 */
	private static byte cameraMode;
	/**
	 * Camera origin in world pixels. updateCamera changes it and then shifts the map view by the
	 * same delta, so the two move together.
	 */
	public static int cameraX;
	public static int cameraY;
	public static int targetX;
	public static int targetY;
	/**
	 * Largest number of pixels the camera moves per updateCamera call on each axis in mode 0, and
	 * horizontally while following in mode 1. resetCameraSteps restores 16.
	 */
	public static byte stepX;
	public static byte stepY;
	/**
	 * Horizontal step used in mode 1 while the player is past the right bound.
	 */
	private static byte edgeStepX;
	/**
	 * Experience inside the current level only. addXp levels up once it reaches level × 100 and
	 * keeps the remainder.
	 */
	private int xp = 0;
	private int gold = 0;
	public boolean leveledUp;
	public boolean ready;
	public int timer;
	private int skillPoints;
	public boolean goldChanged;
	public int goldTimer;
	/**
	 * Set by startCooldown to the level of entry 14 and lowered by tickCooldown. While it is above
	 * zero, checkHit lets no hit reach the player.
	 */
	private int cooldown;
	public boolean stunned;
	/**
	 * Counts grounded type 0 hits on the player while entry 14 has a level. The third one switches
	 * the player to state 33 and resets the count.
	 */
	public int strikeCount;
	public int comboHits;
	/**
	 * 20 slots of 8 ints for floating numbers. A slot is free while [0] is 0. dealDamage and
	 * showHealNumber fill [1] value, [2] x, [3] y, [4] and [5] critical flag (a heal writes 2 and
	 * 0), [6] lifetime and [7] drift, and set [0] to 3, 5 or 7.
	 */
	public int[][] floatingNumbers;
	/**
	 * Shield state: startShield sets the timer, and tickTimers counts it down and clears the flag
	 * when it reaches zero.
	 */
	private boolean shieldTimerActive;
	private int shieldTimer;
	/**
	 * Burn state, set for 3 ticks by spawnFlame and cleared by tickTimers in the same way.
	 */
	private boolean burning;
	private boolean locked;
	private int burnTimer;
	/**
	 * Progress flags, created only by loadMap with the stored length. loadStage reads entries 0,
	 * 4, 5, 6 and 7, and spawnParticle reads entry 2, so loadMap must have run first.
	 */
	public boolean[] flags;
	public int bestCombo;
	public int killCount;
	public int itemsUsed;
	public int playTime;
	/**
	 * Shared handle for every record store access. Each load or save reopens it, and loadStage and
	 * loadMap set it back to null after closing.
	 */
	private static RecordStore saveStore;
	/**
	 * 28 rows of 24 columns filled by loadStats. applyStats reads row `type` for an actor, while
	 * levelUp and createSave read row 0 for the player.
	 */
	private static int[][] stats;

	static {
		// Static defaults: no shake offset, camera following the player, and 16 px camera steps.
		scrollX = 0;
		scrollY = 0;
		cameraMode = 1;
		stepX = 16;
		stepY = 16;
		edgeStepX = 16;
	}

	/**
	 * Only the floating number table is allocated here. The actor arrays come from loadStage and
	 * flags comes from loadMap, so both must run before any per-frame method.
	 */
	public GameWorld(GameScreen screen) {
		this.floatingNumbers = new int[20][8];
		this.game = screen;
	}

	/**
	 * Switches to nextMode and keeps track of where to return. Example: from 31, setMode(33)
	 * stores 31 in savedMode and returnMode. setMode(36) then stores 33 in returnMode.
	 * setMode(127) finds returnMode 33 and replaces it with savedMode, so returnMode is 31 again.
	 */
	public final void setMode(byte nextMode) {
		switch (nextMode) {
			// Entering 33 also keeps the outgoing mode in savedMode, then falls through to store
			// it in returnMode.
			case 33:
				savedMode = mode;
				// falls through
			default:
				returnMode = mode;
				break;
			// Entering 127 leaves the outgoing mode out of returnMode and rewrites what is there:
			// 30 or 127 become 31, and 33 becomes the mode that was current before 33.
			case 127:
				switch (returnMode) {
					case 30:
					case 127:
						returnMode = 31;
						break;
					case 33:
						returnMode = savedMode;
						break;
					default:
						break;
				}
				break;
		}
		mode = nextMode;
		// The check looks at returnMode after the update, so it fires whenever the outgoing or
		// rewritten return mode is 32.
		switch (returnMode) {
			case 32:
				game.achievements.tryUnlock((byte) 6);
				game.achievements.tryUnlock((byte) 8);
				break;
			default:
				break;
		}
		// Every mode change restarts the shared frame counter at 0.
		game.frameCount = 0;
	}

	/**
	 * Places an actor at x, y with the given kind, facing and active flag, resets its state and
	 * render mode to 0, and clears finished.
	 */
	private static void initActor(Actor actor, byte kind, byte state, int x, int y, byte palette, boolean flipped, boolean active) {
		actor.setKind(kind);
		actor.setState((byte) 0);
		actor.setFlipped(flipped);
		actor.setRenderMode((byte) 0);
		actor.setActive(active);
		actor.posX = x;
		actor.posY = y;
		actor.finished = false;
	}

	/**
	 * Builds the stage from scratch in a fixed order. First come a fresh map and pools, then a
	 * tile pass that counts monsters, doors and pickups, then stage-specific player and monster
	 * setup. A second tile pass places everything, the camera snaps to the player, and the base
	 * save is read into the player. flags must already exist, and the second pass must meet the
	 * same marker tiles the first pass counted.
	 */
	public final void loadStage() {
		isBossStage = false;
		strikeCount = 0;
		// A new MapLoader is built on every call. Its view is reset to 0,0 and sized to the design
		// resolution before loadMap(stageId) reads the stage's tiles.
		map = new MapLoader("map_city.sce", "map_cun_01");
		map.setViewPosition(0, 0);
		map.setViewSize(GameView.designWidth, GameView.designHeight);
		map.loadMap(stageId);
		// The bullet and effect pools are rebuilt as inactive actors on every load, so nothing in
		// flight on the previous stage survives.
		bullets = new Actor[10];

		for (int i = 0; i < this.bullets.length; i++) {
			this.bullets[i] = new Actor();
			initActor(this.bullets[i], (byte) 50, (byte) 0, 0, 0, (byte) 0, false, false);
		}

		this.effects = new Actor[300];

		for (int i = 0; i < this.effects.length; i++) {
			this.effects[i] = new Actor();
			initActor(this.effects[i], (byte) 49, (byte) 0, 0, 0, (byte) 0, false, false);
		}

		// The skill actors and the level-up sprite start inactive. The skill methods and
		// showLevelUpSprite activate them.
		this.attackA = new Actor();
		initActor(this.attackA, (byte) 1, (byte) 0, 0, 0, (byte) 0, false, false);
		this.attackB = new Actor();
		initActor(this.attackB, (byte) 2, (byte) 0, 0, 0, (byte) 0, false, false);
		this.attackC = new Actor();
		initActor(this.attackC, (byte) 3, (byte) 0, 0, 0, (byte) 0, false, false);
		this.levelUpSprite = new Actor();
		initActor(this.levelUpSprite, (byte) 43, (byte) 0, 0, 0, (byte) 0, false, false);

		// Write positions for the second pass. monsterIndex stays 0 except on stage 126, where
		// slot 0 holds the boss and map monsters start at 1.
		int monsterIndex = 0;
		this.monsterCount = 0;
		this.pickupCount = 0;
		int pickupIndex = 0;
		this.doorCount = 0;
		int doorIndex = 0;

		// First pass, counting only: each of tiles 29 to 52 is one monster, 53 and 56 are doors,
		// and 54, 57, 58 and 59 are pickups. These cases must match the placing cases of the
		// second pass one for one.
		for (int i = 0; i < map.getRows(); i++) {
			for (int ix = 0; ix < map.getColumns(); ix++) {
				switch (map.getTile(ix, i)) {
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
						this.monsterCount++;
						break;
					case 53:
						this.doorCount++;
						break;
					case 54:
						this.pickupCount++;
						break;
					case 56:
						this.doorCount++;
						break;
					case 57:
						this.pickupCount++;
						break;
					case 58:
						this.pickupCount++;
						break;
					case 59:
						this.pickupCount++;
						break;
					default:
						break;
				}
			}
		}

		// Arrays are only replaced when the count is positive. With no such tiles, the field keeps
		// what it held before, which is null on the first load.
		if (this.pickupCount > 0) {
			this.pickups = new Actor[this.pickupCount];

			for (int i = 0; i < this.pickups.length; i++) {
				this.pickups[i] = new Actor();
			}
		}

		if (this.doorCount > 0) {
			this.doors = new Actor[this.doorCount];

			for (int i = 0; i < this.doors.length; i++) {
				this.doors[i] = new Actor();
			}
		}

		// Creates the player for each stage. Ordinary stages size monsters by monsterCount and
		// start the player at 40, 272 until a tile 1 moves it. Any stage not listed creates no
		// player.
		switch (stageId) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 272, (byte) 0, false, true);
				this.monsters = new Actor[this.monsterCount];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}
				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 21:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 272, (byte) 0, false, true);
				this.monsters = new Actor[this.monsterCount];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}
				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 15:
				// Boss stages 15, 20, 25 and 30 use a fixed 10-slot monsters array with the boss
				// in slot 0. The intro cutscene plays unless the stage's flag is set; otherwise
				// the boss is made non-dormant at once.
				isBossStage = true;
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 720, 208, (byte) 0, false, true);
				this.monsters = new Actor[10];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				initActor(this.monsters[0], (byte) 24, (byte) 0, 480, 240, (byte) 0, true, true);
				game.loadSprite("/sprite/ani_r_f.sprite");
				if (!this.flags[4]) {
					game.cutscene.setStage(stageId);
					game.cutscene.show(true, 0);
				} else {
					this.monsters[0].dormant = false;
				}
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 272, (byte) 0, false, true);
				this.monsters = new Actor[this.monsterCount];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}
				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 20:
				isBossStage = true;
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 720, 208, (byte) 0, false, true);
				this.monsters = new Actor[10];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				// This boss starts centred horizontally at map.getPixelWidth() / 2, so a 1600 px
				// wide map puts it at x 800.
				initActor(this.monsters[0], (byte) 25, (byte) 0, map.getPixelWidth() / 2, 262, (byte) 0, true, true);
				if (!this.flags[6]) {
					game.cutscene.setStage(stageId);
					game.cutscene.show(true, 0);
				} else {
					this.monsters[0].dormant = false;
				}

				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 22:
			case 23:
			case 24:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 272, (byte) 0, false, true);
				this.monsters = new Actor[this.monsterCount];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 25:
				isBossStage = true;
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 720, 208, (byte) 0, false, true);
				this.monsters = new Actor[10];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				initActor(this.monsters[0], (byte) 14, (byte) 0, map.getPixelWidth() / 2, 208, (byte) 0, true, true);
				game.loadSprite("/sprite/ani_r_f.sprite");
				if (!this.flags[7]) {
					game.cutscene.setStage(stageId);
					game.cutscene.show(true, 0);
				} else {
					this.monsters[0].dormant = false;
				}
				break;
			case 26:
			case 27:
			case 28:
			case 29:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 272, (byte) 0, false, true);
				this.monsters = new Actor[this.monsterCount];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			case 30:
				isBossStage = true;
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 720, 208, (byte) 0, false, true);
				this.monsters = new Actor[10];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				initActor(this.monsters[0], (byte) 24, (byte) 0, 416, 272, (byte) 0, true, true);
				game.loadSprite("/sprite/ani_r_f.sprite");
				if (!this.flags[5]) {
					game.cutscene.setStage(stageId);
					game.cutscene.show(true, 0);
				} else {
					this.monsters[0].dormant = false;
				}
				break;
			// Stage 126 has a kind 14 boss with 20000 health in slot 0, one kind 38 bullet, and a
			// cutscene that always plays. Later, dealDamage does not lower health on this stage,
			// and applyStats gives no per-level health growth here.
			case 126:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 278, (byte) 0, false, true);
				this.monsters = new Actor[10];

				for (int i = 0; i < this.monsters.length; i++) {
					this.monsters[i] = new Actor();
				}

				initActor(this.monsters[0], (byte) 14, (byte) 0, 220, 208, (byte) 0, true, true);
				this.monsters[0].maxHealth = 20000;
				this.monsters[0].health = 20000;
				monsterIndex = 1;

				// The pool was just rebuilt, so the first inactive bullet is slot 0. It becomes a
				// kind 38 actor at 200, 208.
				for (int i = 0; i < this.bullets.length; i++) {
					if (!this.bullets[i].isActive()) {
						this.bullets[i].setKind((byte) 38);
						this.bullets[i].setState((byte) 0);
						this.bullets[i].stepCount = 0;
						this.bullets[i].stateTicks = 0;
						this.bullets[i].posX = 200;
						this.bullets[i].posY = 208;
						this.bullets[i].setFlipped(false);
						this.bullets[i].resetAnimation();
						this.bullets[i].setActive(true);
						break;
					}
				}

				game.cutscene.setStage(stageId);
				game.cutscene.show(true, 0);
				game.loadSprite("/sprite/ani_r_f.sprite");
				break;
			// Stage 127 has five NPCs at fixed positions and a row of towers, and it loads a
			// different sprite file. No monsters array is built in this case.
			case 127:
				this.player = new Actor();
				initActor(this.player, (byte) 0, (byte) 0, 40, 278, (byte) 0, false, true);
				this.npcs = new Actor[5];

				for (int i = 0; i < this.npcs.length; i++) {
					this.npcs[i] = new Actor();
				}

				initActor(this.npcs[0], (byte) 31, (byte) 0, 799, 270, (byte) 0, false, true);
				initActor(this.npcs[1], (byte) 32, (byte) 0, 337, 270, (byte) 0, false, true);
				initActor(this.npcs[2], (byte) 33, (byte) 0, 482, 270, (byte) 0, true, true);
				initActor(this.npcs[3], (byte) 34, (byte) 0, 603, 270, (byte) 0, false, true);
				initActor(this.npcs[4], (byte) 35, (byte) 0, 730, 270, (byte) 0, false, true);
				this.towers = new Actor[1][40];

				for (int i = 0; i < this.towers[0].length; i++) {
					this.towers[0][i] = new Actor();
					initActor(this.towers[0][i], (byte) 42, (byte) 0, i * 30, 300, (byte) 0, false, true);
					// Each tower gets its own starting stepCount from GameUtil.nextRandom(5).
					this.towers[0][i].stepCount = GameUtil.nextRandom(5);
				}

				game.cutscene.setStage(stageId);
				game.loadSprite("/sprite/ani_r_t.sprite");
				break;
			default:
				break;
		}

		// Second pass: places everything on the marker tiles. Tile coordinates become pixels by
		// shifting left 4 (×16).
		for (int i = 0; i < map.getRows(); i++) {
			for (int ix = 0; ix < map.getColumns(); ix++) {
				switch (map.getTile(ix, i)) {
					case 1:
						// Tile 1 sets the player start at the tile's horizontal centre and its top
						// edge. Tile (3, 17) gives posX 56 and posY 272.
						this.player.posX = (ix << 4) + 8;
						this.player.posY = i << 4;

						// Lowers the actor one pixel at a time, at most 16 pixels (one tile),
						// until isOnGround reports contact.
						for (int step = 0; step < 16; step++) {
							if (!this.player.isOnGround()) {
								this.player.posY++;
							}
						}
						break;
					case 3:
						// Tiles 3 to 26 spawn items at the tile centre. Tiles 3 to 18 map to ids 0
						// to 15 and tiles 19 to 26 to ids 17 to 24, so no tile spawns id 16.
						game.itemMenu.spawnItem((byte) 0, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 4:
						game.itemMenu.spawnItem((byte) 1, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 5:
						game.itemMenu.spawnItem((byte) 2, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 6:
						game.itemMenu.spawnItem((byte) 3, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 7:
						game.itemMenu.spawnItem((byte) 4, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 8:
						game.itemMenu.spawnItem((byte) 5, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 9:
						game.itemMenu.spawnItem((byte) 6, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 10:
						game.itemMenu.spawnItem((byte) 7, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 11:
						game.itemMenu.spawnItem((byte) 8, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 12:
						game.itemMenu.spawnItem((byte) 9, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 13:
						game.itemMenu.spawnItem((byte) 10, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 14:
						game.itemMenu.spawnItem((byte) 11, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 15:
						game.itemMenu.spawnItem((byte) 12, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 16:
						game.itemMenu.spawnItem((byte) 13, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 17:
						game.itemMenu.spawnItem((byte) 14, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 18:
						game.itemMenu.spawnItem((byte) 15, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 19:
						game.itemMenu.spawnItem((byte) 17, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 20:
						game.itemMenu.spawnItem((byte) 18, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 21:
						game.itemMenu.spawnItem((byte) 19, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 22:
						game.itemMenu.spawnItem((byte) 20, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 23:
						game.itemMenu.spawnItem((byte) 21, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 24:
						game.itemMenu.spawnItem((byte) 22, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 25:
						game.itemMenu.spawnItem((byte) 23, (ix << 4) + 8, (i << 4) + 8);
						break;
					case 26:
						game.itemMenu.spawnItem((byte) 24, (ix << 4) + 8, (i << 4) + 8);
						break;
					// Tile 28 spawns item 25 only while the current quest is a collect quest.
					case 28:
						if (game.quest.isCollectQuest()) {
							game.itemMenu.spawnItem((byte) 25, (ix << 4) + 8, (i << 4) + 8);
						}
						break;
					case 29:
						// Each monster tile gives the next slot its own kind, places it at the
						// tile's centre and top edge, facing flipped, drops it to the ground, and
						// advances monsterIndex.
						initActor(this.monsters[monsterIndex], (byte) 11, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 30:
						initActor(this.monsters[monsterIndex], (byte) 12, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 31:
						initActor(this.monsters[monsterIndex], (byte) 13, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 32:
						initActor(this.monsters[monsterIndex], (byte) 15, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 33:
						initActor(this.monsters[monsterIndex], (byte) 16, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 34:
						initActor(this.monsters[monsterIndex], (byte) 17, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 35:
						initActor(this.monsters[monsterIndex], (byte) 18, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 36:
						initActor(this.monsters[monsterIndex], (byte) 57, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 37:
						initActor(this.monsters[monsterIndex], (byte) 58, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 38:
						initActor(this.monsters[monsterIndex], (byte) 20, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 39:
						initActor(this.monsters[monsterIndex], (byte) 61, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 40:
						initActor(this.monsters[monsterIndex], (byte) 62, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 41:
						initActor(this.monsters[monsterIndex], (byte) 19, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 42:
						initActor(this.monsters[monsterIndex], (byte) 59, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 43:
						initActor(this.monsters[monsterIndex], (byte) 60, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 44:
						initActor(this.monsters[monsterIndex], (byte) 21, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 45:
						initActor(this.monsters[monsterIndex], (byte) 63, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 46:
						initActor(this.monsters[monsterIndex], (byte) 64, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 47:
						initActor(this.monsters[monsterIndex], (byte) 23, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 48:
						initActor(this.monsters[monsterIndex], (byte) 67, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 49:
						initActor(this.monsters[monsterIndex], (byte) 68, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 50:
						initActor(this.monsters[monsterIndex], (byte) 22, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 51:
						initActor(this.monsters[monsterIndex], (byte) 65, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 52:
						initActor(this.monsters[monsterIndex], (byte) 66, (byte) 0, (ix << 4) + 8, i << 4, (byte) 0, true, true);

						for (int step = 0; step < 16; step++) {
							if (!this.monsters[monsterIndex].isOnGround()) {
								this.monsters[monsterIndex].posY++;
							}
						}

						monsterIndex++;
						break;
					case 53:
						// Door and pickup actors sit at the tile's top-left corner and are not
						// dropped to the ground.
						initActor(this.doors[doorIndex], (byte) 54, (byte) 0, ix << 4, i << 4, (byte) 0, false, true);
						doorIndex++;
						break;
					case 54:
						initActor(this.pickups[pickupIndex], (byte) 55, (byte) 0, ix << 4, i << 4, (byte) 0, false, true);
						pickupIndex++;
						break;
					case 56:
						initActor(this.doors[doorIndex], (byte) 53, (byte) 0, ix << 4, i << 4, (byte) 0, true, true);
						doorIndex++;
						break;
					case 57:
						initActor(this.pickups[pickupIndex], (byte) 51, (byte) 0, ix << 4, i << 4, (byte) 0, false, true);
						pickupIndex++;
						break;
					case 58:
						initActor(this.pickups[pickupIndex], (byte) 52, (byte) 0, ix << 4, i << 4, (byte) 0, false, true);
						pickupIndex++;
						break;
					case 59:
						initActor(this.pickups[pickupIndex], (byte) 69, (byte) 0, ix << 4, i << 4, (byte) 0, true, true);
						pickupIndex++;
						break;
					default:
						break;
				}
			}
		}

		// On stage 127 with flag 0 set, the player start from the map is replaced by a spot 40 px
		// right of the map centre.
		if (stageId == 127 && this.flags[0]) {
			this.player.posX = map.getPixelWidth() / 2 + 40;
			this.player.posY = 272;

			for (int step = 0; step < 16; step++) {
				if (!this.player.isOnGround()) {
					this.player.posY++;
				}
			}
		}

		// Centres the player horizontally and keeps them 48 px below the vertical centre, then
		// clamps to the player's bounds. With a 240 px wide view and posX 56, targetX is -64
		// before clamping to boundLeft.
		targetX = this.player.posX - GameView.designWidth / 2;
		if (targetX < this.player.boundLeft) {
			targetX = this.player.boundLeft;
		}

		if (targetX > this.player.boundRight - GameView.designWidth) {
			targetX = this.player.boundRight - GameView.designWidth;
		}

		if ((targetY = this.player.posY - GameView.designHeight / 2 - 48) < player.boundTop) {
			targetY = player.boundTop;
		}

		if (targetY > player.boundBottom - GameView.designHeight) {
			targetY = player.boundBottom - GameView.designHeight;
		}

		// When the map view is already above the top and the target is negative too, the vertical
		// target keeps the current cameraY.
		if (map.getViewY() < 0 && targetY < 0) {
			targetY = cameraY;
		}

		// Sets the camera directly to the target instead of panning, then moves the map view
		// there.
		cameraMode = 1;
		cameraX = targetX;
		cameraY = targetY;
		map.setViewPosition(cameraX, cameraY);

		// Restores the character from the base record. The read order must match saveBase and
		// createSave exactly. Any read error stops the restore with the fields read so far already
		// applied.
		if ((saveStore = openStore("ugame_project7_base")) != null) {
			try {
				byte[] savedata = saveStore.getRecord(1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(savedata));
				this.game.leftQuickItem = dataInputStream.readByte();
				this.game.rightQuickItem = dataInputStream.readByte();
				this.game.autoUseItem = dataInputStream.readByte();
				this.game.activeTab = dataInputStream.readByte();
				this.game.activeTitle = dataInputStream.readByte();
				this.gold = dataInputStream.readInt();
				int count;
				// A stored count of zero or less gives an empty array, so ownedItems is never left
				// null here.
				if ((count = dataInputStream.readInt()) > 0) {
					this.game.ownedItems = new byte[count];

					for (int i = 0; i < this.game.ownedItems.length; i++) {
						this.game.ownedItems[i] = dataInputStream.readByte();
					}
				} else {
					this.game.ownedItems = new byte[0];
				}

				// 26 item counts, then timers for item ids 6 to 10.
				for (int i = 0; i < 26; i++) {
					this.game.itemMenu.setItemCount(i, dataInputStream.readInt());
				}

				for (int i = 0; i < 5; i++) {
					this.game.itemMenu.setTimer((byte) (i + 6), dataInputStream.readInt());
				}

				if ((count = dataInputStream.readInt()) > 0) {
					this.game.ownedCards = new byte[count];

					for (int i = 0; i < this.game.ownedCards.length; i++) {
						this.game.ownedCards[i] = dataInputStream.readByte();
					}
				} else {
					this.game.ownedCards = new byte[0];
				}

				// Level, xp and enabled flag for skill ids 17 to 24, in three separate runs of 8.
				for (int i = 0; i < 8; i++) {
					this.game.itemMenu.setSkillLevel((byte) (i + 17), dataInputStream.readInt());
				}

				for (int i = 0; i < 8; i++) {
					this.game.itemMenu.setSkillXp((byte) (i + 17), dataInputStream.readInt());
				}

				for (int i = 0; i < 8; i++) {
					this.game.itemMenu.setEnabled((byte) (i + 17), dataInputStream.readBoolean());
				}

				this.skillPoints = dataInputStream.readInt();

				// Skill tree bytes in three groups of 6, 5 and 6 entries, written by the save
				// methods in the same grouping.
				for (int i = 0; i < 3; i++) {
					switch (i) {
						case 0:
							for (int j = 0; j < 6; j++) {
								this.game.skillLevels[0][j][0] = dataInputStream.readByte();
							}
							break;
						case 1:
							for (int j = 0; j < 5; j++) {
								this.game.skillLevels[1][j][0] = dataInputStream.readByte();
							}
							break;
						default:
							for (int j = 0; j < 6; j++) {
								this.game.skillLevels[2][j][0] = dataInputStream.readByte();
							}
							break;
					}
				}

				// Level is set before xp and the stats, then the eleven player values in the order
				// saveBase writes them.
				this.setLevel(dataInputStream.readInt());
				this.xp = dataInputStream.readInt();
				this.setHp(dataInputStream.readInt());
				this.player.maxHealth = dataInputStream.readInt();
				this.setMp(dataInputStream.readInt());
				this.player.maxMana = dataInputStream.readInt();
				this.player.attack = dataInputStream.readInt();
				this.player.defense = dataInputStream.readInt();
				this.player.critical = dataInputStream.readInt();
				this.player.evasion = dataInputStream.readInt();
				this.player.luck = dataInputStream.readInt();
			} catch (Exception ignored) {}
			// The store is closed even after a failed read, and errors from closing are ignored.
			try { saveStore.closeRecordStore(); } catch (Exception ignored) {}
		}

		saveStore = null;
		// addXp(0) levels up if the restored xp already meets the threshold, or if the level is 0.
		// addGoldTotal(0) sets goldChanged and resets goldTimer without changing gold.
		this.addXp(0);
		this.addGoldTotal(0);
	}

	/**
	 * World to screen by subtracting the map view origin: x 300 with the view at 200 draws at 100.
	 */
	public static int toScreenX(int x) {
		return x - map.getViewX();
	}

	public static int toScreenY(int y) {
		return y - map.getViewY();
	}

	/**
	 * Vibrates for 200 ms through the MIDlet's Display when the game's vibration setting is on.
	 */
	private void vibrate(int time) {
		if (this.game.vibrationOn) {
			Display.getDisplay(_Project.instance).vibrate(200);
		}
	}

	/**
	 * A new shake is ignored while one is running. steps is doubled because each step is a push
	 * and a return, so 3 steps run 6 half-steps.
	 */
	public final void startShake(byte dir, int dist, int steps, boolean keep) {
		if (!GameWorld.shaking) {
			this.scrollDir = dir;
			this.scrollDist = dist;
			this.scrollSteps = steps << 1;
			this.scrollStep = 0;
			this.scrollKeep = keep;
			GameWorld.shaking = true;
		}
	}

	/**
	 * Advances the shake by one half-step per call until the last one, then either restarts it
	 * with half the distance or ends it.
	 */
	public final void updateShake() {
		if (GameWorld.shaking) {
			if (this.scrollStep < this.scrollSteps) {
				// Even half-steps move the offset by scrollDist in scrollDir and shift the map
				// view by the negated offset.
				if (this.scrollStep % 2 == 0) {
					switch (this.scrollDir) {
						case 0:
							GameWorld.scrollY -= this.scrollDist;
							break;
						case 1:
							GameWorld.scrollY += this.scrollDist;
							break;
						case 2:
							GameWorld.scrollX -= this.scrollDist;
							break;
						case 3:
							GameWorld.scrollX += this.scrollDist;
							break;
						default:
							break;
					}

					map.scrollBy(-GameWorld.scrollX, -GameWorld.scrollY);
				} else {
					map.scrollBy(GameWorld.scrollX, GameWorld.scrollY);
					GameWorld.scrollX = 0;
					GameWorld.scrollY = 0;
				}
			}

			// With keep, the restart passes scrollSteps / 2, which startShake doubles back, so the
			// half-step count stays and only the distance halves. A shake of 8 over 3 steps runs 6
			// half-steps at 8, 4, 2 and 1, then stops because 1 is not above 1.
			if (this.scrollStep == this.scrollSteps - 1) {
				if (this.scrollDist > 1 && this.scrollSteps > 1 && this.scrollKeep) {
					// restart with half the distance; the flag must be clear for the restart to take effect
					GameWorld.shaking = false;
					this.startShake(this.scrollDir, this.scrollDist / 2, this.scrollSteps / 2, this.scrollKeep);
					return;
				}
				// Ending clears the offset and distance so the next startShake begins from rest.
				GameWorld.scrollX = 0;
				GameWorld.scrollY = 0;
				this.scrollDist = 0;
				GameWorld.shaking = false;
				return;
			}
			this.scrollStep++;
		}
	}

	public static void setCameraMode(byte newMode) {
		cameraMode = newMode;
	}

	public static void resetCameraSteps() {
		stepX = 16;
		stepY = 16;
	}

	/**
	 * Switches to mode 0, so updateCamera pans toward this point by at most stepX and stepY pixels
	 * per call.
	 */
	public static void setCameraTarget(int x, int y) {
		targetX = x;
		targetY = y;
		cameraMode = 0;
	}

	/**
	 * Same framing as the initial camera in loadStage, but for any actor and using that actor's
	 * bounds. It only sets the target and mode 0, and the panning happens in updateCamera.
	 */
	public static void focusCamera(Actor target) {
		targetX = target.posX - GameView.designWidth / 2;
		if (targetX < target.boundLeft) {
			targetX = target.boundLeft;
		}

		if (targetX > target.boundRight - GameView.designWidth) {
			targetX = target.boundRight - GameView.designWidth;
		}

		targetY = target.posY - GameView.designHeight / 2 - 48;
		if (targetY < target.boundTop) {
			targetY = target.boundTop;
		}

		if (targetY > target.boundBottom - GameView.designHeight) {
			targetY = target.boundBottom - GameView.designHeight;
		}

		// Keeps the current cameraY when the view is above the top and the target would also be
		// negative.
		if (map.getViewY() < 0 && targetY < 0) {
			targetY = cameraY;
		}

		cameraMode = 0;
	}

	/**
	 * Moves the camera once per frame according to cameraMode, then shifts the map view by the
	 * distance moved.
	 */
	public final void updateCamera() {
		switch (cameraMode) {
			// Mode 0 moves each axis one pixel at a time, up to stepX or stepY pixels, and never
			// past the target. From 100 toward 130 with stepX 16, it reaches 116 and then 130.
			case 0: {
				int oldX = cameraX;
				int oldY = cameraY;
				if (cameraX != targetX) {
					if (cameraX < targetX) {
						for (int i = 0; i < stepX; i++) {
							if (cameraX + 1 <= targetX) {
								cameraX++;
							}
						}
					} else {
						for (int i = 0; i < stepX; i++) {
							if (cameraX - 1 >= targetX) {
								cameraX--;
							}
						}
					}
				}

				if (cameraY != targetY) {
					if (cameraY < targetY) {
						for (int i = 0; i < stepY; i++) {
							if (cameraY + 1 <= targetY) {
								cameraY++;
							}
						}
					} else {
						for (int i = 0; i < stepY; i++) {
							if (cameraY - 1 >= targetY) {
								cameraY--;
							}
						}
					}
				}

				// The map view moves by the change in camera position, not to an absolute spot, so
				// an offset applied to the view (such as a shake) is carried along.
				map.scrollBy(cameraX - oldX, cameraY - oldY);
				return;
			}
			// Mode 1 follows the player: it eases horizontally and jumps vertically.
			case 1: {
				int oldX = cameraX;
				int oldY = cameraY;
				// While the centred position lies inside the bounds, the camera walks toward it
				// one pixel per iteration, up to stepX pixels, and snaps onto it when within 1.
				if (this.player.posX - GameView.designWidth / 2 >= this.player.boundLeft && this.player.posX - GameView.designWidth / 2 <= this.player.boundRight - GameView.designWidth) {
					for (int i = 0; i < stepX; i++) {
						if (cameraX + 1 >= this.player.posX - GameView.designWidth / 2 && cameraX - 1 <= this.player.posX - GameView.designWidth / 2) {
							cameraX = this.player.posX - GameView.designWidth / 2;
						} else {
							if (cameraX + 1 < this.player.posX - GameView.designWidth / 2) {
								cameraX++;
							}

							if (cameraX - 1 > this.player.posX - GameView.designWidth / 2) {
								cameraX--;
							}
						}
					}
				} else {
					// Past the left bound, the camera moves one pixel per iteration toward
					// boundLeft, up to stepX pixels per call, and settles on it.
					if (this.player.posX - GameView.designWidth / 2 < this.player.boundLeft) {
						for (int i = 0; i < stepX; i++) {
							if (cameraX < this.player.boundLeft) {
								if (cameraX + 1 < this.player.boundLeft) {
									cameraX++;
								} else {
									cameraX = this.player.boundLeft;
								}
							} else {
								if (cameraX > this.player.boundLeft) {
									if (cameraX - 1 > this.player.posX - GameView.designWidth / 2 && --cameraX < this.player.boundLeft) {
										cameraX = this.player.boundLeft;
									}

									if (cameraX - 1 <= this.player.boundLeft || cameraX + 1 >= this.player.boundLeft) {
										continue;
									}
								}

								cameraX = this.player.boundLeft;
							}
						}
					}

					// Past the right bound, a camera beyond the limit steps back by edgeStepX and
					// clamps. A camera short of the limit is set straight to boundRight −
					// designWidth whenever cameraX + edgeStepX is still below boundRight.
					if (this.player.posX - GameView.designWidth / 2 > this.player.boundRight - GameView.designWidth) {
						if (cameraX > this.player.boundRight - GameView.designWidth) {
							if (cameraX - edgeStepX > this.player.boundRight - GameView.designWidth) {
								cameraX -= edgeStepX;
							} else {
								cameraX = this.player.boundRight - GameView.designWidth;
							}
						} else if (cameraX < this.player.boundRight - GameView.designWidth) {
							if (cameraX + edgeStepX < this.player.posX - GameView.designWidth / 2 && (cameraX += edgeStepX) > this.player.boundRight) {
								cameraX = this.player.boundRight - GameView.designWidth;
							}

							if (cameraX + edgeStepX < this.player.boundRight) {
								cameraX = this.player.boundRight - GameView.designWidth;
							}
						} else {
							cameraX = this.player.boundRight - GameView.designWidth;
						}
					}
				}

				// Vertically there is no easing: inside the bounds the camera takes the framed
				// position at once.
				if (this.player.posY - GameView.designHeight / 2 - 48 >= this.player.boundTop && this.player.posY - GameView.designHeight / 2 - 48 <= this.player.boundBottom - GameView.designHeight) {
					cameraY = this.player.posY - GameView.designHeight / 2 - 48;
				} else {
					if (this.player.posY - GameView.designHeight / 2 - 48 < this.player.boundTop && map.getRows() << 4 > GameView.designHeight) {
						cameraY = this.player.boundTop;
					} else {
						// A map shorter than the view is centred with a negative origin. A 320 px
						// high view over 15 rows (240 px) gives cameraY −40.
						cameraY = -(GameView.designHeight - (map.getRows() << 4)) / 2;
					}

					// Past the bottom of a map taller than the view, the camera takes boundBottom
					// − designHeight, floored at 0.
					if (this.player.posY - GameView.designHeight / 2 - 48 > this.player.boundBottom - GameView.designHeight && map.getRows() << 4 > GameView.designHeight && (cameraY = this.player.boundBottom - GameView.designHeight) < 0) {
						cameraY = 0;
					}
				}

				map.scrollBy(cameraX - oldX, cameraY - oldY);
				break;
			}
			default:
				break;
		}
	}

	public static boolean isMapReady() {
		return map.ready;
	}

	/**
	 * True when the tile under the player's foot point has value 2. posX 100 and posY 272 with 16
	 * px tiles test tile (6, 17). Stage 126 always answers false.
	 */
	public final boolean isPlayerOnTriggerTile() {
		if (stageId != 126 && this.player.posX / map.getTileWidth() >= 0 && this.player.posY / map.getTileHeight() >= 0 && map.getTile(this.player.posX / map.getTileWidth(), this.player.posY / map.getTileHeight()) == 2) {
			return true;
		} else {
			return false;
		}
	}

	public final int getLevel() {
		return this.player.level;
	}

	public final void setLevel(int level) {
		this.player.level = level;
	}

	public final int getMaxHp() {
		return this.player.maxHealth;
	}

	public final void setHp(int hp) {
		this.player.health = hp;
	}

	public final int getHp() {
		return this.player.health;
	}

	/**
	 * Despite its name, this returns extra maximum health: 60 per vitality level, 3 % of maxHealth
	 * per level of skill 24 when enabled, and 30, 1000 or 5000 for achievements 0, 10 and 11. With
	 * maxHealth 500 and skill 24 at level 2, the skill adds 30.
	 */
	public final int getAttackBonus() {
		int bonus = 0 + getVitalityHpBonus(0);
		if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 24)) {
			bonus += this.player.maxHealth * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 24) * 3) / 100;
		}

		if (this.game.achievements.isUnlocked(0) && Achievements.isEnabled(0)) {
			bonus += 30;
		}

		if (this.game.achievements.isUnlocked(10) && Achievements.isEnabled(10)) {
			bonus += 1000;
		}

		if (this.game.achievements.isUnlocked(11) && Achievements.isEnabled(11)) {
			bonus += 5000;
		}

		return bonus;
	}

	/**
	 * Health is capped at maxHealth plus getAttackBonus(). With a cap of 560, health 550 plus 20
	 * gives 560. A negative amount only subtracts and has no lower floor here.
	 */
	public final void addHp(int amount) {
		if (this.player.health + amount <= this.player.maxHealth + getAttackBonus()) {
			this.player.health += amount;
		} else {
			this.player.health = this.player.maxHealth + getAttackBonus();
		}
	}

	/**
	 * Raising the maximum also raises current health by the same amount, so the missing health
	 * stays the same.
	 */
	public final void addMaxHp(int amount) {
		this.player.maxHealth += amount;
		this.player.health += amount;
	}

	public final int getMaxMp() {
		return this.player.maxMana;
	}

	/**
	 * Extra maximum mana: 30 per vitality level, 2 % of maxMana per level of skill 23 when
	 * enabled, and 20, 600 or 3000 for achievements 0, 10 and 11.
	 */
	public final int getBonusMaxMp() {
		int bonus = 0 + getVitalityMpBonus(0);
		if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 23)) {
			bonus += this.player.maxMana * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 23) << 1) / 100;
		}

		if (this.game.achievements.isUnlocked(0) && Achievements.isEnabled(0)) {
			bonus += 20;
		}

		if (this.game.achievements.isUnlocked(10) && Achievements.isEnabled(10)) {
			bonus += 600;
		}

		if (this.game.achievements.isUnlocked(11) && Achievements.isEnabled(11)) {
			bonus += 3000;
		}

		return bonus;
	}

	public final void setMp(int mp) {
		this.player.mana = mp;
	}

	public final int getMp() {
		return this.player.mana;
	}

	/**
	 * Mana is capped at maxMana plus getBonusMaxMp(), the same way addHp caps health.
	 */
	public final void addMp(int amount) {
		if (this.player.mana + amount <= this.player.maxMana + getBonusMaxMp()) {
			this.player.mana += amount;
		} else {
			this.player.mana = this.player.maxMana + getBonusMaxMp();
		}
	}

	/**
	 * No floor: callers check hasMp first, so mana should not go negative through the skill
	 * methods.
	 */
	private void spendMp(int amount) {
		this.player.mana -= amount;
	}

	public final void addMaxMp(int amount) {
		this.player.maxMana += amount;
		this.player.mana += amount;
	}

	/**
	 * Carries overflow into the next level by recursion. At level 1 (300 needed) with 250 xp,
	 * adding 100 leaves 50 that is added again after addSkillLevel. The remainder is then tested
	 * against the threshold for whatever level getSkillLevel reports.
	 */
	public final void addSkillXp(byte skill, int amount) {
		if (getSkillXp(skill) + amount >= getSkillXpNeeded(skill)) {
			int rest = amount - (getSkillXpNeeded(skill) - getSkillXp(skill));
			this.game.itemMenu.setSlotMax(skill, 0);

			// This loop runs exactly once.
			for (int i = 0; i <= 0; i++) {
				this.game.itemMenu.addSkillLevel(skill);
			}

			this.addSkillXp(skill, rest);
			return;
		}
		this.game.itemMenu.addSkillXp(skill, amount);
	}

	/**
	 * 200 plus 100 per level: level 0 needs 200 and level 3 needs 500.
	 */
	public final int getSkillXpNeeded(byte skill) {
		return 200 + getSkillLevel(skill) * 100;
	}

	public final int getSkillLevel(byte skill) {
		return this.game.itemMenu.getSkillLevel(skill);
	}

	public final int getSkillXp(byte skill) {
		return this.game.itemMenu.getSkillXp(skill);
	}

	/**
	 * Needs level × 100 xp. Recursion carries the rest. At level 3 with 250 xp, adding 120 gives
	 * rest 70, a levelUp to 4, and then 70 stays below 400, so xp ends at 70.
	 */
	public final void addXp(int amount) {
		if (this.xp + amount >= this.player.level * 100) {
			int rest = amount - (this.player.level * 100 - this.xp);
			this.xp = 0;
			this.levelUp();
			this.addXp(rest);
			return;
		}
		this.xp += amount;
	}

	public final int getSkillPoints() {
		return this.skillPoints;
	}

	public final void addSkillPoint() {
		this.skillPoints++;
	}

	public final void removeSkillPoint() {
		this.skillPoints--;
	}

	/**
	 * Applies one level of growth from row 0 of stats: column 9 attack, column 11 defense on even
	 * levels, columns 5 and 7 maximum health and mana, then critical, evasion and luck every N
	 * levels. It also grants a skill point and sets leveledUp.
	 */
	public final void levelUp() {
		this.player.level++;
		addAttack(stats[0][9]);
		if (this.player.level % 2 == 0) {
			this.player.defense += stats[0][11];
		}
		addMaxHp(stats[0][5]);
		addMaxMp(stats[0][7]);
		// Health and mana are refilled after the maximums grow, so the refill includes this
		// level's gain and the current bonuses.
		setHp(this.player.maxHealth + getAttackBonus());
		setMp(this.player.maxMana + getBonusMaxMp());
		// Columns 14, 17 and 20 of row 0 are the level periods. They are used with % here without
		// the zero check applyStats makes, so they must be nonzero.
		if (this.player.level % stats[0][14] == 0) {
			addCritical(stats[0][13]);
		}

		if (this.player.level % stats[0][17] == 0) {
			this.player.evasion += stats[0][16];
		}

		if (this.player.level % stats[0][20] == 0) {
			this.player.luck += stats[0][19];
		}

		this.leveledUp = true;
		this.addSkillPoint();
		// The achievement attempt is skipped in mode 32.
		if (mode != 32) {
			this.game.achievements.tryUnlock((byte) 6);
		}
	}

	/**
	 * Keeps 90 % of gold and of the xp inside the current level, rounding down: 1234 gold becomes
	 * 1110 and 55 xp becomes 49.
	 */
	public final void applyDeathPenalty() {
		this.gold = this.gold * 90 / 100;
		this.xp = this.xp * 90 / 100;
	}

	public final int getXp() {
		return this.xp;
	}

	/**
	 * Total xp spent reaching the current level: the sum of j × 100 for j below the level, so
	 * level 4 gives 0 + 100 + 200 + 300 = 600. Current xp is not included.
	 */
	public final int getTotalXp() {
		int total = 0;

		for (int j = 0; j < this.player.level; j++) {
			total += j * 100;
		}

		return total;
	}

	public final int getGoldTotal() {
		return this.gold;
	}

	/**
	 * Besides adding, this sets goldChanged and resets goldTimer, and it tries achievement 7
	 * outside mode 35.
	 */
	public final void addGoldTotal(int amount) {
		this.gold += amount;
		this.goldChanged = true;
		this.goldTimer = 0;
		if (mode != 35) {
			this.game.achievements.tryUnlock((byte) 7);
		}
	}

	/**
	 * No floor: gold can go negative if a caller spends more than is held.
	 */
	public final void spendGoldTotal(int amount) {
		this.gold -= amount;
	}

	public final void addAttack(int amount) {
		this.player.attack += amount;
	}

	public final int getBaseAttack() {
		return this.player.attack;
	}

	/**
	 * Sums every attack bonus on top of the base attack. For base attack 100 with skill 21 at
	 * level 4 and achievement 8 unlocked and enabled, skill 21 adds 12 plus half of that, 6, for
	 * 18.
	 */
	public final int getBonusAttack() {
		int bonus = 0 + getAttackBonus(0) + getVitalityAttackBonus(0);
		// While item 6 is active, the base attack is added again, which doubles it.
		if (this.game.itemMenu.isItemActive((byte) 6)) {
			bonus += this.player.attack;
		}

		if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 19)) {
			bonus += _Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 19) * 6;
			if (this.game.achievements.isUnlocked(8) && Achievements.isEnabled(8)) {
				// Achievement 8 adds half of skill 19's flat bonus, for example 3 more at level 1.
				bonus += _Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 19) * 6 * 50 / 100;
			}
		}

		if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 21)) {
			bonus += this.player.attack * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 21) * 3) / 100;
			if (this.game.achievements.isUnlocked(8) && Achievements.isEnabled(8)) {
				bonus += this.player.attack * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 21) * 3) / 100 * 50 / 100;
			}
		}

		if (this.game.achievements.isUnlocked(3) && Achievements.isEnabled(3)) {
			bonus += this.player.attack / 2;
		}

		if (this.game.achievements.isUnlocked(10) && Achievements.isEnabled(10)) {
			bonus += 100;
		}

		if (this.game.achievements.isUnlocked(11) && Achievements.isEnabled(11)) {
			bonus += 500;
		}

		return bonus;
	}

	public final int getBaseDefense() {
		return this.player.defense;
	}

	/**
	 * Bonus defense from vitality, item 7, skills 20 and 21 and achievements. dealDamage adds it
	 * to the base and caps the sum at 75.
	 */
	public final int getBonusDefense() {
		int bonus = 0 + getVitalityDefenseBonus(0);
		if (this.game.itemMenu.isItemActive((byte) 7)) {
			bonus += 20;
		}

		if (this.game.itemMenu.isEnabled((byte) 20)) {
			bonus += this.player.defense * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 20) << 1) / 100;
			// For achievement 8 this method only asks isUnlocked and does not consult
			// Achievements.isEnabled. Skill 20 gives 2 % of defense per level: defense 40 at level
			// 3 adds 2.
			if (this.game.achievements.isUnlocked(8)) {
				bonus += this.player.defense * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 20) << 1) / 100 * 50 / 100;
			}
		}

		if (this.game.itemMenu.isEnabled((byte) 21)) {
			bonus += this.player.defense * _Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 21) / 100;
			if (this.game.achievements.isUnlocked(8)) {
				bonus += this.player.defense * _Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 21) / 100 * 50 / 100;
			}
		}

		if (this.game.achievements.isUnlocked(7) && Achievements.isEnabled(7)) {
			bonus += 5;
		}

		if (this.game.achievements.isUnlocked(10) && Achievements.isEnabled(10)) {
			bonus += 15;
		}

		if (this.game.achievements.isUnlocked(11) && Achievements.isEnabled(11)) {
			bonus += 75;
		}

		return bonus;
	}

	public final void addCritical(int amount) {
		this.player.critical += amount;
	}

	public final int getBaseCritical() {
		return this.player.critical;
	}

	/**
	 * Level of entry 10, plus 3, 30 or 100 for achievements 0, 10 and 11. dealDamage compares a
	 * roll below 100 against base plus this.
	 */
	public final int getBonusCritical() {
		int bonus = 0 + getCriticalBonus(0);
		if (this.game.achievements.isUnlocked(0) && Achievements.isEnabled(0)) {
			bonus += 3;
		}

		if (this.game.achievements.isUnlocked(10) && Achievements.isEnabled(10)) {
			bonus += 30;
		}

		if (this.game.achievements.isUnlocked(11) && Achievements.isEnabled(11)) {
			bonus += 100;
		}

		return bonus;
	}

	public final int getBaseEvasion() {
		return this.player.evasion;
	}

	/**
	 * Achievement 7 doubles base evasion, and in getBonusLuck achievement 5 doubles base luck.
	 */
	public final int getBonusEvasion() {
		int bonus = 0 + getEvasionBonus(0);
		if (_Project.instance.canvas.game.achievements.isUnlocked(7) && Achievements.isEnabled(7)) {
			bonus += this.player.evasion;
		}

		return bonus;
	}

	public final int getBaseLuck() {
		return this.player.luck;
	}

	public final int getBonusLuck() {
		int bonus = 0 + getLuckBonus(0);
		if (_Project.instance.canvas.game.achievements.isUnlocked(5) && Achievements.isEnabled(5)) {
			bonus += this.player.luck;
		}

		return bonus;
	}

	/**
	 * Mana cost grows 15 per level of entry 1. The power version costs three times as much: 45 and
	 * 135 at level 1.
	 */
	public final int getSkillACost() {
		return 30 + this.game.getLevel((byte) 1) * 15;
	}

	private int getSkillAPowerCost() {
		return getSkillACost() * 3;
	}

	/**
	 * Costs for the two variants of skill C. The air cost is twice the ground cost at every level.
	 */
	public final int getSkillCGroundCost() {
		return 20 + this.game.getLevel((byte) 4) * 10;
	}

	public final int getSkillCAirCost() {
		return 40 + this.game.getLevel((byte) 4) * 20;
	}

	public final int getSkillBCost() {
		return 30 + this.game.getLevel((byte) 7) * 15;
	}

	private int getSkillBPowerCost() {
		return getSkillBCost() * 3;
	}

	/**
	 * On failure this also sets GameScreen.manaWarningTicks to 10, which is why the skill methods
	 * check mana before tryStartSkill.
	 */
	private boolean hasMp(int cost) {
		if (cost <= this.player.mana) {
			return true;
		} else {
			GameScreen.manaWarningTicks = 10;
			return false;
		}
	}

	/**
	 * Damage percentages: skill C and skill B are 50 % plus 10 per level, and skill A is 50 % plus
	 * 20 per level. Skill C at level 2 hits for 70 % of total attack.
	 */
	public final int getSkillCDamage(int extra) {
		return 50 + (this.game.getLevel((byte) 4) + extra) * 10;
	}

	public final int getSkillADamage(int extra) {
		return 50 + (this.game.getLevel((byte) 1) + extra) * 20;
	}

	public final int getSkillBDamage(int extra) {
		return 50 + (this.game.getLevel((byte) 7) + extra) * 10;
	}

	/**
	 * Stage 126 always counts as upgraded. Otherwise entry 7 must be at least level 3.
	 */
	public final boolean isSkillBUpgraded() {
		if (stageId == 126) {
			return true;
		} else if (this.game.getLevel((byte) 7) >= 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Flat attack bonus of 5 per level of entry 9, added in getBonusAttack.
	 */
	public final int getAttackBonus(int extra) {
		return (this.game.getLevel((byte) 9) + extra) * 5;
	}

	public final int getCriticalBonus(int extra) {
		return this.game.getLevel((byte) 10) + extra;
	}

	/**
	 * Divisor for the combo damage bonus: 6 at level 0 and 4 at level 2. The level of entry 11
	 * plus extra must stay below 6, since dealDamage divides by this.
	 */
	public final int getComboDivisor(int extra) {
		return 6 - (this.game.getLevel((byte) 11) + extra);
	}

	public final int getHealRate(int extra) {
		return (this.game.getLevel((byte) 13) + extra) * 10;
	}

	public final int getRegenBonus(int extra) {
		return this.game.getLevel((byte) 12) << 1;
	}

	/**
	 * The cooldown counts tickCooldown calls, and its length is the level of entry 14.
	 */
	public final void startCooldown() {
		this.cooldown = this.game.getLevel((byte) 14);
	}

	public final void tickCooldown() {
		if (this.cooldown > 0) {
			this.cooldown--;
		}
	}

	public final int getEvasionBonus(int extra) {
		return this.game.getLevel((byte) 16) + extra;
	}

	public final int getLuckBonus(int extra) {
		return this.game.getLevel((byte) 16) + extra;
	}

	/**
	 * Vitality (entry 15) feeds four stats: 3 attack, 1 defense, 60 health and 30 mana per level.
	 */
	public final int getVitalityAttackBonus(int extra) {
		return (this.game.getLevel((byte) 15) + extra) * 3;
	}

	public final int getVitalityDefenseBonus(int extra) {
		return this.game.getLevel((byte) 15) + extra;
	}

	public final int getVitalityHpBonus(int extra) {
		return (this.game.getLevel((byte) 15) + extra) * 60;
	}

	public final int getVitalityMpBonus(int extra) {
		return (this.game.getLevel((byte) 15) + extra) * 30;
	}

	/**
	 * Skill A and B cooldowns are 50, air and ground skill C cooldowns are 10, and all four drop
	 * to 2 while item 10 is active.
	 */
	public final int getSkillACooldown() {
		int price = 50;
		if (this.game.itemMenu.isItemActive((byte) 10)) {
			price = 2;
		}

		return price;
	}

	public final int getSkillBCooldown() {
		int price = 50;
		if (this.game.itemMenu.isItemActive((byte) 10)) {
			price = 2;
		}

		return price;
	}

	public final int getSkillCAirCooldown() {
		int price = 10;
		if (this.game.itemMenu.isItemActive((byte) 10)) {
			price = 2;
		}

		return price;
	}

	public final int getSkillCGroundCooldown() {
		int price = 10;
		if (this.game.itemMenu.isItemActive((byte) 10)) {
			price = 2;
		}

		return price;
	}

	public static int getComboCount() {
		return GameScreen.comboCount;
	}

	/**
	 * Both methods take the first NPC the player intersects. npcs is built only by the stage 127
	 * load.
	 */
	public final boolean isPlayerAtNpc() {
		for (int i = 0; i < this.npcs.length; i++) {
			if (this.player.intersects(this.npcs[i])) {
				return true;
			}
		}

		return false;
	}

	public final int getNpcIndex() {
		for (int i = 0; i < this.npcs.length; i++) {
			if (this.player.intersects(this.npcs[i])) {
				return i;
			}
		}

		return -1;
	}

	public final void applyItemEffect(int kind, byte id, int count) {
		switch (kind) {
			case 0:
				// Kind 0 is an item. Its id joins ownedItems only when its count was 0, so the
				// list holds each held id once.
				if (this.game.itemMenu.itemCounts[id] == 0) {
					byte[] oldIds = this.game.ownedItems;
					this.game.ownedItems = new byte[oldIds.length + 1];

					for (int i = 0; i < oldIds.length; i++) {
						this.game.ownedItems[i] = oldIds[i];
					}

					this.game.ownedItems[oldIds.length] = id;
				}

				// A new item other than id 16 goes into the first free quick slot. The right slot
				// is not filled with the id already in the left one.
				if (id != 16) {
					if (this.game.leftQuickItem < 0) {
						this.game.leftQuickItem = id;
					} else if (this.game.rightQuickItem < 0 && this.game.leftQuickItem != id) {
						this.game.rightQuickItem = id;
					}
				}

				this.game.itemMenu.itemCounts[id] += count;
				break;
			// Kind 1 is a card. It is appended to ownedCards, enabled, announced with message 9,
			// and removed from gearIds.
			case 1: {
				byte[] oldIds = this.game.ownedCards;
				this.game.ownedCards = new byte[oldIds.length + 1];

				for (int i = 0; i < oldIds.length; i++) {
					this.game.ownedCards[i] = oldIds[i];
				}

				this.game.ownedCards[oldIds.length] = id;
				this.game.itemMenu.setEnabled(id, true);
				this.game.showMessage((byte) 9, true, true);

				// Removes the card from gearIds: its entry becomes −1, one pass moves that −1 to
				// the end, and the array is cut at it. [4, 7, 9] minus 7 becomes [4, −1, 9], then
				// [4, 9, −1], then [4, 9].
				for (int i = 0; i < this.game.gearIds.length; i++) {
					if (this.game.gearIds[i] == id) {
						this.game.gearIds[i] = -1;

						for (int i1 = 0; i1 < this.game.gearIds.length; i1++) {
							if (i1 + 1 < this.game.gearIds.length && this.game.gearIds[i1] == -1) {
								this.game.gearIds[i1] = this.game.gearIds[i1 + 1];
								this.game.gearIds[i1 + 1] = -1;
							}
						}

						boolean found = false;
						int newLength = 0;
						byte[] copy = new byte[this.game.gearIds.length];

						for (int i1 = 0; i1 < this.game.gearIds.length; i1++) {
							copy[i1] = this.game.gearIds[i1];
							if (this.game.gearIds[i1] == -1 && !found) {
								newLength = i1;
								found = true;
							}
						}

						this.game.gearIds = new byte[newLength];

						for (int i1 = 0; i1 < newLength; i1++) {
							this.game.gearIds[i1] = copy[i1];
						}
					}
				}
				break;
			}
			default:
				break;
		}

		// Both kinds try achievement 2 outside mode 35.
		if (mode != 35) {
			this.game.achievements.tryUnlock((byte) 2);
		}
	}

	/**
	 * The item leaves ownedItems only when its count reaches exactly 0.
	 */
	public final void removeItemEffect(int kind, byte id, int count) {
		this.game.itemMenu.itemCounts[id] -= count;
		if (this.game.itemMenu.itemCounts[id] == 0) {
			this.removeFromItemList(id);
		}
	}

	/**
	 * Clears the first matching entry and any quick slot or auto-use choice that pointed at the
	 * id, then compacts the list.
	 */
	public final void removeFromItemList(int id) {
		for (int i = 0; i < this.game.ownedItems.length; i++) {
			if (this.game.ownedItems[i] == id) {
				this.game.ownedItems[i] = -1;
				if (this.game.leftQuickItem == id) {
					this.game.leftQuickItem = -1;
				}

				if (this.game.rightQuickItem == id) {
					this.game.rightQuickItem = -1;
				}

				if (this.game.autoUseItem == id) {
					this.game.autoUseItem = -1;
				}

				this.compactList(0);
				return;
			}
		}
	}

	/**
	 * Inverse of adding a card: the card at index leaves ownedCards, is appended to gearIds and is
	 * disabled.
	 */
	public final void unequip(int index, byte id) {
		this.game.ownedCards[index] = -1;
		this.compactList(1);
		byte[] oldIds = this.game.gearIds;
		this.game.gearIds = new byte[oldIds.length + 1];

		for (int i = 0; i < oldIds.length; i++) {
			this.game.gearIds[i] = oldIds[i];
		}

		this.game.gearIds[oldIds.length] = id;
		this.game.itemMenu.setEnabled(id, false);
	}

	// moves the first -1 entry to the end and trims the list there
	private void compactList(int which) {
		// Callers must set one entry to −1 first. With no −1 present, newLength stays 0 and the
		// whole list is emptied.
		switch (which) {
			case 0: {
				for (int i = 0; i < this.game.ownedItems.length; i++) {
					if (i + 1 < this.game.ownedItems.length && this.game.ownedItems[i] == -1) {
						this.game.ownedItems[i] = this.game.ownedItems[i + 1];
						this.game.ownedItems[i + 1] = -1;
					}
				}

				boolean found = false;
				int newLength = 0;
				byte[] copy = new byte[this.game.ownedItems.length];

				for (int i = 0; i < this.game.ownedItems.length; i++) {
					copy[i] = this.game.ownedItems[i];
					if (this.game.ownedItems[i] == -1 && !found) {
						newLength = i;
						found = true;
					}
				}

				this.game.ownedItems = new byte[newLength];

				for (int i = 0; i < newLength; i++) {
					this.game.ownedItems[i] = copy[i];
				}
				return;
			}
			case 1: {
				for (int i = 0; i < this.game.ownedCards.length; i++) {
					if (i + 1 < this.game.ownedCards.length && this.game.ownedCards[i] == -1) {
						this.game.ownedCards[i] = this.game.ownedCards[i + 1];
						this.game.ownedCards[i + 1] = -1;
					}
				}

				boolean found = false;
				int newLength = 0;
				byte[] copy = new byte[this.game.ownedCards.length];

				for (int i = 0; i < this.game.ownedCards.length; i++) {
					copy[i] = this.game.ownedCards[i];
					if (this.game.ownedCards[i] == -1 && !found) {
						newLength = i;
						found = true;
					}
				}

				this.game.ownedCards = new byte[newLength];

				for (int i = 0; i < newLength; i++) {
					this.game.ownedCards[i] = copy[i];
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Mana is checked before tryStartSkill, so a failed mana check never starts the skill.
	 */
	public final void startSkillU() {
		if (this.hasMp(this.getSkillACost()) && this.game.tryStartSkill((byte) 0)) {
			// While item 9 is active, skills cost no mana.
			if (!this.game.itemMenu.isItemActive((byte) 9)) {
				this.spendMp(this.getSkillACost());
			}

			this.attackA.setRenderMode((byte) 0);
			this.attackA.attack = this.player.attack;
			this.attackA.posX = this.player.posX;
			this.attackA.posY = this.player.posY;
			this.attackA.setFlipped(this.player.isFlipped());
			this.attackA.resetAnimation();
			this.attackA.setState((byte) 0);
			this.player.inAir = false;
			this.player.setActive(false);
			this.attackB.setActive(false);
			this.attackC.setActive(false);
			this.attackA.setActive(true);
		}
	}

	/**
	 * Power version of skill A, running attackA in state 25 at three times the normal cost.
	 */
	public final void castSkillAPower() {
		if (this.hasMp(this.getSkillAPowerCost()) && this.game.tryStartSkill((byte) 2)) {
			if (!this.game.itemMenu.isItemActive((byte) 9)) {
				this.spendMp(this.getSkillAPowerCost());
			}

			this.attackA.setRenderMode((byte) 0);
			this.attackA.attack = this.player.attack;
			this.attackA.posX = this.player.posX;
			this.attackA.posY = this.player.posY;
			// Facing comes from whichever skill actor was active when cast, checked A, B, then C,
			// so a later active one wins. If none was active, attackA keeps its previous facing.
			if (this.attackA.isActive()) {
				this.attackA.setFlipped(this.attackA.isFlipped());
			}

			if (this.attackB.isActive()) {
				this.attackA.setFlipped(this.attackB.isFlipped());
			}

			if (this.attackC.isActive()) {
				this.attackA.setFlipped(this.attackC.isFlipped());
			}

			this.attackA.resetAnimation();
			this.attackA.setState((byte) 25);
			this.player.inAir = false;
			this.player.setActive(false);
			this.attackB.setActive(false);
			this.attackC.setActive(false);
			this.attackA.setActive(true);
			// The flame spawns 10 px below the player's top (posY − height + 10) and starts the
			// burn timer.
			this.spawnFlame(true, 0, this.player.posX, this.player.posY - this.player.height + 10);
		}
	}

	public final void startSkillJ() {
		if (this.hasMp(this.getSkillBCost()) && this.game.tryStartSkill((byte) 6)) {
			if (!this.game.itemMenu.isItemActive((byte) 9)) {
				this.spendMp(this.getSkillBCost());
			}

			this.attackB.attack = this.player.attack;
			this.attackB.posX = this.player.posX;
			this.attackB.posY = this.player.posY;
			this.attackB.setFlipped(this.player.isFlipped());
			this.attackB.resetAnimation();
			this.attackB.setState((byte) 0);
			this.player.inAir = false;
			this.player.setActive(false);
			this.attackA.setActive(false);
			this.attackC.setActive(false);
			this.attackB.setActive(true);
		}
	}

	/**
	 * Power version of skill B, running attackB in state 25 at three times the normal cost.
	 */
	public final void castSkillBPower() {
		if (this.hasMp(this.getSkillBPowerCost()) && this.game.tryStartSkill((byte) 8)) {
			if (!this.game.itemMenu.isItemActive((byte) 9)) {
				this.spendMp(this.getSkillBPowerCost());
			}

			this.attackB.attack = this.player.attack;
			this.attackB.posX = this.player.posX;
			this.attackB.posY = this.player.posY;
			this.attackB.setFlipped(this.player.isFlipped());
			this.attackB.resetAnimation();
			this.attackB.setState((byte) 25);
			this.player.inAir = false;
			this.player.setActive(false);
			this.attackA.setActive(false);
			this.attackC.setActive(false);
			this.attackB.setActive(true);
			this.spawnFlame(true, 0, this.player.posX, this.player.posY - this.player.height + 10);
		}
	}

	/**
	 * When the player is not on the ground, this charges the ground cost and starts attackC in
	 * state 0 via skill 5. Otherwise it charges the air cost and uses state 25 via skill 3.
	 */
	public final void startSkillM() {
		if (!this.player.isOnGround()) {
			if (this.hasMp(this.getSkillCGroundCost()) && this.game.tryStartSkill((byte) 5)) {
				if (!this.game.itemMenu.isItemActive((byte) 9)) {
					this.spendMp(this.getSkillCGroundCost());
				}

				this.attackC.attack = this.player.attack;
				this.attackC.posX = this.player.posX;
				this.attackC.posY = this.player.posY;
				this.attackC.setFlipped(this.player.isFlipped());
				this.attackC.resetAnimation();
				this.attackC.setState((byte) 0);
				this.player.inAir = false;
				this.player.setActive(false);
				this.attackA.setActive(false);
				this.attackB.setActive(false);
				this.attackC.setActive(true);
			}
		} else if (this.hasMp(this.getSkillCAirCost()) && this.game.tryStartSkill((byte) 3)) {
			if (!this.game.itemMenu.isItemActive((byte) 9)) {
				this.spendMp(this.getSkillCAirCost());
			}

			this.attackC.attack = this.player.attack;
			this.attackC.posX = this.player.posX;
			this.attackC.posY = this.player.posY;
			this.attackC.setFlipped(this.player.isFlipped());
			this.attackC.resetAnimation();
			this.attackC.setState((byte) 25);
			this.player.inAir = false;
			this.player.setActive(false);
			this.attackA.setActive(false);
			this.attackB.setActive(false);
			this.attackC.setActive(true);
		}
	}

	/**
	 * Every spawn method below follows one pattern: take the first inactive bullet, reset its
	 * state, counters and animation, place it, activate it and return.
	 */
	public final void spawnAttackEffect(int frame, boolean flipped, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 50);
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation((byte) frame);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnHitEffect(boolean flipped, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 6);
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation(this.bullets[i].defaultAnim);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnJumpEffect(boolean flipped, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 6);
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation(1);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnGoldAt(int value, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 37);
				this.bullets[i].rewardGold = value;
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation(0);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setFlipped(false);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	/**
	 * Spawns only when the point is within 20 px of the visible view. Off-screen requests are
	 * dropped.
	 */
	public final void spawnProjectile(boolean flipped, int x, int y, int damage) {
		if (x - map.getViewX() >= -20 && x - map.getViewX() <= GameView.designWidth + 20 && y - map.getViewY() >= -20 && y - map.getViewY() <= GameView.designHeight + 20) {
			for (int i = 0; i < this.bullets.length; ++i) {
				if (!this.bullets[i].isActive()) {
					this.bullets[i].setKind((byte) 36);
					this.bullets[i].setFlipped(flipped);
					this.bullets[i].state = 1;
					this.bullets[i].stepCount = 0;
					this.bullets[i].stateTicks = 0;
					this.bullets[i].setAnimation(0);
					this.bullets[i].posX = x;
					this.bullets[i].posY = y;
					this.bullets[i].resetAnimation();
					// A projectile carries a quarter of the given damage, so 90 becomes 22.
					// spawnBullet carries half.
					this.bullets[i].attack = damage >> 2;
					this.bullets[i].setActive(true);
					return;
				}
			}
		}
	}

	public final void spawnEffect(int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 39);
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation(0);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnBullet(boolean flipped, int frame, int x, int y, int damage) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 40);
				this.bullets[i].state = 0;
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].setAnimation(frame);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].attack = damage / 2;
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnWave(boolean flipped, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 29);
				this.bullets[i].setState((byte) 0);
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	/**
	 * The burn timer starts even when no bullet slot is free.
	 */
	private void spawnFlame(boolean flipped, int frame, int x, int y) {
		this.burnTimer = 3;
		this.burning = true;

		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 4);
				this.bullets[i].state = 0;
				this.bullets[i].setAnimation(0);
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnGroundEffect(boolean flipped, int frame, int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 5);
				this.bullets[i].state = 0;
				this.bullets[i].setAnimation(frame);
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].setFlipped(flipped);
				this.bullets[i].resetAnimation();
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	/**
	 * Stores style in rewardLevel, amount in rewardExp, and the velocity in moveSpeed and
	 * jumpSpeed, with state 32.
	 */
	public final void spawnParticle(byte kind, int style, int amount, int velocityX, int velocityY, int x, int y) {
		for (int i = 0; i < this.effects.length; ++i) {
			if (!this.effects[i].isActive()) {
				this.effects[i].setKind((byte) 49);
				this.effects[i].setRenderMode((byte) 0);
				this.effects[i].rewardLevel = style;
				this.effects[i].rewardExp = amount;
				this.effects[i].setState((byte) 32);
				this.effects[i].stepCount = 0;
				this.effects[i].stateTicks = 0;
				this.effects[i].posX = x;
				this.effects[i].posY = y;
				this.effects[i].moveSpeed = velocityX;
				this.effects[i].jumpSpeed = velocityY;
				this.effects[i].resetAnimation();
				this.effects[i].setFlipped(false);
				this.effects[i].setActive(true);
				// The first particle ever shows message 4 once and records that in flag 2 of the
				// world reached through _Project.instance.
				if (!_Project.instance.canvas.game.world.flags[2]) {
					_Project.instance.canvas.game.showMessage((byte) 4, true, true);
					_Project.instance.canvas.game.world.flags[2] = true;
				}
				return;
			}
		}
	}

	/**
	 * Like spawnParticle but with kind 48 and no style value.
	 */
	public final void spawnCoin(int amount, int velocityX, int velocityY, int x, int y) {
		for (int i = 0; i < this.effects.length; ++i) {
			if (!this.effects[i].isActive()) {
				this.effects[i].setKind((byte) 48);
				this.effects[i].setRenderMode((byte) 0);
				this.effects[i].setState((byte) 32);
				this.effects[i].rewardExp = amount;
				this.effects[i].stepCount = 0;
				this.effects[i].stateTicks = 0;
				this.effects[i].posX = x;
				this.effects[i].posY = y;
				this.effects[i].moveSpeed = velocityX;
				this.effects[i].jumpSpeed = velocityY;
				this.effects[i].resetAnimation();
				this.effects[i].setFlipped(false);
				this.effects[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnSpark(byte kind, int x, int y) {
		for (int i = 0; i < this.effects.length; ++i) {
			if (!this.effects[i].isActive()) {
				this.effects[i].setKind((byte) 47);
				this.effects[i].setState((byte) 0);
				this.effects[i].stepCount = 0;
				this.effects[i].stateTicks = 0;
				this.effects[i].posX = x;
				this.effects[i].posY = y;
				this.effects[i].resetAnimation();
				this.effects[i].setFlipped(false);
				this.effects[i].setActive(true);
				return;
			}
		}
	}

	public final void spawnSmoke(int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 45);
				this.bullets[i].state = 0;
				this.bullets[i].setAnimation(0);
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	public final void playPickupEffect(int x, int y) {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].isActive()) {
				this.bullets[i].setKind((byte) 46);
				this.bullets[i].state = 0;
				this.bullets[i].setAnimation(0);
				this.bullets[i].stepCount = 0;
				this.bullets[i].stateTicks = 0;
				this.bullets[i].posX = x;
				this.bullets[i].posY = y;
				this.bullets[i].resetAnimation();
				this.bullets[i].setActive(true);
				return;
			}
		}
	}

	/**
	 * Shows the level-up sprite above the player's head, unless it is already showing.
	 */
	public final void showLevelUpSprite(int unused) {
		if (!this.levelUpSprite.isActive()) {
			this.levelUpSprite.state = 0;
			this.levelUpSprite.setAnimation(0);
			this.levelUpSprite.stepCount = 0;
			this.levelUpSprite.stateTicks = 0;
			this.levelUpSprite.posX = this.player.posX;
			this.levelUpSprite.posY = this.player.posY - this.player.height;
			this.levelUpSprite.resetAnimation();
			this.levelUpSprite.setActive(true);
		}
	}

	/**
	 * Player attacks: every monster that is not dead is tested against the player through tryHit.
	 */
	public final void attackEnemies(byte type, byte power, byte force, byte stun, byte effect, int unused) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead) {
				this.tryHit(this.player, this.monsters[i], type, power, force, stun, effect);
			}
		}
	}

	/**
	 * Enemy attack on the player. It is blocked while item 8 is active or the cooldown runs, and a
	 * player in state 9 can only be hit by type 4.
	 */
	public final boolean checkHit(Actor attacker, byte type, byte power, byte force, byte stun, byte effect) {
		if (!this.game.itemMenu.isItemActive((byte) 8)) {
			if (this.cooldown <= 0 && (this.player.state != 9 || type == 4) && this.tryHit(attacker, this.player, type, power, force, stun, effect)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the actor overlaps any monster that is neither dead nor finished.
	 */
	public final boolean touchesMonster(Actor actor) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead && actor.hitTest(this.monsters[i], 0, 1, 1) && !this.monsters[i].finished) {
				return true;
			}
		}
		return false;
	}

	/**
	 * attackA hits with fixed type 1, power 127 and stun 3, and turns each victim to face it.
	 * There is no alreadyHit guard, so repeated calls hit again.
	 */
	public final void attackArea(byte type, byte power, byte force, byte stun, byte effect) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead && this.attackA.hitTest(this.monsters[i], 0, 1, 1) && !this.monsters[i].finished) {
				this.monsters[i].setFlipped(!this.attackA.isFlipped());
				this.applyHit(this.attackA, this.monsters[i], (byte) 1, (byte) 127, force, (byte) 3, effect);
			}
		}
	}

	/**
	 * The power hit ignores all its arguments and always uses type 1, power 127, force 2, stun 3
	 * and effect 36.
	 */
	public final void attackAPowerHits(byte type, byte power, byte force, byte stun, byte effect) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead && this.attackA.hitTest(this.monsters[i], 0, 1, 1) && !this.monsters[i].finished) {
				this.applyHit(this.attackA, this.monsters[i], (byte) 1, (byte) 127, (byte) 2, (byte) 3, (byte) 36);
			}
		}
	}

	/**
	 * attackB takes type, power and force from the caller but always uses stun 3.
	 */
	public final void attackFront(byte type, byte power, byte force, byte stun, byte effect) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead && this.attackB.hitTest(this.monsters[i], 0, 1, 1) && !this.monsters[i].finished) {
				this.monsters[i].setFlipped(!this.attackB.isFlipped());
				this.applyHit(this.attackB, this.monsters[i], type, power, force, (byte) 3, effect);
			}
		}
	}

	/**
	 * attackC marks each victim alreadyHit, so it hits each monster once until resetMonsterFlags
	 * clears the marks.
	 */
	public final void attackAround(byte type, byte power, byte force, byte stun, byte effect) {
		for (int i = 0; i < this.monsters.length; ++i) {
			if (!this.monsters[i].dead && this.attackC.hitTest(this.monsters[i], 0, 1, 1) && !this.monsters[i].finished && !this.monsters[i].alreadyHit) {
				this.monsters[i].setFlipped(!this.attackC.isFlipped());
				this.applyHit(this.attackC, this.monsters[i], type, power, force, (byte) 3, effect);
				this.monsters[i].alreadyHit = true;
			}
		}
	}

	public final void resetMonsterFlags() {
		for (int i = 0; i < this.monsters.length; ++i) {
			this.monsters[i].alreadyHit = false;
		}
	}

	/**
	 * A hit needs overlap and either a live, unfinished target or a target in state 9 hit by
	 * something other than type 4. It returns true once applyHit runs, even if applyHit ignores
	 * the hit.
	 */
	private boolean tryHit(Actor attacker, Actor target, byte type, byte power, byte force, byte stun, byte effect) {
		if (attacker.hitTest(target, 0, 1, 1) && (!target.finished && target.isActive() || target.state == 9 && type != 4)) {
			// Kind 24 in state 21 cannot be hit.
			if (target.kind == 24 && target.state == 21) {
				return false;
			}
			// Targets in states 23 to 25 keep their facing. Otherwise facing depends on the
			// attacker's kind, and the default turns the target toward the attacker.
			switch (target.state) {
				case 23:
				case 24:
				case 25:
					break;
				default:
					switch (attacker.kind) {
						case 24:
							target.setFlipped(!attacker.isFlipped());
							break;
						case 25:
						case 36:
							switch (attacker.state) {
								case 23:
								case 25:
									target.setFlipped(!attacker.isFlipped());
									break;
								case 24:
									if (target.posX > attacker.posX) {
										target.setFlipped(true);
									} else {
										target.setFlipped(false);
									}
									break;
								default:
									break;
							}
							break;
						case 40:
							attacker.setAnimation(3);
							target.setFlipped(!attacker.isFlipped());
							break;
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
							break;
						default:
							if (target.posX > attacker.posX) {
								target.setFlipped(true);
							} else if (target.posX < attacker.posX) {
								target.setFlipped(false);
							} else if (target.posX == attacker.posX) {
								target.setFlipped(!attacker.isFlipped());
							}
							break;
					}
					break;
			}
			this.applyHit(attacker, target, type, power, force, stun, effect);
			return true;
		}
		return false;
	}

	/**
	 * Targets in states 0, 1, 3, 4, 5, 6, 8, 10, 11, 21 and 22 take types 0 to 4. State 9 takes
	 * only type 4. Every other state and type is ignored.
	 */
	private void applyHit(Actor attacker, Actor target, byte type, byte power, byte force, byte stun, byte effect) {
		switch (target.state) {
			case 0:
			case 1:
			case 11:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 3:
			case 4:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 5:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 6:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 8:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 9:
				switch (type) {
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			case 10:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						return;
					default:
						return;
				}
			case 21:
			case 22:
				switch (type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						this.dealDamage(attacker, target, type, power, force, stun, effect);
						this.applyReaction(attacker, target, type, force, effect);
						break;
					default:
						break;
				}
				return;
			default:
				break;
		}
	}

	/**
	 * Computes damage from the attacker's kind, reduces it by defense, adds a little random
	 * spread, applies it, and records a floating number and hit data on the target.
	 */
	private void dealDamage(Actor attacker, Actor target, byte type, byte power, byte force, byte stun, byte effect) {
		switch (attacker.kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				// A hit by the player or a skill actor during a power skill also gives a 2-tick
				// shield.
				if (this.isPowerSkillActive()) {
					this.startShield(2);
				}
				break;
			default:
				break;
		}

		int critical = 0;
		int lifetime = 5 + GameUtil.nextRandom(3);
		int drift = GameUtil.nextRandom(5);
		int damage;
		switch (attacker.kind) {
			// Player melee: (attack + bonus) × power / 100, plus combo ÷ divisor. With attack 100,
			// bonus 20, power 80 and combo 12 at divisor 6, that is 96 + 2 = 98, and 196 on a
			// critical.
			case 0: {
				int base = 0 + (this.player.attack + this.getBonusAttack()) * power / 100;
				damage = base + GameScreen.comboCount / this.getComboDivisor(0);
				if (GameUtil.nextRandom(100) < this.player.critical + this.getBonusCritical()) {
					damage <<= 1;
					critical = 1;
				}

				GameScreen.comboCount++;
				GameScreen.comboTimer = 18;
				GameScreen.comboFlash = 3;
				break;
			}
			case 1: {
				int attack = this.player.attack + this.getBonusAttack();
				if (attacker.state != 25) {
					damage = attack * this.getSkillADamage(0) / 100;
				} else {
					// Power skill A squares the total attack: with attack 120 and entry 2 at level
					// 2, the inner term is 120 × 2 × 33 / 100 = 79 and the damage is 120 × 79 /
					// 100 = 94.
					damage = attack * ((this.player.attack + this.getBonusAttack()) * this.game.getLevel((byte) 2) * 33 / 100) / 100;
				}

				if (GameUtil.nextRandom(100) < this.player.critical + this.getBonusCritical()) {
					damage <<= 1;
					critical = 1;
				}

				GameScreen.comboCount++;
				GameScreen.comboTimer = 18;
				GameScreen.comboFlash = 3;
				this.vibrate(2);
				break;
			}
			case 2: {
				int attack = this.player.attack + this.getBonusAttack();
				if (attacker.state != 25) {
					damage = attack * this.getSkillBDamage(0) / 100;
				} else {
					// Power skill B uses attack × attack × level of entry 8 / 100: 144 for attack
					// 120 at level 1.
					damage = attack * ((this.player.attack + this.getBonusAttack()) * this.game.getLevel((byte) 8) * 100 / 100) / 100;
				}

				if (GameUtil.nextRandom(100) < this.player.critical + this.getBonusCritical()) {
					damage <<= 1;
					critical = 1;
				}

				GameScreen.comboCount++;
				GameScreen.comboTimer = 18;
				GameScreen.comboFlash = 3;
				this.vibrate(2);
				break;
			}
			case 3: {
				int attack = this.player.attack + this.getBonusAttack();
				damage = attack * this.getSkillCDamage(0) / 100;
				if (GameUtil.nextRandom(100) < this.player.critical + this.getBonusCritical()) {
					damage <<= 1;
					critical = 1;
				}

				GameScreen.comboCount++;
				GameScreen.comboTimer = 18;
				GameScreen.comboFlash = 3;
				this.vibrate(2);
				break;
			}
			// Any other attacker uses its own attack and critical values and does not touch the
			// combo.
			default:
				damage = 0 + attacker.attack * power / 100;
				if (GameUtil.nextRandom(100) < attacker.critical) {
					damage <<= 1;
					critical = 1;
				}
				break;
		}

		int defense;
		switch (target.kind) {
			case 0:
				defense = this.player.defense + this.getBonusDefense();
				break;
			default:
				defense = target.defense;
				break;
		}

		// Defense is capped at 75, so at least a quarter of the damage always gets through.
		if (defense > 75) {
			defense = 75;
		}

		// Normally 196 damage against defense 30 deals 137. Stage 126 ignores defense and
		// multiplies instead: ×3 for the player and skill actors, ×10 for others.
		int dealt;
		if (stageId != 126) {
			dealt = damage * (100 - defense) / 100;
		} else if (attacker.kind != 0 && attacker.kind != 1 && attacker.kind != 2 && attacker.kind != 3) {
			dealt = damage * 10;
		} else {
			dealt = damage * 3;
		}

		// A hit always deals at least 1.
		if (dealt <= 0) {
			dealt = 1;
		}

		// Adds a random percentage and a random flat amount: with rolls 3 and 2, 137 becomes 137 +
		// 4 + 2 = 143.
		int total = dealt + (dealt * GameUtil.nextRandom(5) / 100 + GameUtil.nextRandom(5));

		if (stageId != 126) {
			target.health -= total;
			// Health falls only outside stage 126. At a combo of 300 or more, with achievement 4
			// unlocked and enabled, the target dies outright.
			if (GameScreen.comboCount >= 300 && _Project.instance.canvas.game.achievements.isUnlocked(4) && Achievements.isEnabled(4)) {
				target.health = 0;
			}
		}

		if (target.health < 0) {
			target.health = 0;
		}

		// Uses the first free floating-number slot. If all 20 are busy the number is not shown,
		// but the damage still applies.
		for (int i = 0; i < this.floatingNumbers.length; ++i) {
			if (this.floatingNumbers[i][0] == 0) {
				if (critical == 0) {
					this.floatingNumbers[i][0] = 3;
					this.floatingNumbers[i][3] = target.posY - target.height - GameUtil.nextRandom(20) + GameUtil.nextRandom(10);
				} else {
					this.floatingNumbers[i][0] = 5;
					this.floatingNumbers[i][3] = target.posY - target.height - GameUtil.nextRandom(20) + GameUtil.nextRandom(10) - 20;
				}

				this.floatingNumbers[i][1] = total;
				this.floatingNumbers[i][2] = target.posX - GameUtil.nextRandom(5) + GameUtil.nextRandom(10);
				this.floatingNumbers[i][4] = critical;
				this.floatingNumbers[i][5] = critical;
				this.floatingNumbers[i][6] = lifetime;
				this.floatingNumbers[i][7] = drift;
				if (critical == 1 && (attacker.kind == 0 || attacker.kind == 1 || attacker.kind == 2 || attacker.kind == 3)) {
					this.game.frameCount = 1;
				}
				break;
			}
		}

		// The hit details stay on the target for its own reaction handling. A spark spawns near
		// the upper third of its body.
		target.hitType = type;
		target.hitForce = force;
		target.hitStun = stun;
		target.hitEffect = effect;
		this.spawnAttackEffect(0, attacker.isFlipped(), target.posX - GameUtil.nextRandom(5) + GameUtil.nextRandom(10), target.posY - target.height + target.height / 3 - GameUtil.nextRandom(5) + GameUtil.nextRandom(10));
		if (attacker.state == 22) {
			this.stunned = true;
		}
	}

	/**
	 * Chooses the target's reaction from its health, kind and hit type. Kinds 20, 61 and 62 always
	 * go to state 5.
	 */
	private void applyReaction(Actor attacker, Actor target, byte type, byte force, byte effect) {
		if (target.health > 0) {
			switch (target.kind) {
				case 20:
				case 61:
				case 62:
					target.setState((byte) 5);
					return;
				default:
					switch (type) {
						case -1:
							return;
						// A grounded type 0 hit on a target outside states 6 and 9 usually gives
						// state 5. Bosses 14, 24 and 25 have a 10 % chance of a special state, and
						// on stage 126 bosses 14 and 25 take state 5 instead.
						case 0:
							if (target.isOnGround() && target.state != 6 && target.state != 9) {
								switch (target.kind) {
									case 14:
										if (GameUtil.nextRandom(100) < 10) {
											if (stageId != 126) {
												target.setState((byte) 24);
												break;
											}
											target.setState((byte) 5);
											break;
										}
										target.setState((byte) 5);
										break;
									case 24:
										if (GameUtil.nextRandom(100) < 10) {
											target.setState((byte) 21);
											break;
										}
										target.setState((byte) 5);
										break;
									case 25:
										if (GameUtil.nextRandom(100) < 10) {
											if (stageId != 126) {
												target.setState((byte) 23);
												break;
											}
											target.setState((byte) 5);
											break;
										}
										target.setState((byte) 5);
										break;
									default:
										target.setState((byte) 5);
										break;
								}
								// On the player, each such hit counts toward strikeCount while
								// entry 14 has a level, and the third overrides state 5 with state
								// 33.
								switch (target.kind) {
									case 0:
										if (this.game.getLevel((byte) 14) > 0) {
											this.strikeCount++;
											if (this.strikeCount >= 3) {
												target.setState((byte) 33);
												this.strikeCount = 0;
												break;
											}
										}
										return;
									default:
										break;
								}
								return;
							}
							// An airborne or otherwise busy target hit by type 0 is knocked back
							// by effect × 7, or staggered by 48 when the attacking player is in
							// state 22.
							if (attacker.kind == 0) {
								if (attacker.state == 22) {
									target.stagger(48);
									return;
								}
								target.knockBack(effect * 7, force);
								return;
							}
							target.knockBack(effect * 7, force);
							return;
						case 1:
							target.knockBack(effect, force);
							return;
						case 2:
							target.applyPush(effect, force);
							return;
						case 3:
							target.stagger(force);
							return;
						case 4:
							target.knockBack(effect, force);
							break;
						default:
							break;
					}
					return;
			}
		}
		// A target at zero health gets a final reaction: push for type 2, stagger for type 3,
		// nothing for −1, and knockback for everything else.
		switch (target.kind) {
			case 20:
			case 61:
			case 62:
				target.setState((byte) 5);
				return;
			default:
				switch (type) {
					case -1:
						return;
					case 2:
						target.applyPush(effect, force);
						return;
					case 3:
						target.stagger(force);
						return;
					default:
						target.knockBack(effect, force);
						return;
				}
		}
	}

	/**
	 * Heal numbers use style 7 with [4] set to 2 and no lifetime or drift values.
	 */
	public final void showHealNumber(int amount, Actor actor) {
		for (int i = 0; i < this.floatingNumbers.length; i++) {
			if (this.floatingNumbers[i][0] == 0) {
				this.floatingNumbers[i][0] = 7;
				this.floatingNumbers[i][1] = amount;
				this.floatingNumbers[i][2] = actor.posX - GameUtil.nextRandom(5) + GameUtil.nextRandom(10);
				this.floatingNumbers[i][3] = actor.posY - actor.height - GameUtil.nextRandom(20) + GameUtil.nextRandom(10);
				this.floatingNumbers[i][4] = 2;
				this.floatingNumbers[i][5] = 0;
				this.floatingNumbers[i][6] = 0;
				this.floatingNumbers[i][7] = 0;
				return;
			}
		}
	}

	/**
	 * Decides only for a grounded, living enemy that is not in the air or in state 5, once
	 * aiCounter passes aiDelay. The roll from 1 to 100 is compared with chanceA to chanceE in
	 * turn.
	 */
	public final void updateMeleeAi(Actor enemy) {
		if (!enemy.inAir && enemy.state != 5 && enemy.isOnGround() && enemy.health > 0 && enemy.aiCounter > enemy.aiDelay) {
			int roll = GameUtil.nextRandom(100) + 1;
			int sideRoll = GameUtil.nextRandom(100);
			// This roll is discarded. It only advances the random sequence.
			GameUtil.nextRandom(100);
			if (roll < enemy.chanceA) {
				enemy.setState((byte) 0);
			} else if (roll < enemy.chanceB) {
				if (enemy.posX > this.player.posX) {
					if (sideRoll < 0) {
						if (distanceX(enemy, this.player) <= enemy.attackRange) {
							enemy.setState((byte) 11);
							return;
						}
						enemy.setMoveDirection((byte) 3);
					} else if (distanceX(enemy, this.player) < enemy.attackRange) {
						enemy.setState((byte) 11);
						return;
					}
				} else if (sideRoll < 0) {
					if (distanceX(enemy, this.player) <= enemy.attackRange) {
						enemy.setState((byte) 11);
						return;
					}
					enemy.setMoveDirection((byte) 4);
				} else if (distanceX(enemy, this.player) < enemy.attackRange) {
					enemy.setState((byte) 11);
					return;
				}
				enemy.setState((byte) 1);
			} else if (roll < enemy.chanceC) {
				if (distanceX(enemy, this.player) < enemy.attackRangeY) {
					int distanceY;
					if (enemy.posY > this.player.posY) {
						distanceY = enemy.posY - this.player.posY;
					} else {
						distanceY = this.player.posY - enemy.posY;
					}
					if (distanceY < 48) {
						enemy.setMoveDirection((byte) 0);
						if (enemy.posX > this.player.posX) {
							enemy.setFlipped(true);
						} else {
							enemy.setFlipped(false);
						}
						enemy.setState((byte) 21);
					}
				}
			} else if (roll < enemy.chanceD) {
				if (distanceX(enemy, this.player) < 0) {
					// never true; no action for this roll
				}
			} else if (roll >= enemy.chanceE) {
				// no action for this roll
			}
			enemy.aiCounter = 0;
		}
		// A walk ends, back to state 0, once aiCounter passes aiDelay again.
		if (enemy.state == 1 && enemy.aiCounter > enemy.aiDelay) {
			enemy.setState((byte) 0);
		}
		enemy.aiCounter++;
	}

	/**
	 * With a 30 % chance per call after the delay, the enemy faces the player and picks a move.
	 * aiDelay is 10 after every decision.
	 */
	public final void updateJumperAi(Actor enemy) {
		if (GameUtil.nextRandom(100) < 30 && enemy.aiCounter > enemy.aiDelay) {
			enemy.setMoveDirection((byte) 0);
			if (enemy.posX > this.player.posX) {
				enemy.setFlipped(true);
			} else {
				enemy.setFlipped(false);
			}
			// Below 30: with 80 %, walk with direction code 3 or 4 (chosen by the player's side)
			// when the player is within 100 px; otherwise walk with the other code.
			int roll = GameUtil.nextRandom(100);
			GameUtil.nextRandom(100);
			if (roll < 30) {
				if (GameUtil.nextRandom(100) < 80) {
					if (this.player.posX < enemy.posX) {
						if (enemy.posX - this.player.posX < 100) {
							enemy.setMoveDirection((byte) 3);
							enemy.setState((byte) 1);
							enemy.aiCounter = 0;
							enemy.aiDelay = 4;
						}
					} else if (this.player.posX - enemy.posX < 100) {
						enemy.setMoveDirection((byte) 4);
						enemy.setState((byte) 1);
						enemy.aiCounter = 0;
						enemy.aiDelay = 4;
					}
				} else if (this.player.posX < enemy.posX) {
					enemy.setMoveDirection((byte) 4);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				} else {
					enemy.setMoveDirection((byte) 3);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				}
			} else if (roll < 85) {
				if (distanceX(this.player, enemy) < 50) {
					enemy.setState((byte) 21);
				} else if (distanceX(this.player, enemy) < 150) {
					enemy.inAir = true;
					enemy.landed = false;
					if (enemy.isFlipped()) {
						enemy.jump((byte) 0);
					} else {
						enemy.jump((byte) 2);
					}
				}
			} else {
				enemy.setState((byte) 0);
			}
			enemy.aiCounter = 0;
			enemy.aiDelay = 10;
		}
		enemy.aiCounter++;
	}

	/**
	 * Same decision table as updateJumperAi, except that the 30 to 84 roll gives state 24 within
	 * 50 px and state 23 further away.
	 */
	public final void updateBossAi(Actor enemy) {
		if (GameUtil.nextRandom(100) < 30 && enemy.aiCounter > enemy.aiDelay) {
			enemy.setMoveDirection((byte) 0);
			if (enemy.posX > this.player.posX) {
				enemy.setFlipped(true);
			} else {
				enemy.setFlipped(false);
			}
			int roll = GameUtil.nextRandom(100);
			GameUtil.nextRandom(100);
			if (roll < 30) {
				if (GameUtil.nextRandom(100) < 80) {
					if (this.player.posX < enemy.posX) {
						if (enemy.posX - this.player.posX < 100) {
							enemy.setMoveDirection((byte) 3);
							enemy.setState((byte) 1);
							enemy.aiCounter = 0;
							enemy.aiDelay = 4;
						}
					} else if (this.player.posX - enemy.posX < 100) {
						enemy.setMoveDirection((byte) 4);
						enemy.setState((byte) 1);
						enemy.aiCounter = 0;
						enemy.aiDelay = 4;
					}
				} else if (this.player.posX < enemy.posX) {
					enemy.setMoveDirection((byte) 4);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				} else {
					enemy.setMoveDirection((byte) 3);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				}
			} else if (roll < 85) {
				if (distanceX(this.player, enemy) < 50) {
					enemy.setState((byte) 24);
				} else {
					enemy.setState((byte) 23);
				}
			} else {
				enemy.setState((byte) 0);
			}
			enemy.aiCounter = 0;
			enemy.aiDelay = 10;
		}
		enemy.aiCounter++;
	}

	/**
	 * Decides with a 50 % chance per call and walks with a 70/30 split. A roll from 30 to 84 gives
	 * state 24 plus a wave within 50 px, state 25 within 100 px, or state 23 plus a projectile
	 * within 150 px.
	 */
	public final void updateCasterAi(Actor enemy) {
		if (GameUtil.nextRandom(100) < 50 && enemy.aiCounter > enemy.aiDelay) {
			enemy.setMoveDirection((byte) 0);
			if (enemy.posX > this.player.posX) {
				enemy.setFlipped(true);
			} else {
				enemy.setFlipped(false);
			}
			int roll = GameUtil.nextRandom(100);
			GameUtil.nextRandom(100);
			if (roll < 30) {
				if (GameUtil.nextRandom(100) < 70) {
					if (this.player.posX < enemy.posX) {
						if (enemy.posX - this.player.posX < 100) {
							enemy.setMoveDirection((byte) 3);
							enemy.setState((byte) 1);
							enemy.aiCounter = 0;
							enemy.aiDelay = 4;
						}
					} else if (this.player.posX - enemy.posX < 100) {
						enemy.setMoveDirection((byte) 4);
						enemy.setState((byte) 1);
						enemy.aiCounter = 0;
						enemy.aiDelay = 4;
					}
				} else if (this.player.posX < enemy.posX) {
					enemy.setMoveDirection((byte) 4);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				} else {
					enemy.setMoveDirection((byte) 3);
					enemy.setState((byte) 1);
					enemy.aiCounter = 0;
					enemy.aiDelay = 4;
				}
			} else if (roll < 85) {
				if (distanceX(this.player, enemy) < 50) {
					enemy.setState((byte) 24);
					this.spawnWave(enemy.isFlipped(), enemy.posX, enemy.posY);
				} else if (distanceX(this.player, enemy) < 100) {
					enemy.setState((byte) 25);
				} else if (distanceX(this.player, enemy) < 150) {
					enemy.setState((byte) 23);
					boolean flipped = enemy.isFlipped();
					int x = enemy.posX;
					int y = enemy.posY;
					// The projectile moves at twice the caster's speed and uses the first free
					// bullet slot.
					int speed = enemy.moveSpeed << 1;
					for (int i = 0; i < this.bullets.length; i++) {
						if (!this.bullets[i].isActive()) {
							this.bullets[i].setKind((byte) 28);
							this.bullets[i].setState((byte) 1);
							this.bullets[i].posX = x;
							this.bullets[i].posY = y;
							this.bullets[i].moveSpeed = speed;
							this.bullets[i].resetAnimation();
							this.bullets[i].setFlipped(flipped);
							this.bullets[i].setActive(true);
							this.bullets[i].stepCount = 0;
							this.bullets[i].stateTicks = 0;
							break;
						}
					}
				}
			} else {
				enemy.setState((byte) 0);
			}
			enemy.aiCounter = 0;
			enemy.aiDelay = 10;
		}
		enemy.aiCounter++;
	}

	/**
	 * Absolute horizontal distance; the order of the arguments does not matter.
	 */
	public static int distanceX(Actor first, Actor second) {
		int distance;
		if (first.posX > second.posX) {
			distance = first.posX - second.posX;
		} else {
			distance = second.posX - first.posX;
		}

		return distance;
	}

	public final void startShield(int duration) {
		this.shieldTimer = duration;
		this.shieldTimerActive = true;
	}

	/**
	 * Both timers count down once per call and clear their flag on the tick that reaches zero.
	 */
	public final void tickTimers() {
		if (this.shieldTimer > 0) {
			--this.shieldTimer;
			if (this.shieldTimer == 0) {
				this.shieldTimerActive = false;
			}
		}

		if (this.burnTimer > 0) {
			--this.burnTimer;
			if (this.burnTimer == 0) {
				this.burning = false;
			}
		}
	}

	/**
	 * Input is off while stage 126 is in mode 31, and otherwise whenever the game's inputLocked is
	 * set.
	 */
	public final boolean isInputEnabled() {
		if (mode == 31 && stageId == 126) {
			return false;
		}
		return !this.game.inputLocked;
	}

	public final boolean isShielded() {
		return this.shieldTimerActive;
	}

	public final boolean isBurning() {
		return this.burning;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final boolean isShaking() {
		return GameWorld.shaking;
	}

	/**
	 * True while skill A or B runs its power version (state 25).
	 */
	public final boolean isPowerSkillActive() {
		if (this.attackA.isActive() && this.attackA.state == 25) {
			return true;
		} else if (this.attackB.isActive() && this.attackB.state == 25) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only on the first step of skill B's power version.
	 */
	public final boolean isSkillBPowerStarting() {
		if (this.attackB.isActive() && this.attackB.state == 25 && this.attackB.stepCount == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Busy in modes 33, 36 and 127, and also while a cutscene is active.
	 */
	public final boolean isBusy() {
		switch (mode) {
			case 33:
			case 36:
			case 127:
				return true;
			default:
				if (this.game.cutscene.getActive()) {
					return true;
				} else {
					return false;
				}
		}
	}

	/** isBusy's menus without the overlay: actors and the overlay keep moving in a cutscene. */
	public final boolean isMenuOpen() {
		return mode == 33 || mode == 36 || mode == 127;
	}

	/**
	 * MIDP limits record store names to 32 characters. Opening with create set to true means
	 * checking also creates an empty store.
	 */
	public static boolean hasRecord(String name) {
		if (name.length() > 32) {
			return false;
		} else {
			try {
				RecordStore store = RecordStore.openRecordStore(name, true);
				int records = store.getNumRecords();
				store.closeRecordStore();
				return records != 0;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * A new store gets a one-byte placeholder record, so record 1 always exists for the later
	 * setRecord calls. It returns null on any error.
	 */
	public static RecordStore openStore(String name) {
		if (name.length() > 32) {
			return null;
		} else {
			try {
				RecordStore store = RecordStore.openRecordStore(name, true);
				if (store.getNumRecords() == 0) {
					// After a null store, a caller's setRecord throws inside its try, and the save
					// is skipped without notice.
					byte[] placeholder = new byte[]{-1};
					store.addRecord(placeholder, 0, placeholder.length);
				}

				return store;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Writes a new character in exactly the layout loadStage reads: empty quick slots, no gold or
	 * items, skills at level 1, one skill point, and level 1 with row 0 base stats.
	 */
	public static void createSave() {
		saveStore = openStore("ugame_project7_base");
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

		try {
			dataOutputStream.writeByte(-1);
			dataOutputStream.writeByte(-1);
			dataOutputStream.writeByte(-1);
			dataOutputStream.writeByte(-1);
			dataOutputStream.writeByte(-1);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);

			for (int i = 0; i < 26; ++i) {
				dataOutputStream.writeInt(0);
			}

			for (int i = 0; i < 5; ++i) {
				dataOutputStream.writeInt(0);
			}

			dataOutputStream.writeInt(0);

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeInt(1);
			}

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeInt(0);
			}

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeBoolean(false);
			}

			dataOutputStream.writeInt(1);

			for (int i = 0; i < 3; ++i) {
				switch (i) {
					case 0:
						for (int j = 0; j < 6; ++j) {
							dataOutputStream.writeByte(0);
						}
						break;
					case 1:
						for (int j = 0; j < 5; ++j) {
							dataOutputStream.writeByte(0);
						}
						break;
					default:
						for (int j = 0; j < 6; ++j) {
							dataOutputStream.writeByte(0);
						}
						break;
				}
			}

			dataOutputStream.writeInt(1);
			dataOutputStream.writeInt(0);
			// Base stats come from row 0 columns 4, 6, 8, 10, 12, 15 and 18, the same base columns
			// applyStats uses. Health and mana start full.
			dataOutputStream.writeInt(stats[0][4]);
			dataOutputStream.writeInt(stats[0][4]);
			dataOutputStream.writeInt(stats[0][6]);
			dataOutputStream.writeInt(stats[0][6]);
			dataOutputStream.writeInt(stats[0][8]);
			dataOutputStream.writeInt(stats[0][10]);
			dataOutputStream.writeInt(stats[0][12]);
			dataOutputStream.writeInt(stats[0][15]);
			dataOutputStream.writeInt(stats[0][18]);
			dataOutputStream.close();
			byte[] baseData = byteOutputStream.toByteArray();
			saveStore.setRecord(1, baseData, 0, baseData.length);
			saveStore.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Resets the progress record to a new game in the layout loadMap reads: stage 126, first
	 * unlock row open, difficulty 0, quest flags set, 12 locked achievements, 8 clear flags and
	 * zero totals.
	 */
	public final void saveMap() {
		saveStore = openStore("ugame_project7_map");
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

		try {
			dataOutputStream.writeByte(126);

			for (int i = 0; i < this.game.unlocked.length; ++i) {
				for (int j = 0; j < this.game.unlocked[i].length; ++j) {
					// Only row 0 of the unlock table is stored as true. Every other row is false.
					if (i == 0) {
						dataOutputStream.writeBoolean(true);
					} else {
						dataOutputStream.writeBoolean(false);
					}
				}
			}

			dataOutputStream.writeByte(0);
			dataOutputStream.writeBoolean(true);
			dataOutputStream.writeBoolean(true);
			dataOutputStream.writeByte(0);
			dataOutputStream.writeInt(0);

			for (int i = 0; i < 12; ++i) {
				dataOutputStream.writeBoolean(false);
			}

			dataOutputStream.writeInt(8);

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeBoolean(false);
			}

			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.writeInt(0);
			dataOutputStream.close();
			byte[] stageData = byteOutputStream.toByteArray();
			saveStore.setRecord(1, stageData, 0, stageData.length);
			saveStore.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Saves progress with the current stage, then the character.
	 */
	public final void saveAll() {
		this.enterStage(stageId, true);
	}

	/**
	 * Writes the character in the exact order loadStage reads it. A change to either side must be
	 * mirrored in the other and in createSave.
	 */
	public final void saveBase() {
		saveStore = openStore("ugame_project7_base");
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

		try {
			dataOutputStream.writeByte(this.game.leftQuickItem);
			dataOutputStream.writeByte(this.game.rightQuickItem);
			dataOutputStream.writeByte(this.game.autoUseItem);
			dataOutputStream.writeByte(this.game.activeTab);
			dataOutputStream.writeByte(this.game.activeTitle);
			dataOutputStream.writeInt(this.gold);
			dataOutputStream.writeInt(this.game.ownedItems.length);
			if (this.game.ownedItems.length > 0) {
				for (int i = 0; i < this.game.ownedItems.length; ++i) {
					dataOutputStream.writeByte(this.game.ownedItems[i]);
				}
			}

			for (int i = 0; i < 26; ++i) {
				dataOutputStream.writeInt(this.game.itemMenu.getItemCount((byte) i));
			}

			for (int i = 0; i < 5; ++i) {
				dataOutputStream.writeInt(this.game.itemMenu.getTimer((byte) (i + 6)));
			}

			dataOutputStream.writeInt(this.game.ownedCards.length);
			if (this.game.ownedCards.length > 0) {
				for (int i = 0; i < this.game.ownedCards.length; ++i) {
					dataOutputStream.writeByte(this.game.ownedCards[i]);
				}
			}

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeInt(this.game.itemMenu.getSkillLevel((byte) (i + 17)));
			}

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeInt(this.game.itemMenu.getSkillXp((byte) (i + 17)));
			}

			for (int i = 0; i < 8; ++i) {
				dataOutputStream.writeBoolean(this.game.itemMenu.isEnabled((byte) (i + 17)));
			}

			dataOutputStream.writeInt(this.skillPoints);

			for (int i = 0; i < 3; ++i) {
				switch (i) {
					case 0:
						for (int j = 0; j < 6; ++j) {
							dataOutputStream.writeByte(this.game.skillLevels[0][j][0]);
						}
						break;
					case 1:
						for (int j = 0; j < 5; ++j) {
							dataOutputStream.writeByte(this.game.skillLevels[1][j][0]);
						}
						break;
					default:
						for (int j = 0; j < 6; ++j) {
							dataOutputStream.writeByte(this.game.skillLevels[2][j][0]);
						}
						break;
				}
			}

			dataOutputStream.writeInt(this.player.level);
			dataOutputStream.writeInt(this.xp);
			dataOutputStream.writeInt(this.player.health);
			dataOutputStream.writeInt(this.player.maxHealth);
			dataOutputStream.writeInt(this.player.mana);
			dataOutputStream.writeInt(this.player.maxMana);
			dataOutputStream.writeInt(this.player.attack);
			dataOutputStream.writeInt(this.player.defense);
			dataOutputStream.writeInt(this.player.critical);
			dataOutputStream.writeInt(this.player.evasion);
			dataOutputStream.writeInt(this.player.luck);
			dataOutputStream.close();
			byte[] baseData = byteOutputStream.toByteArray();
			saveStore.setRecord(1, baseData, 0, baseData.length);
			saveStore.closeRecordStore();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Stores the given stage rather than stageId, so the next loadMap starts there. The flag count
	 * is written first so loadMap can resize flags.
	 */
	public final void enterStage(byte stage, boolean alsoBase) {
		saveStore = openStore("ugame_project7_map");
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

		try {
			dataOutputStream.writeByte(stage);

			for (int i = 0; i < this.game.unlocked.length; ++i) {
				for (int j = 0; j < this.game.unlocked[i].length; ++j) {
					dataOutputStream.writeBoolean(this.game.unlocked[i][j]);
				}
			}

			dataOutputStream.writeByte(GameScreen.difficulty);
			dataOutputStream.writeBoolean(this.game.quest.accepted);
			dataOutputStream.writeBoolean(this.game.quest.completed);
			dataOutputStream.writeByte(this.game.quest.questIndex);
			dataOutputStream.writeInt(this.game.quest.progress);

			for (int i = 0; i < 12; ++i) {
				dataOutputStream.writeBoolean(this.game.achievements.isUnlocked(i));
			}

			dataOutputStream.writeInt(this.flags.length);

			for (int i = 0; i < this.flags.length; ++i) {
				dataOutputStream.writeBoolean(this.flags[i]);
			}

			dataOutputStream.writeInt(this.bestCombo);
			dataOutputStream.writeInt(this.killCount);
			dataOutputStream.writeInt(this.itemsUsed);
			dataOutputStream.writeInt(this.playTime);
			dataOutputStream.close();
			byte[] checkpointData = byteOutputStream.toByteArray();
			saveStore.setRecord(1, checkpointData, 0, checkpointData.length);
			saveStore.closeRecordStore();
		} catch (Exception ignored) {
		}

		// The character is still saved when the progress write failed.
		if (alsoBase) {
			this.saveBase();
		}
	}

	/**
	 * Reads the progress record in the order enterStage writes it. A failed read keeps the fields
	 * read so far.
	 */
	public final void loadMap() {
		if ((saveStore = openStore("ugame_project7_map")) != null) {
			try {
				byte[] savedata = saveStore.getRecord(1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(savedata));
				stageId = dataInputStream.readByte();

				for (int i = 0; i < this.game.unlocked.length; ++i) {
					for (int j = 0; j < this.game.unlocked[i].length; ++j) {
						this.game.unlocked[i][j] = dataInputStream.readBoolean();
					}
				}

				GameScreen.difficulty = dataInputStream.readByte();
				boolean enabled = dataInputStream.readBoolean();
				boolean visible = dataInputStream.readBoolean();
				byte index = dataInputStream.readByte();
				int count = dataInputStream.readInt();
				this.game.quest.setState(enabled, visible, index, count);

				for (int i = 0; i < 12; ++i) {
					this.game.achievements.achieved[i] = dataInputStream.readBoolean();
				}

				// flags is replaced by a new array of the stored length, so its size follows the
				// save, not the code.
				this.flags = new boolean[dataInputStream.readInt()];

				for (int i = 0; i < this.flags.length; ++i) {
					this.flags[i] = dataInputStream.readBoolean();
				}

				this.bestCombo = dataInputStream.readInt();
				this.killCount = dataInputStream.readInt();
				this.itemsUsed = dataInputStream.readInt();
				this.playTime = dataInputStream.readInt();
			} catch (Exception ignored) {}
			try { saveStore.closeRecordStore(); } catch (Exception ignored) {}
		}

		saveStore = null;
	}

	/**
	 * Reads /data.ugt and, for rows 1 to 28, parses the text GameUtil.substringBetween returns for
	 * the markers [n] and [/n] into stats row n − 1.
	 */
	public static void loadStats() {
		try {
			stats = new int[28][24];
			String text = ResourceReader.readText("/data.ugt");

			for (int row = 1; row <= 28; ++row) {
				String section = GameUtil.substringBetween(text, new StringBuffer().append("[").append(row).append("]").toString(), new StringBuffer().append("[/").append(row).append("]").toString(), 0);
				int column = 0;
				String number = "";

				for (int i = 0; i < section.length(); ++i) {
					// Each value must end with '|' to be stored, and 'e' characters are skipped,
					// so "10|2|e5|" fills columns 0 to 2 with 10, 2 and 5. Any other character,
					// including whitespace, makes Integer.parseInt throw, which ends the whole
					// load.
					if (!section.substring(i, i + 1).equals("|")) {
						if (!section.substring(i, i + 1).equals("e")) {
							number = new StringBuffer().append(number).append(section.substring(i, i + 1)).toString();
						}
					} else {
						stats[row - 1][column] = Integer.parseInt(number);
						++column;
						number = "";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets an actor's stats from row `type` and its level. Each stat is a base column plus a
	 * per-level column, and critical, evasion and luck grow once every N levels.
	 */
	public static void applyStats(byte type, Actor actor) {
		actor.rewardXp = stats[type][0];
		actor.rewardXp += stats[type][1] * (actor.level - 1);
		actor.rewardGold = stats[type][2];
		actor.rewardGold += stats[type][3] * (actor.level - 1);
		int hpGrowth = 0;
		// Outside stage 126, some types also gain health that grows with level squared.
		if (stageId != 126) {
			switch (type) {
				case 1:
				case 2:
				case 3:
					hpGrowth = 20;
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 13:
				case 16:
				case 19:
				case 22:
				case 25:
					hpGrowth = 2;
					break;
				case 11:
				case 14:
				case 17:
				case 20:
				case 23:
				case 26:
					hpGrowth = 4;
					break;
				case 12:
				case 15:
				case 18:
				case 21:
				case 24:
				case 27:
					hpGrowth = 6;
					break;
				default:
					break;
			}
		}

		actor.maxHealth = stats[type][4];
		// Health is base + (column 5 + growth × level) × level. Base 100, column 5 at 10, growth 4
		// and level 5 give 250, doubled to 500 on difficulty 2.
		actor.maxHealth += (stats[type][5] + hpGrowth * actor.level) * actor.level;
		if (GameScreen.difficulty == 2) {
			actor.maxHealth <<= 1;
		}

		actor.health = actor.maxHealth;
		actor.maxMana = stats[type][6];
		actor.maxMana += stats[type][7] * (actor.level - 1);
		actor.mana = actor.maxMana;
		actor.attack = stats[type][8];
		actor.attack += stats[type][9] * (actor.level - 1);
		actor.defense = stats[type][10];
		// Defense grows by half of column 11 per level after the first, rounded down.
		actor.defense += stats[type][11] * (actor.level - 1) / 2;
		actor.critical = stats[type][12];
		// Periods of zero or less skip the growth, so no division by zero happens here.
		if (stats[type][14] > 0) {
			actor.critical += stats[type][13] * (actor.level / stats[type][14]);
		}

		actor.evasion = stats[type][15];
		if (stats[type][17] > 0) {
			actor.evasion += stats[type][16] * (actor.level / stats[type][17]);
		}

		actor.luck = stats[type][18];
		if (stats[type][20] > 0) {
			actor.luck += stats[type][19] * (actor.level / stats[type][20]);
		}

		actor.moveSpeed = stats[type][21];
		actor.maxAirSpeedX = stats[type][22];
		actor.jumpSpeed = stats[type][23];
	}

	/**
	 * Hands the URL to the platform and then exits the MIDlet. If platformRequest throws, the exit
	 * is skipped and the error is printed.
	 */
	public static void openUrl(String url) {
		try {
			_Project.instance.platformRequest(url);
			_Project.instance.exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
