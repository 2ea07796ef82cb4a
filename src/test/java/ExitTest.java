import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitShowsTheThanksThenEndsTheMidlet() {
        start();
        long chosen = System.currentTimeMillis();
        mainMenu(5, "the thanks screen", () -> MainCanvas.currentState == MainCanvas.STATE_CREDITS);
        waitFor("the MIDlet ended", () -> GameMIDlet.instance == null);
        assertTrue(System.currentTimeMillis() - chosen >= 1500);
    }
}
