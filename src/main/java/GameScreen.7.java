/*
 * Paints one frame of the in-game scene for the current stage. GameWorld supplies the stage
 * number, the tile map, the scroll position and the toScreenX/toScreenY conversion used for almost
 * every placement. drawScene2 works back to front: the stage backdrop, then the map tiles, then
 * the stage props, then world objects and monsters, then the player and its attacks, then text,
 * quest indicators, warnings and the bottom HUD. Along the way it advances per-frame counters held
 * in fields, such as the cloud and crop scroll offsets, the title timer, the completion flash and
 * animFrame, as well as the static warning countdowns. Because these counters step once per call,
 * scroll speeds and durations are measured in frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the images, the per-frame counters and the links to the world, quest board, overlays and
 * HUD that drawScene2 reads. The drawing code dereferences all of them directly, so they must be
 * set before a frame is painted.
 */
public final class GameScreen {
	public boolean enabled;
	public static byte mode;
	private static ResourceReader resources;
	private byte mapId = 0;

	private ParticleSystem decorLayerA;
	public ParticleSystem bossLayerA;
	private ParticleSystem decorLayerB;
	public ParticleSystem bossLayerB;
	public ParticleSystem bottomLayer;

	/**
	 * The world object; the controlled character is its own player field, reached as
	 * player.player.
	 */
	public GameWorld player;
	public Quest board;
	public GuideOverlay effects2;
	public Cutscene overlay;
	public Achievements painter;
	public ItemMenu hud;
	private Image bottomLeftBar;
	private Image bottomRightBar;
	public boolean active;
	public boolean needsRedraw2 = true;
	/**
	 * Gates the level label and health bar drawn above monsters.
	 */
	private boolean hintsOn = true;
	/**
	 * Gates the name label drawn above the player from painter.names.
	 */
	private boolean musicOn = true;
	private Image skyStrip;

	private void drawScene2(Graphics graphics) {
		// The camera must be updated first so that every toScreenX/toScreenY below uses this
		// frame's scroll. Calling it later would place the backdrop and sprites with the previous
		// frame's offset.
		this.player.updateCamera();
		// The backdrop, tiles and stage props are painted only when there is no special sprite or
		// when it is ready. Otherwise the screen is just filled with 0 and the map is skipped.
		if (!this.player.hasSpecialSprite() || this.player.hasReadySprite()) {
			switch (GameWorld.stageId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					Achievements.fillRect(graphics, 0, 0, MainCanvas.designWidth, MainCanvas.designHeight, 0);

					// The tile count pixelWidth / width + 1 covers the whole map even when its
					// width is not a multiple of the image width. For example, a 960 px map with a
					// 200 px image gives 4 + 1 = 5 tiles, or 1000 px. The x position skips
					// toScreenX and subtracts scrollX / 10, so this row moves at a tenth of the
					// map speed: at scrollX 500 it is shifted 50 px left.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.mountainBack.getWidth() + 1; i++) {
						Achievements.drawImage2(
								graphics,
								this.mountainBack,
								i * this.mountainBack.getWidth() - GameWorld.map.getScrollX() / 10,
								GameWorld.toScreenY(110)
						);
					}

					// The helmet and boot rows go through toScreenX, so unlike the mountain row
					// they scroll at full map speed.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.helmetImage.getWidth() + 1; i++) {
						Achievements.drawImage2(
								graphics,
								this.helmetImage,
								GameWorld.toScreenX(0 + i * this.helmetImage.getWidth()),
								GameWorld.toScreenY(96)
						);
					}

					// Each boot tile is drawn twice, at map y 0 and map y 48, giving two stacked
					// rows.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.bootImage.getWidth() + 1; i++) {
						Achievements.drawImage2(
								graphics,
								this.bootImage,
								GameWorld.toScreenX(0 + i * this.bootImage.getWidth()),
								GameWorld.toScreenY(0)
						);
						Achievements.drawImage2(
								graphics,
								this.bootImage,
								GameWorld.toScreenX(0 + i * this.bootImage.getWidth()),
								GameWorld.toScreenY(48)
						);
					}
					break;
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// glowImage is placed at the fixed screen point 0,16 with no conversion, so it
					// stays still while the map scrolls.
					this.drawImageIfVisible(graphics, this.glowImage, 0, 16);
					switch (GameWorld.stageId) {
						case 12:
							this.drawImageIfVisible(graphics, this.bannerImage4, GameWorld.toScreenX(448), GameWorld.toScreenY(64));
					}
					break;
				case 21:
				case 22:
				case 23:
				case 24:
					// Two copies of cropImage sit side by side at screen x 0 and at its own width,
					// fixed to the screen.
					this.drawImageIfVisible(graphics, this.cropImage, 0, 0);
					this.drawImageIfVisible(graphics, this.cropImage, this.cropImage.getWidth(), 0);
					switch (GameWorld.stageId) {
						case 21:
							// Most x positions here are measured back from the map's right edge
							// (pixelWidth minus the image width), so the props stay anchored to
							// the end of the map whatever its size. The big cloud goes through the
							// clipped draw with mode 4, while the other props use the plain draw.
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(30), (byte)4
							);
							this.drawImageIfVisible(graphics, this.birdImage, GameWorld.toScreenX(150), GameWorld.toScreenY(105));
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60), GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 150), GameWorld.toScreenY(60)
							);
							break;
						case 22:
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(94), (byte)4
							);
							this.drawImageIfVisible(graphics, this.birdImage, GameWorld.toScreenX(50), GameWorld.toScreenY(105));
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60 - 600), GameWorld.toScreenY(-4)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() - 60 - 400), GameWorld.toScreenY(-4)
							);
							break;
						case 23:
							this.drawImageIfVisibleClipped(
									graphics, this.cloudBig, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudBig.getWidth()), GameWorld.toScreenY(94), (byte)4
							);
							this.drawImageIfVisible(graphics, this.cloudBig, GameWorld.toScreenX(120), GameWorld.toScreenY(30));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70), GameWorld.toScreenY(-4));
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 420), GameWorld.toScreenY(105)
							);
							break;
						case 24:
							// The 200 and 400 offsets are added after toScreenX, so they are
							// screen pixels rather than map pixels.
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70), GameWorld.toScreenY(60));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70) + 200, GameWorld.toScreenY(60));
							this.drawImageIfVisible(graphics, this.cloudSmall, GameWorld.toScreenX(-70) + 400, GameWorld.toScreenY(60));
							this.drawImageIfVisible(
									graphics,
									this.cloudSmall,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 70) - 200,
									GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.cloudSmall, GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.cloudSmall.getWidth() + 70), GameWorld.toScreenY(60)
							);
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 - 200), GameWorld.toScreenY(41)
							);
							this.drawImageIfVisible(
									graphics, this.birdImage, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 200), GameWorld.toScreenY(41)
							);
					}
					break;
				case 25:
				case 126:
					// Two tiles beyond the map width are drawn because each row is shifted left by
					// its offset, up to one image width. The extra tile fills the gap that opens
					// at the right.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.cloudLayerA.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics, this.cloudLayerA, GameWorld.toScreenX(i * this.cloudLayerA.getWidth()) - this.cloudOffsetA, GameWorld.toScreenY(0)
						);
					}

					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.cloudLayerB.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics, this.cloudLayerB, GameWorld.toScreenX(i * this.cloudLayerB.getWidth()) - this.cloudOffsetB, GameWorld.toScreenY(this.cloudLayerA.getHeight())
						);
					}

					// The offsets advance once per call, A by 1 px and B by 2 px, so layer B
					// drifts twice as fast. Each resets to 0 on reaching its image width. With a
					// 120 px image, A returns to 0 after 120 frames and B after 60. A shift of
					// exactly one tile width looks identical, so the reset does not show.
					this.cloudOffsetA++;
					if (this.cloudOffsetA >= this.cloudLayerA.getWidth()) {
						this.cloudOffsetA = 0;
					}

					this.cloudOffsetB += 2;
					if (this.cloudOffsetB >= this.cloudLayerB.getWidth()) {
						this.cloudOffsetB = 0;
					}

					switch (GameWorld.stageId) {
						case 25:
							// The hill is right-aligned to the map end, and its bottom edge sits
							// at map y 200 because its height is subtracted before conversion.
							this.drawImageIfVisibleClipped(
									graphics,
									this.duantianyaHill,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.duantianyaHill.getWidth()),
									GameWorld.toScreenY(200 - this.duantianyaHill.getHeight()),
									(byte)4
							);
							break;
						case 126:
							this.drawImageIfVisibleClipped(
									graphics,
									this.duantianyaHill,
									GameWorld.toScreenX(GameWorld.map.getPixelWidth() - this.duantianyaHill.getWidth()),
									GameWorld.toScreenY(200 - this.duantianyaHill.getHeight()),
									(byte)4
							);
					}

					// The tree's bottom edge sits at map y 204.
					this.drawImageIfVisible(
							graphics, this.duantianyaTree, GameWorld.toScreenX(380), GameWorld.toScreenY(204 - this.duantianyaTree.getHeight())
					);
					break;
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					Achievements.fillRect(graphics, 0, 0, MainCanvas.designWidth, MainCanvas.designHeight, 11598586);

					// The mist row uses the same one-tenth parallax as the mountain row. Its
					// height is subtracted after conversion, so its bottom edge sits at map y 140.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.mistImage.getWidth() + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.mistImage,
								i * this.mistImage.getWidth() - GameWorld.map.getScrollX() / 10,
								GameWorld.toScreenY(140) - this.mistImage.getHeight()
						);
					}

					switch (GameWorld.stageId) {
						case 26:
						case 27:
						case 28:
						case 29:
							// Only stages 26 to 29 get the row of houses; stage 30 shows mist
							// alone. Each house's bottom edge is at map y 140.
							int[] houseXs = new int[]{400, 590, 780, 970, 1160, 1350, 1540};
							int[] houseHeights = new int[]{150, 140, 150, 140, 145};

							for (int i = 0; i < houseXs.length; i++) {
								this.drawImageIfVisible(
										graphics, this.houseLine, GameWorld.toScreenX(houseXs[i]), GameWorld.toScreenY(140) - this.houseLine.getHeight()
								);
							}
					}
					break;
				case 127:
					Achievements.fillRect(graphics, 0, 0, MainCanvas.designWidth, MainCanvas.designHeight, 10878106);

					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.skyStrip.getWidth() + 1; i++) {
						// The first sky tile is anchored at map x 0, and the later tiles are
						// spaced in screen pixels from it.
						this.drawImageIfVisible(graphics, this.skyStrip, GameWorld.toScreenX(0) + i * this.skyStrip.getWidth(), GameWorld.toScreenY(29));
					}

					// Each spot table holds {mapX, mapY} pairs, and each pair produces one drawn
					// image.
					int[][] bambooFourSpots = new int[][]{{253, 165}, {419, 105}, {507, 167}, {595, 170}, {809, 139}};

					for (int i = 0; i < bambooFourSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooFour, GameWorld.toScreenX(bambooFourSpots[i][0]), GameWorld.toScreenY(bambooFourSpots[i][1])
						);
					}

					int[][] bambooThreeSpots = new int[][]{{26, 62}, {279, 80}, {360, 84}, {525, 78}, {619, 78}, {535, 79}, {902, 78}, {835, 79}};

					for (int i = 0; i < bambooThreeSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooThree, GameWorld.toScreenX(bambooThreeSpots[i][0]), GameWorld.toScreenY(bambooThreeSpots[i][1])
						);
						// A second copy goes one image width further right in map coordinates,
						// drawn through the clipped draw with mode 4. Each spot therefore yields a
						// pair of adjacent images.
						this.drawImageIfVisibleClipped(
								graphics,
								this.bambooThree,
								GameWorld.toScreenX(bambooThreeSpots[i][0] + this.bambooThree.getWidth()),
								GameWorld.toScreenY(bambooThreeSpots[i][1]),
								(byte)4
						);
					}

					int[][] bambooTwoSpots = new int[][]{{-45, 32}, {104, 32}, {183, 32}, {295, 32}, {440, 30}, {515, 32}, {611, 32}, {718, 49}, {890, 32}};

					for (int i = 0; i < bambooTwoSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooTwo, GameWorld.toScreenX(bambooTwoSpots[i][0]), GameWorld.toScreenY(bambooTwoSpots[i][1])
						);
						this.drawImageIfVisibleClipped(
								graphics,
								this.bambooTwo,
								GameWorld.toScreenX(bambooTwoSpots[i][0] + this.bambooTwo.getWidth()),
								GameWorld.toScreenY(bambooTwoSpots[i][1]),
								(byte)4
						);
					}
					break;
			}

			// Tiles are painted after the backdrop and before the props below, so those props
			// cover the tiles.
			GameWorld.map.paint(graphics);
			switch (GameWorld.stageId) {
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					switch (GameWorld.stageId) {
						case 11:
							for (int i = 0; i < 4; i++) {
								// The fence bottoms are at map y 156. The step is the image width
								// plus a gap of 27 px, or 64 px in the second run. With a 20 px
								// fence, the first run sits at screen offsets 0, 47, 94 and 141
								// from toScreenX(16).
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(16) + i * (this.fenceBlock.getWidth() + 27), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}

							for (int i = 0; i < 5; i++) {
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(632) + i * (this.fenceBlock.getWidth() + 64), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}
							break;
						case 12:
							for (int i = 0; i < 2; i++) {
								// Using i + i puts the two fences on slots 0 and 2 of the 27 px
								// spacing, leaving slot 1 empty. With a 20 px fence the offsets
								// are 0 and 94.
								this.drawImageIfVisible(
										graphics, this.fenceBlock, GameWorld.toScreenX(16) + (i + i) * (this.fenceBlock.getWidth() + 27), GameWorld.toScreenY(156) - this.fenceBlock.getHeight()
								);
							}
					}
					break;
				case 21:
				case 22:
				case 23:
				case 24:
					switch (GameWorld.stageId) {
						case 21:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(340), GameWorld.toScreenY(170));
							break;
						case 22:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(240), GameWorld.toScreenY(106));
							break;
						case 23:
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 540), GameWorld.toScreenY(170));
							break;
						case 24:
							this.drawImageIfVisible(
									graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 - this.banner.getWidth() / 2), GameWorld.toScreenY(106)
							);
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 600), GameWorld.toScreenY(170));
							this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(GameWorld.map.getPixelWidth() / 2 + 790), GameWorld.toScreenY(170));
					}
					break;
				case 25:
				case 126:
					// A foreground cloud band runs along the bottom of the map, because y is
					// pixelHeight minus the image height. It is shifted left by cropX, and the
					// extra tile covers the gap the shift opens.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.duantianyaCloud.getWidth() + 2; i++) {
						this.drawImageIfVisible(
								graphics,
								this.duantianyaCloud,
								GameWorld.toScreenX(i * this.duantianyaCloud.getWidth()) - this.cropX,
								GameWorld.toScreenY(GameWorld.map.getPixelHeight() - this.duantianyaCloud.getHeight())
						);
					}

					// cropX advances 5 px per frame and wraps to 0 at the image width, so it
					// always stays in [0, width).
					this.cropX += 5;
					if (this.cropX >= this.duantianyaCloud.getWidth()) {
						this.cropX = 0;
					}

					this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(100), GameWorld.toScreenY(195 - this.banner.getHeight()));
					this.drawImageIfVisible(graphics, this.banner, GameWorld.toScreenX(540), GameWorld.toScreenY(195 - this.banner.getHeight()));
					break;
				case 127:
					// Cart and ground tiles step by three quarters of their width, so neighbours
					// overlap by a quarter. A 40 px image steps 30 px and needs pixelWidth / 30 +
					// 1 tiles.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / (this.cartImage.getWidth() - this.cartImage.getWidth() / 4) + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.cartImage,
								GameWorld.toScreenX(0) + i * (this.cartImage.getWidth() - this.cartImage.getWidth() / 4),
								GameWorld.toScreenY(200)
						);
					}

					for (int i = 0; i < GameWorld.map.getPixelWidth() / (this.groundBack.getWidth() - this.groundBack.getWidth() / 4) + 1; i++) {
						this.drawImageIfVisible(
								graphics,
								this.groundBack,
								GameWorld.toScreenX(0) + i * (this.groundBack.getWidth() - this.groundBack.getWidth() / 4),
								GameWorld.toScreenY(213)
						);
					}

					int[][] bambooOneSpots = new int[][]{{-92, 23}, {97, 29}, {132, 28}, {250, 28}, {407, 28}, {509, 28}, {610, 28}, {678, 28}, {819, 28}, {638, 28}};

					for (int i = 0; i < bambooOneSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.bambooOne, GameWorld.toScreenX(bambooOneSpots[i][0]), GameWorld.toScreenY(bambooOneSpots[i][1])
						);
					}

					this.drawImageIfVisible(graphics, this.houseImage, GameWorld.toScreenX(13), GameWorld.toScreenY(135));
					this.drawImageIfVisible(graphics, this.bridgeImage, GameWorld.toScreenX(383), GameWorld.toScreenY(145));
					this.drawImageIfVisible(graphics, this.signImage, GameWorld.toScreenX(622), GameWorld.toScreenY(187));
					// The saddle jitters sideways: baseX cycles 0, 1, 2, giving x offsets of 0, 3
					// and 6 px before starting again.
					this.drawImageIfVisible(graphics, this.saddleImage, GameWorld.toScreenX(907) + this.baseX * 3, GameWorld.toScreenY(179));
					this.baseX++;
					if (this.baseX > 2) {
						this.baseX = 0;
					}

					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(813), GameWorld.toScreenY(199));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(785), GameWorld.toScreenY(202));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(824), GameWorld.toScreenY(206));
					this.drawImageIfVisible(graphics, this.bowImage, GameWorld.toScreenX(244), GameWorld.toScreenY(206));
					this.drawImageIfVisible(graphics, this.stoneImage, GameWorld.toScreenX(535), GameWorld.toScreenY(210));
					// All the arrow tips share map y 234, forming one row.
					int[][] arrowTipSpots = new int[][]{{225, 234}, {263, 234}, {301, 234}, {770, 234}, {808, 234}, {846, 234}, {884, 234}};

					for (int i = 0; i < arrowTipSpots.length; i++) {
						this.drawImageIfVisible(
								graphics, this.arrowTipImage, GameWorld.toScreenX(arrowTipSpots[i][0]), GameWorld.toScreenY(arrowTipSpots[i][1])
						);
					}
			}
		} else {
			// With a special sprite that is not ready, this plain fill replaces the backdrop and
			// tiles, but everything after still paints over it.
			Achievements.fillRect(graphics, 0, 0, MainCanvas.designWidth, MainCanvas.designHeight, 0);
		}

		// The count only gates the loop; the loop then visits the whole doors array. Every slot
		// must hold an object whenever the count is positive.
		if (this.player.doorCount > 0) {
			for (int i = 0; i < this.player.doors.length; i++) {
				this.player.doors[i].paint(graphics);
			}
		}

		// Same rule as the doors: a positive count means every slot of pickups is painted.
		if (this.player.pickupCount > 0) {
			for (int i = 0; i < this.player.pickups.length; i++) {
				this.player.pickups[i].paint(graphics);
			}
		}

		// Effects go over doors and pickups but under monsters and the player.
		this.effects2.paintAll(graphics);
		switch (GameWorld.stageId) {
			case 127:
				// Stage 127 paints traps here instead of monsters. Neither monsters nor
				// bottomLayer are painted on that stage.
				for (int i = 0; i < this.player.traps.length; i++) {
					this.player.traps[i].paint(graphics);
				}

				// findTarget is called once per coordinate, so it must return the same valid traps
				// index on each call while hasTarget is true. The marker sits 5 px right of the
				// trap and 3 px above its top, which is posY minus heightOffset.
				if (this.player.hasTarget()) {
					Achievements.drawImageTransformed(
							graphics,
							this.healthBarImage,
							GameWorld.toScreenX(this.player.traps[this.player.findTarget()].posX) + 5,
							GameWorld.toScreenY(this.player.traps[this.player.findTarget()].posY - this.player.traps[this.player.findTarget()].heightOffset) - 3,
							(byte)4
					);
				}
				break;
			default:
				for (int i = 0; i < this.player.monsters.length; i++) {
					// The label and bar appear only for active, non-special monsters, when hintsOn
					// is set and the stage is not 126. The sprite itself is painted for every
					// monster after this block.
					if (this.player.monsters[i].isActive() && this.hintsOn && GameWorld.stageId != 126 && !this.player.monsters[i].special) {
						// The anchor point is the label position, heightOffset plus one font line
						// above posY. It must lie inside the screen bounds, inclusive; a monster
						// whose anchor is off screen gets no label or bar even if its body is
						// visible.
						if (GameWorld.toScreenX(this.player.monsters[i].posX) >= 0
							&& GameWorld.toScreenX(this.player.monsters[i].posX) <= MainCanvas.designWidth
							&& GameWorld.toScreenY(this.player.monsters[i].posY) - this.player.monsters[i].heightOffset - MainCanvas.fontHeight >= 0
							&& GameWorld.toScreenY(this.player.monsters[i].posY) - this.player.monsters[i].heightOffset - MainCanvas.fontHeight <= MainCanvas.designHeight) {
							Achievements.drawOutlinedText(
									graphics,
									new StringBuffer("Lv ").append(String.valueOf(this.player.monsters[i].damage)).toString(),
									GameWorld.toScreenX(this.player.monsters[i].posX),
									GameWorld.toScreenY(this.player.monsters[i].posY) - this.player.monsters[i].heightOffset - MainCanvas.fontHeight,
									0,
									16777215,
									17
							);
							// The bar width is health * 30 / maxHealth in integer maths. For
							// example, 45 of 90 gives 15 of 30 px, and 1 of 90 gives 0. maxHealth
							// must be nonzero. The outline drawn next is always the full 30 by 4.
							Achievements.fillRect(
									graphics,
									GameWorld.toScreenX(this.player.monsters[i].posX) - 15,
									GameWorld.toScreenY(this.player.monsters[i].posY) - this.player.monsters[i].heightOffset - 5,
									this.player.monsters[i].health * 30 / this.player.monsters[i].maxHealth,
									4,
									9895830
							);
							// drawRect uses the Graphics current colour, so the colour has to be
							// set here, before the outline.
							graphics.setColor(0);
							graphics.drawRect(
									GameWorld.toScreenX(this.player.monsters[i].posX) - 15,
									GameWorld.toScreenY(this.player.monsters[i].posY) - this.player.monsters[i].heightOffset - 5,
									30,
									4
							);
						}
					}

					this.player.monsters[i].paint(graphics);
				}

				// bottomLayer covers the monsters on every stage except 127.
				this.bottomLayer.render(graphics);
		}

		this.hud.drawDrops(graphics);
		// Quest markers are hidden while a special sprite is present, whether or not it is ready.
		if (!this.player.hasSpecialSprite()) {
			this.board.paintMarkers(graphics);
		}

		// Only active bullets with animType 38 are painted here; other bullets are not drawn by
		// this method.
		for (int i = 0; i < this.player.bullets.length; i++) {
			if (this.player.bullets[i].isActive() && this.player.bullets[i].animType == 38) {
				this.player.bullets[i].paint(graphics);
			}
		}

		this.player.dropSprite.paint(graphics);
		// armorType indexes painter.names, and a negative value hides the label; a non-negative
		// value must be below the array length. The label sits 15 px plus one font line above the
		// player's head.
		if (this.musicOn && this.armorType >= 0) {
			Achievements.drawOutlinedText(
					graphics,
					this.painter.names[this.armorType],
					GameWorld.toScreenX(this.player.player.posX),
					GameWorld.toScreenY(this.player.player.posY) - this.player.player.heightOffset - 15 - MainCanvas.fontHeight,
					5308240,
					0,
					17
			);
		}

		if (this.player.player.isActive()) {
			this.player.player.paint(graphics);
		}

		// Order matters: floating texts are drawn over the player, and the three attack sprites
		// over the floating texts.
		this.hud.drawFloatTexts(graphics);
		if (this.player.attackA.isActive()) {
			this.player.attackA.paint(graphics);
		}

		if (this.player.attackB.isActive()) {
			this.player.attackB.paint(graphics);
		}

		if (this.player.attackC.isActive()) {
			this.player.attackC.paint(graphics);
		}

		if (GameWorld.stageId != 126) {
			this.board.paintLog(graphics);
		}

		// The stage title shows while frameIndex is at most 30, so counting from 0 it lasts 31
		// frames. frameIndex only increments inside this block, so it stops at 31. The title is a
		// placeNames entry plus the stage's position in its group of five. For example, stage 18
		// falls in 16 to 20, giving placeNames[2] followed by 3. Stage 127 uses placeNames[0] with
		// no number.
		if (this.frameIndex <= 30) {
			String title = "";
			switch (GameWorld.stageId) {
				case 1:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(1).toString();
					break;
				case 2:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(2).toString();
					break;
				case 3:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(3).toString();
					break;
				case 4:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(4).toString();
					break;
				case 5:
					title = new StringBuffer(String.valueOf(placeNames[1])).append(5).toString();
					break;
				case 11:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(1).toString();
					break;
				case 12:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(2).toString();
					break;
				case 13:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(3).toString();
					break;
				case 14:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(4).toString();
					break;
				case 15:
					title = new StringBuffer(String.valueOf(placeNames[4])).append(5).toString();
					break;
				case 16:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(1).toString();
					break;
				case 17:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(2).toString();
					break;
				case 18:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(3).toString();
					break;
				case 19:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(4).toString();
					break;
				case 20:
					title = new StringBuffer(String.valueOf(placeNames[2])).append(5).toString();
					break;
				case 21:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(1).toString();
					break;
				case 22:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(2).toString();
					break;
				case 23:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(3).toString();
					break;
				case 24:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(4).toString();
					break;
				case 25:
					title = new StringBuffer(String.valueOf(placeNames[3])).append(5).toString();
					break;
				case 26:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(1).toString();
					break;
				case 27:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(2).toString();
					break;
				case 28:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(3).toString();
					break;
				case 29:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(4).toString();
					break;
				case 30:
					title = new StringBuffer(String.valueOf(placeNames[5])).append(5).toString();
					break;
				case 126:
					title = "\u0110o\u1ea1n Thi\u00ean Nhai";
					break;
				case 127:
					title = placeNames[0];
			}

			// The title is centred at a point one pixel left of and above the base position, plus
			// GameUtil.nextRandom(2) on each axis, so it shakes from frame to frame.
			Achievements.drawOutlinedText(
					graphics,
					title,
					MainCanvas.designWidth / 2 - 1 + GameUtil.nextRandom(2),
					MainCanvas.designHeight / 4 - MainCanvas.fontHeight / 2 - 1 + GameUtil.nextRandom(2),
					16751616,
					0,
					17
			);
			this.frameIndex++;
		}

		this.drawEntities(graphics);
		this.drawEffects(graphics);
		// The completion text changes colour each frame by the parity of the counter. It rises 5
		// px for each step below 15: at count 15 it sits on completeY, at 10 it is 25 px above,
		// and at 1 it is 70 px above. It disappears once the countdown reaches 0.
		if (this.completeFlashCount > 0) {
			int color = 0;
			switch (this.completeFlashCount % 2) {
				case 0:
					color = 16711680;
					break;
				case 1:
					color = 16777215;
			}

			Achievements.drawOutlinedText(
					graphics,
					"Hoàn thành nhiệm vụ",
					GameWorld.toScreenX(this.completeX),
					GameWorld.toScreenY(this.completeY) - (15 - this.completeFlashCount) * 5,
					color,
					0,
					17
			);
			this.completeFlashCount--;
		}

		if (!this.player.hasSpecialSprite()) {
			switch (GameWorld.stageId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 21:
				case 22:
				case 23:
				case 24:
					// The ground strip at map y 250 is drawn after all sprites, so it covers their
					// lower parts on stages 1 to 5 and 21 to 24.
					for (int i = 0; i < GameWorld.map.getPixelWidth() / this.groundStrip.getWidth() + 1; i++) {
						Achievements.drawImage2(graphics, this.groundStrip, GameWorld.toScreenX(i * this.groundStrip.getWidth()), GameWorld.toScreenY(250));
					}
					break;
				case 127:
					// On stage 127, only the first row of towers is painted, followed by both
					// decor layers, all in front of the sprites.
					for (int i = 0; i < this.player.towers[0].length; i++) {
						this.player.towers[0][i].paint(graphics);
					}

					this.decorLayerA.render(graphics);
					this.decorLayerB.render(graphics);
			}
		}

		if (GameWorld.hasFlag()) {
			// questTargets[questIndex][1] must be a valid traps index. The arrow shows only when
			// the player is more than 50 away from that trap, and it points toward the trap's
			// side. If the player is right of the trap, step 17 is drawn 40 px from the left edge;
			// otherwise step 18 is drawn 60 px from the right edge. The positions are scroll plus
			// a screen offset, that is, the map coordinates of a fixed screen point.
			if (this.board.hasActiveQuest() && !this.board.talking && GameWorld.distanceBetween(
					this.player.player,
					this.player.traps[this.board.questTargets[this.board.questIndex][1]]
			) > 50) {
				if (this.player.player.posX > this.player.traps[this.board.questTargets[this.board.questIndex][1]].posX) {
					this.effects2.paintStep(graphics, 17, GameWorld.map.getScrollX() + 40, GameWorld.map.getScrollY() + MainCanvas.designHeight / 3);
				} else {
					this.effects2.paintStep(
							graphics,
							18,
							GameWorld.map.getScrollX() + MainCanvas.designWidth - 60,
							GameWorld.map.getScrollY() + MainCanvas.designHeight / 3
					);
				}
			}

			// animFrame cycles through six values, 0 to 5: it increments while the result stays at
			// most 5, and wraps from 5 back to 0.
			if (this.animFrame + 1 <= 5) {
				this.animFrame++;
			} else {
				this.animFrame = 0;
			}

			if (this.board.talking) {
				// While talking, when the current quest's end trigger kind is 3, the labels 4 and
				// 6 appear 20 px left and right of the player, 30 px above posY.
				switch (this.board.endTriggers[this.board.questIndex][0]) {
					case 3:
						Achievements.drawOutlinedText(graphics, "4", GameWorld.toScreenX(this.player.player.posX) - 20, GameWorld.toScreenY(this.player.player.posY) - 30, 16777215, 0, 24);
						Achievements.drawOutlinedText(graphics, "6", GameWorld.toScreenX(this.player.player.posX) + 20, GameWorld.toScreenY(this.player.player.posY) - 30, 16777215, 0, 0);
				}
			}
		}

		if (this.player.isBossStage()) {
			Achievements.drawOutlinedText(
					graphics,
					"Ấn phím 8 ra khỏi bản đồ",
					MainCanvas.designWidth / 2,
					200 - MainCanvas.fontHeight,
					16777215,
					37119,
					17
			);
		}

		// The highlights are drawn before the overlay render, so the overlay's main content covers
		// them.
		this.overlay.paintHighlights(graphics);
		this.overlay.render(graphics);
		if (manaWarningTicks > 0) {
			// The frame is centred on the screen and sized to the message width plus 10 px padding
			// on each side, and the font height plus 20 px.
			drawRoundedFrame(
					graphics,
					MainCanvas.designWidth / 2 - MainCanvas.font.stringWidth("Chân khí không đủ") / 2 - 10,
					MainCanvas.designHeight / 2 - MainCanvas.fontHeight / 2 - 10,
					MainCanvas.font.stringWidth("Chân khí không đủ") + 20,
					MainCanvas.fontHeight + 20,
					true,
					16314584
			);
			Achievements.drawText(
					graphics, "Chân khí không đủ", MainCanvas.designWidth / 2, MainCanvas.designHeight / 2 - MainCanvas.fontHeight / 2, 0, 17
			);
			// The countdown decreases only while canBuy is false, so the warning stays up for as
			// long as canBuy returns true.
			if (!this.player.canBuy()) {
				manaWarningTicks--;
			}
		}

		if (errorCode > 0) {
			Achievements.drawText(
					graphics, "Kỹ năng phục hồi", MainCanvas.designWidth / 2, MainCanvas.designHeight / 2 - MainCanvas.fontHeight / 2, 16711680, 17
			);
			// errorCode works as a countdown like manaWarningTicks: the message shows while it is
			// positive and falls only when canBuy is false.
			if (!this.player.canBuy()) {
				errorCode--;
			}
		}

		// The HUD and boss bar are hidden on stage 126 and while the overlay is active.
		if (GameWorld.stageId != 126 && !this.overlay.getActive()) {
			switch (GameWorld.stageId) {
				case 15:
				case 20:
				case 25:
				case 30:
					Achievements.drawImage2(graphics, this.bossHp, 36, 278);
					Achievements.drawImage2(graphics, this.bossBox, 175, 266);
					// On boss stages, monsters[0] supplies the bar, whose width is 135 * health /
					// maxHealth. For example, 50 of 200 gives 33 px, because 6750 / 200 truncates.
					Achievements.fillRect(
							graphics, 40, 281, 135 * this.player.monsters[0].health / this.player.monsters[0].maxHealth, 5, 16711680
					);
			}

			switch (GameWorld.stageId) {
				case 15:
				case 30:
					// The name strip holds 13 px rows: stages 15 and 30 share row 0, stage 20 uses
					// the row at y 13 and stage 25 the row at y 26.
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 0, 49, 13);
					break;
				case 20:
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 13, 49, 13);
					break;
				case 25:
					Achievements.drawImageRegion(graphics, this.bossName, 183, 271, 0, 26, 49, 13);
			}

			this.drawHud(graphics, 0, 0);
			this.drawSlots(graphics, 75, MainCanvas.designHeight - 24, true, true);
			// The bottom bars are drawn after the slots, so they cover any overlap. The right bar
			// is left out on stage 126.
			Achievements.drawImage2(graphics, this.bottomLeftBar, 0, MainCanvas.designHeight - this.bottomLeftBar.getHeight());
			if (GameWorld.stageId != 126) {
				Achievements.drawImage2(
						graphics,
						this.bottomRightBar,
						MainCanvas.designWidth - this.bottomRightBar.getWidth(),
						MainCanvas.designHeight - this.bottomRightBar.getHeight()
				);
			}
		}

		// ready clears itself after a fixed run. timer counts up until it is 99, and the next call
		// then clears ready and zeroes timer. Starting from 0, that is 100 calls.
		if (this.player.ready) {
			if (this.player.timer + 1 < 100) {
				this.player.timer++;
			} else {
				this.player.ready = false;
				this.player.timer = 0;
			}
		}

		// Notices and rewards come last, above the HUD and every warning.
		this.board.paintNotice(graphics);
		this.board.paintReward(graphics);
	}
	private Image bambooFour; 
	private Image bambooThree; 
	private Image bambooTwo; 
	private Image bambooOne;
	private Image houseImage; 
	private Image bridgeImage; 
	private Image signImage; 
	private Image cartImage; 
	private Image groundBack;
	private Image saddleImage; 
	private Image bowImage; 
	private Image arrowTipImage; 
	private Image stoneImage; 
	private Image mountainBack;
	private Image helmetImage; 
	private Image bootImage; 
	private Image groundStrip; 
	private Image duantianyaCloud; 
	private Image duantianyaHill;
	private Image cloudLayerA; 
	private Image cloudLayerB; 
	private Image banner; 
	private Image duantianyaTree; 
	/**
	 * The scroll offset of the stage 25/126 bottom cloud band, kept in [0, image width).
	 */
	private int cropX; 
	/**
	 * The left shifts of the two top cloud rows. A grows 1 px and B 2 px per frame, and each wraps
	 * at its own image width.
	 */
	private int cloudOffsetA;
	private int cloudOffsetB; 
	private Image cropImage; 
	private Image cloudSmall; 
	private Image cloudBig; 
	private Image birdImage; 
	private Image glowImage;
	private Image bannerImage4; 
	private Image fenceBlock; 
	private Image mistImage; 
	private Image houseLine;

	/**
	 * Cycles 0, 1, 2 to make the saddle jitter, advanced once per stage 127 frame.
	 */
	private int baseX;
	private Image bossHp;
	private Image bossBox;
	private Image bossName;
	/**
	 * The number of remaining calls that show the low-mana box. It counts down only while canBuy
	 * is false.
	 */
	public static int manaWarningTicks;

	/**
	 * Used as a countdown, not a code: the message shows while it is positive.
	 */
	private static int errorCode;
	/**
	 * Counts the frames the stage title has shown; the title disappears once this passes 30.
	 */
	private int frameIndex;
	/**
	 * The completion text countdown. completeX and completeY give its map position.
	 */
	private int completeFlashCount;
	private int completeX;
	private int completeY;

	public static int frameCounterA;
	public static int bannerTimer;
	public static int bannerOffset;

	/**
	 * Drawn as the target marker over a trap on stage 127.
	 */
	private Image healthBarImage;
	private int animFrame;

	/**
	 * The first row holds one true entry; the other five rows hold five entries each, all false by
	 * Java default.
	 */
	public boolean[][] unlocked = {{true}, new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]};
	public Image arrowImage;

	public int scrollRow;


	public byte[] emptyBytes = new byte[0];
	public byte cursorIndex;
	public byte activeTab;
	/**
	 * Indexes painter.names for the label above the player. As a byte field it starts at 0, so
	 * names[0] shows unless the field is set negative.
	 */
	public byte armorType;

}
