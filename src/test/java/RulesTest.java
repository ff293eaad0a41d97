/*
 * Checks the race's building blocks, LevelController, Runner, Obstacle and Projectile, on a phone
 * started by Phone.start but left on its first screens, so game objects exist without a race
 * running. The classes under test share RaceCanvas statics such as the hit indexes, resultCode,
 * distance and shotFired; noEventInHand resets the hit indexes and result before each test, and
 * tests that move distance put it back to 0. Drawing goes to a 128 by 128 off-screen image, whose
 * results are checked only through return values and frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the race rests on, run on the phone while the game waits at its first screens. */
public class RulesTest {
    static Graphics g;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        g = Image.createImage(128, 128).getGraphics();
        RaceCanvas.player.setup((byte) 1, (byte) 1, 10, 1);
    }

    @Before
    public void noEventInHand() {
        // These statics carry over between tests, so each starts with no runner's event in hand
        // (-1) and no result (0).
        RaceCanvas.playerHitIndex = -1;
        RaceCanvas.rivalAHitIndex = -1;
        RaceCanvas.rivalBHitIndex = -1;
        RaceCanvas.resultCode = 0;
    }

    /**
     * Ceiling 20 and step 4 are set after setup, so the numbers below rest on them and not on what
     * setup chose.
     */
    static Runner runner(int level, int energy) {
        Runner r = new Runner();
        r.setup((byte) 1, (byte) level, 100, 1);
        r.maxEnergy = 20;
        r.stepSize = 4;
        r.energy = energy;
        return r;
    }

    static Obstacle obstacle(int posX, int row, int kind) {
        Obstacle o = new Obstacle();
        o.initialize(posX, row, kind);
        return o;
    }

    @Test
    public void levelControllerLevelsAndTheTurnGateOfOnEvent() {
        LevelController lc = new LevelController();
        lc.setLevel(2);
        assertEquals(18, lc.getLimit(2));
        assertEquals(2, lc.getStep(0));
        // setLevel also sets both rivals' targets in RaceCanvas: 15 and 17 on level 2.
        assertEquals(15, RaceCanvas.rivalATarget);
        assertEquals(17, RaceCanvas.rivalBTarget);
        lc.setLevel(4);
        // Level 4 lies past the three difficulties: getLimit(0) still gives 18 while getLimit(3)
        // gives 0.
        assertEquals(18, lc.getLimit(0));
        assertEquals(0, lc.getLimit(3));

        lc.setLevel(1);
        Runner r = runner(1, 10);
        Phone.game.setFuel(3);
        lc.onEvent(r, 2, Phone.game);
        // Kind 2 adds one fuel, 3 to 4; the second call in the same turn changes nothing until
        // turnDone is cleared, as it is before each later event.
        assertEquals(4, Phone.game.getFuel());
        lc.onEvent(r, 2, Phone.game);
        assertEquals(4, Phone.game.getFuel());
        lc.turnDone = false;
        int damage = Phone.game.damageLevel;
        // Event 9 drops energy to 0 and raises damage by one.
        lc.onEvent(r, 9, Phone.game);
        assertEquals(0, r.energy);
        assertEquals(damage + 1, Phone.game.damageLevel);
        lc.turnDone = false;
        r.energy = 30;
        // Energy 30 above the ceiling 20 is clamped to 20 by event 7, which also marks the turn
        // done.
        lc.onEvent(r, 7, Phone.game);
        assertEquals(20, r.energy);
        assertTrue(lc.turnDone);
    }

    @Test
    public void levelControllerSpawnsWavesAheadAndTheFinalSetNearTheEnd() {
        LevelController lc = new LevelController();
        lc.setPlayers(runner(1, 0), runner(2, 0), runner(3, 0));
        lc.setLevel(1);
        Obstacle[] wave = new Obstacle[3];
        // Thirty random waves at distance 1000: either three kind 1 obstacles 15 apart from 1200
        // in one row, or three 200 apart from 1285, none of kinds 3, 8 or 10.
        for (int i = 0; i < 30; i++) {
            lc.spawnEnemies(1000, wave);
            if (wave[0].kind == 1 && wave[0].posX == 1200) {
                for (int slot = 0; slot < 3; slot++) {
                    assertEquals(1, wave[slot].kind);
                    assertEquals(1200 + 15 * slot, wave[slot].posX);
                    assertEquals(wave[0].row, wave[slot].row);
                }
            } else {
                for (int slot = 0; slot < 3; slot++) {
                    assertEquals(1285 + 200 * slot, wave[slot].posX);
                    assertTrue(wave[slot].kind != 3 && wave[slot].kind != 8 && wave[slot].kind != 10);
                }
            }
        }
        // At 15000 on level 1 no slot is active.
        lc.spawnEnemies(15000, wave);
        assertFalse(wave[0].active || wave[1].active || wave[2].active);

        for (int level = 2; level <= 3; level++) {
            lc.setLevel(level);
            // At 14400 on levels 2 and 3 the final set appears: a kind 12 marker at 15620, a ramp
            // of kind 11 plus level at 15700, 13 on level 2, and slot 2 empty.
            lc.spawnEnemies(14400, wave);
            Obstacle ramp = wave[1];
            assertEquals(12, wave[0].kind);
            assertEquals(15620, wave[0].posX);
            assertEquals(11 + level, ramp.kind);
            assertEquals(15700, ramp.posX);
            assertFalse(wave[2].active);
            lc.spawnEnemies(14600, wave);
            // A later spawn keeps the same ramp object instead of making a new one.
            assertSame(ramp, wave[1]);
        }
    }

    @Test
    public void runnerEnergyCeilingLanesAndHitRanges() {
        Runner r = runner(1, 0);
        r.power = 3;
        // With power 3, setEnergy(18) leaves energy at 0 while 16 is taken; increaseEnergy reaches
        // the ceiling 20 and clampEnergy then gives 17.
        r.setEnergy(18);
        assertEquals(0, r.energy);
        r.setEnergy(16);
        r.increaseEnergy();
        assertEquals(20, r.energy);
        r.clampEnergy();
        assertEquals(17, r.energy);

        // setLane(3) lands on lane 1, two moves up stop at 2, and from lane 0 a move down stays at
        // 0.
        r.setLane(3);
        assertEquals(1, r.lane);
        r.moveLaneUp();
        r.moveLaneUp();
        assertEquals(2, r.lane);
        r.setLane(0);
        r.moveLaneDown();
        assertEquals(0, r.lane);

        // The lane is 0 from the moves above: the runner covers x 100 to 143 there only,
        // hitsInLane with 30 starts at 130, and hitsOtherLane meets lane 1 at 173 but not lane 0.
        assertTrue(r.overlaps(100, 0) && r.overlaps(143, 0));
        assertFalse(r.overlaps(99, 0) || r.overlaps(144, 0) || r.overlaps(120, 1));
        assertTrue(r.hitsInLane(130, 0, 30) && r.hitsOtherLane(173, 1, 30));
        assertFalse(r.hitsInLane(129, 0, 30) || r.hitsOtherLane(150, 0, 30));
    }

    @Test
    public void runnerKeepsTheFirstEventsEnergyUntilTheEventEnds() {
        Runner rival = runner(2, 7);
        RaceCanvas.rivalAHitIndex = 0;
        Obstacle booster = obstacle(100, 1, 0);
        // With rivalAHitIndex 0 the kind 0 hit lifts energy from 7 to 35; the second call keeps
        // the event open and the third ends it, energy back to 7 and the index to -1.
        rival.dispatchEvent(booster, 1);
        assertEquals(35, rival.energy);
        rival.dispatchEvent(booster, 1);
        assertEquals(0, RaceCanvas.rivalAHitIndex);
        rival.dispatchEvent(booster, 1);
        assertEquals(7, rival.energy);
        assertEquals(-1, RaceCanvas.rivalAHitIndex);

        // Fuel ends at once and stays on the water.
        Obstacle fuel = obstacle(100, 1, 2);
        RaceCanvas.rivalAHitIndex = 2;
        rival.dispatchEvent(fuel, 1);
        assertEquals(-1, RaceCanvas.rivalAHitIndex);
        assertTrue(fuel.active);
    }

    @Test
    public void obstacleFramesAndCollisionByKind() {
        Obstacle tyre = obstacle(100, 1, 0);
        // The first draw returns true on frame 2, the next moves to frame 1, and a draw at offset
        // -29 returns false.
        assertTrue(tyre.draw(g, 0));
        assertEquals(2, tyre.getFrame());
        tyre.draw(g, 0);
        assertEquals(1, tyre.getFrame());
        assertFalse(tyre.draw(g, -29));

        Obstacle marker = obstacle(100, 1, 12);
        // Kind 12 steps through frames 2, 3, 1 on three draws.
        for (int frame : new int[] { 2, 3, 1 }) {
            marker.draw(g, 0);
            assertEquals(frame, marker.getFrame());
        }

        Obstacle power = obstacle(100, 1, 11);
        // Kind 11 draws nothing until set active.
        assertFalse(power.draw(g, 0));
        power.setActive(true);
        assertTrue(power.draw(g, 0));

        // A 60-wide kind 0 spans 30, so from x 100 it is hit from posX 90 to 142, in its row only.
        assertTrue(obstacle(90, 1, 0).checkCollision(100, 1, 0));
        assertTrue(obstacle(142, 1, 0).checkCollision(100, 1, 0));
        assertFalse(obstacle(89, 1, 0).checkCollision(100, 1, 0));
        assertFalse(obstacle(143, 1, 0).checkCollision(100, 1, 0));
        assertFalse(obstacle(100, 2, 0).checkCollision(100, 1, 0));

        Obstacle row = obstacle(100, 1, 1);
        // On frame 2 a kind 1 obstacle is not hit at the same spot.
        row.setFrame(2);
        assertFalse(row.checkCollision(100, 1, 0));
        // Kind 10 at posX 600 is hit from x 0 once distance is 562, so its check counts distance.
        RaceCanvas.distance = 562;
        assertTrue(obstacle(600, 1, 10).checkCollision(0, 1, 0));
        RaceCanvas.distance = 0;
        // Kinds 13 and 7 reach across rows: row 0 meets row 2.
        assertTrue(obstacle(100, 0, 13).checkCollision(100, 2, 0));
        assertTrue(obstacle(100, 0, 7).wouldCollide(100, 2, 0, 0));
        Obstacle gone = obstacle(100, 1, 2);
        gone.setActive(false);
        // An inactive obstacle is hit by neither check.
        assertFalse(gone.checkCollision(100, 1, 0) || gone.wouldCollide(100, 1, 0, 0));
    }

    @Test
    public void gunmanHandlersEndTheirEventsAndClearTheHit() {
        Runner p = runner(1, 9);
        Obstacle barrel = obstacle(300, 1, 10);
        Obstacle power = obstacle(280, 1, 11);
        RaceCanvas.playerHitIndex = 1;
        RaceCanvas.shotFired = true;
        // With playerHitIndex 1 and a shot fired, ten calls end the barrel's event: the barrel
        // goes inactive, the power stays, the index clears and energy falls from 9 to 0.
        for (int call = 0; call < 10; call++) {
            assertTrue(barrel.active);
            p.handlePairEvent(barrel, power, 0);
        }
        assertFalse(barrel.active);
        assertTrue(power.active);
        assertEquals(-1, RaceCanvas.playerHitIndex);
        assertEquals(0, p.energy);

        RaceCanvas.stuntPowerCollected = false;
        // Dispatching the kind 11 power counts one stunt power, sets stuntPowerCollected and takes
        // the power away.
        p.dispatchEvent(power, 0);
        assertEquals(1, p.stuntPowers);
        assertTrue(RaceCanvas.stuntPowerCollected);
        assertFalse(power.active);

        // A barrel hit without a shot pushes the raft back 40 and ends on the sixth call.
        RaceCanvas.playerHitIndex = 0;
        RaceCanvas.shotFired = true;
        RaceCanvas.distance = 1000;
        for (int call = 0; call < 6; call++) {
            p.handleSpecialEvent(barrel, 0);
        }
        // Distance falls 40, 1000 to 960, baseX ends at 60, and the shot flag is cleared.
        assertEquals(960, RaceCanvas.distance);
        assertEquals(60, p.baseX);
        assertFalse(RaceCanvas.shotFired);
        assertEquals(-1, RaceCanvas.playerHitIndex);

        // The missed ramp shows the sign, puts the raft back and uses up the last try.
        Obstacle ramp = obstacle(15700, 1, 13);
        RaceCanvas.playerHitIndex = 1;
        // The sign shows for 35 calls and drops on the 36th, when the raft goes to distance 15000
        // with baseX 10 ahead, stunt powers fall from 1 to 0 and the result becomes 6.
        for (int call = 0; call < 35; call++) {
            p.handleSingleEvent(ramp, 0);
            assertTrue(Gunman.isSignDisplayed);
        }
        p.handleSingleEvent(ramp, 0);
        assertFalse(Gunman.isSignDisplayed);
        assertEquals(15000, RaceCanvas.distance);
        assertEquals(15010, p.baseX);
        assertEquals(0, p.stuntPowers);
        assertEquals(6, RaceCanvas.resultCode);
        assertEquals(-1, RaceCanvas.playerHitIndex);
        // distance is shared, so it goes back to 0 for the other tests.
        RaceCanvas.distance = 0;
    }

    @Test
    public void projectileHitsOnceInItsRowAndRetiresOffScreen() {
        Projectile shot = new Projectile(100, 1);
        Obstacle barrel = obstacle(150, 1, 10);
        // A shot from x 100 reaches the barrel at 150 only after two advances, misses one in row
        // 2, and after a hit does not hit again.
        assertFalse(shot.checkHit(barrel));
        shot.advance();
        assertFalse(shot.checkHit(barrel) || shot.checkHit(obstacle(140, 2, 10)));
        shot.advance();
        assertTrue(shot.checkHit(barrel));
        assertFalse(shot.checkHit(barrel));

        Projectile flying = new Projectile(100, 1);
        RaceCanvas.shotFired = true;
        // Drawn at its start the shot leaves shotFired set; after one advance the draw clears it,
        // and after another it misses even a barrel at x 0.
        flying.draw(g, 0);
        assertTrue(RaceCanvas.shotFired);
        flying.advance();
        flying.draw(g, 0);
        assertFalse(RaceCanvas.shotFired);
        flying.advance();
        assertFalse(flying.checkHit(obstacle(0, 1, 10)));
    }
}
