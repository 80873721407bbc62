package com.alretec.reader.bbs;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.ModifyNameActivity;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.ForumApi;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The forum home (BBSActivity), reached from the main screen's "reader://bbs" link. */
@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {

    @After
    public void tearDown() {
        // Closes what the test opened, so the next test opens a new main screen and forum.
        close();
    }

    private static BBSActivity openForum() {
        MainActivity main = main();
        // The forum is reached the way a link in the app would reach it. Waiting for the first
        // answer to /bbsapi/post/ means the head and rows are filled on return.
        CommonMethod.openDeepLink(main, "reader://bbs");
        BBSActivity bbs = next(main, BBSActivity.class);
        answered("/bbsapi/post/", 1);
        return bbs;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void forumHomeShowsHeadAnnouncementsAndNewestPosts() {
        BBSActivity bbs = openForum();
        int people;
        synchronized (server().data()) {
            // The friends count is the community file's people plus the server's users, read under
            // the data lock.
            people = server().data().file("community").getAsJsonArray("people").size() + server().data().users().size();
        }
        assertEquals(String.valueOf(people), text(bbs.mLLBBSHeadView, R.id.tv_bbs_friends_num));
        assertEquals("6", text(bbs.mLLBBSHeadView, R.id.tv_bbs_posts_num));
        assertEquals("星海航线值得一读", text(bbs.mLLBBSHeadView, R.id.tv_bbs_hot_posts_one));
        assertEquals("新书推荐", text(bbs.mLLBBSHeadView, R.id.tv_bbs_hot_posts_one_tag));
        // The server holds a single hot post, so the second hot post block is gone.
        assertEquals(View.GONE, bbs.mLLBBSHeadView.findViewById(R.id.layout_bbs_hot_posts_two).getVisibility());
        // Row 0 holds the head, so the newest post is row 1. It shows its subject tag in the #tag#
        // form and a like count of 4.
        View first = row(bbs.mRVPostsList, 1);
        assertEquals("墨白", text(first, R.id.tv_reader_name));
        assertEquals("#新书推荐# 星海航线值得一读", text(first, R.id.tv_subject));
        assertEquals("4", text(first, R.id.tv_post_support_num));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_reader_vip).getVisibility());
    }

    @Test
    public void theLastForumShownComesBackWithoutTheServer() {
        openForum();
        // The forum is closed and the server stopped before it is opened again. The head count and
        // the first poster must still show, so the last forum shown was kept on the device.
        close();
        server().stop();
        BBSActivity again = openForum();
        assertEquals("6", text(again.mLLBBSHeadView, R.id.tv_bbs_posts_num));
        assertEquals("墨白", text(row(again.mRVPostsList, 1), R.id.tv_reader_name));
    }

    @Test
    public void likingAPostCountsOnceAndStaysAfterARefresh() {
        signIn();
        BBSActivity bbs = openForum();
        View box = row(bbs.mRVPostsList, 1).findViewById(R.id.ll_thumb_up_support);
        // The like shows at once as 4 + 1 = 5, and the heart stays selected after the server's
        // answer.
        tap(box);
        answered("/bbsapi/postLike/", 1);
        assertEquals("5", text(row(bbs.mRVPostsList, 1), R.id.tv_post_support_num));
        assertTrue(row(bbs.mRVPostsList, 1).findViewById(R.id.iv_suport).isSelected());
        // a liked post only shakes: no second like is sent
        tap(row(bbs.mRVPostsList, 1).findViewById(R.id.ll_thumb_up_support));
        assertEquals(1, requests("/bbsapi/postLike/"));
        assertEquals("5", text(row(bbs.mRVPostsList, 1), R.id.tv_post_support_num));
        JsonObject post;
        synchronized (server().data()) {
            post = server().data().file("community").getAsJsonArray("posts").get(0).getAsJsonObject();
        }
        // The server's own copy of the post now holds 5 likes, which the refresh below has to show
        // again.
        assertEquals(5, post.get("likes").getAsInt());
        // pulling down reloads page 1: the server's count and the caller's like come back
        bbs.onRefresh();
        answered("/bbsapi/post/", 2);
        assertEquals("5", text(row(bbs.mRVPostsList, 1), R.id.tv_post_support_num));
        assertTrue(row(bbs.mRVPostsList, 1).findViewById(R.id.iv_suport).isSelected());
    }

    @Test
    public void aGuestIsSentToLoginToLike() {
        BBSActivity bbs = openForum();
        tap(row(bbs.mRVPostsList, 1).findViewById(R.id.ll_thumb_up_support));
        // A guest tap starts the login screen and sends no like request, so the count stays at 4.
        assertEquals(LoginActivity.class.getName(), started(bbs));
        assertEquals(0, requests("/bbsapi/postLike/"));
        assertEquals("4", text(row(bbs.mRVPostsList, 1), R.id.tv_post_support_num));
    }

    @Test
    public void thePostersAvatarOpensTheirProfile() {
        BBSActivity bbs = openForum();
        tap(row(bbs.mRVPostsList, 2).findViewById(R.id.sdv_reader_icon));
        assertEquals(UserGeneralInfoActivity.class.getName(), started(bbs));
        // The avatar of row 2 passes that poster's passid, 100102, to the profile page.
        assertEquals("100102", shadowOf(bbs).getNextStartedActivity().getStringExtra("bbs_query_info_passid"));
    }

    @Test
    public void aPostersPageShowsTheirNameAndCountsNotTheSignedInReaders() {
        // A fresh reader signs in, so any name or counts that came from the signed-in reader would
        // differ from the poster's.
        signInNew();
        BBSActivity bbs = openForum();
        tap(row(bbs.mRVPostsList, 2).findViewById(R.id.sdv_reader_icon));
        View page = next(bbs, UserGeneralInfoActivity.class).getWindow().getDecorView();
        // The profile fills from its c=user&a=apiIndex answer, which must be in before the name
        // and the fan and follow counts are read.
        answered("c=user&a=apiIndex", 1);
        assertEquals("青禾", text(page, R.id.mTVTitleName));
        assertEquals("我的粉丝 0", text(page, R.id.mTVFans));
        assertEquals("我的关注 1", text(page, R.id.mTVFollows));
    }

    @Test
    public void postsSubjectsAndAnnouncementsOpenTheirPages() {
        BBSActivity bbs = openForum();
        tap(row(bbs.mRVPostsList, 2));
        // A row, a subject tag and an announcement each open a browser page under BBS_URL: the
        // post 12 page, the subject 1 list and post 12 again.
        assertEquals(ApiParamUtils.BBS_URL + "post/12", shadowOf(bbs).getNextStartedActivity().getStringExtra("url"));
        tap(bbs.mLLBBSHeadView.findViewById(R.id.tv_bbs_hot_posts_one_tag));
        assertEquals(ApiParamUtils.BBS_URL + "post/list/1", shadowOf(bbs).getNextStartedActivity().getStringExtra("url"));
        tap(bbs.mLLBBSHeadView.findViewById(R.id.layout_bbs_topic_one));
        assertEquals(ApiParamUtils.BBS_URL + "post/12", shadowOf(bbs).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void publishingChecksTheNicknameFirst() {
        BBSActivity bbs = openForum();
        // a guest logs in first
        tap(bbs.mFloatingActionButton);
        assertEquals(LoginActivity.class.getName(), started(bbs));
        // The login screen is taken off the started list, so the next started() check reads only
        // what the signed-in tap does.
        shadowOf(bbs).getNextStartedActivity();

        signIn();
        tap(bbs.mFloatingActionButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A signed-in reader first gets the nickname dialog, and no screen is started yet.
        assertEquals(null, started(bbs));
        // "change" (its label is an emptied text, so the dialog does not show the button): the
        // name screen for request 1, whose result 1 goes on to the editor
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ModifyNameActivity.class.getName(), started(bbs));
        Intent rename = shadowOf(bbs).getNextStartedActivityForResult().intent;
        assertEquals("读者一号", rename.getStringExtra("nickname"));
        // Answering request 1 with result 1 stands for a confirmed name. The forum then goes on to
        // the editor page.
        shadowOf(bbs).receiveResult(rename, 1, null);
        assertEquals(BrowserFrgtActivity.class.getName(), started(bbs));
        assertEquals(ApiParamUtils.BBS_URL + "post/editor", shadowOf(bbs).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() {
        BBSActivity bbs = openForum();
        // One head row, five posts from page 1 and one footer make 7 rows.
        assertEquals(1 + 5 + 1, bbs.mRVPostsList.getAdapter().getItemCount());
        scrollToEnd(bbs.mRVPostsList);
        answered("/bbsapi/post/?page=2", 1);
        // The sixth post, added by page 2, sits at row 6. Its subject is compared with the #闲聊#
        // tag stripped.
        assertEquals("周末书单", text(row(bbs.mRVPostsList, 6), R.id.tv_subject).replace("#闲聊# ", ""));
        scrollToEnd(bbs.mRVPostsList);
        answered("/bbsapi/post/?page=3", 1);
        // Page 3 adds nothing, so the count stays 1 + 6 + 1 and the footer at row 7 shows the
        // no-more-data text.
        assertEquals(1 + 6 + 1, bbs.mRVPostsList.getAdapter().getItemCount());
        assertEquals(bbs.getString(R.string.footview_no_data_then_add_book), text(row(bbs.mRVPostsList, 7), R.id.footer_prompt_text));
    }

    @Test
    public void aSubjectsPostsAskForThatSubject() {
        // Calls the forum API directly, with no screen, and checks that page 1 of subject "2" is
        // asked for with subjectId=2 in the query.
        ForumApi.loadPosts(1, "2", new JsonObjectCallback());
        answered("/bbsapi/post/", 1);
        assertEquals(1, requests("/bbsapi/post/?page=1&subjectId=2"));
    }
}
