/*
 * Plays each job through GameHarness. Every test starts a game in the shared emulator and drives
 * it with key presses. Some tests also write the canvas's private fields to set up a starting
 * position. The test then reads fields back by reflection to check where the game got to. The game
 * runs on its own thread, so tests poll through waitFor and waitState, or check right after press,
 * which holds each key 160 ms and then pauses 400 ms. The in-memory record store lives as long as
 * the emulator, so a test that saves settings or scores and then calls menu again reads back what
 * the earlier game wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, played with the phone's keys. */
public class JobsTest {
    /**
     * Key codes as the harness passes them to keyPressed: negative values for the soft and
     * direction keys, while digit, star and hash keys go in as their characters, such as '7'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    /**
     * JUnit makes a new instance for each test method, so midlet and canvas start empty each time,
     * while the static emulator and its record store carry over.
     */
    final GameHarness h = new GameHarness();

    /**
     * Runs even after a failed assertion, so the game thread ends before the next test launches
     * another MIDlet; stop returns at once if start found no canvas.
     */
    @After
    public void stop() throws Exception {
        h.stop();
    }

    @Test
    public void start() throws Exception {
        h.start();
        // Collects the distinct states seen from launch until the main menu, state 60, or until 10
        // s pass.
        List<Integer> states = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 10000;
        while (h.num("state") != 60 && System.currentTimeMillis() < end) {
            int state = h.num("state");
            // A state is added only when it differs from the last one recorded, so a state held
            // over many 5 ms polls appears once.
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
            Thread.sleep(5);
        }
        // The loop exits before recording the state that ended it, so it is added here; after a
        // timeout this is whatever state the game is in, and the assertion below fails.
        states.add(h.num("state"));
        // Drops the first 0, which the field holds before the game sets a state; passing an
        // Integer selects remove(Object), so the value is removed rather than the element at index
        // 0.
        states.remove(Integer.valueOf(0));
        assertEquals(Arrays.asList(10, 70, 60), states);
        assertEquals(0, h.num("menuState"));
        assertNotNull(h.get("coverImage"));
        for (Image portrait : (Image[]) h.get("heroImages")) {
            assertNotNull(portrait);
        }
        assertNotNull(h.get("hitSound"));
        assertNotNull(h.get("pickupSound"));
    }

    @Test
    public void mainMenu() throws Exception {
        h.menu();
        // Six DOWNs from item 0 give 1, 2, 3, 4, 5 and then 0, so the menu has six items and wraps
        // past the last.
        for (int i = 1; i <= 6; i++) {
            h.press(DOWN);
            assertEquals(i % 6, h.num("menuIndex"));
        }
        // UP from item 0 wraps to the last item, 5.
        h.press(UP);
        assertEquals(5, h.num("menuIndex"));
        // Reading '7' as DOWN and '1' as UP, the index runs 5, 0, 1, 0, 1, matching the asserted
        // 1.
        h.press('7', '7', '1', '7');
        assertEquals(1, h.num("menuIndex"));
        // LEFT_SOFT opens the selected item; item 1 opens the high scores, menuState 1.
        h.press(LEFT_SOFT);
        assertEquals(1, h.num("menuState"));
    }

    @Test
    public void highScores() throws Exception {
        h.menu();
        h.press(DOWN, LEFT_SOFT);
        assertEquals(1, h.num("menuState"));
        // Opening with false does not create the store, so this throws if the game has not saved
        // yet; record 1 holds five shorts and then one UTF string.
        RecordStore store = RecordStore.openRecordStore("SanGuo", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] scores = (int[]) h.get("highScores");
        String[] names = (String[]) h.get("highScoreNames");
        for (int i = 0; i < 5; i++) {
            assertEquals(in.readShort(), scores[i]);
        }
        // The one UTF string must equal the five names joined with nothing between them.
        assertEquals(in.readUTF(), names[0] + names[1] + names[2] + names[3] + names[4]);
        // RIGHT_SOFT leaves the high scores for the main menu.
        h.press(RIGHT_SOFT);
        assertEquals(60, h.num("state"));
        assertEquals(0, h.num("menuState"));
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        h.menu();
        // Item 2 is the settings screen, menuState 2.
        h.press(DOWN, DOWN, LEFT_SOFT);
        assertEquals(2, h.num("menuState"));
        byte[] before = ((byte[]) h.get("settings")).clone();
        // RIGHT and DOWN each flip one setting, and RIGHT_SOFT closes the screen back to menuState
        // 0.
        h.press(RIGHT, DOWN, '5', RIGHT_SOFT);
        assertEquals(0, h.num("menuState"));
        // Worked example: settings {1, 1} must become {0, 0}; XOR with 1 flips only the low bit of
        // each byte.
        byte[] changed = {(byte) (before[0] ^ 1), (byte) (before[1] ^ 1)};
        assertArrayEquals(changed, (byte[]) h.get("settings"));
        // A new game started through menu loads its settings from the record store, which outlives
        // the stopped MIDlet.
        h.stop();

        h.menu();
        assertArrayEquals(changed, (byte[]) h.get("settings"));
        // LEFT and UP flip the same two bytes back, so the third game must load the original
        // values.
        h.press(DOWN, DOWN, LEFT_SOFT, LEFT, UP, '4', RIGHT_SOFT);
        h.stop();
        h.menu();
        assertArrayEquals(before, (byte[]) h.get("settings"));
    }

    @Test
    public void helpPagesTurnAndReturnToMenuOrPlay() throws Exception {
        h.menu();
        // Item 3 opens help at page 0.
        h.press(DOWN, DOWN, DOWN, LEFT_SOFT);
        assertEquals(3, h.num("menuState"));
        assertEquals(0, h.num("page"));
        // The painted pixels are kept so the test can show that turning the page repaints the
        // screen.
        int[] page1 = h.screen();
        h.press(DOWN, DOWN);
        assertEquals(2, h.num("page"));
        assertFalse(Arrays.equals(page1, h.screen()));
        // Three UPs from page 2 go to 1, 0 and then wrap to 5, so help has six pages.
        h.press(UP, UP, UP);
        assertEquals(5, h.num("page"));
        h.press(RIGHT_SOFT);
        assertEquals(0, h.num("menuState"));
        h.stop();

        h.tutorial();
        // From play, LEFT_SOFT pauses, two DOWNs and LEFT_SOFT open the same help screen; the game
        // shows it as state 60 with menuState 3.
        h.press(LEFT_SOFT, DOWN, DOWN, LEFT_SOFT);
        assertEquals(60, h.num("state"));
        assertEquals(3, h.num("menuState"));
        // After turning a page, RIGHT_SOFT returns to play, state 30, rather than to the main
        // menu.
        h.press(DOWN, RIGHT_SOFT);
        assertEquals(30, h.num("state"));
    }

    @Test
    public void about() throws Exception {
        h.menu();
        // UP twice from item 0 wraps to 5 and then 4; item 4 opens menuState 5.
        h.press(UP, UP, LEFT_SOFT);
        assertEquals(5, h.num("menuState"));
        h.press(RIGHT_SOFT);
        assertEquals(0, h.num("menuState"));
    }

    @Test
    public void exitFromMenuAndFromPause() throws Exception {
        h.menu();
        Thread thread = (Thread) h.get("gameThread");
        // UP wraps to item 5, exit; within 3 s the thread must end, and the game must clear its
        // sound and its thread field.
        h.press(UP, LEFT_SOFT);
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertNull(h.get("hitSound"));
        assertNull(h.get("gameThread"));

        h.stage(1);
        thread = (Thread) h.get("gameThread");
        // Exit from play: LEFT_SOFT pauses, UP moves the pause cursor to exit, and LEFT_SOFT
        // chooses it.
        h.press(LEFT_SOFT, UP, LEFT_SOFT);
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertNull(h.get("hitSound"));
    }

    @Test
    public void tutorialEndsWithTheMidBossAndItsDialogue() throws Exception {
        h.tutorial();
        assertEquals(0, h.num("stage"));
        // One press of each direction completes chapter 0 of the tutorial.
        h.press(UP, DOWN, LEFT, RIGHT);
        waitChapter(1);
        // '9' is pressed until the chapter moves on, at most five times.
        for (int i = 0; i < 5 && h.num("chapterIndex") == 1; i++) {
            h.press('9');
        }
        waitChapter(2);
        // Holding '7' for 1.6 s, the same hold that starts a charge attack in playAStage,
        // completes chapter 2.
        h.hold('7', 1600);
        waitChapter(3);
        // '3', the bomb key in playAStage, completes chapter 3.
        h.press('3');
        waitChapter(4);
        // Chapter 4 brings enemies, and the wait ends when one has 1 in column 4.
        h.waitFor("an enemy from monlist.dat", 10000, () -> h.enemy(4, 1) >= 0);

        // Starting position: the waves before the mid-boss have come, and the scroll has reached
        // its row.
        byte[][] monsters = (byte[][]) h.get("monsters");
        // Column 3 is zeroed on every wave but the last, as clearWaves does for all, so only the
        // mid-boss's wave is left.
        for (int i = 0; i < monsters.length - 1; i++) {
            monsters[i][3] = 0;
        }
        // Worked example: a last wave with 10 in column 2 gives a scroll distance of (10 + 128) *
        // 16 = 2208.
        h.map().scrollDistance = (monsters[monsters.length - 1][2] + 128) * 16;
        h.waitFor("the mid-boss", 5000, () -> h.enemy(2, 14) >= 0);
        // The mid-boss is the enemy with 14 in column 2, and its column 15 must be 2.
        assertEquals(2, h.table("enemies")[h.enemy(2, 14)][15]);
        // After a bomb, the dialogue blocks play while introTimer counts down below 473, and the
        // tutorial then ends on the character screen, state 20.
        h.press('3');
        h.waitFor("the dialogue", 10000, () -> h.flag("blocked") && h.num("introTimer") < 473);
        h.waitState(20, 40000);
    }

    private void waitChapter(final int chapter) throws Exception {
        h.waitFor("chapter " + chapter, 10000, () -> h.num("chapterIndex") == chapter);
    }

    @Test
    public void characterScreenChoosesTheHeroAndOpensTheStory() throws Exception {
        h.characterScreen();
        // RIGHT_SOFT goes back to the menu, and LEFT_SOFT on item 0 replays the tutorial, which
        // RIGHT_SOFT skips again to state 20.
        h.press(RIGHT_SOFT);
        assertEquals(60, h.num("state"));
        h.press(LEFT_SOFT);
        h.waitState(30, 10000);
        h.press(RIGHT_SOFT);
        h.waitState(20, 5000);

        // UP gives colorMode 2, DOWN gives 1, and '1' acts like UP.
        h.press(UP);
        assertEquals(2, h.num("colorMode"));
        h.press(DOWN);
        assertEquals(1, h.num("colorMode"));
        h.press('1');
        assertEquals(2, h.num("colorMode"));
        // After the first LEFT_SOFT, state 71 still holds 0.5 s later, so that screen waits for a
        // second LEFT_SOFT rather than a timer.
        h.press(LEFT_SOFT);
        assertEquals(71, h.num("state"));
        Thread.sleep(500);
        assertEquals(71, h.num("state"));
        h.press(LEFT_SOFT);
        h.waitState(30, 10000);
        // With colorMode 2, stage 1 starts with shot type 6 and charge shot type 8.
        assertEquals(1, h.num("stage"));
        assertEquals(6, h.num("shotType"));
        assertEquals(8, h.num("chargeShotType"));

        // The attack ends when its sprite leaves the screen at the top; a new charge follows.
        h.hold('7', 1600);
        h.waitFor("the charge attack", 2000, () -> h.flag("attacking"));
        // Holding UP for 3 s must see the attack's sprite off the top and attacking cleared.
        h.hold(UP, 3000);
        assertFalse(h.flag("attacking"));
        // A new 0.8 s charge must leave the game in play.
        h.hold('7', 800);
        assertEquals(30, h.num("state"));
    }

    @Test
    public void playAStage() throws Exception {
        h.stage(1);
        // Nothing is pressed, so the change in scrollY shows that the map scrolls by itself before
        // the first wave's enemy is live.
        int scrollY = h.map().scrollY;
        h.waitFor("an enemy wave", 10000, () -> h.enemy(4, 1) >= 0);
        assertTrue(h.map().scrollY != scrollY);

        int x = h.table("heroes")[0][0];
        // A 0.4 s hold of LEFT lowers x and one of UP lowers y, so y grows downward on the screen.
        h.hold(LEFT, 400);
        assertTrue(h.table("heroes")[0][0] < x);
        int y = h.table("heroes")[0][1];
        h.hold(UP, 400);
        assertTrue(h.table("heroes")[0][1] < y);
        // No fire key is pressed, so type 7 shots come from the game firing on its own.
        h.waitFor("a shot", 2000, () -> shots(7) > 0);

        h.hold('7', 1600);
        h.waitFor("the charge attack", 2000, () -> h.flag("attacking"));
        // Just after the charge attack starts, the hero's column 4 must be at least 80 and below
        // 100.
        int bar = h.table("heroes")[0][4];
        assertTrue(bar >= 80 && bar < 100);
        h.waitFor("the end of the attack", 10000, () -> !h.flag("attacking"));

        // '3' drops a bomb: frozen is set at once, clears when the bomb ends, and the bomb count
        // must then be 2.
        h.press('3');
        assertTrue(h.flag("frozen"));
        h.waitFor("the end of the bomb", 10000, () -> !h.flag("frozen"));
        assertEquals(2, h.num("bombs"));

        // In play '#' toggles settings[1], which sets dropRate to 20 when it is 0, and '*' toggles
        // settings[0]; pressing both again restores {1, 1}.
        h.press('#');
        assertEquals(0, ((byte[]) h.get("settings"))[1]);
        assertEquals(20, h.num("dropRate"));
        h.press('*');
        assertEquals(0, ((byte[]) h.get("settings"))[0]);
        h.press('#', '*');
        assertArrayEquals(new byte[] {1, 1}, (byte[]) h.get("settings"));
    }

    private int shots(int type) throws Exception {
        // Counts live hero bullets, column 2 not -1, whose column 3 holds the given type.
        int count = 0;
        for (int[] shot : h.table("heroBullets")) {
            if (shot[2] != -1 && shot[3] == type) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void endOfAStage() throws Exception {
        h.stage(1);
        // With the waves cleared and the stage's length scrolled by, stage 1 reaches state 50 and
        // then stage 2 starts in play.
        h.scrollToEnd();
        h.waitState(50, 10000);

        h.waitFor("stage 2", 10000, () -> h.num("state") == 30 && h.num("stage") == 2);
        h.scrollToEnd();
        // Stage 2 blocks play with boss information; RIGHT_SOFT is pressed at most four times,
        // stopping once the boss, the enemy with 3 in column 15, is live.
        h.waitFor("the boss information", 10000, () -> h.flag("blocked"));
        for (int i = 0; i < 4 && h.enemy(15, 3) < 0; i++) {
            h.press(RIGHT_SOFT);
        }
        h.waitFor("the boss", 5000, () -> h.enemy(15, 3) >= 0);
        int boss = h.enemy(15, 3);
        // This boss has 17 in column 7.
        assertEquals(17, h.table("enemies")[boss][7]);

        // Starting position: the boss has one hit point left.
        h.table("enemies")[boss][3] = 1;
        // With one hit point, a bomb kills it; bossDead leads to state 50 while stage is still 2.
        h.press('3');
        h.waitFor("the boss's death", 10000, () -> h.flag("bossDead"));
        h.waitState(50, 10000);
        assertEquals(2, h.num("stage"));
    }

    @Test
    public void stageClearCountsAndLoadsTheNextStage() throws Exception {
        h.stage(1);
        // Waits up to 40 s for a real kill so the count below has something to add.
        h.waitFor("a kill", 40000, () -> h.num("enemyKills") > 0);
        byte[][] stage1 = (byte[][]) h.get("monsters");
        h.scrollToEnd();
        // blocked marks the countdown; kills and score are read as it starts.
        h.waitFor("the countdown", 10000, () -> h.flag("blocked"));
        int kills = h.num("enemyKills");
        int total = h.num("totalScore");
        h.waitFor("the next stage's title", 15000, () -> h.num("state") == 110);
        assertEquals(2, h.num("stage"));
        // Each kill adds 20: 3 kills on 1000 points must give 1060 by the next title.
        assertEquals(total + kills * 20, h.num("totalScore"));
        h.waitState(30, 10000);
        assertEquals(2, h.map().stage);
        // Stage 2 loads 61 waves and a length of 171 * 16 = 2736.
        assertEquals(61, ((byte[][]) h.get("monsters")).length);
        assertFalse(Arrays.deepEquals(stage1, (byte[][]) h.get("monsters")));
        assertEquals(171 * 16, h.num("stageLength"));
    }

    @Test
    public void theEnd() throws Exception {
        h.stage(6);
        // Starting position: a score above every high score.
        h.set("totalScore", Integer.valueOf(20000));
        h.scrollToEnd();
        h.waitFor("the boss information", 10000, () -> h.flag("blocked"));
        // Three RIGHT_SOFT presses page through stage 6's boss information.
        h.press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        h.waitFor("the boss", 5000, () -> h.enemy(15, 3) >= 0);
        h.table("enemies")[h.enemy(15, 3)][3] = 1;
        h.press('3');
        // Killing the last boss passes through state 125 and then 50, and tickCount above 30 marks
        // the congratulations.
        h.waitState(125, 15000);
        h.waitState(50, 20000);
        h.waitFor("the congratulations", 10000, () -> h.num("tickCount") > 30);
        assertEquals(6, h.num("stage"));
        // A score of 20000, above every high score, sends LEFT_SOFT to name entry, state 100.
        h.press(LEFT_SOFT);
        assertEquals(100, h.num("state"));
    }

    @Test
    public void deathRespawnAndGameOver() throws Exception {
        h.stage(1);
        // Each death respawns with full health 100 and one life fewer, 2 to 1 to 0; the third
        // death, with none left, is game over, state 40.
        die();
        h.waitFor("the respawn", 5000, () -> !h.flag("deathFlag"));
        assertEquals(1, h.num("lives"));
        assertEquals(100, h.table("heroes")[0][3]);
        die();
        h.waitFor("the respawn", 5000, () -> !h.flag("deathFlag"));
        assertEquals(0, h.num("lives"));
        die();
        h.waitState(40, 5000);

        // RIGHT and LEFT move the choice off and back onto continue; continuing resumes stage 1
        // with 2 lives.
        h.press(RIGHT);
        assertFalse(h.flag("continueSelected"));
        h.press(LEFT);
        assertTrue(h.flag("continueSelected"));
        h.press(LEFT_SOFT);
        assertEquals(30, h.num("state"));
        assertEquals(1, h.num("stage"));
        assertEquals(2, h.num("lives"));

        // Game over again, this time declining: the game goes to name entry only when tally beats
        // the lowest high score, otherwise to the menu.
        h.set("lives", Byte.valueOf((byte) 0));
        die();
        h.waitState(40, 5000);
        h.press(RIGHT, LEFT_SOFT);
        int lowest = ((int[]) h.get("highScores"))[4];
        assertEquals(h.num("tally") > lowest ? 100 : 60, h.num("state"));
    }

    /** Starting position: the player is hurt, and an enemy bullet of power 20 is on it. */
    private void die() throws Exception {
        // A bullet does no harm while flashTimer runs, so the wait comes first; then 10 health
        // against a power 20 bullet cannot survive.
        h.waitFor("the end of the blinking", 5000, () -> h.num("flashTimer") <= 0);
        h.table("heroes")[0][3] = 10;
        h.bulletOnPlayer(20);
        // The respawn flag, or with no lives left the game-over state, ends the wait.
        h.waitFor("the death", 3000, () -> h.flag("deathFlag") || h.num("state") == 40);
    }

    @Test
    public void nameEntry() throws Exception {
        h.stage(1);
        h.set("settings", new byte[] {1, 0});
        // Starting position: a score above every high score.
        h.set("totalScore", Integer.valueOf(31000));
        h.set("lives", Byte.valueOf((byte) 0));
        die();
        h.waitState(40, 5000);
        h.press(RIGHT, LEFT_SOFT);
        // The 31000 score reaches name entry and becomes the tally.
        assertEquals(100, h.num("state"));
        assertEquals(31000, h.num("tally"));
        // These keys must leave the name XUX; LEFT_SOFT then stores it with 31000 at the top and
        // opens the high scores, menuState 1.
        h.press(DOWN, RIGHT, UP, UP, LEFT, LEFT, '7', LEFT_SOFT);
        assertEquals(60, h.num("state"));
        assertEquals(1, h.num("menuState"));
        assertEquals("XUX", ((String[]) h.get("highScoreNames"))[0]);
        assertEquals(31000, ((int[]) h.get("highScores"))[0]);
    }

    @Test
    public void pauseMenu() throws Exception {
        h.stage(1);
        h.press(LEFT_SOFT);
        // LEFT_SOFT pauses, state 80.
        assertEquals(80, h.num("state"));
        h.press(DOWN);
        // DOWN leaves the cursor at 2 and two UPs leave it at 4, a value that only a wrap can
        // give.
        assertEquals(2, h.num("cursor"));
        h.press(UP, UP);
        assertEquals(4, h.num("cursor"));
        // DOWN then RIGHT_SOFT resumes, and LEFT_SOFT then SELECT also ends in play.
        h.press(DOWN, RIGHT_SOFT);
        assertEquals(30, h.num("state"));
        h.press(LEFT_SOFT, SELECT);
        assertEquals(30, h.num("state"));

        h.press(LEFT_SOFT);
        // Typing the first cheat code's digits as key characters on the pause screen sets
        // cheatActive, and RIGHT_SOFT then resumes.
        byte[] code = ((byte[][]) h.get("cheatCodes"))[0];
        for (byte digit : code) {
            h.press('0' + digit);
        }
        assertTrue(h.flag("cheatActive"));
        h.press(RIGHT_SOFT);
        assertEquals(30, h.num("state"));
        h.press(LEFT_SOFT);
        // DOWN until cursor 2, the item that LEFT_SOFT turns into a return to the main menu.
        while (h.num("cursor") != 2) {
            h.press(DOWN);
        }
        h.press(LEFT_SOFT);
        assertEquals(60, h.num("state"));
        assertEquals(0, h.num("menuState"));
    }
}
