import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    private int errorCode;
    private byte stage = 0;
    private final short lifeLimit;
    private byte playerWidth;
    private byte playerHeight;
    private boolean running = false;
    private byte chargeTicks = 0;
    private byte effectType = 0;
    private int[][] bulletGrid;
    /**
     * Each of the 25 rows is one sprite slot. A value of -1 in column 4 marks a free row.
     */
    private int[][] effectTable;
    private int[][] bossPos;
    private byte bossPhase = 2;
    private byte colorMode = 1;
    private short offsetLeft;
    private short offsetRight;
    private short[] laneDelay;
    private short[] laneSpeed;
    private boolean animating = false;
    private short activeUnit;
    private short currentSlot;
    private byte chapterIndex = 0;
    private byte animTimer = 95;
    private boolean advanceRequested = false;
    /**
     * These are eight grey levels, from black to white. paintShot indexes them by chargeTicks / 2,
     * forward or reversed by colorMode.
     */
    private int[] palette = { 0, 0xebebeb, 0xcccccc, 0xacacac, 0x898989, 0x636363, 0x363636, 0xffffff };
    private Image[] frames = null;
    private Image[] enemyImages = null;
    private boolean attacking = false;
    private int activeCount = 0;
    private boolean ready = false;

    /**
     * Copies one table row into the slot's columns. For types 17 and 18, patterns 0, 2 and 4 pick
     * rows 7-9, and the slot is stored in activeUnit. Any unlisted pattern leaves row 0 and flip
     * 1.
     */
    private void configureSprite(int pattern, short activeUnit, int type) {
        int row = 0;
        int flip = 1;
        short[][] table = {
            { 1, 35, 1, 20, 30, 0, 10 }, { 2, 50, 1, 21, 20, 10, 0 }, { 2, 200, 1, 18, 20, 20, 0 }, { 1, 150, 1, 20, 20, 15, 0 }, { 1, 100, 1, 20, 30, 10, 20 },
            { 2, 60, 1, 38, 100, 10, 0 }, { 2, 150, 1, 19, 150, 15, 0 }, { 2, 5000, 3, 18, 1000, 25, 30 }, { 2, 7000, 3, 18, 2000, 25, 30 }, { 2, 10000, 3, 18, 4000, 25, 30 },
            { 3, 150, 1, 22, 150, 15, 0 }, { 2, 1000, 2, 21, 300, 20, 0 }
        };
        if (type >= 17 && type <= 18) {
            switch (pattern) {
                case 0: row = 7; break;
                case 2: row = 8; break;
                case 4: row = 9; break;
            }
            this.activeUnit = activeUnit;
        } else {
            switch (pattern) {
                case 0: row = 0; break;
                case 2: row = 1; break;
                case 4: row = 2; flip = 0; break;
                case 5: row = 3; flip = 1; break;
                case 7: row = 4; flip = 0; break;
                case 8: row = 5; break;
                case 10: row = 6; break;
                case 12: row = 10; break;
                case 14: row = 11; flip = 1; break;
            }
        }
        effectTable[activeUnit][13] = table[row][0];
        effectTable[activeUnit][3] = table[row][1];
        effectTable[activeUnit][15] = table[row][2];
        effectTable[activeUnit][18] = table[row][3];
        effectTable[activeUnit][19] = table[row][4];
        effectTable[activeUnit][20] = table[row][5];
        effectTable[activeUnit][21] = table[row][6];
        effectTable[activeUnit][6] = flip;
    }

    private void spawnSprite(int imageIndex, int type) {
        errorCode = 17;
        int unused = 0;
        int count = 0;
        int unusedExtra = 0;
        int maxCount;
        // Types 0-18 spawn one sprite, 31-40 a pair, 51 five, and any other type eight. The switch
        // below reads count as each member's place in that formation.
        if (type >= 0 && type <= 18) {
            maxCount = 1;
        } else if (type >= 31 && type < 41) {
            maxCount = 2;
        } else if (type == 51) {
            maxCount = 5;
        } else {
            maxCount = 8;
        }
        // fill free slots until the formation for this type is complete
        for (byte slot = 0; slot < 25; slot++) {
            if (effectTable[slot][4] == -1) {
                // Only free slots (column 4 == -1) are counted, and count is the 1-based position
                // within the formation. The method returns once count would pass maxCount. If
                // fewer than maxCount of the 25 slots are free, only part of the formation is
                // spawned.
                if (++count > maxCount) {
                    return;
                }
                activeCount++;
                effectTable[slot][2] = imageIndex;
                effectTable[slot][4] = 1;
                effectTable[slot][5] = 0;
                effectTable[slot][7] = type;
                if (type >= 17 && type <= 18) {
                    // Types 17 and 18 take their size from enemyImages and all others from frames,
                    // both indexed by imageIndex.
                    effectTable[slot][8] = enemyImages[imageIndex].getWidth();
                    effectTable[slot][9] = enemyImages[imageIndex].getHeight();
                } else {
                    effectTable[slot][8] = frames[imageIndex].getWidth();
                    effectTable[slot][9] = frames[imageIndex].getHeight();
                }
                effectTable[slot][16] = nextRandom() % 5;
                // This must run before the switch. It fills columns 13, 3, 15, 18-21 and 6 from
                // its table, and speed is derived from column 13. Case 51 then overrides column 3.
                configureSprite(imageIndex, (short) slot, type);
                effectTable[slot][17] = 0;
                effectTable[slot][14] = -1;
                effectTable[slot][22] = 0;
                // Column 13 is 1-3 in every table row, so speed is 30-50 and never zero. That
                // keeps the divisions by columns 10 and 17 below defined. Example: column 13 = 2
                // gives speed 40.
                int speed = (effectTable[slot][13] + 2) * 10;
                effectTable[slot][12] = nextRandom() % (effectTable[slot][13] + 3);
                // Columns 0 and 1 are a position in tenths of a pixel on the 176 by 208 area, with
                // 10 and 11 in the same units. (176 - width) * 10 is the rightmost x that keeps
                // the sprite fully on screen.
                switch (type) {
                    case 0:
                        effectTable[slot][0] = nextRandom() % 17 * 100;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = bossPhase * 10;
                        effectTable[slot][17] = 20;
                        break;
                    case 1:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = -speed;
                        effectTable[slot][11] = speed;
                        effectTable[slot][17] = 20;
                        break;
                    case 2:
                        effectTable[slot][0] = 0;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = speed;
                        effectTable[slot][11] = speed;
                        effectTable[slot][17] = 20;
                        break;
                    case 3:
                        effectTable[slot][0] = 0;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = (speed - 10) / 3 * 2;
                        effectTable[slot][11] = speed / 3 * 2;
                        break;
                    case 4:
                        effectTable[slot][0] = 1660;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = (-speed + 10) / 3 * 2;
                        effectTable[slot][11] = speed / 3 * 2;
                        break;
                    case 5:
                        // This type spawns a single sprite, so count is 1: x lands halfway across
                        // the free width and y is 0.
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10 * count / 2;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 10 * (count - 1) / 2;
                        effectTable[slot][10] = -speed;
                        effectTable[slot][11] = speed - 2 * (effectTable[slot][13] + 2);
                        break;
                    case 6:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10 * (2 - count) / 2;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 10 * (count - 1) / 2;
                        effectTable[slot][10] = speed;
                        effectTable[slot][11] = speed - 2 * (effectTable[slot][13] + 2);
                        break;
                    case 7:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = -speed;
                        effectTable[slot][11] = speed - 6 * (effectTable[slot][13] + 2);
                        break;
                    case 8:
                        effectTable[slot][0] = 0;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = speed;
                        effectTable[slot][11] = 0;
                        break;
                    case 9:
                        effectTable[slot][0] = 580;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 10:
                        effectTable[slot][0] = nextRandom() % (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        effectTable[slot][17] = 15;
                        break;
                    case 11:
                        effectTable[slot][0] = nextRandom() % (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = -effectTable[slot][9] * 10;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = 30;
                        effectTable[slot][17] = 0;
                        break;
                    case 12:
                        effectTable[slot][0] = nextRandom() % (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = -effectTable[slot][9] * 10;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = 20;
                        effectTable[slot][17] = 30;
                        break;
                    case 13:
                        effectTable[slot][0] = 0;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 10;
                        effectTable[slot][10] = speed / 3 * 2;
                        effectTable[slot][11] = -speed;
                        break;
                    case 14:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 10;
                        effectTable[slot][10] = -speed / 3 * 2;
                        effectTable[slot][11] = -speed;
                        break;
                    case 15:
                        effectTable[slot][0] = 0;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 5;
                        effectTable[slot][10] = speed * 2 / 3;
                        effectTable[slot][11] = 0;
                        // Column 17 is the number of steps needed to cross half the free width.
                        // Example: width 20 and speed 40 give a step of 26, and 156 * 5 / 26 = 30.
                        effectTable[slot][17] = (176 - effectTable[slot][8]) * 5 / effectTable[slot][10];
                        break;
                    case 16:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 5;
                        effectTable[slot][10] = -speed * 2 / 3;
                        effectTable[slot][11] = 0;
                        effectTable[slot][17] = -(176 - effectTable[slot][8]) * 5 / effectTable[slot][10];
                        break;
                    case 17:
                    case 18:
                        effectTable[slot][0] = nextRandom() % (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = -effectTable[slot][9] * 10;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        effectTable[slot][17] = 0;
                        break;
                    case 31:
                        // laneDelay, and laneSpeed in case 32, need at least two entries, indexed
                        // by count - 1.
                        effectTable[slot][0] = laneDelay[count - 1] % (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = speed;
                        effectTable[slot][11] = speed;
                        effectTable[slot][17] = -3;
                        break;
                    case 32:
                        effectTable[slot][0] = laneSpeed[count - 1] % 176 * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 33:
                        effectTable[slot][0] = 176 * (count - 1) * 10;
                        // Count 1 starts at the left edge moving right, and count 2 starts at the
                        // right edge moving left. y comes from offsetLeft or offsetRight wrapped
                        // into half the free height, then moved 10 px down.
                        effectTable[slot][1] = (count <= 1 ? offsetLeft : offsetRight) % ((208 - effectTable[slot][9]) / 2) * 10 + 100;
                        effectTable[slot][10] = speed * (count <= 1 ? 1 : -1);
                        effectTable[slot][11] = 0;
                        break;
                    case 34:
                        // This mirrors case 33: count 1 starts at the right edge moving left.
                        effectTable[slot][0] = 176 * (2 - count) * 10;
                        effectTable[slot][1] = (count <= 1 ? offsetLeft : offsetRight) % ((208 - effectTable[slot][9]) / 2) * 10 + 100;
                        effectTable[slot][10] = speed * (count <= 1 ? -1 : 1);
                        effectTable[slot][11] = 0;
                        break;
                    case 35:
                        // Evaluation order matters: 176 / 5 is 35, then times 3 is 105, so the
                        // pair is centred at x 35 and 140 px.
                        effectTable[slot][0] = (35 + (count - 1) * 176 / 5 * 3 - effectTable[slot][8] / 2) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 36:
                        // The pair is centred at x 70 and 105 px.
                        effectTable[slot][0] = (70 + (count - 1) * 176 / 5 - effectTable[slot][8] / 2) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 37:
                        effectTable[slot][0] = (35 + (count - 1) * 176 / 5 * 3 - effectTable[slot][8] / 2) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 38:
                        effectTable[slot][0] = (count - 1) * (176 - effectTable[slot][8] / 2) * 10;
                        effectTable[slot][1] = 410;
                        effectTable[slot][10] = speed * (count <= 1 ? 1 : -1);
                        effectTable[slot][11] = speed;
                        break;
                    case 39:
                        effectTable[slot][0] = (70 + (count - 1) * 176 / 5 - (2 - count) * effectTable[slot][8] / 2) * 10;
                        effectTable[slot][1] = 0;
                        effectTable[slot][10] = 0;
                        effectTable[slot][11] = speed;
                        break;
                    case 40:
                        effectTable[slot][0] = (count - 1) * (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 10;
                        // Count 1 gets +speed/2 from the left edge, and count 2 gets -speed/2 from
                        // the right edge.
                        effectTable[slot][10] = (-2 * count + 3) * speed / 2;
                        effectTable[slot][11] = -speed / 2;
                        // abs keeps the step count positive for the member moving left, and the
                        // count is then shortened by 4 steps.
                        effectTable[slot][17] = abs((176 - effectTable[slot][8]) * 5 / effectTable[slot][10]) - 4;
                        break;
                    case 41:
                        effectTable[slot][0] = (count - 1) * (176 - effectTable[slot][8]) * 10;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 5;
                        effectTable[slot][10] = (-2 * count + 3) * speed / 3 * 2;
                        effectTable[slot][11] = 0;
                        effectTable[slot][17] = 15;
                        break;
                    case 51:
                        effectTable[slot][0] = (176 - effectTable[slot][8]) * 5;
                        effectTable[slot][1] = (208 - effectTable[slot][9]) * 3;
                        // The horizontal steps for counts 1-5 are -speed/2, -speed, 0, speed/2,
                        // speed, so the five fan out from the centre.
                        effectTable[slot][10] = count > 2 ? speed / 2 * (count - 3) : -speed / 2 * count;
                        effectTable[slot][11] = 0;
                        effectTable[slot][17] = 30;
                        effectTable[slot][3] = 300;
                        break;
                    case 81:
                        // Speeds of 30-50 give 17 down to 10 steps.
                        effectTable[slot][17] = 2080 / (4 * speed);
                        // Counts 1-3 sit on the left edge and 4-6 on the right, at top, middle and
                        // bottom. Counts 7 and 8 are centred at the top and bottom. Every velocity
                        // below points toward the middle of the area.
                        if (count <= 6) {
                            effectTable[slot][0] = (count - 1) / 3 * (176 - effectTable[slot][8]) * 10;
                            effectTable[slot][1] = (count - 1) % 3 * (208 - effectTable[slot][9]) * 5;
                        } else {
                            effectTable[slot][0] = (176 - effectTable[slot][8]) * 5;
                            effectTable[slot][1] = (count - 7) * (208 - effectTable[slot][9]) * 10;
                        }
                        // The radius works out to lifeLimit - 52.
                        int radius = lifeLimit - 104 + 52;
                        switch (count) {
                            case 1:
                                // Diagonal members use the same magnitude on both axes, spread
                                // over column 17 steps.
                                effectTable[slot][10] = 10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                effectTable[slot][11] = 10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                break;
                            case 2:
                                effectTable[slot][10] = 180 / effectTable[slot][17];
                                effectTable[slot][11] = 0;
                                break;
                            case 3:
                                effectTable[slot][10] = 10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                effectTable[slot][11] = -10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                break;
                            case 4:
                                effectTable[slot][10] = -10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                effectTable[slot][11] = 10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                break;
                            case 5:
                                effectTable[slot][10] = -180 / effectTable[slot][17];
                                effectTable[slot][11] = 0;
                                break;
                            case 6:
                                effectTable[slot][10] = -10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                effectTable[slot][11] = -10 * sqrt(radius * radius / 2) / effectTable[slot][17];
                                break;
                            case 7:
                                effectTable[slot][10] = 0;
                                effectTable[slot][11] = speed;
                                break;
                            case 8:
                                effectTable[slot][10] = 0;
                                effectTable[slot][11] = -speed;
                                break;
                        }
                        break;
                }
            }
        }
    }

    private void paintShot(Graphics graphics) {
        errorCode = 3400;
        if (running) {
            // Integer division truncates toward zero, so chargeTicks from -1 to 15 maps to palette
            // index 0-7. Outside that range, the previously set colour stays.
            if (chargeTicks / 2 <= 7 && 7 - chargeTicks / 2 >= 0) {
                if (colorMode == 1) {
                    graphics.setColor(palette[chargeTicks / 2]);
                } else if (colorMode == 2) {
                    graphics.setColor(palette[7 - chargeTicks / 2]);
                }
            }
            // This draws a circle of radius chargeTicks, centred on the player's midpoint relative
            // to bossPos[0].
            graphics.fillArc(bossPos[0][0] + playerWidth / 2 - chargeTicks, bossPos[0][1] + playerHeight / 2 - chargeTicks, chargeTicks * 2, chargeTicks * 2, 0, 360);
        } else if (attacking) {
            chargeTicks--;
            if (chargeTicks == 14) {
                launchEffect(effectType);
            }
            // Java % gives 0 for negative multiples of 5 too. So type 10 fires again at 10, 5, 0
            // and every fifth tick down to -50, besides the launch at 14.
            if (effectType == 10 && chargeTicks % 5 == 0) {
                launchEffect(effectType);
            }
        }
        // Once the countdown passes -50, the shot ends: its state resets and the grid entry is
        // marked -1.
        if (chargeTicks < -50) {
            chargeTicks = 0;
            attacking = false;
            bulletGrid[currentSlot][2] = -1;
            if (stage == 0 && chapterIndex == 2) {
                advanceRequested = true;
                animTimer = 90;
            }
        }
    }

    /**
     * Draws one frame of a screen transition and returns the advanced offset for the caller to
     * keep. When the offset passes 26, animating is cleared and nothing is drawn. Patterns other
     * than 0 and 7 only advance the offset.
     */
    private short paintWipe(Graphics graphics, int pattern, short offset, int step) {
        short next = (short) (offset + step);
        switch (pattern) {
            case 0:
                if (next > 26) {
                    animating = false;
                    break;
                }
                // This draws 27 black bands 26 px apart, each shrinking by next pixels. At next 26
                // their height is 0.
                for (byte row = 0; row <= 26; row++) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 26 * row, 176, 26 - next);
                }
                break;
            case 7:
                graphics.setColor(0);
                if (next > 26) {
                    animating = false;
                    break;
                }
                for (byte row = 0; row <= 26; row++) {
                    for (byte col = 0; col <= 22; col++) {
                        // Cells shrink on both axes, with height scaled by 208/176, so both reach
                        // 0 together at next 22. Beyond that the sizes go negative, and MIDP
                        // fillRect draws nothing.
                        graphics.fillRect(22 * col, 26 * row, 22 - next, 26 - next * 208 / 176);
                    }
                }
                break;
        }
        return next;
    }
}
