/*
 * Sets a local song as the device's default ringtone and can hold one request until the app may
 * change system settings. A subclass stores a Song in mringtone, and onResume then runs
 * setRingoneFunction once writing is allowed and clears the field. On Android Q and later the
 * file's bytes are copied into a new MediaStore audio entry, and that entry becomes the ringtone.
 * On older versions the existing MediaStore row that matches the file path is updated and used.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.base

import android.content.ContentUris
import android.content.ContentValues
import android.media.RingtoneManager
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log

import com.ali.tiktokdownloadvideo.base.BaseActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

abstract class BaseActivityLoader : BaseActivity() {


    /**
     * Holds the pending ringtone request. Null means nothing is waiting, and it is cleared only
     * after a call is made.
     */
    var mringtone: Song? = null

    override fun onResume() {
        super.onResume()
        // A ringtone request may be pending until the write-settings permission is granted
        if (mringtone != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    setRingoneFunction(mringtone!!)
                    // Clearing the field after the call stops the ringtone from being set again on
                    // every later resume.
                    mringtone = null
                }
            } else {
                setRingoneFunction(mringtone!!)
                mringtone = null
            }
        }
    }

    /**
     * This does nothing when mSongPath is null. Errors are logged or printed, and the success
     * message appears only after the system ringtone is set.
     */
    open fun setRingoneFunction(song: Song) {
        if (song.mSongPath != null) {
            val file = File(song.mSongPath!!)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val values = ContentValues()
                values.put(MediaStore.MediaColumns.TITLE, file.name)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Each call adds a new MediaStore entry named after the file, marked with
                    // IS_RINGTONE.
                    val uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)

                    try {
                        val outstream = contentResolver.openOutputStream(uri!!)
                        outstream.use {
                            try {
                                // The whole file is read into one array, so a 4 MB song needs 4 MB
                                // of memory at once.
                                val filesize = file.length().toInt()
                                val bytearray = ByteArray(filesize)
                                val buffreader = BufferedInputStream(FileInputStream(file))
                                buffreader.read(bytearray, 0, bytearray.size)
                                buffreader.close()
                                outstream!!.write(bytearray, 0, bytearray.size)
                                outstream.close()
                                outstream.flush()
                            } catch (io: IOException) {
                                Log.e("Exception", io.toString())
                                // If the copy fails, the method returns before the ringtone is
                                // set, so no success message is shown.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("Exception", e.toString())
                        return
                    }
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri)
                        showMessage(R.string.success)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Before Q, the row is keyed by the DATA column, which holds the file's absolute
                // path.
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
                values.put(MediaStore.MediaColumns.TITLE, song.title)
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, song.title)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
                values.put(MediaStore.MediaColumns.SIZE, file.length())
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)


                val uri = MediaStore.Audio.Media.getContentUriForPath(song.mSongPath!!)

                // This finds the MediaStore row whose DATA equals the song path. If no row
                // matches, the ringtone is left unchanged.
                val cursor = uri?.let { contentResolver.query(it, null, MediaStore.MediaColumns.DATA + "=?", arrayOf(song.mSongPath), null) }
                if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
                    // The first column of the first match is parsed as the numeric id appended to
                    // uri below. A non-numeric value would throw here.
                    val id = cursor.getString(0)

                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                    contentResolver.update(MediaStore.Audio.Media.getContentUriForPath(song.mSongPath!!), values, MediaStore.MediaColumns.DATA + "=?", arrayOf(song.mSongPath))

                    // For example, an id of 42 gives the collection URI with /42 appended, which
                    // points at this song's row.
                    val newuri = ContentUris.withAppendedId(uri, id.toLong())

                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newuri)
                        showMessage(R.string.success)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // The cursor is closed on both the match path and the no-match path.
                cursor?.close()
            }
        }

    }
}
