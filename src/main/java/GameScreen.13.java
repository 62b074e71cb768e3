/*
 * Draws a two-tab item upgrade screen, an element selection grid and a modal message box, and
 * handles menu keys, for a 176-pixel-wide layout. paintUpgradePanel chooses between a scrolled
 * 3-column item grid and a single-item detail view based on escapePressed, and reads cursor, tab
 * and focus state held in the public and private fields. Both panel helpers share one frame look:
 * five-pixel corner tiles from boardSelectImage and layered edge lines. fillRectAlpha is the
 * shared translucent fill used by panels and glow frames. handleKey3 moves a wrapping index over
 * seven entries and either leaves the screen, opens another screen or shows a message.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public GameWorld player;
    public Achievements painter;
    public ItemMenu hud;
    public TreasureMenu battle;
    public static byte mode;
    private byte mapId = 0;
    public boolean active;
    public byte colState;
    private TextBox aboutInfo;
    private int menuIndex;
    public boolean needsRedraw2 = true;
    public int animFrame2 = 0;
    public Image currencyIcon;
    private Image boardSelectImage;
    public Image digitImage;
    private Image roleArmLv;
    private Image headerImage;

    private Image animImage;
    private Image cellBackground;
    /**
     * Rows of the item grid; grid.length is the total row count given to the scroll bar, and each
     * row's length limits how many columns are drawn in it.
     */
    private int[][] grid;
    /**
     * Cursor cell as {column, row}, where the row counts from the top of the whole list, not from
     * scrollRow.
     */
    private int[] cursorPos;
    public int scrollRow;
    /**
     * Selected tab: 0 shows emptyBytes with the equip and target highlights, 1 shows cardSlots.
     */
    public int cursorSection;
    private Image chestOpenImage;
    private Image chestClosedImage;
    private Image tabIcons;
    private Image arrowImage3;
    /**
     * Item ids for tab 0, laid out row-major, three per grid row, so cell (row i, column j) maps
     * to index i * 3 + j.
     */
    public byte[] emptyBytes = new byte[0];
    public byte[] cardSlots = new byte[0];
    /**
     * Cycles 0..3 and advances once per paint of the cursor cell, so the cursor sprite shows each
     * of its two frames for two paints.
     */
    private int blinkPhase2;
    private boolean canUpgradeTab1;
    private boolean canUpgradeTab0;
    /**
     * Row of the badge list that gets the arrow marker.
     */
    private byte hintPosition;
    private Image cursorFrame;
    private byte messageType;
    private boolean pending;
    private Image elementSheet;
    /**
     * Absolute index of the highlighted cell in the element grid; compared with (row << 1) + col +
     * (attackType << 1).
     */
    public byte gridCursor;
    public byte armorType;
    /**
     * Scroll offset, in rows of two, of the element grid; also the position passed to its scroll
     * bar.
     */
    private byte attackType;
    public byte equippedItem;
    public byte nextSlot;
    public byte targetItem;
    public boolean escapePressed;
    private Image iconSheet;
    private Image badgeImage;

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
                    Achievements.drawImage2(g, this.chestClosedImage, 10, 38 + i * 38);
                }
            }

            this.drawRoundedFrame(g, 29, 37, 136, 84, true, 16314584);
            this.drawBorderedPanel(g, 11, 123, 154, 78, 127, 3286043);

            // The six cell backgrounds are always drawn, even when the list has fewer items, so
            // empty cells still show a slot.
            for(i = 0; i < 2; ++i) {
                for(j = 0; j < 3; ++j) {
                    Achievements.drawImage2(g, this.cellBackground, 35 + j * 37, 43 + 37 * i);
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
                            if(i * 3 + j < this.emptyBytes.length) {
                                this.hud.drawItemIcon(g, this.emptyBytes[i * 3 + j], 35 + j * 37 + 17, 43 + 37 * (i - this.scrollRow) + 17, true, false, false);
                                // The three checks are independent, so one item can receive
                                // several glow frames painted over each other.
                                if(this.equippedItem == this.emptyBytes[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, 16711680);
                                }

                                if(this.nextSlot == this.emptyBytes[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, 16711680);
                                }

                                if(this.targetItem == this.emptyBytes[i * 3 + j]) {
                                    drawGlowFrame(g, 35 + j * 37, 43 + 37 * (i - this.scrollRow), 34, 34, '\uff00');
                                }
                            }
                            break;
                        case 1:
                            if(i * 3 + j < this.cardSlots.length) {
                                this.hud.drawItemIcon(g, this.cardSlots[i * 3 + j], 35 + j * 37 + 17, 43 + 37 * (i - this.scrollRow) + 17, false, false, true);
                            }
                    }

                    // The cursor is drawn only while focus is on the grid (colState 2).
                    if(i == this.cursorPos[1] && j == this.cursorPos[0] && this.colState == 2) {
                        byte frame = 0;
                        switch(this.blinkPhase2) {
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
                        ++this.blinkPhase2;
                        if(this.blinkPhase2 > 3) {
                            this.blinkPhase2 = 0;
                        }
                    }
                }
            }

            // The info panel follows the cursor cell and is skipped when the cursor sits on an
            // empty cell past the end of the list.
            if(this.colState == 2) {
                switch(this.cursorSection) {
                    case 0:
                        if(this.cursorPos[1] * 3 + this.cursorPos[0] < this.emptyBytes.length) {
                            this.hud.drawInfoPanel(g, this.emptyBytes[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                        }
                        break;
                    case 1:
                        if(this.cursorPos[1] * 3 + this.cursorPos[0] < this.cardSlots.length) {
                            this.hud.drawInfoPanel(g, this.cardSlots[this.cursorPos[1] * 3 + this.cursorPos[0]], this.hud.minY, this.hud.maxY, 149, 73);
                        }
                }
            }

            for(i = 0; i < 2; ++i) {
                if(this.cursorSection == i) {
                    Achievements.drawImage2(g, this.chestOpenImage, 10, 38 + i * 38);
                    // The arrow beside the selected tab appears only while focus is on the tabs
                    // (colState 1).
                    if(this.colState == 1) {
                        Achievements.drawImage2(g, this.arrowImage3, 21 - this.arrowImage3.getWidth() / 2, 46 + 38 * this.cursorSection + 12 - this.arrowImage3.getHeight() / 2);
                    }
                }

                // Tab labels come from one strip of 13-pixel-wide icons, indexed by tab number.
                Achievements.drawImageRegion(g, this.tabIcons, 15, 46 + i * 38, 0 + i * 13, 0, 13, 25);
            }

            // Scroll bar for grid.length rows, two visible, positioned by scrollRow.
            this.drawFrame(g, 146, 41, 15, 73, this.grid.length, 2, this.scrollRow);
            // colState 3 opens the badge popup next to the cursor cell; tab 0 offers four entries
            // and tab 1 one entry, each only when its upgrade flag is set.
            if(this.colState == 3) {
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
            Achievements.drawImageRegion(g, this.animImage, 148, 21, 0 + this.animFrame2 * this.animImage.getWidth() / 4, 0, this.animImage.getWidth() / 4, this.animImage.getHeight());
            // While goldChanged is set the frame advances once per paint: 0, 1, 2, 3, then the
            // next paint resets to 0 and clears the flag, so the animation plays once per change.
            if(this.player.goldChanged) {
                if(this.animFrame2 + 1 < 4) {
                    ++this.animFrame2;
                } else {
                    this.animFrame2 = 0;
                    this.player.goldChanged = false;
                }
            }

            // currencyIcon is read as ten equal digit glyphs, one tenth of its width each.
            Achievements.drawNumber(g, this.currencyIcon, this.player.getGoldTotal(), 146, 23, this.currencyIcon.getWidth() / 10, this.currencyIcon.getHeight(), 0, false, 2);
        } else {
            // Detail view: full-screen frame, header with the item icon, a count drawn with a
            // fifteen-glyph digit strip, a progress bar, the info panel and the bottom bar.
            this.drawRoundedFrame(g, 0, 0, 176, 208, true, 16314584);
            this.drawRoundedFrame(g, 0, 0, 176, 50, true, 16314584);
            Achievements.drawImage2(g, this.cellBackground, 25 - this.cellBackground.getWidth() / 2, 25 - this.cellBackground.getHeight() / 2);
            this.hud.drawItemIcon(g, this.cardSlots[this.cursorPos[1] * 3 + this.cursorPos[0]], 25, 25, false, false, false);
            Achievements.drawImage2(g, this.headerImage, 50, 19);
            Achievements.drawImage2(g, this.roleArmLv, 115, 14);
            Achievements.drawNumber(g, this.digitImage, this.player.getItemCount(this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]]), 148, 19, this.digitImage.getWidth() / 15, this.digitImage.getHeight(), 0, false, 1);
            this.drawRoundedFrame(g, 0, 48, 176, 10, true, 16314584);
            Achievements.fillRect(g, 3, 51, 168, 3, 4473924);
            // Bar width scales level over cost onto 168 pixels; level 50 of cost 200 gives 168 *
            // 50 / 200 = 42 pixels over the dark background bar.
            Achievements.fillRect(g, 3, 51, 168 * this.player.getItemLevel(this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]]) / this.player.getItemCost(this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]]), 3, 16711850);
            this.drawRoundedFrame(g, 0, 56, 176, 70, true, 16314584);
            this.hud.drawInfoPanel(g, this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]], 4, 60, 160, 54);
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
            if(this.player.getItemCount(this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]]) < 10) {
                Achievements.drawImageRegion(g, this.iconSheet, 55, 184, 0, 26, 37, 13);
                // The value drops by 9 per stack step plus one: stack 0 gives 91, stack 2 gives
                // 73.
                this.drawSkillImage(g, 100 - 9 * (this.hud.getStack(this.cardSlots[(this.cursorPos[1] << 2) + this.cursorPos[0]]) + 1), 106, 187);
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
        Achievements.drawImage2(g, this.arrowImage3, x + 23 - this.arrowImage3.getWidth() / 2, y + 10 + 6 - this.arrowImage3.getHeight() / 2 + selected * 15);

        for(int index = 0; index < badges.length; ++index) {
            Achievements.drawImageRegion(g, this.badgeImage, x + 23 - this.badgeImage.getWidth() / 2, y + 10 + index * 15, 0, 0 + badges[index] * 13, 25, 13);
        }

    }

    /**
     * Draws the element header, a 3-row by 2-column element grid scrolled by attackType, the
     * preview of the selected world item and a scroll bar. Grid cells cover element indexes
     * attackType * 2 through attackType * 2 + 5.
     */
    private void paintElementSelect(Graphics g) {
        this.drawBorderedPanel(g, 26, 22, 125, 21, 255, 16435833);
        // A negative armorType hides the header element.
        if(this.armorType >= 0) {
            Achievements.drawImageRegion(g, this.elementSheet, 64, 25, this.armorType * 49, 0, 49, 14);
        }

        this.drawBorderedPanel(g, 6, 46, 163, 62, 127, 3286043);

        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 2; ++col) {
                // Cell index is row * 2 + col plus two per scroll row; with attackType 1, row 0
                // column 1 is index 3. The outline shows only while colState is 1.
                if((row << 1) + col + (this.attackType << 1) == this.gridCursor && this.colState == 1) {
                    int left = 22 + (col << 6) - 2;
                    int top = 53 + row * 17 - 2;
                    Achievements.drawLine(g, left, top, left + 54, top, '\uff00');
                    Achievements.drawLine(g, left, top + 18, left + 54, top + 18, '\uff00');
                    Achievements.drawLine(g, left, top, left, top + 18, '\uff00');
                    Achievements.drawLine(g, left + 54, top, left + 54, top + 18, '\uff00');
                }

                // Unlocked elements use the upper 14-pixel row of elementSheet, locked ones the
                // lower row, both at x = index * 49 (index 3 starts at 147).
                if(this.painter.isUnlocked((row << 1) + col + (this.attackType << 1))) {
                    Achievements.drawImageRegion(g, this.elementSheet, 23 + (col << 6), 53 + row * 17, ((row << 1) + col + (this.attackType << 1)) * 49, 0, 49, 14);
                } else {
                    Achievements.drawImageRegion(g, this.elementSheet, 23 + (col << 6), 53 + row * 17, ((row << 1) + col + (this.attackType << 1)) * 49, 14, 49, 14);
                }
            }
        }

        this.drawBorderedPanel(g, 6, 112, 163, 89, 127, 3286043);
        Achievements achievements = this.painter;
        Graphics target = g;
        Achievements alias = achievements;
        // Draws the item at the world's selectedSlot, then advances the world tick, so each call
        // of this painter moves that tick forward once.
        achievements.items[_Project.instance.canvas.game.selectedSlot].draw(target);
        _Project.instance.canvas.game.tick.advance();
        // Scroll bar for six rows with three visible, positioned by attackType.
        this.drawFrame(g, 149, 51, 15, 52, 6, 3, this.attackType);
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
    public static void drawSelectionBox(Graphics g, int id, int x, int y, int width, int height, int style) {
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
    private void handleKey3(int code) {
        switch(code) {
            case -7:
                // Resources are released before switching mode so the next mode starts without
                // this screen's images held.
                this.releaseResources((byte) 33);
                this.player.setMode(this.mapId);
                return;
            case -6:
            case -5:
            case 103:
                switch(this.menuIndex) {
                    case 0:
                        this.releaseResources((byte) 33);
                        this.player.setMode(this.mapId);
                        return;
                    case 1:
                        // Entry 1 leaves directly only when stageId is 127 or 126; on every other
                        // stage it shows message 1 instead.
                        if(GameWorld.stageId != 127 && GameWorld.stageId != 126) {
                            this.showMessage((byte) 1, true, true);
                        } else {
                            this.releaseResources((byte) 33);
                            this.player.setMode(this.mapId);
                        }
                        break;
                    case 2:
                        // Entry 2 does nothing on stage 126; elsewhere it releases resources and
                        // opens the battle screen with argument 127.
                        if(GameWorld.stageId != 126) {
                            this.releaseResources((byte) 33);
                            this.battle.openScreen((byte) 127);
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
                        // Entries 5 and 6 show their message and set subMode 31.
                        this.player.subMode = 31;
                        break;
                    case 6:
                        this.showMessage((byte) 3, true, true);
                        this.player.subMode = 31;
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
}
