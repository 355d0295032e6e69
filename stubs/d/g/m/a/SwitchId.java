// Stand-in for the MiPush SDK's internal switch ids, SwitchId.
package d.g.m.a;

public enum SwitchId {
    StatDataSwitch(1);

    private final int id;

    SwitchId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
