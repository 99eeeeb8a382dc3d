package go.wa.gojni;

public final class R {
    private R() {} // Prevent instantiation.
}
