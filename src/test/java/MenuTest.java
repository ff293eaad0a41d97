/*
 * Checks the main menu and the screens it opens, all on one game started once for the class. Tests
 * share that game, so each must leave it on screen 1 with the cursor on item 0, which the @After
 * check enforces. Items are reached by pressing -2 from item 0 and opened with -5. Best times are
 * planted straight into the DhoomScore record store by saveTime, in the level, seconds, name
 * layout the game reads.
 */
import javax.microedition.rms.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 2, 8, 10, 11 and 12: the main menu and the screens it opens (About in the first test). */
public class MenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.toMainMenu();
    }

    @After
    public void backAtTheMainMenu() {
        assertEquals(1, Phone.screen());
        assertEquals(0, RaceCanvas.menuSelection);
    }

    @Test
    public void cursorWrapsAtBothEndsAndSelectOpensEachItem() {
        // From item 0, -1 wraps to the last item, 5, and -2 wraps back to 0.
        Phone.press(-1);
        assertEquals(5, RaceCanvas.menuSelection);
        Phone.press(-2);
        assertEquals(0, RaceCanvas.menuSelection);
        // New game, Help, Best Times, Options and About, each left by its own back key.
        int[] screens = { 2, 14, 15, 16, 17 };
        // Options needs two keys to get back to the menu, the other screens one.
        int[][] backKeys = { { -7 }, { -6 }, { -6 }, { -2, -5 }, { -6 } };
        for (int item = 0; item < screens.length; item++) {
            // Each pass starts back on item 0, so item n takes n presses of -2.
            for (int i = 0; i < item; i++) {
                Phone.press(-2);
            }
            Phone.press(-5);
            assertEquals(screens[item], Phone.screen());
            Phone.press(backKeys[item]);
            assertEquals(1, Phone.screen());
        }
    }

    @Test
    public void bestTimesShowNameAndSecondsFromTheRecordStore() throws Exception {
        saveTime(2, 95, "MIRA");
        Phone.press(-2, -2, -5);
        assertEquals(15, Phone.screen());
        assertEquals("MIRA", Phone.read("bestMediumName"));
        // bestMedium holds the seconds for level 2; Easy has no record and shows 0.
        assertEquals(95, Phone.read("bestMedium"));
        assertEquals(0, Phone.read("bestEasy"));
        Phone.press(-6);
    }

    @Test
    public void helpScrollsToTheLastLinesAndBack() {
        Phone.press(-2, -5);
        assertEquals(14, Phone.screen());
        Phone.press(-1);
        assertEquals(0, RaceCanvas.helpTop);
        // Sixty presses run the window to its end: with 20 help lines helpTop stops at 12 and
        // helpBottom at 18, six lines apart.
        for (int i = 0; i < 60; i++) {
            Phone.press(-2);
        }
        String[] lines = Phone.game.helpLines;
        assertEquals(lines.length - 2, RaceCanvas.helpBottom);
        assertEquals(lines.length - 8, RaceCanvas.helpTop);
        while (RaceCanvas.helpTop > 0) {
            Phone.press(-1);
        }
        assertEquals(6, RaceCanvas.helpBottom);
        Phone.press(-6);
    }

    @Test
    public void optionsResetBestTimesClearsTheStoreAndShowsBestTimes() throws Exception {
        saveTime(1, 40, "OLA");
        Phone.press(-2, -2, -2, -5);
        assertEquals(16, Phone.screen());
        // Select on Options clears the best times and opens Best Times, screen 15, with Easy back
        // to 0 and no name.
        Phone.press(-5);
        assertEquals(15, Phone.screen());
        assertEquals(0, Phone.read("bestEasy"));
        assertEquals("", Phone.read("bestEasyName"));
        // Opening with true keeps this from throwing RecordStoreNotFoundException should the reset
        // have deleted the store.
        RecordStore store = RecordStore.openRecordStore("DhoomScore", true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        Phone.press(-6);
    }

    /**
     * Each call adds a record rather than replacing one, so two calls for one level leave two
     * records.
     */
    static void saveTime(int level, int seconds, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(level);
        out.writeInt(seconds);
        out.writeUTF(name);
        RecordStore store = RecordStore.openRecordStore("DhoomScore", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }
}
