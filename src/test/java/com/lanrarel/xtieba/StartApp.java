package com.lanrarel.xtieba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.WebLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Start example (README): launches MainActivity against the stub, logs in on the stub's login page
 * as the browser would, then prints the main screen and saves target/main-screen.png.
 * Kept out of the plain test run; `mvn test -Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // nobody is logged in yet: the launcher hands over to the login page and closes
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        WebLoginActivity login = open(WebLoginActivity.class, next);
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        signIn(page, "alice", "alice123");
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());

        MainActivity main = open(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.tieba_list);
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.username);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && name.length() > 0);
        shadowOf(main.getMainLooper()).idle();
        System.out.println("user: " + name.getText());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("forum: " + ((TextView) grid.getChildAt(i).findViewById(R.id.tiebaName)).getText());
        }
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
