/*
 * Collects CPU statistics for this app's own processes from /proc and passes them between
 * processes by broadcast. A CPU_REPORT_REQ intent reaching onReceive carries a clock-tick rate.
 * handleCpuReportReq posts it to ReportHandler, whose looper thread runs reportCPUImpl.
 * reportCPUImpl reads /proc/<pid>/stat and each /proc/<pid>/task/<tid>/stat, turns each line into
 * a ThreadsCPUInfo through parseStatFile and calcCPUUsage, and broadcasts the list as
 * CPU_REPORT_CNF inside the app's package. A receiver of CPU_REPORT_CNF hands each entry to the
 * ICPUReportHelper set through setCpuReportHelper, and getRegisterIntents picks which of the two
 * actions an instance listens for.
 */
package com.pelvitec.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.pelvitec.client.core.Z7Shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The instance from getInstance owns the handler that does the file reading, so the /proc work
 * runs on that handler's thread rather than the thread that delivered the intent.
 */
public class CPUReportHelper extends BroadcastReceiver {
    private static final Logger logger = Logger.getLogger(CPUReportHelper.class);

    /**
     * Value 2 is meant for the numProcess argument of reportCPUImpl, and 1, 3 and 4 for its action
     * argument. With numProcess 2 only the calling pid is reported; any other value reports every
     * process sharing this app's uid.
     */
    public static final int ACTION_REPORT_ALL_PROCESS = 1;
    public static final int ACTION_REPORT_ONLY_MY_PROCESS = 2;
    public static final int ACTION_REPORT_IN_SYSTEM_LOG = 3;
    public static final int ACTION_REPORT_SEND_REPORT_CNF = 4;
    /**
     * Passed as tid to mark the read of /proc/<pid>/stat itself; parseStatFile then names the
     * entry "process:" plus the process name.
     */
    public static final int FLAG_FOR_PROCESS_ID = -1;
    /**
     * Indices into the fields split after the closing ')' of a stat line, where index 0 is the
     * state, the kernel's field 3. So utime (field 14) lands at 11, stime (field 15) at 12,
     * starttime (field 22) at 19 and ppid (field 4) at 1.
     */
    public static final int INDEX_FOR_UTIME = (14 - 3);
    public static final int INDEX_FOR_STIME = (15 - 3);
    public static final int INDEX_FOR_STARTTIME = (22 - 3);
    public static final int INDEX_FOR_PPID = 1;

    /**
     * Holder-class idiom: the instance is created, and the constructor runs, only on the first
     * getInstance call.
     */
    private static class InstanceHolder { private static final CPUReportHelper INSTANCE = new CPUReportHelper(); };
    public static final CPUReportHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the ReportHandler on the looper of the handler thread named CPUReportHelper, where
     * all MSG_REPORT_CPU work is done.
     */
    CPUReportHelper() {
        this.reportHandler = new ReportHandler(Utils.getHandlerThread("CPUReportHelper", false).getLooper(), logger);
    }

    /**
     * Sink for finished entries, called once per ThreadsCPUInfo together with the process it
     * belongs to.
     */
    public static interface ICPUReportHelper {
        public void reportSystemLog(ThreadsCPUInfo info, RunningAppProcessInfo processInfo);
    }

    /**
     * Consulted only when a CPU_REPORT_CNF broadcast arrives; while it is null, received entries
     * are dropped without a log line.
     */
    private ICPUReportHelper cpuReportHelper;

    public void setCpuReportHelper(ICPUReportHelper cpuReportHelper) {
        this.cpuReportHelper = cpuReportHelper;
    }

    /**
     * cpu_clock is ticks per second, and 0 is treated as 100 by the parsers. The method returns
     * without reporting if the running-process list is null. A failure for one process is logged
     * and the loop goes on to the next one.
     */
    public static final void reportCPUImpl(int numProcess,
                                           int action,
                                           ICPUReportHelper cpuReportHelper,
                                           long cpu_clock) {
        logger.debug("reportCPUImpl");
        int currentPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) Z7Shared.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            logger.error("read Running process failed.");
            return;
        }

        for (RunningAppProcessInfo info : list) {
            ApplicationInfo applicationInfo = Z7Shared.context.getApplicationInfo();
            if (applicationInfo.uid == info.uid) {
                if (numProcess == ACTION_REPORT_ONLY_MY_PROCESS) {
                    if (currentPid != info.pid) continue;
                }
                logger.debug("process name:" + info.processName + ",process id:" + info.pid);

                try {
                    // Uptime is sampled once per process, just before its stat files are read, so
                    // all of that process's entries are measured against the same moment.
                    float uptime = readProcUptime();
                    logger.debug("uptime:" + uptime);

                    ArrayList<ThreadsCPUInfo> subProcsCPUInfo = readSubThreads(info.processName, info.pid, cpu_clock, uptime);
                    switch (action) {
                        case ACTION_REPORT_ALL_PROCESS:
                            break;
                        case ACTION_REPORT_IN_SYSTEM_LOG:
                            // Here the helper argument, not the instance field, receives each
                            // entry; with a null helper each entry only logs an error.
                            for (ThreadsCPUInfo thdInfo : subProcsCPUInfo) {
                                if (cpuReportHelper != null) {
                                    cpuReportHelper.reportSystemLog(thdInfo, info);
                                } else {
                                    logger.error("Unknown report helper.");
                                }
                            }
                            break;
                        case ACTION_REPORT_SEND_REPORT_CNF:
                            // setPackage keeps the reply inside this app's package.
                            // handleCpuReportIntent reads the list and the process back by these
                            // exact extra keys, "data" and "processInfo".
                            Intent intent = new Intent("com.pelvitec.asimov.ocengine.CPU_REPORT_CNF");
                            intent.setPackage(Z7Shared.context.getPackageName());
                            intent.putParcelableArrayListExtra("data", subProcsCPUInfo);
                            intent.putExtra("processInfo", info);
                            Z7Shared.context.getApplicationContext().sendBroadcast(intent);
                            break;
                    }

                } catch (Exception e) {
                    logger.error("read sub threads info failed",e);
                }
            }
        }
        return;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleCpuReportIntent(intent);
    }

    /**
     * A REQ action schedules a report, and a CNF action forwards each received entry to the
     * registered helper. A null intent or null action only logs, and an unknown action is ignored.
     */
    public void handleCpuReportIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                logger.debug("handleCpuReportIntent, action is:"+action);
                if (action.equals("com.pelvitec.asimov.ocengine.CPU_REPORT_REQ")) {
                    handleCpuReportReq(intent);
                } else if (action.equals("com.pelvitec.asimov.ocengine.CPU_REPORT_CNF")) {
                    ArrayList<ThreadsCPUInfo> threadsCPUInfo = intent.getParcelableArrayListExtra("data");
                    RunningAppProcessInfo processInfo = intent.getExtras().getParcelable("processInfo");
                    if (threadsCPUInfo != null) {
                        for (ThreadsCPUInfo thdInfo : threadsCPUInfo) {
                            if (this.cpuReportHelper != null) {
                                cpuReportHelper.reportSystemLog(thdInfo, processInfo);
                            }
                        }
                    }
                }
                return;
            }
        }
        logger.debug("Received intent with empty action");
    }

    /**
     * A missing cpu_clock extra yields 0, which later becomes 100 ticks per second. This only
     * posts the work, and the handler always reports the current process alone and answers with a
     * CPU_REPORT_CNF broadcast.
     */
    public void handleCpuReportReq(Intent intent) {
        logger.debug("handleCpuReportReq");
        long cpu_clock = intent.getLongExtra("cpu_clock",0);
        this.reportHandler.obtainMessage(MSG_REPORT_CPU, Long.valueOf(cpu_clock)).sendToTarget();
    }

    /**
     * One parsed stat line: times are in clock ticks, cpuUsage is a percentage of one CPU, and
     * runningTimeSec is the seconds since the task started.
     */
    public static class ThreadsCPUInfo implements Parcelable {
        private String taskName;
        private long totalTime;
        private long userTime;
        private long systemTime;

        private int pid;
        private int tid;
        private String state;

        private float cpuUsage;
        private float runningTimeSec;
        private int ppid;

        @Override
        public String toString() {
            // Renders for example "12.00%/12000/8000/4000/1234(1240)/S/1000/1" as
            // usage/total/user/system/pid(tid)/state/running seconds/ppid, without the task name.
            return String.format(Locale.ENGLISH,"%.2f%%/%d/%d/%d/%d(%d)/%s/%.0f/%d",cpuUsage,userTime + systemTime,
                userTime,systemTime,pid,tid,state,runningTimeSec,ppid);
        }

        public ThreadsCPUInfo(final String taskName,final long totalTime,
                              final long utime,final long stime,final int pid,final int tid,final String state,
                              final float cpuUsage,final float runningTimeSec,final int ppid) {
            this.taskName = taskName;
            this.totalTime = totalTime;
            this.userTime = utime;
            this.systemTime = stime;
            this.state = state;

            this.pid = pid;
            this.tid = tid;

            this.cpuUsage = cpuUsage;
            this.runningTimeSec = runningTimeSec;
            this.ppid = ppid;
        }

        public String getTaskName() {
            return taskName;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, which differs from the
         * constructor's parameter order because state follows systemTime. Any field change must be
         * made to both methods together.
         */
        protected ThreadsCPUInfo(Parcel in) {
            taskName = in.readString();
            totalTime = in.readLong();
            userTime = in.readLong();
            systemTime = in.readLong();
            state = in.readString();
            pid = in.readInt();
            tid = in.readInt();
            cpuUsage = in.readFloat();
            runningTimeSec = in.readFloat();
            ppid = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(taskName);
            dest.writeLong(totalTime);
            dest.writeLong(userTime);
            dest.writeLong(systemTime);
            dest.writeString(state);
            dest.writeInt(pid);
            dest.writeInt(tid);
            dest.writeFloat(cpuUsage);
            dest.writeFloat(runningTimeSec);
            dest.writeInt(ppid);
        }

        public static final Parcelable.Creator<ThreadsCPUInfo> CREATOR =
                new Parcelable.Creator<ThreadsCPUInfo>() {

                    @Override
                    public ThreadsCPUInfo createFromParcel(Parcel source) {
                        return new ThreadsCPUInfo(source);
                    }

                    @Override
                    public ThreadsCPUInfo[] newArray(int size) {
                        return new ThreadsCPUInfo[size];
                    }
                };
    }

    /**
     * Reads the process-wide stat file, with FLAG_FOR_PROCESS_ID as tid. Despite the throws clause
     * it yields null on failure, because readStatFile catches every exception.
     */
    public static final ThreadsCPUInfo readProcessState(String name, int pid, long cpu_clock,float uptime) throws Exception {
        return readStatFile(name, pid,"/proc/" + pid + "/stat", FLAG_FOR_PROCESS_ID, cpu_clock, uptime);
    }

    /**
     * Puts the process entry first, then one entry per numeric directory under task. Entries that
     * parse to null, such as those under 5000 ticks, are left out, so the list may be empty. If
     * the listing fails, only the process entry is returned. The task directory also holds the
     * thread whose tid equals pid, so that thread appears beside the "process:" entry.
     */
    public static final ArrayList<ThreadsCPUInfo> readSubThreads(String name, int pid, long cpu_clock, float uptime) throws Exception {
        final String taskDir = "/proc/" + pid + "/task";
        File task = new File(taskDir);
        File[] fileList = task.listFiles();

        ArrayList<ThreadsCPUInfo> listStat = new ArrayList<ThreadsCPUInfo>();
        ThreadsCPUInfo mainStat = readProcessState(name, pid, cpu_clock, uptime);
        if (mainStat != null) {
            listStat.add(mainStat);
        }

        if (fileList == null) {
            logger.error("read task folder failed.");
            return listStat;
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                try {
                    // Directory names under task are thread ids; a non-numeric name is logged and
                    // skipped without ending the loop.
                    int tid = Integer.parseInt(file.getName());
                    ThreadsCPUInfo info = readStatFile(name, pid,taskDir + "/" + tid + "/stat", tid, cpu_clock, uptime);
                    if (info != null) {
                       listStat.add(info);
                    }

                } catch (NumberFormatException e) {
                    logger.error("Unknown task name:" + file.getName(),e);
                }
            }
        }

        return listStat;
    }

    /**
     * Only the first line of the file is parsed. A missing or empty file, or a malformed line that
     * makes parseStatFile throw, is logged and gives null.
     */
    public static final ThreadsCPUInfo readStatFile(String processName, int pid,final String filePath, int tid, long cpu_clock,float uptime) {
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String readString = reader.readLine();

            if (readString != null) {
                ThreadsCPUInfo info = parseStatFile(processName, readString,pid,tid,cpu_clock,uptime);
                if(info != null) {
                    return info;
                }
            }
        } catch (Exception e) {
            logger.error("read thread log failed for file:" + filePath,e);
        }
        return null;
    }

    /**
     * Ticks are turned into whole seconds by long division before the float math, so a total under
     * one second of ticks counts as 0. Example: total 12000, start 50000, clock 100 and uptime
     * 1500.0 give a running time of 1500 - 500 = 1000 s and a usage of 100 * 120 / 1000 = 12.0. An
     * uptime of 0 gives -1, and a running time of exactly 0 gives 0.
     */
    public static float calcCPUUsage(long total_time, long start_time,float up_time, long cpu_clock) {
        float cpuUsage;
        if(up_time == 0) {
            cpuUsage = -1;
        }
        else {
            if(cpu_clock == 0) {
                cpu_clock = 100;    // if fail to read jiffies, assuming its 100.
            }
            float running_time = up_time - (start_time / cpu_clock);
            if(running_time != 0) {
                cpuUsage = 100 * ((total_time / cpu_clock) / running_time);
            }
            else {
                cpuUsage = 0;
            }
        }
        return cpuUsage;
    }

    public static final ThreadsCPUInfo parseStatFile(String processName, String readString,int pid,int tid,long cpu_clock, float uptime) throws Exception {

        // Taking the first '(' and the last ')' keeps a task name with spaces or parentheses in
        // one piece, so the split below sees only the fields after it.
        int nameStartIdx = readString.indexOf('(');
        int nameEndIdx = readString.lastIndexOf(')');
        String taskName = readString.substring(nameStartIdx + 1, nameEndIdx);

        // Skips ") " after the name so that stats[0] is the state field. The name ends at the
        // last ')' in the line.
        String[] stats = readString.substring(nameEndIdx + 2).split("\\s+");
        String state = stats[0];

        long utime = Long.parseLong(stats[INDEX_FOR_UTIME]);
        long stime = Long.parseLong(stats[INDEX_FOR_STIME]);
        long start_time = Long.parseLong(stats[INDEX_FOR_STARTTIME]);
        int ppid = Integer.parseInt(stats[INDEX_FOR_PPID]);

        // The same fallback as in calcCPUUsage is applied, because running_time is also computed
        // here to decide whether to return null.
        if(cpu_clock == 0) {
            cpu_clock = 100;    // if fail to read jiffies, assuming its 100.
        }
        // Long division again: a start_time of 50000 at clock 100 becomes 500 s, which is
        // subtracted from the float uptime.
        float running_time = uptime - (start_time / cpu_clock);
        float cpuUsage = calcCPUUsage(utime + stime, start_time, uptime, cpu_clock);

        // Zero running time gives null. Otherwise the entry is built and logged at finetrace level
        // before the tick threshold below can still discard it.
        if(running_time == 0) {
            return null;
        }else{
            // A tid of -1 is FLAG_FOR_PROCESS_ID, and the kernel name is replaced so the process
            // entry can be told apart from its threads.
            if(tid == -1) {
                taskName = "process:" + processName;
            }

            ThreadsCPUInfo info = new ThreadsCPUInfo(taskName,utime + stime, utime, stime, pid, tid, state, cpuUsage, running_time, ppid);
            logger.finetrace(processName+","+taskName+","+info);
            if( utime + stime < 5000) {   // drop threads with less than 5000 jiffies of cpu time
                return null;
            }else {
                return info;
            }
        }
    }

    /**
     * Returns seconds since boot. From Oreo on, the millisecond count is divided as a long, so
     * 1234567 ms becomes 1234.0. Earlier versions read the first number of /proc/uptime with its
     * fraction. A line without exactly two fields is logged, but its first field is still used,
     * and any read or parse failure falls back to elapsedRealtime.
     */
    public static float readProcUptime() {
        float uptime;

        if(Utils.isOreoAndAbove()) {
            uptime = SystemClock.elapsedRealtime() / 1000;
        }
        else {
            try (BufferedReader reader =new BufferedReader(new FileReader("/proc/uptime"))) {
                String readString = reader.readLine();
                String[] stats = readString.split("\\s+");
                if(stats.length != 2) {
                    logger.error("Unknown uptime string:" + readString);
                }
                uptime = Float.parseFloat(stats[0]);
            }catch (Exception e) {
                uptime = SystemClock.elapsedRealtime() / 1000;
            }
        }
        return uptime;
    }

    /**
     * An instance in the engine listens for replies (CPU_REPORT_CNF); any other instance listens
     * for requests (CPU_REPORT_REQ) and answers them through the handler.
     */
    public IntentFilter getRegisterIntents(boolean isInEngine) {
        IntentFilter intentFilter = new IntentFilter();
        if (isInEngine) {
            intentFilter.addAction("com.pelvitec.asimov.ocengine.CPU_REPORT_CNF");
        }else {
            intentFilter.addAction("com.pelvitec.asimov.ocengine.CPU_REPORT_REQ");
        }
        return intentFilter;
    }

    // Handler implementation
    private ReportHandler reportHandler;

    /**
     * The only message type; whatToString and doHandle throw IllegalArgumentException for any
     * other what value.
     */
    private static final int MSG_REPORT_CPU = 1;

    private final class ReportHandler extends HandlerWithLogging {
        public ReportHandler(Looper looper, Logger logger) {
            super(looper, logger);
        }

        @Override
        protected String whatToString(int what) {
            switch (what) {
                case MSG_REPORT_CPU:
                    return "MSG_REPORT_CPU";
                default:
                    throw new IllegalArgumentException("Unknown what: " + what);
            }
        }

        @Override
        protected void doHandle(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_CPU: {
                    // The call is fixed to the current process and a CNF broadcast, a path that
                    // never touches the null helper. msg.obj must be the Long posted by
                    // handleCpuReportReq, and it is unboxed into the tick rate.
                    reportCPUImpl(ACTION_REPORT_ONLY_MY_PROCESS, ACTION_REPORT_SEND_REPORT_CNF, null,(Long)msg.obj);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown what: " + msg.what);
            }
        }
    }
}
