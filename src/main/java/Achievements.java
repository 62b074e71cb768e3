/*
 * Keeps twelve unlockable titles, each with a name and a text panel, and tests each title's
 * condition against the game's counters before unlocking it. It also provides static drawing
 * helpers for lines, rectangles, plain and outlined text, digit strips and image regions.
 * tryUnlock runs the check for one title and calls unlock, which marks the title, shows a message,
 * saves, and then rechecks the title that needs all the others. The image helpers share
 * getTransform to turn a small flag code into a DirectGraphics transform.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Achievements {
	/**
	 * Indexed by title number 0 to 11, in step with names and descriptions, and set only through
	 * unlock.
	 */
	public boolean[] achieved;
	public String[] names;
	public TextBox[] descriptions;
	private GameWorld game;
	/**
	 * Index of the most recently unlocked title, set before the unlock message is shown.
	 */
	public byte unlockedIndex;
	
	public Achievements(GameWorld game) {
		this.achieved = new boolean[12];
		this.names = new String[] { "Tiềm Long", "Thánh Nhân", "Cao Nhân", "Đệ Nhất", "Thi Nhân", "Độc Thiên", "Đơn Minh", "Nhất Chỉ", "Tông Sư", "Hiệp Khách", "Sơ học" , "Nhân Hoàn"};
		this.game = game;
		descriptions = new TextBox[12];
		String[] texts;
		texts = new String[12];
		
		for (int j = 0; j < descriptions.length; j++) {	
			switch (j) 
			{

				case 0:	
					texts[j] = "Phương thức đạt được : " + "\n" + "Hoàn thành nhiệm vụ dạy học “Huyền Thoại” " + "\n" + "Thuộc tính ：" + " \n" + "Tăng 30 sinh mệnh, tăng 20 chân khí, tăng 3% nhảy damage, tăng 5% kinh nghiệm đạt được ";
					break;
				case 1:	
					texts[j] = "Phương thức đạt được：" + " \n" + "sử dụng đạo cụ vượt quá 200 lần" + " \n" + "thuộc tính：" + " \n" + "Tăng 50% hiệu quả đạo cụ ";
					break;
				case 2:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Thu thập các đạo cụ và vật báu" + "\n" + "Thuộc tính：" + " \n" + "Tăng 100% kinh nghiệm đạt được ";
					break;
				case 3:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Tiêu diệt 1000 tên địch" + " \n" + "Thuộc tính：" + " \n" + "Tăng 50% lực tấn công ";
					break;
				case 4:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Số lần tấn công liên tiếp đơn lần vượt qua 1000 lần" + " \n" + "Thuộc tính：" + " \n" + "tấn công liên tiếp vượt quá 300 thời gian kẻ địch sẽ trực tiếp bị chết ";
					break;
				case 5:	
					texts[j] = "Phương thức đạt được：" + " \n" + "trong trận chiến với Boss 1 lần tấn công liên tiếp 1 đòn trí mạng" + " \n" + "Thuộc tính：" + " \n" + "Tăng 100% tốc độ hồi phục chân khí ";
					break;
				case 6:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Nhân vật đạt cấp 50" + "\n" + "Thuộc tính：" + " \n" + "Nâng 100% tỉ lệ rơi vật báu ";
					break;
				case 7:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Có 100 vạn tiền mặt" + "\n" + "Thuộc tính：" + " \n" + "Tăng 5 điểm phòng ngự，tăng 100% tốc độ hồi phục sinh mệnh ";
					break;
				case 8:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Vật báu đã đầy " + " \n" + "Thuộc tính：" + " \n" + "Tăng 50% hiệu quả vật báu ";
					break;
				case 9:	
					texts[j] = "Phương thức đạt được：" + " \n" + "Thông qua hai loại khó khăn và phổ thông" + " \n" + "Thuộc tính：" + " \n" + "Tăng 100% tỉ lệ rơi tiền ";
					break;
				case 10:	
					texts[j] = "Phương thức đạt được：" + " \n" + "10 tệ phí tích lũy" + " \n" + "Thuộc tính：" + " \n" + "Tăng 1000 sinh mệnh，tăng 600 chân khí，tăng 100 lực tấn công，tăng 15 lực phòng ngự，tăng 30% tỉ lệ nhảy damage ";

					break;
				case 11:	
					texts[j] = "Phương thức đạt được：" + " \n" + "đạt được tất cả các danh hiệu" + " \n" + "Thuộc tính：" + " \n" + "5000 sinh mệnh, 3000 chân khí，500 tấn công，75 phòng ngự，100% tỉ lệ nhảy damage ";
					break;

			}
		
			// Every panel gets the same numeric arguments, so all twelve descriptions share one
			// layout and differ only in text.
			descriptions[j] = new TextBox((byte)9, texts[j], 10, 116, 138, 76, false);	
		}
	}

	/**
	 * Does nothing when the title is already unlocked. Titles 1 to 11 each test their own counter,
	 * and any other value matches no case.
	 */
	public final void tryUnlock(byte title) {
		if (!isUnlocked(title)) {
			switch (title) {
				case 1:	
					if (game.itemsUsed >= 200)	{
						unlock(title);					
					}
				break;
				case 2:	
					boolean allOwned=true;
					// Checks item indices from 0 up to but not including itemCounts.length -
					// slotActive.length - 1. With 10 counts and 3 slots that is indices 0 to 5,
					// and each of them needs a nonzero count.
					for(int i=0;i<_Project.instance.canvas.game.itemMenu.itemCounts.length-_Project.instance.canvas.game.itemMenu.slotActive.length-1;i++){
						 if(_Project.instance.canvas.game.itemMenu.getItemCount((byte)i)==0){
							allOwned=false;
						}
						

					}	

					// Every active-slot flag must also be true for the title to unlock.
					for(int j=0;j<_Project.instance.canvas.game.itemMenu.slotActive.length;j++){
						
						if(_Project.instance.canvas.game.itemMenu.slotActive[j]==false){
							
							allOwned=false;
						}
					}
							
					if (allOwned)			
					{
						unlock(title);					
					}
				break;
				case 3:	
					if (this.game.killCount >= 1000)
					{
						unlock(title);					
					}
				break;
				case 4:	
					if (GameScreen.comboCount >= 1000)
					{
						unlock(title);					
					}
				break;
				case 5:	
					// Only boss stages 15, 20, 25 and 30 count. If the first monster still has
					// health, isBossStage is cleared, so later calls skip this check until the
					// flag is set again.
					if (game.isBossStage)	{
						switch (GameWorld.stageId) {
							case 15:
							case 20:
							case 25:
							case 30:
								
								if (this.game.monsters[0].health == 0) {
									unlock(title);
								} else {
									game.isBossStage = false;
								}	
								break;
							
							default:
								break;
						}
					}
				break;
				case 6:	
					if (game.getLevel() >= 50) {
						unlock(title);					
					}
				break;
				case 7:
					if (game.getGoldTotal() >= 1000000) {
						unlock(title);					
					}
				break;
				case 8:	
					boolean allFull=true;
					// Unlocks only when every skill level is at least 10.
					for(int i=0;i<_Project.instance.canvas.game.itemMenu.skillLevels.length;i++){
						 if(_Project.instance.canvas.game.itemMenu.skillLevels[i]<10){
							allFull=false;
								
						 }
						
					}
					if(allFull) {
						unlock(title);
					}				
				break;
				case 9:	
					if(GameScreen.difficulty==2){
					unlock(title);
					}
				break;
				case 10:	
					if (game.playTime >= 216000) {
						unlock(title);					
					}
				break;
				case 11:	
					boolean isFull = true;
                    // Stops at achieved.length - 1, so indices 0 to 10 are checked and title 11
                    // itself is left out.
                    for (int n = 0; n < this.achieved.length - 1; ++n)
                    {
                        if (!this.isUnlocked(n))
                        {
                            isFull = false;
                        }
                    }
                    if (isFull)
                    {
                        this.unlock(title);
                    }
				break;
		
			}
		
		}
	}
	
	
	/**
	 * Does not check whether the title was already set, so callers go through tryUnlock to avoid a
	 * repeated message and save.
	 */
	public final void unlock(int i) {
		unlockedIndex = (byte)i;
		achieved[i] = true;	
		_Project.instance.canvas.game.showMessage((byte)6, true, false);
		this.game.saveAll();	
		// Rechecks title 11 after every unlock. When 11 itself is unlocked, this call returns at
		// once because isUnlocked(11) is now true, which ends the recursion.
		this.tryUnlock((byte)11);
	
	}
	
	
	public final boolean isUnlocked(int i) {
		if(achieved[i]) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEnabled(int title) {
		if(_Project.instance.canvas.game.activeTitle == title) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Leaves every field null, so only the static helpers work with an instance made this way.
	 */
	public Achievements() {}

	/**
	 * Codes 1 to 3 map to the 270, 180 and 90 rotations. 8192 is the DirectGraphics horizontal
	 * flip, and codes 5 to 7 add that flip to the same rotations, for example 8192 + 270 = 8462.
	 * Any other code gives 0, which means no transform.
	 */
	public static int getTransform(int i) {
		int ret = 0;
		switch (i) {
			case 1:
				ret = 270;
				break;
			case 2:
				ret = 180;
				break;
			case 3:
				ret = 90;
				break;
			case 4:
				ret = 8192;
				break;
			case 5:
				ret = 8462;
				break;
			case 6:
				ret = 8372;
				break;
			case 7:
				ret = 8282;
				break;
		}
		return ret;
	}
	
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int c) {
		g.setColor(c);
        g.drawLine(x1, y1, x2, y2);
	}
	public static void fillRect(Graphics g, int x, int y, int w, int h, int c) {
        g.setColor(c);
		g.fillRect(x, y, w, h);
	}
	
	public static void drawText(Graphics g, String text, int x, int y, int c, int a) {
		g.setColor(c);
		g.drawString(text, x, y, a);
	}
	
	
	/**
	 * The four one-pixel offsets in outcolor are drawn first, so the centred copy in color covers
	 * them and only the edge shows.
	 */
	public static void drawOutlinedText(Graphics g, String str, int x, int y, int color, int outcolor, int a) {
        g.setColor(outcolor);
		g.drawString(str, x + 1, y, a);
		g.drawString(str, x - 1, y, a);
		g.drawString(str, x, y + 1, a);
		g.drawString(str, x, y - 1, a);
        g.setColor(color);
		g.drawString(str, x, y, a);
	}
	
	public static void drawImage(Graphics g, Image image, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, 0);
		}
	}

	public static void drawImageTransformed(Graphics g, Image image, int dX, int dY, byte flags) {
		if (image != null) {
			DirectGraphics dgG = DirectUtils.getDirectGraphics(g);
			dgG.drawImage(image, dX, dY, 0, getTransform(flags));
		}

	}	
	
	/**
	 * Clips to the destination rectangle and draws the whole image shifted by the source offset,
	 * so only the sW by sH region starting at sX, sY appears at dX, dY. The caller's clip is
	 * restored afterwards, and nothing is drawn for a null image or an empty size.
	 */
	public static void drawImageRegion(Graphics g, Image image, int dX, int dY, int sX, int sY, int sW, int sH) {
		if (image != null && sW > 0 && sH > 0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			g.setClip(dX, dY, sW, sH);
			g.drawImage(image, dX - sX, dY - sY, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	
	/**
	 * Works like drawImageRegion but draws through DirectGraphics with the transform from
	 * getTransform. The clip still covers sW by sH at dX, dY.
	 */
	public static void drawImageRegionTransformed(Graphics g, Image image, int dX, int dY, int sX, int sY, int sW, int sH, byte flags) {
		if (image != null && sW > 0 && sH > 0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			DirectGraphics dgG = DirectUtils.getDirectGraphics(g);

			g.setClip(dX, dY, sW, sH);
			dgG.drawImage(image, dX - sX, dY - sY, 0, getTransform(flags));
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			
		}
	}


	public static void drawNumber(Graphics g, Image img_numbers, int value, int x, int y, int w, int h, int space, boolean spaceNegative, int anchor) {
		// The sign is dropped, so negative values print as their magnitude.
		value = Math.abs(value);
		String digits = Integer.toString(value);

		// Anchor 0 keeps x as the left edge, 1 centres and 2 right-aligns. For 345 with w = 8 and
		// anchor 1, x moves left by 24 >> 1 = 12.
		if (anchor != 0) {
			if(anchor == 1) {
				x -= (digits.length() * w) >> 1;
			} else if(anchor == 2) {
				x -= digits.length() * w;
			}
		}

		// each digit is a w-wide cell in the number strip image
		for(int i = 0; i < digits.length(); x += w) {
			// Subtracting 48, the character code of '0', gives the digit's cell, so '4' reads from
			// source x 4 * w.
			drawImageRegion(g, img_numbers, x, y, (digits.charAt(i++) - 48) * w, 0, w, h);
		}
	}


	
}
