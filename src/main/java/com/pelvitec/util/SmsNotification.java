/*
 * Holds the five final fields of a notification message: a command byte, a long address value, an
 * app-data byte array, an original packet id and a payload length. decode builds one from Base64
 * text laid out as byte, long, unsigned-byte length, that many bytes, then int, read big-endian by
 * DataInputStream. encode writes the same layout as raw bytes. The Parcelable methods copy all
 * five fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.pelvitec.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SmsNotification implements Parcelable{

    private final byte triggerCommandId;
    private final long addressInfo;
    private final byte[] appData;
    private final int origPacketId;
    private final int payloadLength;

    public SmsNotification(byte triggerCommandId, long addressInfo, byte[] appData, int origPacketId, int payloadLength) {
        super();
        this.triggerCommandId = triggerCommandId;
        this.addressInfo = addressInfo;
        this.appData = appData;
        this.origPacketId = origPacketId;
        this.payloadLength = payloadLength;
    }

    /**
     * Invalid Base64 becomes an IOException carrying the original message. Input that ends before
     * a fixed-size field makes DataInputStream throw EOFException, which is an IOException. The
     * shortest valid input is 1+8+1+4 = 14 bytes, with empty app data. Bytes after the packet id
     * are ignored. payloadLength is the character count of the Base64 text, not the decoded byte
     * count.
     */
    public static SmsNotification decode(String data) throws IOException {
        byte[] droidData = null;

        // Decode the Base64 payload
        try {
            droidData = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }

        ByteArrayInputStream in = new ByteArrayInputStream(droidData);
        DataInputStream dis = new DataInputStream(in);

        byte trCmdId = dis.readByte();
        long addrInfo = dis.readLong();
        // Read unsigned, so the length ranges from 0 to 255.
        int appDataLen = dis.readUnsignedByte();
        byte[] appData = new byte[appDataLen];
        // A ByteArrayInputStream returns fewer bytes only when the data runs out, or -1 at the
        // end. A zero length reads 0, which matches and passes.
        if(dis.read(appData) != appDataLen) {
            throw new IOException("Could not read expected " + appDataLen + " bytes for application data");
        }
        int iOrigPacketId = dis.readInt();

        return new SmsNotification(trCmdId,
                                   addrInfo,
                                   appData,
                                   iOrigPacketId,
                                   data.length());
    }

    public byte getTriggerCommandId() {
        return triggerCommandId;
    }

    public long getAddressInfo() {
        return addressInfo;
    }

    /**
     * Returns the stored array itself, so callers share it with this object.
     */
    public byte[] getAppData() {
        return appData;
    }

    public int getOrigPacketId() {
        return origPacketId;
    }
    
    public int getPayloadLength() {
        return payloadLength;
    }

    /**
     * Writes the same layout decode reads, but without Base64. writeByte keeps only the low 8 bits
     * of the length, so app data longer than 255 bytes does not read back through decode.
     */
    public byte[] encode() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeByte(triggerCommandId);
        dos.writeLong(addressInfo);
        dos.writeByte(appData.length);
        dos.write(appData);
        dos.writeInt(origPacketId);
        byte[] encoded = out.toByteArray();
        return encoded;
    }

    @Override
    public String toString() {
        // The capacity is only an initial size hint. Appending appData prints the array's type and
        // hash code, not its bytes.
        StringBuilder builder = new StringBuilder(77);
        builder.append("SmsNotification [triggerCommandId=").append(triggerCommandId);
        builder.append(", addressInfo=").append(addressInfo);
        builder.append(", appData=").append(appData);
        builder.append(", origPacketId=").append(origPacketId);
        builder.append(", payloadLength=").append(payloadLength);
        builder.append("]");
        return builder.toString();
    }
    
    public static final Parcelable.Creator<SmsNotification> CREATOR = new Parcelable.Creator<SmsNotification>() {

        public SmsNotification createFromParcel(Parcel in) {
            SmsNotification sms = new SmsNotification(in);
            return sms;
        }

        public SmsNotification[] newArray(int size) {
            return new SmsNotification[size];
        }
    };
    
    /**
     * Reads the fields in the order writeToParcel writes them. The array is sized from the
     * preceding int, so readByteArray finds the same length that writeByteArray recorded.
     */
    private SmsNotification(Parcel in) {
        triggerCommandId = in.readByte();
        addressInfo = in.readLong();
        final int len = in.readInt();
        appData = new byte[len];
        in.readByteArray(appData);
        origPacketId = in.readInt();
        payloadLength = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(triggerCommandId);
        dest.writeLong(addressInfo);
        // Unlike encode, this writes the length as a full int, so app data of any size survives
        // parceling.
        dest.writeInt(appData.length);
        dest.writeByteArray(appData);
        dest.writeInt(origPacketId);
        dest.writeInt(payloadLength);
    }
}
