// Stand-in for the maker's action bar strategy parameters (miuix appcompat): what an ActionBarStrategy is given.
package actionbar;

public class ActionBarParams {
}
