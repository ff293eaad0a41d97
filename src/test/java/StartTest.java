/*
 * Checks screen -1 at start, screen 0 next by itself, then the main menu, screen 1, after -5.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void loadingBarThenTitleThenMainMenuOnSelect() throws Exception {
        Phone.start();
        assertEquals(-1, Phone.screen());
        Phone.waitForScreen(0);
        Phone.press(-5);
        assertEquals(1, Phone.screen());
    }
}
