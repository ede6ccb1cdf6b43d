/*
 * Estimates how much radio tail time each app's optimization saves and turns it into per-app rows
 * in minutes, plus a final "AllApps" row. generateTCPerApp and generateAppSavedDetail split the
 * total connected time over the apps by each app's share of bytes and read the app's counters from
 * the four maps. They then call calcApplicationOptimization, which adds up the formula of every
 * AppOptE entry whose package matches and scales that sum with refineSavedTime. The PSC, clumping
 * and SYN_KA formulas scale with dormancy_timer, which is read once when the class loads. The two
 * generators differ only in whether each row also carries a start and end time.
 */
package com.pelvitec.statistic;

import com.pelvitec.asimov.ocengine.TelephonyStateMonitor;
import com.pelvitec.asimov.ocengine.common.AppTimeSaved;
import com.pelvitec.asimov.ocengine.common.AppTimeSavedDetail;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OptimizationCalculate {
	private static final Logger m_logger=Logger.
		getLogger(OptimizationCalculate.class);
	/*
	 * Average power consumption of a Radio Tail (milliWatt seconds)
	 * */
	private static final double AVERAGE_NON_TC_POWER_CONSUMPTION = 6.5;
	/**
	 * Used twice in refineSavedTime: it scales the connected-to-data time ratio, and it is the
	 * numerator of the refinement ratio.
	 */
	private static final int EXTRA_POWER_PER_TC = 164;
	/**
	 * A static initializer, so it is read once when the class is first used and a later change in
	 * the delay is not seen; every PSC, clumping and SYN_KA saving is a multiple of it.
	 */
	private static int dormancy_timer = TelephonyStateMonitor.getDormancyTimerDelay();
	
	public enum OptimizationType{
		GCMOffload,
		GCMOffload_EXT,
		PSC,
		Clumping,
		SYN_KA,
	}
	
	/**
	 * A package may appear in several entries, as gsf does in three, and each matching entry adds
	 * its own saving. alpha is read only by the two GCM types and k1 and k2 only by SYN_KA, and
	 * the constructor that is chosen leaves the unused values at zero.
	 */
	public enum AppOptE {
		app0("com.facebook.katana",OptimizationType.GCMOffload,1.85),
		app1("com.skype.raider",OptimizationType.GCMOffload_EXT,0.04),
		app2("com.kakao.talk",OptimizationType.GCMOffload_EXT,0.012),
		app3("com.google.android.googlequicksearchbox",OptimizationType.PSC),
		app4a("com.google.android.gsf",OptimizationType.Clumping),
		app4b("com.google.android.gsf",OptimizationType.PSC),
		app4c("com.google.android.gsf",OptimizationType.SYN_KA,0.8,1),
		app5("com.google.android.apps.plus",OptimizationType.PSC),
		app6("jp.naver.line.android",OptimizationType.GCMOffload_EXT,0.026),
		app7("com.facebook.orca",OptimizationType.GCMOffload_EXT,0.013),
		app8("com.google.android.gm",OptimizationType.PSC),
		app9("com.yahoo.mobile.client.android.mail",OptimizationType.Clumping),
		app10("com.tencent.mm",OptimizationType.SYN_KA,0.56,0.6),
		app11("kik.android",OptimizationType.SYN_KA,0.8,1),
		app12("com.textmeinc.textme",OptimizationType.Clumping);
		
		private String packageName;
		private OptimizationType type;
		private double alpha;
		private double k1;
		private double k2;
		
		AppOptE(String packageName,OptimizationType type){
			this.packageName = packageName;
			this.type = type;
			this.alpha = 0;
			this.k1 = 0;
			this.k2 = 0;
		}

		AppOptE(String packageName,OptimizationType type,double alpha){
			this.packageName = packageName;
			this.type = type;
			this.alpha = alpha;
			this.k1 = 0;
			this.k2 = 0;
		}
		
		AppOptE(String packageName,OptimizationType type,double k1,double k2){
			this.packageName = packageName;
			this.type = type;
			this.alpha = 0;
			this.k1 = k1;
			this.k2 = k2;
		}
		
		public String getPackageName() {
			return packageName;
		}		
	}
	
	/**
	 * Scales the app's byte-based share of connected time by alpha; e.g. 600000 * 1.85 = 1110000.
	 */
	private static double calcGCMOffloadOptimization(long appTimeConnected, double alpha) {
		return appTimeConnected * alpha;
	}
	
	/**
	 * Callers pass totalDataTime here, so this saving follows the device-wide value and not the
	 * app's own share.
	 */
	private static double calcGCMOffloadExtOptimization(long idleTime,double alpha) {
		return idleTime * alpha;
	}
		
	/*
	 * calculate the pcs optimization value.
	 * numberPSC: number of unique channel associated with apps			 
	 * */
	private static double calcPSCOptimization(int numberPSC) {
		/*unit will be millis */
		return dormancy_timer * numberPSC * 0.7;
				
	}
	
	/*
	 * calculate the clumping optimization value */
	private static double calcClumpingOptimization(int numberRAS) {
		/*unit will be millisecond */
		return dormancy_timer * numberRAS;
	}
	
	/*
	 * calculate the syncka optimization value. */
	private static double calcSynKAOptimizaion(int numberSynKaFromApp,int numberSynKaToServer,double k1,double k2) {
		// Can be negative when keepalives to the server outweigh those from the app: with k1 0.56,
		// k2 0.6 and 10 of each, the factor is 5.6 - 6 = -0.4 dormancy timers.
		return (numberSynKaFromApp*k1 - numberSynKaToServer*k2) * dormancy_timer;
	}
	
	/*
	 * It is possible with the above formula that each individual application optimized tail time is larger than the total 
	 * device tail time due to simultaneous data traffic. Therefore we calculate the number of tail time if we assume the 
	 * device is averagely sending traffic. We calculate the ratio between this number and the actual total connected time 
	 * and add individual optimized tail time accordingly.
	 * */
	private static double refineSavedTime(double optedTime,long totalConnected,long totalDataTime) {
		// A zero totalDataTime saves nothing, because long division by zero throws
		// ArithmeticException. The division truncates. E.g. 164*600000/300000 = 328.
		if (totalDataTime == 0) {
			return 0;
		}
		long averageTotalConnected = EXTRA_POWER_PER_TC*totalConnected/totalDataTime;
		// Floating division because the constant is a double; e.g. with an average of 328 the
		// ratio is 164 / 334.5, about 0.49, so the saving is roughly halved.
		double ratio = EXTRA_POWER_PER_TC/(AVERAGE_NON_TC_POWER_CONSUMPTION + averageTotalConnected);
		
		return optedTime*ratio;	
	}
		
	//the returned value is ms
	public static double calcApplicationOptimization(String packageName,long appTimeConnected,long totalTime,long totalDataTime,
			int numberPSC,int numberRAS,int numberSynKaFromApp,int numberSynKaToServer) {
		// A package with no AppOptE entry ends at 0, but refineSavedTime still runs, so the
		// totalDataTime check still applies.
		double optimizationTime = 0;
		// Scans the whole table rather than stopping at the first match, so that every formula of
		// a multi-entry package is summed.
		for (AppOptE app : AppOptE.values()) {
			if (app.packageName.equals(packageName)) {
				// There is no default branch; each of the five OptimizationType values has its own
				// case.
				switch(app.type) {
				case GCMOffload:
					optimizationTime += calcGCMOffloadOptimization(appTimeConnected,app.alpha);
					if (Logger.isDebug()) {
						// The logged saved value is the running total so far, cast to int and then
						// divided by 1000, so any fraction is dropped.
						m_logger.debug(packageName + " GCMOffload appTimeConnected:" + appTimeConnected + " alpha:" + app.alpha
								+ " saved:" + (int)(optimizationTime)/1000);
					}
					break;
				case GCMOffload_EXT:
					optimizationTime += calcGCMOffloadExtOptimization(totalDataTime,app.alpha);
					if (Logger.isDebug()) {
						m_logger.debug(packageName + " GCMOffload idleTime:" + totalDataTime + " alpha:" + app.alpha
								+ " saved:" + (int)(optimizationTime)/1000);
					}
					break;
				case PSC:
					optimizationTime +=  calcPSCOptimization(numberPSC);
					if (Logger.isDebug()) {
						m_logger.debug(packageName + " PSC numberPSC:" + numberPSC
								+ " saved:" + (int)(optimizationTime)/1000);
					}
					break;
				case Clumping:
					optimizationTime += calcClumpingOptimization(numberRAS);
					if (Logger.isDebug()) {
						m_logger.debug(packageName + " Clumping numberRAS:" + numberRAS
								+ " saved:" + (int)(optimizationTime)/1000);
					}
					break;
				case SYN_KA:
					optimizationTime += calcSynKAOptimizaion(numberSynKaFromApp,numberSynKaToServer,app.k1,app.k2);
					if (Logger.isDebug()) {
						m_logger.debug(packageName + " SYN_KA numberSynKAFromApp:" + numberSynKaFromApp
								+ " numberSynKAToServer:" + numberSynKaToServer
								+ " k1:" + app.k1 + " k2:" + app.k2
								+ " saved:" + (int)(optimizationTime)/1000);
					}
					break;
				}
			}
		}

		// The refinement is applied once, to the summed value. The callers pass the total
		// connected time as totalTime.
		optimizationTime = refineSavedTime(optimizationTime,totalTime,totalDataTime);
		return optimizationTime;
	}	
	/*
	 * calculate the tail time consumed or saved per app.
	 * return: List<AppTimeSaved>
	*/
	public static List<AppTimeSaved> generateTCPerApp(long totalConnected,long totalData,
			List<PackageFactors> appBytes,
			Map<String,Integer> pscMap,
			Map<String,Integer> rasMap,
			Map<String,Integer> synKaFromAppMap,
			Map<String,Integer> synKaToServerMap) {
		List<AppTimeSaved> appTimeSavedList = new ArrayList<AppTimeSaved>();
		//calculate total used time based on the ratio between every app 
		//and the total data
		long totalDataBytes = 0;
		// Summed into a long so that many int counts cannot overflow; an empty list leaves it at
		// 0.
		for(PackageFactors packageFactors:appBytes){
			totalDataBytes += packageFactors.app_bytes;
		}
		
		// Produces one row per input entry, so a package listed twice gets two rows.
		for (PackageFactors factors:appBytes) {
			String packageName = factors.package_name;//package name factors based on loop
			int numberPSC = 0;
			int numberRAS = 0;
			int numberSynKaFromApp = 0, numberSynKaToServer = 0;

			// A package missing from a map keeps a count of 0, so its PSC or clumping term adds
			// nothing.
			if (pscMap.containsKey(packageName)) {
				numberPSC = pscMap.get(packageName);
			}
			if (rasMap.containsKey(packageName)) {
				numberRAS = rasMap.get(packageName);
			}
			if (synKaFromAppMap.containsKey(packageName)) {
				numberSynKaFromApp = synKaFromAppMap.get(packageName);
			}
			if (synKaToServerMap.containsKey(packageName)) {
				numberSynKaToServer = synKaToServerMap.get(packageName);
			}
			
			long appTimeConnected = 0;
			// Gives the app's byte share of connected time; e.g. 250 of 1000 bytes with 600000
			// connected gives 150000. When no bytes were counted at all, every app gets 0 instead
			// of dividing by zero.
			if (totalDataBytes != 0) {
				appTimeConnected = (factors.app_bytes * totalConnected)/totalDataBytes;
			}
			// The cast to long drops fractional milliseconds before the value is converted to
			// minutes.
			long appTimeSaved = (long)calcApplicationOptimization(packageName,appTimeConnected,
					totalConnected,totalData,numberPSC,numberRAS,numberSynKaFromApp,numberSynKaToServer);
			// Converts milliseconds to rounded minutes: 150000 / 60000 = 2.5, which Math.round
			// turns into 3.
			AppTimeSaved appTimeSaved_item = new AppTimeSaved(packageName,
					(int)Math.round(appTimeConnected/(double)(1000*60)), 
					(int)Math.round(appTimeSaved/(double)(1000*60)));
			appTimeSavedList.add(appTimeSaved_item);
		}
		
		// The AllApps row adds up the per-app minutes after they were rounded, so it can differ
		// from rounding the overall total. With an empty input it is the only row and holds 0 and
		// 0.
		int totalUsedMinites = 0;
		int totalSavedMinites = 0;
		for (AppTimeSaved appTimeSaved : appTimeSavedList) {
			totalUsedMinites += appTimeSaved.TotalUsedMinutes;
			totalSavedMinites += appTimeSaved.TotalSavedMinutes;
		}
		appTimeSavedList.add(new AppTimeSaved("AllApps",
				totalUsedMinites, totalSavedMinites));
		// Writes output only when debug logging is enabled.
		dumpAppTimeSaved(appTimeSavedList);
		return appTimeSavedList;
	}
	
	private static void dumpAppTimeSaved(List<AppTimeSaved> appTimeSavedList) {
		if (Logger.isDebug()) {
			for(AppTimeSaved appSavedTime:appTimeSavedList) {
				m_logger.debug(appSavedTime.packageName + " used: " + appSavedTime.TotalUsedMinutes + "min saved:" + 
							appSavedTime.TotalSavedMinutes + "min");
			}
		}		
	}

	
	/*generate the app saved time list based on the start time and end time. */
	public static List<AppTimeSavedDetail> generateEmptyAppSavedDetailList(String packageName,long startTime,long endTime){
		List<AppTimeSavedDetail> appSavedList = new ArrayList<AppTimeSavedDetail>();
		AppTimeSavedDetail savedDetail;
		// A null package name becomes the same AllApps label that the generators give their total
		// row.
		packageName = (packageName==null)?"AllApps":packageName;
		savedDetail = new AppTimeSavedDetail(packageName,0,0,startTime,endTime);
		appSavedList.add(savedDetail);
		dumpAppTimeSavedDetailList(appSavedList);
		
		return appSavedList;
	}
	
	/*generate the app saved time detail based on the time window. */
	public static AppTimeSavedDetail generateEmptyAppSavedDetail(String packageName,long startTime,long endTime){
		// Builds the same single zero row as generateEmptyAppSavedDetailList, but returns it bare
		// and logs nothing.
		AppTimeSavedDetail savedDetail;
		packageName = (packageName==null)?"AllApps":packageName;
		savedDetail = new AppTimeSavedDetail(packageName,0,0,startTime,endTime);
		
		return savedDetail;
	}
	
	/*
	 * calculate the tail time consumed or saved per app.
	 * return: List<AppTimeSavedDetail>
	*/
	public static List<AppTimeSavedDetail> generateAppSavedDetail(
			long startTime,
			long endTime,
			long totalConnected,long totalData,
			List<PackageFactors> appBytes,
			Map<String,Integer> pscMap,
			Map<String,Integer> rasMap,
			Map<String,Integer> synKaFromAppMap,
			Map<String,Integer> synKaToServerMap) {
		if(Logger.isDebug()){
			m_logger.debug("Enter generateAppSavedDetail from: " + new Date(startTime) + " to: " + new Date(endTime));
		}
		// Follows the same steps as generateTCPerApp; the only difference is that every row,
		// including AllApps, carries startTime and endTime.
		List<AppTimeSavedDetail> appTimeSavedList = new ArrayList<AppTimeSavedDetail>();
		//calculate total used time based on the ratio between every app 
		//and the total data
		long totalDataBytes = 0;
		for(PackageFactors packageFactors:appBytes){
			totalDataBytes += packageFactors.app_bytes;
		}
		
		for (PackageFactors factors:appBytes) {
			String packageName = factors.package_name;//package name factors based on loop
			int numberPSC = 0;
			int numberRAS = 0;
			int numberSynKaFromApp = 0, numberSynKaToServer = 0;

			if (pscMap.containsKey(packageName)) {
				numberPSC = pscMap.get(packageName);
			}
			if (rasMap.containsKey(packageName)) {
				numberRAS = rasMap.get(packageName);
			}
			if (synKaFromAppMap.containsKey(packageName)) {
				numberSynKaFromApp = synKaFromAppMap.get(packageName);
			}
			if (synKaToServerMap.containsKey(packageName)) {
				numberSynKaToServer = synKaToServerMap.get(packageName);
			}
			
			long appTimeConnected = 0;
			if (totalDataBytes != 0) {
				appTimeConnected = (factors.app_bytes * totalConnected)/totalDataBytes;
			}
			long appTimeSaved = (long)calcApplicationOptimization(packageName,appTimeConnected,
					totalConnected,totalData,numberPSC,numberRAS,numberSynKaFromApp,numberSynKaToServer);
			AppTimeSavedDetail appTimeSaved_item = new AppTimeSavedDetail(packageName,
					(int)Math.round(appTimeConnected/(double)(1000*60)), 
					(int)Math.round(appTimeSaved/(double)(1000*60)),startTime,endTime);
			appTimeSavedList.add(appTimeSaved_item);
		}
		
		int totalUsedMinites = 0;
		int totalSavedMinites = 0;
		for (AppTimeSavedDetail appTimeSaved : appTimeSavedList) {
			totalUsedMinites += appTimeSaved.TotalUsedMinutes;
			totalSavedMinites += appTimeSaved.TotalSavedMinutes;
		}
		appTimeSavedList.add(new AppTimeSavedDetail("AllApps",
				totalUsedMinites, totalSavedMinites,startTime,endTime));
		dumpAppTimeSavedDetailList(appTimeSavedList);
		if(Logger.isDebug()){
			m_logger.debug("Leave generateAppSavedDetail.");
		}
		return appTimeSavedList;
	}
	
	/**
	 * The debug level is checked once per row, inside dumpAppTimeSavedDetai.
	 */
	private static void dumpAppTimeSavedDetailList(List<AppTimeSavedDetail> appTimeSavedList) {
		for(AppTimeSavedDetail appSavedTime:appTimeSavedList) {
			dumpAppTimeSavedDetai(appSavedTime);
		}	
	}
	
	public static void dumpAppTimeSavedDetai(AppTimeSavedDetail appSavedTime){
		if (Logger.isDebug()) {
			m_logger.debug(appSavedTime.packageName + " used: " + appSavedTime.TotalUsedMinutes + "min saved:" + 
					appSavedTime.TotalSavedMinutes + "min from:" + appSavedTime.startTime + " to:" + appSavedTime.endTime);
		}
	}
}
