/*
 * Runs a vertical-scrolling shooter on a full-screen canvas. A thread in run ticks about every 80
 * ms: it advances timers and game logic for the current state, passes buffered keys to handleKey,
 * then forces a synchronous paint, and paint both draws and moves most sprites. Actors live in
 * fixed-size int tables whose marker column holds -1 for a free row; spawn methods take free rows,
 * and drawing or collision code frees them. A run goes from the stage-0 tutorial and its dialogue
 * through character select and the story scroll to stages 1 to 6, with high scores and two
 * settings kept in a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that draws each screen from the value of state. 0 and 10 are the logo, 30 is
 * play, 40 is game over, 50 is stage clear, 60 holds the menus, 70 is the cover opening, 80 is
 * pause, 100 is name entry, 110 is the chapter title and 125 is the ending dialogue.
 *
 * Its run loop drives this numeric state machine: 10 loads, 70 intro, 60 menu,
 * 30 play, 80 pause menu, 100 name entry, 999 error screen. Key events only set flags, and the
 * loop calls handleKey.
 *
 * The screen is treated as 176 by 208 pixels throughout, with its centre at (88, 104). Item and
 * bullet positions are kept in tenths of a pixel. Many methods set errorCode to a distinct number
 * on entry, so it records the last step reached.
 */
public final class GameCanvas
  extends FullCanvas
  implements Runnable
{
  private int levelTimer;
  
  private String message = "";
  /**
   * Owning MIDlet. run calls its exitGame once the loop ends, whether through exitRequested or
   * after the error screen has waited for key 0.
   */
  private GameMIDlet midlet;
  /**
   * Thread executing run, created by startGame. stopGame clears this reference, but the loop
   * itself stops only when exitRequested is set.
   */
  private Thread gameThread;
  private byte[][] mapData;
  /**
   * Wrapper obtained from the Graphics at the start of each paint, so it belongs to that paint
   * call only. It supplies the ARGB colours for translucent drawing and the 180-degree rotated
   * monster images.
   */
  private DirectGraphics directGraphics;
  /**
   * Created by the first initMap call and reused for every later level. run scrolls it by
   * -scrollSpeed each frame and paint renders it first in state 30; its scrollDistance drives the
   * tutorial captions, spawnWaves and the end-of-stage test in drawEnemies.
   */
  private TileMap tileMap = null;
  /**
   * Short tone played on key presses outside play. It stays null if initKeySound fails, and
   * playSound skips a null sound.
   */
  private Sound keySound;
  /**
   * hitSound and pickupSound are loaded in initResources; playSound stops both before starting any
   * sound, so only one plays at a time.
   */
  private Sound hitSound;
  private Sound pickupSound;
  /**
   * Besides the values listed on the class, 20 is the character select screen reached after the
   * tutorial and 71 the scrolling story text.
   */
  private short state;
  /**
   * Sub-screen of state 60: 0 is the main list, 1 the high-score table, 2 settings, 3 help and 5
   * the about screen.
   */
  private byte menuState;
  /**
   * Checked once per run loop; setting it lets the current frame finish, after which run calls
   * midlet.exitGame.
   */
  private boolean exitRequested = false;
  
  /**
   * True from keyPressed until keyReleased. killHero and the character select confirm also clear
   * it, so a held key stops repeating across those transitions.
   */
  private boolean keyHeld;
  
  private int key1;
  
  /**
   * Code of the most recent key press, read by handleKey. Negative codes are device keys: -1 to -4
   * act as up, down, left and right, -5 as fire, and -6 and -7 are the values of FullCanvas's two
   * softkey constants.
   */
  private int lastKey = 0;
  
  /**
   * Loaded by the first paint in state 0 and redrawn in state 10 until run moves on to the cover
   * opening.
   */
  private Image logoImage;
  
  private Image frameImage;
  
  private Image backgroundImage;
  
  /**
   * Cover art from /fengmian.png, drawn by the main menu and the cover opening. It is reloaded
   * wherever a menu is re-entered and set to null before a level loads, to free memory.
   */
  private Image coverImage = null;
  
  /**
   * Four images filled by initStars: index 0 is the base layer and 1 to 3 are the pieces placed by
   * stars. drawBackground draws nothing while this is null, as it is after resetLevel.
   */
  private Image[] backgroundImages = null;
  
  /**
   * One row per background piece: image index 1 to 3, then x and y rounded down to multiples of
   * 10.
   */
  private short[][] stars;
  
  private Random random = new Random();
  
  private byte keyDelay = 0;
  
  private boolean keyPending = false;
  
  /**
   * Cleared by damageEnemy when the tutorial's mid-boss dies, so the scripted dialogue runs
   * without player control, and set again when the intro hands over to character select. While
   * false, play keys are ignored and keyReleased leaves movement untouched.
   */
  private boolean inputEnabled = true;
  
  /**
   * Settings row being edited: false for sound effects, settings[0], true for auto-fire,
   * settings[1]. Up and down in the settings screen flip it.
   */
  private boolean editingAutoFire = false;
  
  /**
   * Index into menuItems; handleKey wraps it from 0 to 5 and back.
   */
  private byte menuIndex;
  /**
   * Current stage, 0 to 6. Stage 0 is the tutorial, and stages 2, 4 and 6 end with a boss. It
   * picks the row of the table in resetLevel, two chapterTitles entries and the monster counts in
   * loadMonsterData.
   */
  private byte stage = 0;
  
  /**
   * Milliseconds the last loop iteration took before sleeping; run sleeps for the rest of an 80 ms
   * frame.
   */
  private long frameMillis;
  
  /**
   * Kept highest first by sortHighScores. saveHighScores writes each with writeShort, so only the
   * low 16 bits of a score are stored and read back.
   */
  private int[] highScores = { 200, 100, 50, 40, 20 };
  
  private String nameSlot1 = "W";
  
  private String nameSlot2 = "W";
  
  private String nameSlot3 = "W";
  
  /**
   * Three letters per entry. saveHighScores concatenates them into one string and loadHighScores
   * cuts it back into threes, so every name must stay exactly three characters.
   */
  private String[] highScoreNames = { "WWW", "WWW", "WWW", "WWW", "WWW" };
  
  /**
   * Main menu labels. handleKey maps index 0 to starting a game, 1 to the high-score table, 2 to
   * settings, 3 to help, 4 to the about screen and 5 to exit.
   */
  private String[] menuItems = { 
    "\u5f00    \u59cb", "\u6700\u9ad8\u5206", "\u8bbe    \u7f6e", 
    "\u5e2e    \u52a9", "\u5173    \u4e8e", "\u9000    \u51fa" };
  
  /**
   * Initials edited in state 100; each letter cycles through A to Z in both directions.
   */
  private char[] nameChars = { 'W', 'W', 'W' };
  /**
   * Replaced in initResources by Font.getFont(0, 0, 8), the system face in plain style and small
   * size.
   */
  private Font font = Font.getDefaultFont();
  /**
   * Opened and closed around each save or load rather than kept open; saveHighScores expects its
   * caller to have opened it.
   */
  private RecordStore recordStore;
  private boolean helpFromPause = false;
  /**
   * Distance in pixels from the screen centre to a corner, computed once in the constructor; spawn
   * type 81 derives its converging radius from it.
   */
  private final short halfDiagonal;
  /**
   * Two persisted flags stored as record 2: [0] enables sound effects in playSound, [1] enables
   * auto-fire in run and makes each hit cost a shot level in hitHero. loadHighScores replaces this
   * whole array with the stored record.
   */
  private byte[] settings = { 1, 1 };
  
  /**
   * Holds the level's start time from resetLevel until clearStage turns it into the play time,
   * less pausedTime, for the stage-clear screen.
   */
  private long elapsedTime;
  
  /**
   * Time the pause menu was opened; resuming adds the difference to pausedTime.
   */
  private long pauseStart = 0L;
  // player width and height
  private byte playerWidth;
  /**
   * playerWidth and playerHeight come from the current character's first sprite in startLevel.
   * Being bytes, they hold sizes up to 127 pixels.
   */
  private byte playerHeight;
  /**
   * Horizontal spacing between parallel shots in fireShot; drawBullets also frees hero bullets
   * that pass this many pixels beyond the left edge.
   */
  private byte columnGap = 3;
  /**
   * Vertical offset between rows of shots; drawBullets frees hero bullets within this distance of
   * the top or bottom edge.
   */
  private byte rowGap = 10;
  
  /**
   * Set by pressing 7 in play. While true, run counts chargeTicks up and paintCharge draws the
   * growing circle.
   */
  private boolean charging = false;
  
  /**
   * Frames since killHero; run respawns the player once it reaches 20.
   */
  private byte deathTimer;
  
  /**
   * Counts up while charging and, once the attack starts, down again in paintCharge; a value below
   * -50 ends the attack.
   */
  private byte chargeTicks = 0;
  
  /**
   * Sprite type fired by the charged attack: 10 for character 1 and 8 for character 2, set in
   * startLevel.
   */
  private byte chargeShotType = 0;
  /**
   * Sprite type of normal shots, 7 or 6 by character. It indexes spriteImages and is stored in
   * heroBullets column 3.
   */
  private byte shotType;
  /**
   * Shot level 1 to 3. It picks the volley shape in fireShot and shortens the volley interval;
   * shot upgrades raise it, and with auto-fire on each hit lowers it.
   */
  private byte bulletCount;
  // enemy bullets
  private int[][] enemyBullets;
  /**
   * Five item rows: x and y in tenths (0, 1), sprite index (2), -1 for a free row or else an
   * animation counter 1 to 4 (3), velocity (4, 5), size in pixels (6, 7), frames moved (8),
   * current frame offset (9) and its maximum (10).
   */
  private int[][] items;
  /**
   * Each heroBullets row holds: x and y in tenths of a pixel (0, 1), -1 in column 2 for a free
   * slot, sprite index (3), velocity in tenths per frame (4, 5), power (6) and, when set, sprite
   * width and height (8, 9).
   */
  // hero bullets
  private int[][] heroBullets;
  /**
   * Each of the 25 rows is one sprite slot. A value of -1 in column 4 marks a free row.
   */
  // enemies
  private int[][] enemies;
  
  // explosion effects
  private int[][] effects;
  /**
   * Bomb particles, reallocated with 80 rows for each bomb: x, y, x step, y step and, for the
   * type-15 effect, the sway added to the x step.
   */
  private int[][] particles;
  /**
   * Spawn list for the current stage from monlist.dat: image index, spawn type, trigger row,
   * spawns left and the original count.
   */
  private byte[][] monsters = null;
  /**
   * Row 0 is the player: x and y in pixels, hit points in [3] (red bar) and attack energy in [4]
   * (blue bar), both 0 to 100. Row 1 is the companion portrait in the tutorial intro, with x and y
   * in columns 0 and 1 and their velocities in 3 and 4.
   */
  private int[][] heroes;
  /**
   * Bomb sequence: [0] the effect kind (12 or 15), [1] the damage every enemy takes when it ends,
   * [2] the countdown that paintBomb steps down from 28.
   */
  private short[] bombState;
  /**
   * Points earned in the current level, shown on the stage-clear screen; initMap zeroes it.
   */
  private int levelScore = 0;
  
  /**
   * Has two uses: the number of particle rows in use during a bomb, and the final score that
   * endGame carries into name entry.
   */
  private int tally = 0;
  
  /**
   * Pixels per frame the map scrolls; type-0 enemies fall at the same rate, so they keep pace with
   * the ground. Boss intros change it, and clearStage, continues and returnToMenu set it back to
   * 2.
   */
  private byte scrollSpeed = 2;
  
  /**
   * Selected character, 1 or 2, chosen on the character select screen. It selects the sprite block
   * (colorMode - 1) * 5 in heroImages, the shot types, speed, damage and the bomb effect.
   */
  private byte colorMode = 1;
  
  /**
   * Offset of the current character's rows in hitBoxes: 0 for character 1 and 9 for character 2.
   */
  private byte heroBase = 0;
  
  /**
   * moveX and moveY are the player's per-frame step in pixels, set from the held direction and
   * applied by drawPlayer; keyReleased zeroes both.
   */
  private byte moveX = 0;
  
  private byte moveY = 0;
  
  /**
   * Player speed in pixels per frame, 6 for character 1 and 5 for character 2. It also sets the
   * volley interval heroSpeed + 1 - bulletCount.
   */
  private byte heroSpeed = 0;
  
  private byte idleTimer;
  /**
   * Offset into hitBoxes for the current pose: 0 for idle and vertical moves, 3 while moving left
   * and 6 while moving right, set in drawPlayer.
   */
  private byte frameBase = 0;
  
  private byte idleFrame = 0;
  /**
   * Frames until the next normal volley, shared by auto-fire in run and the fire key in handleKey.
   */
  private byte fireDelay = 0;
  
  /**
   * Damage each normal bullet deals, copied into heroBullets column 6: 35 for character 1 and 50
   * for character 2.
   */
  private byte shotPower = 3;
  
  /**
   * Counts frames between energy refills in run.
   */
  private byte refillTimer = 0;
  
  /**
   * Last movement direction: -1 none, 1 up, 2 left, 5 right, 6 down. drawPlayer chooses the pose
   * from it; setupDialogue sets -2, which matches no pose case, so the pose chosen there is kept.
   */
  private byte lastMove = -1;
  
  /**
   * firstY and secondY, like diagonalX, straightX and targetX below, are rolled anew in
   * resetLevel, so the paired formations of types 31 to 34 start in different places on each
   * attempt at a level.
   */
  private short firstY;
  private short secondY;
  private short[] diagonalX;
  private short[] straightX;
  private short targetX;
  /**
   * Progress of a screen wipe, returned by paintWipe; drawEnemies and damageEnemy also set it to
   * 50 when the stage alert or tutorial dialogue starts.
   */
  private short animFrame = 0;
  
  /**
   * Length of the intro sequence in frames: 50 normally, 473 for the tutorial dialogue set by
   * damageEnemy. drawIntro measures its tutorial thresholds from this value.
   */
  private short introLength = 50;
  
  /**
   * Counts down once per paint while blocked, starting from introLength.
   */
  private short introTimer;
  
  /**
   * Next line of the tutorial dialogue, 0 to 31.
   */
  private byte dialogLine;
  
  /**
   * Set by clearStage so the stage-clear summary is drawn and its kill bonus added on exactly one
   * pass.
   */
  private boolean actionFlag = false;
  
  /**
   * True while a screen wipe runs; paintWipe clears it when the wipe completes.
   */
  private boolean animating = false;
  
  /**
   * Regular boss shots allowed before the next special attack: 5 at the start of each level, then
   * 3 to 6 after each special.
   */
  private byte shotsBeforeSpecial;
  
  /**
   * Frames between boss shots: 30, or 15 once the boss's hit points fall to limit or below.
   */
  private byte interval;
  
  /**
   * Hit-point level at or below which the boss fires twice as often; 0 or 500 from resetLevel.
   */
  private short limit;
  
  /**
   * Firing divisor from resetLevel: a normal enemy fires on average once per enemyFireRate frames,
   * and a mid-boss acts every enemyFireRate / 3 frames.
   */
  private byte enemyFireRate;
  
  private int savedVx = 0;
  
  private int savedVy = 0;
  
  /**
   * Horizontal velocity given to the type-40 beam, -20 from spawnBullet. drawBullets and
   * checkCollisions widen the beam by -beamSpeed * attackStep / 5 pixels, which is 4 pixels per
   * attack step.
   */
  private int beamSpeed = 0;
  
  /**
   * offsetX and offsetY are scratch offsets for scattering explosion effects.
   */
  private int offsetX = 0;
  
  private int offsetY = 0;
  
  private byte nameIndex = -1;
  
  /**
   * Progress through the current boss special attack; each attack case in drawEnemies acts on
   * fixed thresholds of it.
   */
  private byte attackStep;
  /**
   * Current boss special: 40 or 45 for boss image 0, 50 for image 2, 60 for image 4, and 80 for a
   * boss that rolls it in place of a regular shot.
   */
  private byte attackType;
  /**
   * Row of the boss in enemies, set by configureEnemy for spawn types 17 and 18; the attack
   * drawing and the beam cleanup index it.
   */
  private short bossSlot;
  /**
   * digit and remainder are scratch values for drawScore.
   */
  private int digit;
  private int remainder;
  /**
   * Letter being edited in name entry, 0 to 2.
   */
  private byte initialIndex;
  /**
   * A killed normal enemy drops an item when nextRandom() % dropRate is 0: dropRate is 30 with
   * auto-fire on and 20 with it off.
   */
  private byte dropRate = 30;
  
  /**
   * General scratch value reused by several screens for offsets and counts.
   */
  private int temp = 0;
  /**
   * Holds the table value passed to initMap as the tile set and is cleared right after.
   */
  private int tileCount;
  /**
   * Number of rows in monsters for the current stage.
   */
  private byte monsterCount = 0;
  
  /**
   * heroBullets row of the live charge sprite, recorded by fireShot for type 8 and freed when the
   * attack ends.
   */
  private short chargeSlot;
  
  /**
   * chargeX and chargeY are the pixel position where the charged attack was released: 8 pixels
   * left of the player's centre, so a 16-pixel sprite is centred, and 12 pixels above its top.
   */
  private short chargeX = 0;
  
  private short chargeY = 0;
  
  /**
   * Lower end of the bomb countdown: paintBomb keeps animating while bombState[2] is above it, and
   * each bomb sets it to -19.
   */
  private short phaseLimit = 0;
  
  private boolean dead = false;
  
  /**
   * Scroll distance in pixels after which the level ends or the boss is called: the table value
   * times 16.
   */
  private short stageLength = 0;
  
  private boolean muted = false;
  /**
   * Cheat flag: hits and charged attacks cost nothing, startLevel keeps the current bar values,
   * and endGame skips high-score entry.
   */
  boolean cheatActive = false;
  /**
   * Digits typed in the pause menu; only the first seven are stored.
   */
  byte[] cheatDigits;
  int step = 0;
  byte[][] spriteCounts = { { 9, 8, 8, 3, 4, 4, 4 }, { 8, 26 }, { 22, 22, 22, 8, 12, 24, 2, 13 }, { 31, 33, 33, 31 } };
  
  /**
   * Tutorial captions, one title and text pair for each chapterIndex from 0 to 4.
   */
  private String[][] helpTexts = { { "\u79fb    \u52a8", 
    "\u8bf7\u6309\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u63a7\u5236\u4e0a\u5de6\u4e0b\u53f3\u65b9\u5411" }, 
    { "\u666e\u901a\u653b\u51fb", "\u6570\u5b579\u4e3a\u53d1\u5c04\u5b50\u5f39" }, 
    { "\u84c4\u529b\u653b\u51fb", "\u957f\u65f6\u95f4\u6309\u6570\u5b57\u952e7" }, 
    { "\u5927    \u62db", "\u6309\u6570\u5b57\u952e3" }, 
    { "\u6551    \u9b42", "\u6d88\u706d\u6b66\u5c06\uff0c\u6551\u51fa\u5415\u5e03\u7684\u9b42\u9b44" } };
  
  private byte textOffset = 95;
  private boolean textVisible = false;
  private boolean[] flags = { false, false, false, false, false };
  /**
   * 18 rows of x offset, y offset, width and height, indexed by heroBase + frameBase + part: two
   * characters of 9 rows, three poses of 3 rows, three body parts. The largest index is 9 + 6 + 2
   * = 17.
   */
  private byte[][] hitBoxes = { { 5, 4, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 3, 4, 8, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, 
    { 9, 4, 8, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 5, 3, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 4, 3, 9, 10 }, 
    { 9, 9, 0, 0 }, { 9, 9, 0, 0 }, { 7, 3, 9, 10 }, { 9, 9, 0, 0 }, { 9, 9, 0, 0 } };
  /**
   * These are eight grey levels, from black to white. paintCharge indexes them by chargeTicks / 2,
   * forward or reversed by colorMode. There are eight, so that 27 - bombState[2] and
   * bombState[2] - 20 stay in 0..7 while the phase countdown runs from 27 to 20.
   */
  private int[] palette = { 0, 15461355, 13421772, 11316396, 9013641, 6513507, 3552822, 16777215 };
  private Image[] effectImages = null;
  /**
   * Entries 0 to 11 of must.png: five poses per character starting at (colorMode - 1) * 5, then
   * the two portraits at 10 and 11.
   */
  private Image[] heroImages = null;
  private Image[] bulletImages = null;
  /**
   * Boss art in ten slots. drawIntro loads the current boss's two files into the slots matching
   * their numbers, and for stage 6 puts the image of type-60 bullets in slot 9.
   */
  private Image[] bossImages = null;
  /**
   * Companion image moved across the screen during the tutorial dialogue.
   */
  private Image currentPortrait = null;
  private byte moveSpeed = 2;
  private byte lifeCount = 3;
  /**
   * Milliseconds spent paused in the current level, subtracted from the play time in clearStage.
   */
  private long pausedTime = 0L;
  private byte specialCount = 3;
  private boolean firePressed = false;
  private boolean chargePressed = false;
  /**
   * True while a charged attack is firing; paintCharge ends it, and for character 2 so does its
   * sprite leaving the screen.
   */
  private boolean attacking = false;
  private int chargeTime = 0;
  /**
   * Shared counter with a different meaning per state: logo ticks, cover opening width, story
   * scroll offset, menu arrow bounce, ending dialogue time and, during play, the player's pose
   * index.
   */
  private int frame = 0;
  private int score = 0;
  private int bonus = 0;
  /**
   * Occupied enemy rows counted during the last drawEnemies pass; zero after the scroll passes
   * stageLength raises the stage alert.
   */
  private int liveEnemies = 0;
  /**
   * Regular boss shots since the last special attack.
   */
  private byte bossShots = 0;
  private byte comboTimer = 0;
  /**
   * Set when the boss dies. Scrolling and player firing stop, and drawEnemies handles only the
   * death burst until the stage ends.
   */
  private boolean bossDead = false;
  private boolean firstRun = true;
  private boolean gameOver = false;
  private boolean victory = false;
  /**
   * Set when the scroll passes stageLength with no enemies left, or during the tutorial dialogue.
   * Enemies and the map stop, and paint runs drawIntro each frame.
   */
  private boolean blocked = false;
  /**
   * Highlighted pause menu entry, 1 to 4.
   */
  private byte cursor = 1;
  private boolean saved = false;
  /**
   * Set when the stage alert is raised and kept while the boss fights; spawnWaves adds nothing
   * while it is set.
   */
  private boolean alert = false;

  // marker of the routine last entered
  private int errorCode;
  
  /**
   * Text drawn in red at the end of every paint; empty until an error is caught.
   */
  private String errorMessage = "";
  
  private Image[] menuImages = null;
  
  private int consumeTime;
  
  /**
   * Tutorial step 0 to 4: moving, firing, charging, bombing, then play with waves.
   */
  private byte chapterIndex = 0;
  
  /**
   * Timer for the tutorial captions; a pending chapter change happens when it reaches 99.
   */
  private byte animTimer = 95;
  
  /**
   * Set when the player completes a tutorial step; paint then moves to the next chapter.
   */
  private boolean advanceRequested = false;
  
  // image resources
  private Image[] spriteImages = null;
  
  /**
   * Extra lives; killHero goes to game over when this is already 0.
   */
  private byte lives = 2;
  
  /**
   * Bombs left, 0 to 9, drawn in the status bar as a digit image.
   */
  private byte bombs = 3;
  
  /**
   * True while a bomb sequence runs: enemies and bullets stop moving, hero bullets are hidden, and
   * paintBomb draws the effect.
   */
  private boolean frozen = false;
  
  /**
   * Score for the whole run. Every point award is a multiple of 10, which leaves the units digit
   * free to count continues.
   */
  private int totalScore = 0;
  
  /**
   * Enemies spawned since the level started.
   */
  private int activeCount = 0;
  
  /**
   * Enemies killed this level, each worth a 20-point bonus on the stage-clear screen.
   */
  private int enemyKills = 0;
  
  /**
   * Game-over answer: true for continue, false for quit.
   */
  private boolean continueSelected = true;
  
  /**
   * Help page 0 to 5 in the menu, or the boss-info page during a boss intro.
   */
  private byte page;
  
  /**
   * Blink countdown after a respawn or hit; while it is above 0 the player cannot be hit, and -1
   * means idle.
   */
  private byte flashTimer = -1;
  
  /**
   * Number of digits stored in cheatDigits.
   */
  int cheatLen = 0;
  
  /**
   * Codes compared with cheatDigits in the pause menu; only row 0 is checked.
   */
  byte[][] cheatCodes = { { 9, 8, 8, 3, 4, 4, 4 }, { 8, 26 }, { 22, 22, 22, 8, 12, 24, 2, 13 }, { 31, 33, 33, 31 } };
  
  /**
   * Directions pressed in tutorial chapter 0, in the order left, right, up, down, with [4] holding
   * whether all four were seen.
   */
  private boolean[] movedDirections = { false, false, false, false, false };
  
  /**
   * Sixteen enemy images from mon.png, loaded once before the first level.
   */
  private Image[] monsterImages = null;
  
  /**
   * True from killHero until run respawns the player.
   */
  private boolean deathFlag = false;
  
  /**
   * Frame counter for blinking and periodic actions; in states without their own branch run counts
   * it up and wraps it past 1000.
   */
  private int tickCount = 0;
  
  /**
   * Enables the flashTimer countdown in run.
   */
  private boolean hasHit = false;
  
  /**
   * Normal bullets move shotSpeed + 1 pixels up per frame, and fireDelay starts from this value
   * after a respawn.
   */
  private byte shotSpeed = 3;
  
  private boolean loaded = false;
  
  private boolean stateFlag = false;
  
  private boolean toggled = false;
  
  private byte subPhase = 0;
  
  /**
   * Row of the last bullet spawnBullet created, used by the attack that spawned it.
   */
  private short bulletSlot;
  
  /**
   * True during a boss special attack; the attack code then moves and draws the boss in place of
   * the normal pass.
   */
  private boolean bossAttacking=false;
  
  /**
   * Frames of the boss death burst: 6 at death, counting down each frame; the stage ends once it
   * passes -40.
   */
  private byte burstCount=0;
  
  /**
   * Normal volleys fired; its parity alternates the bullet layout for character 2.
   */
  private int volleyCount;
  
  private boolean active = false;
  
  /**
   * Boss volley layout in fireBullets; only resetGame assigns it, to 0.
   */
  private byte phase = 0;
  
  private boolean finished = false;
  
  public GameCanvas(GameMIDlet midlet)
  {
    this.midlet = midlet;
    // 18560 is 88 * 88 + 104 * 104, so this is the centre-to-corner distance of the 176 by 208
    // screen. sqrt starts at 9280 and steps through 4641, 2322, 1164, 589, 310, 184 and 142 to
    // 136, where 136 * 136 - 18560 is negative and the loop stops.
    this.halfDiagonal = sqrt(18560);
  }
  
  /**
   * Called from run in state 10, before any play method runs, since they all index these tables.
   * loadHighScores comes early so settings hold the stored values before any sound plays.
   */
  private final void initResources()
  {
    this.font = Font.getFont(0, 0, 8);
    this.heroes = new int[2][5];
    loadHighScores();
    this.cheatDigits = new byte[12];
    this.enemyBullets = new int[30][7];
    this.items = new int[5][11];
    this.heroBullets = new int[100][10];
    this.bombState = new short[3];
    this.diagonalX = new short[3];
    this.straightX = new short[3];
    this.enemies = new int[25][23];
    this.effects = new int[20][6];
    // resetTables needs all five tables allocated above, as it writes their marker columns.
    resetTables();
    initKeySound();
    // The second argument is the resource's byte size; loadSound reads that many bytes into one
    // buffer.
    this.hitSound = loadSound("/blast.wav", 4908);
    this.pickupSound = loadSound("/ward.wav", 1863);
  }
  
  /**
   * Marks every slot free through its marker column. Other columns keep stale values, so spawn
   * code must set every column it later reads.
   */
  private void resetTables()
  {
    for (byte index = 0; index < 20; index++) {
      this.effects[index][2] = -1;
    }
    for (byte index = 0; index < 25; index++) {
      this.enemies[index][4] = -1;
    }
    for (byte index = 0; index < 5; index++) {
      this.items[index][3] = -1;
    }
    for (short i = 0; i < 100; i++) {
      this.heroBullets[i][2] = -1;
    }
    for (short i = 0; i < 30; i++) {
      this.enemyBullets[i][2] = -1;
    }
  }
  
  /**
   * Prepares the current stage: clears actors, rolls formation positions, loads the stage's
   * tuning, map and spawn list, and restarts the clock. Callers set stage first.
   */
  private void resetLevel()
  {
    this.levelTimer = 100;
    resetTables();
    
    this.firstY = ((short)nextRandom());
    this.secondY = ((short)nextRandom());
    this.targetX = ((short)nextRandom());
    for (byte index = 0; index < 3; index++) {
      this.diagonalX[index] = ((short)nextRandom());
      this.straightX[index] = ((short)nextRandom());
    }
    // There is one row per stage, so stage must be 0 to 6. The columns feed enemyFireRate, the value
    // passed to initMap, limit and stageLength.
    short[][] configs = new short[][] { { 100, 12, 0, 106 }, { 100, 10, 0, 106 }, 
      { 90, 10, 500, 171 }, { 80, 12, 0, 97 }, { 100, 12, 500, 103 }, 
      { 90, 13, 500, 106 }, { 80, 13, 500, 130 } };
    
    this.liveEnemies = 0;
    this.page = 0;
    this.bossDead = false;
    this.enemyFireRate = ((byte)configs[this.stage][0]);
    this.tileCount = configs[this.stage][1];
    this.limit = configs[this.stage][2];
    // Example: stage 1 gives 106 * 16 = 1696 pixels of scroll before drawEnemies may raise the
    // end-of-stage alert.
    this.stageLength = ((short)(configs[this.stage][3] * 16));
    this.shotsBeforeSpecial = 5;
    this.introLength = 50;
    this.bossShots = 0;
    this.introTimer = this.introLength;
    this.charging = false;
    this.attacking = false;
    this.chargeTicks = 0;
    this.backgroundImages = null;
    this.alert = false;
    this.blocked = false;
    this.introTimer = this.introLength;
    // initMap receives the stage value before tileCount is cleared on the next line. Swapping
    // the two would pass 0.
    initMap(this.tileCount, this.stage);
    this.tileCount = 0;
    // loadMonsterData reads the spawn list for the same stage value.
    loadMonsterData();
    this.pausedTime = 0L;
    // Start of the level clock; pauses are tracked separately in pausedTime.
    this.elapsedTime = System.currentTimeMillis();
  }
  
  public final void startGame()
  {
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  
  /**
   * Drops the thread reference, stops and releases two of the sounds and asks for garbage
   * collection.
   */
  public final void stopGame() {
    this.gameThread = null;
    this.hitSound.stop();
    this.keySound.stop();
    this.hitSound = null;
    this.keySound = null;
    System.gc();
  }
  
  private void drawBackground(Graphics g)
  {
    if (this.backgroundImages != null) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      // Image 0 is the base layer. Each stars row then gives an image index, x and y.
      // Anchor 20 is TOP | LEFT.
      g.drawImage(this.backgroundImages[0], 0, 5, 20);
      for (byte index = 0; index < this.stars.length; index++) {
        g.drawImage(this.backgroundImages[this.stars[index][0]], this.stars[index][1], this.stars[index][2], 20);
      }
      return;
    }
  }
  
  // Draws the strings from first to last, broken into lines of width characters,
  // skipping lines that fall outside the visible area.
  private void drawWrappedText(Graphics g, String[] lines, int width, int scroll, int x, int y, int color, byte first, byte last)
  {
    g.setColor(color);
    int offset = 0;
    int line = 0;
    for (byte index = first; index <= last; index++) {
      // Full-width chunks are drawn only while more than width characters remain, so the tail
      // is always drawn by the statement below. With width 8, a 20-character string gives 0-8,
      // 8-16 and 16-20, and an 8-character string is drawn whole as the tail.
      for (; offset + width < lines[index].length(); offset += width) {
        // Lines are 14 pixels apart at y + scroll + 14 * (line + 1) + 3. Lines with y
        // outside 4 to 190 are skipped but still counted. With y 35 and scroll 0, the
        // first line sits at y 52.
        if ((y + 14 * (line + 1) + 3 + scroll > 3) && (y + 14 * (line + 1) + 3 + scroll < 191)) {
          g.drawString(lines[index].substring(offset, width + offset), x, y + 14 * (line + 1) + 3 + scroll, 20);
        }
        line++;
      }
      if ((y + 14 * (line + 1) + 3 + scroll > 3) && (y + 14 * (line + 1) + 3 + scroll < 191)) {
        g.drawString(lines[index].substring(offset, lines[index].length()), x, y + 14 * (line + 1) + 3 + scroll, 20);
      }
      // This leaves a blank line between strings, and offset restarts for the next string.
      line += 2;
      offset = 0;
    }
  }
  
  private void drawFrame(Graphics g, int x, int y, int width, int height)
  {
    // Fills the box black, outlines it in yellow, adds 3-pixel corner squares, and then blacks out
    // a 2-pixel notch at each corner so the outline looks rounded.
    g.setColor(0);
    g.fillRect(x, y, width, height);
    g.setColor(16776960);
    // The right-hand corners are placed from width alone, so they meet the border only when
    // x is 0, as in every call here.
    g.drawRect(x, y, width - 1, height);
    g.drawRect(x, y, 2, 2);
    g.drawRect(x, y + height - 2, 2, 2);
    g.drawRect(width - 3, y + height - 2, 2, 2);
    g.drawRect(width - 3, y, 2, 2);
    g.setColor(0);
    g.fillRect(0, y, 2, 2);
    g.fillRect(0, y + height - 1, 2, 2);
    g.fillRect(width - 2, y + height - 1, 2, 2);
    g.fillRect(width - 2, y, 2, 2);
  }
  
  // Stage intro: boss information on even stages, the opening dialogue on stage 0.
  private void drawIntro(Graphics g)
  {
    this.introTimer = ((short)(this.introTimer - 1));
    // Called once per frame. introTimer counts down from the value set before the intro and goes
    // below zero on the even-stage path.
    if ((this.stage % 2 == 0) && (this.stage != 0)) {
      // abs keeps the page step working after introTimer goes negative, turning a page every 20
      // frames; the down key or -7 can turn it sooner.
      if (abs(this.introTimer) % 20 == 0) {
        this.page = ((byte)(this.page + 1));
      }
      // Page counts for the bosses of stages 2, 4 and 6, indexed by stage / 2 - 1.
      byte[] pageCounts = { 4, 3, 3 };
      if (this.page >= pageCounts[(this.stage / 2 - 1)]) {
        this.blocked = false;
        for (byte index = 0; index < 25; index++) {
          this.enemies[index][4] = -1;
        }
        this.bossImages = null;
        this.bossImages = new Image[10];
        // Each boss loads its two images into the slots matching the file numbers and spawns with
        // that image index, so configureEnemy picks row 7, 8 or 9 for pattern 0, 2 or 4. For stage
        // 2, /00.png and /01.png fill slots 0 and 1, and spawnEnemy(0, 17) sizes the boss from
        // slot 0.
        if (this.stage == 2)
        {
          this.scrollSpeed = 0;
          loadNumberedImages(this.bossImages, "0", 0, 1, 0);
          spawnEnemy(0, 17);
        } else if (this.stage == 4) {
          loadNumberedImages(this.bossImages, "0", 2, 3, 2);
          spawnEnemy(2, 17);
        } else if (this.stage == 6) {
          this.scrollSpeed = -2;
          loadNumberedImages(this.bossImages, "0", 4, 5, 4);
          this.bossImages[9] = loadImage("/zhao.png");
          spawnEnemy(4, 18);
        }
        // The timer restarts for the next blocked period, and alert keeps spawnWaves idle while
        // the boss fights.
        this.introTimer = this.introLength;
        this.alert = true;
        return;
      }
      int boxX = 20;
      int boxY = 30;
      g.setColor(0);
      g.fillRect(boxX, boxY, 176 - boxX * 2, 98);
      g.setColor(65280);
      g.drawString("\u654c\u5c07\u60c5\u62a5", 65, boxY + 5, 20);
      g.setColor(16777215);
      // Entry stage / 2 - 1 of bossinfo.str holds the text for this boss; the file is read on
      // every frame of the intro.
      String[] lines = readStringTable("bossinfo.str");
      g.setClip(boxX + 4, boxY + 5 + 12 + 4, 176 - boxX * 2, 70);
      // Each page moves the text up by 70 pixels, the height of the clip, so one page shows at a
      // time.
      drawWrappedText(g, lines, 8, 0, 40, boxY + 5 - this.page * 70, 14336122, (byte)(this.stage / 2 - 1), (byte)(this.stage / 2 - 1));
      // The full clip is restored before drawTriangle so the marker below the box is not cut off.
      g.setClip(0, 0, 176, 208);
      drawTriangle(g, 176 - boxX - 6, boxY + 101 - 6 - this.frame % 4, 4, -1);
      g.setClip(0, 0, 176, 208);
      this.scrollSpeed = 3;
    }
    else if (this.stage == 0) {
      // Stage 0 runs on introTimer thresholds. setupDialogue runs on the 10th frame, and the portrait
      // moves by its velocity while the timer is between 60 and introLength - 10.
      if (this.introTimer == this.introLength - 10) {
        setupDialogue();
      } else if ((this.introTimer > 60) && (this.introTimer < this.introLength - 10)) {
        g.drawImage(this.currentPortrait, this.heroes[1][0], this.heroes[1][1], 20);
        this.heroes[1][0] += this.heroes[1][3];
        this.heroes[1][1] += this.heroes[1][4];
        this.heroes[0][0] += this.moveX;
        this.heroes[0][1] += this.moveY;
      }
      // The cloud uses a translucent ARGB colour and is drawn while introTimer is between 421 and
      // 452; its position and size wobble with the timer.
      if ((this.introTimer > 420) && (this.introTimer < this.introLength - 20)) {
        this.directGraphics.setARGBColor(-1996554240);
        drawCloud(g, 73 + this.introTimer % 10, 80 + this.introTimer % 10, 40 + this.introTimer % 5, 30 + this.introTimer % 5);
      }
      // At introLength - 20 both figures stop. With introLength 473 that is 453, after ten frames
      // of movement that began at 462.
      if (this.introTimer == this.introLength - 20) {
        this.heroes[1][3] = 0;
        this.heroes[1][4] = 0;
        this.moveX = 0;
        this.moveY = 0;
      } else if ((this.introTimer >= 400) && (this.introTimer < 420)) {
        // From 419 down to 400 a box with both portraits is shown before the first dialogue line.
        drawFrame(g, 0, 20, 176, 40);
        g.drawImage(this.heroImages[11], 3, 22, 20);
        g.drawImage(this.heroImages[10], 157, 22, 20);
        g.setColor(14336122);
        g.drawString("\u2026\u2026", 76, 38, 20);
      } else if ((this.dialogLine <= 31) && (this.introTimer < 400)) {
        System.out.println(11);
        // Each line: speaker (1 or 2), text
        String[][] lines = { { "1", "\u6e29\u5019\uff0c\u6211\u6551\u4f60\u6765\u8fdf" }, 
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
        
        drawFrame(g, 0, 20, 176, 40);
        // Speaker 1 or 2 selects portrait 10 or 11 in heroImages.
        g.drawImage(this.heroImages[(Integer.parseInt(lines[this.dialogLine][0]) - 1 + 10)], 3, 26, 20);
        g.setColor(14336122);
        g.drawString(lines[this.dialogLine][1], 23, 27, 20);
        // When the next line has the same speaker, it is shown as the second text row, and the
        // step below then moves past both.
        if ((this.dialogLine + 1 <= 31) && 
          (Integer.parseInt(lines[this.dialogLine][0]) == Integer.parseInt(lines[(this.dialogLine + 1)][0]))) {
          g.drawString(lines[(this.dialogLine + 1)][1], 23, 39, 20);
        }
        // Lines advance every 10 frames counted from 400, by one line or by two when a pair was
        // shown together.
        if ((400 - this.introTimer) % 10 == 0) {
          if (Integer.parseInt(lines[this.dialogLine][0]) == Integer.parseInt(lines[(this.dialogLine + 1)][0])) {
            this.dialogLine = ((byte)(this.dialogLine + 2));
          } else {
            this.dialogLine = ((byte)(this.dialogLine + 1));
          }
        }
        // After the last line the portrait switches to image 9 and both heroes rows move up 4
        // pixels per frame.
        if (this.dialogLine > 31) {
          this.heroes[1][3] = 0;
          this.heroes[1][4] = -4;
          this.moveX = 0;
          this.moveY = -4;
          this.currentPortrait = this.heroImages[9];
        }
      } else if (this.introTimer <= 200) {
        this.blocked = false;
        this.coverImage = loadImage("/fengmian.png");
        initStars();
        this.lastMove = -1;
        this.inputEnabled = true;
        resetGame();
        resetTables();
        this.moveY = 0;
        this.state = 20;
      }
    }
    else if (this.introTimer < 20) {
      this.introTimer = this.introLength;
      this.blocked = false;
      clearStage();
    }
  }
  
  /**
   * Draws a cloud from three filled half-ellipses: two upper halves side by side and a larger
   * lower half under them. A start angle of 360 equals 0, so an extent of 180 fills the top half
   * and -180 the bottom half.
   */
  private void drawCloud(Graphics g, int x, int y, int width, int height) {
    g.fillArc(x, y, width / 4, height / 3, 360, 180);
    g.fillArc(x + width / 4, y, width / 4, height / 3, 360, 180);
    g.fillArc(x, y - height / 6, width / 2, height / 3 * 2, 360, -180);
  }
  
    /**
     * Draws the screen for state and, in play, also advances enemies, bullets, items and the
     * player while drawing them. Any exception moves the game to the error screen.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        // DirectGraphics wraps this particular Graphics, so it is fetched again on every call.
        directGraphics = DirectUtils.getDirectGraphics(g);
        try {
            switch (state) {
                case 0:

                    if (frame == 0) {
                        g.setColor(0xffffff);// white
                        g.fillRect(0, 0, 176, 208);
                        logoImage = loadImage("/logo.png");
                        g.drawImage(logoImage, 33, 57, 20);
                        // frame is 1 when state 10 begins; run then loads the cover and resources
                        // at frame 2 and leaves for the cover opening at frame 12.
                        state = 10;
                    }
                    frame++;
                    break;

                case 10:
                    g.drawImage(logoImage, 33, 57, 20);
                    break;

                case 20:

                    drawCharacterSelect(g);

                    break;

                case 30:

                    g.setColor(0);// black
                    g.fillRect(0, 0, 176, 208);

                    if (tileMap != null)
                        tileMap.render(g);

                    // the prologue level shows its help lines over the play field
                    if (stage == 0) {
                        // animTimer keeps running in chapters 0 to 3, wrapping above 100, but in
                        // chapter 4 it stops at 19, which limits the last caption to 19 frames.
                        if ((chapterIndex < 4)
                                || (chapterIndex == 4 && animTimer < 19)) {
                            animTimer++;
                        }
                        if (chapterIndex > 3) {
                            if ((chapterIndex == 4) && (animTimer < 19))
                                drawWrappedText(g, helpTexts[chapterIndex], 8, 0, 10, 10, 8022,
                                        (byte) 0, (byte) 1);
                        } else {
                            // Captions for chapters 0 to 3 appear only once the map has scrolled
                            // more than 15 pixels; the prompt at the bottom right matches the -7
                            // key, which leaves the tutorial in these chapters.
                            if (tileMap.scrollDistance > 15) {
                                drawWrappedText(g, helpTexts[chapterIndex], 8, 0, 10, 10, 8022,
                                        (byte) 0, (byte) 1);
                                g.drawString("跳过", 50 + 100, 168 + 26, 20);
                            }
                            if (animTimer > 100)
                                animTimer = 0;

                        }

                        // handleKey and paintCharge set animTimer to 90 along with the request, so
                        // the chapter changes nine frames later. Entering chapter 4 resets the
                        // scroll distance, so the spawn list that run starts using in that chapter
                        // counts from the start of the map.
                        if (advanceRequested == true && animTimer == 99) {
                            chapterIndex++;
                            advanceRequested = false;
                            if (chapterIndex == 4) {
                                tileMap.scrollDistance = 0;
                                animTimer = 0;
                            }

                        }

                    }

                    g.setColor(0);
                    // The bomb effect is painted first so enemies, items, bullets and the player
                    // stay visible over it.
                    if (frozen) paintBomb(g);
                    drawEnemies(g);
                    drawItems(g);
                    drawEffects(g);

                    if (charging || attacking) paintCharge(g);

                    // drawBullets also moves every bullet and frees those leaving the screen.
                    drawBullets(g, 0);
                    // Seven-digit score at the top left, drawn with the digit images at
                    // spriteImages 23 to 32.
                    drawScore(g, totalScore, 2, 2);

                    // Icons are picked by offset from index 23: lives 2 uses image 25 and
                    // bombs 3 uses image 26. Both counts must keep the index inside the 41-entry
                    // array.
                    g.drawImage(spriteImages[23 + lives], 13, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(spriteImages[5], 25, 14, 20);
                    g.drawImage(spriteImages[23 + bombs], 35, 20, Graphics.BOTTOM | Graphics.LEFT);

                    // Energy bar (blue) from heroes[0][4] and hit-point bar (red) from
                    // heroes[0][3]: a value of 100 fills 50 pixels inside the 51-pixel frame.
                    g.setColor(0xffff00);
                    g.drawRect(120 + 1, 2 + 4, 51, 5);
                    g.setColor(0xff);
                    g.fillRect(120 + 2, 2 + 5, heroes[0][4] / 2, 4);

                    g.setColor(0xffff00);
                    g.drawRect(117 + 2, 2 + 0, 51, 5);
                    g.setColor(0xff0000);
                    g.fillRect(117 + 3, 2 + 1, heroes[0][3] / 2, 4);

                    // Small icon next to the counters, drawn in the red left set for the bar
                    // above.
                    drawCloud(g, 2, 13, 14, 14);

                    // While blocked, drawIntro shows the boss info, the tutorial dialogue or the
                    // end-of-stage countdown above the field.
                    if (blocked) drawIntro(g);

                    // The player is drawn last so it stays on top; drawPlayer also applies its
                    // movement.
                    drawPlayer(g);

                    break;

                case 40:

                    drawBackground(g);

                    g.setColor(0xdac07a);

                    g.drawString("游戏结束", 88, 48, 17);

                    // A value of totalScore % 10 below 3 shows the continue prompt; other
                    // values show only the menu softkey. Both branches end with break, so nothing
                    // falls into case 50.
                    if (totalScore % 10 < 3) {
                        g.drawString("继续吗？", 88, 96, 17);

                        // continueSelected decides which answer is underlined and blinking: 是 when true, 不
                        // when false.
                        if (continueSelected) {
                            g.drawString("不", 132 + 2, 144, 20);

                            g.drawLine(26 + 2, 146 + 12, 26 + 14 + 2, 146 + 12);
                            g.setColor(0xa5e4);
                            // The highlighted answer is visible on 3 of every 6 tickCount ticks.
                            if (tickCount % 6 <= 2)
                                g.drawString("是", 30, 144, 20);
                        } else {
                            g.drawString("是", 30, 144, 20);

                            g.drawLine(132 + 0, 146 + 12, 146 + 0
                                    - font.getHeight() + 12 - 0, 146 + 12);
                            g.setColor(0xa5e4);
                            if (tickCount % 6 <= 2)
                                g.drawString("不", 132 + 2, 144, 20);
                        }
                        g.setColor(0xffffff);
                        g.drawString("确定", 2, 192 + 2, 20);
                        break;
                    } else {

                        g.setColor(0xffffff);
                        g.drawString("菜单", 2, 192 + 2, 20);
                        break;

                    }

                case 50:

                    // actionFlag makes this block run once: it clears the flag and zeroes
                    // tickCount, which then counts up to the page change below.
                    if (actionFlag) {
                        drawBackground(g);
                        actionFlag = false;
                        g.setColor(0xdac07a);
                        g.drawString("胜利过关", 88, 16 + 13, 17);

                        g.drawString("本关得分 " + levelScore, 32 + 8, 55 + 8, 20);
                        g.drawString("总计得分 " + totalScore, 32 + 8, 78 + 8, 20);
                        g.drawString("杀敌数量 " + enemyKills, 32 + 8, 101 + 8, 20);

                        g.drawString("过关时间 " + elapsedTime / 60000L + "分"
                                + (elapsedTime % 60000L) / 1000L + "秒", 32 + 8,
                                124 + 8, 20);
                        g.drawString("奖励分数 " + enemyKills * 20, 32 + 8, 147 + 8,
                                20);

                        // The bonus of 20 points per kill enters totalScore only on this one pass,
                        // since actionFlag was cleared above.
                        totalScore += enemyKills * 20;
                        tickCount = 0;
                        activeCount = 0;
                    }

                    // run's default branch counts tickCount up in this state, so about 31 frames
                    // after the summary the next chapter title starts with a wipe. After stage 6
                    // the closing text is drawn each frame until -6 calls endGame.
                    if (tickCount > 30) {

                        if (stage < 6) {
                            stage++;
                            animating = true;
                            animFrame = 0;
                            tickCount = -1;
                            state = 110;
                            break;
                        } else {

                            drawBackground(g);
                            g.setColor(0xdac07a);
                            g.drawString("恭喜您通关", 88, 16 + 9, 17);

                            g.drawString("感谢您使用示例无", 32 + 8, 39 + 9, 20);
                            g.drawString("线游戏软件。", 32 + 8, 62 + 9, 20);

                            g.drawString("您的支持是我们进", 32 + 8, 85 + 9, 20);
                            g.drawString("步的动力，请关注", 32 + 8, 108 + 9, 20);
                            g.drawString("本公司其它游戏。", 32 + 8, 131 + 9, 20);
                            g.drawString("http://www.game.example", 32 + 8, 154 + 9, 20);

                            g.setColor(0xffffff);
                            g.drawString("确定", 2, 192 + 2, 20);
                        }

                    }
                    break;

                case 60:

                    drawBackground(g);

                    switch (menuState) {
                        case 0:
                            // coverImage may have been freed before a level, so it is reloaded
                            // here on demand.
                            if (coverImage == null)
                                coverImage = loadImage("/fengmian.png");

                            g.drawImage(coverImage, 0, 0, 20);

                            // Translucent blue for the arrow marks drawn below.
                            directGraphics.setARGBColor(0x880000ff);

                            // The grid offset cycles through 0 to 3, advancing when tickCount is
                            // a multiple of 4.
                            if (tickCount % 4 == 0) {
                                frame++;
                                if (frame > 3)
                                    frame = 0;
                            }
                            // drawTriangle with step -1 draws a mark pointing down and with +1 one
                            // pointing up; frame pushes them 0 to 3 pixels apart, giving a bounce.
                            drawTriangle(g, 19, 203 + 0 + frame, 6, -1);
                            drawTriangle(g, 19, 203 - 26 - frame, 6, +1);

                            // Only the selected menu label is shown, centred on x 20 by anchor 17
                            // (TOP | HCENTER).
                            g.drawString(menuItems[menuIndex], 20, 185, 17);
                            break;

                        case 2:

                            g.setColor(0xffffff);
                            g.drawString("返回", 150, 192 + 2, 20);

                            g.setColor(0xdac07a);
                            g.drawString(
                                    "设  置",
                                    88,
                                    32 + 3,
                                    17);

                            // The translation stays in effect until paint returns, so the error
                            // text drawn at the end of paint is shifted too.
                            g.translate(24, 20);

                            // On and off labels sit at x 45 and 75, the sound row at y 55 and the
                            // auto-fire row at y 95, all before the translation.
                            int optionOnX = 18 + 9 * 3;
                            int optionOffX = 30 * 2 + 15;
                            int soundY = 55;
                            int autoFireY = 95;

                            // the row not being edited is drawn plain, the edited row blinks
                            if (!editingAutoFire) {
                                g.drawString("自动发射", 18, autoFireY - 15, 20);

                                g.drawString("开", optionOnX, autoFireY, 20);
                                g.drawString("关", optionOffX, autoFireY, 20);
                                if (settings[0] == 1) {
                                    g.drawString("关", optionOffX, soundY, 20);

                                    g.drawLine(optionOnX - 2, soundY + 12,
                                            optionOnX + 12, soundY + 12);
                                    g.setColor(0xa5e4);
                                    if (tickCount % 6 <= 2)
                                        g.drawString("开", optionOnX, soundY, 20);
                                } else {

                                    g.drawString("开", optionOnX, soundY, 20);
                                    g.drawLine(optionOffX - 2, soundY + 12,
                                            optionOffX + 12, soundY + 12);
                                    g.setColor(0xa5e4);
                                    if (tickCount % 6 <= 2)
                                        g.drawString("关", optionOffX, soundY, 20);
                                }
                                g.drawString("声音控制", 18, soundY - 15, 20);
                            } else {
                                g.drawString("声音控制", 18, soundY - 15, 20);
                                g.drawString("开", optionOnX, soundY, 20);
                                g.drawString("关", optionOffX, soundY, 20);
                                if (settings[1] == 1) {
                                    g.drawString("关", optionOffX, autoFireY, 20);

                                    g.drawLine(optionOnX - 2, autoFireY + 12,
                                            optionOnX + 12, autoFireY + 12);
                                    g.setColor(0xa5e4);
                                    if (tickCount % 6 <= 2)
                                        g.drawString("开", optionOnX, autoFireY, 20);
                                } else {

                                    g.drawLine(optionOffX - 2, autoFireY + 12,
                                            optionOffX + 12, autoFireY + 12);
                                    g.drawString("开", optionOnX, autoFireY, 20);
                                    g.setColor(0xa5e4);
                                    if (tickCount % 6 <= 2)
                                        g.drawString("关", optionOffX, autoFireY, 20);
                                }
                                g.drawString("自动发射", 18, autoFireY - 15, 20);
                            }

                            break;

                        case 3:
                            // temp is reused as the left margin of the help lines, and each
                            // line sits 16 pixels below the previous one.
                            temp = 40;
                            int lineOffset = 4;

                            g.setColor(0xffffff);
                            g.drawString("返回", 150, 194, 20);

                            g.setColor(0xdac07a);

                            // The page counter is drawn at y 167, before the translate; page
                            // runs from 0 to 5.
                            g.drawString((page + 1) + "/6", 88,
                                    32 + (12 + lineOffset) * 8 + 7,
                                    17);

                            g.translate(0, 20);

                            switch (page) {
                                case 0:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("却说吕布被曹操计", temp,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("杀白门楼，魂魄受", temp,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("困阴水河，貂蝉亡", temp,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("魂奈河桥头百年苦", temp,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("等，得知须赴阴曹", temp,
                                            (12 + lineOffset) * 6, 20);
                                    g.drawString("昆仑投身地火，两", temp,
                                            (12 + lineOffset) * 7, 20);

                                    break;

                                case 1:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("人才能再次超生，", temp,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("昆仑十八重深狱，", temp,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("除却各种地狱鬼魂", temp,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("，还要面对昔日战", temp,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("场的三大对手变成", temp,
                                            (12 + lineOffset) * 6, 20);
                                    g.drawString("的恶神，示例独创", temp,
                                            (12 + lineOffset) * 7, 20);

                                    break;
                                case 2:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("性地将格斗游戏中", temp,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("的必杀技引入，唯", temp,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("美的国画风格，打", temp,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("造飞行射击游戏全", temp,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("新概念。     ", temp,
                                            (12 + lineOffset) * 6, 20);

                                    break;
                                case 3:

                                    g.drawString("操作说明", 64, 10, 20);

                                    g.drawString("向上键/2:向上", temp, (12 + lineOffset) * 2, 20);
                                    g.drawString("向下键/8:向下", temp, (12 + lineOffset) * 3, 20);
                                    g.drawString("向左键/4:向左", temp, (12 + lineOffset) * 4, 20);
                                    g.drawString("向右键/6:向右", temp, (12 + lineOffset) * 5, 20);

                                    break;
                                case 4:

                                    g.drawString("操作说明", 64, 10, 20);

                                    g.drawString("3键:大招    ", temp, (12 + lineOffset) * 2, 20);
                                    g.drawString("7键:蓄力招  ", temp, (12 + lineOffset) * 3, 20);
                                    g.drawString("9键:发射子弹", temp, (12 + lineOffset) * 4, 20);
                                    g.drawString("#键:自动发射", temp, (12 + lineOffset) * 5, 20);
                                    g.drawString("*键:音效   ", temp, (12 + lineOffset) * 6, 20);

                                    break;
                                case 5:

                                    g.drawString("客户服务", 64, 10, 20);

                                    g.drawString("如您对游戏有什么好建", 28, (12 + lineOffset) * 2, 20);
                                    g.drawString("议，请以下方式联系。", 28, (12 + lineOffset) * 3, 20);
                                    g.drawString("客服电话:", 28, (12 + lineOffset) * 4, 20);
                                    g.drawString("010-55501234", 30, (12 + lineOffset) * 5, 20);
                                    g.drawString("客服EMAIL:", 28, (12 + lineOffset) * 6, 20);
                                    g.drawString("kf@staff.example", 30, (12 + lineOffset) * 7, 20);

                                    break;
                                default:
                                    break;
                            }

                            break;

                        case 1:
                            g.setColor(0xffffff);
                            g.drawString("返回", 150, 194, 20);

                            g.setColor(0xdac07a);
                            g.drawString(
                                    "最高分",
                                    88,
                                    35,
                                    17);
                            g.translate(24, 20);

                            // Rows sit 22 pixels apart from y 42, before the 20-pixel translation.
                            for (byte i = 0; i < 5; i++) {
                                g.drawString(highScoreNames[i],
                                        15,
                                        20 + (i + 1) * 22,
                                        20);
                                g.drawString(String.valueOf(highScores[i]),
                                        70,
                                        20 + (i + 1) * 22,
                                        20);
                            }

                            break;

                        case 5:

                            g.setColor(0x000000);
                            g.fillRect(0, 0, 176, 208);
                            g.setColor(0xffffff);
                            g.drawString("返回", 150, 194, 20);

                            g.translate(24, 20);

                            g.drawString("发行商网站：", 0 + 6, 62 + 12, 20);

                            g.drawString("客服电话", 0 + 6, 110 + 12, 20);
                            g.setColor(0xffff00);

                            g.drawString("关  于", 4, 10, 20);
                            g.drawString("演示无线代理发行", 0 + 4, 32 + 10, 20);
                            g.drawString("http://mbox.example", 0 + 4, 80 + 10, 20);
                            g.drawString("010-55501234", 0 + 4, 128 + 10, 20);
                            break;
                        default:
                            break;
                    }
                    break;

                case 70:

                    g.setColor(0);// black
                    g.fillRect(0, 0, 176, 208);
                    // the cover opens from the middle outwards
                    if (frame < 52) {
                        // frame grows by 8 per run loop, and the clips widen from the middle: at
                        // frame 40 they span x 48 to 128.
                        g.setClip((176 - 2 * frame) / 2, 0 + frame, 2 * frame,
                                104);
                    } else if (frame <= 104) {
                        g.setClip((176 - 2 * frame) / 2, 52 - frame, 2
                                * frame, 104);
                    } else {
                        g.setClip(0, 0, 176, 104);
                    }

                    g.drawImage(coverImage, 0, 0, 20);

                    // The lower half is revealed upward from the bottom edge, frame pixels tall.
                    g.setClip((176 - 2 * frame) / 2, 208 - frame, 2 * frame,
                            frame);

                    g.drawImage(coverImage, 0, 0, 20);

                    break;

                case 71:

                    drawBackground(g);

                    if (animating) {
                        animFrame = paintWipe(g, 7, animFrame, 2);
                    }
                    // tro.str is read on every frame. frame, counted down by run, scrolls the text
                    // up one pixel per frame until run starts stage 1 below -580.
                    String[] script = readStringTable("tro.str");
                    g.setClip(24, 15, 127, 166);
                    drawWrappedText(g, script, 8, frame, 40, 15, 14336122,
                            (byte) 0, (byte) (script.length - 1));
                    g.setClip(0, 0, 176, 208);
                    g.drawString("按左键开始", 88, 194, 17);

                    break;

                case 80:

                    g.setColor(0xd6d3ce);
                    g.fillRect(30, 34, 155 - 39, 180 - 35);

                    g.setColor(0xc0dcc0);

                    // Highlight row for cursor: y = 24 * (cursor + 2) - 1 + 2 * cursor, so cursor
                    // 1 gives 73 and each later entry 26 more, lining up with the labels below.
                    g.fillRect(30, 24 * (cursor + 2) - 1 + 2 * cursor, 155 - 39, 20 - 3);

                    // Light top-left and dark bottom-right edges give the panel and the highlight
                    // a raised look.
                    g.setColor(0xffffff);// white
                    g.drawLine(30, 34, 30, 180 - 1);
                    g.drawLine(30, 34, 155 - 9, 34);
                    g.drawLine(30, 24 * (cursor + 2) - 1 + 2 * cursor, 155 - 9,
                            24 * (cursor + 2) - 1 + 2 * cursor);
                    g.drawLine(30, 24 * (cursor + 2) - 1 + 2 * cursor, 30,
                            24 * (cursor + 2) - 1 + (20 - 5) - 3 + 2 + 2 * cursor + 1);

                    g.setColor(0x424142);

                    g.drawLine(155 - 9, 34, 155 - 9, 179);
                    g.drawLine(30, 180 - 1, 155 - 9, 180 - 1);
                    g.drawLine(155 - 10, 24 * (cursor + 2) - 1 + 2 * cursor,
                            155 - 10, 24 * (cursor + 2) - 1 + (20 - 5) - 3 + 2
                                    + 2 * cursor + 1);
                    g.drawLine(30, 24 * (cursor + 2) - 1 + (20 - 5) - 3 + 2
                                    + 2 * cursor + 1, 155 - 9,
                            24 * (cursor + 2) - 1 + (20 - 5) - 3 + 2 + 2 * cursor
                                    + 1);

                    g.setColor(0x848284);
                    g.drawLine(155 - 11, 24 * (cursor + 2) + 1 + 2 * cursor,
                            155 - 11, 24 * (cursor + 2) - 2 + (20 - 5) - 3 + 2
                                    + 2 * cursor + 1);
                    g.drawLine(30 + 1, 24 * (cursor + 2) - 2 + (20 - 5) - 3 + 2
                                    + 2 * cursor + 1, 155 - 10,
                            24 * (cursor + 2) - 2 + (20 - 5) - 3 + 2 + 2 * cursor
                                    + 1);
                    g.setColor(0xffffff);

                    String[] pauseItems = {"继续", "主菜单", "帮助", "退出"};

                    // Labels are drawn in white one pixel lower and then in grey on top, for an
                    // embossed look; the selected one is redrawn in black.
                    for (byte i = 0; i < 4; i++)
                        g.drawString(pauseItems[i], 88, 24 * (3 + i) + 1 + 2
                                * (i + 1), 17);
                    g.drawString("游戏暂停", 88, 45 + 1, 17);

                    g.setColor(0x94928c);
                    for (byte i = 0; i < 4; i++)
                        g.drawString(pauseItems[i], 88, 24 * (3 + i) + 2
                                * (i + 1), 17);

                    g.setColor(0);

                    g.drawString("游戏暂停", 88, 45, 17);

                    g.drawString(pauseItems[cursor - 1], 88, 24 * (3 + cursor - 1)
                            + 2 * cursor, 17);

                    // A marker is shown while the cheat is active.
                    if (cheatActive) {

                        g.drawString("作弊者", 70, 193, 20);
                    }

                    break;

                case 100:

                    drawBackground(g);
                    // temp is reused here as an x offset, so the letters sit at x 97, 107 and
                    // 117.
                    temp = 48;
                    g.setColor(0xdac07a);
                    g.drawString("恭喜", 88, (208 - font.getHeight() >> 3) + 10, 17);
                    g.drawString("您打破高分记录", 44, 72, 20);
                    g.drawString("方向键更换字母", 44, 144, 20);
                    g.drawString("输入姓名 ", 44, 120, 20);
                    // Letters sit 10 pixels apart from x 97.
                    for (byte i = 0; i < 3; i++) {
                        g.drawChar(nameChars[i], 49 + 10 * i + temp, 120, 20);
                    }
                    g.drawString("本次得分 " + tally, 44, 96, 20);
                    g.drawString("按左键保存得分", 44, 168, 20);
                    g.setColor(0xffffff);
                    // blinking underline below the letter being edited
                    if (tickCount % 6 <= 2) {
                        g.drawLine(49 + temp + 10 * initialIndex - 2, 132,
                                49 + temp + 10 * initialIndex + 10, 132);
                    }
                    g.setColor(0xffffff);
                    g.drawString("保存", 2, 194, 20);

                    break;

                case 110: {

                    drawBackground(g);
                    g.setColor(0xdac07a);
                    String[] chapterTitles = {"序  章", "救   魂", "第一章 ",
                            "孽镜地狱上篇", "第二章 ",
                            "孽镜地狱下篇", "第三章 ",
                            "铁树地狱上篇", "第四章 ",
                            "铁树地狱下篇", "第五章 ",
                            "冰山地狱上篇", "第六章 ",
                            "冰山地狱下篇"};
                    // Two title lines per stage; the table has 14 entries, covering stages 0 to 6.
                    g.drawString(chapterTitles[stage * 2], 88, 20, 17);
                    g.drawString(chapterTitles[stage * 2 + 1], 88, 50, 17);
                    idleTimer = 0;
                    if (animating) {
                        animFrame = paintWipe(g, 0, animFrame, 2);
                        // once the wipe has finished, free the menu art and load the level
                        if (!animating) {
                            coverImage = null;
                            menuImages = null;
                            System.gc();
                            if (spriteImages == null) {
                                // The strip holds 53 images whose byte sizes sum to 12775, the
                                // buffer size passed. spriteImages takes entries 12 to 52,
                                // starting at byte 4081 after the twelve hero images, so
                                // spriteImages[i] is strip entry i + 12.
                                spriteImages = new Image[41];
                                int[] sizes = {304, 308, 308, 309, 301, 362, 359, 360, 360, 412, 336, 362, 192,
                                        182, 220, 201, 228, 185, 215, 187, 216, 216, 260, 151, 186, 262, 259, 183,
                                        183, 197, 186, 186, 187, 196, 184, 192, 186, 189, 188, 188, 187, 191, 185,
                                        191, 191, 262, 264, 264, 250, 219, 228, 480, 177};
                                loadImageStrip(spriteImages, 0, "must.png", 12775, sizes, 12, 52);
                            }
                            if (monsterImages == null) {
                                // The 16 sizes of mon.png sum to 5674, the buffer size passed.
                                monsterImages = new Image[16];
                                int[] sizes = {247, 241, 292, 298, 292, 302, 200, 265, 353, 358, 323, 319, 389,
                                        384, 728, 683};
                                loadImageStrip(monsterImages, 0, "mon.png", 5674, sizes, 0, sizes.length - 1);
                            }
                            // Stages 0 and 1 begin a run, so loadLevelImages(1) resets lives,
                            // bombs and score; later stages only refill hit points and energy,
                            // unless the cheat is on.
                            if (stage <= 1) {
                                loadLevelImages(1);
                            } else if (!cheatActive) {
                                heroes[0][3] = 100;
                                heroes[0][4] = 100;
                            }
                            // resetLevel loads the map and spawn list for stage, then startLevel
                            // applies the character's stats and places the player.
                            resetLevel();
                            startLevel();
                            state = 30;
                        }
                    }
                    break;
                }

                case 125:

                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);

                    final String[][] dialogue = {
                            {"1",
                                    "温候，快！子时已过，地火渐弱，再不赶往投入，你我再难超生！",
                                    "0"},
                            {"2",
                                    "我...我...我全身无力,魂魄将散,恐怕..恐怕是不行了,无需管我,你自去...",
                                    "50"},
                            {"1",
                                    "我百年苦等，只为和你永不分离，我独自超生，怎么不让我生不如死？",
                                    "100"}, {"2", "小婵...", "150"}};

                    // frame / 50 picks the speaker entry, whose third element is the frame it
                    // starts on. The clip reveals one more 14-pixel line every 10 frames: at frame
                    // 75, entry 1 starts at 50, giving a height of 14 * (25 / 10 + 2) = 56.
                    if (frame < 159 && frame >= 0) {
                        g.drawImage(heroImages[Integer
                                .parseInt(dialogue[frame / 50][0]) - 1 + 10], 27, 26, 20);
                        g.setColor(0xdac07a);
                        g.setClip(46, 9, 98, 14
                                * (((frame - (Integer
                                .parseInt(dialogue[frame / 50][2]))) / (10)) + 2));
                        drawWrappedText(g, dialogue[frame / 50], 8, 0, 47, 7,
                                0xdac07a, (byte) 1, (byte) 1);
                    } else if (frame >= 159 && frame < 169) {
                        g.setColor(0xdac07a);
                        g.drawString("游戏通关", 88, 98, 17);
                    }

                    // From frame 169 clearStage opens the stage-clear screen, whose stage-6 branch
                    // then shows the closing text.
                    if (frame >= 169) {
                        clearStage();
                    }
                    frame++;

                    break;

                case 999:
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0xff0000);
                    g.drawString(";Err=" + errorCode, 0, 20, 20);
                    g.drawString(errorMessage, 0, 40, 20);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {

            // Paint errors are tagged pg and run errors rg, followed by the state and errorCode,
            // the marker of the last step reached.
            errorMessage = "pg" + (state) + "err" + errorCode + e.toString();
            state = 999;
            e.printStackTrace();
        }
        // errorMessage is drawn on every paint, empty in normal play.
        g.setColor(0xff0000);// red
        g.drawString(errorMessage, 0, 100, 20);
    }
  
	public final void run() {
		long millis = 0L;
		try {
			// Each pass runs the state logic, key handling, a synchronous repaint and then sleeps
			// to fill 80 ms, about 12 frames per second.
			for (; !exitRequested;) {
				millis = System.currentTimeMillis();
				switch (state) {
				case 10:
					if (frame == 2) {
						coverImage = loadImage("/fengmian.png");
						initResources();
					} else if (frame == 12) {
						// frame is left at -1 and incremented below, so the cover opening starts
						// from 0.
						tickCount = 0;
						frame = -1;
						backgroundImage = null;
						state = 70;
					}
					frame++;
					break;

				case 20:
					// Keeps frame cycling between -100 and 100 on the character select screen.
					frame--;
					if (frame < -100)
						frame = 100;
					advanceAnimation();
					break;

				case 30:
					// The map stops during death, the boss death burst, the end-of-stage block and
					// a bomb.
					if (!deathFlag && !bossDead && !blocked && !frozen)
						tileMap.scroll(-scrollSpeed);
					tickCount++;
					advanceAnimation();
					// Waves spawn in every stage except the tutorial's first four chapters.
					if (stage != 0 || stage == 0 && chapterIndex == 4)
						spawnWaves();
					// Enemies, bullets and the player move inside paint, so these tests see the
					// positions of the last frame drawn.
					checkCollisions();
					if (deathFlag) {
						deathTimer++;
						// After 20 frames of deathFlag the level restarts with 3 bombs and one
						// life fewer.
						if (deathTimer >= 20) {
							deathFlag = false;
							startLevel();
							bombs = 3;
							// lives starts at 2, so after two respawns the next death, with lives
							// at 0, goes to game over in killHero instead.
							lives--;
						}
					} else {
						// Items can only be collected while alive.
						checkItemPickup();
					}
					// flashTimer counts down to -1 only while hasHit is set.
					if (hasHit) {
						flashTimer--;
						if (flashTimer < 0)
							hasHit = false;
					}
					if (fireDelay > 0)
						fireDelay--;
					if ((stage != 0 || stage == 0 && chapterIndex > 3)
							&& settings[1] == 1
							&& fireDelay == 0) {
						// Frames until the next fireShot; with heroSpeed 3 and bulletCount 1 this is
						// 3.
						fireDelay = (byte) (heroSpeed + 1 - bulletCount);
						// Character 2 cannot fire normal shots during its charged attack;
						// character 1 can while attacking but not while charging.
						if (!deathFlag && !blocked && !bossDead
								&& ((!attacking && !charging && colorMode == 2)
										|| (colorMode == 1 && !charging)))
							fireShot(shotType);
					}
					if (charging) {
						chargeTicks++;
						if (chargeTicks >= 15) {
							charging = false;
							attacking = true;
							frame = 0;
							// chargeX centres a 16-pixel sprite on the player.
							chargeX = (short) (heroes[0][0] + (playerWidth - 16) / 2);
							chargeY = (short) (heroes[0][1] - 12);
							// An attack needs more than 20 in heroes[0][4] unless cheatActive is
							// set, and the 20 is only spent outside stage 0.
							if (!attacking || heroes[0][4] <= 20 && !cheatActive) {
								attacking = false;
								break;
							}
							if (!cheatActive && stage != 0)
								heroes[0][4] -= 20;
						}
						break;
					}
					// Restores heroes[0][4] by 4 every 20 frames, up to 100, so refilling from 0
					// takes 500 frames, about 40 s. The break above skips this while charging.
					refillTimer++;
					if (refillTimer == 20 && !cheatActive) {
						refillTimer = 0;
						heroes[0][4] += 4;
						if (heroes[0][4] > 100)
							heroes[0][4] = 100;
					}
					break;

				case 70:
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
						bossImages = null;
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
				// keyPressed sets both flags and keyReleased clears them. Only keyPending is cleared
				// here, so a held key keeps keyHeld set and is handled again every frame.
				if (keyHeld || keyPending) {
					handleKey();
					keyPending = false;
				}
				// keyDelay counts frames until the next key is accepted. Handlers set it to 4,
				// so repeated actions come about 320 ms apart.
				if (keyDelay > 0)
					keyDelay--;
				repaint();
				serviceRepaints();
				System.gc();
				// Example: a 30 ms frame sleeps 50 ms; a frame over 80 ms does not sleep.
				frameMillis = System.currentTimeMillis() - millis;
				if (frameMillis < 80L)
					Thread.sleep(80L - frameMillis);
			}

		} catch (Exception e) {
			// The error screen then waits until keyPressed records key 0 in lastKey, and the game
			// exits.
			errorMessage = "rg" + state + "err" + errorCode + e.toString();
			state = 999;
			System.out.println(errorMessage);
			repaint();
			serviceRepaints();
			// Wait until the player presses 0
			for (; lastKey != KEY_NUM0;)
				;
		}

		midlet.exitGame();
		return;
	}

	/**
	 * Starts a charge on the 7 key in play, outside a bomb, from tutorial chapter 2 on, when no
	 * charge or attack is running. Every press also records the key for handleKey.
	 */
	protected final void keyPressed(int key) {
		if (state == 30 && !frozen
				&& (stage != 0 || stage == 0 && chapterIndex >= 2)
				&& key == KEY_NUM7 && !charging && !attacking)
			charging = true;
		keyHeld = true;
		keyPending = true;
		lastKey = key;
	}

	/**
	 * While input is enabled any key release stops movement, and releasing 7 settles a charge.
	 */
	protected final void keyReleased(int key) {
		keyHeld = false;
		keyPending = false;
		if (inputEnabled) {
			lastMove = -1;
			moveY = 0;
			moveX = 0;
			if (state == 30 && key == KEY_NUM7 && charging) {
				// A release after 15 charge frames attacks at once, and an earlier release
				// discards the charge. Once run has started the attack, a release changes nothing.
				if (charging && chargeTicks >= 15) {
					attacking = true;
					frame = 0;
				} else {
					chargeTicks = 0;
				}
				charging = false;
				// && binds tighter than ||, so the cheat allows the attack whatever the energy.
				if (attacking && heroes[0][4] > 20 || cheatActive) {
					if (!cheatActive && stage != 0)
						heroes[0][4] -= 20;
				} else {
					attacking = false;
				}
			}
		}
	}

	/**
	 * Runs once per frame while a key is held or a press is pending. Most branches act only when
	 * keyDelay is 0 and then set it to 4, which paces repeats of a held key.
	 */
	private final void handleKey() {
		errorCode = 2;
		if (state != 30)
			playSound(keySound);
		switch (state) {
		case 20:
			if (keyDelay == 0) {
				keyDelay = 4;
				frame = 50;
				// Up and down both switch between the two characters.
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
				// -6 confirms the character and opens the story scroll with a wipe.
				if (lastKey == -6) {
					tickCount = 0;
					keyHeld = false;
					keyDelay = 4;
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
			if (!inputEnabled)
				break;
			if (!frozen) {
				// Movement keys act on every frame a key is held, outside the keyDelay gate, so
				// the player responds without delay.
				if (lastKey == -3 || lastKey == KEY_NUM4) {
					lastMove = 2;
					moveY = 0;
					// Each direction moves by heroSpeed, with the sign choosing the side.
					moveX = (byte) -heroSpeed;
					movedDirections[0] = true;
				} else if (lastKey == -4 || lastKey == KEY_NUM6) {
					lastMove = 5;
					moveY = 0;
					moveX = heroSpeed;
					movedDirections[1] = true;
				} else if (lastKey == -1 || lastKey == KEY_NUM2) {
					lastMove = 1;
					moveY = (byte) -heroSpeed;
					moveX = 0;
					movedDirections[2] = true;
				} else if (lastKey == -2 || lastKey == KEY_NUM8) {
					lastMove = 6;
					moveY = heroSpeed;
					moveX = 0;
					movedDirections[3] = true;
					// The down key also turns boss-info pages, with a shorter delay.
					if (stage > 0 && blocked) {
						page++;
						keyDelay = 2;
					}
				}
				// Tutorial step 0 is done once all four directions were pressed
				if (stage == 0 && chapterIndex == 0) {
					for (byte slot = 0; slot < 4; slot++) {
						if (!movedDirections[slot]) {
							slot = 4;
							movedDirections[4] = false;
						} else {
							movedDirections[4] = true;
						}
					}

					// movedDirections[4] is true only when the loop above found all four directions
					// set.
					if (movedDirections[4]) {
						advanceRequested = true;
						animTimer = 90;
					}
				}
			}
			// A bomb, available from tutorial chapter 3, clears all bullets, freezes the field and
			// picks its effect by character: 12 for character 2, 15 for character 1.
			if ((stage != 0 || stage == 0 && chapterIndex >= 3)
					&& lastKey == KEY_NUM3 && bombs > 0 && !frozen) {
				frozen = true;
				for (byte row = 0; row < 30; row++)
					enemyBullets[row][2] = -1;

				phaseLimit = -19;
				tally = 0;
				for (short index = 0; index < 100; index++)
					heroBullets[index][2] = -1;

				if (colorMode == 2) {
					particles = new int[80][5];
					startBomb((byte) 12);
				} else {
					particles = new int[80][5];
					startBomb((byte) 15);
				}
			}
			if (keyDelay == 0) {
				keyDelay = 4;
				switch (lastKey) {
				case KEY_POUND:
					// # toggles settings[1] and sets dropRate to 30 when on, 20 when off; *
					// toggles settings[0]. Both are saved at once.
					settings[1] ^= 1;
					saveSettings();
					if (settings[1] == 1)
						dropRate = 30;
					else
						dropRate = 20;
					break;

				case KEY_STAR:
					settings[0] ^= 1;
					saveSettings();
					break;

				case -6:
					pauseStart = System.currentTimeMillis();
					state = 80;
					break;

				// In tutorial chapters 0 to 3, -7 skips to character select. In later stages,
				// while blocked, it turns boss-info pages.
				case -7:
					if (stage == 0 && chapterIndex <= 3) {
						coverImage = loadImage("/fengmian.png");
						initStars();
						lastMove = -1;
						moveY = 0;
						resetGame();
						resetTables();
						inputEnabled = true;
						state = 20;
					}
					if (stage > 0 && blocked)
						page++;
					break;

				default:
					break;
				}
			}
			// Firing is off in tutorial chapter 0, which teaches movement.
			if (stage == 0 && (stage != 0 || chapterIndex < 1))
				break;
			// The volley interval is heroSpeed + 1 - bulletCount frames: 6 for character 1 at
			// level 1 and 4 at level 3.
			if (fireDelay == 0) {
				fireDelay = (byte) (heroSpeed + 1 - bulletCount);
				// Manual fire applies when auto-fire is off, and in tutorial chapter 1, which
				// teaches firing.
				if ((lastKey == KEY_NUM9 || lastKey == -5)
						&& (settings[1] != 1 || (stage == 0 && chapterIndex == 1))
						&& !deathFlag && (!attacking || !frozen)) {
					fireShot(shotType);
					if (stage == 0 && chapterIndex == 1) {
						advanceRequested = true;
						animTimer = 90;
					}
				}
			}
			break;

		case 40:
			if (keyDelay == 0) {
				keyDelay = 4;
				tickCount = 0;
				// Left, right and 5 toggle the answer.
				if (lastKey == KEY_NUM4 || lastKey == -3
						|| lastKey == KEY_NUM5
						|| lastKey == -4) {

					continueSelected = !continueSelected;
				} else if (lastKey == -6) {
					// A continue is granted while totalScore%10 is 0, 1 or 2; from 3 on,
					// endGame runs instead.
					if (totalScore % 10 < 3) {
						if (continueSelected) {
							deathFlag = false;
							startLevel();
							bossImages = null;
							// All point awards are multiples of 10, so this increment is what
							// moves totalScore's units digit, recording one more continue.
							totalScore++;
							// Continuing restores lives and bombs and reloads the current stage
							// from its start.
							resetGame();
							if (monsterImages == null) {
								monsterImages = new Image[16];
								int stripInfo[] = { 247, 241, 292, 298, 292,
										302, 200, 265, 353, 358, 323, 319, 389,
										384, 728, 683 };
								loadImageStrip(monsterImages, 0, "mon.png", 5674,
										stripInfo, 0, stripInfo.length - 1);
							}
							resetLevel();
							state = 30;
							scrollSpeed = 2;
						} else {
							endGame();
						}
					} else {
						endGame();
					}
				}
			}
			break;
		case 50:
			if (stage == 6 && lastKey == -6) {
				keyDelay = 4;
				endGame();
			}
			break;

		case 60:
			if (keyDelay == 0) {
				keyDelay = 4;
				switch (menuState) {
				case 0:
					// Ignored while the start wipe runs.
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
						// Start goes to the chapter title of the current stage, which is 0 on a
						// fresh run, with character 1 preselected.
						case 0:
							colorMode = 1;
							frame = 50;
							animating = true;
							animFrame = 0;
							tickCount = -1;
							chapterIndex = 0;
							// Tutorial movement progress is cleared for the new run.
							for (byte slot = 0; slot < 4; slot++)
								movedDirections[slot] = false;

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
							menuState = 5;
							break;

						case 5:
							exitRequested = true;
							break;
						}
					}
					break;

				case 2:
					// -7 saves both settings and returns to the main list.
					if (lastKey == -7) {
						saveSettings();
						state = 60;
						menuState = 0;
						tickCount = 0;
					} else if (lastKey == -3 || lastKey == KEY_NUM5
							|| lastKey == -4 || lastKey == KEY_NUM4) {
						if (!editingAutoFire)
							settings[0] ^= 1;
						else
							settings[1] ^= 1;
					} else if (lastKey == -1 || lastKey == KEY_NUM1
							|| lastKey == -2 || lastKey == KEY_NUM7)
						editingAutoFire = !editingAutoFire;
					break;

				case 3:
					if (lastKey == -7) {
						// helpFromPause marks a screen opened from the pause menu, so Back returns
						// to play rather than the main menu.
						if (helpFromPause) {
							tickCount = 0;
							helpFromPause = false;
							state = 30;
						} else {
							state = 60;
							menuState = 0;
						}
						break;
					}
					// Pages wrap between 0 and 5.
					if (lastKey == -1 || lastKey == KEY_NUM1) {
						if (page == 0)
							page = 5;
						else
							page--;
					} else if (lastKey == -2 || lastKey == KEY_NUM7) {
						if (page == 5)
							page = 0;
						else
							page++;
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
			if (keyDelay == 0) {
				keyDelay = 4;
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
			if (keyDelay == 0) {
				keyDelay = 4;
				if (lastKey == -6) {
					animating = true;
					animFrame = 0;
					stage = 1;
					bossImages = null;
					state = 110;
				}
			}
			break;

		case 80:
			if (keyDelay == 0) {
				keyDelay = 4;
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
				} else if (lastKey == -6 || lastKey == -5 || lastKey == KEY_NUM5) {
					if (cursor == 1) {
						keyDelay = 4;
						// Adds the time spent in state 80, measured from its entry, to
						// pausedTime.
						pausedTime += System.currentTimeMillis()
								- pauseStart;
						state = 30;
					} else if (cursor == 2) {
						// returnToMenu ends the run without recording a score.
						returnToMenu();
					} else if (cursor == 3) {
						// The help screen is shown with fresh background pieces and the cursor
						// reset for the next pause.
						helpFromPause = true;
						initStars();
						cursor = 1;
						state = 60;
						menuState = 3;
					} else if (cursor == 4) {
						exitRequested = true;
					}
				} else if (lastKey == -7) {
					keyDelay = 4;
					pausedTime += System.currentTimeMillis() - pauseStart;
					state = 30;
				}
				// Collect typed digits and compare them with the first code
				if (lastKey >= KEY_NUM0 && lastKey <= KEY_NUM9 && cheatLen <= 6) {
					cheatDigits[cheatLen] = (byte) (lastKey - KEY_NUM0);
					cheatLen++;
					// Digits are compared in order, and the loop stops at the first mismatch with
					// cheatActive false.
					if (cheatLen == 7) {
						int cheatIndex = 0;
						for (; cheatIndex < cheatLen; cheatIndex++)
							if (cheatDigits[cheatIndex] == cheatCodes[0][cheatIndex])
								cheatActive = true;
							else {
								cheatActive = false;
								cheatIndex = cheatLen;
							}

						// The cheat zeroes both bars; while cheatActive is set, hits and charged
						// attacks leave them unchanged.
						if (cheatActive) {
							muted = true;
							heroes[0][3] = 0;
							heroes[0][4] = 0;
						}
					}
				}
			}
			break;

		case 100:
			if (keyDelay == 0) {
				keyDelay = 4;
				// Up and down cycle the letter through A to Z; right or 5 and left or 4 move
				// between the three letters, wrapping.
				if (lastKey == KEY_NUM1 || lastKey == -1) {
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
					// -6 stores the name and score, then shows the high-score table.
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
			String strings[] = null;
			StringBuffer sb = new StringBuffer();
			DataInputStream dis = new DataInputStream(
					getClass().getResourceAsStream("/" + fileName));
			// The count is a signed byte and each length a signed short.
			strings = new String[dis.readByte()];
			int lengths[] = new int[strings.length];
			for (int i = 0; i < lengths.length; i++)
				lengths[i] = dis.readShort();

			for (int i = 0; i < lengths.length; i++) {
				// j steps by 2 up to twice the length, so exactly lengths[i] chars are read.
				for (int j = 0; j < lengths[i] * 2; j += 2)
					sb.append((char) dis.readShort());

				strings[i] = sb.toString();
				sb = new StringBuffer();
			}
			dis.close();

			return strings;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Returns null when the resource is missing or shorter than its header says, after
		// printing the stack trace.
		return null;
	}

	// Cuts frames out of one strip; each data row holds x, y, width and height
	private void loadSprites(Image images[], byte data[][], String stripName,
			int from, int to, int firstRow, int offset) {
		// The strip is loaded once and released after cutting.
		Image strip = loadImage("/" + stripName);
		// Cuts frames from up to to - 1; data row firstRow + i becomes images[i + offset].
		for (short i = (short) from; i < to; i++) {
			// DirectUtils.createImage makes a mutable image of the frame size filled with ARGB 0;
			// drawing the strip at the negative frame offset copies just that rectangle into it.
			images[i + offset] = DirectUtils.createImage(
					data[firstRow + i][2], data[firstRow + i][3], 0);
			images[i + offset].getGraphics().drawImage(strip,
					-data[firstRow + i][0], -data[firstRow + i][1], 20);
		}

		strip = null;
		System.gc();
	}
  
    /**
     * Returns null when the image cannot be created, after printing the path.
     */
    private Image loadImage(String path) {
        errorCode = 7895;
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("ImageXXXXXX " + path + e);
            return null;
        }
        return image;
    }

    /**
     * The resource is a concatenation of encoded images, and offsets holds each one's byte length.
     * Entries start to end are decoded into images from index offset; for heroImages, entries 0 to
     * 11 cover bytes 0 to 4080.
     */
    private void loadImageStrip(Image[] images, int offset, String name, int size, int[] offsets, int start, int end) {
        try {
            byte[] buffer = new byte[size];
            InputStream in = getClass().getResourceAsStream("/" + name);
            // The whole resource is read into one buffer of size bytes, its total length.
            in.read(buffer);
            in.close();
            int pos = 0;
            // Skips the bytes of the entries before start.
            for (int j = 0; j < start; j++) {
                pos += offsets[j];
            }
            for (int j = start; j <= end; j++) {
                images[offset + j - start] = Image.createImage(buffer, pos, offsets[j]);
                pos += offsets[j];
            }
        } catch (Exception ex) {
            // Any failure switches to the error screen.
            state = 999;
            ex.printStackTrace();
        }
    }

    /**
     * Loads /baseName + i + .png into images[i - start + offset] for i from start to end; an image
     * that fails stays null.
     */
    private void loadNumberedImages(Image[] images, String baseName, int start, int end, int offset) {
        for (int i = start; i <= end; i++) {
            images[i - start + offset] = loadImage("/" + baseName + i + ".png");
        }
    }

    /**
     * On failure keySound stays null and only a message is printed.
     */
    private void initKeySound() {
        try {
            byte[] data = {2, 74, 58, 64, 4, 0, 9, 52, -78, -20, 37, 80, 0};
            // Type 1 is Sound.FORMAT_TONE, a tone sequence given as bytes.
            keySound = new Sound(data, 1);
            keySound.setGain(100);
        } catch (Exception e) {
            System.out.println("createMusic Error!");
        }
    }

    /**
     * Reads size bytes of a WAV resource and builds a Sound of type 5, Sound.FORMAT_WAV. Any
     * failure returns null.
     */
    private Sound loadSound(String name, int size) {
        Sound sound = null;
        try {
            InputStream is = getClass().getResourceAsStream(name);
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            sound = new Sound(buffer, 5);
        } catch (Exception e) {
        }
        return sound;
    }

    private void advanceAnimation() {
        errorCode = 11;
        // idleTimer cycles 0, 1, 2, and each wrap flips idleFrame between 0 and 1, so the idle
        // frame in drawPlayer changes every third call.
        idleTimer++;
        if (idleTimer >= 3) {
            idleFrame ^= 1;
            idleTimer = 0;
        }
    }

    /**
     * Starts the tutorial dialogue: the companion enters from the side away from the player, and
     * both get steps that bring them together near the middle in ten frames. frame 2 or 3 turns
     * the player toward the companion. Example: a player at x 100 moves 10 steps of -2 to 80 while
     * the companion moves from 0 by 9 per frame to 90.
     */
    private void setupDialogue() {
        lastMove = -2;
        if (heroes[0][0] > 88) {
            heroes[1][0] = 0;
            // Steps are a tenth of the distance, truncated toward zero. Example: player x 100
            // gives moveX (80 - 100) / 10 = -2, and row 1 at x 156 gives (80 - 156) / 10 =
            // -7.
            moveX = (byte)((80 - heroes[0][0]) / 10);
            heroes[1][3] = (92 - heroes[1][0]) / 10;
            frame = 2;
        } else {
            heroes[1][0] = 156;
            moveX = (byte)((84 - heroes[0][0]) / 10);
            heroes[1][3] = (80 - heroes[1][0]) / 10;
            frame = 3;
        }
        heroes[1][1] = 30;
        moveY = (byte)((95 - heroes[0][1]) / 10);
        heroes[1][4] = (90 - heroes[1][1]) / 10;
        currentPortrait = loadImage("/lb.png");
    }

    /**
     * Applies the chosen character's stats, refills both bars unless the cheat is on, and places
     * the player at the bottom centre.
     */
    private void startLevel() {
        errorCode = 12;
        bulletCount = 1;
        fireDelay = shotSpeed;
        heroes[0][2] = 1;
        // hasHit with flashTimer 10 starts a blink during which checkCollisions ignores hits on
        // the player.
        hasHit = true;
        flashTimer = 10;
        switch (colorMode) {
            case 1:
                shotType = 7;
                heroSpeed = 6;
                heroBase = 0;
                shotPower = 35;
                chargeShotType = 10;
                break;
            case 2:
                shotType = 6;
                heroSpeed = 5;
                heroBase = 9;
                shotPower = 50;
                chargeShotType = 8;
                break;
            default:
                break;
        }
        // Sizes come from the first pose of the character's sprite block.
        playerWidth = (byte)heroImages[(colorMode - 1) * 5].getWidth();
        playerHeight = (byte)heroImages[(colorMode - 1) * 5].getHeight();
        // With cheatActive the previous values of heroes[0][3] and [0][4] are kept.
        if (!cheatActive) {
            heroes[0][3] = 100;
            heroes[0][4] = 100;
        }
        heroes[0][0] = (176 - playerWidth) / 2;
        heroes[0][1] = 208 - playerHeight;
    }

    /**
     * Shows both portraits at y 50 and 110, highlights the chosen one with a bevelled box at bgY,
     * and draws lines from it to a panel holding that character's name and quote.
     */
    private void drawCharacterSelect(Graphics g) {
        errorCode = 13;
        drawBackground(g);
        int padding = 20;
        int bgY = 0;
        String[] lines = {"\u8c82  \u8749:", "\u6321\u6211\u6e29\u5019\u53bb\u8def\u8005\uff0c\u5c0f\u5973\u5b50\u4e0d\u4f1a\u8f7b\u9976\uff0c\u54fc\uff01", "\u5415  \u5e03:", "\u725b\u5934\u9b3c\u9762\uff0c\u6709\u6562\u963b\u6211\u5949\u5148\u8005\uff0c\u5fc5\u6740\u65e0\u8d66\uff01"};
        switch (colorMode) {
            case 1:
                bgY = 50;
                break;
            case 2:
                bgY = 110;
                break;
            default:
                break;
        }
        // lines holds a name and a quote for each character, so colorMode * 2 - 2 is the name and
        // colorMode * 2 - 1 the quote, wrapped at 4 characters per line.
        drawWrappedText(g, lines, 4, 0, 90, 40, 14336122, (byte)(colorMode * 2 - 1), (byte)(colorMode * 2 - 1));
        g.drawString(lines[colorMode * 2 - 2], 82, 43, 20);
        g.setColor(16776960);
        g.drawRoundRect(79, 19, 91, 158, 10, 10);
        g.drawLine(padding + 18, bgY + 9, 79, 88);
        g.drawLine(padding + 18, bgY + 9, 79, 119);
        g.setColor(0);
        g.fillRect(79, 89, 1, 30);
        g.setColor(14078926);
        g.fillRect(padding, bgY, 16, 16);
        g.drawImage(heroImages[10], padding, 50, 20);
        g.drawImage(heroImages[11], padding, 110, 20);
        g.setColor(16777215);
        g.drawLine(padding - 1, bgY - 1, padding - 1, bgY - 1 + 17);
        g.drawLine(padding - 1, bgY - 1, padding - 1 + 17, bgY - 1);
        g.setColor(8684164);
        g.drawLine(padding - 1 + 17, bgY - 1, padding - 1 + 17, bgY - 1 + 17);
        g.drawLine(padding - 1, bgY - 1 + 17, padding - 1 + 17, bgY - 1 + 17);
        g.setColor(4342082);
        g.drawLine(padding - 1 + 17 + 1, bgY - 1, padding - 1 + 17 + 1, bgY - 1 + 17 + 1);
        g.drawLine(padding - 1, bgY - 1 + 17 + 1, padding - 1 + 17 + 1, bgY - 1 + 17 + 1);
        g.setColor(16777215);
        g.setClip(0, 0, 176, 208);
        g.drawString("\u786e\u5b9a", 2, 194, 20);
        g.drawString("\u8fd4\u56de", 150, 194, 20);
    }

    private void drawPlayer(Graphics g) {
        errorCode = 14;
        // During a blink the player is drawn only on odd flashTimer values; the movement below
        // sits inside the same test, so the player moves only on frames it is drawn.
        if (!deathFlag && (flashTimer < 0 || flashTimer % 2 != 0)) {
            // In the tutorial's blocked phases, drawIntro moves the player instead.
            if (stage != 0 || stage == 0 && !blocked) {
                heroes[0][0] += moveX;
                heroes[0][1] += moveY;
            }
            // Idle and vertical movement use idle poses 0 and 1, left uses pose 2 and right pose
            // 3; frameBase selects the matching hitBoxes rows.
            switch (lastMove) {
                case -1:
                case 1:
                case 6:
                    frame = idleFrame;
                    frameBase = 0;
                    break;
                case 2:
                    frame = 2;
                    frameBase = 3;
                    break;
                case 5:
                    frame = 3;
                    frameBase = 6;
                    break;
                default:
                    break;
            }
            // Character 2's attack uses pose 4 and carries the charge sprite along with the
            // player, converting the step to tenths.
            if (colorMode == 2 && attacking) {
                frame = 4;
                heroBullets[chargeSlot][0] = heroBullets[chargeSlot][0] + moveX * 10;
                heroBullets[chargeSlot][1] = heroBullets[chargeSlot][1] + moveY * 10;
            }
            // The top limit always applies; the bottom and side limits are skipped when stage is 0
            // and blocked. When a limit is hit, the tenfold step is taken back out of the current
            // heroBullets slot.
            if (heroes[0][1] <= -playerHeight / 2) {
                heroes[0][1] = -playerHeight / 2;
                heroBullets[chargeSlot][1] = heroBullets[chargeSlot][1] - moveY * 10;
            }
            if (stage != 0 || stage == 0 && !blocked) {
                if (heroes[0][1] >= 208 - playerHeight) {
                    heroBullets[chargeSlot][1] = heroBullets[chargeSlot][1] - moveY * 10;
                    heroes[0][1] = 208 - playerHeight;
                }
                if (heroes[0][0] <= -playerWidth / 2 + 10) {
                    heroes[0][0] = -playerWidth / 2 + 10;
                    heroBullets[chargeSlot][0] = heroBullets[chargeSlot][0] - moveX * 10;
                }
                if (heroes[0][0] >= 176 - playerWidth / 2 - 10) {
                    heroes[0][0] = 176 - playerWidth / 2 - 10;
                    heroBullets[chargeSlot][0] = heroBullets[chargeSlot][0] - moveX * 10;
                }
            }
            // Anchor 1 | 2 is HCENTER | VCENTER, so the image is centred in the player's box and
            // poses of different sizes share one centre.
            g.drawImage(heroImages[(colorMode - 1) * 5 + frame], heroes[0][0] + playerWidth / 2, heroes[0][1] + playerHeight / 2, 1 | 2);
        }
    }

    /**
     * Ends a level: resets the scroll speed, frees boss and cover art, turns elapsedTime into the
     * play time and opens the stage-clear screen, which adds its bonus once because actionFlag is
     * set here.
     */
    private void clearStage() {
        tickCount = 0;
        scrollSpeed = 2;
        actionFlag = true;
        loaded = false;
        coverImage = null;
        bossImages = null;
        initStars();
        elapsedTime = System.currentTimeMillis() - elapsedTime - pausedTime;
        state = 50;
        alert = false;
    }
  
	/**
	 * Moves, animates, draws and fires every occupied enemy row, runs boss special attacks and the
	 * boss death burst, and raises the end-of-stage block. Column 7 of each row chooses its
	 * movement rule.
	 */
	private void drawEnemies(Graphics g)
	{
		// errorCode marks progress so a caught exception can report where it happened
		errorCode = 15;
		byte i = 0;
		try {
			// Columns of an enemies row, part 1: x and y in tenths (0, 1), image index (2), hit
			// points (3), occupancy (4), normal and firing frame offsets (5, 6), movement type
			// (7), width and height in pixels (8, 9), velocity in tenths (10, 11), animation
			// counter (12), speed level (13), orientation (14: -1 upright, otherwise drawn rotated
			// 180 degrees).
			liveEnemies = 0;
			

			// enemies needs at least 25 rows, and each row needs at least 23 columns because
			// index 22 is used. Positions and velocities are in tenths of a pixel, drawn at /10,
			// on a 176 by 208 screen. A row with [4] == -1 is empty.
			for (i = 0; i < 25; i++) {
				if(bossDead){
					if(enemies[i][4]==-1 && enemies[i][15]==3){
						burstCount--;
						if(burstCount>=0){
							g.drawImage(bossImages[enemies[i][2]+enemies[i][5]],enemies[i][0]/10,enemies[i][1]/10,20);
							int effectCount = nextRandom()%10;
							for(byte j=0;j<10+effectCount;j++){
								offsetX = (nextRandom()%20)*3;
								offsetY = (nextRandom()%20)*3;
								spawnEffect(enemies[i][0]/10+offsetX, enemies[i][1]/10+offsetY, nextRandom()%10,1);
							}
						}else if(burstCount<-40){
							if(stage==6){
								frame=0;
								state=125;
							}else{
								clearStage();
							}
						}
					}
				}
				else if (enemies[i][4] != -1) {

					errorCode = 3480;
					// attackStep goes up once per live slot, not once per frame. With three live
					// enemies an attack reaches its attackStep thresholds three times as fast. It
					// is a byte, so outside attacks it wraps after 127; every attack start sets it
					// back to 0.
					liveEnemies++;
					if (attackType == 40) {
						if (attackStep <= 15) {
							attackStep++;
						}
					} else {
						attackStep++;
					}
					errorCode = 3481;
					if (bossAttacking && enemies[i][15] >= 2 ) {
						errorCode = 3482;
						switch (attackType) {

							case 40:
								errorCode = 3301;
								enemies[i][0] = (176 - enemies[i][8])*5;
								errorCode = 3302;
								if (attackStep == 15) {
									enemyBullets[bulletSlot][5] = 80;
									enemyBullets[bulletSlot][4] = 0;
								}
								errorCode = 3303;
								if (enemyBullets[bulletSlot][1]/10 >= 208) {
									bossAttacking = false;
									enemies[i][10] = savedVx;
									enemies[i][11] = savedVy;
									enemyBullets[bulletSlot][2] = -1;
								}
								errorCode = 3304;
								g.drawImage(bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]],enemies[bossSlot][0]/10+(enemies[bossSlot][8]-bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]].getWidth())/2,enemies[bossSlot][1]/10,20);
								break;

							case 45:
								errorCode = 3305;
								// Attack 45 by attackStep: below 15 it shakes sideways 2 px
								// every two steps, at 15 it spawns, from 16 to 29 it shakes
								// vertically, and at 30 it ends.
								if (attackStep >= 30) {
									bossAttacking = false;
								} else if (attackStep > 15) {
									errorCode = 3306;
									enemies[i][1] += attackStep % 2 > 0 ? 10:-10;
									g.drawImage(bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]],enemies[bossSlot][0]/10+(enemies[bossSlot][8]-bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]].getWidth())/2,enemies[bossSlot][1]/10,20);
								} else if(attackStep==15){
									errorCode = 3307;
									spawnEnemy(5,51);
								}else {
									errorCode = 3308;
									enemies[i][0] += attackStep % 4 >= 2 ? 20:-20;
									g.drawImage(bossImages[enemies[i][2]],enemies[i][0]/10,enemies[i][1]/10,20);
								}
								errorCode = 3309;
								break;

							case 60:
								errorCode = 3310;
								if (attackStep <= 33) {
									if (attackStep % 6<=2) {
										errorCode = 3311;
										g.drawImage(bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]],enemies[bossSlot][0]/10+(bossImages[enemies[bossSlot][2]].getWidth()-bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]].getWidth())/2,enemies[bossSlot][1]/10,20);
									} else {
										errorCode = 3312;
										g.drawImage(bossImages[enemies[bossSlot][2]],enemies[bossSlot][0]/10,enemies[bossSlot][1]/10,20);
									}
									errorCode = 3313;
									if (attackStep % 8 ==0) {
										errorCode = 3314;
										spawnBullet(bossSlot, 60);
									}
								} else {
									bossAttacking = false;
								}
								break;

							case 50:
								errorCode = 3485;
								if (attackStep >= 90) {
									bossAttacking = false;
									errorCode = 3486;
								} else if (attackStep > 10 && attackStep < 90) {
									errorCode = 3487;
									if (attackStep % 10 == 0) {
										spawnEnemy(7,10);
									}
									enemies[i][1] += attackStep % 2 > 0 ? 10:-10;
									errorCode = 3488;
									g.drawImage(bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]],enemies[bossSlot][0]/10+(enemies[bossSlot][8]-bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]].getWidth())/2,enemies[bossSlot][1]/10,20);
								} else {
									errorCode = 3489;
									enemies[i][0] += attackStep % 4 >= 2 ? 20:-20;
									g.drawImage(bossImages[enemies[i][2]],enemies[i][0]/10,enemies[i][1]/10,20);
								}
								errorCode = 3490;
								break;
							case 80:
								errorCode = 3315;
								enemies[i][0] += enemies[i][10];
								enemies[i][1] += enemies[i][11];
								g.drawImage(bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]],enemies[bossSlot][0]/10+(bossImages[enemies[bossSlot][2]].getWidth()-bossImages[enemies[bossSlot][2]+enemies[bossSlot][6]].getWidth())/2,enemies[bossSlot][1]/10,20);
								errorCode = 3316;
								if (attackStep >= 70) {
									bossAttacking = false;
									enemies[i][10] = savedVx;
									enemies[i][11] = savedVy;
								} else if (attackStep % 10 == 0) {
									errorCode = 3317;
									spawnBulletPattern((enemies[i][0] + (enemies[i][8]*5)),(enemies[i][1] + (enemies[i][9]*8)),20,80);
								}
								break;
						}
						errorCode = 3318;
						if (!bossAttacking) {
							enemies[i][22] = 0;
						}
					}
					errorCode = 3508;
					int speedFactor = enemies[i][13] + 2;
					switch (enemies[i][7]) {
						case 1:
							enemies[i][17]--;
							if (enemies[i][17]==12) {
								enemies[i][10] = enemies[i][10]/3;
								enemies[i][11] = enemies[i][11]/3;
							} else if (enemies[i][17]==0) {
								enemies[i][10] = enemies[i][10]*3;
								enemies[i][11] = enemies[i][11]*3;
							}
							if ((enemies[i][1]/10) >= 104) {
								enemies[i][10] = enemies[i][10] +5;
							}
							break;
						case 2:
							enemies[i][17]--;
							if (enemies[i][17]==12) {
								enemies[i][10] = enemies[i][10]/3;
								enemies[i][11] = enemies[i][11]/3;
							} else if (enemies[i][17]==0) {
								enemies[i][10] = enemies[i][10]*4;
								enemies[i][11] = enemies[i][11]*4;
							}
							if ((enemies[i][1]/10) >= 104) {
								enemies[i][10] = enemies[i][10] -5;
							}
							break;
						case 3:
							if ((enemies[i][1]/10) >= 134) {
								enemies[i][11] = - ((speedFactor) * 10 + 10);
								enemies[i][14] = 1;
							}
							break;
						case 4:
							if ((enemies[i][1]/10) >= 138 && (enemies[i][0]/10) <= 88) {
								enemies[i][11] = - ((speedFactor) * 10 + 10);
								enemies[i][14] = 1;
							}
							break;
						case 7:
							if ((enemies[i][0]/10) <= 35 && (enemies[i][1]/10) <=  69 ) {
								enemies[i][10] = (speedFactor) * 10;
								enemies[i][11] = (speedFactor) * 4;
							} else if ((enemies[i][0]/10) >= 140 && (enemies[i][1]/10) <= 138) {
								enemies[i][10] = -(speedFactor) * 12;
								enemies[i][11] = (speedFactor) * 4;
							}
							break;
						case 8:
							if ((enemies[i][0]/10) >= 140 && (enemies[i][1]/10) <= 69) {
								enemies[i][10] = -(speedFactor) * 10;
								enemies[i][11] = (speedFactor) * 4;
							} else if ((enemies[i][0]/10) <= 35 && (enemies[i][1]/10) <=138) {
								enemies[i][10] = (speedFactor) * 12;
								enemies[i][11] = (speedFactor) * 4;
							}
							break;
						case 9:
							if ((enemies[i][1]/10) >= 138) {
								enemies[i][11] = -(speedFactor) * 30;
								enemies[i][10] = (speedFactor) * 10;
								enemies[i][14] = 1;
							}
							break;
						case 10:
							// home in on the player
							if ((enemies[i][1]/10) >= 69) {
								int xSpeed = 0;
								int ySpeed = 0;
								int playerCenterX = (heroes[0][0] +(playerWidth/2)) *10;
								int playerCenterY = (heroes[0][1] +(playerHeight/2)) *10;
								int toPlayerX = playerCenterX - enemies[i][0] - (enemies[i][8]*5);
								int toPlayerY = playerCenterY - enemies[i][1] - (enemies[i][9]*5);
								if(toPlayerX!=0 || toPlayerY!=0)
								{
									int absx;
									int absy;
									if(toPlayerX<0)
									{
										absx = -1*toPlayerX;
									}else{
										absx = toPlayerX;
									}
									if(toPlayerY<0)
									{
										absy = -1*toPlayerY;
									}else{
										absy = toPlayerY;
									}
									int toPlayer = absx + absy;
									if(enemies[i][17]>=0)
									{
										enemies[i][17]--;
										enemies[i][10] = (enemies[i][13] + 3)*15 * toPlayerX/toPlayer;
										enemies[i][11] = (enemies[i][13] + 3)*15 * toPlayerY/toPlayer;
									}
								}
								if(alert){
									if (enemies[i][2]==7){
										enemies[i][21] = 30;
									}
								}
							}
							break;
						case 11:
							if ((enemies[i][17] < 19)) {
								enemies[i][17]++;
							} else if (( enemies[i][17] == 19)) {
								if (enemies[i][1]/10 >= 52) {
									// Speed is nextRandom() % 20 + 20 tenths per frame, signed
									// toward the screen centre (880 and 520 are x 88 and y 52 in
									// tenths).
									enemies[i][10] = (nextRandom()%20+20) * (880 > enemies[i][0] ? 1 : -1);
									enemies[i][11] = (nextRandom()%20+20) * (520 > enemies[i][1] ? 1 : -1);
									enemies[i][17]++;
								}
							} else {
								if (((enemies[i][0] + enemies[i][10])/10 <= 0)) {
									enemies[i][0] = 0;
									enemies[i][10] = -enemies[i][10];
								} else if (((enemies[i][0] + enemies[i][10])/10 >= (176-enemies[i][8]))){
									enemies[i][0] = (176-enemies[i][8])*10;
									enemies[i][10] = -enemies[i][10];
								}
								if (((enemies[i][1] + enemies[i][11])/10 <= -enemies[i][9]/3)) {
									enemies[i][1] = -enemies[i][9]/3*10;
									enemies[i][11] = -enemies[i][11];
								} else if(((enemies[i][1] + enemies[i][11])/10 >= ((208-enemies[i][9])/2))){
									enemies[i][1] = ((208-enemies[i][9])/2)*10;
									enemies[i][11] = -enemies[i][11];
								}
							}
							break;
						case 12:
							enemies[i][17]--;
							if (enemies[i][0]/10 + enemies[i][10]/10 < 0  || (enemies[i][0]/10 + enemies[i][10]/10 > (176-enemies[i][8]/2))){
								enemies[i][10] = -enemies[i][10];
							}
							if (enemies[i][1]/10 + enemies[i][11]/10 < -enemies[i][9]/3  || (enemies[i][1]/10 + enemies[i][11]/10 > ((208-enemies[i][9])/2))){
								enemies[i][11] = -enemies[i][11];
							}
							if (enemies[i][17]==1) {
								// This picks one of four axis directions at 2 px per frame. If
								// nextRandom() % 4 falls outside 0..3, the velocity stays as it
								// was.
								enemies[i][17] = 15+nextRandom() %10;
								switch (nextRandom() % 4) {
									case 0:
										enemies[i][10] = -20;
										enemies[i][11] = 0;
										break;
									case 1:
										enemies[i][10] = 20;
										enemies[i][11] = 0;
										break;
									case 2:
										enemies[i][10] = 0;
										enemies[i][11] = -20;
										break;
									case 3:
										enemies[i][10] = 0;
										enemies[i][11] = 20;
										break;
								}
							}
							break;
						case 13:
							int ymove = (speedFactor / 2);
							if (enemies[i][0]/10 >= 88) {
								ymove = speedFactor;
								enemies[i][10] = (speedFactor)*11;
							}
							enemies[i][11] += ymove;
							break;
						case 14:
							int ymove2 = speedFactor / 2;
							if (enemies[i][0]/10 <= 88) {
								ymove2 = speedFactor;
								enemies[i][10] = -(speedFactor)*11;
							}
							enemies[i][11] += ymove2;
							break;
						case 15:
						case 16:
							if (enemies[i][17] > 0) {
								enemies[i][17]--;
							} else if (enemies[i][17] == 0) {
								enemies[i][10] = enemies[i][7] > 15 ? (speedFactor)*10 : -(speedFactor)*10;
								enemies[i][17]--;
								enemies[i][11] = -(speedFactor)*10;
							}
							break;
						case 17:
						case 18:
							if (enemies[i][17] < 19) {
								enemies[i][17]++;
							} else if (enemies[i][17] == 19) {
								if (enemies[i][1] > 0) {
									enemies[i][10] = (nextRandom()%20+20) * (880 > enemies[i][0] ? 1 : -1);
									if (enemies[i][7] == 18) {
										enemies[i][11] = 0;
									} else {
										enemies[i][11] = (nextRandom()%20+20) * (520 > enemies[i][1] ? 1 : -1);
									}
									enemies[i][17]++;
								}
							} else if (enemies[i][17] >= 20) {
								if ((enemies[i][0] + enemies[i][10])/10 < -10 || (enemies[i][0] + enemies[i][10])/10 > 176-enemies[i][8]+10) {
									enemies[i][10] = -enemies[i][10];
								}
								if ((enemies[i][1] + enemies[i][11])/10 < -enemies[i][9]/3 || (enemies[i][1] + enemies[i][11])/10 > 104-enemies[i][9]*2/3) {
									enemies[i][11] = -enemies[i][11];
								}
								if (enemies[i][3] % 501 == 0) {
									enemies[i][10] = (nextRandom()%20+20) * (880 > enemies[i][0] ? 1 : -1);
									if (enemies[i][7] == 18) {
										enemies[i][11] = 0;
									} else {
										enemies[i][11] = (nextRandom()%20+20) * (520 > enemies[i][1] ? 1 : -1);
									}
								}
							}
							break;
						case 31:
							if(tickCount%4==0){
								enemies[i][10] +=enemies[i][17]*10;
								if(enemies[i][10]<=-(enemies[i][13] + 2)*10)
								{
									enemies[i][17] = 3;
								}else if(enemies[i][10]>=(enemies[i][13] + 2)*10){
									enemies[i][17] = -3;
								}
							}
							break;
						case 35:
							if(enemies[i][1]/10>=104){
								if(enemies[i][0]/10<=35-enemies[i][8]/2)
								{
									enemies[i][10] = speedFactor*10;
									enemies[i][11] = -enemies[i][10];
									enemies[i][14] = 1;
								}else if(enemies[i][0]/10>=(140-enemies[i][8]/2)){
									enemies[i][10] = -(speedFactor)*10;
									enemies[i][11] = enemies[i][10];
									enemies[i][14] = 1;
								}
							}
							if(enemies[i][1]/10<=84){
								enemies[i][10] = 0;
								enemies[i][11] = (speedFactor)*10;
								enemies[i][14] = -1;
							}
							break;
						case 36:
							if(enemies[i][1]/10>=104){
								if(enemies[i][0]/10<=70-enemies[i][8]/2&&enemies[i][0]/10>35)
								{
									enemies[i][10] = -(speedFactor)*10;
									enemies[i][11] = enemies[i][10];
									enemies[i][14] = 1;
								}else if(enemies[i][0]/10<=105-enemies[i][8]/2&&enemies[i][0]/10>70){
									enemies[i][10] = (speedFactor)*10;
									enemies[i][11] = -enemies[i][10];
									enemies[i][14] = 1;
								}
							}
							if(enemies[i][1]/10<=84){
								enemies[i][10] = 0;
								enemies[i][11] = (speedFactor)*10;
								enemies[i][14] = -1;
							}
							break;
						case 37:
							if(enemies[i][1]/10>=104){
								if(enemies[i][0]/10<=(176-enemies[i][8])/2)
								{
									enemies[i][10] +=5;
								}else{
									enemies[i][10] -=5;
								}
							}
							break;
						case 38:
							if(enemies[i][0]/10<=58)
							{
								enemies[i][10] -=(speedFactor);
								enemies[i][11] = ((10*(speedFactor)*10*(speedFactor)*2) - (enemies[i][10]*enemies[i][10])) / enemies[i][11];
							}else{
								enemies[i][10] +=(speedFactor);
								enemies[i][11] = ((10*(speedFactor)*10*(speedFactor)*2) - (enemies[i][10]*enemies[i][10])) / enemies[i][11];
							}
							break;
						case 39:
							if(enemies[i][1]/10>=104){
								if(enemies[i][0]/10<=(176-enemies[i][8])/2)
								{
									enemies[i][10] -=5;
								}else{
									enemies[i][10] +=5;
								}
							}
							break;
						case 40:
							if ((enemies[i][17] > 0)) {
								enemies[i][17]--;
							} else if (enemies[i][17] == 0) {
								enemies[i][10] = -enemies[i][10];
								enemies[i][17]--;
								enemies[i][11] = -(speedFactor)*8;
							}
							break;
						case 41:
							if (enemies[i][17] > 0){
								enemies[i][17]--;
							} else {
								if(enemies[i][17] == 0) {
									enemies[i][17]--;
									enemies[i][10] = (enemies[i][10]/abs(enemies[i][10]))*(enemies[i][13] + 2)*15;
								}else {
									if(tickCount%4==0)
									{
										enemies[i][11] -= 30;
									}
								}
							}
							break;
						case 51:
							enemies[i][17]--;
							if(enemies[i][17] < 0){
								enemies[i][10] = 0;
								enemies[i][11] = 20;
							}
							break;
						case 81:
							enemies[i][17]--;
							if(enemies[i][17] < 0 && enemies[i][17] > -25){
								enemies[i][10] = 0;
								enemies[i][11] = 0;
							}else if(enemies[i][17] < -25){
								if(enemies[i][0]/10<=88)
								{
									enemies[i][10] = -(speedFactor)*10;
								}else{
									enemies[i][10] = (speedFactor)*10;
								}
								enemies[i][11] = 0;
								if(enemies[i][1]/10<=52)
								{
									enemies[i][10] = 0;
									enemies[i][11] = -(speedFactor)*10;
								}
								if(enemies[i][1]/10>=(156-enemies[i][9]))
								{
									enemies[i][10] = 0;
									enemies[i][11] = (speedFactor)*10;
								}
							}
							break;
						case 100:
							enemies[i][17]++;
							if((enemies[i][17] - 20) >= 25){
								errorCode = 3501;
								enemies[i][7] =  11;
								enemies[i][17] =  20;
								enemies[i][10] = (nextRandom()%20+20) * (880 > enemies[i][0] ? 1 : -1);
								enemies[i][11] = (nextRandom()%20+20) * (520 > enemies[i][1] ? 1 : -1);
								errorCode = 3502;
							}
							else if((enemies[i][17] - 20) == 20){
								errorCode = 3505;
								enemies[i][12] = 0;
								enemies[i][22] = 10;
								spawnBullet(i,39);
							}
							else if((enemies[i][17] - 20) == 16){
								enemies[i][10] = 0;
							}
							else if((enemies[i][17] - 20) < 16){
								errorCode = 3506;
								enemies[i][10] = (heroes[0][0] - (enemies[i][0]/10) - (enemies[i][8]/2))/(18 - (enemies[i][17] - 20))*10;
								errorCode = 3507;
							}
							break;
					}
					errorCode = 3509+enemies[i][7];
					if(enemies[i][2]==5){
						g.drawImage(monsterImages[enemies[i][2]+enemies[i][5]],enemies[i][0]/10+(monsterImages[enemies[i][2]].getWidth()-monsterImages[enemies[i][2]+enemies[i][5]].getWidth())/2,enemies[i][1]/10,20);
					}else{
						if (enemies[i][22] == 0) {
							if (enemies[i][15] == 3 && !bossAttacking) {
								g.drawImage(bossImages[enemies[i][2]+enemies[i][5]],enemies[i][0]/10,enemies[i][1]/10,20);
							} else if (enemies[i][15] < 3) {
								if (enemies[i][14] == -1) {
									g.drawImage(monsterImages[enemies[i][2]+enemies[i][5]],enemies[i][0]/10,enemies[i][1]/10,20);
								} else {
									directGraphics.drawImage(monsterImages[enemies[i][2]+enemies[i][5]],enemies[i][0]/10,enemies[i][1]/10,20,180);
								}
							}
						} else {
							if (enemies[i][15] == 3 && !bossAttacking){
								g.drawImage(bossImages[enemies[i][2]+enemies[i][6]],enemies[i][0]/10+(bossImages[enemies[i][2]].getWidth()-bossImages[enemies[i][2]+enemies[i][6]].getWidth())/2,enemies[i][1]/10,20);
							} else if (enemies[i][15] < 3) {
								{
									if (enemies[i][14] == -1) {
										g.drawImage(monsterImages[enemies[i][2]+enemies[i][6]],enemies[i][0]/10+(monsterImages[enemies[i][2]].getWidth()-monsterImages[enemies[i][2]+enemies[i][6]].getWidth())/2,enemies[i][1]/10,20);
									} else {
										directGraphics.drawImage(monsterImages[enemies[i][2]+enemies[i][6]],enemies[i][0]/10+(monsterImages[enemies[i][2]].getWidth()-monsterImages[enemies[i][2]+enemies[i][6]].getWidth())/2,enemies[i][1]/10,20,180);
									}
								}
							}
						}
					}
					errorCode = 3601;
					if ((enemies[i][16] > 4)) {
						if (enemies[i][15] == 3) {
							if (!frozen && !blocked && !bossAttacking) {
								enemies[i][0] += enemies[i][10];
								enemies[i][1] += enemies[i][11];
							}
						} else {
							if (!frozen && !blocked) {
								enemies[i][0] += enemies[i][10];
								enemies[i][1] += enemies[i][11];
							}
						}
					}
					enemies[i][12]++;
					if (enemies[i][12] >= enemies[i][13] +3) {
						if(enemies[i][2]==5){
							enemies[i][5] = enemies[i][5] ^ 1;
						}
						enemies[i][22] = 0;
						enemies[i][12] = 0;
					}
					if ((enemies[i][15] == 1)) {
						if(enemies[i][2]==5 && enemies[i][7]==51){
							enemies[i][16]++;
							if(enemies[i][16]>=10 && enemies[i][17]<15){
								fireBullets(1,i);
								enemies[i][16]=0;
							}
						}else{
							enemies[i][16] = nextRandom() + 5;
							// enemyFireRate must be non-zero. [16] is overwritten with nextRandom() + 5
							// every frame here, so this is a random roll, not a count.
							if ((enemies[i][16] % enemyFireRate == 1) && !frozen) {
								enemies[i][12] = 0;
								enemies[i][22] = 10;
								fireBullets(1,i);
							}
						}
					} else if (enemies[i][15] == 2) {
						enemies[i][16]++;
						// Type-2 slots act every enemyFireRate / 3 frames.
						if (enemies[i][16] >= enemyFireRate / 3) {
							if (!frozen) {
								if ((random.nextInt() % 6) <= 1) {
									fireBullets(1,i);
								} else {
									attackStep = 0;
									enemies[i][17] = 20;
									enemies[i][11] = 0;
									enemies[i][10] = 0;
									enemies[i][7] = 100;
								}
								enemies[i][12] = 0;
								enemies[i][22] = 10;
							}
							enemies[i][16] = 0;
						}
					} else if (!blocked && !bossAttacking) {
						enemies[i][16]++;
						interval = 30;
						if (enemies[i][3] <= limit) {
							interval = 15;
						}
						if (enemies[i][16] >= interval && enemies[i][17] >= 20 && (((enemies[i][1])/10 + enemies[i][9]) < (208 - 52))) {
							enemies[i][16] = 0;
							enemies[i][12] = 0;
							enemies[i][22] = 10;
							bossShots++;
							// After more than shotsBeforeSpecial regular shots, a special attack takes
							// the place of the shot.
							if (bossShots > shotsBeforeSpecial) {
								bossShots = 0;
								shotsBeforeSpecial = (byte) (3 + (nextRandom() % 4));
								// The slot's velocity is parked in savedVx and savedVy and
								// written back when the attack ends.
								savedVx = enemies[i][10];
								savedVy = enemies[i][11];
								bossAttacking = true;
								attackStep = 0;
								enemies[i][12] = -5;
								switch (enemies[i][2]) {
									case 0:
										enemies[i][0] = (176 - enemies[i][8])*5;
										enemies[i][1] = -10;
										if (random.nextInt() > 0) {
											attackType = 40;
											if (!frozen) {
												spawnBullet(i, attackType);
											}
										} else {
											attackType = 45;
										}
										break;
									case 2:
										enemies[i][10] = enemies[i][10] > 0 ? 40:-40;
										enemies[i][1] = 30;
										attackType = 50;
										break;
									case 4:
										attackType = 60;
										enemies[i][0] = (176 - enemies[i][8])*5;
										enemies[i][1] = 20;
										break;
								}
							} else if (!frozen) {
								if (random.nextInt() > 0) {
									fireBullets(1,i);
								} else {
									// The value is 70, 80 or 90, so this holds only when
									// nextRandom() % 3 is 1.
									if (((nextRandom() % 3) + 7) * 10 == 80) {
										attackType = 80;
										bossAttacking = true;
										attackStep = 0;
										savedVx = enemies[i][10];
										savedVy = enemies[i][11];
										enemies[i][10] = 40;
										enemies[i][11] = 0;
										enemies[i][12] = 0;
										enemies[i][22] = 10;
										enemies[i][16] = 6;
										spawnBulletPattern((enemies[i][0] + (enemies[i][8]*5)),(enemies[i][1] + (enemies[i][9]*10)),20,80);
									} else {
										spawnBulletPattern((enemies[i][0] + (enemies[i][8]*5)),(enemies[i][1] + (enemies[i][9]*10)),20,70);
									}
								}
							}
						}
					}
					errorCode = 3602;
					if (enemies[i][15] <= 2) {
						// remove once it has left the screen
						if (enemies[i][1]/10 > 208 || enemies[i][1]/10 < -enemies[i][9]) {
							enemies[i][4] = -1;
						}
						if (enemies[i][0]/10 > 176 || enemies[i][0]/10 < -enemies[i][8]) {
							enemies[i][4] = -1;
						}
					}
					errorCode = 3603;
				}
			}
			errorCode = 3604;
			// Once the scroll passes stageLength with no live enemies, movement is blocked and the
			// alert is raised. Stage 0 is excluded.
			if ((!bossDead && stage != 0)) {
				if (tileMap.scrollDistance> stageLength && liveEnemies == 0) {
					alert = true;
					blocked = true;
					animFrame = 50;
				}
			}
			return;
		} catch (Exception e) {
			errorMessage = errorCode+"dM"+enemies[i][2] + e.toString();
			System.out.println(errorCode+"drawMonster"+enemies[i][2] + e.toString());
			e.printStackTrace();
		}

	}
  
    /**
     * Copies one table row into the slot's columns. For types 17 and 18, patterns 0, 2 and 4 pick
     * rows 7-9, and the slot is stored in bossSlot. Any unlisted pattern leaves row 0 and flip
     * 1.
     */
    private void configureEnemy(int pattern, short slot, int type) {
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
            this.bossSlot = slot;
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
        enemies[slot][13] = table[row][0];
        enemies[slot][3] = table[row][1];
        enemies[slot][15] = table[row][2];
        enemies[slot][18] = table[row][3];
        enemies[slot][19] = table[row][4];
        enemies[slot][20] = table[row][5];
        enemies[slot][21] = table[row][6];
        enemies[slot][6] = flip;
    }

    private void spawnEnemy(int imageIndex, int type) {
        errorCode = 17;
        int count = 0;
        int maxCount;
        // Types 0-18 spawn one sprite, 31-41 a pair, 51 five, and any other type eight. The switch
        // below reads count as each member's place in that formation.
        if (type >= 0 && type <= 18) {
            maxCount = 1;
        } else if (type >= 31 && type <= 41) {
            maxCount = 2;
        } else if (type == 51) {
            maxCount = 5;
        } else {
            maxCount = 8;
        }
        // fill free slots until the formation for this type is complete
        for (byte slot = 0; slot < 25; slot++) {
            if (enemies[slot][4] == -1) {
                if (++count > maxCount) {
                    return;
                }
                activeCount++;
                enemies[slot][2] = imageIndex;
                enemies[slot][4] = 1;
                enemies[slot][5] = 0;
                enemies[slot][7] = type;
                if (type >= 17 && type <= 18) {
                    // Types 17 and 18 take their size from bossImages and all others from monsterImages,
                    // both indexed by imageIndex.
                    enemies[slot][8] = bossImages[imageIndex].getWidth();
                    enemies[slot][9] = bossImages[imageIndex].getHeight();
                } else {
                    enemies[slot][8] = monsterImages[imageIndex].getWidth();
                    enemies[slot][9] = monsterImages[imageIndex].getHeight();
                }
                enemies[slot][16] = nextRandom() % 5;
                configureEnemy(imageIndex, slot, type);
                enemies[slot][17] = 0;
                enemies[slot][14] = -1;
                enemies[slot][22] = 0;
                int speed = (enemies[slot][13] + 2) * 10;
                enemies[slot][12] = nextRandom() % (enemies[slot][13] + 3);
                switch (type) {
                    case 0:
                        enemies[slot][0] = nextRandom() % 17 * 100;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = scrollSpeed * 10;
                        enemies[slot][17] = 20;
                        break;
                    case 1:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = -speed;
                        enemies[slot][11] = speed;
                        enemies[slot][17] = 20;
                        break;
                    case 2:
                        enemies[slot][0] = 0;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = speed;
                        enemies[slot][11] = speed;
                        enemies[slot][17] = 20;
                        break;
                    case 3:
                        enemies[slot][0] = 0;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = (speed - 10) / 3 * 2;
                        enemies[slot][11] = speed / 3 * 2;
                        break;
                    case 4:
                        enemies[slot][0] = 1660;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = (-speed + 10) / 3 * 2;
                        enemies[slot][11] = speed / 3 * 2;
                        break;
                    case 5:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10 * count / 2;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 10 * (count - 1) / 2;
                        enemies[slot][10] = -speed;
                        enemies[slot][11] = speed - 2 * (enemies[slot][13] + 2);
                        break;
                    case 6:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10 * (2 - count) / 2;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 10 * (count - 1) / 2;
                        enemies[slot][10] = speed;
                        enemies[slot][11] = speed - 2 * (enemies[slot][13] + 2);
                        break;
                    case 7:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = -speed;
                        enemies[slot][11] = speed - 6 * (enemies[slot][13] + 2);
                        break;
                    case 8:
                        enemies[slot][0] = 0;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = speed;
                        enemies[slot][11] = 0;
                        break;
                    case 9:
                        enemies[slot][0] = 580;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 10:
                        enemies[slot][0] = nextRandom() % (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        enemies[slot][17] = 15;
                        break;
                    case 11:
                        enemies[slot][0] = nextRandom() % (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = -enemies[slot][9] * 10;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = 30;
                        enemies[slot][17] = 0;
                        break;
                    case 12:
                        enemies[slot][0] = nextRandom() % (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = -enemies[slot][9] * 10;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = 20;
                        enemies[slot][17] = 30;
                        break;
                    case 13:
                        enemies[slot][0] = 0;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 10;
                        enemies[slot][10] = speed / 3 * 2;
                        enemies[slot][11] = -speed;
                        break;
                    case 14:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 10;
                        enemies[slot][10] = -speed / 3 * 2;
                        enemies[slot][11] = -speed;
                        break;
                    case 15:
                        enemies[slot][0] = 0;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 5;
                        enemies[slot][10] = speed * 2 / 3;
                        enemies[slot][11] = 0;
                        enemies[slot][17] = (176 - enemies[slot][8]) * 5 / enemies[slot][10];
                        break;
                    case 16:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 5;
                        enemies[slot][10] = -speed * 2 / 3;
                        enemies[slot][11] = 0;
                        enemies[slot][17] = -(176 - enemies[slot][8]) * 5 / enemies[slot][10];
                        break;
                    case 17:
                    case 18:
                        enemies[slot][0] = nextRandom() % (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = -enemies[slot][9] * 10;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        enemies[slot][17] = 0;
                        break;
                    case 31:
                        // diagonalX, and straightX in case 32, need at least two entries, indexed
                        // by count - 1.
                        enemies[slot][0] = diagonalX[count - 1] % (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = speed;
                        enemies[slot][11] = speed;
                        enemies[slot][17] = -3;
                        break;
                    case 32:
                        enemies[slot][0] = straightX[count - 1] % 176 * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 33:
                        enemies[slot][0] = 176 * (count - 1) * 10;
                        // Count 1 starts at the left edge moving right, and count 2 starts at the
                        // right edge moving left. y comes from firstY or secondY wrapped
                        // into half the free height, then moved 10 px down.
                        enemies[slot][1] = (count <= 1 ? firstY : secondY) % ((208 - enemies[slot][9]) / 2) * 10 + 100;
                        enemies[slot][10] = speed * (count <= 1 ? 1 : -1);
                        enemies[slot][11] = 0;
                        break;
                    case 34:
                        enemies[slot][0] = 176 * (2 - count) * 10;
                        enemies[slot][1] = (count <= 1 ? firstY : secondY) % ((208 - enemies[slot][9]) / 2) * 10 + 100;
                        enemies[slot][10] = speed * (count <= 1 ? -1 : 1);
                        enemies[slot][11] = 0;
                        break;
                    case 35:
                        enemies[slot][0] = (35 + (count - 1) * 176 / 5 * 3 - enemies[slot][8] / 2) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 36:
                        enemies[slot][0] = (70 + (count - 1) * 176 / 5 - enemies[slot][8] / 2) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 37:
                        enemies[slot][0] = (35 + (count - 1) * 176 / 5 * 3 - enemies[slot][8] / 2) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 38:
                        enemies[slot][0] = (count - 1) * (176 - enemies[slot][8] / 2) * 10;
                        enemies[slot][1] = 410;
                        enemies[slot][10] = speed * (count <= 1 ? 1 : -1);
                        enemies[slot][11] = speed;
                        break;
                    case 39:
                        enemies[slot][0] = (70 + (count - 1) * 176 / 5 - (2 - count) * enemies[slot][8] / 2) * 10;
                        enemies[slot][1] = 0;
                        enemies[slot][10] = 0;
                        enemies[slot][11] = speed;
                        break;
                    case 40:
                        enemies[slot][0] = (count - 1) * (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 10;
                        enemies[slot][10] = (-2 * count + 3) * speed / 2;
                        enemies[slot][11] = -speed / 2;
                        enemies[slot][17] = abs((176 - enemies[slot][8]) * 5 / enemies[slot][10]) - 4;
                        break;
                    case 41:
                        enemies[slot][0] = (count - 1) * (176 - enemies[slot][8]) * 10;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 5;
                        enemies[slot][10] = (-2 * count + 3) * speed / 3 * 2;
                        enemies[slot][11] = 0;
                        enemies[slot][17] = 15;
                        break;
                    case 51:
                        enemies[slot][0] = (176 - enemies[slot][8]) * 5;
                        enemies[slot][1] = (208 - enemies[slot][9]) * 3;
                        enemies[slot][10] = count > 2 ? speed / 2 * (count - 3) : -speed / 2 * count;
                        enemies[slot][11] = 0;
                        enemies[slot][17] = 30;
                        enemies[slot][3] = 300;
                        break;
                    case 81:
                        enemies[slot][17] = 2080 / (4 * speed);
                        if (count <= 6) {
                            enemies[slot][0] = (count - 1) / 3 * (176 - enemies[slot][8]) * 10;
                            enemies[slot][1] = (count - 1) % 3 * (208 - enemies[slot][9]) * 5;
                        } else {
                            enemies[slot][0] = (176 - enemies[slot][8]) * 5;
                            enemies[slot][1] = (count - 7) * (208 - enemies[slot][9]) * 10;
                        }
                        // The radius works out to halfDiagonal - 52.
                        int radius = halfDiagonal - 104 + 52;
                        switch (count) {
                            case 1:
                                enemies[slot][10] = 10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                enemies[slot][11] = 10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                break;
                            case 2:
                                enemies[slot][10] = 180 / enemies[slot][17];
                                enemies[slot][11] = 0;
                                break;
                            case 3:
                                enemies[slot][10] = 10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                enemies[slot][11] = -10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                break;
                            case 4:
                                enemies[slot][10] = -10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                enemies[slot][11] = 10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                break;
                            case 5:
                                enemies[slot][10] = -180 / enemies[slot][17];
                                enemies[slot][11] = 0;
                                break;
                            case 6:
                                enemies[slot][10] = -10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                enemies[slot][11] = -10 * sqrt(radius * radius / 2) / enemies[slot][17];
                                break;
                            case 7:
                                enemies[slot][10] = 0;
                                enemies[slot][11] = speed;
                                break;
                            case 8:
                                enemies[slot][10] = 0;
                                enemies[slot][11] = -speed;
                                break;
                        }
                        break;
                }
            }
        }
    }

    private void paintCharge(Graphics graphics) {
        errorCode = 3400;
        if (charging) {
            if (chargeTicks / 2 >= 0 && 7 - chargeTicks / 2 >= 0) {
                if (colorMode == 1) {
                    graphics.setColor(palette[chargeTicks / 2]);
                } else if (colorMode == 2) {
                    graphics.setColor(palette[7 - chargeTicks / 2]);
                }
            }
            // This draws a circle of radius chargeTicks, centred on the player's midpoint relative
            // to heroes[0].
            graphics.fillArc(heroes[0][0] + playerWidth / 2 - chargeTicks, heroes[0][1] + playerHeight / 2 - chargeTicks, chargeTicks * 2, chargeTicks * 2, 0, 360);
        } else if (attacking) {
            chargeTicks--;
            if (chargeTicks == 14) {
                fireShot(chargeShotType);
            }
            if (chargeShotType == 10 && chargeTicks % 5 == 0) {
                fireShot(chargeShotType);
            }
        }
        if (chargeTicks < -50) {
            chargeTicks = 0;
            attacking = false;
            heroBullets[chargeSlot][2] = -1;
            if (stage == 0 && chapterIndex == 2) {
                advanceRequested = true;
                animTimer = 90;
            }
        }
    }

    private short paintWipe(Graphics graphics, int pattern, short offset, int step) {
        short next = (short) (offset + step);
        switch (pattern) {
            case 0:
                if (next > 26) {
                    animating = false;
                    break;
                }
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
                        graphics.fillRect(22 * col, 26 * row, 22 - next, 26 - next * 208 / 176);
                    }
                }
                break;
        }
        return next;
    }
  
    // Positions in the sprite tables are stored in tenths of a pixel.
    private void drawBullets(Graphics g, int lane) {
        errorCode = 1999;
        int slotMax = 0;
        for (short shot = 0; shot < 100; shot++) {
            if (heroBullets[shot][2] != -1) {
                if (!frozen && heroBullets[shot][3] != 100) {
                    if (heroBullets[shot][3] == 11) {
                        g.drawImage(spriteImages[heroBullets[shot][3]], heroBullets[shot][0] / 10, heroBullets[shot][1] / 10, 20);

                        g.drawImage(spriteImages[10], chargeX, chargeY, 20);
                        heroBullets[shot][1] += heroBullets[shot][5];
                    } else if (heroBullets[shot][3] == 8) {
                        g.drawImage(spriteImages[heroBullets[shot][3] + tickCount % 2], heroBullets[shot][0] / 10, heroBullets[shot][1] / 10, 20);
                    } else {
                        // Moved before drawing, unlike the enemyBullets pass below, which draws
                        // and then moves.
                        heroBullets[shot][0] += heroBullets[shot][4];
                        heroBullets[shot][1] += heroBullets[shot][5];

                        g.drawImage(spriteImages[heroBullets[shot][3]], heroBullets[shot][0] / 10, heroBullets[shot][1] / 10, 20);
                    }
                }
                // Slots are freed when they leave the screen, with a margin of columnGap on the
                // left and rowGap above and below.
                if (heroBullets[shot][0] / 10 <= -columnGap || heroBullets[shot][0] / 10 > 176) {
                    heroBullets[shot][2] = -1;
                }
                if (heroBullets[shot][1] / 10 <= -rowGap || heroBullets[shot][1] / 10 >= 208 - rowGap) {
                    heroBullets[shot][2] = -1;
                }
                // Freeing a type-8 sprite in colour mode 2 also frees the slot saved in
                // chargeSlot and ends the attack.
                if (heroBullets[shot][2] == -1 && colorMode == 2 && heroBullets[shot][3] == 8) {
                    attacking = false;
                    heroBullets[chargeSlot][2] = -1;
                }
            }
        }
        for (short bullet = 0; bullet < 30; bullet++) {
            if (enemyBullets[bullet][2] != -1) {
                switch (enemyBullets[bullet][3]) {
                    case 40:
                        g.setColor(0xffe400);
                        // Beam height is a third of sprite 11's height per attack step; for
                        // example, a 30-pixel sprite at attackStep 2 gives 10 * 3 = 30.
                        g.fillRect(enemyBullets[bullet][0] / 10 - 3, enemyBullets[bullet][1] / 10, 3, (spriteImages[11].getHeight() / 3) * (attackStep + 1));
                        g.fillRect(enemyBullets[bullet][0] / 10 - 3 - ((beamSpeed * attackStep * 2) / 10) + 9, enemyBullets[bullet][1] / 10, 3, (spriteImages[11].getHeight() / 3) * (attackStep + 1));
                        g.setColor(0x0fbef900);
                        g.fillRect(enemyBullets[bullet][0] / 10, enemyBullets[bullet][1] / 10, -((beamSpeed * attackStep * 2) / 10) + 6, (spriteImages[11].getHeight() / 3) * (attackStep + 1));
                        int rainAmount = 10 + (nextRandom() % 21);
                        byte k = 0;
                        for (; k < rainAmount; k++) {
                            g.setColor(0x0fbef900 + nextRandom() % 0xff);
                            g.fillRect(enemyBullets[bullet][0] / 10 + (nextRandom() % (-((beamSpeed * attackStep * 2) / 10) + 6)), enemyBullets[bullet][1] / 10, 1, (spriteImages[11].getHeight() / 3) * (attackStep + 1));
                        }
                        break;

                    case 60:
                        g.drawImage(bossImages[9], enemyBullets[bullet][0] / 10, enemyBullets[bullet][1] / 10, 20);
                        break;
                    default:
                        if (enemyBullets[bullet][3] == 11) {
                            byte l = 0;
                            for (; l < 3; l++) {
                                g.drawImage(spriteImages[enemyBullets[bullet][3]], enemyBullets[bullet][0] / 10, enemyBullets[bullet][1] / 10 + (10 * l), 20);
                            }
                        } else {
                            g.drawImage(spriteImages[enemyBullets[bullet][3]], enemyBullets[bullet][0] / 10, enemyBullets[bullet][1] / 10, 20);
                        }
                        break;
                }
                if (!frozen) {
                    enemyBullets[bullet][0] += enemyBullets[bullet][4];
                    enemyBullets[bullet][1] += enemyBullets[bullet][5];
                }

                if (enemyBullets[bullet][3] == 50) {
                    if ((enemyBullets[bullet][0] / 10 <= 0) || (enemyBullets[bullet][0] / 10 > 176)) {
                        enemyBullets[bullet][4] = -enemyBullets[bullet][4];
                    }
                    if ((enemyBullets[bullet][1] / 10 <= 0) || enemyBullets[bullet][1] / 10 >= 208) {
                        enemyBullets[bullet][2] = -1;
                    }
                } else {
                    if ((enemyBullets[bullet][0] / 10 <= 0) || (enemyBullets[bullet][0] / 10 > 176)) {
                        enemyBullets[bullet][2] = -1;
                    }
                    if ((enemyBullets[bullet][1] / 10 <= 0) || (enemyBullets[bullet][1] / 10 >= 208)) {
                        enemyBullets[bullet][2] = -1;
                    }
                    // When a type-40 beam ends, the unit it borrowed gets columns 10 and 11 back
                    // from savedVx and savedVy.
                    if (enemyBullets[bullet][2] == -1 && enemyBullets[bullet][3] == 40) {
                        bossAttacking = false;
                        enemies[bossSlot][10] = savedVx;
                        enemies[bossSlot][11] = savedVy;
                    }
                }
            }
        }
    }

    private void fireShot(int type) {
        errorCode = 19;
        int shot = 0, lastShot = 0;
        switch (type) {
            case 8:
                for (short slot = 0; slot < 100; slot++) {
                    if (heroBullets[slot][2] == -1) {
                        heroBullets[slot][2] = 1;
                        heroBullets[slot][3] = type;
                        heroBullets[slot][8] = spriteImages[type].getWidth();
                        heroBullets[slot][9] = spriteImages[type].getHeight();
                        // Centred over heroes[0] using playerWidth, and placed so its bottom sits
                        // 3 pixels above heroes[0][1].
                        heroBullets[slot][0] = (heroes[0][0] + (playerWidth - heroBullets[slot][8]) / 2) * 10;
                        heroBullets[slot][1] = (heroes[0][1] - heroBullets[slot][9] - 3) * 10;
                        heroBullets[slot][6] = 100;
                        heroBullets[slot][7] = 110;
                        // Remembered so that drawBullets can free this slot when the attack ends.
                        chargeSlot = slot;
                        return;
                    }
                }
                return;
            case 10:
                for (short slot = 0; slot < 100; slot++) {
                    if (heroBullets[slot][2] == -1) {
                        heroBullets[slot][2] = 1;
                        // Stored as type 11, so it is drawn and moved by the type-11 branch of
                        // drawBullets at 10 pixels per frame upward.
                        heroBullets[slot][3] = type + 1;
                        heroBullets[slot][0] = (chargeX + 5) * 10;
                        heroBullets[slot][1] = (chargeY - 10) * 10;
                        heroBullets[slot][6] = 100;
                        heroBullets[slot][7] = 110;
                        heroBullets[slot][4] = 0;
                        heroBullets[slot][5] = -100;
                        return;
                    }
                }
                return;
        }
        // Rows are {vx, vy} for five fanned shots, scaled below by (shotSpeed + 1) / 2; with
        // shotSpeed = 3, row 0 gives vx -10 and vy -36 in tenths.
        int[][] spread = new int[][]{{-5, 18}, {-3, 19}, {0, 20}, {3, 19}, {5, 18}};
        volleyCount++;
        for (short slot = 0; slot < 100; slot++) {
            if (heroBullets[slot][2] == -1) {
                heroBullets[slot][4] = 0;
                // The default speed is straight up; with shotSpeed = 3 that is -40 tenths, or 4
                // pixels per frame.
                heroBullets[slot][5] = -10 * (shotSpeed + 1);
                switch (bulletCount) {
                    case 1:
                        if (colorMode == 2) {
                            if (volleyCount % 2 == 0) {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + (columnGap * ((shot % 2) - 1)) + 2 * (shot % 2) - 1) * 10;
                            } else {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + (columnGap * ((-(shot % 2)) + 1)) - 2 * (shot % 2) - 1) * 10;
                            }
                            heroBullets[slot][1] = (heroes[0][1] - rowGap / 2 * (shot - 1)) * 10;
                            lastShot = 2;
                        } else {
                            heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + columnGap * (shot - 1) + shot) * 10;
                            heroBullets[slot][1] = (heroes[0][1] - rowGap / 2) * 10;
                            lastShot = 1;
                        }
                        break;
                    case 2:
                        if (colorMode == 2) {
                            lastShot = 2;
                            heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + (columnGap * (shot - 1)) - columnGap / 2) * 10;
                            heroBullets[slot][1] = (heroes[0][1] - (rowGap / 2) * (shot % 2) - 2 * (shot - 1)) * 10;
                        } else {
                            lastShot = 3;
                            if (shot <= 1) {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + columnGap * (shot - 2) - 1) * 10;
                            } else {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + columnGap * (shot - 2) + 1) * 10;
                            }
                            heroBullets[slot][1] = (heroes[0][1] - rowGap / 2) * 10;
                        }
                        break;
                    case 3:
                        if (colorMode == 2) {
                            lastShot = 5;
                            if (shot <= 2) {
                                if (volleyCount % 2 == 0) {
                                    heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + ((columnGap + 1) * ((-shot % 2) - 1)) + 1) * 10;
                                } else {
                                    heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + ((columnGap + 1) * ((shot % 2) - 2)) + 1) * 10;
                                }
                                heroBullets[slot][1] = (heroes[0][1] - rowGap / 2 * (shot - 1)) * 10;
                            } else {
                                if (volleyCount % 2 == 0) {
                                    heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + ((columnGap + 1) * ((shot - 3) % 2)) + 1) * 10;
                                } else {
                                    heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + ((columnGap + 1) * ((-(shot - 3) % 2) + 1)) + 1) * 10;
                                }
                                heroBullets[slot][1] = (heroes[0][1] - rowGap / 2 * (shot - 4) - 2) * 10;
                            }
                        } else {
                            lastShot = 6;
                            // For bulletCount 3 outside colour mode 2, shots 0 to 4 take the
                            // spread table, and shots 5 and 6 sit 2 pixels below heroes with the
                            // default velocity.
                            if (shot < 5) {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + (columnGap * (shot - 2)) - columnGap / 2) * 10;
                                heroBullets[slot][1] = (heroes[0][1] - rowGap / 2) * 10;
                                heroBullets[slot][4] = spread[shot][0] * (shotSpeed + 1) / 2;
                                heroBullets[slot][5] = -spread[shot][1] * (shotSpeed + 1) / 2;
                            } else {
                                heroBullets[slot][0] = (heroes[0][0] + playerWidth / 2 + (columnGap * (shot - 6)) + shot - 5) * 10;
                                heroBullets[slot][1] = (heroes[0][1] + 2) * 10;
                            }
                        }
                        break;
                }
                heroBullets[slot][6] = shotPower;
                heroBullets[slot][2] = 1;
                heroBullets[slot][3] = type;
                heroBullets[slot][7] = -1;
                heroBullets[slot][8] = spriteImages[type].getWidth();
                heroBullets[slot][9] = spriteImages[type].getHeight();
                heroBullets[slot][2] = 1;
                // A volley fills lastShot + 1 free slots; for example, lastShot = 6 gives 7 bullets. If the pool
                // runs out sooner, the volley is shorter. Setting slot to 100 ends the search.
                if (++shot > lastShot) {
                    slot = 100;
                }
            }
        }
    }

    private void paintBomb(Graphics g) {
        errorCode = 2222;
        // bombState[2] counts down one step per paint from the 28 set by startBomb, so the first
        // painted value is 27.
        if (bombState[2] > this.phaseLimit) {
            --bombState[2];

            if (bombState[2] >= 20) {
                if (bombState[2] % 3 >= 2) {
                    g.setColor(0x000000);
                } else if (bombState[2] % 3 >= 1) {
                    g.setColor(0xffffff);
                }
                g.fillRect(0, 0, 176, 208);

                if (colorMode == 1) {
                    g.setColor(palette[27 - bombState[2]]);
                } else if (colorMode == 2) {
                    g.setColor(palette[bombState[2] - 20]);
                } else {
                    g.setColor(0xffff00 + 34 * (27 - bombState[2]));
                }
                int step = bombState[2] - 20;
                g.fillArc(88 - (20 - step) * 2, 104 - (20 - step) * 2, (20 - step) * 4, (20 - step) * 4, 360, 360);
            } else if (bombState[2] > 15) {
                drawStarburst(g, 88, 104, 25 - bombState[2]);
            } else {
                switch (bombState[0]) {
                    case 12:
                        // New particles are added in batches of 13 whenever the countdown hits 13
                        // or 5. tally is the number of particle rows in use and grows by 13 with
                        // each batch.
                        if (abs(bombState[2]) % 8 == 5) {
                            for (int particle = this.tally; particle < this.tally + 13; particle++) {
                                particles[particle][0] = -(nextRandom() % 176) + nextRandom() % 88;
                                particles[particle][1] = -(nextRandom() % 208) + nextRandom() % 104;
                                particles[particle][2] = 4;
                                particles[particle][3] = 4;
                            }
                            this.tally += 13;
                        }
                        for (byte particle = 0; particle < this.tally; particle++) {
                            particles[particle][0] += particles[particle][2];
                            particles[particle][1] += particles[particle][3];
                            g.drawImage(spriteImages[13], particles[particle][0], particles[particle][1], 20);
                        }
                        break;
                    case 15:
                        g.drawImage(heroImages[(colorMode - 1) * 5 + frame], 10 + playerWidth / 2, 10 + playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(heroImages[(colorMode - 1) * 5 + frame], 10 + playerWidth / 2, 198 - playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(heroImages[(colorMode - 1) * 5 + frame], 166 - playerWidth / 2, 10 + playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(heroImages[(colorMode - 1) * 5 + frame], 166 - playerWidth / 2, 198 - playerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                        if (abs(bombState[2]) % 8 == 5) {
                            for (int particle = this.tally; particle < this.tally + 13; particle++) {
                                particles[particle][0] = nextRandom() % 176;
                                particles[particle][1] = nextRandom() % 208;
                                particles[particle][2] = 4;
                                particles[particle][3] = 1;
                                particles[particle][4] = random.nextInt() > 0 ? 3 : -3;
                            }
                            this.tally += 13;
                        }
                        for (byte particle = 0; particle < this.tally; particle++) {
                            particles[particle][0] += particles[particle][2];
                            particles[particle][1] += particles[particle][3];
                            if (bombState[2] % 4 == 0) {
                                particles[particle][2] += particles[particle][4];
                                if (particles[particle][2] <= -3) {
                                    particles[particle][4] = 2;
                                } else if (particles[particle][2] >= 3) {
                                    particles[particle][4] = -2;
                                }
                            }
                            if (particles[particle][1] % 6 <= 2) {
                                g.drawImage(spriteImages[16], particles[particle][0], particles[particle][1], 20);
                            } else {
                                g.drawImage(spriteImages[15], particles[particle][0], particles[particle][1], 20);
                            }
                        }
                        break;
                }
            }
        } else {
            // This must run before frozen is cleared, because bombEnemies does nothing unless
            // frozen is set.
            bombEnemies();

            bossAttacking = false;
            frozen = false;

            if (!cheatActive) {
                bombs--;
            }
            if (stage == 0 && chapterIndex == 3) {
                advanceRequested = true;
                bombs++;
                animTimer = 90;
            }
        }
    }

    private void drawStarburst(Graphics g, int cx, int cy, int len) {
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
        for (byte ray = 0; ray < rayDirs.length; ray++) {
            for (byte offset = 0; offset < rayDirs[ray][2]; offset++) {
                if (colorMode == 2) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0xffffff);
                }
                g.drawLine(cx, cy, cx + rayDirs[ray][0] * len + offset, cy + rayDirs[ray][1] * len + offset);
                g.drawLine(cx, cy, cx - rayDirs[ray][0] * len - offset, cy - rayDirs[ray][1] * len - offset);
            }
        }
    }

    private void startBomb(byte enemyType) {
        if (bombState[2] <= 0) {
            bombState[0] = enemyType;
            bombState[2] = 28;
            if (enemyType == 12) {
                // bombState[1] is later passed to damageEnemy for each active unit while frozen.
                bombState[1] = 1100;
            } else {
                bombState[1] = 1010;
            }
        }
    }

    private void bombEnemies() {
        if (frozen) {
            // Only the 25 rows of enemies are scanned; -1 in column 4 marks an unused row.
            for (byte i = 0; i < 25; i++) {
                if (enemies[i][4] != -1) {
                    damageEnemy(i, bombState[1]);
                }
                if (enemies[i][4] != -1 && enemies[i][15] == 3) {
                    int extra = nextRandom() % 6;
                    for (byte j = 0; j < 7 + extra; j++) {
                        offsetX = (random.nextInt() % 20) * 3;
                        offsetY = (random.nextInt() % 20) * 3;
                        spawnEffect((enemies[i][0] / 10) + offsetX, (enemies[i][1] / 10) + offsetY, nextRandom() % 6, -1);
                    }
                }
            }
            return;
        }
    }
  
  // hero bullets against enemies, then enemy bullets and enemies against the player
  private void checkCollisions() {
    errorCode = 20;
    int hitX = 0;
    int hitY = 0;
    int hitWidth = 0;
    int hitHeight = 0;
    for (short i = 0; i < 100; i++) {
      if (heroBullets[i][2] == -1) {
        continue;
      }
      for (byte enemy = 0; enemy < 25; enemy++) {
        if (enemies[enemy][4] == -1) {
          continue;
        }
        if (enemies[enemy][15] == 3) {
          if (enemies[enemy][2] == 4) {
            hitX = enemies[enemy][0] + 260;
            hitY = enemies[enemy][1] + 80;
            hitWidth = 22;
            hitHeight = 37;
          } else if (enemies[enemy][2] == 2) {
            hitX = enemies[enemy][0] + 190;
            hitY = enemies[enemy][1] + 290;
            hitWidth = 22;
            hitHeight = 27;
          } else if (enemies[enemy][2] == 0) {
            hitX = enemies[enemy][0] + 230;
            hitY = enemies[enemy][1] + 40;
            hitWidth = 20;
            hitHeight = 35;
          }
        } else if (enemies[enemy][15] == 2) {
          if (enemies[enemy][2] == 14) {
            hitX = enemies[enemy][0] + 110;
            hitY = enemies[enemy][1] + 110;
            hitWidth = 14;
            hitHeight = 19;
          }
        } else if (enemies[enemy][2] == 8) {
          hitX = enemies[enemy][0] + 40;
          hitY = enemies[enemy][1] + 10;
          hitWidth = 11;
          hitHeight = 18;
        } else {
          hitX = enemies[enemy][0];
          hitY = enemies[enemy][1];
          hitWidth = enemies[enemy][8];
          hitHeight = enemies[enemy][9];
        }
        if (((heroBullets[i][0] / 10 + heroBullets[i][8] < hitX / 10 || heroBullets[i][0] / 10 > hitX / 10)
                && (heroBullets[i][0] / 10 > hitX / 10 + hitWidth || heroBullets[i][0] / 10 < hitX / 10))
                || ((heroBullets[i][1] / 10 + heroBullets[i][9] < hitY / 10 || heroBullets[i][1] / 10 > hitY / 10)
                && (heroBullets[i][1] / 10 > hitY / 10 + hitHeight || heroBullets[i][1] / 10 < hitY / 10))) {
          continue;
        }
        if ((heroBullets[i][3] != 8) && (heroBullets[i][3] != 11)) {
          heroBullets[i][2] = -1;
        }
        playSound(hitSound);
        damageEnemy(enemy, heroBullets[i][6]);
        break;
      }
    }

    if (deathFlag || flashTimer > 0) {
      return;
    }

    // The player is tested as three boxes. Each is a hitBoxes row holding an x and y offset
    // from heroes[0], then a width and height.
    for (byte i = 0; i <= 2; i++) {
      for (short slot = 0; slot < 30; slot++) {
        if (enemyBullets[slot][2] == -1) {
          continue;
        }
        // hit box size of the bullet type
        switch (enemyBullets[slot][3]) {
          case 11:
            hitWidth = 6;
            hitHeight = 30;
            break;
          case 39:
            hitWidth = 21;
            hitHeight = 28;
            break;
          case 40:
            // The width grows with attackStep when beamSpeed is negative. For example, beamSpeed -5
            // and attackStep 2 give 6 + 20 / 10 = 8 pixels.
            hitWidth = 6 + (-beamSpeed * attackStep * 2 / 10);
            hitHeight = spriteImages[11].getHeight() / 3 * (attackStep + 1);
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

        if ((heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] + hitBoxes[heroBase + frameBase + i][2] >= enemyBullets[slot][0] / 10
                && heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] <= enemyBullets[slot][0] / 10
                || heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] <= enemyBullets[slot][0] / 10 + hitWidth
                && heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] >= enemyBullets[slot][0] / 10)
                && (heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] + hitBoxes[heroBase + frameBase + i][3] >= enemyBullets[slot][1] / 10
                && heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] <= enemyBullets[slot][1] / 10
                || heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] <= enemyBullets[slot][1] / 10 + hitHeight
                && heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] >= enemyBullets[slot][1] / 10)) {
          if (enemyBullets[slot][3] < 40) {
            enemyBullets[slot][2] = -1;
          }
          playSound(hitSound);

          hitHero(slot, enemyBullets[slot][6], 1, hitWidth, i);
          i = 5;
          slot = 30;
        } else if (attacking && colorMode == 2
                && (heroBullets[chargeSlot][0] / 10 + heroBullets[chargeSlot][8] >= enemyBullets[slot][0] / 10
                && heroBullets[chargeSlot][0] / 10 <= enemyBullets[slot][0] / 10
                || heroBullets[chargeSlot][0] / 10 <= enemyBullets[slot][0] / 10 + hitWidth
                && heroBullets[chargeSlot][0] / 10 >= enemyBullets[slot][0] / 10)
                && (heroBullets[chargeSlot][1] / 10 + heroBullets[chargeSlot][9] >= enemyBullets[slot][1] / 10
                && heroBullets[chargeSlot][1] / 10 <= enemyBullets[slot][1] / 10
                || heroBullets[chargeSlot][1] / 10 <= enemyBullets[slot][1] / 10 + hitHeight
                && heroBullets[chargeSlot][1] / 10 >= enemyBullets[slot][1] / 10)) {
          enemyBullets[slot][2] = -1;
        }
      }

      if (hasHit || i >= 3) {
        continue;
      }

      for (byte enemy = 0; enemy < 25; enemy++) {
        if (enemies[enemy][4] == -1) {
          continue;
        }
        if (enemies[enemy][21] <= 0 && enemies[enemy][15] != 3) {
          continue;
        }
        if (((heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] + hitBoxes[heroBase + frameBase + i][2] < enemies[enemy][0] / 10 || heroes[0][0]
                + hitBoxes[heroBase + frameBase + i][0] > enemies[enemy][0] / 10)
                && (heroes[0][0] + hitBoxes[heroBase + frameBase + i][0] > enemies[enemy][0] / 10 + enemies[enemy][8] || heroes[0][0]
                + hitBoxes[heroBase + frameBase + i][0] < enemies[enemy][0]
                / 10))
                || ((heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] + hitBoxes[heroBase + frameBase + i][3] < enemies[enemy][1] / 10 || heroes[0][1]
                + hitBoxes[heroBase + frameBase + i][1] > enemies[enemy][1] / 10)
                && (heroes[0][1] + hitBoxes[heroBase + frameBase + i][1] > enemies[enemy][1] / 10 + enemies[enemy][9] || heroes[0][1]
                + hitBoxes[heroBase + frameBase + i][1] < enemies[enemy][1] / 10))) {
          continue;
        }

        playSound(hitSound);

        hitHero(enemy, enemies[enemy][21], 0, hitWidth, i);
        i = 5;
        enemy = 25;
      }
    }
  }

  // starts an explosion effect in a free slot
  private void spawnEffect(int positionX, int positionY, int delay, int kind) {
    errorCode = 8181;
    byte slot = 0;
    while (slot < 20) {
      if (effects[slot][2] == -1) {
        effects[slot][0] = positionX;
        effects[slot][1] = positionY;
        effects[slot][2] = 0;
        if (kind == 1) {
          effects[slot][3] = 33;
          effects[slot][4] = 4;
        } else {
          effects[slot][3] = 35;
          effects[slot][4] = 2;
        }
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
        g.drawImage(spriteImages[effects[i][3] + effects[i][2]], effects[i][0] - 8, effects[i][1] - 8, 20);
        effects[i][2]++;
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
    int targetX = (heroes[0][0] + playerWidth / 2) * 10;
    int targetY = (heroes[0][1] + playerHeight / 2) * 10;
    if (enemies[enemy][15] == 3) {
      if (phase == 2) {
        spawnArcBullets(enemies[enemy][0] + 160 + enemies[enemy][10], enemies[enemy][1] + 550, 4, enemy, 17);
        spawnArcBullets(enemies[enemy][0] + 480 + enemies[enemy][10], enemies[enemy][1] + 550, 4, enemy, 17);
      }

      if (phase == 4) {
        spawnArcBullets(enemies[enemy][0] + 200 + enemies[enemy][10], enemies[enemy][1] + 300, 5, enemy, 17);
        spawnArcBullets(enemies[enemy][0] + 400 + enemies[enemy][10], enemies[enemy][1] + 300, 5, enemy, 17);
      }

      if (phase == 6 || phase == 0) {
        spawnArcBullets(enemies[enemy][0] + 40 + enemies[enemy][10], enemies[enemy][1] + 410, 4, enemy, 17);
        spawnArcBullets(enemies[enemy][0] + 600 + enemies[enemy][10], enemies[enemy][1] + 220, 5, enemy, 17);
        spawnArcBullets(enemies[enemy][0] + 320 + enemies[enemy][10], enemies[enemy][1] + 480, 4, enemy, 17);
      }
    } else if (enemies[enemy][15] == 2) {
      spawnArcBullets(enemies[enemy][0] + enemies[enemy][8] * 5, enemies[enemy][1] + enemies[enemy][9] * 10, 4, enemy, 0);
    } else {
      for (byte slot = 0; slot < 30; slot++) {
        if (enemyBullets[slot][2] == -1) {
          if (enemies[enemy][2] == 5 && enemies[enemy][7] == 51) {
            enemyBullets[slot][2] = 1;
            enemyBullets[slot][6] = 30;
            enemyBullets[slot][3] = 11;
            enemyBullets[slot][4] = 0;
            enemyBullets[slot][5] = 20 * 2;
            enemyBullets[slot][0] = enemies[enemy][0] + enemies[enemy][8] * 5;
            enemyBullets[slot][1] = enemies[enemy][1] + enemies[enemy][9] * 10 - enemyBullets[slot][5];
          } else {
            targetX = (heroes[0][0] + playerWidth / 2) * 10;
            targetY = (heroes[0][1] + playerHeight / 2) * 10;
            enemyBullets[slot][6] = enemies[enemy][20];
            enemyBullets[slot][3] = enemies[enemy][18];
            enemyBullets[slot][0] = enemies[enemy][0] + enemies[enemy][8] * 5;
            enemyBullets[slot][1] = enemies[enemy][1] + enemies[enemy][9] * 10;
            aimBullet(slot, targetX, targetY);
          }
          slot = 30;
        }
      }
    }
  }

  // sets the bullet's speed towards the target, scaled so that |vx| + |vy| is 60
  private void aimBullet(int slot, int targetX, int targetY) {
    enemyBullets[slot][2] = 1;
    int dx = targetX - enemyBullets[slot][0];
    int dy = targetY - enemyBullets[slot][1];
    int distance = 0;
    int absDy = 0;
    if (dx == 0 && dy == 0) {
      enemyBullets[slot][2] = -1;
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
      distance = distance + absDy;
      enemyBullets[slot][4] = 30 * 2 * dx / distance;
      enemyBullets[slot][5] = 30 * 2 * dy / distance;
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
      if (enemyBullets[slot][2] == -1) {
        enemyBullets[slot][0] = positionX;
        enemyBullets[slot][1] = positionY;
        enemyBullets[slot][2] = 1;
        enemyBullets[slot][6] = 20;
        enemyBullets[slot][3] = bulletType;
        switch (pattern) {
          case 70:
            enemyBullets[slot][4] = directions[index][0] * 40 / 64;
            enemyBullets[slot][5] = directions[index][1] * 40 / 64;
            lastIndex = 19;
            break;
          case 80:
            lastIndex = 1;
            aimBullet(slot, (heroes[0][0] - 5 * (1 - index) + index * (playerWidth + 5)) * 10, (heroes[0][1] + playerHeight / 2) * 10);
            break;
          case 90:
            lastIndex = 1;
            break;
          default:
            break;
        }
        index++;
        if (index > lastIndex) {
          break;
        }
      }
    }
  }

  private void spawnArcBullets(int positionX, int positionY, int count, int enemy, int bulletType) {
    int spawned = 0;
    errorCode = 50;
    int targetX = (heroes[0][0] + playerWidth / 2) * 10;
    int targetY = (heroes[0][1] + playerHeight / 2) * 10;
    byte[][] directions = {
        {-40, 0}, {-39, 7}, {-38, 13}, {-36, 18}, {-33, 24}, {-28, 28}, {-24, 33}, {-18, 36}, {-13, 38}, {-7, 39},
        {0, 40}, {7, 39}, {13, 38}, {18, 36}, {24, 33}, {28, 28}, {33, 24}, {36, 18}, {38, 13}, {39, 7}, {40, 0}
    };
    for (short slot = 0; slot < 30; slot++) {
      if (enemyBullets[slot][2] == -1) {
        if (++spawned > count) {
          break;
        }
        enemyBullets[slot][2] = 1;
        enemyBullets[slot][6] = enemies[enemy][20];
        if (enemies[enemy][15] == 3) {
          enemyBullets[slot][3] = bulletType;
        } else {
          enemyBullets[slot][3] = enemies[enemy][18];
        }
        enemyBullets[slot][0] = positionX;
        enemyBullets[slot][1] = positionY;
        // bullets fly upwards when the player is above the enemy
        switch (count) {
          case 6:
            enemyBullets[slot][4] = directions[3 * spawned - 1][0] * enemies[enemy][13] / 2;
            if (targetY < enemies[enemy][1]) {
              enemyBullets[slot][5] = -directions[3 * spawned - 1][1] * enemies[enemy][13] / 2;
            } else {
              enemyBullets[slot][5] = directions[3 * spawned - 1][1] * enemies[enemy][13] / 2;
            }
            break;
          case 5:
            enemyBullets[slot][4] = directions[3 * spawned + 1][0] * enemies[enemy][13] / 2;
            if (targetY < enemies[enemy][1]) {
              enemyBullets[slot][5] = -directions[3 * spawned + 1][1] * enemies[enemy][13] / 2;
            } else {
              enemyBullets[slot][5] = directions[3 * spawned + 1][1] * enemies[enemy][13] / 2;
            }
            break;
          case 4:
            enemyBullets[slot][4] = directions[4 * spawned][0] * enemies[enemy][13] / 2;
            if (targetY < enemies[enemy][1]) {
              enemyBullets[slot][5] = -directions[4 * spawned][1] * enemies[enemy][13] / 2;
            } else {
              enemyBullets[slot][5] = directions[4 * spawned][1] * enemies[enemy][13] / 2;
            }
            break;
          case 3:
            enemyBullets[slot][4] = directions[4 * spawned + 2][0] * enemies[enemy][13] / 2;
            if (targetY < enemies[enemy][1]) {
              enemyBullets[slot][5] = -directions[4 * spawned + 2][1] * enemies[enemy][13] / 2;
            } else {
              enemyBullets[slot][5] = directions[4 * spawned + 2][1] * enemies[enemy][13] / 2;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  // starts a bouncing item centred on the given position, with a random direction
  private void spawnItem(int type, int centerX, int centerY) {
    byte slot = 0;
    while (slot < 5) {
      if (items[slot][3] != -1) {
        slot++;
        continue;
      }
      if (type == 0) {
        items[slot][2] = 0;
        items[slot][10] = 1;
      } else {
        items[slot][2] = type + 1;
        items[slot][10] = 0;
      }
      items[slot][9] = 0;
      items[slot][6] = spriteImages[items[slot][2]].getWidth();
      items[slot][7] = spriteImages[items[slot][2]].getHeight();
      items[slot][0] = centerX - items[slot][6] * 5;
      items[slot][1] = centerY - items[slot][7] * 5;
      items[slot][3] = 1;
      items[slot][8] = 0;
      int signX = nextRandom() % 2;
      items[slot][4] = (nextRandom() % 10 + 15) * ((signX ^ 1) <= 0 ? -1 : 1);
      int signY = nextRandom() % 2;
      items[slot][5] = (nextRandom() % 10 + 15) * ((signY ^ 1) <= 0 ? -1 : 1);
      break;
    }
  }

  private void drawItems(Graphics g) {
    errorCode = 1998;
    for (byte i = 0; i < 5; i++) {
      if (items[i][3] == -1) {
        continue;
      }
      if (!frozen) {
        if (items[i][0] / 10 + items[i][4] / 10 < 0 || items[i][0] / 10 + items[i][4] / 10 > 176 - items[i][6]) {
          items[i][4] = -items[i][4];
        }
        if (items[i][1] / 10 + items[i][5] / 10 < 0) {
          items[i][5] = -items[i][5];
        }
        // bounces off the bottom edge only for the first three frames
        if (items[i][8] < 3) {
          if (items[i][1] / 10 + items[i][5] / 10 > 208 - items[i][7]) {
            items[i][5] = -items[i][5];
          }
        } else {
          if (items[i][1] / 10 > 208) {
            items[i][3] = -1;
            continue;
          }
        }
        items[i][8]++;
        items[i][0] = items[i][0] + items[i][4];
        items[i][1] = items[i][1] + items[i][5];
      }
      items[i][3]++;
      if (items[i][3] >= 5) {
        items[i][3] = 1;
        if (items[i][9] < items[i][10]) {
          items[i][9]++;
        } else {
          items[i][9] = 0;
        }
      }
      g.drawImage(spriteImages[items[i][2] + items[i][9]], items[i][0] / 10, items[i][1] / 10, 20);
    }
  }
  
   private void checkItemPickup() {
      this.errorCode = 1221;

      for (byte item = 0; item < 5; item++) {
         if (this.items[item][3] != -1) {
            for (byte part = 0; part < 3; part++) {
               if (!(
                     this.heroes[0][0]
                           + this.hitBoxes[this.heroBase + this.frameBase + part][0]
                           + this.hitBoxes[this.heroBase + this.frameBase + part][2]
                        >= this.items[item][0] / 10
                        && this.heroes[0][0] + this.hitBoxes[this.heroBase + this.frameBase + part][0]
                           <= this.items[item][0] / 10
                        || this.heroes[0][0] + this.hitBoxes[this.heroBase + this.frameBase + part][0]
                              <= this.items[item][0] / 10 + this.items[item][6]
                           && this.heroes[0][0] + this.hitBoxes[this.heroBase + this.frameBase + part][0]
                              >= this.items[item][0] / 10
               )) {
                  continue;
               }

               if (this.heroes[0][1]
                        + this.hitBoxes[this.heroBase + this.frameBase + part][1]
                        + this.hitBoxes[this.heroBase + this.frameBase + part][3]
                     >= this.items[item][1] / 10
                     && this.heroes[0][1] + this.hitBoxes[this.heroBase + this.frameBase + part][1]
                        <= this.items[item][1] / 10
                  || this.heroes[0][1] + this.hitBoxes[this.heroBase + this.frameBase + part][1]
                        <= this.items[item][1] / 10 + this.items[item][7]
                     && this.heroes[0][1] + this.hitBoxes[this.heroBase + this.frameBase + part][1]
                        >= this.items[item][1] / 10) {
                  this.items[item][3] = -1;
                  this.playSound(this.pickupSound);
                  switch (this.items[item][2]) {
                     case 0:
                        this.totalScore = this.totalScore + 10;
                        this.levelScore += 10;
                     case 1:
                     default:
                        break;
                     case 2:
                        if (this.bulletCount >= 3) {
                           this.totalScore = this.totalScore + 100;
                           this.levelScore += 100;
                        } else {
                           this.bulletCount++;
                        }
                        break;
                     case 3:
                        if (this.heroes[0][4] != 100 && !this.cheatActive) {
                           this.heroes[0][4] = this.heroes[0][4] + 50;
                           if (this.heroes[0][4] > 100) {
                              this.heroes[0][4] = 100;
                           }
                        } else {
                           this.totalScore = this.totalScore + 100;
                           this.levelScore += 100;
                        }
                        break;
                     case 4:
                        if (this.heroes[0][3] != 100 && !this.cheatActive) {
                           this.heroes[0][3] = this.heroes[0][3] + 50;
                           if (this.heroes[0][3] > 100) {
                              this.heroes[0][3] = 100;
                           }
                        } else {
                           this.totalScore = this.totalScore + 100;
                           this.levelScore += 100;
                        }
                        break;
                     case 5:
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
         if (this.enemyBullets[slot][2] == -1) {
            this.enemyBullets[slot][3] = type;
            this.bulletSlot = slot;
            this.enemyBullets[slot][2] = 1;
            switch (type) {
               case 39:
                  this.enemyBullets[slot][6] = 40;
                  this.enemyBullets[slot][0] = this.enemies[enemy][0]
                     + (this.enemies[enemy][8] - this.spriteImages[type].getWidth()) * 5;
                  this.enemyBullets[slot][1] = this.enemies[enemy][1] + this.enemies[enemy][9] * 5;
                  this.enemyBullets[slot][4] = 0;
                  this.enemyBullets[slot][5] = 80;
                  break;
               case 40:
                  this.enemyBullets[slot][6] = 40;
                  this.enemyBullets[slot][0] = this.enemies[enemy][0]
                     + (this.enemies[enemy][8] - this.spriteImages[11].getWidth()) * 5;
                  this.enemyBullets[slot][1] = this.enemies[enemy][1] + this.enemies[enemy][9] * 5;
                  this.enemyBullets[slot][4] = -20;
                  this.beamSpeed = this.enemyBullets[slot][4];
                  this.enemyBullets[slot][5] = 0;
                  break;
               case 60:
                  this.enemyBullets[slot][6] = 30;
                  this.enemyBullets[slot][0] = this.enemies[enemy][0]
                     + (this.enemies[enemy][8] - this.bossImages[9].getWidth()) * 5
                     + this.random.nextInt() % 50;
                  this.enemyBullets[slot][1] = this.enemies[enemy][1] + this.enemies[enemy][9];
                  this.enemyBullets[slot][4] = 0;
                  this.enemyBullets[slot][5] = 80;
            }

            // only one free slot is used
            slot = 30;
         }
      }
   }

   private void spawnWaves() {
      this.errorCode = 52525252;
      if (!this.alert) {
         for (short index = 0; index < this.monsterCount; index++) {
            if (this.tileMap.scrollDistance / 16 >= this.monsters[index][2] + 128
               && this.tickCount % 4 == 1
               && this.monsters[index][3] > 0) {
               this.spawnEnemy(this.monsters[index][0], this.monsters[index][1]);
               this.monsters[index][3]--;
            }
         }
      }
   }

   // Draws the value as seven digit images, 8 pixels apart
   private void drawScore(Graphics g, int value, int x, int y) {
      this.errorCode = 10000;
      this.remainder = value;
      this.digit = this.remainder / 1000000;
      this.remainder %= 1000000;
      g.drawImage(this.spriteImages[23 + this.digit], x, y, 20);
      this.digit = this.remainder / 100000;
      this.remainder %= 100000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 8, y, 20);
      this.digit = this.remainder / 10000;
      this.remainder %= 10000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 16, y, 20);
      this.digit = this.remainder / 1000;
      this.remainder %= 1000;
      g.drawImage(this.spriteImages[23 + this.digit], x + 24, y, 20);
      this.digit = this.remainder / 100;
      this.remainder %= 100;
      g.drawImage(this.spriteImages[23 + this.digit], x + 32, y, 20);
      this.digit = this.remainder / 10;
      this.remainder %= 10;
      g.drawImage(this.spriteImages[23 + this.digit], x + 40, y, 20);
      g.drawImage(this.spriteImages[23 + this.remainder], x + 48, y, 20);
      this.errorCode = 10001;
   }

   private void resetGame() {
      this.resetTables();
      this.deathFlag = false;
      this.bossDead = false;
      this.continueSelected = true;
      this.hasHit = false;
      this.bossAttacking = false;
      this.flashTimer = -1;
      this.cursor = 1;
      this.lives = 2;
      this.bombs = 3;
      this.bossShots = 0;
      this.burstCount = 0;
      this.loaded = false;
      this.enemyKills = 0;
      this.activeCount = 0;
      this.frame = 0;
      this.tickCount = 0;
      this.heroes[0][0] = (176 - this.playerWidth) / 2;
      this.heroes[0][1] = 208 - this.playerHeight;
      this.phase = 0;
      this.pausedTime = 0L;
   }

   private void sortHighScores() {
      for (int i = 0; i < 5; i++) {
         for (int j = i + 1; j < 5; j++) {
            if (this.highScores[i] < this.highScores[j]) {
               // totalScore serves as the swap temporary, so it is overwritten whenever two
               // entries change places.
               this.totalScore = this.highScores[i];
               this.highScores[i] = this.highScores[j];
               this.highScores[j] = this.totalScore;
               String name = this.highScoreNames[i];
               this.highScoreNames[i] = this.highScoreNames[j];
               this.highScoreNames[j] = name;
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
         String names = "";
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for (int i = 0; i < 5; i++) {
            out.writeShort(this.highScores[i]);
            names = names + this.highScoreNames[i];
         }

         out.writeUTF(names);
         byte[] data = bytes.toByteArray();
         if (create) {
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.addRecord(this.settings, 0, this.settings.length);
         } else {
            this.recordStore.setRecord(1, data, 0, data.length);
         }

         bytes.close();
      } catch (Exception e) {
         System.out.println("initRecordStore" + e);
      }
   }

   private void loadHighScores() {
      try {
         this.recordStore = RecordStore.openRecordStore("SanGuo", true);
         this.errorCode = this.recordStore.getNumRecords();
         if (this.recordStore.getNumRecords() == 0) {
            this.saveHighScores(true);
         }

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
      // The new entry replaces only the lowest score before sorting. endGame enters state 100
      // only when tally beats highScores[4].
      this.highScoreNames[4] = new String(this.nameChars);
      this.highScores[4] = this.tally;
      this.sortHighScores();

      try {
         this.recordStore = RecordStore.openRecordStore("SanGuo", true);
         this.saveHighScores(false);
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         this.errorMessage = this.errorMessage + e.toString();
      }
   }

   private void loadLevelImages(int step) {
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
         this.heroImages = new Image[12];
         this.loadImageStrip(this.heroImages, 0, "must.png", 12775, sizes, 0, 11);
      }

      this.totalScore = 0;
      System.gc();
   }

   private void hitHero(int bulletIndex, int damage, int hitX, int hitY, int part) {
      this.errorCode = 215;
      if (!this.cheatActive && this.stage != 0) {
         this.heroes[0][3] = this.heroes[0][3] - damage;
      }

      if (this.heroes[0][3] >= 0) {
         this.spawnEffect(
            this.heroes[0][0]
                  + this.hitBoxes[this.heroBase + this.frameBase + part][0]
                  + this.hitBoxes[this.heroBase + this.frameBase + part][2] / 2,
            this.heroes[0][1]
                  + this.hitBoxes[this.heroBase + this.frameBase + part][1]
                  + this.hitBoxes[this.heroBase + this.frameBase + part][3] / 2,
            0,
            1
         );
         if (this.settings[1] == 1 && this.bulletCount > 1) {
            this.bulletCount--;
         }

         this.hasHit = true;
         this.flashTimer = 20;
      } else {
         this.killHero();
      }
   }

   private void damageEnemy(int enemy, int damage) {
      this.errorCode = 206;
      if (this.enemies[enemy][17] != -1 || this.stage != 0) {
         this.enemies[enemy][3] = this.enemies[enemy][3] - damage;
      }

      if (this.enemies[enemy][3] < 0) {
         this.enemyKills++;
         this.enemies[enemy][4] = -1;
         if (this.enemies[enemy][15] == 3) {
            int drops = 2 + this.nextRandom() % 3;

            for (byte drop = 0; drop < drops; drop++) {
               this.spawnItem(0, this.enemies[enemy][0] + drops * 5, this.enemies[enemy][1] + drops * 5);
            }

            for (short slot = 0; slot < 30; slot++) {
               this.enemyBullets[slot][2] = -1;
            }

            this.bossShots = 0;
            this.burstCount = 6;
            this.frame = 50;
            this.blocked = false;
            this.bossDead = true;
            this.bossAttacking = false;
         } else if (this.enemies[enemy][15] == 2) {
            if (this.stage == 0) {
               this.dialogLine = 0;
               this.blocked = true;
               this.introLength = 473;
               this.introTimer = 473;
               this.animFrame = 50;
               this.inputEnabled = false;
            }

            if (this.nextRandom() % 3 == 0) {
               this.spawnItem(0, this.enemies[enemy][0], this.enemies[enemy][1]);
            } else if (this.nextRandom() % 3 == 1) {
               this.spawnItem(this.nextRandom() % 5, this.enemies[enemy][0], this.enemies[enemy][1]);
               this.spawnItem(0, this.enemies[enemy][0], this.enemies[enemy][1]);
            }

            this.spawnItem(1, this.enemies[enemy][0], this.enemies[enemy][1]);
         } else if (this.enemies[enemy][15] == 1 && this.nextRandom() % this.dropRate == 0) {
            this.spawnItem(
               this.nextRandom() % 5,
               this.enemies[enemy][0] + this.enemies[enemy][8] * 5,
               this.enemies[enemy][1] + this.enemies[enemy][9] * 5
            );
         }

         this.totalScore = this.totalScore + this.enemies[enemy][19];
         this.levelScore += this.enemies[enemy][19];
         this.spawnEffect(
            this.enemies[enemy][0] / 10 + this.enemies[enemy][8] / 2,
            this.enemies[enemy][1] / 10 + this.enemies[enemy][9] / 2,
            0,
            1
         );
      } else {
         this.spawnEffect(this.heroBullets[enemy][0] / 10, this.heroBullets[enemy][1] / 10, 0, 1);
      }
   }

   private void drawTriangle(Graphics g, int x, int y, int rows, int step) {
      for (byte row = 0; row <= rows; row++) {
         g.drawLine(x - row * step, y + row * step, x + row * step, y + row * step);
      }
   }

   private void returnToMenu() {
      this.scrollSpeed = 2;
      this.alert = false;
      this.totalScore = 0;
      this.stage = 0;
      this.charging = false;
      this.resetGame();
      this.coverImage = this.loadImage("/fengmian.png");
      this.initStars();
      this.state = 60;
      this.menuState = 0;
   }

   private void endGame() {
      this.keyDelay = 4;
      this.tickCount = 0;
      this.stage = 0;
      // tally must be copied before totalScore is cleared at the end.
      this.tally = this.totalScore;
      this.bossImages = null;
      System.gc();
      this.initStars();
      this.coverImage = this.loadImage("/fengmian.png");
      if (this.tally > this.highScores[4] && !this.cheatActive) {
         this.state = 100;
      } else {
         this.state = 60;
         this.menuState = 0;
         this.tickCount = 0;
      }

      this.resetGame();
      this.totalScore = 0;
   }

   private void playSound(Sound sound) {
      // A sound starts only when sound effects are enabled in settings[0] and the sound reports
      // SOUND_STOPPED.
      if (this.settings[0] == 1 && sound != null && sound.getState() == Sound.SOUND_STOPPED) {
         // Both pickupSound and hitSound are stopped first, so they must be non-null, and only one
         // sound plays at a time.
         this.pickupSound.stop();
         this.hitSound.stop();
         sound.play(1);
      }
   }

   private void initMap(int tileSet, int layout) {
      if (this.tileMap == null) {
         this.tileMap = new TileMap();
      }

      this.tileMap.resetState();
      if (layout != 0) {
         this.tileMap.initLevel(176, 208, 11, 64, 16, 16, layout, 0, 816);
      } else {
         this.tileMap.initLevel(176, 208, 11, 64, 16, 16, 3, 0, 816);
      }

      this.tileMap.loadTileImages(tileSet, 16, 16);
      this.tileMap.loadMap();
      this.heroes[0][0] = (176 - this.playerWidth) / 2;
      this.heroes[0][1] = 208 - this.playerHeight;
      this.tickCount = 0;
      this.levelScore = 0;
      this.enemyKills = 0;
      this.activeCount = 0;
      this.burstCount = 0;
   }

   private void killHero() {
      this.errorCode = 360;
      this.charging = false;
      this.attacking = false;
      this.chargeTicks = 0;
      this.deathFlag = true;
      this.deathTimer = 0;
      this.keyHeld = false;
      int sparks = this.nextRandom() % 6;

      for (byte spark = 0; spark < 7 + sparks; spark++) {
         this.offsetX = this.random.nextInt() % 6 * 3;
         this.offsetY = this.random.nextInt() % 6 * 3;
         this.spawnEffect(this.heroes[0][0] - 5 + this.offsetX, this.heroes[0][1] - 5 + this.offsetY, this.nextRandom() % 6, 1);
      }

      // Only a positive lives count drops items here. Otherwise the game switches to state 40.
      if (this.lives > 0) {
         this.spawnEffect(this.heroes[0][0] + this.playerWidth / 2, this.heroes[0][1], 0, 1);
         int drops = 2 + this.nextRandom() % 2;

         for (byte drop = 0; drop < drops; drop++) {
            this.spawnItem(this.nextRandom() % 5, this.heroes[0][0] * 10, this.heroes[0][1] * 10);
         }
      } else {
         this.initStars();
         this.state = 40;
         this.continueSelected = true;
      }
   }

   private void loadMonsterData() {
      try {
         byte[] counts = new byte[]{0, 15, 40, 61, 48, 52, 56, 70};
         InputStream resource = this.getClass().getResourceAsStream("monlist.dat");
         DataInputStream in = new DataInputStream(resource);
         this.monsterCount = counts[this.stage + 1];

         // each monster entry is four bytes
         for (byte skipped = 0; skipped <= this.stage; skipped++) {
            in.skip(counts[skipped] * 4);
         }

         this.monsters = null;
         this.monsters = new byte[this.monsterCount][5];

         for (short index = 0; index < this.monsterCount; index++) {
            for (int field = 0; field < 4; field++) {
               this.monsters[index][field] = in.readByte();
            }

            // [4] keeps the original count because spawnWaves decrements [3].
            this.monsters[index][4] = this.monsters[index][3];
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private int abs(int value) {
      return value > 0 ? value : -value;
   }

   // Non-negative random number
   private int nextRandom() {
      return this.random.nextInt() & 268435455;
   }

   private short sqrt(int value) {
      if (value == 0) {
         return 0;
      } else {
         long root = value / 2;

         while (root * root - value > 1L) {
            root = (root + value / root) / 2L;
         }

         return (short)root;
      }
   }

   private void initStars() {
      this.backgroundImages = new Image[4];
      this.loadNumberedImages(this.backgroundImages, "m", 0, 3, 0);
      // temp holds the star count, 10 to 14.
      this.temp = 10 + this.nextRandom() % 5;
      this.stars = new short[this.temp][3];

      for (byte star = 0; star < this.temp; star++) {
         this.stars[star][0] = (short)(1 + this.nextRandom() % 3);
         this.stars[star][1] = (short)(this.nextRandom() % 176 / 10 * 10);
         this.stars[star][2] = (short)(this.nextRandom() % 208 / 10 * 10);
      }
   }
}
