/*
 * Drives Actor over the map in level.txt, which is loaded once for the whole class because Level
 * is static. Most tests take one movement step and check where moveInTiles leaves the position and
 * velocity. Tile edges fall on multiples of 256, so a tile index is a position divided by 256.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actors moving through the shipped map: row 0 and 6, column 0 and 9 are walls, (3,2) a block.
 */
public class ActorTest {
  @BeforeClass
  public static void loadLevel() throws Exception {
    Level.load("/level.txt");
  }

  // One step of the game loop's movement from x, y with velocity vx, vy.
  private static Actor step(int x, int y, int vx, int vy) {
    Actor a = new Actor();
    a.friction = 128;
    a.setPosition(x, y, true);
    a.setVelocity(vx, vy);
    // Same order as GameCanvas.tick: syncLast, then the position change, then moveInTiles, here
    // with 8 as its argument.
    a.syncLast();
    a.posX += vx;
    a.posY += vy;
    a.moveInTiles(8);
    return a;
  }

  @Test
  public void mapIsSolidAtWallsBlocksAndOutside() {
    assertTrue(Level.isSolid(0, 1));
    assertTrue(Level.isSolid(3, 2));
    assertFalse(Level.isSolid(1, 1));
    assertTrue(Level.isSolid(-1, 3));
    assertTrue(Level.isSolid(10, 3));
  }

  @Test
  public void freeStepKeepsPositionAndVelocity() {
    Actor a = step(500, 384, 20, 0);
    assertEquals(520, a.posX);
    assertEquals(20, a.velX);
  }

  @Test
  public void wallBouncesBackWithFriction() {
    // 260 - 20 = 240 lies in column 0, a wall; the actor is expected back at 257, just past the
    // wall edge at 256, with velocity -20 reversed and halved by friction 128.
    Actor a = step(260, 384, -20, 0);
    assertEquals(257, a.posX);
    assertEquals(10, a.velX);
    assertFalse(a.bounced);
  }

  @Test
  public void slowLandingSetsBouncedAndCeilingDoesNot() {
    // 500 + 16 = 516 at x 900 lies in block (3,2), which spans y 512 to 767, so the actor is
    // expected on its top at 511 with velocity 16 reversed and halved.
    Actor land = step(900, 500, 0, 16);
    assertEquals(511, land.posY);
    assertEquals(-8, land.velY);
    assertTrue(land.bounced);
    assertFalse(step(900, 260, 0, -16).bounced);
  }

  @Test
  public void diagonalUnderCeilingSlidesAlongIt() {
    // 266 - 20 = 246 is in row 0, so only y is pushed back, to 257, while x goes on to 778.
    Actor a = step(758, 266, 20, -20);
    assertEquals(778, a.posX);
    assertEquals(20, a.velX);
    assertEquals(257, a.posY);
    assertEquals(10, a.velY);
  }

  @Test
  public void diagonalIntoBlockCornerBouncesOffTheEdgeCrossedFirst() {
    // Towards block (3,2) from (2,1): the side edge is reached first, so it lands on the block.
    Actor top = step(762, 496, 10, 20);
    // From 762 the column edge at 768 is 6 of the 10 units away, 0.6 of the step, and the row edge
    // at 512 is 16 of the 20, 0.8.
    assertEquals(772, top.posX);
    assertEquals(511, top.posY);
    assertEquals(-10, top.velY);
    // The lower edge is reached first, so it hits the block's side.
    Actor side = step(752, 506, 20, 10);
    // Here the row edge is 6 of 10 units away, 0.6, and the column edge 16 of 20, 0.8, so x is
    // pushed back to 767.
    assertEquals(767, side.posX);
    assertEquals(-10, side.velX);
    assertEquals(516, side.posY);
  }

  @Test
  public void chainKeepsItsOffsetUntilDetached() {
    Level.setCamera(0, 0, 240, 240);
    Actor head = new Actor();
    Actor child = new Actor();
    head.setPosition(384, 384, true);
    // With offset 0, -128, the child is expected at 434, 384 - 128 = 256 once the head has moved
    // to 434.
    child.attachTo(head, 0, -128);
    head.posX += 50;
    head.moveAndCollide();
    assertEquals(434, child.posX);
    assertEquals(256, child.posY);
    child.detach();
    assertNull(head.next);
    head.posX += 50;
    head.moveAndCollide();
    assertEquals(434, child.posX);
  }

  private static Animation animation() {
    return new Animation(new short[][][] { { { 10, 20 } }, { { 64, 128 } } },
        new short[][] { { 0, 0, 24, 24 }, { 6, 12, 48, 24 } });
  }

  @Test
  public void frameSetsOriginBoundsAndHitBox() {
    Actor a = new Actor();
    a.loadFrame(animation(), 1, true);
    // Index 1 gives the second frame: its bounds of 6, 12, 48, 24 pixels times 256 / 48 give 32,
    // 64, 256, 128 units, with halves of 128 and 64.
    assertEquals(64, a.mapX);
    assertEquals(128, a.mapY);
    assertArrayEquals(new int[] { 32, 64, 256, 128, 128, 64 }, a.bounds);
    assertArrayEquals(new int[] { 0, 0, 128, 128, 64 }, a.hitBox);
    a.loadFrame(animation(), -1, true);
    assertEquals(10, a.mapX);
    assertArrayEquals(new int[] { 0, 0, 128, 128, 64, 64 }, a.bounds);
  }

  @Test
  public void overlapUsesEachActorsOriginAndTouchOnlyThePoint() {
    Actor a = new Actor();
    Actor b = new Actor();
    a.loadFrame(animation(), 0, true);
    b.loadFrame(animation(), 0, true);
    a.setPosition(1000, 1000, true);
    b.setPosition(1100, 1000, true);
    // The 24-pixel box is 128 units wide, so boxes 100 units apart overlap, but touches needs the
    // same point.
    assertTrue(a.overlapsBox(b));
    assertFalse(a.touches(b));
    b.posX = 1000;
    assertTrue(a.touches(b));
    b.mapY = 200;
    assertFalse(a.overlapsBox(b));
  }

  @Test
  public void screenPositionFollowsOnlyWhileInView() {
    Level.setCamera(48, 0, 240, 240);
    Actor a = new Actor();
    a.loadFrame(animation(), 0, true);
    a.setPosition(512, 256, true);
    a.moveAndCollide();
    assertTrue(a.visible);
    // With the camera at 48 pixels, (512 - 10) * 48 >> 8 = 94, and 94 - 48 = 46.
    assertEquals(((512 - 10) * 48 >> 8) - 48, a.screenX);
    a.posX = 5000;
    a.moveAndCollide();
    assertFalse(a.visible);
    assertEquals(((512 - 10) * 48 >> 8) - 48, a.screenX);
  }
}
