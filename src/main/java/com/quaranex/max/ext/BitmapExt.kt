/*
 * Encodes bitmaps as JPEG, either to an external-cache file or re-decoded at lower quality.
 */
package com.quaranex.max.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.quaranex.max.MainApplication

import java.io.ByteArrayOutputStream
import java.io.File

fun Bitmap.bitmapToTempFile(fileName: String): File {
    val file = File(MainApplication.instance.externalCacheDir, fileName)
    file.outputStream().use {
        this.compress(Bitmap.CompressFormat.JPEG, 100, it)
    }
    return file
}

fun Bitmap.compressBitmap(maxSize:Long=500): Bitmap {
    var quality = 100
    val outputStream = ByteArrayOutputStream()

    // Lowers quality one step per pass until the floored KB size is at most maxSize, with quality
    // 11 as the last try; e.g. 500.9 KB floors to 500 and passes for maxSize 500.
    do {
        outputStream.reset()
        this.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        quality-- // 每次降低 1 质量
    } while (outputStream.size() / 1024 > maxSize && quality > 10)

    val byteArray = outputStream.toByteArray()
    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
}
