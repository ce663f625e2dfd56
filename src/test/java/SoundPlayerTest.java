import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The shipped pack's two tunes in slots 0 and 1, played through SoundPlayer as the game loop ticks it.
 */
public class SoundPlayerTest {
  private ResourceFile pack;

  @Before
  public void loadPack() throws Exception {
    pack = new ResourceFile("/sounds.pak");
    SoundPlayer.load(0, pack, 0);
    SoundPlayer.load(1, pack, 0);
    GameCanvas.lastError = null;
  }

  @After
  public void stop() {
    SoundPlayer.play(-1, 0);
    SoundPlayer.stopCurrent();
    assertNull(GameCanvas.lastError);
  }

  private static void tick(int times) {
    for (int i = 0; i < times; i++) {
      GameCanvas.currentTime += 200;
      SoundPlayer.tickVolumeFade();
    }
  }

  private static Object get(Object owner, String name) throws Exception {
    Field f = SoundPlayer.class.getDeclaredField(name);
    f.setAccessible(true);
    // owner is null for static fields.
    return f.get(owner);
  }

  private static Object slot(int n) throws Exception {
    return ((Object[]) get(null, "sounds"))[n];
  }

  private static void waitForEnd() throws Exception {
    // Polls up to 300 times at 10 ms, about three seconds, for the tune to end on its own.
    for (int i = 0; i < 300 && SoundPlayer.isCurrentPlaying(); i++) {
      Thread.sleep(10);
    }
    assertFalse(SoundPlayer.isCurrentPlaying());
  }

  @Test
  public void packHoldsTwoDifferentMidiTunes() {
    assertEquals(3, pack.getType(0));
    assertEquals(3, pack.getType(1));
    // MThd opens a standard MIDI file.
    assertEquals("MThd", new String(pack.getData(0), 0, 4));
    assertFalse(java.util.Arrays.equals(pack.getData(0), pack.getData(1)));
  }

  @Test
  public void requestedTuneFadesInAndPlaysAgainAfterItEnds() throws Exception {
    SoundPlayer.play(0, 0);
    tick(1);
    assertTrue(SoundPlayer.isCurrentPlaying());
    // The level is expected to be 5 after one tick and 100 after 26; with flags 0, the next tick
    // after the end starts the tune again.
    assertEquals(5, get(null, "volumeLevel"));
    tick(25);
    assertEquals(100, get(null, "volumeLevel"));
    waitForEnd();
    tick(1);
    assertTrue(SoundPlayer.isCurrentPlaying());
  }

  @Test
  public void flagBit2PlaysTheTuneOnce() throws Exception {
    // Flag 4 sets bit 2, so after the tune ends, a tick leaves it stopped.
    SoundPlayer.play(1, 4);
    tick(1);
    assertSame(slot(1), get(null, "current"));
    waitForEnd();
    tick(1);
    assertFalse(SoundPlayer.isCurrentPlaying());
  }

  @Test
  public void flagBit1FadesThePlayingTuneOutFirst() throws Exception {
    SoundPlayer.play(0, 0);
    tick(21);
    // Flag 2 sets bit 1: the next tick lowers slot 0 from 100 to 95, and slot 1 takes over within
    // 20 more ticks.
    SoundPlayer.play(1, 2);
    tick(1);
    assertSame(slot(0), get(null, "current"));
    assertEquals(95, get(null, "volumeLevel"));
    tick(20);
    assertSame(slot(1), get(null, "current"));
    assertTrue(SoundPlayer.isCurrentPlaying());
  }

  @Test
  public void nothingStartsWithSoundOff() {
    // Options are static, so the finally block turns sound back on for the other tests.
    ResourceFile.toggle(0);
    try {
      SoundPlayer.play(0, 0);
      tick(1);
      assertFalse(SoundPlayer.isCurrentPlaying());
    } finally {
      ResourceFile.toggle(0);
    }
  }

  @Test
  public void releasedSlotIsFreedOnceItsTuneStops() throws Exception {
    SoundPlayer.play(0, 0);
    tick(1);
    Object playing = get(null, "current");
    // release empties the slot at once, but the playing sound keeps its data until stopCurrent.
    SoundPlayer.release(0, false);
    assertNull(slot(0));
    assertNotNull(get(playing, "data"));
    SoundPlayer.stopCurrent();
    assertNull(get(playing, "data"));
  }
}
