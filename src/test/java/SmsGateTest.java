/*
 * Drives the purchase gate while the SMS stub's accept flag is false, so every send throws.
 * start() runs once for the class, so both tests share one running game; each starts a new game at
 * index 0, waits for the gate and ends with leaveGate.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The purchase gate with the SMS service refusing, as it does outside the tests. */
public class SmsGateTest extends GameTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    /**
     * The test passes only through this exception from the last line, because a failing assertion
     * above throws AssertionError instead.
     */
    @Test(expected = RecordStoreNotFoundException.class)
    public void aRefusedSendBringsTheRequestFormBackAndStoresNothing() throws Exception {
        newGame(0);
        waitForGate();
        choose(canvas().sendCommand);
        // After a refused send the status is 0, the same value the request form has after "no".
        assertEquals(0, canvas().smsStatus);
        assertEquals(canvas().smsForm, current());
        assertEquals(MainCanvas.STATE_LEVEL_START, MainCanvas.currentState);
        leaveGate();
        // With false, openRecordStore creates nothing and throws if "SMS5" does not exist, so a
        // stored purchase flag would fail the test.
        RecordStore.openRecordStore("SMS5", false);
    }

    @Test
    public void backAsksFirstAndNoReturnsToTheRequestForm() {
        newGame(0);
        waitForGate();
        choose(canvas().backCommand);
        // -1 marks the back question still waiting for an answer.
        assertEquals(-1, canvas().smsStatus);
        choose(canvas().noCommand);
        assertEquals(0, canvas().smsStatus);
        assertEquals(canvas().smsForm, current());
        leaveGate();
    }
}
