// Stand-in under an invented name for the details of a media load.
package loading;

public class LoadEventInfo {
}
