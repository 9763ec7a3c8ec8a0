// Stand-in for Firestore's BundledQuery protobuf message (not served): parent (field 1), structured
// query (field 2) and limit type (field 3: 0 FIRST, else LAST), read from protobuf wire format.
package bundleproto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

public final class BundledQueryProto {
    private final String parent;
    private final String structuredQuery;
    private final LimitTypeProto limitType;

    private BundledQueryProto(String parent, String structuredQuery, LimitTypeProto limitType) {
        this.parent = parent;
        this.structuredQuery = structuredQuery;
        this.limitType = limitType;
    }

    public static BundledQueryProto parseFrom(byte[] data) throws InvalidProtocolBufferException {
        CodedInputStream in = CodedInputStream.newInstance(data);
        String parent = "";
        String query = "";
        LimitTypeProto limit = LimitTypeProto.FIRST;
        try {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    parent = in.readString();
                } else if (tag == 18) {
                    // Firestore's proto holds a StructuredQuery message in field 2; this stub
                    // reads those bytes as a string instead.
                    query = in.readString();
                } else if (tag == 24) {
                    limit = in.readEnum() == 0 ? LimitTypeProto.FIRST : LimitTypeProto.LAST;
                } else {
                    in.skipField(tag);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
        return new BundledQueryProto(parent, query, limit);
    }

    public String parent() {
        return parent;
    }

    public String structuredQuery() {
        return structuredQuery;
    }

    public LimitTypeProto limitType() {
        return limitType;
    }
}
