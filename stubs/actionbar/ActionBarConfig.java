// Stand-in for the maker's action bar strategy config (miuix appcompat): what an ActionBarStrategy returns.
package actionbar;

public class ActionBarConfig {
    public boolean resizable = true;
    public int expandState = 1;
}
