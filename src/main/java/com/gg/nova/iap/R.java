package com.gg.nova.iap;

public final class R {
    private R() {
    }
}
