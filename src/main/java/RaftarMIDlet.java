/*
 * Starts the game by creating a RaceCanvas and making it the current screen. On destroy, while
 * RaceCanvas.unlocked is 0, it counts one more trial attempt and saves it before telling the
 * platform the MIDlet is finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class RaftarMIDlet extends MIDlet {
    private Display display; 
  
    /**
     * The platform also calls startApp when resuming from pause, and each call builds a fresh
     * RaceCanvas.
     */
    public void startApp() { 
        display = Display.getDisplay(this);
        RaceCanvas game = new RaceCanvas(this);
        showScreen(game);
    }
    
    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) { 
        if( RaceCanvas.unlocked == 0 ){
            RaceCanvas.trialAttempts++;
            RaceCanvas.writeSaveData();
        }

        notifyDestroyed();
        display.setCurrent(null);
        
    }

    public void showScreen(Displayable screen) {
        display.setCurrent(screen);
    }

    public void quit(){
        destroyApp(true);
    }
}
