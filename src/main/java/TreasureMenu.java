/*
 * Runs an SMS purchase menu for five paid treasures, with a list screen, a details screen, a
 * sending screen that follows SmsSender.status and a result screen, chosen in keyPressed and paint
 * through the screen field. openScreen must run first: it saves the current game mode for later
 * restoring and switches the world to mode 100. Confirming on the details screen fills SmsSender's
 * static fields and starts it on its own thread, and recordPayment counts a completed payment,
 * grants that treasure's reward and persists the progress. Progress, unlocked flags and two
 * counters live in record 1 of the "cljPay" store, written by saveState and read back by loadState
 * in one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class TreasureMenu
{
	// constants
	private String[]  serverTags = { "MJC VKFVANKHI" ,"MJC VKFVANG" ,"MJC VKFPHUCTHE" ,"MJC VKFKICHHOAT" ,"MJC VKFHOISINH" };
	private String[]  serverCodes = { "8576","8676","8576","8776","8576", };
	/**
	 * Every count shown or checked is divided by this, and totalActions grows by it for each
	 * recorded payment.
	 */
	private static byte unitScale = 1;

	/**
	 * Sends needed per treasure before its reward is given; with unitScale 1 each entry is 1, so
	 * one payment completes any treasure.
	 */
	private int[]     requiredCounts = { 1 * unitScale, 1 * unitScale, 1 * unitScale, 1 * unitScale, 1 * unitScale };

	// data
	private byte[]    progress = new byte[5];
	/**
	 * Set only for treasures 0 and 3, whose rewards are one-time; progress for the other three
	 * goes back to 0 after rewarding so they can be bought again.
	 */
	private boolean[] unlocked  = new boolean[5];
	/**
	 * stepCount and totalActions are stored as ints after the flags, in this order, in the saved
	 * record.
	 */
	private int       stepCount = 1;
	private int       totalActions = 0;

	/**
	 * Opened at the start of each load or save and set back to null afterwards, so it holds
	 * nothing between calls.
	 */
	private static RecordStore store;

	// Refs
	private GameScreen uiRenderer;
	private GameWorld game;
	
	// state
	public boolean enabled;
	/**
	 * Mode to restore when the menu closes, captured in openScreen.
	 */
	private byte   savedMode;
	/**
	 * Also -1 when openScreen gets an unknown sub, which matches no case, so nothing is painted
	 * and keys are ignored.
	 */
	private byte   screen; // 0: main, 1: details, 2: sending SMS, 3: result
	/**
	 * Index 0..4 into every per-treasure array; the list screen only moves it within 0..2.
	 */
	private byte   selected;
	/**
	 * True when the details screen was reached from the list, so the back key returns to the list
	 * instead of leaving the menu.
	 */
	private boolean returning;
	private TextBox[] itemDescs;
	private TextBox[] treasureDescs;
	private String[]  resultLines;
	/**
	 * Set when a payment completes a treasure and cleared when a new SMS is sent; for repeatable
	 * treasures progress is already back to 0 by then, so this flag is what tells the sending
	 * screen to show the result.
	 */
	private boolean    finished;

	// init
	public TreasureMenu(GameScreen ui, GameWorld game) {
		this.uiRenderer = ui;
		this.game = game;
		// Builds the description boxes up front so paint has them even before openScreen runs.
		initDescriptions();
	}

	// logic
	public final void recordPayment() {
		// With progress 0 and a requirement of 1, 0 + 1 <= 1 passes; once a one-time treasure sits
		// at 1, 2 <= 1 fails, so a further payment for it changes nothing and saves nothing.
		if (progress[selected] + 1 <= requiredCounts[selected] / unitScale) {
			totalActions += unitScale;
			byte tid = selected;
			progress[tid]++;
			// The reward is given only on the payment that reaches the requirement exactly.
			if (progress[tid] == requiredCounts[tid] / unitScale) {
				finished = true;
				switch (tid) {
				case 0:
					unlocked[tid]  = true;
					break;

				case 1:
					game.addGoldTotal(80000);
					game.applyItemEffect(0, (byte) 16, 4);
					// Back to 0 so the same purchase can complete again.
					progress[tid] = 0;
					break;

				case 2:
					// Adds 3000 to the item menu timers at indexes 0, 1, 3 and 4, skipping 2.
					for (int i = 0; i < 5; ++i) {
						if (i == 2) continue;
						uiRenderer.itemMenu.timers[i] += 3000;
					}
					progress[tid] = 0;
					break;

				case 3:
					unlocked[tid]  = true;
					break;

				case 4:
					// Puts the player back into a default active state before HP and MP are
					// refilled to their maximums plus bonuses.
					game.player.setState((byte) 0);
					game.player.setAnimation((int) game.player.defaultAnim);
					game.player.setRenderMode((byte) 0);
					game.player.setActive(true);
					game.player.attacking = false;
					game.player.airJumpUsed  = false;
					game.player.finished = false;

					game.setHp(game.getMaxHp() + game.getAttackBonus());
					game.setMp(game.getMaxMp() + game.getBonusMaxMp());

					progress[tid] = 0;
					break;
				}
			}

			// This menu's record is saved first, then the game's own base save, and only when the
			// payment was counted.
			saveState();
			game.saveBase();
		}
	}

	/**
	 * Checks record 1 before loading: a first byte of -1, which writeBoolean never writes, makes
	 * it rewrite the record with enabled false and the current in-memory progress, flags and
	 * counters, in the layout saveState uses. Any exception, such as a missing record, is ignored
	 * and loading still goes ahead.
	 */
	public final void loadRecords() {
		store = GameWorld.openStore("cljPay");
		byte[] data;

		if (store != null) {
			try {
				data = store.getRecord(1);
				if (data[0] == -1) {
					/* Reset */
					store = GameWorld.openStore("cljPay");
					if (store != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						try {
							dos.writeBoolean(false);
							for (int i = 0; i < progress.length; ++i) dos.writeByte(progress[i]);
							for (int i = 0; i < unlocked.length; ++i) dos.writeBoolean(unlocked[i]);
							dos.writeInt(stepCount);
							dos.writeInt(totalActions);
							dos.close();
							data = baos.toByteArray();

							store.setRecord(1, data, 0, data.length);
							store.closeRecordStore();
						} catch (Exception ex) {}
					}

					store = null;
				}
			} catch (Exception ex1) {
			}
		}

		// Load data
		loadState();
	}

	/**
	 * Serializes enabled, the five progress bytes, the five unlocked flags, stepCount and
	 * totalActions into 19 bytes (1 + 5 + 5 + 4 + 4) and overwrites record 1 with them. Any
	 * failure is swallowed and nothing is reported to the caller.
	 */
	public final void saveState() {
		store = GameWorld.openStore("cljPay");
		byte[] data;

		if (store != null) {
			// write data
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			try {
				dos.writeBoolean(enabled);
				for (int i = 0; i < progress.length; ++i) dos.writeByte(progress[i]);
				for (int i = 0; i < unlocked.length; ++i) dos.writeBoolean(unlocked[i]);
				dos.writeInt(stepCount);
				dos.writeInt(totalActions);
				dos.close();
				data = baos.toByteArray();

				store.setRecord(1, data, 0, data.length);
				store.closeRecordStore();
			} catch (Exception ex) {
			}
            
		}
		store = null;
	}

	/**
	 * Reads fields in exactly the order saveState writes them; if the record is missing or too
	 * short, the exception is swallowed, fields read before the failure keep their new values and
	 * the rest keep their old ones.
	 */
	private void loadState() {
		store = GameWorld.openStore("cljPay");
		if (store != null) {
			try {
				byte[] data = store.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				enabled = dis.readBoolean();

				for (int i = 0; i < progress.length; ++i) progress[i] = dis.readByte();
				for (int i = 0; i < unlocked.length; ++i) unlocked[i] = dis.readBoolean();
				stepCount = dis.readInt();
				totalActions = dis.readInt();

				dis.close();

				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		store = null;
	}

	// control
	public final void openScreen(byte sub) {
		// Mode 33 is swapped for game.returnMode, so closing the menu returns to that mode instead
		// of 33.
		savedMode = GameWorld.mode;
		if (savedMode == 33) {
			savedMode = game.returnMode;
		}

		_Project.instance.canvas.game.world.setMode((byte) 100);

		// Defaults for an unknown sub: screen -1 paints nothing and ignores keys.
		screen   = -1;
		selected = -1;
		returning = false;

		// A sub of 0..4 opens that treasure's details directly with returning false, so the back
		// key leaves the menu or takes that treasure's exit action; 127 opens the list at its
		// first entry.
		switch (sub) {
			case 0:
				screen   = 1;
				selected = 0;
				break;

			case 1:
				screen = 1;
				selected = 1;
				break;

			case 2:
				screen = 1;
				selected = 2;
				break;

			case 3:
				screen = 1;
				selected = 3;
				break;

			case 4:
				screen = 1;
				selected = 4;
				break;

			case 127:
				screen   = 0;
				selected = 0;
				returning = true;
				break;

			default:
				break;
		}

		initDescriptions();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for tid outside 0..4.
	 */
	public final boolean isUnlocked(byte tid) {
		return unlocked[tid];
	}

	/**
	 * Each call creates new TextBox objects, replacing the earlier ones along with any state they
	 * held. itemDescs are laid out for the list screen's lower panel and treasureDescs for the
	 * details panel, both indexed in the treasure order used by selected.
	 */
	private void initDescriptions() {
		itemDescs = new TextBox[5];

		itemDescs[0] = new TextBox((byte) 15, "Tất cả các vật phẩm đều giảm giá 30%, và tăng gấp 3 lần tỉ lệ rơi vật báu.", 14, 154, 211, 121, false);
		itemDescs[1] = new TextBox((byte) 15, "Sau khi mua sẽ đạt được 8 vạn tiền mặt , 4 bùa ngũ hành", 14, 154, 211, 121, false);
		itemDescs[4] = new TextBox((byte) 15, "Mua ngay , sẽ lập tức phục hồi đầy đủ máu và ma pháp ", 14, 154, 211, 121, false);

		itemDescs[3] = new TextBox((byte) 15, "Mở tất cả các cửa !", 14, 154, 211, 121, false);
		itemDescs[2] = new TextBox((byte) 15, "Lập tức đạt được Thần lâm kim đơn (tấn công tăng gấp đôi), Tử sương vân chi , hiệu quả phong vũ kéo dài 30 giây", 14, 154, 211, 121, false);

		treasureDescs = new TextBox[5];
 
		treasureDescs[3] = new TextBox((byte) 16, "Chỉ với 15 000 VND để trải nghiệm toàn bộ câu chuyện bí ẩn trong Vua kungfu. Chiến đấu với những đối thủ sừng sỏ, kỹ năng tấn công đặc sắc, trải nghiệm các mối yêu hận tình thù trong giang hồ !", 14, 44, 193, 160, false);
		treasureDescs[4] = new TextBox((byte) 16, "Chỉ với 5 000 VND để bạn tiếp cuộc hành trình đầy bí ẩn.", 14, 44, 193, 160, false);
		 
		treasureDescs[0] = new TextBox((byte) 16, "Chỉ với 5 000 VND bạn sẽ đạt được La Phúc Tinh, giảm 30% các vật phẩm cửa hàng và tăng 3 lần tỉ lệ rơi báu vật", 14, 44, 193, 160, false);
		treasureDescs[1] = new TextBox((byte) 16, "Chỉ mất 10 000VNĐ bạn sẽ có được 8 vạn tiền mặt, 4 bùa ngũ hành.", 14, 44, 193, 160, false);
		treasureDescs[2] = new TextBox((byte) 16, "Chỉ mất 5 000VNĐ bạn sẽ tăng tấn công và phòng ngự gấp đôi.", 14, 44, 193, 160, false);
 
	}

	// process and paint
	public final void paint(Graphics g) {
		switch (screen) {
			case 0:
				Achievements.fillRect (g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
				uiRenderer.drawRoundedFrame (g, 0, 0, GameView.designWidth, GameView.designHeight, true, 0xF8F0D8);


				uiRenderer.drawBorderedPanel (g, 10, 10, GameView.designWidth - 20, 24, 127, 0);
				Achievements.drawOutlinedText(g, "Kho báu lộ thiên", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0xFFAA00, 0, Graphics.HCENTER | Graphics.TOP);

				uiRenderer.drawBorderedPanel (g, 10, 40, GameView.designWidth - 20, 74, 127, 0);
				String[] labels = {
					"Vận khí", "Tiền tài", "Phục thể"
				};
				// Only the first label gets the suffix, since treasure 0 is the only listed entry
				// that can be unlocked.
				int     i2 = 0;
				if (unlocked[i2])
				{
					labels[i2] = new StringBuffer().append (labels[i2]).append ("(Đã bật)").toString();
				}

				// Each label is drawn once in black, shifted one pixel down and right as a shadow,
				// then in red if selected or white otherwise. The start y of 79 - n * fontHeight /
				// 2 centres the block near y 79: with 3 labels and a font height of 16 the lines
				// start at 55, 71 and 87.
				for (int i = 0; i < labels.length; i++)
				{
					Achievements.drawText (g, labels[i], GameView.designWidth / 2 + 1, 79 - labels.length * GameView.fontHeight / 2 + i * GameView.fontHeight, 0, Graphics.HCENTER | Graphics.TOP);
					if (i == selected) Achievements.drawText (g, labels[i], GameView.designWidth / 2, 78 - labels.length * GameView.fontHeight / 2 + i * GameView.fontHeight, 0xFF0000, Graphics.HCENTER | Graphics.TOP);
					else  Achievements.drawText (g, labels[i], GameView.designWidth / 2, 78 - labels.length * GameView.fontHeight / 2 + i * GameView.fontHeight, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
				}


				uiRenderer.drawBorderedPanel (g, 10, 120, GameView.designWidth - 20, 80, 127, 0);
				// Short description for the highlighted entry; selected must be 0..4 here.
				itemDescs[selected].paint(g);

				uiRenderer.drawBorderedPanel (g, 10, GameView.designHeight - 24 - 10, GameView.designWidth - 20, 24, 127, 0);

				Achievements.drawOutlinedText(g, "OK",      15, (GameView.designHeight - 13) - GameView.fontHeight, 0xFF0000, 0, 0);
				Achievements.drawOutlinedText(g, "Quay về", GameView.designWidth - 15, (GameView.designHeight - 13) - GameView.fontHeight, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.TOP);


				break;

			case 1:
				Achievements.fillRect (g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
				uiRenderer.drawRoundedFrame (g, 0, 0, GameView.designWidth, GameView.designHeight, true, 0xF8F0D8);

				uiRenderer.drawBorderedPanel (g, 10, 10, GameView.designWidth - 20, 24, 127, 0);
				 
				switch (selected) {
					default:
						break;
					case 0:
						Achievements.drawOutlinedText(g, "Vận khí", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
					case 1:
						Achievements.drawOutlinedText(g, "Tiền tài", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
					case 2:
						Achievements.drawOutlinedText(g, "Chiến thần phục thể", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
					case 3:
						Achievements.drawOutlinedText(g, "Mở tất cả các cửa", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
					case 4:
						Achievements.drawOutlinedText(g, "Mua phục hồi", GameView.designWidth >> 1, 22 - GameView.fontHeight / 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
				}

				uiRenderer.drawBorderedPanel (g, 10, 40, GameView.designWidth - 20, 108, 127, 0);
				// Long description for the treasure, scrolled by the up and down keys on this
				// screen.
				treasureDescs[selected].paint(g);

				uiRenderer.drawBorderedPanel (g, 10, 155, GameView.designWidth - 20, 50, 127, 0);
				// Each count line is drawn as a shadow and white text, then the number alone is
				// redrawn in red at an x offset by the label's width, so only the digits appear
				// red.
				Achievements.drawText(g, new StringBuffer().append("Đã gửi ").append(progress[selected]).toString(), 18 + 1, 161, 0, 0);
				Achievements.drawText(g, new StringBuffer().append("Đã gửi ").append(progress[selected]).toString(), 18, 160, 0xFFFFFF, 0);
				Achievements.drawText(g, String.valueOf(progress[selected]), 18 + GameView.font.stringWidth("Đã gửi "), 160, 0xFF0000, 0);	

				// The required count is shown in sends: requiredCounts divided by unitScale.
				Achievements.drawText(g, new StringBuffer().append("Cần gửi").append(requiredCounts[selected] / unitScale).toString(), 18 + 1, 161 + GameView.fontHeight, 0, 0);
				Achievements.drawText(g, new StringBuffer().append("Cần gửi").append(requiredCounts[selected] / unitScale).toString(), 18, 160 + GameView.fontHeight, 0xFFFFFF, 0);
				Achievements.drawText(g, String.valueOf(requiredCounts[selected] / unitScale), 18 + GameView.font.stringWidth("Cần gửi"), 160 + GameView.fontHeight, 0xFF0000, 0);

				Achievements.drawOutlinedText(g, "OK",      15, GameView.designHeight - 10 - GameView.fontHeight, 0xFF0000, 0, 0);
				Achievements.drawOutlinedText(g, "Quay về", GameView.designWidth - 15, GameView.designHeight - 10 - GameView.fontHeight, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.TOP);
				break;

			case 2:
				Achievements.fillRect (g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
				uiRenderer.drawRoundedFrame (g, 0, 0, GameView.designWidth, GameView.designHeight, true, 0xF8F0D8);
				uiRenderer.drawBorderedPanel (g, 10, 10, GameView.designWidth - 20, GameView.designHeight - 20, 127, 0);
				// Status 1 shows success, 2 and 3 failure, 4 a wait message; any other value
				// leaves just the empty panel.
				switch (SmsSender.status) {
					case 1:
						Achievements.drawText(g, "Thao tác thành công", GameView.designWidth / 2 + 1, (GameView.designHeight - GameView.fontHeight) / 2 + 1, 0, Graphics.HCENTER | Graphics.TOP);
						Achievements.drawText(g, "Thao tác thành công", GameView.designWidth / 2,     (GameView.designHeight - GameView.fontHeight) / 2,     0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;

					case 2:
					case 3:
						Achievements.drawText(g, "Thao tác thất bại",  GameView.designWidth / 2 + 1, (GameView.designHeight - GameView.fontHeight) / 2 + 1, 0, Graphics.HCENTER | Graphics.TOP);
						Achievements.drawText(g, "Thao tác thất bại",  GameView.designWidth / 2,     (GameView.designHeight - GameView.fontHeight) / 2,     0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;

					case 4:
						Achievements.drawText(g, "Đang tiến hành, chờ trong giây lát", GameView.designWidth / 2 + 1, (GameView.designHeight - GameView.fontHeight) / 2 + 1, 0, Graphics.HCENTER | Graphics.TOP);
						Achievements.drawText(g, "Đang tiến hành, chờ trong giây lát", GameView.designWidth / 2,     (GameView.designHeight - GameView.fontHeight) / 2,     0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
						break;
				}
				break;

			case 3:
				paintResult(g);
				break;
		}
	}

	/**
	 * Picks the confirmation text for the treasure, wrapped to 290 pixels, and moves to the result
	 * screen; paintResult relies on resultLines having been set here.
	 */
	private void showResult(byte tid) {
		switch (tid) {
			case 0:
				resultLines = TextWrapper.wrapText("Tất cả các vật phẩm trong cửa hang giảm 30%, tỉ lệ rơi vật báu tăng gấp 3 lần", 290);
				break;

			case 1:
				resultLines = TextWrapper.wrapText("Đã đạt được 8 vạn tiền, 4 bùa ngũ hành", 290);
				break;

			case 2:
				resultLines = TextWrapper.wrapText("Thời gian hiệu lực của đạo cụ được tăng them 5 phút", 290);
				break;

			case 3:
				resultLines = TextWrapper.wrapText("Đã mở được tất cả các cửa", 290);
				break;

			case 4:
				resultLines = GameUtil.wrapText("Đã đạt được trạng thái phục hồi  đầy đủ máu và ma pháp ", GameView.font, 290);
				break;
		}

		screen = 3;
	}

	private void paintResult(Graphics g) {
		Achievements.fillRect (g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
		uiRenderer.drawRoundedFrame (g, 0, 0, GameView.designWidth, GameView.designHeight, true, 0xF8F0D8);
		uiRenderer.drawBorderedPanel (g, 10, 10, GameView.designWidth - 20, GameView.designHeight - 20, 127, 0);
		// Same shadow-then-white drawing as the other screens, one line per font height from y 15.
		for (int i = 0; i < resultLines.length; ++i) {
			Achievements.drawText(g, resultLines[i], 15 + 1, 16 + i * GameView.fontHeight, 0, 0);
			Achievements.drawText(g, resultLines[i], 15, 15 + i * GameView.fontHeight, 0xFFFFFF, 0);
		}
		// no treasure link after opening doors or restoring
		if (selected != 3 && selected != 4) {
			Achievements.drawOutlinedText(g, "Nơi cất kho báu",    15, (GameView.designHeight - 15) - GameView.fontHeight, 0xFF0000, 0, 0);
		}
		Achievements.drawOutlinedText(g, "Quay về trò chơi", GameView.designWidth - 15, (GameView.designHeight - 15) - GameView.fontHeight, 0xFFFFFF, 0, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Keys act only on the current screen; -7 restores savedMode and so closes the menu from the
	 * list, and on the details and result screens it is the back key.
	 */
	public final void keyPressed(int key) {
		switch (screen) {
			case 0:
				switch (key) {
					case -7:
						GameWorld.mode = savedMode;
						break;

					case -2:
					case 98:
						// Selection stays within 0..2, the three list entries, without wrapping.
						if (selected + 1 < 3) ++selected;
						initDescriptions();
						break;

					case -1:
					case 116:
						if (selected - 1 >= 0) --selected;
						initDescriptions();
						break;

					case -6:
					case -5:
					case 103:
						// An already unlocked first treasure cannot be opened again; every other
						// entry opens its details with returning set, so back leads to the list.
						switch (selected) {
							case 0:
								byte tid = selected;
								if (!unlocked[tid]) {
									screen    = 1;
									returning = true;
								}
								break;

							default:
								screen    = 1;
								returning = true;
								break;
						}
						break;
				}
				break;

			case 1:
				switch (key) {
					case -2:
					case 98:
						treasureDescs[selected].scrollDown();
						break;

					case -1:
					case 116:
						treasureDescs[selected].scrollUp();
						break;

					case -6:
						// finished is cleared before sending, so only a payment recorded after
						// this send can mark it complete. The message and number go into
						// SmsSender's static fields before its thread starts, and the sending
						// screen then follows SmsSender.status.
						finished = false;
                        
                        SmsSender.message = serverTags[selected];
                        SmsSender.phoneNumber = serverCodes[selected];
                        
                        SmsSender sms = new SmsSender();
                        new Thread(sms).start();

                        screen = 2;
						break;

					case -7:
						// From the list, back returns to it; when opened directly, treasure 3
						// loads stage 4, treasure 4 leaves HP and MP at one-ninth of their totals
						// (900 becomes 100) and shows message 1, and the rest restore savedMode.
						if (returning) {
							screen = 0;
						} else {
							if (selected == 3) {
								uiRenderer.loadStage((byte) 4);
							} else if (selected == 4) {
								game.setHp((game.getMaxHp() + game.getAttackBonus()) / 9);
								game.setMp((game.getMaxMp() + game.getBonusMaxMp()) / 9);
								_Project.instance.canvas.game.showMessage((byte) 1, true, true);
							} else {
								GameWorld.mode = savedMode;
							}
						}
						break;
				}
				break;

			case 2:
				// Any key is handled by the send status: on 1 the result shows if the treasure is
				// at its requirement or finished was set, otherwise it goes back to details; 4
				// means still sending and the key is ignored; other statuses return to details.
				switch (SmsSender.status) {
					case 1:
						if (progress[selected] == requiredCounts[selected] / unitScale || finished) {
							showResult(selected);
						} else {
							screen = 1;
						}
						break;

					case 4:
						
						break;

					default:
						screen = 1;
						break;
				}
				break;

			case 3:
				switch (key) {
					case -7:
						// Back restores savedMode only after treasures 3 and 4; for the others
						// this key does nothing, since their result screen offers the left-key
						// link to the list instead.
						switch (selected) {
							default:
								break;

							case 3:
							case 4:
								GameWorld.mode = savedMode;
								break;
						}
						break;

					case -6:
						// The left key returns to the list and rebuilds the descriptions, except
						// after treasures 3 and 4, whose result screen draws no such link.
						switch (selected) {
							default:
								screen = 0;
								initDescriptions();
								break;

							case 3:
							case 4:
								break;
						}
						break;
				}
				break;
		}
	}
}
