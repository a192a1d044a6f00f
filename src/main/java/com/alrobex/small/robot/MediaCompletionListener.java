/*
 * Reacts to the end of MediaPlayer playback only by requesting a garbage collection run through
 * System.gc(); the player itself is left as it is.
 */
package com.alrobex.small.robot;

import android.media.MediaPlayer;

class MediaCompletionListener
        implements MediaPlayer.OnCompletionListener {
	final DeviceLiveActivity activity;
	
	MediaCompletionListener(DeviceLiveActivity activity)
	{
		super();
		this.activity = activity;
	}
	@Override
	public void onCompletion(MediaPlayer player)
	{
        System.gc();
	}
}
