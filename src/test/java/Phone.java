import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts RaftarMIDlet in MicroEmulator's Headless, as the phone starts it, and hands keys to
 * RaceCanvas.keyPressed on the phone's event thread.
 */
public class Phone {
    static RaceCanvas game;

    static RaceCanvas start(String... options) throws Exception {
        String[] args = new String[options.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclassloader";
        args[3] = "system";
        System.arraycopy(options, 0, args, 4, options.length);
        args[args.length - 1] = "RaftarMIDlet";
        Headless.main(args);
        waitUntil(() -> current() instanceof RaceCanvas);
        game = (RaceCanvas) current();
        return game;
    }

    /** Starts the game and takes it through the title to the main menu. */
    static RaceCanvas toMainMenu(String... options) throws Exception {
        start(options);
        return selectOnTitle();
    }

    /** The same, on a phone whose record store "Car" says how many trials were used. */
    static RaceCanvas toMainMenu(int trialsUsed, String... options) throws Exception {
        start(options);
        byte[] save = new byte[45];
        save[1] = (byte) trialsUsed;
        RecordStore store = RecordStore.openRecordStore("Car", true);
        store.addRecord(save, 0, save.length);
        store.closeRecordStore();
        return selectOnTitle();
    }

    private static RaceCanvas selectOnTitle() {
        waitForScreen(0);
        press(-5);
        waitForScreen(1);
        return game;
    }

    static int savedTrials() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Car", false);
        byte[] save = store.getRecord(1);
        store.closeRecordStore();
        return save[1];
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        MIDlet midlet = midlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static int screen() {
        return (Integer) read("screenState");
    }

    /** Reads a private field of the game, static or not. */
    static Object read(String name) {
        try {
            Field f = RaceCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            onEventThread(() -> game.keyPressed(key));
        }
    }

    static void release(int key) {
        onEventThread(() -> game.keyReleased(key));
    }

    static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForScreen(int state) {
        waitUntil(() -> screen() == state);
    }

    /**
     * From the main menu: New game, then the rider, track and difficulty counted from 0, and waits
     * for Ready, Steady, Go to pass.
     */
    static void startRace(int rider, int track, int difficulty) {
        press(-5);
        for (int choice : new int[] { rider, track, difficulty }) {
            for (int i = 0; i < choice; i++) {
                press(-2);
            }
            press(-5);
        }
        assertEquals(6, screen());
        waitUntil(() -> (Integer) read("countdown") > 30);
    }

    /**
     * Once the player's event in hand has ended, makes a wave ahead of the player in the player's
     * lane, with the rivals held back so that the player meets it first: one obstacle of a kind
     * in every slot, or in the first two with one of another kind in the last.
     */
    static void place(int kind, int ahead, int lastKind, int lastAhead) {
        boolean[] placed = new boolean[1];
        waitUntil(() -> {
            onEventThread(() -> {
                if (RaceCanvas.playerHitIndex == -1) {
                    Runner player = RaceCanvas.player;
                    Obstacle[] wave = (Obstacle[]) read("obstacles");
                    wave[0] = new Obstacle();
                    wave[0].initialize(player.baseX + ahead, player.lane, kind);
                    wave[1] = wave[0];
                    wave[2] = wave[0];
                    if (lastKind != kind) {
                        wave[2] = new Obstacle();
                        wave[2].initialize(player.baseX + lastAhead, player.lane, lastKind);
                    }
                    RaceCanvas.rivalA.baseX = player.baseX - 150;
                    RaceCanvas.rivalB.baseX = player.baseX - 150;
                    placed[0] = true;
                }
            });
            return placed[0];
        });
    }

    static void place(int kind, int ahead) {
        place(kind, ahead, kind, ahead);
    }

    /** Skips the race to a distance, the rivals that far ahead of the player (behind if less than 0). */
    static void skipTo(int distance, int rivalsAhead) {
        onEventThread(() -> {
            RaceCanvas.distance = distance;
            RaceCanvas.player.baseX = distance + 10;
            RaceCanvas.rivalA.baseX = distance + 10 + rivalsAhead;
            RaceCanvas.rivalB.baseX = distance + 10 + rivalsAhead;
        });
    }
}
