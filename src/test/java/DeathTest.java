/*
 * Plays hero 0 and empties his health once for each remaining life. Each death must first show
 * heroAction 4 and then spend exactly one life, with health refilled and play going on. One more
 * death after the last life brings the game-over state with its image loaded, and key 53 leaves
 * that for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class DeathTest extends GameTest {
    @Test
    public void deathSpendsALifeAndAfterTheLastComesTheGameOver() {
        start();
        play(0);
        int lives = MainCanvas.lives;
        for (int life = lives - 1; life >= 0; life--) {
            // The lambda needs a copy of life that does not change.
            int left = life;
            battle().playerHealth[0] = 0;
            waitFor("the hero blinking", () -> MainCanvas.heroAction == 4);
            waitFor("a life spent", () -> MainCanvas.lives == left);
            assertEquals(Battle.maxHealth[0], battle().playerHealth[0]);
            assertEquals(MainCanvas.STATE_PLAY, MainCanvas.currentState);
        }
        battle().playerHealth[0] = 0;
        waitFor("the game over", () -> MainCanvas.currentState == MainCanvas.STATE_GAME_OVER);
        assertNotNull(battle().gameOverImage);
        press(53, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }
}
