import java.io.InputStream;

import javax.microedition.media.Controllable;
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
        if (in == null) {
            System.out.println("Error happens: InputStream not found " + path);
        }

        try {
            // soundEnabled selects MIDI decoding; otherwise the stream is treated as MP3.
            if (GameConfig.soundEnabled){
                String midi = "audio/midi";
                player = Manager.createPlayer(in, midi);
            } else {
                String mp3 = "audio/mpeg";
                player = Manager.createPlayer(in, mp3);
            }
            player.realize();
            player.addPlayerListener(this);
            player.prefetch();
            // A large loop count keeps the music repeating.
            player.setLoopCount(9999);
            volume = (VolumeControl)((Controllable)player).getControl("VolumeControl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
    }

    /**
     * Level 0 stops playback; any other level starts it unless the state is already 400.
     */
    public final void setVolume(int level) {
        if (volume == null)
            return;
        volume.setLevel(level);
        try {
            if (volume.getLevel() == 0) {
                player.stop();
            } else if (volume.getLevel() != 0 && player.getState() != 400) {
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
