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

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        MIDlet midlet = midlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static int screen() {
        try {
            Field f = RaceCanvas.class.getDeclaredField("screenState");
            f.setAccessible(true);
            return f.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            onEventThread(() -> game.keyPressed(key));
        }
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

    /** Starts the game on a phone whose record store "Car" says how many trials were used. */
    static RaceCanvas toMainMenu(int trialsUsed, String... options) throws Exception {
        start(options);
        byte[] save = new byte[45];
        save[1] = (byte) trialsUsed;
        RecordStore store = RecordStore.openRecordStore("Car", true);
        store.addRecord(save, 0, save.length);
        store.closeRecordStore();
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

    /** Starts the game and takes it through the title to the main menu. */
    static RaceCanvas toMainMenu(String... options) throws Exception {
        start(options);
        waitForScreen(0);
        press(-5);
        waitForScreen(1);
        return game;
    }
}
