/*
 * Calls checkTileCollisions directly while the game idles at the main menu. at() sets both scrolls
 * to 0 and places the hero by cell and pixel offset. The tests write tile codes into cell (20, 1)
 * of level 1, and @After puts code 1 back even when an assertion fails, so later tests see the
 * usual cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** MainCanvas.checkTileCollisions on level 1, with the game waiting at the main menu. */
public class TileRulesTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @After
    public void restoreTheCell() {
        MapRenderer.layouts[0][20][1] = 1;
    }

    /** Puts the hero in cell (row, col) of level 1 at the offsets and checks the tiles. */
    static void at(int row, int col, int offsetX, int offsetY) {
        MainCanvas.scrollX = 0;
        MainCanvas.scrollY = 0;
        // Cells are 48 pixels wide, so col 1 at offset 24 gives heroX 48 + 24 - 8 = 64.
        MainCanvas.heroX = col * 48 + offsetX - 8;
        // Rows count up from the screen bottom: row 23 gives SCREEN_H - offsetY, and row 20 at
        // offset 20 gives SCREEN_H - 164.
        MainCanvas.heroY = MainCanvas.SCREEN_H - (23 - row) * 48 - offsetY;
        canvas().checkTileCollisions();
    }

    @Test
    public void wallsBlockAtTheCellEdge() {
        // Offset 8 sits at the cell's left edge and offset 24 sits mid-cell.
        at(20, 1, 8, 20);
        assertFalse(MainCanvas.canMoveLeft);
        at(20, 1, 24, 20);
        assertTrue(MainCanvas.canMoveLeft);
        assertTrue(MainCanvas.canMoveRight);
        at(20, 2, 40, 20);
        assertFalse(MainCanvas.canMoveRight);
    }

    @Test
    public void slopesBlockTheWayAlongThem() {
        // The cell is overwritten in place for both slope codes, and only @After restores it.
        MapRenderer.layouts[0][20][1] = 15;
        at(20, 1, 24, 20);
        assertFalse(MainCanvas.canMoveLeft);
        assertFalse(MainCanvas.canMoveDown);
        assertTrue(MainCanvas.canMoveRight);
        assertTrue(MainCanvas.touching);
        MapRenderer.layouts[0][20][1] = 18;
        at(20, 1, 24, 20);
        assertFalse(MainCanvas.canMoveRight);
        assertFalse(MainCanvas.canMoveDown);
        assertTrue(MainCanvas.canMoveLeft);
    }

    /** The hero stands in the middle of cell (20, 1), which holds code; gives the code after. */
    static int pickUp(int code) {
        // The cast is needed because layouts holds bytes.
        MapRenderer.layouts[0][20][1] = (byte) code;
        at(20, 1, 24, 20);
        // Read after the check, so a collected item shows the code it was replaced with.
        return MapRenderer.layouts[0][20][1];
    }

    @Test
    public void itemsHealOrScoreWithHealthKeptAtTheHerosMost() {
        // Health starts at 5, and code 31 adds 20 to reach 25. Code 30 then fills health to
        // maxHealth[0].
        battle().playerHealth[0] = 5;
        assertEquals(71, pickUp(31));
        assertEquals(25, battle().playerHealth[0]);
        assertEquals(70, pickUp(30));
        assertEquals(Battle.maxHealth[0], battle().playerHealth[0]);
        int score = MainCanvas.score;
        // Codes 32 and 52 each add 20 to the score and both leave 72.
        assertEquals(72, pickUp(32));
        assertEquals(score + 20, MainCanvas.score);
        assertEquals(72, pickUp(52));
        assertEquals(score + 40, MainCanvas.score);
        MapRenderer.layouts[0][20][1] = 30;
        // At offset 4 nothing is collected and the 30 stays.
        at(20, 1, 4, 20);
        assertEquals(30, MapRenderer.layouts[0][20][1]);
    }
}
