/*
 * Simulates and draws one configurable game entity whose behaviour comes from the kind byte given
 * to setKind, which fills in physics flags, sprite, collision box, stats, AI chances, hit-frame
 * tables and animation indices. paint draws the sprite and then, unless the world reports a pause
 * condition for that kind, calls update. update regenerates, runs AI, advances a state machine
 * keyed by state, and normally finishes by ticking the combo timer and stateTicks. setState
 * switches states, clears the per-state counters and picks the animation. Motion goes pixel by
 * pixel against 16-pixel map tiles and the bounds rectangle, and defeated or collected actors pay
 * out drops, gold and experience.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Members not declared here, such as stepCount, stateTicks, height, boxLeft, boxRight, spriteData
 * and the sprite, frame and flip methods, come from Unit or its ancestors. Actor adds world
 * positions, stats and all per-kind behaviour. A flipped actor is one whose walkForward moves
 * toward lower x.
 */
public final class Actor extends Unit {
    // Drop tables: row 0 holds the gold chance, every other row is {chance, rolls, item ids...}
    private static byte[][] defaultDrops;
    /**
     * The five tier tables share the layout of defaultDrops, and dropRewards picks one by kind.
     * Tiers four to six raise the gold chance to 100 and add a row of chance 100 over five ids,
     * while defaultDrops and tiers two and three use gold chances of 20, 10 and 5.
     */
    private static byte[][] dropsTierTwo;
    private static byte[][] dropsTierThree;
    private static byte[][] dropsTierFour;
    private static byte[][] dropsTierFive;
    private static byte[][] dropsTierSix;

    /**
     * Horizontal walking limits in world pixels: isBlockedLeft treats a step past boundLeft as a
     * wall and isBlockedRight treats a step past boundRight the same way. setKind and reset widen
     * them to the whole map, and setBounds can narrow them.
     */
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    /**
     * Rolled in setKind as GameWorld.monsterLevel plus nextRandom(3) plus a difficulty bonus;
     * kinds 51 to 55 turn it into shotDamage as level * 10.
     */
    public int level;
    /**
     * Handed together with level to the particle spawned in dropRewards. setKind itself assigns
     * 3000 only for kinds 14, 24 and 25, so other kinds rely on GameWorld.applyStats or an earlier
     * value.
     */
    public int rewardXp;
    public int spawnX;
    /**
     * posX and posY are the world coordinates of the feet. The body spans posX - boxLeft to posX +
     * boxRight and posY - height to posY, which is why the side tests read rows from posY - height
     * to posY - 1 and isOnTile reads the row of posY itself.
     */
    public int posX;
    public int posY;
    public int health;
    public int mana;
    public int maxHealth;
    public int maxMana;
    /**
     * Damage passed to spawnProjectile and spawnBullet by the shooting kinds; kinds 51 to 55
     * preset it to 25 and then replace it with level * 10.
     */
    public int shotDamage;
    public int stamina;
    public int staminaRegen;
    public int healthRegen;
    public int manaRegen;
    /**
     * Pixels per tick for walkForward, state 11 and the dash of state 5. In state 32 this field
     * and jumpSpeed are reused as signed horizontal and vertical velocities clamped to plus or
     * minus 15.
     */
    public int moveSpeed;
    public int jumpSpeed;
    /**
     * Limit for airSpeedX: a jump in direction 0 or 2 starts at the full value, and mid-air
     * steering in paint changes airSpeedX by a third of it per tick.
     */
    public int maxAirSpeedX;
    public int attack;
    public int defense;
    public int critical;
    public int evasion;
    public int luck;
    public int scriptValue;
    /**
     * Horizontal pixels per tick while in states 3, 4 and 22; kind 0 zeroes it when it settles on
     * the ground in state 0.
     */
    private int airSpeedX;
    /**
     * Number of combo stages: setState(21) advances comboIndex up to this value and then wraps to
     * 1, and the same count sizes frameTables, frameSteps and frameOffsets.
     */
    private int frameSetCount;

    /**
     * Indexed [comboIndex - 1][hit]. Every row is a newFrame result: byte 0 is the stepCount that
     * fires the hit, and bytes 1 to 5 go unchanged to attackEnemies (kind 0) or checkHit (melee
     * kinds) in state 21.
     */
    private byte[][][] frameTables;

    /**
     * Kind 0: pixels to lunge at each stepCount of a combo stage. Kind 1: forward pixels per tick
     * of its state 23 arc, also applied at half strength while it falls in state 24.
     */
    private int[][] frameSteps;
    /**
     * Kind 1 only: upward pixels per tick paired with frameSteps; the row length decides when
     * state 23 hands over to state 24.
     */
    private int[][] frameOffsets;

    /**
     * Read in state 5: while stateTicks < dashTicks and dashMode is 0, the actor moves moveSpeed /
     * dashDivisor pixels per tick (toward higher x when flipped), and it returns to state 0 once
     * stateTicks passes dashEnd. dashDivisor must be non-zero for that move.
     */
    public byte dashMode;
    public byte dashTicks;
    public byte dashEnd;
    public byte dashDivisor;
    public byte hitType;
    public byte hitForce;
    public byte hitStun;
    public byte hitEffect;

    /**
     * Physics switches chosen per kind. fallsOffLedges lets checkFall start a fall, landsOnSolid
     * and landsOnPlatforms pick which tiles isOnGround accepts, canCollide enables the ceiling
     * test, and movable gates moveX and moveY.
     */
    private boolean fallsOffLedges;
    private boolean landsOnSolid;
    private boolean landsOnPlatforms;
    private boolean canCollide;
    private boolean movable;
    /**
     * Set by setKind. update wakes the AI-driven melee and ranged kinds once their horizontal
     * distance to the player is under GameView.width - 50, while kinds 14, 24 and 25 skip their AI
     * as long as it stays set.
     */
    public boolean dormant;

    /**
     * Reloaded by setState: standDelay when most AI kinds enter state 0, walkDelay on state 1 and
     * attackDelay on state 21.
     */
    public int aiDelay;
    public int aiCounter;
    public int attackRange;
    public int attackRangeY;

    /**
     * Per-spawn delays rolled in setKind, for example standDelay = 8 + nextRandom(4); setState
     * copies one of them into aiDelay.
     */
    private int standDelay;
    private int walkDelay;
    private int attackDelay;

    // Chances of the monster AI's actions; turned into running totals at the end of setKind
    public int chanceA;
    public int chanceB;
    public int chanceC;
    public int chanceD;
    public int chanceE;
    private int chanceF;
    private int chanceG;
    private int chanceH;

    /**
     * Set by a jump (state 3) and cleared when a fall begins in state 4 or on landing in state 0
     * for kind 0. checkFall skips airborne actors so a jump is not cut into a fall.
     */
    public boolean inAir;
    public boolean dead;
    /**
     * Grants one extra jump off the ground. jump sets it when spent; it is cleared when kind 0
     * re-enters state 0 on the ground or when kind 24 jumps out of its combo, and state 22 sets it
     * when bounced.
     */
    public boolean airJumpUsed;
    /**
     * After setKind this is true only for kinds 51 to 55 and 69.
     */
    public boolean special;
    /**
     * Cleared by every setState, so a one-shot hit (kinds 24, 52, 53 and 54) lands at most once
     * per state entry.
     */
    public boolean hitLanded;
    public boolean alreadyHit;
    public boolean landed;

    /**
     * Chooses nearly every behaviour branch and also indexes GameScreen.heroes for the sprite, so
     * it must be a valid index there.
     */
    public byte kind;
    /**
     * Sprite animation indices set per kind. setState maps states to them (state 1 plays animIdle,
     * 2 animAttackA, 3 animAttackB, 4 animHitB, 5 animWalk, 6 and 7 animRun, 8 animFall, 9
     * animLand), so their use follows that mapping rather than the names.
     */
    public byte defaultAnim;
    private byte animIdle;
    private byte animAttackA;
    private byte animAttackB;
    private byte animHitA;
    private byte animHitB;
    private byte animDownA;
    private byte animDownB;
    private byte animWalk;
    private byte animRun;
    private byte animJump;
    private byte animFall;
    private byte animLand;
    private byte animDeath;
    private byte animSpecial;
    private byte animVictory;
    private byte animGuard;
    private byte animAttackC;
    private byte animAttackD;
    private byte animAttackE;
    private byte animSkillA;
    private byte animSkillB;
    private byte animSkillC;
    private byte animSkillD;

    /**
     * Set by most action states and cleared by states 0, 1 and 3. While it is set,
     * setMoveDirection and kind 0's input in paint are ignored, and kinds 14, 24 and 25 skip their
     * AI.
     */
    public boolean attacking;
    /**
     * Set when state 31 begins; kind 14's grab in state 23 ignores a player with this flag.
     */
    public boolean finished;
    /**
     * Written last by setState; update dispatches on it each tick.
     */
    public byte state;
    /**
     * Lets state 0 choose a follow-up by origin, such as animDownB after state 4 or animVictory
     * after state 9, and lets kind 1 pick its arc set in state 23.
     */
    private byte prevState;
    /**
     * Jump direction read by setState(3): 0 jumps toward lower x, 1 straight up, 2 toward higher
     * x.
     */
    private byte direction;
    /**
     * In state 6, true while the push still lifts the actor; state 6 hands over to state 9 on the
     * ground only once this is false.
     */
    public boolean rising;
    /**
     * Shared by the hit reactions. In state 6 recoilAmount is the vertical pixels per tick, and in
     * state 7 it is the tick at which the slide turns into applyPush. recoilSpeed is horizontal
     * pixels per tick in states 6 and 7 and falling pixels per tick in state 8.
     */
    private int recoilAmount;
    private int recoilSpeed;
    public int rewardLevel;
    public int rewardExp;
    public int rewardGold;
    /**
     * Lets kind 2 rewind its state 23 animation once per use; cleared when it leaves for state 24.
     */
    private boolean comboRepeated;
    /**
     * Ticks left before comboIndex resets; setState(21) reloads it to 10 and tickCombo counts it
     * down outside state 21.
     */
    private byte comboTimer;
    /**
     * Current combo stage, 1-based during state 21. 0 makes the next setState(21) start at stage
     * 1, and kinds 1 to 3 set the player's value to 0 when they hand control back.
     */
    public int comboIndex;
    /**
     * Pixels per tick for rise and fall: rise takes a third off each tick and fall adds a third,
     * capped at 48.
     */
    public int verticalSpeed;
    /**
     * 0 converts posX and posY from world to screen in updateScreenPos; 1 treats them as screen
     * coordinates, which kind 1 switches to in state 25.
     */
    private byte renderMode;
    /**
     * Loaded in the class initializer and drawn centred on the feet of some grounded kinds in
     * paint.
     */
    private static Image shadowImage;
    /**
     * Counts regenerate calls. Once it reaches 10, the next call heals and resets it, so healing
     * lands on every eleventh call while health is above 0.
     */
    private byte regenTimer;

    static {
        // Row 0 of each table holds just the gold chance that spawnDrops tests once; rows from 1
        // on are item rows.
        defaultDrops = new byte[2][];
        defaultDrops[0] = new byte[] {
            20
        };
        // Index 2 keeps its default 0, making the row {10, 3, 0, 3}: three rolls at 10 percent,
        // each dropping id 0 or id 3.
        defaultDrops[1] = new byte[4];
        defaultDrops[1][0] = 10;
        defaultDrops[1][1] = 3;
        defaultDrops[1][3] = 3;
        dropsTierTwo = new byte[3][];
        dropsTierTwo[0] = new byte[] {
            10
        };
        // Index 2 stays 0, giving {12, 3, 0, 1, 3, 4}: three rolls at 12 percent, each choosing
        // among ids 0, 1, 3 and 4.
        dropsTierTwo[1] = new byte[6];
        dropsTierTwo[1][0] = 12;
        dropsTierTwo[1][1] = 3;
        dropsTierTwo[1][3] = 1;
        dropsTierTwo[1][4] = 3;
        dropsTierTwo[1][5] = 4;
        // Two rolls at 6 percent, each dropping id 8 or id 7.
        dropsTierTwo[2] = new byte[] {
            6,
            2,
            8,
            7
        };
        dropsTierThree = new byte[5][];
        dropsTierThree[0] = new byte[] {
            5
        };
        dropsTierThree[1] = new byte[6];
        dropsTierThree[1][0] = 15;
        dropsTierThree[1][1] = 3;
        dropsTierThree[1][3] = 1;
        dropsTierThree[1][4] = 3;
        dropsTierThree[1][5] = 4;
        dropsTierThree[2] = new byte[] {
            8,
            2,
            8,
            7
        };
        // One roll at 3 percent for id 2 or id 5.
        dropsTierThree[3] = new byte[] {
            3,
            1,
            2,
            5
        };
        // A single-id row: one roll at 10 percent for id 16.
        dropsTierThree[4] = new byte[] {
            10,
            1,
            16
        };
        dropsTierFour = new byte[7][];
        dropsTierFour[0] = new byte[] {
            100
        };
        // Index 2 stays 0, so the row is {30, 6, 0, 1, 3, 4}: six rolls at 30 percent over four
        // ids.
        dropsTierFour[1] = new byte[6];
        dropsTierFour[1][0] = 30;
        dropsTierFour[1][1] = 6;
        dropsTierFour[1][3] = 1;
        dropsTierFour[1][4] = 3;
        dropsTierFour[1][5] = 4;
        dropsTierFour[2] = new byte[] {
            16,
            4,
            8,
            7
        };
        // Two rolls at 6 percent over the five ids 2, 5, 9, 6 and 10.
        dropsTierFour[3] = new byte[] {
            6,
            2,
            2,
            5,
            9,
            6,
            10
        };
        dropsTierFour[4] = new byte[] {
            20,
            2,
            16
        };
        // One roll at 100 percent choosing one of ids 13, 14, 11, 15 and 12; tiers five and six
        // repeat this row.
        dropsTierFour[5] = new byte[] {
            100,
            1,
            13,
            14,
            11,
            15,
            12
        };
        // Tiers four, five and six differ in this last row only by the ids offered: 23 and 24, 21
        // and 22, or 17 and 20.
        dropsTierFour[6] = new byte[] {
            20,
            1,
            23,
            24
        };
        dropsTierFive = new byte[7][];
        dropsTierFive[0] = new byte[] {
            100
        };
        dropsTierFive[1] = new byte[6];
        // Tier five's item chances are 60, 32, 12 and 60 against tier four's 30, 16, 6 and 20;
        // tier six sits at 45, 24, 9 and 40.
        dropsTierFive[1][0] = 60;
        dropsTierFive[1][1] = 6;
        dropsTierFive[1][3] = 1;
        dropsTierFive[1][4] = 3;
        dropsTierFive[1][5] = 4;
        dropsTierFive[2] = new byte[] {
            32,
            4,
            8,
            7
        };
        dropsTierFive[3] = new byte[] {
            12,
            2,
            2,
            5,
            9,
            6,
            10
        };
        dropsTierFive[4] = new byte[] {
            60,
            2,
            16
        };
        dropsTierFive[5] = new byte[] {
            100,
            1,
            13,
            14,
            11,
            15,
            12
        };
        dropsTierFive[6] = new byte[] {
            20,
            1,
            21,
            22
        };
        dropsTierSix = new byte[7][];
        dropsTierSix[0] = new byte[] {
            100
        };
        dropsTierSix[1] = new byte[6];
        dropsTierSix[1][0] = 45;
        dropsTierSix[1][1] = 6;
        dropsTierSix[1][3] = 1;
        dropsTierSix[1][4] = 3;
        dropsTierSix[1][5] = 4;
        dropsTierSix[2] = new byte[] {
            24,
            4,
            8,
            7
        };
        dropsTierSix[3] = new byte[] {
            9,
            2,
            2,
            5,
            9,
            6,
            10
        };
        dropsTierSix[4] = new byte[] {
            40,
            2,
            16
        };
        dropsTierSix[5] = new byte[] {
            100,
            1,
            13,
            14,
            11,
            15,
            12
        };
        dropsTierSix[6] = new byte[] {
            20,
            1,
            17,
            20
        };
        // Loaded during class initialization, so GameScreen.loadImage must work the first time
        // Actor is used.
        shadowImage = GameScreen.loadImage("res_effect", "eff_cream");
    }

    /**
     * Sets the rectangle whose left and right edges the side tests treat as walls.
     */
    public final void setBounds(int minX, int maxX, int minY, int maxY) {
        this.boundLeft = minX;
        this.boundRight = maxX;
        this.boundTop = minY;
        this.boundBottom = maxY;
    }

    /**
     * Restores the limits to the full map, matching what setKind does on each reconfiguration.
     */
    public final void reset() {
        boundLeft = 0;
        boundRight = GameWorld.map.pixelWidth;
        boundTop = 0;
        boundBottom = GameWorld.map.pixelHeight;
    }

    /**
     * Reconfigures this actor in place. It clears dead, special and hitLanded, marks the actor
     * dormant, prepares the sprite, resets bounds and rolls level. A per-kind block then sets
     * physics flags, collision box, delays, chances, frame tables and animation indices, and many
     * blocks end with GameWorld.applyStats. Fields a block does not assign keep their earlier
     * values, so a block must set everything its kind reads.
     */
    public final void setKind(byte type) {
        dead = false;
        kind = type;
        dormant = true;
        special = false;
        hitLanded = false;

        // Lets GameScreen.heroes[type] set up its sprite for this type before the block below
        // hands it to this actor's setSprite.
        GameScreen.heroes[type].setSprite(type);

        setBounds(0, GameWorld.map.pixelWidth, 0, GameWorld.map.pixelHeight);

        // Example: monsterLevel 10 and a roll of 2 give 12. On difficulty 2, kinds 14, 24 and 25
        // then add 40 (52), and other kinds add 60 (72). Difficulties other than 1 and 2 add
        // nothing.
        level = GameWorld.monsterLevel + GameUtil.nextRandom(3);

        switch (kind) {
        case 14:
        case 24:
        case 25:
            switch (GameScreen.difficulty) {
            case 1:
                level += 20;
                break;

            case 2:
                level += 40;
                break;
            }
            break;

        default:
            switch (GameScreen.difficulty) {
            case 1:
                level += 30;
                break;

            case 2:
                level += 60;
                break;
            }
            break;
        }

        // Kinds with no case here (7 to 10, 26, 27, 30, 41, 44, 56 and above 69) get only the
        // common reset above and keep every other field from before.
        switch (type) {
        case 0:
            {
                // Kind 0 uses full physics and is driven by input in paint rather than by an AI
                // routine.
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[0]);

                setCollisionBox(3, 3, 65, 0);

                // Three combo stages. The tables below fire hits at steps 0, 3 and 8 in stage 1,
                // at steps 1, 3, 7 and 13 in stage 2, and at step 3 in stage 3.
                frameSetCount = 3;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(3);

                frameTables[0][0] = newFrame(0, 0, 100, 1, 4, 2);
                frameTables[0][1] = newFrame(3, 0, 100, 1, 4, 2);
                frameTables[0][2] = newFrame(8, 0, 100, 1, 4, 2);

                frameTables[1] = newFrameTable(4);

                frameTables[1][0] = newFrame(1, 0, 100, 1, 4, 2);
                frameTables[1][1] = newFrame(3, 0, 100, 1, 4, 2);
                frameTables[1][2] = newFrame(7, 1, 100, 5, 4, 8);
                frameTables[1][3] = newFrame(13, 4, 100, 3, 8, 18);

                frameTables[2] = newFrameTable(1);

                frameTables[2][0] = newFrame(3, 2, 100, 25, 3, 3);

                // Lunge distance per stepCount, zero except for stage 1 moving 22 px at step 7,
                // stage 2 moving 10 px at step 6 and stage 3 moving 25 px at step 0. stepCount in
                // each stage's animation must stay below these lengths of 11, 18 and 5.
                frameSteps = new int[frameSetCount][];

                frameSteps[0] = new int[11];
                frameSteps[0][7] = 22;

                frameSteps[1] = new int[18];
                frameSteps[1][6] = 10;

                frameSteps[2] = new int[5];
                frameSteps[2][0] = 25;

                defaultAnim = 1;
                animIdle = 2;
                animGuard = 18;
                animAttackC = 13;
                animAttackD = 14;
                animAttackE = 15;
                animHitB = 5;
                animAttackA = 3;
                animAttackB = 4;
                animDownA = 6;
                animDownB = 3;
                animHitA = 7;
                animSkillD = 19;
                animRun = 9;
                animJump = 10;
                animFall = 11;
                animLand = 12;
                animVictory = 20;
                animDeath = 12;
                animWalk = 8;
                animSpecial = 21;

                // Stat table 0 is applied last, after flags and animations; for the other kinds
                // the table index differs from kind, as the calls below show.
                GameWorld.applyStats((byte) 0, this);
            }
            break;

        case 1:
            {
                // Kinds 1 to 3 carry the player: their update branches copy posX and posY into
                // world.player each tick and hand control back when they end.
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[1]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(14, 8, 65, 0);

                // Two arcs for state 23: set 0 lasts five ticks and set 1 six, with forward steps
                // shrinking from 35 to 13 or 10.
                frameSetCount = 2;

                frameSteps = new int[frameSetCount][];
                frameSteps[0] = new int[] {
                    35,
                    30,
                    18,
                    16,
                    13
                };
                frameSteps[1] = new int[] {
                    35,
                    30,
                    20,
                    17,
                    14,
                    10
                };

                // Rise per tick for each arc; the last entry stays 0, so the final tick of an arc
                // only moves forward.
                frameOffsets = new int[frameSetCount][];
                frameOffsets[0] = new int[5];
                frameOffsets[0][0] = 9;
                frameOffsets[0][1] = 7;
                frameOffsets[0][2] = 4;
                frameOffsets[0][3] = 3;

                frameOffsets[1] = new int[6];
                frameOffsets[1][0] = 9;
                frameOffsets[1][1] = 9;
                frameOffsets[1][2] = 7;
                frameOffsets[1][3] = 4;
                frameOffsets[1][4] = 3;

                defaultAnim = 0;
                animSkillA = 1;
                animSkillB = 2;
                animSkillC = 3;
            }
            break;

        case 2:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[2]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(14, 8, 65, 0);

                // No frame tables: kind 2's states 23 to 25 use fixed per-tick moves and world
                // attack calls instead.
                frameSetCount = 1;

                defaultAnim = 2;
                animSkillA = 0;
                animSkillB = 1;
                animSkillC = 3;
            }
            break;

        case 3:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[3]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(14, 8, 65, 0);

                frameSetCount = 1;

                defaultAnim = 0;
                animSkillA = 1;
                animSkillB = 2;
                animSkillC = 3;
            }
            break;

        case 4:
            {
                // Kinds 4 and 5 ignore tiles entirely: no landing, no ledge falls, no ceiling
                // tests and a zero-size collision box; in state 0 they play their animation once
                // and deactivate.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[4]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(0, 0, 0, 0);
            }
            break;

        case 5:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[5]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(0, 0, 0, 0);
            }
            break;

        case 6:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                // movable false turns moveX and moveY into no-ops for this kind; like kinds 4 and
                // 5, it deactivates after one pass of its animation.
                movable = false;

                setSprite(GameScreen.heroes[6]);

                setCollisionBox(0, 0, 0, 0);

                defaultAnim = 0;
            }
            break;

        case 11:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[11]);

                setCollisionBox(8, 8, 65, 0);

                // Delays are rolled per spawn, so two actors of one kind act at different rhythms.
                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                // Kind 11 weights chanceB highest, with rolls of 10+, 40+ and 30+ before the
                // top-up below.
                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 40 + GameUtil.nextRandom(10);
                chanceC = 30 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                // Each of two passes adds half of the current gap below 100 to a random one of the
                // three chances, so the sum approaches 100 without necessarily reaching it. For
                // example, 12 + 45 + 32 = 89: a gap of 11 adds 5, then a gap of 6 adds 3, ending
                // at 97.
                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                // Reach rolled per spawn: 35 + nextRandom(20) horizontally and 20 + nextRandom(60)
                // vertically.
                attackRange = 35 + GameUtil.nextRandom(20);
                attackRangeY = 20 + GameUtil.nextRandom(60);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                // One hit row: step 3, hitType 0, power 3, knock 4 and 4.
                frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 5;
                animHitB = 0;
                animRun = 6;
                animJump = 7;
                animFall = 8;
                animLand = 9;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 4;
                animDeath = 10;

                // Stat table 4; kinds 12, 13, 15, 16 and 17 use tables 5 to 9 in that order.
                GameWorld.applyStats((byte) 4, this);
            }
            break;

        case 12:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[12]);

                setCollisionBox(8, 8, 65, 0);

                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                // Kind 12 swaps kind 11's weighting and favours chanceC, with rolls of 10+, 20+
                // and 50+.
                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 20 + GameUtil.nextRandom(10);
                chanceC = 50 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                attackRange = 35 + GameUtil.nextRandom(20);
                attackRangeY = 20 + GameUtil.nextRandom(60);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 5;
                animHitB = 0;
                animRun = 6;
                animJump = 7;
                animFall = 8;
                animLand = 9;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 4;
                animDeath = 10;

                GameWorld.applyStats((byte) 5, this);
            }
            break;

        case 13:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[13]);

                setCollisionBox(8, 8, 65, 0);

                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                // Same chances, reach and frame row as kind 12; only the sprite and stat table 6
                // differ.
                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 20 + GameUtil.nextRandom(10);
                chanceC = 50 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                attackRange = 35 + GameUtil.nextRandom(20);
                attackRangeY = 20 + GameUtil.nextRandom(60);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 5;
                animHitB = 0;
                animRun = 6;
                animJump = 7;
                animFall = 8;
                animLand = 9;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 4;
                animDeath = 10;

                GameWorld.applyStats((byte) 6, this);
            }
            break;

        case 14:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[14]);

                // Fixed rather than rolled stats: 30000 health, no mana, 300 shot damage, stamina
                // 170, slow walking and a high jump, all set before stat table 3 is applied.
                rewardXp = 3000;
                maxHealth = 30000;
                health = maxHealth;

                maxMana = 0;
                mana = maxMana;

                shotDamage = 300;

                stamina = 170;
                staminaRegen = 20;

                healthRegen = 1;
                manaRegen = 1;
                moveSpeed = 5;
                jumpSpeed = 38;

                setCollisionBox(8, 8, 80, 0);

                standDelay = 10;
                walkDelay = 5;

                // An even split between the first two actions and none for the third; as running
                // totals these become 50, 100 and 100.
                chanceA = 50;
                chanceB = 50;
                chanceC = 0;

                attackRange = 45;
                attackRangeY = 50;

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animHitB = 0;

                // These are the animations setState starts for states 23, 24 and 25. update then
                // chains 6 to 7 to 8 in state 23 and 9 to 10 to 11 in state 24.
                animSkillA = 6;
                animSkillB = 9;
                animSkillC = 12;

                animRun = 13;
                animJump = 14;
                animFall = 15;
                animLand = 16;

                animAttackA = 0;
                animAttackB = 0;

                animDownA = 0;
                animDownB = 0;

                animVictory = 4;
                animDeath = 5;

                GameWorld.applyStats((byte) 3, this);
            }
            break;

        case 15:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[15]);

                setCollisionBox(8, 8, 80, 0);

                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 40 + GameUtil.nextRandom(10);
                chanceC = 30 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                attackRange = 35 + GameUtil.nextRandom(20);
                // Kinds 15 to 17 reach much higher vertically than kinds 11 to 13: 67 +
                // nextRandom(10).
                attackRangeY = 67 + GameUtil.nextRandom(10);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                // The hit row fires at step 1 instead of step 3.
                frameTables[0][0] = newFrame(1, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 9;
                animHitB = 0;
                animRun = 3;
                animJump = 4;
                animFall = 5;
                animLand = 6;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 7;
                animDeath = 8;

                GameWorld.applyStats((byte) 7, this);
            }
            break;

        case 16:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[16]);

                setCollisionBox(8, 8, 80, 0);

                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 20 + GameUtil.nextRandom(10);
                chanceC = 50 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                attackRange = 35 + GameUtil.nextRandom(20);
                attackRangeY = 67 + GameUtil.nextRandom(10);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(1, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 9;
                animHitB = 0;
                animRun = 3;
                animJump = 4;
                animFall = 5;
                animLand = 6;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 7;
                animDeath = 8;

                GameWorld.applyStats((byte) 8, this);
            }
            break;

        case 17:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[17]);

                setCollisionBox(8, 8, 80, 0);

                standDelay = 8 + GameUtil.nextRandom(4);
                walkDelay = 4 + GameUtil.nextRandom(2);
                attackDelay = 9 + GameUtil.nextRandom(2);

                chanceA = 10 + GameUtil.nextRandom(5);
                chanceB = 20 + GameUtil.nextRandom(10);
                chanceC = 50 + GameUtil.nextRandom(5);

                int total = chanceA + chanceB + chanceC;

                if (total < 100) {
                    for (int i = 0; i < 2; i++) {
                        switch (GameUtil.nextRandom(3)) {
                        case 0:
                            chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 1:
                            chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;

                        case 2:
                            chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                            break;
                        }
                    }
                }

                attackRange = 35 + GameUtil.nextRandom(20);
                attackRangeY = 67 + GameUtil.nextRandom(10);

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(1, 0, 100, 3, 4, 4);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animAttackC = 9;
                animHitB = 0;
                animRun = 3;
                animJump = 4;
                animFall = 5;
                animLand = 6;
                animAttackA = 0;
                animAttackB = 0;
                animDownA = 0;
                animDownB = 0;
                animVictory = 7;
                animDeath = 8;

                GameWorld.applyStats((byte) 9, this);
            }
            break;

        case 18:
            // Kinds 18 to 23 and 57 to 68 share six initialisers, and each then loads its own stat
            // table; for example, kinds 18, 58 and 57 use tables 10, 11 and 12.
            initRangedMonster(type);
            GameWorld.applyStats((byte) 10, this);
            break;

        case 19:
            initMeleeMonster(type);
            GameWorld.applyStats((byte) 13, this);
            break;

        case 20:
            initHeavyMonster(type);
            GameWorld.applyStats((byte) 16, this);
            break;

        case 21:
            initCasterMonster(type);
            GameWorld.applyStats((byte) 19, this);
            break;

        case 22:
            initBrawlerMonster(type);
            GameWorld.applyStats((byte) 22, this);
            break;

        case 23:
            initBiterMonster(type);
            GameWorld.applyStats((byte) 25, this);
            break;

        case 24:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[24]);

                // Kind 24 repeats kind 14's fixed stats but has its own animation map and frame
                // row and uses stat table 1.
                rewardXp = 3000;
                maxHealth = 30000;
                health = maxHealth;

                maxMana = 0;
                mana = maxMana;

                shotDamage = 300;

                stamina = 170;
                staminaRegen = 20;

                healthRegen = 1;
                manaRegen = 1;
                moveSpeed = 5;
                jumpSpeed = 38;

                setCollisionBox(8, 8, 80, 0);

                standDelay = 10;
                walkDelay = 5;

                chanceA = 50;
                chanceB = 50;
                chanceC = 0;

                attackRange = 45;
                attackRangeY = 50;

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                // Its single hit fires at step 7 with hitType 1, power 4 and knock 2 and 24.
                frameTables[0][0] = newFrame(7, 1, 100, 4, 2, 24);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animHitB = 8;
                // animAttackC 6 is the combo animation, and setState(21) also spawns an effect 40
                // px above the feet for this kind.
                animAttackC = 6;

                animRun = 11;
                animJump = 12;
                animFall = 13;
                animLand = 14;

                animAttackA = 7;
                animAttackB = 8;

                animDownA = 9;
                animDownB = 10;
                animVictory = 5;
                animDeath = 4;

                GameWorld.applyStats((byte) 1, this);
            }
            break;

        case 25:
            {
                fallsOffLedges = true;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = true;

                setSprite(GameScreen.heroes[25]);

                rewardXp = 3000;
                maxHealth = 30000;
                health = maxHealth;

                maxMana = 0;
                mana = maxMana;

                shotDamage = 300;

                stamina = 170;
                staminaRegen = 20;

                healthRegen = 1;
                manaRegen = 1;
                moveSpeed = 5;
                jumpSpeed = 38;

                setCollisionBox(8, 8, 80, 0);

                standDelay = 10;
                walkDelay = 5;

                chanceA = 50;
                chanceB = 50;
                chanceC = 0;

                // Kind 25 differs from kind 24 in reach (30 instead of 45), its frame row at step
                // 4 and its skill animations 6 to 8.
                attackRange = 30;
                attackRangeY = 50;

                frameSetCount = 1;

                frameTables = new byte[frameSetCount][][];

                frameTables[0] = newFrameTable(1);

                frameTables[0][0] = newFrame(4, 1, 100, 4, 2, 24);

                defaultAnim = 0;
                animIdle = 1;
                animWalk = 2;
                animHitB = 8;

                animSkillA = 6;
                animSkillB = 7;
                animSkillC = 8;

                animRun = 9;
                animJump = 10;
                animFall = 11;
                animLand = 12;

                animAttackA = 7;
                animAttackB = 8;

                animDownA = 9;
                animDownB = 10;
                animVictory = 4;
                animDeath = 5;

                GameWorld.applyStats((byte) 2, this);
            }
            break;

        case 28:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                // Walks forward 8 px per tick in state 1 and is removed when its animation ends
                // there.
                moveSpeed = 8;

                setSprite(GameScreen.heroes[28]);

                setCollisionBox(3, 3, 3, 3);

                // Sets animIdle, which state 1 plays, not defaultAnim.
                animIdle = 0;
            }
            break;

        case 29:
            {
                // Kind 29 plays its default animation once in state 0 and then deactivates.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                moveSpeed = 8;

                setSprite(GameScreen.heroes[29]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 31:
            {
                fallsOffLedges = false;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                // Kinds 31 to 35 sit on tiles but cannot move; their state 23 plays animSkillA
                // once and returns to state 0.
                movable = false;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[31]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(25, 25, 66, 0);

                defaultAnim = 0;
                animSkillA = 1;
            }
            break;

        case 32:
            {
                // Kind 32 also uses state 24, which plays animSkillB 1 and tests a hit on every
                // tick until it ends.
                fallsOffLedges = false;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = false;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[32]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(25, 25, 55, 0);

                defaultAnim = 0;
                animSkillA = 2;
                animSkillB = 1;
            }
            break;

        case 33:
            {
                fallsOffLedges = false;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = false;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[33]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(25, 25, 68, 0);

                defaultAnim = 0;
                animSkillA = 1;
            }
            break;

        case 34:
            {
                fallsOffLedges = false;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = false;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[34]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(25, 25, 63, 0);

                defaultAnim = 1;
                animSkillA = 0;
            }
            break;

        case 35:
            {
                fallsOffLedges = false;
                landsOnSolid = true;
                landsOnPlatforms = true;
                canCollide = true;
                movable = false;
                airJumpUsed = false;

                setSprite(GameScreen.heroes[35]);

                shotDamage = 0;
                moveSpeed = 15;
                maxAirSpeedX = 10;
                jumpSpeed = 25;

                setCollisionBox(25, 25, 31, 0);

                defaultAnim = 0;
                animSkillA = 1;
            }
            break;

        case 36:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                // In state 1 it advances 10 px one pixel at a time, calling checkHit after each
                // pixel. It is removed on a hit or when more than 240 px from the player.
                moveSpeed = 10;
                shotDamage = 30;

                setSprite(GameScreen.heroes[36]);

                setCollisionBox(7, 7, 7, 7);

                animIdle = 0;
            }
            break;

        // Kind 37 pays out gold through collectGold on touching the player in state 0, then
        // deactivates.
        case 37:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[37]);

                setCollisionBox(10, 10, 50, 0);

                defaultAnim = 0;
            }
            break;

        case 38:
            {
                // Kinds 38, 42 and 69 just loop their default animation in state 0, while 39, 45,
                // 46, 47 and 50 play it once and deactivate.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[38]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 39:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[39]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 40:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                // Moves 60 px per tick in state 1 while calling checkHit. After 6 ticks it enters
                // state 31, plays animDeath 2 and is removed.
                moveSpeed = 60;
                shotDamage = 80;

                setSprite(GameScreen.heroes[40]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
                animIdle = 1;
                animDeath = 2;
            }
            break;

        case 42:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[42]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 43:
            {
                // Kind 43 deactivates after one pass of its animation and then clears the player's
                // attacking flag; it also keeps updating while a menu is open.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[43]);

                setCollisionBox(0, 0, 0, 0);

                defaultAnim = 0;
            }
            break;

        case 45:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[45]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 46:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[46]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 47:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[47]);

                setCollisionBox(3, 3, 3, 3);

                defaultAnim = 0;
            }
            break;

        case 48:
            {
                // Kinds 48 and 49 play their default animation once in state 0 and deactivate; in
                // state 32 they home in on the player and pay out through collect.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                setSprite(GameScreen.heroes[48]);

                setCollisionBox(3, 3, 3, 3);

                animIdle = 1;
                defaultAnim = 2;
            }
            break;

        case 49:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = true;

                setSprite(GameScreen.heroes[49]);

                setCollisionBox(3, 3, 3, 3);

                animIdle = 1;
                defaultAnim = 2;
            }
            break;

        case 50:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;

                setSprite(GameScreen.heroes[50]);

                setCollisionBox(0, 0, 0, 0);
            }
            break;

        case 51:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                // Kinds 51 to 55 and 69 are marked special, never move and have a single point of
                // health.
                special = true;

                setSprite(GameScreen.heroes[51]);

                setCollisionBox(0, 0, 0, 0);

                maxHealth = 1;
                health = 1;
                shotDamage = 25;

                defaultAnim = 0;
                animSkillA = 1;

                // The preset 25 is replaced by a level-based value, e.g. level 12 gives 120.
                shotDamage = level * 10;
            }
            break;

        case 52:
            {
                // Kind 52 tests a hit once while its animation plays and then restarts state 0.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                special = true;

                setSprite(GameScreen.heroes[52]);

                setCollisionBox(0, 0, 0, 0);

                maxHealth = 1;
                health = 1;
                shotDamage = 25;

                defaultAnim = 0;

                shotDamage = level * 10;
            }
            break;

        case 53:
            {
                // Kind 53 waits until the player is within 50 px horizontally, then plays state
                // 23, hitting at most once.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                special = true;

                setSprite(GameScreen.heroes[53]);

                setCollisionBox(0, 0, 0, 0);

                maxHealth = 1;
                health = 1;
                shotDamage = 25;

                defaultAnim = 0;
                animSkillA = 1;

                shotDamage = level * 10;
            }
            break;

        case 54:
            {
                // Kind 54 triggers state 23 after 10 ticks in state 0, hitting at most once while
                // it waits.
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                special = true;

                setSprite(GameScreen.heroes[54]);

                setCollisionBox(0, 0, 0, 0);

                maxHealth = 1;
                health = 1;
                shotDamage = 25;

                defaultAnim = 0;
                animSkillA = 2;

                shotDamage = level * 10;
            }
            break;

        case 55:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                special = true;

                setSprite(GameScreen.heroes[55]);

                setCollisionBox(0, 0, 0, 0);

                maxHealth = 1;
                health = 1;
                shotDamage = 25;

                defaultAnim = 0;
                animSkillA = 1;

                shotDamage = level * 10;
            }
            break;

        case 57:
            initRangedMonster(type);
            GameWorld.applyStats((byte) 12, this);
            break;

        case 58:
            initRangedMonster(type);
            GameWorld.applyStats((byte) 11, this);
            break;

        case 59:
            initMeleeMonster(type);
            GameWorld.applyStats((byte) 15, this);
            break;

        case 60:
            initMeleeMonster(type);
            GameWorld.applyStats((byte) 14, this);
            break;

        case 61:
            initHeavyMonster(type);
            GameWorld.applyStats((byte) 18, this);
            break;

        case 62:
            initHeavyMonster(type);
            GameWorld.applyStats((byte) 17, this);
            break;

        case 63:
            initCasterMonster(type);
            GameWorld.applyStats((byte) 21, this);
            break;

        case 64:
            initCasterMonster(type);
            GameWorld.applyStats((byte) 20, this);
            break;

        case 65:
            initBrawlerMonster(type);
            GameWorld.applyStats((byte) 24, this);
            break;

        case 66:
            initBrawlerMonster(type);
            GameWorld.applyStats((byte) 23, this);
            break;

        case 67:
            initBiterMonster(type);
            GameWorld.applyStats((byte) 27, this);
            break;

        case 68:
            initBiterMonster(type);
            GameWorld.applyStats((byte) 26, this);
            break;

        case 69:
            {
                fallsOffLedges = false;
                landsOnSolid = false;
                landsOnPlatforms = false;
                canCollide = false;
                movable = false;
                special = true;

                setSprite(GameScreen.heroes[69]);

                setCollisionBox(0, 0, 0, 0);

                // Kind 69 only loops its default animation in state 0.
                maxHealth = 1;
                health = 1;

                defaultAnim = 0;
            }
            break;
        }

        // Running totals so a single roll can pick between the actions
        chanceB += chanceA;
        // Example: chances 12, 50 and 35 become thresholds 12, 62 and 97. setKind does not assign
        // chanceD to chanceH, so each becomes the previous total plus whatever it already held.
        chanceC += chanceB;
        chanceD += chanceC;
        chanceE += chanceD;
        chanceF += chanceE;
        chanceG += chanceF;
        chanceH += chanceG;
    }

    /**
     * Runs when a defeated actor is removed in state 31. It counts the kill, tries achievement 3,
     * rolls the drop table chosen by kind below, and spawns particle 49 carrying level and
     * rewardXp.
     */
    private void dropRewards() {
        _Project.instance.canvas.game.world.killCount++;
        _Project.instance.canvas.game.achievements.tryUnlock((byte) 3);
        // Kind 14 uses tier five, kind 24 tier four and kind 25 tier six; unlisted kinds fall back
        // to defaultDrops.
        switch (kind) {
        case 12:
        case 16:
        case 58:
        case 60:
        case 62:
        case 64:
        case 66:
        case 68:
            spawnDrops(dropsTierTwo);
            break;
        case 13:
        case 17:
        case 57:
        case 59:
        case 61:
        case 63:
        case 65:
        case 67:
            spawnDrops(dropsTierThree);
            break;
        case 14:
            spawnDrops(dropsTierFive);
            break;
        case 24:
            spawnDrops(dropsTierFour);
            break;
        case 25:
            spawnDrops(dropsTierSix);
            break;
        default:
            spawnDrops(defaultDrops);
            break;
        }

        // Velocity components of -15 + nextRandom(30) and a start point up to 10 px sideways and
        // up to 20 px above the feet scatter the particle.
        _Project.instance.canvas.game.world.spawnParticle((byte) 49, level, rewardXp, -15 + GameUtil.nextRandom(30), -15 + GameUtil.nextRandom(30),
                posX - 10 + GameUtil.nextRandom(20), posY - 20 + GameUtil.nextRandom(20));
    }

    /**
     * Rolls every row of the table: row 0 once for gold, and each item row table[row][1] times at
     * table[row][0] percent. Drops are placed up to 5 px either side of posX and 24 px above the
     * feet.
     */
    private void spawnDrops(byte[][] table) {
        int goldFactor = 1;
        // Achievement 9 must be both unlocked and enabled; it doubles the gold chance here and the
        // gold amount below.
        if (_Project.instance.canvas.game.achievements.isUnlocked(9) && Achievements.isEnabled(9)) {
            goldFactor = 2;
        }

        int itemFactor = 1;
        // Achievement 6 doubles every item row's chance, e.g. 12 percent becomes 24.
        if (_Project.instance.canvas.game.achievements.isUnlocked(6) && Achievements.isEnabled(6)) {
            itemFactor = 2;
        }

        for (int row = 0; row < table.length; row++) {
            if (row != 0) {
                for (int roll = 0; roll < table[row][1]; roll++) {
                    // The id sits at offset 2 + nextRandom(length - 2), so a row {6, 2, 8, 7}
                    // drops id 8 or id 7 on each successful roll.
                    if (GameUtil.nextRandom(100) < table[row][0] * itemFactor) {
                        _Project.instance.canvas.game.itemMenu.spawnItem(table[row][2 + GameUtil.nextRandom(table[row].length - 2)],
                                posX - 5 + GameUtil.nextRandom(10), posY - 24);
                    }
                }
            } else if (GameUtil.nextRandom(100) < table[0][0] * goldFactor) {
                if (_Project.instance.canvas.game.achievements.isUnlocked(9) && Achievements.isEnabled(9)) {
                    // rewardGold << 1 doubles the amount, e.g. 35 gold becomes 70.
                    _Project.instance.canvas.game.world.spawnGoldAt(rewardGold << 1, posX - 5 + GameUtil.nextRandom(10), posY);
                } else {
                    _Project.instance.canvas.game.world.spawnGoldAt(rewardGold, posX - 5 + GameUtil.nextRandom(10), posY);
                }
            }
        }
    }

    /**
     * The four-byte rows are placeholders: each caller overwrites every row with a six-byte
     * newFrame result before update reads up to index 5.
     */
    private static byte[][] newFrameTable(int count) {
        return new byte[count][4];
    }

    // The chance argument is not stored; every frame entry carries 100
    private static byte[] newFrame(int frame, int hitType, int chance, int power, int knockX, int knockY) {
        // Layout used by state 21: [0] the stepCount that fires the hit, [1] hitType, [2] the
        // constant 100, [3] power, [4] knockX, [5] knockY. The casts keep only the low eight bits.
        return new byte[] {
            (byte) frame,
            (byte) hitType,
            100,
            (byte) power,
            (byte) knockX,
            (byte) knockY,
        };
    }

    /**
     * Setup for kinds 18, 57 and 58: full physics, rolled delays, chances weighted to chanceB, 300
     * health and a long reach. In state 21 these kinds fire projectiles at a fixed tick instead of
     * reading their frame row.
     */
    private void initRangedMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        chanceA = 15 + GameUtil.nextRandom(5);
        chanceB = 45 + GameUtil.nextRandom(10);
        chanceC = 20 + GameUtil.nextRandom(5);

        // Health is preset to 300 before the caller's applyStats call.
        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        // Same top-up as in setKind. With these rolls (15+, 45+, 20+) the sum starts near 80, so a
        // gap of 20 adds 10 and then a gap of 10 adds 5.
        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                    case 0:
                        chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;

                    case 1:
                        chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;

                    case 2:
                        chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;
                }
            }
        }

        // Ranged reach: 170 + nextRandom(20) across and 180 + nextRandom(10) vertically, several
        // times the melee values.
        attackRange = 170 + GameUtil.nextRandom(20);
        attackRangeY = 180 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];

        frameTables[0] = newFrameTable(1);

        frameTables[0][0] = newFrame(0, 0, 100, 3, 4, 4);

        defaultAnim = 0;
        animIdle = 1;
        animWalk = 2;
        animAttackC = 6;
        animHitB = 0;
        animRun = 7;
        animJump = 8;
        animFall = 9;
        animLand = 10;
        animAttackA = 0;
        animAttackB = 0;
        animDownA = 0;
        animDownB = 0;
        animVictory = 5;
        animDeath = 4;
    }

    /**
     * Setup for kinds 19, 59 and 60, identical to the ranged setup except for the short reach and
     * the hit row chosen by kind.
     */
    private void initMeleeMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        chanceA = 15 + GameUtil.nextRandom(5);
        chanceB = 45 + GameUtil.nextRandom(10);
        chanceC = 20 + GameUtil.nextRandom(5);

        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                    case 0:
                        chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;
                    case 1:
                        chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;
                    case 2:
                        chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                        break;
                }
            }
        }

        attackRange = 25 + GameUtil.nextRandom(10);
        attackRangeY = 35 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];
        frameTables[0] = newFrameTable(1);

        // Kind 19 gets a light hit at step 3, and kinds 59 and 60 a heavier one (hitType 1, power
        // 6, knockY 16). Any other kind would keep the four-byte placeholder, so only these three
        // may use this method.
        switch (kind) {
            case 19:
                frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);
                break;

            case 59:
            case 60:
                frameTables[0][0] = newFrame(3, 1, 100, 6, 4, 16);
                break;
        }

        defaultAnim = 0;
        animIdle = 1;
        animWalk = 2;
        animAttackC = 6;
        animHitB = 0;
        animRun = 7;
        animJump = 8;
        animFall = 9;
        animLand = 10;
        animAttackA = 0;
        animAttackB = 0;
        animDownA = 0;
        animDownB = 0;
        animVictory = 5;
        animDeath = 4;
    }

    /**
     * Setup for kinds 20, 61 and 62: chances weighted to chanceC, one heavy hit at step 5 and most
     * animation slots mapped to 5. These kinds wait for animDeath 3 to finish in state 31 before
     * paying out.
     */
    private void initHeavyMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        // Heavier weighting toward the third action: 10+, 30+ and 40+ also start near 80 before
        // the top-up.
        chanceA = 10 + GameUtil.nextRandom(5);
        chanceB = 30 + GameUtil.nextRandom(10);
        chanceC = 40 + GameUtil.nextRandom(5);

        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                case 0:
                    chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 1:
                    chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 2:
                    chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;
                }
            }
        }

        attackRange = 25 + GameUtil.nextRandom(10);
        attackRangeY = 35 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];

        frameTables[0] = newFrameTable(1);

        // Heavy hit row: step 5, hitType 1, power 6, knock 4 and 24.
        frameTables[0][0] = newFrame(5, 1, 100, 6, 4, 24);

        defaultAnim = 0;
        animIdle = 1;
        animAttackC = 2;
        animHitB = 5;
        animWalk = 4;
        animRun = 5;
        animJump = 5;
        animFall = 5;
        animLand = 5;
        animAttackA = 5;
        animAttackB = 5;
        animDownA = 5;
        animDownB = 5;
        animVictory = 5;
        animDeath = 3;
    }

    /**
     * Setup for kinds 21, 63 and 64, with the same chances and reach as the ranged setup; their
     * combo fires one tick later (stateTicks 3).
     */
    private void initCasterMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        chanceA = 15 + GameUtil.nextRandom(5);
        chanceB = 45 + GameUtil.nextRandom(10);
        chanceC = 20 + GameUtil.nextRandom(5);

        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                case 0:
                    chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 1:
                    chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 2:
                    chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;
                }
            }
        }

        attackRange = 170 + GameUtil.nextRandom(20);
        attackRangeY = 180 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];

        frameTables[0] = newFrameTable(1);

        frameTables[0][0] = newFrame(3, 0, 100, 3, 4, 4);

        defaultAnim = 0;
        animIdle = 1;
        animWalk = 2;
        animAttackC = 6;
        animHitB = 0;
        animRun = 7;
        animJump = 8;
        animFall = 9;
        animLand = 10;
        animAttackA = 0;
        animAttackB = 0;
        animDownA = 0;
        animDownB = 0;
        animVictory = 5;
        animDeath = 4;
    }

    /**
     * Setup for kinds 22, 65 and 66: chances weighted to chanceC, a reach of 35 + nextRandom(10)
     * by 45 + nextRandom(10), and an early hit at step 1.
     */
    private void initBrawlerMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        chanceA = 10 + GameUtil.nextRandom(5);
        chanceB = 30 + GameUtil.nextRandom(10);
        chanceC = 40 + GameUtil.nextRandom(5);

        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                case 0:
                    chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 1:
                    chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 2:
                    chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;
                }
            }
        }

        attackRange = 35 + GameUtil.nextRandom(10);
        attackRangeY = 45 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];

        frameTables[0] = newFrameTable(1);

        frameTables[0][0] = newFrame(1, 0, 100, 3, 4, 4);

        defaultAnim = 0;
        animIdle = 1;
        animWalk = 2;
        animAttackC = 6;
        animHitB = 0;
        animRun = 7;
        animJump = 8;
        animFall = 9;
        animLand = 10;
        animAttackA = 0;
        animAttackB = 0;
        animDownA = 0;
        animDownB = 0;
        animVictory = 4;
        animDeath = 5;
    }

    /**
     * Setup for kinds 23, 67 and 68: ranged-style chances with melee reach and a hit at step 4.
     */
    private void initBiterMonster(byte type) {
        fallsOffLedges = true;
        landsOnSolid = true;
        landsOnPlatforms = true;
        canCollide = true;
        movable = true;

        setSprite(GameScreen.heroes[type]);

        setCollisionBox(8, 8, 67, 0);

        standDelay = 8 + GameUtil.nextRandom(4);
        walkDelay = 4 + GameUtil.nextRandom(2);
        attackDelay = 9 + GameUtil.nextRandom(2);

        chanceA = 15 + GameUtil.nextRandom(5);
        chanceB = 45 + GameUtil.nextRandom(10);
        chanceC = 20 + GameUtil.nextRandom(5);

        maxHealth = 300;
        health = 300;

        moveSpeed = 7;
        jumpSpeed = 23;

        int total = chanceA + chanceB + chanceC;

        if (total < 100) {
            for (int i = 0; i < 2; i++) {
                switch (GameUtil.nextRandom(3)) {
                case 0:
                    chanceA += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 1:
                    chanceB += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;

                case 2:
                    chanceC += (100 - (chanceA + chanceB + chanceC)) / 2;
                    break;
                }
            }
        }

        attackRange = 25 + GameUtil.nextRandom(10);
        attackRangeY = 35 + GameUtil.nextRandom(10);

        frameSetCount = 1;

        frameTables = new byte[frameSetCount][][];

        frameTables[0] = newFrameTable(1);

        frameTables[0][0] = newFrame(4, 0, 100, 3, 4, 4);

        defaultAnim = 0;
        animIdle = 1;
        animWalk = 2;
        animAttackC = 5;
        animHitB = 0;
        animRun = 6;
        animJump = 7;
        animFall = 8;
        animLand = 9;
        animAttackA = 0;
        animAttackB = 0;
        animDownA = 0;
        animDownB = 0;
        animVictory = 4;
        animDeath = 3;
    }

    /**
     * Pays out a pickup on contact in state 32: kind 48 restores HP and MP, and kind 49 grants
     * experience scaled by the level gap.
     */
    private void collect() {
        switch (kind) {
        case 48:
            // Integer division comes first, e.g. frameCounterA 47 gives 47 / 15 * 5 = 15 HP and 15
            // MP.
            _Project.instance.canvas.game.world.addHp(GameScreen.frameCounterA / 15 * 5);
            _Project.instance.canvas.game.world.addMp(GameScreen.frameCounterA / 15 * 5);
            break;
        case 49:
            // Equal levels pay rewardExp with bonuses and nothing else.
            if (rewardLevel == _Project.instance.canvas.game.world.getLevel()) {
                _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp));
                break;
            }
            // Higher-level rewards add 10 percent per level, e.g. 200 exp three levels above the
            // world level gives 200 + 600 / 10 = 260 before bonuses.
            if (rewardLevel > _Project.instance.canvas.game.world.getLevel()) {
                _Project.instance.canvas.game.world.addXp(
                        xpWithBonus(rewardExp + rewardExp * (rewardLevel - _Project.instance.canvas.game.world.getLevel()) / 10));
                break;
            }
            if (rewardLevel < _Project.instance.canvas.game.world.getLevel()) {
                // Lower-level rewards drop to 85, 70, 55, 40 and 25 percent for gaps of 1 to 5 and
                // to 10 percent beyond, e.g. 200 exp two levels below gives 140.
                switch (_Project.instance.canvas.game.world.getLevel() - rewardLevel) {
                case 1:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 85 / 100));
                    break;
                case 2:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 70 / 100));
                    break;
                case 3:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 55 / 100));
                    break;
                case 4:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 40 / 100));
                    break;
                case 5:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 25 / 100));
                    break;
                default:
                    _Project.instance.canvas.game.world.addXp(xpWithBonus(rewardExp * 10 / 100));
                    break;
                }
            }
            break;
        }

        // Every kind, including ones with no payout above, goes back to state 0.
        setState((byte) 0);
    }

    /**
     * Each bonus is a percentage of the same base, so they add rather than compound. Base 100 with
     * getRegenBonus(0) of 10, achievement 0, skill 17 at level 2 and achievement 2 yields 100 + 10
     * + 5 + 6 + 100 = 221.
     */
    private static int xpWithBonus(int base) {
        int total = base + base * _Project.instance.canvas.game.world.getRegenBonus(0) / 100;
        if (_Project.instance.canvas.game.achievements.isUnlocked(0) && Achievements.isEnabled(0)) {
            // Achievement 0 adds a flat 5 percent of the base.
            total += base * 5 / 100;
        }

        if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 17)) {
            // Skill 17 adds 3 percent per level, e.g. level 4 adds 12 percent.
            total += base * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 17) * 3) / 100;
        }

        // Achievement 2 adds the base once more.
        if (_Project.instance.canvas.game.achievements.isUnlocked(2) && Achievements.isEnabled(2)) {
            total += base;
        }

        return total;
    }

    /**
     * Gold payout for kind 37 on contact: rewardGold, plus nextRandom(5), plus getHealRate(0)
     * percent. For example, 40 gold, rate 25, skill 18 at level 2 and a roll of 3 give 40 + 3 + 10
     * + 2 = 55.
     */
    private void collectGold() {
        int amount = rewardGold + GameUtil.nextRandom(5) + rewardGold * _Project.instance.canvas.game.world.getHealRate(0) / 100;
        if (_Project.instance.canvas.game.itemMenu.isEnabled((byte) 18)) {
            // Skill 18 adds 3 percent of rewardGold per level, rounded down.
            amount += rewardGold * (_Project.instance.canvas.game.itemMenu.getSkillLevel((byte) 18) * 3) / 100;
        }

        _Project.instance.canvas.game.world.addGoldTotal(amount);
        // The same amount is shown as a floating number at this actor.
        _Project.instance.canvas.game.world.showHealNumber(amount, this);
    }

    /**
     * Action 3 flips the actor (walking toward lower x) and action 4 unflips it, then walking
     * starts unless state 1 is already active. Nothing happens while attacking or for action 0,
     * and other non-zero actions only start walking.
     */
    public final void setMoveDirection(byte action) {
        if (!attacking && action != 0) {
            if (action == 3) {
                if (!isFlipped()) {
                    setFlipped(true);
                }
            } else if (action == 4 && isFlipped()) {
                setFlipped(false);
            }

            if (state != 1) {
                setState((byte) 1);
            }
        }
    }

    public final void jump(byte direction) {
        if (isOnGround()) {
            this.direction = direction;
            // On stage 126 a grounded jump first passes through state 2, which plays animAttackA
            // before state 3.
            if (GameWorld.stageId == 126) {
                setState((byte) 2);
                return;
            }
            setState((byte) 3);
            return;
        }

        // In the air, one more jump is allowed until airJumpUsed is cleared.
        if (!airJumpUsed) {
            airJumpUsed = true;
            this.direction = direction;
            setState((byte) 3);
        }
    }

    /**
     * Enters state 6. A positive lift rises first. Zero or negative lift becomes 3 and the actor
     * only falls, but it is still raised 3 px at once unless the world is shaking.
     */
    public final void applyPush(int lift, int push) {
        if (lift > 0) {
            rising = true;
        } else {
            lift = 3;
            rising = false;
        }

        recoilAmount = lift;
        recoilSpeed = push;
        if (!_Project.instance.canvas.game.world.isShaking()) {
            moveY(-lift, true);
        }

        setState((byte) 6);
    }

    /**
     * Raises the feet one pixel and refreshes the screen position; state 7 then slides the actor
     * push px per tick until stateTicks equals duration.
     */
    public final void knockBack(int duration, int push) {
        posY--;
        updateScreenPos();
        recoilAmount = duration;
        recoilSpeed = push;
        setState((byte) 7);
    }

    /**
     * State 8 pushes the actor down push px per tick until it lands, then bounces it with
     * applyPush(4, 4), a shake and a ground effect.
     */
    public final void stagger(int push) {
        recoilSpeed = push;
        setState((byte) 8);
    }

    /**
     * The loop lets a branch redirect with continue, which clears hitLanded, stepCount and
     * stateTicks again. prevState is copied from state, and state is written only at the end, so
     * prevState still holds the state from before the call. Branches that call setState themselves
     * and return skip that final write.
     */
    public final void setState(byte newState) {
        while (true) {
            hitLanded = false;
            stepCount = 0;
            stateTicks = 0;
            prevState = state;

            switch (newState) {
                case 0:
                    attacking = false;
                    rising = false;

                    switch (kind) {
                        case 0:
                            // Entering idle clears the world's combo hit count for kind 0; the
                            // grounded reset below also restores the air jump.
                            _Project.instance.canvas.game.world.comboHits = 0;
                            if (isOnGround()) {
                                inAir = false;
                                airJumpUsed = false;
                                direction = 1;
                                airSpeedX = 0;
                            }
                            if (prevState == 4) {
                                setAnimation(animDownB);
                            } else if (prevState == 9) {
                                _Project.instance.canvas.game.world.startCooldown();
                                setAnimation(animVictory);
                            } else {
                                setAnimation(defaultAnim);
                            }
                            // An idling kind 0 with zero health is redirected to state 31.
                            if (health == 0) {
                                newState = 31;
                                continue;
                            }
                            break;

                        case 1:
                        case 2:
                        case 3:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 38:
                        case 39:
                        case 40:
                        case 42:
                        case 47:
                        case 51:
                        case 52:
                        case 53:
                        case 55:
                        case 56:
                        case 69:
                            setAnimation(defaultAnim);
                            break;

                        case 14:
                            // After state 9, outside stage 126, kind 14 either plays animVictory
                            // or, on about half of the rolls, goes straight on to state 24.
                            if (prevState == 9 && GameWorld.stageId != 126) {
                                if (GameUtil.nextRandom(100) >= 50) {
                                    newState = 24;
                                    continue;
                                }
                                setAnimation(animVictory);
                            } else {
                                faceTarget();
                                setAnimation(defaultAnim);
                            }
                            aiDelay = standDelay;
                            break;

                        case 20:
                        case 61:
                        case 62:
                            // Kinds 20, 61 and 62 are redirected to state 31 when idling with no
                            // health left.
                            if (health > 0) {
                                if (prevState == 9) {
                                    setAnimation(animVictory);
                                } else {
                                    faceTarget();
                                    setAnimation(defaultAnim);
                                }
                                aiDelay = standDelay;
                                break;
                            }
                            newState = 31;
                            continue;

                        case 24:
                            // Kind 24 lands into animDownB after a fall; after state 9 it either
                            // plays animVictory or redirects into its combo, state 21.
                            if (prevState == 4) {
                                setAnimation(animDownB);
                                break;
                            }
                            if (prevState == 9) {
                                if (GameUtil.nextRandom(100) < 50) {
                                    setAnimation(animVictory);
                                    break;
                                }
                                newState = 21;
                                continue;
                            }
                            setAnimation(defaultAnim);
                            break;

                        case 25:
                            if (prevState == 9) {
                                if (GameUtil.nextRandom(100) >= 50) {
                                    // The nested setState(24) already writes state, so this path
                                    // returns instead of storing newState 0.
                                    setState((byte) 24);
                                    _Project.instance.canvas.game.world.spawnJumpEffect(isFlipped(), posX, posY);
                                    return;
                                }
                                setAnimation(animVictory);
                            } else {
                                faceTarget();
                                setAnimation(defaultAnim);
                            }
                            aiDelay = standDelay;
                            break;

                        case 54:
                            // Kind 54 alternates its resting animation. State 23 turns 0 into 2
                            // and 1 into 3, and returning here turns 2 into 1 and 3 into 0, so
                            // successive cycles rest on 1, then 0.
                            if (getAnimation() == 2) {
                                setAnimation(1);
                                break;
                            }
                            if (getAnimation() == 3) {
                                setAnimation(0);
                                break;
                            }
                            setAnimation(0);
                            break;

                        default:
                            if (prevState == 9) {
                                setAnimation(animVictory);
                            } else {
                                faceTarget();
                                setAnimation(defaultAnim);
                            }
                            aiDelay = standDelay;
                            break;
                    }
                    break;

                case 1:
                    attacking = false;
                    setAnimation(animIdle);
                    // Walking reloads the AI delay with walkDelay.
                    aiDelay = walkDelay;
                    break;

                case 2:
                    attacking = true;
                    setAnimation(animAttackA);
                    break;

                case 3:
                    inAir = true;
                    // Vertical speed comes from jumpSpeed and sideways speed from direction, e.g.
                    // maxAirSpeedX 10 and direction 0 give airSpeedX -10.
                    verticalSpeed = jumpSpeed;
                    attacking = false;

                    switch (direction) {
                        case 0:
                            setFlipped(true);
                            airSpeedX = -maxAirSpeedX;
                            break;
                        case 1:
                            airSpeedX = 0;
                            break;
                        case 2:
                            setFlipped(false);
                            airSpeedX = maxAirSpeedX;
                            break;
                    }

                    setAnimation(animAttackB);
                    break;

                case 4:
                    inAir = false;
                    // A fall that starts from state 22 keeps its current animation.
                    if (state != 22) {
                        setAnimation(animHitB);
                    }
                    // Every fall starts at 8 px per tick and then speeds up in fall.
                    verticalSpeed = 8;
                    break;

                case 5:
                    attacking = true;
                    setAnimation(animWalk);
                    break;

                case 6:
                    attacking = true;
                    setAnimation(animRun);
                    break;

                case 7:
                    attacking = true;
                    setAnimation(animRun);
                    break;

                case 8:
                    attacking = true;
                    setAnimation(animFall);
                    break;

                case 9:
                    attacking = true;
                    setAnimation(animLand);
                    break;

                case 10:
                    setAnimation(animSkillD);
                    break;

                case 11:
                    attacking = true;
                    faceTarget();
                    // falls through
                case 32:
                    setAnimation(animIdle);
                    break;

                case 21:
                    attacking = true;

                    // comboIndex wraps at frameSetCount: with 3 it runs 1, 2, 3, 1, and with 1 it
                    // stays 1. A stage beyond 3 keeps the previous animation.
                    if (comboIndex + 1 <= frameSetCount) {
                        comboIndex++;
                        comboTimer = 10;
                    } else {
                        comboIndex = 1;
                        comboTimer = 10;
                    }

                    switch (comboIndex) {
                        case 1:
                            setAnimation(animAttackC);
                            break;

                        case 2:
                            setAnimation(animAttackD);
                            break;

                        case 3:
                            setAnimation(animAttackE);
                            break;
                    }

                    switch (kind) {
                        case 24:
                            _Project.instance.canvas.game.world.spawnEffect(posX, posY - 40);
                            break;
                    }

                    // Combo entry reloads the AI delay with attackDelay.
                    aiDelay = attackDelay;
                    break;

                case 22:
                    attacking = true;
                    setAnimation(animGuard);
                    break;

                case 23:
                    attacking = true;

                    switch (kind) {
                        case 54:
                            if (getAnimation() == 0) {
                                setAnimation(2);
                                break;
                            }
                            if (getAnimation() == 1) {
                                setAnimation(3);
                            }
                            break;

                        default:
                            setAnimation(animSkillA);
                            break;
                    }
                    break;

                case 24:
                    attacking = true;
                    setAnimation(animSkillB);

                    switch (kind) {
                        case 14:
                            // height / 3 << 1 is two thirds of the height, e.g. 80 gives 26 << 1 =
                            // 52 px above the feet.
                            _Project.instance.canvas.game.world.spawnEffect(posX, posY - (height / 3 << 1));
                            break;
                    }
                    break;

                case 25:
                    attacking = true;
                    setAnimation(animSkillC);
                    break;

                case 31:
                    attacking = true;
                    // Removal and rewards happen later, in update's state 31 branch.
                    finished = true;
                    setAnimation(animDeath);
                    break;

                case 33:
                    attacking = true;
                    setAnimation(animSpecial);
                    break;
            }
            // Written after the branches, so they still see the old state; for example, the state
            // 4 entry checks for state 22.
            state = newState;
            return;
        }
    }

    /**
     * One simulation tick, run from paint: regeneration, AI for awake AI kinds, the branch for the
     * current state, then tickCombo and stateTicks++. A state entered during this tick therefore
     * starts the next tick with stateTicks 1, and branches that return early skip both final
     * steps.
     */
    private void update() {
        regenerate();

        switch (kind) {
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                // Awake AI kinds hand themselves to updateMeleeAi each tick; a dormant one only
                // checks the wake distance, so it acts from the next tick.
                if (!dormant) {
                    _Project.instance.canvas.game.world.updateMeleeAi(this);
                    break;
                }
                if (GameWorld.distanceX(this, _Project.instance.canvas.game.world.player) < GameView.width - 50) {
                    dormant = false;
                }
                break;

            case 14:
                // Kind 14's AI runs only when it is grounded, awake and not attacking, and only
                // off stage 126.
                if (GameWorld.stageId != 126 && isOnGround() && !dormant && !attacking) {
                    _Project.instance.canvas.game.world.updateBossAi(this);
                }
                break;

            case 24:
                if (isOnGround() && !dormant && !attacking) {
                    _Project.instance.canvas.game.world.updateJumperAi(this);
                }
                break;

            case 25:
                if (isOnGround() && !dormant && !attacking) {
                    _Project.instance.canvas.game.world.updateCasterAi(this);
                }
                break;
        }

        switch (state) {
            case 0:
                switch (kind) {
                    case 0:
                        // After landing from a fall, animDownB plays once and then defaultAnim
                        // takes over.
                        if (getAnimation() == animDownB) {
                            if (isAnimationDone()) {
                                setAnimation(defaultAnim);
                                break;
                            }
                            advanceFrame();
                            checkFall();
                            break;
                        }
                        if (getAnimation() == animVictory && isAnimationDone()) {
                            setAnimation(defaultAnim);
                        } else {
                            advanceFrame();
                        }
                        checkFall();
                        break;

                    case 1:
                        // Kind 1 plays its lead-in animation here. When it ends, the actor hops 15
                        // px up and 20 px forward, attacks, and enters state 23 with the player
                        // pinned to it.
                        if (isAnimationDone()) {
                            moveY(-15, false);

                            if (isFlipped()) {
                                moveX(-20);
                            } else {
                                moveX(20);
                            }

                            // The player is moved to this actor's position each time it moves.
                            _Project.instance.canvas.game.world.player.posX = posX;
                            _Project.instance.canvas.game.world.player.posY = posY;
                            _Project.instance.canvas.game.world.player.updateScreenPos();

                            _Project.instance.canvas.game.world.attackArea((byte) 1, (byte) 127, (byte) 20, (byte) 3, (byte) 15);

                            if (isFlipped()) {
                                _Project.instance.canvas.game.world.spawnHitEffect(isFlipped(), posX + 22, posY - 10);
                            } else {
                                _Project.instance.canvas.game.world.spawnHitEffect(isFlipped(), posX - 22, posY - 10);
                            }

                            updateScreenPos();
                            setState((byte) 23);
                            break;
                        }
                        // One step before the end the same hop runs without the attack, so the
                        // actor moves on both of the last two frames.
                        if (stepCount == getFrameCount() - 2) {
                            moveY(-15, false);

                            if (isFlipped()) {
                                moveX(-20);
                            } else {
                                moveX(20);
                            }

                            _Project.instance.canvas.game.world.player.posX = posX;
                            _Project.instance.canvas.game.world.player.posY = posY;
                            _Project.instance.canvas.game.world.player.updateScreenPos();

                            updateScreenPos();
                        }
                        advanceFrame();
                        break;

                    case 2:
                        // Kind 2 skips any lead-in: on its first idle tick it pins the player to
                        // itself and starts state 23.
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        updateScreenPos();
                        setState((byte) 23);
                        break;

                    case 3:
                        // Kind 3 does the same and also spawns a jump effect at its feet.
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        updateScreenPos();
                        _Project.instance.canvas.game.world.spawnJumpEffect(isFlipped(), posX, posY);
                        setState((byte) 23);
                        break;

                    case 4:
                    case 5:
                    case 6:
                    case 29:
                    case 39:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                        // One-shot kinds play the animation through and then deactivate.
                        if (isAnimationDone()) {
                            setActive(false);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 24:
                        if (getAnimation() == animDownB) {
                            // Kind 24's landing hit lands at most once per state entry.
                            if (!hitLanded && _Project.instance.canvas.game.world.checkHit(this, (byte) 4, (byte) 100, (byte) 3, (byte) 1, (byte) 16)) {
                                hitLanded = true;
                            }
                            if (isAnimationDone()) {
                                setAnimation(defaultAnim);
                                break;
                            }
                            advanceFrame();
                            checkFall();
                            break;
                        }
                        if (getAnimation() == animVictory && isAnimationDone()) {
                            setAnimation(defaultAnim);
                        } else {
                            advanceFrame();
                        }
                        checkFall();
                        break;

                    case 37:
                        // Kind 37 pays out gold on contact and deactivates; its animation 0 plays
                        // once and then animation 1 loops.
                        if (intersects(_Project.instance.canvas.game.world.player)) {
                            collectGold();
                            setActive(false);
                        }

                        switch (getAnimation()) {
                            case 0:
                                if (!isAnimationDone()) {
                                    advanceFrame();
                                    break;
                                }
                                setAnimation(1);
                                break;
                            case 1:
                                advanceFrame();
                                break;
                        }
                        break;

                    case 38:
                    case 42:
                    case 69:
                        advanceFrame();
                        break;

                    case 40:
                        // Kind 40 starts flying (state 1) after its default animation; after any
                        // other animation it is removed.
                        if (isAnimationDone()) {
                            if (getAnimation() == defaultAnim) {
                                setState((byte) 1);
                                break;
                            }
                            setActive(false);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 43:
                    case 45:
                        if (isAnimationDone()) {
                            switch (kind) {
                                // Kind 43 releases the player's attacking flag when it ends.
                                case 43:
                                    _Project.instance.canvas.game.world.player.attacking = false;
                                    break;
                            }
                            setActive(false);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 51:
                    case 55:
                        // Kinds 51 and 55 wait out 10 ticks before triggering state 23.
                        if (stateTicks > 10) {
                            setState((byte) 23);
                        }
                        advanceFrame();
                        break;

                    case 52:
                        // Kind 52 hits at most once, then restarts state 0 when its animation
                        // ends.
                        if (!hitLanded && _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 100, (byte) 12, (byte) 3, (byte) 8)) {
                            hitLanded = true;
                        }

                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 53:
                        // Kind 53 triggers when the player comes within 50 px horizontally.
                        if (GameWorld.distanceX(this, _Project.instance.canvas.game.world.player) < 50) {
                            setState((byte) 23);
                        }
                        break;

                    case 54:
                        // Kind 54 triggers after 10 ticks, hitting at most once while it waits.
                        if (stateTicks > 10) {
                            setState((byte) 23);
                            break;
                        }
                        if (!hitLanded && _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 100, (byte) 8, (byte) 1, (byte) 24)) {
                            hitLanded = true;
                        }
                        break;

                    default:
                        if (getAnimation() == animVictory && isAnimationDone()) {
                            setAnimation(defaultAnim);
                        } else {
                            advanceFrame();
                        }
                        checkFall();
                        break;
                }
                break;

            case 1:
                // Walking: the animation and ledge check run before the kind-specific move.
                advanceFrame();
                checkFall();
                switch (kind) {
                    case 28:
                        walkForward();
                        if (isAnimationDone()) {
                            setActive(false);
                        }
                        break;

                    case 36:
                        if (isFlipped()) {
                            // Kind 36 steps pixel by pixel and calls checkHit after each pixel, so
                            // a hit is tested at every position rather than once per tick; it is
                            // removed on the first reported hit.
                            for (int step = 0; step < moveSpeed; step++) {
                                posX--;
                                if (_Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 100, (byte) 0, (byte) 1, (byte) 1)) {
                                    setActive(false);
                                    return;
                                }
                            }
                        } else {
                            for (int step = 0; step < moveSpeed; step++) {
                                posX++;
                                if (_Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 100, (byte) 0, (byte) 1, (byte) 1)) {
                                    setActive(false);
                                    return;
                                }
                            }
                        }

                        // It is also removed once more than 240 px from the player horizontally.
                        if (GameWorld.distanceX(this, _Project.instance.canvas.game.world.player) > 240) {
                            setActive(false);
                        }
                        break;

                    case 40:
                        walkForward();
                        _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 100, (byte) 24, (byte) 3, (byte) 6);
                        // Kind 40 flies for 6 ticks, then enters state 31.
                        if (stateTicks > 6) {
                            setState((byte) 31);
                        }
                        break;

                    default:
                        walkForward();
                        break;
                }
                break;

            case 2:
                // State 2 plays its animation to the end and then starts the jump (state 3).
                if (isAnimationDone()) {
                    setState((byte) 3);
                    break;
                }
                advanceFrame();
                break;

            case 3:
                moveX(airSpeedX);
                advanceFrame();
                rise();
                break;

            case 4:
                moveX(airSpeedX);
                fall();
                break;

            case 5:
                // The end check runs before the move, so the tick that ends the dash still moves
                // if dashTicks allows.
                if (stateTicks > dashEnd) {
                    setState((byte) 0);
                }

                if (stateTicks < dashTicks) {
                    switch (dashMode) {
                        case 0:
                            if (isFlipped()) {
                                moveX(moveSpeed / dashDivisor);
                                break;
                            }
                            moveX(-moveSpeed / dashDivisor);
                            break;
                    }
                }
                checkFall();
                break;

            case 6:
                // Trace with lift 20: while rising the actor moves 10, 5 and 3 px up as
                // recoilAmount halves. Falling then moves 4, 6, 9 px and so on, growing by half up
                // to 48, until the feet touch ground and state 9 starts.
                if (isOnGround() && !rising) {
                    setState((byte) 9);
                    break;
                }
                if (rising) {
                    if (recoilAmount - recoilAmount / 2 > 3) {
                        recoilAmount -= recoilAmount / 2;
                    } else {
                        recoilAmount = 3;
                        rising = false;
                    }
                    if (recoilAmount < 6) {
                        setAnimation(animJump);
                    }
                    moveY(-recoilAmount, false);
                } else {
                    if (recoilAmount > 3) {
                        setAnimation(animFall);
                    }
                    if (recoilAmount + recoilAmount / 2 < 48) {
                        recoilAmount += recoilAmount / 2;
                    } else {
                        recoilAmount = 48;
                    }
                    moveY(recoilAmount, false);
                }

                // The horizontal push runs toward higher x when flipped, opposite to walkForward.
                if (isFlipped()) {
                    moveX(recoilSpeed);
                    break;
                }
                moveX(-recoilSpeed);
                break;

            case 7:
                // The slide moves one pixel at a time toward higher x when flipped. A wall turns
                // it into applyPush(0, 1), and reaching tick recoilAmount turns it into
                // applyPush(0, recoilSpeed).
                if (isFlipped()) {
                    for (int step = 0; step < recoilSpeed; step++) {
                        if (!isBlockedRight((byte) 1)) {
                            moveX(1);
                        } else {
                            applyPush(0, 1);
                        }
                    }
                } else {
                    for (int step = 0; step < recoilSpeed; step++) {
                        if (!isBlockedLeft((byte) 1)) {
                            moveX(-1);
                        } else {
                            applyPush(0, 1);
                        }
                    }
                }
                if (stateTicks == recoilAmount) {
                    applyPush(0, recoilSpeed);
                }
                break;

            case 8:
                // Drops one pixel per step, up to recoilSpeed steps; on touching ground it bounces
                // with applyPush(4, 4), shakes the world and spawns a ground effect.
                for (int step = 0; step < recoilSpeed; step++) {
                    if (!isOnGround()) {
                        moveY(1, false);
                    } else {
                        applyPush(4, 4);
                        _Project.instance.canvas.game.world.startShake((byte) 1, 4, 2, true);
                        _Project.instance.canvas.game.world.spawnGroundEffect(isFlipped(), 0, posX, posY);
                        break;
                    }
                }
                break;

            case 9:
                // After the animation the actor waits until stateTicks exceeds 10 before idling,
                // or enters state 31 if its health is gone.
                if (isAnimationDone()) {
                    if (health > 0) {
                        if (stateTicks > 10) {
                            setState((byte) 0);
                        }
                        break;
                    }
                    setState((byte) 31);
                    break;
                }
                advanceFrame();
                break;

            case 11:
                // Kind 11 enters state 11 when it meets tile 27 while walking. Here it moves
                // moveSpeed per tick opposite to walkForward until stateTicks passes 3, then
                // idles.
                advanceFrame();
                checkFall();

                if (isFlipped()) {
                    moveX(moveSpeed);
                } else {
                    moveX(-moveSpeed);
                }

                if (stateTicks > 3) {
                    setState((byte) 0);
                }
                break;

            case 21:
                switch (kind) {
                    case 0:
                        {
                            // Kind 0 combo: lunge by this stage's frameSteps entry for the current
                            // stepCount, toward lower x when flipped.
                            if (isFlipped()) {
                                moveX(-frameSteps[comboIndex - 1][stepCount]);
                            } else {
                                moveX(frameSteps[comboIndex - 1][stepCount]);
                            }

                            // Stage 2 shakes the world at tick 13, and stage 3 spawns a ground
                            // effect at tick 3.
                            switch (comboIndex - 1) {
                                case 1:
                                    if (stateTicks == 13) {
                                        _Project.instance.canvas.game.world.startShake((byte) 1, 4, 2, true);
                                    }
                                    break;
                                case 2:
                                    if (stateTicks == 3) {
                                        _Project.instance.canvas.game.world.spawnGroundEffect(isFlipped(), 2, posX, posY);
                                    }
                                    break;
                            }

                            int effectIndex = 0;
                            // For each hit row whose step equals stepCount, spawn the matching
                            // slash effect and call attackEnemies with the row's five values and
                            // effectIndex. effectIndex equals the hit number in stages 1 and 2 and
                            // is 0 in stage 3.
                            for (int hit = 0; hit < frameTables[comboIndex - 1].length; hit++) {
                                if (stepCount == frameTables[comboIndex - 1][hit][0]) {
                                    switch (comboIndex - 1) {
                                        case 0:
                                            switch (hit) {
                                                case 0:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(0, isFlipped(), posX + 29, posY - 42);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(0, isFlipped(), posX - 29, posY - 42);
                                                    }
                                                    effectIndex = 0;
                                                    break;
                                                case 1:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(0, isFlipped(), posX + 42, posY - 48);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(0, isFlipped(), posX - 42, posY - 48);
                                                    }
                                                    effectIndex = 1;
                                                    break;
                                                case 2:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(3, isFlipped(), posX + 36, posY - 43);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(3, isFlipped(), posX - 36, posY - 43);
                                                    }
                                                    effectIndex = 2;
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            switch (hit) {
                                                case 0:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(1, isFlipped(), posX + 45, posY - 37);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(1, isFlipped(), posX - 45, posY - 37);
                                                    }
                                                    effectIndex = 0;
                                                    break;
                                                case 1:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(4, isFlipped(), posX + 60, posY - 55);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(4, isFlipped(), posX - 60, posY - 55);
                                                    }
                                                    effectIndex = 1;
                                                    break;
                                                case 2:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(2, isFlipped(), posX + 32, posY - 40);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(2, isFlipped(), posX - 32, posY - 40);
                                                    }
                                                    effectIndex = 2;
                                                    break;
                                                case 3:
                                                    if (!isFlipped()) {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(5, isFlipped(), posX + 36, posY - 5);
                                                    } else {
                                                        _Project.instance.canvas.game.world.spawnAttackEffect(5, isFlipped(), posX - 36, posY - 5);
                                                    }
                                                    effectIndex = 3;
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            switch (hit) {
                                                case 0:
                                                    effectIndex = 0;
                                                    break;
                                            }
                                            break;
                                    }
                                    _Project.instance.canvas.game.world.attackEnemies(frameTables[comboIndex - 1][hit][1], frameTables[comboIndex - 1][hit][2],
                                            frameTables[comboIndex - 1][hit][3], frameTables[comboIndex - 1][hit][4], frameTables[comboIndex - 1][hit][5], effectIndex);
                                }
                            }

                            switch (comboIndex) {
                                case 1:
                                    if (isAnimationDone()) {
                                        // When stage 1 or 2 ends, the combo chains into the next
                                        // stage if GameView.tryAction reports action 12 or 4,
                                        // except on stage 126; stage 3 returns to idle when it
                                        // ends.
                                        if (!GameView.tryAction(12, 0) && !GameView.tryAction(4, 0) || GameWorld.stageId == 126) {
                                            setState((byte) 0);
                                            break;
                                        }
                                        setState((byte) 21);
                                        break;
                                    }
                                    advanceFrame();
                                    break;
                                case 2:
                                    if (isAnimationDone()) {
                                        if (!GameView.tryAction(12, 0) && !GameView.tryAction(4, 0) || GameWorld.stageId == 126) {
                                            setState((byte) 0);
                                            break;
                                        }
                                        setState((byte) 21);
                                        break;
                                    }
                                    advanceFrame();
                                    break;
                                case 3:
                                    if (isAnimationDone()) {
                                        setState((byte) 0);
                                        break;
                                    }
                                    advanceFrame();
                                    break;
                            }
                            break;
                        }

                    case 11:
                    case 12:
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                        // Melee kinds call checkHit with a row's values on the step that row
                        // names.
                        for (int hit = 0; hit < frameTables[comboIndex - 1].length; hit++) {
                            if (stepCount == frameTables[comboIndex - 1][hit][0]) {
                                _Project.instance.canvas.game.world.checkHit(this, frameTables[comboIndex - 1][hit][1], frameTables[comboIndex - 1][hit][2],
                                        frameTables[comboIndex - 1][hit][3], frameTables[comboIndex - 1][hit][4], frameTables[comboIndex - 1][hit][5]);
                            }
                        }
                        // At tick 8, kind 24 has a 40 percent chance of jumping out of its combo
                        // in its facing direction. The air jump is reset first, so the jump is
                        // granted even off the ground.
                        if (kind == 24 && GameUtil.nextRandom(100) < 40 && stateTicks == 8) {
                            attacking = true;
                            airJumpUsed = false;
                            if (isFlipped()) {
                                jump((byte) 0);
                            } else {
                                jump((byte) 2);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 18:
                        // Kind 18 fires one projectile at tick 2, 32 px ahead and 40 px above the
                        // feet.
                        if (stateTicks == 2) {
                            if (isFlipped()) {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 32, posY - 40, shotDamage);
                            } else {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 32, posY - 40, shotDamage);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 21:
                        // Kind 21 fires the same shot one tick later.
                        if (stateTicks == 3) {
                            if (isFlipped()) {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 32, posY - 40, shotDamage);
                            } else {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 32, posY - 40, shotDamage);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 57:
                    case 58:
                        // Kinds 57 and 58 fire three projectiles at once, 32, 40 and 48 px ahead.
                        if (stateTicks == 2) {
                            if (isFlipped()) {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 32, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 40, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 48, posY - 40, shotDamage);
                            } else {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 32, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 40, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 48, posY - 40, shotDamage);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 63:
                    case 64:
                        if (stateTicks == 3) {
                            if (isFlipped()) {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 32, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 40, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX - 48, posY - 40, shotDamage);
                            } else {
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 32, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 40, posY - 40, shotDamage);
                                _Project.instance.canvas.game.world.spawnProjectile(isFlipped(), posX + 48, posY - 40, shotDamage);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;
                }
                // Every combo branch ends with a ledge check.
                checkFall();
                break;

            case 22:
                // State 22 moves and attacks each tick. When the attack leaves world.stunned set,
                // the actor bounces into a fresh vertical jump with its air jump spent, consumes
                // the flag, and returns before the tick counters advance.
                advanceFrame();
                moveX(airSpeedX);
                _Project.instance.canvas.game.world.attackEnemies((byte) 0, (byte) 70, (byte) 2, (byte) 6, (byte) 10, 0);
                if (_Project.instance.canvas.game.world.stunned) {
                    airJumpUsed = true;
                    airSpeedX = 0;
                    direction = 1;
                    setState((byte) 3);
                    attacking = false;
                    _Project.instance.canvas.game.world.stunned = false;
                    return;
                }
                // Otherwise it keeps rising while inAir and falls once inAir is false.
                if (inAir) {
                    rise();
                    break;
                }
                fall();
                break;

            case 23:
                switch (kind) {
                    case 1:
                        {
                            int set;
                            // Kind 1 arc: set 0 is used when state 23 was entered from another
                            // state, set 1 when it was re-entered from state 23. Each tick moves
                            // forward by frameSteps[set][stateTicks], rises by
                            // frameOffsets[set][stateTicks] and attacks the area.
                            if (prevState != 23) {
                                set = 0;
                                if (isFlipped()) {
                                    moveX(-frameSteps[0][stateTicks]);
                                } else {
                                    moveX(frameSteps[0][stateTicks]);
                                }
                                moveY(-frameOffsets[0][stateTicks], false);
                                _Project.instance.canvas.game.world.attackArea((byte) 1, (byte) 127, (byte) 15, (byte) 3, (byte) 3);
                            } else {
                                set = 1;
                                if (isFlipped()) {
                                    moveX(-frameSteps[1][stateTicks]);
                                } else {
                                    moveX(frameSteps[1][stateTicks]);
                                }
                                moveY(-frameOffsets[1][stateTicks], false);
                                int power;
                                // Set 1's attack value falls with stepCount: 25, 12, 7, 4, then 2.
                                switch (stepCount) {
                                    case 0:
                                        power = 25;
                                        break;
                                    case 1:
                                        power = 12;
                                        break;
                                    case 2:
                                        power = 7;
                                        break;
                                    case 3:
                                        power = 4;
                                        break;
                                    default:
                                        power = 2;
                                        break;
                                }
                                _Project.instance.canvas.game.world.attackArea((byte) 1, (byte) 127, (byte) power, (byte) 3, (byte) 3);
                            }
                            _Project.instance.canvas.game.world.player.posX = posX;
                            _Project.instance.canvas.game.world.player.posY = posY;
                            _Project.instance.canvas.game.world.player.updateScreenPos();
                            _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                            // The arc ends on the tick where stateTicks + 1 reaches the row length
                            // (5 or 6) and hands over to state 24 with a fall speed of 10. For
                            // example, at stateTicks 2 set 0 moves 18 px forward and 4 px up.
                            if (stateTicks + 1 >= frameOffsets[set].length) {
                                setState((byte) 24);
                                verticalSpeed = 10;
                            }
                            break;
                        }

                    case 2:
                        // Kind 2 dashes 16 px forward and 6 px up each tick, attacking in front
                        // with the player pinned to it.
                        if (isFlipped()) {
                            moveX(-16);
                        } else {
                            moveX(16);
                        }
                        moveY(-6, false);
                        _Project.instance.canvas.game.world.attackFront((byte) 1, (byte) 100, (byte) 16, (byte) 3, (byte) 8);
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                        if (isAnimationDone()) {
                            setState((byte) 24);
                            verticalSpeed = 10;
                            comboRepeated = false;
                            break;
                        }
                        // Four frames before the end it rewinds to frame 0 once if
                        // isSkillBUpgraded, lengthening the dash.
                        if (stepCount == getFrameCount() - 4) {
                            if (!comboRepeated && _Project.instance.canvas.game.world.isSkillBUpgraded()) {
                                setFrame(0);
                                stepCount = 0;
                                comboRepeated = true;
                                break;
                            }
                            advanceFrame();
                            break;
                        }
                        advanceFrame();
                        break;

                    case 3:
                        // Kind 3 drives 18 px forward and up to 48 px down each tick, attacking
                        // around itself, and moves to state 24 on landing.
                        if (isFlipped()) {
                            moveX(-18);
                        } else {
                            moveX(18);
                        }
                        moveY(48, false);
                        _Project.instance.canvas.game.world.attackAround((byte) 3, (byte) 100, (byte) 60, (byte) 3, (byte) 5);
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                        if (isOnGround()) {
                            setState((byte) 24);
                        }
                        break;

                    case 14:
                        // Kind 14 grab sequence: animation 6 winds up, 7 lunges and 8 holds the
                        // grabbed player.
                        switch (getAnimation()) {
                            case 6:
                                if (isAnimationDone()) {
                                    setAnimation(7);
                                    stateTicks = 0;
                                    stepCount = 0;
                                    break;
                                }
                                advanceFrame();
                                break;
                            case 7:
                                // The lunge grabs a player in contact who has not finished, is not
                                // in state 9 and does not have item 8 active. It hits, snaps to 10
                                // px from the player on the side it came from, and switches to
                                // animation 8.
                                if (hitTest(_Project.instance.canvas.game.world.player, 0, 1, 1) && !_Project.instance.canvas.game.world.player.finished
                                        && _Project.instance.canvas.game.world.player.state != 9
                                        && !_Project.instance.canvas.game.itemMenu.isItemActive((byte) 8)) {
                                    _Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 15, (byte) 0, (byte) 20, (byte) 2);
                                    if (isFlipped()) {
                                        posX = _Project.instance.canvas.game.world.player.posX + 10;
                                    } else {
                                        posX = _Project.instance.canvas.game.world.player.posX - 10;
                                    }
                                    setAnimation(8);
                                    break;
                                }
                                // Without a grab the lunge moves 64 px per tick and gives up once
                                // stateTicks passes 2.
                                if (stateTicks > 2) {
                                    setState((byte) 0);
                                    break;
                                }
                                if (isFlipped()) {
                                    moveX(-64);
                                    break;
                                }
                                moveX(64);
                                break;
                            case 8:
                                // While holding, the checkHit call depends on the tick: one kind
                                // through tick 10, another for ticks 11 to 18, and a strong one
                                // from tick 19. At tick 22 there is a 50 percent chance of
                                // switching to state 24 with animation 11.
                                if (stateTicks > 10) {
                                    if (stateTicks < 19) {
                                        _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 20, (byte) 0, (byte) 0, (byte) 10);
                                    } else {
                                        _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 40, (byte) 10, (byte) 2, (byte) 127);
                                        if (stateTicks == 22 && GameUtil.nextRandom(100) < 50) {
                                            setState((byte) 24);
                                            setAnimation(11);
                                            stepCount = 0;
                                            stateTicks = 0;
                                            return;
                                        }
                                    }
                                } else {
                                    _Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 15, (byte) 0, (byte) 20, (byte) 2);
                                }
                                if (isAnimationDone()) {
                                    setState((byte) 0);
                                    break;
                                }
                                advanceFrame();
                                break;
                        }
                        break;

                    case 25:
                        {
                            // Kind 25 charges at twice moveSpeed, testing a hit every tick until
                            // the animation ends.
                            if (isFlipped()) {
                                moveX(-moveSpeed << 1);
                            } else {
                                moveX(moveSpeed << 1);
                            }
                            _Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 50, (byte) 4, (byte) 1, (byte) 3);
                            if (isAnimationDone()) {
                                setState((byte) 0);
                                break;
                            }
                            advanceFrame();
                            break;
                        }

                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 51:
                    case 55:
                        // Kinds 51 and 55 stop as soon as checkHit reports a hit.
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        if (_Project.instance.canvas.game.world.checkHit(this, (byte) 0, (byte) 100, (byte) 0, (byte) 1, (byte) 1)) {
                            setState((byte) 0);
                        }
                        break;

                    case 53:
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        // Kind 53 hits at most once per trigger.
                        if (!hitLanded && _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 100, (byte) 8, (byte) 1, (byte) 24)) {
                            hitLanded = true;
                        }
                        break;

                    case 54:
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;
                }
                break;

            case 24:
                switch (kind) {
                    case 1:
                        // Kind 1 falls pixel by pixel, attacking the area each tick. Its speed
                        // grows by a third per tick up to 48 (10, 13, 17, 22, 29, 38, 48).
                        for (int step = 0; step < verticalSpeed; step++) {
                            if (!isOnGround()) {
                                posY++;
                                if (verticalSpeed > 10) {
                                    switch (state) {
                                        case 4:
                                            if (getAnimation() != animDownA) {
                                                setAnimation(animDownA);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        if (verticalSpeed + verticalSpeed / 3 < 48) {
                            verticalSpeed += verticalSpeed / 3;
                        } else {
                            verticalSpeed = 48;
                        }
                        _Project.instance.canvas.game.world.attackArea((byte) 1, (byte) 127, (byte) 12, (byte) 3, (byte) 5);
                        // For the first frameSteps[0].length ticks it also drifts forward by half
                        // of the arc's step while airborne.
                        if (stateTicks < frameSteps[0].length && !isOnGround()) {
                            if (isFlipped()) {
                                moveX(-frameSteps[0][stateTicks] / 2);
                            } else {
                                moveX(frameSteps[0][stateTicks] / 2);
                            }
                        }
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                        // Once the animation has ended and the actor is grounded, control returns
                        // to the player: state 0, same facing, combo reset, player reactivated,
                        // and this actor deactivated.
                        if (isAnimationDone()) {
                            if (isOnGround()) {
                                _Project.instance.canvas.game.world.player.setState((byte) 0);
                                _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                                _Project.instance.canvas.game.world.player.comboIndex = 0;
                                _Project.instance.canvas.game.world.player.inAir = false;
                                _Project.instance.canvas.game.world.player.setActive(true);
                                setActive(false);
                            }
                            break;
                        }
                        // While still airborne the animation holds once stepCount reaches 2, so it
                        // cannot finish before landing.
                        if (!isOnGround() && stepCount >= 2) {
                            break;
                        }
                        advanceFrame();
                        break;

                    case 2:
                        for (int step = 0; step < verticalSpeed; step++) {
                            if (!isOnGround()) {
                                posY++;
                                if (verticalSpeed > 10) {
                                    switch (state) {
                                        case 4:
                                            if (getAnimation() != animDownA) {
                                                setAnimation(animDownA);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        if (verticalSpeed + verticalSpeed / 3 < 48) {
                            verticalSpeed += verticalSpeed / 3;
                        } else {
                            verticalSpeed = 48;
                        }
                        // Kind 2's fall drifts a fixed 8 px forward and calls attackFront every
                        // tick.
                        _Project.instance.canvas.game.world.attackFront((byte) 3, (byte) 127, (byte) 72, (byte) 3, (byte) 0);
                        if (!isOnGround()) {
                            if (isFlipped()) {
                                moveX(-8);
                            } else {
                                moveX(8);
                            }
                        }
                        _Project.instance.canvas.game.world.player.posX = posX;
                        _Project.instance.canvas.game.world.player.posY = posY;
                        _Project.instance.canvas.game.world.player.updateScreenPos();
                        _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                        if (isAnimationDone()) {
                            if (isOnGround()) {
                                _Project.instance.canvas.game.world.player.setState((byte) 0);
                                _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                                _Project.instance.canvas.game.world.player.comboIndex = 0;
                                _Project.instance.canvas.game.world.player.inAir = false;
                                _Project.instance.canvas.game.world.player.setActive(true);
                                setActive(false);
                            }
                            break;
                        }
                        advanceFrame();
                        break;

                    case 3:
                        // Kind 3's landing takes a single tick: reset the monster flags, strike
                        // around, spawn a ground effect and go to state 25.
                        _Project.instance.canvas.game.world.resetMonsterFlags();
                        _Project.instance.canvas.game.world.attackAround((byte) 4, (byte) 127, (byte) 0, (byte) 3, (byte) 16);
                        _Project.instance.canvas.game.world.spawnGroundEffect(isFlipped(), 0, posX, posY);
                        setState((byte) 25);
                        break;

                    case 14:
                        switch (getAnimation()) {
                            // Animation 9 winds up and 10 follows, except on stage 126, where the
                            // boss jumps straight to 11.
                            case 9:
                                if (GameWorld.stageId != 126) {
                                    if (isAnimationDone()) {
                                        setAnimation(10);
                                        stepCount = 0;
                                        stateTicks = 0;
                                        break;
                                    }
                                    advanceFrame();
                                    break;
                                }
                                setAnimation(11);
                                stepCount = 0;
                                stateTicks = 0;
                                break;
                            case 10:
                                if (isAnimationDone()) {
                                    // At the end of animation 10 it hits. If that left the player
                                    // outside states 4 and 6 the boss idles; otherwise it follows
                                    // up with animation 11.
                                    _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 80, (byte) 3, (byte) 50, (byte) 50);
                                    if (_Project.instance.canvas.game.world.player.state != 4 && _Project.instance.canvas.game.world.player.state != 6) {
                                        setState((byte) 0);
                                    } else {
                                        setAnimation(11);
                                    }
                                    stepCount = 0;
                                    stateTicks = 0;
                                    break;
                                }
                                advanceFrame();
                                break;
                            case 11:
                                {
                                    if (isAnimationDone()) {
                                        setState((byte) 0);
                                    } else {
                                        advanceFrame();
                                    }

                                    // Animation 11 fires bullets at ticks 4, 6 and 8 from 40, 30
                                    // and 50 px above the feet, 14 px to one side.
                                    byte[] heights = {30, 40, 50};

                                    switch (stateTicks) {
                                        case 4:
                                            if (isFlipped()) {
                                                _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX + 14, posY - heights[1], shotDamage);
                                                break;
                                            }
                                            _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX - 14, posY - heights[1], shotDamage);
                                            break;
                                        case 6:
                                            if (isFlipped()) {
                                                _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX + 14, posY - heights[0], shotDamage);
                                                break;
                                            }
                                            _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX - 14, posY - heights[0], shotDamage);
                                            break;
                                        case 8:
                                            if (isFlipped()) {
                                                _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX + 14, posY - heights[2], shotDamage);
                                                break;
                                            }
                                            _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 0, posX - 14, posY - heights[2], shotDamage);
                                            break;
                                    }
                                    break;
                                }
                        }
                        break;

                    case 25:
                    case 32:
                        {
                            // Kinds 25 and 32 test a hit on every tick of this animation.
                            _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 40, (byte) 8, (byte) 1, (byte) 12);
                            if (isAnimationDone()) {
                                setState((byte) 0);
                                break;
                            }
                            advanceFrame();
                            break;
                        }
                }
                break;

            case 25:
                switch (kind) {
                    case 1:
                        {
                            // Kind 1's finisher switches to screen coordinates and centres itself
                            // on the screen on the first step.
                            if (stepCount == 0) {
                                setRenderMode((byte) 1);
                                posX = GameView.width / 2;
                                posY = GameView.height / 2;
                                updateScreenPos();
                            }
                            // Each tick spawns a spark inside a 30 px margin of the view and
                            // attacks; at tick 24 mirrored hit effects appear 90 px either side.
                            _Project.instance.canvas.game.world.spawnSpark((byte) 47, GameWorld.cameraX + 30 + GameUtil.nextRandom(GameView.width - 60),
                                    GameWorld.cameraY + 30 + GameUtil.nextRandom(GameView.height - 60));
                            _Project.instance.canvas.game.world.attackAPowerHits((byte) 1, (byte) 127, (byte) 2, (byte) 3, (byte) 36);
                            if (stateTicks == 24) {
                                _Project.instance.canvas.game.world.spawnHitEffect(true, GameWorld.map.getOffsetX() + posX + 90, GameWorld.map.getOffsetY() + posY + 10);
                                _Project.instance.canvas.game.world.spawnHitEffect(false, GameWorld.map.getOffsetX() + posX - 90, GameWorld.map.getOffsetY() + posY + 10);
                            }
                            advanceFrame();
                            // When the animation ends, control returns to the player as in state
                            // 24.
                            if (isAnimationDone()) {
                                _Project.instance.canvas.game.world.player.setState((byte) 0);
                                _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                                _Project.instance.canvas.game.world.player.comboIndex = 0;
                                _Project.instance.canvas.game.world.player.inAir = false;
                                _Project.instance.canvas.game.world.player.setActive(true);
                                setActive(false);
                            }
                            break;
                        }

                    case 2:
                        // Kind 2 ends at once if it touches no monster on its first step;
                        // otherwise it attacks in front until the animation ends.
                        if (stepCount == 0 && !_Project.instance.canvas.game.world.touchesMonster(this)) {
                            _Project.instance.canvas.game.world.player.setState((byte) 0);
                            _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                            _Project.instance.canvas.game.world.player.comboIndex = 0;
                            _Project.instance.canvas.game.world.player.inAir = false;
                            _Project.instance.canvas.game.world.player.setActive(true);
                            setActive(false);
                        } else {
                            _Project.instance.canvas.game.world.attackFront((byte) 1, (byte) 127, (byte) 2, (byte) 3, (byte) 36);
                        }
                        advanceFrame();
                        if (isAnimationDone()) {
                            _Project.instance.canvas.game.world.player.setState((byte) 0);
                            _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                            _Project.instance.canvas.game.world.player.comboIndex = 0;
                            _Project.instance.canvas.game.world.player.inAir = false;
                            _Project.instance.canvas.game.world.player.setActive(true);
                            setActive(false);
                        }
                        break;

                    case 3:
                        // Kind 3 adds a second ground effect at step 2 and keeps striking around
                        // until its animation ends.
                        if (stepCount == 2) {
                            _Project.instance.canvas.game.world.spawnGroundEffect(isFlipped(), 1, posX, posY);
                        }
                        _Project.instance.canvas.game.world.resetMonsterFlags();
                        _Project.instance.canvas.game.world.attackAround((byte) 4, (byte) 127, (byte) 2, (byte) 3, (byte) 24);
                        advanceFrame();
                        if (isAnimationDone()) {
                            _Project.instance.canvas.game.world.player.setState((byte) 0);
                            _Project.instance.canvas.game.world.player.setFlipped(isFlipped());
                            _Project.instance.canvas.game.world.player.comboIndex = 0;
                            _Project.instance.canvas.game.world.player.inAir = false;
                            _Project.instance.canvas.game.world.player.setActive(true);
                            setActive(false);
                        }
                        break;

                    case 14:
                        // Kind 14 spawns an effect at tick 3 and a type 3 bullet at tick 10.
                        if (stateTicks == 3) {
                            if (!isFlipped()) {
                                _Project.instance.canvas.game.world.spawnEffect(posX - 13, posY - 84);
                            } else {
                                _Project.instance.canvas.game.world.spawnEffect(posX + 13, posY - 84);
                            }
                        }
                        if (stateTicks == 10) {
                            isFlipped();
                            _Project.instance.canvas.game.world.spawnBullet(isFlipped(), 3, posX, posY, shotDamage);
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;

                    case 25:
                        // Kind 25 charges at twice moveSpeed during ticks 1 to 6, hitting unless
                        // the player is already in state 6.
                        if (stateTicks > 0 && stateTicks < 7) {
                            if (_Project.instance.canvas.game.world.player.state != 6) {
                                _Project.instance.canvas.game.world.checkHit(this, (byte) 1, (byte) 120, (byte) 6, (byte) 1, (byte) 24);
                            }
                            if (isFlipped()) {
                                moveX(-moveSpeed << 1);
                            } else {
                                moveX(moveSpeed << 1);
                            }
                        }
                        if (isAnimationDone()) {
                            setState((byte) 0);
                            break;
                        }
                        advanceFrame();
                        break;
                }
                break;

            case 31:
                // Kind 0 shows message 0 at tick 5 and stays in this state. Heavy kinds wait for
                // their animation and kind 40 just vanishes, while the rest pay out after 6 ticks.
                // Payout and the quest notice are followed at once by deactivation.
                switch (kind) {
                    case 0:
                        if (stateTicks == 5) {
                            _Project.instance.canvas.game.showMessage((byte) 0, true, true);
                        }
                        break;
                    case 20:
                    case 61:
                    case 62:
                        if (isAnimationDone()) {
                            dropRewards();
                            _Project.instance.canvas.game.quest.onActorKilled(kind);
                            setActive(false);
                            break;
                        }
                        advanceFrame();
                        break;
                    case 40:
                        if (isAnimationDone()) {
                            setActive(false);
                            break;
                        }
                        advanceFrame();
                        break;
                    default:
                        if (stateTicks > 6) {
                            dropRewards();
                            _Project.instance.canvas.game.quest.onActorKilled(kind);
                            setActive(false);
                        }
                        break;
                }
                break;

            case 32:
                {
                    // Homes in on the player and is collected on contact
                    int speedX;
                    // The correction step is half of the current speed, with the speed treated as
                    // at least 3, so the actor accelerates harder the faster it already moves.
                    if (moveSpeed >= 0) {
                        speedX = moveSpeed;
                    } else {
                        speedX = -moveSpeed;
                    }
                    if (speedX < 3) {
                        speedX = 3;
                    }
                    int speedY;
                    if (jumpSpeed >= 0) {
                        speedY = jumpSpeed;
                    } else {
                        speedY = -jumpSpeed;
                    }
                    if (speedY < 3) {
                        speedY = 3;
                    }
                    // Toward a player at higher x, moveSpeed goes 0, 1, 2, 3, 4, 6, 9, 13, then 15
                    // at the cap; overshooting reverses it the same way.
                    if (posX > _Project.instance.canvas.game.world.player.posX) {
                        moveSpeed -= speedX / 2;
                    } else {
                        moveSpeed += speedX / 2;
                    }
                    if (moveSpeed < -15) {
                        moveSpeed = -15;
                    }
                    if (moveSpeed > 15) {
                        moveSpeed = 15;
                    }
                    // Vertically it aims 32 px above the player's feet.
                    if (posY > _Project.instance.canvas.game.world.player.posY - 32) {
                        jumpSpeed -= speedY / 2;
                    } else {
                        jumpSpeed += speedY / 2;
                    }
                    if (jumpSpeed < -15) {
                        jumpSpeed = -15;
                    }
                    if (jumpSpeed > 15) {
                        jumpSpeed = 15;
                    }
                    advanceFrame();
                    // Movement is pixel by pixel, checking contact after each pixel; on contact it
                    // pays out through collect and returns before the tick counters advance.
                    if (moveSpeed < 0) {
                        for (int step = 0; step < -moveSpeed; step++) {
                            posX--;
                            if (intersects(_Project.instance.canvas.game.world.player)) {
                                collect();
                                setState((byte) 0);
                                return;
                            }
                        }
                    }
                    if (moveSpeed > 0) {
                        for (int step = 0; step < moveSpeed; step++) {
                            posX++;
                            if (intersects(_Project.instance.canvas.game.world.player)) {
                                collect();
                                setState((byte) 0);
                                return;
                            }
                        }
                    }
                    if (jumpSpeed < 0) {
                        for (int step = 0; step < -jumpSpeed; step++) {
                            posY--;
                            if (intersects(_Project.instance.canvas.game.world.player)) {
                                collect();
                                setState((byte) 0);
                                return;
                            }
                        }
                    }
                    if (jumpSpeed > 0) {
                        for (int step = 0; step < jumpSpeed; step++) {
                            posY++;
                            if (intersects(_Project.instance.canvas.game.world.player)) {
                                collect();
                                setState((byte) 0);
                                return;
                            }
                        }
                    }
                    break;
                }

            case 33:
                // State 33 strikes once at tick 1 with a ground effect, then waits for the
                // animation.
                if (stateTicks == 1) {
                    _Project.instance.canvas.game.world.attackEnemies((byte) 2, (byte) 50, (byte) 25, (byte) 3, (byte) 3, 3);
                    _Project.instance.canvas.game.world.spawnGroundEffect(isFlipped(), 2, posX, posY);
                }
                if (isAnimationDone()) {
                    setState((byte) 0);
                    break;
                }
                advanceFrame();
                break;
        }

        // tickCombo runs at the end of each full tick, and stateTicks counts the ticks since the
        // last setState.
        tickCombo();
        stateTicks++;
    }

    /**
     * Moves moveSpeed pixels toward lower x when flipped and toward higher x otherwise.
     */
    private void walkForward() {
        if (isFlipped()) {
            moveX(-moveSpeed);
            return;
        }
        moveX(moveSpeed);
    }

    /**
     * Moves one pixel per step and skips blocked pixels rather than stopping, so distance counts
     * attempts. The side tests may also switch kind 11's state mid-move. Does nothing unless
     * movable.
     */
    private void moveX(int distance) {
        if (movable) {
            if (distance < 0) {
                for (int step = 0; step < -distance; step++) {
                    if (!isBlockedLeft((byte) 1)) {
                        posX--;
                    }
                }
            }
            if (distance > 0) {
                for (int step = 0; step < distance; step++) {
                    if (!isBlockedRight((byte) 1)) {
                        posX++;
                    }
                }
                return;
            }
        }
    }

    /**
     * Upward steps skip pixels blocked by a ceiling, and downward steps stop at ground unless
     * ignoreGround is set. Does nothing unless movable.
     */
    private void moveY(int distance, boolean ignoreGround) {
        if (movable) {
            if (distance < 0) {
                for (int step = 0; step < -distance; step++) {
                    if (!isBlockedAbove()) {
                        posY--;
                    }
                }
            }
            if (distance > 0) {
                for (int step = 0; step < distance; step++) {
                    if (!isOnGround() || ignoreGround) {
                        posY++;
                    }
                }
                return;
            }
        }
    }

    private void tickCombo() {
        // Outside state 21 the timer counts down and, on reaching 0, resets the combo, so an
        // attack 10 ticks after the last stage starts again at stage 1.
        if (state != 21 && comboTimer > 0) {
            comboTimer--;
            if (comboTimer == 0) {
                comboIndex = 0;
            }
        }
    }

    /**
     * Works only when standing on a platform tile (32) with no solid tile under the feet. The 5 px
     * drop moves the feet out of the 2 px window isOnTile uses for platforms, and state 4 then
     * takes over.
     */
    public final void dropThroughPlatform() {
        if (isOnTile((byte) 32) && !isOnTile((byte) 1)) {
            posY += 5;
            setState((byte) 4);
        }
    }

    /**
     * Starts a fall for ledge-falling kinds that are neither jumping nor standing on ground.
     */
    private void checkFall() {
        if (fallsOffLedges && !inAir && !isOnGround()) {
            setState((byte) 4);
        }
    }

    /**
     * Rises verticalSpeed pixels, then loses a third of the speed. For example, 25 gives climbs of
     * 25, 17, 12, 8, 6 and 4 px, after which speed is set to 1 and state 4 begins. A ceiling also
     * switches to state 4, and the remaining steps cannot pass it.
     */
    private void rise() {
        for (int step = 0; step < verticalSpeed; step++) {
            if (!isBlockedAbove()) {
                posY--;
                // In state 3 the animation changes near the apex: below speed 30 after an air jump
                // it switches to animHitA, and below 10 on a first jump to animHitB.
                if (airJumpUsed) {
                    if (verticalSpeed < 30) {
                        switch (state) {
                            case 3:
                                if (getAnimation() != animHitA) {
                                    setAnimation(animHitA);
                                }
                                break;
                        }
                    }
                } else if (verticalSpeed < 10) {
                    switch (state) {
                        case 3:
                            if (getAnimation() != animHitB) {
                                setAnimation(animHitB);
                            }
                            break;
                    }
                }
            } else {
                setState((byte) 4);
            }
        }
        if (verticalSpeed - verticalSpeed / 3 > 3) {
            verticalSpeed -= verticalSpeed / 3;
            return;
        }
        verticalSpeed = 1;
        setState((byte) 4);
    }

    /**
     * Falls pixel by pixel and enters state 0 on reaching ground. Speed grows by a third per tick
     * up to 48 (8, 10, 13, 17, 22, 29, 38, 48), and in state 4 speeds above 10 switch to
     * animDownA.
     */
    private void fall() {
        for (int step = 0; step < verticalSpeed; step++) {
            if (isOnGround()) {
                setState((byte) 0);
                return;
            }
            posY++;
            if (verticalSpeed > 10) {
                switch (state) {
                    case 4:
                        if (getAnimation() != animDownA) {
                            setAnimation(animDownA);
                        }
                        break;
                }
            }
        }
        if (verticalSpeed + verticalSpeed / 3 < 48) {
            verticalSpeed += verticalSpeed / 3;
            return;
        }
        verticalSpeed = 48;
    }

    /**
     * Single-frame animations never advance. stepCount is increased only here, alongside
     * nextFrame, and is left unchanged when the last frame wraps.
     */
    public final void advanceFrame() {
        if (getFrameCount() > 1) {
            if (isLastFrame()) {
                resetAnimation();
                return;
            }
            nextFrame();
            stepCount++;
        }
    }

    /**
     * A single-frame animation counts as done after one tick in the state; a longer one counts as
     * done when stepCount reaches its last index, e.g. index 5 of 6 frames.
     */
    private boolean isAnimationDone() {
        if (getFrameCount() == 1) {
            if (stateTicks > 0) {
                return true;
            }
        } else if (stepCount == getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    public final void setRenderMode(byte renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * On every eleventh call while alive, kind 0 adds HP of getBonusEvasion + getBaseEvasion and
     * MP of getBaseLuck + getBonusLuck to the world, and kinds 11 to 18 add healthRegen and
     * manaRegen capped at their maxima. Other kinds just reset the timer.
     */
    private void regenerate() {
        if (regenTimer >= 10 && health > 0) {
            regenTimer = 0;
            switch (kind) {
                case 0:
                    _Project.instance.canvas.game.world.addHp(_Project.instance.canvas.game.world.getBonusEvasion() + _Project.instance.canvas.game.world.getBaseEvasion());
                    _Project.instance.canvas.game.world.addMp(_Project.instance.canvas.game.world.getBaseLuck() + _Project.instance.canvas.game.world.getBonusLuck());
                    return;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    if (health + healthRegen <= maxHealth) {
                        health += healthRegen;
                    } else {
                        health = maxHealth;
                    }
                    if (mana + manaRegen <= maxMana) {
                        mana += manaRegen;
                        return;
                    }
                    mana = maxMana;
                    break;
            }
            return;
        }
        regenTimer++;
    }

    /**
     * Draws first and then runs update, so an active actor is simulated only as part of being
     * painted; in world mode 31, kind 0's input is applied afterwards.
     */
    public final void paint(Graphics graphics) {
        if (isActive()) {
            _Project.instance.canvas.game.world.isMenuOpen();
            switch (kind) {
                case 12:
                case 13:
                case 16:
                case 17:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                    // Listed kinds standing on ground get the shadow image centred on their feet,
                    // plus three particles emitted within 20 px sideways and 5 px vertically.
                    if (isOnGround()) {
                        Achievements.drawImage(graphics, shadowImage, GameWorld.toScreenX(posX) - shadowImage.getWidth() / 2,
                                GameWorld.toScreenY(posY) - shadowImage.getHeight() / 2);
                        for (int i = 0; i < 3; i++) {
                            _Project.instance.canvas.game.bottomLayer.emit(posX - 20 + GameUtil.nextRandom(40), posY - 5 + GameUtil.nextRandom(10), 16711680);
                        }
                    }
                    break;
            }

            updateScreenPos();
            drawSprite(graphics);

            // The world conditions that pause update depend on kind. Kinds 0 to 3 pause while
            // shielded, burning or locked; the AI kinds and kinds 28 and 40 also pause while
            // shaking. Pickups 48 and 49 pause while shaking, burning or locked, and the rest only
            // while locked. Kind 43 updates even while a menu is open.
            if (!_Project.instance.canvas.game.world.isMenuOpen() && kind != 43) {
                switch (kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (!_Project.instance.canvas.game.world.isShielded() && !_Project.instance.canvas.game.world.isBurning()
                                && !_Project.instance.canvas.game.world.isLocked()) {
                            update();
                        }
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 28:
                    case 40:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                        if (!_Project.instance.canvas.game.world.isShaking() && !_Project.instance.canvas.game.world.isShielded()
                                && !_Project.instance.canvas.game.world.isBurning() && !_Project.instance.canvas.game.world.isLocked()) {
                            update();
                        }
                        break;

                    case 48:
                    case 49:
                        if (!_Project.instance.canvas.game.world.isShaking() && !_Project.instance.canvas.game.world.isBurning()
                                && !_Project.instance.canvas.game.world.isLocked()) {
                            update();
                        }
                        break;

                    default:
                        if (!_Project.instance.canvas.game.world.isLocked()) {
                            update();
                        }
                        break;
                }
            } else {
                switch (kind) {
                    case 43:
                        update();
                        break;
                }
            }

            switch (GameWorld.mode) {
                case 31:
                    switch (kind) {
                        case 0:
                            if (!attacking) {
                                switch (state) {
                                    case 0:
                                        // When idle on the ground with no log, reward or cutscene
                                        // open, actions 2 or 11 walk toward lower x and actions 3
                                        // or 13 toward higher x.
                                        if (isOnGround() && !inAir && !airJumpUsed && !_Project.instance.canvas.game.quest.isLogOpen()
                                                && !_Project.instance.canvas.game.quest.isRewardOpen() && !_Project.instance.canvas.game.cutscene.getActive()) {
                                            if (GameView.tryAction(2, 0) || GameView.tryAction(11, 0)) {
                                                setMoveDirection((byte) 3);
                                            }
                                            if (GameView.tryAction(3, 0) || GameView.tryAction(13, 0)) {
                                                setMoveDirection((byte) 4);
                                                return;
                                            }
                                        }
                                        break;

                                    case 1:
                                        // Walking stops when a direction GameScreen recorded as
                                        // held is no longer reported, and the held flag is cleared
                                        // here.
                                        if (!GameView.tryAction(2, 0) && !GameView.tryAction(11, 0) && GameScreen.leftHeld) {
                                            GameScreen.leftHeld = false;
                                            setState((byte) 0);
                                        }
                                        if (!GameView.tryAction(3, 0) && !GameView.tryAction(13, 0) && GameScreen.rightHeld) {
                                            GameScreen.rightHeld = false;
                                            setState((byte) 0);
                                            return;
                                        }
                                        break;

                                    case 3:
                                    case 4:
                                        if (!_Project.instance.canvas.game.cutscene.getActive()) {
                                            if (GameView.tryAction(2, 0) || GameView.tryAction(11, 0)) {
                                                // Air steering shifts airSpeedX by a third of
                                                // maxAirSpeedX per tick up to the cap; with 10 it
                                                // runs 0, -3, -6, -9, then -10.
                                                if (airSpeedX - maxAirSpeedX / 3 > -maxAirSpeedX) {
                                                    airSpeedX -= maxAirSpeedX / 3;
                                                } else {
                                                    airSpeedX = -maxAirSpeedX;
                                                }
                                                setFlipped(true);
                                            }
                                            if (GameView.tryAction(3, 0) || GameView.tryAction(13, 0)) {
                                                if (airSpeedX + maxAirSpeedX / 3 < maxAirSpeedX) {
                                                    airSpeedX += maxAirSpeedX / 3;
                                                } else {
                                                    airSpeedX = maxAirSpeedX;
                                                }
                                                setFlipped(false);
                                            }
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    public final void updateScreenPos() {
        // Refreshes the screen position from posX and posY in the coordinate space chosen by
        // renderMode; other values leave it unchanged.
        switch (renderMode) {
            case 0:
                updateScreenPosFor(GameWorld.toScreenX(posX), GameWorld.toScreenY(posY));
                return;
            case 1:
                updateScreenPosFor(posX, posY);
                break;
        }
    }

    public final void releaseSprite() {
        spriteData = null;
    }

    private boolean isOnTile(byte tileType) {
        // Scans the tile columns under the box at the row of posY.
        int fromCol = (posX - boxLeft) / 16;
        int toCol = (posX + boxRight) / 16;
        int row = posY / 16;
        // Feet on the bottom map row or below it never count as standing.
        if (row >= GameWorld.map.getRows() - 1) {
            return false;
        }

        for (int col = fromCol; col <= toCol; col++) {
            // Layer 0: a solid tile (1) counts at any depth in the row, but a platform (32) only
            // within the top 2 px. For example, posY 97 is 1 px into row 6 and stands on it, while
            // posY 98 does not.
            if (GameWorld.map.hasTile((byte) 0, tileType, col, row) && posY >= 0) {
                switch (tileType) {
                    case 1:
                        return true;
                    case 32:
                        if (posY - (row << 4) < 2) {
                            return true;
                        }
                        break;
                }
            } else if (GameWorld.map.hasTile((byte) 1, tileType, col, row) && posY >= 0) {
                switch (tileType) {
                    case 1:
                    case 2:
                        if (posY - (row << 4) > 5 && posY - (row << 4) < 7) {
                            return true;
                        }
                        break;
                }
            }
        }

        return false;
    }

    private boolean isBlockedLeft(byte tileType) {
        // Probes the column one pixel left of the box across the body's rows; a solid layer 0 tile
        // blocks.
        int col = (posX - boxLeft - 1) / 16;
        int topRow = (posY - height) / 16;
        int bottomRow = (posY - 1) / 16;
        for (int row = topRow; row <= bottomRow; row++) {
            if (GameWorld.map.hasTile((byte) 0, (byte) 1, col, row)) {
                return true;
            }
        }

        // Kind 11 reacts to tile 27 at foot level: walking turns into state 11 and state 11 back
        // into walking, both blocking this step, while a dash is just blocked.
        switch (kind) {
            case 11:
                if (col >= 0 && col < GameWorld.map.getCols() && bottomRow >= 0 && bottomRow < GameWorld.map.getRows()
                        && GameWorld.map.getTile(col, bottomRow) == 27) {
                    switch (state) {
                        case 1:
                            setState((byte) 11);
                            return true;
                        case 5:
                            return true;
                        case 11:
                            setState((byte) 1);
                            return true;
                    }
                }
                break;
        }

        // The bounds wall and the map edge block too. The second test catches probes left of x =
        // 0, which the column arithmetic alone would map to column 0.
        if (posX - 1 - boxLeft < boundLeft) {
            return true;
        }
        if (posX - boxLeft - 1 < 0) {
            return true;
        }
        return false;
    }

    private boolean isBlockedRight(byte tileType) {
        // Mirror of isBlockedLeft, probing one pixel right of the box and using boundRight as the
        // wall.
        int col = (posX + boxRight + 1) / 16;
        int topRow = (posY - height) / 16;
        int bottomRow = (posY - 1) / 16;
        for (int row = topRow; row <= bottomRow; row++) {
            if (GameWorld.map.hasTile((byte) 0, (byte) 1, col, row)) {
                return true;
            }
        }

        switch (kind) {
            case 11:
                if (col >= 0 && col < GameWorld.map.getCols() && bottomRow >= 0 && bottomRow < GameWorld.map.getRows()
                        && GameWorld.map.getTile(col, bottomRow) == 27) {
                    switch (state) {
                        case 1:
                            setState((byte) 11);
                            return true;
                        case 5:
                            return true;
                        case 11:
                            setState((byte) 1);
                            return true;
                    }
                }
                break;
        }

        if (posX + 1 + boxRight > boundRight) {
            return true;
        }
        return false;
    }

    /**
     * Solid tiles count only with landsOnSolid, and platform tiles 32 and 2 only with
     * landsOnPlatforms, so kinds with both flags off never land.
     */
    public final boolean isOnGround() {
        if (landsOnSolid) {
            if (isOnTile((byte) 1)) {
                return true;
            }
            if (isOnTile((byte) 1)) {
                return true;
            }
        }

        if (landsOnPlatforms) {
            if (isOnTile((byte) 32)) {
                return true;
            }
            if (isOnTile((byte) 2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests the row one pixel above the head across the box columns; kinds with canCollide off
     * never hit a ceiling.
     */
    private boolean isBlockedAbove() {
        if (canCollide) {
            int fromCol = (posX - boxLeft) / 16;
            int toCol = (posX + boxRight - 1) / 16;
            int row = (posY - (height + 1)) / 16;

            for (int col = fromCol; col <= toCol; col++) {
                if (GameWorld.map.hasTile((byte) 0, (byte) 1, col, row)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Turns toward the player, flipping when the player has lower x; nothing happens when there is
     * no player.
     */
    private void faceTarget() {
        if (_Project.instance.canvas.game.world.player != null) {
            if (posX > _Project.instance.canvas.game.world.player.posX) {
                setFlipped(true);
                return;
            }
            setFlipped(false);
        }
    }
}
