/*
 * Draws three parts of the interface into MIDP graphics: a row of five action slots shaded by cost
 * and cooldown, a centered text menu, and a two-tab panel with a scrolling three-column item grid.
 * setCategories fills data with menu codes and labels with the matching strings, then drawOptions
 * lays them out with scriptPos as the highlighted row. drawPanel reads the navigation fields
 * (buyType, cursorSection, dirY, scrollRow, cursorPos) and the item lists, and composes the panel
 * in an off-screen image before copying it to the screen. Some draw calls also advance animation
 * counters, so each call is one animation step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Outside code sets the interface state directly through fields. The draw methods only read that
 * state, apart from the blink and coin counters and the player's goldChanged flag, which they
 * advance or clear.
 */
public final class GameScreen {

    /**
     * Coin animation frame, 0 to 3. drawPanel steps it only while player.goldChanged is set and
     * returns it to 0 when the cycle ends.
     */
    public int animFrame2 = 0;
    public boolean active;
    public GameWorld player;
    public ItemRenderer hud;
    public ParticleSystem bossLayerB;
    /**
     * Menu codes chosen by setCategories. Each code picks the string at the same index in labels,
     * and the array's length sets the height of the drawOptions box.
     */
    public byte[] data;
    /**
     * Index into data of the highlighted menu row; setCategories resets it to 0.
     */
    private byte scriptPos;
    /**
     * Selected top tab in drawPanel: 0 shows pricesA and pricesB, 1 shows emptyBytes and
     * cardSlots.
     */
    public byte buyType;
    /**
     * Focus level in drawPanel. 0 marks the selected top tab, 1 marks the selected side tab, and 2
     * shows the grid cursor and the info box.
     */
    public byte dirY;
    /**
     * When set, drawPanel overlays drawBetPanel for the item under the cursor. That index has no
     * length check, so the cursor must be on an existing item.
     */
    public boolean flip;
    /**
     * Only the row count and each row's length are read. Rows scrollRow and scrollRow + 1 must
     * exist, or the grid loop throws.
     */
    private int[][] grid;
    /**
     * Column at [0] and absolute row at [1], not relative to scrollRow; the item index is row * 3
     * + column.
     */
    private int[] cursorPos;
    /**
     * First visible grid row; drawPanel always shows this row and the next.
     */
    public int scrollRow;
    /**
     * Selected side tab, which picks the first or second item list of the current buyType.
     */
    public int cursorSection;
    /**
     * Starts empty, so with buyType 1 no grid icons are drawn until this array is replaced.
     */
    public byte[] emptyBytes = new byte[0];
    public byte[] cardSlots = new byte[0];
    public byte[] pricesB;
    /**
     * Cursor blink counter cycling 0 to 3. Values 0 and 1 pick cursor frame 0 and values 2 and 3
     * pick frame 1, so the frame changes every second draw.
     */
    private int blinkPhase2;
    /**
     * -1 means slot 0 shows no item icon; nextSlot works the same way for slot 1.
     */
    public byte equippedItem;
    public byte nextSlot;
    /**
     * Allocated once and cleared and redrawn on every drawPanel call; its 176x208 size bounds what
     * the panel can show.
     */
    private Image backBuffer = Image.createImage(176, 208);
    /**
     * Strip of 16 equal-width glyphs; drawSlots draws one per slot when selected is true.
     */
    public Image digitImage;
    private Image slotFrame;
    private Image tabSelected;
    private Image tabNormal;
    private Image cursorFrame;
    private Image arrows;
    private Image gaugeImage;
    private Image gaugeFillImage;
    private Image background;
    private Image animImage;
    /**
     * Strip of 10 equal-width glyphs used by drawNumber for the gold total.
     */
    public Image currencyIcon;
    /**
     * Read as [slot - 2][srcX][0] in drawSlots. A value above 0 enables the cost and cooldown
     * drawing; otherwise only the dimmed icon is drawn.
     */
    public byte[][][] skillLevels;
    private Image cellBackground;
    private Image tabIcons;
    private Image arrowImage3;
    private byte[] pricesA;
    /**
     * choiceA to choiceD are cooldown counters that drawSlots draws as strips, for slots 2, 4, 3
     * while active and 3 while inactive. A value of 1 also flashes that slot white.
     */
    private int choiceA;
    private int choiceB;
    private int choiceC;
    private int choiceD;
    private String[] labels;
    /**
     * When true, drawPanel draws a centered box with a fixed message on top of all other panel
     * content.
     */
    private boolean betLocked;
    private TextBox aboutInfo;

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
            GraphicsUtil.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00f8f0d8);
            if (idx >= 2) {
                // srcY picks the icon row (0 or 40) in the gauge images. srcX becomes 0 or 2 and
                // picks the skillLevels entry for that state.
                int srcX = 0;
                int srcY = 0;
                switch (idx) {
                    case 2: {
                        if (!this.player.attackA.isReady()) {
                            srcY = 0;
                        } else {
                            srcY = 40;
                            srcX = 2;
                        }
                    }
                    break;
                    case 4: {
                        if (!this.player.attackB.isReady()) {
                            srcY = 0;
                        } else {
                            srcY = 40;
                            srcX = 2;
                        }
                    }
                    break;
                    case 3: {
                        // Unlike slots 2 and 4, this slot takes the lower row when the condition
                        // is false, that is, when player.player is not active.
                        if (this.player.player.isActive()) {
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
                            if (this.player.getBaseCost() <= this.player.getGold()) {
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            } else {
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            }
                            if (!this.player.attackA.isReady()) {
                                // The strip height is h = 20 * choiceA / getMaxMana(), drawn from
                                // the bottom. For example, choiceA 5 and a maximum of 20 give h =
                                // 5: the strip starts 15 pixels down, with an orange line on its
                                // top edge. getMaxMana() must be nonzero because it is a divisor.
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceA / this.player.getMaxMana())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceA / this.player.getMaxMana())), 20, (20 * this.choiceA / this.player.getMaxMana()));
                                GraphicsUtil.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceA / this.player.getMaxMana())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceA / this.player.getMaxMana())), 0x00FFAA22);
                                if (this.choiceA == 1) {
                                    GraphicsUtil.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            }
                        }
                        break;
                        case 3: {
                            // Slot 3 has two modes. While active it uses choiceC over
                            // getActiveCooldown, with getManaCost for affordability; otherwise it
                            // uses choiceD over getManaRegen, with getRepairCostHigh. The strip
                            // has no readiness check, so a counter of 0 draws only the line at the
                            // bottom edge.
                            if (this.player.player.isActive()) {
                                if (this.player.getManaCost() <= this.player.getGold()) {
                                    GraphicsUtil.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                } else {
                                    GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                }
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceC / this.player.getActiveCooldown())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceC / this.player.getActiveCooldown())), 20, (20 * this.choiceC / this.player.getActiveCooldown()));
                                GraphicsUtil.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceC / this.player.getActiveCooldown())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceC / this.player.getActiveCooldown())), 0x00FFAA22);
                                if (this.choiceC == 1) {
                                    GraphicsUtil.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            } else {
                                if (this.player.getRepairCostHigh() <= this.player.getGold()) {
                                    GraphicsUtil.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                } else {
                                    GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                                }
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceD / this.player.getManaRegen())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceD / this.player.getManaRegen())), 20, (20 * this.choiceD / this.player.getManaRegen()));
                                GraphicsUtil.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceD / this.player.getManaRegen())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceD / this.player.getManaRegen())), 0x00FFAA22);
                                if (this.choiceD == 1) {
                                    GraphicsUtil.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
                                }
                            }
                        }
                        break;
                        case 4: {
                            if (this.player.getSkillCost() <= this.player.getGold()) {
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            } else {
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                            }
                            if (!this.player.attackB.isReady()) {
                                // Same strip math as slot 2, using choiceB over getMaxManaBase,
                                // which must be nonzero.
                                GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceB / this.player.getMaxManaBase())), 0 + 20 * (idx - 2), srcY + 0 + (20 - (20 * this.choiceB / this.player.getMaxManaBase())), 20, (20 * this.choiceB / this.player.getMaxManaBase()));
                                GraphicsUtil.drawLine(graphics, x + idx * 33 + 8, y - 4 + (20 - (20 * this.choiceB / this.player.getMaxManaBase())), x + idx * 33 + 8 + 20, y - 4 + (20 - (20 * this.choiceB / this.player.getMaxManaBase())), 0x00FFAA22);
                                if (this.choiceB == 1) {
                                    GraphicsUtil.fillRect(graphics, x + idx * 33 + 8, y - 4, 20, 20, 0x00ffffff);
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
                    GraphicsUtil.drawImageRegion(graphics, this.gaugeFillImage, x + idx * 33 + 8, y - 4, 0 + 20 * (idx - 2), srcY + 0, 20, 20);
                }
            }
            // The frame is drawn after the icon so it overlays it, and every slot gets one,
            // including the two item slots.
            GraphicsUtil.drawImage2(graphics, this.slotFrame, x + idx * 33 + 6, y - 6);
            if (selected) {
                GraphicsUtil.drawImageRegion(graphics, this.digitImage, x + idx * 33 + 6 + 21, y - 6 + 18, 0 + _slots[idx] * this.digitImage.getWidth() / 16, 0, this.digitImage.getWidth() / 16, this.digitImage.getHeight());
            }
        }

        // Item icons are drawn after every frame so they sit on top, at the slot frame's origin
        // plus 12 in each direction.
        if (this.equippedItem != -1) {
            this.hud.drawItemIcon(graphics, this.equippedItem, x + 6 + 12, y - 6 + 12, false, false, false);
        }

        if (this.nextSlot != -1) {
            this.hud.drawItemIcon(graphics, this.nextSlot, x + 33 + 6 + 12, y - 6 + 12, false, false, false);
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
                data = new byte[]{5, 6, 7, 8, 9, 10, 3};
            }
            break;
            case 2: {
                data = new byte[]{4, 3};
            }
            break;
            case 3: {
                data = new byte[]{1, 3};
            }
            break;
            default: {
                flag = false;
            }
            break;
        }

        if (flag) {
            this.labels = new String[data.length];

            // Codes 0 and 9 map to the same text, as do 6 and 10. A code outside 0 to 10 would
            // leave its label null.
            for (int i = 0; i < data.length; i++) {
                switch (data[i]) {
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

            this.scriptPos = 0;

            this.loadStage((byte) 10);
        }
    }

    /**
     * Draws the menu as a framed column of rows one font height apart, centered on the design
     * area. The scriptPos row is filled red and the others white, all outlined in black.
     */
    private void drawOptions(Graphics graphics) {
        // Frame width is the width of the "Quay về" string plus 10 on each side, not the longest
        // label. The top is centerY - fontHeight/2 - (length/2)*fontHeight - 5 with integer
        // division. For 7 rows this puts row 3 at the center; for 2 rows row 1 is centered and row
        // 0 sits above it.
        drawRoundedFrame(graphics, GameView.designWidth / 2 - GameView.font.stringWidth("Quay về") / 2 - 10, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.data.length / 2 * GameView.fontHeight - 5, GameView.font.stringWidth("Quay về") + 20, this.data.length * GameView.fontHeight + 10, true, 0x00f8f0d8);
        for (int idx = 0; idx < this.data.length; idx++) {
            if (this.scriptPos == idx) {
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each label is centered on the
                // design width with its top at the row's y.
                GraphicsUtil.drawOutlinedText(graphics, this.labels[idx], GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.data.length / 2 * GameView.fontHeight + idx * GameView.fontHeight, 0x00000000, 0x00FF0000, 17);
            } else {
                GraphicsUtil.drawOutlinedText(graphics, this.labels[idx], GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2 - this.data.length / 2 * GameView.fontHeight + idx * GameView.fontHeight, 0x00000000, 0x00FFFFFF, 17);
            }
        }
    }

    /**
     * Draws the background and an outer frame directly onto graphics. It then builds the tabs,
     * item grid, cursor, info box, gold counter and overlays in backBuffer, in that stacking
     * order.
     */
    private void drawPanel(Graphics graphics) {
        GraphicsUtil.drawImage2(graphics, this.background, 0, 0);
        drawRoundedFrame(graphics, 111, 10 + 1, 185, 217, true, 0x00f8f0d8);
        // The panel is composed off-screen and blitted at the end
        Graphics panelGraphics = this.backBuffer.getGraphics();

        panelGraphics.setFont(GameView.font);
        // Clearing the whole buffer first removes the previous call's drawing, since the same
        // image is reused.
        GraphicsUtil.fillRect(panelGraphics, 0, 0, GameView.designWidth, GameView.designHeight, 0x00402818);
        // Unselected top tabs are drawn before the content frame and the selected one after it, so
        // the frame lies over the unselected tabs and under the selected one.
        for (int idx = 0; idx < 2; idx++) {
            if (this.buyType != idx) {
                GraphicsUtil.drawImage2(panelGraphics, this.tabNormal, 11 + idx * 38, 0);
            }
        }
        drawRoundedFrame(panelGraphics, 0, 14, 176, 194, true, 0x00f8f0d8);
        for (int idx = 0; idx < 2; idx++) {
            if (this.buyType == idx) {
                GraphicsUtil.drawImage2(panelGraphics, this.tabSelected, 11 + idx * 38, 0);
                // The marker on the selected top tab shows only while focus is on the top tabs.
                if (this.dirY == 0) {
                    GraphicsUtil.drawImage2(panelGraphics, this.arrowImage3, 11 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getWidth() / 2, 3 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getHeight() / 2);
                }
            }
        }
        // The top-tab icons are the two 25x13 regions of arrows, at source rows 0 and 13, centered
        // on the tabs at x 11 and 49 (11 + 38).
        GraphicsUtil.drawImageRegion(panelGraphics, this.arrows, 11 + this.tabSelected.getWidth() / 2 - 12, 0 + this.tabSelected.getHeight() / 2 - 6, 0, 0, 25, 13);
        GraphicsUtil.drawImageRegion(panelGraphics, this.arrows, 49 + this.tabSelected.getWidth() / 2 - 12, 0 + this.tabSelected.getHeight() / 2 - 6, 0, 13, 25, 13);
        switch (this.buyType) {
            case 0: {
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection != idx) {
                        // Side tabs at y 41 and 79 are drawn with transform 5. The centering math
                        // below swaps the tab's width and height to match.
                        GraphicsUtil.drawImageTransformed(panelGraphics, this.tabNormal, 11, 41 + idx * 38, (byte) 5);
                    }
                }
                drawRoundedFrame(panelGraphics, 25, 37, 140, 81, true, 0x00f8f0d8);
                drawBorderedPanel(panelGraphics, 11, 123, 154, 78, 0x7f, 0x0032241b);
                // Six cell backgrounds are always drawn in a 2x3 layout with a 37-pixel pitch,
                // whether or not an item fills them.
                for (int idx = 0; idx < 2; idx++) {
                    for (int jdx = 0; jdx < 3; jdx++) {
                        GraphicsUtil.drawImage2(panelGraphics, this.cellBackground, 35 + jdx * 37, 42 + idx * 37);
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
                                if (idx * 3 + jdx < this.pricesA.length) {
                                    this.hud.drawItemIcon(panelGraphics, this.pricesA[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, false);
                                }
                            }
                            break;
                            case 1: {
                                if (idx * 3 + jdx < this.pricesB.length) {
                                    this.hud.drawItemIcon(panelGraphics, this.pricesB[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, true);
                                }
                            }
                            break;
                        }
                        // cursorPos[1] is compared with the absolute row, so the cursor appears
                        // only while its row is in view.
                        if (idx == this.cursorPos[1] && jdx == this.cursorPos[0] && this.dirY == 2) {
                            int frameIdx = 0;
                            switch (this.blinkPhase2) {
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
                            GraphicsUtil.drawImageRegion(panelGraphics, this.cursorFrame, jdx + 35 + jdx * 37 + 17 - this.cursorFrame.getWidth() / 4, 42 + 37 * (idx - this.scrollRow) + 17 - this.cursorFrame.getHeight() / 2, 0 + (frameIdx << 5), 0, 32, 32);
                            this.blinkPhase2++;
                            if (this.blinkPhase2 > 3) {
                                this.blinkPhase2 = 0;
                            }
                        }
                    }
                }
                // The info box below the grid shows the item under the cursor, but only when focus
                // is on the grid and the cursor is on an existing item.
                if (this.dirY == 2) {
                    switch (this.cursorSection) {
                        case 0: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.pricesA.length) {
                                this.hud.drawInfoPanel(panelGraphics, this.pricesA[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                            }
                        }
                        break;
                        case 1: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.pricesB.length) {
                                this.hud.drawInfoPanel(panelGraphics, this.pricesB[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                            }
                        }
                        break;
                    }
                }
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection == idx) {
                        GraphicsUtil.drawImageTransformed(panelGraphics, this.tabSelected, 11, 41 + idx * 38, (byte) 5);
                        // The marker on the selected side tab shows only while focus is on the
                        // side tabs.
                        if (this.dirY == 1) {
                            GraphicsUtil.drawImage2(panelGraphics, this.arrowImage3, 11 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getWidth() / 2, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getHeight() / 2);
                        }
                    }
                    // Side-tab icons are 13x25 regions of tabIcons, one per tab at source x idx *
                    // 13.
                    GraphicsUtil.drawImageRegion(panelGraphics, this.tabIcons, 9 + this.tabSelected.getHeight() / 2 - 6, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - 12, 0 + idx * 13, 0, 13, 25);
                }
                // Passes the total row count, the two visible rows and scrollRow for the strip
                // right of the grid.
                drawFrame(panelGraphics, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            }
            break;
            // Same layout and cursor logic as buyType 0, reading emptyBytes and cardSlots instead
            // of pricesA and pricesB.
            case 1: {
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection != idx) {
                        GraphicsUtil.drawImageTransformed(panelGraphics, this.tabNormal, 11, 41 + idx * 38, (byte) 5);
                    }
                }
                drawRoundedFrame(panelGraphics, 25, 37, 140, 81, true, 0x00f8f0d8);
                drawBorderedPanel(panelGraphics, 11, 123, 154, 78, 0x7f, 0x0032241b);
                for (int idx = 0; idx < 2; idx++) {
                    for (int jdx = 0; jdx < 3; jdx++) {
                        GraphicsUtil.drawImage2(panelGraphics, this.cellBackground, 35 + jdx * 37, 42 + idx * 37);
                    }
                }
                for (int idx = this.scrollRow; idx < this.scrollRow + 2; idx++) {
                    for (int jdx = 0; jdx < this.grid[idx].length; jdx++) {
                        switch (this.cursorSection) {
                            case 0: {
                                if (idx * 3 + jdx < this.emptyBytes.length) {
                                    this.hud.drawItemIcon(panelGraphics, this.emptyBytes[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, false);
                                }
                            }
                            break;
                            case 1: {
                                if (idx * 3 + jdx < this.cardSlots.length) {
                                    this.hud.drawItemIcon(panelGraphics, this.cardSlots[idx * 3 + jdx], 35 + jdx * 37 + 17, 42 + 37 * (idx - this.scrollRow) + 17, false, false, true);
                                }
                            }
                            break;
                        }
                        if (idx == this.cursorPos[1] && jdx == this.cursorPos[0] && this.dirY == 2) {
                            int frameIdx = 0;
                            switch (this.blinkPhase2) {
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
                            GraphicsUtil.drawImageRegion(panelGraphics, this.cursorFrame, jdx + 35 + jdx * 37 + 17 - this.cursorFrame.getWidth() / 4, 42 + 37 * (idx - this.scrollRow) + 17 - this.cursorFrame.getHeight() / 2, 0 + (frameIdx << 5), 0, 32, 32);
                            this.blinkPhase2++;
                            if (this.blinkPhase2 > 3) {
                                this.blinkPhase2 = 0;
                            }
                        }
                    }
                }
                if (this.dirY == 2) {
                    switch (this.cursorSection) {
                        case 0: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.emptyBytes.length) {
                                this.hud.drawInfoPanel(panelGraphics, this.emptyBytes[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                            }
                        }
                        break;
                        case 1: {
                            if (this.cursorPos[1] * 3 + this.cursorPos[0] < this.cardSlots.length) {
                                this.hud.drawInfoPanel(panelGraphics, this.cardSlots[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                            }
                        }
                        break;
                    }
                }
                for (int idx = 0; idx < 2; idx++) {
                    if (this.cursorSection == idx) {
                        GraphicsUtil.drawImageTransformed(panelGraphics, this.tabSelected, 11, 41 + idx * 38, (byte) 5);
                        if (this.dirY == 1) {
                            GraphicsUtil.drawImage2(panelGraphics, this.arrowImage3, 11 + this.tabSelected.getHeight() / 2 - this.arrowImage3.getWidth() / 2, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - this.arrowImage3.getHeight() / 2);
                        }
                    }
                    GraphicsUtil.drawImageRegion(panelGraphics, this.tabIcons, 9 + this.tabSelected.getHeight() / 2 - 6, 41 + idx * 38 + this.tabSelected.getWidth() / 2 - 12, 0 + idx * 13, 0, 13, 25);
                }
                drawFrame(panelGraphics, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            }
            break;
        }
        // animImage holds four frames side by side, each a quarter of its width; animFrame2 picks
        // the one shown.
        GraphicsUtil.drawImageRegion(panelGraphics, this.animImage, 148, 21, 0 + this.animFrame2 * this.animImage.getWidth() / 4, 0, this.animImage.getWidth() / 4, this.animImage.getHeight());
        // While goldChanged is set the frame steps 0, 1, 2, 3. Then it returns to 0 and the flag
        // is cleared, so each gold change plays exactly one cycle.
        if (this.player.goldChanged) {
            if (this.animFrame2 + 1 < 4) {
                this.animFrame2++;
            } else {
                this.animFrame2 = 0;
                this.player.goldChanged = false;
            }
        }
        // The gold total is drawn with glyphs one tenth of currencyIcon's width, at (146, 23).
        GraphicsUtil.drawNumber(panelGraphics, this.currencyIcon, this.player.getGoldTotal(), 146, 23, this.currencyIcon.getWidth() / 10, this.currencyIcon.getHeight(), 0, false, 2);
        // The item index comes from cursorPos without a length check, so flip must only be set
        // while the cursor is on an existing item.
        if (this.flip) {
            switch (this.buyType) {
                case 0: {
                    switch (this.cursorSection) {
                        case 0:
                            this.drawBetPanel(panelGraphics, this.pricesA[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                        case 1:
                            this.drawBetPanel(panelGraphics, this.pricesB[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                    }
                }
                break;
                case 1: {
                    switch (this.cursorSection) {
                        case 0:
                            this.drawBetPanel(panelGraphics, this.emptyBytes[this.cursorPos[1] * 3 + this.cursorPos[0]]);
                            break;
                        case 1:
                            this.drawBetPanel(panelGraphics, this.cardSlots[this.cursorPos[1] * 3 + this.cursorPos[0]]);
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
            GraphicsUtil.drawText(panelGraphics, "Không đủ tiền", GameView.designWidth / 2, GameView.designHeight / 2 - GameView.fontHeight / 2, 0, 17);
        }
        // The finished buffer lands at (115, 15), inside the outer frame drawn at (111, 11).
        GraphicsUtil.drawImage2(graphics, this.backBuffer, 115, 14 + 1);
    }
}
