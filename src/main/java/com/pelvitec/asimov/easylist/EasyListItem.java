package com.pelvitec.asimov.easylist;

import java.io.Serializable;

/**
 * One filter list of easylist.cfg / privacylist.cfg, as the list server describes it (id, name,
 * description, language tags, version, MD5 and address of its file) plus whether the user has it
 * active. The list file itself is stored as <fileName>.esy in the easylist directory.
 */
public class EasyListItem implements Serializable {

	private String id;
	private String name;
	private String desc;
	private String locales;
	private String version;
	private long lastUpdateTime;
	private String fileName;
	private String url;
	private String md5;
	private boolean active;
	private boolean isDefault;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLocales() {
		return locales;
	}

	public String getVersion() {
		return version;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String toString() {
		return "EasyListItem{id=" + id + ", name=" + name + ", version=" + version + ", file=" + fileName
				+ ", active=" + active + ", default=" + isDefault + "}";
	}
}
