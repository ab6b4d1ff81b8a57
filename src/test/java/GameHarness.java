import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs GameMIDlet in MicroEmulator with no display, as org.microemu.app.Headless does, with the
 * record store in memory. One emulator serves the whole test run, so the record store outlives a
 * game and a new start of the game reads what the last one saved.
 */
public class GameHarness {
    private static Common emulator;
    private static EmulatorContext context;

    GameMIDlet midlet;
    GameCanvas canvas;

    static synchronized Common emulator() {
        if (emulator == null) {
            System.setProperty("java.awt.headless", "true");
            context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return GameHarness.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            emulator = new Common(context);
            List<String> params = new ArrayList<String>();
            params.add("--usesystemclassloader");
            params.add("--rms");
            params.add("memory");
            params.add("GameMIDlet");
            emulator.initParams(params,
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        return emulator;
    }

    /** Starts a new game and waits for its canvas. */
    GameHarness start() throws InterruptedException {
        Object last = MIDletBridge.getCurrentMIDlet();
        canvas = null;
        emulator().initMIDlet(true);
        for (int i = 0; i < 500 && canvas == null; i++) {
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current != last && current instanceof GameMIDlet) {
                midlet = (GameMIDlet) current;
                canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(10);
        }
        return this;
    }

    /** Ends the game's run loop, as the exit menu item does, and waits for its thread. */
    void stop() throws Exception {
        if (canvas == null) {
            return;
        }
        Thread thread = (Thread) get("gameThread");
        set("exitRequested", Boolean.TRUE);
        if (thread != null) {
            thread.join(5000);
        }
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The pixels of the phone's screen as last painted. */
    int[] screen() {
        NoUiDisplayComponent display = (NoUiDisplayComponent) context.getDisplayComponent();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    int[][] table(String name) throws Exception {
        return (int[][]) get(name);
    }

    TileMap map() throws Exception {
        return (TileMap) get("tileMap");
    }

    /** Presses keys one after the other, each held for two frames, as a player would. */
    void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            hold(key, 160);
            Thread.sleep(400);
        }
    }

    void hold(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Waits until the check holds, or fails after the timeout. */
    void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached; state is " + num("state"));
            }
            Thread.sleep(20);
        }
    }

    void waitState(final int state, long millis) throws Exception {
        waitFor("state " + state, millis, new Check() {
            public boolean ok() throws Exception {
                return num("state") == state;
            }
        });
    }

    /** A new game, in the main menu. */
    GameHarness menu() throws Exception {
        start();
        waitState(60, 10000);
        return this;
    }

    /** The main menu's first item: the tutorial, stage 0, in play. */
    GameHarness tutorial() throws Exception {
        menu();
        press(-6);
        waitFor("stage 0 in play", 10000, new Check() {
            public boolean ok() throws Exception {
                return num("state") == 30 && map() != null;
            }
        });
        return this;
    }

    /** The tutorial skipped with the right soft key: the character screen. */
    GameHarness characterScreen() throws Exception {
        tutorial();
        press(-7);
        waitState(20, 5000);
        return this;
    }

    /** Starting position: the chapter title of the given stage, reached from the menu. */
    GameHarness stage(int stage) throws Exception {
        menu();
        set("stage", Byte.valueOf((byte) stage));
        set("animating", Boolean.TRUE);
        set("animFrame", Short.valueOf((short) 0));
        set("state", Short.valueOf((short) 110));
        waitState(30, 10000);
        return this;
    }

    /** Starting position: every wave of the stage has come and gone, with its bullets. */
    void clearWaves() throws Exception {
        byte[][] monsters = (byte[][]) get("monsters");
        for (int i = 0; i < monsters.length; i++) {
            monsters[i][3] = 0;
        }
        for (int[] enemy : table("enemies")) {
            enemy[4] = -1;
        }
        for (int[] bullet : table("enemyBullets")) {
            bullet[2] = -1;
        }
    }

    /** Starting position: the waves are over, and the stage's length has scrolled by. */
    void scrollToEnd() throws Exception {
        clearWaves();
        map().scrollDistance = num("stageLength") + 16;
    }

    /** Starting position: an enemy bullet of the given power, standing still on the player. */
    void bulletOnPlayer(int power) throws Exception {
        int[][] player = table("heroes");
        int[] bullet = table("enemyBullets")[29];
        bullet[0] = (player[0][0] + 10) * 10;
        bullet[1] = (player[0][1] + 8) * 10;
        bullet[3] = 18;
        bullet[4] = 0;
        bullet[5] = 0;
        bullet[6] = power;
        bullet[2] = 1;
    }

    /** The first live enemy slot whose column matches, or -1. */
    int enemy(int column, int value) throws Exception {
        int[][] enemies = table("enemies");
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i][4] != -1 && enemies[i][column] == value) {
                return i;
            }
        }
        return -1;
    }
}
