/*
 * Starts the phone and polls until the main menu, keeping each state once per run. It checks the
 * order of states seen on the way, then checks that keys move menuIndex down and up.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void thePhoneShowsTheSplashTheLogoAndTheTitleThenTheMainMenuWhoseKeysMoveTheHighlight() {
        startPhone();
        List<Integer> states = new ArrayList<Integer>();
        waitFor("the main menu", () -> {
            // A state is appended only when it changes, so repeated polls of the same screen add
            // nothing.
            if (states.isEmpty() || states.get(states.size() - 1) != MainCanvas.currentState) {
                states.add((int) MainCanvas.currentState);
            }
            return MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU;
        });
        // The last entry is always STATE_MAIN_MENU, since the loop records it before it stops.
        assertEquals(Arrays.asList(116, 114, 100, 102), states);
        assertEquals(canvas(), current());
        assertEquals(0, MainCanvas.menuIndex);
        press(-2, "the highlight on the second entry", () -> MainCanvas.menuIndex == 1);
        // 56 is the '8' key, which moves down like -2.
        press(56, "the highlight on the third entry", () -> MainCanvas.menuIndex == 2);
        press(-1, "the highlight back on the second entry", () -> MainCanvas.menuIndex == 1);
    }
}
