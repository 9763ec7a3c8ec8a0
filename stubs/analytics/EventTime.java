// Stand-in under an invented name for the time of a playback analytics event.
package analytics;

public class EventTime {
}
