/*
 * Drives the screens around play through GameHarness, which shares one running GameScreen among
 * all tests. Each test first sets its starting state with GameScreen.setState, then feeds key
 * codes and frames as the host would. Assertions read GameScreen.state and tick, the menu cursor
 * or help page, right after each key, because the key handlers change them at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The screens around play: logos, menus, help, about, pause, the end and leaving. */
public class GameFlowTest {

    @Test
    public void startShowsBothLogosThenThePromptThenTheMenu() throws Exception {
        GameHarness.screen();
        GameScreen.setState((byte) -3);
        GameHarness.paint(1);
        int first = GameHarness.pixel(64, 64);
        assertTrue(GameHarness.paintUntil(-2, 20));
        GameHarness.paint(1);
        // Compared after a paint, so the second logo must differ in picture, not only in state.
        assertNotEquals("logo 22 is another picture", first, GameHarness.pixel(64, 64));
        assertTrue(GameHarness.paintUntil(0, 20));
        GameHarness.paint(3);
        assertEquals(0, GameScreen.state);
        // 53 is the character code of '5', which takes the prompt on to the main menu, state 2.
        GameHarness.press(53);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void mainMenuCursorWrapsAndArrowsLightWhileHeld() throws Exception {
        GameScreen screen = GameHarness.screen();
        GameScreen.setState((byte) 2);
        // From the first entry, left wraps the cursor to the last one, 3; the arrow flag stays set
        // until keyReleased clears it.
        GameHarness.press(-3);
        assertEquals(3, GameScreen.tick);
        assertTrue(screen.leftHeld);
        GameHarness.paint(1);
        screen.keyReleased(-3);
        assertFalse(screen.leftHeld);
        GameHarness.press(-4);
        assertEquals(0, GameScreen.tick);
        assertTrue(screen.rightHeld);
    }

    @Test
    public void helpTurnsPagesAndReturnsToTheMenuThatOpenedIt() throws Exception {
        GameHarness.screen();
        GameScreen.setState((byte) 2);
        GameHarness.press(-4);
        GameHarness.press(-5);
        assertEquals(5, GameScreen.state);
        GameHarness.paint(1);
        // Left on the first page stays at 0; right then turns to page 1.
        GameHarness.press(-3);
        assertEquals(0, GameScreen.tick);
        GameHarness.press(-4);
        GameHarness.paint(1);
        assertEquals(1, GameScreen.tick);
        // The right soft key returns to whichever menu opened help: state 2 here, the in-game
        // menu's state 3 below.
        GameHarness.press(-7);
        assertEquals(2, GameScreen.state);

        GameHarness.play(0);
        GameHarness.press(-6);
        GameHarness.press(-4);
        GameHarness.press(-5);
        assertEquals(5, GameScreen.state);
        GameHarness.paint(1);
        GameHarness.press(-7);
        assertEquals(3, GameScreen.state);
    }

    @Test
    public void aboutReturnsWithTheRightSoftKey() throws Exception {
        GameHarness.screen();
        GameScreen.setState((byte) 2);
        GameScreen.tick = 2;
        GameHarness.press(-5);
        assertEquals(6, GameScreen.state);
        GameHarness.paint(1);
        GameHarness.press(-7);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void pauseAndResumeWithTheRightSoftKeyAndPauseWhenHidden() throws Exception {
        Effects world = GameHarness.play(0);
        GameHarness.press(-7);
        assertEquals(9, GameScreen.state);
        int x = world.player.x;
        // Paused frames do not update the world, so the held right key moves nothing.
        GameHarness.press(-4);
        GameHarness.paint(5);
        assertEquals("nothing moves while paused", x, world.player.x);
        GameHarness.press(-7);
        assertEquals(7, GameScreen.state);
        // Hiding the screen pauses play without any key; showing it and painting must not resume
        // play, and resumeOnShow ends up cleared.
        GameHarness.screen().hideNotify();
        assertEquals(9, GameScreen.state);
        GameHarness.screen().showNotify();
        GameHarness.paint(1);
        assertEquals(9, GameScreen.state);
        GameHarness.paint(1);
        assertFalse(GameHarness.screen().resumeOnShow);
    }

    @Test
    public void inGameMenuContinuesOrGoesToTheMainMenu() throws Exception {
        GameHarness.play(0);
        GameHarness.press(-6);
        assertEquals(3, GameScreen.state);
        GameHarness.paint(1);
        GameHarness.press(-5);
        assertEquals(7, GameScreen.state);
        GameHarness.press(-6);
        // Left wraps the cursor to the last entry, which leads to the main menu.
        GameHarness.press(-3);
        GameHarness.press(-5);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void finishingLevelFiveLeadsToSixAndSixToTheEnd() throws Exception {
        Effects world = GameHarness.play(5);
        // At this x the player meets the edge test in Effects.isLevelDone, map width in pixels
        // minus player width; level 5 has no untalked monk, so the next frame sets state 15.
        world.player.x = (short) (world.map.mapSize[0] * GameLevel.tileWidth - world.player.width);
        GameHarness.paint(1);
        assertEquals(15, GameScreen.state);
        assertTrue(GameHarness.paintUntil(7, 200));
        assertEquals(6, world.level);
        assertEquals(6, world.map.levelIndex);
        assertTrue("level 6 has its walk-in too", world.player.x > 2 + 60);

        // Finishing level 6, the last level in ENEMY_SPAWNS, goes to the end screen, state 18, and
        // then to the main menu.
        world.player.x = (short) (world.map.mapSize[0] * GameLevel.tileWidth - world.player.width);
        GameHarness.paint(1);
        assertTrue(GameHarness.paintUntil(18, 40));
        assertTrue(GameHarness.paintUntil(2, 40));
    }

    @Test
    public void exitFromTheMainMenuAndTheDeathMenuEndsTheMidlet() throws Exception {
        GameHarness.screen();
        GameMIDlet midlet = GameMIDlet.instance;
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final int[] destroyed = new int[1];
        // The host would end the whole JVM; here it only counts the MIDlet's notifyDestroyed.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // notifyDestroyed is counted and swallowed; every other call reaches the
                        // real host.
                        if (method.getName().equals("notifyDestroyed")) {
                            ++destroyed[0];
                            return null;
                        }
                        return method.invoke(host, args);
                    }
                }));
        try {
            GameScreen.setState((byte) 2);
            GameScreen.tick = 3;
            GameHarness.press(-5);
            assertEquals(1, destroyed[0]);
            // Set back so that the death-menu exit acts on the same MIDlet as the first exit.
            GameMIDlet.instance = midlet;
            GameScreen.setState((byte) 8);
            GameScreen.tick = 2;
            GameHarness.press(-5);
            assertEquals(2, destroyed[0]);
        } finally {
            // Restored even when an assertion fails, because later tests share this running MIDlet
            // and its host.
            GameMIDlet.instance = midlet;
            MIDletBridge.setMicroEmulator(host);
        }
        assertNotNull(GameMIDlet.instance);
    }
}
