import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The level's tile map, read from a text resource (one row a line, '#' solid, '.' free), and the
 * camera that shows part of it; a tile is 48 pixels, or 256 fixed-point units.
 */
public class Level {
  public static int cameraX;
  public static int cameraY;
  // The part of the level the play field shows, in fixed point: x, y, width, height, half width,
  // half height.
  public static int[] viewBounds = new int[] { 0, 0, 0, 0, 0, 0 };
  private static byte[] map = new byte[0];
  private static int width;
  private static int height;

  public static void load(String name) throws IOException {
    InputStream in = Level.class.getResourceAsStream(name);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = in.read()) >= 0;) {
      out.write(b);
    }
    in.close();
    map = out.toByteArray();
    // Rows are all as long as the first one, each ended by a newline.
    for (width = 0; map[width] != '\n'; width++) {
    }
    // The last row counts only if it ends with a newline: 7 rows of 10 are 77 bytes, and 76 bytes
    // give 6 rows.
    height = map.length / (width + 1);
  }

  public static boolean isSolid(int tileX, int tileY) {
    // Outside the map counts as solid. Each row is width + 1 bytes because of its newline.
    return tileX < 0 || tileY < 0 || tileX >= width || tileY >= height || map[tileY * (width + 1) + tileX] == '#';
  }

  /**
   * Moves the camera to x, y (pixels) over a play field of w by h pixels.
   */
  public static void setCamera(int x, int y, int w, int h) {
    cameraX = x;
    cameraY = y;
    // Pixels to fixed point: 240 pixels become 1280 units, or 5 tiles.
    viewBounds[0] = (x << 8) / 48;
    viewBounds[1] = (y << 8) / 48;
    viewBounds[2] = (w << 8) / 48;
    viewBounds[3] = (h << 8) / 48;
    // The halves are what Entity.checkBounds compares centres with.
    viewBounds[4] = viewBounds[2] >> 1;
    viewBounds[5] = viewBounds[3] >> 1;
  }
}
