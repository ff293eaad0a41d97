/*
 * Runs one race per way a race can end and checks the result code and end screen it leaves. The
 * game starts once for the class with a stored Easy best time of 0 seconds, which no race beats,
 * so a win never opens the name form. The @After select then returns every test to the main menu
 * for the next.
 */
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: how a race ends; select on "you win" or "you lose" returns to the main menu. */
public class RaceEndTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.toMainMenu();
        // A stored best time that no race here beats, so that "you win" asks for no name.
        MenuTest.saveTime(1, 0, "ZED");
    }

    @After
    public void selectReturnsToTheMainMenu() {
        Phone.press(-5);
        assertEquals(1, Phone.screen());
    }

    /**
     * resultCode is set before the end screen appears, so both are waited for in that order.
     */
    static void endsWith(int resultCode, int screen) {
        Phone.waitUntil(() -> RaceCanvas.resultCode == resultCode);
        Phone.waitForScreen(screen);
    }

    @Test
    public void firstAtTheFinishWipesToYouWin() {
        BestTimeTest.winEasyRace(0);
        // Code 1 is the win, with the player first at the finish.
        assertEquals(1, RaceCanvas.resultCode);
    }

    @Test
    public void behindBothRivalsShowsThirdThenYouLose() {
        Phone.startRace(0, 1, 0);
        Phone.press(54);
        // Rivals 400 ahead at the finish put the player third, code 3.
        Phone.skipTo(15900, 400);
        endsWith(3, 11);
    }

    @Test
    public void fullDamageBarEndsTheRace() {
        Phone.startRace(0, 2, 0);
        Phone.onEventThread(() -> {
            // Damage is raised on the event thread until it reaches 6, giving code 4.
            while (Phone.game.damageLevel < 6) {
                Phone.game.increaseDamage();
            }
        });
        endsWith(4, 11);
    }

    @Test
    public void emptyFuelTankEndsTheRace() {
        Phone.startRace(0, 3, 0);
        Phone.onEventThread(() -> Phone.game.setFuel(0));
        endsWith(5, 11);
    }

    @Test
    public void sixMinutesEndInATimeOut() {
        Phone.startRace(0, 0, 0);
        // -360000 ms is six minutes, the time-out, code 7.
        Phone.onEventThread(() -> RaceCanvas.levelController.elapsedTime = -360000);
        endsWith(7, 11);
    }

    @Test
    public void noStuntPowerAtTheRampEndsTheRace() {
        Phone.startRace(0, 0, 1);
        Phone.press(54);
        // On Medium with no stunt power, reaching the ramp ends the race with code 8.
        Phone.skipTo(15400, -150);
        endsWith(8, 11);
    }
}
