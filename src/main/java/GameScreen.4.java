/*
 * Turns key codes into player movement during gameplay, and loads and sets up the images, text
 * boxes and tables each screen mode needs. handleKeyInput works only while GameWorld.mode is 31:
 * it clears the left or right direction flag for the key, then decides whether the player stands,
 * walks or gets no change. loadStage resets shared counters, runs loadStageResources, fills the
 * fields for the chosen stage, and only then calls player.setMode. The drawing and update code
 * presumably reads those fields, so a mode must be loaded here before its screen uses them.
 */
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/* Key handling and per-mode resource loading */

public final class GameScreen
{
	public static byte mode;
	
	public GameWorld player;
	public Quest board;
	public Cutscene overlay;
	public Achievements painter;
	
	/**
	 * Static, so every GameScreen shares one reader; each block that uses openPack below ends with
	 * a matching closePack on the same reader.
	 */
	private static ResourceReader resources;
	/**
	 * Text boxes for screen 32, in three rows of 6, 5 and 6 that match the row lengths of
	 * skillTable and barFrames, so one [row][index] pair addresses all three.
	 */
	private TextBox[][] cells;
	/**
	 * Three title-screen layers, each set up in loadStage as five horizontal bands of equal height
	 * stacked from y = 20.
	 */
	private ParticleSystem layerBack, layerMid, layerFront;
	
	public boolean active;
	private int phase;
	private int animTick;
	private Image bgImage;		// black line background
	
	// CG images
	private Image cgMan, bannerImage, cgManName, cgWoman, cgWomanBack, cgWomanName;
	private Image cgHill, barImage, arrowImage2, cgHillMan, cgCover, cgCoverEffect;
	private int blinkTick, hitPoints, magicPoints;
	
	// tutorial images
	private Image introImage1, cloudImage, introImage3, introImage4, gateImage, doorImage;
	private TextBox attackEffect, defenseEffect, hitEffect, healEffect, auraEffect, introSprite6, burstEffect;
	
	private Image endingImage;
	private TextBox endingSprite;
	private Image coverCommand;
	private int hasProject;
	private Image saveText, fireImage;
	private int loadingState;
	private Image loadingImage;
	private String loadingText;
	private Image keyImage, scrollImage, boardImage;
	private int menuIndex;
	private Image buttonImage, bannerImage2;
	private TextBox aboutInfo, helpInfo;
	private boolean autoMode = false;
	private int baseY;
	private Image eventBack;
	
	public static int comboCount;
	public byte buyType, dirY;
	private byte buyState;
	private Image shopImage, hudImage, chipImage, highlightImage;
	private boolean confirmed;

	// position data of world map
	private int[][][] cellPositions;
	/**
	 * Has the same shape as cellPositions (one group of 1, five groups of 5), so cellArrows[g][i]
	 * belongs to the point cellPositions[g][i].
	 */
	private byte[][] cellArrows;
	
	public int count;
	private Image frameImage, jmSkillText, tabSelected, tabNormal, dialogTopImage, dialogBottomImage, cursorFrame;
	private Image arrowImage4, arrows, roleArmLv, headerImage, elseNumberRed, aboutImage, creditsImage, exitImage;
	/**
	 * Triples per cell of screen 32; the third value counts up across all rows (0–5, 6–10, 11–16)
	 * and so gives a flat index for the [row][index] pair.
	 */
	private int[][][] barFrames;
	/**
	 * Five-value rows per cell of screen 32; the second value is either -1 or the index of an
	 * earlier entry in the same row.
	 */
	private int[][][] skillTable;
	private int[][] grid;
	private int[] cursorPos;
	public int scrollRow;
	private int cursorCol;
	private Image cellBackground, badgeImage;
	public int cursorSection;
	private Image chestOpenImage, chestClosedImage, tabIcons, arrowImage3;
	private Image iconSheet, elementSheet;
	public byte gridCursor;
	
	// direction key flags (left / right)
	public static boolean debugMode, fullscreen;
	
	/**
	 * Static and shared; the title setup checks it for null so that music already created is not
	 * started again.
	 */
	private static Player bgmPlayer;

	/**
	 * Only gameplay mode 31 reacts here, and there only the two left and two right key codes;
	 * every other mode or key returns without any change.
	 */
	public final void handleKeyInput(int keyCode)
	{
		switch (GameWorld.mode)
		{
			case 31: // gameplay
				switch (keyCode)
				{
					case 102: // 左
					case 104: // 右
					case -3: // 左
					case -4: // 右
						// While the board is blocked or its log is open, the key leaves the
						// direction flags and the player's state as they are.
						if (board.isBlocked() || board.isLogOpen()) break;

						// Each key clears only its own side's flag (debugMode for left, fullscreen
						// for right), so if the other side is still flagged the steps below keep
						// moving that way.
						switch (keyCode)
						{
							case -3:
							case 102:
								debugMode = false;
								break;
	
							case -4:
							case 104:
								fullscreen = false;
								break;
						}
						
						// A key mask of zero means no key is recorded as held, so both flags are
						// cleared together.
						if (GameView.keyMask == 0) debugMode = fullscreen = false;
						// A player who is in the air, attacking or in state 3 keeps that state;
						// flags cleared above still count the next time this runs.
						if (!player.player.isOnGround() || player.player.attacking || player.player.state == 3) break;
						
						// With neither direction flagged, the player is put back into state 0.
						if (!(debugMode || fullscreen))
						{
							player.player.setState((byte) 0);
							break;
						}
						
						if (board.isBlocked()) break;
						
						if (player.player.isOnGround())
						{
							// If both flags are still set, both handleMove calls run, 3 and then
							// 4, before state 1 is set.
							if (debugMode)
								player.player.handleMove((byte) 3);
							
							if (fullscreen)
								player.player.handleMove((byte) 4);
							
							player.player.setState((byte) 1);
							break;
						}
						
						if (debugMode) player.player.moveDirection(true);
						if (fullscreen) player.player.moveDirection(false);
						break;
				}
				break;
		}
	}
	
	/**
	 * Resets comboCount and runs loadStageResources, then loads only what the given stage needs.
	 * player.setMode comes last, so the new mode starts only after these loads have finished.
	 * Stage numbers without a case still get the reset, the resource call and the mode change.
	 */
	public final void loadStage(byte stage)
	{
		DataInputStream pack;
		
		comboCount = 0;
		loadStageResources(stage);
		
		switch (stage)
		{
			case 1:
				buttonImage = loadImage("res_else", "music_button");
				bannerImage2 = loadImage("res_else", "music_text");
				break;

			case 2:
				blinkTick = 0;
				phase = animTick = 0;
				// Images come from an open pack between openPack and closePack; cg_cover and si
				// are loaded through GameUtil, outside the pack. The pack has to stay open until
				// its last read.
				pack = resources.openPack("res_cg.bmi");
				bgImage = loadImageFromStream(pack, "cg_blackline");
				cgCover = GameUtil.loadImage("cg_cover");
				cgCoverEffect = loadImageFromStream(pack, "cg_cover_eff");
				cgHill = loadImageFromStream(pack, "cg_hill");
				barImage = loadImageFromStream(pack, "cg_hill_eff");
				cgHillMan = loadImageFromStream(pack, "cg_hill_man");
				arrowImage2 = GameUtil.loadImage("si");
				cgMan = loadImageFromStream(pack, "cg_man");
				bannerImage = loadImageFromStream(pack, "cg_man_back");
				cgManName = loadImageFromStream(pack, "cg_man_name");
				cgWoman = loadImageFromStream(pack, "cg_woman");
				cgWomanBack = loadImageFromStream(pack, "cg_woman_back");
				cgWomanName = loadImageFromStream(pack, "cg_woman_name");
				resources.closePack(pack);
				playMusic("/sprite/ani_r_c.sprite");
				break;

			case 3: // tutorial
				// Resets the tutorial counters so the sequence starts from the beginning each time
				// it is entered.
				blinkTick = hitPoints = magicPoints = 0;
				bgImage = loadImage("res_cg", "cg_blackline");
				pack = resources.openPack("res_cg_tut.bmi");
				introImage1 = loadImageFromStream(pack, "cg_tut01");
				cloudImage = loadImageFromStream(pack, "cg_tut02");
				introImage3 = loadImageFromStream(pack, "cg_tut03");
				introImage4 = loadImageFromStream(pack, "cg_tut04");
				gateImage = loadImageFromStream(pack, "cg_tut05");
				doorImage = loadImageFromStream(pack, "cg_tut06");
				resources.closePack(pack);
				// The first box covers almost the whole screen (220 by 300 at 10,10); the other
				// six share one lower box at 10,185 sized 220 by 110.
				attackEffect = new TextBox((byte) 1, "/info_cg_tut_00.ugt", 10, 10, 220, 300, true);
				defenseEffect = new TextBox((byte) 0, "/info_cg_tut_01.ugt", 10, 185, 220, 110, true);
				hitEffect = new TextBox((byte) 0, "/info_cg_tut_02.ugt", 10, 185, 220, 110, true);
				healEffect = new TextBox((byte) 0, "/info_cg_tut_03.ugt", 10, 185, 220, 110, true);
				auraEffect = new TextBox((byte) 0, "/info_cg_tut_04.ugt", 10, 185, 220, 110, true);
				introSprite6 = new TextBox((byte) 0, "/info_cg_tut_05.ugt", 10, 185, 220, 110, true);
				burstEffect = new TextBox((byte) 0, "/info_cg_tut_06.ugt", 10, 185, 220, 110, true);
				break;

			case 4: // title
				hasProject = 0;
				
				// hasProject becomes 1 only if GameWorld.hasProjectFile finds that file, and stays
				// 0 otherwise.
				if (GameWorld.hasProjectFile("ugame_project7_base"))
					hasProject = 1;
				
				pack = resources.openPack("res_cg.bmi");
				bgImage = loadImageFromStream(pack, "cg_blackline");
				cgCover = GameUtil.loadImage("cg_cover");
				loadImageFromStream(pack, "cover_arrow");
				loadImageFromStream(pack, "cover_back");
				coverCommand = GameUtil.loadImage("cover_cmd");
				resources.closePack(pack);
				
				// Every band is designHeight / 3 / 3 tall, using integer division. With a height
				// of 320 that is 320/3 = 106, then 106/3 = 35, so the five bands start at y = 20,
				// 55, 90, 125 and 160 (the shifts << 1 and << 2 multiply by 2 and 4). The sixth
				// argument changes per band and the seventh per layer (7 here, 6 and 4 below).
				layerBack.setFrame(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -3, 7);
				layerBack.setFrame(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -1, 7);
				layerBack.setFrame(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, 1, 7);
				layerBack.setFrame(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 7);
				layerBack.setFrame(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 7);

				layerMid.setFrame(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 6);
				layerMid.setFrame(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -3, 6);
				layerMid.setFrame(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 6);
				layerMid.setFrame(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -5, 6);
				layerMid.setFrame(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -6, 6);

				layerFront.setFrame(0, 0, 20, GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				layerFront.setFrame(1, 0, 20 + (GameView.designHeight / 3 / 3), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				layerFront.setFrame(2, 0, 20 + (GameView.designHeight / 3 / 3 << 1), GameView.designWidth, GameView.designHeight / 3 / 3, -4, 4);
				layerFront.setFrame(3, 0, 20 + (GameView.designHeight / 3 / 3 * 3), GameView.designWidth, GameView.designHeight / 3 / 3, -3, 4);
				layerFront.setFrame(4, 0, 20 + (GameView.designHeight / 3 / 3 << 2), GameView.designWidth, GameView.designHeight / 3 / 3, -2, 4);
				
				// Music starts only when player.subMode is not 2 and no player exists yet, so
				// coming back to the title does not restart music that is already there.
				if (player.subMode == 2 || bgmPlayer != null) break;
				
				playMusic("/sprite/ani_r_c.sprite");
				resumeMusic();
				break;

			case 5: // about
				// About and help use the same box at 13,33, sized 274 by 176; each visit builds a
				// new box.
				aboutInfo = new TextBox((byte) 6, "/info_about.ugt", 13, 33, 274, 176, true);
				loadImage("res_proper", "page_back");
				break;

			case 6: // help
				helpInfo = new TextBox((byte) 6, "/info_help.ugt", 13, 33, 274, 176, true);
				loadImage("res_proper", "page_back");
				break;

			case 9: // game save
				fireImage = loadImage("res_else", "save_button");
				saveText = loadImage("res_else", "save_text");
				break;

			case 20: // world map
				// Cleared on each entry, so a confirmation from an earlier visit to the map does
				// not carry over.
				confirmed = false;
				// Map points in six groups: group 0 has a single point and groups 1 to 5 have five
				// points each, as (x, y) pairs from makeIntPair.
				cellPositions = new int[6][][];
				
				cellPositions[0] = new int[1][2];
				cellPositions[0][0] = makeIntPair(130, 49);

				cellPositions[1] = new int[5][2];

				cellPositions[1][0] = makeIntPair(119, 71);
				cellPositions[1][1] = makeIntPair(110, 54);
				cellPositions[1][2] = makeIntPair(90, 62);
				cellPositions[1][3] = makeIntPair(82, 79);
				cellPositions[1][4] = makeIntPair(101, 85);

				cellPositions[2] = new int[5][2];

				cellPositions[2][0] = makeIntPair(91, 111);
				cellPositions[2][1] = makeIntPair(78, 127);
				cellPositions[2][2] = makeIntPair(29, 141);
				cellPositions[2][3] = makeIntPair(24, 119);
				cellPositions[2][4] = makeIntPair(31, 100);

				cellPositions[3] = new int[5][2];

				cellPositions[3][0] = makeIntPair(108, 20);
				cellPositions[3][1] = makeIntPair(92, 9);
				cellPositions[3][2] = makeIntPair(73, 11);
				cellPositions[3][3] = makeIntPair(62, 28);
				cellPositions[3][4] = makeIntPair(46, 18);

				cellPositions[4] = new int[5][2];

				cellPositions[4][0] = makeIntPair(142, 71);
				cellPositions[4][1] = makeIntPair(156, 88);
				cellPositions[4][2] = makeIntPair(140, 102);
				cellPositions[4][3] = makeIntPair(162, 110);
				cellPositions[4][4] = makeIntPair(154, 126);

				cellPositions[5] = new int[5][2];

				cellPositions[5][0] = makeIntPair(156, 155);
				cellPositions[5][1] = makeIntPair(142, 168);
				cellPositions[5][2] = makeIntPair(125, 186);
				cellPositions[5][3] = makeIntPair(100, 185);
				cellPositions[5][4] = makeIntPair(70, 187);

				cellArrows = new byte[6][];

				cellArrows[0] = new byte[1];
				cellArrows[0][0] = 4;

				cellArrows[1] = new byte[5];
				cellArrows[1][0] = 9;
				cellArrows[1][1] = 6;
				cellArrows[1][2] = 7;
				cellArrows[1][3] = 4;
				cellArrows[1][4] = 4;

				cellArrows[2] = new byte[5];
				cellArrows[2][0] = 5;
				cellArrows[2][1] = 6;
				cellArrows[2][2] = 10;
				cellArrows[2][3] = 4;
				cellArrows[2][4] = 1;
							
				cellArrows[3] = new byte[5];
				cellArrows[3][0] = 8;
				cellArrows[3][1] = 6;
				cellArrows[3][2] = 6;
				cellArrows[3][3] = 6;
				cellArrows[3][4] = 3;			
			
				cellArrows[4] = new byte[5];
				cellArrows[4][0] = 8;
				cellArrows[4][1] = 4;
				cellArrows[4][2] = 4;
				cellArrows[4][3] = 4;
				cellArrows[4][4] = 4;	
			
				cellArrows[5] = new byte[5];
				cellArrows[5][0] = 4;
				cellArrows[5][1] = 4;
				cellArrows[5][2] = 5;
				cellArrows[5][3] = 6;
				cellArrows[5][4] = 3;	

				shopImage = loadImage("res_map_world", "worldmap_back");
				chipImage = loadImage("res_map_world", "worldmap_arrow");
				highlightImage = loadImage("res_map_world", "worldmap_clew");
				hudImage = loadImage("res_map_world", "worldmap_button");
				break;

			case 30: // resource loading
				loadingState = 0;
				loadingImage = GameUtil.loadImage("loading");
				loadingText = "";
				break;

			case 31: // gameplay
				// 400 is Player.STARTED in the Mobile Media API, so with autoMode on, music
				// resumes only when it is not already playing.
				if (autoMode && bgmPlayer.getState() != 400) resumeMusic();
				break;

			case 32:
				cells = new TextBox[3][];
				cells[0] = new TextBox[6];
				cells[1] = new TextBox[5];
				cells[2] = new TextBox[6];	
				// A read failure is only printed. The boxes below are still built, from whatever
				// value description had before the read.
				String description = "";
				
				try
				{
					description = ResourceReader.readText("/info_jm.ugt");
				} catch
					(Exception e)
				{
					e.printStackTrace();
				}

				// Each box takes the text found between the marker "[a" + i + "]" and "e", through
				// GameUtil.substringBetween starting at 0; for example, i = 2 in the second loop
				// uses "[b2]".
				for (int i = 0; i < cells[0].length; i++)
					cells[0][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[a").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);

				for (int i = 0; i < cells[1].length; i++)
					cells[1][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[b").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);

				for (int i = 0; i < cells[2].length; i++)
					cells[2][i] = new TextBox((byte) 3, GameUtil.substringBetween(description, new StringBuffer("[c").append(i).append("]").toString(), "e", 0), 31, 160, 131, 34, false);
	
				// One row per cell row: 6, 5 and 6 entries, filled by makeIntQuintuple. For
				// example, skillTable[0][4] has 3 as its second value, which points back to entry
				// 3 of the same row.
				skillTable = new int[3][][];
				
				skillTable[0] = new int[6][];
				skillTable[0][0] = makeIntQuintuple(5, -1, 200, 1, 1);
				skillTable[0][1] = makeIntQuintuple(6, 0, 300, 10, 2);
				skillTable[0][2] = makeIntQuintuple(15, 1, 5000, 1, 1);
				skillTable[0][3] = makeIntQuintuple(5, -1, 250, 10, 3);
				skillTable[0][4] = makeIntQuintuple(10, 3, 500, 10, 4);
				skillTable[0][5] = makeIntQuintuple(10, 4, 2000, 5, 10);
				
				skillTable[1] = new int[5][];
				skillTable[1][0] = makeIntQuintuple(3, -1, 100, 1, 1);
				skillTable[1][1] = makeIntQuintuple(4, 0, 200, 10, 2);
				skillTable[1][2] = makeIntQuintuple(10, 1, 3000, 1, 1);
				skillTable[1][3] = makeIntQuintuple(15, -1, 500, 10, 1);
				skillTable[1][4] = makeIntQuintuple(15, 3, 2000, 10, 1);
				
				skillTable[2] = new int[6][];
				skillTable[2][0] = makeIntQuintuple(1, -1, 50, 1, 1);
				skillTable[2][1] = makeIntQuintuple(2, 0, 300, 10, 2);
				skillTable[2][2] = makeIntQuintuple(15, 1, 5000, 1, 1);
				skillTable[2][3] = makeIntQuintuple(12, -1, 1000, 1, 1);
				skillTable[2][4] = makeIntQuintuple(20, 3, 3000, 10, 2);
				skillTable[2][5] = makeIntQuintuple(45, 4, 4000, 10, 2);
				// The board gets the same 140, 162 values for both its title wrap and its
				// description layout.
				board.wrapTitle(140, 162);
				board.layoutDescription(140, 162);
				pack = resources.openPack("res_proper.bmi");
				aboutImage = loadImageFromStream(pack, "else_number_green");
				elseNumberRed = loadImageFromStream(pack, "else_number_red");
				iconSheet = loadImageFromStream(pack, "item_arm_uplevel");
				cellBackground = loadImageFromStream(pack, "item_back");
				chestOpenImage = loadImageFromStream(pack, "item_box1_1");
				chestClosedImage = loadImageFromStream(pack, "item_box1_2");
				arrowImage3 = loadImageFromStream(pack, "item_choose_arrow");
				badgeImage = loadImageFromStream(pack, "item_cmd");
				tabIcons = loadImageFromStream(pack, "item_text");
				loadImageFromStream(pack, "jm_back_icon");
				frameImage = loadImageFromStream(pack, "jm_boardselect1");
				dialogBottomImage = loadImageFromStream(pack, "jm_name");
				cursorFrame = loadImageFromStream(pack, "jm_skill_arrow");
				jmSkillText = loadImageFromStream(pack, "jm_skill_text");
				elementSheet = loadImageFromStream(pack, "name_text");
				loadImageFromStream(pack, "page_back");
				tabSelected = loadImageFromStream(pack, "page_box1_1");
				tabNormal = loadImageFromStream(pack, "page_box1_2");
				loadImageFromStream(pack, "page_jm_back1");
				dialogTopImage = loadImageFromStream(pack, "page_text");
				headerImage = loadImageFromStream(pack, "role_arm_text");
				exitImage = loadImageFromStream(pack, "role_difficulty");
				creditsImage = loadImageFromStream(pack, "role_text");
				resources.closePack(pack);
				
				roleArmLv = loadImage("res_ui", "role_arm_lv");
				
				// makeIntTriple holds the first two values of each entry; the third value goes 0
				// to 16 in order across the three rows.
				barFrames = new int[3][][];
				
				barFrames[0] = new int[6][3];
				barFrames[0][0] = makeIntTriple(25, 115, 0);
				barFrames[0][1] = makeIntTriple(30, 141, 1);
				barFrames[0][2] = makeIntTriple(18, 161, 2);
				barFrames[0][3] = makeIntTriple(62, 46, 3);
				barFrames[0][4] = makeIntTriple(68, 64, 4);
				barFrames[0][5] = makeIntTriple(71, 90, 5);
				
				barFrames[1] = new int[5][3];
				barFrames[1][0] = makeIntTriple(37, 71, 6);
				barFrames[1][1] = makeIntTriple(38, 103, 7);
				barFrames[1][2] = makeIntTriple(51, 112, 8);
				barFrames[1][3] = makeIntTriple(42, 48, 9);
				barFrames[1][4] = makeIntTriple(45, 7, 10);
				
				barFrames[2] = new int[6][3];
				barFrames[2][0] = makeIntTriple(54, 86, 11);
				barFrames[2][1] = makeIntTriple(64, 122, 12);
				barFrames[2][2] = makeIntTriple(52, 174, 13);
				barFrames[2][3] = makeIntTriple(50, 32, 14);
				barFrames[2][4] = makeIntTriple(24, 35, 15);
				barFrames[2][5] = makeIntTriple(10, 70, 16);
								
				// Fresh cursor state on every entry: seven rows of three for grid, a two-value
				// cursorPos, and all section, row, column and count indices back to 0.
				grid = new int[7][3];
				cursorPos = new int[2];
				gridCursor = 0;
				cursorSection = scrollRow = cursorCol = count = 0;
				break;

			case 33: // system menu
				menuIndex = 0;
				keyImage = GameUtil.loadImage("system_text");
				scrollImage = loadImage("res_menu", "system_choose");
				boardImage = loadImage("res_menu", "system_back");
				break;

			case 35: // shop UI
				// Reloads a subset of the pack images that screen 32 uses, so the shop does not
				// depend on that screen having been opened first.
				pack = resources.openPack("res_proper.bmi");
				arrowImage4 = loadImageFromStream(pack, "buy_arrow");
				arrows = loadImageFromStream(pack, "buy_bs");
				cellBackground = loadImageFromStream(pack, "item_back");
				chestOpenImage = loadImageFromStream(pack, "item_box1_1");
				chestClosedImage = loadImageFromStream(pack, "item_box1_2");
				arrowImage3 = loadImageFromStream(pack, "item_choose_arrow");
				tabIcons = loadImageFromStream(pack, "item_text");
				cursorFrame = loadImageFromStream(pack, "jm_skill_arrow");
				tabSelected = loadImageFromStream(pack, "page_box1_1");
				tabNormal = loadImageFromStream(pack, "page_box1_1");
				resources.closePack(pack);
									
				// Shop cursor and buy state start at zero, as on screen 32, but buyType, dirY and
				// buyState are reset here as well.
				grid = new int[7][3];
				cursorPos = new int[2];
				buyType = dirY = 0;
				scrollRow = cursorCol = buyState = 0;
				break;

			case 51:
				// Cleared on each entry, so this screen always starts from baseY 0.
				baseY = 0;
				eventBack = loadImage("res_else", "e_p_1_back");
				break;

			case 126: // ending
				endingImage = loadImage("res_cg_tut", "cg_final");
				// The ending text uses a box at 10,205 sized 220 by 90, lower and shorter than the
				// tutorial boxes.
				endingSprite = new TextBox((byte) 0, "/info_cg_final.ugt", 10, 205, 220, 90, true);
				break;

			default: break;
		}
		
		// Runs for every stage, including ones with no case above, and always after the
		// stage-specific fields are set.
		player.setMode(stage);
	}
}
