package net.pelvavo.windowshot;

public final class R {
    private R() {
    }
}
