package com.pelvitec.statistic;

/*
 * Class for containing the counts of intercepted cookies for each 
 * external domain during an application session.
 * 
 * 
 */
public class CookieBlockedCount {
	private String appName;
	private String domainName;
	private int count;
	
	/**
	 * Only classes in this package can create instances; the setters let holders update the count
	 * afterwards.
	 */
	CookieBlockedCount(String appName, String domainName, int count) {
		this.appName = appName;
		this.domainName = domainName;
		this.count = count;
	}
	
	public void setAppName(String appName) 		{this.appName = appName;}
	public void setDomainName(String domainName){this.domainName = domainName;}
	public void setCount(int count)		{this.count = count;}
	
	public String getAppName() 		{return this.appName;}
	public String getDomainName() 	{return this.domainName;}
	public int 	  getCount()		{return this.count;}	
}
