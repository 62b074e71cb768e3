/*
 * Holds the state of one game screen: mostly preloaded images, particle layers, fade, menu, shop
 * and bet fields, plus the collaborator objects that receive this screen or its GameWorld. The
 * constructor wires those collaborators in a fixed order, loads shared data and a first batch of
 * UI images, then calls loadStage with stage 1 and loads the rest. Several fields are static, so
 * every new GameScreen overwrites values that all instances share. The field initializers run
 * before the constructor body: the two off-screen buffers and heroHead2 are ready before any
 * collaborator is built.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import teldetec.microedition.lcdui.MIDhack;

public final class GameScreen {
    /**
     * While true, render draws the pause message and returns at once, so no intro counter, hint,
     * saved banner or transition advances during the pause.
     */
    // Pause flag: the next select key resumes play
    public boolean paused;
    /**
     * Static, so every instance shares it. On the stats tab, values 0, 1 and 2 each pick one
     * 25-pixel-wide region of exitImage, and any other value draws no region there.
     */
    public static byte difficulty;
    /**
     * The world object that all mode changes go through. setMode, enterStage, saveMap and
     * storePosition are called on it, and the hero, the NPC lookup and the three skills are all
     * reached from it. Nearly every key path in this class dereferences it, so it must be set
     * before the first key arrives.
     */
    public GameWorld world;
    /**
     * Quest state checked before any in-game key. While it reports talking, choosing or reading,
     * mode 31 sends keys to it instead of the hero. Its step tables (offerSteps, reportSteps,
     * targetSteps), indexed by step, also decide which NPC talk runs and where the stage select
     * cursor starts.
     */
    public Quest quest;
    public GuideOverlay guide;
    /**
     * In mode 31, once no quest text is active, a cutscene for which isOpen returns true takes
     * every key. Key -6 still opens mode 33 after the cutscene has handled it.
     */
    public Cutscene cutscene;
    /**
     * Backs the item grid of menu tab 3. Its items array is indexed directly by gridCursor, which
     * runs 0..11, so it needs at least twelve entries. isUnlocked decides which cells may become
     * activeTab.
     */
    public Achievements achievements;
    /**
     * Created with 70 slots by initScene and reset slot by slot, then set to null, in release
     * state 31. Being static, it is shared by every GameScreen instance.
     */
    public static SpriteLoader[] heroes;
    /**
     * Receives the quick-item keys: useItem is passed the byte stored in leftQuickItem or
     * rightQuickItem.
     */
    public ItemMenu itemMenu;
	/**
	 * Static, so every GameScreen shares one reader; each block that uses openPack below ends with
	 * a matching closePack on the same reader.
	 */
    /**
     * Used only to open the town's .bmi stream and hand it back in initScene.
     */
    private static ResourceReader resources;
    /**
     * Takes every key in mode 100 (the treasure shop); isUnlocked tells which packs are paid and
     * openScreen opens one. Leaving mode 2 late (phase 4, animTick past 5) sets its enabled flag and
     * saves its state.
     */
    public TreasureMenu treasureMenu;
	/**
	 * Text boxes for screen 32, in three rows of 6, 5 and 6 that match the row lengths of
	 * skillTable and barFrames, so one [row][index] pair addresses all three.
	 */
    /**
     * Release state 32 clears and nulls every element, so each cell must be non-null when that
     * state runs.
     */
    /**
     * Indexed [cursorX][cursorY]. Only the entry under the cursor is painted, and only while
     * menuDepth is nonzero on the skill tab.
     */
    private TextBox[][] cells;
    private DialogPanel dialogPanel;
    private Image effectImage;
    // Mode to return to after the pause menu
    private byte previousMode = 0;
    /**
     * Ambient layers built for stages 20 and 31 by loadStageResources; release state 31 drops them
     * together with the petal and boss layers.
     */
    private ParticleSystem decorLayerA;
    /**
     * Public boss layers, built only for stage 32.
     */
    public ParticleSystem bossLayerA;
    private ParticleSystem decorLayerB;
    public ParticleSystem bossLayerB;
    /**
     * Built with the decor layers, but sized to the design area with no off-screen margin.
     */
    public ParticleSystem bottomLayer;
	/**
	 * Three title-screen layers, each set up in loadStage as five horizontal bands of equal height
	 * stacked from y = 20.
	 */
    /**
     * Three particle layers shared by drawScene and drawLoading. They are fed through
     * emitWithLife, given five row zones each with setZone when phase 3 ends, and painted
     * together by drawClouds.
     */
    private ParticleSystem layerBack;// 飘花
    private ParticleSystem layerMid;// 飘花
    private ParticleSystem layerFront;// 飘花
    /**
     * Set when trap 0 or a target-driven trap 1 fires in tick. It is cleared only when no target
     * is pending, so at most one target-driven trigger happens per pending period.
     */
    private boolean trapTriggered;
    /**
     * True while a screen transition runs; render paints and steps it each frame, and the loading
     * screen (mode 30) calls initScene only after this has gone back to false.
     */
    /**
     * Set by startTransition. While it is false, and the player cannot buy, tick updates the
     * cutscene each frame.
     */
    public boolean active;
    /**
     * Selects the covering half of a transition, which ends with a stage load; once false, the
     * transition only runs out fadeLength frames and then clears active.
     */
    /**
     * Chooses drawFade's direction: true counts alpha up with fadeStep, false counts it down.
     */
    private boolean fadeIn;
    /**
     * Frames elapsed in the current transition half, incremented once at the end of every rendered
     * frame while active and reset to 0 when the stage switches.
     */
    /**
     * Reset to 0 by startTransition and used by drawFade as the current step out of fadeLength.
     */
    private int fadeStep;
    /**
     * Extra frames the covered screen is held after the covering half completes; counted down one
     * per frame, and the stage switch happens only when it reaches 0.
     */
    private int fadeDuration;
    /**
     * Number of steps in each half of a transition, also used to size each step against the design
     * width.
     */
    /**
     * Step count of the fade: 1 for mode 0 and 10 for modes 1 and 2. Any other mode keeps the
     * previous value, and drawFade divides by this field, so it must be non-zero before the first
     * draw.
     */
    private int fadeLength;
    /**
     * Stage id handed to loadStage when the covering half of a transition completes.
     */
    private byte fadeStyle;
    /**
     * Values 1 and 2 both paint the transition through drawFade; any other value paints nothing,
     * but the transition still counts its steps.
     */
    private byte fadeMode;
    /**
     * Throttle counter for layerBack emission. It climbs 0..4 and resets on the call that emits,
     * so the back layer gets one particle every fifth call.
     */
    private int backEmitTick;
    /**
     * Throttle counter for layerMid emission. It alternates 0 and 1, so the mid layer gets one
     * particle every second call.
     */
    private int midEmitTick;
    /**
     * Current cutscene phase, from 0 to 4. drawScene moves it forward only and never sets it back
     * to 0.
     */
    private int phase;
    /**
     * Frame counter within the current phase. Each phase change sets it to -1 just before the
     * shared increment at the end of the case, so the next phase starts at 0.
     */
    private int animTick;
	private Image bgImage;		// black line background
	// CG images
    private Image cgMan;
    private Image cgManBack;
    private Image cgManName;
    private Image cgWoman;
    private Image cgWomanBack;
    private Image cgWomanName;
    private Image cgHill;
    private Image barImage;
    /**
     * Drawn in four vertical quarters during phase 3. Its width and height are read directly, so
     * it must be non-null by then, as must cgMan and cgHillMan.
     */
    private Image arrowImage2;
    private Image cgHillMan;
    private Image cgCover;
    private Image boxImage;
    /**
     * Frame counter behind the blinking skip label on the intro and ending screens; it only grows.
     */
    /**
     * Drives the skip-label blink: visible when blinkTick % 6 is 3, 4 or 5. It keeps counting
     * across phases until the label stops being drawn in phase 4.
     */
    private int blinkTick;
    /**
     * Counts frames of the phase-4 prompt blink. It only starts incrementing once phase 4 has run
     * past tick 5.
     */
    private int promptBlinkTick = 0;
    /**
     * In mode 3 this is the intro phase, 0 to 19; phase 19 raises it to 20, which matches no phase
     * and draws only the black fill and prompts.
     */
    /**
     * Position in the mode 3 sequence. Key 109 moves it on only from steps 1, 3, 6, 9, 12, 15 and
     * 18, each to the step after, and restarts introTimer at 0. At any other step the key is
     * ignored, so the sequence cannot be skipped ahead by repeated presses.
     */
    private int introStep;
    /**
     * In mode 3, the frame count inside the current intro phase; every fade phase runs it from 0
     * to 4.
     */
    /**
     * Cleared whenever key 109 advances introStep, so the new step starts its count from zero.
     */
    private int introTimer;
    /**
     * In mode 3, the scroll position of the current intro picture; some phase changes reset it to
     * 0 and others carry it over.
     */
    private int introScroll;
	// tutorial images
    private Image introImage1;
    private Image cloudImage;
    private Image introImage3;
    private Image introImage4;
    private Image gateImage;
    private Image doorImage;
    private TextBox attackEffect;
    private TextBox defenseEffect;
    private TextBox hitEffect;
    private TextBox healEffect;
    private TextBox auraEffect;
    private TextBox introSprite6;
    private TextBox burstEffect;
    private Image endingImage;
    private TextBox endingSprite;
    private Image coverCommand;
    private int hasProject;
    /**
     * Cycles through 1, 2, 3, 0 on successive drawLoading calls.
     */
    private int loadingTick;
    private Image saveText;
    private Image fireImage;
    private Image bottomLeftBar;
    private Image bottomRightBar;
    private Image slotFrame;
    /**
     * Nothing in initScene resets this field. Once it is above zero, every later initScene call
     * does the full load.
     */
    private int loadingState;// 读条状态
    private Image loadingImage;
    private String loadingText;
    private Image keyImage;
    private Image scrollImage;
    private Image boardImage;
    /**
     * Selected row on the mode 33 key image, whose height is treated as seven equal rows; it also
     * nudges the scroll marker down by one pixel per row.
     */
    // Cursor of the main menu (0..6)
    private int menuIndex;
    private Image hudBarLeft;
    private Image bannerImage2;
    /**
     * Scroll target of mode 5: keys -2/98 call scrollDown and -1/116 call scrollUp.
     */
    private TextBox aboutInfo;
    /**
     * Scroll target of mode 6, with the same key pairs as aboutInfo.
     */
    private TextBox helpInfo;
    /**
     * Left false by key -7 and true by key -6 on mode 1 before the main menu opens. Option 0 flips
     * it later, and the new value decides whether music resumes or stopIfPlaying runs.
     */
    private boolean musicOn = false;
    /**
     * Flipped by option 1 on the options screen; no key path here reads it.
     */
    public boolean vibrationOn = true;
    /**
     * Flipped by option 3 on the options screen.
     */
	/**
	 * Gates the level label and health bar drawn above monsters.
	 */
    private boolean showEnemyInfo = true;
    /**
     * Flipped by option 2 on the options screen. Music is started or stopped by option 0, not by
     * this flag.
     */
	/**
	 * Gates the name label drawn above the player from achievements.names.
	 */
    private boolean showTitles = true;
    /**
     * Index of the highlighted line on the settings screen, 0 to 3; the matching line gets the
     * second color.
     */
    // Cursor of the options screen (0..3)
    private byte optionIndex;
    // 城镇场景
    private Image skyStrip;
    private Image bambooFour;
    private Image bambooThree;
    private Image bambooTwo;
    private Image bambooOne;
    private Image houseImage;
    private Image bridgeImage;
    private Image signImage;
    private Image cartImage;
    private Image groundBack;
    private Image saddleImage;
    private Image bowImage;
    private Image arrowTipImage;
    private Image stoneImage;
    // 树林场景
    private Image mountainBack;
    private Image helmetImage;
    private Image bootImage;
    private Image groundStrip;
    private Image duantianyaCloud;// 断天涯-云朵
    private Image duantianyaHill;// 断天涯-山峰
    private Image cloudLayerA;
    private Image cloudLayerB;
    private Image banner;// 断天涯-石头
    private Image duantianyaTree;// 断天涯-树
	/**
	 * The scroll offset of the stage 25/126 bottom cloud band, kept in [0, image width).
	 */
    private int cropX;
	/**
	 * The left shifts of the two top cloud rows. A grows 1 px and B 2 px per frame, and each wraps
	 * at its own image width.
	 */
    private int cloudOffsetA;
    private int cloudOffsetB;
    private Image cropImage;
    private Image cloudSmall;
    private Image cloudBig;
    private Image birdImage;
    private Image glowImage;
    private Image bannerImage4;
    private Image fenceBlock;
    private Image mistImage;
    private Image houseLine;
	/**
	 * Cycles 0, 1, 2 to make the saddle jitter, advanced once per stage 127 frame.
	 */
    private int saddleJitter;
    /**
     * Frames spent on the mode 51 screen; the exit check starts after 30.
     */
    private int eventFrames;
    private Image eventBack;
    private Image bossHp;// boss血条
    private Image bossBox;
    private Image bossName;// boss名字
    /**
     * Frames left to show the "saved" banner; render decrements it by one each frame the banner is
     * drawn.
     */
    /**
     * Frame countdown for a saved notice; prepareSwitch is the only code here that writes it, and it
     * sets it to 10.
     */
    private int savedNoticeTicks;
	/**
	 * The number of remaining calls that show the low-mana box. It counts down only while isMenuOpen
	 * is false.
	 */
    public static int manaWarningTicks;
	/**
	 * Used as a countdown, not a code: the message shows while it is positive.
	 */
    /**
     * Set to 10 by tryConsume when a learned skill's timer is still running; nothing here ever
     * clears it.
     */
    private static int errorCode;
    /**
     * Chooses the outcome of the -7 and -6 keys in handleAction; codes it has no case for do
     * nothing.
     */
    private byte dialogType;
    /**
     * Wrapped text lines of the current dialog; drawMessageBox reads their count for the box
     * height, so showMessage must have run first.
     */
    private String[] lines;
    private boolean inCombat;
    private boolean inBattle;
    /**
     * Grow-in counter for the dialog box; showMessage sets it to 5 and drawMessageBox lowers it by
     * one per frame until it reaches 1.
     */
    /**
     * handleAction reacts only while this is 1.
     */
    private int animStep;
    private String[] messages;
    /**
     * Scrollable text box shown in mode 11; the up and down actions scroll it.
     */
    private TextBox infoText;
    /**
     * Mutable off-screen image of 176 by 208 pixels, made when the object is created; MIDP fills a
     * new mutable image with white.
     */
        /**
         * Off-screen 176x208 surface for the mode 11 panel; the panel is composed here and then
         * copied to the screen in a single draw.
         */
    private Image boardBuffer = Image.createImage(176, 208);
	/**
	 * Counts the frames the stage title has shown; the title disappears once this passes 30.
	 */
    private int frameIndex;
	/**
	 * The completion text countdown. completeX and completeY give its map position.
	 */
    /**
     * completeFlashCount and the position fields are only initialised by initLayout.
     */
    private int completeFlashCount;
    private int completeX;
    private int completeY;
    private Image chestImage;
    private Image doorOpenImage;
    private Image burstImage;
    private Image bannerImage3;
    private Image flashImage;
    private Image effectCritical;
    private Image effectCriticalBack;
    /**
     * Static, so it lives across scenes until release state 31 sets it back to 0.
     */
    /**
     * Score collected so far in the current round; drawEffects feeds it to the quest board and
     * records, then zeroes it.
     */
    public static int comboCount;
    public static int frameCounterA;
    public static int comboTimer;
    public static int comboFlash;
    public int frameCount;
    private Image axeImage;
    private Image barIconsImage;
    private Image daggerImage;
    /**
     * Current cell (0-3) of the four-cell animImage strip drawn beside the gold total.
     */
    /**
     * Coin animation frame, 0 to 3. drawPanel steps it only while world.goldChanged is set and
     * returns it to 0 when the cycle ends.
     */
    /**
     * Frame index 0 to 3 into the four-frame strip in animImage. It advances one step per
     * skill-tab paint while world.goldChanged is set.
     */
    public int coinFrame = 0;
	/**
	 * Drawn as the target marker over a trap on stage 127.
	 */
    private Image healthBarImage;
    public Image questTips;// 任务提示
    private int animFrame;
    /**
     * Menu codes chosen by setCategories. Each code picks the string at the same index in labels,
     * and the array's length sets the height of the drawOptions box.
     */
    public byte[] menuCodes;
    private String[] labels;
    /**
     * Index into menuCodes of the highlighted menu row; setCategories resets it to 0.
     */
    /**
     * Index into menuCodes, kept in 0 to menuCodes.length - 1 by moveScriptCursor as long as it starts in
     * that range.
     */
    private byte menuCursor;
    /**
     * Selected top tab in drawPanel: 0 shows shopItems and gearIds, 1 shows ownedItems and
     * ownedCards.
     */
    /**
     * Active tab: 0 spends gold to get items, 1 gives gold for items; handleShopKey keeps it within
     * 0..1.
     */
    public byte buyType;
    /**
     * Focus level in drawPanel. 0 marks the selected top tab, 1 marks the selected side tab, and 2
     * shows the grid cursor and the info box.
     */
    /**
     * Menu depth for handleShopKey: 0 is tab choice, 1 is category choice, 2 is item cell choice.
     */
    public byte shopDepth;
    /**
     * Linear cell index moved in step with the cursor (plus or minus 1 per column, 3 per row) and
     * zeroed on tab or category change.
     */
    private byte buyState;
    /**
     * When true, drawPanel draws a centered box with a fixed message on top of all other panel
     * content.
     */
    /**
     * Set when gold cannot cover a purchase or a larger quantity; while true, the next key only
     * clears it.
     */
    private boolean betLocked;
    /**
     * When set, drawPanel overlays drawBetPanel for the item under the cursor. That index has no
     * length check, so the cursor must be on an existing item.
     */
    /**
     * True while the quantity panel is open; handleShopKey then routes keys to the panel instead of
     * the menus.
     */
    public boolean quantityOpen;
    /**
     * Starts at 1, unlike most numeric fields here, which keep Java's default of zero.
     */
    /**
     * Quantity chosen in the panel; reset to 1 whenever the panel opens and never lowered below 1.
     */
    private int bet = 1;
    /**
     * Unit price of the selected item, read from itemMenu.getItemLevel when the panel opens; every
     * total is bet times this value, scaled.
     */
    private int betBase;
    /**
     * Cycles 0 to 5, one step per drawBetPanel call, to animate the quantity arrows.
     */
    private int blinkPhase;
    private Image shopImage;
    private Image hudImage;
    private Image chipImage;
    private Image highlightImage;
    // Row and column of the stage select cursor
    /**
     * mapRow and mapColumn are the row and column of the board cell where drawBoard puts the
     * cursor chip and its arrows; they index cellPositions and cellArrows.
     */
    private int mapRow = 0;
    /**
     * Column inside the row held in mapRow, 0..4. Row 0 has a single cell in unlocked, so every
     * move in this class that lands on row 0 also sets this to 0. That keeps
     * unlocked[mapRow][mapColumn] in bounds.
     */
    private int mapColumn = 0;
    private boolean confirmed;
	// position data of world map
    /**
     * Per board cell, the {x, y} centre in backBuffer coordinates used to place chips, highlights
     * and arrows.
     */
    private int[][][] cellPositions;
	/**
	 * Has the same shape as cellPositions (one group of 1, five groups of 5), so cellArrows[g][i]
	 * belongs to the point cellPositions[g][i].
	 */
    /**
     * Per board cell, a code selecting which arrows drawBoard shows around the cursor; codes with
     * no case draw none.
     */
    private byte[][] cellArrows;
    /**
     * Jagged table: row 0 has one entry, which is true, and rows 1 to 5 have five entries each,
     * all false. Reading unlocked[0][k] with k above 0 throws ArrayIndexOutOfBoundsException, so
     * any code that walks the rows must use each row's own length.
     */
    // Unlocked stages, by row and column
    /**
     * The first row has one entry that starts true. The five rows after it each have five entries
     * that start false.
     */
	/**
	 * The first row holds one true entry; the other five rows hold five entries each, all false by
	 * Java default.
	 */
    /**
     * Lock state per board cell: row 0 has a single cell that starts true, rows 1 to 5 have five
     * cells each that start false; drawBoard covers every false cell with a chip, and these
     * dimensions must match cellPositions and cellArrows.
     */
    /**
     * Six rows. The first holds a single true entry, and each of the other five holds five entries
     * that default to false.
     */
    public boolean[][] unlocked = new boolean[][]{{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
    /**
     * Incremented once per drawBoard; its value modulo 4 sets the arrow bob in drawArrow.
     */
    private int frameCounter;
    public Image arrowImage;
    /**
     * Six display strings; the table holds no index bounds, so any index into it must stay between
     * 0 and 5.
     */
    private String[] placeNames = {"L\u00e0ng Thi\u00ean L\u1ec7nh", "R\u1eebng s\u00e2u Thi\u00ean L\u1ec7nh",
            "s\u01a1n trang Ng\u1ecdc C\u01b0\u01a1ng", "\u0110o\u1ea1n Thi\u00ean Nhai",
            "Th\u00f4ng Thi\u00ean U C\u1ed1c", "s\u00e0o huy\u1ec7t H\u1eafc Phong"};
    /**
     * Incremented once per drawBoard; isCellHighlighted shows quest highlights only while this
     * modulo 6 is below 3.
     */
    private int highlightTick;
    // Tab of the in-game menu (0..4)
    /**
     * Selected tab, 0 to 4. It decides which tab is drawn raised and which body the switch in
     * drawScreen paints.
     */
    public int menuTab;
    // 0 while choosing a tab, otherwise inside the tab
    /**
     * Zero means no skill is selected. The arrow over the active tab shows only at zero, and the
     * skill cursor, glow, text box and detail view show only when it is nonzero.
     */
	/**
	 * Menu depth shared by both key handlers; it starts at 0, and -7 moves it toward 0.
	 */
    public byte menuDepth;
    private Image boardSelectImage;
    private Image frameImage;
    private Image jmSkillText;
    private Image tabSelected;
    private Image tabNormal;
    private Image dialogTopImage;
    private Image dialogBottomImage;
    private Image cursorFrame;
    private Image arrowImage4;
    private Image arrows;
    /**
     * Loaded in initScene and nulled in release state 31. Because it is static, that release
     * clears it for all users.
     */
    public static Image heroHead;// 英雄头像
    private Image gaugeImage;
    private Image gaugeFillImage;
    /**
     * Second 176 by 208 mutable buffer, the same size as boardBuffer, also allocated when the
     * object is created.
     */
    /**
     * Allocated once and cleared and redrawn on every drawPanel call; its 176x208 size bounds what
     * the panel can show.
     */
    /**
     * Off-screen 176 x 208 surface that drawBoard paints the board into before copying it to the
     * screen at (115, 15).
     */
    /**
     * Every panel is composed here first and copied to the screen at the end of drawScreen, so its
     * 176x208 size bounds all buffer coordinates used below.
     */
    private Image backBuffer = Image.createImage(176, 208);
    private Image background;
    private Image roleArmLv;
    private Image headerImage;
    private Image animImage;
    /**
     * Strip of 10 equal-width glyphs used by drawNumber for the gold total.
     */
    public Image currencyIcon;
    /**
     * Strip of 16 equal-width glyphs; drawSlots draws one per slot when selected is true.
     */
    /**
     * Sprite sheet that drawIconFrame cuts 9 by 10 regions from, at source x 117 or 126.
     */
    public Image digitImage;
    /**
     * Used by drawSkillImage for negative numbers only.
     */
    private Image elseNumberRed;
    /**
     * Used for non-negative numbers, and its width divided by ten also sets the cell width for the
     * negative case.
     */
    private Image aboutImage;
    private Image creditsImage;
    private Image exitImage;
    /**
     * Loaded in a field initializer, so the image is fetched before any constructor statement
     * runs.
     */
    /**
     * Loaded once, when the screen object is constructed, so it exists before the first paint.
     */
    private Image heroHead2 = GameUtil.loadImage("hero_head");
    /**
     * Column index shared by skillLevels, skillTable, barFrames and cells. The skill-tab drawing
     * uses it directly as an array index.
     */
    /**
     * Column of the selected skill; describeSkill knows columns 0, 1 and 2 and returns null for
     * any other.
     */
    private byte cursorX;
    /**
     * Row index into the same arrays. Rows above 2 are drawn in a second block of columns to the
     * right, placed with cursorY % 3.
     */
    /**
     * Row of the selected skill within its column; the rows describeSkill handles run from 0 up to
     * 4 or 5 depending on the column.
     */
    private byte cursorY;
	/**
	 * Triples per cell of screen 32; the third value counts up across all rows (0–5, 6–10, 11–16)
	 * and so gives a flat index for the [row][index] pair.
	 */
    /**
     * barFrames[x][y][2] picks which 13-pixel-wide column of dialogBottomImage is drawn under the
     * grid for the selected skill.
     */
    /**
     * Only the length of barFrames[x] is used here: it gives the row count of column x, which
     * bounds downward moves in the lower block.
     */
    private int[][][] barFrames;
	/**
	 * Five-value rows per cell of screen 32; the second value is either -1 or the index of an
	 * earlier entry in the same row.
	 */
    /**
     * Per skill: [0] is compared with getLevel() and [2] with getGoldTotal(). [1] is a
     * prerequisite row in the same column, or -1 for none. [3] is the highest level, used in the
     * glow, color and "current/max" text.
     */
    // Per skill: [0] base value, [2] base cost, [3] max level, [4] increment per level
    /**
     * For cell [x][y], entry [1] is the row of the prerequisite skill in the same column, or -1 if
     * there is none, and entry [3] is the maximum level.
     */
    private int[][][] skillTable;
    /**
     * Rebuilt by each full initScene as three groups of 6, 5 and 6 one-byte entries, so any
     * earlier values are discarded.
     */
    /**
     * Read as [slot - 2][srcX][0] in drawSlots. A value above 0 enables the cost and cooldown
     * drawing; otherwise only the dimmed icon is drawn.
     */
    /**
     * skillLevels[x][y][0] holds the current level of a skill. Zero picks the gaugeFillImage tile
     * instead of gaugeImage and changes the glow and text colors.
     */
    /**
     * Indexed as [cursorX][cursorY][0] for the selected skill's current level, which
     * getUpgradeValue and getUpgradeCost compare against skillTable's max level.
     */
    /**
     * Entry [x][y][0] is the current level of the skill at column x, row y; 0 means not learned.
     */
    public byte[][][] skillLevels;
    /**
     * Toggles between 0 and 1. It selects the source x (0 or 32) of the 32x32 cursor frame in
     * cursorFrame.
     */
    private byte cursorFrameIndex;
    /**
     * Counts skill-tab paints from 0 to 2. On reaching 3 it resets and flips cursorFrameIndex, so the
     * cursor frame changes every third paint.
     */
    private byte cursorFrameTick;
    /**
     * When set while a skill is selected, a full-buffer detail panel for that skill is drawn over
     * the grid.
     */
    /**
     * True while the skill detail box is open, which makes confirm in handleSelection try an
     * upgrade rather than open the box.
     */
    public boolean skillDetailOpen;
    /**
     * When set on the skill tab, a centered message box is drawn over the panel, whatever menuDepth
     * is.
     */
    /**
     * Set together with refusalReason when an upgrade is refused; while it is true, the next key only
     * clears it.
     */
    private boolean upgradeRefused;
    /**
     * Values 0 to 4 each choose a message text. Any other value leaves the text empty, and a box
     * only 20 pixels wide is still drawn.
     */
    /**
     * Refusal reason set by handleSelection: 0 player level too low, 1 no skill points, 2 not
     * enough money, 3 prerequisite not learned, 4 already at maximum level.
     */
    private byte refusalReason;
    /**
     * Painted in the tall middle section of the detail panel.
     */
    private TextBox skillDetailText;
    /**
     * Only the row count and each row's length are read. Rows scrollRow and scrollRow + 1 must
     * exist, or the grid loop throws.
     */
    /**
     * Only its length is used here, as the number of item rows the cursor may reach.
     */
    /**
     * Rows of the item grid; grid.length is the total row count given to the scroll bar, and each
     * row's length limits how many columns are drawn in it.
     */
	/**
	 * Only its row count is read here; it limits how far cursorPos[1] and scrollRow can move.
	 */
    private int[][] grid;
    /**
     * Column at [0] and absolute row at [1], not relative to scrollRow; the item index is row * 3
     * + column.
     */
    /**
     * Cursor as {column, row} in the item grid; column stays 0..2 and row stays below grid.length.
     */
    /**
     * Cursor cell as {column, row}, where the row counts from the top of the whole list, not from
     * scrollRow.
     */
	/**
	 * Holds the column in [0] (0..2) and the row in [1]; every slot lookup uses the index row * 3
	 * + column.
	 */
    private int[] cursorPos;
    /**
     * First visible grid row; drawPanel always shows this row and the next.
     */
    /**
     * Top visible item row; moving down stops raising it at grid.length - 2.
     */
	/**
	 * Top row of the two-row visible window; it ranges from 0 to grid.length - 2.
	 */
    public int scrollRow;
    /**
     * Cursor row inside the two-row visible window, 0 or 1.
     */
	/**
	 * Row of the cursor inside the visible window, either 0 or 1.
	 */
    private int cursorWindowRow;
    private Image cellBackground;
    private Image badgeImage;
    /**
     * Selected side tab, which picks the first or second item list of the current buyType.
     */
    /**
     * Selected list within the tab, 0 or 1: picks shopItems or gearIds when buyType is 0, ownedItems
     * or ownedCards when it is 1.
     */
    /**
     * Selected tab: 0 shows ownedItems with the equip and target highlights, 1 shows ownedCards.
     */
    public int cursorSection;
    private Image chestOpenImage;
    private Image chestClosedImage;
    private Image tabIcons;
    private Image arrowImage3;
    /**
     * Zero-length arrays, not null, so loops over them run zero times and .length is 0 until they
     * are replaced.
     */
    /**
     * Starts empty, so with buyType 1 no grid icons are drawn until this array is replaced.
     */
    /**
     * Item list for buyType 1, category 0; entries go to itemMenu.getItemLevel for the price and
     * itemMenu.getItemCount for the quantity limit.
     */
    /**
     * Item ids for tab 0, laid out row-major, three per grid row, so cell (row i, column j) maps
     * to index i * 3 + j.
     */
	/**
	 * Item ids listed in section 0; -1 marks an empty slot.
	 */
    public byte[] ownedItems = new byte[0];
    /**
     * Item list for buyType 1, category 1; entries go to world.useItemSlot together with their
     * index.
     */
	/**
	 * Card ids listed in section 1; -1 marks an empty slot.
	 */
    public byte[] ownedCards = new byte[0];
    /**
     * Item list for buyType 0, category 0; each entry is passed to itemMenu.getItemLevel to get the
     * unit price.
     */
    private byte[] shopItems;
    /**
     * Item list for buyType 0, category 1, priced the same way as shopItems.
     */
    public byte[] gearIds;
    /**
     * Cursor blink counter cycling 0 to 3. Values 0 and 1 pick cursor frame 0 and values 2 and 3
     * pick frame 1, so the frame changes every second draw.
     */
    /**
     * Cycles 0..3 and advances once per paint of the cursor cell, so the cursor sprite shows each
     * of its two frames for two paints.
     */
    private int cursorBlink;
    private boolean canUpgradeTab1;
    private boolean canUpgradeTab0;
    /**
     * Row of the badge list that gets the arrow marker.
     */
    private byte hintPosition;
    // Items bound to the quick keys 'v' and 'n'
    /**
     * -1 means slot 0 shows no item icon; rightQuickItem works the same way for slot 1.
     */
	/**
	 * leftQuickItem, rightQuickItem and autoUseItem each hold an item id or -1, and no id is ever held by
	 * two of them at once.
	 */
    public byte leftQuickItem;
    /**
     * A negative value in either quick slot means nothing is bound, and handleGameKey then skips
     * useItem. Key 110 uses this slot and key 118 uses leftQuickItem.
     */
    public byte rightQuickItem;
    /**
     * Read by tick for automatic item use. Slots 0 to 2 fire on low health and slots 3 to 5 on low
     * mana; a negative value turns the feature off.
     */
    /**
     * Picks the row of the daggerImage marker in drawHud: 0-2 top, 3-5 lower, and other values
     * draw none.
     */
    public byte autoUseItem;
    public byte activeTab;
    public boolean escapePressed;
    private Image iconSheet;
	/**
	 * When set, the next key is swallowed, so the result message stays on screen for one keypress.
	 */
    private boolean pending;
	/**
	 * Result of the last upgrade try: 0 success, 1 failure, 2 no item 16, 3 under 1000 gold, 4
	 * card already at 10.
	 */
    private byte messageType;
    private Image elementSheet;
    // Cursor in the two-column item grid (0..11)
    /**
     * Absolute index of the highlighted cell in the element grid; compared with (row << 1) + col +
     * (titleScroll << 1).
     */
    public byte gridCursor;
    /**
     * Copied from gridCursor when a select key is pressed on a cell that achievements reports unlocked.
     * Locked cells leave the previous value in place.
     */
	/**
	 * Indexes achievements.names for the label above the player. As a byte field it starts at 0, so
	 * names[0] shows unless the field is set negative.
	 */
    public byte activeTitle;
    /**
     * Row of the grid cursor inside the three visible rows, kept between 0 and 2. Once moving down
     * would push it past 2, scrollRow changes instead. Moving up past 0 likewise decrements
     * scrollRow.
     */
    private byte visibleRow;
    /**
     * Number of grid rows scrolled off the top. Twelve cells in two columns make six rows and
     * three are visible, so moving with visibleRow as the code does keeps it within 0..3.
     */
    /**
     * Scroll offset, in rows of two, of the element grid; also the position passed to its scroll
     * bar.
     */
    private byte titleScroll;
    /**
     * Static flags set by the direction keys in play. The jump key reads both: left alone gives
     * jump(0), right alone gives jump(2), neither gives jump(1). With both true, jump is called
     * twice, first 0 then 2.
     */
	// direction key flags (left / right)
    public static boolean leftHeld;
    public static boolean rightHeld;
    /**
     * Counters that tick lowers by one per frame while play is not blocked. They stop at 0 and
     * never go negative through tick.
     */
    /**
     * choiceA to choiceD are cooldown counters that drawSlots draws as strips, for slots 2, 4, 3
     * while active and 3 while inactive. A value of 1 also flashes that slot white.
     */
    /**
     * choiceA to choiceD are the timers for tryConsume's four timed skills; 0 means the timer is
     * free.
     */
    private int choiceA;
    private int choiceB;
    private int choiceC;
    private int choiceD;
    private static Image frameCap;
    private static Image barCap;
	/**
	 * Static and shared; the title setup checks it for null so that music already created is not
	 * started again.
	 */
    private static Player bgmPlayer;
    public static byte musicTrack;
    // While set, keys are ignored
    public boolean inputLocked;
    public byte[] itemSlots;
    public byte menuRow;
    public byte menuColumn;
    public boolean menuConfirmed;
	public boolean enabled;
	public byte cursorIndex;

    public GameScreen() {
        // Builds a 17-entry table that holds each value from 0 to 16 exactly once. Entry 0 keeps
        // the default 0, and only a few positions move: entry 7 holds 8, entry 8 holds 10, entry 9
        // holds 7 and entry 10 holds 9.
        byte[] order = new byte[17];
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 8;
        order[8] = 10;
        order[9] = 7;
        order[10] = 9;
        order[11] = 13;
        order[12] = 14;
        order[13] = 11;
        order[14] = 12;
        order[15] = 15;
        order[16] = 16;
        // The table built above becomes shopItems, the only place the constructor assigns it.
        shopItems = order;
        // gearIds holds one value, 18.
        gearIds = new byte[]{18};
        // These four bytes and activeTitle start at -1, not the byte default 0, which makes them
        // differ from every valid non-negative index.
        leftQuickItem = -1;
        rightQuickItem = -1;
        autoUseItem = -1;
        activeTab = -1;
        escapePressed = false;
        pending = false;
        gridCursor = 0;
        activeTitle = -1;
        visibleRow = 0;
        titleScroll = 0;
        // resources is static, so building a second GameScreen replaces the reader that every
        // instance shares.
        resources = new ResourceReader();
        // GameWorld and Quest receive this before the constructor has finished, so fields set
        // later in this body, such as the UI images and background, are still null if those
        // constructors read them.
        world = new GameWorld(this);
        guide = new GuideOverlay(0);
        quest = new Quest(this);
        // Cutscene and Achievements take the GameWorld, so they must come after player is
        // assigned; swapping the order would hand them null.
        cutscene = new Cutscene(world);
        achievements = new Achievements(world);
        // TreasureMenu needs both this screen and the GameWorld. loadRecords can only be called once
        // treasureMenu exists, and it runs before loadData and before any stage is loaded.
        treasureMenu = new TreasureMenu(this, world);
        treasureMenu.loadRecords();
        // Static load; it runs after all collaborators exist and before the first image or stage
        // load below.
        GameWorld.loadStats();
        // Images for the fight bar's left, right and skill-slot pieces, each loaded from the
        // res_ui group with this class's two-argument loadImage.
        bottomLeftBar = loadImage("res_ui", "ui_fight_icon_l");
        bottomRightBar = loadImage("res_ui", "ui_fight_icon_r");
        slotFrame = loadImage("res_ui", "ui_fight_icon_skill");
        // Loads stage 1 only after the fight-bar images are set. Anything loadStage reads from the
        // fields loaded after it (boardSelectImage, arrowImage, the scroll-bar caps or background)
        // is still null at this point.
        loadStage((byte) 1);
        boardSelectImage = loadImage("res_ui", "else_boardselect1");
        arrowImage = loadImage("res_menu", "else_yn");
        // frameCap and barCap are static, so each construction reloads them for all instances.
        frameCap = loadImage("res_ui", "else_scroll_bar1");
        barCap = loadImage("res_ui", "else_scroll_bar2");
        // Uses GameUtil.loadImage with a single name, unlike the two-argument calls above, and is
        // the last step of construction.
        background = GameUtil.loadImage("cg_cover");
    }

/*
 * Draws one frame of whichever screen GameWorld.mode selects, and moves that screen's counters
 * forward as it draws, so render must run exactly once per frame. Title, menu, settings, loading,
 * board and ending screens are mostly fixed layouts built from the Achievements static helpers,
 * sized to GameView's design width and height. The intro (mode 3) is a frame-driven state machine:
 * introStep holds the phase, introTimer counts frames within a phase and introScroll drives scroll offsets. After the
 * mode's own drawing, hints and a timed "saved" banner are drawn on top. An active transition is
 * then painted and stepped: it covers the screen, holds for fadeDuration frames, releases the
 * outgoing screen's resources, calls loadStage(fadeStyle), then uncovers and clears active.
 */

/**
 * Holds the images, text boxes and counters for every screen it draws; apart from a few fields,
 * the shown code only reads the objects it references.
 */

    /**
     * Paints the frame into g and advances the counters of the screen being shown, so calling it
     * twice in one frame would run animations and countdowns at double speed.
     */
    public final void render(Graphics g) {
        int x = 0;
        int y = 0;

        // Clears the full physical screen, not just the design area, so any border left outside
        // the design area stays black.
        g.setColor(0);
        g.fillRect(0, 0, GameView.width, GameView.height);

        // --- SPECIAL SUBSTATE ---
        if (this.paused) {
            // The pause screen shows only this centred line ("Paused, press key 5 to continue")
            // and returns before any other drawing or state change.
            String Font = "Tạm dừng, ấn phím 5 để tiếp tục";
            x = GameView.designWidth / 2;
            y = GameView.designHeight / 2 - GameView.fontHeight / 2;
            Achievements.drawText(g, Font, x, y, 16759296, 17);
            return;
        }

        // --- GAME STATE ---
        switch (GameWorld.mode) {
            // Title screen: the banner is centred horizontally and sits with its bottom edge on
            // the vertical midpoint.
            case 1: {
                int midX = GameView.designWidth / 2;
                int midY = GameView.designHeight / 2;
                Image banner = this.bannerImage2;
                x = midX - this.bannerImage2.getWidth() / 2;
                y = midY - this.bannerImage2.getHeight();
                Achievements.drawImage(g, banner, x, y);

                // Splits hudBarLeft into two 37x19 pieces: source x 0 goes in the bottom-left
                // corner and source x 37 in the bottom-right corner, so the image must be at least
                // 74 pixels wide.
                y = GameView.designHeight - 19;
                int midW = 37;
                Achievements.drawImageRegion(g, this.hudBarLeft, 0, y, 0, 0, midW, 19);
                Achievements.drawImageRegion(g, this.hudBarLeft, GameView.designWidth - midW, y, midW, 0, midW, 19);
                break;
            }

            case 2: {
                this.drawMainMenu(g);
                break;
            }

            case 3: {
                // Intro sequence. Each phase draws its picture and effect, then moves the
                // counters; fade phases last five frames (introTimer 0 to 4) and then jump to the next
                // phase.
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                switch (this.introStep) {
                    case 0: {
                        this.attackEffect.paint(g);
                        // Fade-in overlay level, 255 - 63*introTimer: 255 at introTimer 0, 192, 129, 66, and 3 at
                        // introTimer 4. The same formula is used by every phase that fades in.
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        // The level for introTimer 4 is drawn before this check, so the phase switch
                        // happens on the frame after the last overlay step.
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 1;
                        } else {
                            this.introTimer++;
                            this.introScroll++;
                        }
                        break;
                    }
                    case 1: {
                        // Phase 1 only repaints the effect and never advances introStep here, so the
                        // sequence waits at this phase until introStep is changed from outside render.
                        this.attackEffect.paint(g);
                        break;
                    }
                    case 2: {
                        this.attackEffect.paint(g);
                        // Fade-out overlay level, 63*introTimer: 0, 63, 126, 189, then 252 on the last
                        // frame before the jump to phase 3 with introScroll reset.
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            this.introStep = 3;
                        } else {
                            this.introTimer++;
                        }
                        break;
                    }
                    case 3: {
                        // Phase 3 uses fixed overlay steps instead of the formula: introTimer 0 to 4 draw
                        // nothing past the black fill, introTimer 5, 6 and 7 draw the picture under
                        // overlay levels 189, 126 and 63, and from introTimer 8 on the picture is drawn
                        // with no overlay.
                        switch (this.introTimer) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                break;
                            case 5: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                // The picture sits with its bottom 140 pixels above the screen
                                // bottom and moves down half a pixel per frame of introScroll; the cap of
                                // 100 on introScroll limits this to 50 pixels.
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.introScroll / 2;
                                Achievements.drawImage(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 189;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            case 6: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.introScroll / 2;
                                Achievements.drawImage(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 126;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            case 7: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.introScroll / 2;
                                Achievements.drawImage(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 63;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            default: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.introScroll / 2;
                                Achievements.drawImage(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                break;
                            }
                        }
                        // Phase 3 never changes introStep itself; introTimer keeps growing without limit, while
                        // introScroll stops at 100 so the scroll stays fixed once the cap is reached.
                        this.introTimer++;
                        this.introScroll++;
                        if (this.introScroll > 100) {
                            this.introScroll = 100;
                        }
                        break;
                    }
                    case 4: {
                        Image boardImg = this.introImage1;
                        x = 0;
                        y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.introScroll / 2;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.defenseEffect.paint(g);

                        // Phase 4 fades out the phase 3 picture over introTimer 0 to 4, using the same introScroll
                        // so the picture holds its scrolled position.
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            // introTimer is set to -1 because the increment below runs on this frame too,
                            // so phase 5 starts at introTimer 0.
                            this.introTimer = -1;
                            this.introScroll = 0;
                            this.introStep = 5;
                        }
                        this.introTimer++;
                        break;
                    }
                    case 5: {
                        Image boardImg = this.cloudImage;
                        // The cloud picture starts at x -8 and slides left two pixels per frame of
                        // introScroll; it keeps moving during the five-frame fade-in.
                        x = -8 - (this.introScroll << 1);
                        y = 30;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 6;
                        } else {
                            this.introTimer++;
                            this.introScroll++;
                        }
                        break;
                    }
                    case 6: {
                        Image boardImg = this.cloudImage;
                        x = -8 - (this.introScroll << 1);
                        y = 30;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);

                        // Phase 6 scrolls until introScroll reaches 52, which puts the picture at x = -8 -
                        // 104 = -112. It does not advance introStep; that is left to code outside render.
                        if (this.introScroll < 52) {
                            this.introScroll++;
                            this.introTimer++;
                        }
                        break;
                    }
                    case 7: {
                        Image boardImg = this.cloudImage;
                        x = -8 - (this.introScroll << 1);
                        y = 30;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            this.introStep = 8;
                        } else if (this.introTimer < 4) {
                            this.introTimer++;
                        }
                        break;
                    }
                    case 8: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        // Phases 8 to 10 show introImage3 fixed at (0, 20) with healEffect painted
                        // over it.
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 9;
                        } else {
                            this.introTimer++;
                            this.introScroll++;
                        }
                        break;
                    }
                    case 9: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        // introTimer counts up to a cap of 10. Counting stops only once healEffect reports
                        // finished and introTimer is already 10; until then introScroll keeps rising each frame.
                        if (!this.healEffect.isFinished() || this.introTimer != 10) {
                            this.introTimer++;
                            if (this.introTimer > 10) {
                                this.introTimer = 10;
                            }
                            this.introScroll++;
                        }
                        break;
                    }
                    case 10: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        x = 63 * this.introTimer;
                        // The only fade-out that passes the value 16777215 as the last argument
                        // instead of 0; phase 11 fades in with the same argument.
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 16777215);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            this.introStep = 11;
                            this.introScroll = 0;
                        } else {
                            this.introTimer++;
                            this.introScroll++;
                        }
                        break;
                    }
                    case 11: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        // introScroll % 2 alternates the picture between y 30 and y 31 every frame, giving
                        // a one-pixel shake for all of phases 11 to 13.
                        y = 30 + this.introScroll % 2;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 16777215);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 12;
                        } else {
                            this.introTimer++;
                            this.introScroll++;
                        }
                        break;
                    }
                    case 12: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        y = 30 + this.introScroll % 2;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        // Phase 12 counts introTimer from 0 until the guard fails at introTimer 11 and then holds;
                        // it does not advance introStep here.
                        if (this.introTimer <= 10) {
                            this.introScroll++;
                            this.introTimer++;
                        }
                        break;
                    }
                    case 13: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        y = 30 + this.introScroll % 2;
                        Achievements.drawImage(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            this.introStep = 14;
                        } else {
                            this.introScroll++;
                            this.introTimer++;
                        }
                        break;
                    }
                    case 14: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        // The gate picture is centred horizontally and rises one pixel per frame
                        // of introScroll, starting from y 20.
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        // The fade-in increments introScroll alongside introTimer, so phase 15 starts with the
                        // gate already raised four pixels.
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 15;
                        } else {
                            this.introScroll++;
                            this.introTimer++;
                        }
                        break;
                    }
                    case 15: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        // introScroll is capped at 70, so the gate stops at y 20 - 70 = -50. Once
                        // introSprite6 has finished and introScroll is 70, both counters stay still until
                        // introStep is changed from outside render.
                        if (!this.introSprite6.isFinished() || this.introScroll != 70) {
                            if (this.introScroll + 1 > 70) {
                            } else {
                                this.introScroll++;
                                this.introTimer++;
                            }
                        }
                        break;
                    }
                    case 16: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            this.introStep = 17;
                        } else {
                            this.introTimer++;
                        }
                        break;
                    }
                    case 17: {
                        // Phase 17 starts with introScroll at 0, because phase 16 reset it; the door rises
                        // during its fade-in just as the gate did.
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        x = 255 - 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introStep = 18;
                        } else {
                            this.introScroll++;
                            this.introTimer++;
                        }
                        break;
                    }
                    case 18: {
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        // Phase 18 caps introTimer at 130, while introScroll rises in step with it, so the door
                        // keeps rising until introTimer hits the cap.
                        if (!this.burstEffect.isFinished() || this.introTimer != 130) {
                            if (this.introTimer + 1 > 130) {
                            } else {
                                this.introScroll++;
                                this.introTimer++;
                            }
                        }
                        break;
                    }
                    case 19: {
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.introScroll;
                        Achievements.drawImage(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        x = 63 * this.introTimer;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.introTimer == 4) {
                            this.introTimer = 0;
                            this.introScroll = 0;
                            // After the final fade-out, introStep moves to 20, which no phase handles.
                            // Resources are released with id 3, GameWorld.stageId is set to 127
                            // and loadStage(30) is called.
                            this.introStep++;

                            this.releaseResources((byte) 3);
                            GameWorld.stageId = 127;
                            this.loadStage((byte) 30);
                        } else {
                            this.introTimer++;
                        }
                        break;
                    }
                }
                // Drawn on every intro frame after the phase: the prompt "press key 0 to
                // continue", centred one font height above the bottom.
                String Font = "Ấn phím 0 để tiếp tục";
                x = GameView.designWidth / 2;
                y = GameView.designHeight - GameView.fontHeight;
                Achievements.drawText(g, Font, x, y, 16777215, 17);
                // Makes the "skip" label blink: it is drawn when blinkTick % 6 is 3, 4 or 5, that
                // is, three frames out of every six.
                switch (this.blinkTick % 6) {
                    case 3:
                    case 4:
                    case 5: {
                        String label = "Bỏ qua";
                        x = GameView.designWidth;
                        y = GameView.designHeight - GameView.fontHeight;
                        Achievements.drawOutlinedText(g, label, x, y, 16777215, 0, 24);
                        break;
                    }
                    case 6: {
                        this.blinkTick = 2;
                        break;
                    }
                }
                this.blinkTick++;
                break;
            }

            case 4: {
                this.drawInfoScreen(g);
                break;
            }

            case 5: {
                // Information screen: a 22-pixel header frame holding the centred title, a body
                // frame filling the rest of the screen, a right-pointing arrow cell and the text
                // box. Modes 5 and 6 differ only in their title and text box.
                String title = "Liên quan";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawOutlinedText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);
                // Uses the right 14x15 cell of arrowImage (source x 14), placed 4 pixels from the
                // right edge and 5 pixels above the bottom.
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                this.aboutInfo.paint(g);
                break;
            }

            case 6: {
                String title = "Trợ giúp";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawOutlinedText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                this.helpInfo.paint(g);
                break;
            }

            case 7: {
                String title = "Thiết lập";
                x = 0;
                y = 0;
                // The settings screen uses a taller header, 30 pixels, so its title is centred on
                // y 15.
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 30, true, 16314584);
                x = GameView.designWidth / 2;
                y = 15 - GameView.fontHeight / 2;
                Achievements.drawOutlinedText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 30;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 30, true, 16314584);

                // The four lines show musicOn, vibrationOn, showTitles and showEnemyInfo, in that order;
                // the first two use on/off labels and the last two use show/hide labels.
                String V1 = this.musicOn ? "Bật" : "Đóng";
                String V2 = this.vibrationOn ? "Bật" : "Đóng";
                String V3 = this.showTitles ? "Hiển thị" : "Che dấu";
                String V4 = this.showEnemyInfo ? "Hiển thị" : "Che dấu";
                String[] lines = new String[]{"Nhạc trò chơi：" + V1, "Chế độ rung：" + V2, "Danh hiệu：" + V3, "Tin tức kẻ địch：" + V4};

                for (int i = 0; i < lines.length; i++) {
                    int color = this.optionIndex != i ? 16777215 : 16711680;
                    x = GameView.designWidth / 2;
                    // Centres the block of lines vertically. For example, with a design height of
                    // 208, a font height of 16 and four lines, the first line is at 104 - 8 - 32 =
                    // 64, and the others follow at 80, 96 and 112.
                    y = GameView.designHeight / 2 - GameView.fontHeight / 2 - lines.length / 2 * GameView.fontHeight + i * GameView.fontHeight;
                    Achievements.drawOutlinedText(g, lines[i], x, y, color, 0, 17);
                }
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                break;
            }

            case 8: {
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                String line1 = "Đọc tiến độ 1";
                x = GameView.designWidth / 2;
                // Two centred lines, one font height above and one below the middle, offering load
                // slot 1 and load slot 2.
                y = GameView.designHeight / 2 - GameView.fontHeight - GameView.fontHeight / 2;
                Achievements.drawText(g, line1, x, y, 16777215, 17);
                String line2 = "Đọc tiến độ 2";
                x = GameView.designWidth / 2;
                y = GameView.designHeight / 2 + GameView.fontHeight - GameView.fontHeight / 2;
                Achievements.drawText(g, line2, x, y, 16777215, 17);
                break;
            }

            case 9: {
                // The save-text picture is centred horizontally with its bottom edge on the
                // vertical midpoint, matching the title layout.
                Image img = this.saveText;
                x = GameView.designWidth / 2 - this.saveText.getWidth() / 2;
                y = GameView.designHeight / 2 - this.saveText.getHeight();
                Achievements.drawImage(g, img, x, y);

                int sx = 0;
                y = GameView.designHeight - 19;
                // fireImage is cut into halves at width >> 1: the left half goes in the
                // bottom-left corner and the right half is right-aligned in the bottom-right
                // corner, each 19 pixels tall.
                int w = this.fireImage.getWidth() >> 1;
                Achievements.drawImageRegion(g, this.fireImage, sx, y, 0, 0, w, 19);

                x = GameView.designWidth - (this.fireImage.getWidth() >> 1);
                y = GameView.designHeight - 19;
                Achievements.drawImageRegion(g, this.fireImage, x, y, this.fireImage.getWidth() >> 1, 0, this.fireImage.getWidth() >> 1, 19);
                break;
            }

            case 10: {
                // In-game overlay modes run tick first and then drawScene2, so the scene behind
                // the overlay is current for this frame before anything is drawn over it.
                this.tick();
                this.drawScene2(g);
                this.drawOptions(g);
                break;
            }

            case 11: {
                this.tick();
                this.drawScene2(g);

                // The panel is composed in boardBuffer and then copied to the screen at (72, 16).
                // The buffer is never cleared between frames, so each frame draws over the
                // previous one.
                Graphics canvas = this.boardBuffer.getGraphics();
                canvas.setFont(GameView.font);

                int menuX = 72;
                int menuY = 16;
                int panelW = 176;
                int panelH = 208;

                // Both frames are drawn by the game world reached through _Project.instance, not
                // by this screen: a 183-pixel body frame and a 25-pixel footer frame below it.
                this.drawRoundedFrame(canvas, 0, 0, panelW, panelH - 25, true, 16314584);
                this.drawRoundedFrame(canvas, 0, panelH - 25, panelW, 25, true, 16314584);

                int arrowY = panelH - 5 - this.arrowImage.getHeight();
                Achievements.drawImageRegion(canvas, this.arrowImage, 5, arrowY, 0, 0, 14, 15);
                // Left arrow cell at x 5, right arrow cell at 171 minus half the image width. For
                // a 28-pixel image with two 14-pixel cells this gives x 157, so the cell ends at
                // 171.
                Achievements.drawImageRegion(canvas, this.arrowImage, 171 - this.arrowImage.getWidth() / 2, arrowY, 14, 0, 14, 15);

                this.infoText.paint(canvas);

                // Input is checked after painting, so a scroll shows up on the next frame. Either
                // action of each pair scrolls the text box.
                if (GameView.tryAction(1, 2) || GameView.tryAction(15, 2)) {
                    this.infoText.scrollDown();
                }
                if (GameView.tryAction(0, 2) || GameView.tryAction(9, 2)) {
                    this.infoText.scrollUp();
                }

                Achievements.drawImage(g, this.boardBuffer, menuX, menuY);
                break;
            }

            case 13: {
                this.drawMenu(g);
                break;
            }

            case 20: {
                this.drawBoard(g);
                break;
            }

            case 22: {
                String title = "Điểm xếp hạng";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawOutlinedText(g, title, x, y, 16711680, 0, 17);

                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);

                String s1 = "Xếp hạng";
                x = 5;
                y = 30;
                Achievements.drawText(g, s1, x, y, 0, 0);
                s1 = "Phân số";
                x = 150;
                y = 30;
                Achievements.drawText(g, s1, x, y, 0, 0);

                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                break;
            }

            case 30: {
                Image img = this.loadingImage;
                x = GameView.designWidth / 2 - this.loadingImage.getWidth() / 2;
                y = GameView.designHeight / 2 - this.loadingImage.getHeight() / 2;
                Achievements.drawImage(g, img, x, y);

                String text = this.loadingText;
                x = GameView.designWidth / 2;
                y = GameView.designHeight - GameView.fontHeight;
                Achievements.drawText(g, text, x, y, 16777215, 17);

                // The loading screen calls initScene only when no transition is running, and it
                // tries again on every frame while active is false.
                if (!this.active) {
                    this.initScene();
                }
                break;
            }

            case 31: {
                this.tick();
                this.drawScene2(g);
                // After the scene is drawn, the game world's effects are stepped once per frame.
                this.world.tickTimers();
                break;
            }

            case 32: {
                this.drawScreen(g);
                break;
            }

            case 33: {
                this.tick();
                this.drawScene2(g);

                // A 176x208 frame centred on the design area; the menu picture, key image and
                // arrows are all positioned from the same centre.
                x = GameView.designWidth / 2 - 88;
                y = GameView.designHeight / 2 - 104;
                this.drawRoundedFrame(g, x, y, 176, 208, true, 16314584);

                Image img = this.boardImage;
                x = GameView.designWidth / 2 - this.boardImage.getWidth() / 2;
                y = GameView.designHeight / 2 - this.boardImage.getHeight() / 2;
                Achievements.drawImage(g, img, x, y);

                img = this.scrollImage;
                // The scroll marker sits 6 pixels right of centre. Its vertical centre is placed
                // on the centre of the row at menuIndex, plus menuIndex pixels. For example, with
                // a 140-pixel key image and menuIndex 3: top = H/2 - 70, plus 60, plus 10, minus
                // half the marker height, plus 3.
                x = GameView.designWidth / 2 - this.scrollImage.getWidth() / 2;
                x += 6;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                y += this.menuIndex * this.keyImage.getHeight() / 7;
                y += this.keyImage.getHeight() / 7 / 2;
                y -= this.scrollImage.getHeight() / 2;
                y += this.menuIndex;
                Achievements.drawImage(g, img, x, y);

                img = this.keyImage;
                // The key image has two halves: the left half holds all seven rows unselected and
                // is drawn whole, centred by subtracting a quarter of the full width.
                x = GameView.designWidth / 2 - this.keyImage.getWidth() / 4;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                int w = 0;
                int h = 0;
                int dw = this.keyImage.getWidth() / 2;
                int dh = this.keyImage.getHeight();
                Achievements.drawImageRegion(g, img, x, y, w, h, dw, dh);

                // Copies the selected row from the right half over the same row of the left half.
                // With a 100x140 image and menuIndex 3 the source is (50, 60, 50, 20), drawn 60
                // pixels below the top.
                x = GameView.designWidth / 2 - this.keyImage.getWidth() / 4;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                y += this.menuIndex * this.keyImage.getHeight() / 7;
                w = 0 + this.keyImage.getWidth() / 2;
                h = 0 + this.menuIndex * this.keyImage.getHeight() / 7;
                dw = this.keyImage.getWidth() / 2;
                dh = this.keyImage.getHeight() / 7;
                Achievements.drawImageRegion(g, img, x, y, w, h, dw, dh);

                img = this.arrowImage;
                // The left arrow cell sits 4 pixels inside the frame's left edge and the right
                // arrow cell 4 pixels inside its right edge, both 5 pixels above the frame bottom.
                x = GameView.designWidth / 2 - 88 + 4;
                y = GameView.designHeight / 2 + 104 - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, img, x, y, 0, 0, 14, 15);

                img = this.arrowImage;
                x = GameView.designWidth / 2 + 88 - 14 - 4;
                y = GameView.designHeight / 2 + 104 - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, img, x, y, 14, 0, 14, 15);
                break;
            }

            case 35: {
                this.drawPanel(g);
                break;
            }

            case 36: {
                this.tick();
                this.drawScene2(g);
                this.dialogPanel.paint(g);
                break;
            }

            case 51: {
                Image img = this.eventBack;
                x = GameView.designWidth / 2 - this.eventBack.getWidth() / 2;
                y = GameView.designHeight / 2 - this.eventBack.getHeight() / 2;
                Achievements.drawImage(g, img, x, y);

                // Counts frames on this screen. After 30 frames, and while the game world reports
                // that it cannot scroll, a transition to stage 30 is started with 1 and 10 as its
                // other arguments.
                this.eventFrames++;
                if (this.eventFrames > 30) {
                    if (!this.world.isShaking() && !this.active) {
                        this.startTransition((byte) 30, (byte) 1, 10);
                    }
                }
                break;
            }

            case 100: {
                this.treasureMenu.paint(g);
                break;
            }

            case 126: {
                // Ending screen: a black fill, the ending picture at the origin and its text
                // sprite, with the same blinking "skip" label used by the intro.
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                Image img = this.endingImage;
                x = 0;
                y = 0;
                Achievements.drawImage(g, img, x, y);
                this.endingSprite.paint(g);

                switch (this.blinkTick % 6) {
                    case 3:
                    case 4:
                    case 5: {
                        String label = "Bỏ qua";
                        x = GameView.designWidth;
                        y = GameView.designHeight - GameView.fontHeight;
                        Achievements.drawOutlinedText(g, label, x, y, 16777215, 0, 24);
                        break;
                    }
                    case 6:
                        this.blinkTick = 2;
                        break;
                }
                this.blinkTick++;
                break;
            }

            case 127: {
                // Draws the scene without calling tick, so the world does not move while the
                // message box is shown.
                this.drawScene2(g);
                this.drawMessageBox(g);
                break;
            }

            default:
                break;
        }

        // Hints are drawn after the mode's own content for every mode, so they always appear on
        // top of it.
        this.quest.paintHints(g);

        // The "saved" banner is left out on the loading, mode 51 and mode 100 screens. Elsewhere
        // it is a black band at y 85, one font height plus 2 tall, that counts down one frame at a
        // time.
        if (GameWorld.mode != 30 && GameWorld.mode != 51 && GameWorld.mode != 100) {
            if (this.savedNoticeTicks > 0) {
                int noticeY = 85;
                x = 0;
                y = noticeY;
                Achievements.fillRect(g, x, y, GameView.designWidth, GameView.fontHeight + 2, 0);
                String msg = "Đã lưu ";
                x = GameView.designWidth / 2;
                y = noticeY + 1;
                Achievements.drawText(g, msg, x, y, 16777215, 17);
                this.savedNoticeTicks--;
            }
        }

        // screen transition
        if (this.active) {
            // The transition is drawn over everything else on the screen, including hints and the
            // saved banner.
            switch (this.fadeMode) {
                case 1:
                    this.drawFade(g);
                    break;
                case 2:
                    this.drawFade(g);
                    break;
            }

            if (this.fadeIn) {
                if (this.fadeStep >= this.fadeLength) {
                    // The covering half is done only when the step width times fadeStep passes the
                    // design width. For example, a width of 176 and a fadeLength of 10 give a step
                    // width of 17; 17*10 = 170 does not pass, but 17*11 = 187 does, so the
                    // covering takes 11 steps.
                    if (GameView.designWidth / this.fadeLength * this.fadeStep > GameView.designWidth) {
                        // The covered screen is held for fadeDuration more frames. Only then is
                        // the outgoing screen released and the new stage loaded, and fadeStep
                        // restarts for the uncovering half.
                        if (this.fadeDuration == 0) {
                            this.fadeIn = false;
                            this.fadeStep = 0;

                            switch (GameWorld.mode) {
                                case 30:
                                    this.releaseResources((byte) 30);
                                    break;
                                case 31:
                                    // When leaving mode 31, resources are released only if stageId
                                    // is 126. In that case the world is first put into mode 127,
                                    // as it is when leaving modes 32 and 51.
                                    switch (GameWorld.stageId) {
                                        case 126:
                                            this.world.enterStage((byte) 127, true);
                                            this.releaseResources((byte) 31);
                                            break;
                                    }
                                    break;
                                case 32:
                                    this.world.enterStage((byte) 127, true);
                                    this.releaseResources(GameWorld.mode);
                                    break;
                                case 126:
                                    this.releaseResources((byte) 126);
                                    break;
                                case 51:
                                    this.world.enterStage((byte) 127, true);
                                    this.releaseResources(GameWorld.mode);
                                    break;
                            }

                            // loadStage runs for every outgoing mode, including modes the switch
                            // above does not handle; for those, nothing is released first.
                            this.loadStage(this.fadeStyle);
                        } else {
                            this.fadeDuration--;
                        }
                    }
                }
            } else if (this.fadeStep >= this.fadeLength) {
                // The uncovering half ends after fadeLength steps by clearing active, which also
                // lets the loading screen run initScene.
                this.active = false;
            }

            // Counted on every active frame, so after a stage switch the uncovering half starts
            // from step 1.
            this.fadeStep++;
        }
    }

// Game screen: holds the game's state and handles keys for every game mode

    // Handle key events
    public final void handleKey(int keyCode) {
        // While paused, only -5 and 103 act: they clear the pause and call resumeMusic. Every key,
        // including those two, returns here, so no mode handler sees a key pressed during the
        // pause.
        if (paused) {
            switch (keyCode) {
                case -5:
                case 103:
                    this.paused = false;
                    this.resumeMusic();
                    break;
                default:
                    break;
            }
            return;
        }
        // A locked screen drops every key for every mode. Otherwise dispatch is by GameWorld.mode.
        // Short modes are handled inline and the busier ones are passed to helper methods.
        if (!inputLocked) {
            switch (GameWorld.mode) {
                case 0:
                    return;
                // Both soft keys lead to the opening story (mode 2) after releasing mode 1. They
                // differ only in the musicOn value they leave set, which option 0 can change
                // later.
                case 1:
                    switch (keyCode) {
                        case -7:
                            this.musicOn = false;
                            this.releaseResources((byte) 1);
                            this.loadStage((byte) 2);
                            break;
                        case -6:
                            this.musicOn = true;
                            this.releaseResources((byte) 1);
                            this.loadStage((byte) 2);
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    // Late in mode 2 (phase 4, animTick above 5) any key leaves, and
                    // treasureMenu is enabled and saved first. Before that point only -7 leaves, and
                    // treasureMenu keeps its current state. In both cases the mode is released, the main
                    // menu loads and music resumes.
                    if (phase == 4 && this.animTick > 5) {
                        this.treasureMenu.enabled = true;
                        this.treasureMenu.saveState();
                    } else if (keyCode != -7) {
                        return;
                    }
                    // Throughout this method a mode change releases the current mode's resources
                    // with its own number before loadStage picks the next mode. New transitions
                    // should keep that pairing.
                    this.releaseResources((byte) 2);
                    this.loadStage((byte) 4);
                    this.resumeMusic();
                    return;
                case 3:
                    switch (keyCode) {
                        // Key -7 skips the rest of the sequence: it releases mode 3, sets stageId
                        // to 127 and loads mode 30, the same entry used by a new game.
                        case -7:
                            this.releaseResources((byte) 3);
                            GameWorld.stageId = 127;
                            this.loadStage((byte) 30);
                            break;
                        case 109:
                            // Only the listed steps respond to 109. Each moves to the following
                            // step with the timer reset, so steps between them must be reached
                            // some other way than this key.
                            switch (this.introStep) {
                                case 1:
                                    this.introStep = 2;
                                    this.introTimer = 0;
                                    break;
                                case 3:
                                    this.introTimer = -1;
                                    this.introStep = 4;
                                    this.introTimer = 0;
                                    break;
                                case 6:
                                    this.introTimer = 0;
                                    this.introStep = 7;
                                    break;
                                case 9:
                                    this.introTimer = 0;
                                    this.introStep = 10;
                                    break;
                                case 12:
                                    this.introTimer = 0;
                                    this.introStep = 13;
                                    break;
                                case 15:
                                    this.introTimer = 0;
                                    this.introStep = 16;
                                    break;
                                case 18:
                                    this.introTimer = 0;
                                    this.introStep = 19;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    // Main menu
                    switch (keyCode) {
                        case -5:
                        case 103:
                            // Select acts on menuIndex, which runs 0..6. Each value leads to a
                            // different mode or action.
                            switch (this.menuIndex) {
                                case 0:
                                    // A new game with no save record creates the save, stores the
                                    // map, sets stageId 127 and loads mode 3. If a record exists,
                                    // mode 9 asks first, and its -6 key repeats these same steps.
                                    if (!GameWorld.hasRecord("ugame_project7_base")) {
                                        this.releaseResources((byte) 4);
                                        GameWorld.createSave();
                                        this.world.saveMap();
                                        GameWorld.stageId = 127;
                                        this.loadStage((byte) 3);
                                        break;
                                    }
                                    // A save exists: ask before overwriting it
                                    this.releaseResources((byte) 4);
                                    this.loadStage((byte) 9);
                                    break;
                                case 1:
                                    // Continue loads mode 30 only when the save record exists.
                                    // Without one the key does nothing and the cursor stays on
                                    // this entry.
                                    if (GameWorld.hasRecord("ugame_project7_base")) {
                                        this.releaseResources((byte) 4);
                                        this.loadStage((byte) 30);
                                    }
                                    break;
                                case 2:
                                    // Opens a web page through GameWorld.openBrowser and leaves
                                    // the menu as it is.
                                    GameWorld.openUrl("http://m.games.example");
                                    break;
                                case 3:
                                    // Indexes 3, 4 and 5 load modes 7, 6 and 5 directly, without
                                    // calling releaseResources first as indexes 0 and 1 do.
                                    this.loadStage((byte) 7);
                                    break;
                                case 4:
                                    this.loadStage((byte) 6);
                                    break;
                                case 5:
                                    this.loadStage((byte) 5);
                                    break;
                                case 6:
                                    // The last entry asks _Project.instance to quit.
                                    _Project.instance.exit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -4:
                        case 104:
                            // The menu cursor wraps at both ends: key -4/104 at 6 goes to 0, and
                            // key -3/102 at 0 goes to 6. For example, from 5 two presses of 104
                            // give 6 and then 0.
                            if (this.menuIndex + 1 > 6) {
                                this.menuIndex = 0;
                                break;
                            }
                            this.menuIndex++;
                            break;
                        case -3:
                        case 102:
                            if (this.menuIndex - 1 < 0) {
                                this.menuIndex = 6;
                                break;
                            }
                            this.menuIndex--;
                            break;
                        default:
                            break;
                    }
                    return;
                case 5:
                    switch (keyCode) {
                        case -7:
                            // Key -7 releases mode 5. The other keys move the about text one step.
                            this.releaseResources((byte) 5);
                            break;
                        case -2:
                        case 98:
                            this.aboutInfo.scrollDown();
                            break;
                        case -1:
                        case 116:
                            this.aboutInfo.scrollUp();
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    switch (keyCode) {
                        case -7:
                            this.releaseResources((byte) 6);
                            // Leaving help returns to whatever mode world.returnMode names, so the
                            // same help screen can go back to more than one caller.
                            this.world.setMode(this.world.returnMode);
                            break;
                        case -2:
                        case 98:
                            this.helpInfo.scrollDown();
                            break;
                        case -1:
                        case 116:
                            this.helpInfo.scrollUp();
                            break;
                        default:
                            break;
                    }
                    return;
                case 7:
                    // Options
                    switch (keyCode) {
                        case -7:
                            this.releaseResources((byte) 7);
                            // Options also returns to world.returnMode after releasing mode 7, the
                            // same way help does.
                            this.world.setMode(this.world.returnMode);
                            break;
                        case -6:
                        case -5:
                        case -4:
                        case -3:
                        case 102:
                        case 103:
                        case 104:
                            // Seven different keys all flip the setting under optionIndex: 0 is
                            // musicOn, which then resumes or stops music; 1 is vibrationOn; 2 is
                            // showTitles; 3 is showEnemyInfo. The up and down keys (-1/116 and -2/98) are
                            // the only ones that move the cursor.
                            switch (this.optionIndex) {
                                case 0:
                                    this.musicOn = !this.musicOn;
                                    if (this.musicOn) {
                                        this.resumeMusic();
                                        break;
                                    }
                                    stopIfPlaying();
                                    break;
                                case 1:
                                    this.vibrationOn = !this.vibrationOn;
                                    break;
                                case 2:
                                    this.showTitles = !this.showTitles;
                                    break;
                                case 3:
                                    this.showEnemyInfo = !this.showEnemyInfo;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 98:
                            // The options cursor stops at 0 and 3 instead of wrapping like the
                            // main menu. For example, pressing 98 at index 3 leaves it at 3.
                            if (this.optionIndex + 1 < 4) {
                                this.optionIndex++;
                            }
                            break;
                        case -1:
                        case 116:
                            if (this.optionIndex - 1 >= 0) {
                                this.optionIndex--;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    // Mode 8 reacts only to -7, which goes straight to the main menu with no
                    // releaseResources call.
                    if (keyCode == -7) {
                        this.world.setMode((byte) 4);
                    }
                    return;
                case 9:
                    // Confirm overwriting the save
                    switch (keyCode) {
                        // Key -7 keeps the existing save and returns to the menu. Key -6
                        // overwrites it with the same steps as a fresh new game: create the save,
                        // store the map, set stageId 127 and load mode 3.
                        case -7:
                            this.loadStage((byte) 4);
                            break;
                        case -6:
                            GameWorld.createSave();
                            this.world.saveMap();
                            GameWorld.stageId = 127;
                            this.loadStage((byte) 3);
                            break;
                        default:
                            break;
                    }
                    return;
                case 10:
                    // Mode 10 passes every key to moveScriptCursor.
                    moveScriptCursor(keyCode);
                    return;
                case 11:
                    // Mode 11 passes every key to handleNavigation.
                    handleNavigation(keyCode);
                    return;
                case 13:
                    // Key -7 calls clearOptions before returning to the main menu. Key -6 opens a
                    // web page through openUrl and stays in mode 13.
                    switch (keyCode) {
                        case -7:
                            this.clearOptions();
                            this.world.setMode((byte) 4);
                            break;
                        case -6:
                            openUrl("http://wap.example/wap/s.do?j=3channel");
                            return;
                        default:
                            break;
                    }
                    break;
                case 20:
                    // Mode 20 is the stage select grid; see handleStageSelectKey.
                    handleStageSelectKey(keyCode);
                    return;
                case 22:
                    // Mode 22, like mode 8, only leaves to the main menu on -7.
                    if (keyCode == -7) {
                        this.world.setMode((byte) 4);
                    }
                    return;
                case 31:
                    // In game
                    if (!quest.isBlocked() && !quest.isLogOpen() && !quest.isRewardOpen()) {
                        if (!cutscene.isAwaitingInput() && this.world.isInputEnabled()) {
                            // Hero keys run first. Then -7 starts a transition to the in-game menu
                            // (mode 32), and -6 records the current mode in previousMode before
                            // loading mode 33.
                            handleGameKey(keyCode);
                            switch (keyCode) {
                                case -7:
                                    this.startTransition((byte) 32, (byte) 0, 0);
                                    break;
                                case -6:
                                    this.previousMode = GameWorld.mode;
                                    this.loadStage((byte) 33);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // With the cutscene open, or in the tutorial (stage 126), the hero gets
                        // nothing, but -6 still records previousMode and opens mode 33.
                        this.cutscene.onKeyPressed(keyCode);
                        if (keyCode == -6) {
                            this.previousMode = GameWorld.mode;
                            this.loadStage((byte) 33);
                        }
                        return;
                    }
                    // If the quest is talking, both inner tests are skipped and the key falls
                    // through to the end, so the talk swallows it.
                    if (!quest.isBlocked()) {
                        if (quest.isLogOpen()) {
                            quest.onLogKey(keyCode);
                            return;
                        }
                        if (quest.isRewardOpen()) {
                            quest.onRewardKey(keyCode);
                            return;
                        }
                    }
                    break;
                case 32:
                    // Mode 32 is the in-game menu; see handleGameMenuKey.
                    handleGameMenuKey(keyCode);
                    return;
                case 33:
                    // Modes 33, 35, 36 and 127 each hand every key to their own helper without any
                    // filtering here.
                    handleConfirmKey(keyCode);
                    return;
                case 35:
                    handleShopKey(keyCode);
                    return;
                case 36:
                    handleScriptKey(keyCode);
                    return;
                case 100:
                    // Mode 100 gives every key to treasureMenu, which is also where the full game is sold
                    // before stage 2.
                    treasureMenu.keyPressed(keyCode);
                    return;
                case 126:
                    if (keyCode == -7) {
                        // Mode 126 reacts only to -7, starting a transition to mode 30 with
                        // arguments 1 and 10.
                        this.startTransition((byte) 30, (byte) 1, 10);
                    }
                    return;
                case 127:
                    handleLoadingKey(keyCode);
                    return;
                default:
                    break;
            }
        }
    }

    // Stage select: rows 1..5 of five stages, row 0 is the town
    private void handleStageSelectKey(int keyCode) {
        // The cursor is mapRow as the row and mapColumn as the column. Rows map to stage ids in
        // blocks: row 1 to 1..5, row 2 to 16..20, row 3 to 21..25, row 4 to 11..15, row 5 to
        // 26..30, and row 0 column 0 to 127. handleGameKey uses the inverse of this map when the
        // hero leaves a stage.
        switch (keyCode) {
            // Key -7 always leaves to stage 127 through mode 30. It skips both the unlocked test
            // and releaseResources, which the select keys perform.
            case -7:
                this.prepareSwitch();
                this.world.enterStage((byte) 127, false);
                this.loadStage((byte) 30);
                break;
            case -6:
            case -5:
            case 103:
                // A locked cell ignores all three select keys. The index stays in bounds because
                // every move in this method that reaches row 0 also sets column 0.
                if (this.unlocked[this.mapRow][this.mapColumn]) {
                    this.prepareSwitch();
                    if (this.mapRow == 0 && this.mapColumn == 0) {
                        this.world.enterStage((byte) 127, false);
                        this.releaseResources((byte) 20);
                        this.loadStage((byte) 30);
                        break;
                    }
                    // For every other unlocked cell the same three calls run: enterStage with the
                    // mapped id, release mode 20, then load mode 30. Only the stage id differs per
                    // cell.
                    switch (this.mapRow) {
                        case 0:
                            if (this.mapColumn == 0) {
                                this.world.enterStage((byte) 127, false);
                                this.releaseResources((byte) 20);
                                this.loadStage((byte) 30);
                            }
                            break;
                        case 1:
                            switch (this.mapColumn) {
                                case 0:
                                    this.world.enterStage((byte) 1, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                // Row 1 column 1 needs the full game (pack 3). Until it is paid,
                                // mode 100 opens that pack's detail and the stage is not entered;
                                // once it is paid, the select enters stage 2. prepareSwitch
                                // has already run in both cases.
                                case 1:
                                    // Offer the full game before this stage
                                    if (!this.treasureMenu.isUnlocked((byte) 3)) {
                                        this.startTransition((byte) 100, (byte) 0, 10);
                                        this.treasureMenu.openScreen((byte) 3);
                                        break;
                                    }
                                    this.world.enterStage((byte) 2, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.world.enterStage((byte) 3, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.world.enterStage((byte) 4, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.world.enterStage((byte) 5, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (this.mapColumn) {
                                case 0:
                                    this.world.enterStage((byte) 16, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.world.enterStage((byte) 17, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.world.enterStage((byte) 18, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.world.enterStage((byte) 19, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.world.enterStage((byte) 20, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (this.mapColumn) {
                                case 0:
                                    this.world.enterStage((byte) 21, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.world.enterStage((byte) 22, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.world.enterStage((byte) 23, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.world.enterStage((byte) 24, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.world.enterStage((byte) 25, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                            switch (this.mapColumn) {
                                case 0:
                                    this.world.enterStage((byte) 11, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.world.enterStage((byte) 12, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.world.enterStage((byte) 13, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.world.enterStage((byte) 14, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.world.enterStage((byte) 15, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch (this.mapColumn) {
                                case 0:
                                    this.world.enterStage((byte) 26, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.world.enterStage((byte) 27, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.world.enterStage((byte) 28, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.world.enterStage((byte) 29, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.world.enterStage((byte) 30, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Key -4/104 lowers the column only where that row's cells allow it: row 1 columns
            // 1..3, row 2 columns 1..2, row 3 columns 1..4, row 5 columns 3..4. Rows 0 and 4
            // ignore it. For example, row 1 column 4 stays put, because the up and down keys are
            // what connect that cell.
            case -4:
            case 104:
                switch (this.mapRow) {
                    case 1:
                        switch (this.mapColumn) {
                            case 1:
                            case 2:
                            case 3:
                                this.mapRow = 1;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.mapColumn) {
                            case 1:
                            case 2:
                                this.mapRow = 2;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.mapColumn) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.mapRow = 3;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.mapColumn) {
                            case 3:
                            case 4:
                                this.mapRow = 5;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Key -3/102 mirrors -4/104 and raises the column within the same limits: row 1 from
            // 0..2, row 2 from 0..1, row 3 from 0..3, row 5 from 2..3. For example, row 2 column 1
            // goes to column 2, while row 2 column 2 does not move.
            case -3:
            case 102:
                switch (this.mapRow) {
                    case 1:
                        switch (this.mapColumn) {
                            case 0:
                            case 1:
                            case 2:
                                this.mapRow = 1;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.mapColumn) {
                            case 0:
                            case 1:
                                this.mapRow = 2;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.mapColumn) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.mapRow = 3;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.mapColumn) {
                            case 2:
                            case 3:
                                this.mapRow = 5;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The down key follows a winding path through the grid: row 0 to row 1 column 0, then
            // to row 4 column 0, across row 4 to column 4, then to row 5 column 0 and on to column
            // 2. Row 1 column 3 goes to column 4 and then to row 2 column 0. Row 2 columns 4 and 3
            // step down a column, and row 3 column 0 leads back to row 0.
            case -2:
            case 98:
                switch (this.mapRow) {
                    case 0:
                        if (this.mapColumn == 0) {
                            this.mapRow = 1;
                            this.mapColumn = 0;
                        }
                        break;
                    case 1:
                        switch (this.mapColumn) {
                            case 0:
                                this.mapRow = 4;
                                this.mapColumn = 0;
                                break;
                            case 3:
                                this.mapRow = 1;
                                this.mapColumn++;
                                break;
                            case 4:
                                this.mapRow = 2;
                                this.mapColumn = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.mapColumn) {
                            case 3:
                            case 4:
                                this.mapRow = 2;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        if (this.mapColumn == 0) {
                            this.mapRow = 0;
                            this.mapColumn = 0;
                        }
                        break;
                    case 4:
                        switch (this.mapColumn) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.mapRow = 4;
                                this.mapColumn++;
                                break;
                            case 4:
                                this.mapRow = 5;
                                this.mapColumn = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.mapColumn) {
                            case 0:
                            case 1:
                                this.mapRow = 5;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The up key undoes each down move along the same path. For example, row 5 column 0
            // returns to row 4 column 4, row 2 column 0 returns to row 1 column 4, row 4 column 0
            // returns to row 1 column 0, and row 0 goes to row 3 column 0. Cells not named in a
            // case ignore the key.
            case -1:
            case 116:
                switch (this.mapRow) {
                    case 0:
                        if (this.mapColumn == 0) {
                            this.mapRow = 3;
                            this.mapColumn = 0;
                        }
                        break;
                    case 1:
                        switch (this.mapColumn) {
                            case 0:
                                this.mapRow = 0;
                                this.mapColumn = 0;
                                break;
                            case 4:
                                this.mapRow = 1;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.mapColumn) {
                            case 0:
                                this.mapRow = 1;
                                this.mapColumn = 4;
                                break;
                            case 2:
                            case 3:
                                this.mapRow = 2;
                                this.mapColumn++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (this.mapColumn) {
                            case 0:
                                this.mapRow = 1;
                                this.mapColumn = 0;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.mapRow = 4;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.mapColumn) {
                            case 0:
                                this.mapRow = 4;
                                this.mapColumn = 4;
                                break;
                            case 1:
                            case 2:
                                this.mapRow = 5;
                                this.mapColumn--;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Keys while playing: quick items, town talk, moving, jumping and skills
    private void handleGameKey(int keyCode) {
        // Quick-item keys 110 and 118 are checked first, and the method does not return
        // afterwards. The switches below have no case for either key, so no other action fires
        // with them.
        switch (keyCode) {
            case 110:
                if (this.rightQuickItem >= 0) {
                    this.itemMenu.useItemAction(this.rightQuickItem);
                }
                break;
            case 118:
                if (this.leftQuickItem >= 0) {
                    this.itemMenu.useItemAction(this.leftQuickItem);
                }
                break;
            default:
                break;
        }
        // Town talk needs all three conditions: in town, near an NPC and the hero idle. Every talk
        // path sets action 0 before its dialogue starts. The select case further down acts only
        // outside town, so one key press never both talks and starts action 21.
        if (GameWorld.map.isCity && this.world.isPlayerAtNpc() && this.world.player.isOnGround()) {
            talk: switch (keyCode) {
                case -5:
                case 103:
                    // A quest step at this NPC comes before its usual talk
                    if (!this.quest.accepted && this.quest.questIndex < this.quest.startTriggers.length
                            && this.quest.startTriggers[this.quest.questIndex][1] == this.world.getNpcIndex()) {
                        switch (this.quest.startTriggers[this.quest.questIndex][0]) {
                            case 0:
                                this.world.player.setState((byte) 0);
                                this.quest.handleTrigger(this.world.getNpcIndex());
                                break talk;
                            default:
                                break;
                        }
                    }
                    // Reporting back needs an accepted quest that is finished or ready, plus a
                    // reportSteps row for this step that names this NPC and has kind 2 in column
                    // 0. Otherwise the NPC falls through to its ordinary dialogue.
                    if (this.quest.accepted && (this.quest.completed || this.quest.isStartStep())
                            && this.quest.questIndex < this.quest.endTriggers.length
                            && this.quest.endTriggers[this.quest.questIndex][1] == this.world.getNpcIndex()) {
                        switch (this.quest.endTriggers[this.quest.questIndex][0]) {
                            case 2:
                                this.world.player.setState((byte) 0);
                                this.quest.handleTrigger(this.world.getNpcIndex());
                                break talk;
                            default:
                                break;
                        }
                    }
                    // Ordinary talk: NPC indexes 0..4 open the same dialogue file at the entry
                    // equal to the index. The third argument is the index plus 2, so NPC 3 gets
                    // entry 3 and value 5. Any other index starts no dialogue.
                    switch (this.world.getNpcIndex()) {
                        case 0:
                            this.world.player.setState((byte) 0);
                            this.changeScene("/dialogue/d_town.ugt", (byte) 0, 2);
                            break;
                        case 1:
                            this.world.player.setState((byte) 0);
                            this.changeScene("/dialogue/d_town.ugt", (byte) 1, 3);
                            break;
                        case 2:
                            this.world.player.setState((byte) 0);
                            this.changeScene("/dialogue/d_town.ugt", (byte) 2, 4);
                            break;
                        case 3:
                            this.world.player.setState((byte) 0);
                            this.changeScene("/dialogue/d_town.ugt", (byte) 3, 5);
                            break;
                        case 4:
                            this.world.player.setState((byte) 0);
                            this.changeScene("/dialogue/d_town.ugt", (byte) 4, 6);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // hero.attacking splits the handling in two. When not attacking, keys move, jump, drop
        // and use skills. When attacking, only the else-if branch runs, and only for actions 21,
        // 22, 4 or 0 outside town.
        if (!this.world.player.attacking) {
            switch (keyCode) {
                case -5:
                case 103:
                    // Outside town, select from idle starts action 21. From action 3 or 4 it
                    // starts action 22, but only when energy is above 1: energy 2 starts it and
                    // energy 1 does nothing.
                    if (!GameWorld.map.isCity) {
                        if (this.world.player.isOnGround()) {
                            this.world.player.setState((byte) 21);
                            break;
                        }
                        switch (this.world.player.state) {
                            case 3:
                            case 4:
                                if (this.world.player.verticalSpeed > 1) {
                                    this.world.player.setState((byte) 22);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case -4:
                case 104:
                    // The facing flag is set even when the hero cannot turn. turn runs only for an
                    // idle hero whose action is not 3; the right key passes 4 and the left key
                    // passes 3.
                    rightHeld = true;
                    if (this.world.player.isOnGround() && this.world.player.state != 3) {
                        this.world.player.setMoveDirection((byte) 4);
                    }
                    break;
                case -3:
                case 102:
                    leftHeld = true;
                    if (this.world.player.isOnGround() && this.world.player.state != 3) {
                        this.world.player.setMoveDirection((byte) 3);
                    }
                    break;
                case -2:
                case 98:
                    // At an exit, the cursor is placed on the stage just left using the inverse of
                    // the stage select map. For example, stageId 23 gives row 3 column 2 and
                    // stageId 12 gives row 4 column 1.
                    if (this.world.isPlayerOnTriggerTile()) {
                        // Put the stage select cursor on the current stage
                        switch (GameWorld.stageId) {
                            case 1:
                                this.mapRow = 1;
                                this.mapColumn = 0;
                                break;
                            case 2:
                                this.mapRow = 1;
                                this.mapColumn = 1;
                                break;
                            case 3:
                                this.mapRow = 1;
                                this.mapColumn = 2;
                                break;
                            case 4:
                                this.mapRow = 1;
                                this.mapColumn = 3;
                                break;
                            case 5:
                                this.mapRow = 1;
                                this.mapColumn = 4;
                                break;
                            case 11:
                                this.mapRow = 4;
                                this.mapColumn = 0;
                                break;
                            case 12:
                                this.mapRow = 4;
                                this.mapColumn = 1;
                                break;
                            case 13:
                                this.mapRow = 4;
                                this.mapColumn = 2;
                                break;
                            case 14:
                                this.mapRow = 4;
                                this.mapColumn = 3;
                                break;
                            case 15:
                                this.mapRow = 4;
                                this.mapColumn = 4;
                                break;
                            case 16:
                                this.mapRow = 2;
                                this.mapColumn = 0;
                                break;
                            case 17:
                                this.mapRow = 2;
                                this.mapColumn = 1;
                                break;
                            case 18:
                                this.mapRow = 2;
                                this.mapColumn = 2;
                                break;
                            case 19:
                                this.mapRow = 2;
                                this.mapColumn = 3;
                                break;
                            case 20:
                                this.mapRow = 2;
                                this.mapColumn = 4;
                                break;
                            case 21:
                                this.mapRow = 3;
                                this.mapColumn = 0;
                                break;
                            case 22:
                                this.mapRow = 3;
                                this.mapColumn = 1;
                                break;
                            case 23:
                                this.mapRow = 3;
                                this.mapColumn = 2;
                                break;
                            case 24:
                                this.mapRow = 3;
                                this.mapColumn = 3;
                                break;
                            case 25:
                                this.mapRow = 3;
                                this.mapColumn = 4;
                                break;
                            case 26:
                                this.mapRow = 5;
                                this.mapColumn = 0;
                                break;
                            case 27:
                                this.mapRow = 5;
                                this.mapColumn = 1;
                                break;
                            case 28:
                                this.mapRow = 5;
                                this.mapColumn = 2;
                                break;
                            case 29:
                                this.mapRow = 5;
                                this.mapColumn = 3;
                                break;
                            case 30:
                                this.mapRow = 5;
                                this.mapColumn = 4;
                                break;
                            // Leaving the town starts at row 0 column 0. An accepted, unfinished
                            // quest whose target kind is 1, 4, 5, 6 or 7 then moves the cursor to
                            // its target stage, read from targetSteps column 1 with the same
                            // mapping. For example, a target row of kind 4 and stage 17 gives row
                            // 2 column 1. Other kinds keep the town cell.
                            case 127:
                                this.mapRow = 0;
                                this.mapColumn = 0;
                                // In town: point at the stage of the current quest
                                if (this.quest.accepted && !this.quest.completed) {
                                    switch (this.quest.objectives[this.quest.questIndex][0]) {
                                        case 1:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                            switch (this.quest.objectives[this.quest.questIndex][1]) {
                                                case 1:
                                                    this.mapRow = 1;
                                                    this.mapColumn = 0;
                                                    break;
                                                case 2:
                                                    this.mapRow = 1;
                                                    this.mapColumn = 1;
                                                    break;
                                                case 3:
                                                    this.mapRow = 1;
                                                    this.mapColumn = 2;
                                                    break;
                                                case 4:
                                                    this.mapRow = 1;
                                                    this.mapColumn = 3;
                                                    break;
                                                case 5:
                                                    this.mapRow = 1;
                                                    this.mapColumn = 4;
                                                    break;
                                                case 11:
                                                    this.mapRow = 4;
                                                    this.mapColumn = 0;
                                                    break;
                                                case 12:
                                                    this.mapRow = 4;
                                                    this.mapColumn = 1;
                                                    break;
                                                case 13:
                                                    this.mapRow = 4;
                                                    this.mapColumn = 2;
                                                    break;
                                                case 14:
                                                    this.mapRow = 4;
                                                    this.mapColumn = 3;
                                                    break;
                                                case 15:
                                                    this.mapRow = 4;
                                                    this.mapColumn = 4;
                                                    break;
                                                case 16:
                                                    this.mapRow = 2;
                                                    this.mapColumn = 0;
                                                    break;
                                                case 17:
                                                    this.mapRow = 2;
                                                    this.mapColumn = 1;
                                                    break;
                                                case 18:
                                                    this.mapRow = 2;
                                                    this.mapColumn = 2;
                                                    break;
                                                case 19:
                                                    this.mapRow = 2;
                                                    this.mapColumn = 3;
                                                    break;
                                                case 20:
                                                    this.mapRow = 2;
                                                    this.mapColumn = 4;
                                                    break;
                                                case 21:
                                                    this.mapRow = 3;
                                                    this.mapColumn = 0;
                                                    break;
                                                case 22:
                                                    this.mapRow = 3;
                                                    this.mapColumn = 1;
                                                    break;
                                                case 23:
                                                    this.mapRow = 3;
                                                    this.mapColumn = 2;
                                                    break;
                                                case 24:
                                                    this.mapRow = 3;
                                                    this.mapColumn = 3;
                                                    break;
                                                case 25:
                                                    this.mapRow = 3;
                                                    this.mapColumn = 4;
                                                    break;
                                                case 26:
                                                    this.mapRow = 5;
                                                    this.mapColumn = 0;
                                                    break;
                                                case 27:
                                                    this.mapRow = 5;
                                                    this.mapColumn = 1;
                                                    break;
                                                case 28:
                                                    this.mapRow = 5;
                                                    this.mapColumn = 2;
                                                    break;
                                                case 29:
                                                    this.mapRow = 5;
                                                    this.mapColumn = 3;
                                                    break;
                                                case 30:
                                                    this.mapRow = 5;
                                                    this.mapColumn = 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Leaving a stage runs prepareSwitch, stores the player's position,
                        // releases mode 31 and loads the stage select (mode 20). The break exits
                        // the switch, so the dropThroughPlatform below is never reached at an exit.
                        this.prepareSwitch();
                        this.world.saveAll();
                        this.releaseResources((byte) 31);
                        this.loadStage((byte) 20);
                        break;
                    }
                    // Away from an exit, the down key drops through a platform only from action 0 or action 10.
                    // Any other action ignores it.
                    switch (this.world.player.state) {
                        case 0:
                            this.world.player.dropThroughPlatform();
                            break;
                        case 10:
                            this.world.player.dropThroughPlatform();
                            break;
                        default:
                            break;
                    }
                    break;
                case -1:
                case 116:
                    // The jump direction comes from the facing flags. Each if is tested
                    // independently, so with both flags set two jumps are requested, 0 first and
                    // then 2.
                    if (leftHeld) {
                        this.world.player.jump((byte) 0);
                    }
                    if (rightHeld) {
                        this.world.player.jump((byte) 2);
                    }
                    if (!leftHeld && !rightHeld) {
                        this.world.player.jump((byte) 1);
                    }
                    break;
                case 106:
                    // Key 106 toggles skill J: it starts the skill when inactive and stops it when
                    // active, in both cases only outside town with the player not busy. Key 117
                    // does the same for skill U. Key 109 can only start skill M, never stop it.
                    if (!GameWorld.map.isCity && !this.world.isBusy() && !this.world.attackB.isActive()) {
                        this.world.startSkillJ();
                        break;
                    }
                    if (!GameWorld.map.isCity && !this.world.isBusy() && this.world.attackB.isActive()) {
                        this.world.castSkillBPower();
                    }
                    break;
                case 109:
                    if (!GameWorld.map.isCity && !this.world.isBusy() && !this.world.attackC.isActive()) {
                        this.world.startSkillM();
                    }
                    break;
                case 114:
                    // Keys 114 and 121 jump straight in directions 0 and 2, with no town, busy or
                    // facing checks.
                    this.world.player.jump((byte) 0);
                    break;
                case 117:
                    if (!GameWorld.map.isCity && !this.world.isBusy() && !this.world.attackA.isActive()) {
                        this.world.startSkillU();
                        break;
                    }
                    if (!GameWorld.map.isCity && !this.world.isBusy() && this.world.attackA.isActive()) {
                        this.world.castSkillAPower();
                    }
                    break;
                case 121:
                    this.world.player.jump((byte) 2);
                    break;
                default:
                    break;
            }
        } else if ((this.world.player.state == 21 || this.world.player.state == 22
                || this.world.player.state == 4 || this.world.player.state == 0)
                && !GameWorld.map.isCity) {
            // While attacking, a move key cancels the attack first
            switch (keyCode) {
                case -4:
                case 104:
                    // Only action 21 can be cancelled. It is set back to 0 with attackTimer
                    // cleared, and then the move runs as in the non-attacking branch. Actions 22,
                    // 4 and 0 ignore the direction and jump keys while attacking.
                    if (this.world.player.state == 21) {
                        this.world.player.setState((byte) 0);
                        this.world.player.comboIndex = 0;
                        rightHeld = true;
                        if (this.world.player.isOnGround() && this.world.player.state != 3) {
                            this.world.player.setMoveDirection((byte) 4);
                        }
                    }
                    break;
                case -3:
                case 102:
                    if (this.world.player.state == 21) {
                        this.world.player.setState((byte) 0);
                        this.world.player.comboIndex = 0;
                        leftHeld = true;
                        if (this.world.player.isOnGround() && this.world.player.state != 3) {
                            this.world.player.setMoveDirection((byte) 3);
                        }
                    }
                    break;
                case -1:
                case 116:
                    // The jump key cancels action 21 the same way, then picks the jump direction
                    // from the facing flags exactly as the non-attacking branch does.
                    if (this.world.player.state == 21) {
                        this.world.player.setState((byte) 0);
                        this.world.player.comboIndex = 0;
                        if (leftHeld) {
                            this.world.player.jump((byte) 0);
                        }
                        if (rightHeld) {
                            this.world.player.jump((byte) 2);
                        }
                        if (!leftHeld && !rightHeld) {
                            this.world.player.jump((byte) 1);
                        }
                    }
                    break;
                case 106:
                    // While attacking, keys 106 and 117 call their start methods without checking
                    // isActive and have no stop path. Key 109 still checks skillM first.
                    if (!GameWorld.map.isCity && !this.world.isBusy()) {
                        this.world.startSkillJ();
                    }
                    break;
                case 109:
                    if (!GameWorld.map.isCity && !this.world.isBusy() && !this.world.attackC.isActive()) {
                        this.world.startSkillM();
                    }
                    break;
                case 114:
                    // Keys 114 and 121 also cancel action 21 before jumping in directions 0 and 2.
                    // In other attack actions they do nothing.
                    if (this.world.player.state == 21) {
                        this.world.player.setState((byte) 0);
                        this.world.player.comboIndex = 0;
                        this.world.player.jump((byte) 0);
                    }
                    break;
                case 117:
                    if (!GameWorld.map.isCity && !this.world.isBusy()) {
                        this.world.startSkillU();
                    }
                    break;
                case 121:
                    if (this.world.player.state == 21) {
                        this.world.player.setState((byte) 0);
                        this.world.player.comboIndex = 0;
                        this.world.player.jump((byte) 2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // In-game menu: tab bar, then the keys of the open tab
    private void handleGameMenuKey(int keyCode) {
        // At depth 0 the tab bar takes keys. -7 transitions back to play (mode 31), the direction
        // keys move tabIndex within 0..4 without wrapping, and select enters tabs 1..4. Tab 0 has
        // nothing to enter. onMenuMove runs for every select or direction key, even when the move
        // is clamped.
        if (menuDepth == 0) {
            switch (keyCode) {
                case -7:
                    this.startTransition((byte) 31, (byte) 0, 0);
                    break;
                case -6:
                case -5:
                case 103:
                    this.onMenuMove();
                    switch (this.menuTab) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.menuDepth == 0) {
                                this.menuDepth = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 104:
                    this.onMenuMove();
                    if (this.menuTab + 1 <= 4) {
                        this.menuTab++;
                    }
                    break;
                case -3:
                case 102:
                    this.onMenuMove();
                    if (this.menuTab - 1 >= 0) {
                        this.menuTab--;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // With depth above 0, the open tab handles the key. Tab 0 never reaches this switch,
        // because select does not raise depth on it.
        switch (this.menuTab) {
            case 1:
                // Tabs 1, 2 and 4 pass every key to their own helpers, which own the return to the
                // tab bar.
                this.handleStatusKey(keyCode);
                break;
            case 2:
                this.handleSkillKey(keyCode);
                break;
            case 3:
                // Item grid: two columns, twelve cells
                switch (keyCode) {
                    // Leaving the grid lowers depth back to the tab bar and resets gridCursor,
                    // scrollRow and visibleRow to 0, so the tab reopens at the top.
                    case -7:
                        this.menuDepth--;
                        this.gridCursor = 0;
                        this.titleScroll = 0;
                        this.visibleRow = 0;
                        break;
                    case -6:
                    case -5:
                    case 103:
                        // Selecting a locked cell is ignored, and activeTab keeps its earlier
                        // value.
                        if (this.achievements.isUnlocked(this.gridCursor)) {
                            this.activeTitle = this.gridCursor;
                        }
                        break;
                    case -4:
                    case 104:
                        // Cells are numbered row by row, with even indexes in the left column and
                        // odd in the right. Each move switches the highlight off the old cell and
                        // on the new one, so the number of highlighted cells stays the same. For
                        // example, 4 moves to 5, while 5 does not move on this key.
                        if (this.gridCursor + 1 <= 11 && this.gridCursor % 2 == 0) {
                            this.achievements.descriptions[this.gridCursor].rewind();
                            this.gridCursor++;
                            this.achievements.descriptions[this.gridCursor].rewind();
                        }
                        break;
                    case -3:
                    case 102:
                        // The opposite horizontal key moves only from an odd (right) cell to its
                        // left neighbour. For example, 7 goes to 6 and 6 stays.
                        if (this.gridCursor % 2 == 1) {
                            this.achievements.descriptions[this.gridCursor].rewind();
                            this.gridCursor--;
                            this.achievements.descriptions[this.gridCursor].rewind();
                        }
                        break;
                    case -2:
                    case 98:
                        // Down adds 2 (one row) while the result stays at or below 11. visibleRow
                        // climbs to 2 and then scrollRow takes over. Example: cursor 4 at
                        // visibleRow 2 goes to cursor 6, with visibleRow still 2 and scrollRow 1.
                        // From 10 or 11 the key does nothing.
                        if (this.gridCursor + 2 <= 11) {
                            this.achievements.descriptions[this.gridCursor].rewind();
                            this.gridCursor += 2;
                            this.achievements.descriptions[this.gridCursor].rewind();
                            if (this.visibleRow + 1 <= 2) {
                                this.visibleRow++;
                                break;
                            }
                            this.titleScroll++;
                        }
                        break;
                    case -1:
                    case 116:
                        // Up is the mirror of down. From cursor 6 with visibleRow 2 and scrollRow
                        // 1, it goes to 4 with visibleRow 1 and scrollRow still 1. It lowers
                        // scrollRow only once visibleRow is already 0.
                        if (this.gridCursor - 2 >= 0) {
                            this.achievements.descriptions[this.gridCursor].rewind();
                            this.gridCursor -= 2;
                            this.achievements.descriptions[this.gridCursor].rewind();
                            if (this.visibleRow - 1 >= 0) {
                                this.visibleRow--;
                                break;
                            }
                            this.titleScroll--;
                        }
                        break;
                    case 109:
                        // Key 109 shows the details of the cell under the cursor. The cursor is
                        // read through _Project.instance.canvas.gameScreen rather than this.
                        this.achievements.descriptions[this.gridCursor].advanceOrRestart();
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Tab 4 passes every key to handleQuestKey.
                this.handleQuestKey(keyCode);
                break;
            default:
                break;
        }
    }

/*
 * Turns key codes into player movement during gameplay, and loads and sets up the images, text
 * boxes and tables each screen mode needs. handleKeyInput works only while GameWorld.mode is 31:
 * it clears the left or right direction flag for the key, then decides whether the player stands,
 * walks or gets no change. loadStage resets shared counters, runs loadStageResources, fills the
 * fields for the chosen stage, and only then calls world.setMode. The drawing and update code
 * presumably reads those fields, so a mode must be loaded here before its screen uses them.
 */

/* Key handling and per-mode resource loading */

	/**
	 * Only gameplay mode 31 reacts here, and there only the two left and two right key codes;
	 * every other mode or key returns without any change.
	 */
	public final void handleKeyInput(int keyCode)
	{
		switch (GameWorld.mode)
		{
			case 31: // gameplay
				switch (keyCode)
				{
					case 102: // 左
					case 104: // 右
					case -3: // 左
					case -4: // 右
						// While the quest is blocked or its log is open, the key leaves the
						// direction flags and the player's state as they are.
						if (quest.isBlocked() || quest.isLogOpen()) break;

						// Each key clears only its own side's flag (leftHeld for left, rightHeld
						// for right), so if the other side is still flagged the steps below keep
						// moving that way.
						switch (keyCode)
						{
							case -3:
							case 102:
								leftHeld = false;
								break;
	
							case -4:
							case 104:
								rightHeld = false;
								break;
						}
						
						// A key mask of zero means no key is recorded as held, so both flags are
						// cleared together.
						if (GameView.keyMask == 0) leftHeld = rightHeld = false;
						// A player who is in the air, attacking or in state 3 keeps that state;
						// flags cleared above still count the next time this runs.
						if (!world.player.isOnGround() || world.player.attacking || world.player.state == 3) break;
						
						// With neither direction flagged, the player is put back into state 0.
						if (!(leftHeld || rightHeld))
						{
							world.player.setState((byte) 0);
							break;
						}
						
						if (quest.isBlocked()) break;
						
						if (world.player.isOnGround())
						{
							// If both flags are still set, both handleMove calls run, 3 and then
							// 4, before state 1 is set.
							if (leftHeld)
								world.player.setMoveDirection((byte) 3);
							
							if (rightHeld)
								world.player.setMoveDirection((byte) 4);
							
							world.player.setState((byte) 1);
							break;
						}
						
						if (leftHeld) world.player.setFlipped(true);
						if (rightHeld) world.player.setFlipped(false);
						break;
				}
				break;
		}
	}
	
	/**
	 * Resets comboCount and runs loadStageResources, then loads only what the given stage needs.
	 * world.setMode comes last, so the new mode starts only after these loads have finished.
	 * Stage numbers without a case still get the reset, the resource call and the mode change.
	 */
	public final void loadStage(byte stage)
	{
		DataInputStream pack;
		
		comboCount = 0;
		loadStageResources(stage);
		
		switch (stage)
		{
			case 1:
				hudBarLeft = loadImage("res_else", "music_button");
				bannerImage2 = loadImage("res_else", "music_text");
				break;

			case 2:
				blinkTick = 0;
				phase = animTick = 0;
				// Images come from an open pack between openPack and closePack; cg_cover and si
				// are loaded through GameUtil, outside the pack. The pack has to stay open until
				// its last read.
				pack = resources.openPack("res_cg.bmi");
				bgImage = loadImageFromStream(pack, "cg_blackline");
				cgCover = GameUtil.loadImage("cg_cover");
				boxImage = loadImageFromStream(pack, "cg_cover_eff");
				cgHill = loadImageFromStream(pack, "cg_hill");
				barImage = loadImageFromStream(pack, "cg_hill_eff");
				cgHillMan = loadImageFromStream(pack, "cg_hill_man");
				arrowImage2 = GameUtil.loadImage("si");
				cgMan = loadImageFromStream(pack, "cg_man");
				cgManBack = loadImageFromStream(pack, "cg_man_back");
				cgManName = loadImageFromStream(pack, "cg_man_name");
				cgWoman = loadImageFromStream(pack, "cg_woman");
				cgWomanBack = loadImageFromStream(pack, "cg_woman_back");
				cgWomanName = loadImageFromStream(pack, "cg_woman_name");
				resources.closePack(pack);
				loadSprite("/sprite/ani_r_c.sprite");
				break;

			case 3: // tutorial
				// Resets the tutorial counters so the sequence starts from the beginning each time
				// it is entered.
				blinkTick = introStep = introTimer = 0;
				bgImage = loadImage("res_cg", "cg_blackline");
				pack = resources.openPack("res_cg_tut.bmi");
				introImage1 = loadImageFromStream(pack, "cg_tut01");
				cloudImage = loadImageFromStream(pack, "cg_tut02");
				introImage3 = loadImageFromStream(pack, "cg_tut03");
				introImage4 = loadImageFromStream(pack, "cg_tut04");
				gateImage = loadImageFromStream(pack, "cg_tut05");
				doorImage = loadImageFromStream(pack, "cg_tut06");
				resources.closePack(pack);
				// The first box covers almost the whole screen (220 by 300 at 10,10); the other
				// six share one lower box at 10,185 sized 220 by 110.
				attackEffect = new TextBox((byte) 1, "/info_cg_tut_00.ugt", 10, 10, 220, 300, true);
				defenseEffect = new TextBox((byte) 0, "/info_cg_tut_01.ugt", 10, 185, 220, 110, true);
				hitEffect = new TextBox((byte) 0, "/info_cg_tut_02.ugt", 10, 185, 220, 110, true);
				healEffect = new TextBox((byte) 0, "/info_cg_tut_03.ugt", 10, 185, 220, 110, true);
				auraEffect = new TextBox((byte) 0, "/info_cg_tut_04.ugt", 10, 185, 220, 110, true);
				introSprite6 = new TextBox((byte) 0, "/info_cg_tut_05.ugt", 10, 185, 220, 110, true);
				burstEffect = new TextBox((byte) 0, "/info_cg_tut_06.ugt", 10, 185, 220, 110, true);
				break;

			case 4: // title
				hasProject = 0;
				
				// hasProject becomes 1 only if GameWorld.hasProjectFile finds that file, and stays
				// 0 otherwise.
				if (GameWorld.hasRecord("ugame_project7_base"))
					hasProject = 1;
				
				pack = resources.openPack("res_cg.bmi");
				bgImage = loadImageFromStream(pack, "cg_blackline");
				cgCover = GameUtil.loadImage("cg_cover");
				loadImageFromStream(pack, "cover_arrow");
				loadImageFromStream(pack, "cover_back");
				coverCommand = GameUtil.loadImage("cover_cmd");
				resources.closePack(pack);
				
				// Every band is designHeight / 3 / 3 tall, using integer division. With a height
				// of 320 that is 320/3 = 106, then 106/3 = 35, so the five bands start at y = 20,
				// 55, 90, 125 and 160 (the shifts << 1 and << 2 multiply by 2 and 4). The sixth
				// argument changes per band and the seventh per layer (7 here, 6 and 4 below).
				layerBack.setZone(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 7);
				layerBack.setZone(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -1, 7);
				layerBack.setZone(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, 1, 7);
				layerBack.setZone(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 7);
				layerBack.setZone(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 7);

				layerMid.setZone(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 6);
				layerMid.setZone(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -3, 6);
				layerMid.setZone(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 6);
				layerMid.setZone(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -5, 6);
				layerMid.setZone(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -6, 6);

				layerFront.setZone(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				layerFront.setZone(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				layerFront.setZone(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 4);
				layerFront.setZone(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -3, 4);
				layerFront.setZone(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				
				// Music starts only when world.returnMode is not 2 and no player exists yet, so
				// coming back to the title does not restart music that is already there.
				if (world.returnMode == 2 || bgmPlayer != null) break;
				
				loadSprite("/sprite/ani_r_c.sprite");
				resumeMusic();
				break;

			case 5: // about
				// About and help use the same box at 13,33, sized 274 by 176; each visit builds a
				// new box.
				aboutInfo = new TextBox((byte) 6, "/info_about.ugt", 13, 33, 274, 176, true);
				loadImage("res_proper", "page_back");
				break;

			case 6: // help
				helpInfo = new TextBox((byte) 6, "/info_help.ugt", 13, 33, 274, 176, true);
				loadImage("res_proper", "page_back");
				break;

			case 9: // game save
				fireImage = loadImage("res_else", "save_button");
				saveText = loadImage("res_else", "save_text");
				break;

			case 20: // world map
				// Cleared on each entry, so a confirmation from an earlier visit to the map does
				// not carry over.
				confirmed = false;
				// Map points in six groups: group 0 has a single point and groups 1 to 5 have five
				// points each, as (x, y) pairs from makeIntPair.
				cellPositions = new int[6][][];
				
				cellPositions[0] = new int[1][2];
				cellPositions[0][0] = makeIntPair(130, 49);

				cellPositions[1] = new int[5][2];

				cellPositions[1][0] = makeIntPair(119, 71);
				cellPositions[1][1] = makeIntPair(110, 54);
				cellPositions[1][2] = makeIntPair(90, 62);
				cellPositions[1][3] = makeIntPair(82, 79);
				cellPositions[1][4] = makeIntPair(101, 85);

				cellPositions[2] = new int[5][2];

				cellPositions[2][0] = makeIntPair(91, 111);
				cellPositions[2][1] = makeIntPair(78, 127);
				cellPositions[2][2] = makeIntPair(29, 141);
				cellPositions[2][3] = makeIntPair(24, 119);
				cellPositions[2][4] = makeIntPair(31, 100);

				cellPositions[3] = new int[5][2];

				cellPositions[3][0] = makeIntPair(108, 20);
				cellPositions[3][1] = makeIntPair(92, 9);
				cellPositions[3][2] = makeIntPair(73, 11);
				cellPositions[3][3] = makeIntPair(62, 28);
				cellPositions[3][4] = makeIntPair(46, 18);

				cellPositions[4] = new int[5][2];

				cellPositions[4][0] = makeIntPair(142, 71);
				cellPositions[4][1] = makeIntPair(156, 88);
				cellPositions[4][2] = makeIntPair(140, 102);
				cellPositions[4][3] = makeIntPair(162, 110);
				cellPositions[4][4] = makeIntPair(154, 126);

				cellPositions[5] = new int[5][2];

				cellPositions[5][0] = makeIntPair(156, 155);
				cellPositions[5][1] = makeIntPair(142, 168);
				cellPositions[5][2] = makeIntPair(125, 186);
				cellPositions[5][3] = makeIntPair(100, 185);
				cellPositions[5][4] = makeIntPair(70, 187);

				cellArrows = new byte[6][];

				cellArrows[0] = new byte[1];
				cellArrows[0][0] = 4;

				cellArrows[1] = new byte[5];
				cellArrows[1][0] = 9;
				cellArrows[1][1] = 6;
				cellArrows[1][2] = 7;
				cellArrows[1][3] = 4;
				cellArrows[1][4] = 4;

				cellArrows[2] = new byte[5];
				cellArrows[2][0] = 5;
				cellArrows[2][1] = 6;
				cellArrows[2][2] = 10;
				cellArrows[2][3] = 4;
				cellArrows[2][4] = 1;
							
				cellArrows[3] = new byte[5];
				cellArrows[3][0] = 8;
				cellArrows[3][1] = 6;
				cellArrows[3][2] = 6;
				cellArrows[3][3] = 6;
				cellArrows[3][4] = 3;			
			
				cellArrows[4] = new byte[5];
				cellArrows[4][0] = 8;
				cellArrows[4][1] = 4;
				cellArrows[4][2] = 4;
				cellArrows[4][3] = 4;
				cellArrows[4][4] = 4;	
			
				cellArrows[5] = new byte[5];
				cellArrows[5][0] = 4;
				cellArrows[5][1] = 4;
				cellArrows[5][2] = 5;
				cellArrows[5][3] = 6;
				cellArrows[5][4] = 3;	

				shopImage = loadImage("res_map_world", "worldmap_back");
				chipImage = loadImage("res_map_world", "worldmap_arrow");
				highlightImage = loadImage("res_map_world", "worldmap_clew");
				hudImage = loadImage("res_map_world", "worldmap_button");
				break;

			case 30: // resource loading
				loadingState = 0;
				loadingImage = GameUtil.loadImage("loading");
				loadingText = "";
				break;

			case 31: // gameplay
				// 400 is Player.STARTED in the Mobile Media API, so with musicOn on, music
				// resumes only when it is not already playing.
				if (musicOn && bgmPlayer.getState() != 400) resumeMusic();
				break;

			case 32:
				cells = new TextBox[3][];
				cells[0] = new TextBox[6];
				cells[1] = new TextBox[5];
				cells[2] = new TextBox[6];	
				// A read failure is only printed. The boxes below are still built, from whatever
				// value description had before the read.
				String description = "";
				
				try
				{
					description = ResourceReader.readText("/info_jm.ugt");
				} catch
					(Exception e)
				{
					e.printStackTrace();
				}

				// Each box takes the text found between the marker "[a" + i + "]" and "e", through
				// GameUtil.substringBetween starting at 0; for example, i = 2 in the second loop
				// uses "[b2]".
				for (int i = 0; i < cells[0].length; i++)
					cells[0][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[a").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);

				for (int i = 0; i < cells[1].length; i++)
					cells[1][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[b").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);

				for (int i = 0; i < cells[2].length; i++)
					cells[2][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[c").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);
	
				// One row per cell row: 6, 5 and 6 entries, filled by makeIntQuintuple. For
				// example, skillTable[0][4] has 3 as its second value, which points back to entry
				// 3 of the same row.
				skillTable = new int[3][][];
				
				skillTable[0] = new int[6][];
				skillTable[0][0] = makeIntQuintuple(5, -1, 200, 1, 1);
				skillTable[0][1] = makeIntQuintuple(6, 0, 300, 10, 2);
				skillTable[0][2] = makeIntQuintuple(15, 1, 5000, 1, 1);
				skillTable[0][3] = makeIntQuintuple(5, -1, 250, 10, 3);
				skillTable[0][4] = makeIntQuintuple(10, 3, 500, 10, 4);
				skillTable[0][5] = makeIntQuintuple(10, 4, 2000, 5, 10);
				
				skillTable[1] = new int[5][];
				skillTable[1][0] = makeIntQuintuple(3, -1, 100, 1, 1);
				skillTable[1][1] = makeIntQuintuple(4, 0, 200, 10, 2);
				skillTable[1][2] = makeIntQuintuple(10, 1, 3000, 1, 1);
				skillTable[1][3] = makeIntQuintuple(15, -1, 500, 10, 1);
				skillTable[1][4] = makeIntQuintuple(15, 3, 2000, 10, 1);
				
				skillTable[2] = new int[6][];
				skillTable[2][0] = makeIntQuintuple(1, -1, 50, 1, 1);
				skillTable[2][1] = makeIntQuintuple(2, 0, 300, 10, 2);
				skillTable[2][2] = makeIntQuintuple(15, 1, 5000, 1, 1);
				skillTable[2][3] = makeIntQuintuple(12, -1, 1000, 1, 1);
				skillTable[2][4] = makeIntQuintuple(20, 3, 3000, 10, 2);
				skillTable[2][5] = makeIntQuintuple(45, 4, 4000, 10, 2);
				// The quest gets the same 140, 162 values for both its title wrap and its
				// description layout.
				quest.wrapTitle(140, 162);
				quest.layoutDescription(140, 162);
				pack = resources.openPack("res_proper.bmi");
				aboutImage = loadImageFromStream(pack, "else_number_green");
				elseNumberRed = loadImageFromStream(pack, "else_number_red");
				iconSheet = loadImageFromStream(pack, "item_arm_uplevel");
				cellBackground = loadImageFromStream(pack, "item_back");
				chestOpenImage = loadImageFromStream(pack, "item_box1_1");
				chestClosedImage = loadImageFromStream(pack, "item_box1_2");
				arrowImage3 = loadImageFromStream(pack, "item_choose_arrow");
				badgeImage = loadImageFromStream(pack, "item_cmd");
				tabIcons = loadImageFromStream(pack, "item_text");
				loadImageFromStream(pack, "jm_back_icon");
				frameImage = loadImageFromStream(pack, "jm_boardselect1");
				dialogBottomImage = loadImageFromStream(pack, "jm_name");
				cursorFrame = loadImageFromStream(pack, "jm_skill_arrow");
				jmSkillText = loadImageFromStream(pack, "jm_skill_text");
				elementSheet = loadImageFromStream(pack, "name_text");
				loadImageFromStream(pack, "page_back");
				tabSelected = loadImageFromStream(pack, "page_box1_1");
				tabNormal = loadImageFromStream(pack, "page_box1_2");
				loadImageFromStream(pack, "page_jm_back1");
				dialogTopImage = loadImageFromStream(pack, "page_text");
				headerImage = loadImageFromStream(pack, "role_arm_text");
				exitImage = loadImageFromStream(pack, "role_difficulty");
				creditsImage = loadImageFromStream(pack, "role_text");
				resources.closePack(pack);
				
				roleArmLv = loadImage("res_ui", "role_arm_lv");
				
				// makeIntTriple holds the first two values of each entry; the third value goes 0
				// to 16 in order across the three rows.
				barFrames = new int[3][][];
				
				barFrames[0] = new int[6][3];
				barFrames[0][0] = makeIntTriple(25, 115, 0);
				barFrames[0][1] = makeIntTriple(30, 141, 1);
				barFrames[0][2] = makeIntTriple(18, 161, 2);
				barFrames[0][3] = makeIntTriple(62, 46, 3);
				barFrames[0][4] = makeIntTriple(68, 64, 4);
				barFrames[0][5] = makeIntTriple(71, 90, 5);
				
				barFrames[1] = new int[5][3];
				barFrames[1][0] = makeIntTriple(37, 71, 6);
				barFrames[1][1] = makeIntTriple(38, 103, 7);
				barFrames[1][2] = makeIntTriple(51, 112, 8);
				barFrames[1][3] = makeIntTriple(42, 48, 9);
				barFrames[1][4] = makeIntTriple(45, 7, 10);
				
				barFrames[2] = new int[6][3];
				barFrames[2][0] = makeIntTriple(54, 86, 11);
				barFrames[2][1] = makeIntTriple(64, 122, 12);
				barFrames[2][2] = makeIntTriple(52, 174, 13);
				barFrames[2][3] = makeIntTriple(50, 32, 14);
				barFrames[2][4] = makeIntTriple(24, 35, 15);
				barFrames[2][5] = makeIntTriple(10, 70, 16);
								
				// Fresh cursor state on every entry: seven rows of three for grid, a two-value
				// cursorPos, and all section, row, column and count indices back to 0.
				grid = new int[7][3];
				cursorPos = new int[2];
				gridCursor = 0;
				cursorSection = scrollRow = cursorWindowRow = menuTab = 0;
				break;

			case 33: // system menu
				menuIndex = 0;
				keyImage = GameUtil.loadImage("system_text");
				scrollImage = loadImage("res_menu", "system_choose");
				boardImage = loadImage("res_menu", "system_back");
				break;

			case 35: // shop UI
				// Reloads a subset of the pack images that screen 32 uses, so the shop does not
				// depend on that screen having been opened first.
				pack = resources.openPack("res_proper.bmi");
				arrowImage4 = loadImageFromStream(pack, "buy_arrow");
				arrows = loadImageFromStream(pack, "buy_bs");
				cellBackground = loadImageFromStream(pack, "item_back");
				chestOpenImage = loadImageFromStream(pack, "item_box1_1");
				chestClosedImage = loadImageFromStream(pack, "item_box1_2");
				arrowImage3 = loadImageFromStream(pack, "item_choose_arrow");
				tabIcons = loadImageFromStream(pack, "item_text");
				cursorFrame = loadImageFromStream(pack, "jm_skill_arrow");
				tabSelected = loadImageFromStream(pack, "page_box1_1");
				tabNormal = loadImageFromStream(pack, "page_box1_2");
				resources.closePack(pack);
									
				// Shop cursor and buy state start at zero, as on screen 32, but buyType, shopDepth and
				// buyState are reset here as well.
				grid = new int[7][3];
				cursorPos = new int[2];
				buyType = shopDepth = 0;
				scrollRow = cursorWindowRow = buyState = 0;
				break;

			case 51:
				// Cleared on each entry, so this screen always starts from eventFrames 0.
				eventFrames = 0;
				eventBack = loadImage("res_else", "e_p_1_back");
				break;

			case 126: // ending
				endingImage = loadImage("res_cg_tut", "cg_final");
				// The ending text uses a box at 10,205 sized 220 by 90, lower and shorter than the
				// tutorial boxes.
				endingSprite = new TextBox((byte) 0, "/info_cg_final.ugt", 10, 205, 220, 90, true);
				break;

			default: break;
		}
		
		// Runs for every stage, including ones with no case above, and always after the
		// stage-specific fields are set.
		world.setMode(stage);
	}

/*
 * Loads, runs and frees the assets and per-stage objects of the gameplay screen. initScene takes
 * two calls: the first only advances loadingState, and the second loads the HUD images and the 70
 * hero slots, loads the backgrounds chosen by GameWorld.stageId, and starts transition style 31.
 * tick is the per-frame gameplay step: it drives the HUD timers, auto-use of items, random trap
 * triggers and the dialogue seen on first entering the town. releaseResources undoes the loading
 * for a given state code; code 31 mirrors initScene and also clears the world entities.
 * startTransition sets the fade fields that drawFade reads to cover the screen.
 */

    /**
     * Drops the references that the given state code loaded, so the images and objects can be
     * reclaimed. Codes 0, 6, 7 and 22, and any code without a case, do nothing. Code 5 frees
     * nothing and instead moves player to state 4.
     */
    public final void releaseResources(byte newState) {
        switch (newState) {
            case 0:
                break;
            case 1:
                hudBarLeft = null;
                bannerImage2 = null;
                break;
            case 2:
                bgImage = null;
                cgMan = null;
                cgManBack = null;
                cgManName = null;
                cgWoman = null;
                cgWomanBack = null;
                cgWomanName = null;
                cgHill = null;
                barImage = null;
                arrowImage2 = null;
                cgHillMan = null;
                cgCover = null;
                boxImage = null;
                effectImage = null;
                break;
            case 3:
                bgImage = null;
                introImage1 = null;
                cloudImage = null;
                introImage3 = null;
                introImage4 = null;
                gateImage = null;
                doorImage = null;
                // Each effect sprite is cleared before its reference is dropped. All seven must be
                // non-null here, so this release may run only once per load.
                attackEffect.clear();
                defenseEffect.clear();
                hitEffect.clear();
                healEffect.clear();
                auraEffect.clear();
                introSprite6.clear();
                burstEffect.clear();
                attackEffect = null;
                defenseEffect = null;
                hitEffect = null;
                healEffect = null;
                auraEffect = null;
                introSprite6 = null;
                burstEffect = null;
                releaseMusic();
                break;
            case 4:
                bgImage = null;
                cgCover = null;
                coverCommand = null;
                effectImage = null;
                releaseMusic();
                break;
            case 5:
                world.setMode((byte) 4);
                break;
            case 6:
                break;
            case 7:
                break;
            case 9:
                fireImage = null;
                saveText = null;
                break;
            case 20:
                shopImage = null;
                chipImage = null;
                highlightImage = null;
                hudImage = null;
                break;
            case 22:
                break;
            case 30:
                loadingImage = null;
                loadingText = null;
                break;
            // Mirrors initScene: the HUD images, town and stage backgrounds, particle layers, HUD
            // menu, world entities, hero slots and map are all let go here.
            case 31:
                releaseMusic();
                comboCount = 0;
                daggerImage = null;
                healthBarImage = null;
                questTips = null;
                bossName = null;
                bossHp = null;
                bossBox = null;
                heroHead = null;
                axeImage = null;
                barIconsImage = null;
                bottomLeftBar = null;
                bottomRightBar = null;
                gaugeImage = null;
                gaugeFillImage = null;
                skyStrip = null;
                bambooFour = null;
                bambooThree = null;
                bambooTwo = null;
                bambooOne = null;
                houseImage = null;
                bridgeImage = null;
                signImage = null;
                cartImage = null;
                groundBack = null;
                saddleImage = null;
                bowImage = null;
                arrowTipImage = null;
                stoneImage = null;
                mountainBack = null;
                helmetImage = null;
                bootImage = null;
                groundStrip = null;
                duantianyaCloud = null;
                duantianyaHill = null;
                cloudLayerA = null;
                cloudLayerB = null;
                banner = null;
                duantianyaTree = null;
                cropImage = null;
                cloudSmall = null;
                cloudBig = null;
                birdImage = null;
                fenceBlock = null;
                glowImage = null;
                bannerImage4 = null;
                fenceBlock = null;
                mistImage = null;
                houseLine = null;
                // Each entity gets releaseSprite before its reference is nulled. player, partner,
                // summon, follower and escort must all be non-null, or this step throws.
                world.player.releaseSprite();
                world.player = null;
                layerBack = null;
                layerFront = null;
                layerMid = null;
                bottomLayer = null;
                decorLayerA = null;
                decorLayerB = null;
                bossLayerA = null;
                bossLayerB = null;
                world.attackA.releaseSprite();
                world.attackA = null;
                world.attackB.releaseSprite();
                world.attackB = null;
                world.attackC.releaseSprite();
                world.attackC = null;
                world.levelUpSprite.releaseSprite();
                world.levelUpSprite = null;
                effectCritical = null;
                effectCriticalBack = null;
                bannerImage3 = null;
                burstImage = null;
                chestImage = null;
                doorOpenImage = null;
                currencyIcon = null;
                animImage = null;
                flashImage = null;
                // The menu is disposed before it is dropped. initScene builds a new ItemMenu on
                // the next full load.
                itemMenu.dispose();
                itemMenu = null;
                digitImage = null;

                // The actors and props arrays keep their length and only their slots become null,
                // so every slot must hold an object at this point.
                for (int i = 0; i < world.bullets.length; i++) {
                    world.bullets[i].releaseSprite();
                    world.bullets[i] = null;
                }
                for (int i = 0; i < world.effects.length; i++) {
                    world.effects[i].releaseSprite();
                    world.effects[i] = null;
                }

                // The pickup and door arrays are walked, and then set to null, only when their
                // counts are positive. With a count of 0 the array is left as it is.
                if (world.pickupCount > 0) {
                    for (int i = 0; i < world.pickups.length; i++) {
                        world.pickups[i].releaseSprite();
                        world.pickups[i] = null;
                    }

                    world.pickups = null;

                }

                if (world.doorCount > 0) {
                    for (int i = 0; i < world.doors.length; i++) {
                        world.doors[i].releaseSprite();
                        world.doors[i] = null;
                    }
                    world.doors = null;

                }

                // Stage 127 (the town, loaded with enterStage in initScene) owns npcs and
                // townGroups. Every other stage owns monsters instead, so only one of the two sets
                // is walked.
                switch (GameWorld.stageId) {
                    case 127:
                        for (int i = 0; i < world.npcs.length; i++) {

                            world.npcs[i].releaseSprite();
                            world.npcs[i] = null;
                        }

                        for (int i = 0; i < world.towers.length; i++) {
                            for (int j = 0; j < world.towers[i].length; j++) {
                                world.towers[i][j].releaseSprite();
                                world.towers[i][j] = null;
                            }
                        }

                        break;
                    default:
                        for (int i = 0; i < world.monsters.length; i++) {
                            world.monsters[i].releaseSprite();
                            world.monsters[i] = null;
                        }
                        break;
                }

                // All 70 slots are reset, including the ones initScene never gave a sprite,
                // because initScene allocates every slot.
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i].reset();
                    heroes[i] = null;
                }
                heroes = null;
                GameWorld.map.release();
                break;
            case 32:
                creditsImage = null;
                exitImage = null;
                frameImage = null;
                jmSkillText = null;
                tabSelected = null;
                tabNormal = null;
                dialogTopImage = null;
                dialogBottomImage = null;
                cursorFrame = null;
                cellBackground = null;
                chestOpenImage = null;
                chestClosedImage = null;
                tabIcons = null;
                elementSheet = null;
                iconSheet = null;
                arrowImage3 = null;
                badgeImage = null;
                aboutImage = null;
                elseNumberRed = null;
                roleArmLv = null;
                headerImage = null;
                // reset runs before the cells are cleared. Each cell must be non-null for the
                // nested loop to finish.
                onMenuMove();
                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < cells[i].length; j++) {
                        cells[i][j].clear();
                        cells[i][j] = null;
                    }
                }
                cells = null;
                skillTable = null;
                break;
            case 33:
                keyImage = null;
                scrollImage = null;
                boardImage = null;
                break;
            // Frees only part of what state 32 frees, plus the arrow images.
            case 35:
                cellBackground = null;
                chestOpenImage = null;
                chestClosedImage = null;
                tabIcons = null;
                arrowImage4 = null;
                arrows = null;
                arrowImage3 = null;
                cursorFrame = null;
                break;
            case 51:
                eventBack = null;
                break;
            case 126:
                endingImage = null;
                // The ending sprite is cleared before it is dropped, so it must be non-null here.
                endingSprite.clear();
                endingSprite = null;
                break;
            default:
                break;
        }
    }


    /**
     * Builds the particle layers for a stage code. Codes 2 and 4 get three petal layers, 20 and 31
     * get two decor layers and a bottom layer, and 32 gets two boss layers. Any other code creates
     * nothing and leaves the old layer fields untouched.
     */
    private void loadStageResources(byte stageId) {
        switch (stageId) {
            case 2:
            case 4:
                // One petal image is shared by all three petal layers. Release state 2 drops this
                // field, and release state 31 drops the layers.
                this.effectImage = loadImage("res_cg", "pariticle_petal_big");

                // 花图层
                this.layerBack = new ParticleSystem((byte) 6, false);
                this.layerBack.setImage(this.effectImage, 8);
                // The emitter area covers the design area plus a 50-pixel margin on every side: it
                // starts at -50,-50 and is 100 pixels wider and taller than the design size.
                this.layerBack.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 0);
                this.layerBack.init(100, 15, 1, 1000000, 25, 0, 0, 6463166);
                this.layerBack.initZones(5);
                // Each frame is a full-width band designHeight/9 high, and band k starts at k
                // times that height for k = 2 to 6. The shift binds after the divisions. For
                // example, with designHeight 320: 320/3 = 106, 106/3 = 35, so the bands start at
                // 70, 105, 140, 175 and 210 and are each 35 high.
                this.layerBack.setZone(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 7);
                this.layerBack.setZone(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -1, 7);
                this.layerBack.setZone(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, 1, 7);
                this.layerBack.setZone(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 7);
                this.layerBack.setZone(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 7);

                // 花图层
                this.layerMid = new ParticleSystem((byte) 7, false);
                this.layerMid.setImage(this.effectImage, 8);
                this.layerMid.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 0);
                this.layerMid.init(100, 15, 1, 1000000, 25, 0, 0, 6463166);
                this.layerMid.initZones(5);
                // Same bands as the back layer, with different last two arguments: this layer
                // passes 6 as the final value on every band, where the back layer passes 7 and the
                // front layer 4.
                this.layerMid.setZone(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 6);
                this.layerMid.setZone(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 6);
                this.layerMid.setZone(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 6);
                this.layerMid.setZone(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -5, 6);
                this.layerMid.setZone(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -6, 6);

                // 花图层
                this.layerFront = new ParticleSystem((byte) 8, false);
                this.layerFront.setImage(this.effectImage, 8);
                this.layerFront.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 0);
                this.layerFront.init(100, 15, 1, 1000000, 25, 0, 0, 6463166);
                this.layerFront.initZones(5);
                this.layerFront.setZone(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
                this.layerFront.setZone(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
                this.layerFront.setZone(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 4);
                this.layerFront.setZone(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 4);
                this.layerFront.setZone(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);

                break;
            case 20:
            case 31:
                // No image is set on the decor layers. Each has one frame covering the whole
                // design area, and the two layers differ only in the init and setSize arguments.
                this.decorLayerA = new ParticleSystem((byte) 4, false);
                this.decorLayerA.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 2);
                this.decorLayerA.init(100, 3, 1, 1000000, 10, 4, 7, 6463166);
                this.decorLayerA.initZones(1);
                this.decorLayerA.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);

                this.decorLayerB = new ParticleSystem((byte) 4, false);
                this.decorLayerB.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 1);
                this.decorLayerB.init(100, 8, 1, 1000000, 10, 8, 14, 6463166);
                this.decorLayerB.initZones(1);
                this.decorLayerB.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);

                // Unlike the other layers, this one is sized exactly to the design area, and its
                // init uses a different colour argument (16711680).
                this.bottomLayer = new ParticleSystem((byte) 2, false);
                this.bottomLayer.setSize(0, 0, GameView.designWidth, GameView.designHeight, 2);
                this.bottomLayer.init(100, 125, 4, 1000000, 10, 0, -3, 16711680);
                this.bottomLayer.initZones(1);
                this.bottomLayer.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);
                break;
            case 32:
                // Both boss layers share the same single full-screen frame and differ in the
                // counts passed to init and setSize.
                this.bossLayerA = new ParticleSystem((byte) 5, false);
                this.bossLayerA.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 2);
                this.bossLayerA.init(100, 15, 8, 1000000, 10, 0, 0, 16711680);
                this.bossLayerA.initZones(1);
                this.bossLayerA.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, 6);

                this.bossLayerB = new ParticleSystem((byte) 5, false);
                this.bossLayerB.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 1);
                this.bossLayerB.init(100, 25, 14, 1000000, 10, 0, 0, 16711680);
                this.bossLayerB.initZones(1);
                this.bossLayerB.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, 6);
                break;
            default:
                break;
        }
    }

    private void initScene() {
        int i;
        // 首次调用只推进读条状态，下一次才真正加载
        if (this.loadingState <= 0) {
            this.loadingState++;
        } else {
            // Always builds the stage-31 particle set, whatever GameWorld.stageId is.
            loadStageResources((byte) 31);
            // Stays false until tick sees world.leveledUp, spawns the first drop and sets it back to
            // true.
            this.world.ready = false;
            this.skillLevels = new byte[3][][];
            this.skillLevels[0] = new byte[6][1];
            this.skillLevels[1] = new byte[5][1];
            this.skillLevels[2] = new byte[6][1];
            this.frameIndex = 0;
            cutscene.setActive(false);
            // The HUD menu is bound to this world object. Release state 31 disposes it.
            this.itemMenu = new ItemMenu(this.world);
            this.daggerImage = loadImage("res_ui", "ui_auto");
            heroHead = loadImage("res_hero", "hero_head");
            this.digitImage = loadImage("res_proper", "else_number_system");

            this.chestImage = loadImage("res_ui", "ui_num_big");
            this.doorOpenImage = loadImage("res_ui", "ui_num_hit");
            this.burstImage = loadImage("res_ui", "ui_num_critical");
            this.bannerImage3 = loadImage("res_ui", "ui_text_hit");
            this.currencyIcon = loadImage("res_ui", "ui_number_money");
            this.animImage = loadImage("res_ui", "ui_money");
            // Loaded through GameUtil.loadImage with a single name, unlike the other images, which
            // name a resource pack and an entry.
            this.axeImage = GameUtil.loadImage("ui_game_hp");
            this.barIconsImage = loadImage("res_ui", "ui_game_hp_number");
            this.healthBarImage = loadImage("res_ui", "npc_dialogue");
            this.questTips = loadImage("res_ui", "quest_tips");
            this.bottomLeftBar = loadImage("res_ui", "ui_fight_icon_l");
            this.bottomRightBar = loadImage("res_ui", "ui_fight_icon_r");
            this.gaugeImage = loadImage("res_proper", "jm_skill_icon");
            this.gaugeFillImage = loadImage("res_proper", "jm_skill_icon_black");

            this.flashImage = loadImage("res_ui", "eff_hit_back");
            this.effectCritical = loadImage("res_effect", "eff_critical");
            this.effectCriticalBack = loadImage("res_effect", "eff_critical_back");

            this.world.loadMap();

            // Every slot is allocated so that release state 31 can reset all of them. Only indices
            // 4, 5, 6, 36, 45, 46, 47 and 50 get a sprite, plus 40 when the stage is 126.
            heroes = new SpriteLoader[70];
            for (i = 0; i < heroes.length; i++) {
                heroes[i] = new SpriteLoader();
            }
            heroes[47].setSprite(47);
            heroes[6].setSprite(6);
            heroes[45].setSprite(45);
            heroes[46].setSprite(46);
            heroes[4].setSprite(4);
            heroes[5].setSprite(5);
            heroes[36].setSprite(36);
            heroes[50].setSprite(50);
            switch (GameWorld.stageId) {
                case 126:
                    heroes[40].setSprite(40);
                    break;
            }



            this.world.loadStage();
            // Several cases fall through. Stage 15 loads the boss bar images and then the cliff
            // images of 11 to 14. Stages 25 and 126 load the duantianya images and then the boss
            // images of case 20. Stage 30 loads the boss images and then the shanzhai images of 26
            // to 29.
            switch (GameWorld.stageId) {//添加副本相关背景
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    this.mountainBack = loadImage("res_map_shulin", "map_tree1_back");
                    this.helmetImage = loadImage("res_map_shulin", "map_tree1_front");
                    this.bootImage = loadImage("res_map_shulin", "map_tree1_front_top");
                    this.groundStrip = loadImage("res_map_shulin", "map_tree1_grass1");
                    break;
                case 15:
                    this.bossHp = loadImage("res_role_boss", "boss_hp");
                    this.bossBox = loadImage("res_role_boss", "boss_box");
                    this.bossName = loadImage("res_role_boss", "boss_name");
                case 11:
                case 12:
                case 13:
                case 14:
                    this.glowImage = loadImage("res_map_duantianya", "map_duantianya_back");
                    this.bannerImage4 = loadImage("res_map_yougu", "map_precipice_hill");
                    this.fenceBlock = loadImage("res_map_yougu", "map_precipice_joss");
                    break;
                case 25:
                case 126:
                    this.duantianyaCloud = loadImage("res_map_duantianya", "map_duantianya_cloud");
                    this.duantianyaHill = loadImage("res_map_duantianya", "map_duantianya_hill");

                    this.cloudLayerA = loadImage("res_map_duantianya", "map_duantianya_sky1");

                    this.cloudLayerB = loadImage("res_map_duantianya", "map_duantianya_sky2");

                    this.banner = loadImage("res_map_duantianya", "map_duantianya_stone");
                    this.duantianyaTree = loadImage("res_map_duantianya", "map_duantianya_tree");
                case 20:
                    this.bossHp = loadImage("res_role_boss", "boss_hp");
                    this.bossBox = loadImage("res_role_boss", "boss_box");
                    this.bossName = loadImage("res_role_boss", "boss_name");
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                    this.cropImage = loadImage("res_map_duantianya", "map_duantianya_back");
                    this.groundStrip = loadImage("res_map_shulin", "map_tree1_grass1");
                    this.banner = loadImage("res_map_duantianya", "map_duantianya_stone");
                    this.cloudSmall = loadImage("res_map_duantianya", "map_duantianya_stone2");
                    this.cloudBig = loadImage("res_map_duantianya", "map_duantianya_hill2");
                    this.birdImage = loadImage("res_map_duantianya", "map_duantianya_tree2");
                    break;
                case 30:
                    this.bossHp = loadImage("res_role_boss", "boss_hp");
                    this.bossBox = loadImage("res_role_boss", "boss_box");
                    this.bossName = loadImage("res_role_boss", "boss_name");
                case 26:
                case 27:
                case 28:
                case 29:
                    this.mistImage = loadImage("res_map_shanzhai", "map_shanzhai_back");
                    this.houseLine = loadImage("res_map_shanzhai", "map_shanzhai_tower");
                    break;
                case 127:
                    //配置城镇的地图图片
                    DataInputStream in = resources.openPack("res_map_cunzhuang.bmi");
                    this.bambooOne = loadImage("res_map_cunzhuang", "map_town_bamboo1");
                    this.bambooTwo = loadImage("res_map_cunzhuang", "map_town_bamboo2");
                    this.bambooThree = loadImage("res_map_cunzhuang", "map_town_bamboo3");
                    this.bambooFour = loadImage("res_map_cunzhuang", "map_town_bamboo4");
                    this.stoneImage = loadImage("res_map_cunzhuang", "map_town_clothes");
                    this.saddleImage = loadImage("res_map_cunzhuang", "map_town_exit");
                    this.groundBack = loadImage("res_map_cunzhuang", "map_town_gross1");
                    this.cartImage = loadImage("res_map_cunzhuang", "map_town_gross2");
                    this.houseImage = loadImage("res_map_cunzhuang", "map_town_house1");
                    this.bridgeImage = loadImage("res_map_cunzhuang", "map_town_house2");
                    this.bowImage = loadImage("res_map_cunzhuang", "map_town_mow");
                    this.arrowTipImage = loadImage("res_map_cunzhuang", "map_town_rall");
                    this.skyStrip = loadImage("res_map_cunzhuang", "map_town_sky");
                    this.signImage = loadImage("res_map_cunzhuang", "map_town_well");
                    resources.closePack(in);
                    // Only the town enters its stage here. The other stages rely on the earlier
                    // loadStage call.
                    this.world.enterStage((byte) 127, true);
                    break;
            }
            // Mode 1 sets fadeLength to 10. The duration of 0 is only stored in fadeDuration.
            startTransition((byte) 31, (byte) 1, 0);
        }
    }


    /**
     * Per-frame step. It advances the tick count, unlock checks, scrolling, HUD timers and
     * effects, then the gated timers and auto-use, then the cutscene, random npcs, and the
     * first-move drop.
     */
    private void tick() {
        this.world.playTime++;
        this.achievements.tryUnlock((byte) 10);

        // dialogueFlags[0] is set before the dialogue starts, so the town dialogue plays only on
        // the first tick spent in stage 127.
        if (!this.world.flags[0] && GameWorld.stageId == 127) {
            this.world.flags[0] = true;
            changeScene("/dialogue/d_town.ugt", (byte) -1, 7);
        }

        this.achievements.tryUnlock((byte) 9);

        this.world.updateShake();

        this.itemMenu.tickTimers();
        this.guide.advanceFrame();
        // Choice counters, cooldowns and auto-use all freeze while the player has a special sprite
        // or can buy.
        if (!this.world.isPowerSkillActive() && !this.world.isMenuOpen()) {
            if (this.choiceA > 0) {
                this.choiceA--;
            }
            if (this.choiceB > 0) {
                this.choiceB--;
            }
            if (this.choiceC > 0) {
                this.choiceC--;
            }
            if (this.choiceD > 0) {
                this.choiceD--;
            }

            this.world.tickCooldown();
            if (this.autoUseItem >= 0) {
                switch (this.autoUseItem) {
                    case 0:
                    case 1:
                    case 2:
                        // Uses integer division. With maxHealth 250 the limit is 50, so the item
                        // fires on any tick where health is 49 or less. With maxHealth below 5 the
                        // limit is 0 and the item never fires. The mana check below works the same
                        // way.
                        if (this.world.player.health < this.world.player.maxHealth / 5) {
                            this.itemMenu.useItemAction(this.autoUseItem);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (this.world.player.mana < this.world.player.maxMana / 5) {
                            this.itemMenu.useItemAction(this.autoUseItem);
                        }
                        break;
                }

            }

        }

        if (!this.active && !this.world.isMenuOpen()) {
            this.cutscene.update();
        }

        // When the flag holds, each of npcs 1 to 4 and then NPC 0 has a 3-in-100 chance per tick
        // to go from idle (state 0) to state 23. Only NPC 0 also sets trapTriggered. At least five npcs
        // must exist.
        if (GameWorld.map.isCity) {
            if (GameUtil.nextRandom(100) < 3 && (this.world.npcs[1]).state == 0) {
                (this.world.npcs[1]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.world.npcs[2]).state == 0) {
                (this.world.npcs[2]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.world.npcs[3]).state == 0) {
                (this.world.npcs[3]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.world.npcs[4]).state == 0) {
                (this.world.npcs[4]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.world.npcs[0]).state == 0) {
                (this.world.npcs[0]).setState((byte) 23);
                this.trapTriggered = true;
            }


            // Only while a target is pending and nothing has paused the npcs does a findTarget
            // result of 1 put idle trap 1 into state 24 and pause.
            if (this.world.isPlayerAtNpc()) {
                if (!this.trapTriggered) {

                    switch (this.world.getNpcIndex()) {
                        case 1:
                            if (GameUtil.nextRandom(100) < 100 && (this.world.npcs[1]).state == 0) {
                                (this.world.npcs[1]).setState((byte) 24);
                                this.trapTriggered = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                this.trapTriggered = false;
            }
        }

        // The leveledUp flag is consumed here: one showLevelUpSprite(0) per level-up, then the world is marked
        // ready.
        if (this.world.leveledUp) {
            this.world.showLevelUpSprite(0);
            this.world.leveledUp = false;
            this.world.ready = true;
        }
    }


    /**
     * Starts the fade at step 0 in the fade-in direction. fadeLength is chosen by mode, and style
     * and duration are only stored.
     */
    public final void startTransition(byte style, byte mode, int duration) {
        this.active = true;
        this.fadeIn = true;
        this.fadeDuration = duration;
        this.fadeStyle = style;
        this.fadeMode = mode;
        this.fadeStep = 0;
        switch (mode) {
            case 0:
                this.fadeLength = 1;
                break;
            case 1:
                this.fadeLength = 10;
                break;
            case 2:
                this.fadeLength = 10;
                break;
        }
    }


    /**
     * Fills the design area with colour 0 at an alpha computed from the step. With fadeLength 10,
     * each step is worth 255/10 = 25. At step 4, fading in gives 25*4+1 = 101 and fading out gives
     * 25*6+1 = 151. Fading in never reaches 255: step 10 gives 251.
     */
    private void drawFade(Graphics g) {
        int alpha;
        // 淡入时透明度随步数增加，淡出时随步数减少
        if (this.fadeIn) {
            alpha = 255 / this.fadeLength * this.fadeStep + 1;
        } else {
            alpha = 255 / this.fadeLength * (this.fadeLength - this.fadeStep) + 1;
        }

        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, alpha, 0);
    }

/*
 * Plays a frame-counted intro cutscene and a loading screen. Each call to drawScene draws one
 * frame and moves a small state machine forward: phase picks the scene and animTick counts frames
 * within it. A frame clears the screen, feeds new particles into three ParticleSystem layers,
 * draws that phase's images with alpha fades and tints, then draws the black top and bottom bands
 * and a blinking skip label. drawLoading reuses the same layers and cover image, and the band and
 * cloud helpers are shared by every phase. All timing is in calls rather than real time, so the
 * method must be called once per displayed frame, and the images and layers must be set before the
 * first call.
 */

    // Intro cutscene: advances one frame per call, phase by phase
    private void drawMainMenu(Graphics g) {
        // Clears the whole design area to black every frame. Every phase then paints over this,
        // and frames that draw nothing else, such as phase 1 tick 43, show only black plus the
        // bands.
        Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
        // Particle emission runs before the phase drawing, so particles spawned this call are
        // rendered in the same frame. Phase 3 has no case here: its drawClouds call only shows
        // particles that already exist.
        switch (phase) {
            case 0:
            case 1:
            case 2:
                // Trace: with backEmitTick at 0, calls 1 to 4 raise it to 4, and call 5 sees 4 >
                // 3, emits and resets it. In phases 0 to 2 the spawn y is a quarter of the design
                // height.
                if (backEmitTick > 3) {
                    layerBack.emitWithLife(GameView.designWidth / 2
                            - 25 + GameUtil.nextRandom(100),
                            GameView.designHeight / 4, 25
                            + GameUtil.nextRandom(10));
                    backEmitTick = 0;
                } else {
                    backEmitTick++;
                }
                // Emits on every second call. x is spread around the horizontal centre by a random
                // offset, and y sits near a quarter of the height.
                if (midEmitTick > 0) {
                    layerMid.emitWithLife(GameView.designWidth / 2
                            - 100 + GameUtil.nextRandom(250),
                            GameView.designHeight / 4
                            - 10 + GameUtil.nextRandom(25), 70
                            + GameUtil.nextRandom(15));
                    midEmitTick = 0;
                } else {
                    midEmitTick++;
                }
                // Two front-layer particles every call, with short lives (10 plus a random
                // offset), spread over a taller band starting at a third of the height.
                for (int i = 0; i < 2; i++) {
                    layerFront.emitWithLife(GameView.designWidth
                            / 2 - 100 + GameUtil.nextRandom(250),
                            GameView.designHeight / 3 - 10
                            + GameUtil.nextRandom(150), 10
                            + GameUtil.nextRandom(5));
                }
                break;

            // Same rates as phases 0 to 2, but spawn heights are fixed pixel values (40 and 30)
            // instead of fractions of the design height. These match drawLoading's values, so the
            // two screens look alike.
            case 4:
                if (backEmitTick > 3) {
                    layerBack.emitWithLife(GameView.designWidth / 2
                            - 25 + GameUtil.nextRandom(100), 40, 25
                            + GameUtil.nextRandom(10));
                    backEmitTick = 0;
                } else {
                    backEmitTick++;
                }
                if (midEmitTick > 0) {
                    layerMid.emitWithLife(GameView.designWidth / 2
                            - 100 + GameUtil.nextRandom(250), 30
                            + GameUtil.nextRandom(25), 70
                            + GameUtil.nextRandom(15));
                    midEmitTick = 0;
                } else {
                    midEmitTick++;
                }
                for (int i = 0; i < 2; i++) {
                    layerFront.emitWithLife(GameView.designWidth
                            / 2 - 100 + GameUtil.nextRandom(250), 30
                            + GameUtil.nextRandom(150), 10
                            + GameUtil.nextRandom(5));
                }
                break;
        }
        // Draws the current phase and advances animTick. A case that changes phase does so before
        // the post-switch band and label checks, so those checks see the new phase.
        switch (phase) {
            case 0:
                // Music resumes only on the very first frame of phase 0.
                if (animTick == 0) {
                    resumeMusic();
                }
                // Phase 0 lasts 29 frames (ticks 0 to 28). Setting -1 here lets the following
                // increment start phase 1 at tick 0.
                if (animTick == 28) {
                    animTick = -1;
                    phase = 1;
                }
                // Phase 0 shows only the particle layers. The bands come later, from the
                // post-switch check.
                drawClouds(g);
                animTick++;
                break;

            case 1:
                // Phase 1 timeline: ticks 0 to 3 fade to white, 4 to 6 fade back in with the woman
                // images, 7 to 11 slide, 12 to 13 fade in the name, 14 to 32 hold, 33 to 35 fade
                // to black, 36 to 42 hold black, and 43 moves to phase 2.
                switch (animTick) {
                    case 0:
                        drawClouds(g);
                        // White overlay alpha climbs 63, 126, 189, 255 over ticks 0 to 3, so the
                        // screen is fully white at tick 3.
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    case 1:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 2:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    case 3:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0xffffff);
                        break;

                    // Ticks 4 to 6 reverse the white ramp (189, 126, 63) while cgWoman moves from
                    // x 0 to -5 to -10 and cgWomanBack from -33 to -32.
                    case 4:
                        Achievements.drawImage(g, cgWomanBack, -33, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, 0, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    case 5:
                        Achievements.drawImage(g, cgWomanBack, -33, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -5, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 6:
                        Achievements.drawImage(g, cgWomanBack, -32, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -10, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    // Slide trace: cgWoman x = -10 - (t - 6) * 5 gives -15 at tick 7 and -35 at
                    // tick 11, then holds at -45 from tick 12. cgWomanBack drifts right 1px per
                    // frame from -31 at tick 7 and keeps drifting for the rest of the phase.
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -10
                                - (animTick - 6) * 5, 70);
                        break;

                    // The name image fades in over three frames: tint 90 at tick 12, 0xaa at tick
                    // 13, and 0xff from tick 14 on, through the default case.
                    case 12:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 90);
                        break;

                    case 13:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xaa);
                        break;

                    // Ticks 33 to 35 lay a black overlay at 63, 126 and 189 over the full scene.
                    // Tick 36 then switches to solid black alone.
                    case 33:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0);
                        break;

                    case 34:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0);
                        break;

                    case 35:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0);
                        break;

                    // Seven frames of solid black hold between the woman and man sequences.
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0);
                        break;

                    // The transition frame draws no scene, only the cleared screen and the bands.
                    // The increment below turns -1 into 0 for phase 2.
                    case 43:
                        animTick = -1;
                        phase = 2;
                        break;

                    // Covers ticks 14 to 32: the settled scene with the fully tinted name and
                    // cgWomanBack still drifting right.
                    default:
                        Achievements.drawImage(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        break;
                }
                animTick++;
                break;

            // Phase 2 timeline: ticks 0 to 2 fade in from black, 0 to 9 slide, 7 to 9 fade in the
            // name, 10 to 26 hold, 27 to 30 fade to white, and tick 30 moves to phase 3.
            case 2:
                switch (animTick) {
                    case 0:
                        // cgManBack moves left 1px per tick (x = -t). cgMan starts flush with the
                        // right edge (designWidth - width) and moves right 3px per tick.
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        // Black overlay alpha falls 0xbd (189), 126, 63 over ticks 0 to 2. This
                        // reverses the fade to black that ended phase 1.
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xbd, 0);
                        break;

                    case 1:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 126, 0);
                        break;

                    case 2:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        break;

                    // Name tint steps 90, 0xaa, 0xff over ticks 7 to 9, the same ramp used for the
                    // woman's name.
                    case 7:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 90);
                        break;

                    case 8:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 0xaa);
                        break;

                    case 9:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        break;

                    // From tick 10 on, cgMan is pinned at +27, which equals its tick-9 offset of 9
                    // * 3, so the slide stops without a jump. cgManBack keeps moving left.
                    case 27:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    case 28:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 29:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    // Fully white final frame. The bands are drawn here because phase is already 3
                    // when the post-switch check runs, and that check skips phase 3.
                    case 30:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0xffffff);
                        drawTopBand(g, 70);
                        drawBottomBand(g, 103);
                        animTick = -1;
                        phase = 3;
                        break;

                    // Covers ticks 10 to 26: the settled scene with cgMan held at +27.
                    default:
                        Achievements.drawImage(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        break;
                }
                animTick++;
                break;

            // Phase 3 timeline: ticks 0 to 2 fade out of white, 0 to 11 shrink the bands, 16 to 79
            // reveal arrowImage2 in quarters, 98 to 121 hold, and 122 shows cgTitle and moves to
            // phase 4.
            case 3:
                // Under 98 the hill scene is animated. At 98 and above the else branch holds the
                // final positions.
                if (animTick < 98) {
                    switch (animTick) {
                        case 0:
                            // Integer division slows the hill to 1px every 4 ticks: y is -40 for
                            // ticks 0 to 3 and -16 at tick 97. That matches the -16 used in the
                            // hold branch.
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            // cgHillMan rises 1px per tick from 110px below its bottom-aligned
                            // spot. The hold branch freezes it at the tick-97 offset, 110 - 97.
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            // The white overlay fades 189, 126, 63 over ticks 0 to 2, continuing
                            // from the full white that ended phase 2.
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63 * 3, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        case 1:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63 << 1, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        case 2:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        // From tick 3 the bands shrink linearly, top by 7px and bottom by 10px per
                        // tick: 63/90 at tick 3 down to 7/10 at tick 11, and 0 from tick 12.
                        case 3:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 63);
                            drawBottomBand(g, 90);
                            break;

                        case 4:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 56);
                            drawBottomBand(g, 80);
                            break;

                        case 5:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 49);
                            drawBottomBand(g, 70);
                            break;

                        case 6:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 42);
                            drawBottomBand(g, 60);
                            break;

                        case 7:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 35);
                            drawBottomBand(g, 50);
                            break;

                        case 8:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 28);
                            drawBottomBand(g, 40);
                            break;

                        case 9:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 21);
                            drawBottomBand(g, 30);
                            break;

                        case 10:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 14);
                            drawBottomBand(g, 20);
                            break;

                        case 11:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 7);
                            drawBottomBand(g, 10);
                            break;

                        // Ticks 12 to 97: the bands are gone, but drawTopBand and drawBottomBand
                        // still draw bgImage at the screen edges.
                        default:
                            Achievements.drawImage(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 0);
                            drawBottomBand(g, 0);
                            break;
                    }
                    // The image is revealed in four quarters, each fading in over two frames
                    switch (animTick) {
                        // A quarter is tinted at 85, then at 170 on the next tick. From the tick
                        // after that it is drawn untinted by the following if.
                        case 16:
                            drawTintedClipped(g, arrowImage2, 85, 8 + 0,
                                    8, 0, 0, arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 17:
                            drawTintedClipped(g, arrowImage2, 170, 8 + 0,
                                    8, 0, 0, arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    // The first quarter stays fully drawn from tick 18 until the animated branch
                    // ends at tick 97.
                    if (animTick > 17) {
                        Achievements.drawImageRegion(g, arrowImage2, 8 + 0, 8,
                                0, 0, arrowImage2.getWidth() / 4,
                                arrowImage2.getHeight());
                    }
                    // Second quarter, 20 ticks after the first: tint at ticks 36 and 37, fully
                    // drawn from 38.
                    switch (animTick) {
                        case 36:
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + arrowImage2.getWidth() / 4,
                                    8,
                                    arrowImage2.getWidth() / 4, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 37:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + arrowImage2.getWidth() / 4,
                                    8,
                                    arrowImage2.getWidth() / 4, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 37) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + arrowImage2.getWidth() / 4,
                                8,
                                arrowImage2.getWidth() / 4, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    switch (animTick) {
                        case 56:
                            // Division binds tighter than the shift, so this is (width / 4) * 2.
                            // For a 200px-wide image that is 100: the third quarter is drawn at x
                            // 108 from source x 100, 50px wide.
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + (arrowImage2.getWidth() / 4 << 1),
                                    8,
                                    arrowImage2.getWidth() / 4 << 1, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 57:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + (arrowImage2.getWidth() / 4 << 1),
                                    8,
                                    arrowImage2.getWidth() / 4 << 1, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 57) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + (arrowImage2.getWidth() / 4 << 1),
                                8,
                                arrowImage2.getWidth() / 4 << 1, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    switch (animTick) {
                        case 76:
                            // Fourth quarter at x 8 + (w / 4) * 3. For a 200px-wide image that is
                            // x 158 from source x 150, the last 50px.
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + arrowImage2.getWidth() / 4 * 3,
                                    8,
                                    arrowImage2.getWidth() / 4 * 3, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 77:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + arrowImage2.getWidth() / 4 * 3,
                                    8,
                                    arrowImage2.getWidth() / 4 * 3, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 77) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + arrowImage2.getWidth() / 4 * 3,
                                8,
                                arrowImage2.getWidth() / 4 * 3, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    // Drawn again after the arrow quarters so bgImage sits on top of them.
                    drawTopBand(g, 0);
                    drawBottomBand(g, 0);
                } else {
                    // Ticks 98 to 121 hold the finished scene for 24 frames, with the whole
                    // arrowImage2 drawn at full tint.
                    if (animTick < 122) {
                        Achievements.drawImage(g, cgHill, 0, -16);
                        Achievements.drawImage(g, cgHillMan, 0, GameView.designHeight
                                - cgHillMan.getHeight() + 110 - 97);
                        drawTinted(g, arrowImage2, 8, 8, 0xff);
                    } else {
                        // cgTitle is drawn for this single frame only. Phase 4 then starts at tick
                        // 0 after the increment below.
                        Achievements.drawImage(g, barImage, 0, 0);
                        animTick = -1;
                        phase = 4;
                        // Each layer gets five rows, each a ninth of the design height tall,
                        // starting at y 20. With a 320px design height, integer division gives
                        // rows 35px tall at y 20, 55, 90, 125 and 160. The last two arguments
                        // differ per layer and row.
                        layerBack.setZone(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -3, 7);
                        layerBack.setZone(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -1, 7);
                        layerBack.setZone(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, 1, 7);
                        layerBack.setZone(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -2, 7);
                        layerBack.setZone(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 7);
                        layerMid.setZone(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 6);
                        layerMid.setZone(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -3, 6);
                        layerMid.setZone(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 6);
                        layerMid.setZone(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -5, 6);
                        layerMid.setZone(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -6, 6);
                        layerFront.setZone(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 4);
                        layerFront.setZone(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -2, 4);
                        layerFront.setZone(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 4);
                        layerFront.setZone(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -3, 4);
                        layerFront.setZone(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 4);
                    }
                    // The bands are drawn here at 0 on every frame from 98 on, including the
                    // transition frame, which the post-switch check would skip.
                    drawTopBand(g, 0);
                    drawBottomBand(g, 0);
                }
                // Phase 3 emits nothing, so this renders and paints only particles left from phase
                // 2.
                drawClouds(g);
                animTick++;
                break;

            // Phase 4 stays here until other code changes phase. drawScene has no way out of it.
            case 4:
                // boxImage appears only on the first frame of phase 4; cgCover is drawn from then
                // on.
                if (animTick == 0) {
                    Achievements.drawImage(g, boxImage, 0, 0);
                } else {
                    Achievements.drawImage(g, cgCover, 0, 0);
                }
                drawClouds(g);
                drawTopBand(g, 0);
                drawBottomBand(g, 0);
                // The prompt logic runs only from tick 6 on. promptBlinkTick therefore starts counting only
                // then.
                if (animTick > 5) {
                    // The prompt shows for three frames and hides for three (promptBlinkTick % 6 in 0 to 2
                    // shows), starting visible.
                    switch (promptBlinkTick % 6) {
                        case 0:
                        case 1:
                        case 2:
                            Achievements.drawOutlinedText(g, "Ấn phím bất kì để tiếp tục",
                                    GameView.designWidth / 2,
                                    265 - GameView.fontHeight / 2,
                                    0xffffff, 0, 17);
                            break;

                        case 3:
                        case 4:
                        case 5:
                            break;
                    }
                    promptBlinkTick++;
                }
                animTick++;
                break;
        }
        // Phases 0 to 2 always get letterbox bands of 70px at the top and 103px at the bottom.
        // Phases 3 and 4 size their own bands.
        if (phase != 3 && phase != 4) {
            drawTopBand(g, 70);
            drawBottomBand(g, 103);
        }
        // animTick has already been incremented here. The skip label therefore appears for the
        // first five frames of phase 4 (ticks 0 to 4), and the prompt starts at tick 6, so tick 5
        // shows neither.
        if (phase != 4 || animTick <= 5) {
            // Starting from blinkTick 0, the label is hidden for three frames, then shown for
            // three, and so on. It sits at the right edge, one font height above the bottom.
            switch (blinkTick % 6) {
                case 3:
                case 4:
                case 5:
                    Achievements.drawOutlinedText(g, "Bỏ qua", GameView.designWidth, GameView.designHeight
                            - GameView.fontHeight, 0xffffff, 0, 24);
                    break;
            }
            blinkTick++;
        }
    }

    /**
     * Layers are painted front, mid, back in that order, so layerBack particles end up on top of
     * the other two.
     */
    private void drawClouds(Graphics g) {
        layerFront.render(g);
        layerMid.render(g);
        layerBack.render(g);
    }

    /**
     * Fills a black bar h pixels tall at the top and draws bgImage at y = h, so the image sits at
     * the bar's lower edge. With h = 0 only the image is drawn.
     */
    private void drawTopBand(Graphics g, int h) {
        Achievements.fillRect(g, 0, 0, GameView.designWidth, h, 0);
        Achievements.drawImage(g, bgImage, 0, h);
    }

    /**
     * Fills a black bar h pixels tall at the bottom and draws bgImage with transform code 6 one
     * image height above it. With h = 0 the image ends at the bottom edge.
     */
    private void drawBottomBand(Graphics g, int h) {
        Achievements.fillRect(g, 0, GameView.designHeight - h, GameView.designWidth, h, 0);
        Achievements.drawImageTransformed(g, bgImage, 0, GameView.designHeight - h
                - bgImage.getHeight(), (byte) 6);
    }

    /**
     * Draws one loading frame: the same emission pattern as phase 4, then the cover, one row of
     * coverCommand and the particles.
     */
    private void drawInfoScreen(Graphics g) {
        // Same throttling as drawScene, and it shares the same counters. Calling both in turn
        // moves the emission timing for each.
        if (backEmitTick > 3) {
            layerBack.emitWithLife(GameView.designWidth / 2
                    - 25 + GameUtil.nextRandom(100), 40, 25
                    + GameUtil.nextRandom(10));
            backEmitTick = 0;
        } else {
            backEmitTick++;
        }
        if (midEmitTick > 0) {
            layerMid.emitWithLife(GameView.designWidth / 2
                    - 100 + GameUtil.nextRandom(250), 30
                    + GameUtil.nextRandom(25), 70 + GameUtil.nextRandom(15));
            midEmitTick = 0;
        } else {
            midEmitTick++;
        }
        for (int i = 0; i < 2; i++) {
            layerFront.emitWithLife(GameView.designWidth / 2
                    - 100 + GameUtil.nextRandom(250), 30
                    + GameUtil.nextRandom(150), 10 + GameUtil.nextRandom(5));
        }
        Achievements.drawImage(g, cgCover, 0, 0);
        // coverCommand is treated as a strip of seven equal rows. Source y is coverFrame * height
        // / 7 and the row is height / 7 tall. For a 140px strip with coverFrame 3, that is source
        // y 60 and a 20px row.
        Achievements.drawImageRegion(g, coverCommand, 153, 182, 0, 0 + menuIndex
                * coverCommand.getHeight() / 7, coverCommand
                .getWidth(), coverCommand.getHeight() / 7);
        drawClouds(g);
        // After each call loadingTick holds 1, 2, 3 and then 0 again.
        loadingTick++;
        if (loadingTick > 3) {
            loadingTick = 0;
        }
    }

    /**
     * Offsets i and j by GameWorld.map's getX and getY, then asks guide to paint step 5 at that
     * point.
     */
    public final void drawEffect(Graphics g, int i, int j) {
        guide.paintStep(g, 5, i + GameWorld.map.getX(), j + GameWorld.map.getY());
    }

    // Draws the image only when it overlaps the screen
    private static void drawImageIfVisible(Graphics g, Image i, int x, int y) {
        // The bounds test is inclusive, so an image that only touches the edge still draws. With a
        // 40px-wide image, x = -40 passes (x + 40 = 0) and x = -41 is skipped.
        if ((x + i.getWidth() >= 0) && (x <= GameView.designWidth) && (y + i.getHeight() >= 0) && (y <= GameView.designHeight)) {
            Achievements.drawImage(g, i, x, y);
        }
    }

    // Draws the image transformed only when it overlaps the screen
    private static void drawImageIfVisibleClipped(Graphics g, Image i, int x, int y, byte t) {
        // Same inclusive overlap test as drawImageIfVisible, using the untransformed width and
        // height of i.
        if ((x + i.getWidth() >= 0) && (x <= GameView.designWidth) && (y + i.getHeight() >= 0) && (y <= GameView.designHeight)) {
            Achievements.drawImageTransformed(g, i, x, y, (byte) 4);
        }
    }

/*
 * Paints one frame of the in-game scene for the current stage. GameWorld supplies the stage
 * number, the tile map, the scroll position and the toScreenX/toScreenY conversion used for almost
 * every placement. drawScene2 works back to front: the stage backdrop, then the map tiles, then
 * the stage props, then world objects and monsters, then the player and its attacks, then text,
 * quest indicators, warnings and the bottom HUD. Along the way it advances per-frame counters held
 * in fields, such as the cloud and crop scroll offsets, the title timer, the completion flash and
 * animFrame, as well as the static warning countdowns. Because these counters step once per call,
 * scroll speeds and durations are measured in frames.
 */

/**
 * Holds the images, the per-frame counters and the links to the world, quest board, overlays and
 * HUD that drawScene2 reads. The drawing code dereferences all of them directly, so they must be
 * set before a frame is painted.
 */

	private void drawScene2(Graphics graphics) {
		// The camera must be updated first so that every toScreenX/toScreenY below uses this
		// frame's scroll. Calling it later would place the backdrop and sprites with the previous
		// frame's offset.
		this.world.updateCamera();
		// The backdrop, tiles and stage props are painted only when there is no special sprite or
		// when it is ready. Otherwise the screen is just filled with 0 and the map is skipped.
		if (!this.world.isPowerSkillActive() || this.world.isSkillBPowerStarting()) {
			switch (GameWorld.stageId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					Achievements.fillRect(graphics, 0, 0, GameView.designWidth, GameView.designHeight, 0);

					// The tile count pixelWidth / width + 1 covers the whole map even when its
					// width is not a multiple of the image width. For example, a 960 px map with a
					// 200 px image gives 4 + 1 = 5 tiles, or 1000 px. The x position skips
					// toScreenX and subtracts scrollX / 10, so this row moves at a tenth of the
					// map speed: at scrollX 500 it is shifted 50 px left.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.mountainBack.getWidth() + 1; i++) {
						Achievements.drawImage(
								graphics,
								this.mountainBack,
								i * this.mountainBack.getWidth() - GameWorld.map.getScrollX() / 10,
								GameWorld.toScreenY(110)
						);
					}

					// The helmet and boot rows go through toScreenX, so unlike the mountain row
					// they scroll at full map speed.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.helmetImage.getWidth() + 1; i++) {
						Achievements.drawImage(
								graphics,
								this.helmetImage,
								GameWorld.toScreenX(0 + i * this.helmetImage.getWidth()),
								GameWorld.toScreenY(96)
						);
					}

					// Each boot tile is drawn twice, at map y 0 and map y 48, giving two stacked
					// rows.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.bootImage.getWidth() + 1; i++) {
						Achievements.drawImage(
								graphics,
								this.bootImage,
								GameWorld.toScreenX(0 + i * this.bootImage.getWidth()),
								GameWorld.toScreenY(0)
						);
						Achievements.drawImage(
								graphics,
								this.bootImage,
								GameWorld.toScreenX(0 + i * this.bootImage.getWidth()),
								GameWorld.toScreenY(48)
						);
					}
					break;
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// glowImage is placed at the fixed screen point 0,16 with no conversion, so it
					// stays still while the map scrolls.
					this.drawImageIfVisible(graphics, this.glowImage, 0, 16);
					switch (GameWorld.stageId) {
						case 12:
							this.drawImageIfVisible(graphics, this.bannerImage4, GameWorld.toScreenX(448), GameWorld.toScreenY(64));
					}
					break;
				case 21:
				case 22:
				case 23:
				case 24:
					// Two copies of cropImage sit side by side at screen x 0 and at its own width,
					// fixed to the screen.
					this.drawImageIfVisible(graphics, this.cropImage, 0, 0);
					this.drawImageIfVisible(graphics, this.cropImage, this.cropImage.getWidth(), 0);
					switch (GameWorld.stageId) {
						case 21:
							// Most x positions here are measured back from the map's right edge
							// (pixelWidth minus the image width), so the props stay anchored to
							// the end of the map whatever its size. The big cloud goes through the
							// clipped draw with mode 4, while the other props use the plain draw.
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(30), (byte)4
							);
							this.drawImageIfVisible(graphics, this.birdImage, GameWorld.toScreenX(150), GameWorld.toScreenY(105));
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60), GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 150), GameWorld.toScreenY(60)
							);
							break;
						case 22:
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(94), (byte)4
							);
							this.drawImageIfVisible(graphics, this.birdImage, GameWorld.toScreenX(50), GameWorld.toScreenY(105));
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60 - 600), GameWorld.toScreenY(-4)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60 - 400), GameWorld.toScreenY(-4)
							);
							break;
						case 23:
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(94), (byte)4
							);
							this.drawImageIfVisible(graphics, this.cloudBig, GameWorld.toScreenX(120), GameWorld.toScreenY(30));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70), GameWorld.toScreenY(-4));
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 420), GameWorld.toScreenY(105)
							);
							break;
						case 24:
							// The 200 and 400 offsets are added after toScreenX, so they are
							// screen pixels rather than map pixels.
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70), GameWorld.toScreenY(60));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70) + 200, GameWorld.toScreenY(60));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70) + 400, GameWorld.toScreenY(60));
							this.drawImageIfVisible(
									graphics,
									this.cloudSmall,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 70) - 200,
									GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 70), GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 - 200), GameWorld.toScreenY(41)
							);
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 200), GameWorld.toScreenY(41)
							);
					}
					break;
				case 25:
				case 126:
					// Two tiles beyond the map width are drawn because each row is shifted left by
					// its offset, up to one image width. The extra tile fills the gap that opens
					// at the right.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.cloudLayerA.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics, this.cloudLayerA, GameWorld.toScreenX(i * this.cloudLayerA.getWidth()) - this.cloudOffsetA, GameWorld.toScreenY(0)
						);
					}

					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.cloudLayerB.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics, this.cloudLayerB, GameWorld.toScreenX(i * this.cloudLayerB.getWidth()) - this.cloudOffsetB, GameWorld.toScreenY(this.cloudLayerA.getHeight())
						);
					}

					// The offsets advance once per call, A by 1 px and B by 2 px, so layer B
					// drifts twice as fast. Each resets to 0 on reaching its image width. With a
					// 120 px image, A returns to 0 after 120 frames and B after 60. A shift of
					// exactly one tile width looks identical, so the reset does not show.
					this.cloudOffsetA++;
					if (this.cloudOffsetA >= this.cloudLayerA.getWidth()) {
						this.cloudOffsetA = 0;
					}

					this.cloudOffsetB += 2;
					if (this.cloudOffsetB >= this.cloudLayerB.getWidth()) {
						this.cloudOffsetB = 0;
					}

					switch (GameWorld.stageId) {
						case 25:
							// The hill is right-aligned to the map end, and its bottom edge sits
							// at map y 200 because its height is subtracted before conversion.
							this.drawImageIfVisibleClipped(
									graphics,
									this.duantianyaHill,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.duantianyaHill.getWidth()),
									GameWorld.toScreenY(200 - this.duantianyaHill.getHeight()),
									(byte)4
							);
							break;
						case 126:
							this.drawImageIfVisibleClipped(
									graphics,
									this.duantianyaHill,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.duantianyaHill.getWidth()),
									GameWorld.toScreenY(200 - this.duantianyaHill.getHeight()),
									(byte)4
							);
					}

					// The tree's bottom edge sits at map y 204.
					this.drawImageIfVisible(
							graphics, this.duantianyaTree, GameWorld.toScreenX(380), GameWorld.toScreenY(204 - this.duantianyaTree.getHeight())
					);
					break;
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					Achievements.fillRect(graphics, 0, 0, GameView.designWidth, GameView.designHeight, 11598586);

					// The mist row uses the same one-tenth parallax as the mountain row. Its
					// height is subtracted after conversion, so its bottom edge sits at map y 140.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.mistImage.getWidth() + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.mistImage,
								i * this.mistImage.getWidth() - GameWorld.map.getScrollX() / 10,
								GameWorld.toScreenY(140) - this.mistImage.getHeight()
						);
					}

					switch (GameWorld.stageId) {
						case 26:
						case 27:
						case 28:
						case 29:
							// Only stages 26 to 29 get the row of houses; stage 30 shows mist
							// alone. Each house's bottom edge is at map y 140.
							int[] houseXs = new int[]{400, 590, 780, 970, 1160, 1350, 1540};
							int[] houseHeights = new int[]{150, 140, 150, 140, 145};

							for (int i = 0; i < houseXs.length; i++) {
								this.drawImageIfVisible(
										graphics, this.houseLine, GameWorld.toScreenX(houseXs[i]), GameWorld.toScreenY(140) - this.houseLine.getHeight()
								);
							}
					}
					break;
				case 127:
					Achievements.fillRect(graphics, 0, 0, GameView.designWidth, GameView.designHeight, 10878106);

					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.skyStrip.getWidth() + 1; i++) {
						// The first sky tile is anchored at map x 0, and the later tiles are
						// spaced in screen pixels from it.
						this.drawImageIfVisible(graphics, this.skyStrip, GameWorld.toScreenX(0) + i * this.skyStrip.getWidth(), GameWorld.toScreenY(29));
					}

					// Each spot table holds {mapX, mapY} pairs, and each pair produces one drawn
					// image.
					int[][] bambooFourSpots = new int[][]{{253, 165}, {419, 105}, {507, 167}, {595, 170}, {809, 139}};

					for (int i = 0; i < bambooFourSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooFour, GameWorld.toScreenX(bambooFourSpots[i][0]), GameWorld.toScreenY(bambooFourSpots[i][1])
						);
					}

					int[][] bambooThreeSpots = new int[][]{{26, 62}, {279, 80}, {360, 84}, {525, 78}, {619, 78}, {535, 79}, {902, 78}, {835, 79}};

					for (int i = 0; i < bambooThreeSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooThree, GameWorld.toScreenX(bambooThreeSpots[i][0]), GameWorld.toScreenY(bambooThreeSpots[i][1])
						);
						// A second copy goes one image width further right in map coordinates,
						// drawn through the clipped draw with mode 4. Each spot therefore yields a
						// pair of adjacent images.
						this.drawImageIfVisibleClipped(
								graphics,
								this.bambooThree,
								GameWorld.toScreenX(bambooThreeSpots[i][0] + this.bambooThree.getWidth()),
								GameWorld.toScreenY(bambooThreeSpots[i][1]),
								(byte)4
						);
					}

					int[][] bambooTwoSpots = new int[][]{{-45, 32}, {104, 32}, {183, 32}, {295, 32}, {440, 30}, {515, 32}, {611, 32}, {718, 49}, {890, 32}};

					for (int i = 0; i < bambooTwoSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooTwo, GameWorld.toScreenX(bambooTwoSpots[i][0]), GameWorld.toScreenY(bambooTwoSpots[i][1])
						);
						this.drawImageIfVisibleClipped(
								graphics,
								this.bambooTwo,
								GameWorld.toScreenX(bambooTwoSpots[i][0] + this.bambooTwo.getWidth()),
								GameWorld.toScreenY(bambooTwoSpots[i][1]),
								(byte)4
						);
					}
					break;
			}

			// Tiles are painted after the backdrop and before the props below, so those props
			// cover the tiles.
			GameWorld.map.paint(graphics);
			switch (GameWorld.stageId) {
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					switch (GameWorld.stageId) {
						case 11:
							for (int i = 0; i < 4; i++) {
								// The fence bottoms are at map y 156. The step is the image width
								// plus a gap of 27 px, or 64 px in the second run. With a 20 px
								// fence, the first run sits at screen offsets 0, 47, 94 and 141
								// from toScreenX(16).
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(16) + i * (this.fenceBlock.getWidth() + 27), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}

							for (int i = 0; i < 5; i++) {
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(632) + i * (this.fenceBlock.getWidth() + 64), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}
							break;
						case 12:
							for (int i = 0; i < 2; i++) {
								// Using i + i puts the two fences on slots 0 and 2 of the 27 px
								// spacing, leaving slot 1 empty. With a 20 px fence the offsets
								// are 0 and 94.
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(16) + (i + i) * (this.fenceBlock.getWidth() + 27), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}
					}
					break;
				case 21:
				case 22:
				case 23:
				case 24:
					switch (GameWorld.stageId) {
						case 21:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(340), GameWorld.toScreenY(170));
							break;
						case 22:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(240), GameWorld.toScreenY(106));
							break;
						case 23:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 540), GameWorld.toScreenY(170));
							break;
						case 24:
							this.drawImageIfVisible(
									graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 - this.banner.getWidth() / 2), GameWorld.toScreenY(106)
							);
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 600), GameWorld.toScreenY(170));
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 790), GameWorld.toScreenY(170));
					}
					break;
				case 25:
				case 126:
					// A foreground cloud band runs along the bottom of the map, because y is
					// pixelHeight minus the image height. It is shifted left by cropX, and the
					// extra tile covers the gap the shift opens.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.duantianyaCloud.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics,
								this.duantianyaCloud,
								GameWorld.toScreenX(i * this.duantianyaCloud.getWidth()) - this.cropX,
								GameWorld.toScreenY(GameWorld.map.getPixelHeight() - this.duantianyaCloud.getHeight())
						);
					}

					// cropX advances 5 px per frame and wraps to 0 at the image width, so it
					// always stays in [0, width).
					this.cropX += 5;
					if (this.cropX >= this.duantianyaCloud.getWidth()) {
						this.cropX = 0;
					}

					this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(100), GameWorld.toScreenY(195 - this.banner.getHeight()));
					this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(540), GameWorld.toScreenY(195 - this.banner.getHeight()));
					break;
				case 127:
					// Cart and ground tiles step by three quarters of their width, so neighbours
					// overlap by a quarter. A 40 px image steps 30 px and needs pixelWidth / 30 +
					// 1 tiles.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / (this.cartImage.getWidth() - this.cartImage.getWidth() / 4) + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.cartImage,
								GameWorld.toScreenX(0) + i * (this.cartImage.getWidth() - this.cartImage.getWidth() / 4),
								GameWorld.toScreenY(200)
						);
					}

					for (int i = 0; i < GameWorld.map.getPixelWidth() / (this.groundBack.getWidth() - this.groundBack.getWidth() / 4) + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.groundBack,
								GameWorld.toScreenX(0) + i * (this.groundBack.getWidth() - this.groundBack.getWidth() / 4),
								GameWorld.toScreenY(213)
						);
					}

					int[][] bambooOneSpots = new int[][]{{-92, 23}, {97, 29}, {132, 28}, {250, 28}, {407, 28}, {509, 28}, {610, 28}, {678, 28}, {819, 28}, {638, 28}};

					for (int i = 0; i < bambooOneSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooOne, GameWorld.toScreenX(bambooOneSpots[i][0]), GameWorld.toScreenY(bambooOneSpots[i][1])
						);
					}

					this.drawImageIfVisible(graphics, this.houseImage, GameWorld.toScreenX(13), GameWorld.toScreenY(135));
					this.drawImageIfVisible(graphics, this.bridgeImage, GameWorld.toScreenX(383), GameWorld.toScreenY(145));
					this.drawImageIfVisible(graphics, this.signImage, GameWorld.toScreenX(622), GameWorld.toScreenY(187));
					// The saddle jitters sideways: saddleJitter cycles 0, 1, 2, giving x offsets of 0, 3
					// and 6 px before starting again.
					this.drawImageIfVisible(graphics, this.saddleImage, GameWorld.toScreenX(907) + this.saddleJitter * 3, GameWorld.toScreenY(179));
					this.saddleJitter++;
					if (this.saddleJitter > 2) {
						this.saddleJitter = 0;
					}

					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(813), GameWorld.toScreenY(199));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(785), GameWorld.toScreenY(202));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(824), GameWorld.toScreenY(206));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(244), GameWorld.toScreenY(206));
					this.drawImageIfVisible(graphics, this.stoneImage, GameWorld.toScreenX(535), GameWorld.toScreenY(210));
					// All the arrow tips share map y 234, forming one row.
					int[][] arrowTipSpots = new int[][]{{225, 234}, {263, 234}, {301, 234}, {770, 234}, {808, 234}, {846, 234}, {884, 234}};

					for (int i = 0; i < arrowTipSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.arrowTipImage, GameWorld.toScreenX(arrowTipSpots[i][0]), GameWorld.toScreenY(arrowTipSpots[i][1])
						);
					}
			}
		} else {
			// With a special sprite that is not ready, this plain fill replaces the backdrop and
			// tiles, but everything after still paints over it.
			Achievements.fillRect(graphics, 0, 0, GameView.designWidth, GameView.designHeight, 0);
		}

		// The count only gates the loop; the loop then visits the whole doors array. Every slot
		// must hold an object whenever the count is positive.
		if (this.world.doorCount > 0) {
			for (int i = 0; i < this.world.doors.length; i++) {
				this.world.doors[i].paint(graphics);
			}
		}

		// Same rule as the doors: a positive count means every slot of pickups is painted.
		if (this.world.pickupCount > 0) {
			for (int i = 0; i < this.world.pickups.length; i++) {
				this.world.pickups[i].paint(graphics);
			}
		}

		// Effects go over doors and pickups but under monsters and the player.
		this.guide.paintAll(graphics);
		switch (GameWorld.stageId) {
			case 127:
				// Stage 127 paints npcs here instead of monsters. Neither monsters nor
				// bottomLayer are painted on that stage.
				for (int i = 0; i < this.world.npcs.length; i++) {
					this.world.npcs[i].paint(graphics);
				}

				// findTarget is called once per coordinate, so it must return the same valid npcs
				// index on each call while hasTarget is true. The marker sits 5 px right of the
				// trap and 3 px above its top, which is posY minus heightOffset.
				if (this.world.isPlayerAtNpc()) {
					Achievements.drawImageTransformed(
							graphics,
							this.healthBarImage,
							GameWorld.toScreenX(this.world.npcs[this.world.getNpcIndex()].posX) + 5,
							GameWorld.toScreenY(this.world.npcs[this.world.getNpcIndex()].posY - this.world.npcs[this.world.getNpcIndex()].height) - 3,
							(byte)4
					);
				}
				break;
			default:
				for (int i = 0; i < this.world.monsters.length; i++) {
					// The label and bar appear only for active, non-special monsters, when showEnemyInfo
					// is set and the stage is not 126. The sprite itself is painted for every
					// monster after this block.
					if (this.world.monsters[i].isActive() && this.showEnemyInfo && GameWorld.stageId != 126 && !this.world.monsters[i].special) {
						// The anchor point is the label position, heightOffset plus one font line
						// above posY. It must lie inside the screen bounds, inclusive; a monster
						// whose anchor is off screen gets no label or bar even if its body is
						// visible.
						if (GameWorld.toScreenX(this.world.monsters[i].posX) >= 0
							&& GameWorld.toScreenX(this.world.monsters[i].posX) <= GameView.designWidth
							&& GameWorld.toScreenY(this.world.monsters[i].posY) - this.world.monsters[i].height - GameView.fontHeight >= 0
							&& GameWorld.toScreenY(this.world.monsters[i].posY) - this.world.monsters[i].height - GameView.fontHeight <= GameView.designHeight) {
							Achievements.drawOutlinedText(
									graphics,
									new StringBuffer("Lv ").append(String.valueOf(this.world.monsters[i].level)).toString(),
									GameWorld.toScreenX(this.world.monsters[i].posX),
									GameWorld.toScreenY(this.world.monsters[i].posY) - this.world.monsters[i].height - GameView.fontHeight,
									0,
									16777215,
									17
							);
							// The bar width is health * 30 / maxHealth in integer maths. For
							// example, 45 of 90 gives 15 of 30 px, and 1 of 90 gives 0. maxHealth
							// must be nonzero. The outline drawn next is always the full 30 by 4.
							Achievements.fillRect(
									graphics,
									GameWorld.toScreenX(this.world.monsters[i].posX) - 15,
									GameWorld.toScreenY(this.world.monsters[i].posY) - this.world.monsters[i].height - 5,
									this.world.monsters[i].health * 30 / this.world.monsters[i].maxHealth,
									4,
									9895830
							);
							// drawRect uses the Graphics current colour, so the colour has to be
							// set here, before the outline.
							graphics.setColor(0);
							graphics.drawRect(
									GameWorld.toScreenX(this.world.monsters[i].posX) - 15,
									GameWorld.toScreenY(this.world.monsters[i].posY) - this.world.monsters[i].height - 5,
									30,
									4
							);
						}
					}

					this.world.monsters[i].paint(graphics);
				}

				// bottomLayer covers the monsters on every stage except 127.
				this.bottomLayer.render(graphics);
		}

		this.itemMenu.drawDrops(graphics);
		// Quest markers are hidden while a special sprite is present, whether or not it is ready.
		if (!this.world.isPowerSkillActive()) {
			this.quest.paintMarkers(graphics);
		}

		// Only active bullets of kind 38 are painted here; other bullets are not drawn by
		// this method.
		for (int i = 0; i < this.world.bullets.length; i++) {
			if (this.world.bullets[i].isActive() && this.world.bullets[i].kind == 38) {
				this.world.bullets[i].paint(graphics);
			}
		}

		this.world.levelUpSprite.paint(graphics);
		// activeTitle indexes achievements.names, and a negative value hides the label; a non-negative
		// value must be below the array length. The label sits 15 px plus one font line above the
		// player's head.
		if (this.showTitles && this.activeTitle >= 0) {
			Achievements.drawOutlinedText(
					graphics,
					this.achievements.names[this.activeTitle],
					GameWorld.toScreenX(this.world.player.posX),
					GameWorld.toScreenY(this.world.player.posY) - this.world.player.height - 15 - GameView.fontHeight,
					5308240,
					0,
					17
			);
		}

		if (this.world.player.isActive()) {
			this.world.player.paint(graphics);
		}

		// Order matters: floating texts are drawn over the player, and the three attack sprites
		// over the floating texts.
		this.itemMenu.drawFloatTexts(graphics);
		if (this.world.attackA.isActive()) {
			this.world.attackA.paint(graphics);
		}

		if (this.world.attackB.isActive()) {
			this.world.attackB.paint(graphics);
		}

		if (this.world.attackC.isActive()) {
			this.world.attackC.paint(graphics);
		}

		if (GameWorld.stageId != 126) {
			this.quest.paintLog(graphics);
		}

		// The stage title shows while frameIndex is at most 30, so counting from 0 it lasts 31
		// frames. frameIndex only increments inside this block, so it stops at 31. The title is a
		// placeNames entry plus the stage's position in its group of five. For example, stage 18
		// falls in 16 to 20, giving placeNames[2] followed by 3. Stage 127 uses placeNames[0] with
		// no number.
		if (this.frameIndex <= 30) {
			String title = "";
			switch (GameWorld.stageId) {
				case 1:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(1).toString();
					break;
				case 2:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(2).toString();
					break;
				case 3:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(3).toString();
					break;
				case 4:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(4).toString();
					break;
				case 5:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(5).toString();
					break;
				case 11:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(1).toString();
					break;
				case 12:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(2).toString();
					break;
				case 13:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(3).toString();
					break;
				case 14:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(4).toString();
					break;
				case 15:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(5).toString();
					break;
				case 16:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(1).toString();
					break;
				case 17:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(2).toString();
					break;
				case 18:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(3).toString();
					break;
				case 19:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(4).toString();
					break;
				case 20:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(5).toString();
					break;
				case 21:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(1).toString();
					break;
				case 22:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(2).toString();
					break;
				case 23:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(3).toString();
					break;
				case 24:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(4).toString();
					break;
				case 25:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(5).toString();
					break;
				case 26:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(1).toString();
					break;
				case 27:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(2).toString();
					break;
				case 28:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(3).toString();
					break;
				case 29:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(4).toString();
					break;
				case 30:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(5).toString();
					break;
				case 126:
					title = "\u0110o\u1ea1n Thi\u00ean Nhai";
					break;
				case 127:
					title = placeNames[0];
			}

			// The title is centred at a point one pixel left of and above the base position, plus
			// GameUtil.nextRandom(2) on each axis, so it shakes from frame to frame.
			Achievements.drawOutlinedText(
					graphics,
					title,
					GameView.designWidth / 2 - 1 + GameUtil.nextRandom(2),
					GameView.designHeight / 4 - GameView.fontHeight / 2 - 1 + GameUtil.nextRandom(2),
					16751616,
					0,
					17
			);
			this.frameIndex++;
		}

		this.drawEntities(graphics);
		this.drawEffects(graphics);
		// The completion text changes colour each frame by the parity of the counter. It rises 5
		// px for each step below 15: at count 15 it sits on completeY, at 10 it is 25 px above,
		// and at 1 it is 70 px above. It disappears once the countdown reaches 0.
		if (this.completeFlashCount > 0) {
			int color = 0;
			switch (this.completeFlashCount % 2) {
				case 0:
					color = 16711680;
					break;
				case 1:
					color = 16777215;
			}

			Achievements.drawOutlinedText(
					graphics,
					"Hoàn thành nhiệm vụ",
					GameWorld.toScreenX(this.completeX),
					GameWorld.toScreenY(this.completeY) - (15 - this.completeFlashCount) * 5,
					color,
					0,
					17
			);
			this.completeFlashCount--;
		}

		if (!this.world.isPowerSkillActive()) {
			switch (GameWorld.stageId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 21:
				case 22:
				case 23:
				case 24:
					// The ground strip at map y 250 is drawn after all sprites, so it covers their
					// lower parts on stages 1 to 5 and 21 to 24.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.groundStrip.getWidth() + 1; i++) {
						Achievements.drawImage(graphics, this.groundStrip, GameWorld.toScreenX(i * this.groundStrip.getWidth()), GameWorld.toScreenY(250));
					}
					break;
				case 127:
					// On stage 127, only the first row of towers is painted, followed by both
					// decor layers, all in front of the sprites.
					for (int i = 0; i < this.world.towers[0].length; i++) {
						this.world.towers[0][i].paint(graphics);
					}

					this.decorLayerA.render(graphics);
					this.decorLayerB.render(graphics);
			}
		}

		if (GameWorld.map.isCity) {
			// questTargets[questIndex][1] must be a valid npcs index. The arrow shows only when
			// the player is more than 50 away from that trap, and it points toward the trap's
			// side. If the player is right of the trap, step 17 is drawn 40 px from the left edge;
			// otherwise step 18 is drawn 60 px from the right edge. The positions are scroll plus
			// a screen offset, that is, the map coordinates of a fixed screen point.
			if (this.quest.hasQuest() && !this.quest.accepted && GameWorld.distanceX(
					this.world.player,
					this.world.npcs[this.quest.startTriggers[this.quest.questIndex][1]]
			) > 50) {
				if (this.world.player.posX > this.world.npcs[this.quest.startTriggers[this.quest.questIndex][1]].posX) {
					this.guide.paintStep(graphics, 17, GameWorld.map.getScrollX() + 40, GameWorld.map.getScrollY() + GameView.designHeight / 3);
				} else {
					this.guide.paintStep(
							graphics,
							18,
							GameWorld.map.getScrollX() + GameView.designWidth - 60,
							GameWorld.map.getScrollY() + GameView.designHeight / 3
					);
				}
			}

			// animFrame cycles through six values, 0 to 5: it increments while the result stays at
			// most 5, and wraps from 5 back to 0.
			if (this.animFrame + 1 <= 5) {
				this.animFrame++;
			} else {
				this.animFrame = 0;
			}

			if (this.quest.accepted) {
				// While a quest is accepted, when the current quest's end trigger kind is 3, the labels 4 and
				// 6 appear 20 px left and right of the player, 30 px above posY.
				switch (this.quest.endTriggers[this.quest.questIndex][0]) {
					case 3:
						Achievements.drawOutlinedText(graphics, "4", GameWorld.toScreenX(this.world.player.posX) - 20, GameWorld.toScreenY(this.world.player.posY) - 30, 16777215, 0, 24);
						Achievements.drawOutlinedText(graphics, "6", GameWorld.toScreenX(this.world.player.posX) + 20, GameWorld.toScreenY(this.world.player.posY) - 30, 16777215, 0, 0);
				}
			}
		}

		if (this.world.isPlayerOnTriggerTile()) {
			Achievements.drawOutlinedText(
					graphics,
					"Ấn phím 8 ra khỏi bản đồ",
					GameView.designWidth / 2,
					200 - GameView.fontHeight,
					16777215,
					37119,
					17
			);
		}

		// The highlights are drawn before the cutscene render, so the cutscene's main content covers
		// them.
		this.cutscene.paintHighlights(graphics);
		this.cutscene.render(graphics);
		if (manaWarningTicks > 0) {
			// The frame is centred on the screen and sized to the message width plus 10 px padding
			// on each side, and the font height plus 20 px.
			drawRoundedFrame(
					graphics,
					GameView.designWidth / 2 - GameView.font.stringWidth("Chân khí không đủ") / 2 - 10,
					GameView.designHeight / 2 - GameView.fontHeight / 2 - 10,
					GameView.font.stringWidth("Chân khí không đủ") + 20,
					GameView.fontHeight + 20,
					true,
					16314584
			);
			Achievements.drawText(
					graphics, "Chân khí không đủ", GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2, 0, 17
			);
			// The countdown decreases only while isMenuOpen is false, so the warning stays up for as
			// long as isMenuOpen returns true.
			if (!this.world.isMenuOpen()) {
				manaWarningTicks--;
			}
		}

		if (errorCode > 0) {
			Achievements.drawText(
					graphics, "Kỹ năng phục hồi", GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2, 16711680, 17
			);
			// errorCode works as a countdown like manaWarningTicks: the message shows while it is
			// positive and falls only when isMenuOpen is false.
			if (!this.world.isMenuOpen()) {
				errorCode--;
			}
		}

		// The HUD and boss bar are hidden on stage 126 and while the cutscene is active.
		if (GameWorld.stageId != 126 && !this.cutscene.getActive()) {
			switch (GameWorld.stageId) {
				case 15:
				case 20:
				case 25:
				case 30:
					Achievements.drawImage(graphics, this.bossHp, 36, 278);
					Achievements.drawImage(graphics, this.bossBox, 175, 266);
					// On boss stages, monsters[0] supplies the bar, whose width is 135 * health /
					// maxHealth. For example, 50 of 200 gives 33 px, because 6750 / 200 truncates.
					Achievements.fillRect(
							graphics, 40, 281, 135 * this.world.monsters[0].health / this.world.monsters[0].maxHealth, 5, 16711680
					);
			}

			switch (GameWorld.stageId) {
				case 15:
				case 30:
					// The name strip holds 13 px rows: stages 15 and 30 share row 0, stage 20 uses
					// the row at y 13 and stage 25 the row at y 26.
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 0, 49, 13);
					break;
				case 20:
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 13, 49, 13);
					break;
				case 25:
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 26, 49, 13);
			}

			this.drawHud(graphics, 0, 0);
			this.drawSlots(graphics, 75, GameView.designHeight - 24, true, true);
			// The bottom bars are drawn after the slots, so they cover any overlap. The right bar
			// is left out on stage 126.
			Achievements.drawImage(graphics, this.bottomLeftBar, 0, GameView.designHeight - this.bottomLeftBar.getHeight());
			if (GameWorld.stageId != 126) {
				Achievements.drawImage(
						graphics,
						this.bottomRightBar,
						GameView.designWidth - this.bottomRightBar.getWidth(),
						GameView.designHeight - this.bottomRightBar.getHeight()
				);
			}
		}

		// ready clears itself after a fixed run. timer counts up until it is 99, and the next call
		// then clears ready and zeroes timer. Starting from 0, that is 100 calls.
		if (this.world.ready) {
			if (this.world.timer + 1 < 100) {
				this.world.timer++;
			} else {
				this.world.ready = false;
				this.world.timer = 0;
			}
		}

		// Notices and rewards come last, above the HUD and every warning.
		this.quest.paintObjective(graphics);
		this.quest.paintReward(graphics);
	}

/*
 * Draws the in-game screen layers and runs the short-lived UI state behind them. showMessage fills
 * a wrapped dialog and switches the shared GameWorld into mode 127, and drawMessageBox then grows
 * that box over several frames before showing its text. drawEffects animates the floating numbers
 * held in world.floatingNumbers and the chest/flash counter, and closes out pendingScore once flashFrame
 * runs below zero. drawHud paints the bars, counters and timed item icons from GameWorld getters.
 * Most state is shared with other classes through public and static fields: pendingScore,
 * flashFrame, flashTimer, frameCount, tier and the GameWorld flags.
 */

    private void prepareSwitch() {
        savedNoticeTicks = 10;
    }

    /**
     * Types 7 and 8 use the same text, and any type above 9 keeps the previous lines. All texts
     * wrap at 166 pixels, which fits inside the 176-pixel box drawn by drawMessageBox.
     */
    public final void showMessage(byte type, boolean inCombat, boolean inBattle) {
        dialogType = type;
        this.inCombat = inCombat;
        this.inBattle = inBattle;
        switch (type) {
            case 0:
                new TextWrapper();
                lines = TextWrapper.wrapText("Bạn bị tấn công. Tổn hại 10% tiền và 10% kinh nghiệm", 166);
                break;
            case 1:
                new TextWrapper();
                lines = TextWrapper.wrapText("Có quay trở về làng không?", 166);
                break;
            case 2:
                new TextWrapper();
                lines = TextWrapper.wrapText("Có quay về giao diện chính không?", 166);
                break;
            case 3:
                new TextWrapper();
                lines = TextWrapper.wrapText("Thoát trò chơi không?", 166);
                break;
            case 4:
                new TextWrapper();
                lines = TextWrapper.wrapText("Khi kẻ địch chết, quả bong màu tím sẽ nổ lúc đó nhân vật sẽ được tăng kinh nghiệm", 166);
                break;
            case 5:
                new TextWrapper();
                lines = TextWrapper.wrapText("Khi tấn công liên tiếp kết thúc, quả bong màu cam nổ, có thể hồi phục sinh mạng và khí lực, tấn công liên tiếp càng cao hiệu quả càng rõ ràng.", 166);
                break;
            case 6:
                new TextWrapper();
                // Reads achievements.unlockedIndex, so this type needs an achievement index set before
                // the call.
                lines = TextWrapper.wrapText((new StringBuffer("Đạt danh hiệu“")).append(achievements.names[achievements.unlockedIndex]).append("“").toString(), 166);
                break;
            case 7:
                new TextWrapper();
                lines = TextWrapper.wrapText("Đạt vật phẩm nhiệm vụ", 166);
                break;
            case 8:
                new TextWrapper();
                lines = TextWrapper.wrapText("Đạt vật phẩm nhiệm vụ", 166);
                break;
            case 9:
                new TextWrapper();
                lines = TextWrapper.wrapText("Vật báu sẽ có tác dụng ngay sau khi đạt được, hiệu quả của chúng có thể kết hợp nhau. Thăng cấp để nâng cao hiệu quả", 166);
                break;
            default:
                break;
        }
        // Resets the grow-in animation so each new message starts small again.
        animStep = 5;
        // Resources tied to world mode 35 are released before the world is switched to mode 127.
        if (GameWorld.mode == 35) {
            releaseResources((byte) 35);
        }
        world.setMode((byte) 127);
    }

    private void drawMessageBox(Graphics g) {
        // The box is 176 wide, so subtracting half of that from the screen centre centres it
        // horizontally.
        int x = GameView.designWidth / 2 - 88;
        int h = lines.length * GameView.fontHeight + 10;

        // Either bottom arrow needs 20 extra pixels below the text. For example, 3 lines at a font
        // height of 14 give 3*14+10 = 52, or 72 with an arrow.
        if (inCombat || inBattle) {
            h += 20;
        }
        int y = GameView.designHeight / 2 - h / 2;

        // Width and height are divided by animStep, so the width goes 35, 44, 58, 88 and then 176
        // over five frames as animStep falls from 5 to 1.
        drawRoundedFrame(g, x, y, 176 / animStep, h / animStep, true, 16314584);

        // Text and arrows appear only once the box is full size; until then each call just shrinks
        // the divisor.
        if (animStep == 1) {
            for (int i = 0; i < lines.length; i++) {
                Achievements.drawText(g, lines[i], x + 88, y + 5 + i * GameView.fontHeight, 0, 17);
            }
            if (inCombat) {
                // inCombat uses the left 14x15 cell of arrowImage at the lower left corner, and
                // inBattle uses the cell at source x 14 at the lower right.
                Achievements.drawImageRegion(g, arrowImage, x + 5, y + h - 5 - arrowImage.getHeight(), 0, 0, 14, 15);
            }
            if (inBattle) {
                Achievements.drawImageRegion(g, arrowImage, x + 176 - 5 - arrowImage.getWidth() / 2, y + h - 5 - arrowImage.getHeight(), 14, 0, 14, 15);
            }
        } else {
            animStep--;
        }
    }

    private void clearOptions() {
        for (int i = 0; i < messages.length; i++) {
            messages[i] = null;
        }
        messages = null;
    }

    private void drawMenu(Graphics g) {
        Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);

        for (int i = 0; i < messages.length; i++) {
            Achievements.drawText(g, messages[i], GameView.designWidth / 2, 30 + GameView.fontHeight * i, 15856442, 17);
        }
        Achievements.drawText(g, "OK", 5, GameView.designHeight - GameView.fontHeight - 5, 15856442, 0);
        Achievements.drawText(g, "Quay về", GameView.designWidth - 5, GameView.designHeight - GameView.fontHeight - 5, 15856442, 24);
    }

    private void showInfo(byte type) {
        // If reading the file fails, content stays empty, and the section lookups below then run
        // on the empty string.
        String content = "";
        try {
            content = ResourceReader.readText("/info_npc.ugt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Types 0-4 and 6 cut one tagged section, from its tag up to "!!", out of the same file.
        // Type 5 ignores the file and builds a statistics text, and any other type shows the whole
        // file.
        switch (type) {
            case 0:
                content = GameUtil.substringBetween(content, "[item]", "!!", 0);
                break;
            case 1:
                content = GameUtil.substringBetween(content, "[arm]", "!!", 0);
                break;
            case 2:
                content = GameUtil.substringBetween(content, "[name]", "!!", 0);
                break;
            case 3:
                content = GameUtil.substringBetween(content, "[hit]", "!!", 0);
                break;
            case 4:
                content = GameUtil.substringBetween(content, "[skill]", "!!", 0);
                break;
            case 5:
                // playTime is shown divided by 600. With 6000 stored, the line reads 10.
                String part1 = (new StringBuffer("Thời gian trò chơi :")).append(world.playTime / 600).append(" ").toString();
                String part2 = (new StringBuffer(String.valueOf(part1))).append("\nSố lần tấn công liên tiếp lớn nhất:").append(world.bestCombo).append(" ").toString();
                String part3 = (new StringBuffer(String.valueOf(part2))).append("\nTổng số kẻ địch đã bị tiêu diệt:").append(world.killCount).append(" ").toString();
                String part4 = (new StringBuffer(String.valueOf(part3))).append("\nTổng số đạo cụ đã dùng:").append(world.itemsUsed).append(" ").toString();
                content = (new StringBuffer(String.valueOf(part4))).append("\nĐiểm hiện tại:").append(world.bestCombo).append(" ").toString();
                break;
            case 6:
                content = GameUtil.substringBetween(content, "[other]", "!!", 0);
                break;
        }
        // The text goes into a 145x170 box at (6,6), and stage 11 is then loaded to show it.
        infoText = new TextBox((byte) 7, content, 6, 6, 145, 170, false);
        loadStage((byte) 11);
    }

    private void drawEntities(Graphics g) {
        // Bullets of kind 38 are skipped here. Effects are painted after all bullets, so
        // they appear on top.
        for (int i = 0; i < world.bullets.length; i++) {
            if (world.bullets[i].isActive() && world.bullets[i].kind != 38) {
                world.bullets[i].paint(g);
            }
        }
        for (int i = 0; i < world.effects.length; i++) {
            if (world.effects[i].isActive()) {
                world.effects[i].paint(g);
            }
        }
    }

    public final void initLayout() {
        completeFlashCount = 15;
        completeX = world.player.posX;
        // Places the point one font line plus 5 pixels above the top of the player's sprite; for
        // example posY 200, spriteHeight 40 and fontHeight 14 give 141.
        completeY = world.player.posY - world.player.height - 5 - GameView.fontHeight;
    }

    private void drawEffects(Graphics g) {
        // event row: [0] frames left, [1] number shown, [2] x, [3] y, [4] kind
        for (int j = 0; j < world.floatingNumbers.length; j++) {
            if (world.floatingNumbers[j][0] <= 0) {
                continue;
            }
            // Kinds 0 and 1 move a number only while frames left is 1 to 5. The y step shrinks
            // from 8 to 0, so the number rises and slows: starting at y 100 with 5 frames, it is
            // drawn at 100, 92, 86, 82 and 80.
            switch (world.floatingNumbers[j][4]) {
                case 0:
                    switch (world.floatingNumbers[j][0]) {
                        case 1:
                            Achievements.drawNumber(g, doorOpenImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 16, 15, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            break;
                        case 2:
                            Achievements.drawNumber(g, doorOpenImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 16, 15, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 2;
                            break;
                        case 3:
                            Achievements.drawNumber(g, doorOpenImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 16, 15, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 4;
                            break;
                        case 4:
                            Achievements.drawNumber(g, doorOpenImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 16, 15, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 6;
                            break;
                        case 5:
                            Achievements.drawNumber(g, doorOpenImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 16, 15, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 8;
                            break;
                    }
                    break;
                case 1:
                    switch (world.floatingNumbers[j][0]) {
                        case 1:
                            // Centres the critical backdrop on the event point before drawing the
                            // 20x20 burst digits over it.
                            Achievements.drawImage(g, effectCriticalBack, GameWorld.toScreenX(world.floatingNumbers[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 20, 20, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            break;
                        case 2:
                            Achievements.drawImage(g, effectCriticalBack, GameWorld.toScreenX(world.floatingNumbers[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 20, 20, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 2;
                            break;
                        case 3:
                            Achievements.drawImage(g, effectCriticalBack, GameWorld.toScreenX(world.floatingNumbers[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 20, 20, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 4;
                            break;
                        case 4:
                            Achievements.drawImage(g, effectCriticalBack, GameWorld.toScreenX(world.floatingNumbers[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 20, 20, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 6;
                            break;
                        case 5:
                            Achievements.drawImage(g, effectCriticalBack, GameWorld.toScreenX(world.floatingNumbers[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), 20, 20, 0, false, 1);
                            world.floatingNumbers[j][0]--;
                            world.floatingNumbers[j][3] -= 8;
                            break;
                    }
                    break;
                case 2:
                    // Frames 7 and up are a silent delay. Below that the number is drawn every
                    // frame and rises 2 pixels per frame until the counter hits 0.
                    if (world.floatingNumbers[j][0] >= 7) {
                        world.floatingNumbers[j][0]--;
                        break;
                    }

                    // The glyph width is a tenth of currencyIcon's width, so the strip holds ten
                    // digit cells. The 9x10 prefix cell at source x 117 of digitImage sits left by
                    // half the width of the digits plus two cells.
                    Achievements.drawImageRegion(g, digitImage, GameWorld.toScreenX(world.floatingNumbers[j][2]) - (String.valueOf(world.floatingNumbers[j][1]).length() + 2) * (currencyIcon.getWidth() / 10) / 2, GameWorld.toScreenY(world.floatingNumbers[j][3]), 117, 0, 9, 10);
                    Achievements.drawNumber(g, currencyIcon, world.floatingNumbers[j][1], GameWorld.toScreenX(world.floatingNumbers[j][2]), GameWorld.toScreenY(world.floatingNumbers[j][3]), currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 1);
                    world.floatingNumbers[j][0]--;
                    world.floatingNumbers[j][3] -= 2;
                    break;
            }
        }
        // Only a flashTimer of exactly 2 gives -4. Every other value, including 3 and above,
        // leaves the counter at x offset 0.
        int offset = 0;
        if (comboFlash <= 0) {
            offset = 0;
        } else if (comboFlash < 2) {
            offset = 0;
        } else if (comboFlash < 3) {
            offset = -4;
        }
        // With no chests, everything below is skipped, including the pendingScore handling. This
        // means a round is only closed out while at least one chest is counted.
        if (GameWorld.getComboCount() <= 0) {
            return;
        }
        // frameCount is a countdown for a full-screen overlay drawn at the origin; other code sets
        // it.
        if (frameCount > 0) {
            Achievements.drawImage(g, effectCritical, 0, 0);
            frameCount--;
        }

        // flashFrame values 15, 16 and 17 pick the 32x32 cells at source x 64, 32 and 0 of
        // flashImage. Other values draw no flash cell.
        switch (comboTimer) {
            case 15:
                Achievements.drawImageRegion(g, flashImage, offset + 193 - flashImage.getWidth() / 3 / 2, 103 - flashImage.getHeight() / 2, 64, 0, 32, 32);
                break;
            case 16:
                Achievements.drawImageRegion(g, flashImage, offset + 193 - flashImage.getWidth() / 3 / 2, 103 - flashImage.getHeight() / 2, 32, 0, 32, 32);
                break;
            case 17:
                Achievements.drawImageRegion(g, flashImage, 193 + -flashImage.getWidth() / 3 / 2, 103 - flashImage.getHeight() / 2, 0, 0, 32, 32);
                break;
        }

        Achievements.drawNumber(g, chestImage, GameWorld.getComboCount(), offset + 205, 90 + bannerImage3.getHeight() / 2 - 10, 20, 20, 0, false, 2);
        Achievements.drawImage(g, bannerImage3, offset + 205, 90);

        // Both countdowns pause while the player can buy or has the special sprite, which also
        // delays the pendingScore handling below.
        if (!world.isMenuOpen() && !world.isPowerSkillActive()) {
            comboFlash--;
            comboTimer--;
        }

        // flashFrame is not reset here, so on later frames this block runs again with pendingScore
        // 0 until other code raises flashFrame.
        if (comboTimer < 0) {
            // A score of 15 or more spawns five criticals worth (score/10)^2/4 each in integer
            // maths; for example 37 gives 3*3/4 = 2. Stage 126 gets no criticals.
            if (comboCount >= 15) {
                for (int i = 0; i < 5; i++) {
                    if (GameWorld.stageId != 126) {
                        // flags[3] makes the explanatory message of type 5 show only the first
                        // time this reward fires.
                        if (!world.flags[3]) {
                            showMessage((byte) 5, true, true);
                            world.flags[3] = true;
                        }
                        world.spawnCoin(comboCount / 10 * (comboCount / 10) / 4, -15 + GameUtil.nextRandom(30), -15 + GameUtil.nextRandom(30), GameWorld.map.getX() + 218, GameWorld.map.getY() + 100);
                    }
                }
            }
            quest.checkCombo(comboCount);
            // bestCombo keeps the highest score reached, so it never decreases here.
            if (comboCount > world.bestCombo) {
                world.bestCombo = comboCount;
            }
            achievements.tryUnlock((byte) 4);
            achievements.tryUnlock((byte) 5);
            frameCounterA = comboCount;
            // lastScore keeps the finished value after pendingScore is cleared for the next round.
            comboCount = 0;
        }
    }

    private void drawHud(Graphics g, int offset, int max) {
        Achievements.drawImage(g, axeImage, 0, 0);
        Achievements.drawImageRegion(g, barIconsImage, 288, 7, 50, 0, 5, 7);
        // The 5x7 cell at source x 50 is the separator between the current value, right-aligned at
        // 287, and the maximum, drawn from 294.
        Achievements.drawNumber(g, barIconsImage, world.getHp(), 287, 7, 5, 7, 0, false, 2);
        Achievements.drawNumber(g, barIconsImage, world.getMaxHp() + world.getAttackBonus(), 294, 7, 5, 7, 0, false, 0);
        if (world.player.health > 0) {
            // The bar is 180 pixels at full value. For example hp 50 against maxHp 100 plus attack
            // bonus 0 gives 90. This bar is skipped once health is 0, unlike the second bar.
            fillRectAlpha(g, 81, 8, 180 * world.getHp() / (world.getMaxHp() + world.getAttackBonus()), 5, 125, 16711680);
        }
        Achievements.drawImageRegion(g, barIconsImage, 288, 17, 50, 0, 5, 7);
        Achievements.drawNumber(g, barIconsImage, world.getMp(), 287, 17, 5, 7, 0, false, 2);
        Achievements.drawNumber(g, barIconsImage, world.getMaxMp() + world.getBonusMaxMp(), 294, 17, 5, 7, 0, false, 0);
        // The second bar uses the same 180-pixel scale, with getMaxMp plus getBonusMaxMp as its
        // full value.
        fillRectAlpha(g, 81, 18, 180 * world.getMp() / (world.getMaxMp() + world.getBonusMaxMp()), 5, 125, 255);
        if (autoUseItem >= 0) {
            switch (autoUseItem) {
                case 0:
                case 1:
                case 2:
                    Achievements.drawImage(g, daggerImage, 62, 5);
                    break;
                case 3:
                case 4:
                case 5:
                    Achievements.drawImage(g, daggerImage, 62, 15);
                    break;
            }
        }
        // digitImage is split into 15 cells here, while drawEffects uses it for a single prefix
        // cell.
        Achievements.drawNumber(g, digitImage, world.getLevel(), 80, 36 - digitImage.getHeight() / 2, digitImage.getWidth() / 15, digitImage.getHeight(), 0, false, 1);
        // The XP needed grows as state times 100; for example state 3 with 150 XP fills
        // 220*150/300 = 110 pixels.
        fillRectAlpha(g, 97, 31, 220 * world.getXp() / (world.getLevel() * 100), 3, 125, 16711935);
        Achievements.drawImageRegion(g, animImage, 296, 45, 0 + coinFrame * animImage.getWidth() / 4, 0, animImage.getWidth() / 4, animImage.getHeight());
        // Each call advances one cell; each wrap to cell 0 counts one cycle in goldTimer. After
        // three cycles (12 calls) the flag and counter are cleared, so the animation stops until
        // goldChanged is set again.
        if (world.goldChanged) {
            if (coinFrame + 1 < 4) {
                coinFrame++;
            } else {
                coinFrame = 0;
                if (world.goldTimer + 1 < 3) {
                    world.goldTimer++;
                } else {
                    world.goldChanged = false;
                    world.goldTimer = 0;
                }
            }
        }
        Achievements.drawNumber(g, currencyIcon, world.getGoldTotal(), 292, 47, currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 2);

        // Only item ids 6 to 10 with running timers get icons. i2 counts drawn icons only, so they
        // stack up from y 270 in 36-pixel steps with no gaps.
        for (int i = 0, i2 = 0; i < 5; i++) {
            if (itemMenu.isItemActive((byte) (i + 6))) {
                itemMenu.drawItemIcon(g, (byte) (i + 6), 18, 270 - i2 * 36, false, true, false);
                i2++;
            }
        }
    }

/*
 * Draws three parts of the interface into MIDP graphics: a row of five action slots shaded by cost
 * and cooldown, a centered text menu, and a two-tab panel with a scrolling three-column item grid.
 * setCategories fills data with menu codes and labels with the matching strings, then drawOptions
 * lays them out with menuCursor as the highlighted row. drawPanel reads the navigation fields
 * (buyType, cursorSection, shopDepth, scrollRow, cursorPos) and the item lists, and composes the panel
 * in an off-screen image before copying it to the screen. Some draw calls also advance animation
 * counters, so each call is one animation step.
 */

/**
 * Outside code sets the interface state directly through fields. The draw methods only read that
 * state, apart from the blink and coin counters and the player's goldChanged flag, which they
 * advance or clear.
 */

    /**
     * Draws five 20x20 slots 33 pixels apart starting at x. The first two hold item icons, and the
     * last three show action icons shaded by cost and cooldown. flag adds a full-width background
     * frame, and selected adds a glyph at each slot's lower right.
     */
    private void drawSlots(Graphics graphics, int x, int y, boolean flag, boolean selected) {
        if (flag) {
            drawRoundedFrame(graphics, 0, y, GameView.designWidth, 25, true, 0x00f8f0d8);
        }
        // Glyph column in digitImage for each slot. For example, slot 0 uses column 7, so its
        // source x is 7 * width / 16.
        byte[] _slots = {7, 9, 11, 0, 12};

        for (int idx = 0; idx < 5; idx++) {
            // Each slot box sits 8 pixels into its 33-pixel cell and 4 pixels above y. The frame
            // drawn later starts 2 pixels further up and left.
            Achievements.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00f8f0d8);
            if (idx >= 2) {
                // srcY picks the icon row (0 or 40) in the gauge images. srcX becomes 0 or 2 and
                // picks the skillLevels entry for that state.
                int srcX = 0;
                int srcY = 0;
                switch (idx) {
                    case 2: {
                        if (!this.world.attackA.isActive()) {
                            srcY = 0;
                        } else {
                            srcY = 40;
                            srcX = 2;
                        }
                    }
                    break;
                    case 4: {
                        if (!this.world.attackB.isActive()) {
                            srcY = 0;
                        } else {
                            srcY = 40;
                            srcX = 2;
                        }
                    }
                    break;
                    case 3: {
                        // Unlike slots 2 and 4, this slot takes the lower row when the condition
                        // is false, that is, when world.player is not active.
                        if (this.world.player.isActive()) {
                            srcY = 0;
                        } else {
                            srcY = 40;
                            srcX = 2;
                        }
                    }
                    break;
                    default: {
                    }
                    break;
                }
                if (this.skillLevels[idx - 2][srcX][0] > 0) {
                    // Icon is dimmed when unaffordable; the cooldown is overlaid as a shrinking dimmed strip
                    switch (idx) {
                        case 2: {
                            if (this.world.getSkillACost() <= this.world.getMp()) {
                                Achievements.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            } else {
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            }
                            if (!this.world.attackA.isActive()) {
                                // The strip height is h = 20 * choiceA / getSkillACooldown(), drawn from
                                // the bottom. For example, choiceA 5 and a maximum of 20 give h =
                                // 5: the strip starts 15 pixels down, with an orange line on its
                                // top edge. getSkillACooldown() must be nonzero because it is a divisor.
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceA / this.world.getSkillACooldown())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceA / this.world.getSkillACooldown())), 20, (20 * this.choiceA / this.world.getSkillACooldown()));
                                Achievements.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceA / this.world.getSkillACooldown())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceA / this.world.getSkillACooldown())), 0x00FFAA22);
                                if (this.choiceA == 1) {
                                    Achievements.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            }
                        }
                        break;
                        case 3: {
                            // Slot 3 has two modes. While active it uses choiceC over
                            // getSkillCAirCooldown, with getManaCost for affordability; otherwise it
                            // uses choiceD over getSkillCGroundCooldown, with getRepairCostHigh. The strip
                            // has no readiness check, so a counter of 0 draws only the line at the
                            // bottom edge.
                            if (this.world.player.isActive()) {
                                if (this.world.getSkillCAirCost() <= this.world.getMp()) {
                                    Achievements.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                } else {
                                    Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                }
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceC / this.world.getSkillCAirCooldown())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceC / this.world.getSkillCAirCooldown())), 20, (20 * this.choiceC / this.world.getSkillCAirCooldown()));
                                Achievements.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceC / this.world.getSkillCAirCooldown())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceC / this.world.getSkillCAirCooldown())), 0x00FFAA22);
                                if (this.choiceC == 1) {
                                    Achievements.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            } else {
                                if (this.world.getSkillCGroundCost() <= this.world.getMp()) {
                                    Achievements.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                } else {
                                    Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                }
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceD / this.world.getSkillCGroundCooldown())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceD / this.world.getSkillCGroundCooldown())), 20, (20 * this.choiceD / this.world.getSkillCGroundCooldown()));
                                Achievements.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceD / this.world.getSkillCGroundCooldown())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceD / this.world.getSkillCGroundCooldown())), 0x00FFAA22);
                                if (this.choiceD == 1) {
                                    Achievements.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (this.world.getSkillBCost() <= this.world.getMp()) {
                                Achievements.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            } else {
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            }
                            if (!this.world.attackB.isActive()) {
                                // Same strip math as slot 2, using choiceB over getSkillBCooldown,
                                // which must be nonzero.
                                Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceB / this.world.getSkillBCooldown())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceB / this.world.getSkillBCooldown())), 20, (20 * this.choiceB / this.world.getSkillBCooldown()));
                                Achievements.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceB / this.world.getSkillBCooldown())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceB / this.world.getSkillBCooldown())), 0x00FFAA22);
                                if (this.choiceB == 1) {
                                    Achievements.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            }
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                } else {
                    // With no level in skillLevels, the slot shows only the dimmed icon, with no
                    // cost check or cooldown strip.
                    Achievements.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                }
            }
            // The frame is drawn after the icon so it overlays it, and every slot gets one,
            // including the two item slots.
            Achievements.drawImage(graphics, this.slotFrame, x + idx * 33 + 6, y - 6);
            if (selected) {
                Achievements.drawImageRegion(graphics, this.digitImage, x + idx * 33 + 6 + 21, y - 6 + 18, 0 + _slots[idx] * this.digitImage.getWidth() / 16, 0, this.digitImage.getWidth() / 16, this.digitImage.getHeight());
            }
        }

        // Item icons are drawn after every frame so they sit on top, at the slot frame's origin
        // plus 12 in each direction.
        if (this.leftQuickItem != -1) {
            this.itemMenu.drawItemIcon(graphics, this.leftQuickItem, x + 6 + 12, y - 6 + 12, false, false, false);
        }

        if (this.rightQuickItem != -1) {
            this.itemMenu.drawItemIcon(graphics, this.rightQuickItem, x + 33 + 6 + 12, y - 6 + 12, false, false, false);
        }

    }

    /**
     * Loads the menu codes for a category, builds their labels, resets the highlight and calls
     * loadStage(10). Categories other than 0, 2 and 3, including 1, change nothing and skip
     * loadStage.
     */
    public final void setCategories(byte category) {
        boolean flag = true;

        // Every list ends with code 3, so the same label is always the last row.
        switch (category) {
            case 0: {
                menuCodes = new byte[]{5, 6, 7, 8, 9, 10, 3};
            }
            break;
            case 2: {
                menuCodes = new byte[]{4, 3};
            }
            break;
            case 3: {
                menuCodes = new byte[]{1, 3};
            }
            break;
            default: {
                flag = false;
            }
            break;
        }

        if (flag) {
            this.labels = new String[menuCodes.length];

            // Codes 0 and 9 map to the same text, as do 6 and 10. A code outside 0 to 10 would
            // leave its label null.
            for (int i = 0; i < menuCodes.length; i++) {
                switch (menuCodes[i]) {
                    case 0:
                        labels[i] = "Kỹ năng";
                        break;
                    case 1:
                        labels[i] = "Mua bán";
                        break;
                    case 2:
                        labels[i] = "Nhiệm vụ";
                        break;
                    case 3:
                        labels[i] = "Quay về";
                        break;
                    case 4:
                        labels[i] = "Chiến tích";
                        break;
                    case 5:
                        labels[i] = "Đạo cụ";
                        break;
                    case 6:
                        labels[i] = "Vật báu";
                        break;
                    case 7:
                        labels[i] = "Danh hiệu";
                        break;
                    case 8:
                        labels[i] = "Tấn công liên tiếp";
                        break;
                    case 9:
                        labels[i] = "Kỹ năng";
                        break;
                    case 10:
                        labels[i] = "Vật báu";
                        break;
                }
            }

            this.menuCursor = 0;

            this.loadStage((byte) 10);
        }
    }

    /**
     * Draws the menu as a framed column of rows one font height apart, centered on the design
     * area. The menuCursor row is filled red and the others white, all outlined in black.
     */
    private void drawOptions(Graphics graphics) {
        // Frame width is the width of the "Quay về" string plus 10 on each side, not the longest
        // label. The top is centerY - fontHeight/2 - (length/2)*fontHeight - 5 with integer
        // division. For 7 rows this puts row 3 at the center; for 2 rows row 1 is centered and row
        // 0 sits above it.
        drawRoundedFrame(graphics, GameView.designWidth / 2 - GameView.font.stringWidth("Quay về") / 2 - 10, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.menuCodes.length / 2 * GameView.fontHeight - 5, GameView.font.stringWidth("Quay về") + 20, this.menuCodes.length * GameView.fontHeight + 10, true, 0x00f8f0d8);
        for (int idx = 0; idx < this.menuCodes.length; idx++) {
            if (this.menuCursor == idx) {
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each label is centered on the
                // design width with its top at the row's y.
                Achievements.drawOutlinedText(graphics, this.labels[idx], GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.menuCodes.length / 2 * GameView.fontHeight + idx * GameView.fontHeight, 0x00000000, 0x00FF0000, 17);
            } else {
                Achievements.drawOutlinedText(graphics, this.labels[idx], GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.menuCodes.length / 2 * GameView.fontHeight + idx * GameView.fontHeight, 0x00000000, 0x00FFFFFF, 17);
            }
        }
    }

    /**
     * Draws the background and an outer frame directly onto graphics. It then builds the tabs,
     * item grid, cursor, info box, gold counter and overlays in backBuffer, in that stacking
     * order.
     */
    private void drawPanel(Graphics graphics) {
        Achievements.drawImage(graphics, this.background, 0, 0);
        drawRoundedFrame(graphics, 111, 10 + 1, 185, 217, true, 0x00f8f0d8);
        // The panel is composed off-screen and blitted at the end
        Graphics panelGraphics = this.backBuffer.getGraphics();

        panelGraphics.setFont(GameView.font);
        // Clearing the whole buffer first removes the previous call's drawing, since the same
        // image is reused.
        Achievements.fillRect(panelGraphics, 0, 0, GameView.designWidth, GameView.designHeight, 0x00402818);
        // Unselected top tabs are drawn before the content frame and the selected one after it, so
        // the frame lies over the unselected tabs and under the selected one.
        for (int idx = 0; idx < 2; idx++) {
            if (this.buyType != idx) {
                Achievements.drawImage(panelGraphics, this.tabNormal, 11 + idx * 38, 0);
            }
        }
        drawRoundedFrame(panelGraphics, 0, 14, 176, 194, true, 0x00f8f0d8);
        for (int idx = 0; idx < 2; idx++) {
            if (this.buyType == idx) {
                Achievements.drawImage(panelGraphics, this.tabSelected, 11 + idx * 38, 0);
                // The marker on the selected top tab shows only while focus is on the top tabs.
                if (this.shopDepth == 0) {
                    Achievements.drawImage(panelGraphics, this.arrowImage3, 11 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getWidth() / 2, 3 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getHeight() / 2);
                }
            }
        }
        // The top-tab icons are the two 25x13 regions of arrows, at source rows 0 and 13, centered
        // on the tabs at x 11 and 49 (11 + 38).
        Achievements.drawImageRegion(panelGraphics, this.arrows, 11 + this.tabSelected.getWidth() / 2 - 12, 0 + this.tabSelected.getHeight() / 2 - 6, 0, 0, 25, 13);
        Achievements.drawImageRegion(panelGraphics, this.arrows, 49 + this.tabSelected.getWidth() / 2 - 12, 0 + this.tabSelected.getHeight() / 2 - 6, 0, 13, 25, 13);
        switch (this.buyType) {
            case 0: {
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection != idx) {
                        // Side tabs at y 41 and 79 are drawn with transform 5. The centering math
                        // below swaps the tab's width and height to match.
                        Achievements.drawImageTransformed(panelGraphics, this.tabNormal, 11, 41 + idx * 38, (byte) 5);
                    }
                }
                drawRoundedFrame(panelGraphics, 25, 37, 140, 81, true, 0x00f8f0d8);
                drawBorderedPanel(panelGraphics, 11, 123, 154, 78, 0x7f, 0x0032241b);
                // Six cell backgrounds are always drawn in a 2x3 layout with a 37-pixel pitch,
                // whether or not an item fills them.
                for (int idx = 0; idx < 2; idx++) {
                    for (int jdx = 0; jdx < 3; jdx++) {
                        Achievements.drawImage(panelGraphics, this.cellBackground, 35 + jdx * 37, 42 + idx * 37);
                    }
                }
                // Screen row is idx - scrollRow, while the list index uses the absolute idx * 3 +
                // jdx. For example, scrollRow 1 and jdx 2 read index 5 and draw it centered at
                // (126, 59).
                for (int idx = this.scrollRow; idx < this.scrollRow + 2; idx++) {
                    for (int jdx = 0; jdx < this.grid[idx].length; jdx++) {
                        switch (this.cursorSection) {
                            case 0: {
                                // The length check leaves the trailing cells of a partly filled
                                // last row empty.
                                if (idx * 3 + jdx < this.shopItems.length) {
                                    this.itemMenu.drawItemIcon(panelGraphics, this.shopItems[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, false);
                                }
                            }
                            break;
                            case 1: {
                                if (idx * 3 + jdx < this.gearIds.length) {
                                    this.itemMenu.drawItemIcon(panelGraphics, this.gearIds[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, true);
                                }
                            }
                            break;
                        }
                        // cursorPos[1] is compared with the absolute row, so the cursor appears
                        // only while its row is in view.
                        if (idx == this.cursorPos[1] && jdx == this.cursorPos[0] && this.shopDepth == 2) {
                            int frameIdx = 0;
                            switch (this.cursorBlink) {
                                case 0: {
                                    frameIdx = 0;
                                }
                                break;
                                case 1: {
                                    frameIdx = 0;
                                }
                                break;
                                case 2: {
                                    frameIdx = 1;
                                }
                                break;
                                case 3: {
                                    frameIdx = 1;
                                }
                                break;
                            }
                            // Source x is frameIdx << 5, which is 0 or 32. The counter advances
                            // only when the cursor is drawn, so it steps once per call.
                            Achievements.drawImageRegion(panelGraphics, this.cursorFrame, jdx + 35 + jdx * 37 + 17 - this.cursorFrame.getWidth() / 4, 42 + 37 * (idx - this.scrollRow) + 17 - this.cursorFrame.getHeight() / 2, 0 + (frameIdx << 5), 0, 32, 32);
                            this.cursorBlink++;
                            if (this.cursorBlink > 3) {
                                this.cursorBlink = 0;
                            }
                        }
                    }
                }
                // The info box below the grid shows the item under the cursor, but only when focus
                // is on the grid and the cursor is on an existing item.
                if (this.shopDepth == 2) {
                    switch (this.cursorSection) {
                        case 0: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.shopItems.length) {
                                this.itemMenu.drawInfoPanel(panelGraphics, this.shopItems[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                            }
                        }
                        break;
                        case 1: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.gearIds.length) {
                                this.itemMenu.drawInfoPanel(panelGraphics, this.gearIds[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                            }
                        }
                        break;
                    }
                }
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection == idx) {
                        Achievements.drawImageTransformed(panelGraphics, this.tabSelected, 11, 41 + idx * 38, (byte) 5);
                        // The marker on the selected side tab shows only while focus is on the
                        // side tabs.
                        if (this.shopDepth == 1) {
                            Achievements.drawImage(panelGraphics, this.arrowImage3, 11 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getWidth() / 2, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getHeight() / 2);
                        }
                    }
                    // Side-tab icons are 13x25 regions of tabIcons, one per tab at source x idx *
                    // 13.
                    Achievements.drawImageRegion(panelGraphics, this.tabIcons, 9 + this.tabSelected.getHeight() / 2 - 6, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - 12, 0 + idx * 13, 0, 13, 25);
                }
                // Passes the total row count, the two visible rows and scrollRow for the strip
                // right of the grid.
                drawFrame(panelGraphics, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            }
            break;
            // Same layout and cursor logic as buyType 0, reading ownedItems and ownedCards instead
            // of shopItems and gearIds.
            case 1: {
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection != idx) {
                        Achievements.drawImageTransformed(panelGraphics, this.tabNormal, 11, 41 + idx * 38, (byte) 5);
                    }
                }
                drawRoundedFrame(panelGraphics, 25, 37, 140, 81, true, 0x00f8f0d8);
                drawBorderedPanel(panelGraphics, 11, 123, 154, 78, 0x7f, 0x0032241b);
                for (int idx = 0; idx < 2; idx++) {
                    for (int jdx = 0; jdx < 3; jdx++) {
                        Achievements.drawImage(panelGraphics, this.cellBackground, 35 + jdx * 37, 42 + idx * 37);
                    }
                }
                for (int idx = this.scrollRow; idx < this.scrollRow + 2; idx++) {
                    for (int jdx = 0; jdx < this.grid[idx].length; jdx++) {
                        switch (this.cursorSection) {
                            case 0: {
                                if (idx * 3 + jdx < this.ownedItems.length) {
                                    this.itemMenu.drawItemIcon(panelGraphics, this.ownedItems[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, false);
                                }
                            }
                            break;
                            case 1: {
                                if (idx * 3 + jdx < this.ownedCards.length) {
                                    this.itemMenu.drawItemIcon(panelGraphics, this.ownedCards[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, true);
                                }
                            }
                            break;
                        }
                        if (idx == this.cursorPos[1] && jdx == this.cursorPos[0] && this.shopDepth == 2) {
                            int frameIdx = 0;
                            switch (this.cursorBlink) {
                                case 0: {
                                    frameIdx = 0;
                                }
                                break;
                                case 1: {
                                    frameIdx = 0;
                                }
                                break;
                                case 2: {
                                    frameIdx = 1;
                                }
                                break;
                                case 3: {
                                    frameIdx = 1;
                                }
                                break;
                            }
                            Achievements.drawImageRegion(panelGraphics, this.cursorFrame, jdx + 35 + jdx * 37 + 17 - this.cursorFrame.getWidth() / 4, 42 + 37 * (idx - this.scrollRow) + 17 - this.cursorFrame.getHeight() / 2, 0 + (frameIdx << 5), 0, 32, 32);
                            this.cursorBlink++;
                            if (this.cursorBlink > 3) {
                                this.cursorBlink = 0;
                            }
                        }
                    }
                }
                if (this.shopDepth == 2) {
                    switch (this.cursorSection) {
                        case 0: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.ownedItems.length) {
                                this.itemMenu.drawInfoPanel(panelGraphics, this.ownedItems[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                            }
                        }
                        break;
                        case 1: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.ownedCards.length) {
                                this.itemMenu.drawInfoPanel(panelGraphics, this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                            }
                        }
                        break;
                    }
                }
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection == idx) {
                        Achievements.drawImageTransformed(panelGraphics, this.tabSelected, 11, 41 + idx * 38, (byte) 5);
                        if (this.shopDepth == 1) {
                            Achievements.drawImage(panelGraphics, this.arrowImage3, 11 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getWidth() / 2, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getHeight() / 2);
                        }
                    }
                    Achievements.drawImageRegion(panelGraphics, this.tabIcons, 9 + this.tabSelected.getHeight() / 2 - 6, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - 12, 0 + idx * 13, 0, 13, 25);
                }
                drawFrame(panelGraphics, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            }
            break;
        }
        // animImage holds four frames side by side, each a quarter of its width; coinFrame picks
        // the one shown.
        Achievements.drawImageRegion(panelGraphics, this.animImage, 148, 21, 0 + this.coinFrame * this.animImage.getWidth() / 4, 0, this.animImage.getWidth() / 4, this.animImage.getHeight());
        // While goldChanged is set the frame steps 0, 1, 2, 3. Then it returns to 0 and the flag
        // is cleared, so each gold change plays exactly one cycle.
        if (this.world.goldChanged) {
            if (this.coinFrame + 1 < 4) {
                this.coinFrame++;
            } else {
                this.coinFrame = 0;
                this.world.goldChanged = false;
            }
        }
        // The gold total is drawn with glyphs one tenth of currencyIcon's width, at (146, 23).
        Achievements.drawNumber(panelGraphics, this.currencyIcon, this.world.getGoldTotal(), 146, 23, this.currencyIcon.getWidth() / 10, this.currencyIcon.getHeight(), 0, false, 2);
        // The item index comes from cursorPos without a length check, so quantityOpen must only be set
        // while the cursor is on an existing item.
        if (this.quantityOpen) {
            switch (this.buyType) {
                case 0: {
                    switch (this.cursorSection) {
                        case 0:
                            this.drawBetPanel(panelGraphics, this.shopItems[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                        case 1:
                            this.drawBetPanel(panelGraphics, this.gearIds[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                    }
                }
                break;
                case 1: {
                    switch (this.cursorSection) {
                        case 0:
                            this.drawBetPanel(panelGraphics, this.ownedItems[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                        case 1:
                            this.drawBetPanel(panelGraphics, this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                    }
                }
                break;
            }
        }
        if (this.betLocked) {
            // The box is the message width plus 10 per side and the font height plus 20, centered
            // on the design area of the buffer.
            drawRoundedFrame(panelGraphics, GameView.designWidth / 2 - GameView.font.stringWidth("Không đủ tiền") / 2 - 10, GameView.designHeight / 2 - GameView.fontHeight / 2 - 10, GameView.font.stringWidth("Không đủ tiền") + 20, GameView.fontHeight + 20, true, 0x00f8f0d8);
            Achievements.drawText(panelGraphics, "Không đủ tiền", GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2, 0, 17);
        }
        // The finished buffer lands at (115, 15), inside the outer frame drawn at (111, 11).
        Achievements.drawImage(graphics, this.backBuffer, 115, 14 + 1);
    }

/*
 * Drives a two-tab item trading screen and a separate grid board view, both drawn through
 * Achievements helpers. Key input walks a three-level menu held in mode (tab, category, item
 * cell), then opens a quantity panel while quantityOpen is set; confirming there spends or adds gold on
 * world and updates quest and player item state. Item lists are laid out three per row, so the
 * cursor (cursorPos column, row) always maps to index row * 3 + column in the active list.
 * drawBetPanel and drawBoard advance their own frame counters on each call, so blink and bob
 * speeds follow the paint rate.
 */

    /**
     * Draws the quantity panel for the selected item:
     * item icon, quantity with blinking arrows, and the price.
     */
    private void drawBetPanel(Graphics g, byte box) {
        // The frame is drawn first so the icon, numbers and arrows painted after it stay on top.
        drawRoundedFrame(g, 32, 51, 112, 107, true, 16314584);
        Achievements.drawImage(g, cellBackground, 47, 62);
        // The icon is centred by adding half the cell background size to that image's top-left
        // corner (47, 62).
        itemMenu.drawItemIcon(g, box, 47 + (cellBackground.getWidth() / 2), 62 + (cellBackground.getHeight() / 2), false, false, false);
        // The quantity uses digitImage split into 15 equal glyph cells.
        Achievements.drawNumber(g, digitImage, bet, 113, 73, digitImage.getWidth() / 15, digitImage.getHeight(), 0, false, 1);
        switch (buyType) {
            case 0:
                if (treasureMenu.isUnlocked((byte) 0)) {
                    // Discounted total is 70% of bet times betBase with integer division: bet 3,
                    // betBase 50 gives 105. The glyph at x 126 goes left of the number, at 92
                    // minus half the width of the digits plus two 9 px glyphs, minus 2; for 105
                    // that is 92 - 5 * 9 / 2 - 2 = 68.
                    Achievements.drawImageRegion(g, digitImage, 92 - (String.valueOf(bet * betBase * 70 / 100).length() + 2) * 9 / 2 - 2, 107, 126, 0, 9, 10);
                    Achievements.drawNumber(g, currencyIcon, bet * betBase * 70 / 100, 92, 107, currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 1);
                    Achievements.drawImageRegion(g, arrows, 50, 127, 0, 0, 25, 13);
                } else {
                    // Without the discount the total is bet times betBase, placed by the same
                    // rule.
                    Achievements.drawImageRegion(g, digitImage, 92 - (String.valueOf(bet * betBase).length() + 2) * 9 / 2 - 2, 107, 126, 0, 9, 10);
                    Achievements.drawNumber(g, currencyIcon, bet * betBase, 92, 107, currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 1);
                    Achievements.drawImageRegion(g, arrows, 50, 127, 0, 0, 25, 13);
                }
                break;
            case 1:
                // Selling pays a fifth with integer division: bet 3, betBase 50 gives 30; it uses
                // the glyph at x 117 and the label row at y 13 of arrows.
                Achievements.drawImageRegion(g, digitImage, 92 - (String.valueOf(bet * betBase / 5).length() + 2) * 9 / 2 - 2, 107, 117, 0, 9, 10);
                Achievements.drawNumber(g, currencyIcon, bet * betBase / 5, 92, 107, currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 1);
                Achievements.drawImageRegion(g, arrows, 50, 127, 0, 13, 25, 13);
                break;
        }
        // Maps blinkPhase 0..5 to an arrow offset of 0, 0, 2, 2, 4, 4, so the arrows step outward
        // every two paints.
        int cl = 0;
        switch (blinkPhase) {
            case 0:
            case 1:
                cl = 0;
                break;
            case 2:
            case 3:
                cl = 2;
                break;
            case 4:
            case 5:
                cl = 4;
                break;
        }
        // Advances after reading, wrapping from 5 back to 0, so each paint shows the next phase.
        if (blinkPhase + 1 <= 5) {
            blinkPhase++;
        } else {
            blinkPhase = 0;
        }
        // The up arrow rises by cl and the down arrow drops by cl around the quantity at y 73,
        // spreading them apart as the phase grows.
        Achievements.drawImageRegion(g, arrowImage4, 109, 66 - cl, 0, 0, 8, 5);
        Achievements.drawImageRegion(g, arrowImage4, 109, 86 + cl, 0, 5, 8, 5);
        Achievements.drawImageRegion(g, arrows, 104, 127, 0, 26, 25, 13);
    }

    /**
     * Handles keys on this screen: tab, category and item selection,
     * and the quantity panel for buying or selling.
     */
    private void handleShopKey(int keycode) {
        // While betLocked is set, every key goes to the else branch at the end, so it must be
        // cleared before any other input counts.
        if (!betLocked) {
            if (!quantityOpen) {
                switch (shopDepth) {
                    case 0:
                        switch (keycode) {
                            // The positive codes listed beside the negative key codes are handled
                            // exactly like them throughout this method.
                            case -3: // Previous tab
                            case 102:
                                // The tab stays within 0..1; cursor and category reset only when
                                // the tab really changes, but scroll state and buyState reset on
                                // every press.
                                if (buyType - 1 >= 0) {
                                    buyType--;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    cursorSection = 0;
                                }
                                scrollRow = 0;
                                cursorWindowRow = 0;
                                buyState = 0;
                                itemMenu.resetScroll();
                                break;
                            case -4: // Next tab
                            case 104:
                                if (buyType + 1 < 2) {
                                    buyType++;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    cursorSection = 0;
                                }
                                scrollRow = 0;
                                cursorWindowRow = 0;
                                buyState = 0;
                                itemMenu.resetScroll();
                                break;
                            // Cursor and category are reset before leaving so the screen reopens
                            // at its first cell; then resources are released, the player's mode is
                            // set and achievements tries two unlocks.
                            case -7: // Leave this screen
                                cursorPos[0] = 0;
                                cursorPos[1] = 0;
                                cursorSection = 0;
                                releaseResources((byte) 35);
                                world.setMode((byte) 31);
                                achievements.tryUnlock((byte) 2);
                                achievements.tryUnlock((byte) 7);
                                break;
                            case -5: // Go on to the category selection
                            case -6:
                            case 103:
                                // mode rises here and in mode 1 only; mode 2 has no case that
                                // raises it further, so it stays within 0..2.
                                shopDepth++;
                                break;
                        }
                        break;
                    case 1:
                        switch (keycode) {
                            case -6: // Go on to the item selection
                            case -5:
                            case 103:
                                shopDepth++;
                                break;
                            case -7: // Back to the tab selection
                                shopDepth--;
                                break;
                            case -2: // Next category
                            case 98:
                                // Only categories 0 and 1 exist; scroll state is cleared on every
                                // press even when the category cannot move.
                                if (cursorSection + 1 <= 1) {
                                    cursorSection++;
                                    cursorWindowRow = 0;
                                    scrollRow = 0;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    buyState = 0;
                                }
                                scrollRow = 0;
                                cursorWindowRow = 0;
                                buyState = 0;
                                break;
                            case -1: // Previous category
                            case 116:
                                if (cursorSection - 1 >= 0) {
                                    cursorSection--;
                                    cursorWindowRow = 0;
                                    scrollRow = 0;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    buyState = 0;
                                }
                                scrollRow = 0;
                                cursorWindowRow = 0;
                                buyState = 0;
                                break;
                        }
                        break;
                    case 2:
                        switch (keycode) {
                            case -5: // Open the quantity panel for the selected item
                            case -6:
                            case 103:
                                // The selected entry is index row * 3 + column: row 2, column 1
                                // gives 7. The panel opens only when that index exists in the
                                // active list, so empty cells do nothing.
                                switch (buyType) {
                                    case 0:
                                        // Quantity restarts at 1 each time the panel opens.
                                        bet = 1;
                                        switch (cursorSection) {
                                            case 0:
                                                if (shopItems.length > cursorPos[1] * 3 + cursorPos[0]) {
                                                    betBase = itemMenu.getItemLevel(shopItems[cursorPos[1] * 3 + cursorPos[0]]);
                                                    quantityOpen = true;
                                                }
                                                break;
                                            case 1:
                                                if (gearIds.length > cursorPos[1] * 3 + cursorPos[0]) {
                                                    betBase = itemMenu.getItemLevel(gearIds[cursorPos[1] * 3 + cursorPos[0]]);
                                                    quantityOpen = true;
                                                }
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (cursorSection) {
                                            case 0:
                                                if (cursorPos[1] * 3 + cursorPos[0] < ownedItems.length) {
                                                    bet = 1;
                                                    betBase = itemMenu.getItemLevel(ownedItems[cursorPos[1] * 3 + cursorPos[0]]);
                                                    quantityOpen = true;
                                                }
                                                break;
                                            case 1:
                                                if (cursorPos[1] * 3 + cursorPos[0] < ownedCards.length) {
                                                    bet = 1;
                                                    betBase = itemMenu.getItemLevel(ownedCards[cursorPos[1] * 3 + cursorPos[0]]);
                                                    quantityOpen = true;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case -7: // Back to the category selection
                                shopDepth--;
                                break;
                            case -1: // Move cursor up, scrolling when on the top visible row
                            case 116:
                                // pageRow tracks the cursor's place in the two-row window; only
                                // when it is already 0 does the window scroll up.
                                if (cursorWindowRow - 1 >= 0) {
                                    cursorWindowRow--;
                                    if (cursorPos[1] > 0) {
                                        cursorPos[1]--;
                                        buyState -= 3;
                                    }
                                } else {
                                    if (scrollRow - 1 >= 0) {
                                        scrollRow--;
                                    }
                                    if (cursorPos[1] > 0) {
                                        cursorPos[1]--;
                                        buyState -= 3;
                                    }
                                }
                                itemMenu.resetScroll();
                                break;
                            case -2: // Move cursor down, scrolling when on the bottom visible row
                            case 98:
                                // Moving down first fills the second visible row, then scrolls;
                                // with 5 rows scrollRow stops at 3, showing rows 3 and 4.
                                if (cursorWindowRow + 1 < 2) {
                                    cursorWindowRow++;
                                    if (cursorPos[1] + 1 < grid.length) {
                                        cursorPos[1]++;
                                        buyState += 3;
                                    }
                                } else {
                                    if (scrollRow + 1 <= grid.length - 2) {
                                        scrollRow++;
                                    }
                                    if (cursorPos[1] + 1 < grid.length) {
                                        cursorPos[1]++;
                                        buyState += 3;
                                    }
                                }
                                itemMenu.resetScroll();
                                break;
                            case -3: // Move cursor left
                            case 102:
                                // Three columns, 0..2.
                                if (cursorPos[0] - 1 >= 0) {
                                    cursorPos[0]--;
                                    buyState--;
                                }
                                itemMenu.resetScroll();
                                break;
                            case -4: // Move cursor right
                            case 104:
                                if (cursorPos[0] + 1 <= 2) {
                                    cursorPos[0]++;
                                    buyState++;
                                }
                                itemMenu.resetScroll();
                                break;
                            case 109: // Scroll information in item details
                                if (shopDepth == 2) {
                                    itemMenu.scrollInfo(keycode);
                                }
                                break;
                        }
                        break;
                }
            } else {
                switch (keycode) {
                    case -5: // Confirm buying or selling
                    case -6:
                    case 103:
                        switch (buyType) {
                            case 0:
                                switch (cursorSection) {
                                    case 0:
                                        // Confirming compares gold against the unit price, at 70%
                                        // when treasureMenu.isUnlocked(0) holds, and then spends bet *
                                        // betBase at the same rate; a shortfall sets betLocked
                                        // instead and leaves the panel open.
                                        if (cursorPos[1] * 3 + cursorPos[0] < shopItems.length) {
                                            if (treasureMenu.isUnlocked((byte) 0)) {
                                                if (world.getGoldTotal() >= itemMenu.getItemLevel(shopItems[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                    // placeBet runs before the spend, so both use the
                                                    // same bet, which is not reset until the panel opens
                                                    // again.
                                                    placeBet(0);
                                                    world.spendGoldTotal(bet * betBase * 70 / 100);
                                                } else {
                                                    betLocked = true;
                                                }
                                            } else {
                                                if (world.getGoldTotal() >= itemMenu.getItemLevel(shopItems[cursorPos[1] * 3 + cursorPos[0]])) {
                                                    placeBet(0);
                                                    world.spendGoldTotal(bet * betBase);
                                                } else {
                                                    betLocked = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (cursorPos[1] * 3 + cursorPos[0] < gearIds.length) {
                                            if (treasureMenu.isUnlocked((byte) 0)) {
                                                if (world.getGoldTotal() >= itemMenu.getItemLevel(gearIds[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                    placeBet(1);
                                                    world.spendGoldTotal(bet * betBase * 70 / 100);
                                                } else {
                                                    betLocked = true;
                                                }
                                            } else {
                                                if (world.getGoldTotal() >= itemMenu.getItemLevel(gearIds[cursorPos[1] * 3 + cursorPos[0]])) {
                                                    placeBet(1);
                                                    world.spendGoldTotal(bet * betBase);
                                                } else {
                                                    betLocked = true;
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (cursorSection) {
                                    // Selling adds bet * betBase / 5 gold without a gold check;
                                    // the index was in range of the list when the panel was
                                    // opened.
                                    case 0:
                                        placeSideBet(0);
                                        world.addGoldTotal(bet * betBase / 5);
                                        break;
                                    case 1:
                                        placeSideBet(1);
                                        world.addGoldTotal(bet * betBase / 5);
                                        break;
                                }
                                break;
                        }
                        break;
                    // Closing keeps bet and betBase; both are set again when the panel next opens.
                    case -7: // Close the quantity panel
                        quantityOpen = false;
                        break;
                    case -1: // Increase quantity
                    case 116:
                        // The quantity only changes in category 0; in category 1 bet stays at 1.
                        switch (cursorSection) {
                            case 0:
                                switch (buyType) {
                                    case 0:
                                        // Raising the quantity needs gold for bet + 1 units at the
                                        // current rate: unit 50 discounted, going from 3 to 4
                                        // needs 4 * 50 * 70 / 100 = 140; short of that, betLocked
                                        // is set.
                                        if (treasureMenu.isUnlocked((byte) 0)) {
                                            if (world.getGoldTotal() >= (bet + 1) * itemMenu.getItemLevel(shopItems[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                bet++;
                                            } else {
                                                betLocked = true;
                                            }
                                        } else {
                                            if (world.getGoldTotal() >= (bet + 1) * itemMenu.getItemLevel(shopItems[cursorPos[1] * 3 + cursorPos[0]])) {
                                                bet++;
                                            } else {
                                                betLocked = true;
                                            }
                                        }
                                        break;
                                    case 1:
                                        // When selling, the quantity is capped at the count
                                        // itemMenu.getItemCount reports for that entry.
                                        if (bet + 1 <= itemMenu.getItemCount(ownedItems[cursorPos[1] * 3 + cursorPos[0]])) {
                                            bet++;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case -2: // Decrease quantity
                    case 98:
                        switch (cursorSection) {
                            case 0:
                                // Quantity never drops below 1.
                                if (bet - 1 > 0) {
                                    bet--;
                                }
                                break;
                        }
                        break;
                }
            }
        } else {
            // Any key clears betLocked and is otherwise consumed; when treasureMenu.isUnlocked(3) holds
            // it also opens treasureMenu screen 1.
            betLocked = false;
            if (treasureMenu.isUnlocked((byte) 3)) {
                treasureMenu.openScreen((byte) 1);
            }
        }
    }

    /**
     * Buys the selected item in the chosen quantity.
     * Updates quest progress and the player's items.
     */
    private void placeBet(int type) {
        // Adds bet to quest progress for the entry bought, before the items are applied.
        quest.addProgress(type == 0 ? shopItems[cursorPos[1] * 3 + cursorPos[0]] : gearIds[cursorPos[1] * 3 + cursorPos[0]], bet);
        switch (type) {
            case 0:
                // Applying the items also closes the panel, returning input to item selection in
                // mode 2.
                world.applyItemEffect(0, shopItems[cursorPos[1] * 3 + cursorPos[0]], bet);
                quantityOpen = false;
                break;
            case 1:
                world.applyItemEffect(1, gearIds[cursorPos[1] * 3 + cursorPos[0]], bet);
                quantityOpen = false;
                break;
        }

    }

    /**
     * Hands the selected item over to the player's side, depending on the category.
     */
    private void placeSideBet(int box) {
        switch (box) {
            case 0:
                // Category 0 removes bet units of the selected entry from the player.
                world.removeItemEffect(0, ownedItems[cursorPos[1] * 3 + cursorPos[0]], bet);
                quantityOpen = false;
                break;
            case 1:
                // Category 1 passes both the slot index and its entry, and does not use bet.
                world.unequip(cursorPos[1] * 3 + cursorPos[0], ownedCards[cursorPos[1] * 3 + cursorPos[0]]);
                quantityOpen = false;
                break;
        }
    }

    /**
     * Checks whether a cell should be highlighted (blinking)
     * based on the active quest objective.
     */
    private boolean isCellHighlighted(int i, int j) {
        // Highlights only while quest.accepted is set and only in the first half of each six-paint
        // highlightTick cycle, giving a three-on, three-off blink.
        if (!(quest.accepted) || (highlightTick % 6 >= 3)) {
            return false;
        }
        // Only objective kinds 1 and 4 to 7 point at a cell; any other kind highlights nothing.
        switch (quest.objectives[quest.questIndex][0]) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // Targets map to cells in runs of five: 1-5 row 1, 16-20 row 2, 21-25 row 3, 11-15
                // row 4, 26-30 row 5, with column equal to target minus the run start; 18 gives
                // row 2, column 2. Row 0 and targets outside these runs never match.
                switch (quest.objectives[quest.questIndex][1]) {
                    case 1:
                        return i == 1 && j == 0;
                    case 2:
                        return i == 1 && j == 1;
                    case 3:
                        return i == 1 && j == 2;
                    case 4:
                        return i == 1 && j == 3;
                    case 5:
                        return i == 1 && j == 4;
                    case 11:
                        return i == 4 && j == 0;
                    case 12:
                        return i == 4 && j == 1;
                    case 13:
                        return i == 4 && j == 2;
                    case 14:
                        return i == 4 && j == 3;
                    case 15:
                        return i == 4 && j == 4;
                    case 16:
                        return i == 2 && j == 0;
                    case 17:
                        return i == 2 && j == 1;
                    case 18:
                        return i == 2 && j == 2;
                    case 19:
                        return i == 2 && j == 3;
                    case 20:
                        return i == 2 && j == 4;
                    case 21:
                        return i == 3 && j == 0;
                    case 22:
                        return i == 3 && j == 1;
                    case 23:
                        return i == 3 && j == 2;
                    case 24:
                        return i == 3 && j == 3;
                    case 25:
                        return i == 3 && j == 4;
                    case 26:
                        return i == 5 && j == 0;
                    case 27:
                        return i == 5 && j == 1;
                    case 28:
                        return i == 5 && j == 2;
                    case 29:
                        return i == 5 && j == 3;
                    case 30:
                        return i == 5 && j == 4;
                }
                return false;
        }
        return false;
    }

    /**
     * Draws the entire board view: frame, cells, cursor, and quest highlights.
     */
    private void drawBoard(Graphics g) {
        // Background and frame go straight to the screen; everything else is built in backBuffer
        // and copied last.
        Achievements.drawImage(g, background, 0, 0);
        drawRoundedFrame(g, 111, 11, 185, 217, true, 16314584);
        Graphics g2 = backBuffer.getGraphics();
        g2.setFont(GameView.font);
        // shopImage fills the buffer first, which also covers the previous paint's cursor and
        // arrows.
        Achievements.drawImage(g2, shopImage, 0, 0);
        for (int i = 0; i < unlocked.length; ++i) {
            for (int j = 0; j < unlocked[i].length; ++j) {
                // The last cell of each row gets the larger 11 x 11 chip, centred by -5; other
                // cells get a 9 x 9 chip, centred by -4. Row 0 has one cell, so it always counts
                // as last.
                if (j == unlocked[i].length - 1) {
                    if (!unlocked[i][j]) {
                        Achievements.drawImageRegion(g2, chipImage, cellPositions[i][j][0] - 5, cellPositions[i][j][1] - 5, 17, 0, 11, 11);
                    }
                    // When quest.completed is set, the blinking highlight is drawn on cell [0][0]
                    // instead of the objective cell.
                    if (isCellHighlighted(i, j)) {
                        if (!(quest.completed)) {
                            Achievements.drawImage(g2, highlightImage, cellPositions[i][j][0] - highlightImage.getWidth() / 2, cellPositions[i][j][1] - highlightImage.getHeight() / 2);
                        } else {
                            Achievements.drawImage(g2, highlightImage, cellPositions[0][0][0] - highlightImage.getWidth() / 2, cellPositions[0][0][1] - highlightImage.getHeight() / 2);
                        }
                    }
                } else {
                    if (!unlocked[i][j]) {
                        Achievements.drawImageRegion(g2, chipImage, cellPositions[i][j][0] - 4, cellPositions[i][j][1] - 4, 28, 0, 9, 9);
                    }
                    if (isCellHighlighted(i, j)) {
                        if (!(quest.completed)) {
                            Achievements.drawImage(g2, highlightImage, cellPositions[i][j][0] - highlightImage.getWidth() / 2, cellPositions[i][j][1] - highlightImage.getHeight() / 2);
                        } else {
                            Achievements.drawImage(g2, highlightImage, cellPositions[0][0][0] - highlightImage.getWidth() / 2, cellPositions[0][0][1] - highlightImage.getHeight() / 2);
                        }
                    }
                }
            }
            // The cursor chip is 17 x 17, centred by -8; it is drawn after each row's cells, so
            // after the last row it sits on top of the whole grid.
            Achievements.drawImageRegion(g2, chipImage, cellPositions[mapRow][mapColumn][0] - 8, cellPositions[mapRow][mapColumn][1] - 8, 0, 0, 17, 17);
        }
        // One step per paint drives the quest highlight blink in isCellHighlighted.
        ++highlightTick;
        /* Arrow direction marker. */
        switch (cellArrows[mapRow][mapColumn]) {
            case 1: // DOWN
                drawArrow(g2, (byte) 1, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] + 16);
                break;
            case 3: // RIGHT
                drawArrow(g2, (byte) 3, cellPositions[mapRow][mapColumn][0] + 16, cellPositions[mapRow][mapColumn][1]);
                break;
            case 4: // UP - DOWN
                drawArrow(g2, (byte) 0, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] - 16);
                drawArrow(g2, (byte) 1, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] + 16);
                break;
            case 5: // UP - LEFT
                drawArrow(g2, (byte) 0, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] - 16);
                drawArrow(g2, (byte) 2, cellPositions[mapRow][mapColumn][0] - 16, cellPositions[mapRow][mapColumn][1]);
                break;
            case 6: // LEFT - RIGHT
                drawArrow(g2, (byte) 2, cellPositions[mapRow][mapColumn][0] - 16, cellPositions[mapRow][mapColumn][1]);
                drawArrow(g2, (byte) 3, cellPositions[mapRow][mapColumn][0] + 16, cellPositions[mapRow][mapColumn][1]);
                break;
            case 7: // DOWN - RIGHT
                drawArrow(g2, (byte) 1, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] + 16);
                drawArrow(g2, (byte) 3, cellPositions[mapRow][mapColumn][0] + 16, cellPositions[mapRow][mapColumn][1]);
                break;
            case 8: // LEFT - DOWN
                drawArrow(g2, (byte) 2, cellPositions[mapRow][mapColumn][0] - 16, cellPositions[mapRow][mapColumn][1]);
                drawArrow(g2, (byte) 1, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] + 16);
                break;
            case 9: // UP - LEFT - RIGHT
                drawArrow(g2, (byte) 0, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] - 16);
                drawArrow(g2, (byte) 2, cellPositions[mapRow][mapColumn][0] - 16, cellPositions[mapRow][mapColumn][1]);
                drawArrow(g2, (byte) 3, cellPositions[mapRow][mapColumn][0] + 16, cellPositions[mapRow][mapColumn][1]);
                break;
            case 10: // UP - RIGHT
                drawArrow(g2, (byte) 0, cellPositions[mapRow][mapColumn][0], cellPositions[mapRow][mapColumn][1] - 16);
                drawArrow(g2, (byte) 3, cellPositions[mapRow][mapColumn][0] + 16, cellPositions[mapRow][mapColumn][1]);
        }
        // One step per paint drives the bobbing in drawArrow.
        ++frameCounter;
        // Both 37 x 19 regions sit at the bottom corners: 139 + 37 = 176 meets the right edge and
        // 189 + 19 = 208 meets the bottom of the buffer.
        Achievements.drawImageRegion(g2, hudImage, 0, 189, 0, 0, 37, 19);
        Achievements.drawImageRegion(g2, hudImage, 139, 189, 37, 0, 37, 19);
        Achievements.drawImage(g, backBuffer, 115, 15);
    }

    /**
     * Draws a bobbing arrow pointing up (0), down (1), left (2) or right (3).
     */
    private void drawArrow(Graphics gg, byte index, int xx, int yy) {
        // frameCounter % 4 of 0 or 1 gives a 3 px offset and 2 or 3 gives none, so each arrow
        // moves out for two paints and back for two.
        int time = 0;
        switch (frameCounter % 4) {
            case 0:
            case 1:
                time = 3;
                break;

            default:
                time = 0;
                break;
        }
        // Each arrow is centred by subtracting about half its region size and pushed by time in
        // the direction it points; only the up arrow is drawn without a transform.
        switch (index) {

            case 0:
                Achievements.drawImageRegion(gg, chipImage, xx - 4, yy - 3 - time, 29, 10, 8, 7);
                break;
            case 1:
                Achievements.drawImageRegionTransformed(gg, chipImage, xx - 4, yy - 3 + time, 0, 0, 8, 7, (byte) 2);
                break;
            case 2:
                Achievements.drawImageRegionTransformed(gg, chipImage, xx - 3 - time, yy - 4, 10, 0, 7, 8, (byte) 3);
                break;
            case 3:
                Achievements.drawImageRegionTransformed(gg, chipImage, xx - 3 + time, yy - 4, 0, 29, 7, 8, (byte) 1);
                break;
        }
    }

/*
 * Paints a five-tab character screen into an off-screen 176x208 buffer and then copies that buffer
 * onto the device Graphics at (115, 15). drawScreen first lays the background and an outer frame
 * on the target. It then clears the buffer, draws the tabs and the body frame, and branches on
 * count to fill the body with player stats, a skill grid with a selection cursor, two panels drawn
 * by other methods, or a text board. Numbers come from the GameWorld in world, and skill state
 * comes from skillLevels and skillTable, indexed by cursorX and cursorY. Painting also steps
 * cursorFrameIndex, cursorFrameTick and coinFrame, so every call advances those small animations.
 */

    /**
     * Writes to g twice: the background and outer frame first, the finished buffer last, so the
     * buffer covers the inside of that frame. The frame at (111, 11), 185x217, around the buffer
     * at (115, 15), 176x208, leaves a border of 4 pixels on the top and left and 5 on the right
     * and bottom.
     */
    private void drawScreen(final Graphics g) {
        Achievements.drawImage(g, background, 0, 0);
        drawRoundedFrame(g, 111, 11, 185, 217, true, 0xF8F0D8);
        // A fresh Graphics is taken from backBuffer on every call and given GameView.font, so text
        // in every panel uses that font.
        Graphics buffer = backBuffer.getGraphics();
        buffer.setFont(GameView.font);
        // Clears the buffer to the base color first, so nothing from the previously shown tab
        // remains.
        Achievements.fillRect(buffer, 0, 0, GameView.designWidth, GameView.designHeight, 0x402818);
        // Unselected tabs are drawn before the body frame and the selected tab after it, so only
        // the selected tab overlaps the frame edge. Tabs sit 35 pixels apart. Each label is a
        // 25x13 region at source x tab*25 of dialogTopImage, using source row 13 for unselected
        // tabs and row 0 for the selected one.
        for (int tab = 0; tab < 5; tab++) {
            if (menuTab != tab) {
                Achievements.drawImage(buffer, tabNormal, 1 + tab * 35, 1);
                Achievements.drawImageRegion(buffer, dialogTopImage, 7 + tab * 35, 5, tab * 25, 13, 25, 13);
            }
        }
        drawRoundedFrame(buffer, 1, 15, 176, 192, true, 0xF8F0D8);
        for (int tab = 0; tab < 5; tab++) {
            if (menuTab == tab) {
                Achievements.drawImage(buffer, tabSelected, 1 + tab * 35, 1);
                if (menuDepth == 0) {
                    // Centers the arrow on a point 14 pixels right of the label start, at y 14.
                    // For tab 2 that point is x 7 + 70 + 14 = 91.
                    Achievements.drawImage(buffer, arrowImage3, 7 + tab * 35 + 12 + 2 - arrowImage3.getWidth() / 2, 14 - arrowImage3.getHeight() / 2);
                }
                Achievements.drawImageRegion(buffer, dialogTopImage, 7 + tab * 35, 5, tab * 25, 0, 25, 13);
            }
        }
        switch (menuTab) {
            case 0: {
                Graphics gfx4 = buffer;
                GameScreen gs = this;
                // Stats tab: two frames across the top, one large lower frame, row labels, the
                // hero head, and values read from player.
                gs.drawRoundedFrame(gfx4, 6, 20, 63, 65, true, 0xF8F0D8);
                gs.drawRoundedFrame(gfx4, 71, 20, 98, 65, true, 0xF8F0D8);
                gs.drawRoundedFrame(gfx4, 6, 87, 163, 114, true, 0xF8F0D8);
                // Top labels are consecutive 47x11 slices of creditsImage, at source rows 0 to 44
                // in steps of 11, drawn 11 pixels apart.
                Achievements.drawImageRegion(gfx4, gs.creditsImage, 76, 24, 0, 0, 47, 11);
                Achievements.drawImageRegion(gfx4, gs.creditsImage, 76, 35, 0, 11, 47, 11);
                Achievements.drawImageRegion(gfx4, gs.creditsImage, 76, 46, 0, 22, 47, 11);
                Achievements.drawImageRegion(gfx4, gs.creditsImage, 76, 57, 0, 33, 47, 11);
                Achievements.drawImageRegion(gfx4, gs.creditsImage, 76, 68, 0, 44, 47, 11);
                // Five lower labels, 14 pixels apart on screen, continue in creditsImage from
                // source row 55, right after the five slices above.
                for (int row = 0; row < 5; row++) {
                    Achievements.drawImageRegion(gfx4, gs.creditsImage, 15, 100 + row * 14, 0, 55 + row * 11, 47, 11);
                }
                // Subtracting the head's height puts its bottom edge at y 81, inside the left
                // frame, which ends at 20 + 65 = 85.
                Achievements.drawImage(gfx4, gs.heroHead2, 9, 81 - gs.heroHead2.getHeight());
                // digitImage is treated as a strip of 15 equal glyphs, so a glyph is width / 15
                // wide. A 150-pixel strip gives 10-pixel glyphs.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getLevel(), 132, 24, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 1);
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getHp(), 131, 35, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                // Glyph index 10 of the strip is drawn between the two numbers of this pair. With
                // 10-pixel glyphs its source x is 100.
                Achievements.drawImageRegion(gfx4, gs.digitImage, 132, 35, gs.digitImage.getWidth() / (3 * 5) * 10, 0, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight());
                // The right-hand number is the sum of two getters, drawn from x 140 after the
                // separator glyph at 132.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getMaxHp() + gs.world.getAttackBonus(), 140, 35, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 0);
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getMp(), 131, 46, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                Achievements.drawImageRegion(gfx4, gs.digitImage, 132, 46, gs.digitImage.getWidth() / (3 * 5) * 10, 0, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight());
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getMaxMp() + gs.world.getBonusMaxMp(), 140, 46, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 0);
                // Shows one number, the sum of getXp() and totalExpNeeded().
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getXp() + gs.world.getTotalXp(), 132, 57, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 1);
                // currencyIcon is treated as a strip of 10 glyphs, not 15, so its glyph width is
                // width / 10.
                Achievements.drawNumber(gfx4, gs.currencyIcon, gs.world.getGoldTotal(), 132, 68, gs.currencyIcon.getWidth() / (2 * 5), gs.currencyIcon.getHeight(), 0, false, 1);
                // Five stat rows, 14 pixels apart from y 100. Each prints a value. Only when the
                // paired getter is nonzero does it also draw an icon frame at the same spot and a
                // skill image one glyph plus one pixel to the right.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getBaseAttack(), 80, 100, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.world.getBonusAttack() != 0) {
                    gs.drawIconFrame(gfx4, gs.world.getBonusAttack(), 80, 100);
                    gs.drawSkillImage(gfx4, gs.world.getBonusAttack(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 100);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getBaseDefense(), 80, 114, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.world.getBonusDefense() != 0) {
                    gs.drawIconFrame(gfx4, gs.world.getBonusDefense(), 80, 114);
                    gs.drawSkillImage(gfx4, gs.world.getBonusDefense(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 114);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getBaseCritical(), 80, 128, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.world.getBonusCritical() != 0) {
                    gs.drawIconFrame(gfx4, gs.world.getBonusCritical(), 80, 128);
                    gs.drawSkillImage(gfx4, gs.world.getBonusCritical(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 128);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getBaseEvasion(), 80, 142, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.world.getBonusEvasion() != 0) {
                    gs.drawIconFrame(gfx4, gs.world.getBonusEvasion(), 80, 142);
                    gs.drawSkillImage(gfx4, gs.world.getBonusEvasion(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 142);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.world.getBaseLuck(), 80, 156, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.world.getBonusLuck() != 0) {
                    gs.drawIconFrame(gfx4, gs.world.getBonusLuck(), 80, 156);
                    gs.drawSkillImage(gfx4, gs.world.getBonusLuck(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 156);
                }
                // The left 49x14 region of exitImage is always drawn. The 25x14 region under it at
                // y 135 is taken from source x 49, 74 or 99, depending on difficulty.
                Achievements.drawImageRegion(gfx4, gs.exitImage, 111, 110, 0, 0, 49, 14);
                switch (difficulty) {
                    case 0: {
                        Achievements.drawImageRegion(gfx4, gs.exitImage, 123, 110 + 25, 49, 0, 25, 14);
                    }
                    break;
                    case 1: {
                        Achievements.drawImageRegion(gfx4, gs.exitImage, 123, 110 + 25, 49 + 25, 0, 25, 14);
                    }
                    break;
                    case 2: {
                        Achievements.drawImageRegion(gfx4, gs.exitImage, 123, 110 + 25, 49 + 50, 0, 25, 14);
                    }
                    break;
                }
                gs.drawSlots(gfx4, 3, 177, false, false);
            }
            break;
            case 1: {
                Graphics gfx = buffer;
                GameScreen screen = this;
                // Skill tab. The outer frame, the small frame holding jmSkillText and the mana
                // number are drawn first, and the grid is drawn on top of them.
                drawRoundedFrame(gfx, 8, 37, 159, 113, true, 0xF8F0D8);
                screen.drawRoundedFrame(gfx, 99, 129, 68, 21, true, 0xF8F0D8);
                Achievements.drawImage(gfx, screen.jmSkillText, 105, 133);
                Achievements.drawNumber(gfx, screen.digitImage, screen.world.getSkillPoints(), 162, 136, screen.digitImage.getWidth() / (3 * 5), screen.digitImage.getHeight(), 0, false, 2);
                drawBorderedPanel(gfx, 25, 157, 142, 40, 0x7F, 0);
                Achievements.drawImage(gfx, screen.frameImage, 8, 155);
                // Six 4-pixel vertical bars are drawn before the icons, so the slot icons and
                // frames overlap them. Their heights differ: 40, 39 or 20.
                Achievements.fillRect(gfx, 25, 67, 4, 40, 0x782810);
                Achievements.fillRect(gfx, 49, 67, 4, 40, 0x782810);
                Achievements.fillRect(gfx, 73, 67, 4, 40, 0x782810);
                Achievements.fillRect(gfx, 97, 67, 4, 39, 0x782810);
                Achievements.fillRect(gfx, 121, 67, 4, 20, 0x782810);
                Achievements.fillRect(gfx, 145, 67, 4, 39, 0x782810);
                // Columns of skillLevels may differ in length, and the inner loop follows each
                // column's own length.
                for (int col = 0; col < screen.skillLevels.length; col++) {
                    for (int row = 0; row < screen.skillLevels[col].length; row++) {
                        // Slots are 20 pixels wide, with 4-pixel gaps across and 6-pixel gaps
                        // down. For col 1, row 4: row > 2, so slotX = 15 + 24 * (3 + 1) = 111 and
                        // slotY = 26 * (4 - 3) = 26, and the slot is drawn at y 26 + 45 = 71.
                        int slotX = 15 + col * (20 + 4);
                        int slotY;
                        // rows past the third wrap into a second block of columns
                        if (row > 2) {
                            slotX = 15 + (20 + 4) * (3 + col);
                            slotY = 26 * (row - 3);
                        } else {
                            slotY = row * (20 + 6);
                        }
                        // The tile source is (col * 20, row * 20) in either image, so both images
                        // lay out icons in the same grid as skillLevels.
                        if (screen.skillLevels[col][row][0] == 0) {
                            Achievements.drawImageRegion(gfx, screen.gaugeFillImage, slotX + 2, slotY + 45 + 2, 0 + col * 20, 0 + row * 20, 20, 20);
                        } else {
                            Achievements.drawImageRegion(gfx, screen.gaugeImage, slotX + 2, slotY + 45 + 2, 0 + col * 20, 0 + row * 20, 20, 20);
                        }
                        Achievements.drawImage(gfx, screen.slotFrame, slotX, slotY + 45);
                    }
                }
                // Everything in this block indexes skillLevels, skillTable, barFrames and cells
                // with cursorX and cursorY as they stand, so the cursor must already point at an
                // existing skill.
                if (screen.menuDepth != 0) {
                    Achievements.drawImageRegion(gfx, screen.dialogBottomImage, 12, 133 + 31, screen.barFrames[screen.cursorX][screen.cursorY][2] * 13, 0, 13, 11 * 2 + 3);
                    // The 32x32 cursor frame is centered on a 20-pixel slot, hence +12 - 16. For
                    // cursor (1, 1): x = 15 + 24 + 12 - 16 = 35 and y = 45 + 26 + 12 - 16 = 67.
                    // Rows above 2 use the same % 3 folding as the grid.
                    if (screen.cursorY <= 2) {
                        Achievements.drawImageRegion(gfx, screen.cursorFrame, 15 + 24 * screen.cursorX + 12 - 16, 45 + 26 * screen.cursorY + 12 - 16, 0 + (4 * 8 * screen.cursorFrameIndex), 0, 32, 32);
                    } else {
                        Achievements.drawImageRegion(gfx, screen.cursorFrame, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16, 45 + 26 * (screen.cursorY % 3) + 12 - 16, 0 + (4 * 8 * screen.cursorFrameIndex), 0, 32, 32);
                    }
                    // outline color of the selected skill depends on its level and requirements
                    if (screen.world.getSkillPoints() > 0) {
                        if (screen.skillLevels[screen.cursorX][screen.cursorY][0] == 0) {
                            if (screen.world.getLevel() >= screen.skillTable[screen.cursorX][screen.cursorY][0] && screen.world.getGoldTotal() >= screen.skillTable[screen.cursorX][screen.cursorY][2]) {
                                if (screen.skillTable[screen.cursorX][screen.cursorY][1] == -1) {
                                    if (screen.skillLevels[screen.cursorX][screen.cursorY][0] == 0) {
                                        if (screen.cursorY <= 2) {
                                            drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0x00FF00);
                                        } else {
                                            drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0x00FF00);
                                        }
                                    } else if (screen.cursorY <= 2) {
                                        drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFFFF00);
                                    } else {
                                        drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFFFF00);
                                    }
                                } else if (screen.skillLevels[screen.cursorX][screen.skillTable[screen.cursorX][screen.cursorY][1]][0] > 0) {
                                    if (screen.skillLevels[screen.cursorX][screen.cursorY][0] == 0) {
                                        if (screen.cursorY <= 2) {
                                            drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0x00FF00);
                                        } else {
                                            drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0x00FF00);
                                        }
                                    } else if (screen.cursorY <= 2) {
                                        drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFFFF00);
                                    } else {
                                        drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFFFF00);
                                    }
                                } else if (screen.cursorY <= 2) {
                                    drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFF0000);
                                } else {
                                    drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFF0000);
                                }
                            } else if (screen.cursorY <= 2) {
                                drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFF0000);
                            } else {
                                drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFF0000);
                            }
                        } else if (screen.skillLevels[screen.cursorX][screen.cursorY][0] < screen.skillTable[screen.cursorX][screen.cursorY][3]) {
                            if (screen.cursorY <= 2) {
                                drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFFFF00);
                            } else {
                                drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFFFF00);
                            }
                        } else if (screen.cursorY <= 2) {
                            drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFF00FF);
                        } else {
                            drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFF00FF);
                        }
                    } else if (screen.skillLevels[screen.cursorX][screen.cursorY][0] < screen.skillTable[screen.cursorX][screen.cursorY][3]) {
                        if (screen.skillLevels[screen.cursorX][screen.cursorY][0] == 0) {
                            if (screen.cursorY <= 2) {
                                drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFF0000);
                            } else {
                                drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFF0000);
                            }
                        } else if (screen.cursorY <= 2) {
                            drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFFFF00);
                        } else {
                            drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFFFF00);
                        }
                    } else if (screen.cursorY <= 2) {
                        drawGlowFrame(gfx, 15 + 24 * screen.cursorX + 12 - 16 + 5, 45 + 26 * screen.cursorY + 12 - 16 + 5, 22, 22, 0xFF00FF);
                    } else {
                        drawGlowFrame(gfx, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16 + 5, 45 + 26 * (screen.cursorY % 3) + 12 - 16 + 5, 22, 22, 0xFF00FF);
                    }
                    // Counts paints for the cursor blink. After three paints cursorFrameIndex flips,
                    // moving the cursorFrame source x between 0 and 32.
                    screen.cursorFrameTick++;
                    if (screen.cursorFrameTick > 2) {
                        if (screen.cursorFrameIndex == 0) {
                            screen.cursorFrameIndex = 1;
                        } else {
                            screen.cursorFrameIndex = 0;
                        }
                        screen.cursorFrameTick = 0;
                    }
                    screen.cells[screen.cursorX][screen.cursorY].paint(gfx);
                    // animImage holds four equal frames side by side, and coinFrame picks the
                    // source x. A 64-pixel strip gives 16-pixel frames, and frame 2 starts at 32.
                    Achievements.drawImageRegion(gfx, screen.animImage, 25 + 123, 21, 0 + (screen.coinFrame * screen.animImage.getWidth() / 4), 0, screen.animImage.getWidth() / 4, screen.animImage.getHeight());
                    // Plays the four frames once per gold change: 0, 1, 2, 3. On the next paint 3
                    // + 1 is not below 4, so the index resets to 0 and goldChanged is cleared,
                    // which stops the animation until the flag is set again.
                    if (screen.world.goldChanged) {
                        if (screen.coinFrame + 1 < 4) {
                            screen.coinFrame++;
                        } else {
                            screen.coinFrame = 0;
                            screen.world.goldChanged = false;
                        }
                    }
                    Achievements.drawNumber(gfx, screen.currencyIcon, screen.world.getGoldTotal(), 123 + 23, 23, screen.currencyIcon.getWidth() / (2 * 5), screen.currencyIcon.getHeight(), 0, false, 2);
                    // The detail view draws across the whole buffer through a second Graphics on
                    // backBuffer, covering the grid painted above.
                    if (screen.skillDetailOpen) {
                        Graphics g2 = gfx;
                        GameScreen gs = screen;
                        Graphics bufferGc = screen.backBuffer.getGraphics();
                        bufferGc.setFont(GameView.font);
                        gs.drawRoundedFrame(bufferGc, 0, 0, 176, 34, true, 0xF8F0D8);
                        // Draws the selected skill's icon from gaugeImage at (20 * cursorX, 20 *
                        // cursorY), the same tile grid the slots use.
                        Achievements.drawImageRegion(bufferGc, gs.gaugeImage, 7, 7, 0 + (20 * gs.cursorX), 0 + (20 * gs.cursorY), 20, 20);
                        Achievements.drawImage(bufferGc, gs.slotFrame, 5, 5);
                        String text = "";
                        // Picks the name by column, then by row. Column 1 has rows 0 to 4, columns
                        // 0 and 2 have rows 0 to 5, and any other pair keeps the empty string.
                        switch (gs.cursorX) {
                            case 0: {
                                switch (gs.cursorY) {
                                    case 0: {
                                        text = "Ti\u1ec1m Long";
                                    }
                                    break;
                                    case 1: {
                                        text = "H\u1eafc Long";
                                    }
                                    break;
                                    case 2: {
                                        text = "Xu\u1ea5t V\u00e2n";
                                    }
                                    break;
                                    case 3: {
                                        text = "V\u00e2n Tr\u00ec";
                                    }
                                    break;
                                    case 4: {
                                        text = "S\u1ea5m Kh\u00f4ng";
                                    }
                                    break;
                                    case 5: {
                                        text = "C\u01b0u Truy\u1ec1n";
                                    }
                                    break;
                                }
                            }
                            break;
                            case 1: {
                                switch (gs.cursorY) {
                                    case 0: {
                                        text = "Truy Phong";
                                    }
                                    break;
                                    case 1: {
                                        text = "Phong N\u1ed9";
                                    }
                                    break;
                                    case 2: {
                                        text = "L\u01b0u Ph\u00e1p";
                                    }
                                    break;
                                    case 3: {
                                        text = "B\u1ea5t l\u00e3o \u0111\u01a1n";
                                    }
                                    break;
                                    case 4: {
                                        text = "H\u1eadu Phong";
                                    }
                                    break;
                                }
                            }
                            break;
                            case 2: {
                                switch (gs.cursorY) {
                                    case 0: {
                                        text = "Uy\u1ec3n Long";
                                    }
                                    break;
                                    case 1: {
                                        text = "Long Th\u1ea7n";
                                    }
                                    break;
                                    case 2: {
                                        text = "Th\u1ee5c Phong";
                                    }
                                    break;
                                    case 3: {
                                        text = "\u0110\u1ed9ng \u0110\u1ecba";
                                    }
                                    break;
                                    case 4: {
                                        text = "C\u00f4ng Ph\u00e1p";
                                    }
                                    break;
                                    case 5: {
                                        text = "H\u1ed3i Thi\u00ean";
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // Level color checks are ordered. A level equal to table[3] gets 0xFF9000
                        // first; then 0 is white, 1 to 3 green, 4 to 6 blue and 7 to 9 purple. A
                        // level above 9 but below the maximum keeps white. Level 5 of 10 gives
                        // 0x0000FF.
                        int color = 0xffffff;
                        if (gs.skillLevels[gs.cursorX][gs.cursorY][0] == gs.skillTable[gs.cursorX][gs.cursorY][3]) {
                            color = 0xFF9000;
                        } else if (gs.skillLevels[gs.cursorX][gs.cursorY][0] == 0) {
                            color = 0xffffff;
                        } else if (gs.skillLevels[gs.cursorX][gs.cursorY][0] <= 3) {
                            color = 0x00FF00;
                        } else if (gs.skillLevels[gs.cursorX][gs.cursorY][0] <= 6) {
                            color = 0x0000FF;
                        } else if (gs.skillLevels[gs.cursorX][gs.cursorY][0] <= 9) {
                            color = 0xDD00FF;
                        }
                        Achievements.drawOutlinedText(bufferGc, text, 7 + 28, 17 - GameView.fontHeight / 2, 0xFF0000, 0, 0);
                        // The text ends with current level, "/", then table[3], and is anchored by
                        // its right edge at x 168 with TOP | RIGHT.
                        Achievements.drawOutlinedText(bufferGc, "\u0110\u1eb3ng c\u1ea5p:" + gs.skillLevels[gs.cursorX][gs.cursorY][0] + "/" + gs.skillTable[gs.cursorX][gs.cursorY][3], 7 + 161, 17 - GameView.fontHeight / 2, color, 0, Graphics.TOP | Graphics.RIGHT);
                        // The three stacked frames, 34, 148 and 26 pixels tall, together fill the
                        // buffer's 208-pixel height.
                        gs.drawRoundedFrame(bufferGc, 0, 34, 176, 148, true, 0xF8F0D8);
                        gs.skillDetailText.paint(bufferGc);
                        gs.drawRoundedFrame(bufferGc, 0, 182, 176, 26, true, 0xF8F0D8);
                        // Two 14x15 regions of one image, the left half at x 4 and the right half
                        // at x 158, both bottom-aligned 5 pixels above the buffer's lower edge.
                        Achievements.drawImageRegion(bufferGc, gs.arrowImage, 4, 208 - gs.arrowImage.getHeight() - 5, 0, 0, 14, 15);
                        Achievements.drawImageRegion(bufferGc, gs.arrowImage, 158, 208 - gs.arrowImage.getHeight() - 5, 14, 0, 14, 15);
                        Achievements.drawImage(g2, gs.backBuffer, 0, 0);
                    }
                }
                // This message box is drawn after the grid and any detail view, so it sits on top
                // of both.
                if (screen.upgradeRefused) {
                    String boundaryText = "";
                    switch (screen.refusalReason) {
                        case 0: {
                            boundaryText = "Ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c \u0111i\u1ec1u ki\u1ec7n";
                        }
                        break;
                        case 1: {
                            boundaryText = "\u0110i\u1ec3m k\u1ef9 n\u0103ng kh\u00f4ng \u0111\u1ee7";
                        }
                        break;
                        case 2: {
                            boundaryText = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n";
                        }
                        break;
                        case 3: {
                            boundaryText = "C\u1ea7n k\u1ef9 n\u0103ng d\u1ef1 b\u1ecb";
                        }
                        break;
                        case 4: {
                            boundaryText = "C\u1ea5p \u0111\u00e3 \u0111\u1ea7y";
                        }
                        break;
                    }
                    // The box is the text width plus 20 and the font height plus 20, centered on x
                    // 88, the middle of the 176-pixel buffer. A 60-pixel text gives a box starting
                    // at x 48, 80 pixels wide.
                    screen.drawRoundedFrame(gfx, 88 - GameView.font.stringWidth(boundaryText) / 2 - 10, 72 + 32 - GameView.fontHeight / 2 - 10, GameView.font.stringWidth(boundaryText) + 20, GameView.fontHeight + 20, true, 0xF8F0D8);
                    Achievements.drawText(gfx, boundaryText, 88, 72 + 32 - GameView.fontHeight / 2, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
            case 2:
                // The upgrade and element tabs are drawn by their own methods into the same
                // buffer.
                paintUpgradePanel(buffer);
                break;
            case 3:
                paintElementSelect(buffer);
                break;
            case 4: {
                Graphics gfx = buffer;
                // Text-board tab: a bordered panel, then quest draws its own text inside it.
                drawBorderedPanel(gfx, 10, 25, 153, 174, 0x7F, 0x32241B);
                quest.paintText(gfx);
            }
            break;
        }
        // The final copy of the buffer onto g. The same offset (115, 15) places it inside the
        // outer frame drawn at the start.
        Achievements.drawImage(g, backBuffer, 35 + 80, 5 + 10);
    }

/*
 * Builds the text and numbers for a skill upgrade screen in which a cursor, cursorX and cursorY,
 * picks one skill. The skill's current level is kept in skillLevels and its tuning numbers in
 * skillTable. describeSkill reads values from the GameWorld in world to write the lines for the
 * current or the next level. getUpgradeValue and getUpgradeCost work out numbers from the two
 * tables for the same cell. The drawing helpers cut regions out of digitImage, or pass numbers to
 * Achievements with an image chosen by the sign of the value. Every method that reads the
 * selection indexes by cursorX then cursorY, so both must point at an existing cell before any of
 * them is called.
 */

    /**
     * Only the sign of frame matters here: a frame of 0 or more draws the region at source x 117,
     * and a negative one draws the region at 126. Both are drawn at horizontal position 80 and the
     * given y.
     */
    private void drawIconFrame(Graphics g, int frame, int x, int y)
    {
        if (frame >= 0)
        {
            Achievements.drawImageRegion(g, digitImage, 80, y, 117, 0, 9, 10);
        }
        else
        {
            Achievements.drawImageRegion(g, digitImage, 80, y, 126, 0, 9, 10);
        }
    }

    /**
     * A value of 0 or more is drawn with aboutImage and a negative one with elseNumberRed. The
     * cell width always comes from aboutImage, so the two strips must share the same cell width or
     * negative numbers will be cut wrongly.
     */
    private void drawSkillImage(Graphics g, int index, int x, int y)
    {
        if (index >= 0)
        {
            Achievements.drawNumber(g, this.aboutImage, index, x, y, this.aboutImage.getWidth() / 10, this.aboutImage.getHeight(), 0, false, 0);
        }
        else
        {
            Achievements.drawNumber(g, this.elseNumberRed, index, x, y, this.aboutImage.getWidth() / 10, this.elseNumberRed.getHeight(), 0, false, 0);
        }
    }

    // Description lines of the selected skill; level 0 describes the current level, 1 the next one
    private String[] describeSkill(int level)
    {
        // Stays null when no case matches: an unknown column or row, or a level other than 0 or 1
        // in the rows that depend on level.
        String description[] = null ;
        switch (cursorX)
        {
            case 0:
                switch (cursorY)
                {
                    case 0:
                        // Rows 0 and 2 only unlock a skill, so they ignore level and return the
                        // same text for the current and the next level.
                        description = new String[1] ;

                        description[0] = "Có thể sử dụng kỹ năng: Tiềm Long" ;
                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + world.getSkillADamage(0) + "%" ;
                                // The current-level cost comes from getBaseCost; the next-level
                                // line below adds a flat 15.
                                description[1] = "Khí lực tiêu hao：" + world.getSkillACost() ;
                                break ;

                            case 1:
                                description = new String[2] ;

                                description[0] = "Lực tấn công：" + world.getSkillADamage(1) + "%" ;

                                // The preview cost is the current cost plus 15; for example, a
                                // base cost of 30 shows 45.
                                description[1] = "Khí lực tiêu hao：" + (world.getSkillACost() + 15) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng “Xuất Vân”, lực tấn công Tiềm Long 33%" ;
                        description[1] = "Khí lực tiêu hao: tiêu hao 3 lần khí lực Tiềm Long" ;
                        break ;

                    case 3:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                // Rows 3 to 5 pass level straight through to the player getter, so
                                // the 0 or 1 choice is made by GameWorld and not here.
                                description[0] = "Lực tấn công gia tăng：" + world.getAttackBonus(0) ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = "Lực tấn công gia tăng：" + world.getAttackBonus(1) ;
                                break ;
                        }
                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                description[0] = "Tỉ lệ nhảy damage tăng：" + world.getCriticalBonus(0) ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = "Tỉ lệ nhảy damage tăng：" + world.getCriticalBonus(1) ;
                                break ;
                        }
                        break ;

                    case 5:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;

                                // No spaces are added around the number, so the text runs straight
                                // into the value.
                                description[0] = new StringBuffer("Mỗi").append(world.getComboDivisor(0)).append("lần gia tăng lực tấn công liên tiếp là 1 điểm").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;

                                description[0] = new StringBuffer("Mỗi").append(world.getComboDivisor(1)).append("lần gia tăng lực tấn công liên tiếp là 1 điểm").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;         
                
            case 1:
                switch (cursorY)
                {
                    case 0:
                        description = new String[1] ;

                        description[0] = "Có thể sử dụng kỹ năng: “Truy Phong”" ;
                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + world.getSkillCDamage(0) + "%" ;
                                // Column 1 draws its cost from getRefillCost, and the next-level
                                // line below adds only 5, not the 15 used by columns 0 and 2.
                                description[1] = "Khí lực tiêu hao：" + world.getSkillCGroundCost() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + world.getSkillCDamage(1) + "%" ;
                                description[1] = "Khí lực tiêu hao：" + (world.getSkillCGroundCost() + 5) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng : Lưu Pháp" ;
                        description[1] = "Lực tấn công cùng Truy Phong, tiêu hao 2 lần khí lực Truy Phong" ;
                        break ;

                    case 3:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                // The percentage shown is twice getLevel((byte) 12); for example,
                                // a value of 3 gives 6%, and the next-level line below adds 1
                                // before doubling, which gives 8%.
                                description[0] = new StringBuffer("Tăng tát cả các kinh nghiệm đạt được").append(getLevel((byte) 12) << 1).append("%").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng tát cả các kinh nghiệm đạt được").append((getLevel((byte) 12) + 1) << 1).append("%").toString() ;
                                break ;
                        }
                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng số lượng tiền đạt được").append(world.getHealRate(0)).append("%").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng số lượng tiền đạt được").append(world.getHealRate(1)).append("%").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;

            case 2:
                switch (cursorY)
                {
                    case 0:
                        description = new String[1] ;

                        // The line ends at the colon with no skill name after it.
                        description[0] = "Có thể sử dụng kỹ năng :" ;

                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + world.getSkillBDamage(0) + "%" ;
                                description[1] = "Khí lực tiêu hao：" + world.getSkillBCost() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + world.getSkillBDamage(1) + "%" ;
                                // Same +15 cost preview as column 0, but based on getSkillCost.
                                description[1] = "Khí lực tiêu hao：" + (world.getSkillBCost() + 15) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng : Lực tấn công 100%" ;
                        description[1] = "Khí lực tiêu hao : Khí lực Uyển Long tiêu hao 3 lần " ;

                        break ;

                    case 3:
                        // A fixed single line that is the same at every level.
                        description = new String[1] ;

                        description[0] = "Tiếp tục nhận 3 lần tự động phản công" ;

                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                // Four lines, one for each stat, each asking the player getter for
                                // the same level index.
                                description = new String[4] ;
                                description[0] = new StringBuffer("Tăng giá trị sinh mệnh：").append(world.getVitalityHpBonus(0)).toString() ;
                                description[1] = new StringBuffer("Tăng giá trị chân khí：").append(world.getVitalityMpBonus(0)).toString() ;
                                description[2] = new StringBuffer("Tăng lực tấn công：").append(world.getVitalityAttackBonus(0)).toString() ;
                                description[3] = new StringBuffer("Tăng lực phòng ngự：").append(world.getVitalityDefenseBonus(0)).toString() ;
                                break ;

                            case 1:
                                description = new String[4] ;
                                description[0] = new StringBuffer("Tăng giá trị sinh mệnh：").append(world.getVitalityHpBonus(1)).toString() ;
                                description[1] = new StringBuffer("Tăng giá trị chân khí：").append(world.getVitalityMpBonus(1)).toString() ;
                                description[2] = new StringBuffer("Tăng lực tấn công：").append(world.getVitalityAttackBonus(1)).toString() ;
                                description[3] = new StringBuffer("Tăng lực phòng ngự：").append(world.getVitalityDefenseBonus(1)).toString() ;
                                break ;
                        }
                        break ;

                    case 5:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                // Two lines for each level, one from getMagicPower and one from
                                // getMagicResist, each with a per-second suffix.
                                description[0] = new StringBuffer("Tăng thời gian hồi sinh:").append(world.getEvasionBonus(0)).append("/giây").toString() ;
                                description[1] = new StringBuffer("Tăng thời gian hồi phục chân khí:").append(world.getLuckBonus(0)).append("/giây").toString() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = new StringBuffer("Tăng thời gian hồi sinh:").append(world.getEvasionBonus(1)).append("/giây").toString() ;
                                description[1] = new StringBuffer("Tăng thời gian hồi phục chân khí:").append(world.getLuckBonus(1)).append("/giây").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;
        }
        return description ;
    }    

    /**
     * Returns the value for the selected skill at its current level: base plus level times
     * increment, read from slots 0 and 4 of skillTable. For example, a base of 10, an increment of
     * 5 and level 2 give 20. Once the level has reached the max in slot 3, it returns 0.
     */
    private int getUpgradeValue()
    {
        // The check uses strict less-than, so a skill at its max level counts as fully upgraded
        // and gives 0 rather than a value past the end.
        if (skillLevels[cursorX][cursorY][0] < skillTable[cursorX][cursorY][3])
        {
            return skillTable[cursorX][cursorY][0]
                    + skillLevels[cursorX][cursorY][0] * skillTable[cursorX][cursorY][4];
        }
        return 0;
    }

    /**
     * Returns the price of the next upgrade of the selected skill, or 0 once the level has reached
     * the max in slot 3. The price rises in a straight line with level: a base cost of 100 (slot
     * 2) costs 100 at level 0, 200 at level 1 and 300 at level 2.
     */
    private int getUpgradeCost()
    {
        if (skillLevels[cursorX][cursorY][0] < skillTable[cursorX][cursorY][3])
        {
            if (skillLevels[cursorX][cursorY][0] == 0)
            {
                return skillTable[cursorX][cursorY][2];
            }
            else
            {
                // The multiplier is the level after the upgrade, so the price is the base cost
                // times the level being bought.
                return skillTable[cursorX][cursorY][2] * (skillLevels[cursorX][cursorY][0] + 1);
            }
        }
        return 0;
    }

    /**
     * Returns a new two-element array holding a and b in that order.
     */
    private static int[] makeIntPair(int a, int b)
    {
        int[] arr = new int[2];

        arr[0] = a;
        arr[1] = b;

        return arr;
    }

    /**
     * Returns a new three-element array holding a, b and c in that order.
     */
    private static int[] makeIntTriple(int a, int b, int c)
    {
        int[] arr = new int[3];

        arr[0] = a;
        arr[1] = b;
        arr[2] = c;

        return arr;
    }

    /**
     * Has five slots, the same width as a skillTable entry, which is read at slots 0 (base value),
     * 2 (base cost), 3 (max level) and 4 (increment).
     */
    private static int[] makeIntQuintuple(int a, int b, int c, int d, int e)
    {
        int[] arr = new int[5];

        arr[0] = a;
        arr[1] = b;
        arr[2] = c;
        arr[3] = d;
        arr[4] = e;

        return arr;
    }

/*
 * Draws a two-tab item upgrade screen, an element selection grid and a modal message box, and
 * handles menu keys, for a 176-pixel-wide layout. paintUpgradePanel chooses between a scrolled
 * 3-column item grid and a single-item detail view based on escapePressed, and reads cursor, tab
 * and focus state held in the public and private fields. Both panel helpers share one frame look:
 * five-pixel corner tiles from boardSelectImage and layered edge lines. fillRectAlpha is the
 * shared translucent fill used by panels and glow frames. handleConfirmKey moves a wrapping index over
 * seven entries and either leaves the screen, opens another screen or shows a message.
 */

    /**
     * When escapePressed is false, draws tabs, the grid of visible rows, highlights, cursor, info
     * panel, badge popup and gold counter; otherwise draws a full-screen detail page for the card
     * under the cursor. In both cases the pending message box is drawn last so it covers
     * everything else.
     */
    private void paintUpgradePanel(Graphics g) {
        int i;
        int j;
        if(!this.escapePressed) {
            // Closed tab images for tabs other than the selected one go first; the selected tab's
            // open image is drawn later so it sits over the frame.
            for(i = 0; i < 2; ++i) {
                if(this.cursorSection != i) {
                    Achievements.drawImage(g, this.chestClosedImage, 10, 38 + i * 38);
                }
            }

            this.drawRoundedFrame(g, 29, 37, 136, 84, true, 16314584);
            this.drawBorderedPanel(g, 11, 123, 154, 78, 127, 3286043);

            // The six cell backgrounds are always drawn, even when the list has fewer items, so
            // empty cells still show a slot.
            for(i = 0; i < 2; ++i) {
                for(j = 0; j < 3; ++j) {
                    Achievements.drawImage(g, this.cellBackground, 35 + j * 37, 43 + 37 * i);
                }
            }

            // Only rows scrollRow and scrollRow + 1 are drawn; subtracting scrollRow maps them to
            // screen rows 0 and 1. With scrollRow 1, list row 2 appears at y 43 + 37 = 80.
            for(i = this.scrollRow; i < this.scrollRow + 2; ++i) {
                for(j = 0; j < this.grid[i].length; ++j) {
                    switch(this.cursorSection) {
                        case 0:
                            // The bound check leaves trailing cells of the last row empty when the
                            // item count is not a multiple of three.
                            if(i * 3 + j < this.ownedItems.length) {
                                this.itemMenu.drawItemIcon(g, this.ownedItems[i * 3 + j], 35 + j * 37 + 17, 43 + 37 * (i - this.scrollRow) + 17, true, false, false);
                                // The three checks are independent, so one item can receive
                                // several glow frames painted over each other.
                                if(this.leftQuickItem == this.ownedItems[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, 16711680);
                                }

                                if(this.rightQuickItem == this.ownedItems[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, 16711680);
                                }

                                if(this.autoUseItem == this.ownedItems[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, '\uff00');
                                }
                            }
                            break;
                        case 1:
                            if(i * 3 + j < this.ownedCards.length) {
                                this.itemMenu.drawItemIcon(g, this.ownedCards[i * 3 + j], 35 + j * 37 + 17, 43 + 37 * (i - this.scrollRow) + 17, false, false, true);
                            }
                    }

                    // The cursor is drawn only while focus is on the grid (menuDepth 2).
                    if(i == this.cursorPos[1] && j == this.cursorPos[0] && this.menuDepth == 2) {
                        byte frame = 0;
                        switch(this.cursorBlink) {
                            case 0:
                            case 1:
                                frame = 0;
                                break;
                            case 2:
                            case 3:
                                frame = 1;
                        }

                        // frame << 5 picks the 32-pixel-wide sprite at x 0 or 32; subtracting 16
                        // from the cell centre (cell origin + 17) centres the 32x32 cursor.
                        Achievements.drawImageRegion(g, this.cursorFrame, 35 + j * 37 + 17 - 16, 43 + 37 * (i - this.scrollRow) + 17 - 16, 0 + (frame << 5), 0, 32, 32);
                        ++this.cursorBlink;
                        if(this.cursorBlink > 3) {
                            this.cursorBlink = 0;
                        }
                    }
                }
            }

            // The info panel follows the cursor cell and is skipped when the cursor sits on an
            // empty cell past the end of the list.
            if(this.menuDepth == 2) {
                switch(this.cursorSection) {
                    case 0:
                        if(this.cursorPos[1] * 3 + this.cursorPos[0] < this.ownedItems.length) {
                            this.itemMenu.drawInfoPanel(g, this.ownedItems[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                        }
                        break;
                    case 1:
                        if(this.cursorPos[1] * 3 + this.cursorPos[0] < this.ownedCards.length) {
                            this.itemMenu.drawInfoPanel(g, this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]], this.itemMenu.infoX, this.itemMenu.infoY, 149, 73);
                        }
                }
            }

            for(i = 0; i < 2; ++i) {
                if(this.cursorSection == i) {
                    Achievements.drawImage(g, this.chestOpenImage, 10, 38 + i * 38);
                    // The arrow beside the selected tab appears only while focus is on the tabs
                    // (menuDepth 1).
                    if(this.menuDepth == 1) {
                        Achievements.drawImage(g, this.arrowImage3, 21 - this.arrowImage3.getWidth() / 2, 46 + 38 * this.cursorSection + 12 - this.arrowImage3.getHeight() / 2);
                    }
                }

                // Tab labels come from one strip of 13-pixel-wide icons, indexed by tab number.
                Achievements.drawImageRegion(g, this.tabIcons, 15, 46 + i * 38, 0 + i * 13, 0, 13, 25);
            }

            // Scroll bar for grid.length rows, two visible, positioned by scrollRow.
            this.drawFrame(g, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            // menuDepth 3 opens the badge popup next to the cursor cell; tab 0 offers four entries
            // and tab 1 one entry, each only when its upgrade flag is set.
            if(this.menuDepth == 3) {
                switch(this.cursorSection) {
                    case 0:
                        if(this.canUpgradeTab0) {
                            byte[] options = new byte[]{(byte)2, (byte)0, (byte)1, (byte)4};
                            this.drawBadgeList(g, options, 40 + 42 * this.cursorPos[0] + 17, 56 + 41 * (this.cursorPos[1] - this.scrollRow) + this.cellBackground.getHeight() - 17, this.hintPosition);
                        }
                        break;
                    case 1:
                        if(this.canUpgradeTab1) {
                            this.drawBadgeList(g, new byte[]{(byte)3}, 40 + 42 * this.cursorPos[0] + 17, 56 + 41 * (this.cursorPos[1] - this.scrollRow) + this.cellBackground.getHeight() - 17, this.hintPosition);
                        }
                }
            }

            // animImage holds four equal frames side by side; the current frame is cut out by
            // quarter width.
            Achievements.drawImageRegion(g, this.animImage, 148, 21, 0 + this.coinFrame * this.animImage.getWidth() / 4, 0, this.animImage.getWidth() / 4, this.animImage.getHeight());
            // While goldChanged is set the frame advances once per paint: 0, 1, 2, 3, then the
            // next paint resets to 0 and clears the flag, so the animation plays once per change.
            if(this.world.goldChanged) {
                if(this.coinFrame + 1 < 4) {
                    ++this.coinFrame;
                } else {
                    this.coinFrame = 0;
                    this.world.goldChanged = false;
                }
            }

            // currencyIcon is read as ten equal digit glyphs, one tenth of its width each.
            Achievements.drawNumber(g, this.currencyIcon, this.world.getGoldTotal(), 146, 23, this.currencyIcon.getWidth() / 10, this.currencyIcon.getHeight(), 0, false, 2);
        } else {
            // Detail view: full-screen frame, header with the item icon, a count drawn with a
            // fifteen-glyph digit strip, a progress bar, the info panel and the bottom bar.
            this.drawRoundedFrame(g, 0, 0, 176, 208, true, 16314584);
            this.drawRoundedFrame(g, 0, 0, 176, 50, true, 16314584);
            Achievements.drawImage(g, this.cellBackground, 25 - this.cellBackground.getWidth() / 2, 25 - this.cellBackground.getHeight() / 2);
            this.itemMenu.drawItemIcon(g, this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]], 25, 25, false, false, false);
            Achievements.drawImage(g, this.headerImage, 50, 19);
            Achievements.drawImage(g, this.roleArmLv, 115, 14);
            Achievements.drawNumber(g, this.digitImage, this.world.getSkillLevel(this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]), 148, 19, this.digitImage.getWidth() / 15, this.digitImage.getHeight(), 0, false, 1);
            this.drawRoundedFrame(g, 0, 48, 176, 10, true, 16314584);
            Achievements.fillRect(g, 3, 51, 168, 3, 4473924);
            // Bar width scales level over cost onto 168 pixels; level 50 of cost 200 gives 168 *
            // 50 / 200 = 42 pixels over the dark background bar.
            Achievements.fillRect(g, 3, 51, 168 * this.world.getSkillXp(this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]) / this.world.getSkillXpNeeded(this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]), 3, 16711850);
            this.drawRoundedFrame(g, 0, 56, 176, 70, true, 16314584);
            this.itemMenu.drawInfoPanel(g, this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]], 4, 60, 160, 54);
            Achievements.drawOutlinedText(g, "V\u00f2ng Ng\u0169 H\u00e0nh : 1 c\u00e1i", 88, 150 - GameView.fontHeight, 16777215, 0, 17);
            Achievements.drawOutlinedText(g, "Ti\u1ec1n : 1000", 88, 150, 16777215, 0, 17);
            this.drawRoundedFrame(g, 0, 173, 176, 35, true, 16314584);
            this.drawRoundedFrame(g, 0, 185, 40, 23, true, 16314584);
            this.drawRoundedFrame(g, 136, 185, 40, 23, true, 16314584);
            Achievements.drawOutlinedText(g, "Kinh nghi\u1ec7m", 88, 52 - GameView.fontHeight / 2, 16776960, 0, 17);
            Achievements.drawImageRegion(g, this.iconSheet, 7, 190, 6, 0, 25, 13);
            Achievements.drawImageRegion(g, this.iconSheet, 143, 190, 6, 13, 25, 13);
            // Below a count of 10 the bottom bar shows the cost icon and a number derived from the
            // stack size; at 10 or more it shows the text line instead.
            if(this.world.getSkillLevel(this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]) < 10) {
                Achievements.drawImageRegion(g, this.iconSheet, 55, 184, 0, 26, 37, 13);
                // The value drops by 9 per stack step plus one: stack 0 gives 91, stack 2 gives
                // 73.
                this.drawSkillImage(g, 100 - 9 * (this.itemMenu.getSkillLevel(this.ownedCards[this.cursorPos[1] * 3 + this.cursorPos[0]]) + 1), 106, 187);
            } else {
                Achievements.drawOutlinedText(g, "C\u1ea5p \u0111\u00e3 \u0111\u1ea7y", 88, 191 - GameView.fontHeight / 2, 16748544, 0, 17);
            }
        }

        // Modal message chosen by messageType; any value outside 0..4 leaves the text empty and
        // only an empty box is drawn.
        if(this.pending) {
            String text = "";
            switch(this.messageType) {
                case 0:
                    text = "Th\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng, t\u0103ng 5% kinh nghi\u1ec7m";
                    break;
                case 1:
                    text = "Th\u0103ng c\u1ea5p th\u1ea5t b\u1ea1i, t\u0103ng 300 \u0111i\u1ec3m kinh nghi\u1ec7m cho \u0111\u1ea1o c\u1ee5";
                    break;
                case 2:
                    text = "B\u00f9a ng\u0169 h\u00e0nh kh\u00f4ng \u0111\u1ee7 !";
                    break;
                case 3:
                    text = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n";
                    break;
                case 4:
                    text = "C\u1ea5p \u0111\u00e3 \u0111\u1ea7y";
            }

            // The box is centred on x 88 and on half the design height, padded 10 pixels on every
            // side of the measured text.
            this.drawRoundedFrame(g, 88 - GameView.font.stringWidth(text) / 2 - 10, GameView.designHeight / 2 - GameView.fontHeight / 2 - 10, GameView.font.stringWidth(text) + 20, GameView.fontHeight + 20, true, 16314584);
            Achievements.drawText(g, text, 88, GameView.designHeight / 2 - GameView.fontHeight / 2, 0, 17);
        }

    }

    /**
     * Draws a vertical list of badge icons inside a frame whose top-left is (x, y), with the arrow
     * on row selected. Each row is 15 pixels, plus 20 pixels of padding, so four badges make an
     * 80-pixel-tall frame. Each badge id selects a 13-pixel-tall row of badgeImage.
     */
    private void drawBadgeList(Graphics g, byte[] badges, int x, int y, int selected) {
        this.drawRoundedFrame(g, x, y, 47, badges.length * 15 + 20, true, 16314584);
        Achievements.drawImage(g, this.arrowImage3, x + 23 - this.arrowImage3.getWidth() / 2, y + 10 + 6 - this.arrowImage3.getHeight() / 2 + selected * 15);

        for(int index = 0; index < badges.length; ++index) {
            Achievements.drawImageRegion(g, this.badgeImage, x + 23 - this.badgeImage.getWidth() / 2, y + 10 + index * 15, 0, 0 + badges[index] * 13, 25, 13);
        }

    }

    /**
     * Draws the element header, a 3-row by 2-column element grid scrolled by titleScroll, the
     * preview of the selected world item and a scroll bar. Grid cells cover element indexes
     * titleScroll * 2 through titleScroll * 2 + 5.
     */
    private void paintElementSelect(Graphics g) {
        this.drawBorderedPanel(g, 26, 22, 125, 21, 255, 16435833);
        // A negative activeTitle hides the header element.
        if(this.activeTitle >= 0) {
            Achievements.drawImageRegion(g, this.elementSheet, 64, 25, this.activeTitle * 49, 0, 49, 14);
        }

        this.drawBorderedPanel(g, 6, 46, 163, 62, 127, 3286043);

        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 2; ++col) {
                // Cell index is row * 2 + col plus two per scroll row; with titleScroll 1, row 0
                // column 1 is index 3. The outline shows only while menuDepth is 1.
                if((row << 1) + col + (this.titleScroll << 1) == this.gridCursor && this.menuDepth == 1) {
                    int left = 22 + (col << 6) - 2;
                    int top = 53 + row * 17 - 2;
                    Achievements.drawLine(g, left, top, left + 54, top, '\uff00');
                    Achievements.drawLine(g, left, top + 18, left + 54, top + 18, '\uff00');
                    Achievements.drawLine(g, left, top, left, top + 18, '\uff00');
                    Achievements.drawLine(g, left + 54, top, left + 54, top + 18, '\uff00');
                }

                // Unlocked elements use the upper 14-pixel row of elementSheet, locked ones the
                // lower row, both at x = index * 49 (index 3 starts at 147).
                if(this.achievements.isUnlocked((row << 1) + col + (this.titleScroll << 1))) {
                    Achievements.drawImageRegion(g, this.elementSheet, 23 + (col << 6), 53 + row * 17, ((row << 1) + col + (this.titleScroll << 1)) * 49, 0, 49, 14);
                } else {
                    Achievements.drawImageRegion(g, this.elementSheet, 23 + (col << 6), 53 + row * 17, ((row << 1) + col + (this.titleScroll << 1)) * 49, 14, 49, 14);
                }
            }
        }

        this.drawBorderedPanel(g, 6, 112, 163, 89, 127, 3286043);
        // Draws the title under gridCursor, then advances the guide's frame, so each call of this
        // painter moves that frame forward once.
        this.achievements.descriptions[this.gridCursor].paint(g);
        this.guide.advanceFrame();
        // Scroll bar for six rows with three visible, positioned by titleScroll.
        this.drawFrame(g, 149, 51, 15, 52, 6, 3, this.titleScroll);
    }

    /**
     * Frame with an opaque interior and a border of four 5x5 corner tiles (taken from x 0, 5, 10
     * and 15 of boardSelectImage) plus four layered lines on each side. The interior always uses
     * the fixed fill color and is inset 4 pixels so the border lines cover its edge.
     */
    public final void drawRoundedFrame(Graphics g, int x, int y, int width, int height, boolean filled, int fillColor) {
        Achievements.fillRect(g, x + 4, y + 4, width - 8, height - 8, 16314584);
        Achievements.drawImageRegion(g, this.boardSelectImage, x, y, 0, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x + width - 5, y, 5, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x, y + height - 5, 10, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x + width - 5, y + height - 5, 15, 0, 5, 5);
        Achievements.drawLine(g, x + 5, y, x + width - 5, y, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 2, x + width - 5, y + height - 2, 7874576);
        Achievements.drawLine(g, x, y + 5, x, y + height - 5, 7874576);
        Achievements.drawLine(g, x + width - 2, y + 5, x + width - 2, y + height - 5, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 1, x + width - 5, y + height - 1, 5789784);
        Achievements.drawLine(g, x + width - 1, y + 5, x + width - 1, y + height - 5, 5789784);
        Achievements.drawLine(g, x + 5, y + 1, x + width - 5, y + 1, 16316584);
        Achievements.drawLine(g, x + 5, y + height - 3, x + width - 5, y + height - 3, 16316584);
        Achievements.drawLine(g, x + 1, y + 5, x + 1, y + height - 5, 16316584);
        Achievements.drawLine(g, x + width - 3, y + 5, x + width - 3, y + height - 5, 16316584);
        Achievements.drawLine(g, x + 5, y + 2, x + width - 5, y + 2, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 4, x + width - 5, y + height - 4, 7874576);
        Achievements.drawLine(g, x + 2, y + 5, x + 2, y + height - 5, 7874576);
        Achievements.drawLine(g, x + width - 4, y + 5, x + width - 4, y + height - 5, 7874576);
        Achievements.drawLine(g, x + 5, y + 3, x + width - 5, y + 3, 13150360);
        Achievements.drawLine(g, x + 5, y + height - 5, x + width - 5, y + height - 5, 13150360);
        Achievements.drawLine(g, x + 3, y + 5, x + 3, y + height - 5, 13150360);
        Achievements.drawLine(g, x + width - 5, y + 4, x + width - 5, y + height - 5, 13150360);
    }

    /**
     * Same border as drawRoundedFrame, but the interior is filled through fillRectAlpha with the
     * given alpha and color, so content under it shows through.
     */
    public final void drawBorderedPanel(Graphics g, int x, int y, int width, int height, int alpha, int color) {
        fillRectAlpha(g, x + 4, y + 4, width - 8, height - 8, alpha, color);
        Achievements.drawImageRegion(g, this.boardSelectImage, x, y, 0, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x + width - 5, y, 5, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x, y + height - 5, 10, 0, 5, 5);
        Achievements.drawImageRegion(g, this.boardSelectImage, x + width - 5, y + height - 5, 15, 0, 5, 5);
        Achievements.drawLine(g, x + 5, y, x + width - 5, y, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 2, x + width - 5, y + height - 2, 7874576);
        Achievements.drawLine(g, x, y + 5, x, y + height - 5, 7874576);
        Achievements.drawLine(g, x + width - 2, y + 5, x + width - 2, y + height - 5, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 1, x + width - 5, y + height - 1, 5789784);
        Achievements.drawLine(g, x + width - 1, y + 5, x + width - 1, y + height - 5, 5789784);
        Achievements.drawLine(g, x + 5, y + 1, x + width - 5, y + 1, 16316584);
        Achievements.drawLine(g, x + 5, y + height - 3, x + width - 5, y + height - 3, 16316584);
        Achievements.drawLine(g, x + 1, y + 5, x + 1, y + height - 5, 16316584);
        Achievements.drawLine(g, x + width - 3, y + 5, x + width - 3, y + height - 5, 16316584);
        Achievements.drawLine(g, x + 5, y + 2, x + width - 5, y + 2, 7874576);
        Achievements.drawLine(g, x + 5, y + height - 4, x + width - 5, y + height - 4, 7874576);
        Achievements.drawLine(g, x + 2, y + 5, x + 2, y + height - 5, 7874576);
        Achievements.drawLine(g, x + width - 4, y + 5, x + width - 4, y + height - 5, 7874576);
        Achievements.drawLine(g, x + 5, y + 3, x + width - 5, y + 3, 13150360);
        Achievements.drawLine(g, x + 5, y + height - 5, x + width - 5, y + height - 5, 13150360);
        Achievements.drawLine(g, x + 3, y + 5, x + 3, y + height - 5, 13150360);
        Achievements.drawLine(g, x + width - 5, y + 4, x + width - 5, y + height - 5, 13150360);
    }

    /**
     * Draws a 2-pixel outline inside the rectangle using four filled strips.
     */
    public static void drawFrame(Graphics g, int id, int x, int y, int width, int height, int style) {
        Achievements.fillRect(g, x, y, 2, height, 16711680);
        Achievements.fillRect(g, x, y, width, 2, 16711680);
        Achievements.fillRect(g, x + width - 2, y, 2, height, 16711680);
        Achievements.fillRect(g, x, y + height - 2, width, 2, 16711680);
    }

    /**
     * Builds a soft edge from stacked translucent strips: widths 5, 4, 3 and 2 at alpha 42
     * overlap, so pixels nearer the border are blended up to four times and appear stronger, and a
     * 1-pixel line at alpha 220 marks the outer edge.
     */
    private static void drawGlowFrame(Graphics g, int x, int y, int width, int height, int color) {
        fillRectAlpha(g, x, y, 5, height, 42, color);
        fillRectAlpha(g, x, y, width, 5, 42, color);
        fillRectAlpha(g, x + width - 5, y, 5, height, 42, color);
        fillRectAlpha(g, x, y + height - 5, width, 5, 42, color);
        fillRectAlpha(g, x, y, 4, height, 42, color);
        fillRectAlpha(g, x, y, width, 4, 42, color);
        fillRectAlpha(g, x + width - 4, y, 4, height, 42, color);
        fillRectAlpha(g, x, y + height - 4, width, 4, 42, color);
        fillRectAlpha(g, x, y, 3, height, 42, color);
        fillRectAlpha(g, x, y, width, 3, 42, color);
        fillRectAlpha(g, x + width - 3, y, 3, height, 42, color);
        fillRectAlpha(g, x, y + height - 3, width, 3, 42, color);
        fillRectAlpha(g, x, y, 2, height, 42, color);
        fillRectAlpha(g, x, y, width, 2, 42, color);
        fillRectAlpha(g, x + width - 2, y, 2, height, 42, color);
        fillRectAlpha(g, x, y + height - 2, width, 2, 42, color);
        fillRectAlpha(g, x, y, 1, height, 220, color);
        fillRectAlpha(g, x, y, width, 1, 220, color);
        fillRectAlpha(g, x + width - 1, y, 1, height, 220, color);
        fillRectAlpha(g, x, y + height - 1, width, 1, 220, color);
    }

    // Opaque colors are filled directly; translucent ones are blended through drawRGB.
    public static void fillRectAlpha(Graphics g, int x, int y, int width, int height, int alpha, int rgb) {
        // A zero size is raised to 1 so the pixel buffer is never empty; other sizes are used as
        // given.
        int safeWidth = width == 0 ? 1 : width;
        int safeHeight = height == 0 ? 1 : height;
        int safeAlpha = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
        // rgb is OR-ed under the alpha byte, so it is expected to carry only the low 24 color
        // bits.
        int argb = (safeAlpha << 24) | rgb;
        // Fully transparent fills draw nothing and allocate nothing.
        if ((argb & 0xFF000000) == 0) {
            return;
        }
        // Fully opaque fills use the plain fillRect path and skip the per-pixel buffer.
        if ((argb & 0xFF000000) == 0xFF000000) {
            g.setColor(argb);
            g.fillRect(x, y, safeWidth, safeHeight);
            return;
        }
        // drawRGB is clipped like any drawing on a phone; MicroEmulator's throws for pixels off its
        // screen, which stopped the frame whenever a particle crossed the edge.
        int left = Math.max(x, g.getClipX()), top = Math.max(y, g.getClipY());
        safeWidth = Math.min(x + safeWidth, g.getClipX() + g.getClipWidth()) - left;
        safeHeight = Math.min(y + safeHeight, g.getClipY() + g.getClipHeight()) - top;
        if (safeWidth <= 0 || safeHeight <= 0) {
            return;
        }
        x = left;
        y = top;
        // Partial alpha needs one ARGB int per pixel; a 10x4 fill allocates 40 ints and draws them
        // with processAlpha enabled so the device blends them.
        int[] rgbData = new int[safeWidth * safeHeight];
        for (int index = 0; index < rgbData.length; ++index) {
            rgbData[index] = argb;
        }
        g.drawRGB(rgbData, 0, safeWidth, x, y, safeWidth, safeHeight, true);
    }

    /**
     * Handles keys for a seven-entry menu tracked by menuIndex. Code -7 always leaves to the
     * stored map mode; codes -6, -5 and 103 run the selected entry; -2/98 and -1/116 move the
     * selection down and up, wrapping at both ends.
     */
    private void handleConfirmKey(int code) {
        switch(code) {
            case -7:
                // Resources are released before switching mode so the next mode starts without
                // this screen's images held.
                this.releaseResources((byte) 33);
                this.world.setMode(this.previousMode);
                return;
            case -6:
            case -5:
            case 103:
                switch(this.menuIndex) {
                    case 0:
                        this.releaseResources((byte) 33);
                        this.world.setMode(this.previousMode);
                        return;
                    case 1:
                        // Entry 1 leaves directly only when stageId is 127 or 126; on every other
                        // stage it shows message 1 instead.
                        if(GameWorld.stageId != 127 && GameWorld.stageId != 126) {
                            this.showMessage((byte) 1, true, true);
                        } else {
                            this.releaseResources((byte) 33);
                            this.world.setMode(this.previousMode);
                        }
                        break;
                    case 2:
                        // Entry 2 does nothing on stage 126; elsewhere it releases resources and
                        // opens the treasureMenu screen with argument 127.
                        if(GameWorld.stageId != 126) {
                            this.releaseResources((byte) 33);
                            this.treasureMenu.openScreen((byte) 127);
                        }
                        break;
                    case 3:
                        this.loadStage((byte) 7);
                        break;
                    case 4:
                        this.loadStage((byte) 6);
                        break;
                    case 5:
                        this.showMessage((byte) 2, true, true);
                        // Entries 5 and 6 show their message and set returnMode 31.
                        this.world.returnMode = 31;
                        break;
                    case 6:
                        this.showMessage((byte) 3, true, true);
                        this.world.returnMode = 31;
                }
                break;
            case -2:
            case 98:
                // Moving down from 6 wraps to 0; moving up from 0 wraps to 6.
                if(this.menuIndex + 1 > 6) {
                    this.menuIndex = 0;
                } else {
                    ++this.menuIndex;
                }
                break;
            case -1:
            case 116:
                if(this.menuIndex - 1 < 0) {
                    this.menuIndex = 6;
                } else {
                    --this.menuIndex;
                }
        }

    }

/**
 * Handles key input for several game screens and manages a skill grid and four shared timers. Each
 * private handler takes an int key code and either moves a cursor or scroll position, or acts
 * through world.setMode, loadStage, releaseResources and quest. Skills live in
 * skillLevels[x][y][0], with their prerequisite row and maximum level in skillTable[x][y];
 * getLevel and tryConsume read the same cells through a flat index from 0 to 16. handleSelection
 * first shows a detail TextBox for the cursor cell, and only a second confirm tries an upgrade,
 * which upgradeSkill applies and marks with two particle bursts. The flags skillDetailOpen and upgradeRefused
 * decide which of these steps the next key reaches.
 */

    /**
     * Moves menuCursor through the menuCodes bytes with -1/116 and -2/98, stopping at either end without
     * wrapping, and on confirm acts on the selected byte.
     */
    private void moveScriptCursor(int key) {
        switch (key) {
            case -1:
            case 116:
                if (menuCursor - 1 >= 0) {
                    menuCursor--;
                }
                return;

            case -2:
            case 98:
                if (menuCursor + 1 < menuCodes.length) {
                    menuCursor++;
                }
                return;

            case -6:
            case -5:
            case 103:
                // Only value 2 leaves this inner switch by break, so only it falls through to
                // handleTrigger at the end; values 0, out-of-range values and every other key
                // return before that call.
                switch (menuCodes[menuCursor]) {
                    case 0:
                        return;
                    case 1:
                        loadStage((byte) 35);
                        return;
                    case 2:
                        world.setMode((byte) 31);
                        break;
                    case 3:
                        world.setMode((byte) 31);
                        return;
                    case 4:
                        showInfo((byte) 5);
                        return;
                    case 5:
                        showInfo((byte) 0);
                        return;
                    case 6:
                        showInfo((byte) 1);
                        return;
                    case 7:
                        showInfo((byte) 2);
                        return;
                    case 8:
                        showInfo((byte) 3);
                        return;
                    case 9:
                        showInfo((byte) 4);

                        return;
                    case 10:
                        showInfo((byte) 6);
                        return;
                    default:
                        return;
                }
                break;
            case -7:
                world.setMode((byte) 31);
                return;
            default:
                return;
        }
        // Reached only after menuCodes[menuCursor] == 2, once the mode has been set, so the trigger is
        // read from the player's event id after setMode.
        quest.handleTrigger(world.getNpcIndex());
    }

    // A running timer is restarted only when it is 0; the other running timers are set to 2.
    public final boolean tryStartSkill(final byte n) {
        // Only n values 0, 3, 6 and 5 are timed: each checks its own skillLevels cell and timer.
        // For example, n = 3 with skillLevels[1][0][0] = 1, choiceC = 0 and choiceA = 7 sets
        // choiceC from getDurationC, sets choiceA to 2 and returns true. n values 2 and 8 need
        // only a learned skill, and every other n returns false.
        switch (n) {
            case 0:
                if (skillLevels[0][0][0] > 0) {
                    if (this.choiceA == 0) {
                        this.choiceA = this.world.getSkillACooldown();
                        if (this.choiceB > 0) {
                            this.choiceB = 2;
                        }
                        if (this.choiceC > 0) {
                            this.choiceC = 2;
                        }
                        if (this.choiceD > 0) {
                            this.choiceD = 2;
                        }
                        return true;
                    }
                    // errorCode is set only when the skill is learned but its timer is still
                    // running; an unlearned skill returns false and leaves errorCode alone.
                    GameScreen.errorCode = 10;
                    break;
                }
                break;
            case 3:
                if (skillLevels[1][0][0] > 0) {
                    if (this.choiceC == 0) {
                        this.choiceC = this.world.getSkillCAirCooldown();
                        if (this.choiceA > 0) {
                            this.choiceA = 2;
                        }
                        if (this.choiceB > 0) {
                            this.choiceB = 2;
                        }
                        if (this.choiceD > 0) {
                            this.choiceD = 2;
                        }
                        return true;
                    }
                    GameScreen.errorCode = 10;
                    break;
                }
                break;
            case 6:
                if (skillLevels[2][0][0] > 0) {
                    if (this.choiceB == 0) {
                        this.choiceB = this.world.getSkillBCooldown();
                        if (this.choiceA > 0) {
                            this.choiceA = 2;
                        }
                        if (this.choiceC > 0) {
                            this.choiceC = 2;
                        }
                        if (this.choiceD > 0) {
                            this.choiceD = 2;
                        }
                        return true;
                    }
                    GameScreen.errorCode = 10;
                    break;
                }
                break;
            case 5:
                if (skillLevels[1][2][0] > 0) {
                    if (this.choiceD == 0) {
                        this.choiceD = this.world.getSkillCGroundCooldown();
                        if (this.choiceA > 0) {
                            this.choiceA = 2;
                        }
                        if (this.choiceB > 0) {
                            this.choiceB = 2;
                        }
                        if (this.choiceC > 0) {
                            this.choiceC = 2;
                        }
                        return true;
                    }
                    GameScreen.errorCode = 10;
                    break;
                }
                break;
            case 2:
                if (skillLevels[0][2][0] > 0) {
                    return true;
                }
                break;
            case 8:
                if (skillLevels[2][2][0] > 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Indices 0 to 8 cover the upper block as [n / 3][n % 3], so 4 maps to [1][1]. Indices 9 to 16
     * cover rows 3 onward, where column 1 has only rows 3 and 4 (12 and 13), which matches the
     * skipped cell in handleSelection. For example, 13 maps to [1][4], and any other index returns
     * 0.
     */
    public final int getLevel(final byte n) {
        switch (n) {
            case 0:
                return this.skillLevels[0][0][0];
            case 1:
                return this.skillLevels[0][1][0];
            case 2:
                return this.skillLevels[0][2][0];
            case 3:
                return this.skillLevels[1][0][0];
            case 4:
                return this.skillLevels[1][1][0];
            case 5:
                return this.skillLevels[1][2][0];
            case 6:
                return this.skillLevels[2][0][0];
            case 7:
                return this.skillLevels[2][1][0];
            case 8:
                return this.skillLevels[2][2][0];
            case 9:
                return this.skillLevels[0][3][0];
            case 10:
                return this.skillLevels[0][4][0];
            case 11:
                return this.skillLevels[0][5][0];
            case 12:
                return this.skillLevels[1][3][0];
            case 13:
                return this.skillLevels[1][4][0];
            case 14:
                return this.skillLevels[2][3][0];
            case 15:
                return this.skillLevels[2][4][0];
            case 16:
                return this.skillLevels[2][5][0];
            default:
                return 0;
        }
    }

    /**
     * Acts only when animStep is 1. Outside combat and battle any key just sets mode 31; inside
     * them, only -7 and -6 act, chosen by dialogType.
     */
    private void handleLoadingKey(int key) {
        switch (animStep) {
            case 1:
                if (inCombat || inBattle) {
                    switch (key) {
                        case -7:
                            switch (dialogType) {
                                case 1:
                                case 2:
                                case 3:
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 20);
                                    world.saveAll();
                                    world.setMode(world.returnMode);
                                    return;
                                case 4:
                                case 5:
                                case 6:
                                    world.saveAll();
                                    world.setMode(world.returnMode);
                                    return;
                                case 0:
                                    world.applyDeathPenalty();
                                    // Integer division rounds down: max HP 90 with attack bonus 30
                                    // becomes 40, and gold is set to a third of max gold plus
                                    // defense in the same way.
                                    world.setHp((world.getMaxHp() + world.getAttackBonus()) / 3);
                                    world.setMp((world.getMaxMp() + world.getBonusMaxMp()) / 3);
                                    world.enterStage((byte) 127, true);
                                    // All three resources are released before loadStage(30);
                                    // dialogType 0 takes the same path under -6.
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 30);
                                    return;

                                case 9:
                                    loadStage((byte) 32);
                                    // These three fields are assigned after loadStage returns, so
                                    // they hold 2, 2 and 1 whatever loadStage set.
                                    menuTab = 2;
                                    menuDepth = 2;
                                    this.cursorSection = 1;
                                    return;
                            }
                            return;

                        case -6:
                            // Under -6, dialogType 1 goes to stage 30 without the HP and gold cut,
                            // 2 saves and loads stage 4, and 3 exits the program; under -7, codes
                            // 1 to 3 only save and return to returnMode.
                            switch (dialogType) {
                                case 0:
                                    world.applyDeathPenalty();
                                    world.setHp((world.getMaxHp() + world.getAttackBonus()) / 3);
                                    world.setMp((world.getMaxMp() + world.getBonusMaxMp()) / 3);
                                    world.enterStage((byte) 127, true);
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 30);
                                    return;

                                case 4:
                                case 5:
                                case 6:
                                    world.saveAll();
                                    world.setMode(world.returnMode);
                                    return;
                                case 1:
                                    world.enterStage((byte) 127, true);
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 30);
                                    return;

                                case 2:
                                    world.saveAll();
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 4);
                                    return;

                                case 9:
                                    loadStage((byte) 32);
                                    menuTab = 2;
                                    menuDepth = 2;
                                    this.cursorSection = 1;
                                    return;
                                case 3:
                                    _Project.instance.exit();
                                    return;
                            }
                            break;
                    }
                } else {
                    world.setMode((byte) 31);
                    return;
                }
                break;
        }

    }

    /**
     * Scrolls cursor only when GameView.tryAction accepts one of two pairs; because of ||, the
     * second pair is tried only when the first is refused. Both -6 and -7 leave the screen with
     * mode 31.
     */
    private void handleNavigation(int key) {
        switch (key) {
            case -1:
            case 116:
                if (GameView.tryAction(0, 2) || GameView.tryAction(9, 2)) {
                    infoText.scrollUp();
                }
                return;

            case -2:
            case 98:
                if (GameView.tryAction(1, 2) || GameView.tryAction(15, 2)) {
                    infoText.scrollDown();
                }
                return;

            case -6:
                world.setMode((byte) 31);
                return;
            case -7:
                world.setMode((byte) 31);
                return;
            default:
                return;
        }
    }

    private void handleScriptKey(int key) {
        switch (key) {
            case -6:
                // The current GameWorld.mode is stored before loadStage(33) runs, so the screen
                // that was open can be returned to later.
                previousMode = GameWorld.mode;
                loadStage((byte) 33);
                return;
            case -5:
            case 103:
                // Confirm keys are passed to dialogPanel with their original code.
                dialogPanel.handleKey(key);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the scroll and cursor state and resets the highlighted cell. cursorPos must have at
     * least two entries, and the skill cursor must point at an existing cell.
     */
    private void onMenuMove() {
        cursorWindowRow = 0;
        scrollRow = 0;
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        cursorSection = 0;
        cells[cursorX][cursorY].rewind();
    }

    // The skill grid is moved over as two blocks: rows 0-2 and rows from 3 on.
    private void handleStatusKey(int key) {

        // A refusal from an earlier upgrade attempt is still shown; any key only dismisses it.
        if (!upgradeRefused) {
            if (skillDetailOpen) {
                switch (key) {
                    case -6:
                    case -5:
                    case 103:
                        // The checks run in order: skill points, player level against
                        // getUpgradeValue, money against getUpgradeCost, current level below
                        // skillTable[x][y][3], then the prerequisite. The first one that fails
                        // sets refusalReason and upgradeRefused.
                        if (this.world.getSkillPoints() > 0) {
                            if (this.world.getLevel() >= this.getUpgradeValue()) {
                                if (this.world.getGoldTotal() >= this.getUpgradeCost()) {
                                    if (this.skillLevels[this.cursorX][this.cursorY][0] < this.skillTable[this.cursorX][this.cursorY][3]) {
                                        if (this.skillTable[this.cursorX][this.cursorY][1] == -1) {
                                            if (this.skillLevels[this.cursorX][this.cursorY][0] < this.skillTable[this.cursorX][this.cursorY][3]) {
                                                this.upgradeSkill();
                                            }
                                        } else if (this.skillLevels[this.cursorX][this.skillTable[this.cursorX][this.cursorY][1]][0] > 0) {
                                            this.upgradeSkill();
                                        } else {
                                            this.refusalReason = 3;
                                            this.upgradeRefused = true;
                                        }
                                    } else {
                                        this.refusalReason = 4;
                                        this.upgradeRefused = true;
                                    }
                                } else {
                                    this.refusalReason = 2;
                                    this.upgradeRefused = true;
                                }
                            } else {
                                this.refusalReason = 0;
                                this.upgradeRefused = true;
                            }
                        } else if (this.skillLevels[this.cursorX][this.cursorY][0] < this.skillTable[this.cursorX][this.cursorY][3]) {
                            this.refusalReason = 1;
                            this.upgradeRefused = true;
                        } else {
                            this.refusalReason = 4;
                            this.upgradeRefused = true;
                        }
                        return;
                    case -7:
                        skillDetailOpen = false;
                        return;
                    case -1:
                    case 116:
                        skillDetailText.scrollUp();
                        return;
                    case -2:
                    case 98:
                        skillDetailText.scrollDown();
                        return;
                    default:
                        return;
                }
            } else {
                switch (key) {
                    case -7:
                        cursorY = 0;
                        cursorX = 0;
                        menuDepth = 0;
                        return;
                    case -6:
                    case -5:
                    case 103:
                        // The box text has three forms. An unlearned skill shows the requirements
                        // plus the describeSkill(1) lines, a partly learned skill shows the
                        // requirements, the describeSkill(0) lines and the describeSkill(1) lines
                        // labelled with level + 1, and a maxed skill shows only the
                        // describeSkill(0) lines. A level above the maximum matches none of these
                        // and leaves the text empty.
                        String s = "";
                        String s2 = "";
                        if (skillLevels[cursorX][cursorY][0] == 0) {
                            s = "<Yêu cầu> "
                                    + "\n\u0110\u1eb3ng c\u1ea5p nh\u00e2n v\u1eadt :" + this.getUpgradeValue() + "c\u1ea5p" + " " + "\n" + "1 \u0111i\u1ec3m k\u1ef9 n\u0103ng " + "\n" + this.getUpgradeCost() + "Ti\u1ec1n" + " ";
                            // The prerequisite line is added only when the skill has a
                            // prerequisite row, that is, when entry [1] is not -1.
                            if (this.skillTable[this.cursorX][this.cursorY][1] >= 0) {
                                s += "\nC\u1ea7n k\u1ef9 n\u0103ng d\u1ef1 b\u1ecb " + "\n";
                            } else {
                                s += "\n";
                            }
                            String[] array = this.describeSkill(1);
                            s2 = s2 + s + " " + "<Thu\u1ed9c t\u00ednh h\u1ea1 c\u1ea5p(1c\u1ea5p)> " + " ";
                            for (int i = 0; i < array.length; i++) {
                                s2 = s2 + "\n" + array[i] + " ";
                            }
                        } else if (skillLevels[cursorX][cursorY][0] < skillTable[cursorX][cursorY][3]) {
                            s = "<Yêu cầu> "
                                    + "\n\u0110\u1eb3ng c\u1ea5p nh\u00e2n v\u1eadt :" + this.getUpgradeValue() + "c\u1ea5p" + " " + "\n" + "1 \u0111i\u1ec3m k\u1ef9 n\u0103ng " + "\n" + this.getUpgradeCost() + "Ti\u1ec1n" + " ";
                            if (this.skillTable[this.cursorX][this.cursorY][1] >= 0) {
                                s += "\nC\u1ea7n k\u1ef9 n\u0103ng d\u1ef1 b\u1ecb " + "\n";
                            } else {
                                s += "\n";
                            }
                            String s3 = "<Thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i\uff08" + this.skillLevels[this.cursorX][this.cursorY][0] + "\uff09>" + " ";
                            String[] array2 = this.describeSkill(0);
                            String s4 = "\n<Thu\u1ed9c t\u00ednh h\u1ea1 c\u1ea5p\uff08" + (this.skillLevels[this.cursorX][this.cursorY][0] + 1) + "\uff09>" + " ";
                            String[] array3 = this.describeSkill(1);
                            s2 += s + s3;
                            for (int j = 0; j < array2.length; j++) {
                                s2 = s2 + "\n" + array2[j] + " ";
                            }
                            s2 += s4;
                            for (int k = 0; k < array3.length; k++) {
                                s2 = s2 + "\n" + array3[k] + " ";
                            }
                        } else if (this.skillLevels[this.cursorX][this.cursorY][0] == this.skillTable[this.cursorX][this.cursorY][3]) {
                            String s5 = "<Thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i (c\u1ea5p \u0111\u1ea7y)\uff1a> ";
                            String[] array4 = this.describeSkill(0);
                            s2 += s;
                            s2 += s5;
                            for (int l = 0; l < array4.length; l++) {
                                s2 = s2 + "\n" + array4[l] + " ";
                            }
                        }
                        // skillDetailOpen routes the next confirm to the upgrade checks, and -7 closes the
                        // box again.
                        this.skillDetailText = new TextBox((byte) 7, s2, 6, 39, 145, 138, false);
                        this.skillDetailOpen = true;
                        return;
                    case -4:
                    case 104:
                        {
                            this.cells[this.cursorX][this.cursorY].rewind();
                            // The cell being left is reset first. In rows 0 to 2, x runs 0 to 2
                            // and then wraps to x = 0 three rows lower, so (2,1) becomes (0,4). In
                            // the lower block, column 1 has no row 5: (0,5) jumps to (2,5), and
                            // stepping past x = 2 goes back up three rows, so (2,5) becomes (0,2).
                            if (this.cursorY <= 2) {
                                if (this.cursorX + 1 <= 2) {
                                    this.cursorX++;
                                } else {
                                    this.cursorX = 0;
                                    this.cursorY += 3;
                                }
                            } else if (this.cursorX + 1 <= 2) {
                                if (this.cursorX == 0 && this.cursorY == 5) {
                                    this.cursorX += 2;
                                } else {
                                    this.cursorX++;
                                }
                            } else {
                                this.cursorX = 0;
                                this.cursorY -= 3;
                            }
                        }
                        return;
                    case -3:
                    case 102:
                        {
                            this.cells[this.cursorX][this.cursorY].rewind();
                            // Mirror of the rightward move: (0,1) becomes (2,4), (2,5) skips to
                            // (0,5), and (0,4) becomes (2,1).
                            if (this.cursorY <= 2) {
                                if (this.cursorX - 1 >= 0) {
                                    this.cursorX--;
                                } else {
                                    this.cursorX = 2;
                                    this.cursorY += 3;
                                }
                            } else if (this.cursorX - 1 >= 0) {
                                if (this.cursorX == 2 && this.cursorY == 5) {
                                    this.cursorX -= 2;
                                } else {
                                    this.cursorX--;
                                }
                            } else {
                                this.cursorX = 2;
                                this.cursorY -= 3;
                            }
                        }
                        return;
                    case -2:
                    case 98:
                        {
                            this.cells[this.cursorX][this.cursorY].rewind();
                            // Each block wraps on its own. Rows 0 to 2 cycle, and in the lower
                            // block y rises to barFrames[x].length - 1 and then wraps back to 3,
                            // never crossing into the upper block.
                            if (this.cursorY <= 2) {
                                if (this.cursorY + 1 <= 2) {
                                    this.cursorY++;
                                } else {
                                    this.cursorY = 0;
                                }
                            } else if (this.cursorY + 1 <= this.barFrames[this.cursorX].length - 1) {
                                this.cursorY++;
                            } else {
                                this.cursorY = 3;
                            }
                        }
                        return;
                    case -1:
                    case 116:
                        {
                            this.cells[this.cursorX][this.cursorY].rewind();
                            if (this.cursorY <= 2) {
                                if (this.cursorY - 1 >= 0) {
                                    this.cursorY--;
                                } else {
                                    this.cursorY = 2;
                                }
                            } else if (this.cursorY - 1 >= 3) {
                                this.cursorY--;
                            } else if (this.cursorX == 1) {
                                this.cursorY = 4;
                            } else {
                                this.cursorY = 5;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        } else {
            upgradeRefused = false;
            return;
        }
    }

    /**
     * Runs only after every check in handleSelection has passed. getUpgradeCost is read before the
     * level is raised, so the amount charged is computed at the current level. Closing the box
     * returns the grid to cursor navigation.
     */
    private void upgradeSkill() {
        this.quest.checkPosition(this.cursorX, this.cursorY);
        this.world.removeSkillPoint();
        this.world.spendGoldTotal(this.getUpgradeCost());
        this.skillLevels[this.cursorX][this.cursorY][0]++;
        this.skillDetailOpen = false;
        // Rows 4 and 5 get 10 extra pixels of vertical offset; row 3 does not, because the test is
        // y > 3.
        int n = 0;
        if (this.cursorY > 3) {
            n = 10;
        }
        // Layer B gets one particle each pass, 42 in all, and layer A only on even i, 21 in all.
        // The constants reduce to x = 121 + 39 * cursorX + nextRandom(16) and y = 52 + 26 *
        // cursorY + n + nextRandom(16), so cell (1,4) emits around (160, 166) plus the random
        // spread.
        for (int i = 0; i < 42; ++i) {
            if (i % 2 == 0) {
                this.bossLayerA.emit(117 + 39 * this.cursorX + 12 - 16 + GameUtil.nextRandom(16) + 8, 48 + 26 * this.cursorY + 12 - 16 + n + GameUtil.nextRandom(16) + 8, 0);
            }
            this.bossLayerB.emit(117 + 39 * this.cursorX + 12 - 16 + GameUtil.nextRandom(16) + 8, 48 + 26 * this.cursorY + 12 - 16 + n + GameUtil.nextRandom(16) + 8, 0);
        }
    }

/*
 * Drives a game screen's inventory and card-upgrade menus, draws its scrollbars and tinted images,
 * manages one shared looping MIDI player, and loads images from resource packs. Key codes come in
 * through handleInventoryKey or handleAltKey, which step the menuDepth menu level, move the
 * 3-column grid cursor and change the item-slot and message fields that other code reads. The
 * static fields (resources, the scrollbar cap images and bgmPlayer) are shared by every instance.
 * An image is either read whole through resources or read from a pack with readPackEntry, patched
 * in place by applyPalette and then decoded.
 */

	private final void handleSkillKey(int code) {

		// Dismissing the message takes the whole keypress, so no navigation happens on that key.
		if (this.pending) {
			this.pending = false;
			return;
		}

		// card upgrade view
		if (escapePressed) {

			switch (code) {

				case -7: {

					itemMenu.resetScroll();

					escapePressed = false;

					break;
				}

				case -6: {

					// An upgrade needs the card below 10, at least one item 16 and 1000 gold; each
					// failed check only sets a message.
					if (world.getSkillLevel(ownedCards[(cursorPos[1] * 3)
							+ cursorPos[0]]) < 10) {

						if (itemMenu.itemCounts[16] > 0) {

							if (world.getGoldTotal() >= 1000) {

								world.spendGoldTotal(1000);

								world.removeItemEffect(0, (byte) 16, 1);

								// The success chance is 100 - 9 * (count + 1) percent, using itemMenu's
								// count: a card at 0 has 91%, a card at 9 has 10%.
								if (GameUtil
										.nextRandom(100) < (100 - ((9 * (itemMenu
												.getSkillLevel(ownedCards[(cursorPos[1] * 3)
														+ cursorPos[0]]) + 1))))) {

									itemMenu.addSkillLevel(ownedCards[(cursorPos[1] * 3)
											+ cursorPos[0]]);

									world.addXp(
											world.getLevel() * 5);

									pending = true;
									messageType = 0;
								} else {

									// On failure the player gets back one less than half the
									// card's cost, for example 49 for a cost of 100.
									world.addSkillXp(
											ownedCards[(cursorPos[1] * 3)
													+ cursorPos[0]],
											(world.getSkillXpNeeded(ownedCards[(cursorPos[1] * 3)
													+ cursorPos[0]]) / 2) - 1);

									pending = true;
									messageType = 1;
								}
							} else {

								pending = true;
								messageType = 3;
							}
						} else {

							pending = true;
							messageType = 2;
						}
					} else {

						pending = true;
						messageType = 4;
					}

					// Once the card reaches 10, itemMenu.setSlotMax is called with 0 for it, whatever
					// the result of this keypress.
					if (world.getSkillLevel(ownedCards[(cursorPos[1] * 3)
							+ cursorPos[0]]) == 10) {

						itemMenu.setSlotMax(
								ownedCards[(cursorPos[1] * 3) + cursorPos[0]],
								0);
					}

					break;
				}

				case 109: {

					itemMenu.scrollInfo(109);

					break;
				}

			}

			return;
		}

		switch (code) {

			case -1:
			case 116:
				// menuDepth is the menu depth: 1 picks a section, 2 moves in the grid, 3 picks an
				// action for the chosen slot.
				switch (menuDepth) {

					default:
						return;

					case 1:

						// Changing section puts the cursor back at the top-left, because the two
						// sections hold lists of different lengths.
						if (cursorSection - 1 >= 0) {

							cursorSection--;

							cursorWindowRow = 0;

							scrollRow = 0;

							cursorPos[0] = 0;
							cursorPos[1] = 0;
						}

						break;

					case 2:

						// While the cursor is on the lower window row, moving up only moves the
						// cursor; on the top row the window scrolls up instead.
						if (cursorWindowRow - 1 >= 0) {

							cursorWindowRow--;

							if (cursorPos[1] > 0) {

								cursorPos[1]--;
							}

						} else {

							if (scrollRow - 1 >= 0) {

								scrollRow--;
							}

							if (cursorPos[1] > 0) {

								cursorPos[1]--;
							}
						}

						// Any cursor move resets itemMenu's scroll, so the info for the newly selected
						// slot starts from its beginning.
						this.itemMenu.resetScroll();

						break;

					case 3:

						switch (cursorSection) {
							default:
								return;
							case 0:
								// hintPosition picks one of four actions, 0 to 3, and only section
								// 0 lets it move.
								if (hintPosition - 1 >= 0) {
									hintPosition--;
								}
								break;
						}

						break;

				}

				break;

			case -2:
			case 98:

				switch (menuDepth) {

					default:
						return;

					case 1: // next section

						// There are only two sections, 0 and 1.
						if (cursorSection + 1 <= 1) {

							cursorSection++;

							cursorWindowRow = 0;

							scrollRow = 0;

							cursorPos[0] = 0;
							cursorPos[1] = 0;
						}

						break;

					case 2:

						// On the top window row the cursor drops to the lower row; on the lower
						// row the window scrolls down until scrollRow reaches grid.length - 2.
						if (cursorWindowRow + 1 < 2) {

							cursorWindowRow++;

							if (cursorPos[1] + 1 < grid.length) {

								cursorPos[1]++;
							}

						} else {

							if (scrollRow + 1 <= grid.length - 2) {

								scrollRow++;
							}

							if (cursorPos[1] + 1 < grid.length) {

								cursorPos[1]++;
							}
						}

						this.itemMenu.resetScroll();

						break;

					case 3:

						switch (cursorSection) {
							default:
								return;

							case 0:

								if (hintPosition + 1 <= 3) {
									hintPosition++;
								}

								break;
						}

						break;
				}

				break;

			case -3:
			case 102:

				// f

				switch (menuDepth) {
					default:
						return;
					case 2:

						if (cursorPos[0] - 1 >= 0) {
							cursorPos[0]--;
						}

						this.itemMenu.resetScroll();

						break;
				}

				break;

			case -4:
			case 104:

				// h

				switch (menuDepth) {
					default:
						return;
					case 2:

						if (cursorPos[0] + 1 <= 2) {
							cursorPos[0]++;
						}
						this.itemMenu.resetScroll();

						break;
				}

				break;

			case 109:

				if (menuDepth == 2) {

					itemMenu.scrollInfo(code);
				}

				break;

			case -7:

				// Steps back one menu level and stops at 0.
				if (menuDepth > 0) {
					menuDepth--;
				}

				break;

			case 103:
			case -5:
			case -6:

				switch (menuDepth) {
					default:
						return;

					case 1:
						if (menuDepth == 1) {
							menuDepth++;
						}
						break;
					case 2:
						switch (cursorSection) {
							default:
								return;

							case 0:
								// A slot opens the action menu only if it lies inside the list and
								// is not empty; in section 0, item 16 is also refused.
								if (((cursorPos[1] * 3) + cursorPos[0]) < ownedItems.length) {
									if (ownedItems[(cursorPos[1] * 3) + cursorPos[0]] != -1) {
										if (ownedItems[(cursorPos[1] * 3) + cursorPos[0]] != 16) // item 16 cannot be selected here
										{
											canUpgradeTab0 = true;
											menuDepth = 3;
										}
									}
								}

								break;

							case 1:
								if (((cursorPos[1] * 3) + cursorPos[0]) < ownedCards.length) {
									if (ownedCards[(cursorPos[1] * 3) + cursorPos[0]] != -1) {
										canUpgradeTab1 = true;
										menuDepth = 3;
									}
								}
								break;
						}

						break;
					case 3:

						switch (cursorSection) {
							default:
								return;

							case 0:
								// Each action resets hintPosition to 0 and returns to grid level
								// 2.
								switch (hintPosition) {
									default:
										break;
									case 0:
										itemMenu.useItemAction(
												this.ownedItems[(cursorPos[1] * 3) + cursorPos[0]]);
										hintPosition = 0;
										menuDepth = 2;

										break;
									case 1:
										leftQuickItem = ownedItems[(cursorPos[1] * 3)
												+ cursorPos[0]];

										// Assigning an id to one slot clears any other slot that
										// held the same id, which keeps the three slots distinct.
										if (rightQuickItem == leftQuickItem) {
											rightQuickItem = -1;
										}

										if (autoUseItem == leftQuickItem) {
											autoUseItem = -1;
										}

										hintPosition = 0;
										menuDepth = 2;
										break;
									case 2:
										rightQuickItem = ownedItems[(cursorPos[1] * 3)
												+ cursorPos[0]];

										if (leftQuickItem == rightQuickItem) {
											leftQuickItem = -1;
										}

										if (autoUseItem == rightQuickItem) {
											autoUseItem = -1;
										}

										hintPosition = 0;
										menuDepth = 2;
										break;
									case 3:
										// Only ids 0 to 5 can go in autoUseItem; choosing the id that
										// is already there clears it.
										switch (ownedItems[(cursorPos[1] * 3) + cursorPos[0]]) {
											default:
												break;

											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
												if (autoUseItem != ownedItems[(cursorPos[1] * 3) + cursorPos[0]]) {
													autoUseItem = ownedItems[(cursorPos[1] * 3) + cursorPos[0]];

													if (leftQuickItem == autoUseItem) {
														leftQuickItem = -1;
													}

													if (rightQuickItem == autoUseItem) {
														rightQuickItem = -1;
													}
												} else {
													autoUseItem = -1;
												}

												break;
										}

										hintPosition = 0;
										menuDepth = 2;
										break;
								}

								break;

							case 1:
								switch (hintPosition) {
									default:
										break;

									case 0:

										// open the upgrade view for the selected card

										if (ownedCards[(cursorPos[1] * 3)
												+ cursorPos[0]] != -1) {

											// Selects the card in itemMenu and sets escapePressed, so
											// later keys go to the upgrade branch at the top of
											// this method.
											itemMenu.wrapInfo(
													ownedCards[(cursorPos[1] * 3)
															+ cursorPos[0]]);
											itemMenu.resetScroll();
											escapePressed = true;
										}

										hintPosition = 0;
										menuDepth = 2;
										break;

									case 1:
										activeTab = -1;
										hintPosition = 0;
										menuDepth = 2;
										break;
								}

								break;
						}

						break;
				}

				break;
		}
	}

	/**
	 * A simpler handler in which level 1 only scrolls quest and -7 steps back a level.
	 */
	private final void handleQuestKey(int code) {

		switch (code) {

			case -1:
			case 116:

				switch (menuDepth) {

					default:
						return;

					case 1:

						quest.scrollUp();

						break;
				}

				break;

			case -2:
			case 98:

				switch (menuDepth) {
					default:
						return;
					case 1:

						quest.scrollDown();

						break;
				}

				break;

			case -7:

				if (menuDepth > 0) {
					menuDepth--;
				}

				break;

			case 103:
			case -5:

				return;
		}
	}

	// //////////////////////////////////////////////////////////////////////

	public static final void drawFrame(Graphics graph, final int frameX,
			int frameY, final int frameW, final int frameH, final int totalEntries,
			final int visibleEntries, final int scrollOffset) {

		// track

		Achievements.drawLine(graph, frameX + 0, frameY + 7, frameX + 0,
				(frameY + frameH) - 7, 0x782810);

		// The track is 15 pixels wide and made of vertical lines plus an 8-pixel fill, running 7
		// pixels in from each end, where the caps overlap it.
		Achievements.drawLine(graph, frameX + 1, frameY + 7, frameX + 1,
				(frameY + frameH) - 7, 0xf8f8a8);

		Achievements.drawLine(graph, frameX + 2, frameY + 7, frameX + 2,
				(frameY + frameH) - 7, 0xa85040);

		Achievements.fillRect(graph, frameX + 3, frameY + 7, 8, frameH - 14,
				0xbbb092);

		Achievements.drawLine(graph, frameX + 11, frameY + 7, frameX + 11,
				(frameY + frameH) - 7, 0xa85040);

		Achievements.drawLine(graph, frameX + 12, frameY + 7, frameX + 12,
				(frameY + frameH) - 7, 0xf8b848);

		Achievements.drawLine(graph, frameX + 13, frameY + 7, frameX + 13,
				(frameY + frameH) - 7, 0x500800);

		Achievements.drawLine(graph, (frameX + 15) - 1, frameY + 7,
				(frameX + 15) - 1, (frameY + frameH) - 7, 0x906058);

		// caps

		Achievements.drawImageRegion(graph, frameCap, frameX, frameY, 0, 0, 15,
				8);

		Achievements.drawImageRegion(graph, frameCap, frameX,
				(frameY + frameH) - 8, 0, 8, 15, 8);

		// The track spans frameH - 13 pixels, and the thumb size and position scale by visible /
		// total and offset / total: with frameH 113, total 20, visible 5 and offset 10, the thumb
		// is 25 pixels tall and sits 50 pixels down.
		int scrollBar = frameH - 13;

		// When every entry fits, only the empty track is drawn.
		if (totalEntries > visibleEntries) {

			int scrollHeight = (visibleEntries * scrollBar) / totalEntries;

			// A thumb under 4 pixels would be too short for its two 2-pixel caps.
			if (scrollHeight < 4) {

				scrollHeight = 4;
			}

			final int scrollPos = (scrollOffset * scrollBar) / totalEntries;

			if ((frameY + scrollPos) + scrollHeight > frameY + frameH) {

				frameY = frameY + frameH - scrollHeight - scrollHeight - 13;
			}

			Achievements.drawLine(graph, frameX + 3,
					(frameY + 7 + scrollPos) + 1, frameX + 3,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x3058c0);

			Achievements.fillRect(graph, frameX + 4, (frameY + 7 + scrollPos) + 1,
					5, scrollHeight - 2, 0x6888e0);

			Achievements.drawLine(graph, frameX + 9,
					(frameY + 7 + scrollPos) + 1, frameX + 9,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x3058c0);

			Achievements.drawLine(graph, frameX + 10,
					(frameY + 7 + scrollPos) + 1, frameX + 10,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x284090);

			// caps

			Achievements.drawImageRegion(graph, barCap, frameX + 3, frameY + 7
					+ scrollPos, 0, 0, 8, 2);

			Achievements.drawImageRegion(graph, barCap, frameX + 3,
					((frameY + 7 + scrollPos) + scrollHeight) - 2, 0, 2, 8, 2);
		}
	}

	// //////////////////////////////////////////////////////////////////////

	public static Image loadImage(final String bmiName, final String pngName) {

		// Both the pack name and the entry name get their extension added here, so callers pass
		// bare names.
		final byte[] imgData = GameScreen.resources
				.readEntry(bmiName + ".bmi", pngName + ".png");

		return Image.createImage(imgData, 0, imgData.length);
	}

	private static void drawTinted(Graphics graph, Image img, int x, int y,
			int transparency) {

		final int imgWidth = img.getWidth();
		final int imgHeight = img.getHeight();

		final int[] baseColors = new int[imgWidth * imgHeight];
		final int[] newColors = new int[imgWidth * imgHeight];

		try {
			img.getRGB(baseColors, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int pixel = 0; pixel < newColors.length; ++pixel) {

			// The arithmetic shift gives 0 only when the alpha byte is 0x00, so fully clear pixels
			// keep their value.
			if ((baseColors[pixel] >> 24) == 0) {

				newColors[pixel] = baseColors[pixel];
			} else {

				// Adding to the top byte wraps around: alpha 0xFF with transparency -64 ends at
				// 0xBF.
				newColors[pixel] = baseColors[pixel] + (transparency << 24);
			}
		}

		graph.drawRGB(newColors, 0, imgWidth, x, y, imgWidth, imgHeight, true);
	}

	private static void drawTintedClipped(final Graphics graph, final Image img,
			final int alpha, final int clipX, final int x, final int startX,
			int width, final int clipWidth, final int clipHeight) {

		// The clip starts at y 8, and the image is drawn at y 8 too, shifted left by startX, so
		// only the part inside the clip shows.
		graph.setClip(clipX, 8, clipWidth, clipHeight);

		final int imgWidth = img.getWidth();
		final int imgHeight = img.getHeight();

		final int[] pixels = new int[imgWidth * imgHeight];
		final int[] newPixels = new int[imgWidth * imgHeight];

		try {
			img.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < newPixels.length; ++i) {

			if ((pixels[i] >> 24) == 0) {

				newPixels[i] = pixels[i];
			} else {

				newPixels[i] = pixels[i] + (alpha << 24);
			}
		}

		graph.drawRGB(newPixels, 0, imgWidth, clipX - startX, 8, imgWidth, imgHeight,
				true);

		// Puts the clip back to the full screen so later drawing is not cut.
		graph.setClip(0, 0, GameView.width, GameView.height);
	}

	public final void loadSprite(final String filename) {

		try {

			if (GameScreen.bgmPlayer == null) {

				// The player is only created, prefetched and set to loop forever (-1); starting it
				// is left to resumeMusic.
				GameScreen.bgmPlayer = Manager
						.createPlayer(getClass().getResourceAsStream(filename),
								"audio/midi");

				GameScreen.bgmPlayer.prefetch();

				GameScreen.bgmPlayer.setLoopCount(-1);

			} else {

				// The old player is closed before being replaced, so that only one player holds
				// the audio.
				GameScreen.bgmPlayer.close();

				GameScreen.bgmPlayer = Manager
						.createPlayer(getClass().getResourceAsStream(filename),
								"audio/midi");

				GameScreen.bgmPlayer.prefetch();

				GameScreen.bgmPlayer.setLoopCount(-1);
			}

		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	private void resumeMusic() {

		// Every playback call here does nothing unless musicOn is set.
		if (musicOn) {

			try {
				// 400 is Player.STARTED
				if (GameScreen.bgmPlayer.getState() == 400) {
					GameScreen.bgmPlayer.stop();
				}

				GameScreen.bgmPlayer.start();
			} catch (Exception e) {
				// playback errors are ignored
			}
		}
	}

	public final void stopMusic() {

		if (musicOn) {

			try {
				GameScreen.bgmPlayer.stop();
			} catch (Exception e) {
				// playback errors are ignored
			}
		}
	}

	private static void stopIfPlaying() {

		try {

			// 400 is Player.STARTED
			if (GameScreen.bgmPlayer.getState() == 400) {

				GameScreen.bgmPlayer.stop();
			}

		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	private void releaseMusic() {

		if (musicOn) {
			if (GameScreen.bgmPlayer != null) {
				GameScreen.bgmPlayer.close();
				GameScreen.bgmPlayer = null;
			}
		}
	}

	public final void changeScene(final String sceneId, final byte next,
			final int delay) {

		dialogPanel = new DialogPanel(this, sceneId, delay);

		// Only the static musicTrack is stored here; the new scene gets the id and delay through
		// the DialogPanel.
		GameScreen.musicTrack = next;

		this.world.setMode((byte) 36);
	}

	private byte[] applyPalette(byte[] image, String name, String palette) {
		byte[] paletteData = this.readPackEntry("plte.bml", name + "_" + palette + ".plt");
		// The palette entry begins with two big-endian ints, the first and last image byte to
		// replace; the palette bytes after them are copied over that range, both ends included.
		int start = ((paletteData[0] & 255) << 24 | (paletteData[1] & 255) << 16 | (paletteData[2] & 255) << 8 | paletteData[3] & 255) << 0;
		int end = ((paletteData[4] & 255) << 24 | (paletteData[5] & 255) << 16 | (paletteData[6] & 255) << 8 | paletteData[7] & 255) << 0;

		// The image array is changed in place: with start 41 and end 44, palette bytes 8 to 11 go
		// into image bytes 41 to 44.
		for (int pos = start; pos <= end; ++pos) {
			image[pos] = paletteData[pos - start + 8];
		}

		return image;
	}

	static byte[] readPackEntry(String packName, String entryName) {
		InputStream in = GameScreen.class.getResourceAsStream(packName);
		DataInputStream stream = new DataInputStream(in);
		byte[] data = null;

		try {
			// Header layout: one unused byte, entry count, mode, key byte, then the start and end
			// of the range to transform.
			stream.readByte();

			int count = stream.readInt() << 0;
			byte mode = stream.readByte();
			byte key = stream.readByte();
			int rangeStart = stream.readInt();
			int rangeEnd = stream.readInt();
			char[][] names = new char[count][32];
			int[] sizes = new int[count];
			long[] offsets = new long[count];

			for (int entry = 0; entry < count; ++entry) {
				for (int ch = 0; ch < names[entry].length; ++ch) {
					// Names are padded to 32 chars and trimmed before comparing.
					names[entry][ch] = stream.readChar();
				}

				sizes[entry] = stream.readInt() << 0;
				offsets[entry] = stream.readLong() << 0L;
			}

			// header: 15 bytes plus 76 bytes per entry (32 chars, size, offset)
			long headerSize = (long) (15 + count * 76);
			int index = -1;

			int pos;
			for (pos = 0; pos < count; ++pos) {
				String name = (new String(names[pos])).trim();
				if (name.equals(entryName)) {
					index = pos;
					break;
				}
			}

			// Returns null when no entry matches.
			if (index == -1) {
				return data;
			}

			// Offsets count from the start of the pack, and the stream is already past the header,
			// so the header size is subtracted: with 2 entries the header is 167 bytes, and an
			// entry at offset 200 skips 33.
			stream.skipBytes((int) (offsets[index] - headerSize));
			data = new byte[sizes[index]];
			stream.readFully(data, 0, sizes[index]);
			stream.close();
			if (mode == 0) {
				return data;
			}

			pos = rangeStart;
			int limit = rangeEnd;
			// The range is clamped to the entry's bytes, and its end is exclusive, unlike the
			// range in applyPalette.
			if (rangeStart < 0) {
				pos = 0;
			}

			if (rangeEnd > data.length) {
				limit = data.length;
			}

			for (int i = pos; i < limit; ++i) {
				switch (mode) {
					// Mode 1 subtracts the key from each byte in the range and mode 2 adds it; any
					// other mode leaves the data as read.
					case 1:
						data[i] = (byte) (data[i] - key);
						break;
					case 2:
						data[i] = (byte) (data[i] + key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public final Image loadPaletteImage(String packName, String name, String palette) {
		// The PNG comes from the pack with the .bmi extension, and its palette from the fixed pack
		// plte.bml under name_palette.plt.
		byte[] imgData = this.applyPalette(this.readPackEntry(packName + ".bmi", name + ".png"), name, palette);
		return Image.createImage(imgData, 0, imgData.length);
	}

	private static void openUrl(String url) {

		try {

			((MIDhack) _Project.instance).platformRequest(url);

			// The app exits right after the platform request.
			_Project.instance.exit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Image loadImageFromStream(final DataInputStream ds,
			final String filename) {

		// Reads from a stream the caller already has open, rather than from a named pack as
		// loadImage does.
		final byte[] imgData = GameScreen.resources.readEntryFromStream(ds, filename + ".png");

		return Image.createImage(imgData, 0, imgData.length);
	}

}
