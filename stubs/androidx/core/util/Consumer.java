// Stand-in for androidx.core.util.Consumer (AndroidX Core).
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
