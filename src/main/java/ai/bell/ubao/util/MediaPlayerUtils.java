/*
 * Lazily creates one static audio MediaPlayer and returns that same instance on every later call.
 */
package ai.bell.ubao.util;

import android.media.MediaPlayer;

public class MediaPlayerUtils {
	
	static MediaPlayer player_audio = null;
	
	public static MediaPlayer getInstance(){
		if(player_audio == null){
			player_audio = new MediaPlayer();
		}
		return player_audio;
	}

}
