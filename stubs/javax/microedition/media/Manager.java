/*
 * Stand-in for the phone's media API (MMAPI), written from SoundPlayer's calls. It plays
 * "audio/midi" through Java Sound (a Sequencer feeding the JDK's Synthesizer) with a phone's
 * player states: at the end of the tune the player goes back to PREFETCHED and start plays it
 * again from the beginning. Other content types throw MediaException, as on a phone that lacks
 * them.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

public class Manager {
  public static Player createPlayer(InputStream stream, String type) throws MediaException {
    if (!"audio/midi".equals(type)) {
      throw new MediaException("unsupported content type " + type);
    }
    return new MidiPlayer(stream);
  }

  private static class MidiPlayer implements Player, VolumeControl, MetaEventListener {
    private InputStream stream;
    private Sequence sequence;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private Receiver receiver;
    private int level = 100;
    private volatile int state = UNREALIZED;

    MidiPlayer(InputStream stream) {
      this.stream = stream;
    }

    public int getState() {
      return state;
    }

    public Control getControl(String controlType) {
      // Only the short name matches here; MMAPI also accepts the fully qualified VolumeControl
      // name.
      return "VolumeControl".equals(controlType) ? this : null;
    }

    public synchronized void realize() throws MediaException {
      if (state == UNREALIZED) {
        try {
          sequence = MidiSystem.getSequence(stream);
        } catch (Exception e) {
          throw new MediaException(e.toString());
        }
        state = REALIZED;
      }
    }

    public synchronized void prefetch() throws MediaException {
      realize();
      if (state == REALIZED) {
        try {
          synthesizer = MidiSystem.getSynthesizer();
          synthesizer.open();
          receiver = synthesizer.getReceiver();
          sequencer = MidiSystem.getSequencer(false);
          sequencer.open();
          sequencer.getTransmitter().setReceiver(receiver);
          sequencer.setSequence(sequence);
          sequencer.addMetaEventListener(this);
        } catch (Exception e) {
          deallocate();
          throw new MediaException(e.toString());
        }
        state = PREFETCHED;
        setLevel(level);
      }
    }

    public synchronized void start() throws MediaException {
      // A closed player ignores realize, prefetch and start here; MMAPI throws
      // IllegalStateException.
      prefetch();
      if (state == PREFETCHED) {
        sequencer.start();
        state = STARTED;
      }
    }

    public synchronized void stop() {
      if (state == STARTED) {
        sequencer.stop();
        state = PREFETCHED;
      }
    }

    public synchronized void deallocate() {
      stop();
      if (sequencer != null) {
        sequencer.close();
        sequencer = null;
      }
      if (synthesizer != null) {
        synthesizer.close();
        synthesizer = null;
      }
      if (state == PREFETCHED) {
        state = REALIZED;
      }
    }

    public synchronized void close() {
      deallocate();
      state = CLOSED;
    }

    // End of track: back to PREFETCHED, at the beginning of the tune.
    public synchronized void meta(MetaMessage message) {
      if (message.getType() == 47 && state == STARTED) {
        sequencer.stop();
        sequencer.setTickPosition(0);
        state = PREFETCHED;
      }
    }

    // Sets the main volume of every MIDI channel.
    public synchronized int setLevel(int level) {
      this.level = Math.max(0, Math.min(100, level));
      for (int channel = 0; receiver != null && channel < 16; channel++) {
        try {
          receiver.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, channel, 7, this.level * 127 / 100), -1);
        } catch (Exception e) {
          // Channel numbers and values are in range.
        }
      }
      return this.level;
    }
  }
}
