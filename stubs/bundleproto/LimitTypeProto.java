// Stand-in for the limit type enum of Firestore's bundle protobuf messages (not served).
package bundleproto;

public enum LimitTypeProto {
    FIRST,
    LAST
}
