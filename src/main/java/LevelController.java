import java.util.Random;

public class LevelController {
    private int level; 
    private Runner primary;
    private Runner secondary;
    private Runner tertiary;
    private int firstLimit;
    private int secondLimit;
    private int thirdLimit;
    private int firstStep;
    private int secondStep;
    private int thirdStep;
    public boolean turnDone;
    private int tickCounter;
    private int slotCount;
    private int spacing;
    private int cycle;
    private int toggleState;
    private int counter;
    /**
     * Static, so every instance shares these; each setLevel call redraws them.
     */
    private static int lanePickA;
    private static int lanePickB;
    private static int lanePickC;
    private static int spawned;
    private boolean firstSpawn;
    private long startTime;
    public long elapsedTime;
    private long pauseStart;
    
    public void setLevel(int newLevel){
        
        level = newLevel;
        tickCounter = 0;
        toggleState = 0;
        counter = 0;
        cycle = 0;
        startTime = System.currentTimeMillis(); 
        elapsedTime = 0; 
        pauseStart = 0;
        Random random = new Random();
        // Each pick is 0 to 5 and is compared with spawned, so the chase sequence with that index
        // gets a type 11 third obstacle. Picks may repeat, giving fewer than three such sequences.
        lanePickA = Math.abs(random.nextInt() %6);
        lanePickB = Math.abs(random.nextInt() %6);
        lanePickC = Math.abs(random.nextInt() %6);
        spawned = 0;
        turnDone = false;
        firstSpawn = true;
        slotCount = 3;
        
        // For levels outside 1 to 3, the limits, steps, spacing and rival targets keep their
        // previous values.
        switch (newLevel){
            case 1:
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
     * Call this only after pause. With pauseStart still 0, the whole clock value is added.
     */
    public void resume(){
        long curr = System.currentTimeMillis();
        elapsedTime = elapsedTime + (curr - pauseStart);
        System.out.println("cont called  " + elapsedTime);
    }
    public void setPlayers(Runner aPrime, Runner bo, Runner two){
        primary = aPrime;
        secondary = bo;
        tertiary = two;
    }
    
    /**
     * Slots outside 0 to 2 give 0.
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
    
    public int getSeconds(){
        long time = (System.currentTimeMillis() - startTime);
        return (int) time / 1000;
    }
    
    public void advanceTick(){
        tickCounter++;
        if (tickCounter == 100)
            tickCounter = 0;
    }
    
    public void steerPlayer(Runner run){
        if (primary == null)
            primary = RaceCanvas.player;
        // This dodge runs on every tick, before the tick gate below.
        if (run.hitsInLane(primary.baseX, primary.lane, 30))
            applyMove(run);
        // higher levels let the runner react to the player more often
        if ((level == 1 && tickCounter < 90) || 
            (level == 2 && tickCounter < 70) || (level == 3 && tickCounter < 50))
            return;
        // The tick counter runs 0 to 99, so level 1 reaches here on 10 ticks in 100, level 2 on 30
        // and level 3 on 50.
        if (primary.hitsOtherLane(run.baseX, run.lane, 50) && 
                Math.abs(primary.lane - run.lane) == 1)
            run.setLane(primary.lane);
    }
    
    private void applyMove(Runner run){
        switch (run.lane){
            case 0:
                run.moveLaneUp();
                // The check uses secondary against tertiary, not run, and needs setPlayers to have
                // set both.
                if (secondary.overlaps(tertiary.baseX, tertiary.lane))
                    run.moveLaneDown();
                break;
            case 1:
                run.moveLaneUp();
                // A blocked move up from lane 1 is undone and then taken one lane further down.
                if (secondary.overlaps(tertiary.baseX, tertiary.lane)){
                    run.moveLaneDown();
                    run.moveLaneDown();
                }
                break;
            case 2: run.moveLaneDown();
                if (secondary.overlaps(tertiary.baseX, tertiary.lane))
                    run.moveLaneUp();
                break;
        }
    }
    
    public void onEvent(Runner run, int opt, RaceCanvas canv){
        // Only one event is handled per turn until turnDone is cleared outside this method.
        if (turnDone == true)
            return;
        
        switch (opt){
            case 1:
                tickStepA(run);
                tickStepB(run);
                canv.increaseGear();
                break;
            case 8:
                tickStepA(run);
                run.decreasePower();
                canv.decreaseGear();
                break;
            case 6:
                tickStepA(run);
                tickStepB(run);
                run.decayEnergy();
                canv.increaseGear();
                break;
            // Case 2 has no break, so it also decays energy like case 5.
            case 2:
                canv.increasePowerGauge();
            case 5:
                run.decayEnergy();
                break;
            case 9:
                run.setEnergy(0);
                tickStepB(run);
                canv.increaseGear();
                break;
        }
        
        // Any other opt still clamps energy and ends the turn.
        run.clampEnergy();
        turnDone = true;
    }
    
    private void tickStepB(Runner run){
        // Level 1 gains power on every fifth call, level 2 on every third and level 3 on every
        // call. The counter is shared across runners and cleared by setLevel.
        switch (level){
            case 1:
                if (counter == 4){
                    run.increasePower();
                    counter = 0;
                    break;
                }
                counter++;
                break;
            case 2:
                if (counter == 2){
                    run.increasePower();
                    counter = 0;
                    break;
                }
                counter++;
                break;
            case 3:
                run.increasePower();
                break;
        }
    }
    
    private void tickStepA(Runner run){
        // Level 2 decays energy on every second call, level 3 on every call and level 1 never.
        switch (level){
            case 2:
                if (toggleState == 1){
                    run.decayEnergy();
                    toggleState = 0;
                    break;
                }
                toggleState = 1;
                break;
            case 3:
                run.decayEnergy();
                break;            
        }
    }
    
    public void spawnEnemies(int clock, Obstacle[] obs){
        // near the finish, levels 2 and 3 place a fixed final set once
        if (level == 2 && clock >= 14400){
            if (firstSpawn == true){
                for(int spot = 0; spot < 3; spot++){
                    obs[spot] = null;
                    obs[spot] = new Obstacle();
                }
                obs[0].initialize(15620, 1, 12);
                obs[1].initialize(15700, 1, 13);
                obs[2].setActive(false);
                firstSpawn = false;
            }
            return;
        }
        if (level == 3 && clock >= 14400){
            if (firstSpawn == true){
                for(int spot = 0; spot < 3; spot++){
                    obs[spot] = null;
                    obs[spot] = new Obstacle();
                }
                obs[0].initialize(15620, 1, 12);
                obs[1].initialize(15700, 1, 14);
                obs[2].setActive(false);
                firstSpawn = false;
            }
            return;
        }
        // Only level 1 gets here, since levels 2 and 3 return earlier from 14400 on. All three obs
        // entries must be non-null.
        if (clock >= 15000){
            obs[0].setActive(false);
            obs[1].setActive(false);   
            obs[2].setActive(false);
            return;
        }
        // With level 1 spacing 200, the first slot lands at clock + 285, then clock + 485 and
        // clock + 685.
        int startPos = clock + 128 - 43; 
        boolean intercept = false;
        
        // every third wave forces a type 8 obstacle
        cycle++;
        if (cycle == 3){
            intercept = true;
            cycle = 0;
        }
        int fix = -1;
        int type,pin;
        Random random = new Random();
        // random permutation of the three lanes
        int band[] = new int[3];
        band[0] = Math.abs(random.nextInt() % 3);
        do {
            band[1] = Math.abs(random.nextInt() % 3);
        } while (band[1] == band[0]);
        for(int num = 0; num < 3; num++){
            if (!(band[0] == num || band[1] == num)){
                band[2] = num;
                break;
            }
        }
        
        for(int spot = 0; spot < slotCount; spot++){
            startPos = startPos + spacing;
            if (fix != 1)
                pin = band[spot];
            else
                do {
                    pin = Math.abs(random.nextInt() % 3);
                } while (pin == fix);
            // When the player has no power, the forced type 8 is skipped and a random type is
            // drawn instead.
            if (intercept == false || primary.power <= 0){
                do {
                    type = Math.abs(random.nextInt() % 11);
                } while (((type == 8 && primary.power == 0) ||
                          (type == 0 && (fix != -1 || spot == 2))) ||
                         ((type == 3 || type == 10) &&
                          (level == 1 || (level == 2 && spawned == 6))));
            }
            else{
                type = 8;
                intercept = false;
            }
            // A type 0 records its lane so no later slot in the wave gets another type 0.
            if (type == 0)
                fix = pin;
            else if (type != 3 && type != 10) {
                // A type 1 replaces the whole wave, including slots already placed, and ends the
                // call.
                if (type == 1) {
                    // a row of three type 1 obstacles in one lane
                    for (int p = 0; p < 3; p++) {
                        obs[p] = null;
                        obs[p] = new Obstacle();
                    }
                    obs[0].initialize(clock + spacing, pin, type);
                    obs[1].initialize(clock + spacing + 15, pin, type);
                    obs[2].initialize(clock + spacing + 30, pin, type);
                    return;
                }
            }
            else{
                // the chase sequence appears at most once per time window
                if ((level == 2 || level == 3) && ((spawned == 0 && clock >= 3000) ||
                   (spawned == 1 && clock >= 6000) || (spawned == 2 && clock >= 8000) ||
                   (spawned == 3 && clock >= 10000) || (spawned == 4 && clock >= 12000) || 
                   (spawned == 5 && clock >= 14000) || (clock >= 1000 && clock < 3000 && spawned == 0) ||
                   (clock >= 4000 && clock < 6000 && spawned == 1) || (clock >= 6000 && clock < 8000 && spawned == 2) ||
                   (clock >= 8000 && clock < 10000 && spawned == 3) || (clock >= 10000 && clock < 12000 && spawned == 4) ||
                   (clock >= 12000 && clock < 14000 && spawned == 5))) {
                    for (int p = 0; p < 3; p++) {
                        obs[p] = null;
                        obs[p] = new Obstacle();
                    }
                    // With level 2 spacing 180, these land at clock + 180 and clock + 300. A type
                    // 11 goes at clock + 280, or otherwise a random type goes at clock + 540.
                    obs[0].initialize(clock + spacing, pin, 3);
                    obs[1].initialize(clock + spacing * 2 - 60, pin, 10);
                    if (lanePickA == spawned || lanePickB == spawned || lanePickC == spawned) {
                        obs[2].initialize(clock + spacing * 2 - 80, pin, 11);
                        ++spawned;
                        return;
                    } else {
                        spawned = spawned + 1;

                        do {
                            type = Math.abs(random.nextInt() % 10);
                        } while (type == 1 || type == 3);

                        pin = Math.abs(random.nextInt() % 3);
                        for (int p = 2; p < 3; p++) {
                            obs[p] = null;
                            obs[p] = new Obstacle();
                        }
                        obs[2].initialize(clock + spacing * 3, pin, type);
                        return;
                    }
                }
                // With no chase allowed, the redraw takes 0 to 9 without 1 or 3, so neither chase
                // type appears.
                do {
                    type = Math.abs(random.nextInt() % 10);
                } while (type == 1 || type == 3);
            }
            obs[spot] = null;
            obs[spot] = new Obstacle();
            obs[spot].initialize(startPos, pin, type);
        }
    }
    
    /**
     * This is true only when the obstacle's right edge is left of x and no hit index is set, with
     * -1 meaning none.
     */
    public boolean isClear(int x, Obstacle o){
        if (o.posX + o.getWidth() < x && RaceCanvas.playerHitIndex == -1 && 
            RaceCanvas.rivalAHitIndex == -1 && RaceCanvas.rivalBHitIndex == -1)
            return true;
        return false;
    }
}
