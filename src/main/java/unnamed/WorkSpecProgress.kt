/*
 * Value holder pairing a work spec id with its progress Data.
 */
package unnamed

class WorkSpecProgress(val workSpecId: String, val progress: androidx.work.Data)
