/*
 * Drives the game through two Easy wins and checks the name form that follows a first best time.
 * winEasyRace starts an Easy race, moves its clock on and jumps the player next to the finish
 * ahead of both rivals. command fires a Form command held in a private RaceCanvas field, as
 * choosing it on the phone would. The stored record is read back as an int level, an int of
 * seconds and a UTF name, the same layout MenuTest.saveTime writes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 7: a best time asks for a name and keeps it in record store "DhoomScore". */
public class BestTimeTest {

    /** Wins an Easy race, its clock set that many seconds on. */
    static void winEasyRace(int seconds) {
        Phone.startRace(0, 0, 0);
        // Set on the event thread so the race loop sees the change between frames; 0 leaves the
        // clock alone, 100 makes the time slower.
        Phone.onEventThread(() -> RaceCanvas.levelController.elapsedTime = -1000 * seconds);
        Phone.press(54);
        // Puts the player at 15910 with both rivals 150 behind at 15760, so the race ends with the
        // player first.
        Phone.skipTo(15900, -150);
        Phone.waitForScreen(10);
    }

    static void command(String name, Form form) {
        Command c = (Command) Phone.read(name);
        Phone.onEventThread(() -> Phone.game.commandAction(c, form));
    }

    @Test
    public void aFirstTimeAsksForANameAndASlowerOneDoesNot() throws Exception {
        RaceCanvas game = Phone.toMainMenu();
        winEasyRace(0);
        // The record store lives in memory and starts empty on each start, so this first win asks
        // for a name.
        Phone.press(-5);
        Phone.waitUntil(() -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        assertEquals("HighScore", form.getTitle());
        // Cancel saves nothing; the next select brings back the very same Form, which the check
        // with == relies on.
        command("cancelCommand", form);
        Phone.waitUntil(() -> Phone.current() == game);

        Phone.press(-5);
        Phone.waitUntil(() -> Phone.current() == form);
        // OK with the name field still empty keeps the form on screen.
        command("okCommand", form);
        assertSame(form, Phone.current());
        ((TextField) Phone.read("nameField")).setString("ANNA");
        command("okCommand", form);
        // Screen state reads 13 at once, before the display switches back to the game.
        assertEquals(13, Phone.screen());
        Phone.waitUntil(() -> Phone.current() == game);

        Phone.press(-5);
        assertEquals(1, Phone.screen());
        // Read once Best Times, which reads the store on every paint, has gone.
        RecordStore store = RecordStore.openRecordStore("DhoomScore", false);
        // One record only, so the cancel above wrote nothing.
        assertEquals(1, store.getNumRecords());
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Level 1 is Easy, one above the difficulty index 0 given to startRace.
        assertEquals(1, record.readInt());
        int seconds = record.readInt();
        assertEquals(Phone.read("scoreTime"), seconds);
        assertEquals("ANNA", record.readUTF());

        // A slower time is not asked for.
        winEasyRace(100);
        // With 100 seconds added, this win is slower than the stored time, so select goes straight
        // to the main menu.
        Phone.press(-5);
        assertEquals(1, Phone.screen());
        assertSame(game, Phone.current());
    }
}
