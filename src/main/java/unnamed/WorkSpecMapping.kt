/*
 * Builds a lookup key from a work spec's id and generation.
 */
package unnamed

fun WorkSpec.toWorkSpecKey(): WorkGenerationalId {
    return WorkGenerationalId(id, generation())
}
