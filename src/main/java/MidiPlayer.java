import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One piece of music. Making one closes the music that played before it, because one plays at a
 * time.
 */
final class MidiPlayer {

	Player player;

	MidiPlayer(String path) {
		if (MainGame.currentMusic != null) {
			MainGame.currentMusic.player.close();
		}
		MainGame.currentMusic = this;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the music at the media time MainGame.soundSettings.position.
	 */
	void play() {
		try {
			player.setMediaTime(MainGame.soundSettings.position);
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	void setVolume(int percent) {
		VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
		if (volume != null) {
			volume.setLevel(percent);
		}
	}
}
