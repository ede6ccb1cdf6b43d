/*
 * Gson model of an update-check response: a code, a message and a nested Data holding a force
 * flag, version, release note and download URL. SerializedName maps the JSON keys, and Expose
 * marks the fields that a Gson configured to require Expose will read and write. @Parcel lets
 * Parceler turn instances into Parcelables, rebuilding them through the package-private
 * no-argument constructors.
 */
package com.pelvitec.asimov.update.adclear.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class APKUpdateInfo {
  /**
   * Boxed types keep a missing JSON key as null instead of 0, so callers must null-check before
   * unboxing.
   */
  @SerializedName("code") @Expose  private Integer code;
  @SerializedName("msg") @Expose   private String msg;
  @SerializedName("data") @Expose  private Data data;

  @Override
  public String toString() {
    return  "code: " + code + "\n" +
            "msg: " + msg + "\n" +
            "data: " + data;
  }

  /**
   * Parceler calls this constructor to recreate instances; keep it non-private and argument-free.
   */
  @ParcelConstructor
  APKUpdateInfo(){}

  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public Data getData() {
    return data;
  }

  public void setData(Data data) {
    this.data = data;
  }

  @Parcel
  public static class Data {
    /**
     * This field is null when the key is absent, so using it directly in a condition would throw
     * on unboxing.
     */
    @SerializedName("forceUpdate") @Expose private Boolean forceUpdate;
    @SerializedName("version") @Expose     private String version;
    @SerializedName("releaseNote") @Expose private String releaseNote;
    @SerializedName("downloadURL") @Expose private String downloadURL;

    @ParcelConstructor
    Data(){}

    public String getDownloadURL() {
      return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
      this.downloadURL = downloadURL;
    }

    public String getReleaseNote() {
      return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
      this.releaseNote = releaseNote;
    }

    public Boolean getForceUpdate() {
      return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
      this.forceUpdate = forceUpdate;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    @Override
    public String toString() {
      return  "isForceUpdate: " + forceUpdate + "\n" +
              "version: " + version + "\n" +
              "releaseNote: " + releaseNote + "\n" +
              "downloadURL: " + downloadURL + "\n";
    }
  }
}
