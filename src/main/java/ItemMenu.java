/*
 * Keeps a 26-entry item table (icons, names, descriptions and levels loaded in the constructor,
 * plus counts), per-slot skill level, xp and active flags for item indices 17-24, and countdown
 * timers for indices 6-10. wrapInfo and drawInfoPanel wrap one item's name and description and
 * draw a page of it, which scrollInfo advances. spawnItem fills a fixed pool of world drops, and
 * drawDrops draws them each frame and tests them against the player's box. Pickups go to the owner
 * and to addFloatText, whose labels drawFloatTexts counts down. useItemAction consumes one count
 * and applies its effect through the owner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item inventory and management menu.
 */
public final class ItemMenu
{
	// 0-5 recovery, 6-10 time, 11-16 enhanced, 17-24 equipment, 25 quest
	private Image[] itemIcons = new Image[26];

	/**
	 * item_lv level indicator icon
	 */
	private Image levelIcon;

	/**
	 * inventory count per item
	 */
	public int[] itemCounts = new int[26];

	/**
	 * item names
	 */
	public String[] itemNames = new String[26];

	/**
	 * item descriptions
	 */
	private String[] itemDescriptions = new String[26];

	/**
	 * scratch buffer for the parsed level field
	 */
	private String levelText;

	/**
	 * level value of each item
	 */
	private int[] itemLevels = new int[26];

	/**
	 * level of each equipment skill (8 slots)
	 */
	public int[] skillLevels = new int[8];

	/**
	 * xp of each equipment skill
	 */
	private int[] skillXp = new int[8];

	/**
	 * active state for each equipment slot
	 */
	public boolean[] slotActive = new boolean[8];

	/**
	 * timed item timers (5 items)
	 */
	public int[] timers = new int[5];

	/**
	 * pre-wrapped description text
	 */
	private String[] wrappedLines;

	/**
	 * game world reference
	 */
	private GameWorld owner;

	/**
	 * recovery item info text
	 */
	private String infoRecovery;

	/**
	 * time item info text
	 */
	private String infoTime;

	/**
	 * enhanced item info text
	 */
	private String infoEnhanced;

	/**
	 * equipment info text
	 */
	private String infoEquipment;


	/**
	 * first particle layer
	 */
	private ParticleSystem floatLayerA;

	/**
	 * second particle layer
	 */
	private ParticleSystem floatLayerB;

	/**
	 * width of the two-character margin string
	 */
	private static int doubleCharWidth;

	public int infoX = 13;

	public int infoY = 126;

	/**
	 * text left offset
	 */
	private int textX;

	/**
	 * text top offset
	 */
	private int textY;

	/**
	 * lines visible per page
	 */
	private int linesPerPage;

	/**
	 * scroll offset
	 */
	private int scrollOffset;

	/**
	 * floating text notifications (max 10)
	 */
	private byte[] floatLife = new byte[10];
	/**
	 * These arrays run parallel to floatLife by slot and hold the label's item index and world
	 * position. A slot is free whenever its floatLife is 0.
	 */
	private byte[] floatType = new byte[10];
	private int[] floatX = new int[10];
	private int[] floatY = new int[10];

	/**
	 * item drop objects (max 20)
	 */
	private boolean[] dropActive = new boolean[20];
	/**
	 * These arrays run parallel to dropActive and hold the item index and world centre of each
	 * drop. Only slots whose dropActive is true are drawn or tested for pickup.
	 */
	private byte[] dropType = new byte[20];
	private int[] dropX = new int[20];
	private int[] dropY = new int[20];

	/**
	 * Cycles 0..8 in drawDrops and picks the vertical bob offset of every drop.
	 */
	private int tickPhase;

	static
	{
		// Measured once when the class loads, so GameView.font must already be set by the time
		// ItemMenu is first used.
		doubleCharWidth = GameView.font.stringWidth("\u00A1\u00A1");
	}

	public ItemMenu(GameWorld owner)
	{
		// init particle effects
		floatLayerA = new ParticleSystem((byte) 9, false);
		// Both layers get bounds reaching 50 px past the design screen on every side, and a single
		// zone that covers the screen itself. Layer B differs only in the values passed to its
		// calls.
		floatLayerA.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 2);
		floatLayerA.init(100, 15, 1, 1000000, 10, 0, -2, 16777215);
		floatLayerA.initZones(1);
		floatLayerA.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, -1);

		floatLayerB = new ParticleSystem((byte) 9, false);
		floatLayerB.setSize(-50, -50, GameView.designWidth + 100, GameView.designHeight + 100, 1);
		floatLayerB.init(100, 25, 1, 1000000, 10, 0, -4, 16777215);
		floatLayerB.initZones(1);
		floatLayerB.setZone(0, 0, 0, GameView.designWidth, GameView.designHeight, 0, -1);

		levelIcon = GameScreen.loadImage("res_item", "item_lv");

		this.owner = owner;

		// load item icons by category
		for(int i = 0; i < 26; ++i)
		{
			// Icon names are numbered from 1 within each category. For example, i=7 loads
			// item_time_2 and i=25 loads item_quest_1.
			if(i < 6)
			{
				this.itemIcons[i] = GameScreen.loadImage("res_item", "item_recovery_" + (i + 1));
			}
			else if(i >= 6 && i < 11)
			{
				this.itemIcons[i] = GameScreen.loadImage("res_item", "item_time_" + (i + 1 - 6));
			}
			else if(i >= 11 && i < 17)
			{
				this.itemIcons[i] = GameScreen.loadImage("res_item", "item_enhanced_" + (i + 1 - 11));
			}
			else if(i >= 17 && i < 25)
			{
				this.itemIcons[i] = GameScreen.loadImage("res_item", "item_equipment_" + (i + 1 - 17));
			}
			else if(i >= 25 && i < 26)
			{
				this.itemIcons[i] = GameScreen.loadImage("res_item", "item_quest_" + (i + 1 - 25));
			}
		}

		// A failed read is only printed, and construction carries on to the parse loop.
		try
		{
			this.infoRecovery = ResourceReader.readText("/info_item_recovery.ugt");
			this.infoTime = ResourceReader.readText("/info_item_time.ugt");
			this.infoEnhanced = ResourceReader.readText("/info_item_enhanced.ugt");
			this.infoEquipment = ResourceReader.readText("/info_item_equipment.ugt");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// parse item info texts
		for(int i = 0; i < 25; ++i)
		{
			// Only indices 0-24 are parsed, so the quest item 25 keeps a null name and description
			// and level 0. Each category text is searched by the local index, e.g. i=13 looks up
			// "[2]" in the enhanced text. Counts are reset only for 0-16.
			String info = "";
			if(i < 6)
			{
				info = GameUtil.substringBetween(this.infoRecovery, "[" + i + "]", "&", 0);
				this.itemCounts[i] = 0;
			}
			else if(i >= 6 && i < 11)
			{
				info = GameUtil.substringBetween(this.infoTime, "[" + (i - 6) + "]", "&", 0);
				this.itemCounts[i] = 0;
			}
			else if(i >= 11 && i < 17)
			{
				info = GameUtil.substringBetween(this.infoEnhanced, "[" + (i - 11) + "]", "&", 0);
				this.itemCounts[i] = 0;
			}
			else if(i >= 17 && i < 25)
			{
				info = GameUtil.substringBetween(this.infoEquipment, "[" + (i - 17) + "]", "&", 0);
			}

			// Fields are split on '|' in the order name, description, level, and '&' characters
			// are dropped. For example, "Potion|Heals|3" gives the name "Potion", the description
			// "Heals" and level 3. Text after a third '|' is ignored.
			int fieldIndex = 0;
			this.itemNames[i] = "";
			this.itemDescriptions[i] = "";
			this.levelText = "";

			for(int j = 0; j < info.length(); ++j)
			{
				String ch = info.substring(j, j + 1);
				if(!ch.equals("|"))
				{
					if(!info.substring(j, j + 1).equals("&"))
					{
						switch(fieldIndex)
						{
							case 0:
								this.itemNames[i] = this.itemNames[i] + info.substring(j, j + 1);
								break;
							case 1:
								this.itemDescriptions[i] = this.itemDescriptions[i] + info.substring(j, j + 1);
								break;
							case 2:
								this.levelText = this.levelText + info.substring(j, j + 1);
								break;
						}
					}
				}
				else
				{
					++fieldIndex;
				}
			}

			// The level field must hold an integer. An empty or non-numeric field makes
			// Integer.parseInt throw NumberFormatException out of the constructor.
			this.itemLevels[i] = Integer.parseInt(this.levelText);
			this.levelText = null;
		}
	}

	public final int getItemLevel(byte index)
	{
		return this.itemLevels[index];
	}

	public final void setItemCount(int index, int value)
	{
		this.itemCounts[index] = value;
	}

	public final int getItemCount(byte index)
	{
		return this.itemCounts[index];
	}

	/**
	 * +1 level to an equipment skill
	 */
	public final void addSkillLevel(byte slot)
	{
		// Slots take item indices 17-24, mapped to array positions 0-7 by subtracting 17. Level is
		// capped at 10, and at the cap the call does nothing and emits no particles.
		if(this.skillLevels[slot - 17] < 10)
		{
			++this.skillLevels[slot - 17];

			// visual effect
			for(int particleIndex = 0; particleIndex < 42; ++particleIndex)
			{
				// Over 42 passes, layer B gets 42 particles and layer A gets 21 (even passes
				// only). Each lands at x = screen centre − 85 + nextRandom(168) and y = centre −
				// 53 + nextRandom(3).
				if(particleIndex % 2 == 0)
				{
					_Project.instance.canvas.game.bossLayerA
							.emit(GameView.designWidth / 2 - 88 + 3 + GameUtil.nextRandom(168), GameView.designHeight / 2 - 104 + 51 + GameUtil.nextRandom(3), 14483592);
				}

				_Project.instance.canvas.game.bossLayerB.emit(GameView.designWidth / 2 - 88 + 3 + GameUtil.nextRandom(168), GameView.designHeight / 2 - 104 + 51 + GameUtil.nextRandom(3), 14483592);
			}
		}
	}

	/**
	 * Every skill, xp and enabled accessor takes the item index 17-24, not the array position 0-7.
	 */
	public final void setSkillLevel(byte slot, int level)
	{
		this.skillLevels[slot - 17] = level;
	}

	public final int getSkillLevel(byte slot)
	{
		return this.skillLevels[slot - 17];
	}

	public final void setSkillXp(byte slot, int xp)
	{
		this.skillXp[slot - 17] = xp;
	}

	public final int getSkillXp(byte slot)
	{
		return this.skillXp[slot - 17];
	}

	/**
	 * same as setSkillXp
	 */
	public final void setSlotMax(byte slot, int xp)
	{
		this.skillXp[slot - 17] = xp;
	}

	public final void addSkillXp(byte slot, int amount)
	{
		// Adds with no upper bound, and never raises the level.
		this.skillXp[slot - 17] += amount;
	}

	public final void setEnabled(byte slot, boolean active)
	{
		// The flag is stored first, and only slots 23 and 24 then touch the owner. Enabling 23
		// adds getBonusMaxMp() to MP, and disabling it only clamps MP down to getMaxMp(). Slot 24
		// does the same for HP using getAttackBonus(). Other slots change only the flag.
		this.slotActive[slot - 17] = active;
		switch(slot)
		{
			case 23:
				if(active)
				{
					int defense = this.owner.getBonusMaxMp();
					this.owner.addMp(defense);
				}
				else
				{
					if(this.owner.getMp() > this.owner.getMaxMp())
					{
						this.owner.setMp(this.owner.getMaxMp());
					}
					return;
				}
				break;
			case 24:
				if(active)
				{
					int bonus = this.owner.getAttackBonus();
					this.owner.addHp(bonus);
				}
				else
				{
					if(this.owner.getHp() > this.owner.getMaxHp())
					{
						this.owner.setHp(this.owner.getMaxHp());
					}
					return;
				}
		}

	}

	public final boolean isEnabled(byte slot)
	{
		return this.slotActive[slot - 17];
	}

	/**
	 * wrap item description text
	 */
	public final void wrapInfo(byte itemIndex)
	{
		// The margin is the leftover width beyond whole glyph pairs, halved, plus one pair width.
		// For example, with a pair width of 12: (160−24)%12 = 4, halved to 2, plus 12 gives textX
		// = 14. With fontHeight 16, textY = 56%16/2 = 4 and linesPerPage = 3.
		this.textX = (160 - (doubleCharWidth << 1)) % doubleCharWidth / 2 + doubleCharWidth;
		this.textY = 56 % GameView.fontHeight / 2;
		this.linesPerPage = 56 / GameView.fontHeight;

		// Index -1 gives a single empty line. Any other index wraps name, separator and
		// description to 160 minus twice the pair width.
		switch(itemIndex)
		{
			case -1:
				this.wrappedLines = new String[1];
				this.wrappedLines[0] = "";
				break;
			default:
				this.wrappedLines = TextWrapper.wrapText(this.itemNames[itemIndex] + "\uFF1A" + this.itemDescriptions[itemIndex], 160 - (doubleCharWidth << 1));
		}
	}

	/**
	 * decrement all active timers
	 */
	public final void tickTimers()
	{
		// Timers stay frozen while owner.isMenuOpen() is true. Otherwise each call subtracts 1
		// from every positive timer, so none drops below 0.
		for(int i = 0; i < this.timers.length; ++i)
		{
			if(this.timers[i] > 0 && !this.owner.isMenuOpen())
			{
				--this.timers[i];
			}
		}
	}

	/**
	 * timed items use codes 6-10
	 */
	public final void setTimer(byte itemIndex, int duration)
	{
		// Item indices 6-10 map to timers 0-4. Any other index throws
		// ArrayIndexOutOfBoundsException.
		this.timers[itemIndex - 6] = duration;
	}

	public final int getTimer(byte itemIndex)
	{
		return this.timers[itemIndex - 6];
	}

	public final boolean isItemActive(byte itemIndex)
	{
		if(this.getTimer(itemIndex) > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * draw item icon with optional count/level overlay
	 */
	public final void drawItemIcon(Graphics g, byte itemIndex, int centerX, int centerY, boolean showCount, boolean showTimer, boolean showStack)
	{
		// The icon is centred on (centerX, centerY).
		Achievements.drawImage(g, this.itemIcons[itemIndex], centerX - this.itemIcons[itemIndex].getWidth() / 2, centerY - this.itemIcons[itemIndex].getHeight() / 2);
		if(showCount)
		{
			// The digit strip is treated as 15 equal glyphs, so glyph width is the image width /
			// 15. The number is placed at centerX+15 with its top one strip height above
			// centerY+15.
			Achievements.drawNumber(
					g,
					_Project.instance.canvas.game.digitImage,
					this.itemCounts[itemIndex],
					centerX + 15,
					centerY + 15 - _Project.instance.canvas.game.digitImage.getHeight(),
					_Project.instance.canvas.game.digitImage.getWidth() / 15,
					_Project.instance.canvas.game.digitImage.getHeight(),
					0, false, 2);
		}

		// The timer is shown divided by 10, e.g. 200 ticks display as 20. It uses the same
		// position as the count, so only one of the two should be requested.
		if(showTimer)
		{
			Achievements.drawNumber(
					g,
					_Project.instance.canvas.game.digitImage,
					this.getTimer(itemIndex) / 10,
					centerX + 15,
					centerY + 15 - _Project.instance.canvas.game.digitImage.getHeight(),
					_Project.instance.canvas.game.digitImage.getWidth() / 15,
					_Project.instance.canvas.game.digitImage.getHeight(),
					0, false, 2);
		}

		// Reads getSkillLevel(itemIndex), so it is only valid for indices 17-24. The level icon's
		// right edge sits at centerX+1, followed by 7×7 digits at centerX+2.
		if(showStack)
		{
			Achievements.drawImage(g, this.levelIcon, centerX + 1 - this.levelIcon.getWidth(), centerY + 16);
			Achievements.drawNumber(g, _Project.instance.canvas.game.guide.numImage, this.getSkillLevel(itemIndex), centerX + 2, centerY + 16, 7, 7, 0, false, 0);
		}
	}

	/**
	 * draw item description panel with scroll
	 */
	public final void drawInfoPanel(Graphics g, byte itemIndex, int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
		if(itemIndex >= 0)
		{
			// Lines are rebuilt on every call. With escapePressed, wrapInfo's layout is used (160
			// wide, 56-pixel page). Otherwise the layout is 149 wide with a 73-pixel page, e.g.
			// 73/16 = 4 lines at fontHeight 16.
			this.wrappedLines = null;
			if(_Project.instance.canvas.game.escapePressed)
			{
				this.wrapInfo(itemIndex);
			}
			else
			{
				this.textX = (149 - (doubleCharWidth << 1)) % doubleCharWidth / 2 + doubleCharWidth;
				this.textY = 73 % GameView.fontHeight / 2;
				this.linesPerPage = 73 / GameView.fontHeight;
				switch(itemIndex)
				{
					case -1:
						this.wrappedLines = new String[1];
						this.wrappedLines[0] = "";
						break;
					default:
						this.wrappedLines = TextWrapper.wrapText(this.itemNames[itemIndex] + "\uFF1A" + this.itemDescriptions[itemIndex], 149 - (doubleCharWidth << 1));
				}
			}

			// draw visible lines with outline
			for(int lineIdx = 0; lineIdx < this.linesPerPage; ++lineIdx)
			{
				// The page starts at scrollOffset, and positions past the last line are skipped.
				// The clip is widened to the full design screen first, so text can extend past the
				// panel. Four copies offset by one pixel in colour 0 form an outline, and the
				// centred copy is drawn on top.
				if(lineIdx + this.scrollOffset < this.wrappedLines.length)
				{
					g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
					Achievements.drawText(g, this.wrappedLines[lineIdx + this.scrollOffset], x + this.textX - 1, y + this.textY + lineIdx * GameView.fontHeight, 0, 0);
					Achievements.drawText(g, this.wrappedLines[lineIdx + this.scrollOffset], x + this.textX + 1, y + this.textY + lineIdx * GameView.fontHeight, 0, 0);
					Achievements.drawText(g, this.wrappedLines[lineIdx + this.scrollOffset], x + this.textX, y + this.textY + lineIdx * GameView.fontHeight - 1, 0, 0);
					Achievements.drawText(g, this.wrappedLines[lineIdx + this.scrollOffset], x + this.textX, y + this.textY + lineIdx * GameView.fontHeight + 1, 0, 0);
					Achievements.drawText(g, this.wrappedLines[lineIdx + this.scrollOffset], x + this.textX, y + this.textY + lineIdx * GameView.fontHeight, 16777215, 0);
					// Only on the very first line, the name and separator are redrawn over the
					// text in three horizontal bands. Each band is clipped to fontHeight/3 and
					// drawn in its own colour. With fontHeight 16 the bands are 5 px tall at
					// offsets 0, 5 and 10, so the bottom pixel row keeps the plain colour.
					if(lineIdx + this.scrollOffset == 0)
					{
						g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX - 1, y + this.textY + lineIdx * GameView.fontHeight, 0, 0);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX + 1, y + this.textY + lineIdx * GameView.fontHeight, 0, 0);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX, y + this.textY + lineIdx * GameView.fontHeight - 1, 0, 0);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX, y + this.textY + lineIdx * GameView.fontHeight + 1, 0, 0);
						g.setClip(0, y + this.textY + lineIdx * GameView.fontHeight, GameView.designWidth, GameView.fontHeight / 3);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX, y + this.textY + lineIdx * GameView.fontHeight, 16755200, 0);
						g.setClip(0, y + this.textY + lineIdx * GameView.fontHeight + GameView.fontHeight / 3, GameView.designWidth, GameView.fontHeight / 3);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX, y + this.textY + lineIdx * GameView.fontHeight, 11206570, 0);
						g.setClip(0, y + this.textY + lineIdx * GameView.fontHeight + (GameView.fontHeight / 3 << 1), GameView.designWidth, GameView.fontHeight / 3);
						Achievements.drawText(g, this.itemNames[itemIndex] + "\uFF1A", x + this.textX, y + this.textY + lineIdx * GameView.fontHeight, 43775, 0);
					}
				}
			}

			// The scroll button appears only when the text exceeds one page. Its x depends on
			// escapePressed, and both coordinates add the map view offset. advanceFrame runs once
			// per drawn panel.
			if(this.linesPerPage < this.wrappedLines.length)
			{
				if(_Project.instance.canvas.game.escapePressed)
				{
					_Project.instance.canvas.game.guide.drawButton(g, 144 + GameWorld.map.getViewX(), y + height - 13 + GameWorld.map.getViewY());
				}
				else
				{
					_Project.instance.canvas.game.guide.drawButton(g, GameView.designWidth / 2 - 8 + GameWorld.map.getViewX(), y + height - 13 + GameWorld.map.getViewY());
				}

				_Project.instance.canvas.game.guide.advanceFrame();
			}
		}

		// Restores the full-screen clip for the caller, including when itemIndex is negative and
		// nothing was drawn.
		g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
	}

	public final void resetScroll()
	{
		this.scrollOffset = 0;
	}

	public final void scrollInfo(int direction)
	{
		switch(direction)
		{
			// Only direction 109 acts: it advances one page and wraps to 0 after the last one. For
			// example, with 10 lines and 3 per page the offset goes 0→3→6→9→0. It uses
			// wrappedLines from the last wrap or draw.
			case 109:
				if(this.scrollOffset + this.linesPerPage < this.wrappedLines.length)
				{
					this.scrollOffset += this.linesPerPage;
				}
				else
				{
					this.scrollOffset = 0;
				}
		}

	}

	/**
	 * use consumable item
	 */
	public final void useItemAction(byte itemIndex)
	{
		// While the player is in state 6, 9 or 31, nothing is consumed or applied.
		switch(this.owner.player.state)
		{
			case 6:
			case 9:
			case 31:
				break;
			default:
				boolean used = false;
				// A use needs a count of at least 1. It removes one and spawns smoke at the
				// player's position.
				if(this.itemCounts[itemIndex] - 1 >= 0)
				{
					--this.itemCounts[itemIndex];
					this.owner.spawnSmoke(this.owner.player.posX, this.owner.player.posY);
					used = true;
				}

				if(used)
				{
					switch(itemIndex)
					{
						// When achievement 1 is both unlocked and enabled, every recovery amount
						// is 1.5×, e.g. 200→300, 400→600, 150→225.
						case 0:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								this.owner.addHp(300);
							}
							else
							{
								this.owner.addHp(200);
							}
							break;
						case 1:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								this.owner.addHp(600);
							}
							else
							{
								this.owner.addHp(400);
							}
							break;
						case 2:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								// Restores 33% of (maxHp + attack bonus), plus half of that again
								// when boosted. For a total of 1000: 330, or 330 + 165 = 495.
								this.owner.addHp((this.owner.getMaxHp() + this.owner.getAttackBonus()) * 33 / 100 + (this.owner.getMaxHp() + this.owner.getAttackBonus())
										* 33 / 100 / 2);
							}
							else
							{
								this.owner.addHp((this.owner.getMaxHp() + this.owner.getAttackBonus()) * 33 / 100);
							}
							break;
						case 3:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								this.owner.addMp(225);
							}
							else
							{
								this.owner.addMp(150);
							}
							break;
						case 4:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								this.owner.addMp(450);
							}
							else
							{
								this.owner.addMp(300);
							}
							break;
						case 5:
							if(_Project.instance.canvas.game.achievements.isUnlocked(1) && Achievements.isEnabled(1))
							{
								// Restores half of (maxMp + bonus max MP), plus a quarter more
								// when boosted. For a total of 300: 150, or 150 + 75 = 225.
								this.owner.addMp((this.owner.getMaxMp() + this.owner.getBonusMaxMp()) / 2 + (this.owner.getMaxMp() + this.owner.getBonusMaxMp()) / 2 / 2);
							}
							else
							{
								this.owner.addMp((this.owner.getMaxMp() + this.owner.getBonusMaxMp()) / 2);
							}
							break;
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							// Adds 200 ticks on top of any time left, which tickTimers removes one
							// per call.
							this.timers[itemIndex - 6] += 200;
							break;
						// Indices 11-15 give permanent gains. Index 16 and any index from 17 up
						// match no case, yet still consume a count.
						case 11:
							this.owner.addMaxHp(30);
							break;
						case 12:
							this.owner.addMaxMp(15);
							break;
						case 13:
							this.owner.addAttack(5);
							break;
						case 14:
							this.owner.addCritical(1);
							break;
						case 15:
							this.owner.levelUp();
							break;
					}

					// Once the count reaches 0 the item leaves the owner's list. Every successful
					// use counts toward itemsUsed and retries achievement 1.
					if(this.itemCounts[itemIndex] == 0)
					{
						this.owner.removeFromItemList(itemIndex);
					}
					++this.owner.itemsUsed;
					_Project.instance.canvas.game.achievements.tryUnlock((byte) 1);
				}
		}
	}

	/**
	 * add floating item name text
	 */
	private void addFloatText(byte index, int x, int y)
	{
		// Takes the first free slot with a life of 11. When all 10 slots are busy, the label is
		// dropped silently.
		for(int i = 0; i < this.floatLife.length; ++i)
		{
			if(this.floatLife[i] == 0)
			{
				this.floatType[i] = index;
				this.floatLife[i] = 11;
				this.floatX[i] = x;
				this.floatY[i] = y;
				return;
			}
		}

	}

	/**
	 * draw floating item name texts
	 */
	public final void drawFloatTexts(Graphics g)
	{
		for(int i = 0; i < this.floatLife.length; ++i)
		{
			if(this.floatLife[i] > 0)
			{
				// Lives 11 and 10 draw nothing, and lives 9..1 draw for nine calls. The label
				// rises 5 px per call, from 5 px at life 9 to 45 px at life 1, plus half the font
				// height.
				if(this.floatLife[i] < 10)
				{
					byte itemIndex = this.floatType[i];
					int x = GameWorld.toScreenX(this.floatX[i]);
					int y = GameWorld.toScreenY(this.floatY[i]) - (10 - this.floatLife[i]) * 5 - GameView.fontHeight / 2;
					int anchor = Graphics.HCENTER | Graphics.TOP;

					// draw with outline
					Achievements.drawText(g, this.itemNames[itemIndex], x - 1, y, 0, anchor);
					Achievements.drawText(g, this.itemNames[itemIndex], x + 1, y, 0, anchor);
					Achievements.drawText(g, this.itemNames[itemIndex], x, y - 1, 0, anchor);
					Achievements.drawText(g, this.itemNames[itemIndex], x, y + 1, 0, anchor);

					// gradient fill
					g.setClip(0, y, GameView.designWidth, GameView.fontHeight / 3);
					Achievements.drawText(g, this.itemNames[itemIndex], x, y, 16755200, anchor);
					g.setClip(0, y + GameView.fontHeight / 3, GameView.designWidth, GameView.fontHeight / 3);
					Achievements.drawText(g, this.itemNames[itemIndex], x, y, 11206570, anchor);
					g.setClip(0, y + (GameView.fontHeight / 3 << 1), GameView.designWidth, GameView.fontHeight / 3);
					Achievements.drawText(g, this.itemNames[itemIndex], x, y, 43775, anchor);
					g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
				}

				--this.floatLife[i];
			}
		}

	}

	/**
	 * spawn item drop
	 */
	public final void spawnItem(byte itemIndex, int x, int y)
	{
		// Uses the first inactive slot. An equipment drop (17-24) whose slot is already enabled
		// returns before claiming any slot. When all 20 slots are active, the request is ignored.
		for(int i = 0; i < this.dropActive.length; ++i)
		{
			if(!this.dropActive[i])
			{
				switch(itemIndex)
				{
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
						if(this.isEnabled(itemIndex))
						{
							return;
						}
				}

				this.dropActive[i] = true;
				this.dropX[i] = x;
				this.dropY[i] = y;
				this.dropType[i] = itemIndex;
				break;
			}
		}

	}

	/**
	 * draw all item drops with float animation
	 */
	public final void drawDrops(Graphics g)
	{
		// float animation offset based on phase
		int floatOffset = 0;
		// Phases 0..8 give lifts of 0, 2, 4, 6, 8, 6, 4, 2, 0 px, so the lift is 0 on two calls in
		// a row as the phase wraps from 8 to 0.
		switch(this.tickPhase)
		{
			case 0:
			case 8:
				floatOffset = 0;
				break;
			case 1:
			case 7:
				floatOffset = 2;
				break;
			case 2:
			case 6:
				floatOffset = 4;
				break;
			case 3:
			case 5:
				floatOffset = 6;
				break;
			case 4:
				floatOffset = 8;
		}

		// render particles
		this.floatLayerA.render(g);
		this.floatLayerB.render(g);

		for(int i = 0; i < this.dropActive.length; ++i)
		{
			if(this.dropActive[i])
			{
				this.floatLayerA.emitWithLife(
						this.dropX[i] - this.itemIcons[this.dropType[i]].getWidth() / 2 + GameUtil.nextRandom(this.itemIcons[this.dropType[i]].getWidth()),
						this.dropY[i] - this.itemIcons[this.dropType[i]].getHeight() / 2 + GameUtil.nextRandom(this.itemIcons[this.dropType[i]].getHeight()) - floatOffset,
						4);
				this.floatLayerB.emitWithLife(
						this.dropX[i] - this.itemIcons[this.dropType[i]].getWidth() / 2 + GameUtil.nextRandom(this.itemIcons[this.dropType[i]].getWidth()),
						this.dropY[i] - this.itemIcons[this.dropType[i]].getHeight() / 2 + GameUtil.nextRandom(this.itemIcons[this.dropType[i]].getHeight()) - floatOffset,
						4);

				// The icon is placed in screen coordinates, while the drop itself is stored in
				// world coordinates.
				this.drawItemIcon(g, this.dropType[i], GameWorld.toScreenX(this.dropX[i]), GameWorld.toScreenY(this.dropY[i]) - floatOffset, false, false, false);

				// collision check: player picks up
				boolean collected = this.dropX[i] - this.itemIcons[this.dropType[i]].getWidth() / 2 <= this.owner.player.posX + this.owner.player.boxRight
						&& this.dropX[i] + this.itemIcons[this.dropType[i]].getWidth() / 2 >= this.owner.player.posX - this.owner.player.boxLeft
						&& this.dropY[i] + this.itemIcons[this.dropType[i]].getHeight() / 2 >= this.owner.player.posY - this.owner.player.height
						&& this.dropY[i] - this.itemIcons[this.dropType[i]].getHeight() / 2 <= this.owner.player.posY;

				// The test compares the icon box in world coordinates with the player box, which
				// spans posX−boxLeft to posX+boxRight and posY−height to posY. The bob offset is
				// not part of the test.
				if(collected)
				{
					// Types below 17 are applied with category 0 and types 17-24 with category 1,
					// each with a floating label. Type 25 advances the quest and gets no label. In
					// every case the slot is freed.
					if(this.dropType[i] < 17)
					{
						this.owner.applyItemEffect(0, this.dropType[i], 1);
						this.owner.playPickupEffect(this.dropX[i], this.dropY[i] - floatOffset);
						this.addFloatText(this.dropType[i], this.dropX[i], this.dropY[i] - floatOffset);
					}
					else if(this.dropType[i] < 25)
					{
						this.owner.applyItemEffect(1, this.dropType[i], 1);
						this.owner.playPickupEffect(this.dropX[i], this.dropY[i] - floatOffset);
						this.addFloatText(this.dropType[i], this.dropX[i], this.dropY[i] - floatOffset);
					}
					else
					{
						_Project.instance.canvas.game.quest.advanceProgress();
						this.owner.playPickupEffect(this.dropX[i], this.dropY[i] - floatOffset);
					}

					this.dropActive[i] = false;
				}
			}
		}

		// The phase advances once per drawDrops call, so this call also drives the animation,
		// particles and pickups. Calling it twice in a frame doubles all of them.
		++this.tickPhase;
		if(this.tickPhase > 8)
		{
			this.tickPhase = 0;
		}

	}

	public final void dispose()
	{
		this.floatLayerA.clearImage();
		this.floatLayerB.clearImage();
		this.levelIcon = null;
	}
}
