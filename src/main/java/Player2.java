/*
 * Drives the player actor at index 0 with a two-level state machine: main state 0, 1 or 2, each
 * with numbered sub states that pick an animation action, snap the actor against 16-pixel map
 * tiles and move on by timers and collisions. The collision helpers probe points on the actor's
 * box through Scene.getTile. As a side effect they cache the tile column and row of the last
 * probe, and the snapping formulas read those values, so the order of probes inside each condition
 * matters. updateCamera handles hazard tiles, scrolls the view toward the player and ages
 * short-lived actors of types 118, 117 and 130. The drawing methods paint black side bars sized by
 * gapWidth.
 */
import com.mroad.engine.act.Actor;
import com.mroad.engine.act.Scene;
import javax.microedition.lcdui.Graphics;

/**
 * Every position and collision helper here reads actor index 0, so the player is expected to
 * occupy that slot of the actor list.
 */
public final class Player2 extends Actor {

    // Passes the flag through to the actor superclass
    public Player2(boolean isPlayer) {
        super(isPlayer);
    }

    // --- Fields ---

    static int score = 0;
    byte state = 0; // Main state: 0, 1 or 2, each with its own sub states
    
    // State flags/counters
    static boolean pendingWarp = false;
    /**
     * Static, so every Player2 instance shares one sub state and one timer, while the main state
     * is per instance. Sub state numbers mean different things under each main state; for example,
     * 9 is a fall under states 0 and 1 but has no case under state 2.
     */
    static byte subState = 0;
    /**
     * Counts ticks for the timed sub states; each sub state that reaches its limit resets it to 0,
     * and other exits leave it as it is.
     */
    static byte timer = 0;
    /**
     * Stored as bytes, so a tile index of 128 or more (pixel coordinate 2048 or more) wraps
     * negative when cached.
     */
    byte tileY = 0; // Tile Y of the last solid check
    byte tileX = 0; // Tile X of the last solid check
    
    boolean canFire = true; // Cleared while a shot (actor type 118) is alive
    
    // Maximum camera scroll step per frame
    int maxScrollX = 6;
    int maxScrollY = 8;
    int extraOffset = 0;
    
    /**
     * A value of 88, half the 176-pixel view width, gives bars of zero width; smaller values widen
     * both bars toward the centre column at x = 88.
     */
    int gapWidth = 88; // Used in black bar drawing
    
    /**
     * Set by updateCamera when a hazard tile lies under either bottom corner; no method here
     * clears it.
     */
    boolean dead = false;
    boolean paused = false;
    
    // Screen dimensions
    private int viewHeight = 208;
    /**
     * Twice 88, so the right bar, drawn at 88 + gapWidth with width 88 - gapWidth, always ends
     * exactly at the right view edge.
     */
    private int viewWidth = 176;
    
    static boolean locked = false; // Skips the wall checks of state 2, sub state 1
    
    int[][] takenItems = new int[10][4];

    // --- Methods ---

    // Resets the player to initial state/standing
    public final void reset() {
        // Starts a fresh actor list (argument 10) and then adds the player as type 0 at position
        // (0, 0) with no flip.
        initActors(10);
        addActor(0, 0, (short) 0, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        // Sub state 7 is the airborne case, so the first updates keep probing until a below probe
        // finds ground and sub state 10 lands the player; the main state is left as it was.
        subState = 7;
        setVisible(0, false);
    }

    // Handles wall snapping while moving and starts falling when there is no ground below
    public final void updateMovement() {
        // State 2 is handled at the end
        if (state != 2) {
            // When standingOn is -1, the tile map alone decides support, and the fall check below
            // can start a fall. Any other value skips that check and only snaps to walls or to the
            // tile under a foot.
            if (GameView.normalItems.standingOn == -1) {
                
                // Not flipped: check the right edge
                if (!isFlipped(0)) {
                    // When the wall part is true, the below-right probe runs last and shares the
                    // right edge x, so tileX is the wall's column. The snap puts the right edge on
                    // the last free pixel: with boxX 4, boxWidth 20 and the wall in column 7
                    // (pixels 112–127), X becomes 87 and the right edge 111.
                    if ((isHeadRightSolid() || isMidRightSolid()) && isBelowRightSolid()) {
                        // Snap left of the blocking tile
                        setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                        // In state 1 a wall ends the move by returning to idle sub state 0; in
                        // state 0 the sub state is kept.
                        if (state == 1) subState = 0;
                    } else if (!isMidRightSolid() && isFootRightSolid() && isBelowRightSolid()) {
                        // Edge snapping logic
                        setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                    }
                } else {
                    // Flipped: check the left edge
                    if ((isHeadLeftSolid() || isMidLeftSolid()) && isBelowLeftSolid()) {
                        // Snap right of the blocking tile
                        setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                        // The snap just above puts the left edge at (tileX + 1) * 16 + 1; for
                        // example, a wall in column 2 (pixels 32–47) puts it at 49. As on the
                        // right, state 1 then returns to sub state 0.
                        if (state == 1) subState = 0;
                    } else if (!isMidLeftSolid() && isFootLeftSolid() && isBelowLeftSolid()) {
                        setPosition(0, (tileX + 1) * 16 - getBoxWidth(0) - getBoxX(0) + 1, getY(0));
                    }
                }

                // Gravity/Fall check
                if (!isBelowLeftSolid() && !isBelowRightSolid()) {
                    // Start falling (SubState 9)
                    subState = 9;
                    // Sets the shared lock flag that the landing sub states clear again; sub state
                    // 9 is read under whichever main state is current.
                    GameView.actionLocked = true;
                }
            } else {
                // On an item only the facing side is checked. In the foot snap the foot probe runs
                // last, so tileY is the row holding the bottom edge. Y becomes tileY * 16 -
                // boxHeight - boxY - 1: with row 12, boxHeight 24 and boxY 0, Y is 167 and the
                // bottom sits at 191, one pixel above that row.
                if (isFlipped(0)) {
                    if (isHeadLeftSolid() || isMidLeftSolid()) {
                        setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                    } else if (isBelowLeftSolid() && isFootLeftSolid()) {
                        setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                    }
                } else if (isHeadRightSolid() || isMidRightSolid()) {
                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                } else if (isFootRightSolid() && isBelowRightSolid()) {
                    setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                }
            }
        }

        // In state 2 any wall contact drops back to state 0 and starts falling
        if (state == 2 && (isHeadLeftSolid() || isMidLeftSolid() || isFootLeftSolid() || isHeadRightSolid() || isMidRightSolid() || isFootRightSolid())) {
            state = 0;
            GameView.actionLocked = true;
            subState = 9;
            // formOffset is cleared here too, matching every other exit from state 2 in this
            // class.
            GameView.formOffset = 0;
        }
    }

    // Draws the black side bars, each 88 - gapWidth wide
    public final void drawBlackBars(Graphics g) {
        // The clip is widened to the full view first so an earlier clip cannot cut the bars. With
        // gapWidth 40 the bars cover 0–48 and 128–176. gapWidth 88 gives zero-width bars, which
        // MIDP's fillRect draws as nothing, and gapWidth 0 blacks out the whole view.
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0); // Black

        // Draw left bar
        g.fillRect(0, 0, 88 - gapWidth, viewHeight);
        // Draw right bar
        g.fillRect(88 + gapWidth, 0, 88 - gapWidth, viewHeight);
    }

    /**
     * Draws the same two bars with the same clip and colour as drawBlackBars, so both give
     * identical output for the same gapWidth.
     */
    public final void drawBlackBarsOverlay(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, 88 - gapWidth, viewHeight);
        g.fillRect(88 + gapWidth, 0, 88 - gapWidth, viewHeight);
    }

    // Handles Camera/Scrolling and Player state update
    public final void updateCamera(int index) {

        // Hazard tile below
        if (isHazardBelowLeft() || isHazardBelowRight()) {
            // A hazard (tile value 2, one pixel below either bottom corner) puts the player in
            // hurt sub state 5 of state 0 and sets dead; setPosition re-applies the current
            // coordinates.
            setPosition(0, getX(0), getY(0));
            state = 0;
            subState = 5;
            dead = true;
        }

        // Any call made in state 0 clears formOffset, so it is 0 after the player leaves state 2
        // by any path.
        if (state == 0) GameView.formOffset = 0;

        // --- Scrolling Logic ---
        // Simple logic: if target is far from center, scroll towards it
        
        // Horizontal
        if (getX(0) - Scene.getViewX() > 90) {
            if (getX(0) - Scene.getViewX() - 90 > maxScrollX) {
                Scene.scrollX(maxScrollX);
            } else {
                Scene.scrollX(getX(0) - Scene.getViewX() - 90);
            }
        } else if (getX(0) - Scene.getViewX() < 80) {
            if (80 - (getX(0) - Scene.getViewX()) > maxScrollX) {
                Scene.scrollX(-maxScrollX);
            } else {
                Scene.scrollX(getX(0) - Scene.getViewX() - 80);
            }
        } else {
            Scene.scrollX(0);
        }

        // Vertical
        if (getY(0) - Scene.getViewY() > 120) {
            if (getY(0) - Scene.getViewY() - 120 > maxScrollY) {
                Scene.scrollY(maxScrollY);
            } else {
                Scene.scrollY(getY(0) - Scene.getViewY() - 120);
            }
        } else if (getY(0) - Scene.getViewY() < 90) {
            if (90 - (getY(0) - Scene.getViewY()) > maxScrollY) {
                Scene.scrollY(-maxScrollY);
            } else {
                Scene.scrollY(getY(0) - Scene.getViewY() - 90);
            }
        } else {
            Scene.scrollY(0);
        }

        // --- Entity Animation/Logic loop ---
        
        // If entity is type 118 (the shot spawned in sub state 4)
        if (getType(index) == 118) {
            if (getFrame(index) == 0) setFrame(index, (short) 1);
            if (getFrame(index) != 0) {
                if (getFrame(index) > 8) {
                    setRemoved(index, true);
                    setFrame(index, (short) 0);
                    canFire = true; // Reset firing ability
                }
                setFrame(index, (short) (getFrame(index) + 1));
            }
        }
        // If entity is type 117
        else if (getType(index) == 117) {
            if (getFrame(index) == 0) setFrame(index, (short) 1);
            if (getFrame(index) != 0) {
                if (getFrame(index) > 8) {
                    setRemoved(index, true);
                    setFrame(index, (short) 0);
                }
                setFrame(index, (short) (getFrame(index) + 1));
            }
        }
        // If entity is type 130
        else if (getType(index) == 130) {
            if (getFrame(index) == 0) setFrame(index, (short) 1);
            if (getFrame(index) != 0) {
                if (getFrame(index) > 4) {
                    setRemoved(index, true);
                    setFrame(index, (short) 0);
                }
                setFrame(index, (short) (getFrame(index) + 1));
            }
        }

        // The superclass update runs after the aging, including on the call that marks the actor
        // removed.
        updateActor(index);
    }

    // Setter for the actor's counter kept in slot 2 of its data
    public final void setFrame(int index, short frame) {
        getData(index)[2] = frame;
    }

    /**
     * Read by updateCamera as the age counter for types 117, 118 and 130.
     */
    public final short getFrame(int index) {
        return getData(index)[2];
    }

    // --- Collision Detection Helpers ---
    // These read the map tile at a point: 1 is solid, 2 is a hazard

    public final boolean isHeadLeftSolid() {
        // Probe points: x is the box's left edge (getX + boxX) or right edge (plus boxWidth). y is
        // the box top (head), three quarters down (mid), the bottom (foot) or one pixel below the
        // bottom (below). With boxY 0 and boxHeight 32, mid is 24 pixels down and below is 33;
        // integer division rounds the mid point down for heights not divisible by 4.
        return isSolidAt(getX(0) + getBoxX(0), getY(0) + getBoxY(0));
    }

    public final boolean isMidLeftSolid() {
        return isSolidAt(getX(0) + getBoxX(0), getY(0) + getBoxY(0) + getBoxHeight(0) * 3 / 4);
    }

    public final boolean isFootLeftSolid() {
        return isSolidAt(getX(0) + getBoxX(0), getY(0) + getBoxY(0) + getBoxHeight(0));
    }

    public final boolean isBelowLeftSolid() {
        return isSolidAt(getX(0) + getBoxX(0), getY(0) + getBoxY(0) + getBoxHeight(0) + 1);
    }

    public final boolean isHeadRightSolid() {
        return isSolidAt(getX(0) + getBoxWidth(0) + getBoxX(0), getY(0) + getBoxY(0));
    }

    public final boolean isMidRightSolid() {
        return isSolidAt(getX(0) + getBoxWidth(0) + getBoxX(0), getY(0) + getBoxY(0) + getBoxHeight(0) * 3 / 4);
    }

    public final boolean isFootRightSolid() {
        return isSolidAt(getX(0) + getBoxWidth(0) + getBoxX(0), getY(0) + getBoxHeight(0) + getBoxY(0));
    }

    public final boolean isBelowRightSolid() {
        return isSolidAt(getX(0) + getBoxWidth(0) + getBoxX(0), getY(0) + getBoxHeight(0) + getBoxY(0) + 1);
    }

    /**
     * Probes the middle of the bottom edge, one pixel below; with boxWidth 20 that is 10 pixels
     * right of the left edge.
     */
    public final boolean isBelowCenterSolid() {
        return isSolidAt(getX(0) + getBoxX(0) + getBoxWidth(0) / 2, getY(0) + getBoxY(0) + getBoxHeight(0) + 1);
    }

    /**
     * Probes the top row 8 pixels in from the right edge. Together with the corner probe, it tells
     * whether the ceiling reaches past the corner, which sends state 0's sub state 3 to 7.
     */
    public final boolean isHeadRightEdgeSolid() {
        return isSolidAt(getX(0) + getBoxX(0) + getBoxWidth(0) - 8, getY(0) + getBoxY(0));
    }

    public final boolean isHeadLeftEdgeSolid() {
        return isSolidAt(getX(0) + getBoxX(0) + 8, getY(0) + getBoxY(0));
    }

    /**
     * Uses the same points as the below probes, but compares against tile value 2.
     */
    public final boolean isHazardBelowRight() {
        return isHazardAt(getX(0) + getBoxWidth(0) + getBoxX(0), getY(0) + getBoxHeight(0) + getBoxY(0) + 1);
    }

    public final boolean isHazardBelowLeft() {
        return isHazardAt(getX(0) + getBoxX(0), getY(0) + getBoxY(0) + getBoxHeight(0) + 1);
    }

    // Also caches the tile coordinates of the point in tileX and tileY
    public final boolean isSolidAt(int x, int y) {
        // Tiles are 16 pixels, so the shift by 4 divides by 16, rounding toward minus infinity: x
        // 124 gives column 7 and x -1 gives -1. Short-circuit evaluation decides which probe in a
        // condition runs last and so fills this cache.
        tileY = (byte) (y >> 4);
        tileX = (byte) (x >> 4);
        // Only tile value 1 counts as solid, so hazard tiles (2) do not count as solid here.
        return Scene.getTile(x, y) == 1;
    }

    public final boolean isHazardAt(int x, int y) {
        // Unlike isSolidAt, this leaves tileX and tileY untouched, so the hazard check in
        // updateCamera does not disturb the cached tile.
        if (Scene.getTile(x, y) == 2) {
            return true;
        }
        return false;
    }

    // --- Main State Machine ---
    public final void updateBehavior() {
        // Each call handles the current pair of main state and sub state; a sub state set here
        // takes effect on the next call. A pair with no case, such as state 2 with sub state 7,
        // does nothing.
        switch (state) {
            case 0:
            {
                switch (subState) {
                    case 0: // Idle
                        // setAction runs only when the action differs, so it fires once on entry,
                        // and actionLocked is released only on that first idle tick.
                        if (getAction(0) != 11) {
                            setAction(0, 11, 0);
                            GameView.actionLocked = false;
                        }

                        if (GameView.normalItems.standingOn == -1) {
                            // No ground under either bottom corner starts a fall; otherwise the
                            // player is pinned above the row the below probe hit. With row 10,
                            // boxHeight 30 and boxY 2, Y becomes 127 and the bottom sits at 159.
                            if (!isBelowRightSolid() && !isBelowLeftSolid()) {
                                subState = 7; // Fall
                            } else if (isBelowLeftSolid() || isBelowRightSolid()) {
                                setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                            }

                            // Wall snapping here also requires the foot probe, so a wall touched
                            // only at head or mid height with the foot clear is left alone.
                            if (!isFlipped(0)) {
                                if ((isHeadRightSolid() || isMidRightSolid()) && isFootRightSolid()) {
                                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                }
                            } else if ((isHeadLeftSolid() || isMidLeftSolid()) && isFootLeftSolid()) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                            }
                        }
                        break;

                    case 1:
                        if (getAction(0) != 0) {
                            setAction(0, 0, 0);
                        }
                        // No timer: the sub state stays until updateMovement or other code changes
                        // it.
                        updateMovement();
                        break;

                    case 3:
                        // Lasts at most twelve ticks (timer 1..12). A ceiling at both top corners,
                        // at the right corner and 8 pixels in, or at the top corner only, ends it
                        // early. Only the 12-tick limit clears the timer, so an early exit leaves
                        // its count to the next timed sub state.
                        timer++;
                        if (getAction(0) != 1) setAction(0, 1, 0);

                        if (!isFlipped(0)) {
                            if ((isHeadLeftSolid() && isHeadRightSolid()) || (isHeadRightSolid() && isHeadRightEdgeSolid())) {
                                subState = 7; // Fall
                            } else if (isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                // setSpeed keeps the current vertical speed and zeroes only the
                                // horizontal one, so the actor keeps moving vertically beside the
                                // wall.
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadRightSolid() && !isMidRightSolid() && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (isHeadRightSolid() && !isMidRightSolid() && !isFootRightSolid()) {
                                subState = 7;
                            }
                        } else {
                            if ((isHeadLeftSolid() && isHeadRightSolid()) || (isHeadLeftSolid() && isHeadLeftEdgeSolid())) {
                                subState = 7;
                            } else if (isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid()) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadLeftSolid() && !isMidLeftSolid() && isFootLeftSolid()) {
                                setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                            } else if (!isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid()) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (isHeadLeftSolid() && !isMidLeftSolid() && !isFootRightSolid()) {
                                subState = 7;
                            }
                        }

                        if (timer >= 12) {
                            subState = 7;
                            timer = 0;
                        }
                        break;

                    case 4: // Shoot
                        // The shot spawns when the timer passes 8, on the ninth tick, at the front
                        // offset and with the player's flip flag. It needs canFire, which stays
                        // false until updateCamera removes the type 118 actor, and at least one
                        // bubble, which is spent. Either way the sub state returns to 0 and the
                        // lock is released.
                        timer++;
                        if (getAction(0) != 2) setAction(0, 2, 0);
                        if (timer > 8) {
                            subState = 0;
                            if (canFire && GameView.bubbles > 0) {
                                // Spawn shot (actor type 118)
                                addActor(getX(0) + getFrontOffset(0), getY(0), (short) 118, (byte) 0, (byte) 0, isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                                GameView.bubbles--;
                                canFire = false;
                            }
                            GameView.actionLocked = false;
                            timer = 0;
                        }
                        break;

                    case 5: // Hurt by a hazard tile
                        // Eight ticks (timer 1..8), then sub state 7 takes over and probes for
                        // ground.
                        timer++;
                        if (getAction(0) != 3) setAction(0, 3, 0);
                        if (timer > 7) {
                            subState = 7;
                            timer = 0;
                        }
                        break;

                    case 7: // Fall in air
                        // Runs only while standingOn is -1. A wall at mid and foot height snaps
                        // and stops horizontal speed. A foot-only hit (a tile corner below mid
                        // height) or any of the three below probes switches to landing sub state
                        // 10. The lock is set on every tick spent here.
                        if (getAction(0) != 4) setAction(0, 4, 0);
                        
                        if (!isFlipped(0)) {
                             if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) || (!isHeadRightSolid() && isMidRightSolid() && isFootRightSolid())) {
                                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadRightSolid() && !isMidRightSolid() && isFootRightSolid()) {
                                    subState = 10;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) subState = 10;
                            }
                        } else {
                            if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid()) || (!isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid())) {
                                    setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadLeftSolid() && !isMidLeftSolid() && isFootLeftSolid()) {
                                    subState = 10;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) subState = 10;
                            }
                        }
                        GameView.actionLocked = true;
                        break;

                    case 8:
                        // Only sets action 5; nothing in this method leaves sub state 8.
                        if (getAction(0) != 5) setAction(0, 5, 0);
                        break;

                    case 9: // Falling after losing the ground
                        // Same probes and exits as sub state 7, with action 17, but the lock is
                        // not set here; the code paths shown that enter 9 set it themselves.
                        if (getAction(0) != 17) setAction(0, 17, 0);
                        if (!isFlipped(0)) {
                            if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) || (!isHeadRightSolid() && isMidRightSolid() && isFootRightSolid())) {
                                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadRightSolid() && !isMidRightSolid() && isFootRightSolid()) {
                                    subState = 10;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) subState = 10;
                            }
                        } else {
                            if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid()) || (!isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid())) {
                                    setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadLeftSolid() && !isMidLeftSolid() && isFootLeftSolid()) {
                                    subState = 10;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) subState = 10;
                            }
                        }
                        break;

                    case 10: // Landing
                        // tileY is not refreshed here, so the snap uses the row of the last below
                        // probe made while falling; while standingOn is not -1, no snap happens.
                        // After six ticks (timer 1..6) the player returns to idle and the lock
                        // clears.
                        timer++;
                        if (getAction(0) != 16) setAction(0, 16, 0);
                        if (GameView.normalItems.standingOn == -1) {
                            setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                        }
                        if (timer >= 6) {
                            subState = 0;
                            GameView.actionLocked = false;
                            timer = 0;
                        }
                        // While pendingWarp is set, every landing tick sets GameView.wipeOut;
                        // nothing here clears pendingWarp.
                        if (pendingWarp) GameView.wipeOut = true;
                        break;

                    case 13:
                        if (state == 0 && getAction(0) != 24) setAction(0, 24, 0);
                        break;
                }
                break;
            }

            case 1:
            {
                switch (subState) {
                    case 0: // Idle
                        // Grounds like state 0's idle, but losing ground goes straight to sub
                        // state 9 with the lock set, and the facing-side wall is checked either
                        // way.
                        if (getAction(0) != 12) setAction(0, 12, 0);
                        
                        if (GameView.normalItems.standingOn == -1) {
                             if (isBelowLeftSolid() || isBelowRightSolid()) {
                                setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                            } else {
                                GameView.actionLocked = true;
                                subState = 9;
                            }
                            
                            if (isFlipped(0)) {
                                if ((isHeadLeftSolid() || isMidLeftSolid()) && isFootLeftSolid()) setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                            } else if ((isHeadRightSolid() || isMidRightSolid()) && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                            }
                        }
                        break;

                    case 1:
                        // Moves through updateMovement for four ticks (timer 1..4), then passes to
                        // sub state 11, which keeps moving with no timer.
                        timer++;
                        if (getAction(0) != 8) setAction(0, 8, 0);
                        updateMovement();
                        if (timer >= 4) {
                            subState = 11;
                            timer = 0;
                        }
                        break;

                    case 3:
                        // Seven ticks (timer passes 6) with action 9, then sub state 7. The
                        // right-side full-wall snap leaves the right edge two pixels left of the
                        // tile instead of one.
                        timer++;
                        if (getAction(0) != 9) setAction(0, 9, 0);
                        if (!isFlipped(0)) {
                            if ((isHeadRightSolid() && isMidRightSolid() && isFootRightSolid())) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 2, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadRightSolid() && !isMidRightSolid() && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            }
                        } else {
                            if ((isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid())) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadLeftSolid() && !isMidLeftSolid() && isFootLeftSolid()) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            } else if (!isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid()) {
                                setPosition(0, tileX * 16 - getBoxX(0), getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            }
                        }
                        if (timer > 6) {
                            subState = 7;
                            timer = 0;
                        }
                        break;

                    case 4:
                        // Any contact on the facing side snaps and stops horizontal speed; after
                        // four ticks the player is idle again and the lock is released.
                        timer++;
                        if (getAction(0) != 10) setAction(0, 10, 0);
                        if (!isFlipped(0)) {
                            if (isHeadRightSolid() || isMidRightSolid() || isFootRightSolid()) {
                                setPosition(0, tileX * 16 - getBoxX(0) - getBoxWidth(0) - 1, getY(0));
                                setSpeed(0, 0, getSpeedY(0));
                            }
                        } else if (isHeadLeftSolid() || isFootLeftSolid() || isMidLeftSolid()) {
                            setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                            setSpeed(0, 0, getSpeedY(0));
                        }
                        if (timer >= 4) {
                            GameView.actionLocked = false;
                            subState = 0;
                            timer = 0;
                        }
                        break;

                    case 7: // Fall
                        // Like state 0's fall with action 18. On the left side, a foot-only hit
                        // snaps and switches to sub state 9 instead of landing, and the
                        // mid-and-foot case also needs no ground under the right corner. On the
                        // right side, the inner break leaves the switch as soon as ground is
                        // found.
                        if (getAction(0) != 18) setAction(0, 18, 0);
                        
                        if (!isFlipped(0)) {
                             if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadRightSolid() && isMidRightSolid() && isFootRightSolid()) || (!isHeadRightSolid() && isMidRightSolid() && isFootRightSolid())) {
                                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadRightSolid() && !isMidRightSolid() && isFootRightSolid()) {
                                    subState = 10;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) {
                                    subState = 10;
                                    break;
                                }
                            }
                        } else {
                            if (GameView.normalItems.standingOn == -1) {
                                if ((isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid())) {
                                    setPosition(0, (tileX + 1) * 16 - getBoxX(0), getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadLeftSolid() && isMidLeftSolid() && isFootLeftSolid() && !isBelowRightSolid()) {
                                    setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                    setSpeed(0, 0, getSpeedY(0));
                                } else if (!isHeadLeftSolid() && !isMidLeftSolid() && isFootLeftSolid()) {
                                    setPosition(0, (tileX + 1) * 16 - getBoxWidth(0) - getBoxX(0) + 1, getY(0));
                                    subState = 9;
                                }
                                if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) {
                                    subState = 10;
                                }
                            }
                        }
                        break;

                    case 9:
                        // Waits with action 20 for any below probe to find ground, then lands;
                        // there are no wall checks here.
                        if (getAction(0) != 20) setAction(0, 20, 0);
                        if (GameView.normalItems.standingOn == -1) {
                            if (isBelowLeftSolid() || isBelowRightSolid() || isBelowCenterSolid()) subState = 10;
                        }
                        break;

                    case 10: // Landing
                        // Shorter than state 0's landing: three ticks (timer 1..3), with the lock
                        // cleared on the last, and no pendingWarp check.
                        timer++;
                        if (getAction(0) != 19) setAction(0, 19, 0);
                        if (GameView.normalItems.standingOn == -1) {
                            setPosition(0, getX(0), tileY * 16 - getBoxHeight(0) - getBoxY(0) - 1);
                        }
                        if (timer >= 3) {
                            subState = 0;
                            timer = 0;
                            GameView.actionLocked = false;
                        }
                        break;

                    case 11:
                        // Keeps moving with action 22 and no timer; updateMovement sets 0 on a
                        // wall or 9 on lost ground.
                        if (getAction(0) != 22) setAction(0, 22, 0);
                        updateMovement();
                        break;

                    case 12:
                        // Sets action 23 and releases the lock on every tick; nothing here leaves
                        // this sub state.
                        if (getAction(0) != 23) setAction(0, 23, 0);
                        GameView.actionLocked = false;
                        break;
                }
                break;
            }

            case 2:
            {
                switch (subState) {
                    case 0: // Idle
                        // The 5-pixel lift happens only on the tick that action 13 is first set,
                        // not on every idle tick.
                        if (getAction(0) != 13) {
                            setAction(0, 13, 0);
                            setPosition(0, getX(0), getY(0) - 5);
                        }
                        break;

                    case 1: // Move horizontally until a wall is hit
                        // Vertical speed is forced to 0 each tick, so movement is purely
                        // horizontal. Unless the static locked flag is set, contact on the facing
                        // side snaps the player to the wall and drops to state 0's fall sub state
                        // 7 with the lock set.
                        if (getAction(0) != 6) setAction(0, 6, 0);
                        setSpeed(0, getSpeedX(0), 0);
                        if (!locked) {
                             if (!isFlipped(0)) {
                                if (isHeadRightSolid() || isMidRightSolid() || isFootRightSolid()) {
                                    setPosition(0, tileX * 16 - getBoxWidth(0) - getBoxX(0) - 1, getY(0));
                                    state = 0;
                                    subState = 7;
                                    GameView.formOffset = 0;
                                    GameView.actionLocked = true;
                                }
                            } else if (isHeadLeftSolid() || isMidLeftSolid() || isFootLeftSolid()) {
                                setPosition(0, (tileX + 1) * 16 - getBoxX(0) + 1, getY(0));
                                state = 0;
                                subState = 7;
                                GameView.formOffset = 0;
                                GameView.actionLocked = true;
                            }
                        }
                        break;

                    case 4:
                        // Ten ticks (timer passes 9) with action 7, then back to idle with the
                        // lock released.
                        timer++;
                        if (getAction(0) != 7) setAction(0, 7, 0);
                        if (timer > 9) {
                            GameView.actionLocked = false;
                            timer = 0;
                            subState = 0;
                        }
                        break;

                    case 5:
                        // A ceiling at either top corner ends state 2 and moves to state 0's sub
                        // state 9.
                        if (getAction(0) != 14) setAction(0, 14, 0);
                        if (isHeadLeftSolid() || isHeadRightSolid()) {
                            state = 0;
                            subState = 9;
                            GameView.formOffset = 0;
                            GameView.actionLocked = true;
                        }
                        break;

                    case 6:
                        // Ground under either bottom corner ends state 2 and goes straight to
                        // state 0's landing sub state 10, which snaps to the row this probe
                        // cached.
                        if (getAction(0) != 15) setAction(0, 15, 0);
                        if (isBelowLeftSolid() || isBelowRightSolid()) {
                            state = 0;
                            subState = 10;
                            GameView.formOffset = 0;
                            GameView.actionLocked = true;
                        }
                        break;
                }
                break;
            }
        }
    }
}
