package net.pelvavo.framemetrics;

public final class R {
    private R() {
    }
}
