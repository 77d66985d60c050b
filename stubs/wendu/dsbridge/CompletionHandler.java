// Stand-in for DSBridge (not served by any registry): a working replacement of its JS bridge, written from this app's callers.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
