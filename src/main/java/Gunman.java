/*
 * Draws one runner's raft, wheels, splash, rider, base and gun sprites, and steps the animations
 * of obstacle events one call at a time. drawGunman reads the shared state fields: kind picks the
 * raft column and wheel layout, pose picks the rider column, and the offsets place each part. It
 * also advances the splash, wheel and gun frame counters. The handler methods change those same
 * fields and the Obstacle passed in, and each of them ends its event by calling
 * runner.clearAfterEvent() and then resetState(). Images, the corner arrays and several flags are
 * static, so every instance shares them, and the player's instance loads rivalRaftImage for the
 * rivals.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a runner's raft and rider and steps the animations of the obstacle events.
 */
public class Gunman {
    /**
     * Source of lane, energy, number, kind, baseX and stuntPowers for drawing and event timing;
     * calling clearAfterEvent on it ends the current event.
     */
    private Runner runner;

    /**
     * Strip of raft columns 43 pixels apart; drawGunman shows the column for kind through a
     * 42-pixel-wide clip.
     */
    private Image raftImage;
    /**
     * Strip of rider columns 27 pixels apart, selected by pose.
     */
    private Image riderImage;

    public static Image baseImage;
    public static Image crashBaseImage;
    public static Image gunImage;
    public static Image wheelImage;
    public static Image splashImage;

    /**
     * Raft layout. Kinds 1 to 3 set wheel and splash offsets and are the only kinds that draw
     * wheels; 4 swaps the base for crashBaseImage; 5 suppresses the stunt warning.
     */
    private byte kind;
    private byte dir;
    /**
     * Rider column index starting at 1; poses 9 and 10 also force their own rider offsets in
     * drawGunman.
     */
    private byte pose;
    private byte mode;
    private byte wheelFrame;
    private byte splashFrame;
    private byte gunFrame;
    private byte extraFrame;
    /**
     * Counts frames spent at zero energy; the pose changes every 10 counts and the counter wraps
     * to 0 at 40.
     */
    private byte idleCycle;
    /**
     * handleJump's step, 0 to 12.
     */
    private byte jumpStep;
    /**
     * handleSwing's phase after the rider passes posX + 110, from 0 to 4.
     */
    private byte swingPhase;
    /**
     * handleToggle's two-call toggle, 0 or 1.
     */
    private int shakePhase;
    /**
     * Counts handleBoost calls; the third call ends the boost.
     */
    private int boostCalls;
    private int strikeStep;
    /**
     * runSequence's step, 0 to 9.
     */
    private int sequenceStep;
    /**
     * Set by handleDuck; while true, drawGunman draws and animates both gun sprites.
     */
    public boolean drawGun = false;
    private boolean shown = false;

    /**
     * Vertical offset of raft, wheels and splash; negative values lift them.
     */
    private int raftOffsetY;
    /**
     * Horizontal offset of raft, wheels and splash, set only by handleToggle.
     */
    private int raftShiftX;
    /**
     * The four wheel coordinates are rewritten from kind at the start of each drawGunman call for
     * kinds 1 to 3.
     */
    private int rearWheelY;
    private int frontWheelY;
    private int rearWheelX;
    private int frontWheelX;
    /**
     * Rider offsets from x + 11 and the lane row; resetState sets them to 2 and 0.
     */
    public int riderOffsetX;
    public int riderOffsetY;
    private int splashOffsetX;
    private int splashOffsetY;
    /**
     * Either 0 or -2, subtracted from the gun y, so -2 draws the gun 2 pixels lower.
     */
    private int gunBobY;

    /**
     * Set by handleMissedJump and cleared when it finishes; together with stuntPowers it gates the
     * retry text.
     */
    public static boolean isSignDisplayed;
    /**
     * Once set, keeps handleSwing on its low-energy path until that path ends, even if energy
     * rises again.
     */
    public static boolean lowEnergySwing;

    /**
     * Y of the "Stunt Ahead" text. It starts 10 above the runner's lane row and climbs 3 pixels
     * per frame while shown.
     */
    public static int stuntTextY;

    /**
     * Index 0 is the player's rider and index 1 is used for every rival.
     */
    public static Image[] riderImages = new Image[2];

    /**
     * Raft image paths indexed by RaceCanvas.menuSelection, 0 to 2.
     */
    public static String[] raftPaths;

    /**
     * Replaced on every drawGunman call.
     */
    public DirectGraphics directGraphics;
    /**
     * cornersX and cornersY list the corners of a 176 by 208 rectangle, clockwise from the
     * top-left.
     */
    public static int[] cornersX;
    public static int[] cornersY;
    public static int roadOffset;
    /**
     * Index into raftPaths for the rivals' raft, always the entry after the player's choice.
     */
    public static int rivalRaft;
    public static Image rivalRaftImage;

    /**
     * Limits handleDuck's gun phase to 8 calls.
     */
    public int duckCalls = 0;
    public int flinchStep = 0;
    /**
     * handleMissedJump's step, 0 to 35.
     */
    private int missStep = 0;

    static {
        // The shared images load once, when the class is first used.
        try{
            wheelImage = Image.createImage("/b/5");
            splashImage = Image.createImage("/b/6");
            baseImage = Image.createImage("/b/2");
            crashBaseImage = Image.createImage("/b/3");
            gunImage = Image.createImage("/b/4");
            riderImages[0] = Image.createImage("/b/7");
            riderImages[1] = Image.createImage("/b/8");
        }catch (Exception e){}

        raftPaths = new String[]{"/b/9","/b/10","/b/11"};


        cornersX = new int[4];
        cornersY = new int[4];

        cornersX[0] = 0;
        cornersX[1] = 176;
        cornersX[2] = 176;
        cornersX[3] = 0;


        cornersY[0] = 0;
        cornersY[1] = 0;
        cornersY[2] = 208;
        cornersY[3] = 208;

        roadOffset = 0;
    }

    public Gunman(Runner runner){
        this.runner = runner;

        // The player's raft image is the selected entry, and rivalRaftImage gets the next entry modulo 3 (0
        // to 1, 1 to 2, 2 to 0). Rivals reuse rivalRaftImage, so the player's Gunman must be built first.
        if( runner == RaceCanvas.player ){
            if( RaceCanvas.menuSelection == 0 ){
            rivalRaft = 1;
            } else if( RaceCanvas.menuSelection == 1 ){
            rivalRaft = 2;
            } else if( RaceCanvas.menuSelection == 2 ){
            rivalRaft = 0;
            }

            try {
                raftImage = Image.createImage(raftPaths[RaceCanvas.menuSelection]);
                rivalRaftImage = Image.createImage(raftPaths[rivalRaft]);

            }catch (Exception e){}


            // The player always uses rider column strip 0.
            this.riderImage = riderImages[0];

        } else{
            // Rivals share the raft image that the player's constructor loaded.
            this.raftImage = rivalRaftImage;

            this.riderImage = riderImages[1];
        }

        // Sets kind, pose and the counters to their defaults before the first frame.
        resetState();

        drawGun = false;
        shown = false;

        // stuntTextY is static, so every construction, rivals included, resets it to this runner's
        // lane row minus 10.
        stuntTextY = LaneLayout.rowOffsets[runner.lane] - 10;
    }


     /**
      * Leaves swingPhase, raftShiftX, drawGun and the duck, flinch and missed-jump counters alone, so
      * the handlers using them reset them themselves.
      */
     public void resetState() {
        this.kind = 1;
        this.dir = 1;
        this.pose = 1;
        this.mode = 1;
        this.raftOffsetY = 0;
        this.riderOffsetX = 2;
        this.riderOffsetY = 0;
        this.gunBobY = 0;
        this.wheelFrame = 0;
        this.splashFrame = 0;
        this.gunFrame = 0;
        this.extraFrame = 0;
        this.idleCycle = 0;
        this.jumpStep = 0;
        this.shakePhase = 0;
        this.sequenceStep = 0;
        this.boostCalls = 0;
        this.strikeStep = 0;
    }

    /**
     * Draws a standing raft at a fixed spot: both wheels in frame 0, then the first raft column
     * over them, then the first rider column clipped to 27 by 25; the last argument is not read.
     */
    public void drawPanel(Graphics g, int x, int y, boolean bool) {
        g.setClip(x + 5, y + 10, 10, 10);
        g.drawImage(wheelImage, x + 5, y + 10, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 29, y + 10, 10, 13);
        g.drawImage(wheelImage, x + 29, y + 10, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y, 43, 19);
        g.drawImage(this.raftImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 10, y - 10, 27, 25);
        g.drawImage(this.riderImage, x + 10, y - 10, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Draws in layers from back to front: splash, wheels, raft, rider, base, gun, then any text.
     * updatedY is this runner's lane row plus y.
     */
    public void drawGunman( Graphics g, int x, int y ){

        int updatedX = 0;

        int updatedY = LaneLayout.rowOffsets[runner.lane] + y;

        // Energy picks the pose only while this runner's hit index is -1; runner numbers 1, 2 and
        // 3 map to the player, rival A and rival B indexes. Energy 1 to 5 gives pose 1 with the
        // rider lowered 0.
        if( ( RaceCanvas.playerHitIndex == -1 && runner.number == 1 ) || ( RaceCanvas.rivalAHitIndex == -1 && runner.number == 2 ) || ( RaceCanvas.rivalBHitIndex == -1 && runner.number == 3 ) ) {
            if( runner.energy > 5 ){
                if( !RaceCanvas.isShotFired() )setPose(2);
                this.riderOffsetY = 4;
            } else if( runner.energy == 0 ){
                this.idleCycle++;
                if( this.idleCycle < 10 ) setPose(6);
                else if( this.idleCycle < 20) setPose(1);
                else if( this.idleCycle < 30) setPose(7);
                else if( this.idleCycle < 40) setPose(1);
                else{
                    setPose(1);
                    this.idleCycle = 0;
                }
                this.riderOffsetY = 0;
                if( !RaceCanvas.isShotFired() )setPose(2);
                this.riderOffsetY = 4;
            } else{
                setPose(1);
                this.riderOffsetY = 0;
            }
        }

        // Kinds 4 and 5 have no case, so the splash keeps the offsets from the last frame that had
        // kind 1 to 3.
        switch (this.kind) {
            case 1:
                this.rearWheelX = 5;
                this.rearWheelY = 9;
                this.frontWheelX = 29;
                this.frontWheelY = 9;
                this.splashOffsetX = -14;
                this.splashOffsetY = 4;
                break;
            case 2:
                this.rearWheelX = 9;
                this.rearWheelY = 15;
                this.frontWheelX = 30;
                this.frontWheelY = 8;
                this.splashOffsetX = -14;
                this.splashOffsetY = 11;
                break;
            case 3:
                this.rearWheelX = 6;
                this.rearWheelY = 6;
                this.frontWheelX = 27;
                this.frontWheelY = 15;
                this.splashOffsetX = -12;
                this.splashOffsetY = 0;
                break;
        }

        // splash behind the raft while it still has energy
        if( runner.energy > 0 ){
           // splashFrame runs 0 to 2, shifting the splash strip 16 pixels per frame behind a 16 by 8
           // clip.
           updatedX = x - 16 * splashFrame;
           // The clip stays fixed while the strip moves left, so for splashFrame 2 the image is
           // drawn 32 pixels left and shows the third 16-pixel frame.
           g.setClip(x + this.raftShiftX + this.splashOffsetX, updatedY + 10 + this.raftOffsetY + this.splashOffsetY, 16, 8);
           g.drawImage(splashImage, updatedX + this.raftShiftX + this.splashOffsetX, updatedY + 10 + this.raftOffsetY + this.splashOffsetY, Graphics.TOP | Graphics.LEFT);

            if( splashFrame == 2 )splashFrame = 0; else splashFrame++;
        }


        if( this.kind == 1 || this.kind == 2 || this.kind == 3 ){

            // wheelFrame runs 0 to 3, selecting wheel frames 10 pixels apart. It advances only while
            // energy is above 0, but it always wraps from 3 to 0.
            switch(  wheelFrame ){
                case 0:
                    updatedX = x;
                    break;
                case 1:
                    updatedX = x - 10;
                    break;
                case 2:
                    updatedX = x - 20;
                    break;
                case 3:
                    updatedX = x - 30;
                    break;
            }

            if( wheelFrame == 3 ) wheelFrame = 0;
            else{
                if( runner.energy > 0 )wheelFrame++;
            }

            // Each 10 by 11 clip sits on a wheel's offset; for wheelFrame 2 the strip is drawn 20
            // pixels left, showing the third column.
            g.setClip(x + this.raftShiftX + this.frontWheelX, updatedY + 10 + this.raftOffsetY + this.frontWheelY, 10, 11);
            g.drawImage(wheelImage, updatedX + this.raftShiftX + this.frontWheelX, updatedY + 10 + this.raftOffsetY + this.frontWheelY, Graphics.TOP | Graphics.LEFT);

            g.setClip(x + this.raftShiftX + this.rearWheelX, updatedY + 10 + this.raftOffsetY + this.rearWheelY, 10, 11);
            g.drawImage(wheelImage, updatedX + this.raftShiftX + this.rearWheelX, updatedY + 10 + this.raftOffsetY + this.rearWheelY, Graphics.TOP | Graphics.LEFT);
        }




        // runner.kind is the Runner's own field, not this.kind. Result code 1 switches the raft to
        // kind 2, and codes 2 to 6 switch to the crash pose 8 and kind 4. Both pin the drawing to
        // row offset 50 and drop y.
        if (RaceCanvas.resultCode == 1 && runner.kind == 1 ){
            this.setKind(2);
            updatedY = LaneLayout.rowOffsets[1];
        } else if( ( RaceCanvas.resultCode == 2 || RaceCanvas.resultCode == 3 || RaceCanvas.resultCode == 4 || RaceCanvas.resultCode == 5 || RaceCanvas.resultCode == 6 ) && runner.kind == 1 ){
            this.riderOffsetX = -5;
            this.riderOffsetY = 4;
            setPose(8);
            setKind(4);
            updatedY = LaneLayout.rowOffsets[1];
        }


         switch (pose) {
            case 9:
                this.riderOffsetX = 6;
                this.riderOffsetY = -1;
                break;
            case 10:
                this.riderOffsetX = 0;
                this.riderOffsetY = -2;
                break;
        }


        // The strip moves 43 pixels per kind, so kind 3 is drawn at x - 86 and its third column
        // falls in the clip; the raft is drawn 1 pixel above its clip.
        updatedX = x - 43 * (this.kind - 1);


        g.setClip(x + this.raftShiftX, updatedY + 10 + this.raftOffsetY, 42, 19);
        g.drawImage(this.raftImage, updatedX + this.raftShiftX, updatedY + 10 + this.raftOffsetY - 1, Graphics.TOP | Graphics.LEFT);

        // Pose 2 gives x - 32, so the strip sits one 27-pixel column plus 5 pixels left of the
        // clip. Pose 9 adds those 5 pixels back when drawn.
        updatedX = x - 27 * ( pose - 1 ) - 5;

        g.setClip(x + 11 + this.riderOffsetX, updatedY + this.riderOffsetY, 22, 25);
        if( pose == 9 ) g.drawImage(this.riderImage, updatedX + 11 + this.riderOffsetX + 5, updatedY + this.riderOffsetY - 1, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(this.riderImage, updatedX + 11 + this.riderOffsetX, updatedY + this.riderOffsetY - 1, Graphics.TOP | Graphics.LEFT);


        // A 41 by 10 band 20 pixels below the row, holding the base sprite under the raft.
        g.setClip(x - 10, updatedY - 10 + 30, 41, 10);
        // The base sprite shows while idle for kind 1 to 3, switches to crashBaseImage for kind 4, and is
        // absent for kind 5.
        if (this.kind != 4 && ( ( runner.number == 1 && RaceCanvas.playerHitIndex == -1 ) || ( runner.number == 2 && RaceCanvas.rivalAHitIndex == -1 ) || ( runner.number == 3 && RaceCanvas.rivalBHitIndex == -1 ) ) )
            g.drawImage(baseImage, x + 5 - 7, updatedY + 34 - 5, Graphics.TOP | Graphics.LEFT);
        else if (this.kind == 4)
            g.drawImage(crashBaseImage, x + 10 - 7, updatedY + 32 - 5, Graphics.TOP | Graphics.LEFT);


        if (this.drawGun) {

            // gunFrame cycles 1, 2, 0. On 0 the gun is drawn 2 pixels lower. The raft and rider
            // offsets set here take effect on the next frame, because those parts are already
            // drawn.
            if (this.gunFrame == 2) {
                this.raftOffsetY = -4;
                this.riderOffsetY = -2;
                this.gunFrame = 0;
                gunBobY = -2;
            } else {
                this.raftOffsetY = 0;
                this.riderOffsetY = 4;
                this.gunFrame++;
                gunBobY = 0;
            }

            // Two guns, one to the right at x + 19 and one to the left at x - 10; each 20-pixel
            // clip shows the column for gunFrame after the update above.
            g.setClip(x + 19, updatedY + 23, 20, 11);
            g.drawImage(gunImage, x + 19 - 20 * this.gunFrame, updatedY + 23 - gunBobY, Graphics.TOP | Graphics.LEFT);

            g.setClip(x - 10, updatedY + 23, 20, 13);
            g.drawImage(gunImage, x - 10 - 20 * this.gunFrame, updatedY + 23 - gunBobY, Graphics.TOP | Graphics.LEFT);
        }

        directGraphics = DirectUtils.getDirectGraphics(g);
        // The retry text needs the retry sign and at least two stunt powers. Only difficulties 2 and 3
        // have text. Lines sit at x 63 and y 50, 70 and 90.
        int chances = runner.stuntPowers - 1;
        // Stays 1 unless a retry message is drawn this frame; the stunt warning reads it.
        int retryTextHidden = 1;
        if( isSignDisplayed && chances >= 1  ){
            // Text is clipped to the 128 by 128 area instead of the last sprite clip.
            g.setClip(0, 0, 128, 128);
            directGraphics= DirectUtils.getDirectGraphics(g);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor( 0xffffff );
            int textShiftX = 37;
            int textShiftY = 50;
            // With stuntPowers 2, chances is 1 and the one-try message shows; 3 or more shows the
            // two-tries message.
            switch (RaceCanvas.difficultyLevel){
                case 2:
                    if( chances == 1 ){
                        g.setColor( 255, 255, 255);
                        g.drawString("Hey, Come On!", 100-textShiftX, 100-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Once More...", 100-textShiftX, 120-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("(1 Try Left)", 100-textShiftX, 140-textShiftY, Graphics.TOP | Graphics.LEFT);
                        retryTextHidden = 0;
                    } else{
                        g.setColor( 255, 255, 255);
                        g.drawString("Oh Oh! You ", 100-textShiftX, 100-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Missed It! Try Again.", 100-textShiftX, 120-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("(2 Tries Left)", 100-textShiftX, 140-textShiftY, Graphics.TOP | Graphics.LEFT);
                        retryTextHidden = 0;
                    }
                    break;
                case 3:
                    if( chances == 1 ){
                        g.setColor( 255, 255, 255);
                        g.drawString("This Is Your Last Chance", 100-textShiftX, 100-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Don't Lose It!", 100-textShiftX, 120-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("(1 Try Left)", 100-textShiftX, 140-textShiftY, Graphics.TOP | Graphics.LEFT);
                        retryTextHidden = 0;
                    } else{
                        g.setColor( 255, 255, 255);
                        g.drawString("You Didn't Try", 100-textShiftX, 100-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Hard Enough. Try Again", 100-textShiftX, 120-textShiftY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("(2 Tries Left)", 100-textShiftX, 140-textShiftY, Graphics.TOP | Graphics.LEFT);
                        retryTextHidden = 0;
                    }
                    break;
            }

        }

        // The warning shows only for runner number 1 past distance 15000 at level 2 or 3.
        // It does not show in a frame that showed retry text or while kind is 5. It clears
        // gunReady each frame it is drawn.
        if (RaceCanvas.distance > 15000 && runner.number == 1 && (RaceCanvas.levelController.getLevel() == 2 || RaceCanvas.levelController.getLevel() == 3) && retryTextHidden != 0 && this.kind != 5) {
            RaceCanvas.gunReady = false;
            g.setClip(0, 0, 128, 128);
            g.setColor( 0xff0000 );
            g.drawString("Stunt Ahead", x, stuntTextY, Graphics.TOP | Graphics.LEFT);
            stuntTextY -= 3;
        }
    }

    /**
     * Puts the warning back at the player's lane row minus 10, so lane 2 gives 62.
     */
    public static void resetOffset(){
        stuntTextY = LaneLayout.rowOffsets[RaceCanvas.player.lane] - 10;
    }


    /**
     * Every call refills energy to 35. boostCalls goes 0, 1, 2 over the first two calls, and the
     * third call sees 2 and ends the event.
     */
    public void handleBoost(Obstacle target) {
        runner.energy = 35;
        if( boostCalls > 1 ){

            boostCalls = 0;
            runner.clearAfterEvent();
            resetState();
        } else{
            boostCalls++;
        }
    }


    /**
     * Sets the frame of one obstacle of a sequence and moves it by the amounts of its slot.
     */
    private void configureTarget(Obstacle target, int step, int slot) {
        // Inactive obstacles are left unchanged.
        if (!target.active) return;
        int slotShiftX = 0;
        int dropY = 0;
        int riseY = 0;

        // A slot outside 1 to 3 passes zero shift and movement.
        switch (slot) {
            case 1:
                slotShiftX = 25;
                dropY = 10;
                riseY = 40;
                break;
            case 2:
                slotShiftX = 15;
                dropY = 5;
                riseY = 30;
                break;
            case 3:
                slotShiftX = 20;
                dropY = 15;
                riseY = 25;
                break;
        }

        // Steps 1 and 2 shift and raise, step 3 only sets the frame, and steps 4 and 5 shift and
        // lower. Any other step does nothing.
        switch (step) {
            case 1:
                target.setFrame(1);
                target.shiftX(slotShiftX);
                target.moveUp(riseY);
                break;
            case 2:
                target.setFrame(2);
                target.shiftX(slotShiftX);
                target.moveUp(riseY);
                break;
            case 3:
                target.setFrame(3);
                break;
            case 4:
                target.setFrame(4);
                target.shiftX(slotShiftX);
                target.moveDown(dropY);
                break;
            case 5:
                target.setFrame(5);
                target.shiftX(slotShiftX);
                target.moveDown(dropY);
                break;
        }
    }


    /**
     * Steps three obstacles through their frames one after another.
     */
    public void runSequence(Obstacle r1, Obstacle r2, Obstacle r3) {
        // Nothing advances while r2 or r3 is inactive. An inactive r1 is only skipped inside
        // configureTarget.
        if (!r3.active) return;
        if (!r2.active || !r3.active) return;

        // r2 starts two steps after r1 and r3 four steps after, and each runs frames 1 to 5 on
        // consecutive calls. The tenth call, at sequenceStep 9, hides all three and ends the
        // event.
        if (this.sequenceStep < 1) {
            configureTarget(r1, 1, 1);
        } else if (this.sequenceStep < 2) {
            configureTarget(r1, 2, 1);

        } else if (this.sequenceStep < 3) {
            configureTarget(r1, 3, 1);
            configureTarget(r2, 1, 2);
        } else if (this.sequenceStep < 4) {
            configureTarget(r1, 4, 1);
            configureTarget(r2, 2, 2);
        } else if (this.sequenceStep < 5) {
            configureTarget(r1, 5, 1);
            configureTarget(r2, 3, 2);
            configureTarget(r3, 1, 3);
        } else if (this.sequenceStep < 6) {
            configureTarget(r2, 4, 2);
            configureTarget(r3, 2, 3);
        } else if (this.sequenceStep < 7) {
            configureTarget(r2, 5, 2);
            configureTarget(r3, 3, 3);
        } else if (this.sequenceStep < 8) {
            configureTarget(r3, 4, 3);
        } else if (this.sequenceStep < 9) {
            configureTarget(r3, 5, 3);
        } else {
            // cycle complete
            this.sequenceStep = 0;
            r1.setActive(false);
            r2.setActive(false);
            r3.setActive(false);
            runner.clearAfterEvent();
            resetState();
            return;
        }
        this.sequenceStep++;
    }

    /**
     * Hides the obstacle and ends the event in one call.
     */
    public void clearTarget(Obstacle r) {
        r.setActive(false);
        runner.clearAfterEvent();
        resetState();
    }


    /**
     * Same flow as clearTarget, plus a console line.
     */
    public void onGunPicked(Obstacle obj) {
        System.out.println("gun picked");
        obj.setActive(false);
        runner.clearAfterEvent();
        resetState();
    }


    /**
     * runner.baseX + 52 is the reference point against posX. Within posX + 25 to posX + 110, each call
     * lifts raft and rider another 6 pixels.
     */
    public void handleSwing(Obstacle swingTarget) {
        int targetX = swingTarget.posX;
        // Energy above 10 picks the high arc unless the low-energy latch is already set. Before
        // the rider reaches posX + 25, neither path changes anything.
        if( runner.energy > 10 && !lowEnergySwing ){
            if( ( runner.baseX + 52 ) >= ( targetX + 25 ) ){
                // Inside the window every call lifts another 6, so after three calls raftOffsetY
                // is -18.
                if( ( runner.baseX + 52 ) < ( targetX + 110 ) ) {
                    setPose(5);
                    setKind(2);
                    riderOffsetX = 0;
                    riderOffsetY -= 6;
                    raftOffsetY -= 6;
                } else if( swingPhase == 0 ){
                    setPose(5);
                    setKind(2);
                    riderOffsetX = 0;
                    riderOffsetY -= 8;
                    raftOffsetY -= 8;
                    swingPhase = 1;
                } else if( swingPhase == 1 ){
                    setPose(5);
                    setKind(2);
                    raftOffsetY -= 5;
                    riderOffsetX = 0;
                    riderOffsetY -= 5;
                    swingPhase = 2;
                } else if( swingPhase == 2 ){
                    setPose(5);
                    setKind(3);
                    raftOffsetY += 5;
                    riderOffsetX = 0;
                    riderOffsetY += 5;
                    swingPhase = 3;
                } else if( swingPhase == 3 ){
                    setPose(5);
                    setKind(3);
                    raftOffsetY += 8;
                    riderOffsetX = 0;
                    riderOffsetY += 8;
                    swingPhase = 4;
                } else{
                    raftOffsetY = 0;
                    setKind(1);
                    riderOffsetX = 0;
                    riderOffsetY = 4;
                    setPose(2);
                    runner.clearAfterEvent();
                    resetState();
                    swingPhase = 0;
                }
            }
        } else{
            // The latch is set even before the rider reaches posX + 25, so later calls stay on
            // this path.
            lowEnergySwing = true;

            if( (runner.baseX + 52) >= (targetX + 25) ){
                if( ( runner.baseX + 52 ) < ( targetX + 110 ) ) {
                    setPose(5);
                    setKind(2);
                    riderOffsetX = 0;
                    riderOffsetY -= 6;
                    raftOffsetY -= 6;

                } else if( ( runner.baseX + 52 ) < ( targetX + 135 ) )  {
                    setPose(5);
                    setKind(3);
                    raftOffsetY += 6;
                    riderOffsetX = 0;
                    riderOffsetY += 4;
                } else{
                    raftOffsetY = 0;
                    setKind(1);
                    riderOffsetX = 0;
                    riderOffsetY = 4;
                    setPose(2);
                    runner.clearAfterEvent();
                    resetState();
                    lowEnergySwing = false;
                }
            }
        }
    }


    public void handleDuck(Obstacle duckTarget) {
        int targetX = duckTarget.posX;

        // The obstacle frame follows 33-pixel bands from posX, measured at runner.baseX + 62. Once
        // frame 3 is set, frames 1 and 2 are not set again.
        if(  ( runner.baseX + 52 + 10 ) < (targetX + 33) && duckTarget.getFrame() != 3) duckTarget.setFrame(1);
        else if( ( runner.baseX + 52 + 10 ) < (targetX + 66) && duckTarget.getFrame() != 3) duckTarget.setFrame(2);
        else if( ( runner.baseX + 52 + 10 ) < ( targetX + 99 ) ) duckTarget.setFrame(3);

        // With baseX 100 and posX 100, 162 > 133 and 152 < 199, so the gun shows. Each call pins
        // energy at 5, and the ninth call or leaving the band ends the event.
        if( ( runner.baseX + 52 + 10 ) > ( targetX + 33 ) && ( runner.baseX + 52 ) < (targetX + 99) && this.duckCalls < 8 ) {
            this.drawGun = true;
            runner.setEnergy(5);

            this.pose = 2;
            ++this.duckCalls;
        } else{
            this.drawGun = false;
            runner.clearAfterEvent();
            resetState();
            // These zeroes replace resetState's riderOffsetX of 2.
            raftOffsetY = 0;
            riderOffsetX = 0;
            riderOffsetY = 0;
            this.duckCalls = 0;
        }

    }



    /**
     * Unlike resetState alone, this leaves riderOffsetX at 0 instead of 2.
     */
    public void reset(){
       this.resetState();
        raftOffsetY = 0;
        riderOffsetX = 0;
        riderOffsetY = 0;
    }

    public void handleReload(Obstacle reloadTarget) {
        int targetX = reloadTarget.posX;
        // Bands are measured from posX at baseX + 52: below 33 gives frame 1, below 39 frame 2,
        // below 59 frame 3 with the crash look, and below 102 frame 4. Frame 4 sticks in the first
        // three bands. At 45 past posX the third band applies.
        if(  ( runner.baseX + 52 ) < (targetX + 33) && reloadTarget.getFrame() != 4) reloadTarget.setFrame(1);
        else if( ( runner.baseX + 52 ) < (targetX + 39) && reloadTarget.getFrame() != 4) reloadTarget.setFrame(2);
        else if( ( runner.baseX + 52 ) < ( targetX + 59 ) ) {
            if( reloadTarget.getFrame() != 4 ) reloadTarget.setFrame(3);
            setKind(4);
            setPose(8);
            riderOffsetX = -5;
            riderOffsetY = 5;
        } else if( ( runner.baseX + 52 ) < (targetX + 102) ) {
            reloadTarget.setFrame(4);
        } else{
            // The final band drains energy to 0 and ends the event.
            setKind(1);
            runner.setEnergy(0);
            runner.clearAfterEvent();
            resetState();
            riderOffsetX = 0;
        }
    }


    public void handleLunge(Obstacle lungeTarget) {
        // Energy is checked on every call, so a change in energy mid-event switches bands between
        // the two paths.
        if( runner.energy > 10 ){
            int targetX = lungeTarget.posX;
            if( ( runner.baseX + 52 ) >= ( targetX + 45 ) ){
                // Between 45 and 65 past posX the raft is lifted 10. From 65 to 105 this branch
                // only restores kind and pose and leaves raftOffsetY as it was; past 105 the event
                // ends.
                if( ( runner.baseX + 52 ) < ( targetX + 65 ) ){
                    setPose(5);
                    setKind(2);
                    raftOffsetY = -10;
                    riderOffsetX = 0;
                    riderOffsetY = -6;
                } else if( ( runner.baseX + 52 ) < ( targetX + 105 ) ) {
                    setKind(1);
                    setPose(2);
                    riderOffsetX = 0;
                } else{
                    raftOffsetY = 0;
                    setKind(1);
                    riderOffsetX = 0;
                    riderOffsetY = 4;
                    setPose(2);
                    runner.clearAfterEvent();
                    resetState();
                }
            }
        } else{
            int targetX = lungeTarget.posX;
            if( ( runner.baseX + 52 ) >= (targetX + 50) ){
                // The low-energy path only tilts the raft: kind 2 from 50 to 70 past posX, kind 3
                // from 70 to 90, and the event ends after that.
                if( ( runner.baseX + 52 ) < (targetX + 70) ) {
                    setKind(2);
                } else if( ( runner.baseX + 52 ) < (targetX + 90) )
                    setKind(3);
                else {
                    setKind(1);
                    runner.clearAfterEvent();
                    resetState();
                }
            }
        }
    }


    public void handleSlide( Obstacle slider ){
        int targetX = slider.posX;
        // Frame 2 only while posX lies strictly between runner.baseX + 21 and runner.baseX + 43. Any other
        // call, including one before that overlap, deactivates the obstacle and ends the event.
        if( runner.baseX + 43 > targetX && runner.baseX + 21 < targetX ) slider.setFrame( 2 );
          else{
          slider.setActive( false );
        runner.clearAfterEvent();
        resetState();
          }
    }


    /**
     * Shakes the raft sideways once, then ends the event.
     */
    public void handleToggle(Obstacle toggleTarget) {
        // Energy is forced to 0 on both of the two calls.
        runner.setEnergy(0);

        if( this.shakePhase == 0) {
            this.raftShiftX = -2;
            riderOffsetX = -2;
            this.shakePhase = 1;
        } else{
            this.raftShiftX = 0;
            riderOffsetX = 0;
            this.shakePhase = 0;
            runner.clearAfterEvent();
            resetState();
        }
    }


    public void handleStrike(Obstacle target){

        // strikeStep is shared with handlePair. Frames 2, 3 and 4 last three calls each, and
        // the tenth call deactivates the target.
        if( this.strikeStep < 3 ) target.setFrame(2);
        else if( this.strikeStep < 6 ) target.setFrame(3);
        else if( this.strikeStep < 9 ) target.setFrame(4);
        else{
            this.strikeStep = 0;
            runner.clearAfterEvent();
            resetState();
            target.setActive(false);
            return;
        }
        this.strikeStep++;
    }


    /**
     * Steps the first obstacle through its frames, then hides it and shows the second.
     */
    public void handlePair(Obstacle firstTarget, Obstacle secondTarget) {
        // Reads and advances the strikeStep counter that handleStrike uses, with the same
        // three-call bands; on the tenth call the second obstacle is shown.
        if( this.strikeStep < 3 ) firstTarget.setFrame(2);
        else if( this.strikeStep < 6 ) firstTarget.setFrame(3);
        else if( this.strikeStep < 9 ) firstTarget.setFrame(4);
        else{
            this.strikeStep = 0;
            runner.clearAfterEvent();
            resetState();
            firstTarget.setActive(false);
            secondTarget.setActive(true);
            return;
        }
        this.strikeStep++;
    }


    public void handleFlinch(Obstacle target){
        // Five calls each push the scenery, distance and runner 8 back, 40 in total. The sixth
        // call ends the event and clears shotFired.
        if( this.flinchStep < 5 ) {
            RaceCanvas.scrollLayers(8);
            RaceCanvas.distance -= 8;
            runner.baseX -= 8;
            setPose(1);
            riderOffsetY = 0;
            this.flinchStep++;
        } else{
            this.flinchStep = 0;
            runner.clearAfterEvent();
            resetState();
            // Lets a new shot be fired after the push-back.
            RaceCanvas.shotFired = false;
         }
    }


    public void onStuntPicked( Obstacle o ) {
        o.setActive( false );
        // Raising stuntPowers gives drawGunman's retry text one more chance to show.
        runner.stuntPowers++;
        RaceCanvas.stuntPowerCollected = true;

        runner.clearAfterEvent();
        resetState();
    }


    /**
     * Ends the event without touching the obstacle.
     */
    public void endEvent(Obstacle o) {
        runner.clearAfterEvent();
        resetState();
    }

    /**
     * Lifts the raft in steps, holds it at the top and brings it back down.
     */
    public void handleJump(Obstacle target){
        // Thirteen calls in all: steps 0 to 4 rise to -50, steps 5 and 6 hold at -70, steps 7 to
        // 11 fall back to -10, and step 12 lands at raft 0, rider 4, and ends the event. The rider
        // stays 4 to 10 pixels below the raft's lift.
        if( this.jumpStep < 1 ){
            setPose(5);
            setKind(2);
            raftOffsetY = -10;
            riderOffsetX = 0;
            riderOffsetY = -6;
        } else if( this.jumpStep < 2 ){
            setPose(5);
            setKind(2);
            raftOffsetY = -20;
            riderOffsetX = 0;
            riderOffsetY = -15;
        } else if( this.jumpStep < 3 ){
            setPose(5);
            setKind(2);
            raftOffsetY = -30;
            riderOffsetX = 0;
            riderOffsetY = -25;
        } else if( this.jumpStep < 4 ){
            setPose(5);
            setKind(2);
            raftOffsetY = -40;
            riderOffsetX = 0;
            riderOffsetY = -35;
        } else if( this.jumpStep < 5 ){
            setPose(5);
            setKind(2);
            raftOffsetY = -50;
            riderOffsetX = 0;
            riderOffsetY = -45;
        } else if( this.jumpStep < 7 ){
            setPose(3);
            setKind(1);
            raftOffsetY = -70;
            riderOffsetX = 0;
            riderOffsetY = -65;
        } else if( this.jumpStep < 8 ){
            setPose(4);
            setKind(3);
            raftOffsetY = -50;
            riderOffsetX = 0;
            riderOffsetY = -45;
        } else if( this.jumpStep < 9 ){
            setPose(4);
            setKind(3);
            raftOffsetY = -40;
            riderOffsetX = 0;
            riderOffsetY = -35;
        } else if( this.jumpStep < 10 ){
            setPose(4);
            setKind(3);
            raftOffsetY = -30;
            riderOffsetX = 0;
            riderOffsetY = -25;
        } else if( this.jumpStep < 11 ){
            setPose(4);
            setKind(3);
            raftOffsetY = -20;
            riderOffsetX = 0;
            riderOffsetY = -15;
        } else{
            if( this.jumpStep >= 12 ){
                raftOffsetY = 0;
                setKind(1);
                riderOffsetX = 0;
                riderOffsetY = 4;
                this.jumpStep = 0;
                setPose(2);
                runner.clearAfterEvent();
                resetState();
                return;
            }
            setPose(4);
            setKind(3);
            raftOffsetY = -10;
            riderOffsetX = 0;
            riderOffsetY = -6;
        }

        this.jumpStep++;
    }

    public void handleMissedJump(Obstacle target) {
        runner.setEnergy(0);
        // Kind 5 keeps the stunt warning hidden while the miss plays out.
        setKind(5);
        // Calls 1 to 25 show the sign. The next ten pin distance at 15000 and runner.baseX at 15010,
        // and then one try is used up.
        if( this.missStep < 25 ){
            isSignDisplayed = true;
        } else if( this.missStep < 35 ){
            RaceCanvas.distance = 15000;
            runner.baseX = 15010;
        } else{
            runner.clearAfterEvent();
            resetState();
            isSignDisplayed = false;
            this.missStep = 0;
            runner.stuntPowers--;
            // Result code 6 is one of the codes that makes drawGunman switch the player's raft to
            // the crash look.
            if (runner.stuntPowers <= 0) RaceCanvas.resultCode = 6;
            return;
        }
        this.missStep++;
    }

    public void setKind(int newKind) {
        this.kind = (byte)newKind;
    }

    public void setPose(int newPose) {
        this.pose = (byte)newPose;
    }
}
