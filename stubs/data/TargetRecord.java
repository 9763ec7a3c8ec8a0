// Stand-in under an invented name for a record of one input target: its type and id; kind says which
// record it is.
package data;

public final class TargetRecord {
    public final Object type;
    public final int id;
    public final int kind;

    public TargetRecord(Object type, int id, int kind) {
        this.type = type;
        this.id = id;
        this.kind = kind;
    }
}
