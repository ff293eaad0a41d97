/*
 * A shot that moves 40 pixels right on each advance call along one lane row and is drawn relative
 * to a scrolling baseX. It ends when checkHit finds an obstacle in its row at or behind its x, or
 * once it is drawn more than 128 pixels past baseX. Ending off-screen clears the fired flag and
 * resets the player's renderer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile {
    private int x;
    private int y;
    private int frameDelay;
    private int lifeCount;
    private int row;
    /**
     * Static, so every new shot reloads the one image that all shots share.
     */
    private static Image image;
    private boolean active;

    public Projectile(int x, int lane){
        this.x = x;
        this.y = LaneLayout.rowOffsets[lane];
        this.row = lane;

        this.frameDelay = 10;
        this.lifeCount = 2;
        active = true;
        try {
            image = Image.createImage("/b/1");
        }catch (Exception e){}

    }

    public void draw(Graphics g, int baseX){
        if( active ) {
            g.drawImage(image, x - baseX, y, Graphics.TOP | Graphics.LEFT);
            // Once drawn more than 128 pixels right of baseX, the shot retires and resets the
            // shot flag and the player's raft pose.
            if( x - baseX > 128 ){
                active = false;
                RaceCanvas.shotFired = false;
                RaceCanvas.player.clearAfterEvent();
                RaceCanvas.player.renderer.resetState();
                RaceCanvas.player.renderer.setKind(1);
            }
        }
    }

    public void advance(){
        if( active ) x+=40;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public boolean checkHit(Obstacle o){
        if( !active)return false;
        // Any obstacle whose posX is at or left of the shot in the same row counts as a hit, and
        // the shot then stops drawing.
        if( x >= o.posX && this.row == o.row ){
            active = false;
            return true;
        }
        return false;
    }
}
