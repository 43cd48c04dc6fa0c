/*
 * Runs the game's screens as a state machine on a Nokia FullCanvas. The static state byte picks
 * what paint queues into SpriteRenderer and how keyPressed reacts; paint always ends by sorting
 * the queued commands by layer and drawing them. Timed draw methods and key handlers change
 * screens through setState, which zeroes the shared tick counter, so tick serves as an animation
 * frame count, a menu selection or a help page depending on the state. The usual path runs from
 * intro logos (-3, -2) to the prompt (0), the main menu (2), the level-loading start sequence (1),
 * the split reveal (14), the walk-in (16) and play (7). From play, the panel menu, pause, story
 * dialog and closing bars lead on to a restart, the death menu or game over; showNotify and
 * hideNotify pause and restore play.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
    /**
     * Copied into world.level when the first main-menu option (state 2, tick 0) is chosen.
     */
    public static byte startLevel = 0;
    public static final Font smallFont;
    /**
     * paint and keyPressed both switch on this; a value with no case draws nothing beyond the
     * flushed queue and ignores keys.
     */
    public static byte state;
    /**
     * Help (5) and about (6) return here on key -7, so help goes back to whichever menu opened it,
     * 2 or 3.
     */
    public static byte previousState;
    /**
     * Zeroed by every setState, then reused per state: frames elapsed in animated states, the
     * highlighted row in menus 2, 3 and 8, and the page in help.
     */
    public static int tick;
    public Effects world;
    public static GameScreen instance;
    /**
     * Frames for image 12 passed to addImageFrameShort: rows 0–5 are option labels, rows 6 and 7
     * the idle left and right arrows, rows 8 and 9 their held forms.
     */
    public short[][] buttonRects;
    /**
     * Set by left or right presses in states 2 and 3 and cleared by any key release in those
     * states, so an arrow shows its held frame only while the key is down.
     */
    public boolean leftHeld;
    public boolean rightHeld;
    /**
     * First of the two visible seven-character rows in the story panel; it advances two rows per
     * key press.
     */
    public byte textScroll;
    /**
     * Selects one of the five texts in drawStoryDialog; any other value leaves storyLines
     * unchanged.
     */
    public byte storyIndex;
    public String[] storyLines;
    /**
     * False while the story panel is opening or showing text; true while it closes, after the last
     * rows have been shown.
     */
    public boolean textDone;
    private static final String[] aboutLines;
    public static final String[] helpLines;
    /**
     * Recomputed on every help paint, so keyPressed's page bounds in state 5 rely on an earlier
     * paint having run.
     */
    private int helpPageCount;
    /**
     * Set by showNotify so the next play frame drops straight back into pause.
     */
    public boolean resumeOnShow;

    public GameScreen() {
        this.buttonRects = new short[][]{
                {0, 0, 40, 11}, {0, 22, 40, 11}, {0, 11, 40, 11}, {0, 33, 40, 11},
                {0, 44, 40, 11}, {0, 55, 40, 11}, {0, 66, 8, 8}, {9, 66, 8, 8},
                {20, 67, 6, 6}, {27, 67, 6, 6}
        };
        this.leftHeld = false;
        this.rightHeld = false;
        this.textDone = false;
        this.resumeOnShow = false;
        // Static handle that other code can reach; it always refers to the most recently built
        // screen.
        instance = this;
        this.world = new Effects();
    }

    public static void setState(byte newState) {
        // Because tick resets here, the methods that increment tick after calling setState hand
        // the next state a starting tick of 1, not 0.
        tick = 0;
        previousState = state;
        state = newState;
    }

    private void drawMenuButtons(Graphics g) {
        // Frees these images each time the menu is drawn; the menu itself needs only images 12 and
        // 14.
        SpriteRenderer.releaseImage(17);
        SpriteRenderer.releaseImage(6);
        SpriteRenderer.releaseImage(7);
        SpriteRenderer.releaseImage(8);
        // Maps tick to a label row one to one, so tick must stay in 0–3, which the state 2 key
        // handler enforces by wrapping.
        final byte[] buttonMap = new byte[]{0, 1, 2, 3};
        drawBackdrop();
        SpriteRenderer.addImageFrameShort(12, 44, 118, this.buttonRects[buttonMap[tick]], 36, (byte) 0, 101);
        SpriteRenderer.addImageFrameShort(12, 26, 118, this.buttonRects[this.leftHeld ? 8 : 6], 36, (byte) 0, 101);
        SpriteRenderer.addImageFrameShort(12, 94, 118, this.buttonRects[this.rightHeld ? 9 : 7], 36, (byte) 0, 101);
    }

    private void drawPanelButtons(Graphics g, int offsetX, int offsetY) {
        // Panel options 0, 1 and 2 use label rows 4, 1 and 5, so the middle option shares its
        // label frame with the main menu's help entry.
        final byte[] buttonMap = new byte[]{4, 1, 5};
        clearScreen(g, 0);
        for (int i = 0; i < 2; ++i) {
            // Two copies of image 13 placed 88 px apart on layer 100, under the layer-101 buttons.
            SpriteRenderer.addImage(13, offsetX + i * 88, offsetY + 64, 36, (byte) 0, 100);
        }
        SpriteRenderer.addImageFrameShort(12, offsetX + 64 - 20, offsetY + 60, this.buttonRects[buttonMap[tick]], 36, (byte) 0, 101);
        SpriteRenderer.addImageFrameShort(12, offsetX + 64 - 30 - 8, offsetY + 60, this.buttonRects[this.leftHeld ? 8 : 6], 36, (byte) 0, 101);
        SpriteRenderer.addImageFrameShort(12, offsetX + 64 + 30, offsetY + 60, this.buttonRects[this.rightHeld ? 9 : 7], 36, (byte) 0, 101);
    }

    private static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        // Fills 128 by 220 at the camera origin; states that first translate by minus the camera
        // get exactly the visible area.
        g.fillRect(GameLevel.cameraX, GameLevel.cameraY, 128, 220);
    }

    private static void drawGameOver() {
        // Tick is incremented before the test. The text's y is 5 px per tick, capped at 64 from
        // tick 13 on, and the main menu takes over once tick reaches 26.
        if (++tick > 25) {
            setState((byte) 2);
            return;
        }
        SpriteRenderer.addText((byte) 4, "游戏结束", 64, Math.min(tick * 5, 64), 17, 1193046, 0);
    }

    private void drawContinuePrompt(Graphics g) {
        drawBackdrop();
        SpriteRenderer.addText((byte) 4, "按任意键继续", 64, 110, 17, 1193046, 10);
    }

    private static void drawBackdrop() {
        SpriteRenderer.addImage(14, 0, 0, 20, (byte) 0, 0);
    }

    private void drawIntro(Graphics g, int phase) {
        Image logo = null;
        switch (phase) {
            case -3:
                logo = SpriteRenderer.getImage(15);
                break;
            case -2:
                logo = SpriteRenderer.getImage(22);
                break;
        }
        // Ticks 1–14 show the logo on white. At tick 15 a synthetic KEY_NUM0 press reuses
        // keyPressed's transition (-3 to -2, -2 to 0), which also frees the logo image; any real
        // key does the same earlier.
        if (++tick < 15) {
            clearScreen(g, 16777215);
            // Drawn straight onto g rather than queued, so anything flushed at the end of paint
            // lands on top of it.
            g.drawImage(logo, 64, 64, 3);
        } else {
            keyPressed(KEY_NUM0);
        }
    }

    public final void paint(Graphics g) {
        g.setFont(smallFont);
        switch (state) {
            case -3:
                this.drawIntro(g, -3);
                break;
            case -2:
                this.drawIntro(g, -2);
                break;
            case 0:
                this.drawContinuePrompt(g);
                break;
            case 1:
                drawStartSequence(g);
                break;
            case 2:
                clearScreen(g, 0);
                this.drawMenuButtons(g);
                break;
            case 3:
                // Shifts drawing by minus the camera so the panel, drawn at camera coordinates,
                // appears at screen position 0,0.
                g.translate(-GameLevel.cameraX, -GameLevel.cameraY);
                this.drawPanelButtons(g, GameLevel.cameraX, GameLevel.cameraY);
                break;
            case 5:
                g.translate(-GameLevel.cameraX, -GameLevel.cameraY);
                clearScreen(g, 0);
                this.drawHelp(g);
                break;
            case 6:
                clearScreen(g, 0);
                drawAbout(g);
                break;
            case 7:
                // Only play advances the world; the story dialog (10) and the reveal (14) draw it
                // without update, so it stays frozen behind them.
                this.world.update();
                this.world.draw(g, true);
                Effects.drawOverlay(g);
                if (this.resumeOnShow) {
                    // Assigned directly rather than through setState, so tick and previousState
                    // are left as they were for the pause screen.
                    state = 9;
                    break;
                }
                break;
            case 8:
                clearScreen(g, 0);
                drawDeathMenu();
                break;
            case 9:
                g.setColor(11836963);
                g.drawString("暂停", 64, 64, 17);
                // Clearing the flag here ends the one-frame detour through state 7 that showNotify
                // started.
                this.resumeOnShow = false;
                break;
            case 10:
                this.world.draw(g, true);
                // The world is drawn without update, so it holds still behind the dialog.
                this.drawStoryDialog(g, GameLevel.cameraX, GameLevel.cameraY);
                break;
            case 14:
                this.world.draw(g, false);
                this.drawSplitReveal(g);
                break;
            case 15:
                drawClosingBars(g);
                break;
            case 16:
                this.drawWalkIn(g);
                break;
            case 18:
                clearScreen(g, 0);
                drawGameOver();
                break;
        }
        // Runs for every state, including ones with no case, emptying the queue each frame.
        this.flushDrawQueue(g);
    }

    /**
     * For levels 0-6, input stays off and the player is held in state 1 until its `actionTimer`
     * passes 25. Play then resumes with state 9. Camera x is pinned to 0 throughout.
     */
    private void drawWalkIn(Graphics g) {
        // Levels outside 0–6 skip this block, so only the update, the camera pin and the draw
        // below run for them.
        switch (this.world.level) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                Player.paused = true;
                // Calls player.setState(1) whenever player.kind differs from 1, on every frame of
                // the walk-in.
                if (this.world.player.kind != 1) {
                    this.world.player.setState((byte) 1);
                }
                if (this.world.player.actionTimer > 25) {
                    // The screen moves to play (7) while the player, not the screen, is given
                    // state 9.
                    setState((byte) 7);
                    Player.paused = false;
                    this.world.player.setState((byte) 9);
                }
                break;
            }
        }
        // The player is updated on every walk-in frame, which is what advances its actionTimer.
        this.world.player.update();
        GameLevel.setCameraPosition(0, GameLevel.cameraY);
        this.world.draw(g, true);
    }

    private void drawDeathMenu() {
        // Resets the camera so the menu's fixed coordinates are screen positions.
        GameLevel.setCameraPosition(0, 0);
        SpriteRenderer.addText((byte) 4, "继续游戏", 64, 44, 17, 1193046, 1);
        SpriteRenderer.addText((byte) 4, "回主菜单", 64, 64, 17, 1193046, 1);
        SpriteRenderer.addText((byte) 4, "退出游戏", 64, 84, 17, 1193046, 1);
        // The cursor's y, 48 + 20 × tick, tracks the text rows at 44, 64 and 84.
        SpriteRenderer.addScaledImage(19, 14, 44 + tick * 20 + 4, 0, 0, 11, 21, 20, (byte) 0, 0);
    }

    private void drawStartSequence(Graphics g) {
        // Reached from the menu with tick 0, where the first frame does nothing. Reached from the
        // closing bars with tick 1, where the loading image appears on the first frame.
        if (tick == 1) {
            clearScreen(g, 0);
            SpriteRenderer.addImage(11, GameLevel.cameraX + 64 - 31, GameLevel.cameraY + 64, 20, (byte) 0, 200);
        }
        if (tick == 2) {
            // Loading happens on a later frame than the loading image, so that image has been
            // shown once before the load starts.
            this.world.loadLevel();
            SpriteRenderer.getImage(10);
        }
        if (tick == 3) {
            // setState zeroes tick and the increment below raises it to 1, so the reveal opens at
            // tick 1.
            setState((byte) 14);
        }
        ++tick;
    }

    private void drawStoryDialog(Graphics g, int offsetX, int offsetY) {
        g.setFont(smallFont);
        if (!this.textDone) {
            if (tick >= 4) {
                // From tick 4 on, the panel stays fixed at offsetY + 88 with height 40, and the
                // text is drawn inside it.
                drawPanelFrame(g, offsetX, offsetY + 128 - 8 - 32, 127, 40);
                switch (this.storyIndex) {
                    case 0: {
                        this.storyLines = new String[]{"徒儿,你已拜入我门下三载,今日为师想看看你的修为如何,稍后我会在山顶等你,快去吧"};
                        break;
                    }
                    case 1: {
                        this.storyLines = new String[]{"不错,总算为师平日的辛苦没有白费"};
                        break;
                    }
                    case 2: {
                        this.storyLines = new String[]{"要小心移动的东西"};
                        break;
                    }
                    case 3: {
                        this.storyLines = new String[]{"我来帮你疗下伤"};
                        break;
                    }
                    case 4: {
                        this.storyLines = new String[]{"下面就靠你自己了！"};
                        break;
                    }
                }
                // Two rows of seven characters each, starting at the current scroll row
                for (int start = this.textScroll; start < 2 + this.textScroll; ++start) {
                    // (length + 6) / 7 is the row count rounded up. A 16-character text has 3
                    // rows: rows 0 and 1 take seven characters each, and row 2, the last, gets
                    // substring(14), its final 2 characters.
                    if (start >= (this.storyLines[0].toCharArray().length + 6) / 7 - 1) {
                        // The last row may be shorter than seven characters, so it takes the rest
                        // of the string, and the loop stops so it never reads past the end.
                        SpriteRenderer.addText((byte) 4, this.storyLines[0].substring(start * 7), offsetX + 64, offsetY + 128 - 36 + 19 * (start - this.textScroll), 17, 16777215, 103);
                        break;
                    }
                    SpriteRenderer.addText((byte) 4, this.storyLines[0].substring(start * 7, start * 7 + 7), offsetX + 64, offsetY + 128 - 36 + 19 * (start - this.textScroll), 17, 16777215, 103);
                }
            } else {
                // Opening animation: at tick 2 the panel sits at offsetY + 104 and is 20 high,
                // reaching 40 high at tick 4. textScroll is reset so each dialog starts at its
                // first row.
                drawPanelFrame(g, offsetX, offsetY + 128 - 8 - 8 * tick, 127, tick * 10);
                this.textScroll = 0;
            }
        } else if (tick < 4) {
            // Closing animation after textDone: the height shrinks from 40 at tick 0 to 10 at tick
            // 3 while the top edge moves down.
            drawPanelFrame(g, offsetX, offsetY + 128 - 20 - 5 * (4 - tick), 127, (4 - tick) * 10);
        } else {
            setState((byte) 7);
            this.world.player.setState((byte) 9);
            // Reset so the next dialog opens and shows its text again.
            this.textDone = false;
        }
        // After tick 100 it drops back to 5, which stays above the opening range, so the text
        // keeps showing and key presses are still accepted.
        tick = ((tick > 100) ? 5 : (tick + 1));
    }

    private void drawClosingBars(Graphics g) {
        GameLevel.setCameraPosition(0, 0);
        if (tick < 24) {
            // Two bars grow 4 px per tick from each edge; at tick 10 each is 40 wide, and they
            // meet at x 64 at tick 16.
            SpriteRenderer.addRect((byte) 1, 0, 0, tick * 4, 220, true, 20, 0, 200);
            SpriteRenderer.addRect((byte) 1, 128 - tick * 4, 0, tick * 4, 220, true, 20, 0, 200);
        } else {
            // Once covered, a living player goes to state 18 once level 6 is done (the world has moved
            // on to 7) and to the start sequence otherwise. A dead player gets the menu in state 8.
            setState(((this.world.player.health > 0) ? (this.world.level == 7 ? (byte) 18 : (byte) 1) : (byte) 8));
        }
        ++tick;
    }

    private void drawSplitReveal(Graphics g) {
        if (tick < 24) {
            // At tick 1 the two halves are 64 px each and meet at x 64; each frame they shrink by
            // 4 px, and the gap is fully open at tick 17.
            SpriteRenderer.addRect((byte) 1, GameLevel.cameraX, GameLevel.cameraY, 64 - (tick - 1) * 4, 220, true, 20, 0, 200);
            SpriteRenderer.addRect((byte) 1, GameLevel.cameraX + 64 + (tick - 1) * 4, GameLevel.cameraY, 64 - (tick - 1) * 4, 220, true, 20, 0, 201);
        } else {
            setState((byte) 16);
        }
        ++tick;
    }

    private static void drawAbout(Graphics g) {
        SpriteRenderer.addText((byte) 4, "关      于", 64, 10, 17, 1193046, 1);
        g.setFont(smallFont);
        for (int i = 0; i < aboutLines.length; ++i) {
            SpriteRenderer.addText((byte) 4, aboutLines[i], 64, 25 + i * 15, 17, 1193046, 1);
        }
    }

    private void drawHelp(Graphics g) {
        g.setFont(smallFont);
        // With 26 help lines this gives (26 - 1) / 6 + 1 = 5 pages, the last holding 2 lines.
        this.helpPageCount = (helpLines.length - 1) / 6 + 1;
        if (tick >= this.helpPageCount || tick < 0) {
            // Folds an out-of-range page back into range, for example -1 to 4 with five pages;
            // this holds for values down to minus the page count.
            tick = (tick + this.helpPageCount) % this.helpPageCount;
        }
        final int startLine = tick * 6;
        SpriteRenderer.addText((byte) 4, "游戏帮助", 65 + GameLevel.cameraX, 10 + GameLevel.cameraY, 17, 15790335, 111);
        for (int i = 0; i < 6 && startLine + i < helpLines.length; ++i) {
            SpriteRenderer.addText((byte) 4, helpLines[startLine + i], GameLevel.cameraX + 64, 25 + i * 15 + GameLevel.cameraY, 17, 15790335, 111);
        }
        if (tick != 0) {
            SpriteRenderer.addText((byte) 4, "<<", 63 + GameLevel.cameraX, 113 + GameLevel.cameraY, 24, 15790335, 111);
        }
        // The >> marker is shown on every page but the last, and the << marker on every page but
        // the first.
        if (tick != this.helpPageCount - 1) {
            SpriteRenderer.addText((byte) 4, ">>", 65 + GameLevel.cameraX, 113 + GameLevel.cameraY, 20, 15790335, 111);
        }
    }

    public final void keyPressed(int keyCode) {
        // Used only by the play case (7), where both keys that reach setState first assign it.
        byte targetState = 0;
        switch (state) {
            // Panel menu. Tick is 0 on entry from play, so resume (option 0) starts highlighted.
            case 3: {
                switch (keyCode) {
                    // -5 and -6 are FullCanvas's SOFTKEY3 and SOFTKEY1, and both confirm. Help
                    // (option 1) records 3 as previousState, so leaving help returns to this
                    // panel.
                    case -6:
                    case -5: {
                        switch (tick) {
                            case 0:
                                setState((byte) 7);
                                break;
                            case 1:
                                setState((byte) 5);
                                tick = 0;
                                break;
                            case 2:
                                setState((byte) 2);
                                // The main menu draws without translating, so the camera must be
                                // back at 0,0.
                                GameLevel.setCameraPosition(0, 0);
                                return;
                            default: {
                                return;
                            }
                        }
                        break;
                    }
                    case -4: {
                        this.rightHeld = true;
                        if (tick < 2) {
                            ++tick;
                            break;
                        }
                        tick = 0;
                        break;
                    }
                    case -3: {
                        this.leftHeld = true;
                        if (tick > 0) {
                            --tick;
                            break;
                        }
                        tick = 2;
                        break;
                    }
                    default:
                        return;
                }
                break;

            }
            // The intro and prompt states ignore keyCode, so any key advances them.
            case -3: {
                SpriteRenderer.releaseImage(15);
                setState((byte) -2);
                break;
            }
            case -2: {
                SpriteRenderer.releaseImage(22);
                setState((byte) 0);
                break;
            }
            case 0: {
                setState((byte) 2);
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -6:
                    case -5: {
                        switch (tick) {
                            case 0:
                                // Frees the menu backdrop before the start sequence loads the
                                // level.
                                SpriteRenderer.releaseImage(14);
                                this.world.level = startLevel;
                                setState((byte) 1);
                                break;
                            case 1:
                                setState((byte) 5);
                                tick = 0;
                                break;
                            case 2:
                                setState((byte) 6);
                                break;
                            case 3:
                                GameMIDlet.shutdown();
                                return;
                            default: {
                                return;
                            }
                        }
                        break;
                    }
                    case -4: {
                        this.rightHeld = true;
                        if (tick < 3) {
                            ++tick;
                            break;
                        }
                        tick = 0;
                        break;
                    }
                    case -3: {
                        this.leftHeld = true;
                        if (tick > 0) {
                            --tick;
                            break;
                        }
                        tick = 3;
                        break;
                    }
                    default:
                        return;
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    // tick is zeroed here, but setState zeroes it again and stores 5 as
                    // previousState.
                    case -7: {
                        tick = 0;
                        setState(previousState);
                        break;
                    }
                    case -4: {
                        // There is no wrap here, unlike the menus: right stops on the last page
                        // and left on the first.
                        if (tick < this.helpPageCount - 1) {
                            ++tick;
                            break;
                        }
                        break;
                    }
                    case -3: {
                        if (tick > 0) {
                            --tick;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (keyCode) {
                    case -7: {
                        setState(previousState);
                        break;
                    }
                }
                break;
            }
            case 7: {
                // Every key goes to the world first; only the two soft keys then change the
                // screen, right to pause (9) and left to the panel menu (3).
                this.world.onKeyPressed(keyCode);
                switch (keyCode) {
                    case -7:
                        targetState = 9;
                        break;
                    case -6:
                        targetState = 3;
                        break;
                    case -4:
                    case -3:
                        return;
                    default:
                        return;
                }
                setState(targetState);
                break;
            }
            case 8: {
                switch (keyCode) {
                    case -6:
                    case -5: {
                        switch (tick) {
                            // Entered from drawClosingBars, whose increment after setState leaves
                            // tick at 1, so the cursor starts on the second row. Option 0 replays
                            // the start sequence for the current world.level.
                            case 0:
                                setState((byte) 1);
                                break;
                            case 1:
                                setState((byte) 2);
                                break;
                            case 2:
                                GameMIDlet.shutdown();
                                return;
                            default: {
                                return;
                            }
                        }
                        break;
                    }
                    case -2: {
                        // Down (-2) moves the cursor one row down, wrapping from row 2 to row 0;
                        // up (-1) wraps from row 0 to row 2.
                        tick = (tick + 1 >= 3) ? 0 : (tick + 1);
                        break;
                    }
                    case -1: {
                        tick = (tick - 1 <= -1) ? 2 : (tick - 1);
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (keyCode) {
                    case -7: {
                        setState((byte) 7);
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (keyCode) {
                    case -5:
                    case KEY_NUM5: {
                        // The tick > 4 check ignores presses until the text has been drawn for at
                        // least one frame, which also guarantees storyLines has been set.
                        if (!this.textDone && tick > 4) {
                            // Advances while at least two rows remain past the current pair. With
                            // 3 rows, the first press moves from 0 to 2 (since 0 < 1), and the
                            // second sets textDone.
                            if (this.textScroll < (this.storyLines[0].toCharArray().length + 6) / 7 - 2) {
                                this.textScroll += 2;
                                return;
                            }
                            this.textDone = true;
                            // Restarts tick so the closing animation runs from its first frame.
                            tick = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (state == 7) {
            // In play, releases go to the world; in menus 2 and 3 they clear both arrow
            // highlights.
            this.world.onKeyReleased();
        } else if (state == 2 || state == 3) {
            this.leftHeld = false;
            this.rightHeld = false;
        }
    }

    private static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        // Three stacked rounded rectangles on layers 100–102: two outline rings, then a filled
        // inner area inset by 2 px.
        SpriteRenderer.addRoundRect((byte) 0, x, y, w, h, 3, 3, false, 20, 16777215, 100);
        SpriteRenderer.addRoundRect((byte) 0, x + 1, y + 1, w - 2, h - 2, 3, 3, false, 20, 9079434, 101);
        SpriteRenderer.addRoundRect((byte) 0, x + 2, y + 2, w - 3, h - 3, 3, 3, true, 20, 1199984, 102);
    }

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Starting at -3 makes the first paint show the first intro logo.
        state = -3;
        previousState = -3;
        tick = 0;
        aboutLines = new String[]{"示例-中国地区发行商", "网址:www.publisher.example", "客服电话:", " 010-55501234-100", "客服邮箱:", "support@publisher.example"};
        helpLines = new String[]{"按键说明", "数字键4/方向键左:", "向左移动", "数字键6/方向键右:", "向右移动", "数字2键/方向键上:", "前跳", "数字键8/方向键下:", "下蹲", "数字5-使用技能", "数字1-切换技能", "", "攀爬时", "数字键4,6键以及", "左右方向键:跳跃", "每关需要和和尚", "交谈后才能过关", "交谈按数字5键", "使用打坐技能可", "以恢复内功，在", "恢复 过程中按数", "字2键或者上方向", "键取消恢复", "游戏中,", "左软键:调出菜单", "右软键:暂停/取消"};
    }

    private void flushDrawQueue(Graphics g) {
        // Sorting first makes higher layer values paint over lower ones, whatever order the
        // commands were queued in.
        sortDrawQueue();
        for (int i = 0; i < SpriteRenderer.historyCount; ++i) {
            SpriteRenderer.drawCommand(g, SpriteRenderer.slotHistory[i]);
        }
        // Emptying the count here means each frame queues from scratch.
        SpriteRenderer.historyCount = 0;
    }

    // Insertion sort of the queued draw commands by layer
    private static void sortDrawQueue() {
        // The strict < comparison never moves an entry past an equal layer, so commands on the
        // same layer keep their queued order.
        for (int i = 1; i < SpriteRenderer.historyCount; ++i) {
            if (SpriteRenderer.layer[SpriteRenderer.slotHistory[i]] < SpriteRenderer.layer[SpriteRenderer.slotHistory[i - 1]]) {
                final int key = SpriteRenderer.slotHistory[i];
                int j = i - 1;
                do {
                    SpriteRenderer.slotHistory[j + 1] = SpriteRenderer.slotHistory[j];
                } while (--j >= 0 && SpriteRenderer.layer[key] < SpriteRenderer.layer[SpriteRenderer.slotHistory[j]]);
                SpriteRenderer.slotHistory[j + 1] = key;
            }
        }
    }

    public final void showNotify() {
        // On returning to the foreground while paused, one play frame is drawn so the scene is
        // redrawn behind the pause label; paint then switches back to 9.
        if (state == 9) {
            setState((byte) 7);
            this.resumeOnShow = true;
            this.repaint();
        }
    }

    public final void hideNotify() {
        // Going to the background during play pauses it; other states are left as they are.
        if (state == 7) {
            setState((byte) 9);
        }
    }
}
