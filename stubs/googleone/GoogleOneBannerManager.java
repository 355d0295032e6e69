// Stand-in for the Google One client's banner manager (googleone.GoogleOneBannerManager): Google One's
// service is not here, so it offers no card unless a test's own call offers one (offerCard); refresh()
// takes the card on offer, and the events reported to it are kept in order ("<cardId>/<event>").
package googleone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleOneBannerManager {
    public static final GoogleOneBannerManager INSTANCE = new GoogleOneBannerManager();

    private Context context;
    private volatile BannerCard offered;
    private volatile BannerCard bannerCard;
    private final List<String> events = new ArrayList<>();

    private GoogleOneBannerManager() {
    }

    public void init(Context context) {
        this.context = context;
    }

    public void refresh() {
        if (context == null) {
            throw new IllegalStateException("GoogleOneBannerManager used before init");
        }
        bannerCard = offered;
    }

    public BannerCard getBannerCard() {
        return bannerCard;
    }

    public synchronized void reportEvent(String cardId, String event) {
        events.add(cardId + "/" + event);
    }

    public void onCardClicked(String cardId) {
        reportEvent(cardId, "CARD_CLICKED");
    }

    /** The card the Google One service offers from now on (null: none). */
    public void offerCard(BannerCard card) {
        offered = card;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
