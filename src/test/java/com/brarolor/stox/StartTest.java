/*
 * The test starts from the launcher intent in the manifest, goes through the splash screen into
 * the intro pager and then tries the pager's two buttons. The main looper is advanced by hand, so
 * the splash delay is pinned between 1900 and 2000 ms.
 */
package com.brarolor.stox;

import static org.junit.Assert.assertEquals;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


/** The start: the launcher from the manifest, the intro pager and its two buttons. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensIntroWhoseButtonsOpenSignUp() {
        // The intent comes from the package manager, so it is the launcher entry declared in the
        // manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brarolor.stox");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1900, MILLISECONDS);
        // Nothing has started after 1900 ms, and StartPageActivity starts by 2000 ms.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, next).setup().get();
        ViewPager pager = start.findViewById(R.id.slideViewPager);
        LinearLayout dots = start.findViewById(R.id.layoutDots);
        assertEquals(3, pager.getAdapter().getCount());
        // The fourth child of the dots layout is a counter text, "1/3" on the first page and "3/3"
        // after moving to the third.
        assertEquals("1/3", ((TextView) dots.getChildAt(3)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) dots.getChildAt(3)).getText().toString());

        // Both the sign-up and the login buttons open SignUpActivity.
        start.findViewById(R.id.btnSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.btnLogin).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
