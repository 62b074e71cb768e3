/*
 * Holds the state of one game screen: mostly preloaded images, particle layers, fade, menu, shop
 * and bet fields, plus the collaborator objects that receive this screen or its GameWorld. The
 * constructor wires those collaborators in a fixed order, loads shared data and a first batch of
 * UI images, then calls loadStage with stage 1 and loads the rest. Several fields are static, so
 * every new GameScreen overwrites values that all instances share. The field initializers run
 * before the constructor body: the two off-screen buffers and heroHead2 are ready before any
 * collaborator is built.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen {
    public boolean inSubState;
    public static byte mode;
    public GameWorld player;
    public Quest board;
    public GuideOverlay effects2;
    public Cutscene overlay;
    public Achievements painter;
    public static SpriteLoader[] heroes;
    public ItemMenu hud;
    private static ResourceReader resources;
    public TreasureMenu battle;
    private TextBox[][] cells;
    private DialogPanel effects;
    private Image effectImage;
    private byte mapId = 0;
    private ParticleSystem decorLayerA;
    public ParticleSystem bossLayerA;
    private ParticleSystem decorLayerB;
    public ParticleSystem bossLayerB;
    public ParticleSystem bottomLayer;
    private ParticleSystem layerBack;
    private ParticleSystem layerMid;
    private ParticleSystem layerFront;
    private boolean paused;
    public boolean active;
    private boolean fadeIn;
    private int fadeStep;
    private int fadeDuration;
    private int fadeLength;
    private byte fadeStyle;
    private byte fadeMode;
    private int bigCloudTimer;
    private int midCloudTimer;
    private int phase;
    private int animTick;
    private Image bgImage;
    private Image cgMan;
    private Image bannerImage;
    private Image cgManName;
    private Image buttonImage;
    private Image cgWomanBack;
    private Image cgWomanName;
    private Image cgHill;
    private Image barImage;
    private Image arrowImage2;
    private Image cgHillMan;
    private Image cgCover;
    private Image boxImage;
    private int blinkTick;
    private int level = 0;
    private int hp;
    private int mp;
    private int exp;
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
    private int loadingTick;
    private Image saveText;
    private Image fireImage;
    private Image bottomLeftBar;
    private Image bottomRightBar;
    private Image slotFrame;
    private int loadingState;
    private Image loadingImage;
    private String loadingText;
    private Image keyImage;
    private Image scrollImage;
    private Image boardImage;
    private int menuIndex;
    private Image hudBarLeft;
    private Image bannerImage2;
    private TextBox aboutInfo;
    private TextBox helpInfo;
    private boolean autoMode = false;
    public boolean needsRedraw2 = true;
    private boolean hintsOn = true;
    private boolean musicOn = true;
    private byte optionIndex;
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
    private Image mountainBack;
    private Image helmetImage;
    private Image bootImage;
    private Image groundStrip;
    private Image duantianyaCloud;
    private Image duantianyaHill;
    private Image cloudLayerA;
    private Image cloudLayerB;
    private Image banner;
    private Image duantianyaTree;
    private int cropX;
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
    private int baseX;
    private int baseY;
    private Image eventBack;
    private Image bossHp;
    private Image bossBox;
    private Image bossName;
    private int savedNoticeTicks;
    public static int manaWarningTicks;
    private static int errorCode;
    private byte dialogType;
    private String[] lines;
    private boolean inCombat;
    private boolean inBattle;
    private int animStep;
    private String[] messages;
    private TextBox cursor;
    /**
     * Mutable off-screen image of 176 by 208 pixels, made when the object is created; MIDP fills a
     * new mutable image with white.
     */
    private Image boardBuffer = Image.createImage(176, 208);
    private int frameIndex;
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
    public static int comboCount;
    public static int frameCounterA;
    public static int bannerTimer;
    public static int bannerOffset;
    public int frameCount;
    private Image axeImage;
    private Image barIconsImage;
    private Image daggerImage;
    public int animFrame2 = 0;
    private Image healthBarImage;
    public Image questTips;
    private int animFrame;
    public byte[] data;
    private String[] labels;
    private byte scriptPos;
    public byte buyType;
    public byte dirY;
    private byte buyState;
    private boolean betLocked;
    public boolean flip;
    /**
     * Starts at 1, unlike most numeric fields here, which keep Java's default of zero.
     */
    private int betMultiplier = 1;
    private int betBase;
    private int blinkPhase;
    private Image shopImage;
    private Image hudImage;
    private Image chipImage;
    private Image highlightImage;
    private int coins = 0;
    private int cursorCol2 = 0;
    private boolean confirmed;
    private int[][][] cellPositions;
    private byte[][] cellArrows;
    /**
     * Jagged table: row 0 has one entry, which is true, and rows 1 to 5 have five entries each,
     * all false. Reading unlocked[0][k] with k above 0 throws ArrayIndexOutOfBoundsException, so
     * any code that walks the rows must use each row's own length.
     */
    public boolean[][] unlocked = new boolean[][]{{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
    private int frameCounter;
    public Image arrowImage;
    /**
     * Six display strings; the table holds no index bounds, so any index into it must stay between
     * 0 and 5.
     */
    private String[] placeNames = {"L\u00e0ng Thi\u00ean L\u1ec7nh", "R\u1eebng s\u00e2u Thi\u00ean L\u1ec7nh",
            "s\u01a1n trang Ng\u1ecdc C\u01b0\u01a1ng", "\u0110o\u1ea1n Thi\u00ean Nhai",
            "Th\u00f4ng Thi\u00ean U C\u1ed1c", "s\u00e0o huy\u1ec7t H\u1eafc Phong"};
    private int placeIndex;
    public int count;
    public byte colState;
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
    public static Image heroHead;
    private Image gaugeImage;
    private Image gaugeFillImage;
    /**
     * Second 176 by 208 mutable buffer, the same size as boardBuffer, also allocated when the
     * object is created.
     */
    private Image backBuffer = Image.createImage(176, 208);
    private Image background;
    private Image roleArmLv;
    private Image headerImage;
    private Image animImage;
    public Image currencyIcon;
    public Image digitImage;
    private Image elseNumberRed;
    private Image aboutImage;
    private Image creditsImage;
    private Image exitImage;
    /**
     * Loaded in a field initializer, so the image is fetched before any constructor statement
     * runs.
     */
    private Image heroHead2 = GameUtil.loadImage("hero_head");
    private byte cursorX;
    private byte cursorY;
    private int[][][] barFrames;
    private int[][][] skillTable;
    public byte[][][] skillLevels;
    private byte cameraMode;
    private byte cameraZoom;
    public boolean isNight;
    private boolean needsRedraw;
    private byte bossPhase;
    private TextBox bossEffect;
    private int[][] grid;
    private int[] cursorPos;
    public int scrollRow;
    private int cursorCol;
    private Image cellBackground;
    private Image badgeImage;
    public int cursorSection;
    private Image chestOpenImage;
    private Image chestClosedImage;
    private Image tabIcons;
    private Image arrowImage3;
    /**
     * Zero-length arrays, not null, so loops over them run zero times and .length is 0 until they
     * are replaced.
     */
    public byte[] emptyBytes = new byte[0];
    public byte[] cardSlots = new byte[0];
    private byte[] pricesA;
    public byte[] pricesB;
    private int blinkPhase2;
    private boolean canUpgradeTab1;
    private boolean canUpgradeTab0;
    private byte hintPosition;
    public byte equippedItem;
    public byte nextSlot;
    public byte spareSlot;
    public byte activeTab;
    public boolean escapePressed;
    private Image iconSheet;
    private boolean pending;
    private byte messageType;
    private Image elementSheet;
    public byte gridCursor;
    public byte armorType;
    private byte moveDirection;
    private byte attackType;
    public static boolean debugMode;
    public static boolean fullscreen;
    private int choiceA;
    private int choiceB;
    private int choiceC;
    private int choiceD;
    private static Image frameCap;
    private static Image barCap;
    private static Player bgmPlayer;
    public static byte musicTrack;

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
        // The table built above becomes pricesA, the only place the constructor assigns it.
        pricesA = order;
        // pricesB holds one value, 18.
        pricesB = new byte[]{18};
        // These four bytes and armorType start at -1, not the byte default 0, which makes them
        // differ from every valid non-negative index.
        equippedItem = -1;
        nextSlot = -1;
        spareSlot = -1;
        activeTab = -1;
        escapePressed = false;
        pending = false;
        gridCursor = 0;
        armorType = -1;
        moveDirection = 0;
        attackType = 0;
        // resources is static, so building a second GameScreen replaces the reader that every
        // instance shares.
        resources = new ResourceReader();
        // GameWorld and Quest receive this before the constructor has finished, so fields set
        // later in this body, such as the UI images and background, are still null if those
        // constructors read them.
        player = new GameWorld(this);
        effects2 = new GuideOverlay(0);
        board = new Quest(this);
        // Cutscene and Achievements take the GameWorld, so they must come after player is
        // assigned; swapping the order would hand them null.
        overlay = new Cutscene(player);
        painter = new Achievements(player);
        // TreasureMenu needs both this screen and the GameWorld. checkSave can only be called once
        // battle exists, and it runs before loadData and before any stage is loaded.
        battle = new TreasureMenu(this, player);
        battle.checkSave();
        GameScreen self = this;
        // Static load; it runs after all collaborators exist and before the first image or stage
        // load below.
        GameWorld.loadData();
        // Images for the fight bar's left, right and skill-slot pieces, each loaded from the
        // res_ui group with this class's two-argument loadImage.
        self.bottomLeftBar = loadImage("res_ui", "ui_fight_icon_l");
        self.bottomRightBar = loadImage("res_ui", "ui_fight_icon_r");
        self.slotFrame = loadImage("res_ui", "ui_fight_icon_skill");
        // Loads stage 1 only after the fight-bar images are set. Anything loadStage reads from the
        // fields loaded after it (boardSelectImage, arrowImage, the scroll-bar caps or background)
        // is still null at this point.
        self.loadStage((byte) 1);
        boardSelectImage = loadImage("res_ui", "else_boardselect1");
        arrowImage = loadImage("res_menu", "else_yn");
        // frameCap and barCap are static, so each construction reloads them for all instances.
        frameCap = loadImage("res_ui", "else_scroll_bar1");
        barCap = loadImage("res_ui", "else_scroll_bar2");
        // Uses GameUtil.loadImage with a single name, unlike the two-argument calls above, and is
        // the last step of construction.
        background = GameUtil.loadImage("cg_cover");
    }

}
