/*
 * Checks in the running game that an enemy walks toward the hero and then hurts him by contact.
 * distance is the Manhattan distance between the enemy's screen position and the hero.
 */
import org.junit.Test;

public class EnemyTest extends GameTest {
    static int distance(int[] enemy) {
        return Math.abs(enemy[9] + enemy[4] + MainCanvas.scrollX - MainCanvas.heroX)
                + Math.abs(enemy[10] + enemy[5] + MainCanvas.scrollY - MainCanvas.heroY);
    }

    @Test
    public void enemiesCloseInOnTheHeroAndHurtHim() {
        start();
        play(0);
        // a charging hero strikes no one he touches
        press(51, "the charge", () -> MainCanvas.chargeStarted);
        // enemy 16 (type 1) at (100, 100), the hero at (60, 180), with no item between them
        int[] enemy = battle().levelLayouts[0][16];
        placeHero(16, 60, 180, 180);
        int far = distance(enemy);
        // Requires the enemy to close in by more than 40 px, rather than just shuffle back and
        // forth.
        waitFor("the enemy closing in", () -> distance(enemy) < far - 40);
        waitFor("the hero hurt", () -> battle().playerHealth[0] < Battle.maxHealth[0]);
    }
}
