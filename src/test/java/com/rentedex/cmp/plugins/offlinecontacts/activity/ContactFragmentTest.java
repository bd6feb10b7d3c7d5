/*
 * Attaches ContactFragment to a FragmentActivity and reads the adapters of its member list and
 * search list. Members are put into Realm through ContactsTestData for whichever server was logged
 * in last. After each text change the main looper is idled for 400 ms so delayed search work runs
 * before the adapters are read. The tests cover listing, search by spelling and by phone, opening
 * a found member, keeping search on the current server, and hiding the no-results text.
 */
package com.rentedex.cmp.plugins.offlinecontacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.offlinecontacts.ContactsTestData;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.ui.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Test
    public void listsAndSearchesTheDownloadedMembers() {
        ContactsTestData.login("http://127.0.0.1:1");
        // the Realm list as the download leaves it, in spelling order
        ContactsTestData.downloadedMembers(new String[][]{{"2", "李四", "lisi", "L", "13800000002"},
                {"3", "王五", "wangwu", "W", "13800000003"}, {"1", "张三", "zhangsan", "Z", "13800000001"}});

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once. The idle that follows runs whatever it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(4, list.getAdapter().getCount()); // header + 3 members

        ListView found = (ListView) activity.findViewById(R.id.list_search_view);
        EditText search = (EditText) activity.findViewById(R.id.et_search_input);
        search.setText("lisi");
        // Advances the main looper's clock by 400 ms, running tasks posted with delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // "lisi" matches the spelling field, so exactly one member is expected.
        assertEquals("李四", ((OffUserRealmObj) found.getAdapter().getItem(0)).getName());
        assertEquals(1, found.getAdapter().getCount());

        // A full mobile number is searched next and is expected to find member 3 only.
        search.setText("13800000003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListAdapter byPhone = found.getAdapter();
        assertEquals(1, byPhone.getCount());
        assertEquals("王五", ((OffUserRealmObj) byPhone.getItem(0)).getName());

        // Clicks the first row with a view taken from the adapter, at position 0 with id 0.
        found.performItemClick(byPhone.getView(0, null, found), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The opened page URL is expected to carry the clicked member's id, 3.
        assertTrue(next.getStringExtra("url").contains("id=3&"));
    }

    @Test
    public void searchStaysOnThisServer() {
        ContactsTestData.login("http://127.0.0.1:1");
        // This member is stored under the first server's id.
        ContactsTestData.downloadedMembers(new String[][]{{"2", "李四", "lisi", "L", "13800000002"}});
        // the same user on a second server, whose list is empty
        ContactsTestData.login("http://127.0.0.1:2");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commitNow();
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("lisi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The member saved under the first server must not be found while the second server is
        // logged in.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_search_view)).getAdapter().getCount());
    }

    @Test
    public void noResultsTextStaysHiddenWhenTheSearchFindsMembers() {
        ContactsTestData.login("http://127.0.0.1:1");
        ContactsTestData.downloadedMembers(new String[][]{});

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commitNow();
        ListView found = (ListView) activity.findViewById(R.id.list_search_view);
        // The no-results view is taken as the second child of the search list's parent.
        View noResults = ((ViewGroup) found.getParent()).getChildAt(1);
        // With no members and no search yet, the text starts hidden.
        assertEquals(View.GONE, noResults.getVisibility());

        // the download ends after the list was first shown empty
        ContactsTestData.downloadedMembers(new String[][]{{"2", "李四", "lisi", "L", "13800000002"}});
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("lisi");
        // The members were written after the fragment first showed an empty list, and the search
        // must still find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, found.getAdapter().getCount());
        // A search that finds one member keeps the no-results text hidden.
        assertEquals(View.GONE, noResults.getVisibility());
    }
}
