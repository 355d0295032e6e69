// Stand-in for the MiPush SDK's internal switch ids (obfuscated).
package d.g.m.a;

public enum f_2 {
    StatDataSwitch(1);

    private final int id;

    f_2(int id) {
        this.id = id;
    }

    public int a() {
        return id;
    }
}
