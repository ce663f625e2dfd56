import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's resource pack, read from the jar: an unsigned short count, then for each entry its
 * type (a byte), its length (an int) and its bytes. Also holds the game's on/off options.
 */
public class ResourceFile {
  // Option 0 is sound.
  private static boolean[] options = new boolean[] { true };
  private int[] types;
  private byte[][] data;

  public ResourceFile(String name) throws IOException {
    DataInputStream in = new DataInputStream(ResourceFile.class.getResourceAsStream(name));
    int count = in.readUnsignedShort();
    this.types = new int[count];
    this.data = new byte[count][];
    for (int i = 0; i < count; i++) {
      // readByte is signed, so a type byte above 127 reads as negative.
      this.types[i] = in.readByte();
      this.data[i] = new byte[in.readInt()];
      // readFully throws EOFException if the pack ends before the stated length.
      in.readFully(this.data[i]);
    }
    in.close();
  }

  public int getType(int index) {
    return this.types[index];
  }

  public byte[] getData(int index) {
    return this.data[index];
  }

  public static boolean isEnabled(int option) {
    // Only option 0 exists; any other index throws. Options are static and shared by every caller.
    return options[option];
  }

  public static void toggle(int option) {
    options[option] = !options[option];
  }
}
