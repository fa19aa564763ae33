package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Unity and for the user: the start of the app. Robolectric hosts Android; this console creates the
 * manifest's launcher activity, starts the stand-in servers, and reads one command a line from standard input
 * (see README). It starts the activities that the app starts and hands their results back to the starter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
    private final Deque<Started> stack = new ArrayDeque<>();
    private final Map<Class<?>, Object> objects = new HashMap<>();
    private final Gson gson = new Gson();
    /** The last start that another app (WeChat, QQ) would answer: who started it and for which request code. */
    private Started outside;

    /** An activity the console created, with who started it and for which request code (-1: no result wanted). */
    private static class Started {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        SuperSDKServer.start();
        OpenSDKServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(Class.forName(launch.getComponent().getClassName()), launch, null, -1);
        System.out.println("ready: " + top().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (Throwable t) {
                Throwable cause = t.getCause() != null && t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("error: " + cause);
            }
            settle(600);
        }
    }

    private void execute(String line) throws Exception {
        String[] words = line.split("\\s+", 4);
        switch (words[0]) {
            case "call": // call CLASS METHOD [json array of string args]: static method, else on one object per class
                System.out.println("returns: " + invoke(Class.forName(words[1]), words[2], words.length > 3 ? words[3] : "[]"));
                break;
            case "start": { // start CLASS [json object of string/boolean extras]
                Intent intent = new Intent(top(), Class.forName(words[1]));
                if (words.length > 2) {
                    JsonObject extras = gson.fromJson(line.split("\\s+", 3)[2], JsonObject.class);
                    for (Map.Entry<String, JsonElement> e : extras.entrySet()) {
                        if (e.getValue().getAsJsonPrimitive().isBoolean()) intent.putExtra(e.getKey(), e.getValue().getAsBoolean());
                        else intent.putExtra(e.getKey(), e.getValue().getAsString());
                    }
                }
                top().startActivity(intent);
                break;
            }
            case "click":
                View v = find(words[1]);
                v.performClick();
                break;
            case "tap": { // tap TEXT: clicks the view that shows TEXT, or its nearest clickable parent (rows of a list)
                View t = withText(root(), line.split("\\s+", 2)[1]);
                while (t != null && !t.isClickable() && t.getParent() instanceof View) t = (View) t.getParent();
                if (t == null || !t.performClick()) System.out.println("nothing to tap");
                break;
            }
            case "type": { // type ID TEXT
                TextView t = (TextView) find(words[1]);
                String text = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
                if (t instanceof EditText) ((EditText) t).getText().replace(0, t.getText().length(), text);
                else t.setText(text);
                break;
            }
            case "back":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) d.onBackPressed();
                else top().onBackPressed();
                break;
            case "perm": { // perm grant|deny: answers the last permission prompt
                ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
                if (req == null) { System.out.println("no permission prompt"); break; }
                int[] results = new int[req.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Every requested permission gets the same answer, whereas the Android prompt
                    // lets the user grant some permissions and deny others.
                    results[i] = "grant".equals(words[1]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if ("grant".equals(words[1])) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
                top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
                break;
            }
            case "js": { // js INTERFACE METHOD [json array of string args]: as the shown page calls it
                ShadowWebView web = shadowOf(findWebView());
                Object hook = web.getJavascriptInterface(words[1]);
                System.out.println("returns: " + invokeOn(hook.getClass(), hook, words[2], words.length > 3 ? words[3] : "[]"));
                break;
            }
            case "alert": { // alert MESSAGE: the shown page calls alert(MESSAGE)
                WebView web = findWebView();
                shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), line.split("\\s+", 2)[1], null);
                break;
            }
            case "install": { // install PACKAGE: another app (WeChat com.tencent.mm, QQ com.tencent.mobileqq) is on the device
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = words[1];
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                break;
            }
            case "answer": { // answer RESULT_CODE [json object of int extras]: the other app's result for the last start it got
                Intent data = new Intent();
                if (words.length > 2) {
                    for (Map.Entry<String, JsonElement> e : gson.fromJson(line.split("\\s+", 3)[2], JsonObject.class).entrySet()) {
                        data.putExtra(e.getKey(), e.getValue().getAsInt());
                    }
                }
                // The starter gets onActivityResult while it is still resumed, because no activity
                // was opened for the other app. On Android the other app's activity would have
                // paused and stopped the starter, and the result would come just before the
                // starter's onResume.
                ReflectionHelpers.callInstanceMethod(Activity.class, outside.starter, "onActivityResult",
                        ReflectionHelpers.ClassParameter.from(int.class, outside.requestCode),
                        ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[1])),
                        ReflectionHelpers.ClassParameter.from(Intent.class, data));
                break;
            }
            case "wechat": { // wechat ERRCODE: WeChat answers the share (0 done, -2 cancel, other failed), as WeChat sends it
                Application app = RuntimeEnvironment.getApplication();
                com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
                resp.errCode = Integer.parseInt(words[1]);
                android.os.Bundle bundle = new android.os.Bundle();
                resp.toBundle(bundle);
                com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
                args.targetPkgName = app.getPackageName();
                args.bundle = bundle;
                com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args);
                Intent fromWeChat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
                shadowOf(top()).getNextStartedActivityForResult(); // the same start, as the top activity saw it
                open(Class.forName(fromWeChat.getComponent().getClassName()), fromWeChat, null, -1);
                break;
            }
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "look":
                look();
                break;
            case "png": // png FILE
                png(words[1]);
                break;
            default:
                System.out.println("commands: call, start, click, tap, type, back, perm, js, alert, install, answer, wechat, wait, look, png");
        }
    }

    private Object invoke(Class<?> cls, String name, String json) throws Exception {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                return invokeOn(cls, null, name, json);
            }
        }
        Object target = objects.get(cls);
        if (target == null) {
            try {
                target = cls.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException noSingleton) {
                target = null;
            }
        }
        if (target == null) {
            try {
                target = cls.getConstructor(Activity.class).newInstance(top());
            } catch (NoSuchMethodException e) {
                target = withActivity(cls);
            }
            objects.put(cls, target);
        }
        return invokeOn(cls, target, name, json);
    }

    private Object invokeOn(Class<?> cls, Object target, String name, String json) throws Exception {
        JsonArray array = gson.fromJson(json, JsonArray.class);
        Object[] args = new Object[array.size()];
        for (int i = 0; i < args.length; i++) args[i] = array.get(i).getAsString();
        for (Method m : cls.getMethods()) {
            Object[] full = m.getName().equals(name) ? fill(m.getParameterTypes(), args) : null;
            if (full != null) {
                return m.invoke(target, full);
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
    }

    /** Arguments for these parameters: the game activity where one takes it (Activity, Context), else the strings in order; null if they don't fit. */
    private Object[] fill(Class<?>[] types, Object[] strings) {
        Object[] out = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] != Object.class && types[i].isInstance(top())) out[i] = top();
            else if (types[i].isInterface() && types[i] != CharSequence.class) out[i] = printing(types[i]);
            else if (next < strings.length) out[i] = strings[next++];
            else return null;
        }
        return next == strings.length ? out : null;
    }

    /** A listener that prints each call, as a game script's AndroidJavaProxy would receive it. */
    private Object printing(Class<?> type) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "toString".equals(method.getName()) ? type.getSimpleName() : "equals".equals(method.getName()) ? proxy == args[0] : 0;
            }
            System.out.println("callback: " + type.getSimpleName() + "." + method.getName() + java.util.Arrays.toString(args == null ? new Object[0] : args));
            return null;
        });
    }

    /** An object made with the game activity as its first parameter (the others null), else with no argument. */
    private Object withActivity(Class<?> cls) throws Exception {
        for (java.lang.reflect.Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            if (paramTypes.length > 0 && paramTypes[0].isInstance(top())) {
                Object[] args = new Object[paramTypes.length];
                args[0] = top();
                return constructor.newInstance(args);
            }
        }
        return cls.getConstructor().newInstance();
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private void open(Class<?> cls, Intent intent, Activity starter, int requestCode) {
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<Activity>) cls, intent);
        // The top activity is paused and stopped here before the new one is created. Android
        // pauses it, creates, starts and resumes the new activity, and only then stops the old
        // one.
        if (!stack.isEmpty()) stack.peek().controller.pause().stop();
        stack.push(new Started(controller, starter, requestCode));
        controller.setup();
        System.out.println("activity: " + cls.getName());
    }

    /** Lets background work and the main looper run, then plays the part of Android that starts and finishes activities. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the clock follows the time that passes
            Thread.sleep(20);
            boolean changed = true;
            while (changed) {
                changed = false;
                Activity top = top();
                Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null || plain != null) {
                    Intent intent = next != null ? next.intent : plain;
                    if (intent.getComponent() == null
                            || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        System.out.println("intent not handled here: " + intent);
                        outside = new Started(null, top, next != null ? next.requestCode : -1);
                    } else if (!toRunning(intent)) {
                        open(Class.forName(intent.getComponent().getClassName()), intent, top, next != null ? next.requestCode : -1);
                    }
                    changed = true;
                } else if (top.isFinishing() && stack.size() > 1) {
                    Started done = stack.pop();
                    int code = shadowOf(top).getResultCode();
                    Intent data = shadowOf(top).getResultIntent();
                    // Here the finished activity is stopped and destroyed, and its result handed
                    // over, while the activity beneath is still stopped. Android restarts the one
                    // beneath, calls its onActivityResult just before its onResume, and stops and
                    // destroys the finished one after that.
                    done.controller.pause().stop().destroy();
                    System.out.println("finished: " + top.getClass().getName());
                    if (done.requestCode >= 0 && done.starter != null) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, done.starter, "onActivityResult",
                                ReflectionHelpers.ClassParameter.from(int.class, done.requestCode),
                                ReflectionHelpers.ClassParameter.from(int.class, code),
                                ReflectionHelpers.ClassParameter.from(Intent.class, data));
                    }
                    stack.peek().controller.restart().resume();
                    changed = true;
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A start of an activity that is running and single (its launch mode, or CLEAR_TOP / SINGLE_TOP) goes to it as a new
     * intent, and the activities above it finish, as Android does.
     */
    private boolean toRunning(Intent intent) throws Exception {
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Any launch mode other than standard, or either of the two flags on its own, counts as
        // single, and the match is looked for anywhere in the stack. Android reuses a singleTop
        // activity, or one started with FLAG_ACTIVITY_SINGLE_TOP, only when it is already on top.
        // With FLAG_ACTIVITY_CLEAR_TOP alone on a standard activity, Android also finishes that
        // activity and creates a new one instead of passing it the intent.
        boolean single = info.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
        Started running = null;
        for (Started s : stack) if (s.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) running = s;
        if (!single || running == null) return false;
        while (stack.peek() != running) {
            Started above = stack.pop();
            above.controller.pause().stop().destroy();
            System.out.println("finished: " + above.controller.get().getClass().getName());
        }
        running.controller.newIntent(intent);
        running.controller.restart().resume();
        System.out.println("new intent: " + intent.getComponent().getClassName());
        return true;
    }

    /** The window the user sees: a showing popup, else a showing dialog, else the top activity. */
    private View root() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The shown view with this id name, waiting up to two seconds for a page that is still on its way. */
    private View find(String idName) throws Exception {
        for (int i = 0; i < 20; i++) {
            try {
                return findNow(idName);
            } catch (IllegalArgumentException notYet) {
                settle(100);
            }
        }
        return findNow(idName);
    }

    private View findNow(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : shownWithId(root(), id);
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; v == null && id != 0 && i >= 0; i--) {
            if (shown.get(i).isShowing()) v = shownWithId(shown.get(i).getWindow().getDecorView(), id);
        }
        if (v == null && id != 0) v = shownWithId(top().getWindow().getDecorView(), id);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    /** The first view with this id that the user can see (pages hidden in a back stack keep their views). */
    private View shownWithId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private WebView findWebView() {
        WebView w = findWebViewIn(root());
        if (w == null) w = findWebViewIn(top().getWindow().getDecorView());
        if (w == null) throw new IllegalStateException("no page shown");
        return w;
    }

    private WebView findWebViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private void look() {
        System.out.println("activity: " + top().getClass().getName());
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (d != null && d.isShowing() ? d.getClass().getName() : "none"));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            List<String> texts = new ArrayList<>();
            views(ShadowToast.getLatestToast().getView(), texts, "");
            toast = String.join(" ", texts).trim();
        }
        System.out.println("toast: " + toast);
        List<String> lines = new ArrayList<>();
        views(root(), lines, "");
        for (String l : lines) System.out.println(l);
    }

    private void views(View v, List<String> out, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
                // an id made in code has no name
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v instanceof android.widget.CompoundButton) text = (((android.widget.CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
        if (v instanceof WebView) text = "page " + ((WebView) v).getUrl() + ", last script: " + shadowOf((WebView) v).getLastEvaluatedJavascript();
        if (!id.isEmpty() || !text.isEmpty()) {
            out.add(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out, indent + "  ");
        }
    }

    private void png(String file) throws Exception {
        View v = root();
        int w = Math.max(v.getWidth(), 1);
        int h = Math.max(v.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file + " " + w + "x" + h);
    }
}
