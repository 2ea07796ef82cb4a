/*
 * Starts one game with hero 0 on level 1 and tests play through the running emulator. Most tests
 * first call placeHero or placeHeroBelow to set up a known scene, while paused. The item and enemy
 * rows they use are the same ones BattleRulesTest and MapRendererTest check directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
        play(0);
    }

    @Test
    public void theHeroMovesAndTheMapScrolls() {
        // Puts the hero at the bottom of the screen with no scroll. Holding -1 must then both
        // scroll the map and move the hero up.
        placeHero(-1, MainCanvas.SCREEN_W / 2, MainCanvas.SCREEN_H, 0);
        press(-1, "the map scrolling", () -> MainCanvas.scrollY > 0);
        assertTrue(MainCanvas.heroY < MainCanvas.SCREEN_H);
        int x = MainCanvas.heroX;
        press(52, "the hero walking left", () -> MainCanvas.heroX < x);
    }

    @Test
    public void walkingIntoAnEnemyStrikesItUntilItBlinksOutAndEvery300PointsGiveALife() {
        int lives = MainCanvas.lives;
        // One kill scores 10, taking 290 to 300. Crossing 300 must add a life.
        MainCanvas.score = 290;
        int[] enemy = placeHeroBelow(13, 40);
        // Enemy 13 starts at 10 health and the hero walks up into it with no charge, so touch
        // strikes are what bring it down.
        press(-1, "the enemy struck", () -> enemy[7] < 10);
        waitFor("the enemy gone", () -> enemy[7] == -1);
        assertEquals(300, MainCanvas.score);
        waitFor("a life more", () -> MainCanvas.lives == lives + 1);
    }

    @Test
    public void theReleasedChargeHurtsAnEnemyInItsReach() {
        press(51, "the charge", () -> MainCanvas.chargeStarted);
        int[] enemy = placeHeroBelow(12, 40);
        // The second 51 releases the charge that the first one started, with enemy 12 (40 health)
        // 40 px above.
        press(51, "the attack", () -> MainCanvas.attackReleased);
        waitFor("the enemy hurt", () -> enemy[7] < 40);
    }

    @Test
    public void walkingIntoAnItemStrikesItAndPicksItUp() {
        // At scroll 360 the item is at x 52, y 123, so walking up from (64, 150) reaches it.
        // Picking it up turns the tile to 70 and raises health from 5 to 15.
        placeHero(-1, 64, 150, 360);
        battle().playerHealth[0] = 5;
        press(-1, "the item picked up", () -> MapRenderer.layouts[0][14][1] == 70);
        assertEquals(15, battle().playerHealth[0]);
    }

    @Test
    public void pauseFreezesTheEnemiesUntilItIsPressedAgain() {
        int[] enemy = placeHeroBelow(14, 60);
        press(-7, "the pause", () -> MainCanvas.paused);
        // While paused, enemy 14's y offset must stay the same across five drawn frames.
        int y = enemy[5];
        frames(5);
        assertEquals(y, enemy[5]);
        press(-7, "play going on", () -> !MainCanvas.paused);
        waitFor("the enemy walking", () -> enemy[5] != y);
    }

    @Test
    public void hidingTheGamePausesIt() {
        // Showing another screen hides the canvas, which must pause play. Putting the canvas back
        // does not resume play by itself, so -7 is needed.
        Form call = new Form("call");
        display().setCurrent(call);
        waitFor("the pause", () -> MainCanvas.paused);
        display().setCurrent(canvas());
        press(-7, "play going on", () -> !MainCanvas.paused);
    }
}
