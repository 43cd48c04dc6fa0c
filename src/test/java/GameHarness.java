import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts GameMIDlet once in MicroEmulator (its windowless start, on the test's own class loader)
 * and lets the tests drive GameScreen's paint and keys themselves, as the host would.
 */
final class GameHarness {
    private static GameScreen screen;
    private static Image frame;
    private static Graphics graphics;

    private GameHarness() {
    }

    static synchronized GameScreen screen() throws Exception {
        if (screen == null) {
            // The MIDlet's own loop repaints only after this long, so the tests' frames are the only ones.
            GameMIDlet.frameDelay = Short.MAX_VALUE;
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
            for (int i = 0; i < 100 && (GameMIDlet.instance == null || GameScreen.instance == null); ++i) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            screen = GameMIDlet.instance.canvas;
            frame = Image.createImage(176, 220);
            graphics = frame.getGraphics();
        }
        // Each interrupt starts the loop's sleep again, before it repaints; leaving the MIDlet ends the loop.
        Thread loop = GameMIDlet.instance.renderThread;
        if (loop != null) {
            loop.interrupt();
        }
        return screen;
    }

    /** Paints `frames` frames. */
    static void paint(int frames) throws Exception {
        GameScreen s = screen();
        for (int i = 0; i < frames; ++i) {
            // As the host does, every frame starts untranslated and unclipped.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, 176, 220);
            s.paint(graphics);
        }
    }

    /** Paints until the screen is in `state`, at most `frames` frames; true when it got there. */
    static boolean paintUntil(int state, int frames) throws Exception {
        for (int i = 0; i < frames && GameScreen.state != state; ++i) {
            paint(1);
        }
        return GameScreen.state == state;
    }

    /** The colour of a pixel of the last frame painted, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void press(int key) throws Exception {
        screen().keyPressed(key);
    }

    /** Presses a key and holds it for `frames` frames of play, then releases it for a frame. */
    static void hold(int key, int frames) throws Exception {
        press(key);
        paint(frames);
        screen().keyReleased(key);
        paint(1);
    }

    /** A new game from the main menu, on `level`, up to the first frame of play. */
    static Effects play(int level) throws Exception {
        screen();
        GameScreen.startLevel = (byte) level;
        GameScreen.setState((byte) 2);
        press(-5);
        if (!paintUntil(7, 200)) {
            throw new AssertionError("no play, screen state " + GameScreen.state);
        }
        GameScreen.startLevel = 0;
        return screen.world;
    }
}
