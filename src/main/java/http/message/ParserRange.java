/*
 * Tokenizer.Cursor subclass whose constructor passes its lower and upper bounds straight to the
 * parent.
 */
package http.message;

import org.apache.hc.core5.util.Tokenizer;

public class ParserRange extends Tokenizer.Cursor {
    public ParserRange(int lowerBound, int upperBound) {
        super(lowerBound, upperBound);
    }
}
