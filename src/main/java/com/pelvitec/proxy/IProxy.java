/*
 * Defines a Binder IPC contract for controlling a VPN proxy service from another component:
 * session naming, status and disable-reason queries, turning optimization on and off, IPv6
 * blocking, element hiding, a DNS proxy switch and two user DNS server strings. Stub is the
 * service-side base: it registers itself under DESCRIPTOR, and onTransact decodes each incoming
 * transaction code, checks the interface token, calls the matching abstract method and writes the
 * result. Proxy is the client side: each method writes the token and arguments into a Parcel,
 * calls transact with the matching code, rethrows any remote exception and reads the reply. Both
 * sides must write and read fields in the same order for every code.
 */
package com.pelvitec.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because calls made through Proxy cross a process boundary;
 * a Stub subclass used in the same process is called directly and never parcels anything.
 */
public abstract interface IProxy  extends IInterface
{

  public abstract void setVPNSessionName(String sessionName)  
      throws RemoteException;

  public abstract int getLatestVPNStatus()  
      throws RemoteException;

  public abstract int getVPNDisabledReason()  
      throws RemoteException;

  public abstract void enableOptimization()  
      throws RemoteException;

  public abstract void disableOptimization()  
      throws RemoteException;

  public abstract boolean isDisabledByUser()  
      throws RemoteException;

  public abstract void setDisabledFromAdclearOrNotificationBarWarningShow(boolean notBar)  
      throws RemoteException;

  /**
   * Sends one string and returns one string; the Binder layer carries both unchanged, so their
   * format is decided only by the implementing service and its callers.
   */
  public abstract String detectConnection(String requestData)  
      throws RemoteException;

  public abstract void enableIPV6Blocking(boolean blocking)  
      throws RemoteException;

  public abstract boolean isIPV6BlockingEnabled()  
      throws RemoteException;

  public abstract void resetTrafficBlockingConfig()  
      throws RemoteException;
  
  public abstract void restartVPN()
      throws RemoteException;

  public abstract void restartVPNAfterDnsChanged()
          throws RemoteException;

  public abstract void enableElemHide(boolean bHide)
          throws RemoteException;

  public abstract boolean isElemHideEnabled()
          throws RemoteException;

  public abstract void enableDnsProxy(boolean bDns)
          throws RemoteException;

  public abstract boolean isDnsProxyEnabled()
          throws RemoteException;

  public abstract void setUserDnsServer1(String dns)
          throws RemoteException;

  public abstract String getUserDnsServer1()
          throws RemoteException;

  public abstract void setUserDnsServer2(String dns)
          throws RemoteException;

  public abstract String getUserDnsServer2()
          throws RemoteException;


  /**
   * Service-side base class: a concrete subclass implements the IProxy methods, and Binder
   * delivers each incoming client call to its onTransact.
   */
  public static abstract class Stub extends Binder
      implements IProxy
  {
    /**
     * Interface token written first by every Proxy call and checked by enforceInterface in
     * onTransact; if the two sides disagree on this string, every call except the interface query
     * fails the check.
     */
    private static final String DESCRIPTOR = "com.pelvitec.proxy.IProxy";
    /**
     * Transaction codes are the wire identifiers for the methods. Proxy and onTransact must use
     * the same number for each method, so renumbering one side alone sends calls to the wrong
     * method. Numbering starts at 1, which is Binder's FIRST_CALL_TRANSACTION value.
     */
    static final int TRANSACTION_setVPNSessionName = 1;
    static final int TRANSACTION_getLatestVPNStatus = 2;
    static final int TRANSACTION_getVPNDisabledReason = 3;
    static final int TRANSACTION_enableOptimization = 4;
    static final int TRANSACTION_disableOptimization = 5; 
    static final int TRANSACTION_isDisabledByUser = 6;
    static final int TRANSACTION_setDisabledFromAdclearOrNotificationBarWarningShow = 7;
    static final int TRANSACTION_detectConnection = 8;  
    static final int TRANSACTION_enableIPV6Blocking = 9;
    static final int TRANSACTION_isIPV6BlockingEnabled = 10;
    static final int TRANSACTION_resetTrafficBlockingConfig = 11;
    static final int TRANSACTION_restartVPN = 12;
    static final int TRANSACTION_restartVPNAfterDnsChanged = 13;
    static final int TRANSACTION_enableElemHide = 14;
    static final int TRANSACTION_isElemHideEnabled = 15;
    static final int TRANSACTION_enableDnsProxy = 16;
    static final int TRANSACTION_isDnsProxyEnabled = 17;
    static final int TRANSACTION_setUserDnsServer1 = 18;
    static final int TRANSACTION_getUserDnsServer1 = 19;
    static final int TRANSACTION_setUserDnsServer2 = 20;
    static final int TRANSACTION_getUserDnsServer2 = 21;    

    public Stub()
    {
      // Registers this object as the local implementation for DESCRIPTOR, so queryLocalInterface
      // in asInterface can find it when the caller lives in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns a raw IBinder into an IProxy. A null binder gives null; a binder from the same process
     * yields the Stub itself, so calls run directly with no parceling; any other binder is wrapped
     * in a new Proxy that marshals each call.
     */
    public static IProxy asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof test guards against a local object registered under the same descriptor
      // that does not implement IProxy; such a binder falls through to a Proxy.
      if ((iin != null) && ((iin instanceof IProxy))) {
        return (IProxy)iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Dispatches one incoming call. For each known code it checks the token, reads arguments in
     * the order Proxy wrote them, invokes the implementation and writes writeNoException before
     * any result, so Proxy can call readException and then read the value. Unknown codes are
     * passed to Binder.onTransact and its return value is returned.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
      boolean result = true;
      switch (code)
      {
      // INTERFACE_TRANSACTION is the Binder-defined descriptor query; it replies with DESCRIPTOR
      // and performs no token check.
      case INTERFACE_TRANSACTION:
    	  reply.writeString(DESCRIPTOR);
    	  break;
      case TRANSACTION_setVPNSessionName:
        // enforceInterface throws SecurityException when the caller's token differs from
        // DESCRIPTOR, so the implementation is never reached for a mismatched caller.
        data.enforceInterface(DESCRIPTOR);
        setVPNSessionName(data.readString());
        reply.writeNoException();
        break;
      case TRANSACTION_getLatestVPNStatus:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getLatestVPNStatus();
        reply.writeNoException();
        // The int is written after the no-exception marker; Proxy reads them in that same order.
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_getVPNDisabledReason:
      {
        data.enforceInterface(DESCRIPTOR);
        int _result = getVPNDisabledReason();
        reply.writeNoException();
        reply.writeInt(_result);
      }
      break;
      case TRANSACTION_enableOptimization:
        data.enforceInterface(DESCRIPTOR);
        enableOptimization();
        reply.writeNoException();
        break;
      case TRANSACTION_disableOptimization:
        data.enforceInterface(DESCRIPTOR);
        disableOptimization();
        reply.writeNoException();
        break;
      case TRANSACTION_isDisabledByUser:
      {
        data.enforceInterface(DESCRIPTOR);
        boolean _result = isDisabledByUser();
        reply.writeNoException();
        // Booleans travel as ints: true becomes 1 and false becomes 0, and the Proxy side treats
        // any nonzero value as true.
        reply.writeInt(_result ? 1 : 0);
      }
      break;
      case TRANSACTION_setDisabledFromAdclearOrNotificationBarWarningShow:
        data.enforceInterface(DESCRIPTOR);
        // Any nonzero int is read as true, for example 1 gives true and 0 gives false, matching
        // how Proxy encodes the flag.
        setDisabledFromAdclearOrNotificationBarWarningShow(0 != data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_detectConnection:
	  {
  	    data.enforceInterface(DESCRIPTOR);
        String _result = detectConnection(data.readString());
        reply.writeNoException();
        // A null result string is written as null, and Proxy's readString returns it as null.
        reply.writeString(_result);
      }
      break;
      case TRANSACTION_enableIPV6Blocking:
    	  data.enforceInterface(DESCRIPTOR);
    	  enableIPV6Blocking(0 != data.readInt());
          reply.writeNoException();
          break;
      case TRANSACTION_isIPV6BlockingEnabled:
	      {
	    	data.enforceInterface(DESCRIPTOR);
	        boolean _result = isIPV6BlockingEnabled();
	        reply.writeNoException();
	        reply.writeInt(_result ? 1 : 0);
	      }
	      break;
      case TRANSACTION_resetTrafficBlockingConfig:
    	  data.enforceInterface(DESCRIPTOR);
    	  resetTrafficBlockingConfig();
          reply.writeNoException();
          break;
      case TRANSACTION_restartVPN:
          data.enforceInterface(DESCRIPTOR);
          restartVPN();
          reply.writeNoException();
          break;
      case TRANSACTION_restartVPNAfterDnsChanged:
          data.enforceInterface(DESCRIPTOR);
          restartVPNAfterDnsChanged();
          reply.writeNoException();
          break;
      case TRANSACTION_enableElemHide:
          data.enforceInterface(DESCRIPTOR);
          enableElemHide(0 != data.readInt());
          reply.writeNoException();
          break;
      case TRANSACTION_isElemHideEnabled:
      {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = isElemHideEnabled();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
      }
          break;
      case TRANSACTION_enableDnsProxy:
          data.enforceInterface(DESCRIPTOR);
          enableDnsProxy(0 != data.readInt());
          reply.writeNoException();
          break;
      case TRANSACTION_isDnsProxyEnabled:
      {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = isDnsProxyEnabled();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
      }
          break;
      case TRANSACTION_setUserDnsServer1:
          data.enforceInterface(DESCRIPTOR);
          setUserDnsServer1(data.readString());
          reply.writeNoException();
          break;
      case TRANSACTION_getUserDnsServer1:
      {
          data.enforceInterface(DESCRIPTOR);
          String _result = getUserDnsServer1();
          reply.writeNoException();
          reply.writeString(_result);
          // The break sits inside the block here instead of after it; the control flow matches the
          // other cases.
          break;
      }
      case TRANSACTION_setUserDnsServer2:
          data.enforceInterface(DESCRIPTOR);
          setUserDnsServer2(data.readString());
          reply.writeNoException();
          break;
      case TRANSACTION_getUserDnsServer2:
      {
          data.enforceInterface(DESCRIPTOR);
          String _result = getUserDnsServer2();
          reply.writeNoException();
          reply.writeString(_result);
          break;
      }
      // Codes outside this set, including ones the base Binder handles itself, go to the
      // superclass, which returns false for codes it does not know.
      default:
        result = super.onTransact(code, data, reply, flags);
      }
      return result;
    }

    /**
     * Client-side implementation holding the remote binder; every method follows the same sequence
     * of obtain, write token and arguments, transact, readException, read result and recycle.
     */
    private static class Proxy
      implements IProxy
    {
      /**
       * Binder of the remote service, returned unchanged by asBinder.
       */
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void setVPNSessionName(String sessionName)
          throws RemoteException
      {
        // Parcels come from a shared pool; the finally block recycles both whether the call
        // returns normally, fails in transact or rethrows a service exception.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // Token first, then arguments, in the exact order onTransact reads them.
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          _data.writeString(sessionName);
          // Flags 0 makes this a two-way call: transact blocks until the service's onTransact has
          // written the reply.
          this.remote.transact(IProxy.Stub.TRANSACTION_setVPNSessionName, _data, _reply, 0);
          // readException rethrows in this process an exception the service recorded in place of
          // writeNoException; it must come before reading any result.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int getLatestVPNStatus()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          this.remote.transact(IProxy.Stub.TRANSACTION_getLatestVPNStatus, _data, _reply, 0);
          _reply.readException();
          // Read only after readException, matching the writeNoException then writeInt order used
          // on the service side.
          int _result = _reply.readInt();
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int getVPNDisabledReason()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          this.remote.transact(IProxy.Stub.TRANSACTION_getVPNDisabledReason, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void enableOptimization()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          this.remote.transact(IProxy.Stub.TRANSACTION_enableOptimization, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void disableOptimization()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          this.remote.transact(IProxy.Stub.TRANSACTION_disableOptimization, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public boolean isDisabledByUser()
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          this.remote.transact(IProxy.Stub.TRANSACTION_isDisabledByUser, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          // The service sends 1 or 0; any nonzero value is taken as true.
          return 0 != _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void setDisabledFromAdclearOrNotificationBarWarningShow(boolean notBar)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
          // Booleans are encoded as 1 or 0 because the service side decodes them with readInt.
          _data.writeInt(notBar ? 1 : 0);
          this.remote.transact(IProxy.Stub.TRANSACTION_setDisabledFromAdclearOrNotificationBarWarningShow, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

	  public String detectConnection(String requestData) throws RemoteException
	  {
		  Parcel _data = Parcel.obtain();
		  Parcel _reply = Parcel.obtain();
		  try
		  {
		      _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
		      _data.writeString(requestData);
		      this.remote.transact(IProxy.Stub.TRANSACTION_detectConnection,_data, _reply, 0);
		      _reply.readException();
		      // Returns whatever string the service wrote, null included.
		      return _reply.readString();
		  }
		  finally
		  {
		      _reply.recycle();
		      _data.recycle();
		  }
	  }

	  public void enableIPV6Blocking(boolean blocking) throws RemoteException
	  {
		  Parcel _data = Parcel.obtain();
		  Parcel _reply = Parcel.obtain();
		  try
		  {
		      _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
		      _data.writeInt(blocking ? 1 : 0);
		      this.remote.transact(IProxy.Stub.TRANSACTION_enableIPV6Blocking,_data, _reply, 0);
		      _reply.readException();
		  }
		  finally
		  {
		      _reply.recycle();
		      _data.recycle();
		  }
	  }

	  public boolean isIPV6BlockingEnabled() throws RemoteException
	  {
		  Parcel _data = Parcel.obtain();
		  Parcel _reply = Parcel.obtain();
		  try
		  {
		      _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
		      this.remote.transact(IProxy.Stub.TRANSACTION_isIPV6BlockingEnabled,_data, _reply, 0);
		      _reply.readException();
		      // Any nonzero int maps to true, the same decoding used by the other boolean getters.
		      return (0 == _reply.readInt()) ? false : true;
		  }
		  finally
		  {
		      _reply.recycle();
		      _data.recycle();
		  }
	  }
	
	  public void resetTrafficBlockingConfig() throws RemoteException
	  {
		  Parcel _data = Parcel.obtain();
		  Parcel _reply = Parcel.obtain();
		  try
		  {
		      _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
		      this.remote.transact(IProxy.Stub.TRANSACTION_resetTrafficBlockingConfig,_data, _reply, 0);
		      _reply.readException();
		  }
		  finally
		  {
		      _reply.recycle();
		      _data.recycle();
		  }
	  }

	  public void restartVPN() throws RemoteException
	  {
		  Parcel _data = Parcel.obtain();
		  Parcel _reply = Parcel.obtain();
		  try
		  {
		      _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
		      this.remote.transact(IProxy.Stub.TRANSACTION_restartVPN,_data, _reply, 0);
		      _reply.readException();
		  }
		  finally
		  {
		      _reply.recycle();
		      _data.recycle();
		  }
	  }

      public void restartVPNAfterDnsChanged() throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              this.remote.transact(IProxy.Stub.TRANSACTION_restartVPNAfterDnsChanged,_data, _reply, 0);
              _reply.readException();
          }
          finally
          {
              _reply.recycle();
              _data.recycle();
          }
      }

      public void enableElemHide(boolean bHide) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              _data.writeInt(bHide ? 1 : 0);
              this.remote.transact(IProxy.Stub.TRANSACTION_enableElemHide,_data, _reply, 0);
              _reply.readException();
          }
          finally
          {
              _reply.recycle();
              _data.recycle();
          }
      }

      public boolean isElemHideEnabled() throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              this.remote.transact(IProxy.Stub.TRANSACTION_isElemHideEnabled,_data, _reply, 0);
              _reply.readException();
              return (0 == _reply.readInt()) ? false : true;
          }
          finally
          {
              _reply.recycle();
              _data.recycle();
          }
      }

      public void enableDnsProxy(boolean bEnabled) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              _data.writeInt(bEnabled ? 1 : 0);
              this.remote.transact(IProxy.Stub.TRANSACTION_enableDnsProxy,_data, _reply, 0);
              _reply.readException();
          }
          finally
          {
              _reply.recycle();
              _data.recycle();
          }
      }

      public boolean isDnsProxyEnabled() throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              this.remote.transact(IProxy.Stub.TRANSACTION_isDnsProxyEnabled,_data, _reply, 0);
              _reply.readException();
              return (0 == _reply.readInt()) ? false : true;
          }
          finally
          {
              _reply.recycle();
              _data.recycle();
          }
      }

      public void setUserDnsServer1(String dns)
              throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              // The DNS string is passed through unchanged; no format check is made on either side
              // of the call.
              _data.writeString(dns);
              this.remote.transact(IProxy.Stub.TRANSACTION_setUserDnsServer1, _data, _reply, 0);
              _reply.readException();
          } finally {
              _reply.recycle();
              _data.recycle();
          }
      }

      public String getUserDnsServer1()
              throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              this.remote.transact(IProxy.Stub.TRANSACTION_getUserDnsServer1, _data, _reply, 0);
              _reply.readException();
              // Reads the string the service wrote after its no-exception marker.
              return _reply.readString();
          } finally {
              _reply.recycle();
              _data.recycle();
          }
      }

      public void setUserDnsServer2(String dns)
              throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              _data.writeString(dns);
              this.remote.transact(IProxy.Stub.TRANSACTION_setUserDnsServer2, _data, _reply, 0);
              _reply.readException();
          } finally {
              _reply.recycle();
              _data.recycle();
          }
      }

      public String getUserDnsServer2()
              throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
              _data.writeInterfaceToken(IProxy.Stub.DESCRIPTOR);
              this.remote.transact(IProxy.Stub.TRANSACTION_getUserDnsServer2, _data, _reply, 0);
              _reply.readException();
              return _reply.readString();
          } finally {
              _reply.recycle();
              _data.recycle();
          }
      }
    }
  }
}
