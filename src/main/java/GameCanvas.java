import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
  extends FullCanvas
  implements Runnable
{
  private int levelTimer;
  
  private String message = "";
  private GameMIDlet midlet;
  private Thread gameThread;
  private byte[][] mapData;
  private DirectGraphics directGraphics;
  private TileMap player = null;
  private Sound bgm;
  private Sound bgmSound;
  private Sound sfxSound;
  private short state;
  private byte menuState;
  private boolean exitRequested = false;
  
  private boolean enemyAlert;
  
  private int key1;
  
  private int lastKey = 0;
  
  private Image bossImage;
  
  private Image frameImage;
  
  private Image backgroundImage;
  
  private Image coverImage = null;
  
  private Image[] backgroundImages = null;
  
  private short[][] layerPositions;
  
  private Random random = new Random();
  
  private byte dialogIndex = 0;
  
  private boolean paused = false;
  
  private boolean allowSpawn = true;
  
  private boolean flashing = false;
  
  private byte bossWarnCount;
  
  private byte menuIndex;
  private byte stage = 0;
  
  private long frameMillis;
  
  /**
   * There are five default scores in descending order, paired by index with highScoreNames.
   */
  private int[] highScores = { 200, 100, 50, 40, 20 };
  
  private String nameSlot1 = "W";
  
  private String nameSlot2 = "W";
  
  private String nameSlot3 = "W";
  
  private String[] highScoreNames = { "WWW", "WWW", "WWW", "WWW", "WWW" };
  
  private String[] menuItems = { 
    "\u5f00    \u59cb", "\u6700\u9ad8\u5206", "\u8bbe    \u7f6e", 
    "\u5e2e    \u52a9", "\u5173    \u4e8e", "\u9000    \u51fa" };
  
  private char[] nameChars = { 'W', 'W', 'W' };
  private Font font;
  private RecordStore recordStore;
  private boolean recordsOpen = false;
  private final short lifeLimit;
  private byte[] settings = { 1, 1 };
  
  private long elapsedTime;
  
  private long elapsedTime2 = 0L;
  private byte playerWidth;
  private byte playerHeight;
  private byte columnGap = 3;
  private byte fireRate2 = 10;
  
  private boolean running = false;
  
  private byte fallTimer;
  
  private byte chargeTicks = 0;
  
  private byte effectType = 0;
  private byte level;
  private byte bulletCount;
  private int[][] bulletPositions;
  private int[][] bouncers;
  private int[][] bulletGrid;
  private int[][] effectTable;
  
  private int[][] effects;
  private int[][] enemyGrid;
  private byte[][] monsters = null;
  private int[][] bossPos;
  private short[] laneX;
  private int levelScore = 0;
  
  private int kills = 0;
  
  private byte bossPhase = 2;
  
  private byte colorMode = 1;
  
  private byte frameBase2 = 0;
  
  private byte animFrame2 = 0;
  
  private byte mode = 0;
  
  private byte ammo = 0;
  
  private byte actionState;
  private byte frameBase = 0;
  
  private byte deathCount = 0;
  private byte bombCount = 0;
  
  private byte shotPower = 3;
  
  private byte comboCount = 0;
  
  private byte lastAction = -1;
  
  private short offsetLeft;
  private short offsetRight;
  private short[] laneDelay;
  private short[] laneSpeed;
  private short targetX;
  private short animFrame = 0;
  
  private short bossHp = 50;
  
  private short bossTimer;
  
  private byte bossPhase2;
  
  private boolean actionFlag = false;
  
  private boolean animating = false;
  
  private byte spawnCounter;
  
  private byte interval;
  
  private short limit;
  
  private byte spawnRate;
  
  private int savedVx = 0;
  
  private int highScore = 0;
  
  private int beamSpeed = 0;
  
  private int offsetX = 0;
  
  private int offsetY = 0;
  
  private byte nameIndex = -1;
  
  private byte beamLevel;
  private byte attackType;
  private short bossX;
  private short activeUnit;
  private int digit;
  private int lastTick;
  private byte initialIndex;
  private byte fireRate = 30;
  
  private int lastScore = 0;
  private int bossMaxHp;
  private byte animFrame3 = 0;
  
  private short currentSlot;
  
  private short playerX = 0;
  
  private short playerY = 0;
  
  private short phaseLimit = 0;
  
  private boolean dead = false;
  
  private short barWidth = 0;
  
  private boolean muted = false;
  boolean cheatActive = false;
  byte[] buffer;
  int step = 0;
  byte[][] spriteCounts = { { 9, 8, 8, 3, 4, 4, 4 }, { 8, 26 }, { 22, 22, 22, 8, 12, 24, 2, 13 }, { 31, 33, 33, 31 } };
  
  private String[][] helpTexts = { { "\u79fb    \u52a8", 
    "\u8bf7\u6309\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u63a7\u5236\u4e0a\u5de6\u4e0b\u53f3\u65b9\u5411" }, 
    { "\u666e\u901a\u653b\u51fb", "\u6570\u5b579\u4e3a\u53d1\u5c04\u5b50\u5f39" }, 
    { "\u84c4\u529b\u653b\u51fb", "\u957f\u65f6\u95f4\u6309\u6570\u5b57\u952e7" }, 
    { "\u5927    \u62db", "\u6309\u6570\u5b57\u952e3" }, 
    { "\u6551    \u9b42", "\u6d88\u706d\u6b66\u5c06\uff0c\u6551\u51fa\u5415\u5e03\u7684\u9b42\u9b44" } };
  
  private byte helpPage = 0;
  private byte textOffset = 95;
  private boolean textVisible = false;
  private boolean[] flags = { false, false, false, false, false };
  private byte[][] hitBoxes = { { 5, 4, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 3, 4, 8, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, 
    { 9, 4, 8, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 5, 3, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 4, 3, 9, 10 }, 
    { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 7, 3, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 } };
  private int[] palette = { 0, 15461355, 13421772, 11316396, 9013641, 6513507, 3552822, 16777215 };
  private Image[] effectImages = null;
  private Image[] dialogPortraits = null;
  private Image[] bulletImages = null;
  private Image[] enemyImages = null;
  private Image currentPortrait = null;
  private byte moveSpeed = 2;
  private byte lifeCount = 3;
  private long elapsedBase = 0L;
  private byte specialCount = 3;
  private boolean firePressed = false;
  private boolean chargePressed = false;
  private boolean attacking = false;
  private int chargeTime = 0;
  private int frame = 0;
  private int score = 0;
  private int bonus = 0;
  private int activeCount2 = 0;
  private byte combo = 0;
  private byte comboTimer = 0;
  private boolean ready = false;
  private boolean firstRun = true;
  private boolean gameOver = false;
  private boolean victory = false;
  private boolean blocked = false;
  private byte difficulty = 1;
  private boolean saved = false;
  private boolean alert = false;
  
  public GameCanvas(GameMIDlet paramGameMIDlet)
  {
    this.midlet = paramGameMIDlet;
    this.lifeLimit = sqrt(18560);
  }
  
  private final void initResources()
  {
    this.font = Font.getFont(0, 0, 8);
    this.bossPos = new int[2][5];
    loadHighScores();
    this.buffer = new byte[12];
    this.bulletPositions = new int[30][7];
    this.bouncers = new int[5][11];
    this.bulletGrid = new int[100][10];
    this.laneX = new short[3];
    this.laneDelay = new short[3];
    this.laneSpeed = new short[3];
    this.effectTable = new int[25][23];
    this.effects = new int[20][6];
    // resetTables writes into the arrays allocated above, so it must stay after them.
    resetTables();
    initMusic();
    this.bgmSound = loadSound("/blast.wav", 4908);
    this.sfxSound = loadSound("/ward.wav", 1863);
  }
  
  private void resetTables()
  {
    // These bounds repeat the array sizes from initResources and must change with them. Only the
    // marked column is reset; the rest of each row keeps values from before.
    for (byte index = 0; index < 20; index++) {
      this.effects[index][2] = -1;
    }
    for (byte index = 0; index < 25; index++) {
      this.effectTable[index][4] = -1;
    }
    for (byte index = 0; index < 5; index++) {
      this.bouncers[index][3] = -1;
    }
    for (short i = 0; i < 100; i++) {
      this.bulletGrid[i][2] = -1;
    }
    for (short i = 0; i < 30; i++) {
      this.bulletPositions[i][2] = -1;
    }
  }
  
  private void resetLevel()
  {
    this.levelTimer = 100;
    resetTables();
    
    this.offsetLeft = ((short)nextRandom());
    this.offsetRight = ((short)nextRandom());
    this.targetX = ((short)nextRandom());
    for (byte index = 0; index < 3; index++) {
      this.laneDelay[index] = ((short)nextRandom());
      this.laneSpeed[index] = ((short)nextRandom());
    }
    // There is one row per stage, so stage must be 0 to 6. The columns feed spawnRate, the value
    // passed to initPlayer, limit and barWidth.
    short[][] configs = new short[][] { { 100, 12, 0, 106 }, { 100, 10, 0, 106 }, 
      { 90, 10, 500, 171 }, { 80, 12, 0, 97 }, { 100, 12, 500, 103 }, 
      { 90, 13, 500, 106 }, { 80, 13, 500, 130 } };
    
    this.activeCount2 = 0;
    this.bossWarnCount = 0;
    this.ready = false;
    this.spawnRate = ((byte)configs[this.stage][0]);
    this.bossMaxHp = configs[this.stage][1];
    this.limit = configs[this.stage][2];
    // The value is scaled by 16 and held in a short. The largest entry, 171, gives 2736.
    this.barWidth = ((short)(configs[this.stage][3] * 16));
    this.spawnCounter = 5;
    this.bossHp = 50;
    this.combo = 0;
    this.bossTimer = this.bossHp;
    this.running = false;
    this.attacking = false;
    this.chargeTicks = 0;
    this.backgroundImages = null;
    this.alert = false;
    this.blocked = false;
    this.bossTimer = this.bossHp;
    // initPlayer receives the stage value before bossMaxHp is cleared on the next line. Swapping
    // the two would pass 0.
    initPlayer(this.bossMaxHp, this.stage);
    this.bossMaxHp = 0;
    loadMonsterData();
    this.elapsedBase = 0L;
    // This is taken after loadMonsterData, so time spent loading is not counted from this start
    // point.
    this.elapsedTime = System.currentTimeMillis();
  }
  
  public final void startGame2()
  {
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  
  public final void stopGame() {
    this.gameThread = null;
    this.bgmSound.stop();
    this.bgm.stop();
    this.bgmSound = null;
    this.bgm = null;
    System.gc();
  }
  
  private void drawBackground(Graphics paramGraphics)
  {
    // With no background images loaded, nothing is drawn, not even the black fill.
    if (this.backgroundImages != null) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 176, 208);
      // Image 0 is the base layer. Each layerPositions row then gives an image index, x and y.
      // Anchor 20 is TOP | LEFT.
      paramGraphics.drawImage(this.backgroundImages[0], 0, 5, 20);
      for (byte index = 0; index < this.layerPositions.length; index++) {
        paramGraphics.drawImage(this.backgroundImages[this.layerPositions[index][0]], this.layerPositions[index][1], this.layerPositions[index][2], 20);
      }
      return;
    }
  }
  
  // Draws the strings from paramByte1 to paramByte2, broken into lines of paramInt1 characters,
  // skipping lines that fall outside the visible area.
  private void drawWrappedText(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, byte paramByte1, byte paramByte2)
  {
    paramGraphics.setColor(paramInt5);
    int i = 0;
    int j = 0;
    for (byte index = paramByte1; index <= paramByte2; index++) {
      // Full-width chunks are drawn only while more than paramInt1 characters remain, so the tail
      // is always drawn by the statement below. With width 8, a 20-character string gives 0-8,
      // 8-16 and 16-20, and an 8-character string is drawn whole as the tail.
      for (; i + paramInt1 < paramArrayOfString[index].length(); i += paramInt1) {
        // Lines are 14 pixels apart at y = paramInt4 + paramInt2 + 14 * (j + 1) + 3. Lines with y
        // outside 4 to 190 are skipped but still counted. With paramInt4 35 and paramInt2 0, the
        // first line sits at y 52.
        if ((paramInt4 + 14 * (j + 1) + 3 + paramInt2 > 3) && (paramInt4 + 14 * (j + 1) + 3 + paramInt2 < 191)) {
          paramGraphics.drawString(paramArrayOfString[index].substring(i, paramInt1 + i), paramInt3, paramInt4 + 14 * (j + 1) + 3 + paramInt2, 20);
        }
        j++;
      }
      if ((paramInt4 + 14 * (j + 1) + 3 + paramInt2 > 3) && (paramInt4 + 14 * (j + 1) + 3 + paramInt2 < 191)) {
        paramGraphics.drawString(paramArrayOfString[index].substring(i, paramArrayOfString[index].length()), paramInt3, paramInt4 + 14 * (j + 1) + 3 + paramInt2, 20);
      }
      // This leaves a blank line between strings, and i restarts for the next string.
      j += 2;
      i = 0;
    }
  }
  
  private void drawFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
    paramGraphics.setColor(16776960);
    // The right-hand corners are placed from paramInt3 alone, so they meet the border only when
    // paramInt1 is 0, as in every call here.
    paramGraphics.drawRect(paramInt1, paramInt2, paramInt3 - 1, paramInt4);
    paramGraphics.drawRect(paramInt1, paramInt2, 2, 2);
    paramGraphics.drawRect(paramInt1, paramInt2 + paramInt4 - 2, 2, 2);
    paramGraphics.drawRect(paramInt3 - 3, paramInt2 + paramInt4 - 2, 2, 2);
    paramGraphics.drawRect(paramInt3 - 3, paramInt2, 2, 2);
    // The black 2x2 fills come last so they cut the outer corner pixels of the yellow border.
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, paramInt2, 2, 2);
    paramGraphics.fillRect(0, paramInt2 + paramInt4 - 1, 2, 2);
    paramGraphics.fillRect(paramInt3 - 2, paramInt2 + paramInt4 - 1, 2, 2);
    paramGraphics.fillRect(paramInt3 - 2, paramInt2, 2, 2);
  }
  
  // Stage intro: boss information on even stages, the opening dialogue on stage 0.
  private void drawBossInfo(Graphics paramGraphics)
  {
    this.bossTimer = ((short)(this.bossTimer - 1));
    // Called once per frame. bossTimer counts down from the value set before the intro and goes
    // below zero on the even-stage path.
    if ((this.stage % 2 == 0) && (this.stage != 0)) {
      // abs keeps the 20-frame beat after the timer turns negative. Starting from 50, the count
      // rises at 40, 20, 0, -20 and so on.
      if (abs(this.bossTimer) % 20 == 0) {
        this.bossWarnCount = ((byte)(this.bossWarnCount + 1));
      }
      // Pages of boss text per even stage: stage 2 needs 4 counts, stages 4 and 6 need 3. The
      // index stage / 2 - 1 only fits stages 2, 4 and 6.
      byte[] arrayOfByte = { 4, 3, 3 };
      if (this.bossWarnCount >= arrayOfByte[(this.stage / 2 - 1)]) {
        this.blocked = false;
        for (byte index = 0; index < 25; index++) {
          this.effectTable[index][4] = -1;
        }
        this.enemyImages = null;
        // Ten slots. Stage 6 also fills slot 9.
        this.enemyImages = new Image[10];
        if (this.stage == 2)
        {
          this.bossPhase = 0;
          loadNumberedImages(this.enemyImages, "0", 0, 1, 0);
          spawnSprite(0, 17);
        } else if (this.stage == 4) {
          loadNumberedImages(this.enemyImages, "0", 2, 3, 2);
          spawnSprite(2, 17);
        } else if (this.stage == 6) {
          this.bossPhase = -2;
          loadNumberedImages(this.enemyImages, "0", 4, 5, 4);
          this.enemyImages[9] = loadImage("/zhao.png");
          spawnSprite(4, 18);
        }
        this.bossTimer = this.bossHp;
        this.alert = true;
        return;
      }
      int i = 20;
      int j = 30;
      paramGraphics.setColor(0);
      paramGraphics.fillRect(i, j, 176 - i * 2, 98);
      paramGraphics.setColor(65280);
      paramGraphics.drawString("\u654c\u5c07\u60c5\u62a5", 65, j + 5, 20);
      paramGraphics.setColor(16777215);
      String[] arrayOfString = readStringTable("bossinfo.str");
      paramGraphics.setClip(i + 4, j + 5 + 12 + 4, 176 - i * 2, 70);
      // Each count shifts the text up 70 pixels, the height of the clip, so the box shows one new
      // page per count.
      drawWrappedText(paramGraphics, arrayOfString, 8, 0, 40, j + 5 - this.bossWarnCount * 70, 14336122, (byte)(this.stage / 2 - 1), (byte)(this.stage / 2 - 1));
      // The full clip is restored before drawGrid so the marker below the box is not cut off.
      paramGraphics.setClip(0, 0, 176, 208);
      drawGrid(paramGraphics, 176 - i - 6, j + 101 - 6 - this.frame % 4, 4, -1);
      Object localObject = null;
      paramGraphics.setClip(0, 0, 176, 208);
      // This is rewritten every frame while the text shows. On completion stages 2 and 6 overwrite
      // it; stage 4 keeps 3.
      this.bossPhase = 3;
    }
    else if (this.stage == 0) {
      // Stage 0 runs on bossTimer thresholds. setupBoss runs on the 10th frame, and the portrait
      // moves by its velocity while the timer is between 60 and bossHp - 10.
      if (this.bossTimer == this.bossHp - 10) {
        setupBoss();
      } else if ((this.bossTimer > 60) && (this.bossTimer < this.bossHp - 10)) {
        paramGraphics.drawImage(this.currentPortrait, this.bossPos[1][0], this.bossPos[1][1], 20);
        this.bossPos[1][0] += this.bossPos[1][3];
        this.bossPos[1][1] += this.bossPos[1][4];
        this.bossPos[0][0] += this.animFrame2;
        this.bossPos[0][1] += this.mode;
      }
      if ((this.bossTimer > 420) && (this.bossTimer < this.bossHp - 20)) {
        // Semi-transparent red (0x88FF0000). The cloud jitters with the timer's last digit.
        this.directGraphics.setARGBColor(-1996554240);
        drawCloud(paramGraphics, 73 + this.bossTimer % 10, 80 + this.bossTimer % 10, 40 + this.bossTimer % 5, 30 + this.bossTimer % 5);
      }
      // Portrait motion stops here. The end of the dialogue starts it again.
      if (this.bossTimer == this.bossHp - 20) {
        this.bossPos[1][3] = 0;
        this.bossPos[1][4] = 0;
        this.animFrame2 = 0;
        this.mode = 0;
      } else if ((this.bossTimer >= 400) && (this.bossTimer < 420)) {
        drawFrame(paramGraphics, 0, 20, 176, 40);
        paramGraphics.drawImage(this.dialogPortraits[11], 3, 22, 20);
        paramGraphics.drawImage(this.dialogPortraits[10], 157, 22, 20);
        paramGraphics.setColor(14336122);
        paramGraphics.drawString("\u2026\u2026", 76, 38, 20);
      } else if ((this.bossPhase2 <= 31) && (this.bossTimer < 400)) {
        System.out.println(11);
        // Each line: speaker (1 or 2), text
        String[][] arrayOfString = { { "1", "\u6e29\u5019\uff0c\u6211\u6551\u4f60\u6765\u8fdf" }, 
          { "1", "\uff0c\u7d2f\u4f60\u53d7\u82e6\u4e86\uff01" }, 
          { "2", "\u5c0f\u5a75\uff0c\u82e6\u5219\u7f62\u4e86\uff0c" }, 
          { "2", "\u8fd9\u767e\u5e74\u6765\uff0c\u6211\u65e0\u65f6" }, 
          { "2", "\u65e0\u523b\u4e0d\u5728\u601d\u5ff5\u4f60\uff0c" }, 
          { "2", "\u8fd8\u597d\u82cd\u5929\u5f00\u773c\uff0c\u8ba9" }, 
          { "2", "\u4f60\u6211\u6709\u673a\u4f1a\u4e00\u89c1\u3002" }, 
          { "1", "\u6211\u5728\u51a5\u795e\u524d\u7977\u544a\uff0c" }, 
          { "1", "\u624d\u77e5\u4f60\u5728\u6b64\uff0c\u4f46\u4f60" }, 
          { "1", "\u6211\u9b42\u7075\u803d\u6401\u592a\u4e45\uff0c" }, 
          { "1", "\u5df2\u9519\u8fc7\u8d85\u751f\u65f6\u9650\u3002" }, 
          { "2", "\u83ab\u975e\u4f60\u6211\u5c06\u6c38\u4e16\u4e0d" }, 
          { "2", "\u5f97\u8d85\u751f\uff0c\u6c38\u4f5c\u8fd9\u5b64" }, 
          { "2", "\u9b42\u91ce\u9b3c\uff1f\u8fd9\u53ef\u5982\u4f55" }, { "2", "\u662f\u597d\uff1f" }, 
          { "1", "\u8fd8\u6709\u4e00\u6cd5\uff0c" }, { "1", "\u4e0d\u8fc7\u5e0c\u671b\u6e3a\u832b\u3002" }, 
          { "2", "\u54e6\uff1f\u5feb\u8bf4\u3002" }, 
          { "1", "\u542c\u8bf4\u9634\u66f9\u4e2d\u592e\u4e3a\u5730" }, 
          { "1", "\u706b\u5165\u53e3\uff0c\u5730\u706b\uff0c\u81f3" }, 
          { "1", "\u9633\u81f3\u70ed\uff0c\u901a\u8fbe\u4e5d\u5929" }, 
          { "1", "\uff0c\u4f60\u6211\u6295\u8eab\u5730\u706b\u6216" }, { "1", "\u53ef\u8d85\u751f\u3002" }, 
          { "2", "\u90a3\u8fd8\u4e0d\u5feb\u8d70\u3002" }, 
          { "1", "\u6e29\u5019\u4e14\u6162\uff0c\u5730\u706b\u4e43" }, 
          { "1", "\u5730\u5e9c\u91cd\u5730\uff0c\u6709\u4f17\u591a" }, 
          { "1", "\u9b54\u5c06\u628a\u5b88\uff0c\u4f60\u6211\u5982" }, { "1", "\u4f55\u5f97\u8fc7?" }, 
          { "2", "\u5475\u5475\uff0c\u751f\u4e3a\u4eba\u6770\uff0c" }, 
          { "2", "\u6b7b\u4ea6\u4f5c\u9b3c\u96c4\uff0c\u6709\u6211" }, 
          { "2", "\u5415\u5e03\u5728\uff0c\u8fd8\u60e7\u4ed6\u5c0f" }, 
          { "2", "\u5c0f\u9b54\u795e\uff01\u968f\u6211\u6765\uff01" } };
        
        drawFrame(paramGraphics, 0, 20, 176, 40);
        // Speaker "1" maps to portrait 10 and speaker "2" to portrait 11.
        paramGraphics.drawImage(this.dialogPortraits[(Integer.parseInt(arrayOfString[this.bossPhase2][0]) - 1 + 10)], 3, 26, 20);
        paramGraphics.setColor(14336122);
        paramGraphics.drawString(arrayOfString[this.bossPhase2][1], 23, 27, 20);
        // A following line by the same speaker is shown as the second row of the box.
        if ((this.bossPhase2 + 1 <= 31) && 
          (Integer.parseInt(arrayOfString[this.bossPhase2][0]) == Integer.parseInt(arrayOfString[(this.bossPhase2 + 1)][0]))) {
          paramGraphics.drawString(arrayOfString[(this.bossPhase2 + 1)][1], 23, 39, 20);
        }
        // The box advances every 10 frames. Two same-speaker lines shown together are skipped
        // together.
        if ((400 - this.bossTimer) % 10 == 0) {
          if (Integer.parseInt(arrayOfString[this.bossPhase2][0]) == Integer.parseInt(arrayOfString[(this.bossPhase2 + 1)][0])) {
            this.bossPhase2 = ((byte)(this.bossPhase2 + 2));
          } else {
            this.bossPhase2 = ((byte)(this.bossPhase2 + 1));
          }
        }
        // After the last line the portrait switches to image 9 and both bossPos rows move up 4
        // pixels per frame.
        if (this.bossPhase2 > 31) {
          this.bossPos[1][3] = 0;
          this.bossPos[1][4] = -4;
          this.animFrame2 = 0;
          this.mode = -4;
          this.currentPortrait = this.dialogPortraits[9];
        }
      } else if (this.bossTimer <= 200) {
        this.blocked = false;
        this.coverImage = loadImage("/fengmian.png");
        initStars();
        this.lastAction = -1;
        this.allowSpawn = true;
        resetGame();
        resetTables();
        this.mode = 0;
        this.state = 20;
      }
    }
    else if (this.bossTimer < 20) {
      this.bossTimer = this.bossHp;
      this.blocked = false;
      resetGame2();
    }
  }
  
  private void drawCloud(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    // Two quarter-width upper half-ellipses side by side form the top. Start angle 360 equals 0,
    // so a sweep of 180 covers the upper half.
    paramGraphics.fillArc(paramInt1, paramInt2, paramInt3 / 4, paramInt4 / 3, 360, 180);
    paramGraphics.fillArc(paramInt1 + paramInt3 / 4, paramInt2, paramInt3 / 4, paramInt4 / 3, 360, 180);
    // A half-width lower half-ellipse (sweep -180), raised by a sixth of the height, forms the
    // base.
    paramGraphics.fillArc(paramInt1, paramInt2 - paramInt4 / 6, paramInt3 / 2, paramInt4 / 3 * 2, 360, -180);
  }
}
