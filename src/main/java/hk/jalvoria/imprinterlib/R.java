package hk.jalvoria.imprinterlib;

public final class R {
    private R() {
    }
}
