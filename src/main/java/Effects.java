import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game world: the level being played, its map, the player, the enemies, both sides' shots and
 * the short-lived effects, with the HUD drawn over them. World coordinates are map pixels; boxes
 * are anchored bottom-left, as SpriteRenderer.intersects takes them.
 */
public final class Effects {

    /** Shot fields: position, image, mirrored (1) or not, speed, size, age, and mode (0 moves along x, else along y). */
    private static final int X = 0, Y = 1, IMAGE = 2, FLIP = 3, SPEED = 4, WIDTH = 5, HEIGHT = 6, AGE = 7, MODE = 8;
    /** A shot is gone after this many updates; an effect after EFFECT_LIFE. */
    private static final int SHOT_LIFE = 8;
    private static final int EFFECT_LIFE = 6;
    /** How far from a monk, sideways, the talk key reaches. */
    private static final int TALK_RANGE = 30;

    /**
     * Per level, the enemies' rows {x, y, type, facing, health} for Player2.init; y is the feet.
     */
    private static final short[][][] ENEMY_SPAWNS = {
            {{700, 672, 0, 0, 40}, {460, 672, 1, 0, 30}, {760, 560, 2, 0, 30}},
            {{120, 792, 0, 1, 40}, {690, 504, 1, 0, 40}, {780, 560, 2, 0, 30}},
            {{420, 672, 0, 1, 40}, {300, 420, 2, 0, 30}, {760, 672, 1, 0, 40}},
            {{520, 672, 0, 1, 50}, {410, 480, 1, 0, 40}, {200, 300, 2, 0, 30}},
            {{620, 432, 0, 1, 50}, {900, 432, 1, 0, 40}, {400, 200, 2, 0, 40}},
            {{300, 600, 2, 0, 30}, {640, 696, 1, 0, 50}, {640, 408, 0, 0, 60}},
            {{450, 216, 3, 0, 150}},
    };

    public byte level;
    public GameLevel map = new GameLevel(128, 128);
    public Player player = new Player(this);
    /** The enemies' shots: they hurt the player. */
    public Vector shots = new Vector();
    /** The player's shots: they hurt the enemies. */
    public Vector playerShots = new Vector();
    public Vector enemies = new Vector();
    /** Live effects {x, y, type, flip, age}: type 2 the player is hurt, type 3 an enemy is beaten. */
    private static final Vector effects = new Vector();

    public final void loadLevel() {
        this.map.loadLevel(this.level);
        this.player.loadStage(this.level);
        this.enemies.removeAllElements();
        for (int i = 0; i < ENEMY_SPAWNS[this.level].length; ++i) {
            Player2 enemy = new Player2(this);
            enemy.init(ENEMY_SPAWNS[this.level][i]);
            this.enemies.addElement(enemy);
        }
        this.shots.removeAllElements();
        this.playerShots.removeAllElements();
        effects.removeAllElements();
    }

    /**
     * One frame of play: platforms, player and enemies move, shots fly and hit, effects age, the
     * camera follows, and a finished level closes.
     */
    public final void update() {
        this.map.updatePlatforms();
        this.player.update();
        for (int i = 0; i < this.enemies.size(); ++i) {
            Player2 enemy = (Player2) this.enemies.elementAt(i);
            enemy.update();
            if (enemy.health > 0 && enemy.kind == 10 && this.player.health > 0 && overlaps(enemy, this.player)) {
                this.player.takeHit(10);
            }
        }
        for (int i = this.playerShots.size() - 1; i >= 0; --i) {
            int[] shot = (int[]) this.playerShots.elementAt(i);
            boolean gone = !advance(shot);
            for (int j = 0; !gone && j < this.enemies.size(); ++j) {
                Player2 enemy = (Player2) this.enemies.elementAt(j);
                if (enemy.health > 0 && hits(shot, enemy)) {
                    // The rising slash costs five times the wave's inner power and hits harder.
                    enemy.takeDamage(shot[MODE] == 0 ? 10 : 30);
                    gone = true;
                }
            }
            if (gone) {
                this.playerShots.removeElementAt(i);
            }
        }
        for (int i = this.shots.size() - 1; i >= 0; --i) {
            int[] shot = (int[]) this.shots.elementAt(i);
            boolean gone = !advance(shot);
            if (!gone && this.player.health > 0 && hits(shot, this.player)) {
                this.player.takeHit(10);
                gone = true;
            }
            if (gone) {
                this.shots.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; --i) {
            if (++((int[]) effects.elementAt(i))[4] > EFFECT_LIFE) {
                effects.removeElementAt(i);
            }
        }
        this.map.updateCamera(this.player, this.player.x, this.player.y, !this.player.facingLeft);
        if (this.isLevelDone()) {
            ++this.level;
            GameScreen.setState((byte) 15);
        }
    }

    /** Done when the living player stands at the map's right edge and every monk has been talked to. */
    private boolean isLevelDone() {
        if (this.player.health <= 0 || this.player.x < this.map.mapSize[0] * GameLevel.tileWidth - this.player.width) {
            return false;
        }
        for (int i = 0; this.map.monks != null && i < this.map.monks.length; ++i) {
            if (this.map.monks[i][2] == 0) {
                return false;
            }
        }
        return true;
    }

    /** Moves a shot by its speed and ages it; false once it is too old. */
    private static boolean advance(int[] shot) {
        shot[shot[MODE] == 0 ? X : Y] += shot[SPEED];
        return ++shot[AGE] <= SHOT_LIFE;
    }

    private static boolean hits(int[] shot, Entity target) {
        return SpriteRenderer.intersects(shot[X], shot[Y], shot[WIDTH], shot[HEIGHT], target.x, target.y, target.width, target.height);
    }

    private static boolean overlaps(Entity a, Entity b) {
        return SpriteRenderer.intersects(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
    }

    /**
     * Draws the world with g translated so that world coordinates land on screen. Without `full`
     * only the map is drawn.
     */
    public final void draw(Graphics g, boolean full) {
        g.translate(-GameLevel.cameraX - g.getTranslateX(), -GameLevel.cameraY - g.getTranslateY());
        this.map.paint(g);
        if (full) {
            this.player.draw();
            for (int i = 0; i < this.enemies.size(); ++i) {
                ((Player2) this.enemies.elementAt(i)).draw();
            }
            drawShots(this.playerShots);
            drawShots(this.shots);
        }
    }

    private static void drawShots(Vector list) {
        for (int i = 0; i < list.size(); ++i) {
            int[] shot = (int[]) list.elementAt(i);
            // The dart is a part of the type-1 enemy's sheet; the other shots start at the image's corner.
            short[] part = shot[IMAGE] == 7 ? Player2.frameTable[1][4] : new short[]{0, 0, (short) shot[WIDTH], (short) shot[HEIGHT]};
            SpriteRenderer.addImageFrameShort(shot[IMAGE], shot[X], shot[Y], part, 36, (byte) shot[FLIP], 30);
        }
    }

    /**
     * The talk key beside a monk opens its story; any other key goes to the player.
     */
    public final void onKeyPressed(int keyCode) {
        if ((keyCode == -5 || keyCode == '5') && this.player.health > 0 && this.map.monks != null) {
            for (int i = 0; i < this.map.monks.length; ++i) {
                short[] monk = this.map.monks[i];
                if (Math.abs(monk[0] - this.player.x) < TALK_RANGE && Math.abs(monk[1] - this.player.y) < GameLevel.tileHeight) {
                    monk[2] = 1;
                    GameScreen.instance.storyIndex = (byte) monk[3];
                    // Story 3 is the monk who heals.
                    if (monk[3] == 3) {
                        this.player.health = this.player.maxHealth;
                    }
                    GameScreen.setState((byte) 10);
                    return;
                }
            }
        }
        this.player.onKey(keyCode);
    }

    public final void onKeyReleased() {
        this.player.resolveState();
    }

    /**
     * Queues a shot into `list`; `age` is where its age starts and `mode` 0 moves it along x, any
     * other along y.
     */
    public static void addShot(int x, int y, int image, boolean flip, int speed, int width, int height, int age, int mode, Vector list) {
        list.addElement(new int[]{x, y, image, flip ? 1 : 0, speed, width, height, age, mode});
    }

    public static void addEffect(int x, int y, int type, int flip) {
        effects.addElement(new int[]{x, y, type, flip, 0});
    }

    /**
     * Draws the live effects and, over the top of the view, the HUD: health and inner power bars
     * and the skill that '1' has chosen.
     */
    public static void drawOverlay(Graphics g) {
        for (int i = 0; i < effects.size(); ++i) {
            int[] effect = (int[]) effects.elementAt(i);
            SpriteRenderer.addImage(effect[2] == 2 ? 1 : 5, effect[0], effect[1], 36, (byte) effect[3], 40);
        }
        Player player = Player.world.player;
        int x = GameLevel.cameraX;
        int y = GameLevel.cameraY;
        SpriteRenderer.addImage(4, x, y, 20, (byte) 0, 90);
        drawBar(x + 4, y + 2, player.health, player.maxHealth, 16711680, 16776960);
        drawBar(x + 4, y + 8, player.power, player.maxPower, 128, 65535);
        for (int i = 0; i < 3; ++i) {
            SpriteRenderer.addRect((byte) 1, x + 100 + i * 9, y + 4, 7, 6, i == player.subState, 20, 16777215, 92);
        }
    }

    /** A 40 px bar in the style of Player2.drawHealthBar, filled by value over full. */
    private static void drawBar(int x, int y, int value, int full, int back, int fill) {
        SpriteRenderer.addRect((byte) 1, x, y, 40, 5, true, 20, back, 91);
        SpriteRenderer.addRect((byte) 1, x, y, 40 * Math.max(0, value) / full, 5, true, 20, fill, 92);
    }
}
