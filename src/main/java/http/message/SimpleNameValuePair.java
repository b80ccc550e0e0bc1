/*
 * Immutable name and value pair for HttpCore's NameValuePair. The name is required and compared
 * without regard to case, while the value may be null and is compared exactly.
 */
package http.message;

import java.util.Objects;

import java.io.Serializable;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.util.Args;
import org.apache.hc.core5.util.LangUtils;
import org.apache.hc.core5.util.TextUtils;

public class SimpleNameValuePair implements NameValuePair, Serializable {
    private final String name;
    private final String value;

    public SimpleNameValuePair(final String name, final String value) {
        // Args.notNull throws for a null name, so name is never null afterwards.
        this.name = Args.notNull(name, "Name");
        this.value = value;
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (that instanceof SimpleNameValuePair) {
            final SimpleNameValuePair other = (SimpleNameValuePair) that;
            // "Accept"="x" equals "accept"="x" but not "accept"="X", and two null values are
            // equal.
            return this.name.equalsIgnoreCase(other.name) && Objects.equals(this.value, other.value);
        }
        return false;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Hashes the lower-cased name so that pairs equal under equalsIgnoreCase get the same
        // hash.
        int hash = LangUtils.hashCode(LangUtils.HASH_SEED, TextUtils.toLowerCase(this.name));
        hash = LangUtils.hashCode(hash, this.value);
        return hash;
    }

    @Override
    public String toString() {
        // A null value prints just the name, such as "flag", while an empty value prints "flag=".
        if (this.value == null) {
            return this.name;
        }
        // Capacity is the name length plus one for '=' plus the value length, which is exactly the
        // final size.
        final int len = this.name.length() + 1 + this.value.length();
        final StringBuilder buffer = new StringBuilder(len);
        buffer.append(this.name);
        buffer.append("=");
        buffer.append(this.value);
        return buffer.toString();
    }

}
