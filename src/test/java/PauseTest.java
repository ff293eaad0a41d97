import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: pause, from the right soft key or the phone hiding the game, and its menu. */
public class PauseTest {

    static int clock() {
        return RaceCanvas.levelController.getSeconds() - (int) RaceCanvas.levelController.elapsedTime / 1000;
    }

    @Test
    public void pauseStopsTheClockAndItsMenuOpensEachScreen() throws Exception {
        RaceCanvas game = Phone.toMainMenu();
        Phone.startRace(0, 0, 0);
        Phone.waitUntil(() -> clock() >= 1);
        Phone.press(-7);
        assertEquals(9, Phone.screen());
        int shown = clock();
        int paused = RaceCanvas.levelController.getSeconds();
        Phone.waitUntil(() -> RaceCanvas.levelController.getSeconds() >= paused + 3);
        Phone.press(-5);
        assertEquals(6, Phone.screen());
        assertTrue(clock() <= shown + 1);

        // The phone hiding the game pauses it too.
        Phone.onEventThread(() -> Display.getDisplay(Phone.midlet()).setCurrent(new Form("Call")));
        Phone.waitForScreen(9);
        Phone.onEventThread(() -> Display.getDisplay(Phone.midlet()).setCurrent(game));

        // Help, Best Times, Options and About go back to the pause menu.
        int[] screens = { 14, 15, 16, 17 };
        for (int item = 0; item < screens.length; item++) {
            for (int i = 0; i < item + 2; i++) {
                Phone.press(-2);
            }
            Phone.press(-5);
            assertEquals(screens[item], Phone.screen());
            Phone.press(item == 0 ? -6 : -7);
            assertEquals(9, Phone.screen());
        }

        // After Continue the race still times out at six minutes.
        Phone.press(-5);
        Phone.onEventThread(() -> RaceCanvas.levelController.elapsedTime = -360000);
        Phone.waitUntil(() -> RaceCanvas.resultCode == 7);
        Phone.waitForScreen(11);
    }
}
