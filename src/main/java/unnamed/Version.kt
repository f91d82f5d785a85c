/*
 * Parses and orders version strings of the form major.minor.patch with an optional dash suffix.
 * The constructor is private, so outside code gets instances from parse, which returns null for
 * blank or non-matching text, or from MINOR_ONE. Ordering, equality and hashing use only the three
 * numbers, while toString also appends the suffix.
 */
package unnamed

import java.math.BigInteger
import java.util.regex.Pattern

class Version private constructor(
    val major: Int,
    val minor: Int,
    val patch: Int,
    private val description: String
) : Comparable<Version> {

    companion object Parser {
        private val ZERO = Version(0, 0, 0, "")

        @JvmStatic
        fun parse(value: String?): Version? {
            if (value.isNullOrBlank()) {
                return null
            }

            // "2.10.3-beta" gives 2, 10, 3 and "beta"; "2.10" has no patch, does not match and
            // gives null. A number too large for Int makes toInt throw NumberFormatException.
            val pattern = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")

            return with(pattern.matcher(value)) {
                if (!matches()) {
                    null
                } else {
                    Version(
                        major = group(1)?.toInt() ?: return null,
                        minor = group(2)?.toInt() ?: return null,
                        patch = group(3)?.toInt() ?: return null,
                        description = group(4) ?: ""
                    )
                }
            }
        }

        @JvmStatic
        val MINOR_ONE = Version(0, 1, 0, "")
        private val MAJOR = Version(1, 0, 0, "")
        private val FIRST = MAJOR
    }

    /**
     * Major is shifted 64 bits and minor 32; parsed parts are non-negative Ints that fit in 32
     * bits, so ordering goes major, then minor, then patch: 1.2.9 sorts before 1.10.0.
     */
    private val bigInteger by lazy {
        BigInteger.valueOf(major.toLong())
            .shiftLeft(32).or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32).or(BigInteger.valueOf(patch.toLong()))
    }

    override fun compareTo(other: Version): Int {
        return bigInteger.compareTo(other.bigInteger)
    }

    /**
     * The suffix is ignored, so "1.0.0-beta" equals "1.0.0", which agrees with compareTo and
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {

        return when (other) {
            !is Version -> false
            else -> {
                major == other.major &&
                        minor == other.minor &&
                        patch == other.patch
            }
        }
    }

    override fun hashCode(): Int {
        val prime = 31
        val result = 17
        return ((prime * result + major) * prime + minor) * prime + patch
    }

    override fun toString(): String {
        val otherDescription = if (description.isNotBlank()) "-${description}" else ""
        return "$major.$minor.$patch$otherDescription"
    }
}
