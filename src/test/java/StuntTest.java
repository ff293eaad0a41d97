import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: stunt powers from shot barrels, and the jump at the end of a Medium race. */
public class StuntTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.toMainMenu();
    }

    @After
    public void selectReturnsToTheMainMenu() {
        Phone.waitUntil(() -> Phone.screen() == 10 || Phone.screen() == 11);
        Phone.press(-5);
    }

    /** Picks up the gun, shoots the barrel that hides a stunt power and catches the power. */
    static void collectStuntPower(int count) {
        Phone.place(3, 60);
        Phone.waitUntil(() -> RaceCanvas.gunReady);
        Phone.place(10, 130, 11, 110);
        Phone.press(53);
        Phone.waitUntil(() -> ("Stunt Picked " + count).equals(Phone.read("bannerText")));
        Phone.waitUntil(() -> RaceCanvas.player.stuntPowers == count);
    }

    @Test
    public void aMissedJumpCostsATryAndFiveOnTheMarkerJumpsTheRamp() {
        Phone.startRace(0, 0, 1);
        Phone.press(54);
        collectStuntPower(1);
        collectStuntPower(2);
        assertTrue(RaceCanvas.stuntPowerCollected);

        Phone.skipTo(15300, -150);
        // The missed ramp shows the "1 Try Left" texts and puts the raft back for another try.
        Phone.waitUntil(() -> Gunman.isSignDisplayed && RaceCanvas.player.stuntPowers - 1 == 1);
        Phone.waitUntil(() -> RaceCanvas.player.stuntPowers == 1 && RaceCanvas.distance < 15100);
        Phone.press(54);

        Phone.waitUntil(() -> RaceCanvas.distance + 43 > 15600);
        Phone.press(53);
        assertTrue(RaceCanvas.boostActive);
        Phone.waitUntil(() -> RaceCanvas.resultCode != 0);
        assertTrue(RaceCanvas.resultCode <= 3);
    }

    @Test
    public void noTryLeftIsUnsuccessful() {
        Phone.startRace(1, 1, 2);
        Phone.press(54);
        collectStuntPower(1);
        Phone.skipTo(15300, -150);
        Phone.waitUntil(() -> RaceCanvas.resultCode == 6);
        Phone.waitForScreen(11);
        assertEquals(0, RaceCanvas.player.stuntPowers);
    }
}
