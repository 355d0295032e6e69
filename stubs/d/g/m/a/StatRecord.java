// Stand-in for the MiPush SDK's internal stat record, StatRecord: an event id and its content.
package d.g.m.a;

public class StatRecord {
    private final String eventId;
    private final String content;

    public StatRecord(String eventId, String content) {
        this.eventId = eventId;
        this.content = content;
    }

    // Event id
    public String getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return eventId + ":" + content;
    }
}
