// Stand-in for the bundle model of Firestore's local store (not served): a named query and a bundle's metadata.
package bundle

import core.LimitType
import core.Target
import model.SnapshotVersion

data class BundledQuery(val target: Target, val limitType: LimitType)

data class NamedQuery(val name: String, val bundledQuery: BundledQuery, val readTime: SnapshotVersion)

data class BundleMetadata(
    val bundleId: String,
    val schemaVersion: Int,
    val createTime: SnapshotVersion,
    val totalDocuments: Int,
    val totalBytes: Long
)
