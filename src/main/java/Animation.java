/**
 * Frame data of an actor's animation: for each frame its origin offsets ([0] is {x, y} in fixed
 * point) and its bounds {x, y, width, height} in pixels. Ids are one-based; id 0 has no frame.
 */
public class Animation {
  public short[][] defaultOffsets;
  public short[] defaultBounds;
  private short[][][] offsets;
  private short[][] bounds;

  /**
   * The first frame is also the default one.
   */
  public Animation(short[][][] offsets, short[][] bounds) {
    this.offsets = offsets;
    this.bounds = bounds;
    // The defaults are frame 1's own arrays, not copies.
    this.defaultOffsets = offsets[0];
    this.defaultBounds = bounds[0];
  }

  public short[][] getOffsets(int id) {
    // Ids outside 1 to the frame count give null: with two frames, both 0 and 3 do.
    return (id >= 1 && id <= this.offsets.length) ? this.offsets[id - 1] : null;
  }

  public short[] getBounds(int id) {
    return this.bounds[id - 1];
  }
}
