// Stand-in under an invented name for the data a media load brought: its data type.
package source;

public class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
