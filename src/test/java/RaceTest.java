import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the race's controls, pick-ups and panel. */
public class RaceTest {

    @Test
    public void controlsPickUpsAndPanel() throws Exception {
        RaceCanvas game = Phone.toMainMenu();
        Phone.startRace(0, 0, 0);
        Runner player = RaceCanvas.player;

        Phone.press(54);
        Phone.waitUntil(() -> player.energy >= 10 && RaceCanvas.distance > 300);
        Phone.place(2, 2000);
        Phone.release(54);
        Phone.press(52);
        assertTrue(player.energy <= 5);
        Phone.press(54);

        // 2 and 8 change lane, but not into a rival alongside.
        Phone.onEventThread(() -> {
            RaceCanvas.rivalB.lane = 0;
            RaceCanvas.rivalB.baseX = player.baseX + 10;
            game.keyPressed(50);
            assertEquals(1, player.lane);
            RaceCanvas.rivalB.baseX = player.baseX - 100;
            game.keyPressed(50);
            assertEquals(0, player.lane);
            game.keyPressed(56);
            assertEquals(1, player.lane);
        });

        // Fuel refills the fuel meter, a tool-kit lowers the damage bar, the gun arms the shot.
        Phone.onEventThread(() -> {
            game.decreaseFuel();
            game.decreaseFuel();
            game.increaseDamage();
            game.increaseDamage();
        });
        int fuel = game.getFuel();
        Phone.place(2, 60);
        Phone.waitUntil(() -> game.getFuel() > fuel);
        int damage = game.damageLevel;
        Phone.place(8, 60);
        Phone.waitUntil(() -> game.damageLevel < damage);
        Phone.place(3, 60);
        Phone.waitUntil(() -> RaceCanvas.gunReady);
        Phone.press(53);
        assertTrue(RaceCanvas.shotFired);
        Phone.waitUntil(() -> Phone.read("shot") != null);
        Phone.waitUntil(() -> !RaceCanvas.shotFired);

        // The panel's position marks follow the riders.
        Phone.waitUntil(() -> game.playerMarkerX > 2 && game.rivalAMarkerX > 2);
        assertEquals(6, Phone.screen());
        assertEquals(0, RaceCanvas.resultCode);
    }
}
