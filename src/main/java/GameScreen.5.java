/*
 * Loads, runs and frees the assets and per-stage objects of the gameplay screen. initScene takes
 * two calls: the first only advances loadingState, and the second loads the HUD images and the 70
 * hero slots, loads the backgrounds chosen by GameWorld.stageId, and starts transition style 31.
 * tick is the per-frame gameplay step: it drives the HUD timers, auto-use of items, random trap
 * triggers and the dialogue seen on first entering the town. releaseResources undoes the loading
 * for a given state code; code 31 mirrors initScene and also clears the world entities.
 * startTransition sets the fade fields that drawFade reads to cover the screen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static byte mode;
    /**
     * World object whose fields hold the controlled character (player.player), its companions,
     * actors, props, pickups, doors, traps and monsters; release state 31 clears and drops all of
     * them.
     */
    public GameWorld player;
    public Quest board;
    public GuideOverlay effects2;
    public Cutscene overlay;
    public Achievements painter;
    /**
     * Created with 70 slots by initScene and reset slot by slot, then set to null, in release
     * state 31. Being static, it is shared by every GameScreen instance.
     */
    public static SpriteLoader[] heroes;
    public ItemMenu hud;
    /**
     * Used only to open the town's .bmi stream and hand it back in initScene.
     */
    private static ResourceReader resources;
    /**
     * Release state 32 clears and nulls every element, so each cell must be non-null when that
     * state runs.
     */
    private TextBox[][] cells;

    private Image effectImage;
    private byte mapId = 0;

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
    private ParticleSystem layerBack;// 飘花
    private ParticleSystem layerMid;// 飘花
    private ParticleSystem layerFront;// 飘花
    /**
     * Set when trap 0 or a target-driven trap 1 fires in tick. It is cleared only when no target
     * is pending, so at most one target-driven trigger happens per pending period.
     */
    private boolean paused;
    /**
     * Set by startTransition. While it is false, and the player cannot buy, tick updates the
     * overlay each frame.
     */
    public boolean active;
    /**
     * Chooses drawFade's direction: true counts alpha up with fadeStep, false counts it down.
     */
    private boolean fadeIn;
    /**
     * Reset to 0 by startTransition and used by drawFade as the current step out of fadeLength.
     */
    private int fadeStep;
    private int fadeDuration;
    /**
     * Step count of the fade: 1 for mode 0 and 10 for modes 1 and 2. Any other mode keeps the
     * previous value, and drawFade divides by this field, so it must be non-zero before the first
     * draw.
     */
    private int fadeLength;
    private byte fadeStyle;
    private byte fadeMode;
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

    private Image saveText;
    private Image fireImage;

    private Image bottomLeftBar;
    private Image bottomRightBar;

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
    private Image hudBarLeft;
    private Image bannerImage2;

    // 城镇场景
    private Image townSky;
    private Image townBamboo4;
    private Image townBamboo3;
    private Image townBamboo2;
    private Image townBamboo1;
    private Image townHouse1;
    private Image townHouse2;
    private Image townWell;
    private Image townGrass2;
    private Image townGrass1;
    private Image townExit;
    private Image townMow;
    private Image townRail;
    private Image townClothes;
    // 树林场景
    private Image treeBack;
    private Image treeFront;
    private Image treeFrontTop;
    private Image treeGrass;
    private Image duantianyaCloud;// 断天涯-云朵
    private Image duantianyaHill;// 断天涯-山峰
    private Image cloudLayerA;
    private Image cloudLayerB;
    private Image banner;// 断天涯-石头
    private Image duantianyaTree;// 断天涯-树
    private Image cropImage;
    private Image cloudSmall;
    private Image cloudBig;
    private Image birdImage;
    private Image glowImage;
    private Image bannerImage4;
    private Image fenceBlock;
    private Image mistImage;
    private Image houseLine;


    private Image eventBack;

    private Image bossHp;// boss血条
    private Image bossBox;
    private Image bossName;// boss名字

    private int frameIndex;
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
    public static int comboCount;
    public static int frameCounterA;

    private Image axeImage;
    private Image barIconsImage;
    private Image daggerImage;

    private Image healthBarImage;


    public Image questTips;// 任务提示

    public boolean flip;


    private Image shopImage;
    private Image hudImage;
    private Image chipImage;
    private Image highlightImage;

    /**
     * The first row has one entry that starts true. The five rows after it each have five entries
     * that start false.
     */
    public boolean[][] unlocked = new boolean[][]{
        {true}, new boolean[5],
        new boolean[5], new boolean[5],
        new boolean[5], new boolean[5]
    };

    public int count;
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
    private Image roleArmLv;
    private Image headerImage;
    private Image animImage;
    public Image currencyIcon;
    public Image digitImage;
    private Image elseNumberRed;


    private Image aboutImage;
    private Image creditsImage;
    private Image exitImage;
    private int[][][] skillTable;

    /**
     * Rebuilt by each full initScene as three groups of 6, 5 and 6 one-byte entries, so any
     * earlier values are discarded.
     */
    public byte[][][] skillLevels;

    private Image cellBackground;

    private Image badgeImage;
    public int cursorSection;
    private Image chestOpenImage;
    private Image chestClosedImage;
    private Image tabIcons;
    private Image arrowImage3;
    public byte[] emptyBytes = new byte[0];
    public byte nextSlot;
    /**
     * Read by tick for automatic item use. Slots 0 to 2 fire on low health and slots 3 to 5 on low
     * mana; a negative value turns the feature off.
     */
    public byte selectedSlot;
    public byte activeTab;
    private Image iconSheet;
    private Image elementSheet;
    /**
     * Counters that tick lowers by one per frame while play is not blocked. They stop at 0 and
     * never go negative through tick.
     */
    private int choiceA;
    private int choiceB;
    private int choiceC;
    private int choiceD;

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
                bannerImage = null;
                cgManName = null;
                buttonImage = null;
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
                player.changeState((byte) 4);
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
                townSky = null;
                townBamboo4 = null;
                townBamboo3 = null;
                townBamboo2 = null;
                townBamboo1 = null;
                townHouse1 = null;
                townHouse2 = null;
                townWell = null;
                townGrass2 = null;
                townGrass1 = null;
                townExit = null;
                townMow = null;
                townRail = null;
                townClothes = null;
                treeBack = null;
                treeFront = null;
                treeFrontTop = null;
                treeGrass = null;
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
                // Each entity gets clearTarget before its reference is nulled. player, partner,
                // summon, follower and escort must all be non-null, or this step throws.
                player.player.clearTarget();
                player.player = null;
                layerBack = null;
                layerFront = null;
                layerMid = null;
                bottomLayer = null;
                decorLayerA = null;
                decorLayerB = null;
                bossLayerA = null;
                bossLayerB = null;
                player.partner.clearTarget();
                player.partner = null;
                player.summon.clearTarget();
                player.summon = null;
                player.follower.clearTarget();
                player.follower = null;
                player.escort.clearTarget();
                player.escort = null;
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
                hud.dispose();
                hud = null;
                digitImage = null;

                // The actors and props arrays keep their length and only their slots become null,
                // so every slot must hold an object at this point.
                for (int i = 0; i < player.actors.length; i++) {
                    player.actors[i].clearTarget();
                    player.actors[i] = null;
                }
                for (int i = 0; i < player.props.length; i++) {
                    player.props[i].clearTarget();
                    player.props[i] = null;
                }

                // The pickup and door arrays are walked, and then set to null, only when their
                // counts are positive. With a count of 0 the array is left as it is.
                if (player.pickupCount > 0) {
                    for (int i = 0; i < player.pickups.length; i++) {
                        player.pickups[i].clearTarget();
                        player.pickups[i] = null;
                    }

                    player.pickups = null;

                }

                if (player.doorCount > 0) {
                    for (int i = 0; i < player.doors.length; i++) {
                        player.doors[i].clearTarget();
                        player.doors[i] = null;
                    }
                    player.doors = null;

                }

                // Stage 127 (the town, loaded with enterStage in initScene) owns traps and
                // townGroups. Every other stage owns monsters instead, so only one of the two sets
                // is walked.
                switch (GameWorld.stageId) {
                    case 127:
                        for (int i = 0; i < player.traps.length; i++) {

                            player.traps[i].clearTarget();
                            player.traps[i] = null;
                        }

                        for (int i = 0; i < player.townGroups.length; i++) {
                            for (int j = 0; j < player.townGroups[i].length; j++) {
                                player.townGroups[i][j].clearTarget();
                                player.townGroups[i][j] = null;
                            }
                        }

                        break;
                    default:
                        for (int i = 0; i < player.monsters.length; i++) {
                            player.monsters[i].clearTarget();
                            player.monsters[i] = null;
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
                reset();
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
                this.layerBack.initFrames(5);
                // Each frame is a full-width band designHeight/9 high, and band k starts at k
                // times that height for k = 2 to 6. The shift binds after the divisions. For
                // example, with designHeight 320: 320/3 = 106, 106/3 = 35, so the bands start at
                // 70, 105, 140, 175 and 210 and are each 35 high.
                this.layerBack.setFrame(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 7);
                this.layerBack.setFrame(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -1, 7);
                this.layerBack.setFrame(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, 1, 7);
                this.layerBack.setFrame(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 7);
                this.layerBack.setFrame(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 7);

                // 花图层
                this.layerMid = new ParticleSystem((byte) 7, false);
                this.layerMid.setImage(this.effectImage, 8);
                this.layerMid.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 0);
                this.layerMid.init(100, 15, 1, 1000000, 25, 0, 0, 6463166);
                this.layerMid.initFrames(5);
                // Same bands as the back layer, with different last two arguments: this layer
                // passes 6 as the final value on every band, where the back layer passes 7 and the
                // front layer 4.
                this.layerMid.setFrame(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 6);
                this.layerMid.setFrame(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 6);
                this.layerMid.setFrame(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 6);
                this.layerMid.setFrame(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -5, 6);
                this.layerMid.setFrame(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -6, 6);

                // 花图层
                this.layerFront = new ParticleSystem((byte) 8, false);
                this.layerFront.setImage(this.effectImage, 8);
                this.layerFront.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 0);
                this.layerFront.init(100, 15, 1, 1000000, 25, 0, 0, 6463166);
                this.layerFront.initFrames(5);
                this.layerFront.setFrame(0, 0, GameView.designHeight / 3 / 3 << 1, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
                this.layerFront.setFrame(1, 0, (GameView.designHeight / 3 / 3) * 3, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
                this.layerFront.setFrame(2, 0, GameView.designHeight / 3 / 3 << 2, GameView.designWidth, GameView.designHeight / 3 / 3, -4, 4);
                this.layerFront.setFrame(3, 0, (GameView.designHeight / 3 / 3) * 5, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 4);
                this.layerFront.setFrame(4, 0, (GameView.designHeight / 3 / 3) * 6, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);

                break;
            case 20:
            case 31:
                // No image is set on the decor layers. Each has one frame covering the whole
                // design area, and the two layers differ only in the init and setSize arguments.
                this.decorLayerA = new ParticleSystem((byte) 4, false);
                this.decorLayerA.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 2);
                this.decorLayerA.init(100, 3, 1, 1000000, 10, 4, 7, 6463166);
                this.decorLayerA.initFrames(1);
                this.decorLayerA.setFrame(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);

                this.decorLayerB = new ParticleSystem((byte) 4, false);
                this.decorLayerB.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 1);
                this.decorLayerB.init(100, 8, 1, 1000000, 10, 8, 14, 6463166);
                this.decorLayerB.initFrames(1);
                this.decorLayerB.setFrame(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);

                // Unlike the other layers, this one is sized exactly to the design area, and its
                // init uses a different colour argument (16711680).
                this.bottomLayer = new ParticleSystem((byte) 2, false);
                this.bottomLayer.setSize(0, 0, GameView.designWidth, GameView.designHeight, 2);
                this.bottomLayer.init(100, 125, 4, 1000000, 10, 0, -3, 16711680);
                this.bottomLayer.initFrames(1);
                this.bottomLayer.setFrame(0, 0, 0, GameView.designWidth, GameView.designHeight, 1, 0);
                break;
            case 32:
                // Both boss layers share the same single full-screen frame and differ in the
                // counts passed to init and setSize.
                this.bossLayerA = new ParticleSystem((byte) 5, false);
                this.bossLayerA.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 2);
                this.bossLayerA.init(100, 15, 8, 1000000, 10, 0, 0, 16711680);
                this.bossLayerA.initFrames(1);
                this.bossLayerA.setFrame(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, 6);

                this.bossLayerB = new ParticleSystem((byte) 5, false);
                this.bossLayerB.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 1);
                this.bossLayerB.init(100, 25, 14, 1000000, 10, 0, 0, 16711680);
                this.bossLayerB.initFrames(1);
                this.bossLayerB.setFrame(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, 6);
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
            // Stays false until tick sees player.moved, spawns the first drop and sets it back to
            // true.
            this.player.ready = false;
            this.skillLevels = new byte[3][][];
            this.skillLevels[0] = new byte[6][1];
            this.skillLevels[1] = new byte[5][1];
            this.skillLevels[2] = new byte[6][1];
            this.frameIndex = 0;
            overlay.setActive(false);
            // The HUD menu is bound to this world object. Release state 31 disposes it.
            this.hud = new ItemMenu(this.player);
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

            this.player.initState();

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



            this.player.loadStage();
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
                    this.treeBack = loadImage("res_map_shulin", "map_tree1_back");
                    this.treeFront = loadImage("res_map_shulin", "map_tree1_front");
                    this.treeFrontTop = loadImage("res_map_shulin", "map_tree1_front_top");
                    this.treeGrass = loadImage("res_map_shulin", "map_tree1_grass1");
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
                    this.treeGrass = loadImage("res_map_shulin", "map_tree1_grass1");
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
                    DataInputStream in = resources.open("res_map_cunzhuang.bmi");
                    this.townBamboo1 = loadImage("res_map_cunzhuang", "map_town_bamboo1");
                    this.townBamboo2 = loadImage("res_map_cunzhuang", "map_town_bamboo2");
                    this.townBamboo3 = loadImage("res_map_cunzhuang", "map_town_bamboo3");
                    this.townBamboo4 = loadImage("res_map_cunzhuang", "map_town_bamboo4");
                    this.townClothes = loadImage("res_map_cunzhuang", "map_town_clothes");
                    this.townExit = loadImage("res_map_cunzhuang", "map_town_exit");
                    this.townGrass1 = loadImage("res_map_cunzhuang", "map_town_gross1");
                    this.townGrass2 = loadImage("res_map_cunzhuang", "map_town_gross2");
                    this.townHouse1 = loadImage("res_map_cunzhuang", "map_town_house1");
                    this.townHouse2 = loadImage("res_map_cunzhuang", "map_town_house2");
                    this.townMow = loadImage("res_map_cunzhuang", "map_town_mow");
                    this.townRail = loadImage("res_map_cunzhuang", "map_town_rall");
                    this.townSky = loadImage("res_map_cunzhuang", "map_town_sky");
                    this.townWell = loadImage("res_map_cunzhuang", "map_town_well");
                    resources.release(in);
                    // Only the town enters its stage here. The other stages rely on the earlier
                    // loadStage call.
                    this.player.enterStage((byte) 127, true);
                    break;
            }
            // Mode 1 sets fadeLength to 10. The duration of 0 is only stored in fadeDuration.
            startTransition((byte) 31, (byte) 1, 0);
        }
    }


    /**
     * Per-frame step. It advances the tick count, unlock checks, scrolling, HUD timers and
     * effects, then the gated timers and auto-use, then the overlay, random traps, and the
     * first-move drop.
     */
    private void tick() {
        this.player.tickCount++;
        this.painter.tryUnlock((byte) 10);

        // dialogueFlags[0] is set before the dialogue starts, so the town dialogue plays only on
        // the first tick spent in stage 127.
        if (!this.player.dialogueFlags[0] && GameWorld.stageId == 127) {
            this.player.dialogueFlags[0] = true;
            changeScene("/dialogue/d_town.ugt", (byte) -1, 7);
        }

        this.painter.tryUnlock((byte) 9);

        this.player.updateScroll();

        this.hud.tickTimers();
        this.effects2.advanceFrame();
        // Choice counters, cooldowns and auto-use all freeze while the player has a special sprite
        // or can buy.
        if (!this.player.hasSpecialSprite() && !this.player.canBuy()) {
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

            this.player.tickCooldown();
            if (this.selectedSlot >= 0) {
                switch (this.selectedSlot) {
                    case 0:
                    case 1:
                    case 2:
                        // Uses integer division. With maxHealth 250 the limit is 50, so the item
                        // fires on any tick where health is 49 or less. With maxHealth below 5 the
                        // limit is 0 and the item never fires. The mana check below works the same
                        // way.
                        if (this.player.player.health < this.player.player.maxHealth / 5) {
                            this.hud.useItemAction(this.selectedSlot);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (this.player.player.mana < this.player.player.maxMana / 5) {
                            this.hud.useItemAction(this.selectedSlot);
                        }
                        break;
                }

            }

        }

        if (!this.active && !this.player.canBuy()) {
            this.overlay.update();
        }

        // When the flag holds, each of traps 1 to 4 and then trap 0 has a 3-in-100 chance per tick
        // to go from idle (state 0) to state 23. Only trap 0 also sets paused. At least five traps
        // must exist.
        if (GameWorld.hasFlag()) {
            if (GameUtil.nextRandom(100) < 3 && (this.player.traps[1]).state == 0) {
                (this.player.traps[1]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.player.traps[2]).state == 0) {
                (this.player.traps[2]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.player.traps[3]).state == 0) {
                (this.player.traps[3]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.player.traps[4]).state == 0) {
                (this.player.traps[4]).setState((byte) 23);
            }

            if (GameUtil.nextRandom(100) < 3 && (this.player.traps[0]).state == 0) {
                (this.player.traps[0]).setState((byte) 23);
                this.paused = true;
            }


            // Only while a target is pending and nothing has paused the traps does a findTarget
            // result of 1 put idle trap 1 into state 24 and pause.
            if (this.player.isTargetPending()) {
                if (!this.paused) {

                    switch (this.player.findTarget()) {
                        case 1:
                            if (GameUtil.nextRandom(100) < 100 && (this.player.traps[1]).state == 0) {
                                (this.player.traps[1]).setState((byte) 24);
                                this.paused = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                this.paused = false;
            }
        }

        // The moved flag is consumed here: one spawnDrop(0) per move, then the world is marked
        // ready.
        if (this.player.moved) {
            this.player.spawnDrop(0);
            this.player.moved = false;
            this.player.ready = true;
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
}
