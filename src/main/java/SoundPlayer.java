/*
 * Manages 18 sound slots loaded from a ResourceFile and plays at most one at a time through a
 * media Player. play only records the requested sound and flags; each tickVolumeFade call first
 * lets resolvePending stop, fade out or start sounds, then steps the volume fade of the current
 * one. Players are created on first start and freed by stopCurrent, which also finishes a release
 * deferred while the sound was playing. Static state ties these together: current, nextSound,
 * soundFlags, the volume control and the fade step.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  private Player player;
  private int priority;
  private byte[] data;
  private int mimeIndex;
  /**
   * Maximum volume per MIME index; all four are 100.
   */
  private static final int[] volumeLevels;
  private static final String[] mimeTypes;
  private static SoundPlayer current = null;

  /**
   * Set when the current sound's slot is released while it plays; stopCurrent then disposes of it.
   */
  private static boolean pendingRelease = false;
  private static VolumeControl volumeControl;
  private static int volumeLevel = 0;
  /**
   * Volume step added per tickVolumeFade call: positive fades in, negative fades out, zero holds.
   */
  private static int volumeDelta = 0;
  private int playCount;
  /**
   * Time of the last accepted start, used to drop starts closer together than 100.
   */
  private static long lastStartTime = 0L;

  public static SoundPlayer nextSound;
  /**
   * Bit 0x1 turns fading off, 0x2 asks to replace a different playing sound, and 0x4 keeps a
   * queued sound from restarting when it is already current.
   */
  public static int soundFlags = 0;
  private static SoundPlayer[] sounds = null;

  static {
    volumeLevels = new int[] { 100, 100, 100, 100 };
    mimeTypes = new String[] { "audio/amr", "audio/midi", "audio/x-tone-seq", "audio/x-wav" };

    sounds = new SoundPlayer[18];
  }

  private SoundPlayer(byte[] data, int mimeIndex) throws IOException {
    this.player = null;
    this.priority = 0;
    this.data = null;
    this.mimeIndex = -1;
    this.playCount = 0;

    this.data = data;

    this.mimeIndex = mimeIndex;
  }

  /**
   * The low 16 bits of slot pick the entry and are added to resBase to find the resource; an
   * unknown type leaves the slot null, and masked slots above 17 throw.
   */
  public static final void load(int slot, ResourceFile resFile, int resBase) throws IOException {
    int idx = slot & 0xFFFF;
    resBase = idx + resBase;
    int typeIndex = typeToIndex(resFile.getType(resBase));
    sounds[idx] = (typeIndex >= 0) ? new SoundPlayer(resFile.getData(resBase), typeIndex) : null;
  }

  /**
   * Clears the slot at once. A playing sound is disposed of now only when immediate is true, and
   * if it is the current one its disposal waits for stopCurrent.
   */
  public static final void release(int slot, boolean immediate) {
    int idx = slot & 0xFFFF;
    if (sounds[idx] != null) {
      if (!immediate && sounds[idx].isPlaying()) {
        // Still playing: dispose once playback is stopped.
        if (sounds[idx] == current) {
          pendingRelease = true;
        }
      } else {
        sounds[idx].dispose();
      }
      sounds[idx] = null;
    }
  }

  /**
   * Type codes 6, 3, 7 and 8 select mimeTypes entries 0 to 3; any other code gives -1.
   */
  private static int typeToIndex(int type) {
    if (type == 6) return 0;
    if (type == 3) return 1;
    if (type == 7) return 2;
    if (type == 8) return 3;
    return -1;
  }

  /**
   * Nulling data makes later startPlayback calls on this object do nothing.
   */
  private void dispose() {
    if (this == current) stopCurrent();
    if (this == nextSound) nextSound = null;
    if (this.player != null) {
      this.player.deallocate();
      this.player.close();
      this.player = null;
    }
    this.data = null;
  }

  /**
   * An equal or lower priority never interrupts a playing current sound, and a start within 100
   * time units of the previous one is dropped. A new or forced sound stops the current one,
   * creates its Player on first use and starts at volume 0 when fading in; otherwise the current
   * player resumes. Exceptions are kept in GameCanvas.lastError, and playCount counts starts that
   * passed the checks.
   */
  private void startPlayback(boolean stopOthers, int priority, int fadeInDelta) {
    if (this.data != null && ResourceFile.isEnabled(0)) {
      try {
        if (current != null && current.priority >= priority && current.isPlaying()) {
          return;
        }
        if (GameCanvas.currentTime - lastStartTime < 100L)
          return;
        lastStartTime = GameCanvas.currentTime;
        GameCanvas.elapsedTime = 0L;
        this.priority = priority;
        if (this != current || stopOthers) {

          stopCurrent();

          if (this.player == null) {
            this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), mimeTypes[this.mimeIndex]);
          }
          current = this;

          if (this.player != null) {
            if (this.player.getState() == Player.STARTED) this.player.deallocate();

            this.player.realize();
            this.player.prefetch();

            // The loop waits for the PREFETCHED state before the VolumeControl is fetched and
            // playback starts.
            while (this.player.getState() != Player.PREFETCHED)
              Thread.yield();
            volumeControl = (VolumeControl)this.player.getControl("VolumeControl");

            setVolumeDelta(fadeInDelta);
            this.player.start();
            if (fadeInDelta > 0) { setVolume(0); }
            else { applyVolume(); }

          }
        } else {
          this.player.start();
        }
      } catch (Exception e) {
        GameCanvas.lastError = e;
      }
      this.playCount++;
    }
  }

  private boolean isPlaying() {
    return (this.player != null && this.player.getState() == Player.STARTED);
  }

  public static final boolean isCurrentPlaying() {
    return (current != null && current.isPlaying());
  }

  /**
   * Waits for the player to leave STARTED before closing it; the deferred flag is cleared even
   * when nothing was current.
   */
  public static final void stopCurrent() {
    if (SoundPlayer.current != null) {

      if (SoundPlayer.current.player != null) {
        try {
          SoundPlayer.current.player.stop();
          SoundPlayer.current.player.deallocate();
          while (SoundPlayer.current.player.getState() == Player.STARTED) {
            Thread.yield();
          }
          SoundPlayer.current.player.close();
          SoundPlayer.current.player = null;
        } catch (Exception e) {
          GameCanvas.lastError = e;
        }
      }
      SoundPlayer toDelete = SoundPlayer.current;
      SoundPlayer.current = null;
      volumeControl = null;
      if (pendingRelease) toDelete.dispose();
    }
    pendingRelease = false;
  }

  /**
   * Requires current to be non-null.
   */
  private static int maxVolumeForCurrent() {
    return volumeLevels[current.mimeIndex];
  }

  public static final void applyVolume() {
    if (volumeControl != null && current != null) {
      volumeLevel = maxVolumeForCurrent();
      volumeControl.setLevel(volumeLevel);
    }
  }

  public static final void setVolume(int level) {
    if (volumeControl != null) {
      SoundPlayer.volumeLevel = level;
      volumeControl.setLevel(level);
    }
  }

  public static final void resetStart() {
    lastStartTime = GameCanvas.currentTime;
    stopCurrent();
  }

  public static final void setVolumeDelta(int delta) {
    SoundPlayer.volumeDelta = delta;
  }

  /**
   * Example: fading in with step 5 from 0 reaches 100 after 20 calls and the step drops to 0;
   * fading out with -5 from 100 stops the sound on the 20th call. Without a VolumeControl, a
   * fade-out stops the sound at once.
   */
  public static final void tickVolumeFade() {
    resolvePending();
    if (current == null) {
      return;
    }
    if (volumeControl == null) {
      if (volumeDelta < 0) {
        stopCurrent();
        volumeDelta = 0;
      }
      return;
    }
    if (volumeDelta == 0)
      return;
    int newVol = volumeLevel + volumeDelta;
    if (volumeDelta >= 0) {
      int maxVol = maxVolumeForCurrent();
      if (newVol > maxVol) { newVol = maxVol; volumeDelta = 0; }
      setVolume(newVol);

      return;
    }
    if (newVol > 0) setVolume(newVol);
    if (newVol <= 0) {
      stopCurrent();
      volumeDelta = 0;
    }
  }

  /**
   * Only queues the request, and a negative index clears it; nothing sounds until tickVolumeFade
   * runs.
   */
  public static final void play(int soundIndex, int flags) {
    if (soundIndex >= 0) {
      nextSound = sounds[soundIndex & 0xFFFF];
    } else {
      nextSound = null;
    }
    SoundPlayer.soundFlags = flags;
  }

  /**
   * A replace request fades the current sound out with step -5, or stops it when fading is off,
   * and the request is consumed. A queued sound starts at top priority, with fade-in step 5, when
   * nothing plays; with 0x4 clear this also restarts it whenever it has stopped.
   */
  private static void resolvePending() {
    boolean playing = false;
    boolean fade = ((soundFlags & 0x1) == 0);

    if (current != null && (playing = current.isPlaying()) && (soundFlags & 0x2) != 0 && current != nextSound) {

      if (fade) { setVolumeDelta(-5); }
      else { stopCurrent(); playing = false; }
      soundFlags &= ~0x2;
    }

    if (!playing && nextSound != null) {
      if (nextSound != current || (soundFlags & 0x4) == 0) {
        nextSound.startPlayback(true, 127, fade ? 5 : 0);
      }
    }
  }
}
