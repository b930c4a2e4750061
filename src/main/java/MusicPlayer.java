/*
 * Plays MIDI resources through one MMAPI Player per instance. play sets the MIDI content type;
 * when the shared enabled flag is on, startPlayback closes any previous player and stream and
 * opens the path as a class resource. It then realizes the player, sets volume 80 and the
 * constructor's loop count, and starts it. stop releases everything.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Loads and plays MIDI music resources via the MMAPI layer. */
public final class MusicPlayer {

    /**
     * Shared by all instances and checked only when play is called, so clearing it does not stop
     * music already playing.
     */
    static boolean enabled = true;

    private String resourcePath = null;

    private String mimeType;

    private int loopCount;

    private Player player = null;

    private InputStream stream = null;

    /**
     * Passed to Player.setLoopCount, where -1 means loop indefinitely and 0 is not allowed.
     */
    public MusicPlayer(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Starts MIDI playback of the given resource path. */
    public final void play(String path) {
        this.mimeType = "audio/midi";

        if (enabled) {
            this.startPlayback(path);
        }
    }

    private synchronized void startPlayback(String path) {
        // Closing first keeps at most one player and one stream open per instance.
        this.releasePlayer();

        this.resourcePath = path;
        player = null;

        if (this.resourcePath != null) {
            try {
                this.stream = this.getClass().getResourceAsStream(this.resourcePath);
                this.player = Manager.createPlayer(this.stream, this.mimeType);
                this.player.realize();

                VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");
                vc.setLevel(80);
                this.player.setLoopCount(this.loopCount);
                this.player.start();
            } catch (IOException e) {
                // On failure the partly built player stays in the field until the next start or
                // stop releases it.
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception ignored) {
            }
            this.stream = null;
        }
        this.resourcePath = null;
    }

    /** Synchronized with startPlayback: a stop while another thread starts the music would null its player. */
    public final synchronized void stop() {
        this.releasePlayer();
    }

}
