// Stand-in for the device's media store (Robolectric has none): audio rows in an in-memory SQLite
// table, registered for the "media" authority by Host. Queries take the caller's selection and
// sort order; inserts and updates change the rows; a row's bytes are read and written through its
// file.
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException

class MediaStoreStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT, " +
                "artist TEXT, duration INTEGER, album_id INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, " +
                "mime_type TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER)"
        )
        return true
    }

    private fun isAudio(uri: Uri) = uri.pathSegments.take(3) == listOf("external", "audio", "media")

    // A URI that ends with a row id narrows the caller's selection to that row.
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(3) ?: return Pair(selection, args?.map { it }?.toTypedArray())
        val own = "_id = ?" + if (selection.isNullOrEmpty()) "" else " AND ($selection)"
        return Pair(own, arrayOf(id) + (args ?: arrayOf()))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor? {
        if (!isAudio(uri)) return null
        val (sel, selArgs) = where(uri, selection, args)
        return db.query("audio", projection?.map { it }?.toTypedArray(), sel, selArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (!isAudio(uri)) return null
        val row = ContentValues(values ?: ContentValues())
        row.getAsString(MediaStore.Audio.Media.TITLE)?.let { row.put(MediaStore.Audio.Media.TITLE_KEY, it.lowercase()) }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insertOrThrow("audio", null, row))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        if (!isAudio(uri)) return 0
        val (sel, selArgs) = where(uri, selection, args)
        return db.update("audio", values, sel, selArgs)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (sel, selArgs) = where(uri, selection, args)
        return if (isAudio(uri)) db.delete("audio", sel, selArgs) else 0
    }

    // A row's file is its _data path; a row inserted without one (as apps do from Android Q) gets a
    // file named after its id.
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (sel, selArgs) = where(uri, null, null)
        val path = db.query("audio", arrayOf("_data"), sel, selArgs, null, null, null).use { c ->
            if (!isAudio(uri) || !c.moveToFirst()) throw FileNotFoundException(uri.toString())
            c.getString(0) ?: File(context!!.filesDir, "media-" + ContentUris.parseId(uri)).path
        }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? {
        if (!isAudio(uri)) return null
        val (sel, selArgs) = where(uri, null, null)
        db.query("audio", arrayOf("mime_type"), sel, selArgs, null, null, null).use { c ->
            return if (c.moveToFirst()) c.getString(0) ?: "audio/mpeg" else null
        }
    }
}
