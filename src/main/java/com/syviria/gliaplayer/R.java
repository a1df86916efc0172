package com.syviria.gliaplayer;

public final class R {
    private R() {}
}
