// Stand-in for the MiPush SDK's internal stat record (obfuscated): an event id and its content.
package d.g.m.a;

public class e_2 {
    private final String eventId;
    private final String content;

    public e_2(String eventId, String content) {
        this.eventId = eventId;
        this.content = content;
    }

    // Event id
    public String d() {
        return eventId;
    }

    @Override
    public String toString() {
        return eventId + ":" + content;
    }
}
