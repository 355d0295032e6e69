// Stand-in for the Google One client's storage banner card (googleone.BannerCard): the card the Google One
// service offers for the Settings banner.
package googleone;

public final class BannerCard {
    private final String id;
    private final String text;
    private final int priority;
    private final String summary;
    private final String icon;

    public BannerCard(String id, String text, int priority, String summary, String icon) {
        this.id = id;
        this.text = text;
        this.priority = priority;
        this.summary = summary;
        this.icon = icon;
    }

    /** A card can be shown only with an id and a text. */
    public boolean isValid() {
        return id != null && !id.isEmpty() && text != null && !text.isEmpty();
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getPriority() {
        return priority;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "BannerCard{id=" + id + ", text=" + text + ", priority=" + priority + "}";
    }
}
