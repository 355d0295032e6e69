// Stand-in for the maker's miuix.hybrid.HybridActivity (also imported as miui.hybrid.HybridActivity): the activity that hosts a hybrid page, on the maker's AppCompatActivity.
package miuix.hybrid;

import miuix.appcompat.app.AppCompatActivity;

public class HybridActivity extends AppCompatActivity {
}
