/*
 * Plays MIDI music through MMAPI. A play method builds a Player from bank data or a resource and
 * registers this object as its listener. setVolume then starts playback and applies a level, and
 * the listener restarts the track when it ends. One Player is held at a time; stop pauses it and
 * close releases it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class ResourceManager implements PlayerListener {
    private Player player;
    public int loopCount;
    private VolumeControl volumeControl;
    
    public int volume;
    public int trackId;

    public ResourceManager() {
        // A loop count of -1 means restart without limit.
        this.loopCount = -1;
        this.volume = 50;
        this.trackId = -1;
    }

    /**
     * Only creates the player; nothing plays until setVolume starts it.
     */
    public final void playBgm(int songId, int playCount) {
        String mediaType = "audio/midi";
        byte[] mediaData = ImageBank.readMediaData("/media/m_d_bgm", songId);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(mediaData);
        DataInputStream dataStream = new DataInputStream(byteStream);
        
        try {
            this.player = Manager.createPlayer(dataStream, mediaType);
            this.player.addPlayerListener(this);
            System.out.println("创建声音！");
            dataStream.close();
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public final void playResource(String resourceName, int playCount) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resourceName), "audio/midi");
            this.player.addPlayerListener(this);
            System.out.println("创建声音！");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public final void setVolume(int level) {
        try {
            if (this.player != null) {
                // Playback begins here, so this call is what starts the music after playBgm or
                // playResource; the level uses VolumeControl's 0 to 100 scale.
                this.player.start();
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                this.volumeControl.setLevel(level);
            }
        } catch (MediaException e) {
            System.out.println(e.toString());
        }
    }

    // 回调接口
    public final void playerUpdate(Player player, String event, Object data) {
        // A positive count is decremented on each restart until it reaches zero; -1 repeats
        // forever.
        if (event == PlayerListener.END_OF_MEDIA && this.loopCount != 0) {
            if (this.loopCount > 0) {
                this.loopCount--;
            }
            try {
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        if (this.player != null) {
            this.player.close();
            // Clearing the field makes later stop and setVolume calls do nothing until a new track
            // is created.
            this.player = null;
        }
    }
}
