/**
 * How MainGame.currentMusic plays.
 */
final class SoundSettings {

	/**
	 * 1 repeats the music until it is stopped; any other mode plays it once.
	 */
	int mode;

	/**
	 * Media time, in microseconds, where MidiPlayer.play starts the music.
	 */
	long position;

	void apply(int mode) {
		this.mode = mode;
		MainGame.currentMusic.player.setLoopCount(mode == 1 ? -1 : 1);
	}
}
