/*
 * Starts the game once and exercises the main menu, hero select, sound, help and about screens.
 * Each test ends back on the main menu, because the next one starts from there whatever the order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void theMainMenuHighlightWrapsBothWays() {
        // Key 50 moves the highlight up to entry 0 first, so the wrap below starts from a known
        // entry.
        while (MainCanvas.menuIndex != 0) {
            int index = MainCanvas.menuIndex;
            press(50, "the highlight moving up", () -> MainCanvas.menuIndex != index);
        }
        // From entry 0, -1 wraps to entry 5, and key 56 wraps from 5 back to 0.
        press(-1, "the highlight on the last entry", () -> MainCanvas.menuIndex == 5);
        press(56, "the highlight on the first entry", () -> MainCanvas.menuIndex == 0);
    }

    @Test
    public void heroSelectTurnsBothWaysAndLoadsTheChosenHero() {
        mainMenu(0, "hero select", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_SELECT);
        // From the first hero, -3 wraps to hero 3 and 54 wraps back to hero 0. -4 then selects
        // hero 1 and 53 confirms like fire, which must load hero 1's image on level 0.
        press(-3, "the last hero", () -> MainCanvas.menuIndex == 3);
        press(54, "the first hero", () -> MainCanvas.menuIndex == 0);
        press(-4, "the second hero", () -> MainCanvas.menuIndex == 1);
        press(53, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        assertEquals(1, Battle.playerType);
        assertNotNull(battle().playerImage);
        assertEquals(0, MainCanvas.levelIndex);
        int[] colors = screenColors();
        assertNotEquals("the level's name stands out from the screen", colors[0], colors[1]);
        waitForGate();
        // Leaves at the gate, so the test returns to the main menu without playing.
        leaveGate();
    }

    @Test
    public void soundOffStopsEveryTuneAndOnPlaysTheMenuTuneAgain() {
        mainMenu(2, "the sound menu", () -> MainCanvas.currentState == MainCanvas.STATE_SOUND_MENU);
        waitFor("the menu tune", () -> MainCanvas.sounds[0].getState() == 0);
        press(-2, "声音  关", () -> MainCanvas.soundMenuIndex == 1);
        press(-5, "the sound off", () -> !MainCanvas.soundEnabled);
        assertEquals(1, MainCanvas.sounds[0].getState());
        // Tune 1 is started by hand while the sound is off. It must stop again, so nothing plays
        // while the sound is off.
        MainCanvas.sounds[1].play(0);
        waitFor("every tune stopped", () -> MainCanvas.sounds[1].getState() == 1);
        press(-1, "声音  开", () -> MainCanvas.soundMenuIndex == 0);
        // The left soft key applies the choice just as fire does.
        press(-6, "the menu tune", () -> MainCanvas.soundEnabled && MainCanvas.sounds[0].getState() == 0);
        press(-7, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void theHelpScrollsAndGoesBack() {
        mainMenu(3, "the help", () -> MainCanvas.currentState == MainCanvas.STATE_GAME_HELP);
        // A single held press scrolls the help by at least 2, so holding the key repeats the
        // scroll.
        press(-2, "the help scrolled", () -> MainCanvas.helpScroll >= 2);
        press(50, "the help scrolled back", () -> MainCanvas.helpScroll == 0);
        press(-7, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void aboutScrollsAndGoesBack() {
        mainMenu(4, "about", () -> MainCanvas.currentState == MainCanvas.STATE_ABOUT);
        press(56, "about scrolled", () -> MainCanvas.aboutScroll > 0);
        press(-7, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        // The about screen's scroll must be reset on leaving it.
        assertEquals(0, MainCanvas.aboutScroll);
    }
}
