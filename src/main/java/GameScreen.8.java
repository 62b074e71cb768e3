/*
 * Draws the in-game screen layers and runs the short-lived UI state behind them. showMessage fills
 * a wrapped dialog and switches the shared GameWorld into mode 127, and drawMessageBox then grows
 * that box over several frames before showing its text. drawEffects animates the floating numbers
 * held in player.events and the chest/flash counter, and closes out pendingScore once flashFrame
 * runs below zero. drawHud paints the bars, counters and timed item icons from GameWorld getters.
 * Most state is shared with other classes through public and static fields: pendingScore,
 * flashFrame, flashTimer, frameCount, tier and the GameWorld flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static byte mode;
    public GameWorld player;
    public Quest board;
    public GuideOverlay effects2;
    public Cutscene overlay;
    public Achievements painter;
    public ItemMenu hud;

    public boolean active;
    /**
     * Frame countdown for a saved notice; resetTimer is the only code here that writes it, and it
     * sets it to 10.
     */
    private int savedNoticeTicks;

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
    private int animStep;

    private String[] messages;
    private TextBox cursor;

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
     * Score collected so far in the current round; drawEffects feeds it to the quest board and
     * records, then zeroes it.
     */
    public static int pendingScore;
    public static int lastScore;
    public static int flashFrame;
    public static int flashTimer;

    public int frameCount;
    private Image axeImage;
    private Image barIconsImage;
    private Image daggerImage;

    private void resetTimer() {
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
                // Reads painter.unlockedIndex, so this type needs an achievement index set before
                // the call.
                lines = TextWrapper.wrapText((new StringBuffer("Đạt danh hiệu“")).append(painter.names[painter.unlockedIndex]).append("“").toString(), 166);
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
        player.setMode((byte) 127);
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
        for (int i = 0; i < ((Object[]) null).length; i++) {
            ((Object[]) null)[i] = null;
        }
        messages = null;
    }

    private void drawMenu(Graphics g) {
        Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);

        for (int i = 0; i < ((Object[]) null).length; i++) {
            Achievements.drawText(g, null, GameView.designWidth / 2, 30 + GameView.fontHeight * i, 15856442, 17);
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
                // progressD is shown divided by 600. With 6000 stored, the line reads 10.
                String part1 = (new StringBuffer("Thời gian trò chơi :")).append(player.progressD / 600).append(" ").toString();
                String part2 = (new StringBuffer(String.valueOf(part1))).append("\nSố lần tấn công liên tiếp lớn nhất:").append(player.progressA).append(" ").toString();
                String part3 = (new StringBuffer(String.valueOf(part2))).append("\nTổng số kẻ địch đã bị tiêu diệt:").append(player.progressB).append(" ").toString();
                String part4 = (new StringBuffer(String.valueOf(part3))).append("\nTổng số đạo cụ đã dùng:").append(player.progressC).append(" ").toString();
                content = (new StringBuffer(String.valueOf(part4))).append("\nĐiểm hiện tại:").append(player.progressA).append(" ").toString();
                break;
            case 6:
                content = GameUtil.substringBetween(content, "[other]", "!!", 0);
                break;
        }
        // The text goes into a 145x170 box at (6,6), and stage 11 is then loaded to show it.
        cursor = new TextBox((byte) 7, content, 6, 6, 145, 170, false);
        loadStage((byte) 11);
    }

    private void drawEntities(Graphics g) {
        // Bullets with animType 38 are skipped here. Effects are painted after all bullets, so
        // they appear on top.
        for (int i = 0; i < player.bullets.length; i++) {
            if (player.bullets[i].isVisible() && player.bullets[i].animType != 38) {
                player.bullets[i].paint(g);
            }
        }
        for (int i = 0; i < player.effects.length; i++) {
            if (player.effects[i].isVisible()) {
                player.effects[i].paint(g);
            }
        }
    }

    public final void initLayout() {
        completeFlashCount = 15;
        completeX = player.player.posX;
        // Places the point one font line plus 5 pixels above the top of the player's sprite; for
        // example posY 200, spriteHeight 40 and fontHeight 14 give 141.
        completeY = player.player.posY - player.player.spriteHeight - 5 - GameView.fontHeight;
    }

    private void drawEffects(Graphics g) {
        // event row: [0] frames left, [1] number shown, [2] x, [3] y, [4] kind
        for (int j = 0; j < player.events.length; j++) {
            if (player.events[j][0] <= 0) {
                continue;
            }
            // Kinds 0 and 1 move a number only while frames left is 1 to 5. The y step shrinks
            // from 8 to 0, so the number rises and slows: starting at y 100 with 5 frames, it is
            // drawn at 100, 92, 86, 82 and 80.
            switch (player.events[j][4]) {
                case 0:
                    switch (player.events[j][0]) {
                        case 1:
                            Achievements.drawNumber(g, doorOpenImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 16, 15, 0, false, 1);
                            player.events[j][0]--;
                            break;
                        case 2:
                            Achievements.drawNumber(g, doorOpenImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 16, 15, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 2;
                            break;
                        case 3:
                            Achievements.drawNumber(g, doorOpenImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 16, 15, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 4;
                            break;
                        case 4:
                            Achievements.drawNumber(g, doorOpenImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 16, 15, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 6;
                            break;
                        case 5:
                            Achievements.drawNumber(g, doorOpenImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 16, 15, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 8;
                            break;
                    }
                    break;
                case 1:
                    switch (player.events[j][0]) {
                        case 1:
                            // Centres the critical backdrop on the event point before drawing the
                            // 20x20 burst digits over it.
                            Achievements.drawImage2(g, effectCriticalBack, GameWorld.toScreenX(player.events[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(player.events[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 20, 20, 0, false, 1);
                            player.events[j][0]--;
                            break;
                        case 2:
                            Achievements.drawImage2(g, effectCriticalBack, GameWorld.toScreenX(player.events[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(player.events[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 20, 20, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 2;
                            break;
                        case 3:
                            Achievements.drawImage2(g, effectCriticalBack, GameWorld.toScreenX(player.events[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(player.events[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 20, 20, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 4;
                            break;
                        case 4:
                            Achievements.drawImage2(g, effectCriticalBack, GameWorld.toScreenX(player.events[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(player.events[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 20, 20, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 6;
                            break;
                        case 5:
                            Achievements.drawImage2(g, effectCriticalBack, GameWorld.toScreenX(player.events[j][2]) - effectCriticalBack.getWidth() / 2, GameWorld.toScreenY(player.events[j][3]) - effectCriticalBack.getHeight() / 2);
                            Achievements.drawNumber(g, burstImage, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), 20, 20, 0, false, 1);
                            player.events[j][0]--;
                            player.events[j][3] -= 8;
                            break;
                    }
                    break;
                case 2:
                    // Frames 7 and up are a silent delay. Below that the number is drawn every
                    // frame and rises 2 pixels per frame until the counter hits 0.
                    if (player.events[j][0] >= 7) {
                        player.events[j][0]--;
                        break;
                    }

                    // The glyph width is a tenth of currencyIcon's width, so the strip holds ten
                    // digit cells. The 9x10 prefix cell at source x 117 of digitImage sits left by
                    // half the width of the digits plus two cells.
                    Achievements.drawImageRegion(g, digitImage, GameWorld.toScreenX(player.events[j][2]) - (String.valueOf(player.events[j][1]).length() + 2) * (currencyIcon.getWidth() / 10) / 2, GameWorld.toScreenY(player.events[j][3]), 117, 0, 9, 10);
                    Achievements.drawNumber(g, currencyIcon, player.events[j][1], GameWorld.toScreenX(player.events[j][2]), GameWorld.toScreenY(player.events[j][3]), currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 1);
                    player.events[j][0]--;
                    player.events[j][3] -= 2;
                    break;
            }
        }
        // Only a flashTimer of exactly 2 gives -4. Every other value, including 3 and above,
        // leaves the counter at x offset 0.
        int offset = 0;
        if (flashTimer <= 0) {
            offset = 0;
        } else if (flashTimer < 2) {
            offset = 0;
        } else if (flashTimer < 3) {
            offset = -4;
        }
        // With no chests, everything below is skipped, including the pendingScore handling. This
        // means a round is only closed out while at least one chest is counted.
        if (GameWorld.getChestCount() <= 0) {
            return;
        }
        // frameCount is a countdown for a full-screen overlay drawn at the origin; other code sets
        // it.
        if (frameCount > 0) {
            Achievements.drawImage2(g, effectCritical, 0, 0);
            frameCount--;
        }

        // flashFrame values 15, 16 and 17 pick the 32x32 cells at source x 64, 32 and 0 of
        // flashImage. Other values draw no flash cell.
        switch (flashFrame) {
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

        Achievements.drawNumber(g, chestImage, GameWorld.getChestCount(), offset + 205, 90 + bannerImage3.getHeight() / 2 - 10, 20, 20, 0, false, 2);
        Achievements.drawImage2(g, bannerImage3, offset + 205, 90);

        // Both countdowns pause while the player can buy or has the special sprite, which also
        // delays the pendingScore handling below.
        if (!player.canBuy() && !player.hasSpecialSprite()) {
            flashTimer--;
            flashFrame--;
        }

        // flashFrame is not reset here, so on later frames this block runs again with pendingScore
        // 0 until other code raises flashFrame.
        if (flashFrame < 0) {
            // A score of 15 or more spawns five criticals worth (score/10)^2/4 each in integer
            // maths; for example 37 gives 3*3/4 = 2. Stage 126 gets no criticals.
            if (pendingScore >= 15) {
                for (int i = 0; i < 5; i++) {
                    if (GameWorld.stageId != 126) {
                        // flags[3] makes the explanatory message of type 5 show only the first
                        // time this reward fires.
                        if (!player.flags[3]) {
                            showMessage((byte) 5, true, true);
                            player.flags[3] = true;
                        }
                        player.spawnCritical(pendingScore / 10 * (pendingScore / 10) / 4, -15 + GameUtil.nextRandom(30), -15 + GameUtil.nextRandom(30), GameWorld.map.getX() + 218, GameWorld.map.getY() + 100);
                    }
                }
            }
            board.checkCollect(pendingScore);
            // progressA keeps the highest score reached, so it never decreases here.
            if (pendingScore > player.progressA) {
                player.progressA = pendingScore;
            }
            painter.tryUnlock((byte) 4);
            painter.tryUnlock((byte) 5);
            lastScore = pendingScore;
            // lastScore keeps the finished value after pendingScore is cleared for the next round.
            pendingScore = 0;
        }
    }

    /**
     * Current cell (0-3) of the four-cell animImage strip drawn beside the gold total.
     */
    public int animFrame2 = 0;
    public Image arrowImage;
    private Image animImage;
    public Image currencyIcon;
    public Image digitImage;
    /**
     * Picks the row of the daggerImage marker in drawHud: 0-2 top, 3-5 lower, and other values
     * draw none.
     */
    public byte tier;

    private void drawHud(Graphics g, int offset, int max) {
        Achievements.drawImage2(g, axeImage, 0, 0);
        Achievements.drawImageRegion(g, barIconsImage, 288, 7, 50, 0, 5, 7);
        // The 5x7 cell at source x 50 is the separator between the current value, right-aligned at
        // 287, and the maximum, drawn from 294.
        Achievements.drawNumber(g, barIconsImage, player.getHp(), 287, 7, 5, 7, 0, false, 2);
        Achievements.drawNumber(g, barIconsImage, player.getMaxHp() + player.getAttackBonus(), 294, 7, 5, 7, 0, false, 0);
        if (player.player.health > 0) {
            // The bar is 180 pixels at full value. For example hp 50 against maxHp 100 plus attack
            // bonus 0 gives 90. This bar is skipped once health is 0, unlike the second bar.
            fillRectAlpha(g, 81, 8, 180 * player.getHp() / (player.getMaxHp() + player.getAttackBonus()), 5, 125, 16711680);
        }
        Achievements.drawImageRegion(g, barIconsImage, 288, 17, 50, 0, 5, 7);
        Achievements.drawNumber(g, barIconsImage, player.getGold(), 287, 17, 5, 7, 0, false, 2);
        Achievements.drawNumber(g, barIconsImage, player.getMaxGold() + player.getDefense(), 294, 17, 5, 7, 0, false, 0);
        // The second bar uses the same 180-pixel scale, with getMaxGold plus getDefense as its
        // full value.
        fillRectAlpha(g, 81, 18, 180 * player.getGold() / (player.getMaxGold() + player.getDefense()), 5, 125, 255);
        if (tier >= 0) {
            switch (tier) {
                case 0:
                case 1:
                case 2:
                    Achievements.drawImage2(g, daggerImage, 62, 5);
                    break;
                case 3:
                case 4:
                case 5:
                    Achievements.drawImage2(g, daggerImage, 62, 15);
                    break;
            }
        }
        // digitImage is split into 15 cells here, while drawEffects uses it for a single prefix
        // cell.
        Achievements.drawNumber(g, digitImage, player.getPlayerState(), 80, 36 - digitImage.getHeight() / 2, digitImage.getWidth() / 15, digitImage.getHeight(), 0, false, 1);
        // The XP needed grows as state times 100; for example state 3 with 150 XP fills
        // 220*150/300 = 110 pixels.
        fillRectAlpha(g, 97, 31, 220 * player.getXp() / (player.getPlayerState() * 100), 3, 125, 16711935);
        Achievements.drawImageRegion(g, animImage, 296, 45, 0 + animFrame2 * animImage.getWidth() / 4, 0, animImage.getWidth() / 4, animImage.getHeight());
        // Each call advances one cell; each wrap to cell 0 counts one cycle in goldTimer. After
        // three cycles (12 calls) the flag and counter are cleared, so the animation stops until
        // goldChanged is set again.
        if (player.goldChanged) {
            if (animFrame2 + 1 < 4) {
                animFrame2++;
            } else {
                animFrame2 = 0;
                if (player.goldTimer + 1 < 3) {
                    player.goldTimer++;
                } else {
                    player.goldChanged = false;
                    player.goldTimer = 0;
                }
            }
        }
        Achievements.drawNumber(g, currencyIcon, player.getGoldTotal(), 292, 47, currencyIcon.getWidth() / 10, currencyIcon.getHeight(), 0, false, 2);

        // Only item ids 6 to 10 with running timers get icons. i2 counts drawn icons only, so they
        // stack up from y 270 in 36-pixel steps with no gaps.
        for (int i = 0, i2 = 0; i < 5; i++) {
            if (hud.hasTimer((byte) (i + 6))) {
                hud.drawItemIcon(g, (byte) (i + 6), 18, 270 - i2 * 36, false, true, false);
                i2++;
            }
        }
    }

}
