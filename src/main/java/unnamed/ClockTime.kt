package unnamed

/**
 * A time of day written as "H:m:s" (seconds and minutes may be left out), ordered by where it
 * falls in the day: "9:5:0" is before "15:0:0".
 */
class ClockTime(text: String) : Comparable<ClockTime> {

    private val secondOfDay: Int = text.split(":").map { it.trim().toInt() }.let { parts ->
        parts[0] * 3600 + parts.getOrElse(1) { 0 } * 60 + parts.getOrElse(2) { 0 }
    }

    override fun compareTo(other: ClockTime): Int = secondOfDay.compareTo(other.secondOfDay)
}
