/*
 * Polls are the backbone here. waitFor checks a Condition every 5 ms for up to 60 s and fails with
 * the current state in the message. press, the menu helpers, newGame, play and the gate helpers
 * are built on it, so each step waits until the game shows it has acted. placeHero rewrites
 * Battle's layout only while play is paused. Every accessor reaches through GameMIDlet.instance,
 * so start must run before any of them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's Headless launcher, as the phone loads it, and presses the
 * phone's keys on it. MainCanvas keeps its state in static fields, so every test class runs in a
 * JVM of its own (see the pom) and starts the game once.
 */
public abstract class GameTest {
    interface Condition {
        boolean holds();
    }

    static void startPhone() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
    }

    static void start() {
        startPhone();
        waitFor("the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    static void waitFor(String what, Condition condition) {
        // fail throws, which ends the loop. This deadline is the only exit when the condition
        // never holds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + MainCanvas.currentState + ")");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The exception is wrapped so that the helpers that call this need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for n frames of play: Battle.drawEntities sorts the sprites into a new array each. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The current array is captured anew on each pass, so every pass waits for a fresh
            // frame. PlayTest relies on frames still being drawn while play is paused.
            Object sorted = battle().sortedEntities;
            waitFor("a frame of play", () -> battle().sortedEntities != sorted);
        }
    }

    /** Holds the key down, as a finger does, until the game shows that it has read it. */
    static void press(int key, String what, Condition condition) {
        // The key is released only after the condition holds, so a game that reads held keys once
        // per frame sees it at least once.
        display().keyPressed(key);
        waitFor(what, condition);
        display().keyReleased(key);
    }

    /** From the main menu: 开始游戏, the hero, and on to the level start. */
    static void newGame(int hero) {
        waitFor("the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
        mainMenu(0, "hero select", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_SELECT);
        for (int i = 0; i < hero; i++) {
            int index = i + 1;
            // Each press of -4 moves menuIndex up by one, so hero n takes n presses starting from
            // 0.
            press(-4, "hero " + index, () -> MainCanvas.menuIndex == index);
        }
        press(-5, "the level start", () -> MainCanvas.currentState == MainCanvas.STATE_LEVEL_START);
    }

    /** Waits at a level start for the purchase gate's request form. */
    static void waitForGate() {
        waitFor("the SMS request form", () -> current() == canvas().smsForm && canvas().smsStatus == 0);
    }

    /** Chooses a command of the form on the screen, as its soft key does. */
    static void choose(Command command) {
        display().commandAction(command, current());
    }

    /** A new game with the hero, through the gate with the SMS service accepting, into play. */
    static void play(int hero) {
        newGame(hero);
        throughGate();
    }

    /** At a level start: through the gate with the SMS service accepting, into play. */
    static void throughGate() {
        // This is set before the form's commands are chosen, so the send succeeds.
        org.microemu.cldc.sms.Connection.accept = true;
        // Either outcome is accepted, so a level start that goes straight to play also passes.
        waitFor("the gate or play", () -> current() == canvas().smsForm || MainCanvas.currentState == MainCanvas.STATE_PLAY);
        if (MainCanvas.currentState != MainCanvas.STATE_PLAY) {
            // The send comes first and the ok second. The ok command is chosen only after the
            // send.
            choose(canvas().sendCommand);
            choose(canvas().okCommand);
        }
        // Waiting for the canvas as well keeps the next key press from going to the form while it
        // is still on screen.
        waitFor("play", () -> MainCanvas.currentState == MainCanvas.STATE_PLAY && current() == canvas());
    }

    /** At the gate: 返回 then 是, the title, then the main menu, with the canvas on the screen. */
    static void leaveGate() {
        choose(canvas().backCommand);
        choose(canvas().yesCommand);
        // This is asserted right after the commands, so choosing 是 must switch to the intro state
        // at once.
        assertEquals(MainCanvas.STATE_INTRO, MainCanvas.currentState);
        waitFor("the canvas on the screen", () -> current() == canvas());
        waitFor("the main menu", () -> MainCanvas.currentState == MainCanvas.STATE_MAIN_MENU);
    }

    /** The main menu's entry is chosen with fire. */
    static void mainMenu(int entry, String what, Condition condition) {
        while (MainCanvas.menuIndex != entry) {
            int index = MainCanvas.menuIndex;
            // The highlight only moves down, relying on the wrap to reach an entry above it.
            press(-2, "the highlight moving down", () -> MainCanvas.menuIndex != index);
        }
        press(-5, what, condition);
    }

    /** In play the left soft key opens the in-game menu; its entry is chosen with fire. */
    static void ingameMenu(int entry, String what, Condition condition) {
        // The soft key is skipped when the game is already in the in-game menu, so callers can
        // chain entries after coming back from the sound or help screen.
        if (MainCanvas.currentState == MainCanvas.STATE_PLAY) {
            press(-6, "the in-game menu", () -> MainCanvas.currentState == MainCanvas.STATE_INGAME_MENU);
        }
        while (MainCanvas.ingameMenuIndex != entry) {
            int index = MainCanvas.ingameMenuIndex;
            press(56, "the highlight moving down", () -> MainCanvas.ingameMenuIndex != index);
        }
        press(-5, what, condition);
    }

    /**
     * Pauses play with the right soft key, brings the level's enemies back, takes out all but the
     * guards (the first Battle.levelDepth rows) and keep, puts the hero and the map there, and
     * resumes.
     */
    static void placeHero(int keep, int x, int y, int scrollY) {
        press(-7, "the pause", () -> MainCanvas.paused);
        // Reloads the level while paused, so the game loop cannot move an enemy midway through the
        // rewrite.
        battle().initEntities(MainCanvas.levelIndex);
        int[][] enemies = battle().levelLayouts[MainCanvas.levelIndex];
        // Rows before levelDepth are the guards and stay. With keep at -1, every other row is
        // taken out.
        for (int i = battle().levelDepth[MainCanvas.levelIndex]; i < enemies.length; i++) {
            if (i != keep) {
                enemies[i][7] = -1;
            }
        }
        // With scrollX at 0, an enemy's x on screen equals its layout x plus its offset.
        MainCanvas.scrollX = 0;
        MainCanvas.scrollY = scrollY;
        MainCanvas.heroX = x;
        MainCanvas.heroY = y;
        press(-7, "play going on", () -> !MainCanvas.paused);
    }

    /** Scrolls the map so that enemy keep of the level stands at y 100, with the hero dy below. */
    static int[] placeHeroBelow(int keep, int dy) {
        int[] enemy = battle().levelLayouts[MainCanvas.levelIndex][keep];
        // With the scroll set to 100 minus column 10, the enemy's screen y is 100 plus its offset.
        // For example, enemy 13 on level 1 is at 100 with the map scrolled 324.
        placeHero(keep, enemy[9], 100 + dy, 100 - enemy[10]);
        return enemy;
    }

    /** Paints one frame among the phone's own: the colour the screen is cleared to, then that of its text. */
    static int[] screenColors() {
        int[] colors = {-1, -1};
        // Only these three calls are recorded. Every other drawing call keeps Graphics' own
        // behaviour.
        Graphics g = new Graphics() {
            int color;

            public void setColor(int rgb) {
                color = rgb;
            }

            public void fillRect(int x, int y, int width, int height) {
                // Only the first fillRect colour is kept, as the clear. drawString overwrites its
                // slot, so the colour of the last text wins.
                if (colors[0] == -1) {
                    colors[0] = color;
                }
            }

            public void drawString(String text, int x, int y, int anchor) {
                colors[1] = color;
            }
        };
        // callSerially runs the paint on the display's own thread, between the game's frames
        // rather than during one.
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> canvas().paint(g));
        waitFor("a frame painted", () -> colors[1] != -1);
        return colors;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    static MainCanvas canvas() {
        return GameMIDlet.instance.coreCanvas;
    }

    static Battle battle() {
        return canvas().battle;
    }
}
