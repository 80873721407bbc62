/*
 * Tests profile editing against the stub server. signIn writes the signed-in state to prefs and
 * returns the server's own user record, so after each save the test reads that record to see what
 * reached the server. Each editor is started from MyUserEditActivity with next. It is filled in
 * and saved, and the test waits for it to finish, since saving is an asynchronous request.
 * nicknameRules checks two refusals, and deviceAccountSignsInFirst checks that a passid "0" page
 * leads to sign-in instead. settle runs after every test, so calls still in flight cannot answer
 * into the next one.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.alretec.reader.activity.user.UserTests.type;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: editing nickname, gender, birthday and bio from the home page's "edit" link. */
@RunWith(RobolectricTestRunner.class)
public class MyUserEditActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }

    /**
     * The edit screen is reached from the personal page's edit link, with the page opened through
     * CommonMethod.openUserGeneralInfo for passid 100001.
     */
    private static MyUserEditActivity open() {
        UserGeneralInfoActivity page = UserTests.launch(UserGeneralInfoActivity.class,
                host -> CommonMethod.openUserGeneralInfo(host, "100001"));
        click(page, R.id.mTVEditMyInfo);
        return next(page, MyUserEditActivity.class);
    }

    @Test
    public void editProfile() {
        // Signing in comes before open, because the edit link sends accounts that are not signed
        // in to LoginActivity.
        JsonObject user = UserTests.signIn(100001);
        MyUserEditActivity edit = open();
        TextView nickname = edit.findViewById(R.id.myuser_user_nickname_textview);
        assertEquals("读者一号", nickname.getText().toString());

        click(edit, R.id.myuser_edit_nickname);
        ModifyNameActivity name = next(edit, ModifyNameActivity.class);
        type(name, R.id.modify_name_edit, "新昵称");
        click(name, R.id.modify_name_save);
        // The editor finishes only once its save has been answered. After that point the server's
        // record already carries the new value.
        idleUntil(name::isFinishing);
        assertEquals("新昵称", user.get("nickname").getAsString());

        click(edit, R.id.myuser_edit_tag_sex);
        // ModifyNameActivity also serves as the gender editor; the row clicked decides which one
        // it shows.
        ModifyNameActivity gender = next(edit, ModifyNameActivity.class);
        ((RadioButton) gender.findViewById(R.id.modify_gender_female)).setChecked(true);
        click(gender, R.id.modify_name_save);
        idleUntil(gender::isFinishing);
        // Picking the female button stores gender 2 on the server.
        assertEquals(2, user.get("gender").getAsInt());

        click(edit, R.id.user_bio_layout);
        MyBioActivity bio = next(edit, MyBioActivity.class);
        type(bio, R.id.my_bio_edit, "只看科幻");
        click(bio, R.id.my_bio_save);
        idleUntil(bio::isFinishing);
        assertEquals("只看科幻", user.get("bio").getAsString());

        click(edit, R.id.user_birthday_layout);
        // The picker is confirmed without changing it. The test therefore waits for a change on
        // the server rather than for a known date, and then for the screen's text to match that
        // date.
        click(edit, R.id.tv_years_sure);
        TextView birthday = edit.findViewById(R.id.user_birthday_content_tv);
        idleUntil(() -> !"1990-01-01".equals(user.get("birthday").getAsString()));
        idleUntil(() -> user.get("birthday").getAsString().equals(birthday.getText().toString()));

        edit.getWindow(); // back on the screen: what it shows comes from the saved values
        // The main looper is run so the screen redraws from saved values. The nickname and gender
        // are then checked in prefs and the bio on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新昵称", prefs().getString("nickname", ""));
        assertEquals(2, prefs().getInt("gender", 0));
        assertEquals("只看科幻", ((TextView) edit.findViewById(R.id.user_bio_content_tv)).getText().toString());
    }

    /** Empty and taken nicknames are refused. */
    @Test
    public void nicknameRules() {
        JsonObject user = UserTests.signIn(100001);
        ModifyNameActivity name = UserTests.launch(ModifyNameActivity.class, host -> host.startActivity(
                new Intent(host, ModifyNameActivity.class).putExtra("nickname", "读者一号").putExtra("t", "nickname")));
        // A nickname of a single space counts as empty and is refused with the
        // modify_nickname_empty toast.
        type(name, R.id.modify_name_edit, " ");
        click(name, R.id.modify_name_save);
        idleUntil(() -> name.getString(R.string.modify_nickname_empty).equals(toast()));
        type(name, R.id.modify_name_edit, "书友" + 100001);
        // The stub data is locked while a second user who already holds the nickname is added,
        // because the server threads read the same object.
        synchronized (UserTests.data()) {
            UserTests.data().newUser(false).addProperty("nickname", "书友100001");
        }
        click(name, R.id.modify_name_save);
        idleUntil(() -> "该昵称已被使用".equals(toast()));
        // The screen stays open after the refusal, and the server keeps the old nickname.
        assertFalse(name.isFinishing());
        assertEquals("读者一号", user.get("nickname").getAsString());
    }

    /** The edit screen is for signed-in accounts: a device account is sent to sign in first. */
    @Test
    public void deviceAccountSignsInFirst() {
        // Passid "0" is the device account. Its edit link starts LoginActivity and names the edit
        // screen's class in the login_intent_target extra.
        UserGeneralInfoActivity page = UserTests.launch(UserGeneralInfoActivity.class,
                host -> CommonMethod.openUserGeneralInfo(host, "0"));
        click(page, R.id.mTVEditMyInfo);
        LoginActivity login = next(page, LoginActivity.class);
        assertEquals(MyUserEditActivity.class.getName(), login.getIntent().getStringExtra("login_intent_target"));
    }
}
