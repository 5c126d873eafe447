package com.dravavio.database_dravavio;

public final class R {
    private R() {}
}
