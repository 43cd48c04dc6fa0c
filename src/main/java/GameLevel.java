/*
 * Loads one of seven levels from a map resource plus fixed monk and platform tables, and answers
 * tile and platform collision queries. It also moves a static camera toward the player and queues
 * background, monk, platform and tile draws with SpriteRenderer. The tile map is stored column by
 * column, so a cell index is column times map height plus row. loadLevel must run before queries
 * and paint, since several queries read tileMap and tileFlags without checks, and updatePlatforms
 * moves the platforms that collidesWithPlatform and drawPlatforms read.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one level's tile map, monks and moving platforms, and the camera that follows the
 * player. Viewport, camera and tile sizes are static, so all instances share them.
 */
public final class GameLevel {

    /** Size of drawable area. */
    public static int viewportWidth;
    public static int viewportHeight;

    /** Camera scroll position. */
    public static int cameraX;
    public static int cameraY;

    /** Map dimensions in tiles. */
    public int[] mapSize = new int[2];

    /** Tile set information. */
    public String[] tileImageNames;
    /**
     * Bit flags per tile type, indexed by the low 6 bits of a map byte; the queries test bits 2,
     * 3, 10, 11 and 12.
     */
    public short[] tileFlags;

    /** Tile map data. */
    public byte[] tileMap;

    /** Size of each tile. */
    public static byte tileWidth;
    public static byte tileHeight;

    /** Collision result. */
    public short hitY;
    public byte hitDirX;
    public byte hitDirY;

    /** Monks: x, y, talked (1) or not, story. */
    public short[][] monks;

    /** Moving platforms: x, y, step counter, unused, dx, dy, direction, step limit. */
    public short[][] platforms;

    /** Current level index. */
    public byte levelIndex;

    /**
     * The viewport size goes into static fields, so a second instance overwrites it for every
     * instance.
     */
    public GameLevel(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        setCameraPosition(0, 0);
    }

    public static void setCameraPosition(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    private void unloadLevel() {
        tileMap = null;
        monks = null;
        platforms = null;
        System.gc();
    }

    /**
     * The index is cast to byte; an index with no case loads nothing, so tileMap stays null after
     * unloadLevel and the tile queries that check for null treat the whole level as open. Levels 5
     * and 6 assign no monks and levels 2, 3 and 6 no platforms.
     */
    public final void loadLevel(int index) {
        levelIndex = (byte) index;
        // The old level's arrays are dropped first, so a failed or unknown load leaves no stale
        // platforms or monks.
        unloadLevel();
        switch (levelIndex) {
            case 0:
                setCameraPosition(0, 572);
                loadMap("m0.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                monks = new short[][]{{150, 672, 0, 0}};
                platforms = new short[][]{
                        {838, 384, 0, 0, 0, 4, 1, 65},
                        {769, 265, 0, 0, 0, 4, 1, 30},
                        {150, 416, 0, 0, 4, 0, 1, 50},};
                break;
            case 1:
                setCameraPosition(0, 68);
                loadMap("m1.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                monks = new short[][]{{590, 504, 0, 1}};
                platforms = new short[][]{{312, 528, 0, 0, 0, 4, 1, 65}};
                break;
            case 2:
                setCameraPosition(0, 572);
                loadMap("m2.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                monks = new short[][]{{582, 215, 0, 2}};
                break;
            case 3:
                setCameraPosition(0, 572);
                loadMap("m3.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                monks = new short[][]{{92, 167, 0, 3}};
                break;
            case 4:
                setCameraPosition(0, 332);
                loadMap("m4.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                monks = new short[][]{{610, 71, 0, 4}};
                platforms = new short[][]{
                        {392, 73, 0, 0, 0, 4, 1, 23},
                        {1067, 148, 0, 0, 0, 4, 1, 65},};
                break;
            case 5:
                setCameraPosition(0, 592);
                loadMap("m5.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                platforms = new short[][]{
                        {327, 697, 0, 0, 4, 0, -1, 33},
                        {365, 697, 0, 0, 4, 0, 1, 33},
                        {537, 630, 0, 0, 0, 2, 1, 33},
                        {507, 600, 0, 0, 0, 3, -1, 33},
                        {438, 590, 0, 0, 3, 0, -1, 33},
                        {124, 590, 0, 0, 5, 0, 1, 33},
                        {80, 590, 0, 0, 0, 5, -1, 33},
                        {285, 425, 0, 0, 5, 0, -1, 33},
                        {335, 425, 0, 0, 0, 0, -1, 33},
                        {535, 425, 0, 0, 5, 0, -1, 30},
                };
                break;
            case 6:
                setCameraPosition(0, 112);
                loadMap("m6.dat");
                SpriteRenderer.loadGroup(tileImageNames, 1);
                break;
        }
        // The names are only needed for SpriteRenderer.loadGroup, which has already been called
        // with them.
        tileImageNames = null;
    }

    /**
     * Draws enough copies of a background image side by side to span the viewport, scrolled at
     * scroll percent of the camera speed for parallax.
     */
    private static void drawBackground(int image, int y, int scroll, int pos) {
        int imgWidth = SpriteRenderer.getImage(image).getWidth();
        int imgHeight = SpriteRenderer.getImage(image).getHeight();
        int tiles = viewportWidth / imgWidth + 2;

        // Equals cameraX * scroll / 100, multiplied before dividing to keep integer precision.
        // With scroll 50, cameraX 600 and a 240 px image, x starts at 300 and the loop below steps
        // it to 540, the last copy start within one image width of the camera.
        int x = cameraX * scroll * 10 / 1000;

        while (cameraX - x >= imgWidth) {
            x += imgWidth;
        }

        for (int i = 0; i < tiles; i++) {
            SpriteRenderer.addScaledImage(image, x + i * imgWidth, y, 0, 0, imgWidth, imgHeight,
                    Graphics.TOP | Graphics.LEFT, (byte) 0, pos);
        }
    }

    /**
     * Horizontal tracking runs only when the player is on the ground or has kind 9. The camera
     * aims to put the player viewportWidth - 45 px from its left edge when facing right, or 45 px
     * when facing left. It steps 10 px per call and snaps once within 10 px. With viewport 240,
     * facing right, player 500 and camera 200, the camera goes to 210, and the steps continue
     * until it snaps to 305.
     */
    public final void updateCamera(Player player, int playerX, int playerY, boolean facingRight) {
        if (Player.onGround || player.kind == 9) {
            if (facingRight) {
                if (Math.abs(playerX - (cameraX + viewportWidth - 45)) > 10) {
                    if (playerX - cameraX < viewportWidth - 45) {
                        cameraX -= 10;
                    }
                    if (playerX - cameraX > viewportWidth - 45) {
                        cameraX += 10;
                    }
                } else {
                    cameraX = playerX - (viewportWidth - 45);
                }
            } else {
                if (Math.abs(playerX - (cameraX + 45)) <= 10) {
                    cameraX = playerX - 45;
                } else {
                    if (playerX - cameraX > 45) {
                        cameraX += 10;
                    }
                    if (playerX - cameraX < 45) {
                        cameraX -= 10;
                    }
                }
            }
            // The max is applied first and the min last, so the map's right edge wins when both
            // limits apply.
            cameraX = (short) Math.max(cameraX, 0);
            cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewportWidth);
        }

        // The vertical target is cameraY = playerY - 100. With playerY 400 and cameraY 200, the
        // camera steps 210, 220 and on until 291, which is within 10 of 300 and snaps there.
        if (Math.abs(cameraY - playerY) > 100) {
            cameraY = Math.abs(playerY - cameraY - 100) < 10 ?
                    (short) (playerY - 100) : cameraY + 10;
        }

        // For a gap under 100 the camera steps up instead; with playerY 400 and cameraY 350 it
        // goes to 340 and on toward 300.
        if (Math.abs(cameraY - playerY) < 100) {
            cameraY = Math.abs(playerY - cameraY - 100) < 10 ?
                    (short) (playerY - 100) : cameraY - 10;
        }

        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewportHeight);
    }

    /**
     * Open when no map is loaded, the cell is empty or off the end of the array, or the cell's
     * tile type has flag bit 12.
     */
    public final boolean isOpenSideways(int x, int y) {

        return tileMap == null || tileAt(x, y) == -1 ||
                SpriteRenderer.isBitSet(tileFlags[getTileIndex(tileAt(x, y))], (byte) 12);
    }

    /**
     * Same as isOpenSideways but tests flag bit 11.
     */
    public final boolean isOpenBelow(int x, int y) {

        return tileMap == null || tileAt(x, y) == -1 ||
                SpriteRenderer.isBitSet(tileFlags[getTileIndex(tileAt(x, y))], (byte) 11);
    }

    public final boolean isOpenUpward(int x, int y) {

        // Unlike isOpenSideways, this needs tileMap loaded. Cells outside the map or empty count as
        // walkable.
        return tileAt(x, y) == -1 ||
                SpriteRenderer.isBitSet(tileFlags[getTileIndex(tileAt(x, y))], (byte) 10);
    }

    /**
     * Opposite default to the open tests: no map, an empty cell or an index out of range all give
     * false. Otherwise it tests flag bit 3.
     */
    public final boolean isLadderAt(int x, int y) {

        return tileMap != null && tileAt(x, y) != -1 &&
                SpriteRenderer.isBitSet(tileFlags[getTileIndex(tileAt(x, y))], (byte) 3);
    }

    /**
     * Tests flag bit 2; an empty or out-of-range cell gives false.
     */
    public final boolean isHazardAt(int x, int y) {

        return tileAt(x, y) != -1 &&
                SpriteRenderer.isBitSet(tileFlags[getTileIndex(tileAt(x, y))], (byte) 2);
    }

    /**
     * On a hit, hitY is set 10 px above the platform's y, and hitDirX and hitDirY to its current
     * per-update movement. For example {150, 416, 0, 0, 4, 0, 1, 50} gives hitY 406, hitDirX 4 and
     * hitDirY 0.
     */
    public final boolean collidesWithPlatform(int playerX, int playerY, int playerSize) {
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                // The player box is playerSize by 5 and each platform box is 48 by 10. Only the first
                // platform hit is reported.
                if (SpriteRenderer.intersects(playerX, playerY, playerSize, 5, platforms[i][0], platforms[i][1], 48, 10)) {
                    hitY = (short) (platforms[i][1] - 10);
                    hitDirX = (byte) (platforms[i][4] * platforms[i][6]);
                    hitDirY = (byte) (platforms[i][5] * platforms[i][6]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pixel to cell uses integer division. With 16 px tiles and 40 rows, (50, 100) is column 3,
     * row 6, index 126. An index outside the array returns -1, the same as an empty cell.
     */
    private byte tileAt(int x, int y) {
        int index = x / tileWidth * mapSize[1] + y / tileHeight;
        return index >= 0 && index < tileMap.length ? tileMap[index] : -1;
    }

    private static int getTileFlip(int tileData) {
        return (tileData >> 6) & 3;
    }

    /**
     * Six bits allow at most 64 tile types per level.
     */
    private static int getTileIndex(int tileData) {

        return tileData & 0x3f;
    }

    /**
     * Reads the map layout in order: column and row counts, signed tile width and height, the
     * column-major cell bytes, a short tile count, then for each tile a length byte, the name
     * bytes and a short of flags. On an IOException the trace is printed and arrays filled so far
     * stay; the stream is closed either way.
     */
    private void loadMap(String fileName) {
        tileMap = null;
        tileFlags = null;

        // With no leading slash, the name is resolved relative to this class's package.
        DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(fileName));
        try {
            mapSize[0] = SpriteRenderer.toUnsigned(inputStream.readByte());
            mapSize[1] = SpriteRenderer.toUnsigned(inputStream.readByte());
            tileWidth = inputStream.readByte();
            tileHeight = inputStream.readByte();
            tileMap = new byte[mapSize[0] * mapSize[1]];
            inputStream.readFully(tileMap);
            short numTiles = inputStream.readShort();
            tileImageNames = new String[numTiles];
            tileFlags = new short[numTiles];
            for (int i = 0; i < numTiles; i++) {
                byte[] nameData = new byte[inputStream.readByte()];
                inputStream.readFully(nameData);
                // Uses the platform's default character encoding.
                tileImageNames[i] = new String(nameData);
                tileFlags[i] = inputStream.readShort();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Bottom-left anchoring means each row's x, y is the sprite's lower-left corner.
     */
    private static void drawSpriteList(int spriteIndex, short[][] spriteData, int order) {
        for (int i = 0; i < spriteData.length; i++) {
            SpriteRenderer.addImage(spriteIndex, spriteData[i][0], spriteData[i][1],
                    Graphics.LEFT | Graphics.BOTTOM, (byte) 0, order);
        }
    }

    public final void updatePlatforms() {
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                // The limit check runs before moving, so a platform makes exactly limit moves each
                // way. One with dx and dy both 0, as in level 5, stays put but still counts steps.
                if (platforms[i][2] == platforms[i][7]) {
                    platforms[i][6] *= -1;
                    platforms[i][2] = 0;
                }
                platforms[i][0] += platforms[i][4] * platforms[i][6];
                platforms[i][1] += platforms[i][5] * platforms[i][6];
                platforms[i][2]++;
            }
        }
    }

    private void drawPlatforms() {
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                // Platforms use image 9 at draw order 10, the same order as tiles.
                SpriteRenderer.addImage(9, platforms[i][0], platforms[i][1], Graphics.LEFT |
                        Graphics.BOTTOM, (byte) 0, 10);
            }
        }
    }

    private void drawScene() {
        int imageIndex = 0;
        // Image 0 is drawn at the camera's y with 50 percent horizontal parallax.
        drawBackground(imageIndex, cameraY, 50, 0);
        // Monks are drawn only for levels 0 to 4, the only levels whose loadLevel case assigns a
        // monks table.
        switch (levelIndex) {
            case 0:
                imageIndex = 16;
                drawSpriteList(imageIndex, monks, 11);
                break;
            case 1:
                imageIndex = 16;
                drawSpriteList(imageIndex, monks, 11);
                break;
            case 2:
                imageIndex = 16;
                drawSpriteList(imageIndex, monks, 11);
                break;
            case 3:
                imageIndex = 16;
                drawSpriteList(imageIndex, monks, 11);
                break;
            case 4:
                imageIndex = 16;
                drawSpriteList(imageIndex, monks, 11);
                break;
        }
        drawPlatforms();
    }

    private void drawTiles() {
        // Starts at the cell holding the camera's top-left corner and covers the viewport in whole
        // tiles plus 2 in each direction, for partly visible edge tiles. A 240 by 320 viewport
        // with 16 px tiles gives 17 columns by 22 rows.
        int xTile = cameraX / tileWidth;
        int yTile = cameraY / tileHeight;
        int index = xTile * mapSize[1] + yTile;

        int xOffset = viewportWidth / tileWidth + 2;
        int yOffset = viewportHeight / tileHeight + 2;

        for (int col = 0; col < xOffset; col++) {
            int rowStart = index + col * mapSize[1];
            // row here is a flat cell index into tileMap, not a row number.
            for (int row = rowStart; row < rowStart + yOffset; row++) {
                if (row < tileMap.length && row >= 0 && tileMap[row] != -1) {
                    int tileId = getTileIndex(tileMap[row]);
                    int flipDirection = 0;
                    // Converts the flat index back: column = index / rows and row = index % rows,
                    // each scaled to pixels.
                    int tileX = row / mapSize[1] * tileWidth;
                    int tileY = row % mapSize[1] * tileHeight;
                    switch (getTileFlip(tileMap[row])) {
                        case 0:
                            flipDirection = 0;
                            break;
                        case 1:
                            flipDirection = 1;
                            break;
                        case 2:
                            flipDirection = 2;
                            break;
                        case 3:
                            flipDirection = 3;
                            break;
                    }
                    // Tile images are registered at 100 plus the tile type index, and the flip
                    // bits are passed on unchanged.
                    SpriteRenderer.addScaledImage(100 + tileId, tileX, tileY, 0, 0,
                            tileWidth, tileHeight, Graphics.TOP | Graphics.LEFT,
                            (byte) flipDirection, 10);
                }
            }
        }
    }

    /**
     * Scene first, then tiles; tiles are skipped while no map is loaded.
     */
    public final void paint(Graphics g) {
        drawScene();
        if (tileMap != null) {
            drawTiles();
        }
    }
}
