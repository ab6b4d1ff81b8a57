import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas with a 176x208 play area. Item and bullet positions are kept in tenths of a
 * pixel. Many methods set errorCode to a distinct number on entry, so it records the last step
 * reached.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
   private int errorCode;
   private String errorMessage = "";
   private TileMap player = null;
   private Sound bgmSound;
   private Sound sfxSound;
   private short state;
   private byte menuState;
   private boolean enemyAlert;
   private int frame = 0;
   private Image coverImage = null;
   private Image[] backgroundImages = null;
   private short[][] layerPositions;
   private Random random = new Random();
   private byte dialogIndex = 0;
   private boolean allowSpawn = true;
   private byte phase;
   private byte stage = 0;
   private int[] highScores = new int[]{200, 100, 50, 40, 20};
   private String[] highScoreNames = new String[]{"WWW", "WWW", "WWW", "WWW", "WWW"};
   private char[] nameChars = new char[]{'W', 'W', 'W'};
   private RecordStore recordStore;
   private byte[] settings = new byte[]{1, 1};
   private byte playerWidth;
   private byte playerHeight;
   private boolean running = false;
   private byte fallTimer;
   private byte chargeTicks = 0;
   private byte level;
   private byte bulletCount;
   private int[][] bulletPositions;
   private int[][] bouncers;
   private int[][] bulletGrid;
   private int[][] effectTable;
   private byte[][] monsters = null;
   private int[][] bossPos;
   private int levelScore = 0;
   private int kills = 0;
   private byte bossPhase = 2;
   private byte frameBase2 = 0;
   private byte animFrame2 = 0;
   private byte mode = 0;
   private byte frameBase = 0;
   private short animFrame = 0;
   private short bossHp = 50;
   private short bossMaxHp2;
   private byte bossPhase2;
   private byte spawnCounter;
   private int beamSpeed = 0;
   private int offsetX = 0;
   private int offsetY = 0;
   private byte flashTimer = -1;
   private byte attackType;
   private short bossX;
   private int digit;
   private int lastTick;
   private byte fireRate = 30;
   private int lastScore = 0;
   private byte animFrame3 = 0;
   private short playerX = 0;
   private short playerY = 0;
   boolean cheatActive = false;
   private Image[] spriteImages = null;
   private Image[] dialogPortraits = null;
   private Image[] enemyImages = null;
   private byte difficulty = 2;
   private byte bombs = 3;
   private long elapsedBase = 0L;
   private boolean deathFlag = false;
   private boolean attacking = false;
   private int continueCount = 0;
   private int tick = 0;
   private int activeCount = 0;
   private int enemyKills = 0;
   private byte combo = 0;
   private byte burstCount = 0;
   private boolean ready = false;
   private boolean musicOn = true;
   private boolean hasHit = false;
   private boolean attacking2 = false;
   private boolean blocked = false;
   private byte cursor = 1;
   private boolean loaded = false;
   private boolean alert = false;

   private void checkItemPickup() {
      this.errorCode = 1221;

      for (byte item = 0; item < 5; item++) {
         if (this.bouncers[item][3] != -1) {
            for (byte part = 0; part < 3; part++) {
               // Horizontal overlap holds when the part spans the item's left edge, or when the
               // part's left edge lies inside the item's width [6]. Item coordinates are in
               // tenths, hence the division by 10.
               if (!(
                     this.bossPos[0][0]
                           + this.spawnPattern[this.frameBase2 + this.frameBase + part][0]
                           + this.spawnPattern[this.frameBase2 + this.frameBase + part][2]
                        >= this.bouncers[item][0] / 10
                        && this.bossPos[0][0] + this.spawnPattern[this.frameBase2 + this.frameBase + part][0]
                           <= this.bouncers[item][0] / 10
                        || this.bossPos[0][0] + this.spawnPattern[this.frameBase2 + this.frameBase + part][0]
                              <= this.bouncers[item][0] / 10 + this.bouncers[item][6]
                           && this.bossPos[0][0] + this.spawnPattern[this.frameBase2 + this.frameBase + part][0]
                              >= this.bouncers[item][0] / 10
               )) {
                  continue;
               }

               // The vertical test uses the same rule, with the item height in [7].
               if (this.bossPos[0][1]
                        + this.spawnPattern[this.frameBase2 + this.frameBase + part][1]
                        + this.spawnPattern[this.frameBase2 + this.frameBase + part][3]
                     >= this.bouncers[item][1] / 10
                     && this.bossPos[0][1] + this.spawnPattern[this.frameBase2 + this.frameBase + part][1]
                        <= this.bouncers[item][1] / 10
                  || this.bossPos[0][1] + this.spawnPattern[this.frameBase2 + this.frameBase + part][1]
                        <= this.bouncers[item][1] / 10 + this.bouncers[item][7]
                     && this.bossPos[0][1] + this.spawnPattern[this.frameBase2 + this.frameBase + part][1]
                        >= this.bouncers[item][1] / 10) {
                  this.bouncers[item][3] = -1;
                  this.playSound(this.sfxSound);
                  switch (this.bouncers[item][2]) {
                     // Case 0 falls through into the break of case 1 after adding its 10 points.
                     case 0:
                        this.continueCount = this.continueCount + 10;
                        this.levelScore += 10;
                     case 1:
                     default:
                        break;
                     case 2:
                        // The bullet level stops at 3. Later pickups of this kind give 100 points
                        // instead.
                        if (this.bulletCount >= 3) {
                           this.continueCount = this.continueCount + 100;
                           this.levelScore += 100;
                        } else {
                           this.bulletCount++;
                        }
                        break;
                     case 3:
                        // The value is raised by 50 and clamped at 100. When it is already full,
                        // or cheatActive is set, the pickup gives 100 points instead.
                        if (this.bossPos[0][4] != 100 && !this.cheatActive) {
                           this.bossPos[0][4] = this.bossPos[0][4] + 50;
                           if (this.bossPos[0][4] > 100) {
                              this.bossPos[0][4] = 100;
                           }
                        } else {
                           this.continueCount = this.continueCount + 100;
                           this.levelScore += 100;
                        }
                        break;
                     case 4:
                        if (this.bossPos[0][3] != 100 && !this.cheatActive) {
                           this.bossPos[0][3] = this.bossPos[0][3] + 50;
                           if (this.bossPos[0][3] > 100) {
                              this.bossPos[0][3] = 100;
                           }
                        } else {
                           this.continueCount = this.continueCount + 100;
                           this.levelScore += 100;
                        }
                        break;
                     case 5:
                        // Bombs are capped at 9.
                        this.bombs++;
                        if (this.bombs > 9) {
                           this.bombs = 9;
                        }
                  }

                  // stop checking the other parts of this item
                  part = 3;
               }
            }
         }
      }
   }

   private void spawnBullet(int enemy, int type) {
      this.errorCode = 4520;

      for (short slot = 0; slot < 30; slot++) {
         if (this.bulletPositions[slot][2] == -1) {
            this.bulletPositions[slot][3] = type;
            this.bossX = slot;
            this.bulletPositions[slot][2] = 1;
            // Any other type still claims the slot but sets only [2] and [3].
            switch (type) {
               case 39:
                  this.bulletPositions[slot][6] = 40;
                  // Positions are kept in tenths of a pixel. Multiplying the width difference by 5
                  // centres the bullet: an enemy 20 wide and a bullet 8 wide give (20 - 8) * 5 =
                  // 60, which is 6 pixels.
                  this.bulletPositions[slot][0] = this.effectTable[enemy][0]
                     + (this.effectTable[enemy][8] - this.spriteImages[type].getWidth()) * 5;
                  this.bulletPositions[slot][1] = this.effectTable[enemy][1] + this.effectTable[enemy][9] * 5;
                  this.bulletPositions[slot][4] = 0;
                  this.bulletPositions[slot][5] = 80;
                  break;
               case 40:
                  this.bulletPositions[slot][6] = 40;
                  this.bulletPositions[slot][0] = this.effectTable[enemy][0]
                     + (this.effectTable[enemy][8] - this.spriteImages[11].getWidth()) * 5;
                  this.bulletPositions[slot][1] = this.effectTable[enemy][1] + this.effectTable[enemy][9] * 5;
                  this.bulletPositions[slot][4] = -20;
                  this.beamSpeed = this.bulletPositions[slot][4];
                  this.bulletPositions[slot][5] = 0;
                  break;
               case 60:
                  this.bulletPositions[slot][6] = 30;
                  this.bulletPositions[slot][0] = this.effectTable[enemy][0]
                     + (this.effectTable[enemy][8] - this.enemyImages[9].getWidth()) * 5
                     + this.random.nextInt() % 50;
                  this.bulletPositions[slot][1] = this.effectTable[enemy][1] + this.effectTable[enemy][9];
                  this.bulletPositions[slot][4] = 0;
                  this.bulletPositions[slot][5] = 80;
            }

            // only one free slot is used
            slot = 30;
         }
      }
   }

   private void updateMonsterAttacks() {
      this.errorCode = 52525252;
      if (!this.alert) {
         for (short index = 0; index < this.animFrame3; index++) {
            // monsters[index][2] is a signed byte, so adding 128 maps its -128..127 range onto
            // scroll rows 0..255. A stored -128 triggers at row 0 and 127 at row 255. Spawning
            // then repeats every fourth tick until the count in [3] reaches zero.
            if (this.player.scrollDistance / 16 >= this.monsters[index][2] + 128
               && this.tick % 4 == 1
               && this.monsters[index][3] > 0) {
               this.spawnSprite(this.monsters[index][0], this.monsters[index][1]);
               this.monsters[index][3]--;
            }
         }
      }
   }

   // Draws the value as seven digit images, 8 pixels apart
   private void drawScore(Graphics g, int value, int x, int y) {
      this.errorCode = 10000;
      this.lastTick = value;
      // The value must lie in 0..9,999,999 so that each digit indexes spriteImages[23..32]. For
      // example, 42 is drawn as 0000042.
      this.digit = this.lastTick / 1000000;
      this.lastTick %= 1000000;
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawImage(this.spriteImages[23 + this.digit], x, y, 20);
      this.digit = this.lastTick / 100000;
      this.lastTick %= 100000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 8, y, 20);
      this.digit = this.lastTick / 10000;
      this.lastTick %= 10000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 16, y, 20);
      this.digit = this.lastTick / 1000;
      this.lastTick %= 1000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 24, y, 20);
      this.digit = this.lastTick / 100;
      this.lastTick %= 100;
      g.drawImage(this.spriteImages[23 + this.digit], x + 32, y, 20);
      this.digit = this.lastTick / 10;
      this.lastTick %= 10;
      g.drawImage(this.spriteImages[23 + this.digit], x + 40, y, 20);
      g.drawImage(this.spriteImages[23 + this.lastTick], x + 48, y, 20);
      this.errorCode = 10001;
   }

   private void resetGame() {
      this.resetTables();
      this.deathFlag = false;
      this.ready = false;
      this.musicOn = true;
      this.hasHit = false;
      this.attacking2 = false;
      this.flashTimer = -1;
      this.cursor = 1;
      this.difficulty = 2;
      this.bombs = 3;
      this.combo = 0;
      this.burstCount = 0;
      this.loaded = false;
      this.enemyKills = 0;
      this.activeCount = 0;
      this.frame = 0;
      this.tick = 0;
      // The player starts centred at the bottom of the 176x208 screen. A width of 24 gives x = 76.
      this.bossPos[0][0] = (176 - this.playerWidth) / 2;
      this.bossPos[0][1] = 208 - this.playerHeight;
      this.phase = 0;
      this.elapsedBase = 0L;
   }

   private void sortHighScores() {
      int unused = 0;

      for (int i = 0; i < 5; i++) {
         for (int j = i + 1; j < 5; j++) {
            if (this.highScores[i] < this.highScores[j]) {
               // continueCount serves as the swap temporary, so it is overwritten whenever two
               // entries change places.
               this.continueCount = this.highScores[i];
               this.highScores[i] = this.highScores[j];
               this.highScores[j] = this.continueCount;
               String name = this.highScoreNames[i];
               this.highScoreNames[i] = this.highScoreNames[j];
               this.highScoreNames[j] = name;
               Object cleared = null;
            }
         }
      }
   }

   private void saveSettings() {
      try {
         this.recordStore = RecordStore.openRecordStore("SanGuo", true);
         this.recordStore.setRecord(2, this.settings, 0, this.settings.length);
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void saveHighScores(boolean create) {
      try {
         Object cleared = null;
         String names = "";
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for (int i = 0; i < 5; i++) {
            // Scores are written as 16-bit shorts, so only values from -32768 to 32767 read back
            // unchanged.
            out.writeShort(this.highScores[i]);
            names = new StringBuffer().append(names).append(this.highScoreNames[i]).toString();
         }

         out.writeUTF(names);
         byte[] data = bytes.toByteArray();
         // A new store gets record 1 (scores) and then record 2 (settings) in this order.
         // loadHighScores and saveSettings read and write those two ids. The caller must have
         // opened recordStore, and this method leaves it open.
         if (create) {
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.addRecord(this.settings, 0, this.settings.length);
         } else {
            this.recordStore.setRecord(1, data, 0, data.length);
         }

         bytes.close();
         Object released = null;
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("initRecordStore").append(e).toString());
      }
   }

   private void loadHighScores() {
      try {
         this.recordStore = RecordStore.openRecordStore("SanGuo", true);
         this.errorCode = this.recordStore.getNumRecords();
         // An empty store is first filled with the default scores and settings, so getRecord(1)
         // and getRecord(2) below have records to read.
         if (this.recordStore.getNumRecords() == 0) {
            this.saveHighScores(true);
         }

         Object cleared = null;
         byte[] record = this.recordStore.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);

         for (byte i = 0; i < 5; i++) {
            this.highScores[i] = in.readShort();
         }

         String names = in.readUTF();

         // each name is three characters long
         for (byte i = 0; i < 5; i++) {
            this.highScoreNames[i] = names.substring(i * 3, i * 3 + 3);
         }

         this.settings = this.recordStore.getRecord(2);
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void recordHighScore() {
      // The new entry replaces only the lowest score before sorting. nextStage enters state 100
      // only when kills beat highScores[4].
      this.highScoreNames[4] = new String(this.nameChars);
      this.highScores[4] = this.kills;
      this.sortHighScores();

      try {
         this.recordStore = RecordStore.openRecordStore("SanGuo", true);
         this.saveHighScores(false);
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         this.errorMessage = new StringBuffer().append(this.errorMessage).append(e.toString()).toString();
      }
   }

   private void loadLevelImages(int step) {
      // Step 1 only resets the game; every other step loads the 12 dialog portraits.
      if (step == 1) {
         this.resetGame();
      } else {
         int[] sizes = new int[]{
            304,
            308,
            308,
            309,
            301,
            362,
            359,
            360,
            360,
            412,
            336,
            362,
            192,
            182,
            220,
            201,
            228,
            185,
            215,
            187,
            216,
            216,
            260,
            151,
            186,
            262,
            259,
            183,
            183,
            197,
            186,
            186,
            187,
            196,
            184,
            192,
            186,
            189,
            188,
            188,
            187,
            191,
            185,
            191,
            191,
            262,
            264,
            264,
            250,
            219,
            228,
            480,
            177
         };
         this.dialogPortraits = new Image[12];
         this.loadImageStrip(this.dialogPortraits, 0, "must.png", 12775, sizes, 0, 11);
      }

      this.continueCount = 0;
      System.gc();
   }

   private void hitHero(int bulletIndex, int damage, int hitX, int hitY, int part) {
      this.errorCode = 215;
      // The player takes no damage while cheatActive is set or during stage 0.
      if (!this.cheatActive && this.stage != 0) {
         this.bossPos[0][3] = this.bossPos[0][3] - damage;
      }

      // Health at exactly 0 still counts as alive. Only a negative value starts the death
      // sequence.
      if (this.bossPos[0][3] >= 0) {
         // The effect appears at the centre of the part that was hit: its offset plus half its
         // width and height.
         this.spawnEffect(
            this.bossPos[0][0]
                  + this.spawnPattern[this.frameBase2 + this.frameBase + part][0]
                  + this.spawnPattern[this.frameBase2 + this.frameBase + part][2] / 2,
            this.bossPos[0][1]
                  + this.spawnPattern[this.frameBase2 + this.frameBase + part][1]
                  + this.spawnPattern[this.frameBase2 + this.frameBase + part][3] / 2,
            0,
            1
         );
         // With settings[1] equal to 1 a hit costs one bullet level, but the level never drops
         // below 1.
         if (this.settings[1] == 1 && this.bulletCount > 1) {
            this.bulletCount--;
         }

         this.hasHit = true;
         this.flashTimer = 20;
      } else {
         this.spawnEnemyWave();
      }
   }

   private void updateEnemy(int enemy, int damage) {
      this.errorCode = 206;
      // An enemy whose [17] is -1 takes no damage during stage 0.
      if (this.effectTable[enemy][17] != -1 || this.stage != 0) {
         this.effectTable[enemy][3] = this.effectTable[enemy][3] - damage;
      }

      if (this.effectTable[enemy][3] < 0) {
         this.enemyKills++;
         this.effectTable[enemy][4] = -1;
         if (this.effectTable[enemy][15] == 3) {
            int drops = 2 + this.nextRandom() % 3;

            for (byte drop = 0; drop < drops; drop++) {
               this.spawnBouncer(0, this.effectTable[enemy][0] + drops * 5, this.effectTable[enemy][1] + drops * 5);
            }

            // Killing a type 3 enemy frees all 30 bullet slots at once.
            for (short slot = 0; slot < 30; slot++) {
               this.bulletPositions[slot][2] = -1;
            }

            this.combo = 0;
            this.burstCount = 6;
            this.frame = 50;
            this.blocked = false;
            this.ready = true;
            this.attacking2 = false;
         } else if (this.effectTable[enemy][15] == 2) {
            if (this.stage == 0) {
               this.bossPhase2 = 0;
               this.blocked = true;
               this.bossHp = 473;
               this.bossMaxHp2 = 473;
               this.animFrame = 50;
               this.allowSpawn = false;
            }

            // Each nextRandom() call is a fresh draw. One drop happens with chance 1/3, two drops
            // with chance 2/3 * 1/3 = 2/9, and in the other 4/9 of cases only the type 1 bouncer
            // below is spawned.
            if (this.nextRandom() % 3 == 0) {
               this.spawnBouncer(0, this.effectTable[enemy][0], this.effectTable[enemy][1]);
            } else if (this.nextRandom() % 3 == 1) {
               this.spawnBouncer(this.nextRandom() % 5, this.effectTable[enemy][0], this.effectTable[enemy][1]);
               this.spawnBouncer(0, this.effectTable[enemy][0], this.effectTable[enemy][1]);
            }

            this.spawnBouncer(1, this.effectTable[enemy][0], this.effectTable[enemy][1]);
         } else if (this.effectTable[enemy][15] == 1 && this.nextRandom() % this.fireRate == 0) {
            this.spawnBouncer(
               this.nextRandom() % 5,
               this.effectTable[enemy][0] + this.effectTable[enemy][8] * 5,
               this.effectTable[enemy][1] + this.effectTable[enemy][9] * 5
            );
         }

         this.continueCount = this.continueCount + this.effectTable[enemy][19];
         this.levelScore += this.effectTable[enemy][19];
         this.spawnEffect(
            this.effectTable[enemy][0] / 10 + this.effectTable[enemy][8] / 2,
            this.effectTable[enemy][1] / 10 + this.effectTable[enemy][9] / 2,
            0,
            1
         );
      } else {
         this.spawnEffect(this.bulletGrid[enemy][0] / 10, this.bulletGrid[enemy][1] / 10, 0, 1);
      }
   }

   private void drawGrid(Graphics g, int x, int y, int rows, int step) {
      // rows + 1 lines are drawn, each reaching step pixels further to both sides. With rows 2 and
      // step 3, the lines are 0, 6 and 12 pixels wide, forming a triangle.
      for (byte row = 0; row <= rows; row++) {
         g.drawLine(x - row * step, y + row * step, x + row * step, y + row * step);
      }
   }

   private void startGame() {
      this.bossPhase = 2;
      this.alert = false;
      this.continueCount = 0;
      this.stage = 0;
      this.running = false;
      this.resetGame();
      this.coverImage = this.loadImage("/fengmian.png");
      this.initStars();
      this.state = 60;
      this.menuState = 0;
   }

   private void nextStage() {
      this.dialogIndex = 4;
      this.tick = 0;
      this.stage = 0;
      // kills must be copied before continueCount is cleared at the end.
      this.kills = this.continueCount;
      this.enemyImages = null;
      System.gc();
      this.initStars();
      this.coverImage = this.loadImage("/fengmian.png");
      // A score equal to the lowest entry does not qualify.
      if (this.kills > this.highScores[4] && !this.cheatActive) {
         this.state = 100;
      } else {
         this.state = 60;
         this.menuState = 0;
         this.tick = 0;
      }

      this.resetGame();
      this.continueCount = 0;
   }

   private void playSound(Sound sound) {
      // A sound starts only when sound effects are enabled in settings[0] and the sound reports
      // state 1, the stopped state of the Nokia Sound API.
      if (this.settings[0] == 1 && sound != null && sound.getState() == 1) {
         // Both sfxSound and bgmSound are stopped first, so they must be non-null, and only one
         // sound plays at a time.
         this.sfxSound.stop();
         this.bgmSound.stop();
         sound.play(1);
      }
   }

   private void initPlayer(int tileSet, int layout) {
      if (this.player == null) {
         this.player = new TileMap();
      }

      this.player.resetState();
      // A layout of 0 falls back to layout 3.
      if (layout != 0) {
         this.player.initLevel(176, 208, 11, 64, 16, 16, layout, 0, 816);
      } else {
         this.player.initLevel(176, 208, 11, 64, 16, 16, 3, 0, 816);
      }

      this.player.loadTileImages(tileSet, 16, 16);
      this.player.loadMap();
      this.bossPos[0][0] = (176 - this.playerWidth) / 2;
      this.bossPos[0][1] = 208 - this.playerHeight;
      this.tick = 0;
      this.levelScore = 0;
      this.enemyKills = 0;
      this.activeCount = 0;
      this.burstCount = 0;
   }

   private void spawnEnemyWave() {
      this.errorCode = 360;
      this.running = false;
      this.attacking = false;
      this.chargeTicks = 0;
      this.deathFlag = true;
      this.fallTimer = 0;
      this.enemyAlert = false;
      // The death burst spawns 7 to 12 sparks.
      int sparks = this.nextRandom() % 6;

      for (byte spark = 0; spark < 7 + sparks; spark++) {
         // Each offset is a multiple of 3 between -15 and 15, because nextInt() % 6 may be
         // negative.
         this.offsetX = this.random.nextInt() % 6 * 3;
         this.offsetY = this.random.nextInt() % 6 * 3;
         this.spawnEffect(this.bossPos[0][0] - 5 + this.offsetX, this.bossPos[0][1] - 5 + this.offsetY, this.nextRandom() % 6, 1);
      }

      // Only a positive difficulty drops items here. Otherwise the game switches to state 40.
      if (this.difficulty > 0) {
         this.spawnEffect(this.bossPos[0][0] + this.playerWidth / 2, this.bossPos[0][1], 0, 1);
         int drops = 2 + this.nextRandom() % 2;

         for (byte drop = 0; drop < drops; drop++) {
            // Bouncer positions are in tenths, so the pixel position is multiplied by 10.
            this.spawnBouncer(this.nextRandom() % 5, this.bossPos[0][0] * 10, this.bossPos[0][1] * 10);
         }
      } else {
         this.initStars();
         this.state = 40;
         this.musicOn = true;
      }
   }

   private void loadMonsterData() {
      try {
         int unused = 0;
         byte[] counts = new byte[]{0, 15, 40, 61, 48, 52, 56, 70};
         InputStream resource = this.getClass().getResourceAsStream("monlist.dat");
         DataInputStream in = new DataInputStream(resource);
         this.animFrame3 = counts[this.stage + 1];

         // each monster entry is four bytes
         for (byte skipped = 0; skipped <= this.stage; skipped++) {
            // counts[s + 1] is the entry count for stage s, so the skip passes counts[0..stage].
            // For stage 1 that is (0 + 15) * 4 = 60 bytes, and then counts[2] = 40 entries are
            // read.
            in.skip(counts[skipped] * 4);
         }

         this.monsters = null;
         this.monsters = new byte[this.animFrame3][5];

         for (short index = 0; index < this.animFrame3; index++) {
            for (int field = 0; field < 4; field++) {
               this.monsters[index][field] = in.readByte();
            }

            // [4] keeps the original count because updateMonsterAttacks decrements [3].
            this.monsters[index][4] = this.monsters[index][3];
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private int abs(int value) {
      return value > 0 ? value : -value;
   }

   // Non-negative random number
   private int nextRandom() {
      // The mask keeps the low 28 bits, giving 0..268435455.
      return this.random.nextInt() & 268435455;
   }

   private short sqrt(int value) {
      if (value == 0) {
         return 0;
      } else {
         long root = value / 2;

         // Newton iteration in long, so root * root cannot overflow int. For 100 the root goes 50,
         // 26, 14, 10. Results above 32767 do not fit the short return value.
         while (root * root - value > 1L) {
            root = (root + value / root) / 2L;
         }

         return (short)root;
      }
   }

   private void initStars() {
      this.backgroundImages = new Image[4];
      this.loadNumberedImages(this.backgroundImages, "m", 0, 3, 0);
      // lastScore holds the star count, 10 to 14.
      this.lastScore = 10 + this.nextRandom() % 5;
      this.layerPositions = new short[this.lastScore][3];

      for (byte star = 0; star < this.lastScore; star++) {
         this.layerPositions[star][0] = (short)(1 + this.nextRandom() % 3);
         // Positions snap to multiples of 10. For example, 137 becomes 130, so x stays within
         // 0..170 and y within 0..200.
         this.layerPositions[star][1] = (short)(this.nextRandom() % 176 / 10 * 10);
         this.layerPositions[star][2] = (short)(this.nextRandom() % 208 / 10 * 10);
      }
   }

}
