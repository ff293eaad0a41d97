/*
 * Holds the per-level rules of a three-lane race. setLevel must run first: it sets the limits,
 * steps, spacing and RaceCanvas rival targets for levels 1 to 3, and resets the counters that
 * spawnEnemies, onEvent and steerRival then advance. spawnEnemies refills a caller's three-entry
 * Obstacle array as the race distance grows. steerRival moves a rival away from the player's lane,
 * or into a lane next to it, according to the 0 to 99 counter that advanceTick steps. onEvent
 * applies one event to a runner and the canvas until turnDone is cleared, while pause, resume,
 * restart and getSeconds track wall-clock time.
 */
import java.util.Random;

public class LevelController {
    private int level; 
    private Runner player;
    private Runner rivalA;
    private Runner rivalB;
    private int firstLimit;
    private int secondLimit;
    private int thirdLimit;
    private int firstStep;
    private int secondStep;
    private int thirdStep;
    /**
     * Once true, onEvent ignores every further event; in this class only setLevel sets it back to
     * false.
     */
    public boolean turnDone;
    /**
     * Cycles from 0 to 99 through advanceTick, and steerRival lets a rival follow the player only
     * in the high part of that range.
     */
    private int tickCounter;
    private int slotCount;
    private int spacing;
    /**
     * Counts spawnEnemies calls from 1 to 3; the third call forces a type 8 and resets the count.
     */
    private int waveCount;
    /**
     * decayToggle and powerCounter are shared by every runner passed to onEvent, so the
     * every-second or every-fifth effects count events across all runners together.
     */
    private int decayToggle;
    private int powerCounter;
    /**
     * These picks and chasesSpawned are static, so all instances share them and any setLevel call
     * replaces them.
     */
    private static int stuntWaveA;
    private static int stuntWaveB;
    private static int stuntWaveC;
    private static int chasesSpawned;
    /**
     * Lets only one spawnEnemies call per setLevel place the final set on levels 2 and 3.
     */
    private boolean firstSpawn;
    private long startTime;
    /**
     * Grows by each pause-to-resume gap; setLevel and restart set it back to zero.
     */
    public long elapsedTime;
    private long pauseStart;
    
    public void setLevel(int newLevel){
        
        level = newLevel;
        tickCounter = 0;
        decayToggle = 0;
        powerCounter = 0;
        waveCount = 0;
        startTime = System.currentTimeMillis(); 
        elapsedTime = 0; 
        pauseStart = 0;
        Random random = new Random();
        // Each pick is 0 to 5 and is compared with chasesSpawned, so the chase sequence with that index
        // gets a type 11 third obstacle. Picks may repeat, giving fewer than three such sequences.
        stuntWaveA = Math.abs(random.nextInt() %6);
        stuntWaveB = Math.abs(random.nextInt() %6);
        stuntWaveC = Math.abs(random.nextInt() %6);
        chasesSpawned = 0;
        turnDone = false;
        firstSpawn = true;
        // spawnEnemies fills at most this many slots, which matches the three-entry lanes array it
        // indexes.
        slotCount = 3;
        
        // Any level other than 1 to 3 leaves the limits, steps, spacing and rival targets as they
        // were.
        switch (newLevel){
            case 1:
                // Each level gives all three slots the same limit and step; level 2, for example,
                // makes getLimit return 18 and getStep return 2 for slots 0 to 2.
                firstLimit = 15;
                firstStep = 1;
                secondLimit = 15;
                secondStep = 1;
                thirdLimit = 15;
                thirdStep = 1;
                RaceCanvas.rivalATarget = 12; 
                RaceCanvas.rivalBTarget = 14;
                
                spacing = 200;
                break;
                
            case 2:
                firstLimit = 18;
                firstStep = 2;
                secondLimit = 18;
                secondStep = 2;
                thirdLimit = 18;
                thirdStep = 2;
                RaceCanvas.rivalATarget = 15;
                RaceCanvas.rivalBTarget = 17;
                spacing = 180;
                break;
                
            case 3:
                firstLimit = 21;
                firstStep = 3;
                secondLimit = 21;
                secondStep = 3;
                thirdLimit = 21;
                thirdStep = 3;
                RaceCanvas.rivalATarget = 19;
                RaceCanvas.rivalBTarget = 21;
                spacing = 160;
                break;
        }
    }
    
    /**
     * Resets only the timing, keeping the counters, chase picks and level values that setLevel
     * set.
     */
    public void restart(){
        startTime = System.currentTimeMillis();
        elapsedTime = 0; 
        pauseStart = 0;
    }
    
    public void pause(){
        pauseStart = System.currentTimeMillis();
        System.out.println("pause called");
    }
    
    /**
     * Uses pauseStart from the latest pause call; a pause at 5000 ms and a resume at 7500 ms add
     * 2500 to elapsedTime.
     */
    public void resume(){
        long curr = System.currentTimeMillis();
        elapsedTime = elapsedTime + (curr - pauseStart);
        System.out.println("cont called  " + elapsedTime);
    }
    public void setPlayers(Runner player, Runner rivalA, Runner rivalB){
        this.player = player;
        this.rivalA = rivalA;
        this.rivalB = rivalB;
    }
    
    /**
     * Slots 0 to 2 each pick a value, and any other slot gives 0; getStep follows the same
     * pattern.
     */
    public int getLimit(int slot){
        switch (slot){
            case 0: return firstLimit;
            case 1: return secondLimit;
            case 2: return thirdLimit;
        }
        return 0;
    }
    
    public int getStep(int slot){
        switch (slot){
            case 0: return firstStep;
            case 1: return secondStep;
            case 2: return thirdStep;
        }
        return 0;
    }
    
    public int getLevel(){
        return level;
    }
    
    /**
     * Whole seconds since setLevel or restart last set startTime; the cast applies before the
     * division, so 2999 ms gives 2.
     */
    public int getSeconds(){
        long time = (System.currentTimeMillis() - startTime);
        return (int) time / 1000;
    }
    
    /**
     * Wrapping at 100 keeps the counter in the range 0 to 99.
     */
    public void advanceTick(){
        tickCounter++;
        if (tickCounter == 100)
            tickCounter = 0;
    }
    
    public void steerRival(Runner runner){
        // Falls back to the static RaceCanvas.player when setPlayers has not run.
        if (player == null)
            player = RaceCanvas.player;
        // The rival moves at once whenever hitsInLane reports it within 30 of the player's
        // position and lane, whatever the tick.
        if (runner.hitsInLane(player.baseX, player.lane, 30))
            applyMove(runner);
        // higher levels let the runner react to the player more often
        if ((level == 1 && tickCounter < 90) || 
            (level == 2 && tickCounter < 70) || (level == 3 && tickCounter < 50))
            return;
        // Reached for ticks 90 to 99 on level 1 (10 of each 100), 70 to 99 on level 2 (30) and 50
        // to 99 on level 3 (50); any other level reaches it on every call.
        if (player.hitsOtherLane(runner.baseX, runner.lane, 50) && 
                Math.abs(player.lane - runner.lane) == 1)
            runner.setLane(player.lane);
    }
    
    /**
     * Shifts the runner one lane from its current lane 0, 1 or 2. When the two rivals overlap
     * after the shift, the move is undone, and from lane 1 the runner goes two steps back the
     * other way. Any other lane value leaves the runner as it is.
     */
    private void applyMove(Runner runner){
        switch (runner.lane){
            case 0:
                runner.moveLaneUp();
                // The check uses rivalA against rivalB, not runner, and needs setPlayers to have
                // set both.
                if (rivalA.overlaps(rivalB.baseX, rivalB.lane))
                    runner.moveLaneDown();
                break;
            case 1:
                runner.moveLaneUp();
                if (rivalA.overlaps(rivalB.baseX, rivalB.lane)){
                    runner.moveLaneDown();
                    runner.moveLaneDown();
                }
                break;
            case 2: runner.moveLaneDown();
                if (rivalA.overlaps(rivalB.baseX, rivalB.lane))
                    runner.moveLaneUp();
                break;
        }
    }
    
    /**
     * Handles one event kind for a runner and the canvas, then clamps energy and sets turnDone, so
     * later calls return at once until turnDone is reset.
     */
    public void onEvent(Runner runner, int kind, RaceCanvas canvas){
        if (turnDone == true)
            return;
        
        switch (kind){
            // Kinds 1 and 6 add damage and may add power; kind 6 also decays energy once more on
            // top of the level-based decay.
            case 1:
                decayByLevel(runner);
                powerByLevel(runner);
                canvas.increaseDamage();
                break;
            case 8:
                decayByLevel(runner);
                runner.decreasePower();
                canvas.decreaseDamage();
                break;
            case 6:
                decayByLevel(runner);
                powerByLevel(runner);
                runner.decayEnergy();
                canvas.increaseDamage();
                break;
            // With no break here, kind 2 adds fuel and then falls through to the energy decay of
            // kind 5.
            case 2:
                canvas.increaseFuel();
            case 5:
                runner.decayEnergy();
                break;
            case 9:
                // Kind 9 sets energy to zero before the power and damage steps.
                runner.setEnergy(0);
                powerByLevel(runner);
                canvas.increaseDamage();
                break;
        }
        
        // Any other kind still clamps energy and ends the turn.
        runner.clampEnergy();
        turnDone = true;
    }
    
    /**
     * Spaces power increases with powerCounter. On level 1 the counter counts up from 0 to 3 and
     * raises power at 4, so power rises on every fifth call; level 2 raises it on every third
     * call, level 3 on every call, and other levels never.
     */
    private void powerByLevel(Runner runner){
        switch (level){
            case 1:
                if (powerCounter == 4){
                    runner.increasePower();
                    powerCounter = 0;
                    break;
                }
                powerCounter++;
                break;
            case 2:
                if (powerCounter == 2){
                    runner.increasePower();
                    powerCounter = 0;
                    break;
                }
                powerCounter++;
                break;
            case 3:
                runner.increasePower();
                break;
        }
    }
    
    /**
     * Level 2 decays energy on every second call through decayToggle, level 3 on every call, and
     * level 1 or any other level never.
     */
    private void decayByLevel(Runner runner){
        switch (level){
            case 2:
                if (decayToggle == 1){
                    runner.decayEnergy();
                    decayToggle = 0;
                    break;
                }
                decayToggle = 1;
                break;
            case 3:
                runner.decayEnergy();
                break;            
        }
    }
    
    /**
     * Fills the three-entry wave array for the stretch ahead of distance, putting new Obstacle
     * objects into the entries it uses. Depending on the random picks, it returns early with a row
     * of type 1, a chase sequence or the final set; otherwise it fills each slot in turn.
     */
    public void spawnEnemies(int distance, Obstacle[] wave){
        // near the finish, levels 2 and 3 place a fixed final set once
        if (level == 2 && distance >= 14400){
            if (firstSpawn == true){
                // Creates new objects for all three entries, so this works even where entries were
                // null.
                for(int slot = 0; slot < 3; slot++){
                    wave[slot] = null;
                    wave[slot] = new Obstacle();
                }
                // Two fixed obstacles go at 15620 and 15700 in lane 1; the second is type 13 on
                // level 2 and type 14 on level 3.
                wave[0].initialize(15620, 1, 12);
                wave[1].initialize(15700, 1, 13);
                wave[2].setActive(false);
                firstSpawn = false;
            }
            return;
        }
        if (level == 3 && distance >= 14400){
            if (firstSpawn == true){
                for(int slot = 0; slot < 3; slot++){
                    wave[slot] = null;
                    wave[slot] = new Obstacle();
                }
                wave[0].initialize(15620, 1, 12);
                wave[1].initialize(15700, 1, 14);
                wave[2].setActive(false);
                firstSpawn = false;
            }
            return;
        }
        // Only level 1 gets here, since levels 2 and 3 return earlier from 14400 on. All three wave
        // entries must be non-null.
        if (distance >= 15000){
            wave[0].setActive(false);
            wave[1].setActive(false);   
            wave[2].setActive(false);
            return;
        }
        // With level 1 spacing 200, the first slot lands at distance + 285, then distance + 485 and
        // distance + 685.
        int startPos = distance + 128 - 43; 
        boolean forceType8 = false;
        
        // every third wave forces a type 8 obstacle
        waveCount++;
        // Starting from 0, the count reaches 3 on the third, sixth and ninth calls, and so on,
        // each of which forces type 8.
        if (waveCount == 3){
            forceType8 = true;
            waveCount = 0;
        }
        int boostLane = -1;
        int type,lane;
        Random random = new Random();
        // random permutation of the three lanes
        int lanes[] = new int[3];
        // lanes[0] is random, lanes[1] is drawn again until it differs, and lanes[2] takes the
        // lane left over; for example, picks of 2 and then 0 leave 1.
        lanes[0] = Math.abs(random.nextInt() % 3);
        do {
            lanes[1] = Math.abs(random.nextInt() % 3);
        } while (lanes[1] == lanes[0]);
        for(int candidate = 0; candidate < 3; candidate++){
            if (!(lanes[0] == candidate || lanes[1] == candidate)){
                lanes[2] = candidate;
                break;
            }
        }
        
        for(int slot = 0; slot < slotCount; slot++){
            startPos = startPos + spacing;
            if (boostLane != 1)
                lane = lanes[slot];
            else
                do {
                    lane = Math.abs(random.nextInt() % 3);
                } while (lane == boostLane);
            // A forced type 8 is placed only while player.power is positive. Otherwise a type from
            // 0 to 10 is drawn again and again, rejecting type 8 at zero power, type 0 once a type
            // 0 is placed or in the last slot, and types 3 and 10 on level 1 or on level 2 after
            // six chases.
            if (forceType8 == false || player.power <= 0){
                do {
                    type = Math.abs(random.nextInt() % 11);
                } while (((type == 8 && player.power == 0) ||
                          (type == 0 && (boostLane != -1 || slot == 2))) ||
                         ((type == 3 || type == 10) &&
                          (level == 1 || (level == 2 && chasesSpawned == 6))));
            }
            else{
                type = 8;
                forceType8 = false;
            }
            // A type 0 goes into this slot like any other type, and its lane is kept in boostLane.
            if (type == 0)
                boostLane = lane;
            else if (type != 3 && type != 10) {
                if (type == 1) {
                    // a row of three type 1 obstacles in one lane
                    for (int p = 0; p < 3; p++) {
                        wave[p] = null;
                        wave[p] = new Obstacle();
                    }
                    // The row starts one spacing past distance, with 15 between obstacles, and it
                    // overwrites whatever earlier slots placed.
                    wave[0].initialize(distance + spacing, lane, type);
                    wave[1].initialize(distance + spacing + 15, lane, type);
                    wave[2].initialize(distance + spacing + 30, lane, type);
                    return;
                }
            }
            else{
                // the chase sequence appears at most once per time window
                if ((level == 2 || level == 3) && ((chasesSpawned == 0 && distance >= 3000) ||
                   (chasesSpawned == 1 && distance >= 6000) || (chasesSpawned == 2 && distance >= 8000) ||
                   (chasesSpawned == 3 && distance >= 10000) || (chasesSpawned == 4 && distance >= 12000) || 
                   (chasesSpawned == 5 && distance >= 14000) || (distance >= 1000 && distance < 3000 && chasesSpawned == 0) ||
                   (distance >= 4000 && distance < 6000 && chasesSpawned == 1) || (distance >= 6000 && distance < 8000 && chasesSpawned == 2) ||
                   (distance >= 8000 && distance < 10000 && chasesSpawned == 3) || (distance >= 10000 && distance < 12000 && chasesSpawned == 4) ||
                   (distance >= 12000 && distance < 14000 && chasesSpawned == 5))) {
                    // Chase 0 is allowed from distance 1000 and chase 1 from 4000, then chases 2
                    // to 5 from 6000, 8000, 10000 and 12000; from six on, no chase is placed and
                    // the slot gets a new type. A chase overwrites all three entries, including
                    // earlier slots.
                    for (int p = 0; p < 3; p++) {
                        wave[p] = null;
                        wave[p] = new Obstacle();
                    }
                    // With level 2 spacing 180, these land at distance + 180 and distance + 300. A type
                    // 11 goes at distance + 280, or otherwise a random type goes at distance + 540.
                    wave[0].initialize(distance + spacing, lane, 3);
                    wave[1].initialize(distance + spacing * 2 - 60, lane, 10);
                    // The three stunt picks from setLevel decide which chase numbers, from 0 to 5,
                    // end with type 11.
                    if (stuntWaveA == chasesSpawned || stuntWaveB == chasesSpawned || stuntWaveC == chasesSpawned) {
                        wave[2].initialize(distance + spacing * 2 - 80, lane, 11);
                        ++chasesSpawned;
                        return;
                    } else {
                        chasesSpawned = chasesSpawned + 1;

                        do {
                            // Draws from 0 to 9, leaving out 1 and 3, so the third entry never
                            // starts a row or a chase.
                            type = Math.abs(random.nextInt() % 10);
                        } while (type == 1 || type == 3);

                        lane = Math.abs(random.nextInt() % 3);
                        // The loop runs once, for p equal to 2, and recreates only wave[2].
                        for (int p = 2; p < 3; p++) {
                            wave[p] = null;
                            wave[p] = new Obstacle();
                        }
                        wave[2].initialize(distance + spacing * 3, lane, type);
                        return;
                    }
                }
                do {
                    // Replaces a type 3 or 10 that cannot start a chase with a type from 0 to 9
                    // other than 1 and 3.
                    type = Math.abs(random.nextInt() % 10);
                } while (type == 1 || type == 3);
            }
            // Each slot gets a new Obstacle at startPos, one spacing further along than the slot
            // before.
            wave[slot] = null;
            wave[slot] = new Obstacle();
            wave[slot].initialize(startPos, lane, type);
        }
    }
    
    /**
     * True only when the obstacle's right edge, posX plus its width, lies left of x and none of
     * the three RaceCanvas hit indices is set; posX 100 with width 20 is clear of x 121 but not of
     * x 120.
     */
    public boolean isClear(int x, Obstacle o){
        if (o.posX + o.getWidth() < x && RaceCanvas.playerHitIndex == -1 && 
            RaceCanvas.rivalAHitIndex == -1 && RaceCanvas.rivalBHitIndex == -1)
            return true;
        return false;
    }
}
