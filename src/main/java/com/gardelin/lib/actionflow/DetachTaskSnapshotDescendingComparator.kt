/*
 * Orders task snapshots newest first by comparing createdAt with the arguments swapped.
 */
package com.gardelin.lib.actionflow

internal class DetachTaskSnapshotDescendingComparator : Comparator<DetachTaskSnapshot> {
    override fun compare(left: DetachTaskSnapshot, right: DetachTaskSnapshot): Int = compareValues(right.createdAt, left.createdAt)
}
