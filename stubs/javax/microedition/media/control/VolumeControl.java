/*
 * Stand-in for the phone's media API (MMAPI), written from SoundPlayer's calls: the loudness of a
 * player, 0 to 100.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * MMAPI's VolumeControl also has getLevel, setMute and isMuted; this has only setLevel.
 */
public interface VolumeControl extends Control {
  int setLevel(int level);
}
