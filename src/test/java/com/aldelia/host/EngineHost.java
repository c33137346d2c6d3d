/*
 * Runs the app's AldeLiaActivity inside Robolectric and replays engine-side calls from a script
 * file, echoing each line and its result. startActivity fills the static controller that screen,
 * install and run all need, and it pauses the two engine loopers so that only idle moves them.
 * Every script line goes through one switch case and then through idle, which interleaves the
 * main, GL and background loopers one task at a time. Plug-in methods are found by reflection in
 * call, which uses convert to fit JSON arguments to a parameter list; text formats what comes
 * back.
 */
package com.aldelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.aldelia.plugin.AldeLia;
import com.aldelia.plugin.AldeLiaActivity;
import com.aldelia.plugin.JSON;
import com.aldelia.plugin.JsonUtils;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The engine's part (its C++ side is not rebuilt): starts the real AldeLiaActivity under Robolectric,
 * then plays the engine calls of a script (-Dscript=FILE), one per line:
 * <pre>
 * load com/aldelia/plugin/PluginMisc                        AldeLia.loadPlugin
 * call com/aldelia/plugin/PluginMisc localNotify ["t","c",10]  a method by name, its arguments as a JSON array
 * pause | resume | stop | start | back | destroy           the Activity's lifecycle
 * result 19000 -1 {"AD_STATUS":"CLOSE"}                    onActivityResult with an Intent carrying these extras
 * intent {"aldelia_misc_local_notification_id":1}          a new Intent with these extras (onNewIntent)
 * screen                                                   the screen last started for a result runs; its result comes back
 * installed com.google.android.youtube                     that app is on the device
 * sleep 300                                                wait (timers, delayed posts)
 * </pre>
 * After each line it runs the main looper and the engine's threads until idle, and it prints every
 * call that reached the engine (see {@link EngineCalls}). Tests use {@link #startActivity()} and
 * {@link #idle()} the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHost {
    /**
     * Set by startActivity and shared by every other helper; screen, install and each lifecycle
     * line of run dereference it, so startActivity must come first.
     */
    public static ActivityController<AldeLiaActivity> controller;

    /**
     * Clears the recorded calls before setup, so calls the Activity makes while being created are
     * kept and none from an earlier run remain.
     */
    public static AldeLiaActivity startActivity() {
        EngineCalls.clear();
        controller = Robolectric.buildActivity(AldeLiaActivity.class).setup();
        // The engine's threads run only in idle(), in turn with the main looper.
        for (Looper looper : loopers().subList(1, 3)) {
            // subList(1, 3) takes the GL and background loopers, which loopers() lists after the
            // main one; both AldeLia handler fields must be set by the end of setup, or this
            // throws IndexOutOfBoundsException. A paused looper queues posted tasks instead of
            // running them at once.
            shadowOf(looper).pause();
        }
        return controller.get();
    }

    /**
     * Runs the main looper, the GL thread and the background thread, one task of each in turn (as they
     * run side by side on a device), until none has work left.
     */
    public static void idle() {
        // Stops after 10000 rounds even if work is left, with no error. Example: main looper with
        // 2 tasks and GL with 1: round 1 runs one of each, round 2 runs main's second, and round 3
        // finds none busy and returns.
        for (int round = 0; round < 10000; round++) {
            boolean busy = false;
            // loopers() is read again each round, so a handler that AldeLia stores in its field
            // during a task joins from the next round on.
            for (Looper looper : loopers()) {
                ShadowLooper shadow = shadowOf(looper);
                if (!shadow.isIdle()) {
                    busy = true;
                    shadow.runOneTask();
                }
            }
            if (!busy) {
                return;
            }
        }
    }

    /** Does what the system does with the screen last started for a result: runs it and hands its result back. */
    public static int screen() throws Exception {
        // This takes the screen off Robolectric's list, so each screen line handles the next one
        // started; with none left it gives null and the next line throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the same Intent and running setup lets the screen read its extras and set
        // its result before the result is read below.
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // receiveResult looks up the request code stored with this Intent and calls the main
        // Activity's onActivityResult with the screen's result code and Intent; the request code
        // is returned for run to print.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started.requestCode;
    }

    /** Installs an app on the device, with the YouTube app's standalone player that the YouTube stand-in starts. */
    public static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        ShadowPackageManager packages = shadowOf(controller.get().getPackageManager());
        packages.installPackage(app);
        // Only for the YouTube package is a resolve entry added, so that an ACTION_PLAY Intent
        // aimed at it resolves to StandalonePlayerActivity; other packages get no activities.
        if (packageName.equals(YouTubeStandalonePlayer.PLAYER_PACKAGE)) {
            ResolveInfo player = new ResolveInfo();
            player.activityInfo = new ActivityInfo();
            player.activityInfo.packageName = packageName;
            player.activityInfo.name = "StandalonePlayerActivity";
            packages.addResolveInfoForIntent(new Intent(YouTubeStandalonePlayer.ACTION_PLAY).setPackage(packageName), player);
        }
    }

    /**
     * The main looper always comes first, then those of AldeLia's static glHandler and
     * backgroundHandler fields in that order; a field still null is skipped, so the list holds one
     * to three loopers.
     */
    private static List<Looper> loopers() {
        List<Looper> loopers = new ArrayList<Looper>();
        loopers.add(Looper.getMainLooper());
        for (String name : new String[] {"glHandler", "backgroundHandler"}) {
            Handler handler = ReflectionHelpers.getStaticField(AldeLia.class, name);
            if (handler != null) {
                loopers.add(handler.getLooper());
            }
        }
        return loopers;
    }

    /**
     * Each line is echoed with "> " and any result with "  = ", and idle runs before the next
     * line, so the engine calls a line causes print under it.
     */
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        }
        // Printing is turned on before startActivity, so calls made during setup print too.
        EngineCalls.print = true;
        AldeLiaActivity activity = startActivity();
        System.out.println("started " + activity.getClass().getName());
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            // Strips a trailing comment: whitespace, #, then text with no quote, ] or } to the
            // end. In call x m ["a"] # note the note goes; in call x m ["a #b"] the # stays, since
            // a quote and ] follow it.
            line = line.replaceFirst("\\s+#[^\"\\]}]*$", "").trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most four words, so the JSON arguments stay whole: call P m ["t", "c", 10] gives
            // words[3] = ["t", "c", 10].
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "load":
                    System.out.println("  = " + AldeLia.loadPlugin(words[1]));
                    break;
                case "call":
                    System.out.println("  = " + text(call(words[1], words[2], new JSONArray(words.length > 3 ? words[3] : "[]"))));
                    break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "stop": controller.stop(); break;
                // "start" maps to restart, which runs the restart and start callbacks after stop.
                case "start": controller.restart(); break;
                case "destroy": controller.destroy(); break;
                case "back": controller.get().onBackPressed(); break;
                case "result":
                    // onActivityResult is protected, hence the reflective call; words[1] is the
                    // request code, words[2] the result code, and extras default to an empty
                    // object.
                    ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult",
                            ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[1])),
                            ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[2])),
                            ReflectionHelpers.ClassParameter.from(Intent.class, intent(words.length > 3 ? words[3] : "{}")));
                    break;
                case "intent":
                    // Takes the JSON from the whole rest of the line, since split would cut extras
                    // containing spaces into several words.
                    controller.newIntent(intent(line.substring(6).trim()));
                    break;
                case "screen":
                    System.out.println("  = " + screen());
                    break;
                case "installed":
                    install(words[1]);
                    break;
                case "sleep":
                    // The real sleep lets wall-clock time pass; idleFor then moves the main
                    // looper's clock on by the same ms and runs what became due, such as a post
                    // delayed 300 ms under sleep 300.
                    long ms = Long.parseLong(words[1]);
                    Thread.sleep(ms);
                    shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            idle();
        }
    }

    /**
     * Maps each extra by its parsed JSON type: 1 becomes an int extra, 5000000000 a long, 1.5 a
     * double, true a boolean; a nested object, an array or null is stored as its text, such as
     * "null".
     */
    private static Intent intent(String extrasJson) throws Exception {
        Intent intent = new Intent();
        JSONObject extras = new JSONObject(extrasJson);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = extras.get(key);
            if (v instanceof Integer) {
                intent.putExtra(key, (int) (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra(key, (long) (Long) v);
            } else if (v instanceof Double) {
                intent.putExtra(key, (double) (Double) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) v);
            } else {
                intent.putExtra(key, String.valueOf(v));
            }
        }
        return intent;
    }

    /** Calls a method of a loaded plug-in (or a static one of the program's own class) as JNI would, whatever its access. */
    static Object call(String jniName, String method, JSONArray args) throws Exception {
        Object target = AldeLia.getPlugin(jniName);
        if (target == null && !jniName.startsWith("com/aldelia/")) {
            throw new ClassNotFoundException(jniName + " is not the program's own class");
        }
        Class<?> cls = target != null ? target.getClass() : Class.forName(jniName.replace('/', '.'));
        // First the overload whose JSON parameters take only objects and arrays, so that a string
        // goes to a String parameter where there is one; then any overload.
        for (boolean strict : new boolean[] {true, false}) {
            // Walks up the superclasses, so a method declared on a parent, even a private one, is
            // found after the subclass's own.
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Example: for ["x"] with overloads m(JSON) and m(String), the strict pass
                    // rejects m(JSON) for a string and picks m(String). getDeclaredMethods has no
                    // set order, so when two overloads fit in the same pass either may be called.
                    Object[] values = m.getName().equals(method) ? convert(m.getParameterTypes(), args, strict) : null;
                    // invoke with a null target needs a static method, so without a plug-in
                    // instance only static methods qualify; setAccessible then opens any access
                    // level.
                    if (values != null && (target != null || Modifier.isStatic(m.getModifiers()))) {
                        m.setAccessible(true);
                        return m.invoke(target, values);
                    }
                }
            }
        }
        throw new NoSuchMethodException(jniName + "." + method + " for " + args);
    }

    /**
     * Returns null when the counts differ or any argument fits none of the rules, tried in order;
     * call reads null as no match.
     */
    private static Object[] convert(Class<?>[] types, JSONArray args, boolean strict) throws Exception {
        if (types.length != args.length()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = args.get(i);
            Class<?> t = types[i];
            boolean number = v instanceof Number;
            // For a primitive parameter JSON null falls through to the end and rejects the method.
            if (v == JSONObject.NULL && !t.isPrimitive()) {
                values[i] = null;
            } else if (t == JSON.class && (!strict || v instanceof JSONObject || v instanceof JSONArray)) {
                values[i] = v instanceof JSONObject ? JsonUtils.toMap((JSONObject) v)
                        : v instanceof JSONArray ? JsonUtils.toList((JSONArray) v) : JSON.initializeFromObject(v);
            } else if (t == String.class && v instanceof String) {
                values[i] = v;
            } else if ((t == int.class || t == Integer.class) && number) {
                values[i] = ((Number) v).intValue();
            } else if ((t == long.class || t == Long.class) && number) {
                values[i] = ((Number) v).longValue();
            } else if ((t == float.class || t == Float.class) && number) {
                values[i] = ((Number) v).floatValue();
            } else if ((t == double.class || t == Double.class) && number) {
                values[i] = ((Number) v).doubleValue();
            } else if ((t == boolean.class || t == Boolean.class) && v instanceof Boolean) {
                values[i] = v;
            } else if (v instanceof JSONObject && (t.isAssignableFrom(HashMap.class) || t.isAssignableFrom(Hashtable.class))) {
                Map<String, String> map = t.isAssignableFrom(HashMap.class) ? new HashMap<String, String>() : new Hashtable<String, String>();
                JSONObject o = (JSONObject) v;
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, o.getString(key));
                }
                values[i] = map;
            } else if (t == String[].class && v instanceof JSONArray) {
                String[] strings = new String[((JSONArray) v).length()];
                for (int j = 0; j < strings.length; j++) {
                    strings[j] = ((JSONArray) v).getString(j);
                }
                values[i] = strings;
            } else if (t == byte[].class && v instanceof String) {
                values[i] = ((String) v).getBytes(StandardCharsets.UTF_8);
            } else if (t == Object.class && !strict) {
                values[i] = v;
            } else {
                return null;
            }
        }
        return values;
    }

    /**
     * Arrays, primitive ones too, are copied item by item and printed with deepToString, so
     * int[]{1, 2} prints [1, 2]; anything else goes through String.valueOf, so null prints null.
     */
    private static String text(Object value) {
        if (value != null && value.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++) {
                items[i] = Array.get(value, i);
            }
            return Arrays.deepToString(items);
        }
        return String.valueOf(value);
    }
}
