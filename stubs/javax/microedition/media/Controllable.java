/*
 * Stand-in for the phone's media API (MMAPI), written from SoundPlayer's calls: it comes before
 * MicroEmulator's own media classes, which do not behave as a phone's players do.
 */
package javax.microedition.media;

public interface Controllable {
  Control getControl(String controlType);
}
