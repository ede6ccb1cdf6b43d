/*
 * Holds one DNS choice (title, primary and secondary address, info link) plus an enabled flag used
 * for display. SUPPORTED_DNS_LIST() builds a fixed catalog of 17 entries as new objects on every
 * call. The overload with arguments marks the entry matching the current custom DNS pair and sorts
 * the list by title.
 */
package com.pelvitec.vpnui.activity.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DNSServer {

  private String title = ""; // Google DNS
  private String primaryDNS =""; // 8.8.8.8
  private String secondaryDNS = ""; // 8.8.4.4
  private String moreInfoURL = "";
  /**
   * Defaults to false; within this class, only the three-argument SUPPORTED_DNS_LIST sets it.
   */
  private boolean enabled;
  
  /**
   * There are no null checks, so a null argument replaces the "" default with null.
   */
  public DNSServer(String title, String primaryDNS, String secondaryDNS, String moreInfoURL){
    this.title = title;
    this.primaryDNS = primaryDNS;
    this.secondaryDNS = secondaryDNS;
    this.moreInfoURL = moreInfoURL;
  }
  
  public static ArrayList<DNSServer> SUPPORTED_DNS_LIST(boolean isCustomDNSSet, String currentPrimaryDNS, String currentSecondaryDNS) {
    ArrayList<DNSServer> retList = SUPPORTED_DNS_LIST();
    // With no custom DNS set, every entry keeps enabled false.
    if(isCustomDNSSet){
      for(DNSServer dnsServer: retList){
        // Uses exact, case-sensitive String.equals on both addresses, so an entry is marked only
        // when both stored strings are identical to the current pair.
        dnsServer.setEnabled(dnsServer.getPrimaryDNS().equals(currentPrimaryDNS) && dnsServer.getSecondaryDNS().equals(currentSecondaryDNS));
      }
    }

    // String.compareTo orders by UTF-16 code unit, so case matters: a title starting "DN" sorts
    // before one starting "Dy" because 'N' (78) is below 'y' (121). Marking happens before
    // sorting, so the flags move with their entries.
    Collections.sort(retList, new Comparator() {
      public int compare(Object o1, Object o2) {
        return compareByTitle((DNSServer) o1, (DNSServer) o2);
      }

      int compareByTitle(DNSServer dns1, DNSServer dns2) {
        return dns1.title.compareTo(dns2.title);
      }
    });
    
    return retList;
  }
  
  /**
   * Returns a new mutable list in insertion order each time, so a caller can mark or sort it
   * without affecting anyone else's copy.
   */
  public static ArrayList<DNSServer> SUPPORTED_DNS_LIST() {
    ArrayList<DNSServer> retList = new ArrayList<DNSServer>();

    retList.add(new DNSServer("Google DNS", "8.8.8.8", "8.8.4.4", "https://developers.google.com/speed/public-dns/"));
    retList.add(new DNSServer("Level3", "209.244.0.3", "209.244.0.4", "http://www.level3.com"));
    retList.add(new DNSServer("Verisign", "64.6.64.6", "64.6.65.6", "https://www.verisign.com/en_US/security-services/public-dns/index.xhtml"));
    retList.add(new DNSServer("Quad9", "9.9.9.9", "149.112.112.112", "https://www.quad9.net/"));
    retList.add(new DNSServer("DNS.WATCH","84.200.69.80", "84.200.70.40", "https://dns.watch/index"));
    retList.add(new DNSServer("Comodo Secure DNS","8.26.56.26", "8.20.247.20", "https://www.comodo.com/secure-dns/"));
    retList.add(new DNSServer("OpenDNS","208.67.222.222", "208.67.220.220", "https://www.opendns.com/"));
    retList.add(new DNSServer("Norton ConnectSafe","199.85.126.10", "199.85.127.10", "https://dns.norton.com"));
    retList.add(new DNSServer("GreenTeamDNS","81.218.119.11","209.88.198.133", "http://www.greentm.co.uk/"));
    retList.add(new DNSServer("SafeDNS","195.46.39.39", "195.46.39.40", "https://www.safedns.com/en/features/"));
    retList.add(new DNSServer("OpenNIC","23.94.60.240", "128.52.130.209", "https://www.opennic.org/"));
    retList.add(new DNSServer("Dyn", "216.146.35.35", "216.146.35.35", "https://help.dyn.com/internet-guide-setup/"));
    retList.add(new DNSServer("FreeDNS", "37.235.1.174", "37.235.1.177", "https://freedns.zone"));
    retList.add(new DNSServer("Alternate DNS", "198.101.242.72", "23.253.163.53", "https://alternate-dns.com/"));
    retList.add(new DNSServer("Yandex.DNS", "77.88.8.8", "77.88.8.1", "https://dns.yandex.com/advanced/"));

    retList.add(new DNSServer("Hurricane Electric", "74.82.42.42", "", "http://he.net/"));
    retList.add(new DNSServer("puntCAT", "109.69.8.51", "", "http://www.servidordenoms.cat/"));
    
    return retList;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getMoreInfoURL() {
    return moreInfoURL;
  }

  public void setMoreInfoURL(String moreInfoURL) {
    this.moreInfoURL = moreInfoURL;
  }

  @Override public String toString() {
    // %n inserts the platform line separator, so the title sits on its own line above "primary,
    // secondary".
    return String.format(Locale.ENGLISH, "%s%n%s, %s", title, primaryDNS, secondaryDNS);
  }
 
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPrimaryDNS() {
    return primaryDNS;
  }

  public void setPrimaryDNS(String primaryDNS) {
    this.primaryDNS = primaryDNS;
  }

  public String getSecondaryDNS() {
    return secondaryDNS;
  }

  public void setSecondaryDNS(String secondaryDNS) {
    this.secondaryDNS = secondaryDNS;
  }
}
