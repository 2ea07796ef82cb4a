/*
 * Starts the game once and then works through level choice and level ends. chooseLevel goes
 * through the level menu, hero select with the default hero, and the gate. clearGuards empties the
 * first levelDepth rows of the current level, which the game treats as the level being cleared.
 * Each test returns to the main menu, or ends at it, so the next one can begin there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelClearTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /** From the main menu, 选择关卡: the level, hero select, and through the gate into play. */
    static void chooseLevel(int level) {
        mainMenu(1, "the level menu", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_MENU);
        while (MainCanvas.levelMenuIndex != level) {
            int index = MainCanvas.levelMenuIndex;
            // The level menu's highlight also only moves down, through the same key as the main
            // menu.
            press(-2, "the highlight moving down", () -> MainCanvas.levelMenuIndex != index);
        }
        // Fire is pressed twice. The first press goes to hero select and the second takes the hero
        // highlighted by default.
        press(-5, "hero select", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_SELECT);
        press(-5, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        throughGate();
    }

    /** Takes out the level's guards, the first Battle.levelDepth rows. */
    static void clearGuards() {
        for (int i = 0; i < battle().levelDepth[MainCanvas.levelIndex]; i++) {
            // Health -1 takes the guard out.
            battle().levelLayouts[MainCanvas.levelIndex][i][7] = -1;
        }
    }

    @Test
    public void chooseLevelGoesToHeroSelectAndThenToThatLevel() {
        mainMenu(1, "the level menu", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_MENU);
        // First checks that -7 leads back from the level menu before choosing a level through it.
        press(-7, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        chooseLevel(2);
        assertEquals(2, MainCanvas.levelIndex);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void withTheGuardsGoneTheNextLevelStartsToTheOtherTune() {
        play(0);
        // The tune is noted before the level ends, so it can be compared with the next level's.
        int tune = MainCanvas.bgmTrack;
        clearGuards();
        waitFor("the next level's name", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        assertEquals(1, MainCanvas.levelIndex);
        assertNotEquals(tune, MainCanvas.bgmTrack);
        // The old tune must be stopped (state 1) and the new one playing (state 0) while the
        // level's name is shown.
        assertEquals(1, MainCanvas.sounds[tune].getState());
        assertEquals(0, MainCanvas.sounds[MainCanvas.bgmTrack].getState());
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(1, MainCanvas.levelIndex);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void afterTheLastLevelTheEndingScrollsAndAnyKeyButBackGoesToTheMainMenu() {
        // Level 6 is the last, so clearing its guards leads to the ending instead of a level
        // start.
        chooseLevel(6);
        clearGuards();
        waitFor("the ending", () -> MainCanvas.currentState == MainCanvas.STATE_CLEAR_ENDING);
        waitFor("the ending's last line", () -> MainCanvas.endingScroll == canvas().endingLines.length - 1);
        // colorR changes from frame to frame. This shows that -7 was read without leaving the
        // ending, and only then does fire leave it.
        int color = canvas().colorR;
        press(-7, "a frame of the ending", () -> canvas().colorR != color);
        assertEquals(MainCanvas.STATE_CLEAR_ENDING, MainCanvas.currentState);
        press(-5, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }
}
