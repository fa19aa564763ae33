/*
 * Drives the game and its login activity under Robolectric for the sign-in tests. The constructor
 * starts OpenSDKServer and SuperSDKServer, sets up MainActivity and initialises SuperSDK. login()
 * clears the database, calls SuperSDK.login, and builds MainLoginActivity from the intent the game
 * started for result, keeping the request code for finishLogin. page(), view(), click(), type()
 * and choose() all read login, so login() must run before any of them. settle and until wait by
 * idling the main looper and sleeping in real time, which gives work off the main thread time to
 * finish.
 */
package com.fenmetix.opensdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.OpenSDK;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.repository.SignInRepository;
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity;
import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.supersdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.function.Supplier;

import start.OpenSDKServer;
import start.SuperSDKServer;

/** Plays the game and the user for the signin tests: the game's login, the pages' views, results back to the game. */
class SigninFlow {
    /**
     * Set up in the constructor; close() takes it through pause, stop and destroy.
     */
    final ActivityController<MainActivity> game;
    /**
     * Null until login() sets it; close() checks for that, but page() and the view helpers need it
     * set.
     */
    MainLoginActivity login;
    /**
     * Request code the game used to start the login for result; finishLogin hands the result back
     * under it.
     */
    private int loginRequest;

    SigninFlow() throws Exception {
        OpenSDKServer.start();
        SuperSDKServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        SuperSDK.init("Game", "1001", "ssdk-secret-1001", "");
        // Lets work that init posted to the main looper run before the first login.
        settle(200);
    }

    /** The game's login on a device with no stored account: MainLoginActivity as Android shows it, with its first page. */
    SigninFlow login() throws Exception {
        // The clearing runs on its own thread and is joined, so the tables are empty before
        // SuperSDK.login runs.
        Thread clear = new Thread(() -> OpenSDK.INSTANCE.getDatabase().clearAllTables());
        clear.start();
        clear.join();
        // Clears earlier messages so that unity() only finds those sent after this login.
        UnityPlayer.clearSentMessages();
        SuperSDK.login();
        // Robolectric records the start request instead of launching it, so the activity is built
        // here from that intent.
        ShadowActivity.IntentForResult next = until(() -> shadowOf(game.get()).getNextStartedActivityForResult());
        loginRequest = next.requestCode;
        login = Robolectric.buildActivity(MainLoginActivity.class, next.intent).setup().get();
        // Returns once a fragment is visible, that is, once the first page is shown.
        until(this::page);
        return this;
    }

    /** Ends the activities, so that their objects leave the buses. */
    void close() {
        if (login != null && !login.isDestroyed()) login.finish();
        game.pause().stop().destroy();
        // Idles after destroy so the callbacks posted during teardown run before the next test.
        settle(50);
    }

    /**
     * Idles the main looper, then sleeps 20 ms, until millis of wall time have passed; the body
     * runs at least once. Example: settle(50) idles at about 0, 20 and 40 ms, then stops at about
     * 60 ms.
     */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Tries value up to 250 times with a 20 ms settle after each miss, so it waits roughly 5 s
     * before failing. Null and Boolean.FALSE mean "not yet"; Boolean.TRUE and any other object are
     * returned.
     */
    static <T> T until(Supplier<T> value) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            settle(20);
        }
        throw new AssertionError("timed out");
    }

    /** The page the user sees. */
    Fragment page() {
        // Keeps the last visible fragment in the manager's list; returns null if none is visible,
        // which until() treats as not shown yet.
        Fragment shown = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        return shown;
    }

    <T extends Fragment> T page(Class<T> cls) {
        try {
            // On timeout, the error names the page that is shown instead and the latest toast.
            return cls.cast(until(() -> cls.isInstance(page()) ? page() : null));
        } catch (AssertionError e) {
            throw new AssertionError(cls.getSimpleName() + " not shown, but " + page() + "; toast " + toast());
        }
    }

    View view(String idName) {
        // Resolves the id by name among the login activity's resources and searches only the
        // current page's views.
        return page().getView().findViewById(login.getResources().getIdentifier(idName, "id", login.getPackageName()));
    }

    void click(String idName) {
        view(idName).performClick();
        // Settling lets work posted by the click, such as navigation, run before the next step.
        settle(50);
    }

    void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        // Settling lets reactions to the new text run before the next step.
        settle(50);
    }

    /** Clicks the entry of a sign-in type on the ALL page. */
    void choose(UIPageType type) {
        RecyclerView list = (RecyclerView) view("other_login");
        // The adapter position is the type's index in findAllKeys(); a type that is not there
        // gives -1, and the wait below times out.
        int position = SignInRepository.INSTANCE.findAllKeys().indexOf(type);
        until(() -> list.findViewHolderForAdapterPosition(position)).itemView.performClick();
        settle(100);
    }

    String string(String name) {
        return login.getString(login.getResources().getIdentifier(name, "string", login.getPackageName()));
    }

    /** The last toast's text, a custom one's too. */
    static String toast() {
        // getTextOfLatestToast is null for a toast built from a custom view; in that case the text
        // comes from the first TextView inside that view. With no toast at all, the result is
        // null.
        Toast t = ShadowToast.getLatestToast();
        String s = ShadowToast.getTextOfLatestToast();
        return s != null || t == null ? s : ((TextView) find(t.getView(), TextView.class)).getText().toString();
    }

    static View find(View v, Class<?> cls) {
        // Depth-first search: returns v if it is a cls, otherwise the first match among its
        // children in order, otherwise null.
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return cls.isInstance(v) ? v : null;
    }

    /** The code the server stand-in printed for a target ("mobile:CN:138...", "email:a@b.c"). */
    static String code(String target) {
        // OpenSDKServer's private static codes map is read by reflection; the call waits until it
        // holds a code for target.
        Map<String, String> codes = ReflectionHelpers.getStaticField(OpenSDKServer.class, "codes");
        return until(() -> codes.get(target));
    }

    /** Hands a finished activity's result to the one that started it, as Android would. */
    static void result(Activity starter, int requestCode, Activity done) {
        // Waits for done to call finish(), then passes on the result code and intent it set.
        until(done::isFinishing);
        result(starter, requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void result(Activity to, int requestCode, int resultCode, Intent data) {
        // onActivityResult is protected, so it is invoked reflectively through Activity's
        // declaration, which still runs the activity's override.
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
        settle(100);
    }

    void finishLogin() {
        result(game.get(), loginRequest, login);
    }

    /** The game's message containing text. */
    static String unity(String text) {
        // Waits for the first message sent to Unity since the last clear that contains text.
        return until(() -> UnityPlayer.getSentMessages().stream().filter(m -> m.contains(text)).findFirst().orElse(null));
    }
}
