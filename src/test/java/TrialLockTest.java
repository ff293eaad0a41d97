import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 13 and 14: with one trial used Exit counts it, and two used trials lock the game. */
public class TrialLockTest {

    @Test
    public void secondExitLocksAndTheRefusingServerKeepsItLocked() throws Exception {
        FullVersionServer.main(new String[0]);
        Phone.toMainMenu(1, "--propertiesjad", "Raftar.jad");
        Phone.press(-1, -5);
        Phone.waitUntil(() -> RaceCanvas.trialAttempts == 2);
        assertEquals(1, Phone.screen());
        assertEquals(2, Phone.savedTrials());

        // The main menu now gives way to the download prompt; Yes asks the stand-in server.
        Phone.press(-2, -5);
        assertEquals(1, Phone.screen());
        Phone.press(-6);
        assertEquals("REFUSED", Phone.game.serverReply);
        assertTrue(RaceCanvas.downloadRequested);
        assertFalse(RaceCanvas.connectionOk);
        assertEquals(3, RaceCanvas.trialAttempts);
        assertEquals(3, Phone.savedTrials());
        assertEquals(0, RaceCanvas.unlocked);
    }
}
