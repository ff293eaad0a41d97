/*
 * Runs a three-rider side-scrolling motorbike race on a 128 by 128 full-screen canvas, together
 * with its loading, title, menu, help, options, best-times and result screens. A background thread
 * calls repaint and serviceRepaints about every 100 ms, and paint dispatches on screenState, so
 * each paint of state 6 is one race tick: move the player, draw the frame, let the level
 * controller place obstacles, pace the rivals, check the finish, then detect obstacle hits and
 * collisions and steer the rivals. Key events arrive separately and only change screenState, menu
 * selections and race flags that the next tick reads. Most race state lives in public static
 * fields such as runners, obstacles, distance, resultCode and the three hit indices, so code
 * outside this class can reach it directly. One record store holds a 45-byte trial and unlock
 * buffer, a second keeps one best time and name per difficulty, and an HTTP request can unlock the
 * game when the server replies with the expected word.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts as the Runnable of its own game thread and as the CommandListener of the high-score name
 * form; paint runs on that game thread through serviceRepaints, while the key callbacks run on the
 * system event thread.
 */
public class RaceCanvas extends FullCanvas implements Runnable, CommandListener {
    /**
     * Off-screen 128 by 128 image, created only when the device does not double-buffer the canvas;
     * paint then draws the whole frame into it and copies it to the screen with one drawImage.
     */
    private static Image backBuffer = null;
    public static LevelController levelController;
    /**
     * Holds the same three Runner objects as player, rivalA and rivalB, but updateRaceLogic
     * reorders it by lane every frame, so an index here says nothing about which runner it is; use
     * the named fields when identity matters.
     */
    public static Runner[] runners;
    public static Runner player;
    public static Runner rivalA;
    public static Runner rivalB;
    /**
     * Kind byte for player, rivalA and rivalB in that order, filled in by the profile menu and
     * handed to Runner.setup in resetRace.
     */
    private byte[] runnerKinds;
    /**
     * Player's distance along the track, advanced by player.energy on each tick in advancePlayer;
     * the race is scored once it reaches 16000.
     */
    public static int distance;
    /**
     * Number of live obstacles; set to 3 when a race starts and used as the bound of every
     * obstacle loop in this class.
     */
    private static int obstacleCount;
    /**
     * Base energy that the pacing code in paint gives rivalA on each tick; in levels 2 and 3 it is
     * lowered by 4 or raised by 2 depending on the gap to the player. rivalBTarget works the same
     * way for rivalB.
     */
    public static int rivalATarget;
    public static int rivalBTarget;
    /**
     * True while an accelerate key is held; keyReleased clears it, and advancePlayer reads it to
     * choose between increaseEnergy and decayEnergy.
     */
    private boolean accelerating = false;
    public static boolean paused;
    public static boolean brakeLocked;
    /**
     * Set by drawRaceResult so that updateRaceLogic stops continuing the player's obstacle
     * handling and the finish check in paint does not score the race twice while a result plays.
     */
    private boolean finishing;
    /**
     * Edges of the two bars in the first-place wipe: wipeTop is the bottom of the upper bar and
     * wipeBottom the top of the lower bar, both moved in drawRaceResult; resetRace starts them at
     * 0 and 208.
     */
    public int wipeTop = 0;
    public int wipeBottom = 128;
    private static Obstacle[] obstacles;
    /**
     * Index into obstacles of the obstacle the player is currently engaged with, or -1 for none.
     * While it is set, checkObstacleHits looks for no new hit and updateRaceLogic keeps handling
     * that obstacle; the two rival fields below work the same way for rivalA and rivalB.
     */
    public static int playerHitIndex = -1;
    public static int rivalAHitIndex = -1;
    public static int rivalBHitIndex = -1;
    private Thread gameThread;
    private RaftarMIDlet midlet;
    /**
     * 0 while racing; any other value hands the frame to drawRaceResult: 1, 2 or 3 is the
     * finishing place, 4 a damaged bike, 5 empty fuel, 6 a failed stunt, 7 a time-out and 8 no
     * stunt power, matching the messages drawn there.
     */
    public static int resultCode;
    public static int menuSelection = 0;
    /**
     * Race frames counted toward the next fuel step, which drawRace takes at 500.
     */
    private int tickCounter = 0;
    /**
     * Current screen for paint and keyPressed: -1 loading, 0 title, 1 main menu, 2 profile choice,
     * 6 race, 7 track choice, 8 difficulty, 9 pause, 10 win, 11 lose, 13 and 15 best times, 14 and
     * 114 help, 16 options, 17 about and 18 exit.
     */
    private int screenState = -1;
    private int selectedTrack;
    /**
     * gunReady is set when the player picks up a kind 3 obstacle and turned into shotFired by the
     * fire key; shotFired also makes a kind 10 engagement take the shot path in updateRaceLogic.
     */
    public static boolean gunReady = false;
    public static boolean shotFired = false;
    public static boolean canAccelerate = true;
    /**
     * Frames a failure message has been shown; after more than 20 of them drawRaceResult resets
     * the race and opens the lose screen.
     */
    public static int messageTimer;
    /**
     * Frame counter of the start sequence: 0 to 29 show Ready, Steady and Go, at 30 the level
     * clock is restarted once, and from 31 on the race runs normally.
     */
    private int countdown;
    /**
     * Frames since the current shot was fired; it picks the rider's pose for the first nine
     * frames, and the shot is dropped when it reaches 10.
     */
    private int shotTimer;
    /**
     * The shot in flight, created by drawRace on the first frame after firing and set back to null
     * when its animation ends.
     */
    private Projectile shot = null;
    /**
     * Name entry form for a new best time, built once in the constructor with its OK and Cancel
     * commands and shown by the win path.
     */
    private Form scoreForm;
    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private boolean raceInitialised;
    /**
     * Timer value captured on the first frame of a first-place result and used as the score passed
     * to findRank and saveScore; smaller values rank better there.
     */
    private int scoreTime;
    /**
     * Result of findRank for the finished race: a record id to overwrite, -2 to add a new record,
     * or -1 when the time does not beat the stored one.
     */
    private int scoreSlot;
    /**
     * Text of the floating message; null when none is showing, and showBanner ignores new text
     * until drawBanner clears it.
     */
    private static String bannerText = null;
    /**
     * Name read by the last readScoreRecord call, or an empty string when that call found nothing;
     * callers copy it right after each call because the next call overwrites it.
     */
    private String recordName;
    public static boolean stuntPowerCollected = false;
    public int bannerX;
    public int bannerY;
    public static Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    public static Image arrowImage;
    private static RecordStore recordStore;
    /**
     * The 45-byte save record; byte 0 is written as 0 and logical index i lives at saveBuffer[i +
     * 1], so trialAttempts sits in byte 1 and unlocked in byte 2.
     */
    private static byte[] saveBuffer;
    public ContentConnection connection;
    public DataInputStream inputStream;
    /**
     * Body of the last download reply; its initial value never equals HELLO, so nothing unlocks
     * before a real reply arrives.
     */
    public String serverReply = "ABC";
    public static String platform;
    /**
     * Count of trial uses; once it reaches 2, keyPressed handles only the download prompt and the
     * main-menu state draws that prompt instead of the menu.
     */
    public static byte trialAttempts;
    public static byte unlocked;
    /**
     * Set when the player accepts the download; it switches the prompt from the offer to the
     * connection status.
     */
    public static boolean downloadRequested;
    /**
     * False after a failed download attempt, which switches the prompt to its Retry and Exit
     * choices.
     */
    public static boolean connectionOk = true;
    /**
     * Set when a lane change was refused because of an obstacle; drawRace then puts player.layer
     * back to 0 after that frame's runners have been drawn.
     */
    public boolean resetSpeed = false;
    /**
     * Set when the fire key is pressed inside the stunt window with a stunt power in hand;
     * updateRaceLogic then lets the player ride through obstacle kinds 13 and 14 at energy 25
     * instead of stopping.
     */
    public static boolean boostActive;
    /**
     * True while the current screens were reached from the pause menu; drawPauseMenu sets it and
     * drawMainMenu clears it, and keyPressed uses it to send Back and Select to the pause menu
     * instead of the main menu.
     */
    public static boolean inPauseMenu;
    /**
     * Makes sure scoreTime is captured only on the first frame of a first-place result; resetRace
     * sets it again for the next race.
     */
    private boolean firstFrame = true;
    /**
     * Indexed by resultCode minus 2 for codes 2 to 6; the last entry is the fallback text for
     * codes that have no case of their own.
     */
    public static String[] resultMessages = {"** You Came Second **", "** You Came Third **", "** Bike Damaged **",
            "* Fuel Tank Empty *", "* Stunt Unsuccessful *", "** Race Over **"};
    public static Image cloudTile, seaImage;
    public static Image treeTile;
    public static Image brickTile;
    public static Image bushTile, roadTile;
    public static Image sunImage, spareImage;
    public static int bgBand;
    /**
     * Distance between neighbouring tiles in each scrolling layer, taken from the tile image width
     * in loadBackground so the tiles abut.
     */
    public static int cloudStep, treeStep, brickStep, bushStep, roadStep;
    public static int buildingStep;
    public static int bushHeight, roadHeight, brickHeight;
    /**
     * Horizontal offset of each background layer; scrollBackground moves them left with the
     * player's speed and wraps them, while scrollLayers moves them right.
     */
    public static int cloudOffset;
    public static int treeOffset;
    public static int brickOffset;
    public static int bushOffset;
    public static int roadOffset;
    public static int sunOffset;
    public static int farOffset;
    public static int buildingOffset;
    private static int backgroundStage;
    private static Image buildingsImage, skyImage;
    public DirectGraphics directGraphics;
    /**
     * Four corners of the translucent quadrilateral drawn on the fourth track, kept anchored to
     * sunOffset by initLayout and scrollBackground.
     */
    public static int roadPolyX[], roadPolyY[];
    public static Image  cursorImage, titleImage, groundImage, menuIconA, menuIconC, menuIconB;
    /**
     * Frame of the current screen's intro animation, reset to 0 whenever a new screen is entered.
     */
    public int animFrame = 0;
    /**
     * Damage from 0 to 8; drawDamageBar ends the race when it is exactly 6.
     */
    public int damageLevel = 0;
    /**
     * Chosen difficulty from 1 to 3; the difficulty menu wraps it and passes it to
     * levelController.setLevel, and drawNeedle picks its table from it.
     */
    public static int difficultyLevel = 1 ;//init at easy
    /**
     * Width in pixels of the red loading bar; it grows by one each frame and the title screen
     * appears once it reaches 90.
     */
    private static int loadingProgress = 1;
    private static int resetFlag = 1;
    private static int backgroundColor = 0x000000;
    private static int foregroundColor = 0xffffff;
    public static String trackNames[] = {"Track1", "Track2", "Track3", "Track4"};
    public static String locationPrompt = "where are you ? ";
    public static String difficultyChoices[] = {"Easy", "Medium", "Hard"};
    public static String choosePrompt= "What would you choose ? ";
    public static String mainMenuItems[] = {"New game", "Help", "Best Times", "Options", "About", "Exit"};
    public static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL);
    /**
     * Cursor slide state shared by the menus: 0 draws the slide-in frame and becomes 1, which is
     * the resting frame; every selection change puts it back to 0.
     */
    public int cursorPhase = 0;
    public static String pauseMenuItems[] = {"Continue", "Main Menu", "Help", "Best Times", "Options", "About", "Exit"};
    public static String whoPrompt = "who are you ? ";
    public static String profileKey = "profile";
    public static String copProfile = "one brave cop";
    public static String jaiName = "Jai Dixit";
    public static String riderProfile = "one cool rider";
    public static String aliName = "Ali";
    public static String thiefProfile = "one smart thief";
    public static String kabirName = "Kabir";
    /**
     * Each runner's dot position on the progress strip, in pixels right of its left end;
     * drawMarker adds one pixel every 550 track units.
     */
    public int playerMarkerX = 0;
    public int rivalAMarkerX = 0;
    public int rivalBMarkerX = 0;
    /**
     * Next baseX each runner must pass before its dot moves again.
     */
    public int playerMarkerNext = 500;
    public int rivalAMarkerNext = 500;
    public int rivalBMarkerNext = 500;
    /**
     * Number of steps each dot waits at 20 pixels before it moves on.
     */
    public static int playerTries = 2;
    public static int rivalATries = 2;
    public static int rivalBTries = 2;
    /**
     * Fuel from 0 to 6; drawRace takes one unit every 500 race frames, and the race ends once it
     * reaches 0.
     */
    private int fuelLevel = 6;
    public int spareCounter = 0;

    /**
     * Help text shown six lines at a time; the two trailing blank entries are never scrolled into
     * view because scrolling stops once helpBottom reaches the length minus 2, which leaves the
     * last window on the control lines.
     */
    public String helpLines[] = {
        "Choose to race at any of",
        "four different locations,",
        "riding on any one of the ",
        "three bikes.",
        "",
        "",
        "Keep a look out for",
        "power-ups like fuel,",
        "gun, tool-kits and",
        "turbo boosters, while",
        "avoiding obstacles ",
        "such as tyres, mud pits,",
        "barrels, etc.",
        "",
        "",
        "In difficulty levels",
        "Medium and Hard,",
        "barrels litter the route.",
        "Some of these have",
        "stunt powers. To obtain",
        "the powers, shoot the",
        "barrels with the gun.",
        "The more stunt powers",
        "you collect, the more",
        "tries you get",
        "to perform the stunt",
        "at the end of the level.",
        "Jump when on the",
        "blinking marker to clear",
        "the stunt. You must clear",
        "the stunt to clear the",
        "level.",
        "",
        "",
        "Controls",
        "6/Right - Accelerate",
        "4/Left - Brake",
        "2/Up - Go Up",
        "8/Down - Go Down",
        "5 - Shoot/Jump",
        "Right soft key - Pause",
        "",
        ""
    };
    /**
     * The visible help window runs from helpTop inclusive to helpBottom exclusive, six lines;
     * helpY is the running draw row, put back to 20 after every help frame.
     */
    public static int helpTop = 0, helpBottom = 6;
    public static int helpY = 20;
    public static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Cached best time and name per difficulty, filled from the score store by saveCurrentScore
     * and paint state 13 and drawn by drawBestTimes.
     */
    private static int bestEasy;
    private static int bestMedium;
    private static int bestHard;
    private static String bestEasyName;
    private static String bestMediumName;
    private static String bestHardName;
    /**
     * Layout of the current menu, rewritten by each menu painter; drawDifficultyMenu sets none of
     * them and draws with whatever values the previous screen left.
     */
    public int menuX = 50;
    public int menuY = 50;
    public int menuSpacing = 15;
    public static String difficultyLabels[] = {"Easy", "Medium", "Hard"};
    public static String difficultyPrompt = "what would you choose ? ";

    /**
     * Builds the shared race objects, loads the menu images and starts the game thread last, so
     * the first paint on that thread already finds titleImage, the runners and the level
     * controller in place.
     */
    public RaceCanvas(RaftarMIDlet midlet) {
        platform = System.getProperty( "microedition.platform" );
        // Sized to the 45-byte record that loadSaveData expects and writeSaveData writes.
        saveBuffer = new byte[45];

        if ( !isDoubleBuffered() ) {
            backBuffer = Image.createImage( 128, 128 );
        }
        this.midlet = midlet;
        scoreForm = new Form( "HighScore" );
        // Name entry for a new best time, limited to 6 characters.
        nameField = new TextField( "Enter Name", "", 6, TextField.ANY );
        okCommand = new Command( "OK", Command.OK, 1 );
        cancelCommand = new Command( "Cancel", Command.CANCEL, 1 );
        scoreForm.addCommand( okCommand );
        scoreForm.addCommand( cancelCommand );
        scoreForm.append( nameField );
        scoreForm.setCommandListener( this );
        player = new Runner();
        rivalA = new Runner();
        rivalB = new Runner();
        // Initial order only; updateRaceLogic reorders this array by lane each frame.
        runners = new Runner[3];
        runners[0] = player;
        runners[1] = rivalA;
        runners[2] = rivalB;
        loadImages();
        levelController = new LevelController();
        runnerKinds = new byte[3];
        initLayout();
        // Started last because run begins painting at once, and the loading screen it paints needs
        // the images loaded above.
        gameThread = new Thread( this );
        gameThread.start();
    }

    private void drawTrackBackground( Graphics g ) {
        drawBackgroundStyle( g, selectedTrack );
    }

    /**
     * Only one banner shows at a time: while one is still moving, new text is dropped. It starts
     * at x 15 on the row of the player's current lane, and drawBanner then moves it up.
     */
    private void showBanner( String text ) {
        if ( bannerText == null ) {
            bannerText = text;
            bannerX = 15;
            bannerY = LaneLayout.rowOffsets[player.lane];
        }
    }

    /**
     * Continues each runner's engagement with the obstacle at its hit index, then draws the three
     * runners ordered by lane. It runs every frame from drawRace, including the countdown, and
     * some branches read a hit index again right after calling a Runner event method, so a reset
     * made during that call is acted on in the same frame.
     */
    private void updateRaceLogic( Graphics g ) {
        // When the player has no engagement or a result is already playing,
        // levelController.turnDone is cleared instead.
        if ( playerHitIndex != -1 && !finishing ) {
            switch( obstacles[playerHitIndex].kind ) {

            // Kind 1 is handled as a run of three: obstacles[hit + 2] must exist and also be kind
            // 1, or the engagement is dropped. With the three obstacles a race uses, only hit
            // index 0 passes; index 1 gives 1 + 2 = 3, which is not below 3, so the triple handed
            // on is obstacles 0, 1 and 2.
            case 1:
                if ( playerHitIndex + 2 >= obstacleCount || obstacles[playerHitIndex + 2].kind != 1 ) {
                    playerHitIndex = -1;
                    break;
                }

                player.handleTripleEvent( obstacles[0], obstacles[1], obstacles[2], 0 );
                break;
            // Kind 3 arms the gun that the fire key in keyPressed then uses.
            case 3:
                gunReady = true;
                player.dispatchEvent( obstacles[playerHitIndex], 0 );
                break;
            // A kind 10 obstacle holds the player, since advancePlayer does not move it while
            // engaged with one. After a shot, a kind 11 obstacle at index 2 is handled as a pair
            // with obstacles[1]; without a shot, handleSpecialEvent runs and, if the engagement
            // was cleared during that call, the player is stopped and acceleration dropped.
            case 10:
                if ( shotFired ) {
                    if ( obstacles[2].kind == 11 ) {
                        player.handlePairEvent( obstacles[1], obstacles[2], 0 );
                    } else {
                        player.dispatchEvent( obstacles[playerHitIndex], 0 );
                    }
                } else {
                    player.handleSpecialEvent( obstacles[playerHitIndex], 0 );
                    if ( playerHitIndex == -1 ) {
                        player.setEnergy( 0 );
                        accelerating = false;
                    }
                }
                break;
            // The banner text is built before dispatchEvent, so the number shown is one above the
            // stuntPowers count at that moment.
            case 11:
                showBanner( new StringBuffer().append( "Stunt Picked " ).append( player.stuntPowers + 1 ).toString() );
                player.dispatchEvent( obstacles[playerHitIndex], 0 );
                break;
            // Kinds 13 and 14 are ridden through only when boostActive was set by a jump in the
            // stunt window, with energy fixed at 25; otherwise the player is stopped and handed to
            // handleSingleEvent with obstacles[1].
            case 13:
            case 14:
                if ( boostActive ) {
                    player.energy = 25;
                    player.dispatchEvent( obstacles[playerHitIndex], 0 );
                } else {
                    player.setEnergy( 0 );
                    player.handleSingleEvent( obstacles[1], 0 );
                    if ( playerHitIndex == -1 ) {
                        player.setEnergy( 0 );
                        accelerating = false;
                    }
                }
                break;
            default:
                player.dispatchEvent( obstacles[playerHitIndex], 0 );
                break;
            }
        } else {
            levelController.turnDone = false;
        }
        // A rival more than 300 units behind the player drops its engagement instead of handling
        // it.
        if ( rivalAHitIndex >= 0 ) {
            if ( player.baseX - rivalA.baseX > 300 ) {
                rivalAHitIndex = -1;
            } else {
                switch( obstacles[rivalAHitIndex].kind ) {

                case 1:
                    if ( rivalAHitIndex + 2 >= obstacleCount || obstacles[rivalAHitIndex + 2].kind != 1 ) {
                        rivalAHitIndex = -1;
                        break;
                    }
                    rivalA.handleTripleEvent( obstacles[0], obstacles[1], obstacles[2], 1 );
                    break;
                // Rivals cannot shoot, so a kind 10 obstacle stops the rival, pushes it back 35
                // units and ends its engagement in the same frame.
                case 10:
                    rivalA.setEnergy( 0 );
                    rivalA.baseX -= 35;
                    rivalAHitIndex = -1;
                    break;
                // findObstacleAt never reports kinds 13 or 14 for a rival, so this case is reached
                // through the forced engagement with obstacles[1] that paint sets near the end of
                // levels 2 and 3; the rival then rides through at a fixed energy of 25.
                case 13:
                case 14:
                    rivalA.energy = 25;
                    rivalA.dispatchEvent( obstacles[rivalAHitIndex], 1 );
                    break;
                default:
                    rivalA.dispatchEvent( obstacles[rivalAHitIndex], 1 );
                    break;
                }
            }
        }
        if ( rivalBHitIndex >= 0 ) {
            if ( player.baseX - rivalB.baseX > 300 ) {
                rivalBHitIndex = -1;
            } else {
                switch( obstacles[rivalBHitIndex].kind ) {

                case 1:
                    if ( rivalBHitIndex + 2 >= obstacleCount || obstacles[rivalBHitIndex + 2].kind != 1 ) {
                        rivalBHitIndex = -1;
                        break;
                    }
                    rivalB.handleTripleEvent( obstacles[0], obstacles[1], obstacles[2], 2 );
                    break;
                case 10:
                    rivalB.setEnergy( 0 );
                    rivalB.baseX -= 35;
                    rivalBHitIndex = -1;
                    break;
                case 13:
                case 14:
                    rivalB.energy = 25;
                    rivalB.dispatchEvent( obstacles[rivalBHitIndex], 2 );
                    break;
                default:
                    rivalB.dispatchEvent( obstacles[rivalBHitIndex], 2 );
                    break;
                }
            }
        }
        // Exchange sort: after the inner loop runners[i] holds the lowest lane among the runners
        // not yet drawn, and it is drawn at once, so runners are drawn in ascending lane order and
        // higher lanes paint over lower ones.
        for( int i = 0; i < 3; i++ ) {
            try {
                for( int j = i + 1; j < 3; j++ ) {
                    if ( runners[i].lane > runners[j].lane ) {
                        Runner temp = runners[i];
                        runners[i] = runners[j];
                        runners[j] = temp;
                    }
                }

            } catch ( Exception e ) {
                e.printStackTrace();
            }
            runners[i].draw( g, distance );
        }
        // Restores the full-screen clip for whatever is drawn after the runners.
        g.setClip( 0, 0, 128, 128 );
    }

    private void drawObstacles( Graphics g ) {
        for( int i = 0; i < obstacleCount; i++ ) {
            obstacles[i].draw( g, distance );
        }
    }

    /**
     * Shows the level timer as "MM SS" in red over a cleared box at the top right. The value is
     * getSeconds minus the whole seconds of elapsedTime; the cast applies to elapsedTime before
     * the division, so it is an int division. For a value of 125, minutes is 2 and seconds 5,
     * giving "02 05".
     */
    private void drawTimer( Graphics g ) {
        g.setColor( backgroundColor );
        g.fillRect( 86, 2, 38, 12 );
        g.setFont( smallFont );
        g.setColor( 255, 0, 0 );
        int totalSeconds = levelController.getSeconds() - (int) levelController.elapsedTime / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - ( minutes * 60 );
        String timeString;
        if ( seconds < 10 ) {
            if ( minutes <= 9 ) {
                timeString = new StringBuffer().append( "0" ).append( minutes ).append( " 0" )
                        .append( seconds ).toString();
            } else {
                timeString = new StringBuffer().append( minutes ).append( " 0" )
                        .append( seconds ).toString();
            }

        } else {
            if ( minutes <= 9 ) {
                timeString = new StringBuffer().append( "0" ).append( minutes ).append( " " )
                        .append( seconds ).toString();
            } else {
                timeString = new StringBuffer().append( minutes ).append( " " )
                        .append( seconds ).toString();
            }
        }
        g.drawString( timeString, 90, 4, Graphics.TOP | Graphics.LEFT );
        // Once the same timer value reaches 360 while the game is not paused, the race ends with
        // the time-out code 7.
        if ( levelController.getSeconds() - (int) levelController.elapsedTime / 1000 >= 360
                && !paused ) {
            resultCode = 7;
            drawRaceResult( g );
        }
    }

    /**
     * Draws the floating message and moves it 5 pixels up per frame; once its y reaches 0 or less
     * it is cleared, so a banner starting at y 40 is drawn on 8 frames.
     */
    private void drawBanner( Graphics g ) {
        if ( bannerText == null ) {
            return;
        }
        g.setClip( 0, 0, 128, 128 );
        g.setColor( 0xff0000 );
        g.drawString( bannerText, bannerX, bannerY, Graphics.TOP | Graphics.LEFT );
        bannerY -= 5;
        if ( bannerY <= 0 ) {
            bannerText = null;
        }
    }

    /**
     * Paints the current screen, into backBuffer when one exists. For the race state this is also
     * the game tick, since run calls repaint and serviceRepaints in a loop.
     */
    public void paint( Graphics _g ) {
        Graphics g = _g;

        if ( backBuffer != null ) {
            g = backBuffer.getGraphics();
        }
        switch( screenState ) {
        case -1:
            drawLoading( g );
            break;
        case 0:
            // The title and menus do not need the help arrow, so it is released here; help reloads
            // it when shown.
            arrowImage = null;
            drawTitle( g );
            break;
        case 1:
            // With two or more trial uses this state shows only the download prompt, whose wording
            // follows downloadRequested and connectionOk; the left soft key answers yes or retry
            // and the right soft key exits, both handled at the top of keyPressed.
            titleImage = null;
            if ( trialAttempts >= 2 ) {
                g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                g.setClip( 0, 0, 500, 500 );
                g.setColor( 0 );
                g.fillRect( 0, 0, 300, 300 );
                g.setColor( 255, 255, 255 );
                if ( !downloadRequested ) {
                    g.drawString( "Would you like to", 64, 20, Graphics.TOP | Graphics.HCENTER );
                    g.drawString( "download the unlimited", 64, 40, Graphics.TOP | Graphics.HCENTER );
                    g.drawString( "version of the game?", 64, 60, Graphics.TOP | Graphics.HCENTER );
                    g.drawString( "Download (Rs.50)", 64, 82, Graphics.TOP | Graphics.HCENTER );
                    g.drawString( " Yes", 3, 116, Graphics.TOP | Graphics.LEFT );
                    g.drawString( "Exit", 107, 116, Graphics.TOP | Graphics.LEFT );
                } else {
                    if ( !connectionOk ) {
                        g.drawString( "Error Connecting", 64, 55, Graphics.TOP | Graphics.HCENTER );
                        g.drawString( "Retry", 2, 116, Graphics.TOP | Graphics.LEFT );
                        g.drawString( "Exit", 105, 116, Graphics.TOP | Graphics.LEFT );
                    } else {
                        if ( connectionOk ) {
                            g.drawString( "Connecting......", 64, 55, Graphics.TOP | Graphics.HCENTER );
                            g.drawString( "please wait.", 64, 67, Graphics.TOP | Graphics.HCENTER );
                        }
                    }
                }
                break;
            }
            drawMainMenu( g );
            break;
        case 2:
            drawProfileMenu( g );
            break;
        case 4:
            player.drawPanel( g, 120, 120, true );
            break;
        case 5:
            player.drawPanel( g, 120, 120, true );
            break;
        case 6:
            // The player only moves once the countdown is over; during the countdown drawRace
            // draws the scene and the tick stops a few lines below.
            if ( countdown >= 30 ) {
                advancePlayer();
            }
            drawRace( g );
            if ( countdown < 30 ) {
                break;
            }
            // The level controller is handed the obstacle array again only when isClear accepts
            // the current distance against the last obstacle.
            if ( levelController.isClear( distance, obstacles[obstacleCount - 1] ) ) {
                levelController.spawnEnemies( distance, obstacles );
            }
            // Pacing in levels 2 and 3: a rival more than 100 units ahead of the player gets its
            // target minus 4, a rival behind the player gets its target plus 2, and any other
            // rival gets the target. For a target of 10 and a rival 150 ahead, its energy is set
            // to 6. In level 1 both rivals simply hold their targets.
            if ( levelController.getLevel() == 2 || levelController.getLevel() == 3 ) {
                if ( rivalA.baseX - player.baseX > 100 ) {
                    rivalA.setEnergy( rivalATarget - 4 );
                } else if ( player.baseX > rivalA.baseX ) {
                    rivalA.setEnergy( rivalATarget + 2 );
                } else {
                    rivalA.setEnergy( rivalATarget );
                }
                if ( rivalB.baseX - player.baseX > 100 ) {
                    rivalB.setEnergy( rivalBTarget - 4 );
                } else if ( player.baseX > rivalB.baseX ) {
                    rivalB.setEnergy( rivalBTarget + 2 );
                } else {
                    rivalB.setEnergy( rivalBTarget );
                }
            } else {
                rivalA.setEnergy( rivalATarget );
                rivalB.setEnergy( rivalBTarget );

            }
            // Finish at 16000: the place starts at 3 and drops by one for each rival behind the
            // player, so passing rivalA but not rivalB gives resultCode 2; a place of 1 leads to
            // the win sequence.
            if ( distance >= 16000 && !finishing ) {
                int place = 3;
                if ( rivalA.baseX < player.baseX ) {
                    place--;
                }
                if ( rivalB.baseX < player.baseX ) {
                    place--;
                }
                resultCode = place;
                drawRaceResult( g );
                break;
            }
            // Order matters: new hits are found first, runners that touch are stopped, and rivals
            // are steered only when nobody is engaged, before they move by their energy.
            levelController.advanceTick();
            checkObstacleHits();
            resolveCollisions();
            if ( playerHitIndex == -1 && rivalAHitIndex == -1 && rivalBHitIndex == -1 ) {
                steerRivals();
            }
            rivalA.baseX += rivalA.energy;
            rivalB.baseX += rivalB.energy;
            // A rival's front is its baseX plus 43; in levels 2 and 3 a rival whose front lies
            // between 15681 and 15699 is forced into engagement with obstacles[1].
            int rivalAFront = rivalA.baseX + 43;
            if ( ( levelController.getLevel() == 2 || levelController.getLevel() == 3 ) && rivalAFront > 15680
                    && rivalAFront < 15700 ) {
                rivalAHitIndex = 1;
            }
            int rivalBFront = rivalB.baseX + 43;
            if ( ( levelController.getLevel() == 2 || levelController.getLevel() == 3 ) && rivalBFront > 15680
                    && rivalBFront < 15700 ) {
                rivalBHitIndex = 1;
            }
            break;
        case 7:
            drawTrackMenu( g );
            break;
        case 8:
            drawDifficultyMenu( g );
            break;
        case 9:
            drawPauseMenu( g );
            break;
        case 10:
            drawWin( g );
            break;
        case 11:
            drawLose( g );
            break;
        case 13:
            // Rereads the three best times from the store on every frame of this state; a level
            // with no record shows time 0 and an empty name.
            int easy = readScoreRecord( 1 );
            String easyName = recordName;
            if ( easy == -1 ) {
                easy = 0;
            }

            int medium = readScoreRecord( 2 );
            String mediumName = recordName;
            if ( medium == -1 ) {
                medium = 0;
            }

            int hard = readScoreRecord( 3 );
            String hardName = recordName;
            if ( hard == -1 ) {
                hard = 0;
            }
            setBestTimes( easy, medium, hard );
            setBestNames( easyName, mediumName, hardName );
            drawBestTimes( g );
            break;
        case 14:
        case 114:
            // Loaded lazily because the title state releases it.
            if ( arrowImage == null ) {
                try {
                    arrowImage = Image.createImage( "/up.png" );
                } catch( Exception e ) {
                }
            }
            drawHelp( g );
            break;
        case 15:
            drawBestTimes( g );
            break;
        case 16:
            drawOptions( g );
            break;
        case 17:
            drawAbout( g );
            break;
        case 18:
            // Feeds a right soft key press into keyPressed, so the exit screen's outcome is
            // decided by the Back rules there.
            backFromScreen( g );
            break;
        }
        // Copies the finished frame to the screen only when drawing went into backBuffer.
        if ( g != _g ) {
            _g.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
    }

    /**
     * Stores the value at the logical index shifted one byte to skip byte 0; out-of-range indices
     * are ignored, and getSaveByte returns 0 for them.
     */
    public static final void setSaveByte( int index, byte value ) {
        if ( index < 0 || index > 44 ) {
            return;
        }
        saveBuffer[index + 1] = value;
    }

    public static final byte getSaveByte( int index ) {
        if ( index < 0 || index > 44 ) {
            return 0;
        }
        return saveBuffer[index + 1];
    }

    /**
     * Opens or creates the save store and reads record 1 into saveBuffer; trialAttempts and
     * unlocked are taken from it only when exactly 45 bytes came back, so a missing record leaves
     * both unchanged. Store errors are swallowed.
     */
    public static final void loadSaveData() {
        char scoreChars[] = new char[4];
        try {
            recordStore = RecordStore.openRecordStore( "Car", true );
        } catch( RecordStoreException ioe ) {
        }
        int bytesRead = 0;
        try {
            // On a fresh store record 1 does not exist yet, getRecord throws and bytesRead stays
            // 0.
            bytesRead = recordStore.getRecord( 1, saveBuffer, 0 );
        } catch( RecordStoreException e ) {
        }
        if ( bytesRead == 45 ) {
            trialAttempts = getSaveByte( 0 );
            unlocked = getSaveByte( 1 );

        }
    }

    /**
     * Runs synchronously inside keyPressed: it first forces a repaint so the Connecting text is on
     * screen, then blocks while reading the whole HTTP reply one byte at a time.
     */
    private void fetchServerReply() {
        connectionOk = true;
        repaint();
        serviceRepaints();
        // The URL base comes from the application property when that is present, and the phone's
        // platform name is appended to it.
        String base = midlet.getAppProperty( "Full-Version-URL" );
        if ( base == null ) {
            base = "http://203.0.113.10/ota/fullgame.jsp?game=Raftar&phone=";
        }
        String url = new String( new StringBuffer().append( base ).append( platform ).toString() );
        try {

            // Opened for reading only, with timeout exceptions enabled.
            connection = (ContentConnection) Connector.open( url, 1, true );
            inputStream = connection.openDataInputStream();
            StringBuffer response = new StringBuffer( 10 );
            int ch;
            // Every byte up to the end of the stream is appended as a char.
            while( ( ch = inputStream.read() ) != -1 ) {
                response.append( (char) ch );
            }
            serverReply = response.toString();
            // Only a reply equal to HELLO after trimming unlocks: the trial count goes back to 0,
            // unlocked becomes 1 and both are saved at once. Any other reply, and any exception
            // below, sets connectionOk false.
            if ( connectionOk && serverReply.trim().compareTo( "HELLO" ) == 0 ) {

                connectionOk = true;
                trialAttempts = 0;
                unlocked = 1;
                writeSaveData();

            } else {
                connectionOk = false;
            }
            System.out.println( new StringBuffer().append( " Read data " ).append( serverReply ).toString() );
        } catch( Exception e ) {
            connectionOk = false;
        } finally {
            // Both the stream and the connection are closed whether or not reading failed; a
            // failure while closing is only logged.
            try {
                if ( inputStream != null ) {
                    inputStream.close();
                }
                if ( connection != null ) {
                    connection.close();
                }
            } catch( Exception e ) {
                System.out.println( new StringBuffer().append( "Closing Exception " ).append( e ).toString() );
            }
        }

    }

    /**
     * Rewrites the save store from scratch: it copies trialAttempts and unlocked into the buffer,
     * closes the store, deletes it and reopens it empty, then adds the buffer, which becomes
     * record 1 of the new store. If the delete failed, record 1 is overwritten in place instead,
     * so loadSaveData finds the data at id 1 either way.
     */
    public static final void writeSaveData() {
        try {
            recordStore = RecordStore.openRecordStore( "Car", true );
        } catch( RecordStoreException ioe ) {
        }
        setSaveByte( 0, trialAttempts );
        setSaveByte( 1, unlocked );

        int i = 0;
        saveBuffer[i] = 0;
        // close every pending open of the store so that it can be deleted
        boolean unbound = false;
        // closeRecordStore throws once the store is no longer open, which ends the loop; each
        // successful call undoes one earlier open.
        while ( !unbound ) {
            try {
                recordStore.closeRecordStore();
            } catch( RecordStoreException ioe ) {
                unbound = true;
            }
        }
        boolean rmsOk = false;
        try {
            RecordStore.deleteRecordStore( "Car" );
            rmsOk = true;
        } catch( RecordStoreException ioe ) {
            rmsOk = false;
        }
        try {
            recordStore = RecordStore.openRecordStore( "Car", true );
        } catch( RecordStoreException ioe ) {
        }
        if ( rmsOk ) {
            try {
                recordStore.addRecord( saveBuffer, 0, 45 );
            } catch( RecordStoreException e ) {
            }
        } else {
            try {
                recordStore.setRecord( 1, saveBuffer, 0, 45 );
            } catch( RecordStoreException e ) {
            }
        }
    }

    /**
     * When the canvas is hidden mid-race, the level clock is paused and the pause menu is what
     * shows on return.
     */
    public void hideNotify() {
        if ( screenState == 6 ) {
            levelController.pause();
            serviceRepaints();
            screenState = 9;
            paused = true;
        }
    }

    public void showNotify() {
        repaint();
    }

    /**
     * Draws one race frame. During the first 30 frames it shows Ready, Steady or Go, ten frames
     * each, over the scene without obstacles and returns; afterwards it burns fuel, draws
     * background, obstacles and runners, moves the shot, the markers, the timer and the banner,
     * and hands any result code to drawRaceResult.
     */
    private void drawRace( Graphics g ) {
        int i;
        if ( countdown < 30 ) {
            String prompt;
            if ( countdown < 10 ) {
                prompt = "Ready";
            } else {
                if ( countdown < 20 ) {
                    prompt = "Steady";
                } else {
                    prompt = "Go";
                }
            }
            g.fillRect( 0, 0, 128, 128 );
            drawTrackScene( g, player.energy );
            drawTrackBackground( g );
            drawDamageBar( g );
            updateRaceLogic( g );
            g.setFont( bodyFont );
            g.drawString( prompt, 64, 64, Graphics.TOP | Graphics.HCENTER );

            countdown++;
            return;
        }
        // The level clock restarts exactly once, when the countdown ends; moving the counter on to
        // 31 prevents a second restart.
        if ( countdown == 30 ) {
            levelController.restart();
            countdown++;
        }
        // Every 500 race frames one unit of fuel is used, so a full tank of 6 lasts 3000 frames.
        // When it reaches 0 the race ends with code 5 and this frame draws nothing more.
        tickCounter ++;
        if ( tickCounter == 500 ) {
            decreaseFuel();
            drawFuelMeter( g );
            if ( getFuel() == 0 ) {
                resultCode = 5;
                return;
            } else {
                tickCounter = 0;
            }
        }
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        drawTrackScene( g, player.energy );
        // Drawn back to front: dashboard, track background, damage bar, obstacles, then the
        // runners inside updateRaceLogic.
        drawTrackBackground( g );
        drawDamageBar( g );
        drawObstacles( g );
        updateRaceLogic( g );
        // A fired shot starts at the player's front and lane. If it hits a kind 10 obstacle, that
        // obstacle becomes the player's engagement, which updateRaceLogic then handles with
        // shotFired set.
        if ( shotFired && playerHitIndex == -1 ) {
            if ( shot == null ) {
                shot = new Projectile( player.baseX + 43, player.lane );
            }
            for( i = 0; i < obstacleCount; i++ ) {
                if ( obstacles[i].kind == 10 && shot.checkHit( obstacles[i] ) ) {
                    shot.setActive( false );
                    playerHitIndex = i;
                    break;
                }
            }

            shot.draw( g, distance );
            shot.advance();
            shotTimer++;
            // The rider holds pose 9 while the counter is 1 to 4 and pose 10 while it is 5 to 9;
            // at 10 the shot is dropped and the counter restarts.
            if ( shotTimer < 5 ) {
                player.renderer.setPose( 9 );
            } else {
                if ( shotTimer < 10 ) {
                    player.renderer.setPose( 10 );
                } else {
                    shotTimer = 0;
                    shot = null;
                    System.gc();
                }
            }
        }
        drawMarker( g, player );
        drawMarker( g, rivalA );
        drawMarker( g, rivalB );
        // The raised or lowered layer from a refused lane change lasts for this one frame only.
        if ( resetSpeed ) {
            player.layer = 0;
            resetSpeed = false;
        }
        drawTimer( g );
        drawBanner( g );
        // In levels 2 and 3, reaching the stunt window, player front between 15601 and 15649,
        // without a stunt power collected ends the race with code 8. The fire key triggers the
        // jump in the same window.
        if ( !stuntPowerCollected ) {
            if ( ( levelController.getLevel() == 2 || levelController.getLevel() == 3 ) && distance + 43 > 15600
                    && distance + 43 < 15650 ) {
                resultCode = 8;

            }
        }
        if ( resultCode != 0 ) {
            drawRaceResult( g );
        }
    }

    /**
     * Handles every key for every screen. Codes -1 to -4 are the up, down, left and right arrows,
     * -5 the select key and -6 and -7 the left and right soft keys; 50, 52, 53, 54 and 56 are the
     * digit keys 2, 4, 5, 6 and 8.
     */
    public void keyPressed( int keyCode ) {
        // Trial lockout: only the left soft key, which starts the download, and the right soft
        // key, which quits, do anything. A successful reply resets the trial count; a failure
        // counts one more use and saves it.
        if ( trialAttempts >= 2 ) {
            if ( keyCode == -6 ) {
                downloadRequested = true;
                fetchServerReply();
                if ( connectionOk && serverReply.trim().compareTo( "HELLO" ) == 0 ) {

                    trialAttempts = 0;
                    writeSaveData();

                } else {
                    connectionOk = false;
                    trialAttempts++;
                    writeSaveData();
                }
            } else {
                if ( keyCode == -7 ) {
                    midlet.quit();
                }
            }
            return;
        }
        // Refreshes the cached best times from the store before any key is handled.
        saveCurrentScore();
        if ( keyCode == -7 && screenState != 1
                && screenState != 9 ) {
            menuSelection = 0;
        }
        // Once a result code is set, race keys are ignored until the result sequence moves to
        // another screen.
        if ( screenState == 6 ) {
            if ( resultCode != 0 ) {
                return;
            }
            switch( keyCode ) {

            // Accelerate is refused while engaged with kind 13 or 14, and pressing it releases
            // brakeLocked.
            case 54:
            case -4:
                if ( playerHitIndex != -1 ) {
                    int kind = obstacles[playerHitIndex].kind;
                    if ( kind == 13 || kind == 14 ) {
                        return;
                    }
                }
                accelerating = true;
                brakeLocked = false;
                break;
            case 53:
                if ( resultCode != 0 ) {
                    scoreSlot = findRank( levelController.getLevel(), scoreTime );
                    if ( scoreSlot != -1 ) {
                        if ( resultCode == 1 ) {
                            scoreForm.addCommand( okCommand );
                            scoreForm.addCommand( cancelCommand );
                            scoreForm.append( nameField );
                            scoreForm.setCommandListener( this );
                            inPauseMenu = false;
                            midlet.showScreen( scoreForm );
                        }
                    }
                    resetMenu();
                    tickCounter = 0;
                    screenState = 1;
                    if ( !gameThread.isAlive() ) {
                        gameThread = null;
                        System.gc();
                        gameThread = new Thread( this );
                        gameThread.start();
                    }
                    return;
                }
                // With the gun armed, this key fires. Otherwise it is the stunt jump: it needs a
                // stunt power, level 2 or 3 and the player's front between 15601 and 15649, and it
                // forces engagement with obstacles[1] with boostActive set.
                if ( gunReady ) {
                    shotFired = true;
                    gunReady = false;
                    player.renderer.setPose( 9 );
                    repaint();
                } else {
                    int playerFront = distance + 43;
                    if ( player.stuntPowers > 0 && ( levelController.getLevel() == 2 || levelController.getLevel() == 3 )
                            && playerFront > 15600 && playerFront < 15650 ) {
                        boostActive = true;
                        playerHitIndex = 1;
                    }
                }
                break;
            // A lane change needs speed and is allowed only with no engagement or while held at a
            // kind 10 obstacle. If a kind 4 or 10 obstacle would collide in lane player.lane + 1,
            // the change is refused and the layer shifted for one frame. After a move, sharing a
            // lane with a rival whose 43-unit span overlaps undoes it: with the player at 1000 and
            // a rival at 1030, 1043 >= 1030 and 1000 <= 1073, so the move is reverted. Either way
            // the engagement is cleared.
            case 56:
            case -2:
                if ( player.energy == 0 ) {
                    return;
                }
                if ( playerHitIndex == -1
                        || ( playerHitIndex != -1 && obstacles[playerHitIndex].kind == 10 ) ) {
                    int i;
                    for( i = 0; i < obstacleCount; i++ ) {
                        int kind = obstacles[i].kind;
                        if ( ( kind == 4 || kind == 10 )
                                && obstacles[i]. checkCollision( player.baseX, player.lane + 1, player.energy ) ) {
                            resetSpeed = true;
                            player.layer = 5;
                            break;
                        }
                    }

                    if ( i == obstacleCount ) {
                        player.moveLaneUp();
                        if ( ( player.lane == rivalA.lane && player.baseX + 43 >= rivalA.baseX && player.baseX <= rivalA.baseX
                                + 43 ) || ( player.lane == rivalB.lane && player.baseX + 43 >= rivalB.baseX
                                && player.baseX <= rivalB.baseX + 43 ) ) {
                            player.moveLaneDown();
                        }
                    }
                    playerHitIndex = -1;
                }
                break;
            // Braking is refused while engaged: energy above 5 drops to 5 and anything else to 0,
            // so from 9 it takes two presses to stop.
            case 52:
            case -3:
                if ( playerHitIndex != -1 ) {
                    return;
                }
                if ( player.energy > 5 ) {
                    player.setEnergy( 5 );
                } else {
                    player.setEnergy( 0 );
                }
                break;
            // Mirror of the other lane key: it tests lane player.lane - 1, calls moveLaneDown and
            // undoes with moveLaneUp, and a refusal sets the layer to -50 for one frame.
            case 50:
            case -1:
                if ( player.energy == 0 ) {
                    return;
                }
                if ( playerHitIndex == -1
                        || ( playerHitIndex != -1 && obstacles[playerHitIndex].kind == 10 ) ) {
                    int i;
                    for( i = 0; i < obstacleCount; i++ ) {
                        int kind = obstacles[i].kind;
                        if ( ( kind == 4 || kind == 10 )
                                && obstacles[i]. checkCollision( player.baseX, player.lane - 1, player.energy ) ) {
                            resetSpeed = true;
                            player.layer = -50;
                            break;
                        }

                    }
                    if ( i == obstacleCount ) {
                        player.moveLaneDown();
                        if ( ( player.lane == rivalA.lane && player.baseX + 43 >= rivalA.baseX && player.baseX <= rivalA.baseX
                                + 43 ) || ( player.lane == rivalB.lane && player.baseX + 43 >= rivalB.baseX
                                && player.baseX <= rivalB.baseX + 43 ) ) {
                            player.moveLaneUp();
                        }
                    }
                    playerHitIndex = -1;
                }
                break;
            // The right soft key pauses: the level clock stops and the pause menu opens with its
            // first entry selected.
            case -7:
                levelController.pause();
                screenState = 9;
                menuSelection = 0;
                paused = true;
                break;
            default:
                break;
            }
        } else {
            // The down key moves the selection and wraps: main menu 0 to 5, profile 0 to 2, track
            // 0 to 3, pause 0 to 6 and options 0 to 1. Resetting cursorPhase replays the cursor's
            // slide on the next frame.
            if ( keyCode == -2 ) {
                if ( screenState == 1 ) {
                    if ( menuSelection < 5 ) {
                        menuSelection = menuSelection + 1;
                        cursorPhase = 0;
                    } else {
                        menuSelection = 0;
                        cursorPhase = 0;
                    }
                } else {
                    if ( screenState == 2 ) {
                        if ( menuSelection < 2 ) {
                            menuSelection = menuSelection + 1;
                            cursorPhase = 0;
                        } else {
                            menuSelection = 0;
                            cursorPhase = 0;
                        }
                    } else {
                        if ( screenState == 7 ) {
                            if ( menuSelection < 3 ) {
                                menuSelection = menuSelection + 1;
                                cursorPhase = 0;
                            } else {
                                menuSelection = 0;
                                cursorPhase = 0;
                            }
                        } else {
                            // Help scrolls one line down while helpBottom is below the number of
                            // help lines minus 2.
                            if ( screenState == 14 ) {
                                if ( helpBottom < helpLines.length - 2 ) {
                                    helpTop++;
                                    helpBottom++;
                                }
                            } else {
                                // The difficulty menu draws its cursor from difficultyLevel, which
                                // wraps from 3 back to 1; menuSelection changes along with it but
                                // is not what the screen shows.
                                if ( screenState == 8 ) {
                                    if ( difficultyLevel < 3 ) {
                                        menuSelection = menuSelection + 1;
                                        cursorPhase = 0;
                                        difficultyLevel++;
                                    } else {
                                        menuSelection = 0;
                                        cursorPhase = 0;
                                        difficultyLevel = 1;
                                    }
                                } else {
                                    if ( screenState == 9 ) {
                                        if ( menuSelection < 6 ) {
                                            menuSelection = menuSelection + 1;
                                            cursorPhase = 0;
                                        } else {
                                            menuSelection = 0;
                                            cursorPhase = 0;
                                        }
                                    } else {
                                        if ( screenState == 16 ) {
                                            if ( menuSelection < 1 ) {
                                                menuSelection = menuSelection + 1;
                                                cursorPhase = 0;
                                            } else {
                                                menuSelection = 0;
                                                cursorPhase = 0;
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                // The up key mirrors the down key, wrapping from the first entry of each menu to
                // its last.
                if ( keyCode == -1 ) {
                    if ( screenState == 16 ) {
                        if ( menuSelection > 0 ) {
                            menuSelection = menuSelection - 1;
                            cursorPhase = 0;
                        } else {
                            menuSelection = 1;
                            cursorPhase = 0;
                        }
                    } else {
                        if ( screenState == 1 ) {
                            if ( menuSelection > 0 ) {
                                menuSelection = menuSelection - 1;
                                cursorPhase = 0;
                            } else {
                                menuSelection = 5;
                                cursorPhase = 0;
                            }
                        } else {
                            if ( screenState == 2 ) {
                                if ( menuSelection > 0 ) {
                                    menuSelection = menuSelection - 1;
                                    cursorPhase = 0;
                                } else {
                                    menuSelection = 2;
                                    cursorPhase = 0;
                                }
                            } else {
                                if ( screenState == 7 ) {
                                    if ( menuSelection > 0 ) {
                                        cursorPhase = 0;
                                        menuSelection = menuSelection - 1;
                                    } else {
                                        menuSelection = 3;
                                        cursorPhase = 0;
                                    }
                                } else {
                                    if ( screenState == 8 ) {
                                        if ( difficultyLevel > 1 ) {
                                            cursorPhase = 0;
                                            menuSelection = menuSelection - 1;
                                            difficultyLevel--;
                                        } else {
                                            menuSelection = 3;
                                            cursorPhase = 0;
                                            difficultyLevel = 3;
                                        }
                                    } else {
                                        if ( screenState == 9 ) {
                                            if ( menuSelection > 0 ) {
                                                menuSelection = menuSelection - 1;
                                                cursorPhase = 0;
                                            } else {
                                                menuSelection = 6;
                                                cursorPhase = 0;
                                            }
                                        } else {
                                            // Help scrolls one line up until helpTop is 0.
                                            if ( screenState == 14
                                                    && helpTop > 0 ) {
                                                helpTop--;
                                                helpBottom--;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For keys other than select and the left soft key only the right soft key
                    // acts, as Back. Outside the pause menu it steps back one screen. On the exit
                    // screen a copy with unlocked 0 and at least one trial use counts another use,
                    // saves and returns to the main menu; any other copy quits.
                    if ( keyCode != -5
                            && keyCode != -6 ) {
                        if ( keyCode == -7 ) {
                            if ( !inPauseMenu ) {
                                switch( screenState ) {
                                case 2:
                                    screenState = 1;
                                    break;
                                case 3:
                                    player.renderer = null;
                                    rivalA.renderer = null;
                                    rivalB.renderer = null;
                                    screenState = 2;
                                    break;
                                case 4:
                                case 5:
                                    player.renderer = null;
                                    rivalA.renderer = null;
                                    rivalB.renderer = null;
                                    screenState = 2;
                                    break;
                                case 7:
                                    screenState = 2;
                                    break;
                                case 8:
                                    screenState = 7;
                                    break;
                                case 18:
                                    if ( unlocked == 0 && trialAttempts >= 1 ) {
                                        trialAttempts++;
                                        writeSaveData();
                                        screenState = 1;
                                    } else {
                                        midlet.quit();
                                    }
                                    break;
                                default:
                                    break;
                                }
                            } else {
                                // Reached from the pause menu, Back leads toward it instead: help
                                // first goes to state 114, which draws the same help page, and a
                                // second Back returns to the pause menu.
                                if ( inPauseMenu ) {
                                    switch( screenState ) {
                                    case 2:
                                        screenState = 9;
                                        break;
                                    case 3:
                                        player.renderer = null;
                                        rivalA.renderer = null;
                                        rivalB.renderer = null;
                                        screenState = 2;
                                        break;
                                    case 4:
                                    case 5:
                                        player.renderer = null;
                                        rivalA.renderer = null;
                                        rivalB.renderer = null;
                                        screenState = 2;
                                        break;
                                    case 7:
                                        player.renderer = null;
                                        rivalA.renderer = null;
                                        rivalB.renderer = null;
                                        screenState = 2;
                                        break;
                                    case 8:
                                        screenState = 7;
                                        break;
                                    case 14:
                                        screenState = 114;
                                        break;
                                    case 15:
                                    case 16:
                                    case 17:
                                        screenState = 9;
                                        break;
                                    case 18:
                                        if ( unlocked == 0 && trialAttempts >= 1 ) {
                                            trialAttempts++;
                                            writeSaveData();
                                            screenState = 1;
                                        } else {
                                            midlet.quit();
                                        }

                                        break;
                                    case 114:
                                        screenState = 9;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        }

                    } else {
                        // Select keys. The title screen opens the main menu and loads the saved
                        // trial data.
                        if ( screenState == 0 ) {
                            animFrame = 0;
                            screenState = 1;
                            loadSaveData();
                        } else {
                            if ( screenState == 1 ) {
                                // The menu icons are reloaded here because confirming a difficulty
                                // releases them before each race.
                                try {
                                    menuIconA = Image.createImage( "/9" );
                                    menuIconB = Image.createImage( "/1" );
                                    menuIconC = Image.createImage( "/3" );
                                } catch( Exception e ) {
                                }
                                switch( menuSelection ) {
                                case 0:
                                    screenState = 2;
                                    break;
                                case 1:
                                    screenState = 14;
                                    break;
                                case 2:
                                    screenState = 15;
                                    break;
                                case 3:
                                    screenState = 16;
                                    break;
                                case 4:
                                    screenState = 17;
                                    break;
                                case 5:
                                    screenState = 18;
                                    break;
                                default:
                                    break;
                                }

                                animFrame = 0;
                                menuSelection = 0;
                                cursorPhase = 0;
                            } else {
                                if ( screenState == 9 ) {
                                    try {
                                        menuIconA = Image.createImage( "/9" );
                                        menuIconB = Image.createImage( "/1" );
                                        menuIconC = Image.createImage( "/3" );
                                    } catch( Exception e ) {
                                    }
                                    // Continue resumes the level clock where the pause stopped it;
                                    // Main Menu drops the runners' renderers before leaving the
                                    // race.
                                    switch( menuSelection ) {
                                    case 0:
                                        levelController.resume();
                                        paused = false;
                                        screenState = 6;
                                        break;
                                    case 1:
                                        screenState = 1;
                                        player.renderer = null;
                                        rivalA.renderer = null;
                                        rivalB.renderer = null;
                                        paused = false;
                                        break;
                                    case 2:
                                        screenState = 14;
                                        break;
                                    case 3:
                                        // Best Times refreshes the cache before showing it.
                                        saveCurrentScore();
                                        screenState = 15;
                                        break;
                                    case 4:
                                        screenState = 16;
                                        break;
                                    case 5:
                                        screenState = 17;
                                        break;
                                    case 6:
                                        screenState = 18;
                                        break;
                                    default:
                                        break;
                                    }
                                    animFrame = 0;
                                    menuSelection = 0;
                                    cursorPhase = 0;
                                } else {
                                    // Each profile choice gives the player the chosen kind and the
                                    // rivals the other two; for example choice 1 makes the player
                                    // kind 2, rivalA kind 1 and rivalB kind 3. The race is reset
                                    // here, before track and difficulty are chosen.
                                    if ( screenState == 2 ) {
                                        switch( menuSelection ) {
                                        case 0:
                                            runnerKinds[0] = 1;
                                            runnerKinds[1] = 2;
                                            runnerKinds[2] = 3;
                                            resetRace();
                                            screenState = 7;
                                            break;
                                        case 1:
                                            runnerKinds[0] = 2;
                                            runnerKinds[1] = 1;
                                            runnerKinds[2] = 3;
                                            resetRace();
                                            screenState = 7;
                                            break;
                                        case 2:
                                            runnerKinds[0] = 3;
                                            runnerKinds[1] = 2;
                                            runnerKinds[2] = 1;
                                            resetRace();
                                            screenState = 7;
                                            break;

                                        default:
                                            break;
                                        }

                                        animFrame = 0;
                                        menuSelection = 0;
                                    } else {
                                        // The chosen track's background images are loaded now,
                                        // after the previous ones are released.
                                        if ( screenState == 7 ) {
                                            System.gc();
                                            selectedTrack = menuSelection;
                                            unloadBackground( selectedTrack );
                                            loadBackground( selectedTrack );
                                            switch( menuSelection ) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                                screenState = 8;
                                                difficultyLevel = 1;
                                                break;
                                            default:
                                                break;
                                            }

                                            animFrame = 0;
                                            menuSelection = 0;
                                            cursorPhase = 0;
                                        } else {
                                            // Confirming a difficulty configures the level: energy
                                            // limits and step sizes by runner index, 0 for the
                                            // player, 1 for rivalA and 2 for rivalB, then three
                                            // fresh obstacles placed by the controller from the
                                            // current distance, which resetRace set to 0. The race
                                            // starts in state 6 with the countdown at 0.
                                            if ( screenState == 8 ) {
                                                menuIconA = null;
                                                menuIconC = null;
                                                menuIconB = null;
                                                levelController.setLevel( difficultyLevel );
                                                player.maxEnergy = levelController.getLimit( 0 );
                                                rivalA.maxEnergy = levelController.getLimit( 1 );
                                                rivalB.maxEnergy = levelController.getLimit( 2 );
                                                player.stepSize = levelController.getStep( 0 );
                                                rivalA.stepSize = levelController.getStep( 1 );
                                                rivalB.stepSize = levelController.getStep( 2 );
                                                levelController.setPlayers( player, rivalA, rivalB );
                                                obstacleCount = 3;
                                                // A new array each race, so obstacles left from the
                                                // previous race are dropped.
                                                obstacles = new Obstacle[obstacleCount];
                                                for( int i = 0; i < obstacleCount; i++ ) {
                                                    if ( obstacles[i] == null ) {
                                                        obstacles[i] = new Obstacle();
                                                    }
                                                }
                                                levelController.spawnEnemies( distance, obstacles );
                                                System.gc();
                                                screenState = 6;
                                            } else {
                                                // Leaving the win screen: a new best time opens the
                                                // name form. findRank returns -2 when the level has
                                                // no record yet, which also differs from -1, so a
                                                // first-place finish on a level without a stored
                                                // time asks for a name. Without a new best the main
                                                // menu follows. The game thread is restarted if it
                                                // died, and the background images are released.
                                                if ( screenState == 10 ) {
                                                    if ( resultCode != 0 ) {
                                                        scoreSlot = findRank( levelController.getLevel(), scoreTime );
                                                        if ( scoreSlot != -1 && resultCode == 1 ) {
                                                            try {
                                                                nameField.setString( "" );
                                                                inPauseMenu = false;
                                                                midlet.showScreen( scoreForm );
                                                            } catch( Exception e ) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            screenState = 1;
                                                        }

                                                    }
                                                    resetMenu();
                                                    resetMenu();
                                                    tickCounter = 0;
                                                    if ( !gameThread.isAlive() ) {
                                                        gameThread = null;
                                                        System.gc();
                                                        gameThread = new Thread( this );
                                                        gameThread.start();
                                                    }
                                                    unloadBackground( 0 );
                                                } else {
                                                    // Reset Best Times deletes the whole score store and
                                                    // then shows the emptied table.
                                                    if ( screenState == 16
                                                            && menuSelection == 0 ) {
                                                        clearScores();
                                                        saveCurrentScore();
                                                        screenState = 15;

                                                    } else {
                                                        if ( screenState == 16
                                                                && menuSelection == 1 ) {
                                                            menuSelection = 0;
                                                            screenState = 1;
                                                        } else {
                                                            if ( screenState == 10 ) {
                                                                screenState = 1;
                                                            } else {
                                                                if ( screenState == 11 ) {
                                                                    screenState = 1;
                                                                } else {

                                                                    // Other screens return to the main menu and reset
                                                                    // the help scroll; state 114 returns to 14.
                                                                    if ( !inPauseMenu ) {
                                                                        switch( screenState ) {
                                                                        case 114:
                                                                            screenState = 14;
                                                                            break;
                                                                        case 13:
                                                                        case 14:
                                                                        case 15:
                                                                        case 16:
                                                                        case 17:
                                                                        case 18:
                                                                            helpTop = 0;
                                                                            helpBottom = 6;
                                                                            helpY = 20;
                                                                            screenState = 1;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                        }

                                                                    } else {
                                                                        // With inPauseMenu set, Select on these screens
                                                                        // returns to the pause menu, again resetting the
                                                                        // help scroll, and 114 returns to 14.
                                                                        if ( inPauseMenu ) {
                                                                            switch( screenState ) {
                                                                            case 114:
                                                                                screenState = 14;
                                                                                break;
                                                                            case 9:
                                                                                player.renderer = null;
                                                                                rivalA.renderer = null;
                                                                                rivalB.renderer = null;
                                                                                screenState = 2;
                                                                                break;
                                                                            case 15:
                                                                            case 16:
                                                                            case 17:
                                                                            case 18:
                                                                            case 13:
                                                                            case 14:
                                                                                helpTop = 0;
                                                                                helpBottom = 6;
                                                                                helpY = 20;
                                                                                screenState = 9;
                                                                                break;
                                                                            default:
                                                                                break;
                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Held keys repeat their press action, so holding a lane key keeps changing lanes and holding
     * a menu key keeps moving the selection.
     */
    public void keyRepeated( int keyCode ) {
        keyPressed( keyCode );
    }

    /**
     * Acceleration stops when either the right arrow or the 6 key is released.
     */
    public void keyReleased( int keyCode ) {
        if ( keyCode == -4 ) {
            accelerating = false;
        } else {
            if ( keyCode == 54 ) {
                accelerating = false;
            }
        }
    }

    /**
     * Puts the three runners and every race flag back to the start. Runner numbers 1, 2 and 3 tell
     * player, rivalA and rivalB apart for drawMarker and findObstacleAt; markers restart at 2
     * pixels with two waits and a first threshold of 500; the countdown restarts at 0; and
     * resetMenu also refills the fuel and clears damage.
     */
    private void resetRace() {
        player.setup( runnerKinds[0], (byte) 1, 10, 1 );
        rivalA.setup( runnerKinds[1], (byte) 2, 10, 2 );
        rivalB.setup( runnerKinds[2], (byte) 3, 10, 0 );
        player.renderer.drawGun = false;
        rivalA.renderer.drawGun = false;
        rivalB.renderer.drawGun = false;
        stuntPowerCollected = false;
        distance = 0;
        resultCode = 0;
        shotTimer = 0;
        raceInitialised = true;
        gunReady = false;
        shotFired = false;
        resetMenu();
        wipeTop = 0;
        wipeBottom = 208;
        boostActive = false;
        accelerating = false;
        canAccelerate = true;
        firstFrame = true;
        finishing = false;
        paused = false;
        brakeLocked = false;
        playerHitIndex = -1;
        rivalAHitIndex = -1;
        rivalBHitIndex = -1;
        player.reset();
        rivalA.reset();
        rivalB.reset();
        rivalBMarkerX = 2;
        rivalAMarkerX = 2;
        playerMarkerX = 2;
        rivalBTries = 2;
        rivalATries = 2;
        playerTries = 2;
        playerMarkerNext = 500;
        rivalAMarkerNext = 500;
        rivalBMarkerNext = 500;
        countdown = 0;
        System.gc();
        menuSelection = 0;
        tickCounter = 0;
        shotTimer = 0;
    }

    /**
     * Applies the player's input to speed and position for one tick. Kinds 4 and 5 push the player
     * forward as if accelerating, but kind 4 at energy below 10 stops all movement, and kinds 13
     * and 14 cancel acceleration. The player moves only while energy is positive, movement is
     * allowed and no kind 10 obstacle holds it, and distance, baseX and the background then
     * advance by the same energy: with energy 7 each moves by 7.
     */
    private void advancePlayer() {
        boolean forceAccelerate = false;
        if ( playerHitIndex != -1 ) {
            int i = obstacles[playerHitIndex].kind;
            if ( i == 4 || i == 5 ) {
                forceAccelerate = true;
            }
            if ( player.energy < 10
                    && i == 4 ) {
                canAccelerate = false;
                forceAccelerate = false;
            } else {
                canAccelerate = true;
            }
            if ( i == 13 || i == 14 ) {
                accelerating = false;
            }
        }
        if ( accelerating || forceAccelerate ) {
            player.increaseEnergy();
        } else {
            player.decayEnergy();
        }
        if ( player.energy > 0 && canAccelerate
                && ( playerHitIndex == -1
                || ( playerHitIndex != -1 && obstacles[playerHitIndex].kind != 10 ) ) ) {
            distance += player.energy;
            player.baseX += player.energy;
            scrollBackground( player.energy );
        }
    }

    /**
     * Game loop: serviceRepaints makes each repaint run to completion on this thread, then it
     * sleeps 100 ms, so ticks run at most about ten per second. An Error such as running out of
     * memory triggers a garbage collection and the loop carries on; the loop never ends on its
     * own.
     */
    public void run() {
        while( true ) {
            try {
                repaint();
                serviceRepaints();
            } catch( Error err ) {
                System.gc();
            } catch( Exception e ) {
                e.printStackTrace();
            }
            try {
                Thread.sleep( 100 );
            } catch( Exception _ex ) {
            }
        }
    }

    /**
     * Looks for a new hit only for runners without one. A player hit on kind 10, 13 or 14 stops
     * the player at once; other kinds are reported to the level controller along with this canvas.
     * Rivals ignore kind 3, so only the player can arm the gun.
     */
    private void checkObstacleHits() {
        if ( playerHitIndex == -1 ) {
            playerHitIndex = findObstacleAt( player );
            if ( playerHitIndex != -1 ) {
                int kind = obstacles[playerHitIndex].kind;
                if ( kind == 10 || kind == 13 || kind == 14 ) {
                    player.setEnergy( 0 );
                } else {
                    levelController.onEvent( player, kind, this );
                }
            }
        }
        if ( rivalAHitIndex == -1 ) {
            rivalAHitIndex = findObstacleAt( rivalA );
            if ( rivalAHitIndex != -1
                    && obstacles[rivalAHitIndex].kind == 3 ) {
                rivalAHitIndex = -1;
            }
        }
        if ( rivalBHitIndex == -1 ) {
            rivalBHitIndex = findObstacleAt( rivalB );
            if ( rivalBHitIndex != -1
                    && obstacles[rivalBHitIndex].kind == 3 ) {
                rivalBHitIndex = -1;
            }
        }
    }

    /**
     * Returns the first obstacle in array order that collides with the runner at its position,
     * lane and energy, or -1. Kind 12 never counts, and kinds 13 and 14 count only for runner
     * number 1, the player.
     */
    private int findObstacleAt( Runner runner ) {
        for( int i = 0; i < obstacleCount; i++ ) {
            int kind = obstacles[i].kind;
            if ( kind == 12 ) {
                continue;
            }
            if ( runner.number == 1 || ( kind != 13 && kind != 14 ) ) {
                if ( obstacles[i].checkCollision( runner.baseX, runner.lane, runner.energy ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each pair of runners is tested in both directions, so two runners that touch are both
     * stopped.
     */
    private void resolveCollisions() {
        if ( player.overlaps( rivalA.baseX, rivalA.lane ) ) {
            player.setEnergy( 0 );
        }
        if ( player.overlaps( rivalB.baseX, rivalB.lane ) ) {
            player.setEnergy( 0 );
        }
        if ( rivalA.overlaps( player.baseX, player.lane ) ) {
            rivalA.setEnergy( 0 );
        }
        if ( rivalB.overlaps( player.baseX, player.lane ) ) {
            rivalB.setEnergy( 0 );
        }
        if ( rivalA.overlaps( rivalB.baseX, rivalB.lane ) ) {
            rivalA.setEnergy( 0 );
        }
        if ( rivalB.overlaps( rivalA.baseX, rivalA.lane ) ) {
            rivalB.setEnergy( 0 );
        }
    }

    /**
     * Keeps the rivals near the player: rivalA is pulled up to within 80 units and rivalB to
     * within 200. A rival farther back is moved to that gap and put in lane 0 or 2; with the
     * player at 5000 and rivalB at 4700 the gap is 300, so rivalB jumps to 4800 in lane 2. A
     * nearer rival reacts to obstacles, and the controller's steering runs only when no kind 10
     * obstacle is present.
     */
    private void steerRivals() {
        boolean noBlockers = false;
        int i = 0;
        for( ; i < obstacleCount; i++ ) {
            if ( obstacles[i].kind == 10 ) {
                break;
            }
        }

        if ( i == obstacleCount ) {
            noBlockers = true;
        }
        if ( player.baseX - rivalA.baseX < 80 ) {
            applyObstacles( rivalA );
            if ( noBlockers ) {
                levelController.steerRival( rivalA );
            }
        } else {
            rivalA.baseX = player.baseX - 80;
            rivalA.setLane( 0 );
        }
        if ( player.baseX - rivalB.baseX < 200 ) {
            applyObstacles( rivalB );
            if ( noBlockers ) {
                levelController.steerRival( rivalB );
            }
        } else {
            rivalB.baseX = player.baseX - 200;
            rivalB.setLane( 2 );
        }
    }

    /**
     * Checks each obstacle against a rival with a look-ahead of 100 units for kind 10 and 20 for
     * other kinds, skipping kind 7. On a predicted hit the rival first tries to dodge through
     * avoidPlayer; only when that leaves it in place and the obstacle is kind 10 does it stop and
     * change lane.
     */
    private void applyObstacles( Runner runner ) {
        for( int i = 0; i < obstacleCount; i++ ) {
            int kind = obstacles[i].kind;
            if ( kind == 7 ) {
                continue;
            }
            int window;
            if ( kind == 10 ) {
                window = 100;
            } else {
                window = 20;
            }
            // avoidPlayer changes lanes as a side effect, and the && means it is called only once
            // wouldCollide has predicted a hit.
            if ( obstacles[i].wouldCollide( runner.baseX, runner.lane, window, runner.energy ) &&
                    !avoidPlayer( runner ) ) {
                if ( kind == 10 ) {
                    runner.setEnergy( 0 );
                    resolveRivalDirection( runner );
                }
            }
        }

    }

    /**
     * Moves a rival to another lane, keeping clear of the player. More than 40 units behind the
     * player, the player's lane does not matter and resolveRivalDirection picks the move. Closer
     * up, a rival in lane 0 or 2 changes lane only when the player is not in lane 1, and a rival
     * in lane 1 always moves, calling moveLaneUp when the player is in lane 0 and moveLaneDown
     * otherwise. Returns false only when the rival stayed put.
     */
    private boolean avoidPlayer( Runner runner ) {
        if ( player.baseX - runner.baseX > 40 ) {
            return resolveRivalDirection( runner );
        }
        switch( runner.lane ) {

        case 0:
            if ( player.lane != 1 ) {
                runner.moveLaneUp();
                return true;
            }
            break;
        case 1:
            if ( player.lane == 0 ) {
                runner.moveLaneUp();
            } else {
                runner.moveLaneDown();
            }
            return true;
        case 2:
            if ( player.lane != 1 ) {
                runner.moveLaneDown();
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Lane 0 calls moveLaneUp and every other lane moveLaneDown; it always reports a move.
     */
    private boolean resolveRivalDirection( Runner runner ) {
        if ( runner.lane == 0 ) {
            runner.moveLaneUp();
        } else {
            runner.moveLaneDown();
        }
        return true;
    }

    public static boolean isShotFired() {
        return shotFired;
    }

    /**
     * Runs every frame once a race result is set. It clears the player's engagement, puts the
     * player in lane 1 and sets finishing. For a first place it captures the score time once,
     * coasts the player at energy 5 and, once baseX passes 16000, closes the wipe bars and opens
     * the win screen when the lower bar reaches row 64. Other results show their message and then
     * reset the race and open the lose screen.
     */
    private void drawRaceResult( Graphics g ) {
        playerHitIndex = -1;
        player.setLane( 1 );
        finishing = true;
        // Codes 4, 5 and 7 switch off all three obstacles so nothing more is hit while the message
        // plays.
        if ( resultCode == 4 || resultCode == 5 || resultCode == 7 ) {
            obstacles[0].setActive( false );
            obstacles[1].setActive( false );
            obstacles[2].setActive( false );
        }
        if ( resultCode == 1 ) {
            if ( firstFrame ) {
                // Same timer value that drawTimer shows, frozen at the moment of the finish.
                scoreTime = levelController.getSeconds() - (int) levelController.elapsedTime / 1000;
                firstFrame = false;
            }
            g.setColor( backgroundColor );
            g.fillRect( 0, 0, 176, wipeTop );
            g.fillRect( 0, wipeBottom, 176, 120 );
            // The rider coasts forward at energy 5 in the finish pose while the bars close.
            player.setEnergy( 5 );
            player.renderer.setKind( 2 );
            player.renderer.riderOffsetX = -3;
            player.renderer.setPose( 2 );
            player.baseX += player.energy;
            if ( wipeTop < 0 ) {
                wipeTop += 10;
            }
            if ( wipeBottom > 64 ) {
                wipeBottom -= 5;
            }
            // Past 16000 the upper bar grows until 64 and the lower bar shrinks until 64, after
            // which the win screen takes over.
            if ( player.baseX > 16000 ) {
                if ( wipeTop < 64 ) {
                    wipeTop += 5;
                }
                if ( wipeBottom > 64 ) {
                    wipeBottom -= 5;
                } else {
                    screenState = 10;
                }
            }
        } else {
            if ( resultCode == 4 || resultCode == 5 || resultCode == 6 || resultCode == 2 || resultCode == 3 || resultCode == 7 || resultCode == 8 ) {
                if ( resultCode == 4 ) {
                    damageLevel = 6;
                }
                g.setFont( bodyFont );
                g.setColor( backgroundColor );
                g.fillRect( 0, 0, 176, 128 );
                player.renderer.setKind( 4 );
                player.renderer.setPose( 8 );
                // Code 6 stops the player where it is; every other failure code rolls the crashed
                // rider forward at energy 5 with its drawing offset.
                if ( resultCode == 6 ) {
                    player.setEnergy( 0 );
                } else {
                    player.setEnergy( 5 );
                    player.baseX += player.energy;
                    player.renderer.setKind( 4 );
                    player.renderer.setPose( 8 );
                    player.renderer.riderOffsetX = -5;
                    player.renderer.riderOffsetY = 5;
                }
                g.setColor( 0xffffff );
                // wipeTop starts at 0 after resetRace, so the first frame raises it to 100 and the
                // message is drawn from the second frame on.
                if ( wipeTop < 90 ) {
                    wipeTop += 100;
                } else {
                    switch( resultCode ) {

                    case 2:
                        g.drawString( resultMessages[0], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 3:
                        g.drawString( resultMessages[1], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 4:
                        g.drawString( resultMessages[2], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 5:
                        g.drawString( resultMessages[3], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 6:
                        g.drawString( resultMessages[4], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 7:
                        g.drawString( "* Time-Out *", 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    case 8:
                        g.drawString( "No Stunt", 64, 40, Graphics.TOP | Graphics.HCENTER );
                        g.drawString( "Power Collected", 64, 60, Graphics.TOP | Graphics.HCENTER );
                        break;
                    default:
                        g.drawString( resultMessages[5], 64, 45, Graphics.TOP | Graphics.HCENTER );
                        break;
                    }
                }
                // After more than 20 frames the race is reset and the lose screen opens; second
                // and third places end here too.
                messageTimer++;
                if ( messageTimer > 20 ) {
                    resetRace();
                    screenState = 11;
                    messageTimer = 0;
                }
            }
        }
    }

    /**
     * Decides where a time goes in the score store, whose records each hold a level int, a time
     * int and a UTF name. Only the first record found for the level is compared, and a smaller
     * time wins: its id is returned when beaten and -1 when not. An empty store, a level with no
     * record or a store error returns -2, which saveScore treats as adding a new record.
     */
    private int findRank( int level, int timeScore ) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "DhoomScore", true );
            if ( store.getNumRecords() == 0 ) {
                return -2;
            }
            // Records come back in no defined order, so first here means first as enumerated.
            RecordEnumeration re = store.enumerateRecords( null, null, true );
            while( re.hasNextElement() ) {
                int id = re.nextRecordId();
                byte[] data = store.getRecord( id );
                DataInputStream input = new DataInputStream( new ByteArrayInputStream( data ) );
                int storedLevel = input.readInt();
                if ( level == storedLevel ) {
                    int storedTime = input.readInt();
                    if ( timeScore < storedTime ) {
                        store.closeRecordStore();
                        store = null;
                        return id;
                    }

                    store.closeRecordStore();
                    store = null;

                    return -1;
                }
            }
        } catch( RecordStoreException e ) {
        } catch( IOException e ) {
        } finally {
            try {
                if ( store != null ) {
                    store.closeRecordStore();
                }
            } catch( Exception e ) {
            }
        }
        return -2;
    }

    /**
     * Writes level, score and name in the layout findRank and readScoreRecord read, adding a
     * record for id -2 and overwriting the given id otherwise; errors are swallowed.
     */
    private void saveScore( int recordId, int level, int score, String name ) {
        RecordStore store = null;
        ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream( arrayOut );
        try {
            store = RecordStore.openRecordStore( "DhoomScore", true );
            output.writeInt( level );
            output.writeInt( score );
            output.writeUTF( name );
            byte[] data = arrayOut.toByteArray();
            if ( recordId == -2 ) {
                store.addRecord( data, 0, data.length );
            } else {
                store.setRecord( recordId, data, 0, data.length );
            }
            store.closeRecordStore();
            store = null;

        } catch( Exception e ) {
        } finally {
            try {
                if ( store != null ) {
                    store.closeRecordStore();
                }
            } catch( Exception _ex ) {
            }
        }
    }

    /**
     * Refreshes the cached best times and names for levels 1 to 3, reading recordName right after
     * each call because the next call overwrites it; a level with no record is cached as 0 with an
     * empty name.
     */
    private void saveCurrentScore() {
        int easy = readScoreRecord( 1 );
        String easyName = recordName;
        if ( easy == -1 ) {
            easy = 0;
        }
        int medium = readScoreRecord( 2 );
        String mediumName = recordName;
        if ( medium == -1 ) {
            medium = 0;
        }

        int hard = readScoreRecord( 3 );
        String hardName = recordName;
        if ( hard == -1 ) {
            hard = 0;
        }
        setBestTimes( easy, medium, hard );
        setBestNames( easyName, mediumName, hardName );
    }

    /**
     * Returns the time of the first record enumerated for the level and leaves its name in
     * recordName, or returns -1 with an empty name when there is none or the store fails.
     */
    private int readScoreRecord( int level ) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "DhoomScore", true );
            RecordEnumeration re = store.enumerateRecords( null, null, true );
            while( re.hasNextElement() ) {
                int id = re.nextRecordId();
                byte[] data = store.getRecord( id );
                DataInputStream input = new DataInputStream( new ByteArrayInputStream( data ) );
                int storedLevel = input.readInt();
                if ( level == storedLevel ) {
                    int storedTime = input.readInt();
                    recordName = input.readUTF();
                    store.closeRecordStore();
                    store = null;
                    return storedTime;
                }
            }
        } catch( RecordStoreException e ) {
            System.out.println( new StringBuffer().append( "RecordStoreException " ).append( e ).toString() );
        } catch( IOException e ) {
            System.out.println( new StringBuffer().append( "IOException" ).append( e ).toString() );
        } finally {
            try {
                if ( store != null ) {
                    store.closeRecordStore();
                }
            } catch( Exception e ) {
            }
        }
        recordName = "";
        return -1;
    }

    /**
     * Deletes the whole score store and refreshes the cache, which then holds zeros and empty
     * names.
     */
    private void clearScores() {
        try {
            RecordStore.deleteRecordStore( "DhoomScore" );
        } catch( RecordStoreException e ) {
        }
        saveCurrentScore();
    }

    /**
     * OK with an empty name does nothing and leaves the form up. OK with a name saves the best
     * time at scoreSlot and switches to state 13, which rereads the table; any other command
     * returns to the canvas without saving and leaves screenState as it was.
     */
    public void commandAction( Command command, Displayable d ) {
        if ( command == okCommand ) {
            String name = nameField.getString();
            if ( name.length() == 0 ) {
                return;
            }
            saveScore( scoreSlot, levelController.getLevel(), scoreTime, name );
            screenState = 13;
        }
        midlet.showScreen( this );
        repaint();
    }

    /**
     * Zeroes every layer offset and builds the quadrilateral relative to sunOffset: a top edge
     * from sunOffset to sunOffset + 5 at y 5 and a bottom edge from sunOffset - 17 to sunOffset +
     * 22 at y 85, listed clockwise from the top left.
     */
    public void initLayout() {
        cloudOffset = 0;
        treeOffset = 0;
        brickOffset = 0;
        bushOffset = 0;
        roadOffset = 0;
        sunOffset = 0;
        farOffset = 0;
        buildingOffset = 0;
        roadPolyX = new int[4];
        roadPolyY = new int[4];
        roadPolyX[0] = ( sunOffset + 2 ) - 2;
        roadPolyX[1] = ( sunOffset + 2 ) + 3;
        roadPolyX[2] = ( sunOffset + 2 ) + 20;
        roadPolyX[3] = ( sunOffset + 2 ) - 19;
        roadPolyY[0] = 5;
        roadPolyY[1] = 5;
        roadPolyY[2] = 85;
        roadPolyY[3] = 85;
    }

    /**
     * First track: six sea tiles 24 pixels apart across the top, then clouds, bricks, bushes, sun
     * and road drawn back to front. Each band sits on the one below: the road bottoms at y 108,
     * bushes at 108 - roadHeight and bricks at 108 - bushHeight - roadHeight, so with a 20-pixel
     * road and 10-pixel bushes the bricks end at y 78. Tile loops start at negative indices so
     * each layer stays covered while its offset moves.
     */
    public void drawBackground( Graphics g ) {
        g.drawImage( seaImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( seaImage, 24, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( seaImage, 48, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( seaImage, 72, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( seaImage, 96, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( seaImage, 120, 0, Graphics.TOP | Graphics.LEFT );
        for( int i = -5; i < 15; i++ ) {
            g.drawImage( cloudTile, cloudOffset + i * cloudStep, 5, Graphics.TOP | Graphics.LEFT );
        }

        for( int i = -20; i < 40; i++ ) {
            g.drawImage( brickTile, brickOffset + i * brickStep, 108 - bushHeight - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        for( int i = -10; i < 16; i++ ) {
            g.drawImage( bushTile, bushOffset + i * bushStep, 108 - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        g.drawImage( sunImage, sunOffset, 0, Graphics.TOP | Graphics.LEFT );
        for( int i = -7; i < 16; i++ ) {
            g.drawImage( roadTile, roadOffset + i * roadStep, 108, Graphics.BOTTOM | Graphics.LEFT );
        }
    }

    /**
     * Second track: sky tiles and a fixed building image behind scrolling clouds, trees, bricks,
     * bushes, sun and road, with the same band stacking as drawBackground.
     */
    public void drawCityBackground( Graphics g ) {
        g.drawImage( skyImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( skyImage, 32, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( skyImage, 64, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( skyImage, 96, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( skyImage, 128, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( buildingsImage, 0, 4, Graphics.TOP | Graphics.LEFT );
        for( int i = -2; i < 15; i++ ) {
            g.drawImage( cloudTile, cloudOffset + i * cloudStep, 7, Graphics.TOP | Graphics.LEFT );
        }

        for( int i = -2; i < 15; i++ ) {
            g.drawImage( treeTile, treeOffset + i * treeStep, 10, Graphics.TOP | Graphics.LEFT );
        }

        for( int i = -10; i < 40; i++ ) {
            g.drawImage( brickTile, brickOffset + i * brickStep, 108 - bushHeight - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        for( int i = -2; i < 16; i++ ) {
            g.drawImage( bushTile, bushOffset + i * bushStep, 108 - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        g.drawImage( sunImage, sunOffset, 0, Graphics.TOP | Graphics.LEFT );
        for( int i = -2; i < 16; i++ ) {
            g.drawImage( roadTile, roadOffset + i * roadStep, 108, Graphics.BOTTOM | Graphics.LEFT );
        }
    }

    /**
     * Third track: the building image is tiled four times from buildingOffset with its bottom on
     * top of the brick band, and any exception while drawing is swallowed so the frame carries on.
     */
    public void drawBuildingBackground( Graphics g ) {
        try {
            g.drawImage( skyImage, 0, 0, Graphics.TOP | Graphics.LEFT );
            for( int i = -2; i < 2; i++ ) {
                g.drawImage( buildingsImage, buildingOffset + i * buildingStep, ( 108 - bushHeight - roadHeight ) - brickHeight, Graphics.BOTTOM | Graphics.LEFT );
            }
            for( int i = -10; i < 40; i++ ) {
                g.drawImage( brickTile, brickOffset + i * brickStep, 108 - bushHeight - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
            }
            for( int i = -2; i < 16; i++ ) {
                g.drawImage( bushTile, bushOffset + i * bushStep, 108 - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
            }
            g.drawImage( sunImage, sunOffset, 0, Graphics.TOP | Graphics.LEFT );
            for( int i = -2; i < 16; i++ ) {
                g.drawImage( roadTile, roadOffset + i * roadStep, 108, Graphics.BOTTOM | Graphics.LEFT );
            }
        } catch( Exception e ) {
        }
    }

    /**
     * Fourth track: the building image is the fixed backdrop, and the quadrilateral is filled
     * through DirectGraphics with an ARGB colour whose 0xaa alpha makes it partly transparent,
     * before the road tiles are drawn over the bottom.
     */
    public void drawForestBackground( Graphics g ) {
        g.drawImage( buildingsImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        for( int i = -2; i < 15; i++ ) {
            g.drawImage( treeTile, treeOffset + i * treeStep, 10, Graphics.TOP | Graphics.LEFT );
        }
        for( int i = -10; i < 40; i++ ) {
            g.drawImage( brickTile, brickOffset + i * brickStep, 108 - bushHeight - roadHeight, Graphics.BOTTOM | Graphics.LEFT );
        }
        g.drawImage( sunImage, sunOffset, 0, Graphics.TOP | Graphics.LEFT );
        directGraphics = DirectUtils.getDirectGraphics( g );
        directGraphics.fillPolygon( roadPolyX, 0, roadPolyY, 0, 4, 0xaacccccc );
        for( int i = -30; i < 30; i++ ) {
            g.drawImage( roadTile, roadOffset + i * roadStep, 108, Graphics.BOTTOM | Graphics.LEFT );
        }
    }

    /**
     * Moves every layer left by the player's speed, clouds by a fixed 10, and wraps each so its
     * offset stays within a few tiles: road and trees after 5 tiles, bricks and bushes after 10,
     * buildings after one image width. The sun and far layers re-enter from the right at 200 and
     * 500. With a 16-pixel road tile, the road wraps once its offset drops below -80 and restarts
     * at minus the speed.
     */
    public void scrollBackground( int speed ) {
        cloudOffset -= 10;
        treeOffset -= speed;
        brickOffset -= speed;
        bushOffset -= speed;
        roadOffset -= speed;
        sunOffset -= speed;
        farOffset -= speed;
        buildingOffset -= speed;
        if ( roadOffset < -roadStep * 5 ) {
            roadOffset = -speed;
        }
        if ( brickOffset < -brickStep * 10 ) {
            brickOffset = -speed;
        }
        if ( bushOffset < -bushStep * 10 ) {
            bushOffset = -speed;
        }
        if ( treeOffset < -treeStep * 5 ) {
            treeOffset = -speed;
        }
        if ( cloudOffset < -cloudStep * 5 ) {
            cloudOffset = -10;
        }
        if ( sunOffset < -128 ) {
            sunOffset = 200 - speed;
        }
        if ( farOffset < -128 ) {
            farOffset = 500 - speed;
        }
        if ( buildingOffset < -buildingStep ) {
            buildingOffset = -speed;
        }
        // The quadrilateral is rebuilt from the new sunOffset so it moves with the sun.
        roadPolyX[0] = ( sunOffset + 2 ) - 2;
        roadPolyX[1] = ( sunOffset + 2 ) + 3;
        roadPolyX[2] = ( sunOffset + 2 ) + 20;
        roadPolyX[3] = ( sunOffset + 2 ) - 19;
        roadPolyY[0] = 5;
        roadPolyY[1] = 5;
        roadPolyY[2] = 85;
        roadPolyY[3] = 85;
    }

    /**
     * Moves the layers the other way, right by n and clouds by 1, with matching wraps; the sun,
     * far and building layers are not wrapped here and the quadrilateral is not updated. Being
     * static, it can be called without the canvas instance.
     */
    public static void scrollLayers( int n ) {
        cloudOffset++;
        treeOffset += n;
        brickOffset += n;
        bushOffset += n;
        roadOffset += n;
        sunOffset += n;
        farOffset += n;
        buildingOffset += n;
        if ( roadOffset > roadStep * 5 ) {
            roadOffset = n;
        }
        if ( brickOffset > brickStep * 10 ) {
            brickOffset = n;
        }
        if ( bushOffset > bushStep * 10 ) {
            bushOffset = n;
        }
        if ( treeOffset > treeStep * 5 ) {
            treeOffset = n;
        }
        if ( cloudOffset > cloudStep * 5 ) {
            cloudOffset = -1;
        }
    }

    /**
     * Loads the chosen track's images and measures them: each tile step is the tile width so
     * neighbours abut, and band heights come from tile heights. Image load failures are swallowed.
     * The first two tracks also put every offset back to 0 and start the sun and far layers off to
     * the right at 200 and 500; the first track has no tree image, so its tree step is fixed at
     * 41.
     */
    public void loadBackground( int track ) {
        switch( track ) {

        case 0:
            try {
                seaImage = Image.createImage( "/bg/bg1/sea_bg.png" );
                cloudTile = Image.createImage( "/bg/1" );
                brickTile = Image.createImage( "/bg/2" );
                bushTile = Image.createImage( "/bg/5" );
                roadTile = Image.createImage( "/bg/7" );
                sunImage = Image.createImage( "/bg/4" );
            } catch( Exception e ) {
            }
            bgBand = 128;
            cloudStep = cloudTile.getWidth();
            treeStep = 41;
            brickStep = brickTile.getWidth();
            bushStep = bushTile.getWidth();
            roadStep = roadTile.getWidth();
            bushHeight = bushTile.getHeight();
            roadHeight = roadTile.getHeight();
            cloudOffset = 0;
            treeOffset = 0;
            brickOffset = 0;
            bushOffset = 0;
            roadOffset = 0;
            sunOffset = 200;
            farOffset = 500;
            backgroundStage = 0;
            break;
        case 1:
            try {
                skyImage = Image.createImage( "/bg/bg2/sky.png" );
                buildingsImage = Image.createImage( "/bg/bg2/Buildings_bg.png" );
                cloudTile = Image.createImage( "/bg/1" );
                treeTile = Image.createImage( "/bg/3" );
                brickTile = Image.createImage( "/bg/2" );
                bushTile = Image.createImage( "/bg/5" );
                roadTile = Image.createImage( "/bg/7" );
                sunImage = Image.createImage( "/bg/4" );
            } catch( Exception e ) {
            }
            cloudStep = cloudTile.getWidth();
            treeStep = treeTile.getWidth();
            brickStep = brickTile.getWidth();
            bushStep = bushTile.getWidth();
            roadStep = roadTile.getWidth();
            bushHeight = bushTile.getHeight();
            roadHeight = roadTile.getHeight();
            cloudOffset = 0;
            treeOffset = 0;
            brickOffset = 0;
            bushOffset = 0;
            roadOffset = 0;
            sunOffset = 200;
            farOffset = 500;
            backgroundStage = 0;
            break;
        case 2:
            try {
                skyImage = Image.createImage( "/bg/bg3/sky2.png" );
                buildingsImage = Image.createImage( "/bg/bg3/topview_build.png" );
                brickTile = Image.createImage( "/bg/2" );
                bushTile = Image.createImage( "/bg/5" );
                roadTile = Image.createImage( "/bg/7" );
                sunImage = Image.createImage( "/bg/4" );
            } catch( Exception e ) {
            }
            brickStep = brickTile.getWidth();
            bushStep = bushTile.getWidth();
            roadStep = roadTile.getWidth();
            buildingStep = buildingsImage.getWidth();
            bushHeight = bushTile.getHeight();
            roadHeight = roadTile.getHeight();
            brickHeight = brickTile.getHeight();
            break;
        case 3:
            try {
                buildingsImage = Image.createImage( "/bg/bg4/buildings.png" );
                // The fourth track has no cloud or bush layer, and drawForestBackground draws
                // neither.
                cloudTile = null;
                treeTile = Image.createImage( "/bg/bg4/front_tree.png" );
                brickTile = Image.createImage( "/bg/bg4/bricks.png" );
                bushTile = null;
                sunImage = Image.createImage( "/bg/4" );
                roadTile = Image.createImage( "/bg/7" );
            } catch( Exception e ) {
            }
            treeStep = treeTile.getWidth();
            brickStep = brickTile.getWidth();
            roadStep = roadTile.getWidth();
            buildingStep = buildingsImage.getWidth();
            roadHeight = roadTile.getHeight();
            brickHeight = brickTile.getHeight();
            break;
        }
    }

    /**
     * Drops every background image so its memory can be reclaimed before another track loads.
     */
    public void unloadBackground( int track ) {
        skyImage = null;
        buildingsImage = null;
        seaImage = null;
        cloudTile = null;
        treeTile = null;
        brickTile = null;
        bushTile = null;
        roadTile = null;
        sunImage = null;
        spareImage = null;
    }

    /**
     * Picks the painter for tracks 0 to 3; any other value draws no background.
     */
    public void drawBackgroundStyle( Graphics g, int track ) {
        switch( track ) {

        case 0:
            drawBackground( g );
            break;
        case 1:
            drawCityBackground( g );
            break;
        case 2:
            drawBuildingBackground( g );
            break;
        case 3:
            drawForestBackground( g );
            break;
        }
    }

    /**
     * Loads the menu cursor, icons, ground strip and title images; a failed load leaves the image
     * null.
     */
    public void loadImages() {
        try {
            cursorImage = Image.createImage( "/4" );
            menuIconA = Image.createImage( "/9" );
            menuIconB = Image.createImage( "/1" );
            menuIconC = Image.createImage( "/3" );
            groundImage = Image.createImage( "/6" );
            titleImage = Image.createImage( "/0" );
        } catch( Exception e ) {
        }
    }

    /**
     * Returns menu animation, damage and fuel to their starting values, fuel 6 and damage 0, and
     * clears finishing; resetRace relies on it so each race starts with a full tank.
     */
    public void resetMenu() {
        animFrame = 0;
        menuSelection = 0;
        cursorPhase = 0;
        damageLevel = 0;
        setFuel( 6 );
        resetFlag = 1;
        loadingProgress = 1;
        finishing = false;
    }

    /**
     * Loading bar: a red fill one pixel wider each frame inside a 90-pixel frame at (20, 100);
     * when it reaches 90 the title image is released and the title state takes over, roughly nine
     * seconds at the loop's pace.
     */
    public void drawLoading( Graphics g ) {
        if ( loadingProgress < 90 ) {
            g.setColor( 0 );
            g.fillRect( 0, 0, 128, 128 );
            g.drawImage( titleImage, 64, 64 - ( titleImage.getWidth() / 2 ), Graphics.TOP | Graphics.HCENTER );
            g.setColor( foregroundColor );
            g.fillRect( 20, 100, 90, 10 );
            g.setColor( 0xff0000 );
            g.fillRect( 20, 100, loadingProgress, 10 );
            g.setColor( 0xfcff00 );
            g.drawRect( 20, 100, 90, 10 );
        } else {
            titleImage = null;
            screenState = 0;
            loadingProgress = 0;
        }
        loadingProgress += 1;
    }

    /**
     * Reloads the title image from its resource on every frame and draws it with the Start label
     * above the left soft key.
     */
    public void drawTitle( Graphics g ) {
        titleImage = null;
        try {
            titleImage = Image.createImage( "/title" );
        } catch( Exception e ) {
        }
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.drawImage( titleImage, 2, 2, Graphics.TOP | Graphics.LEFT );
        g.setFont( bodyFont );
        g.setColor( foregroundColor );
        g.drawString( "Start", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Four track names 20 pixels apart from y 30. The cursor pair slides in: on the first frame
     * after a selection change one arrow is drawn at x 90 and the flipped one off-screen at x -40,
     * and from then on they sit at x 10 and x 30, the flipped one 17 pixels lower.
     */
    public void drawTrackMenu( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        menuX = 50;
        menuSpacing = 20;
        menuY = 10 + menuSpacing;
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.drawString( trackNames[0], 64, menuY + 0 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( trackNames[1], 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( trackNames[2], 64, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( trackNames[3], 64, menuY + 3 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0xff0000 );
        g.setColor( foregroundColor );
        g.drawString( locationPrompt, 28, 12, Graphics.TOP | Graphics.LEFT );
        if ( cursorPhase == 0 ) {
            g.drawImage( cursorImage, menuX + 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20 - 70, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            cursorPhase++;
        } else if ( cursorPhase == 1 ) {
            g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
        g.setColor( foregroundColor );
        g.drawString( "Back", 100, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Six entries 20 pixels apart from y 10 with the same sliding cursor; for the last entry the
     * flipped arrow sits at x 33 instead of 30. Drawing this menu also marks later screens as
     * reached from the main menu.
     */
    public void drawMainMenu( Graphics g ) {
        inPauseMenu = false;
        directGraphics = DirectUtils.getDirectGraphics( g );
        menuX = 50;
        menuY = 10;
        menuSpacing = 20;
        g.setFont( menuFont );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.drawString( mainMenuItems[0], 64, menuY, Graphics.TOP | Graphics.HCENTER );
        g.drawString( mainMenuItems[1], 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );

        g.drawString( mainMenuItems[2], 64, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( mainMenuItems[3], 64, menuY + 3 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( mainMenuItems[4], 64, menuY + 4 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( mainMenuItems[5], 64, menuY + 5 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0xff0000 );
        if ( cursorPhase == 0 ) {
            g.drawImage( cursorImage, menuX + 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20 - 70, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            cursorPhase = cursorPhase + 1;
        } else {
            if ( cursorPhase == 1 ) {
                if ( menuSelection == 5 ) {
                    g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
                    directGraphics.drawImage( cursorImage, menuX - 17, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                } else {
                    g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
                    directGraphics.drawImage( cursorImage, menuX - 20, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                }
            }

        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Seven entries 16 pixels apart from y 10 with the same cursor; drawing it sets inPauseMenu,
     * so help, best times, options and about return here.
     */
    public void drawPauseMenu( Graphics g ) {
        inPauseMenu = true;
        directGraphics = DirectUtils.getDirectGraphics( g );
        menuX = 50;
        menuY = 10;
        menuSpacing = 16;
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.drawString( pauseMenuItems[0], 64, menuY, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[1], 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[2], 64, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[3], 64, menuY + 3 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[4], 64, menuY + 4 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[5], 64, menuY + 5 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( pauseMenuItems[6], 64, menuY + 6 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0xff0000 );
        if ( cursorPhase == 0 ) {
            g.drawImage( cursorImage, menuX + 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20 - 70, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            cursorPhase = cursorPhase + 1;
        } else {
            if ( cursorPhase == 1 ) {
                if ( menuSelection == 6 ) {
                    g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
                    directGraphics.drawImage( cursorImage, menuX - 17, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                } else {
                    g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
                    directGraphics.drawImage( cursorImage, menuX - 20, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                }
            }

        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Damage rises one step at a time up to 8, and decreaseDamage lowers it one step at a time
     * down to 0.
     */
    public void increaseDamage() {
        if ( damageLevel < 8 ) {
            damageLevel++;
        }
    }

    public void decreaseDamage() {
        if ( damageLevel > 0 ) {
            damageLevel--;
        }
    }

    /**
     * Six green one-pixel rows from y 112 to 122, two pixels apart, with the first damageLevel of
     * them redrawn red; at exactly 6 the race ends with code 4.
     */
    public void drawDamageBar( Graphics g ) {
        g.setColor( 0, 255, 0 );
        g.fillRect( 68, 112, 11, 1 );
        g.fillRect( 68, 114, 11, 1 );
        g.fillRect( 68, 116, 11, 1 );
        g.fillRect( 68, 118, 11, 1 );
        g.fillRect( 68, 120, 11, 1 );
        g.fillRect( 68, 122, 11, 1 );
        g.setColor( 255, 0, 0 );
        if ( damageLevel == 1 ) {
            g.fillRect( 68, 112, 11, 1 );
        } else {
            if ( damageLevel == 2 ) {
                g.fillRect( 68, 112, 11, 1 );
                g.fillRect( 68, 114, 11, 1 );
            } else {
                if ( damageLevel == 3 ) {
                    g.fillRect( 68, 112, 11, 1 );
                    g.fillRect( 68, 114, 11, 1 );
                    g.fillRect( 68, 116, 11, 1 );
                } else {
                    if ( damageLevel == 4 ) {
                        g.fillRect( 68, 112, 11, 1 );
                        g.fillRect( 68, 114, 11, 1 );
                        g.fillRect( 68, 116, 11, 1 );
                        g.fillRect( 68, 118, 11, 1 );
                    } else {
                        if ( damageLevel == 5 ) {
                            g.fillRect( 68, 112, 11, 1 );
                            g.fillRect( 68, 114, 11, 1 );
                            g.fillRect( 68, 116, 11, 1 );
                            g.fillRect( 68, 118, 11, 1 );
                            g.fillRect( 68, 120, 11, 1 );
                        } else {
                            if ( damageLevel == 6 ) {
                                g.fillRect( 68, 112, 11, 1 );
                                g.fillRect( 68, 114, 11, 1 );
                                g.fillRect( 68, 116, 11, 1 );
                                g.fillRect( 68, 118, 11, 1 );
                                g.fillRect( 68, 120, 11, 1 );
                                g.fillRect( 68, 122, 11, 1 );
                                resultCode = 4;
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * Profile menu intro: animFrame 0 to 2 draw the three icons sliding in, and frame 3 is the
     * resting layout that outlines the selected icon in yellow, red or blue. Every outline takes
     * its size from menuIconB.
     */
    public void drawProfileMenu( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        if ( animFrame == 0 ) {
            g.setColor( foregroundColor );
            g.drawString( whoPrompt, 124, 10, Graphics.TOP | Graphics.LEFT );
            g.drawImage( menuIconB, 150, 33, Graphics.TOP | Graphics.LEFT );
            g.drawImage( menuIconC, -18, 60, Graphics.TOP | Graphics.LEFT );
            g.drawImage( menuIconA, 93, 120, Graphics.TOP | Graphics.LEFT );
            animFrame++;
        } else {
            if ( animFrame == 1 ) {
                g.setColor( foregroundColor );
                g.drawString( whoPrompt, 76, 10, Graphics.TOP | Graphics.LEFT );
                g.drawImage( cursorImage, 92, 33, Graphics.TOP | Graphics.LEFT );
                g.drawImage( menuIconB, 119, 33, Graphics.TOP | Graphics.LEFT );
                g.drawImage( menuIconC, 12, 60, Graphics.TOP | Graphics.LEFT );
                g.drawImage( menuIconA, 93, 105, Graphics.TOP | Graphics.LEFT );
                animFrame++;
            } else {
                if ( animFrame == 2 ) {
                    g.setColor( foregroundColor );
                    g.drawString( whoPrompt, 38, 8, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 32, 20, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 93, 25, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 82, 34, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( menuIconB, 70, 39, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( menuIconC, 28, 60, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( menuIconA, 70, 84, Graphics.TOP | Graphics.LEFT );
                    animFrame++;
                } else {
                    if ( animFrame == 3 ) {
                        g.setColor( foregroundColor );
                        g.drawString( whoPrompt, 38, 8, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, 32, 20, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, 93, 25, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, 82, 34, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( menuIconB, 70, 39, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( menuIconC, 28, 60, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( menuIconA, 70, 84, Graphics.TOP | Graphics.LEFT );
                        if ( menuSelection == 0 ) {
                            g.setColor( 0xffff00 );
                            g.drawRect( 70, 39, menuIconB.getWidth() - 1, menuIconB.getHeight() - 1 );
                        } else {
                            if ( menuSelection == 1 ) {
                                g.setColor( 0xff0000 );
                                g.drawRect( 28, 60, menuIconB.getWidth() - 1, menuIconB.getHeight() - 1 );
                            } else {
                                if ( menuSelection == 2 ) {
                                    g.setColor( 0, 0, 255 );
                                    g.drawRect( 70, 84, menuIconB.getWidth() - 1, menuIconB.getHeight() - 1 );
                                }
                            }
                        }

                    }

                }
            }

        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
        g.setColor( foregroundColor );
        g.drawString( "Back", 100, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Speedometer needle from the pivot at (46, 117); the end point is looked up from the speed in
     * a table per difficulty, for example speed 5 points nearly straight up at (47, 111). Speeds
     * with no case fall back to (49, 121).
     */
    private void drawNeedle( Graphics g, int speed ) {
        g.setColor( 255, 0, 0 );
        if ( difficultyLevel == 1 ) {
            switch( speed ) {

            case 0:
                g.drawLine( 46, 117, 43, 121 );
                break;
            case 1:
                g.drawLine( 46, 117, 42, 119 );
                break;
            case 2:
                g.drawLine( 46, 117, 41, 117 );
                break;
            case 3:
                g.drawLine( 46, 117, 43, 115 );
                break;
            case 4:
                g.drawLine( 46, 117, 45, 113 );
                break;
            case 5:
                g.drawLine( 46, 117, 47, 111 );
                break;
            case 6:
                g.drawLine( 46, 117, 49, 113 );
                break;
            case 7:
                g.drawLine( 46, 117, 50, 115 );
                break;
            case 8:
            case 9:
                g.drawLine( 46, 117, 51, 117 );
                break;
            case 10:
            case 11:
                g.drawLine( 46, 117, 50, 119 );
                break;
            case 12:
            case 13:
                g.drawLine( 46, 117, 49, 121 );
                break;
            default:
                g.drawLine( 46, 117, 49, 121 );
                break;
            }

        } else {
            if ( difficultyLevel == 2 ) {
                switch( speed ) {

                case 0:
                    g.drawLine( 46, 117, 43, 121 );
                    break;
                case 1:
                    g.drawLine( 46, 117, 42, 119 );
                    break;
                case 2:
                    g.drawLine( 46, 117, 41, 117 );
                    break;
                case 3:
                    g.drawLine( 46, 117, 43, 115 );
                    break;
                case 4:
                    g.drawLine( 46, 117, 45, 113 );
                    break;
                case 5:
                    g.drawLine( 46, 117, 47, 111 );
                    break;
                case 6:
                    g.drawLine( 46, 117, 49, 113 );
                    break;
                case 7:
                    g.drawLine( 46, 117, 50, 115 );
                    break;
                case 8:
                case 9:
                    g.drawLine( 46, 117, 50, 117 );
                    break;
                case 10:
                case 11:
                    g.drawLine( 46, 117, 50, 119 );
                    break;
                case 12:
                case 13:
                    g.drawLine( 46, 117, 49, 121 );
                    break;
                case 15:
                case 16:
                    g.drawLine( 46, 117, 48, 121 );
                    break;
                default:
                    g.drawLine( 46, 117, 49, 121 );
                    break;
                }

            } else {
                if ( difficultyLevel == 3 ) {
                    switch( speed ) {

                    case 0:
                        g.drawLine( 46, 117, 43, 121 );
                        break;
                    case 1:
                        g.drawLine( 46, 117, 42, 119 );
                        break;
                    case 2:
                        g.drawLine( 46, 117, 41, 117 );
                        break;
                    case 3:
                        g.drawLine( 46, 117, 43, 115 );
                        break;
                    case 4:
                        g.drawLine( 46, 117, 45, 113 );
                        break;
                    case 5:
                        g.drawLine( 46, 117, 47, 111 );
                        break;
                    case 6:
                        g.drawLine( 46, 117, 49, 113 );
                        break;
                    case 7:
                        g.drawLine( 46, 117, 50, 115 );
                        break;
                    case 8:
                    case 9:
                        g.drawLine( 46, 117, 51, 117 );
                        break;
                    case 10:
                    case 11:
                        g.drawLine( 46, 117, 51, 119 );
                        break;
                    case 12:
                    case 13:
                        g.drawLine( 46, 117, 51, 121 );
                        break;
                    case 15:
                    case 16:
                        g.drawLine( 46, 117, 50, 121 );
                        break;
                    case 18:
                    case 19:
                        g.drawLine( 46, 117, 50, 121 );
                        break;
                    case 20:
                    case 21:
                        g.drawLine( 46, 117, 50, 121 );
                        break;
                    default:
                        g.drawLine( 46, 117, 49, 121 );
                        break;
                    }

                }
            }
        }
    }

    /**
     * Each runner has its own dot row on the progress strip at y 114, 117 and 120, the player's in
     * blue. When baseX passes the runner's threshold below 16000, the threshold moves on by 16000
     * / 32 + 50 = 550 and the dot moves one pixel; at 20 pixels the next passes use up the tries
     * instead. The dot is drawn at markerX + 86, so a fresh race starts it at x 88.
     */
    public void drawMarker( Graphics g, Runner runner ) {
        byte number = runner.number;
        int position = runner.baseX;
        switch( number ) {

        case 1:
            g.setColor( 255 );
            if ( position > playerMarkerNext && position < 16000 ) {
                playerMarkerNext = playerMarkerNext + ( 16000 / 32 ) + 50;
                if ( playerMarkerX == 20 && playerTries > 0 ) {
                    playerTries--;
                } else {
                    playerMarkerX++;
                }
            }
            g.fillRect( ( playerMarkerX + ( 120 - 32 ) ) - 2, 114, 2, 3 );
            break;
        case 2:
            g.setColor( 0xffff00 );
            if ( position > rivalAMarkerNext && position < 16000 ) {
                rivalAMarkerNext = rivalAMarkerNext + ( 16000 / 32 ) + 50;
                if ( rivalAMarkerX == 20 && rivalATries > 0 ) {
                    rivalATries--;
                } else {
                    rivalAMarkerX++;

                }
            }
            g.fillRect( ( rivalAMarkerX + ( 120 - 32 ) ) - 2, 117, 2, 3 );
            break;
        case 3:
            g.setColor( 0xffff00 );
            if ( position > rivalBMarkerNext && position < 16000 ) {
                rivalBMarkerNext = rivalBMarkerNext + ( 16000 / 32 ) + 50;
                if ( rivalBMarkerX == 20 && rivalBTries > 0 ) {
                    rivalBTries--;
                } else {
                    rivalBMarkerX++;
                }
            }
            g.fillRect( ( rivalBMarkerX + ( 120 - 32 ) ) - 2, 120, 2, 3 );
            break;
        }

    }

    /**
     * Fuel falls one unit at a time down to 0 and increaseFuel raises it up to 6; setFuel stores
     * its value unchecked.
     */
    public void decreaseFuel() {
        if ( fuelLevel > 0 ) {
            fuelLevel--;
        }
    }

    public void increaseFuel() {
        if ( fuelLevel < 6 ) {
            fuelLevel++;
        }
    }

    public void setFuel( int value ) {
        fuelLevel = value;
    }

    public int getFuel() {
        return fuelLevel;
    }

    /**
     * Fuel gauge needle from the pivot at (20, 117); at 0 it ends the race with code 5, and since
     * drawTrackScene calls it every frame, empty fuel is noticed at once. Values outside 0 to 6
     * draw no needle.
     */
    public void drawFuelMeter( Graphics g ) {
        g.setColor( 255, 0, 0 );
        switch( fuelLevel ) {
        case 0:
            g.drawLine( 20, 117, 17, 121 );
            resultCode = 5;
            break;
        case 1:
            g.drawLine( 20, 117, 15, 117 );
            break;
        case 2:
            g.drawLine( 20, 117, 15, 117 );
            break;
        case 3:
            g.drawLine( 20, 117, 19, 113 );
            break;
        case 4:
            g.drawLine( 20, 117, 23, 113 );
            break;
        case 5:
            g.drawLine( 20, 117, 25, 117 );
            break;
        case 6:
            g.drawLine( 20, 117, 23, 121 );
            break;
        }

    }

    /**
     * Draws the dashboard: the ground image against the bottom edge, then the speed and fuel
     * needles, with the clip reset to the full screen first.
     */
    public void drawTrackScene( Graphics g, int speed ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( backgroundColor );
        g.setClip( 0, 0, 128, 128 );
        g.drawImage( groundImage, 0, 128 - groundImage.getHeight(), Graphics.TOP | Graphics.LEFT );
        drawNeedle( g, speed );
        drawFuelMeter( g );
    }

    /**
     * Shows lines helpTop up to helpBottom from y 30, one font height plus 2 apart, with arrows
     * when more text lies above or below. helpY goes back to 20 afterwards so the next frame
     * starts at the top again.
     */
    public void drawHelp( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.drawString( "Help", 64, 5, Graphics.TOP | Graphics.HCENTER );
        g.setFont( bodyFont );
        if ( helpTop > 0 ) {
            directGraphics.drawImage( arrowImage, 59, 117, Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_VERTICAL );
        }
        if ( helpBottom < helpLines.length - 2 ) {
            g.drawImage( arrowImage, 69, 117, Graphics.TOP | Graphics.HCENTER );
        }
        // With a 12-pixel font the rows land at y 30, 44, 58 and so on.
        int rowHeight = bodyFont.getHeight() + 2;
        for( int i = helpTop; i < helpBottom; i++ ) {
            if ( helpBottom < helpLines.length ) {
                g.drawString( helpLines[i], 64, 10 + helpY, Graphics.TOP | Graphics.HCENTER );
                helpY += rowHeight;
            }
        }

        helpY = 20;
        g.setColor( foregroundColor );
        g.drawString( "Back", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Runs on the game thread from paint, passing a right soft key press to keyPressed so the exit
     * screen follows the Back rules there.
     */
    public void backFromScreen( Graphics g ) {
        keyPressed( -7 );
    }

    /**
     * Fixed credit text with a Back label.
     */
    public void drawAbout( Graphics g ) {
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.drawString( "About", 64, 2, Graphics.TOP | Graphics.HCENTER );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        g.drawString( "Raftar v 1.1.1", 64, 12, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "28/10/2004", 64, 27, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "Example Studio", 64, 42, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "(c) Example Studio 2004", 64, 57, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "All Rights Reserved", 64, 72, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "support@studio.example", 64, 87, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "www.studio.example", 64, 102, Graphics.TOP | Graphics.HCENTER );
        g.setColor( foregroundColor );
        g.drawString( "Back", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Two entries 25 pixels apart from y 40 with the sliding cursor; selection 0 resets best times
     * and 1 returns to the main menu.
     */
    public void drawOptions( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );

        menuY = 40;
        menuSpacing = 25;
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );

        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );

        g.drawString( "Options", 64, 10, Graphics.TOP | Graphics.HCENTER );

        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );

        g.drawString( "Reset Best Times", 64, menuY, Graphics.TOP | Graphics.HCENTER );

        g.drawString( "Main Menu", 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );

        if ( cursorPhase == 0 ) {
            g.drawImage( cursorImage, menuX + 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20 - 70, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );

            cursorPhase = cursorPhase + 1;
        } else if ( cursorPhase == 1 ) {
            g.drawImage( cursorImage, menuX - 40, menuY - 5 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20, menuY + 12 + menuSelection * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Cache setters read by drawBestTimes.
     */
    public void setBestTimes( int easy, int medium, int hard ) {
        bestEasy = easy;
        bestMedium = medium;
        bestHard = hard;
    }

    public void setBestNames( String easy, String medium, String hard ) {
        bestEasyName = easy;
        bestMediumName = medium;
        bestHardName = hard;
    }

    /**
     * One header and one "name time" line per difficulty; a level with no record shows an empty
     * name and 0.
     */
    public void drawBestTimes( Graphics g ) {
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.drawString( "Best Times", 64, 10, Graphics.TOP | Graphics.HCENTER );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
        g.drawString( "Easy", 64, 30, Graphics.TOP | Graphics.HCENTER );
        g.drawString( new StringBuffer().append( bestEasyName ).append( " " ).append( bestEasy ).toString(), 64, 45, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "Medium", 64, 60, Graphics.TOP | Graphics.HCENTER );
        g.drawString( new StringBuffer().append( bestMediumName ).append( " " ).append( bestMedium ).toString(), 64, 75, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "Hard", 64, 90, Graphics.TOP | Graphics.HCENTER );
        g.drawString( new StringBuffer().append( bestHardName ).append( " " ).append( bestHard ).toString(), 64, 105, Graphics.TOP | Graphics.HCENTER );
        g.setColor( foregroundColor );
        g.drawString( "Back", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * The win animation cycles animFrame through 0 to 5, moving cursor images across the screen;
     * frame 5 adds nothing and wraps to 0. Next is handled by keyPressed in state 10.
     */
    public void drawWin( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
        g.drawString( "you", 64, 32, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "win", 64, 55, Graphics.TOP | Graphics.HCENTER );
        if ( animFrame == 0 ) {
            directGraphics.drawImage( cursorImage, -43, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            animFrame++;
        } else {
            if ( animFrame == 1 ) {
                directGraphics.drawImage( cursorImage, -24, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                directGraphics.drawImage( cursorImage, -75, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                g.drawImage( cursorImage, 110, 33, Graphics.TOP | Graphics.LEFT );
                animFrame++;
            } else {
                if ( animFrame == 2 ) {
                    directGraphics.drawImage( cursorImage, 47, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                    directGraphics.drawImage( cursorImage, -6, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                    g.drawImage( cursorImage, 32, 28, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 93, 33, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 82, 48, Graphics.TOP | Graphics.LEFT );
                    animFrame++;
                } else {
                    if ( animFrame == 3 ) {
                        directGraphics.drawImage( cursorImage, 109, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                        directGraphics.drawImage( cursorImage, 55, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                        g.drawImage( cursorImage, -38, 28, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, 10, 33, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, -2, 48, Graphics.TOP | Graphics.LEFT );
                        animFrame++;
                    } else {
                        if ( animFrame == 4 ) {
                            directGraphics.drawImage( cursorImage, 135, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                            g.drawImage( cursorImage, -53, 33, Graphics.TOP | Graphics.LEFT );
                            g.drawImage( cursorImage, -75, 48, Graphics.TOP | Graphics.LEFT );
                            animFrame++;
                        } else {
                            if ( animFrame == 5 ) {
                                animFrame = 0;
                            }

                        }
                    }

                }
            }

        }
        g.setFont( bodyFont );
        g.setColor( foregroundColor );
        g.drawString( "Next", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Same animation as drawWin with the lose text; Next returns to the main menu.
     */
    public void drawLose( Graphics g ) {
        directGraphics = DirectUtils.getDirectGraphics( g );
        g.setColor( 0 );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
        g.drawString( "you", 64, 32, Graphics.TOP | Graphics.HCENTER );
        g.drawString( "lose", 64, 55, Graphics.TOP | Graphics.HCENTER );
        if ( animFrame == 0 ) {
            directGraphics.drawImage( cursorImage, -43, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            animFrame++;
        } else {
            if ( animFrame == 1 ) {
                directGraphics.drawImage( cursorImage, -24, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                directGraphics.drawImage( cursorImage, -75, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                g.drawImage( cursorImage, 110, 33, Graphics.TOP | Graphics.LEFT );
                animFrame++;
            } else {
                if ( animFrame == 2 ) {
                    directGraphics.drawImage( cursorImage, 47, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                    directGraphics.drawImage( cursorImage, -6, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                    g.drawImage( cursorImage, 32, 28, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 93, 33, Graphics.TOP | Graphics.LEFT );
                    g.drawImage( cursorImage, 82, 48, Graphics.TOP | Graphics.LEFT );
                    animFrame++;
                } else {
                    if ( animFrame == 3 ) {
                        directGraphics.drawImage( cursorImage, 109, 168, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                        directGraphics.drawImage( cursorImage, 55, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                        g.drawImage( cursorImage, -38, 28, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, 10, 33, Graphics.TOP | Graphics.LEFT );
                        g.drawImage( cursorImage, -2, 48, Graphics.TOP | Graphics.LEFT );
                        animFrame++;
                    } else {
                        if ( animFrame == 4 ) {
                            directGraphics.drawImage( cursorImage, 135, 154, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
                            g.drawImage( cursorImage, -53, 33, Graphics.TOP | Graphics.LEFT );
                            g.drawImage( cursorImage, -75, 48, Graphics.TOP | Graphics.LEFT );
                            animFrame++;
                        } else {
                            if ( animFrame == 5 ) {
                                animFrame = 0;
                            }

                        }
                    }

                }
            }

        }
        g.setFont( bodyFont );
        g.setColor( foregroundColor );
        g.drawString( "Next", 2, 117, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Three difficulty labels drawn with the menuY and menuSpacing left by the previous screen;
     * the chosen label is drawn a second time, and the cursor row follows difficultyLevel - 1.
     */
    public void drawDifficultyMenu( Graphics g ) {
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL ) );
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, 128, 128 );
        g.setColor( foregroundColor );
        g.drawString( difficultyLabels[0], 64, menuY + 0 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( difficultyLabels[1], 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.drawString( difficultyLabels[2], 64, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0xff0000 );
        g.setColor( foregroundColor );
        g.drawString( difficultyPrompt, 2, 12, Graphics.TOP | Graphics.LEFT );
        switch( difficultyLevel ) {
        case 1:
            g.drawString( difficultyLabels[0], 64, menuY + 0 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
            break;
        case 2:
            g.drawString( difficultyLabels[1], 64, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
            break;
        case 3:
            g.drawString( difficultyLabels[2], 64, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER );
            break;
        }
        directGraphics = DirectUtils.getDirectGraphics( g );
        if ( cursorPhase == 0 ) {
            g.drawImage( cursorImage, menuX + 40, menuY - 5 + ( difficultyLevel - 1 ) * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20 - 70, menuY + 12 + ( difficultyLevel - 1 ) * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
            cursorPhase++;
        } else if ( cursorPhase == 1 ) {
            g.drawImage( cursorImage, menuX - 40, menuY - 5 + ( difficultyLevel - 1 ) * menuSpacing, Graphics.TOP | Graphics.LEFT );
            directGraphics.drawImage( cursorImage, menuX - 20, menuY + 12 + ( difficultyLevel - 1 ) * menuSpacing, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
        }
        g.setColor( foregroundColor );
        g.drawString( "Select", 2, 117, Graphics.TOP | Graphics.LEFT );
        g.setColor( foregroundColor );
        g.drawString( "Back", 100, 117, Graphics.TOP | Graphics.LEFT );
    }
}
