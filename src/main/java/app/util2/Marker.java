package app.util2;

/**
 * A named unique marker value (a sentinel kept in slots); prints as &lt;name&gt;.
 */
public final class Marker {
    public final String symbol;

    public Marker(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + this.symbol + ">";
    }
}
