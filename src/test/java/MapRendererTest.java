/*
 * Runs MapRenderer on a Recorder, a Graphics that logs every drawImage as its source offset, size
 * and place, and every rounded rect as a bar. struck draws level 1 scrolled 360 px and reports
 * whether the item tile went from 10 to 30. The setup before each test stands for hero 0 having
 * released an attack at charge 0, which each test then varies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** MapRenderer drawing into a Graphics that notes what is cut from which image, and where. */
public class MapRendererTest {
    static class Recorder extends Graphics {
        List<String> drawn = new ArrayList<String>();
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;

        public void setClip(int x, int y, int width, int height) {
            clipX = x;
            clipY = y;
            clipWidth = width;
            clipHeight = height;
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            // Sprites are cut by clipping a sheet, so the clip minus the image position is the
            // offset in the sheet. For example, "41,0 8x8 at 21,4" is the 8x8 cell at (41, 0)
            // drawn at (21, 4).
            drawn.add((clipX - x) + "," + (clipY - y) + " " + clipWidth + "x" + clipHeight + " at " + clipX + "," + clipY);
        }

        public void setColor(int rgb) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            drawn.add("bar " + width + " at " + x + "," + y);
        }
    }

    MapRenderer map = new MapRenderer();

    @Before
    public void releaseTheAttack() {
        // Resets the tile, which an earlier test may have left struck.
        MapRenderer.layouts[0][14][1] = 10;
        MainCanvas.chargeStarted = true;
        MainCanvas.attackReleased = true;
        MainCanvas.chargeLevel = 0;
        MainCanvas.menuIndex = 0;
        MainCanvas.heroY = 150;
        Battle.playerType = 0;
        Battle.attackStep = 0;
        Battle.attackSteps = 0;
        Battle.attackY = 106;
    }

    /** Level 1 scrolled 360 px: the item at row 14, column 1 stands at x 52, y 123. */
    boolean struck() {
        // The tile is reset before every draw, so each call of struck is judged on its own.
        MapRenderer.layouts[0][14][1] = 10;
        map.drawLayout(new Recorder(), 0, 360, (byte) 0);
        return MapRenderer.layouts[0][14][1] == 30;
    }

    @Test
    public void theAttackStrikesAnItemWithinItsReach() {
        // The reach ends exactly between attackX 36 and 35, and charge 22 extends it. With attackY
        // on the item's own y of 123 there is no hit, and without the release there is none at
        // all.
        Battle.attackX = 36;
        assertTrue(struck());
        Battle.attackX = 35;
        assertFalse(struck());
        MainCanvas.chargeLevel = 22;
        assertTrue(struck());
        MainCanvas.chargeLevel = 0;
        Battle.attackY = 123;
        Battle.attackX = 36;
        assertFalse(struck());
        MainCanvas.attackReleased = false;
        Battle.attackY = 106;
        assertFalse(struck());
    }

    @Test
    public void theSecondHeroStrikesItemsOnHisLeft() {
        // Hero 1 strikes leftward, so the boundary moves to the right side: 92 hits and 93 does
        // not.
        MainCanvas.menuIndex = 1;
        Battle.playerType = 1;
        Battle.attackX = 92;
        assertTrue(struck());
        Battle.attackX = 93;
        assertFalse(struck());
    }

    @Test
    public void theColumnAttackReachesHigherWithEachStep() {
        // With the hero at (60, 190) the column reaches the item only after one step. Moving the
        // hero to x 80 takes the column off the item.
        MainCanvas.menuIndex = 2;
        Battle.playerType = 2;
        MainCanvas.heroX = 60;
        MainCanvas.heroY = 190;
        assertFalse(struck());
        Battle.attackSteps = 1;
        assertTrue(struck());
        MainCanvas.heroX = 80;
        assertFalse(struck());
    }

    @Test
    public void theHudShowsLivesHealthChargeAndScoreDigits() {
        Recorder g = new Recorder();
        // Checks the draw order: the second image drawn is cut at (41, 0) and placed at (21, 4),
        // with two bars among the rest. The score 305 comes last as three digits at x 4, 13 and
        // 22. Each digit d is cut from x 8·d, so 3, 0 and 5 come from x 24, 0 and 40.
        map.drawHud(g, 2, 0, 10, 15, 305);
        assertEquals("41,0 8x8 at 21,4", g.drawn.get(1));
        assertTrue(g.drawn.contains("bar 33 at 35,14"));
        assertTrue(g.drawn.contains("bar 10 at 3,20"));
        int n = g.drawn.size();
        assertEquals("[24,21 8x8 at 4,23, 0,21 8x8 at 13,23, 40,21 8x8 at 22,23]", g.drawn.subList(n - 3, n).toString());
    }
}
