/*
 * Drives the player character. onKey turns key codes into state requests, and update adopts the
 * pending state, steps that state's animation table, moves the body through moveWithCollision and
 * works out the draw position that draw passes to the sprite renderer. Requests go through
 * setState, which only records nextState and resets the timers, so kind changes at the start of
 * the next update. moveWithCollision sizes the body from the current pose with applyStateParams,
 * then tests ladders, walls, floors, platforms and hazards in the shared level. loadStage must run
 * first, because it loads the frame tables that drawing indexes.
 */
import java.io.DataInputStream;

public final class Player extends Entity {

	/**
	 * Shared by every Player: the constructor overwrites it, and movement, shots and map lookups
	 * all read it.
	 */
	public static Effects world;

	/**
	 * Screen position rebuilt on each update: reset to 0, set from x and y plus per-frame offsets,
	 * then shifted left by the pose's speedX or speedY.
	 */
	public int drawX, drawY;

	/**
	 * Static and set only by moveWithCollision: true when the horizontal step fits at both foot
	 * and head height, except in state 10.
	 */
	public static boolean onGround = false;

	/**
	 * Pending state written by setState; update copies it into kind at its start, so a change
	 * requested during a tick shows on the next one.
	 */
	public static byte nextState;

	/**
	 * Ticks of protection after a hit: takeHit sets 15 and ignores damage until update has counted
	 * back to 0.
	 */
	public byte cooldown;

	public static boolean paused = false;

	/**
	 * Frame index chosen per state on each update; it picks both the roleFrames sequence drawn and
	 * the body box set by applyStateParams.
	 */
	public byte pose;

	public static byte[][] roleFrames;

	/**
	 * Fire mode, cycled 0, 1, 2 by key '1': 0 is the 2-power shot, 1 the 10-power attack of state
	 * 13, 2 the charge state 31.
	 */
	public byte subState = 0;

	/** Updates spent in the current state; unlike timer it never wraps. */
	public int actionTimer;

	public Player(Effects world) {
		// Stores into the static field, so the last player constructed decides the world for all
		// of them.
		Player.world = world;
	}

	public final void loadStage(int level) {
		SpriteRenderer.buildGroup((byte) 17, loadFrames("rc.bin"), 2);
		roleFrames = loadSequences("role.bin");
		SpriteRenderer.getImage(5);
		SpriteRenderer.getImage(4);
		SpriteRenderer.getImage(18);
		SpriteRenderer.getImage(1);
		// kind is set straight to 9 and nextState is left alone, so if nextState holds another
		// value the first update switches to it.
		kind = 9;
		speed = 5;
		cooldown = 0;
		// start position per level
		switch (level) {
		case 0:
			x = 50;
			// 28 rows of 24 gives y = 672; levels 2 and 3 reuse this spot.
			y = 24 * 28;
			break;
		case 1:
			x = 80;
			y = 7 * 24;
			break;
		case 2:
			x = 50;
			y = 24 * 28;
			break;
		case 3:
			x = 50;
			y = 24 * 28;
			break;
		case 4:
			x = 30;
			y = 433;
			break;
		case 5:
			x = 12;
			y = 692;
			break;
		case 6:
			x = 2;
			y = 9 * 24;
			break;
		// Unknown levels keep the current position and the existing maxHealth and maxPower.
		default:
			health = maxHealth;
			power = maxPower;
			return;
		}
		// Both health and power start full at 100.
		maxHealth = 100;
		maxPower = 100;
		subState = 0;
		health = maxHealth;
		power = maxPower;
	}

	private void handleLanding() {

		// Only the falling states 15 and 6 turn a touchdown into the two-tick landing state 29.
		if (kind == 15 || kind == 6) {
			setState((byte) 29);
		}
	}

	private void moveWithCollision(int dx, int dy) {
		// Callers set pose before calling, because width, height and the draw offsets come from
		// it.
		applyStateParams(pose);
		// When facing right, the probe moves to the far edge by width, so horizontal tests use the
		// leading side in both facings.
		int effDx = dx + (facingLeft ? 0 : width);
		GameLevel map = world.map;
		byte w = GameLevel.tileWidth, h = GameLevel.tileHeight;

		if (map.isLadderAt(x + effDx, y - (height / 2) + dy)) {
			// Climbing (19, 20), the ladder attack (30) and the first tick of a jump pass through
			// ladder tiles without grabbing them.
			if (!(kind == 20 || kind == 19
					|| (kind == 5 && timer < 1)
					|| kind == 30)) {
				// Grabs the ladder by snapping x to 5 pixels into the probed tile column; with
				// 24-pixel tiles, a probe at 60 gives 48 + 5 = 53. Returning here skips the wall,
				// floor and edge checks.
				x = (short) ((((x + effDx) / w) * w) + 5);
				y = (short) (y + dy);
				setState((byte) 27);
				return;
			} else {
				// Moving through a ladder goes freely on both axes, with no floor or wall test on
				// this tick.
				x += dx;
				y += dy;
				return;
			}
		} else if (map.isOpenSideways(x + effDx, y - 5)) {
			// The tile at foot height (y - 5) and the one at head height must both be open before
			// x moves.
			if (map.isOpenSideways(x + effDx, y - height)) {
				x += dx;
				onGround = true;
				if (kind == 10)
					onGround = false;
			} else {
				// When blocked, the body is pushed flush against the tile: onto its right edge
				// when facing left, or width + 1 left of its left edge when facing right. For
				// example, a 24-pixel tile probed at 60 while facing right gives 48 - 14 - 1 = 33.
				onGround = false;
				if (facingLeft)
					x = (short) ((x + effDx) / w * w + w);
				else
					x = (short) ((x + effDx) / w * w - width - 1);
			}
		} else {
			onGround = false;
			if (facingLeft)
				x = (short) ((x + effDx) / w * w + w);
			else
				x = (short) ((x + effDx) / w * w - width - 1);
		}

		if (dy > 0) {
			// Both bottom corners are probed; if either is blocked, y snaps down to the top of
			// that tile row and the player lands.
			if (!map.isOpenBelow(x, y + dy)) {
				y = (y + dy) / h * h;
				handleLanding();
			} else if (!map.isOpenBelow(x + width, y + dy)) {
				y = (y + dy) / h * h;
				handleLanding();
			} else if (map.collidesWithPlatform(x + map.hitDirX, y + dy + map.hitDirY,
					width)) {
				// On a platform hit the map supplies the resting height in hitY and the sideways
				// shift in hitDirX; the test itself was offset by the hitDirX and hitDirY the map
				// held before the call.
				y = map.hitY;
				x += map.hitDirX;
				handleLanding();
			} else if (map.isHazardAt(x, y)) {
				// A hazard in an open fall does 100 damage, which empties the default full health,
				// and y stays put on this tick.
				takeHit(100);
			} else {
				// With nothing below, the body falls, and any state other than the two falling
				// ones becomes the plain fall 15; this is how standing states, which probe 5
				// pixels down, drop off edges.
				y += dy;
				if (kind != 15 && kind != 6) {
					setState((byte) 15);
				}
			}
		} else if (dy < 0) {
			// Rising needs open space above the centre of the head; state 20 never rises here,
			// only through the ladder branch.
			if (map.isOpenUpward(x + (width / 2), y + dy - height)
					&& kind != 20) {
				y += dy;
			}
		}
		// In screen state 7, x is clamped so the whole body stays within the map's width.
		if (GameScreen.state == 7) {
			x = (short) Math.max(0, x);
			x = (short) Math.min(x, (map.mapSize[0] * w) - width);
		}
	}

	public final void draw() {
		drawFrame(drawX, drawY, pose, facingLeft);
	}

	public final void update() {
		// A new state resets the timers again, because a setState during the previous tick may
		// have been followed by timer++ in that same tick.
		if (nextState != kind) {
			timer = 0;
			actionTimer = 0;
			kind = nextState;
		}
		actionTimer++;
		drawX = 0;
		drawY = 0;
		if (cooldown > 0)
			cooldown--;
		// Falls into state 7 once health drops to 0 or below, or once y passes 10 pixels above the
		// map bottom (mapSize[1] = 30 gives 30 * 24 - 10 = 710).
		if (kind != 7
				&& (health <= 0 || y > world.map.mapSize[1] * 24 - 10)) {
			// kind stays the same for the rest of this tick with timer at 0; the kind != 7 guard
			// keeps the death animation from restarting on every tick.
			health = 0;
			setState((byte) 7);
		}
		switch (kind) {
		case 0:
			// Walks left in an eight-frame loop over poses 2, 3, 4, 3, moving 4 pixels per tick
			// and probing 5 down so that walking off an edge starts a fall.
			data = new byte[] { 2, 2, 3, 3, 4, 4, 3, 3 };
			pose = data[timer];
			int leftDx = (new byte[] { -4, -4, -4, -4, -4, -4, -4, -4 })[timer];
			moveWithCollision(leftDx, 5);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= data.length) {
				timer = 0;
			}
			break;
		case 1:
			data = new byte[] { 2, 2, 3, 3, 4, 4, 3, 3 };
			pose = data[timer];
			int rightDx = (new byte[] { 4, 4, 4, 4, 4, 4, 4, 4 })[timer];
			moveWithCollision(rightDx, 5);
			int[] offsets = { 0, 0, 0, 0, 0, 0, 0, 0, -1, -1 };
			drawX += x + offsets[timer];
			drawY += y;
			timer++;
			if (timer >= data.length) {
				timer = 0;
			}
			break;

		case 4:
			pose = 16;
			moveWithCollision(0, 5);
			drawX += x;
			drawY += y;
			break;
		case 5:
			// Jump: the first tick crouches in place, then five ticks rise up to 14+12+10+9+8 = 53
			// pixels while moving 6 per tick toward the facing side, and state 6 follows.
			data = new byte[] { 15, 5, 5, 5, 5, 5 };
			pose = data[timer];
			byte[] lx2 = new byte[] { 0, 6, 6, 6, 6, 6 };
			byte[] ly2 = new byte[] { 0, -14, -12, -10, -9, -8 };
			int lx = facingLeft ? -lx2[timer] : lx2[timer];
			int ly = ly2[timer];
			moveWithCollision(lx, ly);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= data.length) {
				setState((byte) 6);
			}
			break;
		case 6:
			data = new byte[] { 6, 6, 6, 6, 6, 6 };
			pose = data[timer];
			int fy = new byte[] { 8, 9, 10, 10, 10, 10 }[timer];
			// Moves 7 pixels per tick toward the facing side while dropping 8 to 10, then hands
			// over to the plain fall 15.
			moveWithCollision(facingLeft ? -7 : 7, fy);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= data.length) {
				setState((byte) 15);
			}
			break;
		case 7:
			// Death: x and y stay put and only draw offsets move the sprite. Since
			// moveWithCollision is not called, the final draw offset uses the last pose applied.
			// After five ticks the screen is switched to 15.
			data = new byte[] { 0, 19, 19, 19, 20 };
			pose = data[timer];
			drawX += x;
			drawY += y;
			byte[] dx1 = new byte[] { 0, -9, -14, -12, -9 };
			byte[] dx2 = new byte[] { 0, 0, 0, 0, 0 };
			byte[] dy1 = new byte[] { 0, -10, 0, 6, 4 };
			drawY += dy1[timer];
			drawX += (facingLeft ? dx2 : dx1)[timer];
			timer++;
			if (timer >= data.length) {
				GameScreen.setState((byte) 15);
			}
			break;
		case 9:
			// frameCount % 6 / 3 gives pose 0 for three frames, then pose 1 for three.
			pose = (byte) (GameMIDlet.frameCount % 6 / 3);
			moveWithCollision(0, 5);
			drawX += x;
			drawY += y;
			break;
		case 10:
			data = new byte[] { 0, 8, 9, 9, 9, 0 };
			pose = data[timer];
			// drawX was reset to 0 above, so the attack does not move sideways; drawX and drawY
			// are then assigned rather than added to.
			moveWithCollision(drawX, 5);
			drawX = x;
			drawY = y;
			// The shot spawns on the third tick, 40 pixels left of x or 20 to its right depending
			// on facing, into world.playerShots.
			if (timer == 2) {
				Effects.addShot(x + (facingLeft ? -40 : 20), y - 10, 18,
						facingLeft, facingLeft ? -15 : 15,
						45, 22,
						0, 0, world.playerShots);
			}
			timer++;
			if (timer >= data.length) {
				setState((byte) 9);
			}
			break;
		case 13:
			data = new byte[] { 0, 8, 17, 17, 17, 0 };
			pose = data[timer];
			moveWithCollision(drawX, 5);
			drawX = x;
			drawY = y;
			// Unlike state 10, the cost is paid here when the attack fires; onKey only checked
			// power >= 10 before entering.
			if (timer == 2) {
				Effects.addShot(x + (facingLeft ? -46 : 40), y + 12, 18,
						facingLeft, -15,
						21, 45,
						0, 1, world.playerShots);
				// power acts as a budget: 2 per attack from state 9 or 27, 10 for this one.
				// State 31 refills it by 1 per tick up to maxPower.
				power -= 10;
			}
			timer++;
			if (timer >= data.length) {
				setState((byte) 9);
			}
			break;
		case 15:
			pose = 6;
			moveWithCollision(0, 10);
			drawX += x;
			drawY += y;
			break;
		case 17:
			pose = 18;
			moveWithCollision(0, 5);
			drawX += x;
			drawY += y;
			// The stun lasts four ticks, well short of the 15-tick cooldown.
			timer++;
			if (timer >= 4) {
				setState((byte) 9);
			}
			break;
		case 19:
			data = new byte[] { 10, 10, 11, 11 };
			pose = data[timer];
			// Moves 5 pixels on even ticks only, so 10 pixels per four-tick cycle while the ladder
			// probe keeps finding ladder.
			int vy = ((timer % 2 == 0) ? 5 : 0);
			moveWithCollision(0, vy);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= data.length) {
				timer = 0;
			}
			break;
		case 20:
			data = new byte[] { 10, 10, 11, 11 };
			pose = data[timer];
			int vy1 = ((timer % 2 == 0) ? -5 : 0);
			moveWithCollision(0, vy1);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= data.length) {
				timer = 0;
			}
			break;
		case 27:
			pose = 10;
			// With dy at 0 the ladder probe checks the current height, and while a ladder is there
			// the ladder branch requests 27 again on each tick.
			moveWithCollision(0, 0);
			drawX += x;
			drawY += y;
			break;
		case 29:
			pose = 16;
			moveWithCollision(0, 5);
			drawX += x;
			drawY += y;
			timer++;
			if (timer >= 2) {
				setState((byte) 9);
			}
			break;
		case 30:
			data = new byte[] { 14, 12, 13, 13, 13, 14 };
			pose = data[timer];
			moveWithCollision(0, 0);
			drawX += x;
			drawY += y;
			byte[] dcx = new byte[] { 0, 0, 0, 0, 0, 0 };
			byte[] dcy = new byte[] { 0, 0, 0, 0, 0, 0 };
			drawX += (facingLeft ? dcy : dcx)[timer];
			// Fires the same shot as state 10, then returns to the ladder hold 27.
			if (timer == 2) {
				Effects.addShot(x + (facingLeft ? -40 : 20), y - 10, 18,
						facingLeft, facingLeft ? -15 : 15,
						45, 22,
						0, 0, world.playerShots);
			}
			timer++;
			if (timer >= data.length) {
				setState((byte) 27);
			}
			break;
		case 31:
			pose = 21;
			if (GameMIDlet.frameCount % 2 == 0)
				SpriteRenderer.addImage(20, x - 3, y + 1,
						36, (facingLeft) ? (byte) 1 : (byte) 0,
						21);
			// Power rises by 1 per tick and is clamped once it passes maxPower, which ends the
			// charge; from 90 with a maxPower of 100 that takes 11 ticks.
			power++;
			if (power > maxPower) {
				power = maxPower;
				setState((byte) 9);
			}
			moveWithCollision(0, 5);
			drawX += x;
			drawY += y;
			timer++;
			break;
		}
		// Pose offsets shift the sprite left, by speedY when facing left and speedX when facing
		// right; pose 9 draws 2 pixels left of x facing right and 12 facing left.
		drawX += -(facingLeft ? speedY : speedX);
	}

	public final void onKey(int k) {
		if (paused)
			return;
		// Each key has a negative code and a keypad digit alias, and it only acts in the states
		// listed under it.
		switch (k) {
		case -1:
		case '2':
			if (kind == 27)
				setState((byte) 20);
			else if (kind == 9)
				setState((byte) 5);
			else if (kind == 31)
				setState((byte) 9);
			break;
		case -2:
		case '8':
			if (kind == 27)
				setState((byte) 19);
			else if (kind == 9)
				setState((byte) 4);
			break;
		case -3:
		case '4':
			// From idle this walks left. On a ladder the first press turns to face left, and a
			// second press, already facing left, jumps off.
			if (kind == 9) {
				facingLeft = true;
				setState((byte) 0);
			} else if (kind == 27) {
				if (facingLeft) {
					setState((byte) 5);
				} else
					facingLeft = true;
			}
			break;
		case -4:
		case '6':
			if (kind == 9) {
				facingLeft = false;
				setState((byte) 1);
			} else if (kind == 27) {
				if (facingLeft) {
					facingLeft = false;
				} else
					setState((byte) 5);
			}
			break;
		case -5:
		case '5':
			// From idle, fire depends on subState; state 13 is only entered here, not paid for.
			if (kind == 9) {
				if (subState == 2) {
					setState((byte) 31);
				} else if (subState == 1) {
					if (power >= 10)
						setState((byte) 13);
				} else if (subState == 0) {
					if (power >= 2) {
						power -= 2;
						setState((byte) 10);
					}
				}
			} else if (kind == 27 && power >= 2) {
				power -= 2;
				setState((byte) 30);
				subState = 0;
			}
			break;
		case '1':
			if (subState < 2) {
				subState++;
			} else {
				subState = 0;
			}
			break;
		}
	}

	/**
	 * Settles a finished move: walking (0, 1) or crouching (4), current or pending, goes back to
	 * idle 9. Climbing goes back to the ladder hold 27, and any other state is left alone, so a
	 * jump in progress carries on.
	 */
	public final void resolveState() {
		byte next = 9;
		if (kind != 0 && kind != 1
				&& nextState != 0
				&& nextState != 1) {
			if (kind == 20 || kind == 19
					|| nextState == 20
					|| nextState == 19) {
				next = 27;
			} else if (kind != 4
					&& nextState != 4) {
				return;
			}
		}
		setState(next);
	}

	/**
	 * Sets the body box and the two draw offsets for a pose; width is 14 in every case, and a pose
	 * not listed keeps the previous values.
	 */
	private void applyStateParams(int popId) {
		switch (popId) {
		case 0:
			width = 14;
			height = 33;
			speedX = 2;
			speedY = 4;
			break;
		case 1:
			width = 14;
			height = 32;
			speedX = 2;
			speedY = 4;
			break;
		case 2:
			width = 14;
			height = 35;
			speedX = 2;
			speedY = 4;
			break;
		case 3:
			width = 14;
			height = 36;
			speedX = 0;
			speedY = -2;
			break;
		case 4:
			width = 14;
			height = 35;
			speedX = 2;
			speedY = 3;
			break;
		case 5:
			width = 14;
			height = 33;
			speedX = 2;
			speedY = -1;
			break;
		case 6:
			width = 14;
			height = 37;
			speedX = 2;
			speedY = 3;
			break;
		case 7:
			width = 14;
			height = 33;
			speedX = 2;
			speedY = 4;
			break;
		case 8:
			width = 14;
			height = 33;
			speedX = 2;
			speedY = 8;
			break;
		case 9:
			width = 14;
			height = 29;
			speedX = 2;
			speedY = 12;
			break;
		case 10:
			width = 14;
			height = 34;
			speedX = 0;
			speedY = 1;
			break;
		case 11:
			width = 14;
			height = 34;
			speedX = -1;
			speedY = 2;
			break;
		case 12:
			width = 14;
			height = 29;
			speedX = 3;
			speedY = 6;
			break;
		case 13:
			width = 14;
			height = 29;
			speedX = 0;
			speedY = 3;
			break;
		case 14:
			width = 14;
			height = 29;
			speedX = 0;
			speedY = 2;
			break;
		case 15:
			width = 14;
			height = 28;
			speedX = 3;
			speedY = 2;
			break;
		case 16:
			width = 14;
			height = 17;
			speedX = 3;
			speedY = 7;
			break;
		case 17:
			width = 14;
			height = 31;
			speedX = 2;
			speedY = 9;
			break;
		case 18:
			width = 14;
			height = 31;
			speedX = 5;
			speedY = 7;
			break;
		case 19:
			width = 14;
			height = 19;
			speedX = -1;
			speedY = 13;
			break;
		case 20:
			width = 14;
			height = 13;
			speedX = 0;
			speedY = 17;
			break;
		case 21:
			width = 14;
			height = 20;
			speedX = 1;
			speedY = 3;
			break;
		}
	}

	/**
	 * roleFrames must be loaded, and id must be within its range.
	 */
	private static void drawFrame(int x, int y, int id, boolean fl) {
		SpriteRenderer.addSprites(x, y, 200, fl,
				21, roleFrames[id]);
	}

	public final void setState(byte state) {
		// Timers reset at once, while kind only changes at the next update.
		timer = 0;
		actionTimer = 0;
		nextState = state;
	}

	public final void takeHit(int damage) {
		// Damage counts only once cooldown has run out; death is caught by update's health check,
		// not here.
		if (cooldown == 0) {
			health -= damage;
			cooldown = 15;
			setState((byte) 17);
			Effects.addEffect(x + (width / 2) - 5, y - (height / 2),
					2, facingLeft ? 1 : 0);
		}
	}

	// format: entry count (short), then four bytes per entry
	private byte[][] loadFrames(String name) {
		// Returns null when the resource is missing or the count reads negative, and a partly
		// filled table if a read fails partway through.
		byte[][] d = null;
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream(name));
			int amount = in.readShort();
			d = new byte[amount][4];
			for (int i = 0; i < amount; i++) {
				d[i][0] = in.readByte();
				d[i][1] = in.readByte();
				d[i][2] = in.readByte();
				d[i][3] = in.readByte();
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	// format: sequence count, then per sequence a length byte and length * 5 bytes
	private byte[][] loadSequences(String name) {
		byte[][] data = null;
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(
				name));
		try {
			// Counts are signed bytes, so there can be at most 127 sequences of at most 127 * 5
			// bytes each; a failed read leaves data null or partly filled.
			data = new byte[in.readByte()][];
			for (int i = 0; i < data.length; i++) {
				data[i] = new byte[in.readByte() * 5];
				for (int i2 = 0; i2 < data[i].length; i2++) {
					data[i][i2] = in.readByte();
				}
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}
}
