/*
 * Decodes a Base64 string to bytes, then to a bitmap, and wraps that bitmap as a drawable using
 * the given resources' display density.
 */
package com.belbemex.core.helpers

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64

fun String.decodeBase64Drawable(res: Resources): Drawable {
    val decodedString: ByteArray = Base64.decode(this, Base64.DEFAULT)
    val decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

    return BitmapDrawable(res, decodedBitmap)
}
