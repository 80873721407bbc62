/*
 * Checks the personal home page that CommonMethod.openUserGeneralInfo opens for a passid, loaded
 * from the test server. UserTests signs the reader in, launches the page from a host, waits on the
 * fields the server's answer fills and follows the screens the page's buttons start. The second
 * test edits the shared server data and the preferences before launching, so the page has to
 * choose between the visited reader's photo and the signed-in reader's own.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.util.CommonMethod;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the personal home page the menu's avatar opens. */
@RunWith(RobolectricTestRunner.class)
public class UserGeneralInfoActivityTest {

    @After
    public void settle() {
        // Runs after each test through UserTests.settle, so the next test does not inherit this
        // one's state.
        UserTests.settle();
    }

    @Test
    public void showsReadTimeCommentsAndPreferences() {
        UserTests.signIn(100001);
        UserGeneralInfoActivity page = UserTests.launch(UserGeneralInfoActivity.class,
                host -> CommonMethod.openUserGeneralInfo(host, "100001"));
        TextView hours = page.findViewById(R.id.mTVReadTimeHour);
        // The hours field fills in only after the server answers, so the test polls on it. Once it
        // reads 2, the minutes, the comment block and the two preferences come from the same
        // answer.
        idleUntil(() -> "2".equals(hours.getText().toString()));
        assertEquals("15", ((TextView) page.findViewById(R.id.mTVReadTimeMinute)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mLLHasCommentLayout).getVisibility());
        assertEquals("科幻", ((TextView) page.findViewById(R.id.mTVReadPreference1)).getText().toString());
        assertEquals("悬疑", ((TextView) page.findViewById(R.id.mTVReadPreference2)).getText().toString());

        click(page, R.id.mTVLookRanking);
        BrowserFrgtActivity rank = next(page, BrowserFrgtActivity.class);
        // The ranking opens in the in-app browser, and only the query part of its url is checked.
        assertTrue(rank.getIntent().getStringExtra("url").contains("c=readtime&a=rank&param="));
        click(page, R.id.mTVEditMyInfo);
        next(page, MyUserEditActivity.class);
    }

    /** Another reader's page shows that reader's photo, not the signed-in reader's own. */
    @Test
    public void anotherReadersPageShowsTheirPhoto() {
        String base = TestTinkerApplication.server().baseUrl();
        int me;
        // The server's data is changed under its lock: it gives reader 100001 the photo page.png
        // and creates a second reader, whose passid becomes the signed-in one.
        synchronized (UserTests.data()) {
            UserTests.data().userByPassid(100001).addProperty("avatar", base + "files/page.png");
            me = UserTests.data().newUser(false).get("passid").getAsInt();
        }
        UserTests.signIn(me);
        // The signed-in reader's own photo in the preferences is cover.png, a different file, so
        // an assert on page.png tells the two apart.
        UserTests.prefs().edit().putString("photo", base + "files/cover.png").commit();
        UserGeneralInfoActivity page = UserTests.launch(UserGeneralInfoActivity.class,
                host -> CommonMethod.openUserGeneralInfo(host, "100001"));
        TextView name = page.findViewById(R.id.mTVTitleName);
        // The title name shows only after the visited reader's data has arrived, so the photo
        // views are checked after it.
        idleUntil(() -> "读者一号".equals(name.getText().toString()));
        for (int id : new int[]{R.id.mHeadUserPhoto, R.id.blur_view}) {
            // The drawee's controller is turned into a string, and the assert reads the image url
            // out of that text. Both the round photo and the blurred background must point at
            // page.png.
            String shown = String.valueOf(((SimpleDraweeView) page.findViewById(id)).getController());
            assertTrue(shown, shown.contains(base + "files/page.png"));
        }
    }
}
