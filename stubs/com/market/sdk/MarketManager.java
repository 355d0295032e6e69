// Stand-in for the market SDK's entry point, MarketManager: the one store API instance.
package com.market.sdk;

public class MarketManager {
    private static final MarketManager INSTANCE = new MarketManager();
    private final MarketApi api = new MarketApi();

    public static MarketManager getInstance() {
        return INSTANCE;
    }

    public MarketApi getApi() {
        return api;
    }
}
