// Stand-in under an invented name for the analytics part that forwards client log lines to the
// service's log.
package analytics;

import component.ServiceComponent;

public class LogForwarder extends ServiceComponent {
    public LogForwarder(AnalyticsService service) {
        super(service);
    }
}
