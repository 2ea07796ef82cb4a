import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void thePhoneStartsTheGameAtTheMainMenuAndItsKeysMoveTheHighlight() {
        start();
        assertEquals(canvas(), current());
        assertEquals(0, MainCanvas.menuIndex);
        press(-2, "the highlight on the second entry", () -> MainCanvas.menuIndex == 1);
        press(56, "the highlight on the third entry", () -> MainCanvas.menuIndex == 2);
        press(-1, "the highlight back on the second entry", () -> MainCanvas.menuIndex == 1);
    }
}
