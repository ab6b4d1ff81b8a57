import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    // marker of the routine last entered
    private int errorCode;

    private Sound bgm;
    private short state;

    private int frame = 0;
    private Image coverImage = null;
    private boolean paused = false;
    private byte stage = 0;
    private long elapsedTime;
    private byte playerWidth;
    private byte playerHeight;
    private boolean running = false;
    private byte effectType = 0;
    private byte level;
    private byte bulletCount;
    private int[][] bulletGrid;
    private int[][] bossPos;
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
    private byte lastAction = -1;
    private boolean actionFlag = false;
    private byte spawnCounter;
    private byte flashTimer = -1;
    private short currentSlot;
    boolean cheatActive = false;
    private Image[] dialogPortraits = null;
    private Image[] enemyImages = null;
    private Image currentPortrait = null;
    private long elapsedBase = 0L;
    private byte fireRate3 = 3;
    private boolean deathFlag = false;
    private boolean attacking = false;

    private int continueCount = 0;
    private int pendingCount = 0;

    private boolean ready = false;
    private boolean hasHit = false;
    private boolean blocked = false;
    private boolean loaded = false;
    private boolean alert = false;

    /**
     * Returns null and logs the path if the image cannot be created.
     */
    private Image loadImage(String path) {
        errorCode = 7895;
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ImageXXXXXX ").append(path).append(e).toString());
            return null;
        }
        return image;
    }

    /**
     * Unpacks several images packed back to back in one resource; offsets[j] is the byte length of
     * image j. Images start..end are stored from images[offset] on, and any failure sets state to
     * 999. Example: offsets {100, 200, 50}, start 1, end 2 gives bytes 100-299 and 300-349.
     */
    private void loadImageStrip(Image[] images, int offset, String name, int size, int[] offsets, int start, int end) {
        try {
            byte[] buffer = new byte[size];
            getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()).read(buffer);
            int i = start;
            int imgIdx = 0;
            // Skips the bytes of the images before start.
            for (int j = 0; j < start; j++) {
                imgIdx += offsets[j];
            }
            for (int j = start; j <= end; j++) {
                images[offset + j - start] = Image.createImage(buffer, imgIdx, offsets[j]);
                imgIdx += offsets[j];
                i++;
            }
        } catch (Exception ex) {
            state = 999;
            ex.printStackTrace();
        }
    }

    /**
     * Loads "/<baseName><i>.png" for each i from start to end into images[offset + i - start]; a
     * failed file leaves null there.
     */
    private void loadNumberedImages(Image[] images, String baseName, int start, int end, int offset) {
        for (int i = start; i <= end; i++) {
            images[i - start + offset] = loadImage(new StringBuffer().append("/").append(baseName).append(i).append(".png").toString());
        }
    }

    /**
     * On failure bgm stays null and only a message is printed.
     */
    private void initMusic() {
        try {
            byte[] data = {2, 74, 58, 64, 4, 0, 9, 52, -78, -20, 37, 80, 0};
            bgm = new Sound(data, 1);
            bgm.setGain(100);
        } catch (Exception e) {
            System.out.println("createMusic Error!");
        }
    }

    /**
     * Returns null on any failure, including a missing resource.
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
        // actionState cycles 0, 1, 2, and each wrap flips deathCount between 0 and 1, so the idle
        // frame in drawPlayer changes every third call.
        actionState++;
        if (actionState >= 3) {
            deathCount ^= 1;
            actionState = 0;
        }
    }

    private void setupBoss() {
        // -2 matches no case in drawPlayer, so the frame chosen here is kept while drawing.
        lastAction = -2;
        if (bossPos[0][0] > 88) {
            bossPos[1][0] = 0;
            // Steps are a tenth of the distance, truncated toward zero. Example: player x 100
            // gives animFrame2 (80 - 100) / 10 = -2, and row 1 at x 156 gives (80 - 156) / 10 =
            // -7.
            animFrame2 = (byte)((80 - bossPos[0][0]) / 10);
            bossPos[1][3] = (92 - bossPos[1][0]) / 10;
            frame = 2;
        } else {
            bossPos[1][0] = 156;
            animFrame2 = (byte)((84 - bossPos[0][0]) / 10);
            bossPos[1][3] = (80 - bossPos[1][0]) / 10;
            frame = 3;
        }
        bossPos[1][1] = 30;
        mode = (byte)((95 - bossPos[0][1]) / 10);
        bossPos[1][4] = (90 - bossPos[1][1]) / 10;
        currentPortrait = loadImage("/lb.png");
    }

    private void startLevel() {
        errorCode = 12;
        bulletCount = 1;
        bombCount = fireRate3;
        bossPos[0][2] = 1;
        hasHit = true;
        // The player blinks until flashTimer goes negative; see drawPlayer.
        flashTimer = 10;
        // Only modes 1 and 2 set stats; any other value keeps the previous ones.
        switch (colorMode) {
            case 1:
                level = 7;
                ammo = 6;
                frameBase2 = 0;
                shotPower = 35;
                effectType = 10;
                break;
            case 2:
                level = 6;
                ammo = 5;
                frameBase2 = 9;
                shotPower = 50;
                effectType = 8;
                break;
            default:
                break;
        }
        playerWidth = (byte)dialogPortraits[(colorMode - 1) * 4].getWidth();
        playerHeight = (byte)dialogPortraits[(colorMode - 1) * 4].getHeight();
        // With cheatActive the previous values of bossPos[0][3] and [0][4] are kept.
        if (!cheatActive) {
            bossPos[0][3] = 100;
            bossPos[0][4] = 100;
        }
        // Centres the player on the 176-wide screen and rests it on the bottom edge. Example: a
        // 40x48 image gives x 68, y 160.
        bossPos[0][0] = (176 - playerWidth) / 2;
        bossPos[0][1] = 208 - playerHeight;
    }

    private void drawDialog(Graphics g) {
        errorCode = 13;
        drawBackground(g);
        int x = 0;
        int y = 0;
        int padding = 20;
        int bgY = 0;
        String[] lines = {"\u8c82  \u8749:", "\u6321\u6211\u6e29\u5019\u53bb\u8def\u8005\uff0c\u5c0f\u5973\u5b50\u4e0d\u4f1a\u8f7b\u9976\uff0c\u54fc\uff01", "\u5415  \u5e03:", "\u725b\u5934\u9b3c\u9762\uff0c\u6709\u6562\u963b\u6211\u5949\u5148\u8005\uff0c\u5fc5\u6740\u65e0\u8d66\uff01"};
        switch (colorMode) {
            case 1:
                x = 0;
                y = 10;
                bgY = 50;
                break;
            case 2:
                x = 10;
                y = 9;
                bgY = 110;
                break;
            default:
                break;
        }
        // Index colorMode * 2 - 1 picks the text line, and colorMode * 2 - 2 the speaker name.
        drawWrappedText(g, lines, 4, 0, 90, 40, 14336122, (byte)(colorMode * 2 - 1), (byte)(colorMode * 2 - 1));
        g.drawString(lines[colorMode * 2 - 2], 82, 43, 20);
        g.setColor(16776960);
        g.drawRoundRect(79, 19, 91, 158, 10, 10);
        // bgY is 50 or 110, the rows of portraits 10 and 11, so the highlight box frames the
        // selected one.
        g.drawLine(padding + 18, bgY + 9, 79, 88);
        g.drawLine(padding + 18, bgY + 9, 79, 119);
        g.setColor(0);
        g.fillRect(79, 89, 1, 30);
        g.setColor(14078926);
        g.fillRect(padding, bgY, 16, 16);
        g.drawImage(dialogPortraits[10], padding, 50, 20);
        g.drawImage(dialogPortraits[11], padding, 110, 20);
        // Bevel around the 16x16 box: white top and left, grey bottom and right, then a darker
        // outer shadow.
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
        // Restores the full 176x208 clip before the soft-key labels are drawn at the bottom
        // corners.
        g.setClip(0, 0, 176, 208);
        g.drawString("\u786e\u5b9a", 2, 194, 20);
        g.drawString("\u8fd4\u56de", 150, 194, 20);
    }

    private void drawPlayer(Graphics g) {
        errorCode = 14;
        // While flashTimer is 0 or more, the player is drawn only on odd values, which makes it
        // blink.
        if (!deathFlag && (flashTimer < 0 || flashTimer % 2 != 0)) {
            if (stage != 0 || stage == 0 && !blocked) {
                bossPos[0][0] += animFrame2;
                bossPos[0][1] += mode;
            }
            switch (lastAction) {
                case -1:
                case 1:
                case 6:
                    frame = deathCount;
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
            if (colorMode == 2 && attacking) {
                frame = 4;
                bulletGrid[currentSlot][0] = bulletGrid[currentSlot][0] + animFrame2 * 10;
                bulletGrid[currentSlot][1] = bulletGrid[currentSlot][1] + mode * 10;
            }
            // The top limit always applies; the bottom and side limits are skipped when stage is 0
            // and blocked. When a limit is hit, the tenfold step is taken back out of the current
            // bulletGrid slot.
            if (bossPos[0][1] <= -playerHeight / 2) {
                bossPos[0][1] = -playerHeight / 2;
                bulletGrid[currentSlot][1] = bulletGrid[currentSlot][1] - mode * 10;
            }
            if (stage != 0 || stage == 0 && !blocked) {
                if (bossPos[0][1] >= 208 - playerHeight) {
                    bulletGrid[currentSlot][1] = bulletGrid[currentSlot][1] - mode * 10;
                    bossPos[0][1] = 208 - playerHeight;
                }
                if (bossPos[0][0] <= -playerWidth / 2 + 10) {
                    bossPos[0][0] = -playerWidth / 2 + 10;
                    bulletGrid[currentSlot][0] = bulletGrid[currentSlot][0] - animFrame2 * 10;
                }
                if (bossPos[0][0] >= 176 - playerWidth / 2 - 10) {
                    bossPos[0][0] = 176 - playerWidth / 2 - 10;
                    bulletGrid[currentSlot][0] = bulletGrid[currentSlot][0] - animFrame2 * 10;
                }
            }
            // Mode 1 uses frames 0-4 and mode 2 uses 5-9; anchor 1|2 centres the image on the
            // player.
            g.drawImage(dialogPortraits[(colorMode - 1) * 5 + frame], bossPos[0][0] + playerWidth / 2, bossPos[0][1] + playerHeight / 2, 1 | 2);
        }
    }

    private void resetGame2() {
        pendingCount = 0;
        bossPhase = 2;
        actionFlag = true;
        loaded = false;
        // Dropping these references lets the images be collected.
        coverImage = null;
        enemyImages = null;
        initStars();
        elapsedTime = System.currentTimeMillis() - elapsedTime - elapsedBase;
        state = 50;
        alert = false;
    }
}
