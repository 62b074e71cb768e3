/**
 * Handles key input for several game screens and manages a skill grid and four shared timers. Each
 * private handler takes an int key code and either moves a cursor or scroll position, or acts
 * through player.setMode, loadStage, releaseResources and quest. Skills live in
 * skillLevels[x][y][0], with their prerequisite row and maximum level in skillTable[x][y];
 * getLevel and tryConsume read the same cells through a flat index from 0 to 16. handleSelection
 * first shows a detail TextBox for the cursor cell, and only a second confirm tries an upgrade,
 * which upgradeSkill applies and marks with two particle bursts. The flags isNight and needsRedraw
 * decide which of these steps the next key reaches.
 */
public final class GameScreen {
    public static byte state;
    public GameWorld player;
    public Quest quest;
    public Battle field;
    public Cutscene overlay;
    public Panel panel;
    public Widget widget;
    private TextBox[][] cells;
    private Effects effects;
    private byte mapId = 0;
    public ParticleSystem bossLayerA;
    public ParticleSystem bossLayerB;
    public boolean active;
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
    private boolean inCombat;
    private boolean inBattle;
    /**
     * handleAction reacts only while this is 1.
     */
    private int animStep;
    private TextBox cursor;
    public int frameCount;
    public byte[] data;
    /**
     * Index into data, kept in 0 to data.length - 1 by moveScriptCursor as long as it starts in
     * that range.
     */
    private byte scriptPos;
    public int count;
    public byte colState;
    private byte skillCursorX;
    private byte skillCursorY;
    /**
     * Only the length of barFrames[x] is used here: it gives the row count of column x, which
     * bounds downward moves in the lower block.
     */
    private int[][][] barFrames;
    /**
     * For cell [x][y], entry [1] is the row of the prerequisite skill in the same column, or -1 if
     * there is none, and entry [3] is the maximum level.
     */
    private int[][][] skillTable;
    /**
     * Entry [x][y][0] is the current level of the skill at column x, row y; 0 means not learned.
     */
    public byte[][][] skillLevels;
    /**
     * True while the skill detail box is open, which makes confirm in handleSelection try an
     * upgrade rather than open the box.
     */
    public boolean isNight;
    /**
     * Set together with bossPhase when an upgrade is refused; while it is true, the next key only
     * clears it.
     */
    private boolean needsRedraw;
    /**
     * Refusal reason set by handleSelection: 0 player level too low, 1 no skill points, 2 not
     * enough money, 3 prerequisite not learned, 4 already at maximum level.
     */
    private byte bossPhase;
    private TextBox bossEffect;
    private int[] cursorPos;
    public int scrollRow;
    private int scrollOffset;
    public int cursorSection;
    /**
     * choiceA to choiceD are the timers for tryConsume's four timed skills; 0 means the timer is
     * free.
     */
    private int choiceA;
    private int choiceB;
    private int choiceC;
    private int choiceD;

    /**
     * Moves scriptPos through the data bytes with -1/116 and -2/98, stopping at either end without
     * wrapping, and on confirm acts on the selected byte.
     */
    private void moveScriptCursor(int key) {
        switch (key) {
            case -1:
            case 116:
                if (scriptPos - 1 >= 0) {
                    scriptPos--;
                }
                return;

            case -2:
            case 98:
                if (scriptPos + 1 < data.length) {
                    scriptPos++;
                }
                return;

            case -6:
            case -5:
            case 103:
                // Only value 2 leaves this inner switch by break, so only it falls through to
                // handleTrigger at the end; values 0, out-of-range values and every other key
                // return before that call.
                switch (data[scriptPos]) {
                    case 0:
                        return;
                    case 1:
                        loadStage((byte) 35);
                        return;
                    case 2:
                        player.setMode((byte) 31);
                        break;
                    case 3:
                        player.setMode((byte) 31);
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
                player.setMode((byte) 31);
                return;
            default:
                return;
        }
        // Reached only after data[scriptPos] == 2, once the mode has been set, so the trigger is
        // read from the player's event id after setMode.
        quest.handleTrigger(player.getEventId());
    }

    // A running timer is restarted only when it is 0; the other running timers are set to 2.
    public final boolean tryConsume(final byte n) {
        // Only n values 0, 3, 6 and 5 are timed: each checks its own skillLevels cell and timer.
        // For example, n = 3 with skillLevels[1][0][0] = 1, choiceC = 0 and choiceA = 7 sets
        // choiceC from getDurationC, sets choiceA to 2 and returns true. n values 2 and 8 need
        // only a learned skill, and every other n returns false.
        switch (n) {
            case 0:
                if (skillLevels[0][0][0] > 0) {
                    if (this.choiceA == 0) {
                        this.choiceA = this.player.getDurationA();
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
                        this.choiceC = this.player.getDurationC();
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
                        this.choiceB = this.player.getDurationB();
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
                        this.choiceD = this.player.getDurationD();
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
    private void handleAction(int key) {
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
                                    player.saveAll();
                                    player.setMode(player.subMode);
                                    return;
                                case 4:
                                case 5:
                                case 6:
                                    player.saveAll();
                                    player.setMode(player.subMode);
                                    return;
                                case 0:
                                    player.resetStatus();
                                    // Integer division rounds down: max HP 90 with attack bonus 30
                                    // becomes 40, and gold is set to a third of max gold plus
                                    // defense in the same way.
                                    player.setMaxHp((player.getMaxHp() + player.getAttackBonus()) / 3);
                                    player.setGold((player.getMaxGold() + player.getDefense()) / 3);
                                    player.setStatus((byte) 127, true);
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
                                    count = 2;
                                    colState = 2;
                                    this.cursorSection = 1;
                                    return;
                            }
                            return;

                        case -6:
                            // Under -6, dialogType 1 goes to stage 30 without the HP and gold cut,
                            // 2 saves and loads stage 4, and 3 exits the program; under -7, codes
                            // 1 to 3 only save and return to subMode.
                            switch (dialogType) {
                                case 0:
                                    player.resetStatus();
                                    player.setMaxHp((player.getMaxHp() + player.getAttackBonus()) / 3);
                                    player.setGold((player.getMaxGold() + player.getDefense()) / 3);
                                    player.setStatus((byte) 127, true);
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 30);
                                    return;

                                case 4:
                                case 5:
                                case 6:
                                    player.saveAll();
                                    player.setMode(player.subMode);
                                    return;
                                case 1:
                                    player.setStatus((byte) 127, true);
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 30);
                                    return;

                                case 2:
                                    player.saveAll();
                                    releaseResources((byte) 33);
                                    releaseResources((byte) 31);
                                    releaseResources((byte) 20);
                                    loadStage((byte) 4);
                                    return;

                                case 9:
                                    loadStage((byte) 32);
                                    count = 2;
                                    colState = 2;
                                    this.cursorSection = 1;
                                    return;
                                case 3:
                                    _Project.instance.exit();
                                    return;
                            }
                            break;
                    }
                } else {
                    player.setMode((byte) 31);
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
                    cursor.scrollUp();
                }
                return;

            case -2:
            case 98:
                if (GameView.tryAction(1, 2) || GameView.tryAction(15, 2)) {
                    cursor.scrollDown();
                }
                return;

            case -6:
                player.setMode((byte) 31);
                return;
            case -7:
                player.setMode((byte) 31);
                return;
            default:
                return;
        }
    }

    private void handleCommand(int key) {
        switch (key) {
            case -6:
                // The current GameWorld.mode is stored before loadStage(33) runs, so the screen
                // that was open can be returned to later.
                mapId = GameWorld.mode;
                loadStage((byte) 33);
                return;
            case -5:
            case 103:
                // Confirm keys are passed to effects with their original code.
                effects.handleKey(key);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the scroll and cursor state and resets the highlighted cell. cursorPos must have at
     * least two entries, and the skill cursor must point at an existing cell.
     */
    private void reset() {
        scrollOffset = 0;
        scrollRow = 0;
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        cursorSection = 0;
        cells[skillCursorX][skillCursorY].reset();
    }

    // The skill grid is moved over as two blocks: rows 0-2 and rows from 3 on.
    private void handleSelection(int key) {

        // A refusal from an earlier upgrade attempt is still shown; any key only dismisses it.
        if (!needsRedraw) {
            if (isNight) {
                switch (key) {
                    case -6:
                    case -5:
                    case 103:
                        // The checks run in order: skill points, player level against
                        // getUpgradeValue, money against getUpgradeCost, current level below
                        // skillTable[x][y][3], then the prerequisite. The first one that fails
                        // sets bossPhase and needsRedraw.
                        if (this.player.getSkillPoints() > 0) {
                            if (this.player.getLevel() >= this.getUpgradeValue()) {
                                if (this.player.getMoney() >= this.getUpgradeCost()) {
                                    if (this.skillLevels[this.skillCursorX][this.skillCursorY][0] < this.skillTable[this.skillCursorX][this.skillCursorY][3]) {
                                        if (this.skillTable[this.skillCursorX][this.skillCursorY][1] == -1) {
                                            if (this.skillLevels[this.skillCursorX][this.skillCursorY][0] < this.skillTable[this.skillCursorX][this.skillCursorY][3]) {
                                                this.upgradeSkill();
                                            }
                                        } else if (this.skillLevels[this.skillCursorX][this.skillTable[this.skillCursorX][this.skillCursorY][1]][0] > 0) {
                                            this.upgradeSkill();
                                        } else {
                                            this.bossPhase = 3;
                                            this.needsRedraw = true;
                                        }
                                    } else {
                                        this.bossPhase = 4;
                                        this.needsRedraw = true;
                                    }
                                } else {
                                    this.bossPhase = 2;
                                    this.needsRedraw = true;
                                }
                            } else {
                                this.bossPhase = 0;
                                this.needsRedraw = true;
                            }
                        } else if (this.skillLevels[this.skillCursorX][this.skillCursorY][0] < this.skillTable[this.skillCursorX][this.skillCursorY][3]) {
                            this.bossPhase = 1;
                            this.needsRedraw = true;
                        } else {
                            this.bossPhase = 4;
                            this.needsRedraw = true;
                        }
                        return;
                    case -7:
                        isNight = false;
                        return;
                    case -1:
                    case 116:
                        bossEffect.scrollUp();
                        return;
                    case -2:
                    case 98:
                        bossEffect.scrollDown();
                        return;
                    default:
                        return;
                }
            } else {
                switch (key) {
                    case -7:
                        skillCursorY = 0;
                        skillCursorX = 0;
                        colState = 0;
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
                        if (skillLevels[skillCursorX][skillCursorY][0] == 0) {
                            s = "<Yêu cầu> "
                                    + "\n\u0110\u1eb3ng c\u1ea5p nh\u00e2n v\u1eadt :" + this.getUpgradeValue() + "c\u1ea5p" + " " + "\n" + "1 \u0111i\u1ec3m k\u1ef9 n\u0103ng " + "\n" + this.getUpgradeCost() + "Ti\u1ec1n" + " ";
                            // The prerequisite line is added only when the skill has a
                            // prerequisite row, that is, when entry [1] is not -1.
                            if (this.skillTable[this.skillCursorX][this.skillCursorY][1] >= 0) {
                                s += "\nC\u1ea7n k\u1ef9 n\u0103ng d\u1ef1 b\u1ecb " + "\n";
                            } else {
                                s += "\n";
                            }
                            String[] array = this.describeSkill(1);
                            s2 = s2 + s + " " + "<Thu\u1ed9c t\u00ednh h\u1ea1 c\u1ea5p(1c\u1ea5p)> " + " ";
                            for (int i = 0; i < array.length; i++) {
                                s2 = s2 + "\n" + array[i] + " ";
                            }
                        } else if (skillLevels[skillCursorX][skillCursorY][0] < skillTable[skillCursorX][skillCursorY][3]) {
                            s = "<Yêu cầu> "
                                    + "\n\u0110\u1eb3ng c\u1ea5p nh\u00e2n v\u1eadt :" + this.getUpgradeValue() + "c\u1ea5p" + " " + "\n" + "1 \u0111i\u1ec3m k\u1ef9 n\u0103ng " + "\n" + this.getUpgradeCost() + "Ti\u1ec1n" + " ";
                            if (this.skillTable[this.skillCursorX][this.skillCursorY][1] >= 0) {
                                s += "\nC\u1ea7n k\u1ef9 n\u0103ng d\u1ef1 b\u1ecb " + "\n";
                            } else {
                                s += "\n";
                            }
                            String s3 = "<Thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i\uff08" + this.skillLevels[this.skillCursorX][this.skillCursorY][0] + "\uff09>" + " ";
                            String[] array2 = this.describeSkill(0);
                            String s4 = "\n<Thu\u1ed9c t\u00ednh h\u1ea1 c\u1ea5p\uff08" + (this.skillLevels[this.skillCursorX][this.skillCursorY][0] + 1) + "\uff09>" + " ";
                            String[] array3 = this.describeSkill(1);
                            s2 += s + s3;
                            for (int j = 0; j < array2.length; j++) {
                                s2 = s2 + "\n" + array2[j] + " ";
                            }
                            s2 += s4;
                            for (int k = 0; k < array3.length; k++) {
                                s2 = s2 + "\n" + array3[k] + " ";
                            }
                        } else if (this.skillLevels[this.skillCursorX][this.skillCursorY][0] == this.skillTable[this.skillCursorX][this.skillCursorY][3]) {
                            String s5 = "<Thu\u1ed9c t\u00ednh hi\u1ec7n t\u1ea1i (c\u1ea5p \u0111\u1ea7y)\uff1a> ";
                            String[] array4 = this.describeSkill(0);
                            s2 += s;
                            s2 += s5;
                            for (int l = 0; l < array4.length; l++) {
                                s2 = s2 + "\n" + array4[l] + " ";
                            }
                        }
                        // isNight routes the next confirm to the upgrade checks, and -7 closes the
                        // box again.
                        this.bossEffect = new TextBox((byte) 7, s2, 6, 39, 145, 138, false);
                        this.isNight = true;
                        return;
                    case -4:
                    case 104:
                        {
                            this.cells[this.skillCursorX][this.skillCursorY].reset();
                            // The cell being left is reset first. In rows 0 to 2, x runs 0 to 2
                            // and then wraps to x = 0 three rows lower, so (2,1) becomes (0,4). In
                            // the lower block, column 1 has no row 5: (0,5) jumps to (2,5), and
                            // stepping past x = 2 goes back up three rows, so (2,5) becomes (0,2).
                            if (this.skillCursorY <= 2) {
                                if (this.skillCursorX + 1 <= 2) {
                                    this.skillCursorX++;
                                } else {
                                    this.skillCursorX = 0;
                                    this.skillCursorY += 3;
                                }
                            } else if (this.skillCursorX + 1 <= 2) {
                                if (this.skillCursorX == 0 && this.skillCursorY == 5) {
                                    this.skillCursorX += 2;
                                } else {
                                    this.skillCursorX++;
                                }
                            } else {
                                this.skillCursorX = 0;
                                this.skillCursorY -= 3;
                            }
                        }
                        return;
                    case -3:
                    case 102:
                        {
                            this.cells[this.skillCursorX][this.skillCursorY].reset();
                            // Mirror of the rightward move: (0,1) becomes (2,4), (2,5) skips to
                            // (0,5), and (0,4) becomes (2,1).
                            if (this.skillCursorY <= 2) {
                                if (this.skillCursorX - 1 >= 0) {
                                    this.skillCursorX--;
                                } else {
                                    this.skillCursorX = 2;
                                    this.skillCursorY += 3;
                                }
                            } else if (this.skillCursorX - 1 >= 0) {
                                if (this.skillCursorX == 2 && this.skillCursorY == 5) {
                                    this.skillCursorX -= 2;
                                } else {
                                    this.skillCursorX--;
                                }
                            } else {
                                this.skillCursorX = 2;
                                this.skillCursorY -= 3;
                            }
                        }
                        return;
                    case -2:
                    case 98:
                        {
                            this.cells[this.skillCursorX][this.skillCursorY].reset();
                            // Each block wraps on its own. Rows 0 to 2 cycle, and in the lower
                            // block y rises to barFrames[x].length - 1 and then wraps back to 3,
                            // never crossing into the upper block.
                            if (this.skillCursorY <= 2) {
                                if (this.skillCursorY + 1 <= 2) {
                                    this.skillCursorY++;
                                } else {
                                    this.skillCursorY = 0;
                                }
                            } else if (this.skillCursorY + 1 <= this.barFrames[this.skillCursorX].length - 1) {
                                this.skillCursorY++;
                            } else {
                                this.skillCursorY = 3;
                            }
                        }
                        return;
                    case -1:
                    case 116:
                        {
                            this.cells[this.skillCursorX][this.skillCursorY].reset();
                            if (this.skillCursorY <= 2) {
                                if (this.skillCursorY - 1 >= 0) {
                                    this.skillCursorY--;
                                } else {
                                    this.skillCursorY = 2;
                                }
                            } else if (this.skillCursorY - 1 >= 3) {
                                this.skillCursorY--;
                            } else if (this.skillCursorX == 1) {
                                this.skillCursorY = 4;
                            } else {
                                this.skillCursorY = 5;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        } else {
            needsRedraw = false;
            return;
        }
    }

    /**
     * Runs only after every check in handleSelection has passed. getUpgradeCost is read before the
     * level is raised, so the amount charged is computed at the current level. Closing the box
     * returns the grid to cursor navigation.
     */
    private void upgradeSkill() {
        this.quest.checkPosition(this.skillCursorX, this.skillCursorY);
        this.player.useSkillPoint();
        this.player.spendGoldTotal(this.getUpgradeCost());
        this.skillLevels[this.skillCursorX][this.skillCursorY][0]++;
        this.isNight = false;
        // Rows 4 and 5 get 10 extra pixels of vertical offset; row 3 does not, because the test is
        // y > 3.
        int n = 0;
        if (this.skillCursorY > 3) {
            n = 10;
        }
        // Layer B gets one particle each pass, 42 in all, and layer A only on even i, 21 in all.
        // The constants reduce to x = 121 + 39 * cursorX + nextRandom(16) and y = 52 + 26 *
        // cursorY + n + nextRandom(16), so cell (1,4) emits around (160, 166) plus the random
        // spread.
        for (int i = 0; i < 42; ++i) {
            if (i % 2 == 0) {
                this.bossLayerA.emit(117 + 39 * this.skillCursorX + 12 - 16 + GameUtil.nextRandom(16) + 8, 48 + 26 * this.skillCursorY + 12 - 16 + n + GameUtil.nextRandom(16) + 8, 0);
            }
            this.bossLayerB.emit(117 + 39 * this.skillCursorX + 12 - 16 + GameUtil.nextRandom(16) + 8, 48 + 26 * this.skillCursorY + 12 - 16 + n + GameUtil.nextRandom(16) + 8, 0);
        }
    }


}
