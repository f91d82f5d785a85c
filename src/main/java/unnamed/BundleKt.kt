/*
 * Converts name/value pairs into an Android Bundle, choosing the typed put call from each value's
 * runtime type. Pairs are handled in the order given, so a repeated name keeps the last value
 * written. A null value is stored as a null String entry. Any value whose type has no matching
 * branch causes an IllegalArgumentException, and entries added for earlier pairs are lost with the
 * half-built bundle.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import androidx.core.app.BundleCompat
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
public fun pairsToBundle(vararg pairs: Pair<String, Any?>): Bundle {
	// The pair count is only an initial capacity hint for the Bundle.
	val bundle = Bundle(pairs.size)

	for ((name, value) in pairs) {
		// Storing a null String keeps the key present, so containsKey returns true for it.
		if (value == null) {
			bundle.putString(name, null as String?)
			continue
		}

		// Branch order matters: Bundle must come before Parcelable and CharSequence before
		// Parcelable, and Serializable is checked after the array branches because arrays and
		// boxed primitives are Serializable too.
		when (value) {
			is Boolean -> {
				bundle.putBoolean(name, value as Boolean)
			}

			is Byte -> {
				bundle.putByte(name, value as Byte)
			}

			is Char -> {
				bundle.putChar(name, value as Char)
			}

			is Double -> {
				bundle.putDouble(name, (value as Number).toDouble())
			}

			is Float -> {
				bundle.putFloat(name, (value as Number).toFloat())
			}

			is Int -> {
				bundle.putInt(name, (value as Number).toInt())
			}

			is Long -> {
				bundle.putLong(name, value as Long)
			}

			is Short -> {
				bundle.putShort(name, value as Short)
			}

			is Bundle -> {
				bundle.putBundle(name, value as Bundle)
			}

			is CharSequence -> {
				bundle.putCharSequence(name, value as CharSequence)
			}

			is Parcelable -> {
				bundle.putParcelable(name, value as Parcelable)
			}

			is BooleanArray -> {
				bundle.putBooleanArray(name, value as BooleanArray)
			}

			is ByteArray -> {
				bundle.putByteArray(name, value as ByteArray)
			}

			is CharArray -> {
				bundle.putCharArray(name, value as CharArray)
			}

			is DoubleArray -> {
				bundle.putDoubleArray(name, value as DoubleArray)
			}

			is FloatArray -> {
				bundle.putFloatArray(name, value as FloatArray)
			}

			is IntArray -> {
				bundle.putIntArray(name, value as IntArray)
			}

			is LongArray -> {
				bundle.putLongArray(name, value as LongArray)
			}

			is ShortArray -> {
				bundle.putShortArray(name, value as ShortArray)
			}

			is Array<*> -> {
				// The declared element class decides the storage, not the actual elements:
				// arrayOf("a") has component String and goes to putStringArray, but
				// arrayOf<Any>("a") has component Object, which is not Serializable, so it throws.
				val componentType = value.javaClass.componentType!!
				if (Parcelable::class.java.isAssignableFrom(componentType)) {
					bundle.putParcelableArray(name, value as Array<Parcelable>)
				} else if (String::class.java.isAssignableFrom(componentType)) {
					bundle.putStringArray(name, value as Array<String>)
				} else if (CharSequence::class.java.isAssignableFrom(componentType)) {
					bundle.putCharSequenceArray(name, value as Array<CharSequence>)
				} else if (!Serializable::class.java.isAssignableFrom(componentType)) {
					throw IllegalArgumentException("Illegal value array type ${componentType.canonicalName} for key \"$name\"")
				} else {
					// An object array whose element class is Serializable is stored whole as one
					// Serializable value.
					bundle.putSerializable(name, value as Serializable)
				}
			}

			is Serializable -> {
				bundle.putSerializable(name, value as Serializable)
			}
			else -> {
				// Binder, Size and SizeF are accepted only on API levels that support them; on
				// older levels they fall through to the exception.
				if (Build.VERSION.SDK_INT >= 18 && value is IBinder) {
					BundleCompat.putBinder(bundle, name, value as IBinder)
				} else if (Build.VERSION.SDK_INT >= 21 && value is Size) {
					bundle.putSize(name, value as Size)
				} else {
					if (Build.VERSION.SDK_INT < 21 || value !is SizeF) {
						throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$name\"")
					}

					bundle.putSizeF(name, value as SizeF)
				}
			}
		}
	}

	return bundle
}
