/*
 * Checks the rules that Effects.update and onKeyPressed apply each frame: player shots hurt
 * enemies, and enemy shots or contact hurt the player. It also checks that enemies of types 1 to 3
 * attack a player placed near them, that talking to monks opens the exit and the stories, and that
 * every level starts on ground. Shots are queued directly with Effects.addShot before one frame is
 * painted, so each hit can be traced from the shot's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The world's rules that play rests on: shots and hits, monks and the level exit. */
public class WorldRulesTest {

    /**
     * Returns the first enemy of that type; an absent type fails the test at once rather than
     * later through a null.
     */
    private static Player2 enemyOfType(Effects world, int type) {
        for (int i = 0; i < world.enemies.size(); ++i) {
            Player2 enemy = (Player2) world.enemies.elementAt(i);
            if (enemy.type == type) {
                return enemy;
            }
        }
        throw new AssertionError("no enemy of type " + type);
    }

    @Test
    public void playersShotHurtsAnEnemyAndBeatsIt() throws Exception {
        Effects world = GameHarness.play(0);
        Player2 enemy = (Player2) world.enemies.elementAt(0);
        int health = enemy.health;
        // Mode 0 moves along x: after one advance x is enemy.x - 20 + 15 = enemy.x - 5, and the
        // 45-pixel width reaches enemy.x + 40, so the shot overlaps and deals the mode-0 damage of
        // 10.
        Effects.addShot(enemy.x - 20, enemy.y - 5, 18, false, 15, 45, 22, 0, 0, world.playerShots);
        GameHarness.paint(1);
        assertEquals(health - 10, enemy.health);
        assertEquals("the shot is gone after its hit", 0, world.playerShots.size());
        enemy.health = 10;
        Effects.addShot(enemy.x - 20, enemy.y - 5, 18, false, 15, 45, 22, 0, 0, world.playerShots);
        GameHarness.paint(1);
        assertTrue(enemy.health <= 0);
        int x = enemy.x;
        GameHarness.paint(2);
        assertEquals("a beaten enemy stays still", x, enemy.x);
    }

    @Test
    public void enemyShotsAndAttacksHurtThePlayerOnlyOutsideTheCooldown() throws Exception {
        Effects world = GameHarness.play(0);
        Player player = world.player;
        GameHarness.paint(1);
        // The 40-pixel bar starts at screen x 4, so x 42 is its last column; full, it shows the
        // fill 0xFFFF00, and at 90 health the fill is 40 * 90 / 100 = 36 wide, leaving x 42 on the
        // back colour 0xFF0000.
        assertEquals("the HUD's health bar is full", 16776960, GameHarness.pixel(4 + 38, 4));
        // Speed -10 moves the dart left to player.x + 10 on its first advance, into the player's
        // box; Effects.update then calls takeHit(10).
        Effects.addShot(player.x + 20, player.y - 10, 7, false, -10, 15, 3, 0, 0, world.shots);
        GameHarness.paint(1);
        assertEquals(90, player.health);
        assertEquals(0, world.shots.size());
        assertEquals("and shows the loss", 16711680, GameHarness.pixel(4 + 38, 4));
        Effects.addShot(player.x + 20, player.y - 10, 7, false, -10, 15, 3, 0, 0, world.shots);
        GameHarness.paint(1);
        assertEquals("no second hit while it recovers", 90, player.health);
        GameHarness.paint(20);

        Player2 enemy = enemyOfType(world, 0);
        enemy.x = player.x;
        enemy.y = player.y;
        // Kind 10 is the state in which Effects.update makes an overlapping living enemy hurt the
        // player for 10.
        enemy.kind = 10;
        enemy.timer = 0;
        GameHarness.paint(1);
        assertEquals(80, player.health);
    }

    @Test
    public void typeOneEnemyThrowsADartAtANearPlayer() throws Exception {
        Effects world = GameHarness.play(0);
        Player2 enemy = enemyOfType(world, 1);
        world.player.x = (short) (enemy.x - 60);
        world.player.y = (short) enemy.y;
        for (int i = 0; i < 10 && world.shots.size() == 0; ++i) {
            GameHarness.paint(1);
        }
        assertEquals(1, world.shots.size());
    }

    @Test
    public void typeTwoEnemyDivesAtThePlayerBelow() throws Exception {
        Effects world = GameHarness.play(0);
        Player2 enemy = enemyOfType(world, 2);
        world.player.x = (short) (enemy.x - 40);
        world.player.y = (short) (enemy.y + 80);
        int y = enemy.y;
        for (int i = 0; i < 40 && enemy.kind != 10; ++i) {
            GameHarness.paint(1);
        }
        assertEquals(10, enemy.kind);
        GameHarness.paint(3);
        assertTrue(enemy.y > y);
    }

    @Test
    public void typeThreeEnemyDropsThreeShotsOverThePlayer() throws Exception {
        Effects world = GameHarness.play(6);
        Player2 enemy = enemyOfType(world, 3);
        // It stands while the player is near; it walks up to one further off, then strikes.
        world.player.x = (short) (enemy.x - 90);
        world.player.y = (short) enemy.y;
        for (int i = 0; i < 60 && world.shots.size() < 3; ++i) {
            GameHarness.paint(1);
        }
        assertEquals(3, world.shots.size());
    }

    @Test
    public void typeThreeEnemyTurnsToAPlayerBehindItAfterItsPause() throws Exception {
        Effects world = GameHarness.play(6);
        Player2 enemy = enemyOfType(world, 3);
        enemy.kind = 31;
        enemy.timer = 0;
        enemy.facingLeft = true;
        world.player.x = (short) (enemy.x + 150);
        world.player.y = (short) enemy.y;
        // After 51 frames it has left kind 31 for 21 and turned to face right, toward the player.
        GameHarness.paint(51);
        assertEquals(21, enemy.kind);
        assertFalse("it faces the player", enemy.facingLeft);
    }

    @Test
    public void theExitOpensOnlyAfterTheMonkIsTalkedTo() throws Exception {
        Effects world = GameHarness.play(0);
        int edge = world.map.mapSize[0] * GameLevel.tileWidth - world.player.width;
        // The edge alone is not enough: monk[2] is still 0, so isLevelDone stays false and level 0
        // goes on.
        world.player.x = (short) edge;
        GameHarness.paint(3);
        assertEquals(7, GameScreen.state);
        assertEquals(0, world.level);

        short[] monk = world.map.monks[0];
        world.player.x = monk[0];
        world.player.y = monk[1];
        // Standing on the monk, '5' marks it as talked to, sets storyIndex from monk[3] and opens
        // the story, state 10.
        GameHarness.press('5');
        assertEquals(10, GameScreen.state);
        assertEquals(0, GameHarness.screen().storyIndex);
        world.player.x = (short) edge;
        world.player.y = (short) (world.player.y);
        // Back in play at the edge with no untalked monk, the next frame finishes the level.
        GameScreen.setState((byte) 7);
        GameHarness.paint(1);
        assertEquals(15, GameScreen.state);
        assertEquals(1, world.level);
    }

    @Test
    public void storyOpensScrollsClosesAndTheHealerHeals() throws Exception {
        Effects world = GameHarness.play(3);
        short[] monk = world.map.monks[0];
        world.player.health = 30;
        // Twenty pixels aside is inside TALK_RANGE, 30, and equal y is inside one tile; this
        // monk's story is 3, which sets health to maxHealth, 100, before the story opens.
        world.player.x = (short) (monk[0] + 20);
        world.player.y = monk[1];
        GameHarness.press(-5);
        assertEquals(10, GameScreen.state);
        assertEquals(3, GameHarness.screen().storyIndex);
        assertEquals(100, world.player.health);
        GameHarness.paint(6);
        GameHarness.press(-5);
        assertTrue(GameHarness.paintUntil(7, 10));
    }

    @Test
    public void everyLevelStartsWithThePlayerStandingOnGround() throws Exception {
        Effects world = GameHarness.play(0);
        for (byte level = 0; level <= 6; ++level) {
            world.level = level;
            world.loadLevel();
            int start = world.player.y;
            // Each level is loaded and set standing; one update lets the player settle, then five
            // more must leave y unchanged and within a tile of the start.
            world.player.setState((byte) 9);
            world.update();
            int y = world.player.y;
            for (int i = 0; i < 5; ++i) {
                world.update();
            }
            assertEquals("level " + level, 9, world.player.kind);
            assertEquals("level " + level, y, world.player.y);
            assertTrue("level " + level, Math.abs(y - start) < GameLevel.tileHeight);
        }
    }
}
