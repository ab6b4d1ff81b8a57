import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The screen is treated as 176 by 208 pixels throughout, with its centre at (88, 104).
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    private Image[] spriteImages;
    private Image[] dialogPortraits;
    private Image[] enemyImages;

    private byte bombs = 3;
    private byte level;

    private int beamSpeed = 0;
    private int[][] bulletPositions;
    /**
     * Each bulletGrid row holds: x and y in tenths of a pixel (0, 1), -1 in column 2 for a free
     * slot, sprite index (3), velocity in tenths per frame (4, 5), power (6) and, when set, sprite
     * width and height (8, 9).
     */
    private int[][] bulletGrid;
    private int[][] effectTable;
    private int[][] enemyGrid;
    private int[][] bossPos;

    private short[] laneX;
    private int kills = 0;

    private byte fireRate2 = 10;
    private byte fireRate3 = 3;

    private byte columnGap = 3;

    private short currentSlot;
    private short activeUnit;
    private int volleyCount;

    private int savedVx = 0;
    private int highScore = 0;

    private byte colorMode = 1;
    private byte beamLevel;

    private byte shotPower = 3;
    private int frame = 0;
    private short playerX = 0;
    private short playerY = 0;
    private byte playerWidth;
    private byte playerHeight;
    private final short lifeLimit;
    private short phaseLimit = 0;

    private byte chapterIndex = 0;
    private byte animTimer = 95;
    private boolean advanceRequested = false;

    boolean cheatActive = false;
    int cheatLen = 0;
    private int offsetX = 0, offsetY = 0;

    private int tick = 0;
    private Random random = new Random();
    private byte stage = 0;
    private boolean frozen = false;

    /**
     * Eight entries, so that 27 - laneX[2] and laneX[2] - 20 stay in 0..7 while the phase
     * countdown runs from 27 to 20.
     */
    private int[] palette = {0x000000, 0xebebeb, 0xcccccc, 0xacacac, 0x898989, 0x636363, 0x363636, 0xffffff};
    private boolean ready = false;
    private boolean active = false;
    private byte bulletCount;
    private RecordStore recordStore;
    private boolean attacking = false;
    private boolean attacking2 = false;
    private int errorCode;


    // Positions in the sprite tables are stored in tenths of a pixel.
    private void paintSprites(Graphics g, int lane) {
        errorCode = 1999;
        int slotMax = 0;
        for (short ref = 0; ref < 100; ref++) {
            if (bulletGrid[ref][2] != -1) {
                if (!frozen && bulletGrid[ref][3] != 100) {
                    if (bulletGrid[ref][3] == 11) {
                        // Anchor 20 is TOP | LEFT, so positions give the sprite's top-left corner.
                        g.drawImage(spriteImages[bulletGrid[ref][3]], bulletGrid[ref][0] / 10, bulletGrid[ref][1] / 10, 20);

                        g.drawImage(spriteImages[10], playerX, playerY, 20);
                        // Type 11 moves only vertically, whatever column 4 holds.
                        bulletGrid[ref][1] += bulletGrid[ref][5];
                    } else if (bulletGrid[ref][3] == 8) {
                        // Type 8 is not moved here; it flips between sprites 8 and 9 on odd and
                        // even ticks.
                        g.drawImage(spriteImages[bulletGrid[ref][3] + tick % 2], bulletGrid[ref][0] / 10, bulletGrid[ref][1] / 10, 20);
                    } else {
                        // Moved before drawing, unlike the bulletPositions pass below, which draws
                        // and then moves.
                        bulletGrid[ref][0] += bulletGrid[ref][4];
                        bulletGrid[ref][1] += bulletGrid[ref][5];

                        g.drawImage(spriteImages[bulletGrid[ref][3]], bulletGrid[ref][0] / 10, bulletGrid[ref][1] / 10, 20);
                    }
                }
                // Slots are freed when they leave the screen, with a margin of columnGap on the
                // left and fireRate2 above and below.
                if (bulletGrid[ref][0] / 10 <= -columnGap || bulletGrid[ref][0] / 10 > 176) {
                    bulletGrid[ref][2] = -1;
                }
                if (bulletGrid[ref][1] / 10 <= -fireRate2 || bulletGrid[ref][1] / 10 >= 208 - fireRate2) {
                    bulletGrid[ref][2] = -1;
                }
                // Freeing a type-8 sprite in colour mode 2 also frees the slot saved in
                // currentSlot and ends the attack.
                if (bulletGrid[ref][2] == -1 && colorMode == 2 && bulletGrid[ref][3] == 8) {
                    attacking = false;
                    bulletGrid[currentSlot][2] = -1;
                }
            }
        }
        for (short bloodRef = 0; bloodRef < 30; bloodRef++) {
            if (bulletPositions[bloodRef][2] != -1) {
                switch (bulletPositions[bloodRef][3]) {
                    case 40:
                        g.setColor(0xffe400);
                        // Beam height is a third of sprite 11's height per beam level; for
                        // example, a 30-pixel sprite at beamLevel 2 gives 10 * 3 = 30.
                        g.fillRect(bulletPositions[bloodRef][0] / 10 - 3, bulletPositions[bloodRef][1] / 10, 3, (spriteImages[11].getHeight() / 3) * (beamLevel + 1));
                        g.fillRect(bulletPositions[bloodRef][0] / 10 - 3 - ((beamSpeed * beamLevel * 2) / 10) + 9, bulletPositions[bloodRef][1] / 10, 3, (spriteImages[11].getHeight() / 3) * (beamLevel + 1));
                        g.setColor(0x0fbef900);
                        g.fillRect(bulletPositions[bloodRef][0] / 10, bulletPositions[bloodRef][1] / 10, -((beamSpeed * beamLevel * 2) / 10) + 6, (spriteImages[11].getHeight() / 3) * (beamLevel + 1));
                        int rainAmount = 10 + (nextRandom() % 21);
                        byte k = 0;
                        for (; k < rainAmount; k++) {
                            g.setColor(0x0fbef900 + nextRandom() % 0xff);
                            g.fillRect(bulletPositions[bloodRef][0] / 10 + (nextRandom() % (-((beamSpeed * beamLevel * 2) / 10) + 6)), bulletPositions[bloodRef][1] / 10, 1, (spriteImages[11].getHeight() / 3) * (beamLevel + 1));
                        }
                        break;

                    case 60:
                        g.drawImage(enemyImages[9], bulletPositions[bloodRef][0] / 10, bulletPositions[bloodRef][1] / 10, 20);
                        break;
                    default:
                        if (bulletPositions[bloodRef][3] == 11) {
                            byte l = 0;
                            for (; l < 3; l++) {
                                g.drawImage(spriteImages[bulletPositions[bloodRef][3]], bulletPositions[bloodRef][0] / 10, bulletPositions[bloodRef][1] / 10 + (10 * l), 20);
                            }
                        } else {
                            g.drawImage(spriteImages[bulletPositions[bloodRef][3]], bulletPositions[bloodRef][0] / 10, bulletPositions[bloodRef][1] / 10, 20);
                        }
                        break;
                }
                if (!frozen) {
                    bulletPositions[bloodRef][0] += bulletPositions[bloodRef][4];
                    bulletPositions[bloodRef][1] += bulletPositions[bloodRef][5];
                }

                if (bulletPositions[bloodRef][3] == 50) {
                    if ((bulletPositions[bloodRef][0] / 10 <= 0) || (bulletPositions[bloodRef][1] / 10 > 176)) {
                        // Type 50 reverses its horizontal velocity here rather than being freed;
                        // it is freed only on the vertical checks below.
                        bulletPositions[bloodRef][4] = -bulletPositions[bloodRef][4];
                    }
                    if ((bulletPositions[bloodRef][1] / 10 <= 0) || bulletPositions[bloodRef][1] / 10 >= 208) {
                        bulletPositions[bloodRef][2] = -1;
                    }
                } else {
                    if ((bulletPositions[bloodRef][0] / 10 <= 0) || (bulletPositions[bloodRef][0] / 10 > 176)) {
                        bulletPositions[bloodRef][2] = -1;
                    }
                    if ((bulletPositions[bloodRef][1] / 10 <= 0) || (bulletPositions[bloodRef][1] / 10 >= 208)) {
                        bulletPositions[bloodRef][2] = -1;
                    }
                    // When a type-40 beam ends, the unit it borrowed gets columns 10 and 11 back
                    // from savedVx and highScore.
                    if (bulletPositions[bloodRef][2] == -1 && bulletPositions[bloodRef][3] == 40) {
                        attacking2 = false;
                        effectTable[activeUnit][10] = savedVx;
                        effectTable[activeUnit][11] = highScore;
                    }
                }
            }
        }
    }

    private void spawnSprite(int type) {
        errorCode = 19;
        int adjust = 0, h = 0;
        switch (type) {
            case 8:
                // Takes the first free slot; if all 100 slots are in use, nothing is spawned.
                for (short strike = 0; strike < 100; strike++) {
                    if (bulletGrid[strike][2] == -1) {
                        bulletGrid[strike][2] = 1;
                        bulletGrid[strike][3] = type;
                        bulletGrid[strike][8] = spriteImages[type].getWidth();
                        bulletGrid[strike][9] = spriteImages[type].getHeight();
                        // Centred over bossPos[0] using playerWidth, and placed so its bottom sits
                        // 3 pixels above bossPos[0][1].
                        bulletGrid[strike][0] = (bossPos[0][0] + (playerWidth - bulletGrid[strike][8]) / 2) * 10;
                        bulletGrid[strike][1] = (bossPos[0][1] - bulletGrid[strike][9] - 3) * 10;
                        bulletGrid[strike][6] = 100;
                        bulletGrid[strike][7] = 110;
                        // Remembered so that paintSprites can free this slot when the attack ends.
                        currentSlot = strike;
                        return;
                    }
                }
                return;
            case 10:
                for (short volley = 0; volley < 100; volley++) {
                    if (bulletGrid[volley][2] == -1) {
                        bulletGrid[volley][2] = 1;
                        // Stored as type 11, so it is drawn and moved by the type-11 branch of
                        // paintSprites at 10 pixels per frame upward.
                        bulletGrid[volley][3] = type + 1;
                        bulletGrid[volley][0] = (playerX + 5) * 10;
                        bulletGrid[volley][1] = (playerY - 10) * 10;
                        bulletGrid[volley][6] = 100;
                        bulletGrid[volley][7] = 110;
                        bulletGrid[volley][4] = 0;
                        bulletGrid[volley][5] = -100;
                        return;
                    }
                }
                return;
        }
        // Rows are {vx, vy} for five fanned shots, scaled below by (fireRate3 + 1) / 2; with
        // fireRate3 = 3, row 0 gives vx -10 and vy -36 in tenths.
        int[][] spread = new int[][]{{-5, 18}, {-3, 19}, {0, 20}, {3, 19}, {5, 18}};
        // In colour mode 2, the parity of this counter alternates the side on which each volley
        // starts.
        volleyCount++;
        for (short ammo = 0; ammo < 100; ammo++) {
            if (bulletGrid[ammo][2] == -1) {
                bulletGrid[ammo][4] = 0;
                // The default speed is straight up; with fireRate3 = 3 that is -40 tenths, or 4
                // pixels per frame.
                bulletGrid[ammo][5] = -10 * (fireRate3 + 1);
                switch (bulletCount) {
                    case 1:
                        if (colorMode == 2) {
                            if (volleyCount % 2 == 0) {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + (columnGap * ((adjust % 2) - 1)) + 2 * (adjust % 2) - 1) * 10;
                            } else {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + (columnGap * ((-(adjust % 2)) + 1)) - 2 * (adjust % 2) - 1) * 10;
                            }
                            bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2 * (adjust - 1)) * 10;
                            h = 2;
                        } else {
                            bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + columnGap * (adjust - 1) + adjust) * 10;
                            bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2) * 10;
                            h = 1;
                        }
                        break;
                    case 2:
                        if (colorMode == 2) {
                            h = 2;
                            bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + (columnGap * (adjust - 1)) - columnGap / 2) * 10;
                            bulletGrid[ammo][1] = (bossPos[0][1] - (fireRate2 / 2) * (adjust % 2) - 2 * (adjust - 1)) * 10;
                        } else {
                            h = 3;
                            if (adjust <= 1) {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + columnGap * (adjust - 2) - 1) * 10;
                            } else {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + columnGap * (adjust - 2) + 1) * 10;
                            }
                            bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2) * 10;
                        }
                        break;
                    case 3:
                        if (colorMode == 2) {
                            h = 5;
                            if (adjust <= 2) {
                                if (volleyCount % 2 == 0) {
                                    bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + ((columnGap + 1) * ((-adjust % 2) - 1)) + 1) * 10;
                                } else {
                                    bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + ((columnGap + 1) * ((adjust % 2) - 2)) + 1) * 10;
                                }
                                bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2 * (adjust - 1)) * 10;
                            } else {
                                if (volleyCount % 2 == 0) {
                                    bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + ((columnGap + 1) * ((adjust - 3) % 2)) + 1) * 10;
                                } else {
                                    bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + ((columnGap + 1) * ((-(adjust - 3) % 2) + 1)) + 1) * 10;
                                }
                                bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2 * (adjust - 4) - 2) * 10;
                            }
                        } else {
                            h = 6;
                            // For bulletCount 3 outside colour mode 2, shots 0 to 4 take the
                            // spread table, and shots 5 and 6 sit 2 pixels below bossPos with the
                            // default velocity.
                            if (adjust < 5) {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + (columnGap * (adjust - 2)) - columnGap / 2) * 10;
                                bulletGrid[ammo][1] = (bossPos[0][1] - fireRate2 / 2) * 10;
                                bulletGrid[ammo][4] = spread[adjust][0] * (fireRate3 + 1) / 2;
                                bulletGrid[ammo][5] = -spread[adjust][1] * (fireRate3 + 1) / 2;
                            } else {
                                bulletGrid[ammo][0] = (bossPos[0][0] + playerWidth / 2 + (columnGap * (adjust - 6)) + adjust - 5) * 10;
                                bulletGrid[ammo][1] = (bossPos[0][1] + 2) * 10;
                            }
                        }
                        break;
                }
                bulletGrid[ammo][6] = shotPower;
                bulletGrid[ammo][2] = 1;
                bulletGrid[ammo][3] = type;
                bulletGrid[ammo][7] = -1;
                bulletGrid[ammo][8] = spriteImages[type].getWidth();
                bulletGrid[ammo][9] = spriteImages[type].getHeight();
                bulletGrid[ammo][2] = 1;
                // A volley fills h + 1 free slots; for example, h = 6 gives 7 bullets. If the pool
                // runs out sooner, the volley is shorter. Setting ammo to 100 ends the search.
                if (++adjust > h) {
                    ammo = 100;
                }
            }
        }
    }

    private void paintPhase(Graphics g) {
        errorCode = 2222;
        // laneX[2] counts down one step per paint from the 28 set by startPhase, so the first
        // painted value is 27.
        if (laneX[2] > this.phaseLimit) {
            --laneX[2];

            if (laneX[2] >= 20) {
                // Flashes black and white on two of every three frames; when the remainder is 0,
                // the colour set earlier is kept.
                if (laneX[2] % 3 >= 2) {
                    g.setColor(0x000000);
                } else if (laneX[2] % 3 >= 1) {
                    g.setColor(0xffffff);
                }
                g.fillRect(0, 0, 176, 208);

                if (colorMode == 1) {
                    g.setColor(palette[27 - laneX[2]]);
                } else if (colorMode == 2) {
                    g.setColor(palette[laneX[2] - 20]);
                } else {
                    g.setColor(0xffff00 + 34 * (27 - laneX[2]));
                }
                int step = laneX[2] - 20;
                // Full circle at the screen centre, with radius 2 * (20 - step) growing from 26 at
                // step 7 to 40 at step 0.
                g.fillArc(88 - (20 - step) * 2, 104 - (20 - step) * 2, (20 - step) * 4, (20 - step) * 4, 360, 360);
            } else if (laneX[2] > 15) {
                // Countdown values 19 down to 16 give a starburst ray scale of 6 to 9.
                drawStarburst(g, 88, 104, 25 - laneX[2]);
            } else {
                switch (laneX[0]) {
                    case 12:
                        // New particles are added in batches of 13 whenever the countdown hits 13
                        // or 5. kills is the number of enemyGrid rows in use and grows by 13 with
                        // each batch.
                        if (abs(laneX[2]) % 8 == 5) {
                            for (int num3 = this.kills; num3 < this.kills + 13; num3++) {
                                enemyGrid[num3][0] = -(nextRandom() % 176) + nextRandom() % 88;
                                enemyGrid[num3][1] = -(nextRandom() % 208) + nextRandom() % 104;
                                enemyGrid[num3][2] = 4;
                                enemyGrid[num3][3] = 4;
                            }
                            this.kills += 13;
                        }
                        for (byte num5 = 0; num5 < this.kills; num5++) {
                            enemyGrid[num5][0] += enemyGrid[num5][2];
                            enemyGrid[num5][1] += enemyGrid[num5][3];
                            g.drawImage(spriteImages[13], enemyGrid[num5][0], enemyGrid[num5][1], 20);
                        }
                        break;
                    case 15:
                        g.drawImage(dialogPortraits[(colorMode - 1) * 5 + frame], 10 + playerWidth / 2, 10 + playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(dialogPortraits[(colorMode - 1) * 5 + frame], 10 + playerWidth / 2, 198 - playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(dialogPortraits[(colorMode - 1) * 5 + frame], 166 - playerWidth / 2, 10 + playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(dialogPortraits[(colorMode - 1) * 5 + frame], 166 - playerWidth / 2, 198 - playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                        if (abs(laneX[2]) % 8 == 5) {
                            for (int num3 = this.kills; num3 < this.kills + 13; num3++) {
                                enemyGrid[num3][0] = nextRandom() % 176;
                                enemyGrid[num3][1] = nextRandom() % 208;
                                enemyGrid[num3][2] = 4;
                                enemyGrid[num3][3] = 1;
                                enemyGrid[num3][4] = random.nextInt() > 0 ? 3 : -3;
                            }
                            this.kills += 13;
                        }
                        for (byte num5 = 0; num5 < this.kills; num5++) {
                            enemyGrid[num5][0] += enemyGrid[num5][2];
                            enemyGrid[num5][1] += enemyGrid[num5][3];
                            // Every fourth frame the horizontal speed is nudged by column 4; that
                            // step flips to +2 or -2 at the bounds of 3, so the drift sways.
                            if (laneX[2] % 4 == 0) {
                                enemyGrid[num5][2] += enemyGrid[num5][4];
                                if (enemyGrid[num5][2] <= -3) {
                                    enemyGrid[num5][4] = 2;
                                } else if (enemyGrid[num5][2] >= 3) {
                                    enemyGrid[num5][4] = -2;
                                }
                            }
                            if (enemyGrid[num5][1] % 6 <= 2) {
                                g.drawImage(spriteImages[16], enemyGrid[num5][0], enemyGrid[num5][1], 20);
                            } else {
                                g.drawImage(spriteImages[15], enemyGrid[num5][0], enemyGrid[num5][1], 20);
                            }
                        }
                        break;
                }
            }
        } else {
            // This must run before frozen is cleared, because updateUnits does nothing unless
            // frozen is set.
            updateUnits();

            attacking2 = false;
            frozen = false;

            if (!cheatActive) {
                // A bomb is spent at the end of every phase unless cheatActive is set.
                bombs--;
            }
            // In stage 0, chapter 3, the bomb is refunded and the game is asked to advance.
            if (stage == 0 && chapterIndex == 3) {
                advanceRequested = true;
                bombs++;
                animTimer = 90;
            }
        }
    }

    private void drawStarburst(Graphics g, int cx, int cy, int len) {
        // Each row is {dx, dy, line count}. The count is random per call, so the burst flickers
        // from frame to frame.
        int[][] rayDirs = new int[][]{
                {1, 16, 5 + nextRandom() % 15},
                {5, 12, 5 + nextRandom() % 15},
                {13, 4, 5 + nextRandom() % 15},
                {17, 0, 5 + nextRandom() % 15},
                {-5, 12, 5 + nextRandom() % 15},
                {-9, 8, 5 + nextRandom() % 15},
                {-13, 4, 5 + nextRandom() % 15},
                {-15, 2, 5 + nextRandom() % 15}
        };
        for (byte num = 0; num < rayDirs.length; num++) {
            for (byte offset = 0; offset < rayDirs[num][2]; offset++) {
                if (colorMode == 2) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0xffffff);
                }
                // Every row is drawn in both directions, and successive lines are offset by a
                // pixel to thicken the ray.
                g.drawLine(cx, cy, cx + rayDirs[num][0] * len + offset, cy + rayDirs[num][1] * len + offset);
                g.drawLine(cx, cy, cx - rayDirs[num][0] * len - offset, cy - rayDirs[num][1] * len - offset);
            }
        }
    }

    private void startPhase(byte enemyType) {
        // A new phase starts only once the previous countdown has finished.
        if (laneX[2] <= 0) {
            laneX[0] = enemyType;
            laneX[2] = 28;
            if (enemyType == 12) {
                // laneX[1] is later passed to updateEnemy for each active unit while frozen.
                laneX[1] = 1100;
            } else {
                laneX[1] = 1010;
            }
        }
    }

    private void updateUnits() {
        if (frozen) {
            // Only the 25 effectTable rows are scanned; -1 in column 4 marks an unused row.
            for (byte i = 0; i < 25; i++) {
                if (effectTable[i][4] != -1) {
                    updateEnemy(i, laneX[1]);
                }
                if (effectTable[i][4] != -1 && effectTable[i][15] == 3) {
                    int extra = nextRandom() % 6;
                    for (byte j = 0; j < 7 + extra; j++) {
                        // Java's Random.nextInt() % 20 lies in -19..19, so each effect lands up to
                        // 57 pixels either way from the unit's position, in multiples of 3.
                        offsetX = (random.nextInt() % 20) * 3;
                        offsetY = (random.nextInt() % 20) * 3;
                        spawnEffect((effectTable[i][0] / 10) + offsetX, (effectTable[i][1] / 10) + offsetY, nextRandom() % 6, -1);
                    }
                }
            }
            return;
        }
    }
}
