/*
 * Starts one game with hero 0. strikeItem breaks level 1's item at row 14, column 1 with the
 * charged attack. Its tile must leave 10, show animation frame 1 at some point and come to rest at
 * 50. The test then restarts the level and checks that the tile is back at 10 and can be struck
 * and animated again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
        play(0);
    }

    /** The special attack strikes the item at row 14, column 1 of level 1 from below it. */
    static void strikeItem() {
        // keep of -1 clears every non-guard enemy. The scroll of 360 is the one at which
        // MapRendererTest finds this item at x 52, y 123, above the hero.
        placeHero(-1, 50, 150, 360);
        press(51, "the charge", () -> MainCanvas.chargeStarted);
        // A one-element array lets the lambda record a frame it sees on any poll.
        boolean[] animated = new boolean[1];
        press(51, "the item struck", () -> MapRenderer.layouts[0][14][1] != 10);
        waitFor("the item at rest", () -> {
            // The frame is sampled on every poll, so a brief frame 1 is still caught before the
            // tile settles.
            animated[0] |= MapRenderer.frameIndex[0][0] == 1;
            return MapRenderer.layouts[0][14][1] == 50;
        });
        assertTrue("the struck item animates", animated[0]);
    }

    @Test
    public void aStruckItemAnimatesAgainAfterTheLevelRestarts() {
        strikeItem();
        ingameMenu(1, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        // Restarting must put the tile back to 10, or the second strike below could not find the
        // item.
        assertEquals(10, MapRenderer.layouts[0][14][1]);
        strikeItem();
    }
}
