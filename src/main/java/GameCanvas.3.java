import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas whose run loop drives a numeric state machine: 10 loads, 70 intro, 60 menu,
 * 30 play, 80 pause menu, 100 name entry, 999 error screen. Key events only set flags, and the
 * loop calls handleKey.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	private TileMap player = null;
	private Sound bgm;
	private short state;
	private byte menuState;
	private boolean exitRequested = false;
	private boolean enemyAlert;
	private int lastKey;
	private int frame = 0;
	private Image backgroundImage;
	private Image coverImage = null;
	private byte dialogIndex = 0;
	private boolean paused = false;
	private boolean allowSpawn = true;
	private boolean flashing = false;
	private byte optionIndex;
	private byte menuIndex;
	private byte stage = 0;
	private long frameMillis;
	private GameMIDlet midlet;
	private int errorCode;
	private String errorMessage = "";
	private String[] menuItems = { "\u5f00    \u59cb", "\u6700\u9ad8\u5206", "\u8bbe    \u7f6e", "\u5e2e    \u52a9",
			"\u5173    \u4e8e", "\u9000    \u51fa" };
	private char[] nameChars = { 'W', 'W', 'W' };
	private RecordStore recordStore;
	private boolean recordsOpen = false;
	private byte[] settings = { 1, 1 };
	private long elapsedTime2 = 0L;
	private byte playerWidth;
	private byte playerHeight;
	private boolean running = false;
	private byte fallTimer;
	private byte chargeTicks = 0;
	private byte level;
	private byte bulletCount;
	private int[][] bulletPositions;
	private int[][] bulletGrid;
	private int[][] enemyGrid;
	private int[][] bossPos;
	private int kills = 0;
	private byte bossPhase = 2;
	private byte colorMode = 1;
	private byte animFrame2 = 0;
	private byte mode = 0;
	private byte ammo = 0;
	private byte bombCount = 0;
	private byte comboCount = 0;
	private byte lastAction = -1;
	private short animFrame = 0;
	private boolean actionFlag = false;
	private boolean animating = false;
	private byte spawnCounter;
	private short limit;
	private byte flashTimer = -1;
	private byte attackType;
	private byte initialIndex;
	private byte fireRate = 30;
	private short currentSlot;
	private short playerX = 0;
	private short playerY = 0;
	private short phaseLimit = 0;
	private boolean muted = false;
	boolean cheatActive = false;
	byte[] buffer;
	int cheatLen = 0;
	byte[][] cheatCodes = { { 9, 8, 8, 3, 4, 4, 4 }, { 8, 26 }, { 22, 22, 22, 8, 12, 24, 2, 13 }, { 31, 33, 33, 31 } };
	private byte chapterIndex = 0;
	private byte animTimer = 95;
	private boolean advanceRequested = false;
	private boolean[] itemUnlocked = { false, false, false, false, false };
	private Image[] frames = null;
	private Image[] enemyImages = null;
	private byte difficulty = 2;
	private byte bombs = 3;
	private long elapsedBase = 0L;
	private boolean deathFlag = false;
	private boolean frozen = false;
	private boolean attacking = false;
	private int continueCount = 0;
	private int tickCount = 0;
	private int activeCount2 = 0;
	private boolean ready = false;
	private boolean musicOn = true;
	private boolean hasHit = false;
	private boolean blocked = false;
	private byte cursor = 1;

	public final void run() {
		long millis = 0L;
		try {
			for (; !exitRequested;) {
				millis = System.currentTimeMillis();
				switch (state) {
				case 10:
					if (frame == 2) {
						coverImage = loadImage("/fengmian.png");
						initResources();
					} else if (frame == 12) {
						tickCount = 0;
						// Set to -1 so the increment below leaves frame at 0 when state 70 starts.
						frame = -1;
						backgroundImage = null;
						state = 70;
					}
					frame++;
					break;

				case 20:
					frame--;
					// Wraps the countdown so frame stays within -100..100.
					if (frame < -100)
						frame = 100;
					advanceAnimation();
					break;

				case 30:
					if (!deathFlag && !ready && !blocked && !frozen)
						player.scroll(-bossPhase);
					tickCount++;
					advanceAnimation();
					if (stage != 0 || stage == 0 && chapterIndex == 4)
						updateMonsterAttacks();
					checkCollisions();
					if (deathFlag) {
						fallTimer++;
						// After 20 frames of deathFlag the level restarts with 3 bombs and one
						// less difficulty.
						if (fallTimer >= 20) {
							deathFlag = false;
							startLevel();
							bombs = 3;
							difficulty--;
						}
					} else {
						checkItemPickup();
					}
					if (hasHit) {
						flashTimer--;
						if (flashTimer < 0)
							hasHit = false;
					}
					if (bombCount > 0)
						bombCount--;
					if ((stage != 0 || stage == 0 && chapterIndex > 3)
							&& settings[1] == 1
							&& bombCount == 0) {
						// Frames until the next spawnSprite; with ammo 3 and bulletCount 1 this is
						// 3.
						bombCount = (byte) (ammo + 1 - bulletCount);
						if (!deathFlag && !blocked && !ready
								&& ((!attacking && !running && colorMode == 2)
										|| (colorMode == 1 && !running)))
							spawnSprite(level);
					}
					if (running) {
						chargeTicks++;
						if (chargeTicks >= 15) {
							running = false;
							attacking = true;
							frame = 0;
							playerX = (short) (bossPos[0][0] + (playerWidth - 16) / 2);
							playerY = (short) (bossPos[0][1] - 12);
							// An attack needs more than 20 in bossPos[0][4] unless cheatActive is
							// set, and the 20 is only spent outside stage 0.
							if (!attacking || bossPos[0][4] <= 20 && !cheatActive) {
								attacking = false;
								break;
							}
							if (!cheatActive && stage != 0)
								bossPos[0][4] -= 20;
						}
						break;
					}
					// Restores bossPos[0][4] by 4 every 20 frames, up to 100, so refilling from 0
					// takes 500 frames, about 40 s. The break above skips this while charging.
					comboCount++;
					if (comboCount == 20 && !cheatActive) {
						comboCount = 0;
						bossPos[0][4] += 4;
						if (bossPos[0][4] > 100)
							bossPos[0][4] = 100;
					}
					break;

				case 70:
					// frame rises by 8 from 0, so the move to state 60 comes on the 15th frame,
					// once frame is 112.
					if (frame > 104) {
						loadLevelImages(0);
						state = 60;
						initStars();
						menuIndex = 0;
					} else {
						frame += 8;
					}
					break;

				case 71:
					if (frame < -580) {
						animating = true;
						animFrame = 0;
						stage = 1;
						enemyImages = null;
						state = 110;
					}
					frame--;
					break;

				default:
					tickCount++;
					if (tickCount > 1000)
						tickCount = 0;
					break;
				}
				// keyPressed sets both flags and keyReleased clears them. Only paused is cleared
				// here, so a held key keeps enemyAlert set and is handled again every frame.
				if (enemyAlert || paused) {
					handleKey();
					paused = false;
				}
				// dialogIndex counts frames until the next key is accepted. Handlers set it to 4,
				// so repeated actions come about 320 ms apart.
				if (dialogIndex > 0)
					dialogIndex--;
				repaint();
				serviceRepaints();
				System.gc();
				frameMillis = System.currentTimeMillis() - millis;
				// Pads each frame to 80 ms, about 12.5 frames a second. A 30 ms frame sleeps 50
				// ms, and a frame of 80 ms or more does not sleep.
				if (frameMillis < 80L)
					Thread.sleep(80L - frameMillis);
			}

		} catch (Exception e) {
			// The message carries the state and the errorCode set by the last handler, to show
			// where the loop failed.
			errorMessage = (new StringBuffer()).append("rg").append(state)
					.append("err").append(errorCode).append(e.toString())
					.toString();
			state = 999;
			System.out.println(errorMessage);
			repaint();
			serviceRepaints();
			// Wait until the player presses 0
			for (; lastKey != 48;)
				;
		}

		midlet.exitGame();
		return;
	}

	protected final void keyPressed(int key) {
		// In play, pressing 7 starts a charge; stage 0 allows it only from chapterIndex 2.
		if (state == 30 && !frozen
				&& (stage != 0 || stage == 0 && chapterIndex >= 2)
				&& key == KEY_NUM7 && !running && !attacking)
			running = true;
		enemyAlert = true;
		paused = true;
		lastKey = key;
	}

	protected final void keyReleased(int key) {
		enemyAlert = false;
		paused = false;
		if (allowSpawn) {
			lastAction = -1;
			mode = 0;
			animFrame2 = 0;
			if (state == 30 && key == KEY_NUM7) {
				// A release after 15 charge frames attacks at once, and an earlier release
				// discards the charge.
				if (running && chargeTicks >= 15) {
					attacking = true;
					frame = 0;
				} else {
					chargeTicks = 0;
				}
				running = false;
				// Same cost rule as a finished charge in run: more than 20 needed and 20 spent
				// outside stage 0, nothing with cheatActive.
				if (attacking && bossPos[0][4] > 20 || cheatActive) {
					if (!cheatActive && stage != 0)
						bossPos[0][4] -= 20;
				} else {
					attacking = false;
				}
			}
		}
	}

	private final void handleKey() {
		errorCode = 2;
		if (state != 30)
			playSound(bgm);
		switch (state) {
		case 20:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				frame = 50;
				// -1..-4 are the FullCanvas arrow keys, -5 the select key, -6 and -7 the left and
				// right soft keys.
				if (lastKey == KEY_NUM1 || lastKey == -1) {
					if (colorMode == 1) {
						colorMode = 2;
						break;
					}
					colorMode = 1;
					break;
				}
				if (lastKey == KEY_NUM7 || lastKey == -2) {
					if (colorMode == 2) {
						colorMode = 1;
						break;
					}
					colorMode = 2;
					break;
				}
				if (lastKey == -6) {
					tickCount = 0;
					enemyAlert = false;
					dialogIndex = 4;
					actionFlag = false;
					coverImage = null;
					animating = true;
					animFrame = 0;
					state = 71;
				} else if (lastKey == -7) {
					frame = 0;
					state = 60;
					menuState = 0;
					menuIndex = 0;
				}
			}
			break;

		case 30:
			if (!allowSpawn)
				break;
			if (!frozen) {
				if (lastKey == -3 || lastKey == KEY_NUM4) {
					lastAction = 2;
					mode = 0;
					// Each direction moves by ammo, with the sign choosing the side.
					animFrame2 = (byte) -ammo;
					itemUnlocked[0] = true;
				} else if (lastKey == -4 || lastKey == KEY_NUM6) {
					lastAction = 5;
					mode = 0;
					animFrame2 = ammo;
					itemUnlocked[1] = true;
				} else if (lastKey == -1 || lastKey == KEY_NUM2) {
					lastAction = 1;
					mode = (byte) -ammo;
					animFrame2 = 0;
					itemUnlocked[2] = true;
				} else if (lastKey == -2 || lastKey == KEY_NUM8) {
					lastAction = 6;
					mode = ammo;
					animFrame2 = 0;
					itemUnlocked[3] = true;
					if (stage > 0 && blocked) {
						optionIndex++;
						dialogIndex = 2;
					}
				}
				// Tutorial step 0 is done once all four directions were pressed
				if (stage == 0 && chapterIndex == 0) {
					for (byte slot = 0; slot < 4; slot++) {
						if (!itemUnlocked[slot]) {
							slot = 4;
							itemUnlocked[4] = false;
						} else {
							itemUnlocked[4] = true;
						}
					}

					// itemUnlocked[4] is true only when the loop above found all four directions
					// set.
					if (itemUnlocked[4]) {
						advanceRequested = true;
						animTimer = 90;
					}
				}
			}
			if ((stage != 0 || stage == 0 && chapterIndex >= 3)
					&& lastKey == KEY_NUM3 && bombs > 0 && !frozen) {
				frozen = true;
				// Clears all 30 bullet rows and 100 grid rows by marking column 2 with -1 before
				// the new phase starts.
				for (byte row = 0; row < 30; row++)
					bulletPositions[row][2] = -1;

				phaseLimit = -19;
				kills = 0;
				for (short index = 0; index < 100; index++)
					bulletGrid[index][2] = -1;

				if (colorMode == 2) {
					enemyGrid = new int[80][5];
					startPhase((byte) 12);
				} else {
					enemyGrid = new int[80][5];
					startPhase((byte) 15);
				}
			}
			if (dialogIndex == 0) {
				dialogIndex = 4;
				switch (lastKey) {
				case 35:
					// # toggles settings[1] and sets fireRate to 30 when on, 20 when off; *
					// toggles settings[0]. Both are saved at once.
					settings[1] ^= 1;
					saveSettings();
					if (settings[1] == 1)
						fireRate = 30;
					else
						fireRate = 20;
					break;

				case 42:
					settings[0] ^= 1;
					saveSettings();
					break;

				case -6:
					elapsedTime2 = System.currentTimeMillis();
					state = 80;
					break;

				case -7:
					if (stage == 0 && chapterIndex <= 3) {
						coverImage = loadImage("/fengmian.png");
						initStars();
						lastAction = -1;
						mode = 0;
						resetGame();
						resetTables();
						allowSpawn = true;
						state = 20;
					}
					if (stage > 0 && blocked)
						optionIndex++;
					break;

				default:
					break;
				}
			}
			// Equals stage 0 with chapterIndex 0, so firing is skipped in the first tutorial step.
			if (stage == 0 && (stage != 0 || chapterIndex < 1))
				break;
			if (bombCount == 0) {
				bombCount = (byte) (ammo + 1 - bulletCount);
				// 9 or select fires by hand only when settings[1] is off, or in tutorial step 1.
				if ((lastKey == 57 || lastKey == -5)
						&& (settings[1] != 1 || (stage == 0 && chapterIndex == 1))
						&& !deathFlag && (!attacking || !frozen)) {
					spawnSprite(level);
					if (stage == 0 && chapterIndex == 1) {
						advanceRequested = true;
						animTimer = 90;
					}
				}
			}
			break;

		case 40:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				tickCount = 0;
				if (lastKey == KEY_NUM4 || lastKey == -3
						|| lastKey == KEY_NUM5
						|| lastKey == -4) {

					musicOn = !musicOn;
				} else if (lastKey == -6) {
					// A continue is granted while continueCount%10 is 0, 1 or 2; from 3 on,
					// nextStage runs instead.
					if (continueCount % 10 < 3) {
						if (musicOn) {
							deathFlag = false;
							startLevel();
							enemyImages = null;
							continueCount++;
							resetGame();
							// The strip is loaded once and kept across continues.
							if (frames == null) {
								frames = new Image[16];
								int stripInfo[] = { 247, 241, 292, 298, 292,
										302, 200, 265, 353, 358, 323, 319, 389,
										384, 728, 683 };
								loadImageStrip(frames, 0, "mon.png", 5674,
										stripInfo, 0, stripInfo.length - 1);
							}
							resetLevel();
							state = 30;
							bossPhase = 2;
						} else {
							nextStage();
						}
					} else {
						nextStage();
					}
				}
			}
			break;
		case 50:
			if (stage == 6 && lastKey == -6) {
				dialogIndex = 4;
				nextStage();
			}
			break;

		case 60:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				switch (menuState) {
				case 0:
					if (animating)
						break;
					if (lastKey == KEY_NUM1 || lastKey == -1) {
						if (menuIndex == 0) {
							menuIndex = (byte) (menuItems.length - 1);
							return;
						}
						menuIndex--;
					} else if (lastKey == KEY_NUM7 || lastKey == -2) {
						if (menuIndex == menuItems.length - 1) {
							menuIndex = 0;
							return;
						}
						menuIndex++;
					} else if (lastKey == -6) {
						state = 60;
						switch (menuIndex) {
						case 0:
							colorMode = 1;
							frame = 50;
							animating = true;
							animFrame = 0;
							tickCount = -1;
							chapterIndex = 0;
							for (byte slot = 0; slot < 4; slot++)
								itemUnlocked[slot] = false;

							state = 110;
							break;

						case 1:
							menuState = 1;
							break;

						case 2:
							menuState = 2;
							break;

						case 3:
							menuState = 3;
							break;

						case 4:
							// Menu entry 4 opens menuState 5, not 4.
							menuState = 5;
							break;

						case 5:
							exitRequested = true;
							break;
						}
					}
					break;

				case 2:
					if (lastKey == -7) {
						saveSettings();
						state = 60;
						menuState = 0;
						tickCount = 0;
					} else if (lastKey == -3 || lastKey == KEY_NUM5
							|| lastKey == -4 || lastKey == KEY_NUM4) {
						if (!flashing)
							settings[0] ^= 1;
						else
							settings[1] ^= 1;
					} else if (lastKey == -1 || lastKey == KEY_NUM1
							|| lastKey == -2 || lastKey == KEY_NUM7)
						flashing = !flashing;
					break;

				case 3:
					if (lastKey == -7) {
						// recordsOpen marks a screen opened from the pause menu, so Back returns
						// to play rather than the main menu.
						if (recordsOpen) {
							tickCount = 0;
							recordsOpen = false;
							state = 30;
						} else {
							state = 60;
							menuState = 0;
						}
						break;
					}
					if (lastKey == -1 || lastKey == KEY_NUM1) {
						if (optionIndex == 0)
							optionIndex = 5;
						else
							optionIndex--;
					} else if (lastKey == -2 || lastKey == KEY_NUM7) {
						if (optionIndex == 5)
							optionIndex = 0;
						else
							optionIndex++;
					}
					break;

				case 1:
				case 4:
				case 5:
					if (lastKey == -7) {
						state = 60;
						menuState = 0;
						tickCount = 0;
					}
					break;

				default:
					break;
				}
			}
			break;

		case 70:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				if (lastKey == -6 && frame >= 158) {
					loadLevelImages(0);
					state = 60;
					initStars();
					menuIndex = 0;
					frameMillis = System.currentTimeMillis();
				}
			}
			break;

		case 71:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				if (lastKey == -6) {
					animating = true;
					animFrame = 0;
					stage = 1;
					enemyImages = null;
					state = 110;
				}
			}
			break;

		case 80:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				if (lastKey == KEY_NUM2 || lastKey == -1) {
					if (cursor == 1)
						cursor = 4;
					else
						cursor--;
				} else if (lastKey == KEY_NUM8 || lastKey == -2) {
					if (cursor == 4)
						cursor = 1;
					else
						cursor++;
				} else if (lastKey == -6 || lastKey == KEY_NUM5) {
					if (cursor == 1) {
						dialogIndex = 4;
						// Adds the time spent in state 80, measured from its entry, to
						// elapsedBase.
						elapsedBase += System.currentTimeMillis()
								- elapsedTime2;
						state = 30;
					} else if (cursor == 2) {
						startGame();
					} else if (cursor == 3) {
						recordsOpen = true;
						initStars();
						cursor = 1;
						state = 60;
						menuState = 3;
					} else if (cursor == 4) {
						exitRequested = true;
					}
				} else if (lastKey == -7) {
					dialogIndex = 4;
					elapsedBase += System.currentTimeMillis() - elapsedTime2;
					state = 30;
				}
				// Collect typed digits and compare them with the first code
				if (lastKey >= 48 && lastKey <= 57 && cheatLen <= 6) {
					buffer[cheatLen] = (byte) (lastKey - 48);
					cheatLen++;
					if (cheatLen == 7) {
						int cheatIndex = 0;
						// Stops at the first mismatch by moving cheatIndex to cheatLen, so
						// cheatActive stays true only if all seven digits match.
						for (; cheatIndex < cheatLen; cheatIndex++)
							if (buffer[cheatIndex] == cheatCodes[0][cheatIndex])
								cheatActive = true;
							else {
								cheatActive = false;
								cheatIndex = cheatLen;
							}

						if (cheatActive) {
							muted = true;
							bossPos[0][3] = 0;
							bossPos[0][4] = 0;
						}
					}
				}
			}
			break;

		case 100:
			if (dialogIndex == 0) {
				dialogIndex = 4;
				if (lastKey == KEY_NUM1 || lastKey == -1) {
					// Each of the three letters cycles A..Z with wrap, and initialIndex cycles
					// 0..2.
					if (nameChars[initialIndex] == 'A')
						nameChars[initialIndex] = 'Z';
					else
						nameChars[initialIndex]--;
				} else if (lastKey == KEY_NUM7 || lastKey == -2) {
					if (nameChars[initialIndex] == 'Z')
						nameChars[initialIndex] = 'A';
					else
						nameChars[initialIndex]++;
				} else if (lastKey == -4 || lastKey == KEY_NUM5) {
					if (initialIndex == 2)
						initialIndex = 0;
					else
						initialIndex++;
				} else if (lastKey == -3 || lastKey == KEY_NUM4) {
					if (initialIndex == 0)
						initialIndex = 2;
					else
						initialIndex--;
				} else if (lastKey == -6) {
					recordHighScore();
					state = 60;
					menuState = 1;
					tickCount = -1;
				}
			}
			break;

		default:
			break;
		}
	}

	// Layout: string count, then each string's length, then its chars as shorts
	private String[] readStringTable(String fileName) {
		try {
			String strArray[] = null;
			StringBuffer sb = new StringBuffer();
			DataInputStream dis = new DataInputStream(
					getClass().getResourceAsStream((new StringBuffer())
							.append("/").append(fileName).toString()));
			// The count is a signed byte, so at most 127 strings. Each length is a short and each
			// char is read as one short.
			strArray = new String[dis.readByte()];
			int cL[] = new int[strArray.length];
			for (int i = 0; i < cL.length; i++)
				cL[i] = dis.readShort();

			for (int i = 0; i < cL.length; i++) {
				// j steps by 2 up to twice the length, so exactly cL[i] chars are read.
				for (int j = 0; j < cL[i] * 2; j += 2)
					sb.append((char) dis.readShort());

				strArray[i] = sb.toString();
				sb = new StringBuffer();
			}

			return strArray;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Any failure, a missing resource included, ends here with null.
		return null;
	}

	// Cuts frames out of one strip; each data row holds x, y, width and height
	private void loadSprites(Image images[], byte data[][], String stripName,
			int offsetX, int offsetY, int startIndex, int endIndex) {
		Image strip = loadImage((new StringBuffer()).append("/").append(
				stripName).toString());
		// Cuts frames offsetX up to offsetY-1; data row startIndex+i becomes images[i+endIndex].
		for (short i = (short) offsetX; i < offsetY; i++) {
			// Region values are bytes, so each must lie within 0..127. The 0 fill leaves the new
			// image transparent wherever the strip draws nothing.
			images[i + endIndex] = DirectUtils.createImage(
					data[startIndex + i][2], data[startIndex + i][3], 0);
			// Drawing the strip at negated x and y with anchor 20 (top-left) moves the region to
			// the origin. Row {10, 0, 16, 16} gives a 16x16 image of strip columns 10..25.
			images[i + endIndex].getGraphics().drawImage(strip,
					-data[startIndex + i][0], -data[startIndex + i][1], 20);
		}

		// Drops the strip and runs the collector so only the cut frames stay in memory.
		strip = null;
		System.gc();
	}
}
