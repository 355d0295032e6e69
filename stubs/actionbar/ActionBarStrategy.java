// Stand-in for the maker's action bar strategy (miuix appcompat): decides how an ActionBar's title behaves.
package actionbar;

import miuix.appcompat.app.ActionBar;

public interface ActionBarStrategy {
    ActionBarConfig config(ActionBar actionBar, ActionBarParams params);
}
