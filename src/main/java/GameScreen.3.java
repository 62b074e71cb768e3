// Game screen: holds the game's state and handles keys for every game mode
public final class GameScreen {

    // Pause flag: the next select key resumes play
    public boolean inSubState;

    /**
     * Static mode byte shared by every GameScreen; none of the key handling below reads or writes
     * it.
     */
    public static byte screenState;

    /**
     * The world object that all mode changes go through. setMode, enterStage, saveMap and
     * storePosition are called on it, and the hero, the NPC lookup and the three skills are all
     * reached from it. Nearly every key path in this class dereferences it, so it must be set
     * before the first key arrives.
     */
    public GameWorld player;

    /**
     * Quest state checked before any in-game key. While it reports talking, choosing or reading,
     * mode 31 sends keys to it instead of the hero. Its step tables (offerSteps, reportSteps,
     * targetSteps), indexed by step, also decide which NPC talk runs and where the stage select
     * cursor starts.
     */
    public Quest quest;

    public Effects effects;

    /**
     * In mode 31, once no quest text is active, an overlay for which isOpen returns true takes
     * every key. Key -6 still opens mode 33 after the overlay has handled it.
     */
    public Overlay overlay;

    /**
     * Backs the item grid of menu tab 3. Its items array is indexed directly by gridCursor, which
     * runs 0..11, so it needs at least twelve entries. isUnlocked decides which cells may become
     * activeTab.
     */
    public Achievements painter;

    /**
     * Receives the quick-item keys: useItem is passed the byte stored in leftQuickItem or
     * rightQuickItem.
     */
    public Inventory inventory;

    /**
     * Takes every key in mode 100 and records which numbered tips have been shown, through isShown
     * and markShown. Leaving mode 2 late (screenStage 4, timer past 5) sets its enabled flag and
     * saves its state.
     */
    public Tutorial battle;

    private Scene scene;

    // Mode to return to after the pause menu
    private byte previousMode = 0;

    public Panel mainPanel;

    public Panel infoPanel;

    public Panel menuPanel;

    private Panel statusPanel;

    private Panel dialogPanel;

    private Panel tipPanel;

    // While set, keys are ignored
    public boolean inputLocked;

    /**
     * Read only in mode 2, where the value 4 together with visibilityTimer above 5 lets any key
     * leave instead of only -7. For example, screenStage 4 with timer 6 accepts key 116, while
     * timer 5 ignores it.
     */
    private int screenStage;

    private int visibilityTimer;

    /**
     * Position in the mode 3 sequence. Key 109 moves it on only from steps 1, 3, 6, 9, 12, 15 and
     * 18, each to the step after, and restarts introTimer at 0. At any other step the key is
     * ignored, so the sequence cannot be skipped ahead by repeated presses.
     */
    private int introStep;

    /**
     * Cleared whenever key 109 advances introStep, so the new step starts its count from zero.
     */
    private int introTimer;

    // Cursor of the main menu (0..6)
    private int menuIndex;

    /**
     * Scroll target of mode 5: keys -2/98 call scrollDown and -1/116 call scrollUp.
     */
    private TextScroller aboutInfo;

    /**
     * Scroll target of mode 6, with the same key pairs as aboutInfo.
     */
    private TextScroller helpInfo;

    /**
     * Left false by key -7 and true by key -6 on mode 1 before the main menu opens. Option 0 flips
     * it later, and the new value decides whether music resumes or stopIfPlaying runs.
     */
    private boolean autoMode = false;

    /**
     * Flipped by option 1 on the options screen; no key path here reads it.
     */
    public boolean needsRedraw2 = true;

    /**
     * Flipped by option 3 on the options screen.
     */
    private boolean hintsOn = true;

    /**
     * Flipped by option 2 on the options screen. Music is started or stopped by option 0, not by
     * this flag.
     */
    private boolean musicOn = true;

    // Cursor of the options screen (0..3)
    private byte optionIndex;

    // Row and column of the stage select cursor
    private int coins = 0;

    /**
     * Column inside the row held in coins, 0..4. Row 0 has a single cell in unlocked, so every
     * move in this class that lands on row 0 also sets this to 0. That keeps
     * unlocked[coins][cursorCol2] in bounds.
     */
    private int cursorCol2 = 0;

    // Unlocked stages, by row and column
    public boolean[][] unlocked = {{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};

    // Tab of the in-game menu (0..4)
    public int tabIndex;

    // 0 while choosing a tab, otherwise inside the tab
    public byte depth;

    public byte[] itemSlots;

    // Items bound to the quick keys 'v' and 'n'
    public byte leftQuickItem;

    /**
     * A negative value in either quick slot means nothing is bound, and handleGameKey then skips
     * useItem. Key 110 uses this slot and key 118 uses leftQuickItem.
     */
    public byte rightQuickItem;

    public byte menuRow;

    public byte menuColumn;

    public boolean menuConfirmed;

    // Cursor in the two-column item grid (0..11)
    public byte gridCursor;

    /**
     * Copied from gridCursor when a select key is pressed on a cell that painter reports unlocked.
     * Locked cells leave the previous value in place.
     */
    public byte activeTab;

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
    private byte scrollRow;

    /**
     * Static flags set by the direction keys in play. The jump key reads both: left alone gives
     * jump(0), right alone gives jump(2), neither gives jump(1). With both true, jump is called
     * twice, first 0 then 2.
     */
    public static boolean facingLeft;

    public static boolean facingRight;

    // Handle key events
    public final void handleKey2(int keyCode) {
        // While paused, only -5 and 103 act: they clear the pause and call resumeMusic. Every key,
        // including those two, returns here, so no mode handler sees a key pressed during the
        // pause.
        if (inSubState) {
            switch (keyCode) {
                case -5:
                case 103:
                    this.inSubState = false;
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
                // Both soft keys lead to the main menu (mode 4) after releasing mode 1. They
                // differ only in the autoMode value they leave set, which option 0 can change
                // later.
                case 1:
                    switch (keyCode) {
                        case -7:
                            this.autoMode = false;
                            this.releaseResources((byte) 1);
                            this.loadStage((byte) 4);
                            break;
                        case -6:
                            this.autoMode = true;
                            this.releaseResources((byte) 1);
                            this.loadStage((byte) 4);
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    // Late in mode 2 (screenStage 4, visibilityTimer above 5) any key leaves, and
                    // battle is enabled and saved first. Before that point only -7 leaves, and
                    // battle keeps its current state. In both cases the mode is released, the main
                    // menu loads and music resumes.
                    if (screenStage == 4 && this.visibilityTimer > 5) {
                        this.battle.enabled = true;
                        this.battle.saveState();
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
                                    // map, sets stageId 127 and loads mode 30. If a record exists,
                                    // mode 9 asks first, and its -6 key repeats these same steps.
                                    if (!GameWorld.hasRecord("ugame_project7_base")) {
                                        this.releaseResources((byte) 4);
                                        GameWorld.createSave();
                                        this.player.saveMap();
                                        GameWorld.stageId = 127;
                                        this.loadStage((byte) 30);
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
                                    GameWorld.openBrowser("http://m.games.example");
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
                            // Leaving help returns to whatever mode player.subMode names, so the
                            // same help screen can go back to more than one caller.
                            this.player.setMode(this.player.subMode);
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
                            // Options also returns to player.subMode after releasing mode 7, the
                            // same way help does.
                            this.player.setMode(this.player.subMode);
                            break;
                        case -6:
                        case -5:
                        case -4:
                        case -3:
                        case 102:
                        case 103:
                        case 104:
                            // Seven different keys all flip the setting under optionIndex: 0 is
                            // autoMode, which then resumes or stops music; 1 is needsRedraw2; 2 is
                            // musicOn; 3 is hintsOn. The up and down keys (-1/116 and -2/98) are
                            // the only ones that move the cursor.
                            switch (this.optionIndex) {
                                case 0:
                                    this.autoMode = !this.autoMode;
                                    if (this.autoMode) {
                                        this.resumeMusic();
                                        break;
                                    }
                                    stopIfPlaying();
                                    break;
                                case 1:
                                    this.needsRedraw2 = !this.needsRedraw2;
                                    break;
                                case 2:
                                    this.musicOn = !this.musicOn;
                                    break;
                                case 3:
                                    this.hintsOn = !this.hintsOn;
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
                        this.player.setMode((byte) 4);
                    }
                    return;
                case 9:
                    // Confirm overwriting the save
                    switch (keyCode) {
                        // Key -7 keeps the existing save and returns to the menu. Key -6
                        // overwrites it with the same steps as a fresh new game: create the save,
                        // store the map, set stageId 127 and load mode 30.
                        case -7:
                            this.loadStage((byte) 4);
                            break;
                        case -6:
                            GameWorld.createSave();
                            this.player.saveMap();
                            GameWorld.stageId = 127;
                            this.loadStage((byte) 30);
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
                            this.player.setMode((byte) 4);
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
                        this.player.setMode((byte) 4);
                    }
                    return;
                case 31:
                    // In game
                    if (!quest.isTalking() && !quest.isChoosing() && !quest.isReading()) {
                        if (!overlay.isOpen()) {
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
                        // With the overlay open the hero gets nothing, but -6 still records
                        // previousMode and opens mode 33, just as it does without the overlay.
                        this.overlay.handleKey(keyCode);
                        if (keyCode == -6) {
                            this.previousMode = GameWorld.mode;
                            this.loadStage((byte) 33);
                        }
                        return;
                    }
                    // If the quest is talking, both inner tests are skipped and the key falls
                    // through to the end, so the talk swallows it.
                    if (!quest.isTalking()) {
                        if (quest.isChoosing()) {
                            quest.choiceKey(keyCode);
                            return;
                        }
                        if (quest.isReading()) {
                            quest.readKey(keyCode);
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
                    // Mode 100 gives every key to battle, which is also where tip 3 is shown
                    // before stage 2.
                    battle.handleKey(keyCode);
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
        // The cursor is coins as the row and cursorCol2 as the column. Rows map to stage ids in
        // blocks: row 1 to 1..5, row 2 to 16..20, row 3 to 21..25, row 4 to 11..15, row 5 to
        // 26..30, and row 0 column 0 to 127. handleGameKey uses the inverse of this map when the
        // hero leaves a stage.
        switch (keyCode) {
            // Key -7 always leaves to stage 127 through mode 30. It skips both the unlocked test
            // and releaseResources, which the select keys perform.
            case -7:
                this.prepareSwitch();
                this.player.enterStage((byte) 127, false);
                this.loadStage((byte) 30);
                break;
            case -6:
            case -5:
            case 103:
                // A locked cell ignores all three select keys. The index stays in bounds because
                // every move in this method that reaches row 0 also sets column 0.
                if (this.unlocked[this.coins][this.cursorCol2]) {
                    this.prepareSwitch();
                    if (this.coins == 0 && this.cursorCol2 == 0) {
                        this.player.enterStage((byte) 127, false);
                        this.releaseResources((byte) 20);
                        this.loadStage((byte) 30);
                        break;
                    }
                    // For every other unlocked cell the same three calls run: enterStage with the
                    // mapped id, release mode 20, then load mode 30. Only the stage id differs per
                    // cell.
                    switch (this.coins) {
                        case 0:
                            if (this.cursorCol2 == 0) {
                                this.player.enterStage((byte) 127, false);
                                this.releaseResources((byte) 20);
                                this.loadStage((byte) 30);
                            }
                            break;
                        case 1:
                            switch (this.cursorCol2) {
                                case 0:
                                    this.player.enterStage((byte) 1, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                // Row 1 column 1 first plays battle tip 3 through mode 100 and
                                // marks it shown, without entering the stage. The next select on
                                // this cell finds the mark set and enters stage 2. prepareSwitch
                                // has already run in both cases.
                                case 1:
                                    // Show tip 3 once before this stage
                                    if (!_Project.instance.canvas.game.battle.isShown((byte) 3)) {
                                        _Project.instance.canvas.game.startTransition((byte) 100, (byte) 0, 10);
                                        _Project.instance.canvas.game.battle.markShown((byte) 3);
                                        break;
                                    }
                                    this.player.enterStage((byte) 2, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.player.enterStage((byte) 3, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.player.enterStage((byte) 4, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.player.enterStage((byte) 5, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (this.cursorCol2) {
                                case 0:
                                    this.player.enterStage((byte) 16, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.player.enterStage((byte) 17, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.player.enterStage((byte) 18, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.player.enterStage((byte) 19, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.player.enterStage((byte) 20, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (this.cursorCol2) {
                                case 0:
                                    this.player.enterStage((byte) 21, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.player.enterStage((byte) 22, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.player.enterStage((byte) 23, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.player.enterStage((byte) 24, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.player.enterStage((byte) 25, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                            switch (this.cursorCol2) {
                                case 0:
                                    this.player.enterStage((byte) 11, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.player.enterStage((byte) 12, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.player.enterStage((byte) 13, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.player.enterStage((byte) 14, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.player.enterStage((byte) 15, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch (this.cursorCol2) {
                                case 0:
                                    this.player.enterStage((byte) 26, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 1:
                                    this.player.enterStage((byte) 27, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 2:
                                    this.player.enterStage((byte) 28, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 3:
                                    this.player.enterStage((byte) 29, false);
                                    this.releaseResources((byte) 20);
                                    this.loadStage((byte) 30);
                                    break;
                                case 4:
                                    this.player.enterStage((byte) 30, false);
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
                switch (this.coins) {
                    case 1:
                        switch (this.cursorCol2) {
                            case 1:
                            case 2:
                            case 3:
                                this.coins = 1;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.cursorCol2) {
                            case 1:
                            case 2:
                                this.coins = 2;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.cursorCol2) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.coins = 3;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.cursorCol2) {
                            case 3:
                            case 4:
                                this.coins = 5;
                                this.cursorCol2--;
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
                switch (this.coins) {
                    case 1:
                        switch (this.cursorCol2) {
                            case 0:
                            case 1:
                            case 2:
                                this.coins = 1;
                                this.cursorCol2++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.cursorCol2) {
                            case 0:
                            case 1:
                                this.coins = 2;
                                this.cursorCol2++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.cursorCol2) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.coins = 3;
                                this.cursorCol2++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.cursorCol2) {
                            case 2:
                            case 3:
                                this.coins = 5;
                                this.cursorCol2++;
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
                switch (this.coins) {
                    case 0:
                        if (this.cursorCol2 == 0) {
                            this.coins = 1;
                            this.cursorCol2 = 0;
                        }
                        break;
                    case 1:
                        switch (this.cursorCol2) {
                            case 0:
                                this.coins = 4;
                                this.cursorCol2 = 0;
                                break;
                            case 3:
                                this.coins = 1;
                                this.cursorCol2++;
                                break;
                            case 4:
                                this.coins = 2;
                                this.cursorCol2 = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.cursorCol2) {
                            case 3:
                            case 4:
                                this.coins = 2;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        if (this.cursorCol2 == 0) {
                            this.coins = 0;
                            this.cursorCol2 = 0;
                        }
                        break;
                    case 4:
                        switch (this.cursorCol2) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.coins = 4;
                                this.cursorCol2++;
                                break;
                            case 4:
                                this.coins = 5;
                                this.cursorCol2 = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.cursorCol2) {
                            case 0:
                            case 1:
                                this.coins = 5;
                                this.cursorCol2++;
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
                switch (this.coins) {
                    case 0:
                        if (this.cursorCol2 == 0) {
                            this.coins = 3;
                            this.cursorCol2 = 0;
                        }
                        break;
                    case 1:
                        switch (this.cursorCol2) {
                            case 0:
                                this.coins = 0;
                                this.cursorCol2 = 0;
                                break;
                            case 4:
                                this.coins = 1;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.cursorCol2) {
                            case 0:
                                this.coins = 1;
                                this.cursorCol2 = 4;
                                break;
                            case 2:
                            case 3:
                                this.coins = 2;
                                this.cursorCol2++;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (this.cursorCol2) {
                            case 0:
                                this.coins = 1;
                                this.cursorCol2 = 0;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.coins = 4;
                                this.cursorCol2--;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.cursorCol2) {
                            case 0:
                                this.coins = 4;
                                this.cursorCol2 = 4;
                                break;
                            case 1:
                            case 2:
                                this.coins = 5;
                                this.cursorCol2--;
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
                    this.inventory.useItem(this.rightQuickItem);
                }
                break;
            case 118:
                if (this.leftQuickItem >= 0) {
                    this.inventory.useItem(this.leftQuickItem);
                }
                break;
            default:
                break;
        }
        // Town talk needs all three conditions: in town, near an NPC and the hero idle. Every talk
        // path sets action 0 before its dialogue starts. The select case further down acts only
        // outside town, so one key press never both talks and starts action 21.
        if (GameWorld.isInTown() && this.player.isNearNpc() && this.player.hero.isIdle()) {
            talk: switch (keyCode) {
                case -5:
                case 103:
                    // A quest step at this NPC comes before its usual talk
                    if (!this.quest.accepted && this.quest.step < this.quest.offerSteps.length
                            && this.quest.offerSteps[this.quest.step][1] == this.player.getNpcIndex()) {
                        switch (this.quest.offerSteps[this.quest.step][0]) {
                            case 0:
                                this.player.hero.setAction((byte) 0);
                                this.quest.talk(this.player.getNpcIndex());
                                break talk;
                            default:
                                break;
                        }
                    }
                    // Reporting back needs an accepted quest that is finished or ready, plus a
                    // reportSteps row for this step that names this NPC and has kind 2 in column
                    // 0. Otherwise the NPC falls through to its ordinary dialogue.
                    if (this.quest.accepted && (this.quest.finished || this.quest.isReady())
                            && this.quest.step < this.quest.reportSteps.length
                            && this.quest.reportSteps[this.quest.step][1] == this.player.getNpcIndex()) {
                        switch (this.quest.reportSteps[this.quest.step][0]) {
                            case 2:
                                this.player.hero.setAction((byte) 0);
                                this.quest.talk(this.player.getNpcIndex());
                                break talk;
                            default:
                                break;
                        }
                    }
                    // Ordinary talk: NPC indexes 0..4 open the same dialogue file at the entry
                    // equal to the index. The third argument is the index plus 2, so NPC 3 gets
                    // entry 3 and value 5. Any other index starts no dialogue.
                    switch (this.player.getNpcIndex()) {
                        case 0:
                            this.player.hero.setAction((byte) 0);
                            this.startDialogue("/dialogue/d_town.ugt", (byte) 0, 2);
                            break;
                        case 1:
                            this.player.hero.setAction((byte) 0);
                            this.startDialogue("/dialogue/d_town.ugt", (byte) 1, 3);
                            break;
                        case 2:
                            this.player.hero.setAction((byte) 0);
                            this.startDialogue("/dialogue/d_town.ugt", (byte) 2, 4);
                            break;
                        case 3:
                            this.player.hero.setAction((byte) 0);
                            this.startDialogue("/dialogue/d_town.ugt", (byte) 3, 5);
                            break;
                        case 4:
                            this.player.hero.setAction((byte) 0);
                            this.startDialogue("/dialogue/d_town.ugt", (byte) 4, 6);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // hero.attacking splits the handling in two. When not attacking, keys move, jump, crouch
        // and use skills. When attacking, only the else-if branch runs, and only for actions 21,
        // 22, 4 or 0 outside town.
        if (!this.player.hero.attacking) {
            switch (keyCode) {
                case -5:
                case 103:
                    // Outside town, select from idle starts action 21. From action 3 or 4 it
                    // starts action 22, but only when energy is above 1: energy 2 starts it and
                    // energy 1 does nothing.
                    if (!GameWorld.isInTown()) {
                        if (this.player.hero.isIdle()) {
                            this.player.hero.setAction((byte) 21);
                            break;
                        }
                        switch (this.player.hero.action) {
                            case 3:
                            case 4:
                                if (this.player.hero.energy > 1) {
                                    this.player.hero.setAction((byte) 22);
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
                    facingRight = true;
                    if (this.player.hero.isIdle() && this.player.hero.action != 3) {
                        this.player.hero.turn((byte) 4);
                    }
                    break;
                case -3:
                case 102:
                    facingLeft = true;
                    if (this.player.hero.isIdle() && this.player.hero.action != 3) {
                        this.player.hero.turn((byte) 3);
                    }
                    break;
                case -2:
                case 98:
                    // At an exit, the cursor is placed on the stage just left using the inverse of
                    // the stage select map. For example, stageId 23 gives row 3 column 2 and
                    // stageId 12 gives row 4 column 1.
                    if (this.player.atExit()) {
                        // Put the stage select cursor on the current stage
                        switch (GameWorld.stageId) {
                            case 1:
                                this.coins = 1;
                                this.cursorCol2 = 0;
                                break;
                            case 2:
                                this.coins = 1;
                                this.cursorCol2 = 1;
                                break;
                            case 3:
                                this.coins = 1;
                                this.cursorCol2 = 2;
                                break;
                            case 4:
                                this.coins = 1;
                                this.cursorCol2 = 3;
                                break;
                            case 5:
                                this.coins = 1;
                                this.cursorCol2 = 4;
                                break;
                            case 11:
                                this.coins = 4;
                                this.cursorCol2 = 0;
                                break;
                            case 12:
                                this.coins = 4;
                                this.cursorCol2 = 1;
                                break;
                            case 13:
                                this.coins = 4;
                                this.cursorCol2 = 2;
                                break;
                            case 14:
                                this.coins = 4;
                                this.cursorCol2 = 3;
                                break;
                            case 15:
                                this.coins = 4;
                                this.cursorCol2 = 4;
                                break;
                            case 16:
                                this.coins = 2;
                                this.cursorCol2 = 0;
                                break;
                            case 17:
                                this.coins = 2;
                                this.cursorCol2 = 1;
                                break;
                            case 18:
                                this.coins = 2;
                                this.cursorCol2 = 2;
                                break;
                            case 19:
                                this.coins = 2;
                                this.cursorCol2 = 3;
                                break;
                            case 20:
                                this.coins = 2;
                                this.cursorCol2 = 4;
                                break;
                            case 21:
                                this.coins = 3;
                                this.cursorCol2 = 0;
                                break;
                            case 22:
                                this.coins = 3;
                                this.cursorCol2 = 1;
                                break;
                            case 23:
                                this.coins = 3;
                                this.cursorCol2 = 2;
                                break;
                            case 24:
                                this.coins = 3;
                                this.cursorCol2 = 3;
                                break;
                            case 25:
                                this.coins = 3;
                                this.cursorCol2 = 4;
                                break;
                            case 26:
                                this.coins = 5;
                                this.cursorCol2 = 0;
                                break;
                            case 27:
                                this.coins = 5;
                                this.cursorCol2 = 1;
                                break;
                            case 28:
                                this.coins = 5;
                                this.cursorCol2 = 2;
                                break;
                            case 29:
                                this.coins = 5;
                                this.cursorCol2 = 3;
                                break;
                            case 30:
                                this.coins = 5;
                                this.cursorCol2 = 4;
                                break;
                            // Leaving the town starts at row 0 column 0. An accepted, unfinished
                            // quest whose target kind is 1, 4, 5, 6 or 7 then moves the cursor to
                            // its target stage, read from targetSteps column 1 with the same
                            // mapping. For example, a target row of kind 4 and stage 17 gives row
                            // 2 column 1. Other kinds keep the town cell.
                            case 127:
                                this.coins = 0;
                                this.cursorCol2 = 0;
                                // In town: point at the stage of the current quest
                                if (this.quest.accepted && !this.quest.finished) {
                                    switch (this.quest.targetSteps[this.quest.step][0]) {
                                        case 1:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                            switch (this.quest.targetSteps[this.quest.step][1]) {
                                                case 1:
                                                    this.coins = 1;
                                                    this.cursorCol2 = 0;
                                                    break;
                                                case 2:
                                                    this.coins = 1;
                                                    this.cursorCol2 = 1;
                                                    break;
                                                case 3:
                                                    this.coins = 1;
                                                    this.cursorCol2 = 2;
                                                    break;
                                                case 4:
                                                    this.coins = 1;
                                                    this.cursorCol2 = 3;
                                                    break;
                                                case 5:
                                                    this.coins = 1;
                                                    this.cursorCol2 = 4;
                                                    break;
                                                case 11:
                                                    this.coins = 4;
                                                    this.cursorCol2 = 0;
                                                    break;
                                                case 12:
                                                    this.coins = 4;
                                                    this.cursorCol2 = 1;
                                                    break;
                                                case 13:
                                                    this.coins = 4;
                                                    this.cursorCol2 = 2;
                                                    break;
                                                case 14:
                                                    this.coins = 4;
                                                    this.cursorCol2 = 3;
                                                    break;
                                                case 15:
                                                    this.coins = 4;
                                                    this.cursorCol2 = 4;
                                                    break;
                                                case 16:
                                                    this.coins = 2;
                                                    this.cursorCol2 = 0;
                                                    break;
                                                case 17:
                                                    this.coins = 2;
                                                    this.cursorCol2 = 1;
                                                    break;
                                                case 18:
                                                    this.coins = 2;
                                                    this.cursorCol2 = 2;
                                                    break;
                                                case 19:
                                                    this.coins = 2;
                                                    this.cursorCol2 = 3;
                                                    break;
                                                case 20:
                                                    this.coins = 2;
                                                    this.cursorCol2 = 4;
                                                    break;
                                                case 21:
                                                    this.coins = 3;
                                                    this.cursorCol2 = 0;
                                                    break;
                                                case 22:
                                                    this.coins = 3;
                                                    this.cursorCol2 = 1;
                                                    break;
                                                case 23:
                                                    this.coins = 3;
                                                    this.cursorCol2 = 2;
                                                    break;
                                                case 24:
                                                    this.coins = 3;
                                                    this.cursorCol2 = 3;
                                                    break;
                                                case 25:
                                                    this.coins = 3;
                                                    this.cursorCol2 = 4;
                                                    break;
                                                case 26:
                                                    this.coins = 5;
                                                    this.cursorCol2 = 0;
                                                    break;
                                                case 27:
                                                    this.coins = 5;
                                                    this.cursorCol2 = 1;
                                                    break;
                                                case 28:
                                                    this.coins = 5;
                                                    this.cursorCol2 = 2;
                                                    break;
                                                case 29:
                                                    this.coins = 5;
                                                    this.cursorCol2 = 3;
                                                    break;
                                                case 30:
                                                    this.coins = 5;
                                                    this.cursorCol2 = 4;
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
                        // the switch, so the crouch below is never reached at an exit.
                        this.prepareSwitch();
                        this.player.storePosition();
                        this.releaseResources((byte) 31);
                        this.loadStage((byte) 20);
                        break;
                    }
                    // Away from an exit, the down key crouches only from action 0 or action 10.
                    // Any other action ignores it.
                    switch (this.player.hero.action) {
                        case 0:
                            this.player.hero.crouch();
                            break;
                        case 10:
                            this.player.hero.crouch();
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
                    if (facingLeft) {
                        this.player.hero.jump((byte) 0);
                    }
                    if (facingRight) {
                        this.player.hero.jump((byte) 2);
                    }
                    if (!facingLeft && !facingRight) {
                        this.player.hero.jump((byte) 1);
                    }
                    break;
                case 106:
                    // Key 106 toggles skill J: it starts the skill when inactive and stops it when
                    // active, in both cases only outside town with the player not busy. Key 117
                    // does the same for skill U. Key 109 can only start skill M, never stop it.
                    if (!GameWorld.isInTown() && !this.player.isBusy() && !this.player.skillJ.isActive()) {
                        this.player.startSkillJ();
                        break;
                    }
                    if (!GameWorld.isInTown() && !this.player.isBusy() && this.player.skillJ.isActive()) {
                        this.player.stopSkillJ();
                    }
                    break;
                case 109:
                    if (!GameWorld.isInTown() && !this.player.isBusy() && !this.player.skillM.isActive()) {
                        this.player.startSkillM();
                    }
                    break;
                case 114:
                    // Keys 114 and 121 jump straight in directions 0 and 2, with no town, busy or
                    // facing checks.
                    this.player.hero.jump((byte) 0);
                    break;
                case 117:
                    if (!GameWorld.isInTown() && !this.player.isBusy() && !this.player.skillU.isActive()) {
                        this.player.startSkillU();
                        break;
                    }
                    if (!GameWorld.isInTown() && !this.player.isBusy() && this.player.skillU.isActive()) {
                        this.player.stopSkillU();
                    }
                    break;
                case 121:
                    this.player.hero.jump((byte) 2);
                    break;
                default:
                    break;
            }
        } else if ((this.player.hero.action == 21 || this.player.hero.action == 22
                || this.player.hero.action == 4 || this.player.hero.action == 0)
                && !GameWorld.isInTown()) {
            // While attacking, a move key cancels the attack first
            switch (keyCode) {
                case -4:
                case 104:
                    // Only action 21 can be cancelled. It is set back to 0 with attackTimer
                    // cleared, and then the move runs as in the non-attacking branch. Actions 22,
                    // 4 and 0 ignore the direction and jump keys while attacking.
                    if (this.player.hero.action == 21) {
                        this.player.hero.setAction((byte) 0);
                        this.player.hero.attackTimer = 0;
                        facingRight = true;
                        if (this.player.hero.isIdle() && this.player.hero.action != 3) {
                            this.player.hero.turn((byte) 4);
                        }
                    }
                    break;
                case -3:
                case 102:
                    if (this.player.hero.action == 21) {
                        this.player.hero.setAction((byte) 0);
                        this.player.hero.attackTimer = 0;
                        facingLeft = true;
                        if (this.player.hero.isIdle() && this.player.hero.action != 3) {
                            this.player.hero.turn((byte) 3);
                        }
                    }
                    break;
                case -1:
                case 116:
                    // The jump key cancels action 21 the same way, then picks the jump direction
                    // from the facing flags exactly as the non-attacking branch does.
                    if (this.player.hero.action == 21) {
                        this.player.hero.setAction((byte) 0);
                        this.player.hero.attackTimer = 0;
                        if (facingLeft) {
                            this.player.hero.jump((byte) 0);
                        }
                        if (facingRight) {
                            this.player.hero.jump((byte) 2);
                        }
                        if (!facingLeft && !facingRight) {
                            this.player.hero.jump((byte) 1);
                        }
                    }
                    break;
                case 106:
                    // While attacking, keys 106 and 117 call their start methods without checking
                    // isActive and have no stop path. Key 109 still checks skillM first.
                    if (!GameWorld.isInTown() && !this.player.isBusy()) {
                        this.player.startSkillJ();
                    }
                    break;
                case 109:
                    if (!GameWorld.isInTown() && !this.player.isBusy() && !this.player.skillM.isActive()) {
                        this.player.startSkillM();
                    }
                    break;
                case 114:
                    // Keys 114 and 121 also cancel action 21 before jumping in directions 0 and 2.
                    // In other attack actions they do nothing.
                    if (this.player.hero.action == 21) {
                        this.player.hero.setAction((byte) 0);
                        this.player.hero.attackTimer = 0;
                        this.player.hero.jump((byte) 0);
                    }
                    break;
                case 117:
                    if (!GameWorld.isInTown() && !this.player.isBusy()) {
                        this.player.startSkillU();
                    }
                    break;
                case 121:
                    if (this.player.hero.action == 21) {
                        this.player.hero.setAction((byte) 0);
                        this.player.hero.attackTimer = 0;
                        this.player.hero.jump((byte) 2);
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
        if (depth == 0) {
            switch (keyCode) {
                case -7:
                    this.startTransition((byte) 31, (byte) 0, 0);
                    break;
                case -6:
                case -5:
                case 103:
                    this.onMenuMove();
                    switch (this.tabIndex) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.depth == 0) {
                                this.depth = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 104:
                    this.onMenuMove();
                    if (this.tabIndex + 1 <= 4) {
                        this.tabIndex++;
                    }
                    break;
                case -3:
                case 102:
                    this.onMenuMove();
                    if (this.tabIndex - 1 >= 0) {
                        this.tabIndex--;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // With depth above 0, the open tab handles the key. Tab 0 never reaches this switch,
        // because select does not raise depth on it.
        switch (this.tabIndex) {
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
                        this.depth--;
                        this.gridCursor = 0;
                        this.scrollRow = 0;
                        this.visibleRow = 0;
                        break;
                    case -6:
                    case -5:
                    case 103:
                        // Selecting a locked cell is ignored, and activeTab keeps its earlier
                        // value.
                        if (this.painter.isUnlocked(this.gridCursor)) {
                            this.activeTab = this.gridCursor;
                        }
                        break;
                    case -4:
                    case 104:
                        // Cells are numbered row by row, with even indexes in the left column and
                        // odd in the right. Each move switches the highlight off the old cell and
                        // on the new one, so the number of highlighted cells stays the same. For
                        // example, 4 moves to 5, while 5 does not move on this key.
                        if (this.gridCursor + 1 <= 11 && this.gridCursor % 2 == 0) {
                            this.painter.items[this.gridCursor].toggleHighlight();
                            this.gridCursor++;
                            this.painter.items[this.gridCursor].toggleHighlight();
                        }
                        break;
                    case -3:
                    case 102:
                        // The opposite horizontal key moves only from an odd (right) cell to its
                        // left neighbour. For example, 7 goes to 6 and 6 stays.
                        if (this.gridCursor % 2 == 1) {
                            this.painter.items[this.gridCursor].toggleHighlight();
                            this.gridCursor--;
                            this.painter.items[this.gridCursor].toggleHighlight();
                        }
                        break;
                    case -2:
                    case 98:
                        // Down adds 2 (one row) while the result stays at or below 11. visibleRow
                        // climbs to 2 and then scrollRow takes over. Example: cursor 4 at
                        // visibleRow 2 goes to cursor 6, with visibleRow still 2 and scrollRow 1.
                        // From 10 or 11 the key does nothing.
                        if (this.gridCursor + 2 <= 11) {
                            this.painter.items[this.gridCursor].toggleHighlight();
                            this.gridCursor += 2;
                            this.painter.items[this.gridCursor].toggleHighlight();
                            if (this.visibleRow + 1 <= 2) {
                                this.visibleRow++;
                                break;
                            }
                            this.scrollRow++;
                        }
                        break;
                    case -1:
                    case 116:
                        // Up is the mirror of down. From cursor 6 with visibleRow 2 and scrollRow
                        // 1, it goes to 4 with visibleRow 1 and scrollRow still 1. It lowers
                        // scrollRow only once visibleRow is already 0.
                        if (this.gridCursor - 2 >= 0) {
                            this.painter.items[this.gridCursor].toggleHighlight();
                            this.gridCursor -= 2;
                            this.painter.items[this.gridCursor].toggleHighlight();
                            if (this.visibleRow - 1 >= 0) {
                                this.visibleRow--;
                                break;
                            }
                            this.scrollRow--;
                        }
                        break;
                    case 109:
                        // Key 109 shows the details of the cell under the cursor. The cursor is
                        // read through _Project.instance.canvas.gameScreen rather than this.
                        this.painter.items[_Project.instance.canvas.game.gridCursor].showDetail();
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
}
