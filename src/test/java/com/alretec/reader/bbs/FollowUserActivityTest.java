/*
 * Checks that the followed-users screen, reached from the follows count on a profile, lists the
 * users the stub server returns for the attention request, and that tapping a row starts the
 * user-info screen for that user.
 */
package com.alretec.reader.bbs;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The users someone follows (FollowUserActivity), opened from the count on the personal page. */
@RunWith(RobolectricTestRunner.class)
public class FollowUserActivityTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void listsTheFollowedUsersAndOpensAProfile() {
        FollowUserActivity follows = fromProfile(R.id.mTVFollows, 1, FollowUserActivity.class);
        answered("/bbsapi/attention/100001", 1);
        assertEquals("北灯", ((TextView) row(follows.mRVFollow, 0).findViewById(R.id.id_follow_nickname)).getText().toString());
        tap(row(follows.mRVFollow, 0));
        // getNextStartedActivity returns the intent the tap asked for without launching it, so its
        // class name and its pass id extra can be read straight off it.
        Intent profile = shadowOf(follows).getNextStartedActivity();
        assertEquals(UserGeneralInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100103", profile.getStringExtra("bbs_query_info_passid"));
    }
}
