/*
 * Chooses the main menu's last entry and checks that the thanks screen's text differs in colour
 * from its cleared background. It then checks that the MIDlet ends by itself at least 1.5 s after
 * the choice, timed from before the key press.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitShowsTheThanksThenEndsTheMidlet() {
        start();
        long chosen = System.currentTimeMillis();
        mainMenu(5, "the thanks screen", () -> MainCanvas.currentState == MainCanvas.STATE_CREDITS);
        int[] colors = screenColors();
        assertNotEquals("the thanks stand out from the screen", colors[0], colors[1]);
        waitFor("the MIDlet ended", () -> GameMIDlet.instance == null);
        assertTrue(System.currentTimeMillis() - chosen >= 1500);
    }
}
