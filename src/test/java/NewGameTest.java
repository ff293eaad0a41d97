/*
 * Walks the New game screens back to the main menu, then starts a race on each of the four tracks
 * and checks what the choices set up. Rider and level are derived from the track so every rider
 * and difficulty appears: track 3 gives rider 0 and level 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: rider, track and difficulty start a race on each of the four tracks. */
public class NewGameTest {

    @Test
    public void eachTrackStartsARaceWithTheChosenRiderAndDifficulty() throws Exception {
        Phone.toMainMenu();
        // Three selects reach screen 8; each -7 then steps back one screen, 8 to 7 to 2 to 1.
        Phone.press(-5, -5, -5);
        assertEquals(8, Phone.screen());
        Phone.press(-7);
        assertEquals(7, Phone.screen());
        Phone.press(-7);
        assertEquals(2, Phone.screen());
        Phone.press(-7);
        assertEquals(1, Phone.screen());

        // Indexed by difficulty 0 to 2: the player's energy limit and rivalA's target.
        int[] limits = { 15, 18, 21 };
        int[] rivalTargets = { 12, 15, 19 };
        for (int track = 0; track < 4; track++) {
            int rider = track % 3;
            int level = (track + 1) % 3;
            Phone.startRace(rider, track, level);
            assertEquals(track, Phone.read("selectedTrack"));
            assertEquals(rider + 1, RaceCanvas.player.kind);
            assertEquals(level + 1, RaceCanvas.levelController.getLevel());
            assertEquals(limits[level], RaceCanvas.player.maxEnergy);
            assertEquals(level + 1, RaceCanvas.player.stepSize);
            assertEquals(rivalTargets[level], RaceCanvas.rivalATarget);
            Phone.waitUntil(() -> RaceCanvas.levelController.getSeconds() >= 1);
            // After a second of racing rivalA must have moved past x 10.
            assertTrue(RaceCanvas.rivalA.baseX > 10);
            // -7 pauses, and -2 then -5 picks the pause item that returns to the main menu.
            Phone.press(-7, -2, -5);
            assertEquals(1, Phone.screen());
        }
    }
}
