/*
 * Paints a five-tab character screen into an off-screen 176x208 buffer and then copies that buffer
 * onto the device Graphics at (115, 15). drawScreen first lays the background and an outer frame
 * on the target. It then clears the buffer, draws the tabs and the body frame, and branches on
 * count to fill the body with player stats, a skill grid with a selection cursor, two panels drawn
 * by other methods, or a text board. Numbers come from the GameWorld in player, and skill state
 * comes from skillLevels and skillTable, indexed by cursorX and cursorY. Painting also steps
 * cameraMode, cameraZoom and animFrame2, so every call advances those small animations.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Static, so every instance shares it. On the stats tab, values 0, 1 and 2 each pick one
     * 25-pixel-wide region of exitImage, and any other value draws no region there.
     */
    public static byte mode;
    public GameWorld player;
    public Quest board;
    public Cutscene overlay;
    public Achievements painter;
    public ItemMenu hud;
    /**
     * Indexed [cursorX][cursorY]. Only the entry under the cursor is painted, and only while
     * colState is nonzero on the skill tab.
     */
    private TextBox[][] cells;
    public ParticleSystem bossLayerB;
    public ParticleSystem bottomLayer;
    public boolean active;
    private Image slotFrame;
    public boolean needsRedraw2 = true;
    public static int bannerTimer;
    public static int bannerOffset;
    public int frameCount;
    /**
     * Frame index 0 to 3 into the four-frame strip in animImage. It advances one step per
     * skill-tab paint while player.goldChanged is set.
     */
    public int animFrame2 = 0;
    public Image questTips;
    public byte[] data;
    public byte buyType;
    public byte dirY;
    public boolean flip;
    /**
     * Six rows. The first holds a single true entry, and each of the other five holds five entries
     * that default to false.
     */
    public boolean[][] unlocked = {{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
    public Image arrowImage;
    /**
     * Selected tab, 0 to 4. It decides which tab is drawn raised and which body the switch in
     * drawScreen paints.
     */
    public int count;
    /**
     * Zero means no skill is selected. The arrow over the active tab shows only at zero, and the
     * skill cursor, glow, text box and detail view show only when it is nonzero.
     */
    public byte colState;
    private Image frameImage;
    private Image jmSkillText;
    private Image tabSelected;
    private Image tabNormal;
    private Image dialogTopImage;
    private Image dialogBottomImage;
    private Image cursorFrame;
    private Image gaugeImage;
    private Image gaugeFillImage;
    /**
     * Every panel is composed here first and copied to the screen at the end of drawScreen, so its
     * 176x208 size bounds all buffer coordinates used below.
     */
    private Image backBuffer = Image.createImage(176, 208);
    private Image background;
    private Image animImage;
    public Image currencyIcon;
    public Image digitImage;
    private Image creditsImage;
    private Image exitImage;
    /**
     * Loaded once, when the screen object is constructed, so it exists before the first paint.
     */
    private Image heroHead2 = Resources.loadImage("hero_head");
    /**
     * Column index shared by skillLevels, skillTable, barFrames and cells. The skill-tab drawing
     * uses it directly as an array index.
     */
    private byte cursorX;
    /**
     * Row index into the same arrays. Rows above 2 are drawn in a second block of columns to the
     * right, placed with cursorY % 3.
     */
    private byte cursorY;
    /**
     * barFrames[x][y][2] picks which 13-pixel-wide column of dialogBottomImage is drawn under the
     * grid for the selected skill.
     */
    private int[][][] barFrames;
    /**
     * Per skill: [0] is compared with getPlayerState() and [2] with getGoldTotal(). [1] is a
     * prerequisite row in the same column, or -1 for none. [3] is the highest level, used in the
     * glow, color and "current/max" text.
     */
    private int[][][] skillTable;
    /**
     * skillLevels[x][y][0] holds the current level of a skill. Zero picks the gaugeFillImage tile
     * instead of gaugeImage and changes the glow and text colors.
     */
    public byte[][][] skillLevels;
    /**
     * Toggles between 0 and 1. It selects the source x (0 or 32) of the 32x32 cursor frame in
     * cursorFrame.
     */
    private byte cameraMode;
    /**
     * Counts skill-tab paints from 0 to 2. On reaching 3 it resets and flips cameraMode, so the
     * cursor frame changes every third paint.
     */
    private byte cameraZoom;
    /**
     * When set while a skill is selected, a full-buffer detail panel for that skill is drawn over
     * the grid.
     */
    public boolean isNight;
    /**
     * When set on the skill tab, a centered message box is drawn over the panel, whatever colState
     * is.
     */
    private boolean needsRedraw;
    /**
     * Values 0 to 4 each choose a message text. Any other value leaves the text empty, and a box
     * only 20 pixels wide is still drawn.
     */
    private byte bossPhase;
    /**
     * Painted in the tall middle section of the detail panel.
     */
    private TextBox bossEffect;
    private Image arrowImage3;

    /**
     * Writes to g twice: the background and outer frame first, the finished buffer last, so the
     * buffer covers the inside of that frame. The frame at (111, 11), 185x217, around the buffer
     * at (115, 15), 176x208, leaves a border of 4 pixels on the top and left and 5 on the right
     * and bottom.
     */
    private void drawScreen(final Graphics g) {
        Achievements.drawImage2(g, background, 0, 0);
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
            if (count != tab) {
                Achievements.drawImage2(buffer, tabNormal, 1 + tab * 35, 1);
                Achievements.drawImageRegion(buffer, dialogTopImage, 7 + tab * 35, 5, tab * 25, 13, 25, 13);
            }
        }
        drawRoundedFrame(buffer, 1, 15, 176, 192, true, 0xF8F0D8);
        for (int tab = 0; tab < 5; tab++) {
            if (count == tab) {
                Achievements.drawImage2(buffer, tabSelected, 1 + tab * 35, 1);
                if (colState == 0) {
                    // Centers the arrow on a point 14 pixels right of the label start, at y 14.
                    // For tab 2 that point is x 7 + 70 + 14 = 91.
                    Achievements.drawImage2(buffer, arrowImage3, 7 + tab * 35 + 12 + 2 - arrowImage3.getWidth() / 2, 14 - arrowImage3.getHeight() / 2);
                }
                Achievements.drawImageRegion(buffer, dialogTopImage, 7 + tab * 35, 5, tab * 25, 0, 25, 13);
            }
        }
        switch (count) {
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
                Achievements.drawImage2(gfx4, gs.heroHead2, 9, 81 - gs.heroHead2.getHeight());
                // digitImage is treated as a strip of 15 equal glyphs, so a glyph is width / 15
                // wide. A 150-pixel strip gives 10-pixel glyphs.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getPlayerState(), 132, 24, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 1);
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getHp(), 131, 35, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                // Glyph index 10 of the strip is drawn between the two numbers of this pair. With
                // 10-pixel glyphs its source x is 100.
                Achievements.drawImageRegion(gfx4, gs.digitImage, 132, 35, gs.digitImage.getWidth() / (3 * 5) * 10, 0, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight());
                // The right-hand number is the sum of two getters, drawn from x 140 after the
                // separator glyph at 132.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getMaxHp() + gs.player.getAttackBonus(), 140, 35, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 0);
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getGold(), 131, 46, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                Achievements.drawImageRegion(gfx4, gs.digitImage, 132, 46, gs.digitImage.getWidth() / (3 * 5) * 10, 0, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight());
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getMaxGold() + gs.player.getDefense(), 140, 46, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 0);
                // Shows one number, the sum of getXp() and totalExpNeeded().
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getXp() + gs.player.totalExpNeeded(), 132, 57, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 1);
                // currencyIcon is treated as a strip of 10 glyphs, not 15, so its glyph width is
                // width / 10.
                Achievements.drawNumber(gfx4, gs.currencyIcon, gs.player.getGoldTotal(), 132, 68, gs.currencyIcon.getWidth() / (2 * 5), gs.currencyIcon.getHeight(), 0, false, 1);
                // Five stat rows, 14 pixels apart from y 100. Each prints a value. Only when the
                // paired getter is nonzero does it also draw an icon frame at the same spot and a
                // skill image one glyph plus one pixel to the right.
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getLevelBonus(), 80, 100, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.player.getAttack() != 0) {
                    gs.drawIconFrame(gfx4, gs.player.getAttack(), 80, 100);
                    gs.drawSkillImage(gfx4, gs.player.getAttack(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 100);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getDefenseStat(), 80, 114, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.player.getSpeed() != 0) {
                    gs.drawIconFrame(gfx4, gs.player.getSpeed(), 80, 114);
                    gs.drawSkillImage(gfx4, gs.player.getSpeed(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 114);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getLuck(), 80, 128, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.player.getCritChance() != 0) {
                    gs.drawIconFrame(gfx4, gs.player.getCritChance(), 80, 128);
                    gs.drawSkillImage(gfx4, gs.player.getCritChance(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 128);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getDodge(), 80, 142, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.player.getHitRate() != 0) {
                    gs.drawIconFrame(gfx4, gs.player.getHitRate(), 80, 142);
                    gs.drawSkillImage(gfx4, gs.player.getHitRate(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 142);
                }
                Achievements.drawNumber(gfx4, gs.digitImage, gs.player.getEvade(), 80, 156, gs.digitImage.getWidth() / (3 * 5), gs.digitImage.getHeight(), 0, false, 2);
                if (gs.player.getEvadeBonus() != 0) {
                    gs.drawIconFrame(gfx4, gs.player.getEvadeBonus(), 80, 156);
                    gs.drawSkillImage(gfx4, gs.player.getEvadeBonus(), 80 + gs.digitImage.getWidth() / (3 * 5) + 1, 156);
                }
                // The left 49x14 region of exitImage is always drawn. The 25x14 region under it at
                // y 135 is taken from source x 49, 74 or 99, depending on mode.
                Achievements.drawImageRegion(gfx4, gs.exitImage, 111, 110, 0, 0, 49, 14);
                switch (mode) {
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
                Achievements.drawImage2(gfx, screen.jmSkillText, 105, 133);
                Achievements.drawNumber(gfx, screen.digitImage, screen.player.getMana(), 162, 136, screen.digitImage.getWidth() / (3 * 5), screen.digitImage.getHeight(), 0, false, 2);
                drawBorderedPanel(gfx, 25, 157, 142, 40, 0x7F, 0);
                Achievements.drawImage2(gfx, screen.frameImage, 8, 155);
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
                        Achievements.drawImage2(gfx, screen.slotFrame, slotX, slotY + 45);
                    }
                }
                // Everything in this block indexes skillLevels, skillTable, barFrames and cells
                // with cursorX and cursorY as they stand, so the cursor must already point at an
                // existing skill.
                if (screen.colState != 0) {
                    Achievements.drawImageRegion(gfx, screen.dialogBottomImage, 12, 133 + 31, screen.barFrames[screen.cursorX][screen.cursorY][2] * 13, 0, 13, 11 * 2 + 3);
                    // The 32x32 cursor frame is centered on a 20-pixel slot, hence +12 - 16. For
                    // cursor (1, 1): x = 15 + 24 + 12 - 16 = 35 and y = 45 + 26 + 12 - 16 = 67.
                    // Rows above 2 use the same % 3 folding as the grid.
                    if (screen.cursorY <= 2) {
                        Achievements.drawImageRegion(gfx, screen.cursorFrame, 15 + 24 * screen.cursorX + 12 - 16, 45 + 26 * screen.cursorY + 12 - 16, 0 + (4 * 8 * screen.cameraMode), 0, 32, 32);
                    } else {
                        Achievements.drawImageRegion(gfx, screen.cursorFrame, 15 + 24 * (3 + screen.cursorX % 3) + 12 - 16, 45 + 26 * (screen.cursorY % 3) + 12 - 16, 0 + (4 * 8 * screen.cameraMode), 0, 32, 32);
                    }
                    // outline color of the selected skill depends on its level and requirements
                    if (screen.player.getMana() > 0) {
                        if (screen.skillLevels[screen.cursorX][screen.cursorY][0] == 0) {
                            if (screen.player.getPlayerState() >= screen.skillTable[screen.cursorX][screen.cursorY][0] && screen.player.getGoldTotal() >= screen.skillTable[screen.cursorX][screen.cursorY][2]) {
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
                    // Counts paints for the cursor blink. After three paints cameraMode flips,
                    // moving the cursorFrame source x between 0 and 32.
                    screen.cameraZoom++;
                    if (screen.cameraZoom > 2) {
                        if (screen.cameraMode == 0) {
                            screen.cameraMode = 1;
                        } else {
                            screen.cameraMode = 0;
                        }
                        screen.cameraZoom = 0;
                    }
                    screen.cells[screen.cursorX][screen.cursorY].paint(gfx);
                    // animImage holds four equal frames side by side, and animFrame2 picks the
                    // source x. A 64-pixel strip gives 16-pixel frames, and frame 2 starts at 32.
                    Achievements.drawImageRegion(gfx, screen.animImage, 25 + 123, 21, 0 + (screen.animFrame2 * screen.animImage.getWidth() / 4), 0, screen.animImage.getWidth() / 4, screen.animImage.getHeight());
                    // Plays the four frames once per gold change: 0, 1, 2, 3. On the next paint 3
                    // + 1 is not below 4, so the index resets to 0 and goldChanged is cleared,
                    // which stops the animation until the flag is set again.
                    if (screen.player.goldChanged) {
                        if (screen.animFrame2 + 1 < 4) {
                            screen.animFrame2++;
                        } else {
                            screen.animFrame2 = 0;
                            screen.player.goldChanged = false;
                        }
                    }
                    Achievements.drawNumber(gfx, screen.currencyIcon, screen.player.getGoldTotal(), 123 + 23, 23, screen.currencyIcon.getWidth() / (2 * 5), screen.currencyIcon.getHeight(), 0, false, 2);
                    // The detail view draws across the whole buffer through a second Graphics on
                    // backBuffer, covering the grid painted above.
                    if (screen.isNight) {
                        Graphics g2 = gfx;
                        GameScreen gs = screen;
                        Graphics bufferGc = screen.backBuffer.getGraphics();
                        bufferGc.setFont(GameView.font);
                        gs.drawRoundedFrame(bufferGc, 0, 0, 176, 34, true, 0xF8F0D8);
                        // Draws the selected skill's icon from gaugeImage at (20 * cursorX, 20 *
                        // cursorY), the same tile grid the slots use.
                        Achievements.drawImageRegion(bufferGc, gs.gaugeImage, 7, 7, 0 + (20 * gs.cursorX), 0 + (20 * gs.cursorY), 20, 20);
                        Achievements.drawImage2(bufferGc, gs.slotFrame, 5, 5);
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
                        gs.bossEffect.paint(bufferGc);
                        gs.drawRoundedFrame(bufferGc, 0, 182, 176, 26, true, 0xF8F0D8);
                        // Two 14x15 regions of one image, the left half at x 4 and the right half
                        // at x 158, both bottom-aligned 5 pixels above the buffer's lower edge.
                        Achievements.drawImageRegion(bufferGc, gs.arrowImage, 4, 208 - gs.arrowImage.getHeight() - 5, 0, 0, 14, 15);
                        Achievements.drawImageRegion(bufferGc, gs.arrowImage, 158, 208 - gs.arrowImage.getHeight() - 5, 14, 0, 14, 15);
                        Achievements.drawImage2(g2, gs.backBuffer, 0, 0);
                    }
                }
                // This message box is drawn after the grid and any detail view, so it sits on top
                // of both.
                if (screen.needsRedraw) {
                    String boundaryText = "";
                    switch (screen.bossPhase) {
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
                GameScreen self = this;
                // Text-board tab: a bordered panel, then board draws its own text inside it.
                drawBorderedPanel(gfx, 10, 25, 153, 174, 0x7F, 0x32241B);
                self.board.paintText(gfx);
            }
            break;
        }
        // The final copy of the buffer onto g. The same offset (115, 15) places it inside the
        // outer frame drawn at the start.
        Achievements.drawImage2(g, backBuffer, 35 + 80, 5 + 10);
    }
}
