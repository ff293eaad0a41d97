import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 13: a locked copy counts every exit as a used trial. */
public class ExitTest {

    @Test
    public void exitWithNoTrialUsedQuitsAndDestroyAppSavesTheTrial() throws Exception {
        Phone.toMainMenu();
        Phone.press(-1, -5);
        Phone.waitUntil(() -> !(Phone.midlet() instanceof RaftarMIDlet));
        assertEquals(1, RaceCanvas.trialAttempts);
        assertEquals(1, Phone.savedTrials());
    }
}
