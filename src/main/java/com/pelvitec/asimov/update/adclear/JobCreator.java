/*
 * Maps job tags to job instances for the job library. Each job's poll tag and now tag create the
 * same class, and the job itself tells the two apart by whether the request is exact. Any unknown
 * tag returns null.
 */
package com.pelvitec.asimov.update.adclear;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case APKUpdateCheckJob.TAG_POLL:
                return new APKUpdateCheckJob();
            case APKUpdateCheckJob.TAG_NOW:
                return new APKUpdateCheckJob();
            case APKAutoDownloadJob.TAG_NOW:
                return new APKAutoDownloadJob();
            case APKAutoDownloadJob.TAG_POLL:
                return new APKAutoDownloadJob();
            default:
                return null;
        }
    }
}
