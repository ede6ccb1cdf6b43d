/*
 * Receives text and data SMS broadcasts, turns each PDU into an SmsMessage, and checks it with
 * DownloadTrigger. Each valid trigger starts DownloaderService with the trigger's message. When at
 * least one trigger was valid and the broadcast is ordered, the broadcast is aborted so that
 * lower-priority receivers do not get it.
 */
package com.pelvitec.asimov.update.push.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Base64;
import android.util.Log;

import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.push.DownloadTrigger;

import java.util.ArrayList;

public class SmsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isSmsAction(intent.getAction())) {
			handleSmsIntent(context, intent);
		}
	}

	private boolean isSmsAction(String action) {
		return Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action) || Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION.equals(action);
	}

	void handleSmsIntent(Context context, Intent intent) {
		boolean aborted = false;
		// Each valid message sends its own download request, so several triggers in one broadcast
		// start the service several times.
		for (SmsMessage sms : extractMessages(intent)) {
			DownloadTrigger downloadTrigger = DownloadTrigger.constructFromSmsMessage(sms);
			if (downloadTrigger.isValid()) {
                Log.d("SmsBroadcastReceiver", "Received valid trigger.");
				sendDownloadTrigger(context, downloadTrigger);
				aborted = true;
			}
		}
		abortIfValid(aborted);
	}

	static void sendDownloadTrigger(Context aContext, DownloadTrigger aTrigger) {
        Log.v("SmsBroadcastReceiver", "sendDownloadTrigger");
        Intent intent = new Intent("com.pelvitec.asimov.DOWNLOAD_PACKAGE");
        intent.setClass(aContext, DownloaderService.class);

        int lSmsEncrypt = aContext.getResources().getInteger(R.integer.client_openchannel_installer_sms_encrypt_enabled);

        // With the encrypt resource set to 1, the message goes over as a seed extra and the
        // download is forced; any other value parses the message as the package URI.
        if(lSmsEncrypt == 1){
            intent.putExtra("intent.seed", aTrigger.getMessage());
            intent.putExtra("force_download", true);
        }else{
            intent.setData(Uri.parse(aTrigger.getMessage()));
        }

        aContext.startService(intent);
	}

	private void abortIfValid(boolean aValid) {
		// Only an ordered broadcast can be aborted, so a normal broadcast is passed on untouched.
		if (aValid && isOrderedBroadcast()) {
			Log.d("SmsBroadcastReceiver", "Aborting broadcast");
			abortBroadcast();
		}
	}

	private ArrayList<SmsMessage> extractMessages(Intent intent) {
		ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		if (pdus != null) {
			Log.d("SmsBroadcastReceiver", "Receiving " + pdus.length + " messages");
			for (int i = 0; i < pdus.length; i++) {
				// A PDU that fails to cast or parse is logged and skipped, so the remaining
				// messages are still checked.
				try {
					byte[] pdu = (byte[]) pdus[i];
					Log.d("SmsBroadcastReceiver", "#" + i + " size: " + pdu.length);
					if (pdu.length > 0) {
						Log.d("SmsBroadcastReceiver", "#" + i + " data (base64 encoded): " + Base64.encodeToString(pdu, Base64.NO_WRAP));
					}
					messages.add(SmsMessage.createFromPdu(pdu));
				} catch (Throwable e) {
					Log.e("SmsBroadcastReceiver", "GetMessages", e);
				}
			}
		} else {
			// Without a pdus extra the returned list is empty and handleSmsIntent sends nothing.
			Log.w("SmsBroadcastReceiver", "Failed to get PDUs");
		}
		return messages;
	}
}
