import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class InGameMenuTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void continueGoesOnWhereThePlayerLeft() {
        play(0);
        press(-4, "the hero moving", () -> MainCanvas.heroX > MainCanvas.SCREEN_W / 2);
        int x = MainCanvas.heroX;
        ingameMenu(0, "play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(x, MainCanvas.heroX);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void restartSetsHealthLivesAndScoreBackToTheLevelStart() {
        play(2);
        int health = battle().playerHealth[2];
        int lives = MainCanvas.speedLevel;
        int score = MainCanvas.tickCount;
        battle().playerHealth[2] = 5;
        MainCanvas.speedLevel = lives - 1;
        MainCanvas.tickCount = score + 40;
        ingameMenu(1, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(health, battle().playerHealth[2]);
        assertEquals(lives, MainCanvas.speedLevel);
        assertEquals(score, MainCanvas.tickCount);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void backToTheMainMenuRefillsTheHeroWhoPlayed() {
        play(1);
        battle().playerHealth[1] = 5;
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        assertEquals(0, MainCanvas.levelIndex);
        play(1);
        assertEquals(Battle.maxHealth[1], battle().playerHealth[1]);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }
}
