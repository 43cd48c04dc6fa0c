/*
 * Plays through real key presses and painted frames from GameHarness, then checks the player's
 * kind, position, height and power, the shot lists and the map's platforms. Kind 9 is the standing
 * state the sequences return to. Positions are compared with values read before the keys, so the
 * checks do not depend on a level's start point.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** A new game and play on level 0, as a player plays it. */
public class PlayTest {

    @Test
    public void newGameLoadsRevealsWalksInAndPlaysLevelZero() throws Exception {
        GameHarness.screen();
        GameScreen.setState((byte) 2);
        GameHarness.press(-5);
        Vector seen = new Vector();
        // Each state is recorded once, in the order first seen, until play (state 7) starts; at
        // most 200 frames are allowed.
        for (int i = 0; i < 200 && GameScreen.state != 7; ++i) {
            if (!seen.contains(new Integer(GameScreen.state))) {
                seen.addElement(new Integer(GameScreen.state));
            }
            GameHarness.paint(1);
        }
        assertEquals("[1, 14, 16]", seen.toString());
        Effects world = GameHarness.screen().world;
        assertEquals(0, world.map.levelIndex);
        assertEquals(9, world.player.kind);
        assertTrue("the walk-in moved the player", world.player.x > 50);
    }

    @Test
    public void walkJumpCrouchAndTheCameraFollows() throws Exception {
        Effects world = GameHarness.play(0);
        int x = world.player.x;
        int y = world.player.y;
        // hold presses the key, paints the given frames with it down, then releases it and paints
        // one more.
        GameHarness.hold(-3, 4);
        assertTrue(world.player.x < x);
        GameHarness.hold(-4, 30);
        assertTrue(world.player.x > x + 60);
        assertTrue("the camera follows", GameLevel.cameraX > 0);
        GameHarness.paint(3);
        GameHarness.press(-1);
        GameHarness.paint(3);
        assertTrue("jumping", world.player.y < y);
        GameHarness.paint(20);
        assertEquals("landed", y, world.player.y);
        GameHarness.press('8');
        GameHarness.paint(1);
        // Holding '8' crouches the player, which shrinks the box to 17 pixels high.
        assertEquals(17, world.player.height);
        GameHarness.screen().keyReleased('8');
        GameHarness.paint(1);
        assertEquals(9, world.player.kind);
    }

    @Test
    public void skillsSpendAndMeditationRestoresInnerPower() throws Exception {
        Effects world = GameHarness.play(0);
        // Away from the monk, whom '5' would talk to.
        GameHarness.hold(-3, 10);
        GameHarness.press('5');
        // '5' casts the chosen skill at once, leaving 98 inner power; its wave shows up in
        // playerShots within three frames.
        assertEquals(98, world.player.power);
        GameHarness.paint(3);
        assertEquals(1, world.playerShots.size());
        GameHarness.paint(10);
        // The wave is removed once its age passes Effects.SHOT_LIFE, eight updates, which these
        // frames cover.
        assertEquals("the wave flies off", 0, world.playerShots.size());
        GameHarness.press('1');
        GameHarness.press('5');
        GameHarness.paint(3);
        // '1' steps the skill choice on; this skill leaves 88, ten below 98, five times the wave's
        // cost.
        assertEquals(88, world.player.power);
        GameHarness.paint(5);
        GameHarness.press('1');
        GameHarness.press('5');
        GameHarness.paint(5);
        // The third choice, meditation, restores inner power: after five frames it stands at 93,
        // five above 88.
        assertEquals(93, world.player.power);
        GameHarness.press('2');
        GameHarness.paint(3);
        assertEquals(9, world.player.kind);
        // After '2' the player stands again and keeps the 93.
        assertEquals(93, world.player.power);
    }

    @Test
    public void deathLeadsToTheMenuAndContinueReplaysTheLevel() throws Exception {
        Effects world = GameHarness.play(1);
        world.player.takeHit(100);
        assertTrue(GameHarness.paintUntil(8, 60));
        GameHarness.paint(1);
        // Up moves the death menu's cursor until it reaches entry 0, which continues the level.
        while (GameScreen.tick != 0) {
            GameHarness.press(-1);
        }
        GameHarness.press(-5);
        assertTrue(GameHarness.paintUntil(7, 200));
        assertEquals(1, world.level);
        assertEquals(100, world.player.health);
    }

    @Test
    public void laddersAreClimbedAndJumpedOff() throws Exception {
        Effects world = GameHarness.play(2);
        GameHarness.press(-4);
        // Walking right on level 2 reaches a ladder within 40 frames, where kind turns to 27.
        for (int i = 0; i < 40 && world.player.kind != 27; ++i) {
            GameHarness.paint(1);
        }
        GameHarness.screen().keyReleased(-4);
        assertEquals("snapped onto the ladder", 27, world.player.kind);
        int y = world.player.y;
        GameHarness.hold(-1, 8);
        assertTrue("climbed", world.player.y < y);
        assertEquals(27, world.player.kind);
        GameHarness.press(-4);
        GameHarness.paint(1);
        assertEquals("jumped off", 5, world.player.kind);
    }

    @Test
    public void movingPlatformsCarryThePlayer() throws Exception {
        Effects world = GameHarness.play(0);
        short[] platform = world.map.platforms[2];
        world.player.x = (short) (platform[0] + 10);
        world.player.y = (short) (platform[1] - 10);
        int x = world.player.x;
        GameHarness.paint(5);
        assertEquals(platform[1] - 10, world.player.y);
        // Standing 10 pixels above the platform's top, the player is carried along: x advances
        // platform[4] per frame over 5 frames while y stays.
        assertEquals(x + 5 * platform[4], world.player.x);

        // A platform that moves up and down is probed at its vertical step.
        platform = world.map.platforms[0];
        world.player.x = (short) (platform[0] + 10);
        world.player.y = (short) (platform[1] - 10);
        GameHarness.paint(1);
        assertEquals(platform[5] * platform[6], world.map.hitDirY);
    }

    @Test
    public void aFrameOfMoreThanAHundredDrawCommandsStillPaints() throws Exception {
        GameHarness.play(0);
        for (int i = 0; i < 100; ++i) {
            SpriteRenderer.addRect((byte) 1, GameLevel.cameraX, GameLevel.cameraY, 1, 1, true, 20, 0, 0);
        }
        GameHarness.paint(1);
        // Once the frame is painted, the renderer's count of queued commands is back to 0 even
        // after more than a hundred were queued.
        assertEquals(0, SpriteRenderer.historyCount);
    }

    @Test
    public void hazardsKill() throws Exception {
        Effects world = GameHarness.play(2);
        world.player.x = 29 * 24 + 4;
        // Tile column 29 and row 9 at 24 pixels a tile, where level 2 has a hazard.
        world.player.y = 9 * 24;
        assertTrue(GameHarness.paintUntil(8, 60));
    }

    @Test
    public void fallingOffTheMapKills() throws Exception {
        Effects world = GameHarness.play(0);
        world.player.y = (short) (world.map.mapSize[1] * GameLevel.tileHeight);
        assertTrue(GameHarness.paintUntil(8, 60));
    }
}
