/*
 * Loads and plays the game's sound effects, background music and a looping spinner track through
 * libGDX Music objects. Effects are kept in a static map keyed by SoundEffect name, so loadSounds
 * must run before playSound or disposeAll find any entry. Playback is gated by soundEnabled, while
 * musicEnabled is only stored and read back here.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
	public enum SoundEffect {
	    SPRING1 ("audio/sounds/spring1.ogg"), 
	    SPRING2 ("audio/sounds/spring2.ogg"),
	    CLICK ("audio/sounds/click.ogg"),
	    CHAMPAGNE ("audio/sounds/champagne.ogg"),
	    INBODIES ("audio/sounds/in.ogg"),
	    OUTBODIES ("audio/sounds/out.ogg"),
	    BASKET ("audio/sounds/basket.ogg"),
	    CONTACT ("audio/sounds/bouncing.ogg"),
	    BALLIN ("audio/sounds/ballin.ogg"),
	    BALLOUT ("audio/sounds/ballout.ogg"),
	    FAILURE ("audio/sounds/failure.ogg"),
	    SUCCESS("audio/sounds/winner.ogg");
		private String path;
	  
		private SoundEffect(String path) {
	        this.path = path;
	    }
		public String getPath(){
			return path;
		}
	    
	}
	 
	private static SoundManager instance;
	/**
	 * Static, so every instance shares one set of loaded effects. A key is an enum constant's
	 * name(), not its path.
	 */
	private static Map<String, Music> sounds = new HashMap<String, Music>();
	private static Music backgroundMusic;
	private Music spinnerMusic;
	private boolean soundEnabled = true;
	private boolean musicEnabled = true;
	
	public SoundManager(){
		instance = this;
		// loadSounds disposes this background music and creates it again.
		backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/music.ogg"));
		backgroundMusic.setLooping(true);
		backgroundMusic.setVolume(0.2f);
	}
	
	public void disposeAll(){
		try{
		// Any exception, such as a null entry when loadSounds never ran, ends the loop and is
		// swallowed, so later entries and the background music stay undisposed.
		for (int i = 0; i<SoundEffect.values().length; i++){
			sounds.get(SoundEffect.values()[i].name()).stop();
			sounds.get(SoundEffect.values()[i].name()).dispose();
			
		}
		backgroundMusic.dispose();

		} catch(Exception e){}
	}
	
	public void disposeSpinnerMusic(){
		spinnerMusic.dispose();
	}
	
	public boolean isMusicEnabled() {
		return musicEnabled;
	}
	
	public void loadSounds(){
		for (int i = 0; i<SoundEffect.values().length; i++){
			sounds.put(SoundEffect.values()[i].name(), Gdx.audio.newMusic(Gdx.files.internal(SoundEffect.values()[i].getPath())));
		}
		backgroundMusic.dispose();
		backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/music.ogg"));
		backgroundMusic.setLooping(true);
		backgroundMusic.setVolume(0.2f);
	}

	
	public void loadSpinnerMusic(){
		spinnerMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music/spinner.ogg"));
		spinnerMusic.setLooping(true);
	}
	public void playSound(String key, float volume){
		if (soundEnabled){
			// Each effect has one Music, so the volume is set before every play. A key absent from
			// the map throws NullPointerException.
			sounds.get(key).setVolume(volume);
			sounds.get(key).play();
		}
	}
	
	public void playSpinnerMusic(float volume){
		// Spinner playback checks soundEnabled, not musicEnabled, and needs loadSpinnerMusic to
		// have run.
		if (soundEnabled){
			spinnerMusic.setVolume(volume);
			spinnerMusic.play();
		}
	}
	public void setMusicEnabled(boolean musicEnabled) {
		this.musicEnabled = musicEnabled;
	}
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}
	
	public void stopSpinnerMusic(){
		spinnerMusic.stop();
	}
	
	
}
