// Stand-in for the market SDK's entry point (obfuscated): the one store API instance.
package com.market.sdk;

public class j {
    private static final j INSTANCE = new j();
    private final e_2 api = new e_2();

    public static j b() {
        return INSTANCE;
    }

    public e_2 a() {
        return api;
    }
}
