/*
 * Schedules and cancels the update check and download jobs. The poll methods first look for
 * existing requests under the poll tag and reuse their job id, so a new periodic job is built only
 * when none exists, and an existing job keeps the extras it was first given. The now methods
 * always build an immediate request with exponential backoff starting at 5 s. The check poll runs
 * every 12 hours with a 6-hour flex on any connection. The download poll runs every 15 minutes
 * with a 5-minute flex, only on an unmetered network and an idle device.
 */
package com.pelvitec.asimov.update.adclear;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pelvitec.util.Logger;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UpdateJobHelper {

    private static final Logger log = Logger.getLogger(UpdateJobHelper.class);

    public static int scheduleUpdateCheckPoll() {
        log.info("scheduleUpdateCheckPoll");
        int jobId = 0;
        boolean isJobAlreadyScheduled = false;

        PersistableBundleCompat extras = new PersistableBundleCompat();

        Set<JobRequest> allJobRequestsForTag = JobManager.instance().getAllJobRequestsForTag(APKUpdateCheckJob.TAG_POLL);
        // If several requests exist, the id returned is the last one seen in the loop.
        for (JobRequest jobRequest : allJobRequestsForTag) {
            log.debug("Job already scheduled for: " + jobRequest.getTag() + ", lastRun: " + jobRequest.getLastRun() +
                    "interval: " + jobRequest.getIntervalMs());
            isJobAlreadyScheduled = true;
            jobId = jobRequest.getJobId();
        }

        if (!isJobAlreadyScheduled) {
            // Reached only when no poll request exists. The check job has no extras and fetches
            // everything at run time.
            jobId = new JobRequest.Builder(APKUpdateCheckJob.TAG_POLL)
                    .setPeriodic(TimeUnit.HOURS.toMillis(12), TimeUnit.HOURS.toMillis(6))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExtras(extras)
                    .setRequirementsEnforced(true)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();

            log.info("New job id: " + jobId + ", all jobs: " + JobManager.instance().getAllJobRequestsForTag(APKUpdateCheckJob.TAG_POLL));
        }

        return jobId;
    }

    public static int scheduleUpdateCheckNow() {
        log.info("scheduleUpdateCheckNow");
        int jobId = 0;

        PersistableBundleCompat extras = new PersistableBundleCompat();

        // Each call builds a new immediate request. The backoff starts at 5 s and grows
        // exponentially on retries, for example 5 s, then 10 s, then 20 s.
        jobId = new JobRequest.Builder(APKUpdateCheckJob.TAG_NOW)
                .startNow()
                .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(extras)
                .setUpdateCurrent(true)
                .build()
                .schedule();

        log.info("New job id: " + jobId + ", all jobs: " + JobManager.instance().getAllJobRequestsForTag(APKUpdateCheckJob.TAG_NOW));

        return jobId;
    }

    public static int cancelDownloadPoll() {
        log.info("cancelDownloadPoll");
        int canceledJobs = JobManager.instance().cancelAllForTag(APKAutoDownloadJob.TAG_POLL);
        log.info("jobs canceled: " + canceledJobs);
        return canceledJobs;
    }

    public static int scheduleDownloadPoll(String version, String downloadURL) {
        log.info("scheduleDownloadCheckPoll: version: " + version +
                ", downloadURL: " + downloadURL);
        int jobId = 0;
        boolean isJobAlreadyScheduled = false;

        Set<JobRequest> allJobRequestsForTag = JobManager.instance().getAllJobRequestsForTag(APKAutoDownloadJob.TAG_POLL);
        for (JobRequest jobRequest : allJobRequestsForTag) {
            log.debug("Job already scheduled for: " + jobRequest.getTag() + ", lastRun: " + jobRequest.getLastRun() +
                    "interval: " + jobRequest.getIntervalMs());
            isJobAlreadyScheduled = true;
            jobId = jobRequest.getJobId();
        }

        if (!isJobAlreadyScheduled) {

            // Version and URL are attached only when a new job is created. To change them, call
            // cancelDownloadPoll first.
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putString("version", version);
            extras.putString("download_url", downloadURL);

            jobId = new JobRequest.Builder(APKAutoDownloadJob.TAG_POLL)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setRequiredNetworkType(JobRequest.NetworkType.UNMETERED)
                    .setRequiresDeviceIdle(true)
                    .setExtras(extras)
                    .setRequirementsEnforced(true)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();

            log.info("New job id: " + jobId + ", all jobs: " + JobManager.instance().getAllJobRequestsForTag(APKAutoDownloadJob.TAG_POLL));
        }

        return jobId;
    }

    public static int scheduleDownloadNow(String version, String downloadURL) {
        log.info("scheduleDownloadNow: version: " + version +
                ", downloadURL: " + downloadURL);
        int jobId = 0;

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("version", version);
        extras.putString("download_url", downloadURL);

        jobId = new JobRequest.Builder(APKAutoDownloadJob.TAG_NOW)
                .startNow()
                .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(extras)
                .setUpdateCurrent(true)
                .build()
                .schedule();

        log.info("New job id: " + jobId + ", all jobs: " + JobManager.instance().getAllJobRequestsForTag(APKAutoDownloadJob.TAG_NOW));

        return jobId;
    }

    /**
     * Only the periodic download tag is checked. An immediate download request does not count.
     */
    public static boolean isDownloadJobScheduled() {
        Set<JobRequest> allJobRequestsForTag = JobManager.instance().getAllJobRequestsForTag(APKAutoDownloadJob.TAG_POLL);
        return (allJobRequestsForTag.size() > 0);
    }
}
