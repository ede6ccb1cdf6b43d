/*
 * Receives the android-job library's add-creator broadcast and registers this package's own
 * JobCreator with the JobManager, so the library can create this app's jobs.
 */
package com.pelvitec.asimov.update.adclear.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.pelvitec.util.Logger;

public class JobCreatorReceiver extends JobCreator.AddJobCreatorReceiver {

  private static final Logger logger
      = Logger.getLogger(JobCreatorReceiver.class);

  @Override
  protected void addJobCreator(@NonNull Context context, @NonNull JobManager manager) {
    logger.info("Creating JobCreator");
    // The fully qualified name is needed because the imported JobCreator names the library's
    // class.
    manager.addJobCreator(new com.pelvitec.asimov.update.adclear.JobCreator());
  }
}
