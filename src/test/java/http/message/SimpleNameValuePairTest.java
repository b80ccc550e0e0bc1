/*
 * Pins down SimpleNameValuePair's equals, hashCode and toString. Names compare without regard to
 * case while values compare exactly, and a pair with a null value prints as its bare name.
 */
package http.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SimpleNameValuePairTest {
    @Test
    public void equalityIgnoresTheNamesCaseButNotTheValues() {
        SimpleNameValuePair pair = new SimpleNameValuePair("Id", "7");
        assertEquals(pair, new SimpleNameValuePair("id", "7"));
        // The hash codes must match across name casings, or equal pairs could land in different
        // hash buckets.
        assertEquals(pair.hashCode(), new SimpleNameValuePair("ID", "7").hashCode());
        assertNotEquals(pair, new SimpleNameValuePair("id", "8"));
        assertNotEquals(new SimpleNameValuePair("k", "Abc"), new SimpleNameValuePair("k", "abc"));
    }

    @Test
    public void toStringJoinsNameAndValueOrPrintsTheBareName() {
        assertEquals("id=7", new SimpleNameValuePair("id", "7").toString());
        assertEquals("id", new SimpleNameValuePair("id", null).toString());
    }
}
