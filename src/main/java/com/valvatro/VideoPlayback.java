/*
 * Plays the video whose URI string arrives in the PLAYBACK_URL intent extra, starting at once with
 * on-screen playback controls.
 */
package com.valvatro;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * This is a simple class that allows the user to view a Video File that is selected.
 */
public class VideoPlayback extends Activity {

	private VideoView video;
	private MediaController ctlr;

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);

		String playBackUrl = (String) this.getIntent().getExtras().get("PLAYBACK_URL"); //$NON-NLS-1$
		
		setContentView(R.layout.video_playback);
		video =(VideoView)findViewById(R.id.VideoView);

		video.setVideoURI(Uri.parse(playBackUrl));

		ctlr=new MediaController(this);

		// The controller and the view are linked in both directions so the controls drive this
		// VideoView.
		ctlr.setMediaPlayer(video);
		video.setMediaController(ctlr);
		video.requestFocus();

		video.start();
	}
}
