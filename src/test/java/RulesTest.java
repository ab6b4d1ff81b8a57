/*
 * Checks the rules the jobs rest on inside a running game: damage, scoring, item effects,
 * continues, high-score order and saving, the file readers and the cheat. Most tests reach a stage
 * through GameHarness, then write the canvas's arrays to stage an exact position, such as a still
 * shot on an enemy or an item on the player, and poll until the game loop has acted on it. The
 * helpers reuse slot 99 of heroBullets, slot 29 of enemyBullets and slot 4 of items. Each writes
 * the live flag last, so the loop does not take up an entry whose fields are still being set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** The rules that the jobs rest on, played in a running game. */
public class RulesTest {
    /**
     * The same key codes as JobsTest uses.
     */
    static final int LEFT_SOFT = -6, RIGHT = -4;

    final GameHarness h = new GameHarness();

    @After
    public void stop() throws Exception {
        h.stop();
    }

    /** Starting position: a shot of the player's, standing still on the enemy's centre. */
    private int shoot(int enemy, int type, int power) throws Exception {
        // Table positions are in tenths of a pixel and columns 8 and 9 are a size in pixels, so
        // e[8] * 5 is half the width in tenths: an enemy at x 300 that is 20 wide puts the shot at
        // 400.
        int[] e = h.table("enemies")[enemy];
        int[] shot = h.table("heroBullets")[99];
        shot[0] = e[0] + e[8] * 5;
        shot[1] = e[1] + e[9] * 5;
        shot[3] = type;
        // Zero speeds in columns 4 and 5 keep the shot where it is put until it hits.
        shot[4] = 0;
        shot[5] = 0;
        shot[6] = power;
        shot[8] = 4;
        shot[9] = 8;
        // Column 2 set to 1 makes the slot live, so it is written after every other field.
        shot[2] = 1;
        return 99;
    }

    /** A live enemy well inside the screen, or -1. */
    private int onScreen() throws Exception {
        int[][] enemies = h.table("enemies");
        for (int i = 0; i < enemies.length; i++) {
            int[] e = enemies[i];
            // Live, with y from 0 to 100 pixels and x from 0 to 176 minus the width, so the enemy
            // fits across the 176-pixel screen.
            if (e[4] != -1 && e[1] >= 0 && e[1] / 10 <= 100 && e[0] >= 0 && e[0] / 10 <= 176 - e[8]) {
                return i;
            }
        }
        return -1;
    }

    /** Shoots the enemy until the check holds; a shot that leaves the screen unspent is fired again. */
    private void hit(int enemy, int type, GameHarness.Check done) throws Exception {
        // At most ten shots; each wait ends on the check or when slot 99 is freed, column 2 back
        // to -1.
        for (int i = 0; i < 10 && !done.ok(); i++) {
            shoot(enemy, type, 35);
            h.waitFor("the hit", 2000, () -> done.ok() || h.table("heroBullets")[99][2] == -1);
        }
        assertTrue(done.ok());
    }

    private int health() throws Exception {
        return h.table("heroes")[0][3];
    }

    @Test
    public void hitsAndDamage() throws Exception {
        h.stage(1);
        h.set("settings", new byte[] {1, 0});
        h.waitFor("an enemy on the screen", 15000, () -> onScreen() >= 0);
        final int enemy = onScreen();
        final int[] e = h.table("enemies")[enemy];
        // Starting position: the enemy has 35 hit points left.
        e[3] = 35;
        final int[] shot = h.table("heroBullets")[99];
        // A type 7 shot of power 35 against 35 hit points leaves 0, column 4 at 1, and the shot
        // spent.
        hit(enemy, 7, () -> e[3] != 35);
        assertEquals(0, e[3]);
        assertEquals(1, e[4]);
        assertEquals(-1, shot[2]);

        int kills = h.num("enemyKills");
        int score = h.num("totalScore");
        // A type 11 shot ends it, column 4 becomes -1, without being spent, so slot 99 is still
        // live and is freed by hand; the kill adds one kill and column 19's value to the score.
        hit(enemy, 11, () -> e[4] == -1);
        assertEquals(1, shot[2]);
        shot[2] = -1;
        assertEquals(kills + 1, h.num("enemyKills"));
        assertEquals(score + e[19], h.num("totalScore"));

        // The waves are cleared so that no other bullet reaches the player; a power 20 bullet then
        // takes health from 100 to 80 and starts the blinking.
        h.clearWaves();
        h.waitFor("the end of the blinking", 5000, () -> h.num("flashTimer") <= 0);
        h.bulletOnPlayer(20);
        h.waitFor("the player's hit", 2000, () -> h.table("enemyBullets")[29][2] == -1);
        assertEquals(80, health());
        assertTrue(h.num("flashTimer") > 0);
        // A second bullet during the blinking does no harm.
        h.bulletOnPlayer(20);
        Thread.sleep(300);
        assertEquals(80, health());
        h.waitFor("the end of the blinking", 5000, () -> h.num("flashTimer") <= 0);
        // At 20 health a power 20 bullet brings health to 0, and 300 ms later deathFlag is still
        // false.
        h.table("heroes")[0][3] = 20;
        h.bulletOnPlayer(20);
        h.waitFor("the player's hit", 2000, () -> health() == 0);
        Thread.sleep(300);
        assertFalse(h.flag("deathFlag"));
        h.stop();

        h.tutorial();
        // In the tutorial, 1.2 s into play, a bullet is spent on the player but health stays 100.
        Thread.sleep(1200);
        h.bulletOnPlayer(20);
        h.waitFor("the player's hit", 2000, () -> h.table("enemyBullets")[29][2] == -1);
        assertEquals(100, health());
    }

    @Test
    public void enemyFormationsAndSteering() throws Exception {
        h.stage(1);
        h.set("settings", new byte[] {1, 0});
        h.clearWaves();
        // Starting position: only the stage's type-41 wave is left, and the scroll has reached it.
        byte[][] monsters = (byte[][]) h.get("monsters");
        int wave = 0;
        // Finds the first wave whose column 1 is 41.
        while (monsters[wave][1] != 41) {
            wave++;
        }
        final int spawned = h.num("activeCount");
        // Column 3 set to 1 re-arms the wave, and scrolling to its row, (row + 128) * 16, spawns
        // it; Math.max keeps the scroll from going back.
        monsters[wave][3] = 1;
        h.map().scrollDistance = Math.max(h.map().scrollDistance, (monsters[wave][2] + 128) * 16);
        h.waitFor("the pair", 3000, () -> h.num("activeCount") > spawned);
        Thread.sleep(200);
        // The wave adds exactly two enemies.
        assertEquals(spawned + 2, h.num("activeCount"));

        // Pattern 100 steers toward the player, who is to the right.
        int[] e = h.table("enemies")[h.enemy(7, 41)];
        // One of the pair is put at the left edge, still, with 20 in column 17 and pattern 100 in
        // column 7; 300 ms later it still has pattern 100 and a positive x speed.
        e[0] = 0;
        e[10] = 0;
        e[11] = 0;
        e[17] = 20;
        e[7] = 100;
        Thread.sleep(300);
        assertEquals(100, e[7]);
        assertTrue(e[10] > 0);
    }

    /** Starting position: an item of the given kind on the player. */
    private void pickUp(int kind) throws Exception {
        int[][] player = h.table("heroes");
        final int[] item = h.table("items")[4];
        // The 12 by 12 item is set 4 pixels inside the player, in tenths, with zero speed; the
        // wait ends when the game frees the slot.
        item[0] = (player[0][0] + 4) * 10;
        item[1] = (player[0][1] + 4) * 10;
        item[2] = kind;
        item[4] = 0;
        item[5] = 0;
        item[6] = 12;
        item[7] = 12;
        item[8] = 0;
        item[9] = 0;
        item[10] = 0;
        item[3] = 1;
        h.waitFor("the pickup", 2000, () -> item[3] == -1);
    }

    @Test
    public void itemPickups() throws Exception {
        h.stage(1);
        h.clearWaves();
        int score = h.num("totalScore");
        pickUp(0);
        // Kind 0 is worth 10 points.
        assertEquals(score + 10, h.num("totalScore"));

        pickUp(2);
        pickUp(2);
        // Kind 2 raises bulletCount to at most 3; a third pickup at 3 pays 100 points instead.
        assertEquals(3, h.num("bulletCount"));
        score = h.num("totalScore");
        pickUp(2);
        assertEquals(3, h.num("bulletCount"));
        assertEquals(score + 100, h.num("totalScore"));

        int[][] bars = h.table("heroes");
        // Kind 3 fills column 4 from 70 to 100, and kind 4 adds 50 health, 40 to 90, or pays 100
        // points at full health.
        bars[0][4] = 70;
        pickUp(3);
        assertEquals(100, bars[0][4]);
        bars[0][3] = 40;
        pickUp(4);
        assertEquals(90, bars[0][3]);
        score = h.num("totalScore");
        bars[0][3] = 100;
        pickUp(4);
        assertEquals(score + 100, h.num("totalScore"));

        int bombs = h.num("bombs");
        pickUp(5);
        // Kind 5 adds a bomb, but not past 9.
        assertEquals(bombs + 1, h.num("bombs"));
        h.set("bombs", Byte.valueOf((byte) 9));
        pickUp(5);
        assertEquals(9, h.num("bombs"));
    }

    /** Starting position: the player's last life, hurt, with an enemy bullet on it. */
    private void gameOver() throws Exception {
        // With flashTimer run out and no lives left, 10 health and a power 20 bullet lead to game
        // over, state 40.
        h.waitFor("the end of the blinking", 5000, () -> h.num("flashTimer") <= 0);
        h.set("lives", Byte.valueOf((byte) 0));
        h.table("heroes")[0][3] = 10;
        h.bulletOnPlayer(20);
        h.waitState(40, 5000);
    }

    @Test
    public void continueRule() throws Exception {
        h.stage(1);
        // Starting position: two continues used and no points.
        h.set("totalScore", Integer.valueOf(2));
        gameOver();
        h.press(LEFT_SOFT);
        assertEquals(30, h.num("state"));
        assertEquals(3, h.num("totalScore") % 10);
        gameOver();
        h.press(LEFT_SOFT);
        assertEquals(60, h.num("state"));
    }

    @Test
    public void highScoresAreSortedSavedAndReadBack() throws Exception {
        h.stage(1);
        h.set("settings", new byte[] {1, 0});
        int[] scores = ((int[]) h.get("highScores")).clone();
        // A score equal to the lowest high score does not qualify: the game returns to the menu
        // with the table unchanged.
        h.set("totalScore", Integer.valueOf(scores[4]));
        gameOver();
        h.press(RIGHT, LEFT_SOFT);
        assertEquals(60, h.num("state"));
        assertArrayEquals(scores, (int[]) h.get("highScores"));
        h.stop();

        h.stage(1);
        h.set("settings", new byte[] {1, 0});
        int score = scores[4] + 10;
        h.set("totalScore", Integer.valueOf(score));
        gameOver();
        h.press(RIGHT, LEFT_SOFT);
        assertEquals(100, h.num("state"));
        h.press(LEFT_SOFT);
        int[] saved = ((int[]) h.get("highScores")).clone();
        String[] names = ((String[]) h.get("highScoreNames")).clone();
        // The saved table must be in descending order.
        for (int i = 1; i < 5; i++) {
            assertTrue(saved[i - 1] >= saved[i]);
        }
        assertEquals(score, saved[indexOf(saved, score)]);
        assertEquals("WWW", names[indexOf(saved, score)]);
        h.stop();

        // A new game must read back the same scores and names.
        h.menu();
        assertArrayEquals(saved, (int[]) h.get("highScores"));
        assertArrayEquals(names, (String[]) h.get("highScoreNames"));
    }

    private static int indexOf(int[] values, int value) {
        // First index of the value, or -1.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void mapAndStringTableReaders() throws Exception {
        h.stage(3);
        // map.png is 2112 bytes, three blocks of 11 * 64 = 704 cells; the offsets give each pair
        // of stages one block, and tiles gives each stage's tile count.
        byte[] maps = read("/map.png", 2112);
        int[] offsets = {0, 0, 704, 704, 1408, 1408};
        int[] tiles = {10, 10, 12, 12, 13, 13};
        for (int stage = 1; stage <= 6; stage++) {
            TileMap map = new TileMap();
            map.initLevel(176, 208, 11, 64, 16, 16, stage, 0, 816);
            map.loadTileImages(tiles[stage - 1], 16, 16);
            map.loadMap();
            for (int i = 0; i < 11 * 64; i++) {
                byte cell = maps[offsets[stage - 1] + i];
                // Each cell must match the file, except that -2 in the file becomes -1 in the map.
                assertEquals(cell == -2 ? -1 : cell, map.mapData[i / 64][i % 64]);
            }
        }
        TileMap map = new TileMap();
        map.initLevel(176, 208, 11, 64, 16, 16, 1, 0, 0);
        // scroll(-2) on a new stage 1 map leaves scrollY at 1022 and scrollDistance at 2.
        map.scroll(-2);
        assertEquals(1022, map.scrollY);
        assertEquals(2, map.scrollDistance);

        // monlist.dat is 1368 bytes of 4-byte records, and stage 3's 48 waves start after 15 + 40
        // + 61 = 116 earlier records, at byte 464.
        byte[] list = read("/monlist.dat", 1368);
        byte[][] monsters = (byte[][]) h.get("monsters");
        assertEquals(48, monsters.length);
        for (int i = 0; i < 48; i++) {
            for (int field = 0; field < 4; field++) {
                assertEquals(list[(15 + 40 + 61 + i) * 4 + field], monsters[i][field]);
            }
        }
        assertEquals(3, h.map().stage);

        // readStringTable is private and is called by reflection; bossinfo.str gives three
        // non-empty strings and a missing file gives null.
        Method reader = GameCanvas.class.getDeclaredMethod("readStringTable", String.class);
        reader.setAccessible(true);
        String[] bossInfo = (String[]) reader.invoke(h.canvas, "bossinfo.str");
        assertEquals(3, bossInfo.length);
        for (String text : bossInfo) {
            assertTrue(text.length() > 0);
        }
        assertNotNull(reader.invoke(h.canvas, "tro.str"));
        assertNull(reader.invoke(h.canvas, "missing.str"));
    }

    private static byte[] read(String name, int size) throws Exception {
        InputStream in = RulesTest.class.getResourceAsStream(name);
        byte[] data = new byte[size];
        // Reads exactly size bytes, and the stream must end there, so size is the whole file.
        new DataInputStream(in).readFully(data);
        assertEquals(-1, in.read());
        return data;
    }

    @Test
    public void cheatCode() throws Exception {
        h.stage(1);
        // Wrong digits on the pause screen leave the cheat off.
        h.press(LEFT_SOFT, '1', '2', '3', '4', '6', '7', '9');
        assertFalse(h.flag("cheatActive"));
        h.stop();

        h.stage(1);
        h.press(LEFT_SOFT);
        for (byte digit : ((byte[][]) h.get("cheatCodes"))[0]) {
            h.press('0' + digit);
        }
        assertTrue(h.flag("cheatActive"));
        // The cheat sets health and column 4 to 0; after RIGHT_SOFT resumes, a bullet leaves
        // health at 0 and sets no death.
        assertEquals(0, health());
        assertEquals(0, h.table("heroes")[0][4]);
        h.press(-7);
        h.waitFor("the end of the blinking", 5000, () -> h.num("flashTimer") <= 0);
        h.bulletOnPlayer(20);
        h.waitFor("the player's hit", 2000, () -> h.table("enemyBullets")[29][2] == -1);
        assertEquals(0, health());
        assertFalse(h.flag("deathFlag"));
    }
}
