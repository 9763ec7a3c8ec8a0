// Stand-in for Firestore's remote serializer (not served): turns a bundled query's parent and structured query into a target.
package remote

import core.Target

object QuerySerializer {
    /**
     * Keeps both strings unparsed; Firestore's serializer parses the structured query.
     */
    @JvmStatic
    fun decodeQueryTarget(parent: String, structuredQuery: String): Target = Target(parent, structuredQuery)
}
