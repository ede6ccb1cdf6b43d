/*
 * Holds an ordered list of command argv arrays, one comment per command, and a stopOnSuccess flag
 * that Shell consults when running the batch. The object can travel through an Android Parcel.
 * addCommand keeps the two lists the same length, so index n names one command and its comment.
 * The parcel layout is the flag as an int, then a count and each array, then a count and each
 * comment, and readFromParcel reads them back in exactly that order.
 */
package com.pelvitec.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShellCommand implements Parcelable {

    private boolean stopOnSuccess;
    /**
     * Arrays are stored by reference as passed in, not copied.
     */
    private ArrayList<String[]> commandArrays = new ArrayList<String[]>();
    private ArrayList<String> comments = new ArrayList<String>();

    public ShellCommand(boolean stopOnSuccess) {
        this.stopOnSuccess = stopOnSuccess;
    }

    /**
     * Adds to both lists in step, which keeps getNthCommandArray and getNthComment aligned.
     */
    public void addCommand(String[] cmdarray, String comment) {
        commandArrays.add(cmdarray);
        comments.add(comment);
    }

    public int size() {
        return commandArrays.size();
    }

    public String[] getNthCommandArray(int n) {
        return commandArrays.get(n);
    }

    public String getNthComment(int n) {
        return comments.get(n);
    }

    public boolean getStopOnSuccess() {
        return stopOnSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShellCommand> CREATOR = new Parcelable.Creator<ShellCommand>() {

        public ShellCommand createFromParcel(Parcel in) {
            ShellCommand sc = new ShellCommand(in);
            return sc;
        }

        public ShellCommand[] newArray(int size) {
            return new ShellCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field.
        dest.writeInt(stopOnSuccess ? 1 : 0);
        dest.writeInt(commandArrays.size());
        for (String cmdarray[] : commandArrays) {
            dest.writeStringArray(cmdarray);
        }
        dest.writeInt(comments.size());
        for (String comm : comments) {
            dest.writeString(comm);
        }
    }

    public void readFromParcel(Parcel source) {
        // Any nonzero int reads as true. Both lists are replaced rather than appended to.
        stopOnSuccess = source.readInt() == 0 ? false : true;
        commandArrays = new ArrayList<String[]>();
        int ncommands = source.readInt();
        for (int i = 0; i < ncommands; i++) {
            String cmdarray[] = source.createStringArray();
            commandArrays.add(cmdarray);
        }
        comments = new ArrayList<String>();
        int ncomments = source.readInt();
        for (int i = 0; i < ncomments; i++) {
            comments.add(source.readString());
        }
    }

    /**
     * The field initializers run first, and then readFromParcel replaces both lists.
     */
    public ShellCommand(Parcel in) {
        readFromParcel(in);
    }

}
