/*
 * Starts the game once for the class. Each test plays a hero and ends with entry 4 back to the
 * main menu, because JUnit does not fix the order of tests and the next test's play needs the main
 * menu.
 */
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
        // Holding -4 walks the hero right until he is past the middle of the screen.
        press(-4, "the hero moving", () -> MainCanvas.heroX > MainCanvas.SCREEN_W / 2);
        int x = MainCanvas.heroX;
        // Entry 0 must leave the hero exactly where he was.
        ingameMenu(0, "play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(x, MainCanvas.heroX);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void restartSetsHealthLivesAndScoreBackToTheLevelStart() {
        play(2);
        int health = battle().playerHealth[2];
        int lives = MainCanvas.lives;
        int score = MainCanvas.score;
        // Health, lives and score are spoiled after the level has started. Entry 1 must bring back
        // the values captured just before.
        battle().playerHealth[2] = 5;
        MainCanvas.lives = lives - 1;
        MainCanvas.score = score + 40;
        ingameMenu(1, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(health, battle().playerHealth[2]);
        assertEquals(lives, MainCanvas.lives);
        assertEquals(score, MainCanvas.score);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void backToTheMainMenuRefillsTheHeroWhoPlayed() {
        play(1);
        battle().playerHealth[1] = 5;
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        // Quitting also resets levelIndex to 0. After that, a new game with the same hero must
        // give him full health again.
        assertEquals(0, MainCanvas.levelIndex);
        play(1);
        assertEquals(Battle.maxHealth[1], battle().playerHealth[1]);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    @Test
    public void soundAndHelpGoBackToTheInGameMenu() {
        play(0);
        ingameMenu(2, "the sound menu", () -> MainCanvas.currentState == MainCanvas.STATE_SOUND_MENU);
        // In the sound menu, -2 selects index 1 and fire applies it. getState 1 is checked for a
        // stopped tune and 0 for a playing one. -7 goes back to the in-game menu, not the main
        // menu.
        press(-2, "声音  关", () -> MainCanvas.soundMenuIndex == 1);
        press(-5, "the level tune stopped", () -> MainCanvas.sounds[MainCanvas.bgmTrack].getState() == 1);
        press(-7, "the in-game menu", () -> MainCanvas.currentState == MainCanvas.STATE_INGAME_MENU);
        ingameMenu(2, "the sound menu", () -> MainCanvas.currentState == MainCanvas.STATE_SOUND_MENU);
        press(-1, "声音  开", () -> MainCanvas.soundMenuIndex == 0);
        press(-5, "the level tune", () -> MainCanvas.sounds[MainCanvas.bgmTrack].getState() == 0);
        press(-7, "the in-game menu", () -> MainCanvas.currentState == MainCanvas.STATE_INGAME_MENU);
        // Help is entry 3, and -7 returns from it to the in-game menu as well.
        ingameMenu(3, "the help", () -> MainCanvas.currentState == MainCanvas.STATE_GAME_HELP);
        press(-7, "the in-game menu", () -> MainCanvas.currentState == MainCanvas.STATE_INGAME_MENU);
        ingameMenu(4, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }
}
