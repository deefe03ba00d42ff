package net.pelvavo.apphealth;

public final class R {
    private R() {
    }
}
