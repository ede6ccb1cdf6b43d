/*
 * Maps audio focus changes to OCEngine media state: gaining focus reports false, while permanent
 * loss, transient loss and transient loss with ducking all report true; other codes are ignored.
 */
package com.pelvitec.asimov.ocengine.receivers;

import android.media.AudioManager;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.util.Logger;

public class AudioReceiver implements AudioManager.OnAudioFocusChangeListener {
	private final static Logger LOG = Logger.getLogger(AudioReceiver.class);


	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (Logger.isDebug()) {
                    LOG.debug("Inside on audio focus gained ");
                }
                OCEngine.onMediaStateChanged(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                OCEngine.onMediaStateChanged(true);
                if (Logger.isDebug()) {
                    LOG.debug("Inside on audio focus lossed ");
                }
                break;

            // No break, so a duck-able transient loss is handled the same as a plain transient
            // loss.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                OCEngine.onMediaStateChanged(true);
                if (Logger.isDebug()) {
                    LOG.debug("Inside on audio focus transient lossed ");
                }
                break;

            default:
                break;
        }
    }
}
