/*
 * Drives a two-tab item trading screen and a separate grid board view, both drawn through
 * Achievements helpers. Key input walks a three-level menu held in mode (tab, category, item
 * cell), then opens a quantity panel while flip is set; confirming there spends or adds gold on
 * player and updates board and player item state. Item lists are laid out three per row, so the
 * cursor (cursorPos column, row) always maps to index row * 3 + column in the active list.
 * drawBetPanel and drawBoard advance their own frame counters on each call, so blink and bob
 * speeds follow the paint rate.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static byte sharedState;
    public GameWorld player;
    public Quest board;
    public GuideOverlay effects2;
    public Achievements painter;
    public ItemMenu hud;
    public TreasureMenu battle;
    public ParticleSystem bottomLayer;
    public boolean active;
    /**
     * Active tab: 0 spends gold to get items, 1 gives gold for items; handleKey2 keeps it within
     * 0..1.
     */
    public byte buyType;
    /**
     * Menu depth for handleKey2: 0 is tab choice, 1 is category choice, 2 is item cell choice.
     */
    public byte mode;
    /**
     * Linear cell index moved in step with the cursor (plus or minus 1 per column, 3 per row) and
     * zeroed on tab or category change.
     */
    private byte buyState;
    /**
     * Set when gold cannot cover a purchase or a larger quantity; while true, the next key only
     * clears it.
     */
    private boolean betLocked;
    /**
     * True while the quantity panel is open; handleKey2 then routes keys to the panel instead of
     * the menus.
     */
    public boolean flip;
    /**
     * Quantity chosen in the panel; reset to 1 whenever the panel opens and never lowered below 1.
     */
    private int bet = 1;
    /**
     * Unit price of the selected item, read from hud.getItemLevel when the panel opens; every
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
    /**
     * coins and cursorCol2 are the row and column of the board cell where drawBoard puts the
     * cursor chip and its arrows; they index cellPositions and cellArrows.
     */
    private int coins = 0;
    private int cursorCol2 = 0;
    /**
     * Per board cell, the {x, y} centre in backBuffer coordinates used to place chips, highlights
     * and arrows.
     */
    private int[][][] cellPositions;
    /**
     * Per board cell, a code selecting which arrows drawBoard shows around the cursor; codes with
     * no case draw none.
     */
    private byte[][] cellArrows;
    /**
     * Lock state per board cell: row 0 has a single cell that starts true, rows 1 to 5 have five
     * cells each that start false; drawBoard covers every false cell with a chip, and these
     * dimensions must match cellPositions and cellArrows.
     */
    public boolean[][] unlocked = {{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
    /**
     * Incremented once per drawBoard; its value modulo 4 sets the arrow bob in drawArrow.
     */
    private int frameCounter;
    /**
     * Incremented once per drawBoard; isCellHighlighted shows quest highlights only while this
     * modulo 6 is below 3.
     */
    private int placeIndex;
    private Image arrowImage4;
    private Image arrows;
    /**
     * Off-screen 176 x 208 surface that drawBoard paints the board into before copying it to the
     * screen at (115, 15).
     */
    private Image backBuffer = Image.createImage(176, 208);
    private Image background;
    public Image currencyIcon;
    public Image digitImage;
    /**
     * Only its length is used here, as the number of item rows the cursor may reach.
     */
    private int[][] grid;
    /**
     * Cursor as {column, row} in the item grid; column stays 0..2 and row stays below grid.length.
     */
    private int[] cursorPos;
    /**
     * Top visible item row; moving down stops raising it at grid.length - 2.
     */
    public int scrollRow;
    /**
     * Cursor row inside the two-row visible window, 0 or 1.
     */
    private int pageRow;
    private Image cellBackground;
    /**
     * Selected list within the tab, 0 or 1: picks pricesA or pricesB when buyType is 0, emptyBytes
     * or cardSlots when it is 1.
     */
    public int category;
    /**
     * Item list for buyType 1, category 0; entries go to hud.getItemLevel for the price and
     * hud.getItemCount for the quantity limit.
     */
    public byte[] emptyBytes = new byte[0];
    /**
     * Item list for buyType 1, category 1; entries go to player.useItemSlot together with their
     * index.
     */
    public byte[] cardSlots = new byte[0];
    /**
     * Item list for buyType 0, category 0; each entry is passed to hud.getItemLevel to get the
     * unit price.
     */
    private byte[] pricesA;
    /**
     * Item list for buyType 0, category 1, priced the same way as pricesA.
     */
    public byte[] pricesB;

    /**
     * Draws the quantity panel for the selected item:
     * item icon, quantity with blinking arrows, and the price.
     */
    private void drawBetPanel(Graphics g, byte box) {
        // The frame is drawn first so the icon, numbers and arrows painted after it stay on top.
        drawRoundedFrame(g, 32, 51, 112, 107, true, 16314584);
        Achievements.drawImage2(g, cellBackground, 47, 62);
        // The icon is centred by adding half the cell background size to that image's top-left
        // corner (47, 62).
        hud.drawItemIcon(g, box, 47 + (cellBackground.getWidth() / 2), 62 + (cellBackground.getHeight() / 2), false, false, false);
        // The quantity uses digitImage split into 15 equal glyph cells.
        Achievements.drawNumber(g, digitImage, bet, 113, 73, digitImage.getWidth() / 15, digitImage.getHeight(), 0, false, 1);
        switch (buyType) {
            case 0:
                if (battle.isUnlocked((byte) 0)) {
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
                // the glyph at x 117, a currency strip split into 5 cells instead of 10, and the
                // label row at y 13 of arrows.
                Achievements.drawImageRegion(g, digitImage, 92 - (String.valueOf(bet * betBase / 5).length() + 2) * 9 / 2 - 2, 107, 117, 0, 9, 10);
                Achievements.drawNumber(g, currencyIcon, bet * betBase / 5, 92, 107, currencyIcon.getWidth() / 5, currencyIcon.getHeight(), 0, false, 1);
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
    private void handleKey2(int keycode) {
        // While betLocked is set, every key goes to the else branch at the end, so it must be
        // cleared before any other input counts.
        if (!betLocked) {
            if (!flip) {
                switch (mode) {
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
                                    category = 0;
                                }
                                scrollRow = 0;
                                pageRow = 0;
                                buyState = 0;
                                hud.resetScroll();
                                break;
                            case -4: // Next tab
                            case 104:
                                if (buyType + 1 < 2) {
                                    buyType++;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    category = 0;
                                }
                                scrollRow = 0;
                                pageRow = 0;
                                buyState = 0;
                                hud.resetScroll();
                                break;
                            // Cursor and category are reset before leaving so the screen reopens
                            // at its first cell; then resources are released, the player's mode is
                            // set and painter tries two unlocks.
                            case -7: // Leave this screen
                                cursorPos[0] = 0;
                                cursorPos[1] = 0;
                                category = 0;
                                releaseResources((byte) 35);
                                player.setMode((byte) 31);
                                painter.tryUnlock((byte) 2);
                                painter.tryUnlock((byte) 7);
                                break;
                            case -5: // Go on to the category selection
                            case -6:
                            case 103:
                                // mode rises here and in mode 1 only; mode 2 has no case that
                                // raises it further, so it stays within 0..2.
                                mode++;
                                break;
                        }
                        break;
                    case 1:
                        switch (keycode) {
                            case -6: // Go on to the item selection
                            case -5:
                            case 103:
                                mode++;
                                break;
                            case -7: // Back to the tab selection
                                mode--;
                                break;
                            case -2: // Next category
                            case 98:
                                // Only categories 0 and 1 exist; scroll state is cleared on every
                                // press even when the category cannot move.
                                if (category + 1 <= 1) {
                                    category++;
                                    pageRow = 0;
                                    scrollRow = 0;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    buyState = 0;
                                }
                                scrollRow = 0;
                                pageRow = 0;
                                buyState = 0;
                                break;
                            case -1: // Previous category
                            case 116:
                                if (category - 1 >= 0) {
                                    category--;
                                    pageRow = 0;
                                    scrollRow = 0;
                                    cursorPos[0] = 0;
                                    cursorPos[1] = 0;
                                    buyState = 0;
                                }
                                scrollRow = 0;
                                pageRow = 0;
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
                                        switch (category) {
                                            case 0:
                                                if (pricesA.length > cursorPos[1] * 3 + cursorPos[0]) {
                                                    betBase = hud.getItemLevel(pricesA[cursorPos[1] * 3 + cursorPos[0]]);
                                                    flip = true;
                                                }
                                                break;
                                            case 1:
                                                if (pricesB.length > cursorPos[1] * 3 + cursorPos[0]) {
                                                    betBase = hud.getItemLevel(pricesB[cursorPos[1] * 3 + cursorPos[0]]);
                                                    flip = true;
                                                }
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (category) {
                                            case 0:
                                                if (cursorPos[1] * 3 + cursorPos[0] < emptyBytes.length) {
                                                    bet = 1;
                                                    betBase = hud.getItemLevel(emptyBytes[cursorPos[1] * 3 + cursorPos[0]]);
                                                    flip = true;
                                                }
                                                break;
                                            case 1:
                                                if (cursorPos[1] * 3 + cursorPos[0] < cardSlots.length) {
                                                    bet = 1;
                                                    betBase = hud.getItemLevel(cardSlots[cursorPos[1] * 3 + cursorPos[0]]);
                                                    flip = true;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case -7: // Back to the category selection
                                mode--;
                                break;
                            case -1: // Move cursor up, scrolling when on the top visible row
                            case 116:
                                // pageRow tracks the cursor's place in the two-row window; only
                                // when it is already 0 does the window scroll up.
                                if (pageRow - 1 >= 0) {
                                    pageRow--;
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
                                hud.resetScroll();
                                break;
                            case -2: // Move cursor down, scrolling when on the bottom visible row
                            case 98:
                                // Moving down first fills the second visible row, then scrolls;
                                // with 5 rows scrollRow stops at 3, showing rows 3 and 4.
                                if (pageRow + 1 < 2) {
                                    pageRow++;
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
                                hud.resetScroll();
                                break;
                            case -3: // Move cursor left
                            case 102:
                                // Three columns, 0..2.
                                if (cursorPos[0] - 1 >= 0) {
                                    cursorPos[0]--;
                                    buyState--;
                                }
                                hud.resetScroll();
                                break;
                            case -4: // Move cursor right
                            case 104:
                                if (cursorPos[0] + 1 <= 2) {
                                    cursorPos[0]++;
                                    buyState++;
                                }
                                hud.resetScroll();
                                break;
                            case 109: // Scroll information in item details
                                if (mode == 2) {
                                    hud.scrollInfo(keycode);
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
                                switch (category) {
                                    case 0:
                                        // Confirming compares gold against the unit price, at 70%
                                        // when battle.isUnlocked(0) holds, and then spends bet *
                                        // betBase at the same rate; a shortfall sets betLocked
                                        // instead and leaves the panel open.
                                        if (cursorPos[1] * 3 + cursorPos[0] < pricesA.length) {
                                            if (battle.isUnlocked((byte) 0)) {
                                                if (player.getGoldTotal() >= hud.getItemLevel(pricesA[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                    // placeBet runs before the spend, so both use the
                                                    // same bet, which is not reset until the panel opens
                                                    // again.
                                                    placeBet(0);
                                                    player.spendGoldTotal(bet * betBase * 70 / 100);
                                                } else {
                                                    betLocked = true;
                                                }
                                            } else {
                                                if (player.getGoldTotal() >= hud.getItemLevel(pricesA[cursorPos[1] * 3 + cursorPos[0]])) {
                                                    placeBet(0);
                                                    player.spendGoldTotal(bet * betBase);
                                                } else {
                                                    betLocked = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (cursorPos[1] * 3 + cursorPos[0] < pricesB.length) {
                                            if (battle.isUnlocked((byte) 0)) {
                                                if (player.getGoldTotal() >= hud.getItemLevel(pricesB[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                    placeBet(1);
                                                    player.spendGoldTotal(bet * betBase * 70 / 100);
                                                } else {
                                                    betLocked = true;
                                                }
                                            } else {
                                                if (player.getGoldTotal() >= hud.getItemLevel(pricesB[cursorPos[1] * 3 + cursorPos[0]])) {
                                                    placeBet(1);
                                                    player.spendGoldTotal(bet * betBase);
                                                } else {
                                                    betLocked = true;
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (category) {
                                    // Selling adds bet * betBase / 5 gold without a gold check;
                                    // the index was in range of the list when the panel was
                                    // opened.
                                    case 0:
                                        placeSideBet(0);
                                        player.AddGoldTotal(bet * betBase / 5);
                                        break;
                                    case 1:
                                        placeSideBet(1);
                                        player.AddGoldTotal(bet * betBase / 5);
                                        break;
                                }
                                break;
                        }
                        break;
                    // Closing keeps bet and betBase; both are set again when the panel next opens.
                    case -7: // Close the quantity panel
                        flip = false;
                        break;
                    case -1: // Increase quantity
                    case 116:
                        // The quantity only changes in category 0; in category 1 bet stays at 1.
                        switch (category) {
                            case 0:
                                switch (buyType) {
                                    case 0:
                                        // Raising the quantity needs gold for bet + 1 units at the
                                        // current rate: unit 50 discounted, going from 3 to 4
                                        // needs 4 * 50 * 70 / 100 = 140; short of that, betLocked
                                        // is set.
                                        if (battle.isUnlocked((byte) 0)) {
                                            if (player.getGoldTotal() >= (bet + 1) * hud.getItemLevel(pricesA[cursorPos[1] * 3 + cursorPos[0]]) * 70 / 100) {
                                                bet++;
                                            } else {
                                                betLocked = true;
                                            }
                                        } else {
                                            if (player.getGoldTotal() >= (bet + 1) * hud.getItemLevel(pricesA[cursorPos[1] * 3 + cursorPos[0]])) {
                                                bet++;
                                            } else {
                                                betLocked = true;
                                            }
                                        }
                                        break;
                                    case 1:
                                        // When selling, the quantity is capped at the count
                                        // hud.getItemCount reports for that entry.
                                        if (bet + 1 <= hud.getItemCount(emptyBytes[cursorPos[1] * 3 + cursorPos[0]])) {
                                            bet++;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case -2: // Decrease quantity
                    case 98:
                        switch (category) {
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
            // Any key clears betLocked and is otherwise consumed; when battle.isUnlocked(3) holds
            // it also opens battle screen 1.
            betLocked = false;
            if (battle.isUnlocked((byte) 3)) {
                battle.openScreen((byte) 1);
            }
        }
    }

    /**
     * Buys the selected item in the chosen quantity.
     * Updates quest progress and the player's items.
     */
    private void placeBet(int type) {
        // Adds bet to quest progress for the selected pricesA entry before the items are applied.
        board.addProgress(pricesA[cursorPos[1] * 3 + cursorPos[0]], bet);
        switch (type) {
            case 0:
                // Applying the items also closes the panel, returning input to item selection in
                // mode 2.
                player.applyItemEffect(0, pricesA[cursorPos[1] * 3 + cursorPos[0]], bet);
                flip = false;
                break;
            case 1:
                player.applyItemEffect(1, pricesB[cursorPos[1] * 3 + cursorPos[0]], bet);
                flip = false;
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
                player.removeItemEffect(0, emptyBytes[cursorPos[1] * 3 + cursorPos[0]], bet);
                flip = false;
                break;
            case 1:
                // Category 1 passes both the slot index and its entry, and does not use bet.
                player.useItemSlot(cursorPos[1] * 3 + cursorPos[0], cardSlots[cursorPos[1] * 3 + cursorPos[0]]);
                flip = false;
                break;
        }
    }

    /**
     * Checks whether a cell should be highlighted (blinking)
     * based on the active quest objective.
     */
    private boolean isCellHighlighted(int i, int j) {
        // Highlights only while board.talking is set and only in the first half of each six-paint
        // placeIndex cycle, giving a three-on, three-off blink.
        if (!(board.talking) || (placeIndex % 6 >= 3)) {
            return false;
        }
        // Only objective kinds 1 and 4 to 7 point at a cell; any other kind highlights nothing.
        switch (board.objectives[board.questIndex][0]) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // Targets map to cells in runs of five: 1-5 row 1, 16-20 row 2, 21-25 row 3, 11-15
                // row 4, 26-30 row 5, with column equal to target minus the run start; 18 gives
                // row 2, column 2. Row 0 and targets outside these runs never match.
                switch (board.objectives[board.questIndex][1]) {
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
        Achievements.drawImage2(g, background, 0, 0);
        drawRoundedFrame(g, 111, 11, 185, 217, true, 16314584);
        Graphics g2 = backBuffer.getGraphics();
        g2.setFont(GameView.font);
        // shopImage fills the buffer first, which also covers the previous paint's cursor and
        // arrows.
        Achievements.drawImage2(g2, shopImage, 0, 0);
        for (int i = 0; i < unlocked.length; ++i) {
            for (int j = 0; j < unlocked[i].length; ++j) {
                // The last cell of each row gets the larger 11 x 11 chip, centred by -5; other
                // cells get a 9 x 9 chip, centred by -4. Row 0 has one cell, so it always counts
                // as last.
                if (j == unlocked[i].length - 1) {
                    if (!unlocked[i][j]) {
                        Achievements.drawImageRegion(g2, chipImage, cellPositions[i][j][0] - 5, cellPositions[i][j][1] - 5, 17, 0, 11, 11);
                    }
                    // When board.completed is set, the blinking highlight is drawn on cell [0][0]
                    // instead of the objective cell.
                    if (isCellHighlighted(i, j)) {
                        if (!(board.completed)) {
                            Achievements.drawImage2(g2, highlightImage, cellPositions[i][j][0] - highlightImage.getWidth() / 2, cellPositions[i][j][1] - highlightImage.getHeight() / 2);
                        } else {
                            Achievements.drawImage2(g2, highlightImage, cellPositions[0][0][0] - highlightImage.getWidth() / 2, cellPositions[0][0][1] - highlightImage.getHeight() / 2);
                        }
                    }
                } else {
                    if (!unlocked[i][j]) {
                        Achievements.drawImageRegion(g2, chipImage, cellPositions[i][j][0] - 4, cellPositions[i][j][1] - 4, 28, 0, 9, 9);
                    }
                    if (isCellHighlighted(i, j)) {
                        if (!(board.completed)) {
                            Achievements.drawImage2(g2, highlightImage, cellPositions[i][j][0] - highlightImage.getWidth() / 2, cellPositions[i][j][1] - highlightImage.getHeight() / 2);
                        } else {
                            Achievements.drawImage2(g2, highlightImage, cellPositions[0][0][0] - highlightImage.getWidth() / 2, cellPositions[0][0][1] - highlightImage.getHeight() / 2);
                        }
                    }
                }
            }
            // The cursor chip is 17 x 17, centred by -8; it is drawn after each row's cells, so
            // after the last row it sits on top of the whole grid.
            Achievements.drawImageRegion(g2, chipImage, cellPositions[coins][cursorCol2][0] - 8, cellPositions[coins][cursorCol2][1] - 8, 0, 0, 17, 17);
        }
        // One step per paint drives the quest highlight blink in isCellHighlighted.
        ++placeIndex;
        /* Arrow direction marker. */
        switch (cellArrows[coins][cursorCol2]) {
            case 1: // DOWN
                drawArrow(g2, (byte) 1, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] + 16);
                break;
            case 3: // RIGHT
                drawArrow(g2, (byte) 3, cellPositions[coins][cursorCol2][0] + 16, cellPositions[coins][cursorCol2][1]);
                break;
            case 4: // UP - DOWN
                drawArrow(g2, (byte) 0, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] - 16);
                drawArrow(g2, (byte) 1, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] + 16);
                break;
            case 5: // UP - LEFT
                drawArrow(g2, (byte) 0, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] - 16);
                drawArrow(g2, (byte) 2, cellPositions[coins][cursorCol2][0] - 16, cellPositions[coins][cursorCol2][1]);
                break;
            case 6: // LEFT - RIGHT
                drawArrow(g2, (byte) 2, cellPositions[coins][cursorCol2][0] - 16, cellPositions[coins][cursorCol2][1]);
                drawArrow(g2, (byte) 3, cellPositions[coins][cursorCol2][0] + 16, cellPositions[coins][cursorCol2][1]);
                break;
            case 7: // DOWN - RIGHT
                drawArrow(g2, (byte) 1, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] + 16);
                drawArrow(g2, (byte) 3, cellPositions[coins][cursorCol2][0] + 16, cellPositions[coins][cursorCol2][1]);
                break;
            case 8: // LEFT - DOWN
                drawArrow(g2, (byte) 2, cellPositions[coins][cursorCol2][0] - 16, cellPositions[coins][cursorCol2][1]);
                drawArrow(g2, (byte) 1, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] + 16);
                break;
            case 9: // UP - LEFT - RIGHT
                drawArrow(g2, (byte) 0, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] - 16);
                drawArrow(g2, (byte) 2, cellPositions[coins][cursorCol2][0] - 16, cellPositions[coins][cursorCol2][1]);
                drawArrow(g2, (byte) 3, cellPositions[coins][cursorCol2][0] + 16, cellPositions[coins][cursorCol2][1]);
                break;
            case 10: // UP - RIGHT
                drawArrow(g2, (byte) 0, cellPositions[coins][cursorCol2][0], cellPositions[coins][cursorCol2][1] - 16);
                drawArrow(g2, (byte) 3, cellPositions[coins][cursorCol2][0] + 16, cellPositions[coins][cursorCol2][1]);
        }
        // One step per paint drives the bobbing in drawArrow.
        ++frameCounter;
        // Both 37 x 19 regions sit at the bottom corners: 139 + 37 = 176 meets the right edge and
        // 189 + 19 = 208 meets the bottom of the buffer.
        Achievements.drawImageRegion(g2, hudImage, 0, 189, 0, 0, 37, 19);
        Achievements.drawImageRegion(g2, hudImage, 139, 189, 37, 0, 37, 19);
        Achievements.drawImage2(g, backBuffer, 115, 15);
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
}
