/*
 * Turns an SMS into a download trigger by reading its body and accepting it only when it is
 * wrapped in the //OCDL and //LDCO markers. The text between the markers becomes the message, and
 * isValid reports whether they were found.
 */
package com.pelvitec.asimov.update.push;

import android.telephony.SmsMessage;
import android.util.Log;

public class DownloadTrigger {

    private boolean valid = false;
    private String message = "";

	public static DownloadTrigger constructFromSmsMessage(SmsMessage sms) {
		return new DownloadTrigger(sms);
	}

	public DownloadTrigger(SmsMessage sms) {
		String body = extractBody(sms);
		Log.d("DownloadTrigger", "Message body = " + body);
		validateBody(body);
	}

	public DownloadTrigger(String smsBody) {
		Log.d("DownloadTrigger", "Message body = " + smsBody);
		validateBody(smsBody);
    }

    void validateBody(String aBody) {
        Log.d("DownloadTrigger", "Validating message body, = " + aBody);

        // For example "//OCDLabc//LDCO" yields "abc", and "//OCDL//LDCO" is valid with an empty
        // message; any other body leaves valid false and the message empty.
        if (aBody.startsWith("//OCDL") && aBody.endsWith("//LDCO")) {
            Log.d("DownloadTrigger", "We have a valid message" + aBody);
            valid = true;
            int s = "//OCDL".length();
            int e = aBody.length() - "//LDCO".length();
            message = aBody.substring(s, e);
        }
    }

	public String getMessage() {
		return message;
	}

	private String extractBody(SmsMessage sms) {
		byte[] bytes = readMessageBytes(sms);
		Log.d("DownloadTrigger", "Received message body in bytes(" + bytes.length + ").");
		return bytesToString(bytes);
	}

	private byte[] readMessageBytes(SmsMessage sms) {
		byte[] bytes = null;
		try {
			if (sms.getMessageBody() != null) {
				bytes = sms.getMessageBody().getBytes();
			} else {
				bytes = sms.getUserData();
			}
		} catch (Throwable e) {
			Log.w("DownloadTrigger", "Failed reading SMS messages from PDUs", e);
		}
		// Null or unreadable data becomes a one-byte zero array, which cannot carry the markers,
		// so the trigger ends up invalid instead of throwing.
		return bytes != null ? bytes : new byte[1];
	}

    private String bytesToString(byte[] aBytes) {
        return new String(aBytes);
    }

    public boolean isValid() {
        return valid;
    }
}
