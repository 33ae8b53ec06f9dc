// Stand-in for the absent Dart side of the Flutter app: boots the app under Robolectric from its
// manifest (CoreApplication, then MainActivity), plays a file of channel calls on MainActivity's
// engine, and prints each reply and each call or event that the app sends to Dart.
//
// Calls file: one call a line, "channel method [JSON arguments]"; blank lines and # comments skip.
package driver;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.welletec.faceplus.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

public class FlutterDriver {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("driver failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void play() throws Exception {
            DartExecutor.listener = (channel, method, arguments) ->
                    System.out.println("to Dart  " + channel + " " + method + " " + arguments);
            // the app's servers are the local stand-ins
            server.LocalServer.start();
            // Android installs the manifest's providers at start; Robolectric leaves that to its user
            Robolectric.setupContentProvider(InitializationProvider.class);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 3);
                Object arguments = parts.length > 2 ? decode(new JSONTokener(parts[2]).nextValue()) : null;
                System.out.println("from Dart " + parts[0] + " " + parts[1] + " " + arguments);
                dart.dispatch(parts[0], parts[1], arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("reply    " + parts[1] + " success " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        System.out.println("reply    " + parts[1] + " error " + errorCode + " " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("reply    " + parts[1] + " not implemented");
                    }
                });
                idle();
            }
            controller.pause().stop().destroy();
            idle();
        }

        /** Runs what the app posted to its main thread, its delayed work included. */
        private static void idle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        private static Object decode(Object json) throws Exception {
            if (json instanceof JSONObject) {
                Map<String, Object> map = new LinkedHashMap<>();
                JSONObject object = (JSONObject) json;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, decode(object.get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) list.add(decode(array.get(i)));
                return list;
            }
            return json == JSONObject.NULL ? null : json;
        }
    }
}
