package hk.jalvoria.epson;

public final class R {
    private R() {
    }
}
