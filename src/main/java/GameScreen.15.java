/*
 * Drives a game screen's inventory and card-upgrade menus, draws its scrollbars and tinted images,
 * manages one shared looping MIDI player, and loads images from resource packs. Key codes come in
 * through handleInventoryKey or handleAltKey, which step the colState menu level, move the
 * 3-column grid cursor and change the item-slot and message fields that other code reads. The
 * static fields (resources, the scrollbar cap images and bgmPlayer) are shared by every instance.
 * An image is either read whole through resources or read from a pack with readPackEntry, patched
 * in place by applyPalette and then decoded.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import teldetec.microedition.lcdui.MIDhack;

public final class GameScreen {
	public static byte mode;

	public GameWorld player;
	public Quest board;
	public ItemMenu hud;
	private static ResourceReader resources;
	private DialogPanel effects;
	public ParticleSystem bossLayerB;
	public ParticleSystem bottomLayer;
	public boolean active;
	private TextBox aboutInfo;
	private boolean autoMode = false;
	private boolean inCombat;
	public static int bannerTimer;
	/**
	 * Only its row count is read here; it limits how far cursorPos[1] and scrollRow can move.
	 */
	private int[][] grid;
	/**
	 * Holds the column in [0] (0..2) and the row in [1]; every slot lookup uses the index row * 3
	 * + column.
	 */
	private int[] cursorPos;
	/**
	 * Top row of the two-row visible window; it ranges from 0 to grid.length - 2.
	 */
	public int scrollRow;
	/**
	 * Row of the cursor inside the visible window, either 0 or 1.
	 */
	private int cursorCol;
	public int cursorSection;
	/**
	 * Item ids listed in section 0; -1 marks an empty slot.
	 */
	public byte[] emptyBytes = new byte[0];
	/**
	 * Card ids listed in section 1; -1 marks an empty slot.
	 */
	public byte[] cardSlots = new byte[0];
	private boolean canUpgradeTab1;
	private boolean canUpgradeTab0;
	private byte hintPosition;
	/**
	 * equippedItem, nextSlot and lastSlot each hold an item id or -1, and no id is ever held by
	 * two of them at once.
	 */
	public byte equippedItem;
	public byte nextSlot;
	public byte lastSlot;
	public byte activeTab;
	public boolean escapePressed;
	/**
	 * When set, the next key is swallowed, so the result message stays on screen for one keypress.
	 */
	private boolean pending;
	/**
	 * Result of the last upgrade try: 0 success, 1 failure, 2 no item 16, 3 under 1000 gold, 4
	 * card already at 10.
	 */
	private byte messageType;
	private static Image frameCap;
	private static Image barCap;
	private static Player bgmPlayer;
	public static byte musicTrack;

	private final void handleInventoryKey(int code) {

		// Dismissing the message takes the whole keypress, so no navigation happens on that key.
		if (this.pending) {
			this.pending = false;
			return;
		}

		// card upgrade view
		if (escapePressed) {

			switch (code) {

				case -7: {

					hud.resetScroll();

					escapePressed = false;

					break;
				}

				case -6: {

					// An upgrade needs the card below 10, at least one item 16 and 1000 gold; each
					// failed check only sets a message.
					if (player.getItemCount(cardSlots[(cursorPos[1] * 3)
							+ cursorPos[0]]) < 10) {

						if (hud.itemCounts[16] > 0) {

							if (player.getGoldTotal() >= 1000) {

								player.spendGoldTotal(1000);

								player.removeItemEffect(0, (byte) 16, 1);

								// The success chance is 100 - 9 * (count + 1) percent, using hud's
								// count: a card at 0 has 91%, a card at 9 has 10%.
								if (GameUtil
										.nextRandom(100) < (100 - ((9 * (hud
												.getItemCount(cardSlots[(cursorPos[1] * 3)
														+ cursorPos[0]]) + 1))))) {

									hud.addStack(cardSlots[(cursorPos[1] * 3)
											+ cursorPos[0]]);

									player.updateStats(
											player.getPlayerState() * 5);

									pending = true;
									messageType = 0;
								} else {

									// On failure the player gets back one less than half the
									// card's cost, for example 49 for a cost of 100.
									player.addItem(
											cardSlots[(cursorPos[1] * 3)
													+ cursorPos[0]],
											(player.getItemCost(cardSlots[(cursorPos[1] * 3)
													+ cursorPos[0]]) / 2) - 1);

									pending = true;
									messageType = 1;
								}
							} else {

								pending = true;
								messageType = 3;
							}
						} else {

							pending = true;
							messageType = 2;
						}
					} else {

						pending = true;
						messageType = 4;
					}

					// Once the card reaches 10, hud.setSlotMax is called with 0 for it, whatever
					// the result of this keypress.
					if (player.getItemCount(cardSlots[(cursorPos[1] * 3)
							+ cursorPos[0]]) == 10) {

						hud.setSlotMax(
								cardSlots[(cursorPos[1] * 3) + cursorPos[0]],
								0);
					}

					break;
				}

				case 109: {

					hud.scrollInfo(109);

					break;
				}

			}

			return;
		}

		switch (code) {

			case -1:
			case 116:
				// colState is the menu depth: 1 picks a section, 2 moves in the grid, 3 picks an
				// action for the chosen slot.
				switch (colState) {

					default:
						return;

					case 1:

						// Changing section puts the cursor back at the top-left, because the two
						// sections hold lists of different lengths.
						if (cursorSection - 1 >= 0) {

							cursorSection--;

							cursorCol = 0;

							scrollRow = 0;

							cursorPos[0] = 0;
							cursorPos[1] = 0;
						}

						break;

					case 2:

						// While the cursor is on the lower window row, moving up only moves the
						// cursor; on the top row the window scrolls up instead.
						if (cursorCol - 1 >= 0) {

							cursorCol--;

							if (cursorPos[1] > 0) {

								cursorPos[1]--;
							}

						} else {

							if (scrollRow - 1 >= 0) {

								scrollRow--;
							}

							if (cursorPos[1] > 0) {

								cursorPos[1]--;
							}
						}

						// Any cursor move resets hud's scroll, so the info for the newly selected
						// slot starts from its beginning.
						this.hud.resetScroll();

						break;

					case 3:

						switch (cursorSection) {
							default:
								return;
							case 0:
								// hintPosition picks one of four actions, 0 to 3, and only section
								// 0 lets it move.
								if (hintPosition - 1 >= 0) {
									hintPosition--;
								}
								break;
						}

						break;

				}

				break;

			case -2:
			case 98:

				switch (colState) {

					default:
						return;

					case 1: // next section

						// There are only two sections, 0 and 1.
						if (cursorSection + 1 <= 1) {

							cursorSection++;

							cursorCol = 0;

							scrollRow = 0;

							cursorPos[0] = 0;
							cursorPos[1] = 0;
						}

						break;

					case 2:

						// On the top window row the cursor drops to the lower row; on the lower
						// row the window scrolls down until scrollRow reaches grid.length - 2.
						if (cursorCol + 1 < 2) {

							cursorCol++;

							if (cursorPos[1] + 1 < grid.length) {

								cursorPos[1]++;
							}

						} else {

							if (scrollRow + 1 <= grid.length - 2) {

								scrollRow++;
							}

							if (cursorPos[1] + 1 < grid.length) {

								cursorPos[1]++;
							}
						}

						this.hud.resetScroll();

						break;

					case 3:

						switch (cursorSection) {
							default:
								return;

							case 0:

								if (hintPosition + 1 <= 3) {
									hintPosition++;
								}

								break;
						}

						break;
				}

				break;

			case -3:
			case 102:

				// f

				switch (colState) {
					default:
						return;
					case 2:

						if (cursorPos[0] - 1 >= 0) {
							cursorPos[0]--;
						}

						this.hud.resetScroll();

						break;
				}

				break;

			case -4:
			case 104:

				// h

				switch (colState) {
					default:
						return;
					case 2:

						if (cursorPos[0] + 1 <= 2) {
							cursorPos[0]++;
						}
						this.hud.resetScroll();

						break;
				}

				break;

			case 109:

				if (colState == 2) {

					hud.scrollInfo(code);
				}

				break;

			case -7:

				// Steps back one menu level and stops at 0.
				if (colState > 0) {
					colState--;
				}

				break;

			case 103:
			case -5:
			case -6:

				switch (colState) {
					default:
						return;

					case 1:
						if (colState == 1) {
							colState++;
						}
						break;
					case 2:
						switch (cursorSection) {
							default:
								return;

							case 0:
								// A slot opens the action menu only if it lies inside the list and
								// is not empty; in section 0, item 16 is also refused.
								if (((cursorPos[1] * 3) + cursorPos[0]) < emptyBytes.length) {
									if (emptyBytes[(cursorPos[1] * 3) + cursorPos[0]] != -1) {
										if (emptyBytes[(cursorPos[1] * 3) + cursorPos[0]] != 16) // item 16 cannot be selected here
										{
											canUpgradeTab0 = true;
											colState = 3;
										}
									}
								}

								break;

							case 1:
								if (((cursorPos[1] * 3) + cursorPos[0]) < cardSlots.length) {
									if (cardSlots[(cursorPos[1] * 3) + cursorPos[0]] != -1) {
										canUpgradeTab1 = true;
										colState = 3;
									}
								}
								break;
						}

						break;
					case 3:

						switch (cursorSection) {
							default:
								return;

							case 0:
								// Each action resets hintPosition to 0 and returns to grid level
								// 2.
								switch (hintPosition) {
									default:
										break;
									case 0:
										hud.useItemAction(
												this.emptyBytes[(cursorPos[1] * 3) + cursorPos[0]]);
										hintPosition = 0;
										colState = 2;

										break;
									case 1:
										equippedItem = emptyBytes[(cursorPos[1] * 3)
												+ cursorPos[0]];

										// Assigning an id to one slot clears any other slot that
										// held the same id, which keeps the three slots distinct.
										if (nextSlot == equippedItem) {
											nextSlot = -1;
										}

										if (lastSlot == equippedItem) {
											lastSlot = -1;
										}

										hintPosition = 0;
										colState = 2;
										break;
									case 2:
										nextSlot = emptyBytes[(cursorPos[1] * 3)
												+ cursorPos[0]];

										if (equippedItem == nextSlot) {
											equippedItem = -1;
										}

										if (lastSlot == nextSlot) {
											lastSlot = -1;
										}

										hintPosition = 0;
										colState = 2;
										break;
									case 3:
										// Only ids 0 to 5 can go in lastSlot; choosing the id that
										// is already there clears it.
										switch (emptyBytes[(cursorPos[1] * 3) + cursorPos[0]]) {
											default:
												break;

											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
												if (lastSlot != emptyBytes[(cursorPos[1] * 3) + cursorPos[0]]) {
													lastSlot = emptyBytes[(cursorPos[1] * 3) + cursorPos[0]];

													if (equippedItem == lastSlot) {
														equippedItem = -1;
													}

													if (nextSlot == lastSlot) {
														nextSlot = -1;
													}
												} else {
													lastSlot = -1;
												}

												break;
										}

										hintPosition = 0;
										colState = 2;
										break;
								}

								break;

							case 1:
								switch (hintPosition) {
									default:
										break;

									case 0:

										// open the upgrade view for the selected card

										if (cardSlots[(cursorPos[1] * 3)
												+ cursorPos[0]] != -1) {

											// Selects the card in hud and sets escapePressed, so
											// later keys go to the upgrade branch at the top of
											// this method.
											hud.selectItem(
													cardSlots[(cursorPos[1] * 3)
															+ cursorPos[0]]);
											hud.resetScroll();
											escapePressed = true;
										}

										hintPosition = 0;
										colState = 2;
										break;

									case 1:
										activeTab = -1;
										hintPosition = 0;
										colState = 2;
										break;
								}

								break;
						}

						break;
				}

				break;
		}
	}

	/**
	 * Menu depth shared by both key handlers; it starts at 0, and -7 moves it toward 0.
	 */
	public byte colState;

	/**
	 * A simpler handler in which level 1 only scrolls board and -7 steps back a level.
	 */
	private final void handleAltKey(int code) {

		switch (code) {

			case -1:
			case 116:

				switch (colState) {

					default:
						return;

					case 1:

						board.scrollUp();

						break;
				}

				break;

			case -2:
			case 98:

				switch (colState) {
					default:
						return;
					case 1:

						board.scrollDown();

						break;
				}

				break;

			case -7:

				if (colState > 0) {
					colState--;
				}

				break;

			case 103:
			case -5:

				return;
		}
	}

	// //////////////////////////////////////////////////////////////////////

	public static final void drawFrame(Graphics graph, final int frameX,
			int frameY, final int frameW, final int frameH, final int totalEntries,
			final int visibleEntries, final int scrollOffset) {

		// track

		Achievements.drawLine(graph, frameX + 0, frameY + 7, frameX + 0,
				(frameY + frameH) - 7, 0x782810);

		// The track is 15 pixels wide and made of vertical lines plus an 8-pixel fill, running 7
		// pixels in from each end, where the caps overlap it.
		Achievements.drawLine(graph, frameX + 1, frameY + 7, frameX + 1,
				(frameY + frameH) - 7, 0xf8f8a8);

		Achievements.drawLine(graph, frameX + 2, frameY + 7, frameX + 2,
				(frameY + frameH) - 7, 0xa85040);

		Achievements.fillRect(graph, frameX + 3, frameY + 7, 8, frameH - 14,
				0xbbb092);

		Achievements.drawLine(graph, frameX + 11, frameY + 7, frameX + 11,
				(frameY + frameH) - 7, 0xa85040);

		Achievements.drawLine(graph, frameX + 12, frameY + 7, frameX + 12,
				(frameY + frameH) - 7, 0xf8b848);

		Achievements.drawLine(graph, frameX + 13, frameY + 7, frameX + 13,
				(frameY + frameH) - 7, 0x500800);

		Achievements.drawLine(graph, (frameX + 15) - 1, frameY + 7,
				(frameX + 15) - 1, (frameY + frameH) - 7, 0x906058);

		// caps

		Achievements.drawImageRegion(graph, frameCap, frameX, frameY, 0, 0, 15,
				8);

		Achievements.drawImageRegion(graph, frameCap, frameX,
				(frameY + frameH) - 8, 0, 8, 15, 8);

		// The track spans frameH - 13 pixels, and the thumb size and position scale by visible /
		// total and offset / total: with frameH 113, total 20, visible 5 and offset 10, the thumb
		// is 25 pixels tall and sits 50 pixels down.
		int scrollBar = frameH - 13;

		// When every entry fits, only the empty track is drawn.
		if (totalEntries > visibleEntries) {

			int scrollHeight = (visibleEntries * scrollBar) / totalEntries;

			// A thumb under 4 pixels would be too short for its two 2-pixel caps.
			if (scrollHeight < 4) {

				scrollHeight = 4;
			}

			final int scrollPos = (scrollOffset * scrollBar) / totalEntries;

			if ((frameY + scrollPos) + scrollHeight > frameY + frameH) {

				frameY = frameY + frameH - scrollHeight - scrollHeight - 13;
			}

			Achievements.drawLine(graph, frameX + 3,
					(frameY + 7 + scrollPos) + 1, frameX + 3,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x3058c0);

			Achievements.fillRect(graph, frameX + 4, (frameY + 7 + scrollPos) + 1,
					5, scrollHeight - 2, 0x6888e0);

			Achievements.drawLine(graph, frameX + 9,
					(frameY + 7 + scrollPos) + 1, frameX + 9,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x3058c0);

			Achievements.drawLine(graph, frameX + 10,
					(frameY + 7 + scrollPos) + 1, frameX + 10,
					((frameY + 7 + scrollPos) + scrollHeight) - 1, 0x284090);

			// caps

			Achievements.drawImageRegion(graph, barCap, frameX + 3, frameY + 7
					+ scrollPos, 0, 0, 8, 2);

			Achievements.drawImageRegion(graph, barCap, frameX + 3,
					((frameY + 7 + scrollPos) + scrollHeight) - 2, 0, 2, 8, 2);
		}
	}

	// //////////////////////////////////////////////////////////////////////

	public static Image loadImage(final String bmiName, final String pngName) {

		// Both the pack name and the entry name get their extension added here, so callers pass
		// bare names.
		final byte[] imgData = GameScreen.resources
				.readEntry(bmiName + ".bmi", pngName + ".png");

		return Image.createImage(imgData, 0, imgData.length);
	}

	private static void drawTinted(Graphics graph, Image img, int x, int y,
			int transparency) {

		final int imgWidth = img.getWidth();
		final int imgHeight = img.getHeight();

		final int[] baseColors = new int[imgWidth * imgHeight];
		final int[] newColors = new int[imgWidth * imgHeight];

		try {
			img.getRGB(baseColors, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int pixel = 0; pixel < newColors.length; ++pixel) {

			// The arithmetic shift gives 0 only when the alpha byte is 0x00, so fully clear pixels
			// keep their value.
			if ((baseColors[pixel] >> 24) == 0) {

				newColors[pixel] = baseColors[pixel];
			} else {

				// Adding to the top byte wraps around: alpha 0xFF with transparency -64 ends at
				// 0xBF.
				newColors[pixel] = baseColors[pixel] + (transparency << 24);
			}
		}

		graph.drawRGB(newColors, 0, imgWidth, x, y, imgWidth, imgHeight, true);
	}

	private static void drawTintedClipped(final Graphics graph, final Image img,
			final int alpha, final int clipX, final int x, final int startX,
			int width, final int clipWidth, final int clipHeight) {

		// The clip starts at y 8, and the image is drawn at y 8 too, shifted left by startX, so
		// only the part inside the clip shows.
		graph.setClip(clipX, 8, clipWidth, clipHeight);

		final int imgWidth = img.getWidth();
		final int imgHeight = img.getHeight();

		final int[] pixels = new int[imgWidth * imgHeight];
		final int[] newPixels = new int[imgWidth * imgHeight];

		try {
			img.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < newPixels.length; ++i) {

			if ((pixels[i] >> 24) == 0) {

				newPixels[i] = pixels[i];
			} else {

				newPixels[i] = pixels[i] + (alpha << 24);
			}
		}

		graph.drawRGB(newPixels, 0, imgWidth, clipX - startX, 8, imgWidth, imgHeight,
				true);

		// Puts the clip back to the full screen so later drawing is not cut.
		graph.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
	}

	public final void playMusic(final String filename) {

		try {

			if (GameScreen.bgmPlayer == null) {

				// The player is only created, prefetched and set to loop forever (-1); starting it
				// is left to resumeMusic.
				GameScreen.bgmPlayer = Manager
						.createPlayer(getClass().getResourceAsStream(filename),
								"audio/midi");

				GameScreen.bgmPlayer.prefetch();

				GameScreen.bgmPlayer.setLoopCount(-1);

			} else {

				// The old player is closed before being replaced, so that only one player holds
				// the audio.
				releaseMusic();

				GameScreen.bgmPlayer = Manager
						.createPlayer(getClass().getResourceAsStream(filename),
								"audio/midi");

				GameScreen.bgmPlayer.prefetch();

				GameScreen.bgmPlayer.setLoopCount(-1);
			}

		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	private void resumeMusic() {

		// Every playback call here does nothing unless autoMode is set.
		if (autoMode) {

			try {
				// 400 is Player.STARTED
				if (GameScreen.bgmPlayer.getState() == 400) {
					GameScreen.bgmPlayer.stop();
				}

				GameScreen.bgmPlayer.start();
			} catch (Exception e) {
				// playback errors are ignored
			}
		}
	}

	public final void stopMusic() {

		if (autoMode) {

			try {
				GameScreen.bgmPlayer.stop();
			} catch (Exception e) {
				// playback errors are ignored
			}
		}
	}

	private static void stopIfPlaying() {

		try {

			// 400 is Player.STARTED
			if (GameScreen.bgmPlayer.getState() == 400) {

				GameScreen.bgmPlayer.stop();
			}

		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	private void releaseMusic() {

		if (autoMode) {
			if (GameScreen.bgmPlayer != null) {
				GameScreen.bgmPlayer.close();
				GameScreen.bgmPlayer = null;
			}
		}
	}

	public final void changeScene(final String sceneId, final byte next,
			final int delay) {

		effects = new DialogPanel(this, sceneId, delay);

		// Only the static musicTrack is stored here; the new scene gets the id and delay through
		// the DialogPanel.
		GameScreen.musicTrack = next;

		this.player.setMode((byte) 36);
	}

	private byte[] applyPalette(byte[] image, String name, String palette) {
		byte[] paletteData = this.readPackEntry("plte.bml", name + "_" + palette + ".plt");
		// The palette entry begins with two big-endian ints, the first and last image byte to
		// replace; the palette bytes after them are copied over that range, both ends included.
		int start = ((paletteData[0] & 255) << 24 | (paletteData[1] & 255) << 16 | (paletteData[2] & 255) << 8 | paletteData[3] & 255) << 0;
		int end = ((paletteData[4] & 255) << 24 | (paletteData[5] & 255) << 16 | (paletteData[6] & 255) << 8 | paletteData[7] & 255) << 0;

		// The image array is changed in place: with start 41 and end 44, palette bytes 8 to 11 go
		// into image bytes 41 to 44.
		for (int pos = start; pos <= end; ++pos) {
			image[pos] = paletteData[pos - start + 8];
		}

		return image;
	}

	private byte[] readPackEntry(String packName, String entryName) {
		InputStream in = this.getClass().getResourceAsStream(packName);
		DataInputStream stream = new DataInputStream(in);
		byte[] data = null;

		try {
			// Header layout: one unused byte, entry count, mode, key byte, then the start and end
			// of the range to transform.
			stream.readByte();

			int count = stream.readInt() << 0;
			byte mode = stream.readByte();
			byte key = stream.readByte();
			int rangeStart = stream.readInt();
			int rangeEnd = stream.readInt();
			char[][] names = new char[count][32];
			int[] sizes = new int[count];
			long[] offsets = new long[count];

			for (int entry = 0; entry < count; ++entry) {
				for (int ch = 0; ch < names[entry].length; ++ch) {
					// Names are padded to 32 chars and trimmed before comparing.
					names[entry][ch] = stream.readChar();
				}

				sizes[entry] = stream.readInt() << 0;
				offsets[entry] = stream.readLong() << 0L;
			}

			// header: 15 bytes plus 76 bytes per entry (32 chars, size, offset)
			long headerSize = (long) (15 + count * 76);
			int index = -1;

			int pos;
			for (pos = 0; pos < count; ++pos) {
				String name = (new String(names[pos])).trim();
				if (name.equals(entryName)) {
					index = pos;
					break;
				}
			}

			// Returns null when no entry matches.
			if (index == -1) {
				return data;
			}

			// Offsets count from the start of the pack, and the stream is already past the header,
			// so the header size is subtracted: with 2 entries the header is 167 bytes, and an
			// entry at offset 200 skips 33.
			stream.skip(offsets[index] - headerSize);
			data = new byte[sizes[index]];
			stream.read(data, 0, sizes[index]);
			if (mode == 0) {
				return data;
			}

			pos = rangeStart;
			int limit = rangeEnd;
			// The range is clamped to the entry's bytes, and its end is exclusive, unlike the
			// range in applyPalette.
			if (rangeStart < 0) {
				pos = 0;
			}

			if (rangeEnd > data.length) {
				limit = data.length;
			}

			for (int i = pos; i < limit; ++i) {
				switch (mode) {
					// Mode 1 subtracts the key from each byte in the range and mode 2 adds it; any
					// other mode leaves the data as read.
					case 1:
						data[i] = (byte) (data[i] - key);
						break;
					case 2:
						data[i] = (byte) (data[i] + key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public final Image loadPaletteImage(String packName, String name, String palette) {
		// The PNG comes from the pack with the .bmi extension, and its palette from the fixed pack
		// plte.bml under name_palette.plt.
		byte[] imgData = this.applyPalette(this.readPackEntry(packName + ".bmi", name + ".png"), name, palette);
		return Image.createImage(imgData, 0, imgData.length);
	}

	private static void openUrl(String url) {

		try {

			((MIDhack) _Project.instance).platformRequest(url);

			// The app exits right after the platform request.
			_Project.instance.exit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Image loadImageFromStream(final DataInputStream ds,
			final String filename) {

		// Reads from a stream the caller already has open, rather than from a named pack as
		// loadImage does.
		final byte[] imgData = GameScreen.resources.readEntryFromStream(ds, filename + ".png");

		return Image.createImage(imgData, 0, imgData.length);
	}
}
