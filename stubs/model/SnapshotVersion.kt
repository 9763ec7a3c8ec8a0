// Stand-in for Firestore's snapshot version (not served): a version at a timestamp; NONE is the zero version.
package model

import time.Timestamp

/**
 * Unlike Firestore's Comparable SnapshotVersion, this one has no ordering.
 */
data class SnapshotVersion(val timestamp: Timestamp) {
    companion object {
        @JvmField
        val NONE = SnapshotVersion(Timestamp(0, 0))
    }
}
