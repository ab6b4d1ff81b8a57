import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

  /**
   * Each routine sets this on entry, so it holds the last one entered.
   */
  private int errorCode;

  /**
   * These are five item slots. Columns 0 and 1 hold the position in tenths of a pixel, 2 the first
   * sprite, and 3 the animation tick (1 to 4, or -1 when free). Columns 4 and 5 hold the speed in
   * tenths per frame, 6 and 7 the sprite size in pixels, 8 the moves made, 9 the frame offset, and
   * 10 the last frame offset.
   */
  private int[][] bouncers;

  // enemies
  private int[][] effectTable;

  // player width and height
  private byte playerWidth;
  private byte playerHeight;

  // enemy bullets
  private int[][] bulletPositions;

  // explosion effects
  private int[][] effects;

  // hero bullets
  private int[][] bulletGrid;

  // image resources
  private Image[] spriteImages = null;

  private boolean frozen = false;

  private byte phase = 0;

  private boolean ready = false;

  private int[][] bossPos;

  private boolean hasHit = false;

  private Sound bgmSound;

  private byte colorMode = 1;

  private byte level;

  private byte frameBase2 = 0;

  private boolean isAttacking = false;

  private byte frameBase = 0;

  private byte spawnCounter;

  private boolean deathFlag = false;

  private int beamSpeed = 0;

  private byte flashTimer = -1;

  private byte beamLevel;
  private short currentSlot;

  private byte difficulty = 2;

  private int lastKey;
  private boolean active = false;
  private boolean finished = false;

  // hero bullets against enemies, then enemy bullets and enemies against the player
  private void checkCollisions() {
    errorCode = 20;
    int hitX = 0;
    int hitY = 0;
    int hitWidth = 0;
    int hitHeight = 0;
    // Positions are in tenths of a pixel, so they are divided by 10 before being compared with hit
    // box sizes in pixels.
    for (short i = 0; i < 100; i++) {
      if (bulletGrid[i][2] == -1) {
        continue;
      }
      for (byte enemy = 0; enemy < 25; enemy++) {
        if (effectTable[enemy][4] == -1) {
          continue;
        }
        // Kind 3 enemies and a few sprites use a smaller hit box set inside the sprite. The
        // offsets are in tenths, so +260 is 26 pixels right.
        if (effectTable[enemy][15] == 3) {
          if (effectTable[enemy][2] == 4) {
            hitX = effectTable[enemy][0] + 260;
            hitY = effectTable[enemy][1] + 80;
            hitWidth = 22;
            hitHeight = 37;
          } else if (effectTable[enemy][2] == 2) {
            hitX = effectTable[enemy][0] + 190;
            hitY = effectTable[enemy][1] + 290;
            hitWidth = 22;
            hitHeight = 27;
          } else if (effectTable[enemy][2] == 0) {
            hitX = effectTable[enemy][0] + 230;
            hitY = effectTable[enemy][1] + 40;
            hitWidth = 20;
            hitHeight = 35;
          }
        } else if (effectTable[enemy][15] == 2) {
          if (effectTable[enemy][2] == 14) {
            hitX = effectTable[enemy][0] + 110;
            hitY = effectTable[enemy][1] + 110;
            hitWidth = 14;
            hitHeight = 19;
          }
        } else if (effectTable[enemy][2] == 8) {
          hitX = effectTable[enemy][0] + 40;
          hitY = effectTable[enemy][1] + 10;
          hitWidth = 11;
          hitHeight = 18;
        } else {
          hitX = effectTable[enemy][0];
          hitY = effectTable[enemy][1];
          hitWidth = effectTable[enemy][8];
          hitHeight = effectTable[enemy][9];
        }
        // The bullet is skipped unless the boxes overlap on both axes. On each axis, either the
        // bullet's near edge lies inside the target or the target's near edge lies inside the
        // bullet.
        if (((bulletGrid[i][0] / 10 + bulletGrid[i][8] < hitX / 10 || bulletGrid[i][0] / 10 > hitX / 10)
                && (bulletGrid[i][0] / 10 > hitX / 10 + hitWidth || bulletGrid[i][0] / 10 < hitX / 10))
                || ((bulletGrid[i][1] / 10 + bulletGrid[i][9] < hitY / 10 || bulletGrid[i][1] / 10 > hitY / 10)
                && (bulletGrid[i][1] / 10 > hitY / 10 + hitHeight || bulletGrid[i][1] / 10 < hitY / 10))) {
          continue;
        }
        // Bullet types 8 and 11 stay alive and can hit again next frame.
        if ((bulletGrid[i][3] != 8) && (bulletGrid[i][3] != 11)) {
          bulletGrid[i][2] = -1;
        }
        playSound(bgmSound);
        updateEnemy(enemy, bulletGrid[i][6]);
        // A bullet damages at most one enemy per frame.
        break;
      }
    }

    // While deathFlag is set or flashTimer is positive, only the hero's own bullets are tested.
    if (deathFlag || flashTimer > 0) {
      return;
    }

    // The player is tested as three boxes. Each is a spawnPattern row holding an x and y offset
    // from bossPos[0], then a width and height.
    for (byte i = 0; i <= 2; i++) {
      for (short slot = 0; slot < 30; slot++) {
        if (bulletPositions[slot][2] == -1) {
          continue;
        }
        // hit box size of the bullet type
        switch (bulletPositions[slot][3]) {
          case 11:
            hitWidth = 6;
            hitHeight = 30;
            break;
          case 39:
            hitWidth = 21;
            hitHeight = 28;
            break;
          case 40:
            // The width grows with beamLevel when beamSpeed is negative. For example, beamSpeed -5
            // and beamLevel 2 give 6 + 20 / 10 = 8 pixels.
            hitWidth = 6 + (-beamSpeed * beamLevel * 2 / 10);
            hitHeight = spriteImages[11].getHeight() / 3 * (beamLevel + 1);
            break;
          case 60:
            hitWidth = 65;
            hitHeight = 26;
            break;
          case 50:
            hitWidth = 5;
            hitHeight = 7;
            break;

          default:
            hitWidth = 5;
            hitHeight = 5;
            break;
        }

        if ((bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] + spawnPattern[frameBase2 + frameBase + i][2] >= bulletPositions[slot][0] / 10
                && bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] <= bulletPositions[slot][0] / 10
                || bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] <= bulletPositions[slot][0] / 10 + hitWidth
                && bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] >= bulletPositions[slot][0] / 10)
                && (bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] + spawnPattern[frameBase2 + frameBase + i][3] >= bulletPositions[slot][1] / 10
                && bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] <= bulletPositions[slot][1] / 10
                || bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] <= bulletPositions[slot][1] / 10 + hitHeight
                && bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] >= bulletPositions[slot][1] / 10)) {
          // Types 40 and above stay alive after hitting the player.
          if (bulletPositions[slot][3] < 40) {
            bulletPositions[slot][2] = -1;
          }
          playSound(bgmSound);

          hitHero(slot, bulletPositions[slot][6], 1, hitWidth, i);
          // This ends both loops, so the player takes at most one hit per call. The i >= 3 check
          // below then skips the contact test.
          i = 5;
          slot = 30;
        } else if (isAttacking && colorMode == 2
                && (bulletGrid[currentSlot][0] / 10 + bulletGrid[currentSlot][8] >= bulletPositions[slot][0] / 10
                && bulletGrid[currentSlot][0] / 10 <= bulletPositions[slot][0] / 10
                || bulletGrid[currentSlot][0] / 10 <= bulletPositions[slot][0] / 10 + hitWidth
                && bulletGrid[currentSlot][0] / 10 >= bulletPositions[slot][0] / 10)
                && (bulletGrid[currentSlot][1] / 10 + bulletGrid[currentSlot][9] >= bulletPositions[slot][1] / 10
                && bulletGrid[currentSlot][1] / 10 <= bulletPositions[slot][1] / 10
                || bulletGrid[currentSlot][1] / 10 <= bulletPositions[slot][1] / 10 + hitHeight
                && bulletGrid[currentSlot][1] / 10 >= bulletPositions[slot][1] / 10)) {
          bulletPositions[slot][2] = -1;
        }
      }

      if (hasHit || i >= 3) {
        continue;
      }

      for (byte enemy = 0; enemy < 25; enemy++) {
        if (effectTable[enemy][4] == -1) {
          continue;
        }
        // Only enemies with a positive column 21, or of kind 3, hurt on contact.
        if (effectTable[enemy][21] <= 0 && effectTable[enemy][15] != 3) {
          continue;
        }
        if (((bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] + spawnPattern[frameBase2 + frameBase + i][2] < effectTable[enemy][0] / 10 || bossPos[0][0]
                + spawnPattern[frameBase2 + frameBase + i][0] > effectTable[enemy][0] / 10)
                && (bossPos[0][0] + spawnPattern[frameBase2 + frameBase + i][0] > effectTable[enemy][0] / 10 + effectTable[enemy][8] || bossPos[0][0]
                + spawnPattern[frameBase2 + frameBase + i][0] < effectTable[enemy][0]
                / 10))
                || ((bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] + spawnPattern[frameBase2 + frameBase + i][3] < effectTable[enemy][1] / 10 || bossPos[0][1]
                + spawnPattern[frameBase2 + frameBase + i][1] > effectTable[enemy][1] / 10)
                && (bossPos[0][1] + spawnPattern[frameBase2 + frameBase + i][1] > effectTable[enemy][1] / 10 + effectTable[enemy][9] || bossPos[0][1]
                + spawnPattern[frameBase2 + frameBase + i][1] < effectTable[enemy][1] / 10))) {
          continue;
        }

        playSound(bgmSound);

        hitHero(enemy, effectTable[enemy][21], 0, hitWidth, i);
        // This is the same exit as above, so there is still one hit per call.
        i = 5;
        enemy = 25;
      }
    }
  }

  // starts an explosion effect in a free slot
  private void spawnEffect(int positionX, int positionY, int delay, int kind) {
    errorCode = 8181;
    byte slot = 0;
    // When all 20 slots are busy, the effect is dropped.
    while (slot < 20) {
      if (effects[slot][2] == -1) {
        effects[slot][0] = positionX;
        effects[slot][1] = positionY;
        effects[slot][2] = 0;
        if (kind == 1) {
          // Kind 1 shows sprites 33 to 37, and any other kind shows sprites 35 to 37.
          effects[slot][3] = 33;
          effects[slot][4] = 4;
        } else {
          effects[slot][3] = 35;
          effects[slot][4] = 2;
        }
        // This is the number of frames to wait before the first frame is drawn.
        effects[slot][5] = delay;
        break;
      }
      slot++;
    }
  }

  // draws and advances the explosion effects
  private void drawEffects(Graphics g) {
    errorCode = 21000;
    for (byte i = 0; i < 20; i++) {
      if (effects[i][2] == -1) {
        continue;
      }
      if (effects[i][5] <= 0) {
        // Effect positions are in pixels, unlike bullet positions. Anchor 20 is TOP | LEFT, and
        // the sprite is drawn 8 pixels up and left of the position.
        g.drawImage(spriteImages[effects[i][3] + effects[i][2]], effects[i][0] - 8, effects[i][1] - 8, 20);
        effects[i][2]++;
        // The slot is freed once the last frame has been drawn.
        if (effects[i][2] > effects[i][4]) {
          effects[i][2] = -1;
        }
        continue;
      }
      effects[i][5]--;
    }
  }

  // fires the bullets of an enemy
  private void fireBullets(int mode, int enemy) {
    errorCode = 22;
    int x = 0;
    int y = 0;
    int count = 0;
    int targetX = (bossPos[0][0] + playerWidth / 2) * 10;
    int targetY = (bossPos[0][1] + playerHeight / 2) * 10;
    if (effectTable[enemy][15] == 3) {
      if (phase == 2) {
        spawnArcBullets(effectTable[enemy][0] + 160 + effectTable[enemy][10], effectTable[enemy][1] + 550, 4, enemy, 17);
        spawnArcBullets(effectTable[enemy][0] + 480 + effectTable[enemy][10], effectTable[enemy][1] + 550, 4, enemy, 17);
      }

      if (phase == 4) {
        spawnArcBullets(effectTable[enemy][0] + 200 + effectTable[enemy][10], effectTable[enemy][1] + 300, 5, enemy, 17);
        spawnArcBullets(effectTable[enemy][0] + 400 + effectTable[enemy][10], effectTable[enemy][1] + 300, 5, enemy, 17);
      }

      if (phase == 6 || phase == 0) {
        spawnArcBullets(effectTable[enemy][0] + 40 + effectTable[enemy][10], effectTable[enemy][1] + 410, 4, enemy, 17);
        spawnArcBullets(effectTable[enemy][0] + 600 + effectTable[enemy][10], effectTable[enemy][1] + 220, 5, enemy, 17);
        spawnArcBullets(effectTable[enemy][0] + 320 + effectTable[enemy][10], effectTable[enemy][1] + 480, 4, enemy, 17);
      }
    } else if (effectTable[enemy][15] == 2) {
      // Four bullets leave from the middle of the bottom edge. Column 8 times 5 is half the width
      // in tenths, and column 9 times 10 is the full height.
      spawnArcBullets(effectTable[enemy][0] + effectTable[enemy][8] * 5, effectTable[enemy][1] + effectTable[enemy][9] * 10, 4, enemy, 0);
    } else {
      for (byte slot = 0; slot < 30; slot++) {
        if (bulletPositions[slot][2] == -1) {
          // This bullet falls straight down at 40 tenths per frame. It starts 40 above the enemy's
          // bottom edge, so its first move puts it there.
          if (effectTable[enemy][2] == 5 && effectTable[enemy][7] == 51) {
            bulletPositions[slot][2] = 1;
            bulletPositions[slot][6] = 30;
            bulletPositions[slot][3] = 11;
            bulletPositions[slot][4] = 0;
            bulletPositions[slot][5] = 20 * 2;
            bulletPositions[slot][0] = effectTable[enemy][0] + effectTable[enemy][8] * 5;
            bulletPositions[slot][1] = effectTable[enemy][1] + effectTable[enemy][9] * 10 - bulletPositions[slot][5];
          } else {
            targetX = (bossPos[0][0] + playerWidth / 2) * 10;
            targetY = (bossPos[0][1] + playerHeight / 2) * 10;
            bulletPositions[slot][6] = effectTable[enemy][20];
            bulletPositions[slot][3] = effectTable[enemy][18];
            bulletPositions[slot][0] = effectTable[enemy][0] + effectTable[enemy][8] * 5;
            bulletPositions[slot][1] = effectTable[enemy][1] + effectTable[enemy][9] * 10;
            aimBullet(slot, targetX, targetY);
          }
          // The loop stops after one slot is filled, and with no free slot nothing is fired.
          slot = 30;
        }
      }
    }
  }

  // sets the bullet's speed towards the target, scaled so that |vx| + |vy| is 60
  private void aimBullet(int slot, int targetX, int targetY) {
    bulletPositions[slot][2] = 1;
    int dx = targetX - bulletPositions[slot][0];
    int dy = targetY - bulletPositions[slot][1];
    int distance = 0;
    int absDy = 0;
    // A bullet already on its target is freed, which also avoids dividing by zero.
    if (dx == 0 && dy == 0) {
      bulletPositions[slot][2] = -1;
    } else {
      if (dx < 0) {
        distance = -dx;
      } else {
        distance = dx;
      }
      if (dy < 0) {
        absDy = -dy;
      } else {
        absDy = dy;
      }
      // This sums the absolute differences rather than taking the true distance. For dx 30 and dy
      // -10 the sum is 40, giving speeds 45 and -15. Integer division can leave the sum of the
      // speeds a little under 60.
      distance = distance + absDy;
      bulletPositions[slot][4] = 30 * 2 * dx / distance;
      bulletPositions[slot][5] = 30 * 2 * dy / distance;
    }
  }

  private void spawnBulletPattern(int positionX, int positionY, int bulletType, int pattern) {
    errorCode = 50;
    byte index = 0;
    int lastIndex = 0;
    byte[][] directions = {
        {0, -64}, {8, -39}, {14, -19}, {36, -19}, {59, -19}, {41, -4}, {22, 8}, {30, 28}, {38, 51},
        {16, 36}, {0, 25}, {-16, 36}, {-38, 51}, {-30, 28}, {-23, 8}, {-40, -4}, {-60, -19}, {-37, -19},
        {-15, -19}, {-8, -39}
    };
    for (byte slot = 0; slot < 30; slot++) {
      if (bulletPositions[slot][2] == -1) {
        bulletPositions[slot][0] = positionX;
        bulletPositions[slot][1] = positionY;
        bulletPositions[slot][2] = 1;
        bulletPositions[slot][6] = 20;
        bulletPositions[slot][3] = bulletType;
        switch (pattern) {
          case 70:
            // The table is scaled by 40/64 toward zero, so {59, -19} becomes 36 and -11.
            bulletPositions[slot][4] = directions[index][0] * 40 / 64;
            bulletPositions[slot][5] = directions[index][1] * 40 / 64;
            lastIndex = 19;
            break;
          case 80:
            lastIndex = 1;
            // Index 0 aims 5 pixels left of the player and index 1 aims 5 pixels right of its
            // right edge, both at middle height.
            aimBullet(slot, (bossPos[0][0] - 5 * (1 - index) + index * (playerWidth + 5)) * 10, (bossPos[0][1] + playerHeight / 2) * 10);
            break;
          case 90:
            lastIndex = 1;
            break;
          default:
            break;
        }
        index++;
        // Only free slots are filled, so fewer bullets go out when slots run short.
        if (index > lastIndex) {
          break;
        }
      }
    }
  }

  private void spawnArcBullets(int positionX, int positionY, int count, int enemy, int bulletType) {
    int spawned = 0;
    errorCode = 50;
    int targetX = (bossPos[0][0] + playerWidth / 2) * 10;
    int targetY = (bossPos[0][1] + playerHeight / 2) * 10;
    // These are twenty-one directions of length about 40 along the lower half circle. They run
    // from left (-40, 0) through straight down (0, 40) to right (40, 0).
    byte[][] directions = {
        {
            40 * (-1), 0}, {39 * (-1), 7}, {38 * (-1), 13}, {36 * (-1), 18}, {33 * (-1), 24}, {28 * (-1),
            28 * 1}, {24 * (-1), 33}, {18 * (-1), 36}, {13 * (-1), 38}, {7 * (-1), 39}, {0, 40 * 1}, {7, 39}, {13, 38},
        {18, 36}, {24, 33}, {28, 28 * 1}, {33, 24}, {36, 18}, {38, 13}, {39, 7}, {40, 1 * 0}
    };
    for (short slot = 0; slot < 30; slot++) {
      if (bulletPositions[slot][2] == -1) {
        // spawned is 1 for the first bullet, and spawning stops after count bullets.
        if (++spawned > count) {
          break;
        }
        bulletPositions[slot][2] = 1;
        bulletPositions[slot][6] = effectTable[enemy][20];
        // Kind 3 enemies take the bullet type from the caller, while others use column 18.
        if (effectTable[enemy][15] == 3) {
          bulletPositions[slot][3] = bulletType;
        } else {
          bulletPositions[slot][3] = effectTable[enemy][18];
        }
        bulletPositions[slot][0] = positionX;
        bulletPositions[slot][1] = positionY;
        // bullets fly upwards when the player is above the enemy
        switch (count) {
          // Six bullets use entries 2, 5, 8, 11, 14, 17; five use 4, 7, 10, 13, 16; four use 4, 8,
          // 12, 16; three use 6, 10, 14. Column 13 scales the speed, so (0, 40) with a factor of 3
          // gives 60 per frame.
          case 6:
            bulletPositions[slot][4] = directions[3 * spawned - 1][0] * effectTable[enemy][13] / 2;
            // targetY is the player centre in tenths, and column 1 is the enemy's top.
            if (targetY < effectTable[enemy][1]) {
              bulletPositions[slot][5] = -directions[3 * spawned - 1][1] * effectTable[enemy][13] / 2;
            } else {
              bulletPositions[slot][5] = directions[3 * spawned - 1][1] * effectTable[enemy][13] / 2;
            }
            break;
          case 5:
            bulletPositions[slot][4] = directions[3 * spawned + 1][0] * effectTable[enemy][13] / 2;
            if (targetY < effectTable[enemy][1]) {
              bulletPositions[slot][5] = -directions[3 * spawned + 1][1] * effectTable[enemy][13] / 2;
            } else {
              bulletPositions[slot][5] = directions[3 * spawned + 1][1] * effectTable[enemy][13] / 2;
            }
            break;
          case 4:
            bulletPositions[slot][4] = directions[4 * spawned][0] * effectTable[enemy][13] / 2;
            if (targetY < effectTable[enemy][1]) {
              bulletPositions[slot][5] = -directions[4 * spawned][1] * effectTable[enemy][13] / 2;
            } else {
              bulletPositions[slot][5] = directions[4 * spawned][1] * effectTable[enemy][13] / 2;
            }
            break;
          case 3:
            bulletPositions[slot][4] = directions[4 * spawned + 2][0] * effectTable[enemy][13] / 2;
            if (targetY < effectTable[enemy][1]) {
              bulletPositions[slot][5] = -directions[4 * spawned + 2][1] * effectTable[enemy][13] / 2;
            } else {
              bulletPositions[slot][5] = directions[4 * spawned + 2][1] * effectTable[enemy][13] / 2;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  // starts a bouncing item centred on the given position, with a random direction
  private void spawnBouncer(int type, int centerX, int centerY) {
    byte slot = 0;
    while (slot < 5) {
      if (bouncers[slot][3] != -1) {
        slot++;
        continue;
      }
      // Type 0 animates two frames from sprite 0, while other types show one frame at sprite type
      // + 1.
      if (type == 0) {
        bouncers[slot][2] = 0;
        bouncers[slot][10] = 1;
      } else {
        bouncers[slot][2] = type + 0 + 1;
        bouncers[slot][10] = 0;
      }
      bouncers[slot][9] = 0;
      bouncers[slot][6] = spriteImages[bouncers[slot][2]].getWidth();
      bouncers[slot][7] = spriteImages[bouncers[slot][2]].getHeight();
      // Size in pixels times 5 is half the size in tenths, which centres the item on the point.
      bouncers[slot][0] = centerX - bouncers[slot][6] * 5;
      bouncers[slot][1] = centerY - bouncers[slot][7] * 5;
      bouncers[slot][3] = 1;
      bouncers[slot][8] = 0;
      int signX = nextRandom() % 2;
      // The speed is 15 to 24 tenths per frame for non-negative random values, and signX of 1
      // makes it negative.
      bouncers[slot][4] = (nextRandom() % 10 + 3 * 5) * ((signX ^ 1) <= 0 ? -1 : 1);
      int signY = nextRandom() % 2;
      bouncers[slot][5] = (nextRandom() % 10 + 3 * 5) * ((signY ^ 1) <= 0 ? -1 : 1);
      break;
    }
  }

  private void drawBouncers(Graphics g) {
    errorCode = 1998;
    for (byte i = 0; i < 5; i++) {
      if (bouncers[i][3] == -1) {
        continue;
      }
      // While frozen, items keep still but go on animating.
      if (!frozen) {
        // The speed is reversed before the step that would leave the 176-pixel width.
        if (bouncers[i][0] / 10 + bouncers[i][4] / 10 < 0 || bouncers[i][0] / 10 + bouncers[i][4] / 10 > 176 - bouncers[i][6]) {
          bouncers[i][4] = -bouncers[i][4];
        }
        if (bouncers[i][1] / 10 + bouncers[i][5] / 10 < 0) {
          bouncers[i][5] = -bouncers[i][5];
        }
        // bounces off the bottom edge only for the first three frames
        if (bouncers[i][8] < 3) {
          if (bouncers[i][1] / 10 + bouncers[i][5] / 10 > 208 - bouncers[i][7]) {
            bouncers[i][5] = -bouncers[i][5];
          }
        } else {
          // After the bounce window the item falls out and is freed once its top passes 208.
          if (bouncers[i][1] / 10 > 208) {
            bouncers[i][3] = -1;
            continue;
          }
        }
        bouncers[i][8]++;
        bouncers[i][0] = bouncers[i][0] + bouncers[i][4];
        bouncers[i][1] = bouncers[i][1] + bouncers[i][5];
      }
      // The frame advances once every four draws and wraps after column 10.
      bouncers[i][3]++;
      if (bouncers[i][3] >= 5) {
        bouncers[i][3] = 1;
        if (bouncers[i][9] < bouncers[i][10]) {
          bouncers[i][9]++;
        } else {
          bouncers[i][9] = 0;
        }
      }
      g.drawImage(spriteImages[bouncers[i][2] + bouncers[i][9]], bouncers[i][0] / 10, bouncers[i][1] / 10, 20);
    }
  }
}
