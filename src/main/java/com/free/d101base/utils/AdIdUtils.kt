/*
 * Reads the device advertising ID by binding to the Google Play services identifier service and
 * making one raw Binder call, then saves the result in shared preferences. getGoogleAdId binds
 * with a BinderConnection, blocks in takeBinder until onServiceConnected hands over the IBinder,
 * then wraps it in AdvertisingIdProxy to run the query. It always unbinds afterwards, and each
 * BinderConnection serves one lookup.
 */
package com.free.d101base.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import com.free.d101base.expand.app
import com.free.d101base.expand.sp
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdIdUtils {

    suspend fun getGoogleAdId(): Any? = withContext(Dispatchers.IO) {
        val isMainThread: Boolean = Looper.getMainLooper() == Looper.myLooper()
        if (isMainThread) {
            return@withContext "Cannot call in the main thread, You must call in the other thread"
        }
        val connection: BinderConnection = BinderConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        val isBinded: Boolean = app.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // A failed bind yields an empty string rather than null, so the caller and the stored
        // preference both see "" when the service is unavailable.
        val advertisingId: String? = if (isBinded) {
            try {
                AdvertisingIdProxy(connection.takeBinder()).queryAdvertisingId()
            } finally {
                app.unbindService(connection)
            }
        } else {
            ""
        }
        // commit writes synchronously, which blocks only the IO dispatcher thread this block runs
        // on.
        sp.edit().putString("ADVERTISING_ID", advertisingId).commit()
        advertisingId
    }

    internal class BinderConnection : ServiceConnection {
        /**
         * Capacity one: the binder from the connection callback is queued, and take waits until it
         * arrives.
         */
        private val binderQueue = LinkedBlockingQueue<IBinder>(1)
        private var used = false

        @Throws(InterruptedException::class)
        fun takeBinder(): IBinder {
            // A second takeBinder call on the same connection fails with IllegalStateException.
            check(!used)
            used = true
            return binderQueue.take()
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            try {
                binderQueue.put(service)
            } catch (ignored: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    internal class AdvertisingIdProxy(private val binder: IBinder) : IInterface {
        override fun asBinder(): IBinder = binder

        @Throws(RemoteException::class)
        fun queryAdvertisingId(): String? {
            val data: Parcel = Parcel.obtain()
            val reply: Parcel = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(1, data, reply, 0)
                // readException rethrows any remote exception the service wrote into the reply
                // before the string is read.
                reply.readException()
                return reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }
}
