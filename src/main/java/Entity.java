/**
 * Base of everything placed in the level: a fixed-point position, 256 units a tile.
 */
public class Entity {
  public int posX;
  public int posY;

  /**
   * True when the box bounds, placed at x, y, overlaps view; both arrays hold x, y, width, height,
   * half width, half height, so the centres are compared with the summed halves.
   */
  public static boolean checkBounds(int[] bounds, int x, int y, int[] view) {
    // The comparison is strict, so boxes that only share an edge do not overlap.
    return Math.abs(x + bounds[0] + bounds[4] - view[0] - view[4]) < bounds[4] + view[4]
        && Math.abs(y + bounds[1] + bounds[5] - view[1] - view[5]) < bounds[5] + view[5];
  }
}
