/*
 * Opens Bob's profile as Alice and checks his name, sex icon, tieba age and four counts. It waits
 * only for the username, so the other fields must be set no later than the name.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;

import org.junit.Test;

public class ProfileTest extends AppTest {

    @Test
    public void showsNameSexAgeAndCounts() {
        loginAlice();
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(context, UserProfileActivity.class).putExtra("friendUid", BOB));
        waitFor(() -> "bob".equals(text(profile, R.id.username)));
        ImageView sex = profile.findViewById(R.id.sex);
        // getCreatedFromResId names the resource the drawable came from, the boy icon here.
        assertEquals(R.drawable.icon_pop_boy, shadowOf(sex.getDrawable()).getCreatedFromResId());
        assertEquals("6.5年", text(profile, R.id.tieba_age));
        assertEquals("3", text(profile, R.id.like_tieba));
        assertEquals("18", text(profile, R.id.user_thread));
        assertEquals("8", text(profile, R.id.like_people));
        assertEquals("120", text(profile, R.id.people_like_user));
    }

    private static String text(UserProfileActivity a, int id) {
        // Reads the shown text of a TextView on the profile screen by id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
