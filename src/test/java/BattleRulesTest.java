/*
 * Drives Battle's combat, enemy steps and sprite ordering directly on level 1's layout, without
 * the emulator. resetTheLevel runs before each test. It reloads the enemies and zeroes the static
 * input, hero and attack fields that Battle reads, which would otherwise carry over from one test
 * to the next. attack wraps checkHit for one enemy and gives the health it lost. step wraps
 * updateBlocking followed by moveEntity and gives the enemy's displacement on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules Battle plays by on level 1, checked on a Battle of its own. */
public class BattleRulesTest {
    Battle battle = new Battle();
    /**
     * These are the same rows that checkHit and moveEntity change. Column 7 serves as health, with
     * -1 for gone. The position is column 9 plus 4 for x, and column 10 plus 5 plus the scroll for
     * y.
     */
    int[][] enemies = battle.levelLayouts[0];

    @Before
    public void resetTheLevel() {
        // Restores every enemy row. aKillStartsTheDeathBlinkAndScoresTen depends on this, because
        // it needs enemy 13 back at 10 health.
        battle.initEntities((byte) 0);
        MainCanvas.chargeStarted = false;
        MainCanvas.attackReleased = false;
        MainCanvas.chargeLevel = 0;
        MainCanvas.menuIndex = 0;
        MainCanvas.heroAction = 0;
        MainCanvas.inputEnabled = true;
        MainCanvas.canMoveUp = true;
        MainCanvas.score = 0;
        Battle.playerType = 0;
        Battle.attackStep = 0;
        Battle.attackSteps = 0;
    }

    /** The hero at (100, 100) releases the attack; enemy 12 (type 3, 40 health) stands at (x, y). */
    int attack(int chargeLevel, int x, int y) {
        MainCanvas.chargeStarted = true;
        MainCanvas.attackReleased = true;
        MainCanvas.chargeLevel = chargeLevel;
        Battle.attackX = 100;
        Battle.attackY = 56;
        // Enemy 12 is set to 40 before every call, so 40 minus what is left is the damage of this
        // call alone.
        enemies[12][7] = 40;
        battle.checkHit(x, y, 100, 100, 0, 0, (byte) 12);
        return 40 - enemies[12][7];
    }

    @Test
    public void theAttackReachesFurtherAndHitsHarderWithEachChargeTier() {
        // At charge 0, an enemy at x 131 (31 px right of the hero) loses 8, but one at 140 is out
        // of reach. Charge 22 reaches 140 and deals 10. Charge 44 reaches 148 and deals 12. At y
        // 56 (attackY itself) or y 130 nothing is hit, so the reach is bounded above and below.
        assertEquals(8, attack(0, 131, 80));
        assertEquals(0, attack(0, 140, 80));
        assertEquals(10, attack(22, 140, 80));
        assertEquals(12, attack(44, 148, 80));
        assertEquals(0, attack(0, 131, 56));
        assertEquals(0, attack(0, 131, 130));
    }

    @Test
    public void theSecondHeroStrikesToTheLeft() {
        Battle.playerType = 1;
        // x 69 is 31 px left of the hero, mirroring the 131 that hero 0 hits on his right. The
        // enemy at 131 is now missed.
        assertEquals(8, attack(0, 69, 80));
        assertEquals(0, attack(0, 131, 80));
    }

    @Test
    public void theThirdAndFourthHeroesHitOnlyAtTheLastStepInTheColumnAboveThem() {
        Battle.playerType = 2;
        // With two steps, step 1 misses the enemy at (110, 20) and step 2 hits it. y 5 lies above
        // the reach and x 115 lies outside the column. Hero 3 hits x 90, so his column lies to the
        // left of hero 2's.
        Battle.attackSteps = 2;
        Battle.attackStep = 1;
        assertEquals(0, attack(0, 110, 20));
        Battle.attackStep = 2;
        assertEquals(8, attack(0, 110, 20));
        assertEquals(0, attack(0, 110, 5));
        assertEquals(0, attack(0, 115, 20));
        Battle.playerType = 3;
        assertEquals(8, attack(0, 90, 20));
    }

    @Test
    public void aKillStartsTheDeathBlinkAndScoresTen() {
        MainCanvas.chargeStarted = true;
        MainCanvas.attackReleased = true;
        Battle.attackX = 100;
        Battle.attackY = 56;
        // At charge 0 each hit deals 8. Enemy 13 drops from 10 to 2 with no score. The second hit
        // reaches 0, sets column 6 to 3 and only then adds 10 to the score.
        battle.checkHit(110, 80, 100, 100, 0, 0, (byte) 13);
        assertEquals(2, enemies[13][7]);
        assertEquals(0, MainCanvas.score);
        battle.checkHit(110, 80, 100, 100, 0, 0, (byte) 13);
        assertEquals(0, enemies[13][7]);
        assertEquals(3, enemies[13][6]);
        assertEquals(10, MainCanvas.score);
    }

    @Test
    public void touchingAnEnemyStrikesItAndHoldsTheHeroUnlessHeCharges() {
        // With no charge started, touching deals damageTable[0][0], sets heroAction to 2 and
        // blocks input and upward moves. Once the charge has started, touching enemy 13 leaves its
        // 10 health unchanged.
        battle.checkHit(110, 80, 100, 100, 0, 0, (byte) 12);
        assertEquals(40 - battle.damageTable[0][0], enemies[12][7]);
        assertEquals(2, MainCanvas.heroAction);
        assertFalse(MainCanvas.inputEnabled);
        assertFalse(MainCanvas.canMoveUp);

        MainCanvas.chargeStarted = true;
        battle.checkHit(110, 80, 100, 100, 0, 0, (byte) 13);
        assertEquals(10, enemies[13][7]);
    }

    /** Enemy i takes one step with the hero at (heroX, heroY); gives the step taken. */
    int[] step(int i, int scrollY, int heroX, int heroY) {
        // Builds the same screen position that checkHit and updateBlocking expect, before the step
        // changes the offsets.
        int x = enemies[i][9] + enemies[i][4];
        int y = enemies[i][10] + enemies[i][5] + scrollY;
        battle.updateBlocking(x, y, heroX, heroY, 0, scrollY, (byte) i);
        int[] moved = battle.moveEntity((byte) i);
        // moveEntity returns the new offsets. Adding the base (and the scroll for y) and
        // subtracting the old position gives the step. For example, [-2, 0] is two pixels to the
        // left.
        return new int[]{moved[0] + enemies[i][9] - x, moved[1] + enemies[i][10] + scrollY - y};
    }

    @Test
    public void anEnemyWalksTowardTheHeroOneAxisAtATime() {
        // enemy 13 (type 1, speed 2) stands at (124, 100) with the map scrolled 324 px
        assertEquals("[-2, 0]", Arrays.toString(step(13, 324, 60, 180)));
        // Column 6 becomes 1 while the enemy walks. Once the hero shares the enemy's x of 124, the
        // enemy closes in along y instead.
        assertEquals(1, enemies[13][6]);
        assertEquals("[2, 0]", Arrays.toString(step(13, 324, 180, 180)));
        assertEquals("[0, 2]", Arrays.toString(step(13, 324, 124, 180)));
    }

    @Test
    public void anEnemyStandsStillRightAboveTheHeroAndGuardsDoNotWalkAwayDown() {
        // With the hero 10 px below the enemy, it takes no step and column 6 goes back to 0.
        assertEquals("[0, 0]", Arrays.toString(step(13, 324, 124, 110)));
        assertEquals(0, enemies[13][6]);
        // with the hero right above, enemy 13 walks down, but enemy 0, a guard (type 2, speed 6),
        // standing at (76, 100) with the map scrolled 996 px, walks up
        assertEquals("[0, 2]", Arrays.toString(step(13, 324, 124, 40)));
        assertEquals("[0, -6]", Arrays.toString(step(0, 996, 76, 40)));
    }

    @Test
    public void spritesAreSortedByYKeepingTheOrderOfEqualOnes() {
        // Each row holds three values and the third is the id. Rows are filled in the order they
        // are inserted, keyed on the third argument.
        battle.sortedEntities = new int[5][3];
        battle.insertSorted(0, 0, 10, 1);
        battle.insertSorted(1, 0, 40, 2);
        battle.insertSorted(2, 0, 70, 3);
        battle.insertSorted(3, 0, 50, 4);
        battle.insertSorted(4, 0, 40, 5);
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = battle.sortedEntities[i][2];
        }
        // The keys are 10, 40, 40, 50, 70. Id 5 ties with id 2 at 40 and lands after it because it
        // was inserted later.
        assertEquals("[1, 2, 5, 4, 3]", Arrays.toString(ids));
    }
}
