package com.pelvitec.asimov.ocengine;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the engine service (OCEngineAdapter implements it in the engine process,
 * OCEngineServiceAPIManager calls it from the UI), in the same form as com.pelvitec.proxy.IProxy.
 */
public abstract interface IOCEngine extends IInterface
{

  public abstract String getDeviceId()
      throws RemoteException;

  public abstract long getAdModeStartTime()
      throws RemoteException;

  public abstract boolean getNewSafeBrowserFlag()
      throws RemoteException;

  public abstract void setNewSafeBrowserFlag(boolean flag)
      throws RemoteException;

  public abstract void changeADBlockMode(int mode)
      throws RemoteException;

  public abstract int getADMode()
      throws RemoteException;

  public abstract List<String> getAdBlockedApps()
      throws RemoteException;

  public abstract List<String> getAdBlockForbiddenApps()
      throws RemoteException;

  public abstract List<String> getAdBlockPreferredApps()
      throws RemoteException;

  public abstract int getAdBlockForbiddenReason(String appName)
      throws RemoteException;

  public abstract void resetAdBlockApps(List<String> apps)
      throws RemoteException;

  public abstract int setAppAdBlocked(String app, boolean enable)
      throws RemoteException;

  public abstract Map getProfile()
      throws RemoteException;

  public abstract DomainSSLInfo[] getDomainSSLInfo()
      throws RemoteException;

  public abstract void setDomainSSLInfo(String domain, int flags)
      throws RemoteException;

  public abstract void setOCRootCAStatus(boolean enabled)
      throws RemoteException;

  public abstract void notifyAdditionalEasylistUpdate()
      throws RemoteException;

  public abstract List<AdditionalFilter> loadAdditionalFilters()
      throws RemoteException;

  public abstract List<AdditionalFilter> loadWhiteListFilters()
      throws RemoteException;

  public abstract void saveAdditionalFilters(List<AdditionalFilter> additionalFilters)
      throws RemoteException;

  public abstract void saveWhiteListFilters(List<AdditionalFilter> whiteListFilters)
      throws RemoteException;

  public abstract List<EasyListInfo> getEasyListInfo()
      throws RemoteException;

  public abstract List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> languages)
      throws RemoteException;

  public abstract void setEasyListActive(List<String> onList, List<String> offList)
      throws RemoteException;

  public abstract void updateEasyListActive(List<EasyListInfo> easyListInfolist)
      throws RemoteException;

  public abstract void setSslIntercept(boolean enable)
      throws RemoteException;

  public abstract boolean sslInterceptEnabled()
      throws RemoteException;

  public abstract void resetSslEnabledApps(List<String> sslEnabledApps)
      throws RemoteException;

  public abstract int setSslEnabledApp(String app, boolean enable)
      throws RemoteException;

  public abstract boolean isAdvancedProtectionRequired()
      throws RemoteException;

  public abstract List<String> getSslEnabledApps()
      throws RemoteException;

  public abstract List<SSLAppInfo> getAllSslApps()
      throws RemoteException;

  public abstract boolean isCACertInstalled()
      throws RemoteException;

  public abstract boolean isCACertInvalid()
      throws RemoteException;

  public abstract int getOldVersionCode()
      throws RemoteException;

  public abstract boolean getLegacyUser()
      throws RemoteException;

  public abstract String getSystemProp(String key)
      throws RemoteException;

  public abstract void reportAppUninstallPredicting(String name)
      throws RemoteException;

  public abstract void reloadAcceptedIssuers()
      throws RemoteException;

  public abstract Intent installCA()
      throws RemoteException;

  public abstract boolean isOCEngineStarted()
      throws RemoteException;

  public abstract String startCAInstallerServer()
      throws RemoteException;

  public abstract void restartService()
      throws RemoteException;

  public abstract void forceDebugLog(boolean enable)
      throws RemoteException;

  public abstract String getAppLabel(String pkg)
      throws RemoteException;

  public abstract String getAdNetworks(String pkg)
      throws RemoteException;

  public abstract boolean isAdNetworkFound(String pkg)
      throws RemoteException;

  public abstract boolean isAdNetworkSslRequired(String pkg)
      throws RemoteException;

  public abstract void forceUploadDebugLog(boolean uploadCrcs, boolean uploadLogcat)
      throws RemoteException;

  public abstract int getAppFeatureSupported(String packageName)
      throws RemoteException;

  public abstract void setAdsClearedTime(String packageName, long time)
      throws RemoteException;

  public abstract long getAdsClearedTime(String packageName)
      throws RemoteException;

  public abstract long getVPNStartTime()
      throws RemoteException;

  public abstract int getActiveFiltersCount()
      throws RemoteException;

  public abstract void enableDnsBlock(boolean enable)
      throws RemoteException;

  public abstract boolean isDnsBlockEnabled()
      throws RemoteException;

  /**
   * Server side of the binder interface. Stub and the nested Proxy agree on the descriptor, each
   * transaction code, and the order and types of every value written and read.
   */
  public static abstract class Stub extends Binder
      implements IOCEngine
  {
    private static final String DESCRIPTOR = "com.pelvitec.asimov.ocengine.IOCEngine";
    static final int TRANSACTION_getDeviceId = 1;
    static final int TRANSACTION_getAdModeStartTime = 2;
    static final int TRANSACTION_getNewSafeBrowserFlag = 3;
    static final int TRANSACTION_setNewSafeBrowserFlag = 4;
    static final int TRANSACTION_changeADBlockMode = 5;
    static final int TRANSACTION_getADMode = 6;
    static final int TRANSACTION_getAdBlockedApps = 7;
    static final int TRANSACTION_getAdBlockForbiddenApps = 8;
    static final int TRANSACTION_getAdBlockPreferredApps = 9;
    static final int TRANSACTION_getAdBlockForbiddenReason = 10;
    static final int TRANSACTION_resetAdBlockApps = 11;
    static final int TRANSACTION_setAppAdBlocked = 12;
    static final int TRANSACTION_getProfile = 13;
    static final int TRANSACTION_getDomainSSLInfo = 14;
    static final int TRANSACTION_setDomainSSLInfo = 15;
    static final int TRANSACTION_setOCRootCAStatus = 16;
    static final int TRANSACTION_notifyAdditionalEasylistUpdate = 17;
    static final int TRANSACTION_loadAdditionalFilters = 18;
    static final int TRANSACTION_loadWhiteListFilters = 19;
    static final int TRANSACTION_saveAdditionalFilters = 20;
    static final int TRANSACTION_saveWhiteListFilters = 21;
    static final int TRANSACTION_getEasyListInfo = 22;
    static final int TRANSACTION_getEasyListInfoForLanguageTags = 23;
    static final int TRANSACTION_setEasyListActive = 24;
    static final int TRANSACTION_updateEasyListActive = 25;
    static final int TRANSACTION_setSslIntercept = 26;
    static final int TRANSACTION_sslInterceptEnabled = 27;
    static final int TRANSACTION_resetSslEnabledApps = 28;
    static final int TRANSACTION_setSslEnabledApp = 29;
    static final int TRANSACTION_isAdvancedProtectionRequired = 30;
    static final int TRANSACTION_getSslEnabledApps = 31;
    static final int TRANSACTION_getAllSslApps = 32;
    static final int TRANSACTION_isCACertInstalled = 33;
    static final int TRANSACTION_isCACertInvalid = 34;
    static final int TRANSACTION_getOldVersionCode = 35;
    static final int TRANSACTION_getLegacyUser = 36;
    static final int TRANSACTION_getSystemProp = 37;
    static final int TRANSACTION_reportAppUninstallPredicting = 38;
    static final int TRANSACTION_reloadAcceptedIssuers = 39;
    static final int TRANSACTION_installCA = 40;
    static final int TRANSACTION_isOCEngineStarted = 41;
    static final int TRANSACTION_startCAInstallerServer = 42;
    static final int TRANSACTION_restartService = 43;
    static final int TRANSACTION_forceDebugLog = 44;
    static final int TRANSACTION_getAppLabel = 45;
    static final int TRANSACTION_getAdNetworks = 46;
    static final int TRANSACTION_isAdNetworkFound = 47;
    static final int TRANSACTION_isAdNetworkSslRequired = 48;
    static final int TRANSACTION_forceUploadDebugLog = 49;
    static final int TRANSACTION_getAppFeatureSupported = 50;
    static final int TRANSACTION_setAdsClearedTime = 51;
    static final int TRANSACTION_getAdsClearedTime = 52;
    static final int TRANSACTION_getVPNStartTime = 53;
    static final int TRANSACTION_getActiveFiltersCount = 54;
    static final int TRANSACTION_enableDnsBlock = 55;
    static final int TRANSACTION_isDnsBlockEnabled = 56;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IOCEngine asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IOCEngine))) {
        return (IOCEngine)iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
      boolean result = true;
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        break;
      case TRANSACTION_getDeviceId:
      {
        data.enforceInterface(DESCRIPTOR);
        String _result = getDeviceId();
        reply.writeNoException();
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_getAdModeStartTime:
      {
        data.enforceInterface(DESCRIPTOR);
        long _result = getAdModeStartTime();
        reply.writeNoException();
        reply.writeLong(_result);
      }
      break;
      case TRANSACTION_getNewSafeBrowserFlag:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = getNewSafeBrowserFlag();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_setNewSafeBrowserFlag:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _flag = (0 != data.readInt());
        setNewSafeBrowserFlag(_flag);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_changeADBlockMode:
      {
        data.enforceInterface(DESCRIPTOR);
        int _mode = data.readInt();
        changeADBlockMode(_mode);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_getADMode:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getADMode();
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_getAdBlockedApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _result = getAdBlockedApps();
        reply.writeNoException();
        reply.writeStringList(_result);
      }
      break;
      case TRANSACTION_getAdBlockForbiddenApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _result = getAdBlockForbiddenApps();
        reply.writeNoException();
        reply.writeStringList(_result);
      }
      break;
      case TRANSACTION_getAdBlockPreferredApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _result = getAdBlockPreferredApps();
        reply.writeNoException();
        reply.writeStringList(_result);
      }
      break;
      case TRANSACTION_getAdBlockForbiddenReason:
      {
        data.enforceInterface(DESCRIPTOR);
        String _appName = data.readString();
        int _result = getAdBlockForbiddenReason(_appName);
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_resetAdBlockApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _apps = data.createStringArrayList();
        resetAdBlockApps(_apps);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_setAppAdBlocked:
      {
        data.enforceInterface(DESCRIPTOR);
        String _app = data.readString();
        boolean _enable = (0 != data.readInt());
        int _result = setAppAdBlocked(_app, _enable);
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_getProfile:
      {
        data.enforceInterface(DESCRIPTOR);
        Map _result = getProfile();
        reply.writeNoException();
        reply.writeMap(_result);
      }
      break;
      case TRANSACTION_getDomainSSLInfo:
      {
        data.enforceInterface(DESCRIPTOR);
        DomainSSLInfo[] _result = getDomainSSLInfo();
        reply.writeNoException();
        reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      break;
      case TRANSACTION_setDomainSSLInfo:
      {
        data.enforceInterface(DESCRIPTOR);
        String _domain = data.readString();
        int _flags = data.readInt();
        setDomainSSLInfo(_domain, _flags);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_setOCRootCAStatus:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _enabled = (0 != data.readInt());
        setOCRootCAStatus(_enabled);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_notifyAdditionalEasylistUpdate:
      {
        data.enforceInterface(DESCRIPTOR);
        notifyAdditionalEasylistUpdate();
        reply.writeNoException();
      }
      break;
      case TRANSACTION_loadAdditionalFilters:
      {
        data.enforceInterface(DESCRIPTOR);
        List<AdditionalFilter> _result = loadAdditionalFilters();
        reply.writeNoException();
        reply.writeTypedList(_result);
      }
      break;
      case TRANSACTION_loadWhiteListFilters:
      {
        data.enforceInterface(DESCRIPTOR);
        List<AdditionalFilter> _result = loadWhiteListFilters();
        reply.writeNoException();
        reply.writeTypedList(_result);
      }
      break;
      case TRANSACTION_saveAdditionalFilters:
      {
        data.enforceInterface(DESCRIPTOR);
        List<AdditionalFilter> _additionalFilters = data.createTypedArrayList(AdditionalFilter.CREATOR);
        saveAdditionalFilters(_additionalFilters);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_saveWhiteListFilters:
      {
        data.enforceInterface(DESCRIPTOR);
        List<AdditionalFilter> _whiteListFilters = data.createTypedArrayList(AdditionalFilter.CREATOR);
        saveWhiteListFilters(_whiteListFilters);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_getEasyListInfo:
      {
        data.enforceInterface(DESCRIPTOR);
        List<EasyListInfo> _result = getEasyListInfo();
        reply.writeNoException();
        reply.writeTypedList(_result);
      }
      break;
      case TRANSACTION_getEasyListInfoForLanguageTags:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _languages = data.createStringArrayList();
        List<EasyListInfo> _result = getEasyListInfoForLanguageTags(_languages);
        reply.writeNoException();
        reply.writeTypedList(_result);
      }
      break;
      case TRANSACTION_setEasyListActive:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _onList = data.createStringArrayList();
        List<String> _offList = data.createStringArrayList();
        setEasyListActive(_onList, _offList);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_updateEasyListActive:
      {
        data.enforceInterface(DESCRIPTOR);
        List<EasyListInfo> _easyListInfolist = data.createTypedArrayList(EasyListInfo.CREATOR);
        updateEasyListActive(_easyListInfolist);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_setSslIntercept:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _enable = (0 != data.readInt());
        setSslIntercept(_enable);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_sslInterceptEnabled:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = sslInterceptEnabled();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_resetSslEnabledApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _sslEnabledApps = data.createStringArrayList();
        resetSslEnabledApps(_sslEnabledApps);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_setSslEnabledApp:
      {
        data.enforceInterface(DESCRIPTOR);
        String _app = data.readString();
        boolean _enable = (0 != data.readInt());
        int _result = setSslEnabledApp(_app, _enable);
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_isAdvancedProtectionRequired:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isAdvancedProtectionRequired();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_getSslEnabledApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> _result = getSslEnabledApps();
        reply.writeNoException();
        reply.writeStringList(_result);
      }
      break;
      case TRANSACTION_getAllSslApps:
      {
        data.enforceInterface(DESCRIPTOR);
        List<SSLAppInfo> _result = getAllSslApps();
        reply.writeNoException();
        reply.writeTypedList(_result);
      }
      break;
      case TRANSACTION_isCACertInstalled:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isCACertInstalled();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_isCACertInvalid:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isCACertInvalid();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_getOldVersionCode:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getOldVersionCode();
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_getLegacyUser:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = getLegacyUser();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_getSystemProp:
      {
        data.enforceInterface(DESCRIPTOR);
        String _key = data.readString();
        String _result = getSystemProp(_key);
        reply.writeNoException();
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_reportAppUninstallPredicting:
      {
        data.enforceInterface(DESCRIPTOR);
        String _name = data.readString();
        reportAppUninstallPredicting(_name);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_reloadAcceptedIssuers:
      {
        data.enforceInterface(DESCRIPTOR);
        reloadAcceptedIssuers();
        reply.writeNoException();
      }
      break;
      case TRANSACTION_installCA:
      {
        data.enforceInterface(DESCRIPTOR);
        Intent _result = installCA();
        reply.writeNoException();
        if (_result != null) {
          reply.writeInt(1);
          _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
          reply.writeInt(0);
        }
      }
      break;
      case TRANSACTION_isOCEngineStarted:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isOCEngineStarted();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_startCAInstallerServer:
      {
        data.enforceInterface(DESCRIPTOR);
        String _result = startCAInstallerServer();
        reply.writeNoException();
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_restartService:
      {
        data.enforceInterface(DESCRIPTOR);
        restartService();
        reply.writeNoException();
      }
      break;
      case TRANSACTION_forceDebugLog:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _enable = (0 != data.readInt());
        forceDebugLog(_enable);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_getAppLabel:
      {
        data.enforceInterface(DESCRIPTOR);
        String _pkg = data.readString();
        String _result = getAppLabel(_pkg);
        reply.writeNoException();
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_getAdNetworks:
      {
        data.enforceInterface(DESCRIPTOR);
        String _pkg = data.readString();
        String _result = getAdNetworks(_pkg);
        reply.writeNoException();
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_isAdNetworkFound:
      {
        data.enforceInterface(DESCRIPTOR);
        String _pkg = data.readString();
        boolean _result = isAdNetworkFound(_pkg);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_isAdNetworkSslRequired:
      {
        data.enforceInterface(DESCRIPTOR);
        String _pkg = data.readString();
        boolean _result = isAdNetworkSslRequired(_pkg);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_forceUploadDebugLog:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _uploadCrcs = (0 != data.readInt());
        boolean _uploadLogcat = (0 != data.readInt());
        forceUploadDebugLog(_uploadCrcs, _uploadLogcat);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_getAppFeatureSupported:
      {
        data.enforceInterface(DESCRIPTOR);
        String _packageName = data.readString();
        int _result = getAppFeatureSupported(_packageName);
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_setAdsClearedTime:
      {
        data.enforceInterface(DESCRIPTOR);
        String _packageName = data.readString();
        long _time = data.readLong();
        setAdsClearedTime(_packageName, _time);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_getAdsClearedTime:
      {
        data.enforceInterface(DESCRIPTOR);
        String _packageName = data.readString();
        long _result = getAdsClearedTime(_packageName);
        reply.writeNoException();
        reply.writeLong(_result);
      }
      break;
      case TRANSACTION_getVPNStartTime:
      {
        data.enforceInterface(DESCRIPTOR);
        long _result = getVPNStartTime();
        reply.writeNoException();
        reply.writeLong(_result);
      }
      break;
      case TRANSACTION_getActiveFiltersCount:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getActiveFiltersCount();
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_enableDnsBlock:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _enable = (0 != data.readInt());
        enableDnsBlock(_enable);
        reply.writeNoException();
      }
      break;
      case TRANSACTION_isDnsBlockEnabled:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isDnsBlockEnabled();
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      default:
        result = super.onTransact(code, data, reply, flags);
      }
      return result;
    }

    private static class Proxy
      implements IOCEngine
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public String getDeviceId()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public long getAdModeStartTime()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdModeStartTime, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readLong();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean getNewSafeBrowserFlag()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getNewSafeBrowserFlag, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void setNewSafeBrowserFlag(boolean flag)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(flag ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setNewSafeBrowserFlag, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void changeADBlockMode(int mode)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(mode);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_changeADBlockMode, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int getADMode()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getADMode, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<String> getAdBlockedApps()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdBlockedApps, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<String> getAdBlockForbiddenApps()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdBlockForbiddenApps, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<String> getAdBlockPreferredApps()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdBlockPreferredApps, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int getAdBlockForbiddenReason(String appName)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(appName);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdBlockForbiddenReason, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void resetAdBlockApps(List<String> apps)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeStringList(apps);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_resetAdBlockApps, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int setAppAdBlocked(String app, boolean enable)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(app);
          _data.writeInt(enable ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setAppAdBlocked, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public Map getProfile()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getProfile, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readHashMap(getClass().getClassLoader());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public DomainSSLInfo[] getDomainSSLInfo()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        DomainSSLInfo[] _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getDomainSSLInfo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArray(DomainSSLInfo.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void setDomainSSLInfo(String domain, int flags)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(domain);
          _data.writeInt(flags);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setDomainSSLInfo, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void setOCRootCAStatus(boolean enabled)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(enabled ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setOCRootCAStatus, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void notifyAdditionalEasylistUpdate()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_notifyAdditionalEasylistUpdate, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public List<AdditionalFilter> loadAdditionalFilters()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<AdditionalFilter> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_loadAdditionalFilters, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(AdditionalFilter.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<AdditionalFilter> loadWhiteListFilters()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<AdditionalFilter> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_loadWhiteListFilters, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(AdditionalFilter.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void saveAdditionalFilters(List<AdditionalFilter> additionalFilters)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeTypedList(additionalFilters);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_saveAdditionalFilters, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void saveWhiteListFilters(List<AdditionalFilter> whiteListFilters)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeTypedList(whiteListFilters);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_saveWhiteListFilters, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public List<EasyListInfo> getEasyListInfo()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<EasyListInfo> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getEasyListInfo, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(EasyListInfo.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> languages)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<EasyListInfo> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeStringList(languages);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getEasyListInfoForLanguageTags, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(EasyListInfo.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void setEasyListActive(List<String> onList, List<String> offList)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeStringList(onList);
          _data.writeStringList(offList);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setEasyListActive, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void updateEasyListActive(List<EasyListInfo> easyListInfolist)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeTypedList(easyListInfolist);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_updateEasyListActive, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void setSslIntercept(boolean enable)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(enable ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setSslIntercept, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean sslInterceptEnabled()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_sslInterceptEnabled, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void resetSslEnabledApps(List<String> sslEnabledApps)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeStringList(sslEnabledApps);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_resetSslEnabledApps, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int setSslEnabledApp(String app, boolean enable)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(app);
          _data.writeInt(enable ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setSslEnabledApp, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isAdvancedProtectionRequired()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isAdvancedProtectionRequired, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<String> getSslEnabledApps()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getSslEnabledApps, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public List<SSLAppInfo> getAllSslApps()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<SSLAppInfo> _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAllSslApps, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(SSLAppInfo.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isCACertInstalled()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isCACertInstalled, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isCACertInvalid()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isCACertInvalid, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int getOldVersionCode()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getOldVersionCode, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean getLegacyUser()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getLegacyUser, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public String getSystemProp(String key)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(key);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getSystemProp, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void reportAppUninstallPredicting(String name)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(name);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_reportAppUninstallPredicting, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void reloadAcceptedIssuers()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_reloadAcceptedIssuers, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public Intent installCA()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Intent _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_installCA, _data, _reply, 0);
          _reply.readException();
          if (0 != _reply.readInt()) {
            _result = Intent.CREATOR.createFromParcel(_reply);
          } else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isOCEngineStarted()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isOCEngineStarted, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public String startCAInstallerServer()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_startCAInstallerServer, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void restartService()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_restartService, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void forceDebugLog(boolean enable)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(enable ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_forceDebugLog, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getAppLabel(String pkg)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(pkg);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAppLabel, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public String getAdNetworks(String pkg)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(pkg);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdNetworks, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isAdNetworkFound(String pkg)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(pkg);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isAdNetworkFound, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isAdNetworkSslRequired(String pkg)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(pkg);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isAdNetworkSslRequired, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void forceUploadDebugLog(boolean uploadCrcs, boolean uploadLogcat)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(uploadCrcs ? 1 : 0);
          _data.writeInt(uploadLogcat ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_forceUploadDebugLog, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int getAppFeatureSupported(String packageName)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(packageName);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAppFeatureSupported, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void setAdsClearedTime(String packageName, long time)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeLong(time);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_setAdsClearedTime, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public long getAdsClearedTime(String packageName)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeString(packageName);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getAdsClearedTime, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readLong();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public long getVPNStartTime()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getVPNStartTime, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readLong();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public int getActiveFiltersCount()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_getActiveFiltersCount, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void enableDnsBlock(boolean enable)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          _data.writeInt(enable ? 1 : 0);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_enableDnsBlock, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean isDnsBlockEnabled()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(IOCEngine.Stub.DESCRIPTOR);
          this.remote.transact(IOCEngine.Stub.TRANSACTION_isDnsBlockEnabled, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
