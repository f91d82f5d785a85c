/*
 * Turns a duration held as text into a readable string, reading it as seconds, milliseconds or
 * minutes depending on the model's source type. Each formatter parses the text and brings it to a
 * whole count of its smallest unit. It then hands that count to formatQuantity, together with an
 * array of unit labels and a matching array of step factors. When parseNumber returns null the
 * result is null, and any thrown exception also gives null after a warning is logged.
 */
package com.belbemex.core.controllers.components

import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.models.components.DurationModel
import com.belbemex.core.views.components.UIDuration
import kotlin.math.roundToLong

class DurationComponentController :
	LabelComponentController<DurationModel, UIDuration>()
{
	companion object {
		/**
		 * Returns given milliseconds to readable format.
		 */
        fun formatMillis(value: String?): String? {
            return try {
				val valueAsNumber = LabelComponentController.parseNumber(value);
				if(valueAsNumber == null) return null;

				val milliseconds = valueAsNumber.toLong();

                // Milliseconds are rounded to the nearest whole second, so detail below a second
                // is lost: 1499 ms gives 1.499 and rounds to 1 s, while 1500 ms rounds to 2 s.
                val seconds = (milliseconds / 1000.0).roundToLong();
                val lengths = arrayOf("s", "m", "h", "d", "w")
                // Each factor steps from one label to the next (60 s per m, 60 m per h, 24 h per
                // d, 7 d per w), so this array is always one shorter than the labels array.
                val units = longArrayOf(60L, 60L, 24L, 7L)
                LabelComponentController.formatQuantity(seconds.toDouble(), lengths, units)
            } catch (e: Exception) {
                LogUtil.warn(
                    DurationComponentController::class.java,
                    "getComponentValue: this is not numeric or integer: $value"
                )
                null
            }
        }

		/**
		 * Returns given minutes to readable format.
		 */
		fun formatMinutes(value: String?): String?
		{
			return try {
				val valueAsNumber = LabelComponentController.parseNumber(value);
				if(valueAsNumber == null) return null;

				val minutes = valueAsNumber.toLong();

				val lengths = arrayOf("m", "h", "d", "w")
				// Counting starts at the m label, so only three factors are needed: 60 m per h, 24
				// h per d and 7 d per w.
				val units = longArrayOf(60L, 24L, 7L)
				LabelComponentController.formatQuantity(minutes.toDouble(), lengths, units)
			} catch (e: Exception) {
				LogUtil.warn(
					DurationComponentController::class.java,
					"getComponentValue: this is not numeric or integer: $value"
				)
				null
			}
		}

		/**
		 * Returns given seconds to readable format.
		 */
		fun formatSeconds(value: String?): String?
		{
			return try {
                val valueAsNumber = LabelComponentController.parseNumber(value);

                if(valueAsNumber == null){
                    return null;
                }

				// No rounding step is needed here, unlike formatMillis, because the parsed value
				// is already in seconds.
				val seconds = valueAsNumber.toLong();

				val lengths = arrayOf("s", "m", "h", "d", "w")
				val units = longArrayOf(60L, 60L, 24L, 7L)
				LabelComponentController.formatQuantity(seconds.toDouble(), lengths, units)
			} catch (e: Exception) {
				LogUtil.warn(
					DurationComponentController::class.java,
					"getComponentValue: this is not numeric or integer: $value"
				)
				null
			}
		}
	}

	override fun convertValue(originalValue: String): String?
	{
		// The source type picks the input unit: 1 means seconds, 2 means milliseconds, and any
		// other value falls back to minutes.
		return when(model.sourceType)
		{
			1 -> DurationComponentController.formatSeconds(originalValue)
			2 -> DurationComponentController.formatMillis(originalValue)
			else -> DurationComponentController.formatMinutes(originalValue) //default case
		}
	}
}
