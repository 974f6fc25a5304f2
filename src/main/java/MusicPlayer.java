/*
 * Wraps one looping player for a bundled audio resource, decoded as MIDI or MP3 according to
 * GameConfig.midiMusic, and controls playback only through setVolume.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
    private Player player;
    private VolumeControl volume;

    public MusicPlayer(String path) {
        InputStream in = this.getClass().getResourceAsStream(path);
        // A missing resource is only logged. createPlayer then throws on the null stream, the
        // catch logs it, and player and volume stay null, so setVolume does nothing.
        if (in == null) {
            System.out.println("Error happens: InputStream not found " + path);
        }

        try {
            // midiMusic selects MIDI decoding; otherwise the stream is treated as MP3.
            if (GameConfig.midiMusic){
                player = Manager.createPlayer(in, "audio/midi");
            } else {
                player = Manager.createPlayer(in, "audio/mpeg");
            }
            // Realizing and prefetching acquire the player's resources before any start; the loop
            // count repeats the track 9999 times.
            player.realize();
            player.addPlayerListener(this);
            player.prefetch();
            player.setLoopCount(9999);
            volume = (VolumeControl)player.getControl("VolumeControl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
    }

    /**
     * Level 0 stops playback; any other level starts it unless the player is already started.
     */
    public final void setVolume(int level) {
        if (volume == null)
            return;
        volume.setLevel(level);
        try {
            // The level is read back after setting, so a control that rounds the level to 0 also
            // stops the player. Errors from stop are swallowed.
            if (volume.getLevel() == 0) {
                player.stop();
            } else if (volume.getLevel() != 0 && player.getState() != Player.STARTED) {
                try {
                    player.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }
}
