/*
 * Checks the row layouts of CommentPreference, GalleryPreference and DividerPreference under
 * Robolectric by inflating and binding each one directly. The comment row should show its comment
 * attribute, be centred vertically and take no clicks. The gallery row should put its
 * contentLayout inside the container, show its title and hide its summary. The divider row should
 * be hidden.
 */
package miuix.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Inflates the preference's own row layout and binds it, as the preference list does. */
    private View bind(Preference preference) {
        // The row is inflated without a parent, so the root's layout_ attributes are not applied;
        // only the view tree and the bound state are checked.
        View row = LayoutInflater.from(context).inflate(preference.getLayoutResource(), null, false);
        // createInstanceForTests wraps the bare row so that onBindViewHolder can run without a
        // RecyclerView.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        return row;
    }

    @Test
    public void commentRowShowsItsTextAndTakesNoClicks() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.comment, "Keys are kept on this phone only").build();
        CommentPreference comment = new CommentPreference(context, attrs);

        LinearLayout row = (LinearLayout) bind(comment);

        assertEquals("Keys are kept on this phone only", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        // The mask keeps only the vertical gravity bits, so any horizontal gravity set on the row
        // does not affect the check.
        assertEquals(Gravity.CENTER_VERTICAL, row.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertFalse(row.isClickable());
        assertFalse(comment.isItemSelectable());
    }

    @Test
    public void galleryRowHostsItsLayoutUnderTheTitleAndDividerHidesOnAPhone() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Backup")
                .addAttribute(R.attr.contentLayout, "@layout/miuix_preference_comment").build();
        GalleryPreference gallery = new GalleryPreference(context, attrs);

        View row = bind(gallery);

        LinearLayout container = row.findViewById(R.id.container);
        // The content layout is the comment row itself, so the container's first child is that
        // inflated LinearLayout, and that layout's first child carries the comment id.
        assertEquals(R.id.comment, ((LinearLayout) container.getChildAt(0)).getChildAt(0).getId());
        assertEquals("Backup", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.summary).getVisibility());

        // The divider is built with null attributes and is expected to be GONE under Robolectric's
        // default device configuration.
        View divider = bind(new DividerPreference(context, null));
        assertEquals(View.GONE, divider.getVisibility());
    }
}
