/*
 * Defines a Binder IPC contract with four calls: readsn, sayhello, sayhello_to and shellcmd. Stub
 * is the service side, whose onTransact checks the interface token, reads arguments and routes
 * each transaction code to the abstract method of the same number. Proxy is the client side, which
 * writes the token and arguments into a Parcel, sends it with the matching code and reads the
 * reply. In each reply, the exception header comes before any int result. asInterface returns the
 * local object when caller and service share a process and a Proxy otherwise.
 */
package com.synerio.smartpos.nativemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataService extends IInterface{

  public static abstract class Stub extends Binder implements IDataService
  {
    private static final String DESCRIPTOR = "com.synerio.smartpos.nativemanager.IDataService";
    /**
     * These codes must match the literals used in onTransact and in each Proxy transact call.
     */
    static final int TRANSACTION_readsn = 4;
    static final int TRANSACTION_sayhello = 1;
    static final int TRANSACTION_sayhello_to = 2;
    static final int TRANSACTION_shellcmd = 3;

    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface in the same process
      // finds it.
      attachInterface(this, "com.synerio.smartpos.nativemanager.IDataService");
    }

    public static IDataService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A non-null result means the service is in this process, so its methods are called directly
      // without marshalling.
      IInterface localInterface = binder.queryLocalInterface("com.synerio.smartpos.nativemanager.IDataService");
      if ((localInterface != null) && ((localInterface instanceof IDataService)))
        return (IDataService)localInterface;
      return new IDataService.Stub.Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool = true;
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION; answers with the descriptor so callers can ask which
      // interface the binder implements.
      case 1598968902:
        reply.writeString("com.synerio.smartpos.nativemanager.IDataService");
        return bool;
      case 1:
        // Checks the token written by writeInterfaceToken; a mismatch throws SecurityException
        // before any method runs.
        data.enforceInterface("com.synerio.smartpos.nativemanager.IDataService");
        sayhello();
        reply.writeNoException();
        return bool;
      case 2:
        data.enforceInterface("com.synerio.smartpos.nativemanager.IDataService");
        // The string is read in the same position where Proxy.sayhello_to wrote it after the
        // token.
        int helloResult = sayhello_to(data.readString());
        reply.writeNoException();
        reply.writeInt(helloResult);
        return bool;
      case 3:
        data.enforceInterface("com.synerio.smartpos.nativemanager.IDataService");
        int shellResult = shellcmd(data.readString());
        reply.writeNoException();
        reply.writeInt(shellResult);
        return bool;
      case 4:
      }
      // only TRANSACTION_readsn falls through to here
      data.enforceInterface("com.synerio.smartpos.nativemanager.IDataService");
      int snResult = readsn();
      reply.writeNoException();
      reply.writeInt(snResult);
      return bool;
    }

    private static class Proxy
      implements IDataService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.synerio.smartpos.nativemanager.IDataService";
      }

      public int readsn()
        throws RemoteException
      {
        // Parcels come from a shared pool; the finally block recycles both even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.nativemanager.IDataService");
          // Flags 0 makes this a blocking call that waits for the reply.
          this.mRemote.transact(4, data, reply, 0);
          // Rethrows an exception reported by the service; it must come before readInt because the
          // service writes the exception header first.
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sayhello()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.nativemanager.IDataService");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int sayhello_to(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.nativemanager.IDataService");
          data.writeString(name);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int shellcmd(String command)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.nativemanager.IDataService");
          data.writeString(command);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  public abstract int readsn()
    throws RemoteException;

  public abstract void sayhello()
    throws RemoteException;

  public abstract int sayhello_to(String name)
    throws RemoteException;

  public abstract int shellcmd(String command)
    throws RemoteException;
}
