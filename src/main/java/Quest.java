/*
 * Runs a fixed chain of tasks read from "/data_quest.dat". The constructor parses each task into
 * text fields, start and end trigger NPC ids, an objective array and a list of reward triples.
 * Game events (NPC contact, kills, position, combo, progress counters) move the shared state
 * questIndex, accepted, completed and progress. advanceStep pays out the rewards and moves to the
 * next index. Paint methods draw the objective banner, NPC markers, blinking tutorial hints, and
 * the log and reward panels through one off-screen buffer. wrapTitle must run before
 * layoutDescription, because the latter reuses currentLines and wrapMargin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Quest
{
	/**
	 * Index into every per-task array; once it reaches titles.length the chain is exhausted and
	 * hasQuest returns false.
	 */
	public int questIndex;
	public boolean accepted;
	public boolean completed;
	private String titles[];
	private String descriptions[];
	private String prefixes[];
	private String names[];
	private String suffixes[];
	/**
	 * Per task, [0] is the trigger kind and [1] an NPC index; the constructor writes kind 0 for
	 * every start trigger and kind 2 for every end trigger.
	 */
	public byte startTriggers[][];
	public byte endTriggers[][];
	/**
	 * Per task, [0] is the objective type and the remaining bytes are type-specific: type 1/4 hold
	 * stage, actor type and count; 2 holds x, y (or skill indices and a level at acceptance); 3
	 * holds id and target; 5 holds stage and combo; 6 holds stage and count; 7 holds stage.
	 */
	public byte objectives[][];
	/**
	 * Flattened (kind, value, amount) triples; loops act at i where (i + 1) % 3 == 0, reading kind
	 * at i - 2 and value at i - 1.
	 */
	private short rewards[][];
	private GameScreen game;
	private String currentLines[];
	private int currentColors[];
	/**
	 * Half of the width left over when 140 px is filled with full-width spaces, used as the left
	 * and right inset for wrapping.
	 */
	private int wrapMargin;
	/**
	 * Title lines followed by description lines, paged by scrollOffset in steps of linesPerPage.
	 */
	private String allLines[];
	private int allColors[];
	private int marginX;
	private int marginY;
	private int linesPerPage;
	private int panelX;
	private int panelY;
	private int scrollOffset;
	/**
	 * Consecutive paintMarkers calls with the action held during an end-kind-3 step; advanceStep
	 * runs when it reaches 5.
	 */
	private int holdFrames;
	public boolean ready;
	public boolean paused;
	/**
	 * Cycles 0..5 and sets the marker lift to 0, 2 or 4 px.
	 */
	private int animFrame;
	public int progress;
	private boolean logVisible;
	private TextBox logDialog;
	private TextBox rewardDialog;
	/**
	 * A 176x208 panel shared by paintLog and paintReward, redrawn on every call.
	 */
	private Image buffer;
	private boolean rewardVisible;
	/**
	 * Set by a kind-10 reward inside advanceStep and checked by onRewardKey right after that call.
	 */
	private boolean advanceRequested;
	/**
	 * Incremented once per paintHints call on a live quest; paintObjective reads it too, so both
	 * banners blink only while paintHints keeps running.
	 */
	private int tick;
	private static int spaceWidth = GameView.font.stringWidth("　");


	
	/**
	 * Format: "[n]count[/n]", then one "[i]...[/i]" block per task whose fields end with '|'.
	 * Fields 0-4 are text. Field 5 is the start NPC, field 6 the end NPC and field 7 the objective
	 * length L. The next L fields are objective bytes, then a reward count R, then 3R shorts. '&'
	 * characters are dropped in every field.
	 */
	public Quest(GameScreen game)
	{
		questIndex = 0;
		panelX = 18;
		panelY = 34;
		holdFrames = 0;
		accepted = false;
		// Fixed size matching the 176x183 plus 176x25 frames drawn into it.
		buffer = Image.createImage(176, 208);
		this.game = game;
		try
		{
			String text = ResourceReader.readText("/data_quest.dat");
			int taskCount = Integer.parseInt(GameUtil.substringBetween(text, "[n]", "[/n]", 0));
			titles = new String[taskCount];
			descriptions = new String[taskCount];
			prefixes = new String[taskCount];
			names = new String[taskCount];
			suffixes = new String[taskCount];
			for(int i = 0; i < taskCount; i++)
			{
				titles[i] = new String();
				descriptions[i] = new String();
				prefixes[i] = new String();
				names[i] = new String();
				suffixes[i] = new String();
			}

			// Only index 1 of each trigger comes from the file; index 0 is set to a fixed kind
			// during parsing.
			startTriggers = new byte[taskCount][2];
			endTriggers = new byte[taskCount][2];
			objectives = new byte[taskCount][];
			// Every task starts with three reward slots; the parsed reward count replaces them.
			rewards = new short[taskCount][3];
			for(int i = 0; i < taskCount; i++)
			{
				// Cut out the block between "[i]" and "[/i]" for this task.
				String taskText = GameUtil.substringBetween(text, new StringBuffer().append("[").append(i).append("]").toString(), new StringBuffer().append("[/").append(i).append("]").toString(), 0);
				int currentParamIndex = 0;
				int oi = 0;
				int objLen = 0;
				int ri = 0;
				int rLen = 0;
				String numberBuffer = "";
				for(int c = 0; c < taskText.length(); c++)
				{
					// A number is only parsed when its closing '|' arrives, so a final field
					// without '|' is silently ignored.
					if(!taskText.substring(c, c + 1).equals("|"))
					{
						if(!taskText.substring(c, c + 1).equals("&"))
							switch(currentParamIndex)
							{
							case 0:
								titles[i] = new StringBuffer().append(titles[i]).append(taskText.substring(c, c + 1)).toString();
								break;

							case 1:
								descriptions[i] = new StringBuffer().append(descriptions[i]).append(taskText.substring(c, c + 1)).toString();
								break;

							case 2:
								prefixes[i] = new StringBuffer().append(prefixes[i]).append(taskText.substring(c, c + 1)).toString();
								break;

							case 3:
								names[i] = new StringBuffer().append(names[i]).append(taskText.substring(c, c + 1)).toString();
								break;

							case 4:
								suffixes[i] = new StringBuffer().append(suffixes[i]).append(taskText.substring(c, c + 1)).toString();
								break;

							default:
								// Fields from index 5 onward are collected digit by digit and
								// parsed at the next separator.
								numberBuffer = new StringBuffer().append(numberBuffer).append(taskText.substring(c, c + 1)).toString();
								break;
							}
					} else
					{
						switch(currentParamIndex)
						{
						case 5:
							startTriggers[i][0] = 0;
							startTriggers[i][1] = (byte)Integer.parseInt(numberBuffer);
							break;

						case 6:
							endTriggers[i][0] = 2;
							endTriggers[i][1] = (byte)Integer.parseInt(numberBuffer);
							break;

						case 7:
							objLen = Integer.parseInt(numberBuffer);
							objectives[i] = new byte[objLen];
							break;
						}
						// With L = 2, fields 8 and 9 are objective bytes; field 10 (objLen + 8) is
						// the reward count.
						if(currentParamIndex > 7 && currentParamIndex <= objLen + 7)
						{
							objectives[i][oi] = (byte)Integer.parseInt(numberBuffer);
							oi++;
						}
						if(currentParamIndex == objLen + 8)
						{
							rLen = Integer.parseInt(numberBuffer) * 3;
							rewards[i] = new short[rLen];
						}
						// With L = 2 and reward count 1, rLen = 3, so fields 11, 12 and 13 fill
						// rewards[i][0..2].
						if(currentParamIndex > objLen + 8 && currentParamIndex <= objLen + 8 + rLen)
						{
							rewards[i][ri] = (short)Integer.parseInt(numberBuffer);
							ri++;
						}
						numberBuffer = "";
						currentParamIndex++;
					}
				}

			}

		}
		catch(Exception ex)
		{
			// A parse failure is only printed, so the arrays stay as far as parsing got.
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps the current title into red lines stored in currentLines, or a single fixed line when
	 * no task is active.
	 */
	public final void wrapTitle(int x, int y)
	{
		// Example: with spaceWidth 12, 140 % 12 = 8, so the margin is 4 and titles wrap at 132 px.
		wrapMargin = (140 % spaceWidth) / 2;
		String lines[] = null;
		if(questIndex < 0 || !hasQuest())
		{
			lines = new String[1];
			lines[0] = "Không";
		} else
		{
			lines = TextWrapper.wrapText(titles[questIndex], 140 - (wrapMargin << 1));
		}
		currentLines = new String[lines.length];
		currentColors = new int[lines.length];
		for(int i1 = 0; i1 < lines.length; i1++)
		{
			currentColors[i1] = 0xff0000;
			currentLines[i1] = lines[i1];
		}

	}

	/**
	 * Builds allLines as title lines (red) plus wrapped description lines (beige) and resets
	 * scrolling to the first page. It needs currentLines from wrapTitle, or it throws a
	 * NullPointerException on a live task.
	 */
	public final void layoutDescription(int x, int y)
	{
		// Example: fontHeight 16 gives 10 lines per page and marginY = (162 % 16) / 2 = 1.
		linesPerPage = 162 / GameView.fontHeight;
		marginX = (140 % spaceWidth) / 2;
		marginY = (162 % GameView.fontHeight) / 2;
		String lines[] = null;
		if(questIndex < 0 || !hasQuest())
		{
			lines = new String[1];
			lines[0] = "Không";
		} else
		{
			String dl[] = TextWrapper.wrapText(descriptions[questIndex], 140 - (wrapMargin << 1));
			lines = new String[dl.length + currentLines.length];
			allColors = new int[dl.length + currentLines.length];
			for(int i1 = 0; i1 < currentLines.length; i1++)
			{
				lines[i1] = currentLines[i1];
				allColors[i1] = 0xff0000;
			}

			for(int i1 = 0; i1 < dl.length; i1++)
			{
				allColors[i1 + currentLines.length] = 0xf2e8ce;
				lines[i1 + currentLines.length] = dl[i1];
			}

		}
		allLines = new String[lines.length];
		for(int i1 = 0; i1 < lines.length; i1++)
			allLines[i1] = lines[i1];

		scrollOffset = 0;
	}

	/**
	 * While the task is accepted, draws one page starting at scrollOffset and skips rows past the
	 * end of allLines; otherwise draws a fixed notice.
	 */
	public final void paintText(Graphics g)
	{
		if(!hasQuest())
			return;
		if(accepted)
		{
			for(int i = 0; i < linesPerPage; i++)
				if(i + scrollOffset < allLines.length)
					Achievements.drawOutlinedText(g, allLines[i + scrollOffset], panelX + marginX, panelY + marginY + i * GameView.fontHeight, allColors[i + scrollOffset], 0, 0);

		} else
		{
			Achievements.drawOutlinedText(g, "Không tiếp nhận nhiệm vụ", panelX + marginX, panelY + marginY, 0xff0000, 0, 0);
		}
	}

	public final void scrollUp()
	{
		// Pages back one full page and clamps at 0; for example, offset 15 with 10 lines per page
		// becomes 5, then 0.
		if(scrollOffset - linesPerPage >= 0)
			scrollOffset -= linesPerPage;
		else
			scrollOffset = 0;
	}

	public final void scrollDown()
	{
		// Nothing to scroll when the whole text fits on one page.
		if(allLines.length <= linesPerPage)
			return;
		// Clamps so the last page is full: with 25 lines and 10 per page, the offset goes 0 to 10,
		// then 15 rather than 20.
		if(scrollOffset + linesPerPage < allLines.length - linesPerPage)
			scrollOffset += linesPerPage;
		else
			scrollOffset = allLines.length - linesPerPage;
	}

	/**
	 * Draws the one-line objective banner at y 46: the task text with a red overlay on the name,
	 * or, once completed, the NPC to report to.
	 */
	public final void paintObjective(Graphics g)
	{
		if(!accepted || questIndex < 0)
			return;
		String s = "";
		switch(objectives[questIndex][0])
		{
		case 1:
		case 4:
			// Only count-based types 1 and 4 get a "(progress/target)" suffix, with the target
			// taken from objectives[3]; the case then falls through to the shared drawing code.
			s = new StringBuffer().append("（").append(progress).append("/").append(objectives[questIndex][3]).append("）").toString();
			// fall through

		default:
			if(!completed)
			{
				if(GameWorld.map.isCity)
				{
					String text = new StringBuffer().append(prefixes[questIndex]).append(names[questIndex]).append(suffixes[questIndex]).append(s).toString();
					// In a city the banner is drawn on 5 of every 6 ticks, which makes it blink.
					switch(tick % 6)
					{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						Achievements.drawOutlinedText(g, text, 2, 46, 0xffffff, 0x90ff, 0);
						// Redraws just the name, offset by the prefix width, so it appears
						// highlighted inside the full line.
						Achievements.drawOutlinedText(g, names[questIndex], 2 + GameView.font.stringWidth(prefixes[questIndex]), 46, 0xff0000, 0x505050, 0);
						break;
					}
				} else
				{
					Achievements.drawOutlinedText(g, new StringBuffer().append(prefixes[questIndex]).append(names[questIndex]).append(suffixes[questIndex]).append(s).toString(), 2, 46, 0xffffff, 0x90ff, 0);
					Achievements.drawOutlinedText(g, names[questIndex], 2 + GameView.font.stringWidth(prefixes[questIndex]), 46, 0xff0000, 0x505050, 0);
				}
			} else
			{
				String target = "";
				// The end NPC index picks the name shown; indexes outside 0..3 leave an empty
				// name.
				switch(endTriggers[questIndex][1])
				{
				case 0:
					target = "Kim Yến Tử";
					break;

				case 1:
					target = "Trưởng thôn";
					break;

				case 2:
					target = "Lỗ Yến";
					break;

				case 3:
					target = "Thím Lưu";
					break;
				}
				if(GameWorld.map.isCity)
				{
					String text = new StringBuffer().append("Đến ").append(target).append("để giao nhiệm vụ").toString();
					switch(tick % 6)
					{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						Achievements.drawOutlinedText(g, text, 2, 46, 0xffffff, 0x90ff, 0);
						Achievements.drawOutlinedText(g, target, 2 + GameView.font.stringWidth("Đến "), 46, 0xff0000, 0x505050, 0);
						break;
					}
				} else
				{
					Achievements.drawOutlinedText(g, new StringBuffer().append("Đến ").append(target).append("để giao nhiệm vụ").toString(), 2, 46, 0xffffff, 0x90ff, 0);
					Achievements.drawOutlinedText(g, target, 2 + GameView.font.stringWidth("Đến "), 46, 0xff0000, 0x505050, 0);
				}
			}
			// Outside a city a completed task also shows a return hint two font lines below the
			// banner.
			if(completed && !GameWorld.map.isCity)
				Achievements.drawOutlinedText(g, "Nhiệm vụ đã hoàn thành, ấn phím trái để quay về làng", GameView.designWidth / 2, 46 + (GameView.fontHeight << 1), 0xffffff, 0xa8ff, Graphics.HCENTER | Graphics.TOP);
			break;
		}
	}

	/**
	 * Called with the index of the NPC the player interacts with. Opens the start dialogue (scene
	 * id 2 * index + 1) or the end dialogue (2 * index + 2); for questIndex 3 these are 7 and 8.
	 */
	public final void handleTrigger(int npc)
	{
		if(accepted)
		{
			// A completed task hands in at its end NPC no matter which kind that trigger is.
			if(completed && endTriggers[questIndex][1] == npc)
				_Project.instance.canvas.game.changeScene("/dialogue/d_quest.ugt", (byte)7, (questIndex << 1) + 2);
			else
			if(questIndex < endTriggers.length && endTriggers[questIndex][1] == npc)
				switch(endTriggers[questIndex][0])
				{
				case 2:
					_Project.instance.canvas.game.changeScene("/dialogue/d_quest.ugt", (byte)7, (questIndex << 1) + 2);
					break;
				}
		} else
		if(questIndex < startTriggers.length && startTriggers[questIndex][1] == npc)
			switch(startTriggers[questIndex][0])
			{
			case 0:
				_Project.instance.canvas.game.changeScene("/dialogue/d_quest.ugt", (byte)6, (questIndex << 1) + 1);
				break;
			}
	}

	/**
	 * Pays out the rewards for end kinds 2 and 3, then moves to the next task with fresh flags.
	 * initLayout is called first, before any reward applies.
	 */
	private void advanceStep()
	{
		holdFrames = 0;
		_Project.instance.canvas.game.initLayout();
		switch(endTriggers[questIndex][0])
		{
		case 2:
		case 3:
			// Example: the triple {2, 500, 0} is handled at i = 2, where kind rewards[0] = 2 adds
			// 500 gold.
			for(int i = 0; i < rewards[questIndex].length; i++)
				if((i + 1) % 3 == 0)
					switch(rewards[questIndex][i - 2])
					{
					case 0:
						_Project.instance.canvas.game.world.setLevel(rewards[questIndex][i - 1]);
						break;

					case 1:
						_Project.instance.canvas.game.world.applyItemEffect(0, (byte)rewards[questIndex][i - 1], rewards[questIndex][i]);
						break;

					case 2:
						_Project.instance.canvas.game.world.addGoldTotal(rewards[questIndex][i - 1]);
						break;

					case 3:
						_Project.instance.canvas.game.world.addXp(rewards[questIndex][i - 1]);
						break;

					case 4:
					{
						// The value is a count, and one skill point is added per iteration.
						for(int j = 0; j < rewards[questIndex][i - 1]; j++)
							_Project.instance.canvas.game.world.addSkillPoint();

						break;
					}
					case 5:
					{
						// The unlocked achievement also becomes the active title if none was set.
						game.achievements.unlock(rewards[questIndex][i - 1]);
						if(game.activeTitle == -1)
							game.activeTitle = (byte)rewards[questIndex][i - 1];
						break;
					}
					case 6:
					{
						_Project.instance.canvas.game.world.applyItemEffect(1, (byte)rewards[questIndex][i - 1], rewards[questIndex][i]);
						if(game.activeTab == -1)
							game.activeTab = (byte)rewards[questIndex][i - 1];
						// world.flags[1] makes the message show only the first time this reward
						// kind is granted.
						if(!game.world.flags[1])
						{
							game.showMessage((byte)9, true, true);
							game.world.flags[1] = true;
						}
						break;
					}
					case 8:
					{
						game.startTransition((byte)126, (byte)1, 10);
						break;
					}
					case 9:
						// The value is used directly as an index into world.flags.
						game.world.flags[rewards[questIndex][i - 1]] = true;
						break;

					case 10:
					{
						advanceRequested = true;
						break;
					}
					}

			break;
		}
		questIndex++;
		accepted = false;
		completed = false;
		// A next task whose start kind is 1 is accepted at once, with no dialogue.
		if(questIndex < startTriggers.length)
			switch(startTriggers[questIndex][0])
			{
			case 1:
				accepted = true;
				break;
			}
	}

	public final boolean isBlocked()
	{
		return false;
	}

	/**
	 * Draws a bobbing 24x29 icon above the relevant NPC in cities and advances the bob frame. For
	 * an accepted end-kind-3 step it also counts held-action frames toward auto-completion.
	 */
	public final void paintMarkers(Graphics g)
	{
		if(!GameWorld.map.isCity)
			return;
		int j = 0;
		switch(animFrame)
		{
		case 0:
		case 1:
			j = 0;
			break;

		case 2:
		case 3:
			j = 2;
			break;

		case 4:
		case 5:
			j = 4;
			break;
		}
		if(!accepted)
		{
			if(questIndex < startTriggers.length)
				switch(startTriggers[questIndex][0])
				{
				case 0:
					// The icon is centred on the NPC (minus 12) and placed 34 px above its head,
					// raised a further 0, 2 or 4 px; source x 0 marks a start, 24 a task in
					// progress and 48 a hand-in.
					Achievements.drawImageRegion(g, game.questTips, GameWorld.toScreenX(game.world.npcs[startTriggers[questIndex][1]].posX) - 12, (GameWorld.toScreenY(game.world.npcs[startTriggers[questIndex][1]].posY) - game.world.npcs[startTriggers[questIndex][1]].height) - 29 - 5 - j, 0, 0, 24, 29);
					break;
				}
		} else
		if(questIndex < endTriggers.length)
			switch(endTriggers[questIndex][0])
			{
			case 2:
				if(completed)
					Achievements.drawImageRegion(g, game.questTips, GameWorld.toScreenX(game.world.npcs[endTriggers[questIndex][1]].posX) - 12, (GameWorld.toScreenY(game.world.npcs[endTriggers[questIndex][1]].posY) - game.world.npcs[endTriggers[questIndex][1]].height) - 29 - 5 - j, 48, 0, 24, 29);
				else
					Achievements.drawImageRegion(g, game.questTips, GameWorld.toScreenX(game.world.npcs[endTriggers[questIndex][1]].posX) - 12, (GameWorld.toScreenY(game.world.npcs[endTriggers[questIndex][1]].posY) - game.world.npcs[endTriggers[questIndex][1]].height) - 29 - 5 - j, 24, 0, 24, 29);
				break;
			}
		// The bob animation freezes while the mode is 36.
		if(GameWorld.mode != 36)
			if(animFrame + 1 <= 5)
				animFrame++;
			else
				animFrame = 0;
		if(!accepted)
			return;
		switch(endTriggers[questIndex][0])
		{
		case 3:
			// Precedence makes this tryAction(11) || (tryAction(13) && rightQuickItem == 1).
			if(GameView.tryAction(11, 0) || GameView.tryAction(13, 0) && _Project.instance.canvas.game.rightQuickItem == 1)
			{
				holdFrames++;
				// Advance exactly once, after five consecutive frames; releasing the action resets
				// the count.
				if(holdFrames == 5)
				{
					advanceStep();
					return;
				}
			} else
			{
				holdFrames = 0;
			}
			break;
		}
	}

	/**
	 * Overwrites the whole task state at once, with no checks against the array bounds.
	 */
	public final void setState(boolean isAccepted, boolean isCompleted, byte index, int count)
	{
		accepted = isAccepted;
		completed = isCompleted;
		questIndex = index;
		progress = count;
	}

	public final void openLog()
	{
		// The header is the title, a newline and a two-full-width-space indent before the
		// description.
		logDialog = new TextBox((byte)10, new StringBuffer().append(titles[questIndex]).append("： ").append('\n').append("　　").append(descriptions[questIndex]).append(" ").toString(), 5, 5, 147, 174, false);
		logVisible = true;
	}

	public final boolean isLogOpen()
	{
		return logVisible;
	}

	/**
	 * Rebuilds the panel in buffer on every call and polls the scroll actions, so scrolling
	 * happens per frame while the log is open.
	 */
	public final void paintLog(Graphics g)
	{
		if(!logVisible)
			return;
		Graphics temp = buffer.getGraphics();
		_Project.instance.canvas.game.drawRoundedFrame(temp, 0, 0, 176, 183, true, 0xf8f0d8);
		_Project.instance.canvas.game.drawRoundedFrame(temp, 0, 183, 176, 25, true, 0xf8f0d8);
		Achievements.drawImageRegion(temp, _Project.instance.canvas.game.arrowImage, 4, 208 - _Project.instance.canvas.game.arrowImage.getHeight() - 5, 0, 0, 14, 15);
		Achievements.drawImageRegion(temp, _Project.instance.canvas.game.arrowImage, 158, 208 - _Project.instance.canvas.game.arrowImage.getHeight() - 5, 14, 0, 14, 15);
		if(GameView.tryAction(1, 2) || GameView.tryAction(15, 2))
			logDialog.scrollDown();
		if(GameView.tryAction(0, 2) || GameView.tryAction(9, 2))
			logDialog.scrollUp();
		logDialog.paint(temp);
		Achievements.drawImage(g, buffer, 72, 16);
	}

	public final void onLogKey(int keyCode)
	{
		// Keys -1 and 116 scroll up and then fall into the default return; -7 closes; -2 and 98
		// scroll down; -6 accepts the task.
		switch(keyCode)
		{
		case -1:
		case 116:
			if(GameView.tryAction(0, 2) || GameView.tryAction(9, 2))
				logDialog.scrollUp();
			// fall through

		default:
			return;

		case -7: 
			logVisible = false;
			break;

		case -2:
		case 98:
			if(GameView.tryAction(1, 2) || GameView.tryAction(15, 2))
				logDialog.scrollDown();
			break;

		case -6: 
			accepted = true;
			progress = 0;
			completed = false;
			logVisible = false;
			if(questIndex < objectives.length)
				switch(objectives[questIndex][0])
				{
				case 0:
					completed = true;
					break;

				case 2:
					if(game.skillLevels[objectives[questIndex][1]][objectives[questIndex][2]][objectives[questIndex][3]] >= objectives[questIndex][4])
						completed = true;
					break;
				}
			for(int i = 0; i < rewards[questIndex].length; i++)
				if((i + 1) % 3 == 0)
					switch(rewards[questIndex][i - 2])
					{
					// Kind-7 rewards apply at acceptance rather than in advanceStep: (7, 0, 0)
					// unlocks every entry, and any other pair unlocks unlocked[value][amount].
					case 7:
						if(rewards[questIndex][i - 1] == 0 && rewards[questIndex][i] == 0)
						{
							for(int row = 0; row < _Project.instance.canvas.game.unlocked.length; row++)
							{
								for(int j = 0; j < _Project.instance.canvas.game.unlocked[row].length; j++)
									_Project.instance.canvas.game.unlocked[row][j] = true;

							}

						} else
						{
							_Project.instance.canvas.game.unlocked[rewards[questIndex][i - 1]][rewards[questIndex][i]] = true;
						}
						break;
					}

			// Persists the acceptance together with any unlocks it granted.
			_Project.instance.canvas.game.world.saveAll();
			break;
		}
	}

	public final void checkCombo(int combo)
	{
		if(!hasQuest())
			return;
		switch(objectives[questIndex][0])
		{
		case 5:
			// Completes once a combo at least objectives[2] long occurs on stage objectives[1];
			// progress is not changed.
			if(GameWorld.stageId == objectives[questIndex][1] && combo >= objectives[questIndex][2])
				completed = true;
			break;
		}
	}

	public final boolean isCollectQuest()
	{
		if(hasQuest())
			switch(objectives[questIndex][0])
			{
			case 6:
				return true;
			}
		return false;
	}

	public final void advanceProgress()
	{
		if(hasQuest())
			switch(objectives[questIndex][0])
			{
			case 6:
				// The progress + 1 guard stops counting past the target, so extra collections in
				// the stage do nothing.
				if(GameWorld.stageId == objectives[questIndex][1] && progress + 1 <= objectives[questIndex][2])
				{
					progress++;
					game.showMessage((byte)8, false, false);
					if(progress == objectives[questIndex][2])
						completed = true;
				}
				break;
			}
	}

	public final void onActorKilled(byte type)
	{
		if(hasQuest())
			switch(objectives[questIndex][0])
			{
			case 1:
				// Counts kills of one actor type on one stage and completes exactly at the target.
				if(GameWorld.stageId == objectives[questIndex][1] && type == objectives[questIndex][2] && progress + 1 <= objectives[questIndex][3])
				{
					progress++;
					if(progress == objectives[questIndex][3])
						completed = true;
				}
				break;

			case 4:
				if(GameWorld.stageId == objectives[questIndex][1] && type == objectives[questIndex][2] && progress + 1 <= objectives[questIndex][3])
				{
					// Only about half of the matching kills count, when nextRandom(100) returns
					// below 50.
					if(GameUtil.nextRandom(100) < 50)
					{
						progress++;
						game.showMessage((byte)7, false, false);
					}
					if(progress == objectives[questIndex][3])
						completed = true;
				}
				break;

			case 7:
				if(GameWorld.stageId == objectives[questIndex][1])
				{
					boolean flag = true;
					// Type 7 completes when no monster is both active and above 0 health, checked
					// on every kill in the stage.
					for(int i = 0; i < game.world.monsters.length; i++)
						if(game.world.monsters[i].isActive() && game.world.monsters[i].health > 0)
							flag = false;

					if(flag)
						completed = true;
				}
				break;
			}
	}

	public final void addProgress(int objectiveId, int addend)
	{
		if(questIndex >= objectives.length)
			return;
		switch(objectives[questIndex][0])
		{
		case 3:
			// An overshoot clamps progress to the target and completes; for example, target 10,
			// progress 8, addend 5 gives 10 and completed.
			if(objectiveId == objectives[questIndex][1])
				if(progress + addend <= objectives[questIndex][2])
				{
					progress += addend;
					if(progress == objectives[questIndex][2])
						completed = true;
				} else
				{
					progress = objectives[questIndex][2];
					completed = true;
				}
			break;
		}
	}

	public final boolean isStartStep()
	{
		return objectives[questIndex][0] == 0;
	}

	public final void checkPosition(int x, int y)
	{
		if(questIndex >= objectives.length)
			return;
		switch(objectives[questIndex][0])
		{
		case 2:
			// Completes only on an exact coordinate match.
			if(x == objectives[questIndex][1] && y == objectives[questIndex][2])
				completed = true;
			break;
		}
	}

	/**
	 * Builds the reward summary text with one line per displayable reward kind; kinds 0 and 7-10
	 * add no line.
	 */
	public final void openReward()
	{
		rewardVisible = true;
		String content = "";
		if(rewards[questIndex].length > 0)
		{
			for(int i = 0; i < rewards[questIndex].length; i++)
				if((i + 1) % 3 == 0)
					switch(rewards[questIndex][i - 2])
					{
					case 1:
						// The value indexes itemMenu.itemNames, and the amount is shown as a
						// count.
						content = new StringBuffer().append(content).append("\n").append("Đạt được đạo cụ：").append(game.itemMenu.itemNames[rewards[questIndex][i - 1]]).append("：").append(rewards[questIndex][i]).append("个 ").toString();
						break;

					case 6:
						content = new StringBuffer().append(content).append("\n").append("Đạt được vật báu：").append(game.itemMenu.itemNames[rewards[questIndex][i - 1]]).append(" ").toString();
						break;

					case 5:
						content = new StringBuffer().append(content).append("\n").append("Đạt được danh hiệu：").append(game.achievements.names[rewards[questIndex][i - 1]]).append(" ").toString();
						break;

					case 3:
						content = new StringBuffer().append(content).append("\n").append("Đạt được kinh nghiệm：").append(rewards[questIndex][i - 1]).append(" ").toString();
						break;

					case 2:
						content = new StringBuffer().append(content).append("\n").append("Đạt được tiền：").append(rewards[questIndex][i - 1]).append(" ").toString();
						break;

					case 4:
						content = new StringBuffer().append(content).append("\n").append("Đạt được điểm kỹ năng：").append(rewards[questIndex][i - 1]).append(" ").toString();
						break;
					}

		}
		rewardDialog = new TextBox((byte)10, new StringBuffer().append(titles[questIndex]).append("： ").append('\n').append("　　").append(content).append(" ").toString(), 5, 5, 147, 174, false);
	}

	public final boolean isRewardOpen()
	{
		return rewardVisible;
	}

	public final boolean isFinished()
	{
		return ready;
	}

	/**
	 * Same panel and per-frame scroll polling as paintLog, but showing rewardDialog.
	 */
	public final void paintReward(Graphics g)
	{
		if(!rewardVisible)
			return;
		Graphics temp = buffer.getGraphics();
		_Project.instance.canvas.game.drawRoundedFrame(temp, 0, 0, 176, 183, true, 0xf8f0d8);
		_Project.instance.canvas.game.drawRoundedFrame(temp, 0, 183, 176, 25, true, 0xf8f0d8);
		Achievements.drawImageRegion(temp, _Project.instance.canvas.game.arrowImage, 4, 208 - _Project.instance.canvas.game.arrowImage.getHeight() - 5, 0, 0, 14, 15);
		Achievements.drawImageRegion(temp, _Project.instance.canvas.game.arrowImage, 158, 208 - _Project.instance.canvas.game.arrowImage.getHeight() - 5, 14, 0, 14, 15);
		if(GameView.tryAction(1, 2) || GameView.tryAction(15, 2))
			rewardDialog.scrollDown();
		if(GameView.tryAction(0, 2) || GameView.tryAction(9, 2))
			rewardDialog.scrollUp();
		rewardDialog.paint(temp);
		Achievements.drawImage(g, buffer, 72, 16);
	}

	public final void onRewardKey(int keyCode)
	{
		switch(keyCode)
		{
		case -1:
		case 116:
			if(GameView.tryAction(0, 2) || GameView.tryAction(9, 2))
				rewardDialog.scrollUp();
			// fall through

		default:
			return;

		case -7: 
			rewardVisible = false;
			break;

		case -2:
		case 98:
			if(GameView.tryAction(1, 2) || GameView.tryAction(15, 2))
				rewardDialog.scrollDown();
			break;

		// Closes the panel, applies rewards through advanceStep and saves. advanceRequested is
		// cleared first so that only this step's kind-10 reward can trigger the reset below.
		case -6: 
			rewardVisible = false;
			advanceRequested = false;
			advanceStep();
			_Project.instance.canvas.game.world.saveAll();
			if(advanceRequested)
			{
				// Difficulty rises at most to 2; from 2 the reset is skipped and the normal
				// advance stands.
				if(GameScreen.difficulty + 1 > 2)
					break;
				GameScreen.difficulty++;
				// The run restarts at task 6 with progress 6. All world flags are cleared, then
				// flags 0-3 are set, and every unlocked row except row 0 is relocked before saving
				// and loading the new stage.
				questIndex = 6;
				accepted = false;
				completed = false;
				progress = 6;
				for(int i1 = 0; i1 < _Project.instance.canvas.game.world.flags.length; i1++)
					_Project.instance.canvas.game.world.flags[i1] = false;

				for(int i1 = 0; i1 < game.unlocked.length; i1++)
				{
					for(int j1 = 0; j1 < game.unlocked[i1].length; j1++)
						if(i1 != 0)
							game.unlocked[i1][j1] = false;

				}

				_Project.instance.canvas.game.world.flags[0] = true;
				_Project.instance.canvas.game.world.flags[1] = true;
				_Project.instance.canvas.game.world.flags[3] = true;
				_Project.instance.canvas.game.world.flags[2] = true;
				_Project.instance.canvas.game.world.saveAll();
				game.releaseResources((byte)31);
				game.loadStage((byte)30);
			}
			break;
		}
	}

	public final boolean hasQuest()
	{
		// titles has one entry per parsed task, so this is false once the chain is finished.
		return questIndex < titles.length;
	}

	/**
	 * Blinks red frames around specific menu controls while tasks 2 and 3 are in progress, showing
	 * on ticks where tick % 4 is 0 or 1.
	 */
	public final void paintHints(Graphics g)
	{
		if(!hasQuest())
			return;
		switch(questIndex)
		{
		case 2:
			if(accepted && !completed)
			{
				switch(GameWorld.mode)
				{
				case 32:
					switch(game.menuDepth)
					{
					case 0:
						switch(game.menuTab)
						{
						case 1:
							break;

						default:
							switch(tick % 4)
							{
							case 0:
							case 1:
								GameScreen.drawFrame(g, 2, 153, 18, 31, 12, 0xff0000);
								break;
							}
							break;
						}
						// fall through

					case 1:
						switch(game.menuTab)
						{
						case 1:
							if(!game.skillDetailOpen)
								switch(tick % 4)
								{
								case 0:
								case 1:
									GameScreen.drawFrame(g, 2, 180, 62, 20, 20, 0xff0000);
									break;
								}
							break;
						}
						break;
					}
					break;

				case 31:
					switch(tick % 4)
					{
					case 0:
					case 1:
						GameScreen.drawFrame(g, 2, GameView.designWidth - 24, GameView.designHeight - 24, 24, 24, 0xff0000);
						break;
					}
					break;
				}
			}
			break;

		case 3:
			if(accepted && !completed)
				switch(GameWorld.mode)
				{
				case 10:
					if(game.menuCodes[0] == 1)
						switch(tick % 4)
						{
						case 0:
						case 1:
							// Frames the centred trade entry: its label width plus 12 px, and its
							// height shifted up by half the number of menu entries.
							GameScreen.drawFrame(g, 2, GameView.designWidth / 2 - GameView.font.stringWidth("买卖") / 2 - 6, ((GameView.designHeight / 2 - GameView.fontHeight / 2) - (game.menuCodes.length / 2) * GameView.fontHeight) - 2, GameView.font.stringWidth("买卖") + 12, GameView.fontHeight + 4, 0xff0000);
							break;
						}
					break;

				case 35:
					switch(game.shopDepth)
					{
					case 0:
						switch(game.buyType)
						{
						case 0:
							break;

						default:
							switch(tick % 4)
							{
							case 0:
							case 1:
								GameScreen.drawFrame(g, 2, 129, 18, 31, 12, 0xff0000);
								break;
							}
							break;
						}
						// fall through

					case 1:
					case 2:
						switch(game.buyType)
						{
						case 0:
							switch(game.cursorSection)
							{
							case 0:
								if(!game.skillDetailOpen && game.scrollRow <= 0 && !game.quantityOpen)
									switch(tick % 4)
									{
									case 0:
									case 1:
										GameScreen.drawFrame(g, 2, 150, 56, 34, 35, 0xff0000);
										break;
									}
								break;
							}
							break;
						}
						break;
					}
					break;
				}
			break;
		}
		// Reached only when a task is active, so the blink clocks stop after the chain ends.
		tick++;
	}
}
