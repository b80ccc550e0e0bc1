/*
 * Wraps one Service in a final field set by the constructor.
 */
package app.wrapper;

import service.Service;

public class ServiceHolder {
    private final Service delegate;

    public ServiceHolder(Service delegate) {
        this.delegate = delegate;
    }
}
