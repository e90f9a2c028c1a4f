/*
 * Lazily creates one static video MediaPlayer, kept apart from the audio one, and returns it on
 * every call.
 */
package ai.bell.ubao.util;

import android.media.MediaPlayer;

public class VideoPlayerUtils {
	
	static MediaPlayer player_video = null;
	
	public static MediaPlayer getInstance(){
		if(player_video == null){
			player_video = new MediaPlayer();
		}
		return player_video;
	}

}
