import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that draws each screen from the value of state. 0 and 10 are the logo, 30 is
 * play, 40 is game over, 50 is stage clear, 60 holds the menus, 70 is the cover opening, 80 is
 * pause, 100 is name entry, 110 is the chapter title and 125 is the ending dialogue.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private Font font;
    private int errorCode;
    private String errorMessage = "";
    private DirectGraphics directGraphics;
    private Image bossImage;
    private short state;
    private int frame = 0;
    private TileMap player = null;

    private Image coverImage = null;
    private Image[] menuImages = null;

    private byte menuState;
    private int consumeTime;
    private boolean paused = false;
    private boolean flashing = false;
    private byte helpPage;
    private byte menuIndex;

    private byte stage = 0;

    /**
     * Five entries parallel to highScoreNames, starting in descending order.
     */
    private int[] highScores = {200, 100, 50, 40, 20};

    private String[] highScoreNames = {"WWW", "WWW", "WWW", "WWW", "WWW"};

    /**
     * Six entries, indexed by menuIndex on the main menu.
     */
    private String[] menuItems = {"开    始", "最高分", "设    置", "帮    助",
            "关    于", "退    出",};

    /**
     * The three letters edited on the name-entry screen.
     */
    private char[] nameChars = {'W', 'W', 'W'};

    private RecordStore recordStore;

    private final short lifeLimit;

    /**
     * settings[0] is sound and settings[1] is auto-fire; both start at 1.
     */
    private byte[] settings = {1, 1};

    private long elapsedTime;

    private boolean running = false;

    private int[][] bulletPositions;

    private int[][] bossPos;
    private int levelScore = 0;
    private int finalScore = 0;

    private byte mode = 0;

    private byte actionState;

    private short animFrame = 0;
    private boolean actionFlag = false;
    private boolean animating = false;

    private byte beamLevel;

    private byte initialIndex;
    private int lastScore = 0;

    boolean cheatActive = false;

    private byte chapterIndex = 0;

    private byte animTimer = 95;
    private boolean advanceRequested = false;

    private Image[] spriteImages = null;
    private Image[] dialogPortraits = null;
    private Image[] monsterImages = null;

    private byte difficulty = 2;
    private byte bombs = 3;
    private boolean frozen = false;

    private boolean attacking = false;
    private int continueCount = 0;
    private int blinkTimer = 0;

    private int activeCount = 0;
    private int enemyKills = 0;

    private boolean ready = false;
    private boolean musicOn = true;
    private boolean blocked = false;
    private byte cursor = 1;

    /**
     * Draws the current screen; it also advances frame, animTimer and animFrame, and can change
     * state, stage and chapterIndex.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        // DirectGraphics is fetched again on each paint because it wraps the Graphics passed in.
        directGraphics = DirectUtils.getDirectGraphics(g);
        try {
            switch (state) {
                case 0:

                    if (frame == 0) {
                        g.setColor(0xffffff);// white
                        g.fillRect(0, 0, 176, 208);
                        // The logo is loaded and drawn on the first paint only, and state 10 then
                        // keeps redrawing it.
                        bossImage = loadImage("/logo.png");
                        // Anchor 20 is TOP | LEFT; 17, used elsewhere, is TOP | HCENTER, so x 88
                        // centres text on the 176-pixel width.
                        g.drawImage(bossImage, 33, 57, 20);
                        state = 10;
                    }
                    frame++;
                    break;

                case 10:
                    g.drawImage(bossImage, 33, 57, 20);
                    break;

                case 20:

                    drawDialog(g);

                    break;

                case 30:

                    g.setColor(0);// black
                    g.fillRect(0, 0, 176, 208);

                    if (player != null)
                        player.render(g);

                    // the prologue level shows its help lines over the play field
                    if (stage == 0) {
                        // animTimer counts up on each paint. Before chapter 4 it wraps to 0 once
                        // past 100; in chapter 4 it stops at 19, which ends the last help line.
                        if ((chapterIndex < 4)
                                || (chapterIndex == 4 && animTimer < 19)) {
                            animTimer++;
                        }
                        if (chapterIndex > 3) {
                            if ((chapterIndex == 4) && (animTimer < 19))
                                drawWrappedText(g, helpTexts[chapterIndex], 8, 0, 10, 10, 8022,
                                        (byte) 0, (byte) 1);
                        } else {
                            // Help lines for chapters 0 to 3 wait until the player has scrolled
                            // past step 15.
                            if (player.scrollStep > 15) {
                                drawWrappedText(g, helpTexts[chapterIndex], 8, 0, 10, 10, 8022,
                                        (byte) 0, (byte) 1);
                                g.drawString("跳过", 50 + 100, 168 + 26, 20);
                            }
                            if (animTimer > 100)
                                animTimer = 0;

                        }

                        // A requested advance waits until the timer is exactly 99.
                        if (advanceRequested == true && animTimer == 99) {
                            chapterIndex++;
                            advanceRequested = false;
                            // Entering chapter 4 restarts both the scroll counter and the timer,
                            // so the final line is shown for 19 paints.
                            if (chapterIndex == 4) {
                                player.scrollStep = 0;
                                animTimer = 0;
                            }

                        }

                    }

                    g.setColor(0);
                    if (frozen) paintPhase(g);
                    drawMonsters(g);
                    drawBouncers(g);
                    drawEffects(g);

                    if (running || attacking) paintShot(g);

                    paintSprites(g, 0);
                    drawScore(g, continueCount, 2, 2);

                    // Icons are picked by offset from index 23: difficulty 2 uses image 25 and
                    // bombs 3 uses image 26. Both counts must keep the index inside the 41-entry
                    // array.
                    g.drawImage(spriteImages[23 + difficulty], 13, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(spriteImages[5], 25, 14, 20);
                    g.drawImage(spriteImages[23 + bombs], 35, 20, Graphics.BOTTOM | Graphics.LEFT);

                    g.setColor(0xffff00);
                    g.drawRect(120 + 1, 2 + 4, 51, 5);
                    g.setColor(0xff);
                    // Bar widths are half the stored value, so 100 gives 50 pixels inside the
                    // 51-wide outline.
                    g.fillRect(120 + 2, 2 + 5, bossPos[0][4] / 2, 4);

                    g.setColor(0xffff00);
                    g.drawRect(117 + 2, 2 + 0, 51, 5);
                    g.setColor(0xff0000);
                    g.fillRect(117 + 3, 2 + 1, bossPos[0][3] / 2, 4);

                    drawCloud(g, 2, 13, 14, 14);

                    if (blocked) drawBossInfo(g);

                    drawPlayer(g);

                    break;

                case 40:

                    drawBackground(g);

                    g.setColor(0xdac07a);

                    g.drawString("游戏结束", 88, 48, 17);

                    // A value of continueCount % 10 below 3 shows the continue prompt; other
                    // values show only the menu softkey. Both branches end with break, so nothing
                    // falls into case 50.
                    if (continueCount % 10 < 3) {
                        g.drawString("继续吗？", 88, 96, 17);

                        // musicOn decides which answer is underlined and blinking: 是 when true, 不
                        // when false.
                        if (musicOn) {
                            g.drawString("不", 132 + 2, 144, 20);

                            g.drawLine(26 + 2, 146 + 12, 26 + 14 + 2, 146 + 12);
                            g.setColor(0xa5e4);
                            // The highlighted answer is visible on 3 of every 6 blinkTimer ticks.
                            if (blinkTimer % 6 <= 2)
                                g.drawString("是", 30, 144, 20);
                        } else {
                            g.drawString("是", 30, 144, 20);

                            g.drawLine(132 + 0, 146 + 12, 146 + 0
                                    - font.getHeight() + 12 - 0, 146 + 12);
                            g.setColor(0xa5e4);
                            if (blinkTimer % 6 <= 2)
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
                    // blinkTimer, which then counts up to the page change below.
                    if (actionFlag) {
                        drawBackground(g);
                        actionFlag = false;
                        g.setColor(0xdac07a);
                        g.drawString("胜利过关", 88, 16 + 13, 17);

                        g.drawString("本关得分 " + levelScore, 32 + 8, 55 + 8, 20);
                        g.drawString("总计得分 " + continueCount, 32 + 8, 78 + 8, 20);
                        g.drawString("杀敌数量 " + enemyKills, 32 + 8, 101 + 8, 20);

                        // elapsedTime is in milliseconds, so 125000 is shown as 2分5秒.
                        g.drawString("过关时间 " + elapsedTime / 60000L + "分"
                                + (elapsedTime % 60000L) / 1000L + "秒", 32 + 8,
                                124 + 8, 20);
                        g.drawString("奖励分数 " + enemyKills * 20, 32 + 8, 147 + 8,
                                20);

                        // The bonus is added inside the one-shot block, because running it on a
                        // later paint would add it again. For example, 12 kills give 240.
                        continueCount += enemyKills * 20;
                        blinkTimer = 0;
                        activeCount = 0;
                    }

                    if (blinkTimer > 30) {

                        // Stages run from 0 to 6. After the last one the ending text is shown
                        // instead of moving to the chapter screen.
                        if (stage < 6) {
                            stage++;
                            animating = true;
                            animFrame = 0;
                            blinkTimer = -1;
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
                            if (coverImage == null)
                                coverImage = loadImage("/fengmian.png");

                            g.drawImage(coverImage, 0, 0, 20);

                            directGraphics.setARGBColor(0x880000ff);

                            // The grid offset cycles through 0 to 3, advancing when blinkTimer is
                            // a multiple of 4.
                            if (blinkTimer % 4 == 0) {
                                frame++;
                                if (frame > 3)
                                    frame = 0;
                            }
                            drawGrid(g, 19, 203 + 0 + frame, 6, -1);
                            drawGrid(g, 19, 203 - 26 - frame, 6, +1);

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

                            g.translate(24, 20);

                            int optionOnX = 18 + 9 * 3;
                            int optionOffX = 30 * 2 + 15;
                            int soundY = 55;
                            int autoFireY = 95;

                            // the row not being edited is drawn plain, the edited row blinks
                            if (!flashing) {
                                g.drawString("自动发射", 18, autoFireY - 15, 20);

                                g.drawString("开", optionOnX, autoFireY, 20);
                                g.drawString("关", optionOffX, autoFireY, 20);
                                // settings[0] drives the sound row and settings[1] the auto-fire
                                // row; a value of 1 marks 开.
                                if (settings[0] == 1) {
                                    g.drawString("关", optionOffX, soundY, 20);

                                    g.drawLine(optionOnX - 2, soundY + 12,
                                            optionOnX + 12, soundY + 12);
                                    g.setColor(0xa5e4);
                                    if (blinkTimer % 6 <= 2)
                                        g.drawString("开", optionOnX, soundY, 20);
                                } else {

                                    g.drawString("开", optionOnX, soundY, 20);
                                    g.drawLine(optionOffX - 2, soundY + 12,
                                            optionOffX + 12, soundY + 12);
                                    g.setColor(0xa5e4);
                                    if (blinkTimer % 6 <= 2)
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
                                    if (blinkTimer % 6 <= 2)
                                        g.drawString("开", optionOnX, autoFireY, 20);
                                } else {

                                    g.drawLine(optionOffX - 2, autoFireY + 12,
                                            optionOffX + 12, autoFireY + 12);
                                    g.drawString("开", optionOnX, autoFireY, 20);
                                    g.setColor(0xa5e4);
                                    if (blinkTimer % 6 <= 2)
                                        g.drawString("关", optionOffX, autoFireY, 20);
                                }
                                g.drawString("自动发射", 18, autoFireY - 15, 20);
                            }

                            break;

                        case 3:
                            // lastScore is reused as the left margin of the help lines, and each
                            // line sits 16 pixels below the previous one.
                            lastScore = 40;
                            int lineOffset = 4;

                            g.setColor(0xffffff);
                            g.drawString("返回", 150, 194, 20);

                            g.setColor(0xdac07a);

                            // The page counter is drawn at y 167, before the translate; helpPage
                            // runs from 0 to 5.
                            g.drawString((helpPage + 1) + "/6", 88,
                                    32 + (12 + lineOffset) * 8 + 7,
                                    17);

                            g.translate(0, 20);

                            switch (helpPage) {
                                case 0:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("却说吕布被曹操计", lastScore,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("杀白门楼，魂魄受", lastScore,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("困阴水河，貂蝉亡", lastScore,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("魂奈河桥头百年苦", lastScore,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("等，得知须赴阴曹", lastScore,
                                            (12 + lineOffset) * 6, 20);
                                    g.drawString("昆仑投身地火，两", lastScore,
                                            (12 + lineOffset) * 7, 20);

                                    break;

                                case 1:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("人才能再次超生，", lastScore,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("昆仑十八重深狱，", lastScore,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("除却各种地狱鬼魂", lastScore,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("，还要面对昔日战", lastScore,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("场的三大对手变成", lastScore,
                                            (12 + lineOffset) * 6, 20);
                                    g.drawString("的恶神，示例独创", lastScore,
                                            (12 + lineOffset) * 7, 20);

                                    break;
                                case 2:

                                    g.drawString("游戏说明", 64, 10, 20);

                                    g.drawString("性地将格斗游戏中", lastScore,
                                            (12 + lineOffset) * 2, 20);
                                    g.drawString("的必杀技引入，唯", lastScore,
                                            (12 + lineOffset) * 3, 20);
                                    g.drawString("美的国画风格，打", lastScore,
                                            (12 + lineOffset) * 4, 20);
                                    g.drawString("造飞行射击游戏全", lastScore,
                                            (12 + lineOffset) * 5, 20);
                                    g.drawString("新概念。     ", lastScore,
                                            (12 + lineOffset) * 6, 20);

                                    break;
                                case 3:

                                    g.drawString("操作说明", 64, 10, 20);

                                    g.drawString("向上键/2:向上", lastScore, (12 + lineOffset) * 2, 20);
                                    g.drawString("向下键/8:向下", lastScore, (12 + lineOffset) * 3, 20);
                                    g.drawString("向左键/4:向左", lastScore, (12 + lineOffset) * 4, 20);
                                    g.drawString("向右键/6:向右", lastScore, (12 + lineOffset) * 5, 20);

                                    break;
                                case 4:

                                    g.drawString("操作说明", 64, 10, 20);

                                    g.drawString("3键:大招    ", lastScore, (12 + lineOffset) * 2, 20);
                                    g.drawString("7键:蓄力招  ", lastScore, (12 + lineOffset) * 3, 20);
                                    g.drawString("9键:发射子弹", lastScore, (12 + lineOffset) * 4, 20);
                                    g.drawString("#键:自动发射", lastScore, (12 + lineOffset) * 5, 20);
                                    g.drawString("*键:音效   ", lastScore, (12 + lineOffset) * 6, 20);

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

                            // After the translate, rows are 22 pixels apart starting at y 42.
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
                        // The top half opens from the centre, with clip width 2 * frame centred on
                        // the 176-pixel screen. At frame 20 the clip starts at x 68 and is 40
                        // wide.
                        g.setClip((176 - 2 * frame) / 2, 0 + frame, 2 * frame,
                                104);
                    } else if (frame <= 104) {
                        g.setClip((176 - 2 * frame) / 2, 52 - frame, 2
                                * frame, 104);
                    } else {
                        g.setClip(0, 0, 176, 104);
                    }

                    g.drawImage(coverImage, 0, 0, 20);

                    // The bottom half's clip grows upward from the bottom edge and is frame pixels
                    // tall.
                    g.setClip((176 - 2 * frame) / 2, 208 - frame, 2 * frame,
                            frame);

                    g.drawImage(coverImage, 0, 0, 20);

                    break;

                case 71:

                    drawBackground(g);

                    if (animating) {
                        animFrame = paintWipe(g, 7, animFrame, 2);
                    }
                    // The string table is read on every paint of this screen.
                    String[] script = readStringTable("tro.str");
                    g.setClip(24, 15, 127, 166);
                    // 14336122 equals 0xdac07a, the gold used for text on the other screens; frame
                    // is passed as the scroll offset.
                    drawWrappedText(g, script, 8, frame, 40, 15, 14336122,
                            (byte) 0, (byte) (script.length - 1));
                    g.setClip(0, 0, 176, 208);
                    g.drawString("按左键开始", 88, 194, 17);

                    break;

                case 80:

                    g.setColor(0xd6d3ce);
                    g.fillRect(30, 34, 155 - 39, 180 - 35);

                    g.setColor(0xc0dcc0);

                    // Pause rows are 26 pixels apart: cursor 1 puts the highlight at y 73 and
                    // cursor 4 at y 151. cursor must stay between 1 and 4, because
                    // pauseItems[cursor - 1] is read below.
                    g.fillRect(30, 24 * (cursor + 2) - 1 + 2 * cursor, 155 - 39, 20 - 3);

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

                    // Each label is drawn in white one pixel lower, then in grey, for a raised
                    // look. The selected label is then redrawn in black.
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

                    if (cheatActive) {

                        g.drawString("作弊者", 70, 193, 20);
                    }

                    break;

                case 100:

                    drawBackground(g);
                    // lastScore is reused here as an x offset, so the letters sit at x 97, 107 and
                    // 117.
                    lastScore = 48;
                    g.setColor(0xdac07a);
                    // Shift binds looser than minus, so this is (208 - fontHeight) >> 3. A
                    // 16-pixel font gives 24 + 10 = 34.
                    g.drawString("恭喜", 88, (208 - font.getHeight() >> 3) + 10, 17);
                    g.drawString("您打破高分记录", 44, 72, 20);
                    g.drawString("方向键更换字母", 44, 144, 20);
                    g.drawString("输入姓名 ", 44, 120, 20);
                    for (byte i = 0; i < 3; i++) {
                        g.drawChar(nameChars[i], 49 + 10 * i + lastScore, 120, 20);
                    }
                    g.drawString("本次得分 " + finalScore, 44, 96, 20);
                    g.drawString("按左键保存得分", 44, 168, 20);
                    g.setColor(0xffffff);
                    // blinking underline below the letter being edited
                    if (blinkTimer % 6 <= 2) {
                        g.drawLine(49 + lastScore + 10 * initialIndex - 2, 132,
                                49 + lastScore + 10 * initialIndex + 10, 132);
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
                    // There are two titles per stage, so stages 0 to 6 use indices 0 to 13. A
                    // higher stage throws and lands on the error screen.
                    g.drawString(chapterTitles[stage * 2], 88, 20, 17);
                    g.drawString(chapterTitles[stage * 2 + 1], 88, 50, 17);
                    actionState = 0;
                    if (animating) {
                        animFrame = paintWipe(g, 0, animFrame, 2);
                        // once the wipe has finished, free the menu art and load the level
                        if (!animating) {
                            // Menu art is dropped and collected before the level sheets load, so
                            // both sets are not held in memory together.
                            coverImage = null;
                            menuImages = null;
                            System.gc();
                            if (spriteImages == null) {
                                spriteImages = new Image[41];
                                int[] sizes = {304, 308, 308, 309, 301, 362, 359, 360, 360, 412, 336, 362, 192,
                                        182, 220, 201, 228, 185, 215, 187, 216, 216, 260, 151, 186, 262, 259, 183,
                                        183, 197, 186, 186, 187, 196, 184, 192, 186, 189, 188, 188, 187, 191, 185,
                                        191, 191, 262, 264, 264, 250, 219, 228, 480, 177};
                                loadPackedImages(spriteImages, 0, "must.png", 12775, sizes, 12, 52);
                            }
                            if (monsterImages == null) {
                                monsterImages = new Image[16];
                                int[] sizes = {247, 241, 292, 298, 292, 302, 200, 265, 353, 358, 323, 319, 389,
                                        384, 728, 683};
                                loadPackedImages(monsterImages, 0, "mon.png", 5674, sizes, 0, sizes.length - 1);
                            }
                            // Stages 0 and 1 start with fresh player stats. Later stages only
                            // refill the two bars to 100, unless the cheat is active.
                            if (stage <= 1) {
                                initPlayerStats();
                            } else if (!cheatActive) {
                                bossPos[0][3] = 100;
                                bossPos[0][4] = 100;
                            }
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

                    // Each dialogue row holds a speaker, the text and a start frame. frame / 50
                    // picks the row, so frames 0 to 158 use rows 0 to 3 and the index never
                    // reaches 4.
                    if (frame < 159 && frame >= 0) {
                        // Speaker "1" or "2" selects portrait 10 or 11.
                        g.drawImage(dialogPortraits[Integer
                                .parseInt(dialogue[frame / 50][0]) - 1 + 10], 27, 26, 20);
                        g.setColor(0xdac07a);
                        // The clip height grows by one 14-pixel line every 10 frames after the
                        // row's start frame, so the text appears line by line. At frame 75 (start
                        // 50) it is 14 * (2 + 2) = 56 pixels.
                        g.setClip(46, 9, 98, 14
                                * (((frame - (Integer
                                .parseInt(dialogue[frame / 50][2]))) / (10)) + 2));
                        drawWrappedText(g, dialogue[frame / 50], 8, 0, 47, 7,
                                0xdac07a, (byte) 1, (byte) 1);
                    } else if (frame >= 159 && frame < 169) {
                        g.setColor(0xdac07a);
                        g.drawString("游戏通关", 88, 98, 17);
                    }

                    // The "游戏通关" caption shows for frames 159 to 168, and the game is reset at
                    // frame 169.
                    if (frame >= 169) {
                        resetGame2();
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

            // Any exception while painting switches to the error screen, whose text keeps the
            // failing state and errorCode.
            errorMessage = "pg" + (state) + "err" + errorCode + e.toString();
            state = 999;
            e.printStackTrace();
        }
        // This is drawn after the switch, so errorMessage appears over every screen.
        g.setColor(0xff0000);// red
        g.drawString(errorMessage, 0, 100, 20);
    }

}
