import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage map (*.sce) and the view onto it. Layer 0 holds the markers GameWorld places the start,
 * the exit, items, monsters and traps by; layer 1 holds the terrain tiles, whose flags give solid
 * ground (A 1), one-way platforms (A 32) and ledges (B 1 walkers, B 2 jumpers). Tiles are 16x16;
 * terrain tile n is drawn from cell n-1 of the tile image.
 * File, big-endian: short columns, short rows, columns*rows bytes of layer 0, columns*rows bytes
 * of layer 1, byte count, then count pairs (flags A, flags B) for tile ids 0 to count-1.
 */
public class ScriptBase {
	public boolean ready;
	private int columns;
	private int rows;
	private short[][] layers;
	private byte[] tileFlagsA;
	private byte[] tileFlagsB;
	private Image tileImage;
	private int viewX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int eventCursor;
	private int eventIndex;
	private int eventCount;

	public ScriptBase(String mapFile, String tileImageName) {
		tileImage = GameUtil.loadImage(tileImageName);
		loadScript(mapFile);
	}

	public final void loadScript(String mapFile) {
		ready = false;
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(mapFile));
			columns = in.readShort();
			rows = in.readShort();
			layers = new short[2][columns * rows];
			for (int layer = 0; layer < layers.length; layer++) {
				for (int i = 0; i < columns * rows; i++) {
					layers[layer][i] = (short) in.readUnsignedByte();
				}
			}
			int count = in.readUnsignedByte();
			tileFlagsA = new byte[count];
			tileFlagsB = new byte[count];
			for (int i = 0; i < count; i++) {
				tileFlagsA[i] = in.readByte();
				tileFlagsB[i] = in.readByte();
			}
			in.close();
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The maps carry no events; "" names no event file.
	public final void loadEvents(String s) {
		eventCount = 0;
		eventIndex = 0;
	}

	public final void resetCursor(int i) {
		eventCursor = i;
	}

	public final int getLastIndex() {
		return eventCount;
	}

	public final void setEventIndex(int i) {
		eventIndex = i;
	}

	public final void reset(boolean all) {
		eventCursor = 0;
		if (all) {
			eventIndex = 0;
		}
	}

	public final int getWidth() {
		return columns;
	}

	public final int getColumns() {
		return columns;
	}

	public final int getCols() {
		return columns;
	}

	public final int getHeight() {
		return rows;
	}

	public final int getRows() {
		return rows;
	}

	public final int getTileWidth() {
		return 16;
	}

	public final int getTileHeight() {
		return 16;
	}

	public final int getPixelWidth() {
		return columns * 16;
	}

	public final int getPixelHeight() {
		return rows * 16;
	}

	public final int findStartPos() {
		return getPixelWidth();
	}

	public final int findEndPos() {
		return getPixelHeight();
	}

	public final short tileAt(byte layer, int col, int row) {
		return layers[layer][row * columns + col];
	}

	public final int getTile(int col, int row) {
		return layers[0][row * columns + col];
	}

	public final boolean checkFlagA(short tile, byte flag) {
		return (tileFlagsA[tile] & flag) != 0;
	}

	public final boolean checkFlagB(short tile, byte flag) {
		return (tileFlagsB[tile] & flag) != 0;
	}

	public final void setViewPosition(int x, int y) {
		viewX = x;
		viewY = y;
	}

	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public final void scrollBy(int dx, int dy) {
		viewX += dx;
		viewY += dy;
	}

	public final int getViewX() {
		return viewX;
	}

	public final int getViewY() {
		return viewY;
	}

	public final int getX() {
		return viewX;
	}

	public final int getY() {
		return viewY;
	}

	public final int getScrollX() {
		return viewX;
	}

	public final int getScrollY() {
		return viewY;
	}

	public final int getOffsetX() {
		return viewX;
	}

	public final int getOffsetY() {
		return viewY;
	}

	public final void paint(Graphics g) {
		int perRow = tileImage.getWidth() / 16;
		int fromCol = Math.max(viewX / 16, 0);
		int toCol = Math.min((viewX + viewWidth) / 16, columns - 1);
		int fromRow = Math.max(viewY / 16, 0);
		int toRow = Math.min((viewY + viewHeight) / 16, rows - 1);
		for (int row = fromRow; row <= toRow; row++) {
			for (int col = fromCol; col <= toCol; col++) {
				short tile = layers[1][row * columns + col];
				if (tile != 0) {
					Achievements.drawImageRegion(g, tileImage, col * 16 - viewX, row * 16 - viewY, (tile - 1) % perRow * 16, (tile - 1) / perRow * 16, 16, 16);
				}
			}
		}
	}

	public final void release() {
		ready = false;
		layers = null;
		tileFlagsA = null;
		tileFlagsB = null;
		tileImage = null;
	}
}
