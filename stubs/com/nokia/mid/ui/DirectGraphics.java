// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: a small working
// replacement that draws through MIDP Graphics.drawRegion. A manipulation is a sum of
// FLIP_HORIZONTAL (8192) and a counter-clockwise rotation in degrees (0, 90, 180, 270).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
		int transform;
		switch ((manipulation & ~FLIP_HORIZONTAL) % 360) {
			case 90:
				transform = flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
				break;
			case 180:
				transform = flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
				break;
			case 270:
				transform = flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
				break;
			default:
				transform = flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		}
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
