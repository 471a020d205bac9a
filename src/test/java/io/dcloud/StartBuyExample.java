/*
 * Runs one startBuy by hand with the JSON from the json system property and prints what came of
 * it. awaitAnswer, shared with NjsHelloTest, idles the main looper up to 200 times with 50 ms
 * sleeps, about 10 seconds, so a late reply can reach the main thread. run then prints either the
 * toast or the product screen's labels and its visible pay buttons.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.dcloud.JYD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the hybrid-app runtime's part, as its JavaScript would, under Robolectric:
 * mvn test -Dtest=StartBuyExample -Djson='{"ip":"http://127.0.0.1:8089",…}'
 */
@RunWith(RobolectricTestRunner.class)
public class StartBuyExample {

    /** Lets the main looper run until NjsHello opens a screen or shows a toast; the screen's intent, or null. */
    static Intent awaitAnswer(Activity host) throws InterruptedException {
        // Any non-null toast text ends the loop, and the method then returns null, the failure
        // case.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Peeking first means the intent is consumed with getNextStartedActivity only when one
            // exists.
            if (shadowOf(host).peekNextStartedActivity() != null) {
                return shadowOf(host).getNextStartedActivity();
            }
            // Sleeping gives work outside the main looper time to post its result before the next
            // idle.
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        NjsHello njsHello = new NjsHello();
        njsHello.startBuy(System.getProperty("json"), host);
        // The observer is set after startBuy and before test(), so only the event from test() is
        // printed.
        njsHello.setEventObserver(name -> System.out.println("onEventInvoked: " + name));
        njsHello.test();
        NjsHello.testCount();
        System.out.println();

        Intent intent = awaitAnswer(host);
        if (intent == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        System.out.println(((TextView) screen.findViewById(R.id.product_name)).getText());
        System.out.println(((TextView) screen.findViewById(R.id.product_price)).getText());
        for (int id : new int[] {R.id.btn_zfb_submit, R.id.btn_wx_submit}) {
            TextView button = screen.findViewById(id);
            // Only visible buttons are printed, which mirrors the pay list in the JSON.
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("pay button: " + button.getText());
            }
        }
    }
}
