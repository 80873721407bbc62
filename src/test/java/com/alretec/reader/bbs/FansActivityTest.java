/*
 * Tests FansActivity using the CommunityFlow helpers. One test opens the list from the personal
 * page's fans count and checks the nicknames and bios in the rows. It then checks that tapping a
 * fan opens that fan's profile. The other test opens the list directly for passid 100102 and
 * expects the empty-record view. close runs after each test.
 */
package com.alretec.reader.bbs;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's fans (FansActivity), opened from the fans count on the personal page. */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

    @After
    public void tearDown() {
        close();
    }

    /**
     * The passid in the intent extra is the same one in the follower path given to answered.
     */
    private static FansActivity open(String passid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class)
                .putExtra("bbs_query_info_passid", passid);
        FansActivity fans = launch(FansActivity.class, intent);
        answered("/bbsapi/follower/" + passid, 1);
        return fans;
    }

    @Test
    public void listsTheFollowersAndOpensAFansProfile() {
        FansActivity fans = fromProfile(R.id.mTVFans, 2, FansActivity.class);
        answered("/bbsapi/follower/" + READER, 1);
        View first = row(fans.mRVFans, 0);
        assertEquals("墨白", ((TextView) first.findViewById(R.id.id_fans_nickname)).getText().toString());
        assertEquals("只读长篇", ((TextView) first.findViewById(R.id.id_fans_bio)).getText().toString());
        // The second fan has no bio, so the row shows the user_no_bio string.
        assertEquals(fans.getString(R.string.user_no_bio),
                ((TextView) row(fans.mRVFans, 1).findViewById(R.id.id_fans_bio)).getText().toString());
        tap(row(fans.mRVFans, 1));
        Intent profile = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserGeneralInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is started with the tapped fan's passid, 100102, in the same extra that
        // FansActivity reads.
        assertEquals("100102", profile.getStringExtra("bbs_query_info_passid"));
    }

    @Test
    public void aUserWithoutFansSeesTheEmptyView() {
        // Passid 100102, the fan seen in the first test, has no followers of its own, so the empty
        // view is shown.
        FansActivity fans = open("100102");
        assertEquals(View.VISIBLE, fans.mLLNoRecordLayout.getVisibility());
    }
}
