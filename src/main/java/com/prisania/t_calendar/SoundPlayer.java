/*
 * Plays one sound file on the notification stream, replacing any sound already playing.
 */
package com.prisania.t_calendar;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

class SoundPlayer {
	private MediaPlayer mediaPlayer;
	
	public void release() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void play(String filePath) {
		// Releasing first keeps at most one MediaPlayer alive per SoundPlayer.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare() is synchronous, so start() runs once the file is ready. A failure is
			// printed and the player is kept until the next release.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
