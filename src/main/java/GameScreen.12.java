/*
 * Builds the text and numbers for a skill upgrade screen in which a cursor, cursorX and cursorY,
 * picks one skill. The skill's current level is kept in skillLevels and its tuning numbers in
 * skillTable. describeSkill reads values from the GameWorld in player to write the lines for the
 * current or the next level. getUpgradeValue and getUpgradeCost work out numbers from the two
 * tables for the same cell. The drawing helpers cut regions out of digitImage, or pass numbers to
 * Achievements with an image chosen by the sign of the value. Every method that reads the
 * selection indexes by cursorX then cursorY, so both must point at an existing cell before any of
 * them is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Sprite sheet that drawIconFrame cuts 9 by 10 regions from, at source x 117 or 126.
     */
    public Image digitImage;

    public Achievements painter;

    public GuideOverlay effects2;

    public GameWorld player;

    public Cutscene overlay;

    /**
     * Static, so a single value is shared by every GameScreen instance.
     */
    public static byte mode;

    /**
     * Indexed as [cursorX][cursorY][0] for the selected skill's current level, which
     * getUpgradeValue and getUpgradeCost compare against skillTable's max level.
     */
    public byte[][][] skillLevels;

    // Per skill: [0] base value, [2] base cost, [3] max level, [4] increment per level
    private int[][][] skillTable;

    /**
     * Used by drawSkillImage for negative numbers only.
     */
    private Image elseNumberRed;

    /**
     * Used for non-negative numbers, and its width divided by ten also sets the cell width for the
     * negative case.
     */
    private Image aboutImage;

    /**
     * Column of the selected skill; describeSkill knows columns 0, 1 and 2 and returns null for
     * any other.
     */
    private byte cursorX;

    /**
     * Row of the selected skill within its column; the rows describeSkill handles run from 0 up to
     * 4 or 5 depending on the column.
     */
    private byte cursorY;

    public boolean active;

    /**
     * Only the sign of frame matters here: a frame of 0 or more draws the region at source x 117,
     * and a negative one draws the region at 126. Both are drawn at horizontal position 80 and the
     * given y.
     */
    private void drawIconFrame(Graphics g, int frame, int x, int y)
    {
        if (frame >= 0)
        {
            Achievements.drawImageRegion(g, digitImage, 80, y, 117, 0, 9, 10);
        }
        else
        {
            Achievements.drawImageRegion(g, digitImage, 80, y, 126, 0, 9, 10);
        }
    }

    /**
     * A value of 0 or more is drawn with aboutImage and a negative one with elseNumberRed. The
     * cell width always comes from aboutImage, so the two strips must share the same cell width or
     * negative numbers will be cut wrongly.
     */
    private void drawSkillImage(Graphics g, int index, int x, int y)
    {
        if (index >= 0)
        {
            Achievements.drawNumber(g, this.aboutImage, index, x, y, this.aboutImage.getWidth() / 10, this.aboutImage.getHeight(), 0, false, 0);
        }
        else
        {
            Achievements.drawNumber(g, this.elseNumberRed, index, x, y, this.aboutImage.getWidth() / 10, this.elseNumberRed.getHeight(), 0, false, 0);
        }
    }

    // Description lines of the selected skill; level 0 describes the current level, 1 the next one
    private String[] describeSkill(int level)
    {
        // Stays null when no case matches: an unknown column or row, or a level other than 0 or 1
        // in the rows that depend on level.
        String description[] = null ;
        switch (cursorX)
        {
            case 0:
                switch (cursorY)
                {
                    case 0:
                        // Rows 0 and 2 only unlock a skill, so they ignore level and return the
                        // same text for the current and the next level.
                        description = new String[1] ;

                        description[0] = "Có thể sử dụng kỹ năng: Tiềm Long" ;
                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + player.getSellCost(0) + "%" ;
                                // The current-level cost comes from getBaseCost; the next-level
                                // line below adds a flat 15.
                                description[1] = "Khí lực tiêu hao：" + player.getBaseCost() ;
                                break ;

                            case 1:
                                description = new String[2] ;

                                description[0] = "Lực tấn công：" + player.getSellCost(1) + "%" ;

                                // The preview cost is the current cost plus 15; for example, a
                                // base cost of 30 shows 45.
                                description[1] = "Khí lực tiêu hao：" + (player.getBaseCost() + 15) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng “Xuất Vân”, lực tấn công Tiềm Long 33%" ;
                        description[1] = "Khí lực tiêu hao: tiêu hao 3 lần khí lực Tiềm Long" ;
                        break ;

                    case 3:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                // Rows 3 to 5 pass level straight through to the player getter, so
                                // the 0 or 1 choice is made by GameWorld and not here.
                                description[0] = "Lực tấn công gia tăng：" + player.getScore(0) ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = "Lực tấn công gia tăng：" + player.getScore(1) ;
                                break ;
                        }
                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                description[0] = "Tỉ lệ nhảy damage tăng：" + player.getPowerBonus(0) ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = "Tỉ lệ nhảy damage tăng：" + player.getPowerBonus(1) ;
                                break ;
                        }
                        break ;

                    case 5:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;

                                // No spaces are added around the number, so the text runs straight
                                // into the value.
                                description[0] = new StringBuffer("Mỗi").append(player.getDamageLoss(0)).append("lần gia tăng lực tấn công liên tiếp là 1 điểm").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;

                                description[0] = new StringBuffer("Mỗi").append(player.getDamageLoss(1)).append("lần gia tăng lực tấn công liên tiếp là 1 điểm").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;         
                
            case 1:
                switch (cursorY)
                {
                    case 0:
                        description = new String[1] ;

                        description[0] = "Có thể sử dụng kỹ năng: “Truy Phong”" ;
                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + player.getBuyCost(0) + "%" ;
                                // Column 1 draws its cost from getRefillCost, and the next-level
                                // line below adds only 5, not the 15 used by columns 0 and 2.
                                description[1] = "Khí lực tiêu hao：" + player.getRefillCost() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + player.getBuyCost(1) + "%" ;
                                description[1] = "Khí lực tiêu hao：" + (player.getRefillCost() + 5) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng : Lưu Pháp" ;
                        description[1] = "Lực tấn công cùng Truy Phong, tiêu hao 2 lần khí lực Truy Phong" ;
                        break ;

                    case 3:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                // The percentage shown is twice getLevel((byte) 12); for example,
                                // a value of 3 gives 6%, and the next-level line below adds 1
                                // before doubling, which gives 8%.
                                description[0] = new StringBuffer("Tăng tát cả các kinh nghiệm đạt được").append(getLevel((byte) 12) << 1).append("%").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng tát cả các kinh nghiệm đạt được").append((getLevel((byte) 12) + 1) << 1).append("%").toString() ;
                                break ;
                        }
                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng số lượng tiền đạt được").append(player.getHealRate(0)).append("%").toString() ;
                                break ;

                            case 1:
                                description = new String[1] ;
                                description[0] = new StringBuffer("Tăng số lượng tiền đạt được").append(player.getHealRate(1)).append("%").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;

            case 2:
                switch (cursorY)
                {
                    case 0:
                        description = new String[1] ;

                        // The line ends at the colon with no skill name after it.
                        description[0] = "Có thể sử dụng kỹ năng :" ;

                        break ;

                    case 1:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + player.getRentCost(0) + "%" ;
                                description[1] = "Khí lực tiêu hao：" + player.getSkillCost() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = "Lực tấn công：" + player.getRentCost(1) + "%" ;
                                // Same +15 cost preview as column 0, but based on getSkillCost.
                                description[1] = "Khí lực tiêu hao：" + (player.getSkillCost() + 15) ;
                                break ;
                        }
                        break ;

                    case 2:
                        description = new String[2] ;
                        description[0] = "Có thể sử dụng kỹ năng : Lực tấn công 100%" ;
                        description[1] = "Khí lực tiêu hao : Khí lực Uyển Long tiêu hao 3 lần " ;

                        break ;

                    case 3:
                        // A fixed single line that is the same at every level.
                        description = new String[1] ;

                        description[0] = "Tiếp tục nhận 3 lần tự động phản công" ;

                        break ;

                    case 4:
                        switch (level)
                        {
                            case 0:
                                // Four lines, one for each stat, each asking the player getter for
                                // the same level index.
                                description = new String[4] ;
                                description[0] = new StringBuffer("Tăng giá trị sinh mệnh：").append(player.getDuration(0)).toString() ;
                                description[1] = new StringBuffer("Tăng giá trị chân khí：").append(player.getRange(0)).toString() ;
                                description[2] = new StringBuffer("Tăng lực tấn công：").append(player.getCritBonus(0)).toString() ;
                                description[3] = new StringBuffer("Tăng lực phòng ngự：").append(player.getFocus(0)).toString() ;
                                break ;

                            case 1:
                                description = new String[4] ;
                                description[0] = new StringBuffer("Tăng giá trị sinh mệnh：").append(player.getDuration(1)).toString() ;
                                description[1] = new StringBuffer("Tăng giá trị chân khí：").append(player.getRange(1)).toString() ;
                                description[2] = new StringBuffer("Tăng lực tấn công：").append(player.getCritBonus(1)).toString() ;
                                description[3] = new StringBuffer("Tăng lực phòng ngự：").append(player.getFocus(1)).toString() ;
                                break ;
                        }
                        break ;

                    case 5:
                        switch (level)
                        {
                            case 0:
                                description = new String[2] ;
                                // Two lines for each level, one from getMagicPower and one from
                                // getMagicResist, each with a per-second suffix.
                                description[0] = new StringBuffer("Tăng thời gian hồi sinh:").append(player.getMagicPower(0)).append("/giây").toString() ;
                                description[1] = new StringBuffer("Tăng thời gian hồi phục chân khí:").append(player.getMagicResist(0)).append("/giây").toString() ;
                                break ;

                            case 1:
                                description = new String[2] ;
                                description[0] = new StringBuffer("Tăng thời gian hồi sinh:").append(player.getMagicPower(1)).append("/giây").toString() ;
                                description[1] = new StringBuffer("Tăng thời gian hồi phục chân khí:").append(player.getMagicResist(1)).append("/giây").toString() ;
                                break ;
                        }
                        break ;
                }
                break  ;
        }
        return description ;
    }    

    /**
     * Returns the value for the selected skill at its current level: base plus level times
     * increment, read from slots 0 and 4 of skillTable. For example, a base of 10, an increment of
     * 5 and level 2 give 20. Once the level has reached the max in slot 3, it returns 0.
     */
    private int getUpgradeValue()
    {
        // The check uses strict less-than, so a skill at its max level counts as fully upgraded
        // and gives 0 rather than a value past the end.
        if (skillLevels[cursorX][cursorY][0] < skillTable[cursorX][cursorY][3])
        {
            return skillTable[cursorX][cursorY][0]
                    + skillLevels[cursorX][cursorY][0] * skillTable[cursorX][cursorY][4];
        }
        return 0;
    }

    /**
     * Returns the price of the next upgrade of the selected skill, or 0 once the level has reached
     * the max in slot 3. The price rises in a straight line with level: a base cost of 100 (slot
     * 2) costs 100 at level 0, 200 at level 1 and 300 at level 2.
     */
    private int getUpgradeCost()
    {
        if (skillLevels[cursorX][cursorY][0] < skillTable[cursorX][cursorY][3])
        {
            if (skillLevels[cursorX][cursorY][0] == 0)
            {
                return skillTable[cursorX][cursorY][2];
            }
            else
            {
                // The multiplier is the level after the upgrade, so the price is the base cost
                // times the level being bought.
                return skillTable[cursorX][cursorY][2] * (skillLevels[cursorX][cursorY][0] + 1);
            }
        }
        return 0;
    }

    /**
     * Returns a new two-element array holding a and b in that order.
     */
    private static int[] makeIntPair(int a, int b)
    {
        int[] arr = new int[2];

        arr[0] = a;
        arr[1] = b;

        return arr;
    }

    /**
     * Returns a new three-element array holding a, b and c in that order.
     */
    private static int[] makeIntTriple(int a, int b, int c)
    {
        int[] arr = new int[3];

        arr[0] = a;
        arr[1] = b;
        arr[2] = c;

        return arr;
    }

    /**
     * Has five slots, the same width as a skillTable entry, which is read at slots 0 (base value),
     * 2 (base cost), 3 (max level) and 4 (increment).
     */
    private static int[] makeIntQuintuple(int a, int b, int c, int d, int e)
    {
        int[] arr = new int[5];

        arr[0] = a;
        arr[1] = b;
        arr[2] = c;
        arr[3] = d;
        arr[4] = e;

        return arr;
    }
}
