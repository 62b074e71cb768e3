/**
 * Loads one stage map by id and answers terrain-flag queries against it, using script and tile
 * methods inherited from ScriptBase. loadMap records the id in GameWorld.stageId and sets
 * GameWorld.monsterLevel. It then loads the map's .sce script, picks the terrain layers and loads
 * events. Finally it resets and stores the positions returned by findStartPos and findEndPos.
 * hasTile reads the tile at a cell on each chosen layer and tests it against flag set A or B. It
 * therefore depends on loadMap having set terrainLayers, and on GameWorld.map for bounds.
 */
public final class MapLoader extends ScriptBase {
	/**
	 * Set to 0 by each loadMap.
	 */
	public int timer;
	/**
	 * Holds findStartPos() of the loaded map, while pixelHeight holds findEndPos().
	 */
	public int pixelWidth;
	public int cursor;
	public int pixelHeight;
	/**
	 * True only for map id 127.
	 */
	public boolean isCity;
	/**
	 * Layer indices searched in order by hasTile. Every loadMap case sets the single layer 1.
	 */
	private byte[] terrainLayers;

	public MapLoader(String scriptName, String tileImageName) {
		super(scriptName, tileImageName);
	}


	public final void loadMap(byte mapId) {
		// Recorded before the switch, so even an id with no case is stored. Such an id loads no
		// script and leaves terrainLayers and isCity as they were, yet still runs the reset below.
		GameWorld.stageId = mapId;

		switch (mapId) {
			case 1:
				GameWorld.monsterLevel = 1;
				loadScript("map_tree1.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 2:
				GameWorld.monsterLevel = 7;
				loadScript("map_tree2.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 3:
				GameWorld.monsterLevel = 9;
				loadScript("map_tree3.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 4:
				GameWorld.monsterLevel = 11;
				loadScript("map_tree4.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 5:
				GameWorld.monsterLevel = 13;
				loadScript("map_tree5.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 11:
				GameWorld.monsterLevel = 3;
				loadScript("map_precipice1.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				// Maps 11, 12, 15, 16 to 20 and 29 move the event index to one before the last
				// index right after loading events.
				setEventIndex(getLastIndex() - 1);
				break;

			case 12:
				GameWorld.monsterLevel = 15;
				loadScript("map_precipice2.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 13:
				GameWorld.monsterLevel = 17;
				loadScript("map_precipice3.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 14:
				GameWorld.monsterLevel = 19;
				loadScript("map_precipice4.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 15:
				GameWorld.monsterLevel = 20;
				loadScript("map_precipice5.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 16:
				GameWorld.monsterLevel = 25;
				loadScript("map_shanzhuang1.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 17:
				GameWorld.monsterLevel = 27;
				loadScript("map_shanzhuang2.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 18:
				GameWorld.monsterLevel = 29;
				loadScript("map_shanzhuang3.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 19:
				GameWorld.monsterLevel = 31;
				loadScript("map_shanzhuang4.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 20:
				GameWorld.monsterLevel = 35;
				loadScript("map_shanzhuang5.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 21:
				GameWorld.monsterLevel = 5;
				loadScript("map_duantianya1.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 22:
				GameWorld.monsterLevel = 33;
				loadScript("map_duantianya2.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 23:
				GameWorld.monsterLevel = 35;
				loadScript("map_duantianya3.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 24:
				GameWorld.monsterLevel = 37;
				loadScript("map_duantianya4.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 25:
				GameWorld.monsterLevel = 40;
				loadScript("map_tut.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 26:
				GameWorld.monsterLevel = 19;
				loadScript("map_shanzhai1.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 27:
				GameWorld.monsterLevel = 21;
				loadScript("map_shanzhai2.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 28:
				GameWorld.monsterLevel = 23;
				loadScript("map_shanzhai3.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 29:
				GameWorld.monsterLevel = 25;
				loadScript("map_shanzhai4.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				setEventIndex(getLastIndex() - 1);
				break;

			case 30:
				GameWorld.monsterLevel = 30;
				loadScript("map_shanzhai5.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			// Ids 25 and 126 both load map_tut.sce, differing only in monster level (40 versus
			// 50).
			case 126:
				GameWorld.monsterLevel = 50;
				loadScript("map_tut.sce");
				isCity = false;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;

			case 127:
				// The city case leaves GameWorld.monsterLevel at the value from the previous map.
				loadScript("map_city.sce");
				isCity = true;
				terrainLayers = new byte[1];
				terrainLayers[0] = 1;
				resetCursor(0);
				loadEvents("");
				break;
		}
		// Runs after every case. Then timer and cursor are zeroed and the start and end positions
		// are taken after the load and reset.
		reset(false);
		timer = 0;
		pixelWidth = findStartPos();
		cursor = 0;
		pixelHeight = findEndPos();
	}

	public final boolean hasTile(byte flagSet, byte flag, int col, int row) {
		// Columns are clamped instead of rejected, so col -3 reads column 0 and col width+2 reads
		// the last column. Rows outside the map return false.
		if (col < 0) {
			col = 0;
		}
		if (col >= GameWorld.map.getWidth()) {
			col = GameWorld.map.getWidth() - 1;
		}
		if (row < 0 || row >= GameWorld.map.getHeight()) {
			return false;
		}
		// Layers are tried in order, and the first non-zero tile that passes the test returns
		// true. Tile 0 is skipped.
		for (int k = 0; k < terrainLayers.length; k++) {
			short tile;
			if ((tile = tileAt(terrainLayers[k], col, row)) != 0) {
				// flagSet 0 tests with checkFlagA and 1 with checkFlagB. Any other value never
				// matches, so the result is false.
				switch (flagSet) {
					case 0:
						if (checkFlagA(tile, flag)) {
							return true;
						}
						break;

					case 1:
						if (checkFlagB(tile, flag)) {
							return true;
						}
						break;
				}
			}
		}

		return false;
	}
}
