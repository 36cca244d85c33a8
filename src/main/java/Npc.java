/*
 * Drives a group of level actors whose per-actor values live in short slots reached through
 * getData, and dispatches each one per call in performAction on its type id. Enemy types go
 * through update, which chains patrol, adjustState, chooseDirection and onPlayerContact, then uses
 * hitsEntity and a slot counter to hold the actor in state 4 for a set number of calls. Pickups,
 * hazards, blocks and drifting actors act directly in performAction, reading and writing the hero
 * group and static fields of GameView and Player2. Player2.locked gates further contact damage
 * once set. Collision combines rectangle overlap tests against the hero's actor 0 with tile probes
 * that also record the probed row in tileRow, while standingOn and touchedBlock are shared by all
 * actors and hold one actor index or -1.
 */
import java.util.Random;

import com.mroad.engine.act.ActorGroup;
import com.mroad.engine.act.Scene;

public final class Npc extends ActorGroup
{

    /**
     * Scratch values for random placement; offsetX, offsetY, speed and step are shared by all
     * actors and only hold the most recent draw.
     */
    int offsetX;
    int offsetY;
    Random random;
    int speed;
    int step;
    /**
     * Index of the actor the hero currently stands on or is pinned by, or -1; only the actor whose
     * index is stored clears it when the hero leaves it.
     */
    int standingOn;
    /**
     * Index of the last block of type 121 or 122 the hero touched, or -1 once that same block is
     * no longer touched.
     */
    int touchedBlock;
    /**
     * Tile row of the most recent isSolidAt probe, which the type 109 landing snap reads right
     * after probing.
     */
    byte tileRow;

    public Npc(boolean flag)
    {
	// The flag goes straight to ActorGroup; both shared indices start at -1, meaning no actor.
	super(flag);
	standingOn = -1;
	touchedBlock = -1;
	tileRow = 0;
	random = new Random();
    }

    /**
     * Slot layout used by this class: 1 is the hold counter, 3 the phase, 4 the state, 6 and 7 the
     * x and y velocity, 8 and 9 the home position.
     */
    public final void setVelocityY(int i, short value)
    {
	getData(i)[7] = value;
    }

    public final short getVelocityY(int i)
    {
	return getData(i)[7];
    }

    public final short getState(int i)
    {
	return getData(i)[4];
    }

    public final void setState(int i, short value)
    {
	getData(i)[4] = value;
    }

    public final short getPhase(int i)
    {
	return getData(i)[3];
    }

    public final void setPhase(int i, short value)
    {
	getData(i)[3] = value;
    }

    public final short getHomeX(int i)
    {
	return getData(i)[8];
    }

    public final void setHomeX(int i, short value)
    {
	getData(i)[8] = value;
    }

    public final short getHomeY(int i)
    {
	return getData(i)[9];
    }

    public final void setHomeY(int i, short value)
    {
	getData(i)[9] = value;
    }

    /**
     * With flag true the slot 1 counter rises by one; with false it resets to 0, which update
     * treats as no hold running.
     */
    public final void advanceCounter(int i, boolean flag)
    {
	if (flag)
	    getData(i)[1]++;
	else
	    getData(i)[1] = 0;
    }

    public final short getCounter(int i)
    {
	return getData(i)[1];
    }

    public final void setVelocityX(int i, short value)
    {
	getData(i)[6] = value;
    }

    public final short getVelocityX(int i)
    {
	return getData(i)[6];
    }

    /**
     * Runs one call of enemy logic, where freezeFrames bounds the state 4 hold. Trace with 100: on
     * the hit call the counter goes from 0 to 1 and then to 2, each later call adds one, and on
     * the call where it reaches 101 the state returns to 0 and the counter to 0, so the hold lasts
     * 100 calls.
     */
    public final void update(int i, int freezeFrames)
    {
	// Facing and animation are settled before the state decision, so adjustState shows the state
	// left by the previous call.
	patrol(i);
	adjustState(i);
	// While Player2 is locked or the actor is held in state 4, it neither re-targets the hero nor
	// deals contact damage.
	if (!Player2.locked && getState(i) != 4)
	{
	    chooseDirection(i);
	    onPlayerContact(i);
	}
	// A hit only starts the counter when none is running, so repeated hits during a hold do not
	// extend it.
	if (hitsEntity(i))
	{
	    setState(i, (short) 4);
	    if (getCounter(i) == 0)
		advanceCounter(i, true);
	    Player2.locked = true;
	}
	// Also runs on the hit call, so there the counter already moves from 1 to 2.
	if (getCounter(i) != 0)
	{
	    advanceCounter(i, true);
	    if (getCounter(i) > freezeFrames)
	    {
		setState(i, (short) 0);
		advanceCounter(i, false);
		return;
	    }
	    setState(i, (short) 4);
	}
    }

    // Runs the behaviour of actor i according to its type id.
    public final void performAction(int i)
    {
	try
	{
	    if (getType(i) == 124)
	    {
		// Type 124: an actor that has left the view on the left reappears at view x plus 176 at a
		// random height of 0 to 199, the range of abs(nextInt % 200).
		int screenX = Scene.toViewX(getX(i));
		if (screenX < 0)
		{
		    offsetY = Math.abs(random.nextInt() % 200);
		    setPosition(i, Scene.getViewX() + 176, Scene.getViewY() + offsetY);
		} else
		{
		    // A zero x velocity marks an unplaced actor; it gets a random spot in the 176 by 180
		    // view area and speed abs(nextInt % 2 + 1), which is 0, 1 or 2, so a 0 draw leaves it
		    // unplaced and it is drawn again next call. Each loop pass overwrites the same actor,
		    // so only the last draw stays.
		    if (getVelocityX(i) == 0)
		    {
			int k = 0;
			while (k < GameView.weatherItems.getCount()) 
			{
			    offsetY = Math.abs(random.nextInt() % 180);
			    offsetX = Math.abs(random.nextInt() % 176);
			    setPosition(i, Scene.getViewX() + offsetX, Scene.getViewY() + offsetY);
			    speed = Math.abs(random.nextInt() % 2 + 1);
			    setVelocityX(i, (short) -speed);
			    k++;
			}
		    }
		    // Moves left by its speed each call, with no vertical motion.
		    move(i, getVelocityX(i), 0);
		}
	    } else
	    if (getType(i) == 107)
	    {
		// Type 107: enemy logic with a 100-call hold.
		update(i, 100);
		if (getState(i) != 4)
		{
		    // While not held, touching an unlocked hero costs a life in hero state 0 and sets dead
		    // once lives reach 0, or drops hero state 1 or 2 back to 0; each case locks Player2.
		    if (!Player2.locked && isNearPlayer(i))
		    {
			if (GameView.hero.state == 0)
			{
			    Player2.subState = 5;
			    Player2.locked = true;
			    // Lives are decremented only from a non-zero count.
			    if (GameView.lives != 0)
			    {
				GameView.lives--;
				if (GameView.lives == 0)
				    GameView.hero.dead = true;
			    }
			} else
			if (GameView.hero.state == 2)
			{
			    GameView.formOffset = 0;
			    GameView.hero.state = 0;
			    Player2.subState = 0;
			    Player2.locked = true;
			} else
			if (GameView.hero.state == 1)
			{
			    GameView.formOffset = 0;
			    GameView.hero.state = 0;
			    Player2.subState = 0;
			    Player2.locked = true;
			}
		    }
		} else
		if (getState(i) == 4 && isNearPlayer(i) && GameView.hero.state == 2)
		{
		    // A held actor still reverts a hero in state 2 that touches it, using subState 9
		    // instead of dealing damage.
		    GameView.hero.state = 0;
		    Player2.subState = 9;
		    GameView.formOffset = 0;
		    Player2.locked = true;
		}
	    } else
	    if (getType(i) == 105)
	    {
		// Type 105: same hold as 107, but a hero in state 0 touching it while it is held is given
		// state 2.
		update(i, 100);
		if (getState(i) == 4)
		{
		    if (isNearPlayer(i) && GameView.hero.state == 0)
		    {
			// Adds a type 130 actor at the hero's position to the hero group, then switches to
			// state 2 with formOffset -24.
			GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
			GameView.hero.setPosition(0, GameView.hero.getX(0), GameView.hero.getY(0));
			GameView.hero.state = 2;
			Player2.subState = 5;
			Player2.locked = true;
			GameView.formOffset = -24;
			GameView.actionLocked = false;
		    }
		} else
		if (!Player2.locked && isNearPlayer(i))
		{
		    // When not held, contact acts as for type 107, except that reverting from state 1 or 2
		    // uses subState 9.
		    if (GameView.hero.state == 0)
		    {
			Player2.subState = 5;
			Player2.locked = true;
			if (GameView.lives != 0)
			{
			    GameView.lives--;
			    if (GameView.lives == 0)
				GameView.hero.dead = true;
			}
		    } else
		    if (GameView.hero.state == 2)
		    {
			GameView.formOffset = 0;
			GameView.hero.state = 0;
			Player2.subState = 9;
			Player2.locked = true;
		    } else
		    if (GameView.hero.state == 1)
		    {
			GameView.formOffset = 0;
			GameView.hero.state = 0;
			Player2.subState = 9;
			Player2.locked = true;
		    }
		}
	    } else
	    if (getType(i) == 106)
	    {
		// Type 106 differs from 107 in reverting any non-zero hero state, and its held-state
		// revert leaves Player2.locked untouched.
		update(i, 100);
		if (getState(i) != 4)
		{
		    if (!Player2.locked && isNearPlayer(i))
		    {
			if (GameView.hero.state == 0)
			{
			    Player2.subState = 5;
			    Player2.locked = true;
			    if (GameView.lives != 0)
			    {
				GameView.lives--;
				if (GameView.lives == 0)
				    GameView.hero.dead = true;
			    }
			} else
			if (GameView.hero.state != 0)
			{
			    GameView.hero.state = 0;
			    Player2.subState = 0;
			    Player2.locked = true;
			    GameView.formOffset = 0;
			}
		    }
		} else
		if (getState(i) == 4 && isNearPlayer(i) && GameView.hero.state == 2)
		{
		    GameView.hero.state = 0;
		    Player2.subState = 9;
		    GameView.formOffset = 0;
		}
	    } else
	    if (getType(i) == 112)
	    {
		// Type 112 is collected only while fewer than 5 bubbles are counted, and each pickup
		// raises the count by one.
		if (isNearPlayer(i) && GameView.bubbles < 5)
		{
		    setRemoved(i, true);
		    // Records the pickup in the first takenItems row whose column 0 is 0, storing x, y,
		    // type and 0; with no free row nothing is recorded, but the pickup still happens.
		    for (int slot = 0; slot < GameView.hero.takenItems.length; slot++)
		    {
			if (GameView.hero.takenItems[slot][0] != 0)
			    continue;
			GameView.hero.takenItems[slot][0] = getX(i);
			GameView.hero.takenItems[slot][1] = getY(i);
			GameView.hero.takenItems[slot][2] = getType(i);
			GameView.hero.takenItems[slot][3] = 0;
			break;
		    }

		    // A type 117 actor is added at the pickup's spot in the hero group, facing the same
		    // way as the hero's actor 0.
		    GameView.hero.add(getX(i), getY(i), (short) 117, (byte) 0, (byte) 0, GameView.hero.isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		    GameView.bubbles++;
		}
	    } else
	    if (getType(i) == 111)
	    {
		// Type 111 adds one life, with no upper limit in this code.
		if (isNearPlayer(i))
		{
		    setRemoved(i, true);
		    GameView.lives++;
		    GameView.hero.add(getX(i), getY(i), (short) 117, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		}
	    } else
	    if (getType(i) == 113)
	    {
		if (isNearPlayer(i))
		{
		    setRemoved(i, true);
		    for (int slot = 0; slot < GameView.hero.takenItems.length; slot++)
		    {
			if (GameView.hero.takenItems[slot][0] != 0)
			    continue;
			GameView.hero.takenItems[slot][0] = getX(i);
			GameView.hero.takenItems[slot][1] = getY(i);
			GameView.hero.takenItems[slot][2] = getType(i);
			GameView.hero.takenItems[slot][3] = 0;
			break;
		    }

		    GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		    if (GameView.hero.state != 2)
		    {
			GameView.hero.state = 2;
			Player2.subState = 5;
			GameView.formOffset = -24;
			GameView.actionLocked = false;
		    } else
		    if (GameView.hero.state == 2)
		    {
			GameView.formOffset = -24;
			GameView.actionLocked = false;
		    }
		}
	    } else
	    if (getType(i) == 114)
	    {
		// Type 114 can be collected only while the hero is not in state 0, and it returns the hero
		// to state 0.
		if (GameView.hero.state != 0 && isNearPlayer(i))
		{
		    setRemoved(i, true);
		    for (int slot = 0; slot < GameView.hero.takenItems.length; slot++)
		    {
			if (GameView.hero.takenItems[slot][0] != 0)
			    continue;
			GameView.hero.takenItems[slot][0] = getX(i);
			GameView.hero.takenItems[slot][1] = getY(i);
			GameView.hero.takenItems[slot][2] = getType(i);
			GameView.hero.takenItems[slot][3] = 0;
			break;
		    }

		    GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, GameView.hero.isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		    if (GameView.hero.state != 0)
		    {
			GameView.hero.state = 0;
			Player2.subState = 0;
			GameView.formOffset = 0;
			GameView.actionLocked = false;
		    }
		}
	    } else
	    if (getType(i) == 115)
	    {
		// Type 115 mirrors type 113 using state 1, subState 9 and formOffset 24.
		if (isNearPlayer(i))
		{
		    setRemoved(i, true);
		    for (int slot = 0; slot < GameView.hero.takenItems.length; slot++)
		    {
			if (GameView.hero.takenItems[slot][0] != 0)
			    continue;
			GameView.hero.takenItems[slot][0] = getX(i);
			GameView.hero.takenItems[slot][1] = getY(i);
			GameView.hero.takenItems[slot][2] = getType(i);
			GameView.hero.takenItems[slot][3] = 0;
			break;
		    }

		    GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, GameView.hero.isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		    if (GameView.hero.state != 1)
		    {
			GameView.hero.state = 1;
			Player2.subState = 9;
			GameView.formOffset = 24;
			GameView.actionLocked = false;
		    } else
		    if (GameView.hero.state == 1)
		    {
			GameView.formOffset = 24;
			GameView.actionLocked = false;
		    }
		}
	    } else
	    if (getType(i) == 101)
	    {
		// Type 101 is ignored while GameView.wipeOut is set; on contact it resets the hero to
		// state 0 and subState 7 and raises Player2.pendingWarp.
		if (!GameView.wipeOut && isNearPlayer(i))
		{
		    setRemoved(i, true);
		    GameView.hero.add(getX(i), getY(i), (short) 117, (byte) 0, (byte) 0, GameView.hero.isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		    GameView.hero.state = 0;
		    Player2.subState = 7;
		    Player2.pendingWarp = true;
		}
	    } else
	    if (getType(i) == 108)
	    {
		// Type 108 uses a 120-call hold; touching it while held turns hero state 0 into state 1
		// with formOffset 24, or reverts hero state 2 with subState 9.
		update(i, 120);
		if (getState(i) == 4)
		{
		    if (isNearPlayer(i))
		    {
			if (GameView.hero.state == 0)
			{
			    GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
			    GameView.hero.state = 1;
			    Player2.locked = true;
			    GameView.formOffset = 24;
			    GameView.actionLocked = false;
			} else
			if (GameView.hero.state == 2)
			{
			    GameView.hero.state = 0;
			    Player2.subState = 9;
			    GameView.formOffset = 0;
			    GameView.actionLocked = false;
			}
		    }
		} else
		if (!Player2.locked && isNearPlayer(i))
		{
		    // When not held, contact damages like the other enemies, reverting hero states 1 and 2
		    // with subState 0 and clearing actionLocked.
		    if (GameView.hero.state == 0)
		    {
			Player2.subState = 5;
			Player2.locked = true;
			if (GameView.lives != 0)
			{
			    GameView.lives--;
			    if (GameView.lives == 0)
				GameView.hero.dead = true;
			}
		    } else
		    if (GameView.hero.state == 2)
		    {
			GameView.hero.state = 0;
			Player2.subState = 0;
			Player2.locked = true;
			GameView.actionLocked = false;
			GameView.formOffset = 0;
		    } else
		    if (GameView.hero.state == 1)
		    {
			GameView.hero.state = 0;
			Player2.subState = 0;
			Player2.locked = true;
			GameView.actionLocked = false;
			GameView.formOffset = 0;
		    }
		}
	    } else
	    if (getType(i) == 109)
	    {
		// Type 109 also uses a 120-call hold, and contact follows type 108 except that the state 0
		// case leaves actionLocked as it is.
		update(i, 120);
		if (getState(i) == 4)
		{
		    // A held actor falls 6 per call until a bottom corner probe finds a solid tile, then
		    // snaps so its box bottom sits on that row's top edge. Both probes share one y, so
		    // tileRow is the same whichever probe set it. Example: a probe at y 70 gives row 4, so
		    // the box bottom is placed at 64.
		    if (!probeBottomLeft(i) && !probeBottomRight(i))
			move(i, 0, 6);
		    else
		    if (probeBottomLeft(i) || probeBottomRight(i))
			setPosition(i, getX(i), tileRow * 16 - getBoxHeight(i) - getBoxY(i));
		    if (isNearPlayer(i))
			if (GameView.hero.state == 0)
			{
			    GameView.hero.add(GameView.hero.getX(0), GameView.hero.getY(0), (short) 130, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
			    GameView.hero.state = 1;
			    Player2.locked = true;
			    GameView.formOffset = 24;
			} else
			if (GameView.hero.state == 2)
			{
			    GameView.hero.state = 0;
			    Player2.subState = 9;
			    Player2.locked = true;
			    GameView.formOffset = 0;
			    GameView.actionLocked = false;
			}
		} else
		if (!Player2.locked && isNearPlayer(i))
		{
		    // When not held, contact damages like the other enemies, reverting hero states 1 and 2
		    // with subState 0.
		    if (GameView.hero.state == 0)
		    {
			Player2.subState = 5;
			Player2.locked = true;
			if (GameView.lives != 0)
			{
			    GameView.lives--;
			    if (GameView.lives == 0)
				GameView.hero.dead = true;
			}
		    } else
		    if (GameView.hero.state == 1)
		    {
			GameView.hero.state = 0;
			Player2.subState = 0;
			Player2.locked = true;
			GameView.formOffset = 0;
			GameView.actionLocked = false;
		    } else
		    if (GameView.hero.state == 2)
		    {
			GameView.hero.state = 0;
			Player2.subState = 0;
			Player2.locked = true;
			GameView.formOffset = 0;
			GameView.actionLocked = false;
		    }
		}
	    } else
	    if (getType(i) == 120)
	    {
		// Type 120 is kept unflipped; while the hero touches it, it becomes GameView.hintIndex and
		// params 1 to 10 select textIndex param minus 1, while any other param leaves textIndex as
		// it was.
		setFlipped(i, false);
		if (isNearPlayer(i))
		{
		    GameView.hintIndex = i;
		    if (getParam(i) == 1)
			GameView.textIndex = 0;
		    else
		    if (getParam(i) == 2)
			GameView.textIndex = 1;
		    else
		    if (getParam(i) == 3)
			GameView.textIndex = 2;
		    else
		    if (getParam(i) == 4)
			GameView.textIndex = 3;
		    else
		    if (getParam(i) == 5)
			GameView.textIndex = 4;
		    else
		    if (getParam(i) == 6)
			GameView.textIndex = 5;
		    else
		    if (getParam(i) == 7)
			GameView.textIndex = 6;
		    else
		    if (getParam(i) == 8)
			GameView.textIndex = 7;
		    else
		    if (getParam(i) == 9)
			GameView.textIndex = 8;
		    else
		    if (getParam(i) == 10)
			GameView.textIndex = 9;
		} else
		if (GameView.hintIndex == i)
		{
		    // Only the actor that set the hint clears it when the hero leaves, so leaving a
		    // different type 120 actor does not close this dialog.
		    GameView.hintIndex = -1;
		    GameView.dialogState = -1;
		    GameView.dialogTextY = 31;
		}
	    } else
	    if (getType(i) == 119)
	    {
		// Type 119 hurts on any touch while unlocked: a hero in state 1 or 2 drops to state 0 and
		// still loses a life, and state 0 also gets subState 5; dead is set whenever lives end at
		// 0.
		if (!Player2.locked)
		    if (isNearPlayer(i))
		    {
			if (GameView.hero.state != 0)
			{
			    GameView.hero.state = 0;
			    Player2.locked = true;
			    if (GameView.lives != 0)
				GameView.lives--;
			    if (GameView.lives == 0)
				GameView.hero.dead = true;
			} else
			{
			    Player2.subState = 5;
			    Player2.locked = true;
			    if (GameView.lives != 0)
				GameView.lives--;
			    if (GameView.lives == 0)
				GameView.hero.dead = true;
			}
		    } else
		    if (standingOn == i)
			standingOn = -1;
	    } else
	    if (getType(i) == 122 || getType(i) == 121)
	    {
		// Types 121 and 122 are solid blocks. The hero's box is resolved against the block's box
		// by edge comparisons, and the first matching case wins; if none matches, the hero is
		// pushed out sideways, overlapping the block by 2 pixels on the side it is on, and equal x
		// leaves it in place.
		if (isNearPlayer(i))
		{
		    touchedBlock = i;
		    // A hero top within 5 pixels of the block's bottom, or below it, counts as a hit from
		    // underneath. Example: block bottom 100 and hero top 96 gives 96 > 95, so the hero top
		    // is moved to 105 with state 0 and subState 7.
		    if (GameView.hero.getY(0) + GameView.hero.getBoxY(0) > getY(i) + getBoxY(i) + getBoxHeight(i) - 5)
		    {
			standingOn = i;
			if (GameView.hero.state != 0)
			{
			    GameView.hero.setPosition(0, GameView.hero.getX(0), (getY(i) + getBoxY(i) + getBoxHeight(i)) - GameView.hero.getBoxY(0) + 5);
			    GameView.hero.state = 0;
			    Player2.subState = 7;
			} else
			if (GameView.hero.state == 0)
			{
			    Player2.subState = 7;
			    GameView.hero.setPosition(0, GameView.hero.getX(0), (getY(i) + getBoxY(i) + getBoxHeight(i)) - GameView.hero.getBoxY(0) + 5);
			}
		    } else
		    if (GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) < getY(i) + getBoxY(i) + 10)
		    {
			// A hero bottom above the block top plus 10 counts as standing: the bottom snaps to
			// the block top, and subState 7 or 9 becomes 10.
			standingOn = i;
			if (Player2.subState == 7 || Player2.subState == 9)
			{
			    Player2.subState = 10;
			}
			GameView.hero.setPosition(0, GameView.hero.getX(0), (getY(i) + getBoxY(i)) - GameView.hero.getBoxHeight(0) - GameView.hero.getBoxY(0));
		    } else
		    if (GameView.hero.getX(0) > getX(i))
			GameView.hero.setPosition(0, (getX(i) + getBoxX(i)) - GameView.hero.getBoxX(0) + getBoxWidth(i) - 2, GameView.hero.getY(0));
		    else
		    if (GameView.hero.getX(0) < getX(i))
			GameView.hero.setPosition(0, (getX(i) + getBoxX(i)) - GameView.hero.getBoxWidth(0) - GameView.hero.getBoxX(0) + 2, GameView.hero.getY(0));
		    // A hero in state 1 whose actor 0 hit box overlaps the block breaks it, adding a type
		    // 117 actor; subState, standingOn and actionLocked are then cleared once isRemoved
		    // reports the block gone.
		    if (GameView.hero.state == 1 && hitsEntity(i))
		    {
			setRemoved(i, true);
			GameView.hero.add(getX(i), getY(i), (short) 117, (byte) 0, (byte) 0, GameView.hero.isFlipped(0), (byte) 0, (byte) 0, (byte) 0, (byte) 0);
			if (isRemoved(i))
			{
			    Player2.subState = 0;
			    standingOn = -1;
			    GameView.actionLocked = false;
			}
		    }
		} else
		{
		    // When not touched, a block releases standingOn or touchedBlock only if it holds them,
		    // so one block cannot clear another's claim.
		    if (standingOn == i)
			standingOn = -1;
		    if (touchedBlock == i)
			touchedBlock = -1;
		}
	    } else
	    if (getType(i) == 102)
	    {
		// Type 102 reacts only to a hero in state 0: landing within 9 pixels of its top snaps the
		// hero on and shows animation 2, and leaving shows animation 1 again.
		if (GameView.hero.state == 0)
		{
		    if (isNearPlayer(i))
		    {
			if (GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) < getY(i) + getBoxY(i) + 9)
			{
			    standingOn = i;
			    if (Player2.subState == 7 || Player2.subState == 9)
			    {
				Player2.subState = 10;
			    }
			    GameView.hero.setPosition(0, GameView.hero.getX(0), (getY(i) + getBoxY(i)) - GameView.hero.getBoxHeight(0) - GameView.hero.getBoxY(0));
			    setAnimation(i, 2, 0);
			}
		    } else
		    if (standingOn == i)
		    {
			standingOn = -1;
			setAnimation(i, 1, 0);
		    }
		}
	    } else
	    if (getType(i) == 123)
	    {
		// Type 123 restarts at the view's top edge at a random x from 0 to 175 once it passes left
		// of the view or beyond the 208 vertical limit.
		if (Scene.toViewX(getX(i)) < 0 || Scene.toViewY(getY(i)) > Scene.getViewY() + 208)
		{
		    offsetX = Math.abs(random.nextInt() % 176);
		    setPosition(i, Scene.getViewX() + offsetX, Scene.getViewY());
		} else
		{
		    // Unplaced actors go into the right half of the view, x 88 to 175, with x velocity -1
		    // or -2 and y velocity 1 to 4, so unlike type 124 the speed is never 0.
		    if (getVelocityX(i) == 0)
		    {
			int k = 0;
			while (k < GameView.altWeatherItems.getCount()) 
			{
			    offsetY = Math.abs(random.nextInt() % 180);
			    offsetX = Math.abs(random.nextInt() % 88) + 88;
			    setPosition(i, Scene.getViewX() + offsetX, Scene.getViewY() + offsetY);
			    speed = Math.abs(random.nextInt() % 2) + 1;
			    step = Math.abs(random.nextInt() % 4) + 1;
			    setVelocityX(i, (short) -speed);
			    setVelocityY(i, (short) step);
			    k++;
			}
		    }
		    move(i, getVelocityX(i), getVelocityY(i));
		}
	    } else
	    if (getType(i) == 103)
	    {
		// Type 103 cycles on slot 3: phase 0 becomes 1 and is incremented in the same call, giving
		// phases 2 to 56 over a 55-call cycle. Animation 1 shows at 51 to 55, and at 56 the phase
		// returns to 0 with animation 0.
		if (getPhase(i) == 0)
		{
		    setPhase(i, (short) 1);
		    setAnimation(i, 0, 0);
		}
		if (getPhase(i) != 0)
		    setPhase(i, (short) (getPhase(i) + 1));
		if (getPhase(i) > 50)
		{
		    setAnimation(i, 1, 0);
		    if (getPhase(i) > 55)
		    {
			setPhase(i, (short) 0);
			setAnimation(i, 0, 0);
		    }
		}
		// On animation 0 it acts as a platform: a hero in state 2 is reverted, landing within 7
		// pixels of the top snaps the hero on, and side contact pushes the hero flush against its
		// edge with no overlap.
		if (getAnimation(i) == 0)
		{
		    if (isNearPlayer(i))
		    {
			if (GameView.hero.state == 2)
			{
			    GameView.hero.state = 0;
			    Player2.subState = 7;
			}
			if (GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) < getY(i) + getBoxY(i) + 7)
			{
			    standingOn = i;
			    if (Player2.subState == 7 || Player2.subState == 9)
			    {
				Player2.subState = 10;
			    }
			    GameView.hero.setPosition(0, GameView.hero.getX(0), (getY(i) + getBoxY(i)) - GameView.hero.getBoxHeight(0) - GameView.hero.getBoxY(0));
			} else
			if (GameView.hero.getX(0) > getX(i))
			    GameView.hero.setPosition(0, (getX(i) + getBoxX(i)) - GameView.hero.getBoxX(0) + getBoxWidth(i), GameView.hero.getY(0));
			else
			if (GameView.hero.getX(0) < getX(i))
			    GameView.hero.setPosition(0, (getX(i) + getBoxX(i)) - GameView.hero.getBoxWidth(0) - GameView.hero.getBoxX(0), GameView.hero.getY(0));
		    } else
		    if (standingOn == i)
			standingOn = -1;
		} else
		if (getAnimation(i) == 1)
		    if (!Player2.locked)
		    {
			// On animation 1 it hurts on touch while unlocked: hero states 1 and 2 just revert to
			// 0 with no life lost, while state 0 locks and loses a life.
			if (isNearPlayer(i))
			{
			    standingOn = i;
			    if (GameView.hero.state != 0)
			    {
				GameView.hero.state = 0;
				Player2.subState = 0;
			    } else
			    {
				Player2.subState = 5;
				Player2.locked = true;
				if (GameView.lives != 0)
				{
				    GameView.lives--;
				    if (GameView.lives == 0)
					GameView.hero.dead = true;
				}
			    }
			}
		    } else
		    if (standingOn == i)
			standingOn = -1;
	    }
	    // tick runs after every type's branch, including types with no branch here; an exception
	    // skips it for that call.
	    tick(i);
	}
	catch (Exception exception)
	{
	    // The exception is printed and goes no further than performAction.
	    System.out.println("npc===" + exception.toString());
	}
    }

    /**
     * Probes the tile at the left edge of the box at half its height; probeRight does the same at
     * the right edge.
     */
    public final boolean probeLeft(int i)
    {
	int x = getX(i) + getBoxX(i);
	int y = getY(i) + getBoxY(i) + getBoxHeight(i) / 2;
	return isSolidAt(x, y);
    }

    public final boolean probeRight(int i)
    {
	int x = getX(i) + getBoxWidth(i) + getBoxX(i);
	int y = getY(i) + getBoxY(i) + getBoxHeight(i) / 2;
	return isSolidAt(x, y);
    }

    /**
     * The bottom probes test the two lower corners at the box's bottom y.
     */
    public final boolean probeBottomRight(int i)
    {
	int x = getX(i) + getBoxWidth(i) + getBoxX(i);
	int y = getY(i) + getBoxHeight(i) + getBoxY(i);
	return isSolidAt(x, y);
    }

    public final boolean probeBottomLeft(int i)
    {
	int x = getX(i) + getBoxX(i);
	int y = getY(i) + getBoxY(i) + getBoxHeight(i);
	return isSolidAt(x, y);
    }

    // Remembers the tile row of the probed point so callers can snap onto it.
    public final boolean isSolidAt(int x, int y)
    {
	// Integer division by 16 gives the row, so y 70 gives 4; the row fits the byte for y from 0 to
	// 2047.
	tileRow = (byte)(y / 16);
	// Only tile value 1 counts as solid.
	return Scene.getTile(x, y) == 1;
    }

    public final void adjustState(int i)
    {
	// Maps the slot 4 state to an animation per type, calling setAnimation only when the current
	// one differs. State 0 gives 0 for all but type 106; state 1 gives 1, or 2 for 106; state 2
	// gives 2 except for 106; state 3 gives 4; state 4 gives 4 for 105 and 107, 1 for 108 and 109
	// and 5 for 106; state 5 gives 1 for 106 and 103.
	switch (getState(i))
	{
	    case 0:
		if (getType(i) != 106)
		{
		    if (getAnimation(i) != 0)
			setAnimation(i, 0, 0);
		} else
		if (getType(i) == 108)
		{
		    if (getAnimation(i) != 0)
			setAnimation(i, 0, 0);
		} else
		if (getType(i) == 109)
		{
		    if (getAnimation(i) != 0)
			setAnimation(i, 0, 0);
		} else
		if (getType(i) == 103 && getAnimation(i) != 0)
		    setAnimation(i, 0, 0);
		break;

	    case 1:
		if (getType(i) != 106)
		{
		    if (getAnimation(i) != 1)
			setAnimation(i, 1, 0);
		} else
		if (getType(i) == 106 && getAnimation(i) != 2)
		    setAnimation(i, 2, 0);
		break;

	    case 2:
		if (getType(i) != 106 && getAnimation(i) != 2)
		    setAnimation(i, 2, 0);
		break;

	    case 3:
		if (getAnimation(i) != 4)
		    setAnimation(i, 4, 0);
		break;

	    case 4:
		if (getType(i) == 105)
		{
		    if (getAnimation(i) != 4)
			setAnimation(i, 4, 0);
		} else
		if (getType(i) == 107)
		{
		    if (getAnimation(i) != 4)
			setAnimation(i, 4, 0);
		} else
		if (getType(i) == 109)
		{
		    if (getAnimation(i) != 1)
			setAnimation(i, 1, 0);
		} else
		if (getType(i) == 106)
		{
		    if (getAnimation(i) != 5)
			setAnimation(i, 5, 0);
		} else
		if (getType(i) == 108 && getAnimation(i) != 1)
		    setAnimation(i, 1, 0);
		break;

	    case 5:
		if (getType(i) == 106)
		{
		    if (getAnimation(i) != 1)
			setAnimation(i, 1, 0);
		} else
		if (getType(i) == 103 && getAnimation(i) != 1)
		    setAnimation(i, 1, 0);
		break;
	}
    }

    /**
     * Enemy types store their current position as home on the first call where both home slots are
     * 0, then turn around based on tile probes and distance from home.
     */
    public final void patrol(int i)
    {
	if (getType(i) == 105 || getType(i) == 107 || getType(i) == 106)
	{
	    if (getHomeX(i) == 0 && getHomeY(i) == 0)
	    {
		setHomeX(i, (short) getX(i));
		setHomeY(i, (short) getY(i));
	    }
	    // Types 105, 106 and 107 set flipped when the left probe hits a wall while the bottom-left
	    // is on ground, when ground ends under the left corner but not the right, or when the
	    // actor is more than 20 right of home; the mirrored cases clear it. Example: with home
	    // 100, x 121 sets flipped.
	    if ((probeLeft(i) && probeBottomLeft(i)) || (!probeBottomLeft(i) && probeBottomRight(i)) || getHomeX(i) + 20 < getX(i))
		setFlipped(i, true);
	    else
	    if ((probeRight(i) || (!probeBottomRight(i) && probeBottomLeft(i))) || getHomeX(i) - 20 > getX(i))
		setFlipped(i, false);
	} else
	if (getType(i) == 108)
	{
	    if (getHomeX(i) == 0 && getHomeY(i) == 0)
	    {
		setHomeX(i, (short) getX(i));
		setHomeY(i, (short) getY(i));
	    }
	    // Type 108 turns only on distance: more than 46 left of home sets flipped and more than 46
	    // right clears it; type 109 below uses 32.
	    if (getHomeX(i) - 46 > getX(i))
		setFlipped(i, true);
	    else
	    if (getHomeX(i) + 46 < getX(i))
		setFlipped(i, false);
	} else
	if (getType(i) == 109)
	{
	    if (getHomeX(i) == 0 && getHomeY(i) == 0)
	    {
		setHomeX(i, (short) getX(i));
		setHomeY(i, (short) getY(i));
	    }
	    if (getHomeX(i) - 32 > getX(i))
		setFlipped(i, true);
	    else
	    if (getHomeX(i) + 32 < getX(i))
		setFlipped(i, false);
	}
    }

    /**
     * Slot 3 holds the sight range, 30 for 107 and 45 for 105 and 106. Unflipped actors see a hero
     * 0 to range pixels to the right and flipped ones 0 to range to the left, only while the
     * actor's y lies within the hero's box height. Seeing sets state 1, otherwise 0, or 5 for 106.
     * Example: with range 30, an actor at x 100 sees a hero at x 120 but not at x 140.
     */
    public final void chooseDirection(int i)
    {
	if (getType(i) == 107)
	{
	    setPhase(i, (short) 30);
	    if (!isFlipped(i))
	    {
		if (getX(i) - GameView.hero.getX(0) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) <= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 0);
	    } else
	    if (isFlipped(i))
		if (GameView.hero.getX(0) - getX(i) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) >= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 0);
	}
	if (getType(i) == 105)
	{
	    setPhase(i, (short) 45);
	    if (!isFlipped(i))
	    {
		if (getX(i) - GameView.hero.getX(0) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) <= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 0);
	    } else
	    if (isFlipped(i))
		if (GameView.hero.getX(0) - getX(i) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) >= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 0);
	}
	if (getType(i) == 106)
	{
	    setPhase(i, (short) 45);
	    if (!isFlipped(i))
	    {
		if (getX(i) - GameView.hero.getX(0) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) <= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 5);
	    } else
	    if (isFlipped(i))
		if (GameView.hero.getX(0) - getX(i) >= -getPhase(i) && getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0) && getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) && getX(i) >= GameView.hero.getX(0))
		    setState(i, (short) 1);
		else
		    setState(i, (short) 5);
	}
    }

    /**
     * In hero state 0 it tests the hit rectangles of the hero group's other actors, index 1 up,
     * against this box and removes the first one that overlaps, setting canFire; in any other
     * state it tests actor 0's hit rectangle instead.
     */
    public final boolean hitsEntity(int i)
    {
	boolean flag = false;
	if (GameView.hero.state == 0)
	{
	    for (int j = 1; j < GameView.hero.getCount(); j++)
	    {
		if (!GameView.hero.isRemoved(j))
		    if (GameView.hero.getHitX(j) + GameView.hero.getX(j) <= getX(i) + getBoxX(i) + getBoxWidth(i) && GameView.hero.getHitX(j) + GameView.hero.getX(j) + GameView.hero.getHitWidth(j) >= getX(i) + getBoxX(i) && GameView.hero.getHitY(j) + GameView.hero.getY(j) <= getY(i) + getBoxY(i) + getBoxHeight(i) && GameView.hero.getHitY(j) + GameView.hero.getY(j) + GameView.hero.getHitHeight(j) >= getY(i) + getBoxY(i))
		    {
			flag = true;
			GameView.hero.setRemoved(j, true);
			GameView.hero.canFire = true;
			break;
		    } else
		    {
			flag = false;
		    }
	    }

	} else
	if (GameView.hero.getHitX(0) + GameView.hero.getX(0) <= getX(i) + getBoxX(i) + getBoxWidth(i) && GameView.hero.getHitX(0) + GameView.hero.getX(0) + GameView.hero.getHitWidth(0) >= getX(i) + getBoxX(i) && GameView.hero.getHitY(0) + GameView.hero.getY(0) <= getY(i) + getBoxY(i) + getBoxHeight(i) && GameView.hero.getHitY(0) + GameView.hero.getY(0) + GameView.hero.getHitHeight(0) >= getY(i) + getBoxY(i))
	    flag = true;
	else
	    flag = false;
	return flag;
    }

    public final boolean overlapsPlayer(int i)
    {
	// Tests this actor's hit rectangle against the hero's box; touching edges count, since every
	// comparison includes equality.
	if (getHitX(i) + getX(i) <= GameView.hero.getX(0) + GameView.hero.getBoxX(0) + GameView.hero.getBoxWidth(0) && getHitX(i) + getHitWidth(i) + getX(i) >= GameView.hero.getX(0) + GameView.hero.getBoxX(0) && getHitY(i) + getY(i) <= GameView.hero.getY(0) + GameView.hero.getBoxHeight(0) + GameView.hero.getBoxY(0) && getHitY(i) + getHitHeight(i) + getY(i) >= GameView.hero.getY(0) + GameView.hero.getBoxY(0))
	    return true;
	else
	    return false;
    }

    /**
     * Contact damage during a chase, with the same effects on the hero as the near-player checks
     * in performAction; it always locks Player2 and resets this actor to state 0, or 5 for type
     * 106.
     */
    public final void onPlayerContact(int i)
    {
	if (getType(i) == 107)
	{
	    if (overlapsPlayer(i))
	    {
		if (GameView.hero.state == 0)
		{
		    Player2.subState = 5;
		    if (GameView.lives > 0)
		        GameView.lives--;
		    if (GameView.lives == 0)
			GameView.hero.dead = true;
		} else
		if (GameView.hero.state == 2)
		    GameView.hero.state = 0;
		else
		if (GameView.hero.state == 1)
		    GameView.hero.state = 0;
		Player2.locked = true;
		setState(i, (short) 0);
	    }
	} else
	if (getType(i) == 105)
	{
	    if (overlapsPlayer(i))
	    {
		if (GameView.hero.state == 0)
		{
		    Player2.subState = 5;
		    if (GameView.lives != 0)
			GameView.lives--;
		    if (GameView.lives == 0)
			GameView.hero.dead = true;
		} else
		if (GameView.hero.state == 2)
		    GameView.hero.state = 0;
		else
		if (GameView.hero.state == 1)
		    GameView.hero.state = 0;
		Player2.locked = true;
		setState(i, (short) 0);
	    }
	} else
	if (getType(i) == 106 && overlapsPlayer(i))
	{
	    if (GameView.hero.state == 0)
	    {
		Player2.subState = 5;
		if (GameView.lives != 0)
		    GameView.lives--;
		if (GameView.lives == 0)
		    GameView.hero.dead = true;
	    } else
	    if (GameView.hero.state == 2)
		GameView.hero.state = 0;
	    else
	    if (GameView.hero.state == 1)
		GameView.hero.state = 0;
	    Player2.locked = true;
	    setState(i, (short) 5);
	}
    }

    /**
     * Box overlap with the hero's actor 0, allowing one extra pixel below the hero so that a hero
     * resting exactly on the top edge counts. Example: a hero bottom at 99 and an actor top at 100
     * gives 99 + 1 >= 100.
     */
    public final boolean isNearPlayer(int i)
    {
	if (GameView.hero.getX(0) + GameView.hero.getBoxX(0) <= getX(i) + getBoxX(i) + getBoxWidth(i) && GameView.hero.getX(0) + GameView.hero.getBoxX(0) + GameView.hero.getBoxWidth(0) >= getX(i) + getBoxX(i) && GameView.hero.getY(0) + GameView.hero.getBoxY(0) + GameView.hero.getBoxHeight(0) + 1 >= getY(i) + getBoxY(i) && GameView.hero.getY(0) + GameView.hero.getBoxY(0) <= getY(i) + getBoxY(i) + getBoxHeight(i))
	    return true;
	else
	    return false;
    }
}
