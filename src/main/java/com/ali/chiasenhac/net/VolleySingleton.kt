package com.ali.chiasenhac.net

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack

import java.io.File

/**
 * Holds one RequestQueue; getInstance() keeps a single shared instance per process.
 */
class VolleySingleton(context: Context) {
    var mRequestQueue: RequestQueue? = null
        private set

    init {
        // mContext must be set before requestQueue is read, because the getter dereferences it
        // with !!.
        mContext = context

        // Khởi tạo request queue
        mRequestQueue = this.requestQueue
    }

    val requestQueue: RequestQueue
        get() {
            // The queue is built once and started on creation. Later reads return the same queue.
            if (mRequestQueue == null) {
                val applicationContext = mContext!!.applicationContext
                val network = BasicNetwork(HurlStack())
                // Responses are cached under a "volley" folder inside the app cache directory.
                val cacheDir = File(applicationContext.cacheDir, "volley")
                mRequestQueue = RequestQueue(DiskBasedCache(cacheDir), network).apply { start() }
            }
            return mRequestQueue!!
        }

    companion object {
        /**
         * Cho phép service chỉ dùng 1 lần [RequestQueue] khi khởi tạo
         * để chia sẻ một instance VolleySingleton duy nhất trong toàn bộ hoặc một tiến trình
         */

        private var mInstance: VolleySingleton? = null
        var mContext: Context? = null
            private set

        /**
         * @param context
         * @return phiên bản được đảm bảo khởi tạo một lần
         */
        @Synchronized
        fun getInstance(context: Context): VolleySingleton {
            // Synchronized so two concurrent first calls build only one instance. The context
            // passed on later calls is ignored.
            if (mInstance == null) {
                mInstance = VolleySingleton(context)
            }
            return mInstance!!
        }
    }

}
