/*
 * Runs a paid purchase end to end. It starts the game itself, reaches the gate and sets the stub's
 * static accept so that send returns normally. It then checks status 2 and the flag stored in
 * "SMS5", presses OK into play, and goes back to the main menu through the in-game menu. A second
 * new game then skips the gate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The purchase gate with the SMS service switched by this test to accept. */
public class SmsPurchaseTest extends GameTest {
    @Test
    public void anAcceptedSendStoresTheFlagAndLaterLevelStartsGoStraightToPlay() throws Exception {
        start();
        newGame(0);
        waitForGate();
        // Set before the send, or send throws as in SmsGateTest.
        org.microemu.cldc.sms.Connection.accept = true;
        choose(canvas().sendCommand);
        assertEquals(2, canvas().smsStatus);
        assertEquals(canvas().smsForm, current());
        RecordStore store = RecordStore.openRecordStore("SMS5", false);
        // Record 1 is the first ID RMS gives out, and a nonzero first byte means paid.
        assertNotEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();

        choose(canvas().okCommand);
        assertEquals(MainCanvas.STATE_PLAY, MainCanvas.currentState);
        waitFor("the canvas on the screen", () -> current() == canvas());

        // -6 is the left soft key that FullCanvas delivers, -1 moves the highlight up as StartTest
        // shows, and -5 selects the entry.
        press(-6, "the in-game menu", () -> MainCanvas.currentState == MainCanvas.STATE_INGAME_MENU);
        press(-1, "回主菜单", () -> MainCanvas.ingameMenuIndex == 4);
        press(-5, "the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        newGame(0);
        // The flag read from "SMS5" lets the level start go straight to play, with status already
        // 2.
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY);
        assertEquals(canvas(), current());
        assertEquals(2, canvas().smsStatus);
    }
}
