// Stand-in under an invented name for a part of the analytics service that holds its service.
package component;

public class ServiceComponent {
    public final Object service;

    public ServiceComponent(Object service) {
        this.service = service;
    }
}
