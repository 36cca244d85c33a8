/*
 * Checks the engine classes directly: Scene loading /map.txt and clamping its view, ActorGroup
 * slot reuse, hit boxes mirrored on flip, and movement per tick. Each test builds its own groups
 * through the helpers; Scene state is static and is loaded again by each test that reads it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.mroad.engine.act.Actor;
import com.mroad.engine.act.ActorGroup;
import com.mroad.engine.act.Scene;

public class EngineTest {

	/**
	 * A group must have initActors called before add; this gives n free slots.
	 */
	static ActorGroup group(int n) {
		ActorGroup g = new ActorGroup(true);
		g.initActors(n);
		return g;
	}

	/**
	 * Adds the type at 0, 0 with every other field zero and returns its slot, or -1 when the group
	 * is full.
	 */
	static int add(ActorGroup g, int type) {
		return g.add(0, 0, (short) type, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
	}

	@Test
	public void loadKeepsTheGridAndHandsBackTheActorLines() {
		String[] actors = Scene.load("/map.txt");
		assertArrayEquals(new String[] { "105 16 160", "120 32 176 4" }, actors);
		assertArrayEquals(new int[] { 120, 32, 176, 4 }, Scene.numbers(actors[1]));
		assertEquals(0, Scene.getTile(0, 0));
		assertEquals(1, Scene.getTile(47, 192));
		assertEquals(2, Scene.getTile(48, 192));
		assertEquals(0, Scene.getTile(64, 192));
		assertEquals(1, Scene.getTile(191, 223));
		// outside the map is solid
		assertEquals(1, Scene.getTile(-1, 10));
		assertEquals(1, Scene.getTile(10, -1));
		assertEquals(1, Scene.getTile(192, 10));
		assertEquals(1, Scene.getTile(10, 224));
	}

	@Test
	public void scrollingStaysInsideTheMap() {
		Scene.load("/map.txt");
		Scene.scrollX(-5);
		assertEquals(0, Scene.getViewX());
		Scene.scrollX(10);
		assertEquals(10, Scene.getViewX());
		Scene.scrollX(100);
		// The view is 176 px wide on a 192 px map, so it can scroll at most 16; vertically the
		// limit is 224 - 208.
		assertEquals(192 - 176, Scene.getViewX());
		Scene.scrollY(100);
		assertEquals(224 - 208, Scene.getViewY());
		// With the view at 16, 16, view coordinates are map coordinates minus 16.
		assertEquals(4, Scene.toViewY(20));
		assertEquals(-16, Scene.toViewX(0));
	}

	@Test
	public void addReusesRemovedSlotsWithFreshData() {
		ActorGroup g = group(3);
		assertEquals(0, add(g, 112));
		assertEquals(1, add(g, 112));
		g.getData(1)[8] = 7;
		g.setRemoved(1, true);
		// A removed slot is handed out again with its data zeroed and its removed flag cleared.
		assertEquals(1, add(g, 111));
		assertEquals(111, g.getType(1));
		assertEquals(0, g.getData(1)[8]);
		assertFalse(g.isRemoved(1));
		assertEquals(2, add(g, 111));
		// Returns -1 when all three slots are live; the count stays at the number of slots.
		assertEquals(-1, add(g, 111));
		assertEquals(3, g.getCount());
	}

	@Test
	public void boxesAreMirroredWhenFlipped() {
		Actor hero = new Actor(true);
		hero.initActors(2);
		add(hero, 0);
		hero.setAction(0, 10, 0);
		assertEquals(2, hero.getBoxX(0));
		assertEquals(0, hero.getHitX(0));
		assertEquals(24, hero.getHitWidth(0));
		assertEquals(14, hero.getFrontOffset(0));
		hero.setFlipped(0, true);
		assertEquals(-8, hero.getHitX(0));
		assertEquals(2, hero.getFrontOffset(0));
		// an animation with no hit box
		hero.setAction(0, 0, 0);
		assertEquals(0, hero.getHitWidth(0));
		ActorGroup g = group(1);
		add(g, 118);
		g.setFlipped(0, true);
		assertEquals(0, g.getBoxX(0));
		assertEquals(8, g.getBoxY(0));
	}

	@Test
	public void tickAdvancesFramesAndMovesTheFacingWay() {
		ActorGroup g = group(1);
		add(g, 105);
		// One tick moves type 105 one px the way it faces, so two flipped ticks take it from 1 to
		// -1.
		g.tick(0);
		assertEquals(1, g.getX(0));
		g.setFlipped(0, true);
		g.tick(0);
		g.tick(0);
		assertEquals(-1, g.getX(0));
		// attack moves faster, frozen does not move
		g.setAnimation(0, 1, 0);
		g.tick(0);
		// Animation 1 moves 2 px per tick here, from -1 to -3.
		assertEquals(-3, g.getX(0));
		g.setAnimation(0, 4, 0);
		g.tick(0);
		assertEquals(-3, g.getX(0));
		Actor hero = new Actor(true);
		hero.initActors(1);
		add(hero, 0);
		hero.setSpeed(0, 3, -6);
		hero.updateActor(0);
		hero.updateActor(0);
		// updateActor adds the speed once per call: two calls give 6 and -12.
		assertEquals(6, hero.getX(0));
		assertEquals(-12, hero.getY(0));
	}
}
