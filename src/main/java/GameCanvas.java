import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's Canvas: creates the level, the sounds and the actors, runs the loop, paints the play
 * field and the touch keys, and turns keys and touches into moves.
 */
public class GameCanvas extends Canvas implements Runnable {
  // Where the play field starts on the screen.
  public static int originX;
  public static int originY;
  // Time of the current frame, and ms since the last sound started.
  public static long currentTime;
  public static long elapsedTime;
  public static Exception lastError;

  private final MIDlet midlet;
  private final Actor player = new Actor();
  private final Actor item = new Actor();
  private final Actor[] actors = new Actor[] { player, item };
  private int fieldWidth;
  private int fieldHeight;
  // Bits 1 to 4 are the arrow keys -1 to -4 held down.
  private int held;
  private int touchCode;
  private volatile boolean running;

  public GameCanvas(MIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    fieldWidth = getWidth();
    // The play field is the top three fifths of the screen and the touch panel fills the rest; a
    // 400 pixel high screen gives a 240 pixel field.
    fieldHeight = getHeight() * 3 / 5;
    SoftKeys.layout(fieldWidth, getHeight(), fieldWidth, fieldHeight);
    SoftKeys.setSideZone(fieldWidth / 4, 24);
    try {
      Level.load("/level.txt");
      ResourceFile pack = new ResourceFile("/sounds.pak");
      SoundPlayer.load(0, pack, 0);
      SoundPlayer.load(1, pack, 0);
    } catch (Exception e) {
      // Errors are kept, not thrown, and a failure skips the loads after it in this block. With no
      // level loaded, height stays 0, so every tile counts as solid.
      lastError = e;
    }
    // Frame 0 is the player's 36 pixel box, frame 1 the item's 24 pixel box, each centred on its
    // position.
    Animation anim = new Animation(new short[][][] { { { 96, 96 } }, { { 64, 64 } } },
        new short[][] { { 0, 0, 36, 36 }, { 0, 0, 24, 24 } });
    for (int i = 0; i < actors.length; i++) {
      actors[i].loadFrame(anim, i, true);
      actors[i].computeMask();
      // Friction 128 halves the speed on a bounce: -20 into a wall comes back as 10, as ActorTest
      // shows.
      actors[i].friction = 128;
    }
    // The speed is in fixed-point units per tick: 32 is an eighth of a tile. The same value is
    // passed to moveInTiles for every actor.
    player.maxSpeed = 32;
    // 384 is 1.5 tiles, the centre of tile (1,1); 1408 and 1152 put the item at the centre of tile
    // (5,4).
    player.setPosition(384, 384, true);
    item.setPosition(1408, 1152, true);
    // This only asks for the tune; SoundPlayer starts it on a later tick. Flags 0 replay it after
    // it ends.
    SoundPlayer.play(0, 0);
  }

  public void start() {
    if (!running) {
      // currentTime is reset here so the first tick does not add the whole clock, from 0, to
      // elapsedTime.
      running = true;
      currentTime = System.currentTimeMillis();
      new Thread(this).start();
    }
  }

  public void stop() {
    running = false;
    SoundPlayer.stopCurrent();
  }

  public void run() {
    while (running) {
      long now = System.currentTimeMillis();
      elapsedTime += now - currentTime;
      currentTime = now;
      try {
        tick();
        // Each tick is followed by 50 ms of sleep, so there are at most 20 ticks a second.
        Thread.sleep(50);
      } catch (Exception e) {
        // A failing tick does not end the loop; only the last error is kept.
        lastError = e;
      }
    }
  }

  private void tick() {
    // Bit 4 (key -4) minus bit 3 (key -3) gives x, and bit 2 (key -2) minus bit 1 (key -1) gives
    // y. Holding both keys of a pair gives 0.
    player.setVelocity(((held >> 4 & 1) - (held >> 3 & 1)) * player.maxSpeed, ((held >> 2 & 1) - (held >> 1 & 1)) * player.maxSpeed);
    for (int i = 0; i < actors.length; i++) {
      Actor a = actors[i];
      // Attached actors are moved by their head's moveAndCollide, not here.
      if (a.parent == null) {
        a.syncLast();
        a.posX += a.velX;
        a.posY += a.velY;
        a.moveInTiles(player.maxSpeed);
        a.updateCell();
      }
    }
    // The camera follows before moveAndCollide sets the screen positions, so actors and tiles agree.
    Level.setCamera((player.posX * 48 >> 8) - fieldWidth / 2, (player.posY * 48 >> 8) - fieldHeight / 2, fieldWidth, fieldHeight);
    for (int i = 0; i < actors.length; i++) {
      if (actors[i].parent == null) {
        actors[i].moveAndCollide();
      }
    }
    SoundPlayer.tickVolumeFade();
    repaint();
  }

  protected void paint(Graphics g) {
    g.setClip(0, 0, fieldWidth, fieldHeight);
    g.setColor(0x203040);
    g.fillRect(0, 0, fieldWidth, fieldHeight);
    g.setColor(0x808890);
    // Integer division truncates toward zero, so the extra -1 also covers the partly shown tile
    // when the camera is negative.
    for (int ty = Level.cameraY / 48 - 1; ty <= (Level.cameraY + fieldHeight) / 48; ty++) {
      for (int tx = Level.cameraX / 48 - 1; tx <= (Level.cameraX + fieldWidth) / 48; tx++) {
        if (Level.isSolid(tx, ty)) {
          g.fillRect(tx * 48 - Level.cameraX + originX, ty * 48 - Level.cameraY + originY, 48, 48);
        }
      }
    }
    // Missing art: each actor in view is a plain box of its bounds.
    for (int i = 0; i < actors.length; i++) {
      Actor a = actors[i];
      if (a.visible) {
        g.setColor(a == player ? 0xE0C040 : 0x40C0E0);
        g.fillRect(a.screenX + (a.bounds[0] * 48 >> 8), a.screenY + (a.bounds[1] * 48 >> 8), a.bounds[2] * 48 >> 8, a.bounds[3] * 48 >> 8);
      }
    }
    g.setColor(0xFFFFFF);
    g.drawString(ResourceFile.isEnabled(0) ? "Sound" : "Sound off", 2, fieldHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
    g.drawString("Exit", fieldWidth - 2, fieldHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    SoftKeys.paint(g);
  }

  protected void keyPressed(int keyCode) {
    if (keyCode <= -1 && keyCode >= -4) {
      // Key -1 sets bit 1 and key -4 sets bit 4; bit 0 is never used.
      held |= 1 << -keyCode;
    } else if (keyCode == -5) {
      if (item.parent == player) {
        item.detach();
        item.setVelocity(0, 0);
      } else if (player.overlapsBox(item)) {
        // The item sits to the right of the player, its offset being the sum of both half widths,
        // so the boxes just touch.
        item.attachTo(player, player.bounds[4] + item.bounds[4], 0);
      }
    } else if (keyCode == 55 || keyCode == 57) {
      // Flags 2 fade the playing tune out before this one starts.
      SoundPlayer.play(keyCode == 55 ? 0 : 1, 2);
    } else if (keyCode == -6) {
      ResourceFile.toggle(0);
      if (!ResourceFile.isEnabled(0)) {
        SoundPlayer.stopCurrent();
      }
    } else if (keyCode == -7) {
      stop();
      midlet.notifyDestroyed();
    }
  }

  protected void keyReleased(int keyCode) {
    if (keyCode <= -1 && keyCode >= -4) {
      held &= ~(1 << -keyCode);
    }
  }

  protected void pointerPressed(int x, int y) {
    touchCode = SoftKeys.hitTestKeys(x, y, 0);
    if (touchCode == 0) {
      touchCode = SoftKeys.hitTestSide(x, y, 0);
    }
    if (touchCode != 0) {
      keyPressed(touchCode);
    }
  }

  protected void pointerReleased(int x, int y) {
    // The key touched is released even when the touch ends elsewhere.
    SoftKeys.hitTestKeys(x, y, 1);
    SoftKeys.clearPressed(false);
    // This releases the code from the press. A code of 0, or any code other than -1 to -4, changes
    // nothing.
    keyReleased(touchCode);
  }
}
