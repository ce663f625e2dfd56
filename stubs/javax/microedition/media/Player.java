/*
 * Stand-in for the phone's media API (MMAPI), written from SoundPlayer's calls: a player and its
 * states.
 */
package javax.microedition.media;

/**
 * MMAPI's Player also has loop count, listeners and media time; this one lacks them.
 */
public interface Player extends Controllable {
  int CLOSED = 0;
  int UNREALIZED = 100;
  int REALIZED = 200;
  int PREFETCHED = 300;
  int STARTED = 400;

  int getState();

  void realize() throws MediaException;

  void prefetch() throws MediaException;

  void start() throws MediaException;

  void stop() throws MediaException;

  void deallocate();

  void close();
}
