/*
 * Copies a local file into the shared media collection and returns where it ended up. The path's
 * suffix picks video or image handling, a MediaStore row is inserted, and the file's bytes are
 * streamed into it. On any exception the row is removed and the original path is returned.
 */
package com.pelvenia.color.paint.cn

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileInputStream

object ExtensionUtil {
    @JvmStatic
    fun insert2Album(context: Context, path: String): String {
        var newUri: Uri? = null
        return try {
            // Any path ending in "mp4" (e.g. "clip.mp4") goes to the video collection under
            // Movies; every other path is labeled PNG under Pictures.
            val mime = if (path.endsWith("mp4")) {
                "video/mp4"
            } else {
                "image/png"
            }
            val dir = if (path.endsWith("mp4")) {
                Environment.DIRECTORY_MOVIES
            } else Environment.DIRECTORY_PICTURES
            val uri = if (path.endsWith("mp4"))
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                // From Q onward the provider places the file using RELATIVE_PATH; older versions
                // get an absolute path under the public directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
                } else {
                    put(MediaStore.MediaColumns.DATA, File(Environment.getExternalStoragePublicDirectory(dir), File(path).name).path)
                }
            }
            newUri =
                context.contentResolver.insert(uri, contentValues) ?: return path
            context.contentResolver.openOutputStream(newUri)?.use { appendFile ->
                val fileInputStream = FileInputStream(File(path))
                val buffer = ByteArray(2048)
                var length: Int = fileInputStream.read(buffer)
                while (length != -1) {
                    appendFile.write(buffer, 0, length)
                    length = fileInputStream.read(buffer)
                }
                fileInputStream.close()
                appendFile.close()
            }
            // On success the caller gets the content URI string instead of the file path.
            newUri.toString()
        } catch (e: Exception) {
            // Deletes the partly written row so no empty entry is left in the collection.
            newUri?.let { context.contentResolver.delete(it, null, null) }
            path
        }
    }
}
