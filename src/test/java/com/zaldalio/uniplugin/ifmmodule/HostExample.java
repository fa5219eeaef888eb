package com.zaldalio.uniplugin.ifmmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/**
 * Plays the uni-app runtime's part: creates the module registered as XQUniPluginIfmModule in
 * assets/dcloud_uniplugins.json, with the application as its context,
 * calls its @UniJSMethod methods by name with the arguments in the JSON file of calls named by
 * -Dcalls, prints each callback's value, toast and the activity each call started, and starts
 * that activity as the system would. base_address_url is first set to -Dserver (default
 * http://127.0.0.1:8090), as on a device that called ifmCall before.
 * Run: mvn test -Dtest=HostExample -Dcalls=calls.example.json (kept out of the default run).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final String MODULE = "XQUniPluginIfmModule";
    private final Gson gson = new Gson();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("base_address_url", System.getProperty("server", "http://127.0.0.1:8090")).commit();
        // As uni.requireNativePlugin(MODULE) does: the class registered under the name in the
        // plug-in's dcloud_uniplugins.json, created by the host.
        UniModule module = null;
        try (Reader registration = new InputStreamReader(app.getAssets().open("dcloud_uniplugins.json"), StandardCharsets.UTF_8)) {
            for (JsonElement group : gson.fromJson(registration, JsonObject.class).getAsJsonArray("nativePlugins")) {
                for (JsonElement entry : group.getAsJsonObject().getAsJsonArray("plugins")) {
                    JsonObject plugin = entry.getAsJsonObject();
                    if ("module".equals(plugin.get("type").getAsString()) && MODULE.equals(plugin.get("name").getAsString())) {
                        module = (UniModule) Class.forName(plugin.get("class").getAsString()).getDeclaredConstructor().newInstance();
                    }
                }
            }
        }
        if (module == null) throw new IllegalStateException("no module " + MODULE + " in dcloud_uniplugins.json");
        System.out.println("module " + MODULE + ": " + module.getClass().getName());
        module.mUniSDKInstance = new UniModule.UniSDKInstance(app);
        List<Map<String, Object>> calls = gson.fromJson(Files.readString(Paths.get(System.getProperty("calls", "calls.example.json"))),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        ShadowApplication shadow = shadowOf(app);
        for (Map<String, Object> call : calls) {
            Method method = null;
            for (Method m : module.getClass().getMethods()) {
                if (m.getName().equals(call.get("method")) && m.isAnnotationPresent(UniJSMethod.class)) method = m;
            }
            if (method == null) throw new IllegalArgumentException("no @UniJSMethod " + call.get("method"));
            List<Object> answers = new ArrayList<>();
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = method.getParameterTypes()[i] == UniJSCallback.class ? (UniJSCallback) answers::add
                        : call.getOrDefault("args", new HashMap<>());
            }
            System.out.println("> " + call.get("method") + " " + gson.toJson(call.get("args")));
            int toasts = shadow.getShownToasts().size();
            method.invoke(module, args);
            // The answers come from other threads through the main looper: idle it until something
            // came and 0.5 s passed without more, or 3 s passed with nothing.
            long start = System.currentTimeMillis(), last = start;
            int seen = 0;
            while (System.currentTimeMillis() - (seen > 0 ? last : start) < (seen > 0 ? 500 : 3000)) {
                shadowOf(Looper.getMainLooper()).idle();
                int now = answers.size() + shadow.getShownToasts().size() - toasts + (shadow.peekNextStartedActivity() != null ? 1 : 0);
                if (now > seen) { seen = now; last = System.currentTimeMillis(); }
                Thread.sleep(20);
            }
            for (Object answer : answers) System.out.println("  callback: " + gson.toJson(answer));
            if (toasts < shadow.getShownToasts().size()) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            for (Intent service; (service = shadow.getNextStartedService()) != null; ) {
                System.out.println("  service: " + service.getComponent().getShortClassName());
            }
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
                Map<String, Object> extras = new TreeMap<>();
                if (intent.getExtras() != null) for (String k : intent.getExtras().keySet()) {
                    Object v = intent.getExtras().get(k);
                    extras.put(k, v instanceof Object[] ? Arrays.asList((Object[]) v) : v);
                }
                if (intent.getComponent() == null) { // another app's screen: the system would pick it
                    System.out.println("  activity: " + intent.getAction() + " " + intent.getData() + " " + extras);
                    continue;
                }
                System.out.println("  activity: " + intent.getComponent().getShortClassName() + " " + extras);
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
