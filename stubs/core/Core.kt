// Stand-in for Firestore's query core (not served): a query's target and its limit type.
package core

enum class LimitType { LIMIT_TO_FIRST, LIMIT_TO_LAST }

data class Target(val parent: String, val structuredQuery: String)
