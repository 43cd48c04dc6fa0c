/**
 * Runs four enemy types, chosen by type, as state machines that advance one tick per update call.
 * init loads a type's frame table and sets its starting state. Each update steps the current kind
 * and then runs a type-specific check against game.player that may switch kind. draw queues the
 * pieces of the current frame to SpriteRenderer. kind holds the state code and timer counts ticks
 * inside it, and every state change resets timer to 0, through setState or inline in the checks.
 * takeDamage sets hurt, which makes the next draw show a health bar, and moves the entity into its
 * hit state or its death.
 */
public final class Player2 extends Entity {
    /**
     * Set only by the first constructor call and shared by every instance; update reads map,
     * player and shots from it.
     */
    public static Effects game;
    /**
     * One table of frame rows per enemy type, indexed by type. The first init of that type builds
     * it, and every instance shares it afterwards. Only slots 0 to 3 are filled.
     */
    public static short[][][] frameTable = new short[12][][];
    /**
     * Set by takeDamage and cleared by the next draw, after that draw has shown the health bar
     * once.
     */
    public boolean hurt;
    /**
     * Pose index for the current tick: setSize turns it into width and height, and the drawSet
     * methods turn it into sprite pieces. update keeps it in 0 to 6 for type 0, 0 to 2 for type 1,
     * 0 to 3 for type 2 and 0 to 5 for type 3.
     */
    public byte frame;

    /**
     * Only the first instance's argument is stored, so instances built later with another Effects
     * still use the first one.
     */
    public Player2(Effects game) {
        if (Player2.game == null) {
            Player2.game = game;
        }
    }

    /**
     * Draws a 40 by 5 bar at cameraX, cameraY + 200: first a full-width rectangle, then one scaled
     * to the remaining health. Multiplying before dividing keeps integer precision, so health 5 of
     * maxHealth 20 gives 40 * 5 / 20 = 10 pixels.
     */
    private static void drawHealthBar(Entity entity) {
        SpriteRenderer.addRect((byte) 1, GameLevel.cameraX, GameLevel.cameraY + 200, 40, 5, true, 36, 16711680, 60);
        SpriteRenderer.addRect((byte) 1, GameLevel.cameraX, GameLevel.cameraY + 200, 40 * entity.health / entity.maxHealth, 5, true, 36, 16776960, 61);
    }

    /**
     * data holds x, y, type, a facing value (0 faces left) and starting
     * health. Types other than 0 to 3 get only position, facing and health.
     */
    public final void init(short[] data) {
        this.x = data[0];
        this.y = data[1];
        this.type = (byte) data[2];
        this.facingLeft = data[3] == 0;
        this.maxHealth = data[4];
        this.hurt = false;
        // Each case builds its type's frame table once and sets the starting state. Type 0 starts
        // walking in state 21 and the other types start in state 9.
        switch (this.type) {
            case (byte) 0:
                // The image index used here matches the one the type's drawSet method draws from:
                // 6, 7, 8 and 2 for types 0 to 3.
                SpriteRenderer.getImage(6);
                if (frameTable[this.type] == null) {
                    frameTable[this.type] = new short[][]{new short[]{0, 0, 17, 14}, new short[]{17, 0, 12, 15}, new short[]{29, 0, 17, 14}, new short[]{46, 0, 21, 16}, new short[]{67, 0, 13, 17}, new short[]{63, 17, 17, 15}, new short[]{28, 19, 16, 9}, new short[]{18, 15, 9, 11}, new short[]{18, 26, 10, 7}, new short[]{44, 16, 6, 16}, new short[]{27, 14, 17, 5}, new short[]{29, 28, 14, 4}, new short[]{50, 17, 13, 15}, new short[]{5, 14, 13, 19}, new short[]{0, 18, 4, 2}, new short[]{0, 15, 5, 2}};
                }
                this.health = this.maxHealth;
                // speed is in pixels per tick; callers give it a sign from the facing.
                this.speed = 6;
                this.animEnd = (byte) 5;
                this.kind = (byte) 21;
                return;
            case (byte) 1:
                SpriteRenderer.getImage(7);
                if (frameTable[this.type] == null) {
                    frameTable[this.type] = new short[][]{new short[]{0, 0, 23, 25}, new short[]{23, 0, 22, 21}, new short[]{45, 0, 19, 25}, new short[]{64, 0, 13, 19}, new short[]{26, 22, 15, 3}};
                }
                this.health = this.maxHealth;
                this.speed = 6;
                this.animEnd = (byte) 5;
                this.kind = (byte) 9;
                return;
            case (byte) 2:
                SpriteRenderer.getImage(8);
                if (frameTable[this.type] == null) {
                    frameTable[this.type] = new short[][]{new short[]{0, 0, 20, 24}, new short[]{20, 0, 20, 12}, new short[]{0, 24, 20, 16}, new short[]{20, 12, 23, 24}};
                }
                this.health = this.maxHealth;
                this.speed = 6;
                this.animEnd = (byte) 10;
                this.kind = (byte) 9;
                return;
            case (byte) 3:
                SpriteRenderer.getImage(2);
                if (frameTable[this.type] == null) {
                    frameTable[this.type] = new short[][]{new short[]{0, 0, 31, 40}, new short[]{31, 0, 29, 39}, new short[]{60, 0, 26, 41}, new short[]{86, 0, 5, 18}, new short[]{0, 40, 31, 40}, new short[]{31, 41, 25, 39}, new short[]{56, 41, 35, 27}};
                }
                this.health = this.maxHealth;
                // Type 3 moves 10 pixels per tick in its advance state, against 6 for the other
                // types.
                this.speed = 10;
                this.animEnd = (byte) 20;
                this.kind = (byte) 9;
                return;
            default:
                return;
        }
    }

    /**
     * Every state starts at timer 0 because the state bodies in update index their step arrays by
     * timer.
     */
    private void setState(byte newKind) {
        this.timer = (byte) 0;
        this.kind = newKind;
    }

    /**
     * Moves entity by step along x if the map checks pass at the probe point. Otherwise it snaps
     * entity to the probe tile's boundary and reverses its facing. A step of 0 still runs the
     * checks, so a standing entity can also be snapped and turned.
     */
    private void move(Entity entity, int step) {
        this.setSize(this.frame);
        // The probe point is the leading edge: x itself when facing left (negative step),
        // x + width when facing right. The setSize call above keeps width matched to frame.
        int offset = step + (entity.facingLeft ? 0 : entity.width);
        // Both map checks must pass at the probe x: isOpenBelow must be false at y + 1, and
        // isOpenSideways must be true at y - 5.
        if (!game.map.isOpenBelow(entity.x + offset, entity.y + 1) && game.map.isOpenSideways(entity.x + offset, entity.y - 5)) {
            entity.x += step;
            return;
        }
        // Blocked: snap to the tile edge and turn around
        if (entity.facingLeft) {
            // Example with tileWidth 16: facing left at x 37 with step -6, the probe x is 31, and
            // 31 / 16 * 16 + 16 = 32, so x moves to the start of the next tile to the right.
            entity.x = (short) ((entity.x + offset) / GameLevel.tileWidth * GameLevel.tileWidth + GameLevel.tileWidth);
        } else {
            // Facing right, x is set to the probe tile's left boundary minus width. With tileWidth
            // 16, x 20, width 22 and step 6, the probe x is 48, and 48 / 16 * 16 - 22 gives x 26.
            entity.x = (short) ((entity.x + offset) / GameLevel.tileWidth * GameLevel.tileWidth - this.width);
        }
        entity.facingLeft = !entity.facingLeft;
    }

    public final void update() {
        // init fills health from maxHealth and takeDamage subtracts from it.
        // Type 3 keeps updating after death so it can play state 7; the other types freeze.
        if (this.health <= 0 && this.type != 3) return;

        // Each type follows the same pattern: its inner switch advances the current kind by one
        // tick, then its check method compares midpoints with game.player and may change kind. The
        // check runs after the step, so it sees the timer already incremented. Kind 17 is the hit
        // state that takeDamage sets.
        switch (this.type) {
            case (byte) 0:
                switch (this.kind) {
                    // Hit state: holds pose 2 for 6 ticks, then strikes back with state 10. On the
                    // tick timer reaches 1, checkStriker turns it toward the player.
                    case (byte) 17:
                        this.frame = (byte) 2;
                        this.move(this, 0);
                        ++this.timer;
                        if (this.timer >= 6) {
                            this.setState((byte) 10);
                            break;
                        }
                        break;
                    // Walk: frames 2, 1, 0, 1 repeat while move steps speed pixels per tick in the
                    // facing direction. timer wraps from 3 back to 0, so it always indexes the
                    // four-entry arrays.
                    case (byte) 21:
                        int[] p01 = new int[]{0, 0, 0, 0};
                        int[] p02 = new int[]{0, 0, 0, 0};
                        this.x += this.facingLeft ? p01[this.timer] : p02[this.timer];
                        int[] p04 = new int[]{2, 1, 0, 1};
                        this.frame = (byte) p04[this.timer];
                        this.move(this, this.facingLeft ? -this.speed : this.speed);
                        this.timer = (byte) (this.timer + 1 >= p04.length ? 0 : this.timer + 1);
                        break;
                    // Wind-up: when timer reaches 10, checkStriker may send it back to walking. If
                    // it does not, the next tick takes timer to 11 and starts the strike.
                    case (byte) 31:
                        this.frame = (byte) 2;
                        this.move(this, 0);
                        ++this.timer;
                        if (this.timer > 10) {
                            this.setState((byte) 10);
                            break;
                        }
                        break;
                    case (byte) 10:
                        // Facing left, x moves -14 on the tick the frame becomes 4 and +14 when
                        // the frame returns to 2. 14 is the setSize width difference 36 - 22, so x
                        // + width stays fixed: at x 100 the right edge is 122 both before (100 +
                        // 22) and during the strike (86 + 36).
                        int[] p0 = new int[]{0, 0, -14, 0, 0, 14};
                        int[] p1 = new int[]{0, 0, 0, 0, 0, 0};
                        this.x += this.facingLeft ? p0[this.timer] : p1[this.timer];
                        int[] p2 = new int[]{2, 3, 4, 5, 6, 2};
                        this.frame = (byte) p2[this.timer];
                        ++this.timer;
                        // After six ticks the strike ends in state 31, which waits again before
                        // any later strike.
                        if (this.timer == p2.length) {
                            this.setState((byte) 31);
                        }
                        // Width has to follow the frame here because this state does not call
                        // move, which is where the other states update it.
                        this.setSize(this.frame);
                        break;
                }
                this.checkStriker(this, game.player);
                return;
            case (byte) 1:
                switch (this.kind) {
                    // There is no break after this case, so each tick of state 17 also runs the
                    // state 9 body: frame 0 and a zero-step move. On the sixth tick kind becomes
                    // 10, but that tick still shows frame 0.
                    case (byte) 17:
                        ++this.timer;
                        if (this.timer >= 6) {
                            this.setState((byte) 10);
                        }
                    // Idle: stands on pose 0 until checkThrower finds the player in range.
                    case (byte) 9:
                        this.frame = 0;
                        this.move(this, 0);
                        break;
                    case (byte) 10:
                        // Both offset tables sum to zero (2 + 4 - 6 and -1 + 1), so the eight-tick
                        // throw ends with x where it began.
                        int[] p0 = new int[]{0, 2, 0, 4, 0, 0, 0, -6};
                        int[] p1 = new int[]{0, 0, 0, -1, 0, 0, 0, 1};
                        this.x += this.facingLeft ? p0[this.timer] : p1[this.timer];
                        int[] p2 = new int[]{0, 1, 1, 2, 2, 2, 2, 0};
                        this.frame = (byte) p2[this.timer];
                        // The shot is added on the fourth tick of the throw, while timer is still
                        // 3 before its increment. It is placed 30 pixels from x on the facing
                        // side, at y - 22, and is given -10 or 10 to match the facing.
                        if (this.timer == 3) {
                            Effects.addShot((int) this.x + (this.facingLeft ? -30 : 30), (int) this.y - 22, 7, !this.facingLeft, this.facingLeft ? -10 : 10, (int) 15, (int) 3, 0, 0, game.shots);
                        }
                        ++this.timer;
                        if (this.timer == p2.length) {
                            this.setState((byte) 31);
                        }
                        this.move(this, 0);
                        break;
                    // Cool-down: 30 ticks on pose 0 before returning to idle. checkThrower can
                    // start a new throw on the same tick this reaches 9, so a player who stays in
                    // range sees a throw every 38 ticks, 8 in state 10 plus 30 here.
                    case (byte) 31:
                        this.frame = 0;
                        this.move(this, 0);
                        ++this.timer;
                        if (this.timer >= 30) {
                            this.setState((byte) 9);
                            break;
                        }
                        break;
                }
                checkThrower(this, game.player);
                return;
            case (byte) 2:
                switch (this.kind) {
                    // Hit state: pose 1 for 6 ticks, then it goes back to following in state 21.
                    case (byte) 17:
                        this.frame = (byte) 1;
                        this.setSize(this.frame);
                        ++this.timer;
                        if (this.timer >= 6) {
                            this.setState((byte) 21);
                            break;
                        }
                        break;
                    // Idle: cycles frames 0, 1, 2 on timer until checkChase switches it to
                    // following.
                    case (byte) 9:
                        int[] p = new int[]{0, 1, 2};
                        this.frame = (byte) p[this.timer % p.length];
                        this.setSize(this.frame);
                        ++this.timer;
                        break;
                    case (byte) 21:
                        int[] p01 = new int[]{0, 0, 0, 0};
                        int[] p02 = new int[]{0, 0, 0, 0};
                        this.x += this.facingLeft ? p01[this.timer] : p02[this.timer];
                        int[] p04 = new int[]{0, 1, 2};
                        this.frame = (byte) p04[this.timer];
                        this.setSize(this.frame);
                        // Moves horizontally only while the midpoints are 70 or more apart, so the
                        // horizontal approach stops once they are less than 70 apart.
                        if (Math.abs((int) this.x + (int) this.width / 2 - (int) game.player.x - game.player.width / 2) >= 70) {
                            this.x += this.facingLeft ? -this.speed : this.speed;
                        }
                        // Keeps the y gap to the player near 70. With player.y 200 and y 120 the
                        // gap is 80, so y becomes 125. At a gap of 70 or less y drops by 5, so y
                        // swings in 5-pixel steps around that gap.
                        this.y += game.player.y - this.y > 70 ? 5 : -5;
                        this.timer = (byte) (this.timer + 1 >= p04.length ? 0 : this.timer + 1);
                        break;
                    // Pause before the dive: 18 ticks cycling frames 0 to 2, then state 10.
                    case (byte) 31:
                        int[] p0 = new int[]{0, 1, 2};
                        this.frame = (byte) p0[this.timer % p0.length];
                        this.setSize(this.frame);
                        ++this.timer;
                        if (this.timer > 17) {
                            this.setState((byte) 10);
                        }
                        break;
                    // Dive: 10 ticks on pose 3, moving speed pixels forward and 10 in y per tick.
                    // At speed 6 that covers 60 pixels in x and 100 in y before following resumes.
                    case (byte) 10:
                        this.frame = (byte) 3;
                        this.setSize(this.frame);
                        this.x += this.facingLeft ? -this.speed : this.speed;
                        this.y += 10;
                        ++this.timer;
                        if (this.timer == 10) {
                            this.setState((byte) 21);
                            break;
                        }
                        break;
                }
                checkChase(this, game.player);
                return;
            case (byte) 3:
                switch (this.kind) {
                    // Death state set by takeDamage: it holds pose 5 and counts timer up to 10,
                    // then stops there. checkThreat leaves this state alone.
                    case (byte) 7:
                        this.frame = (byte) 5;
                        this.move(this, 0);
                        if (this.timer < 10) {
                            ++this.timer;
                        }
                        break;
                    // Idle: checkThreat keeps it here only while the player is close and in front;
                    // otherwise it starts walking in state 21.
                    case (byte) 9:
                        this.frame = (byte) 0;
                        this.move(this, 0);
                        break;
                    // Hit state: pose 4 for 4 ticks, then a counter-attack in state 10. On the
                    // first tick checkThreat turns it toward the player.
                    case (byte) 17:
                        this.frame = (byte) 4;
                        this.move(this, 0);
                        ++this.timer;
                        if (this.timer > 3) {
                            this.setState((byte) 10);
                        }
                        break;
                    case (byte) 10:
                        // On the sixth tick three shots are added around the player's x: one at
                        // that x at y - 100, and one 35 pixels to each side at y - 120.
                        if (this.timer == 5) {
                            Effects.addShot((int) game.player.x, (int) this.y - 100, 3, this.facingLeft, 15, 10, (int) 51, (int) 0, 3, game.shots);
                            Effects.addShot((int) game.player.x - 35, (int) this.y - 120, 3, this.facingLeft, 15, 10, (int) 51, (int) 0, 3, game.shots);
                            Effects.addShot((int) game.player.x + 35, (int) this.y - 120, 3, this.facingLeft, 15, 10, (int) 51, (int) 0, 3, game.shots);
                        }
                        this.data = new byte[]{0, 2, 2, 2, 2, 2, 2, 2, 0};
                        int[] p21 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
                        // Facing left, x shifts +5 when the pose goes from 0 to 2 and -5 when it
                        // returns, so the two shifts cancel over the nine ticks. 5 is the
                        // difference between the setSize widths of frames 0 (31) and 2 (26).
                        int[] p22 = new int[]{0, 5, 0, 0, 0, 0, 0, 0, -5};
                        this.x += this.facingLeft ? p22[this.timer] : p21[this.timer];
                        this.frame = this.data[this.timer];
                        ++this.timer;
                        // data has nine entries, so the attack lasts nine ticks before the patrol
                        // in state 31 begins.
                        if (this.timer >= this.data.length) {
                            this.setState((byte) 31);
                        }
                        break;
                    case (byte) 31:
                        this.data = new byte[]{0, 1, 1, 0};
                        this.frame = this.data[this.timer % this.data.length];
                        // Facing right, the step cycles 2, 4, 2, 0, which is 8 pixels per four
                        // ticks. Facing left, it is a steady -2.
                        byte[] dx = new byte[]{2, 4, 2, 0};
                        this.move(this, this.facingLeft ? -2 : (int) dx[this.timer % dx.length]);
                        ++this.timer;
                        // At 50 checkThreat may turn toward the player first; past it, walk on.
                        if (this.timer > 50) {
                            this.setState((byte) 21);
                        }
                        break;
                    // Advance: speed-sized steps in the facing direction for 10 ticks, then back
                    // to the patrol. checkThreat can end it sooner by switching to the attack.
                    case (byte) 21:
                        this.frame = (byte) 3;
                        this.move(this, this.facingLeft ? -this.speed : this.speed);
                        ++this.timer;
                        if (this.timer == 10) {
                            this.setState((byte) 31);
                        }
                        break;
                }
                this.checkThreat(this, game.player);
        }
    }

    /**
     * Sets width and height from the type and frame. A frame or type with no case leaves the
     * previous size in place. move and several state bodies call this before width is used, so
     * probe points and midpoints follow the current pose.
     */
    private void setSize(int frame) {
        switch (this.type) {
            case (byte) 3:
                switch (frame) {
                    case 0:
                        this.width = 31;
                        this.height = 40;
                        return;
                    case 1:
                        this.width = 29;
                        this.height = 39;
                        return;
                    case 2:
                        this.width = 26;
                        this.height = 59;
                        return;
                    case 3:
                        this.width = 31;
                        this.height = 40;
                        return;
                    case 4:
                        this.width = 25;
                        this.height = 39;
                        return;
                    case 5:
                        this.width = 35;
                        this.height = 27;
                }
                return;
            case (byte) 0:
                switch (frame) {
                    case 0:
                        this.width = 22;
                        this.height = 38;
                        return;
                    case 1:
                        this.width = 21;
                        this.height = 39;
                        return;
                    case 2:
                        this.width = 22;
                        this.height = 38;
                        return;
                    case 3:
                        this.width = 22;
                        this.height = 36;
                        return;
                    case 4:
                        this.width = 36;
                        this.height = 28;
                        return;
                    case 5:
                        this.width = 36;
                        this.height = 24;
                        return;
                    case 6:
                        this.width = 36;
                        this.height = 24;
                }
                return;
            case (byte) 1:
                switch (frame) {
                    case 0:
                        this.width = 24;
                        this.height = 35;
                        return;
                    case 1:
                        this.width = 22;
                        this.height = 34;
                        return;
                    case 2:
                        this.width = 19;
                        this.height = 35;
                }
                return;
            case (byte) 2:
                switch (frame) {
                    case 0:
                        this.width = 20;
                        this.height = 24;
                        return;
                    case 1:
                        this.width = 20;
                        this.height = 12;
                        return;
                    case 2:
                        this.width = 20;
                        this.height = 10;
                        return;
                    case 3:
                        this.width = 23;
                        this.height = 24;
                }
                return;
        }
    }

    /**
     * Transitions for type 0, based on horizontal midpoints rather than left edges. The in-front
     * test passes only when the player's midpoint lies on the side the entity faces; equal
     * midpoints fail it.
     */
    private void checkStriker(Entity entity, Entity target) {
        int center = entity.x + entity.width / 2;
        int targetCenter = target.x + target.width / 2;
        switch (entity.kind) {
            case (byte) 17:
                if (this.timer == 1) {
                    // On the tick timer reaches 1 in the hit state, it turns toward the player.
                    // Equal midpoints make it face left.
                    entity.facingLeft = !(center < targetCenter);
                }
                break;
            case (byte) 21:
                // Walking becomes the wind-up only when the player is less than 30 pixels away on
                // both axes and in front. For example, midpoints 110 and 90 with equal y pass
                // while facing left.
                if (Math.abs(center - targetCenter) < 30 && Math.abs(entity.y - target.y) < 30 && (center > targetCenter && entity.facingLeft || center < targetCenter && !entity.facingLeft)) {
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 31;
                    return;
                }
                break;
            case (byte) 31:
                // Checked once, on the tick timer reaches 10. If the player has moved out of the
                // 30-pixel box or is behind, the wind-up is dropped and walking resumes without
                // changing facing.
                if (this.timer == 10
                        && (Math.abs(center - targetCenter) > 30 || Math.abs(entity.y - target.y) > 30 || center > targetCenter && !entity.facingLeft || center < targetCenter && entity.facingLeft)) {
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 21;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only idle type 1 reacts. A player less than 100 pixels away horizontally and 30 vertically,
     * on either side, turns it to face them and starts the throw. Other kinds are left to their
     * own timers.
     */
    private static void checkThrower(Entity entity, Entity target) {
        int center = entity.x + entity.width / 2;
        int targetCenter = target.x + target.width / 2;
        switch (entity.kind) {
            case (byte) 9:
                if (Math.abs(center - targetCenter) < 100 && Math.abs(entity.y - target.y) < 30) {
                    entity.facingLeft = !(center < targetCenter);
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 10;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In state 9, following starts only when the player is in front, less than 70 away
     * horizontally, and player.y minus y is strictly between 40 and 120. State 21 uses the same
     * test without the upper bound to start the pause before the dive.
     */
    private static void checkChase(Entity entity, Entity target) {
        int center = entity.x + entity.width / 2;
        int targetCenter = target.x + target.width / 2;
        switch (entity.kind) {
            case (byte) 9:
                if (Math.abs(center - targetCenter) < 70 && target.y - entity.y > 40 && target.y - entity.y < 120
                        && (center > targetCenter && entity.facingLeft || center < targetCenter && !entity.facingLeft)) {
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 21;
                    return;
                }
                break;
            case (byte) 21:
                // When this test fails, the facing below re-aims at the player every tick, and the
                // next state 21 step moves that way.
                if (Math.abs(center - targetCenter) < 70 && target.y - entity.y > 40 && (center > targetCenter && entity.facingLeft || center < targetCenter && !entity.facingLeft)) {
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 31;
                    return;
                }
                // Facing left when the enemy's centre is right of the player's.
                entity.facingLeft = center > targetCenter;
                break;
            default:
                break;
        }
    }

    /**
     * Transitions for type 3. States 7 and 10 ignore the player, so the death pose and the attack
     * always run on their own timers.
     */
    private void checkThreat(Entity entity, Entity target) {
        int center = entity.x + entity.width / 2;
        int targetCenter = target.x + target.width / 2;
        switch (entity.kind) {
            case (byte) 7:
                return;
            case (byte) 9:
                // Stays idle only while the player is within 70 horizontally and 30 vertically and
                // not behind; equal midpoints count as in front. Any other position starts walking
                // in state 21 with the current facing.
                if (Math.abs(center - targetCenter) <= 70 && Math.abs(entity.y - target.y) <= 30 && (center <= targetCenter || entity.facingLeft) && (center >= targetCenter || !entity.facingLeft)) {
                    break;
                }
                entity.timer = (byte) 0;
                entity.kind = (byte) 21;
                return;
            case (byte) 10:
                return;
            case (byte) 17:
                if (this.timer == 1) {
                    entity.facingLeft = !(center < targetCenter);
                }
                break;
            case (byte) 21:
                // Walking becomes the attack when the player is less than 50 away on both axes and
                // in front.
                if (Math.abs(center - targetCenter) < 50 && Math.abs(entity.y - target.y) < 50 && (center > targetCenter && entity.facingLeft || center < targetCenter && !entity.facingLeft)) {
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 10;
                    return;
                }
                break;
            case (byte) 31:
                // At timer 50, if the player is outside the 70 by 30 box or behind, it faces the
                // player and walks. Otherwise the patrol's own check moves it to walking on the
                // next tick.
                if (this.timer == 50
                        && (Math.abs(center - targetCenter) > 70 || Math.abs(entity.y - target.y) > 30 || center > targetCenter && !entity.facingLeft || center < targetCenter && entity.facingLeft)) {
                    entity.facingLeft = !(center < targetCenter);
                    entity.timer = (byte) 0;
                    entity.kind = (byte) 21;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The health bar is drawn before the death check, so a hit that kills a type 0 to 2 entity
     * still shows the bar on the next draw.
     */
    public final void draw() {
        if (this.hurt) {
            Player2.drawHealthBar(this);
            this.hurt = false;
        }
        // Dead entities of types 0 to 2 draw nothing, while type 3 keeps drawing its death pose.
        if (this.health <= 0 && this.type != 3) {
            return;
        }
        switch (this.type) {
            case (byte) 0: {
                Player2.drawSetA(this.x, this.y, this.frame, this.facingLeft);
                return;
            }
            case (byte) 1: {
                Player2.drawSetB(this.x, this.y, this.frame, this.facingLeft);
                return;
            }
            case (byte) 2: {
                Player2.drawSetC(this.x, this.y, this.frame, this.facingLeft);
                return;
            }
            case (byte) 3: {
                Player2.drawSetD(this.x, this.y, this.frame, this.facingLeft);
            }
        }
    }

    // Parts of five bytes: sprite index, x offset when flipped, y offset, x offset otherwise, unused
    private static void drawSetA(int x, int y, int frame, boolean flipped) {
        byte[] frameData = null;

        // Frames 0 to 6 each list their parts, and update only gives type 0 frames in that range.
        // For example, frame 0's first part 8, 10, -23, 2 draws row 8 of frameTable[0] at y - 23
        // and x + 2, or at x + 10 when flipped.
        switch (frame) {
            case 0: 
                frameData = new byte[]{8, 10, -23, 2, 0, 6, 5, -14, 1, 0, 9, 0, -22, 16, 0, 0, 5, 0, 0, 0};
                break;
            case 1: 
                frameData = new byte[]{8, 10, -24, 1, 0, 6, 5, -15, 0, 0, 9, 0, -23, 15, 0, 1, 9, 0, 0, 0};
                break;
            case 2:
                frameData = new byte[]{8, 10, -23, 2, 0, 6, 5, -14, 1, 0, 9, 0, -22, 16, 0, 2, 5, 0, 0, 0};
                break;
            case 3:
                frameData = new byte[]{5, 0, -16, 5, 0, 10, 5, -31, 0, 0, 3, 1, 0, 0, 0};
                break;
            case 4:
                frameData = new byte[]{8, 14, -17, 12, 0, 4, 14, 0, 9, 0, 7, 27, 0, 0, 0, 11, 0, -3, 22, 0, 13, 0, -5, 23, 0, 14, 7, -24, 25, 0, 15, 11, -26, 20, 0};
                break;
            case 5:
                frameData = new byte[]{8, 14, -17, 12, 0, 4, 14, 0, 9, 0, 7, 27, 0, 0, 0, 11, 0, -3, 22, 0, 12, 0, -5, 23, 0};
                break;
            case 6: 
                frameData = new byte[]{8, 14, -17, 12, 0, 4, 14, 0, 9, 0, 7, 27, 0, 0, 0, 11, 0, -3, 22, 0};
                break;
            default:
                break;
        }
        int a = 0;
        // Each array's length is a multiple of five, so stepping five bytes at a time reads every
        // part whole.
        while (a < frameData.length) {
            // The mirror argument is 0 when flipped and 1 otherwise; drawSetD passes it the other
            // way round.
            SpriteRenderer.addImageFrameShort(6, x + frameData[a + (!flipped ? 3 : 1)], y + frameData[a + 2], frameTable[0][frameData[a]], 36, flipped ? (byte) 0 : (byte) 1, 20);
            a += 5;
        }
    }

    private static void drawSetB(int x, int y, int frame, boolean flipped) {
        byte[] frameData = null;
        // Type 1 frames 0 to 2 have two parts each. The second part is row 3 of frameTable[1] in
        // every frame, with its own offsets, for example x + 1 unflipped in frame 2 against x + 5
        // flipped.
        switch (frame) {
            case 0: 
                frameData = new byte[]{0, 0, -10, 1, 0, 3, 11, 0, 0, 0};
                break;
            case 1: 
                frameData = new byte[]{1, 0, -13, 0, 0, 3, 9, 0, 0, 0};
                break;
            case 2:
                frameData = new byte[]{2, 0, -10, 0, 0, 3, 5, 0, 1, 0};
                break;
            default:
                break;
        }
        int a = 0;
        // Same five-byte layout and mirroring as drawSetA, using image 7.
        while (a < frameData.length) {
            SpriteRenderer.addImageFrameShort(7, x + frameData[a + (!flipped ? 3 : 1)], y + frameData[a + 2], frameTable[1][frameData[a]], 36, flipped ? (byte) 0 : (byte) 1, 20);
            a += 5;
        }
    }

    private static void drawSetC(int x, int y, int frame, boolean flipped) {
        // One piece per frame: frame values 0 to 3 index frameTable[2] directly.
        SpriteRenderer.addImageFrameShort(8, x, y, frameTable[2][frame], 36, flipped ? (byte) 0 : (byte) 1, 20);
    }

    // Same layout as drawSetA, with the two x offsets and the mirroring swapped
    private static void drawSetD(int x, int y, int frame, boolean flipped) {
        byte[] frameData = null;
        // Frame 2 has two parts, rows 2 and 3. Frame 2's extra part sits at y - 41, and at x + 5
        // when flipped or x + 16 otherwise. From frame 3 on, frame n uses row n + 1, because row 3
        // is taken by frame 2's extra part.
        switch (frame) {
            case 0:
                frameData = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                frameData = new byte[]{1, 0, 0, 0, 0};
                break;
            case 2:
                frameData = new byte[]{2, 0, 0, 0, 0, 3, 16, -41, 5, 0};
                break;
            case 3: {
                frameData = new byte[]{4, 0, 0, 0, 0};
                break;
            }
            case 4:
                frameData = new byte[]{5, 0, 0, 0, 0};
                break;
            case 5:
                frameData = new byte[]{6, 0, 0, 0, 0};
                break;
            default:
                break;
        }
        int a = 0;
        while (a < frameData.length) {
            SpriteRenderer.addImageFrameShort(2, x + frameData[a + (flipped ? 3 : 1)], y + frameData[a + 2], frameTable[3][frameData[a]], 36, !flipped ? (byte) 0 : (byte) 1, 20);
            a += 5;
        }
    }

    /**
     * At zero health or below, types 0 to 2 spawn an effect a quarter of the width in
     * from x and stop updating and drawing. Type 3 enters state 7 instead. A hit that leaves
     * health enters state 17 with the timer reset, which cuts off any attack in progress.
     */
    public final void takeDamage(int damage) {
        this.hurt = true;
        this.health -= damage;
        // Health can go below zero; this test and the ones in update and draw all use <= 0.
        if (this.health <= 0) {
            if (this.type != 3) {
                Effects.addEffect(this.x + this.width / 4, this.y, 3, 1);
                return;
            }
            // Type 3 keeps its position and enters state 7, which update and draw go on running
            // after death.
            this.setState((byte) 7);
        } else {
            this.setState((byte) 17);
        } 

    }
}
