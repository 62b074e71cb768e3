/*
 * Draws tutorial guide markers at world coordinates converted with GameWorld.toScreenX and
 * toScreenY. Each marker is an animated button with a digit cell and, for some steps, an animated
 * arrow. paintStep picks the digit and arrow for one step number. For steps 19 to 27 on a boss
 * stage it also paints the hint box built by setHint, so setHint must run before those steps are
 * painted. advanceFrame drives the button and digit animation over four frames, while drawArrow
 * advances its own six-phase counter on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideOverlay {
	/**
	 * Number of stored markers. It is static, so it is shared by all instances and reset by each
	 * constructor.
	 */
	private static int count = 0;

	/**
	 * Parallel arrays: entry i holds the world position and marker type of one marker drawn by
	 * paintAll.
	 */
	private int[] xs;
	private int[] ys;
	private byte[] types;

	public Image numImage;
	private Image arrowImage;
	private Image buttonImage;
	/**
	 * Animation frame 0..3, kept by advanceFrame. Frames 0-1 and frames 2-3 select two button
	 * poses.
	 */
	private int frame;
	/**
	 * Arrow counter 0..5, advanced by drawArrow itself rather than by advanceFrame.
	 */
	private int arrowPhase = 0;
	private TextBox hint;

	public GuideOverlay(int guideStep) {
		count = 0;

		if (count > 0) {
			types = new byte[count];
			xs = new int[count];
			ys = new int[count];
		}

		// The three sprite sheets read by drawButton, drawNumber and drawArrow.
		arrowImage = GameScreen.loadImage("res_ui", "ui_guide_arrow");
		numImage = GameScreen.loadImage("res_ui", "ui_guide_num");
		buttonImage = GameScreen.loadImage("res_ui", "ui_guide_button");
	}

	public final void paintAll(Graphics g) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Each marker type maps to the same digit and arrow as the step with that number
				// in paintStep. For example, type 2 draws digit 3 with arrow direction 1. Types
				// not listed, such as 4 and 17, draw nothing.
				switch (types[i]) {
					case 1:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 1, xs[i], ys[i]);
						drawArrow(g, (byte) 0, xs[i], ys[i]);
						break;

					case 2:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 3, xs[i], ys[i]);
						drawArrow(g, (byte) 1, xs[i], ys[i]);
						break;

					case 3:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 2, xs[i], ys[i]);
						drawArrow(g, (byte) 2, xs[i], ys[i]);
						break;

					case 5:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 0, xs[i], ys[i]);
						break;

					case 6:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 1, xs[i], ys[i]);
						break;

					case 7:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 2, xs[i], ys[i]);
						break;

					case 8:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 3, xs[i], ys[i]);
						break;

					case 9:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 4, xs[i], ys[i]);
						break;

					case 10:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 5, xs[i], ys[i]);
						break;

					case 11:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 6, xs[i], ys[i]);
						break;

					case 12:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 7, xs[i], ys[i]);
						break;

					case 13:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 8, xs[i], ys[i]);
						break;

					case 14:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 9, xs[i], ys[i]);
						break;

					case 15:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 10, xs[i], ys[i]);
						break;

					case 16:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 11, xs[i], ys[i]);
						break;

					case 18:
						drawButton(g, xs[i], ys[i]);
						drawNumber(g, 6, xs[i], ys[i]);
						drawArrow(g, (byte) 4, xs[i], ys[i]);
						break;
				}
			}
		}
	}


	public final void setHint(byte hintIndex) {
		String text = "";
		// Indices 19 to 27 each select a hint text. Any other index leaves the text empty but
		// still builds a box.
		switch (hintIndex) {
			case 19:
				text = "\u1ea4n ph\u00edm 4 v\u00e0 6 \u0111\u1ec3 di chuy\u1ec3n tr\u00e1i ph\u1ea3i";
				break;

			case 20:
				text = "C\u1ea9n th\u1eadn b\u1eaby!  \u1ea4n ph\u00edm 1, ph\u00edm 2 (tr\u00ean), ph\u00edm 3 \u0111\u1ec3 ti\u1ebfn h\u00e0nh nh\u1ea3y";
				break;

			case 21:
				text = "Ph\u00edm \u0111i\u1ec1u khi\u1ec3n c\u00f3 th\u1ec3 nh\u1ea3y l\u1ea7n 2";
				break;

			case 22:
				text = "\u1ea4n ph\u00edm 5 (\u1edf g\u1eefa) \u0111\u1ec3 t\u1ea5n c\u00f4ng";
				break;

			case 23:
				text = "T\u1ea5n c\u00f4ng chia th\u00e0nh 3 \u0111o\u1ea1n, \u1ea5n ph\u00edm 5 \u0111\u1ec3 ti\u1ebfp t\u1ee5c t\u1ea5n c\u00f4ng";
				break;

			case 24:
				text = "\u1ea4n ph\u00edm 5 ra \u0111\u00f2n cu\u1ed1i c\u00f9ng";
				break;

			case 25:
				text = "\u0110\u1eb7c s\u1eafc c\u1ee7a tr\u00f2 ch\u01a1i l\u00e0 c\u00f3 th\u1ec3 t\u00f9y \u00fd k\u1ebft h\u1ee3p th\u1eddi gian v\u00e0 c\u00e1c lo\u1ea1i k\u1ef9 n\u0103ng v\u1edbi nhau, \u1ea5n ph\u00edm * s\u1eed d\u1ee5ng Ti\u1ec1m Long t\u1ea5n c\u00f4ng k\u1ebb \u0111\u1ecbch";
				break;

			case 26:
				text = "\u1ea4n ph\u00edm # \u0111\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng Uy\u1ec3n Long, trong tr\u00f2 ch\u01a1i c\u00e1c k\u1ef9 n\u0103ng c\u00f3 th\u1ec3 k\u1ebft h\u1ee3p t\u00f9y \u00fd";
				break;

			case 27:
				text = "\u1ea4n ph\u00edm 0 \u0111\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng";
				break;
		}
		// The old box is cleared before it is dropped, so only one hint box is held at a time.
		if (hint != null) {
			hint.clear();
			hint = null;
		}
		// The box is placed at 0,0, spans GameView.designWidth and is 23 pixels high.
		hint = new TextBox((byte) 8, text, 0, 0, GameView.designWidth, 23, false);
	}

	public final void paintStep(Graphics g, int step, int x, int y) {
		// Steps 19 to 27 paint the hint only when the current world is a boss stage, then fall
		// through to a base step's marker. Step 19 draws step 18's marker, 22-24 draw step 10's,
		// 25 step 16's, 26 step 15's and 27 step 5's. Steps 20-21 break to the tail shared with
		// step 2. Steps 0, 4 and any unlisted value draw nothing.
		switch (step) {
			case 0:
				return;

			case 1:
				drawButton(g, x, y);
				drawNumber(g, 1, x, y);
				drawArrow(g, (byte) 0, x, y);
				return;

			case 2:
				break;

			case 3:
				drawButton(g, x, y);
				drawNumber(g, 2, x, y);
				drawArrow(g, (byte) 2, x, y);
				return;

			case 4:
				return;

			case 27:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				// fall through

			case 5:
				drawButton(g, x, y);
				drawNumber(g, 0, x, y);
				return;

			case 6:
				drawButton(g, x, y);
				drawNumber(g, 1, x, y);
				return;

			case 7:
				drawButton(g, x, y);
				drawNumber(g, 2, x, y);
				return;

			case 8:
				drawButton(g, x, y);
				drawNumber(g, 3, x, y);
				return;

			case 9:
				drawButton(g, x, y);
				drawNumber(g, 4, x, y);
				return;

			case 22:
			case 23:
			case 24:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				// fall through

			case 10:
				drawButton(g, x, y);
				drawNumber(g, 5, x, y);
				return;

			case 11:
				drawButton(g, x, y);
				drawNumber(g, 6, x, y);
				return;

			case 12:
				drawButton(g, x, y);
				drawNumber(g, 7, x, y);
				return;

			case 13:
				drawButton(g, x, y);
				drawNumber(g, 8, x, y);
				return;

			case 14:
				drawButton(g, x, y);
				drawNumber(g, 9, x, y);
				return;

			case 26:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				// fall through

			case 15:
				drawButton(g, x, y);
				drawNumber(g, 10, x, y);
				return;

			case 25:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				// fall through

			case 16:
				drawButton(g, x, y);
				drawNumber(g, 11, x, y);
				return;

			default:
				return;

			case 17:
				drawButton(g, x, y);
				drawNumber(g, 4, x, y);
				drawArrow(g, (byte) 3, x, y);
				return;

			case 19:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				// fall through

			case 18:
				drawButton(g, x, y);
				drawNumber(g, 6, x, y);
				drawArrow(g, (byte) 4, x, y);
				return;

			case 20:
			case 21:
				if (_Project.instance.canvas.game.world.isBossStage) {
					hint.paint(g);
				}
				break;
		}
		// Reached only from step 2 and steps 20-21: digit 3 with arrow direction 1.
		drawButton(g, x, y);
		drawNumber(g, 3, x, y);
		drawArrow(g, (byte) 1, x, y);
	}

	public final void advanceFrame() {
		// Wraps from 3 back to 0, so frame stays in 0..3 and the frame % 4 tests below equal
		// frame.
		if (frame + 1 >= 4) {
			frame = 0;
		} else {
			frame++;
		}
	}

	public final void drawButton(Graphics g, int x, int y) {
		// Frames 0-1 draw the 19x20 region at the sheet's left, and frames 2-3 draw the 35x24
		// region beside it. The larger region is moved 8 left and 2 up, half of the size
		// difference (16 and 4), so both share a centre.
		switch (frame % 4) {
			case 0:
			case 1:
				Achievements.drawImageRegion(g, buttonImage, GameWorld.toScreenX(x), GameWorld.toScreenY(y), 0, 0, 19, 20);
				return;

			case 2:
			case 3:
				Achievements.drawImageRegion(g, buttonImage, GameWorld.toScreenX(x) - 8, GameWorld.toScreenY(y) - 2, 19, 0, 35, 24);
				return;
		}
	}

	private void drawNumber(Graphics g, int digit, int x, int y) {
		switch (frame % 4) {
			case 0:
			case 1:
				// Digits are 7x7 cells in one row, so digit 3 reads from x 21. The cell sits 6
				// right and 5 down of the marker in frames 0-1, and 7 down in frames 2-3.
				Achievements.drawImageRegion(g, numImage, (GameWorld.toScreenX(x) + 9) - 3, (GameWorld.toScreenY(y) + 9) - 4, digit * 7, 0, 7, 7);
				return;

			case 2:
			case 3:
				Achievements.drawImageRegion(g, numImage, (GameWorld.toScreenX(x) + 9) - 3, (GameWorld.toScreenY(y) + 9) - 2, digit * 7, 0, 7, 7);
				return;
		}
	}

	public final void drawArrow(Graphics g, byte direction, int x, int y) {
		int animationState = 0;
		// Phases 0..5 map to poses 0,1,2,3,2,0, so the arrow moves out and back. The phase
		// advances once per call, so several arrows drawn in one paint step the same counter.
		switch (arrowPhase) {
			case 0:
				animationState = 0;
				break;

			case 1:
				animationState = 1;
				break;

			case 2:
				animationState = 2;
				break;

			case 3:
				animationState = 3;
				break;

			case 4:
				animationState = 2;
				break;

			case 5:
				animationState = 0;
				break;
		}
		// Directions 0 and 4 draw untransformed regions. Directions 1 and 3 draw through transform
		// 4, reading their cells in reverse order. Direction 2 draws one fixed 20x43 region with
		// transform 3 whatever the pose.
		switch (direction) {
			case 0:
				switch (animationState) {
					case 0:
						// Pose n shifts the arrow n pixels right of x-18, at y-32. For example,
						// screen x 100 in pose 3 draws at 85. Pose 2 sits one pixel higher for its
						// 17-pixel height.
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) - 18) + 0, (GameWorld.toScreenY(y) - 2) - 30, 0, 0, 17, 16);
						break;

					case 1:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) - 18) + 1, (GameWorld.toScreenY(y) - 2) - 30, 17, 0, 17, 16);
						break;

					case 2:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) - 18) + 2, ((GameWorld.toScreenY(y) - 2) - 30) - 1, 34, 0, 17, 17);
						break;

					case 3:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) - 18) + 3, (GameWorld.toScreenY(y) - 2) - 30, 51, 0, 16, 17);
						break;
				}
				break;

			case 1:
				switch (animationState) {
					case 0:
						// Pose n pulls the arrow n pixels left from x+24, mirroring direction 0's
						// drift.
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) + 24) - 0, (GameWorld.toScreenY(y) - 2) - 19, 50, 0, 17, 16, (byte) 4);
						break;

					case 1:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) + 24) - 1, (GameWorld.toScreenY(y) - 2) - 19, 33, 0, 17, 16, (byte) 4);
						break;

					case 2:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) + 24) - 2, ((GameWorld.toScreenY(y) - 2) - 19) - 1, 16, 0, 17, 17, (byte) 4);
						break;

					case 3:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) + 24) - 3, (GameWorld.toScreenY(y) - 2) - 19, 0, 0, 16, 17, (byte) 4);
						break;
				}
				break;

			case 2:
				Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) - 16) + 20, GameWorld.toScreenY(y) - 25 - 43, 0, 0, 20, 43, (byte) 3);
				break;

			case 3:
				switch (animationState) {
					case 0:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) - 30) + 2, GameWorld.toScreenY(y), 51, 16, 16, 18, (byte) 4);
						break;

					case 1:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) - 30) + 2, GameWorld.toScreenY(y), 35, 16, 16, 18, (byte) 4);
						break;

					case 2:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) - 30) + 1, GameWorld.toScreenY(y), 18, 17, 17, 17, (byte) 4);
						break;

					case 3:
						Achievements.drawImageRegionTransformed(g, arrowImage, (GameWorld.toScreenX(x) - 30) + 0, GameWorld.toScreenY(y), 0, 17, 18, 17, (byte) 4);
						break;
				}
				break;

			case 4:
				switch (animationState) {
					case 0:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) + 32) - 0, GameWorld.toScreenY(y), 0, 16, 16, 18);
						break;

					case 1:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) + 32) - 0, GameWorld.toScreenY(y), 16, 16, 16, 18);
						break;

					case 2:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) + 32) - 0, GameWorld.toScreenY(y), 32, 17, 17, 17);
						break;

					case 3:
						Achievements.drawImageRegion(g, arrowImage, (GameWorld.toScreenX(x) + 32) - 0, GameWorld.toScreenY(y), 49, 17, 18, 17);
						break;
				}
				break;
		}
		// Counts 0..5, then wraps to 0.
		if (arrowPhase + 1 <= 5) {
			arrowPhase++;
		} else {
			arrowPhase = 0;
		}
	}
}
