// The start: plays the engine runner's part under Robolectric. It builds the game's activity,
// creates FirebaseGM, forwards onStart, then makes the calls of a calls file (system property
// calls, default examples/calls.txt) as game script would, and prints what each call returned, the
// async events it brought and the toasts it showed.
//   mvn -B test -Dtest=RunnerExample -Dcalls=examples/calls.txt -Dremoteconfig=examples/remoteconfig.json
// A calls file holds one call a line: the public method's name, then its arguments, separated by
// tabs; a double argument is written as a number. Blank lines and lines starting with # are skipped.
package com.dalveza.lightbikes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs as a JUnit test so that Robolectric supplies the Android classes, the main Looper and the
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample {

    /**
     * Counts the toasts already printed; ShadowToast's count only grows during the run, so each
     * call prints just the toasts it added.
     */
    private int toastsSeen = 0;

    @Test
    public void run() throws Exception {
        // Sends Android log lines to stdout, so the extension's logging appears among the printed
        // calls.
        ShadowLog.stream = System.out;
        // Created before FirebaseGM, as the runner does; onCreate publishes CurrentActivity and
        // ViewHandler.
        Robolectric.buildActivity(RunnerActivity.class).setup();
        FirebaseGM extension = new FirebaseGM();
        extension.onStart();
        String calls = System.getProperty("calls", "examples/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of -1 keeps trailing empty fields, so a line ending in a tab passes an
            // empty string as its last argument.
            String[] words = line.split("\t", -1);
            String[] texts = Arrays.copyOfRange(words, 1, words.length);
            System.out.println("call " + words[0] + Arrays.toString(texts));
            try {
                Method method = find(words[0], texts.length);
                Object[] args = new Object[texts.length];
                for (int i = 0; i < texts.length; i++) {
                    // Only double parameters are parsed. Any other parameter gets the text as it
                    // is, so a parse or type mismatch is printed as "threw".
                    args[i] = method.getParameterTypes()[i] == double.class ? (Object) Double.parseDouble(texts[i]) : texts[i];
                }
                Object result = method.invoke(extension, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
                shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("  threw " + e);
            }
            printEventsAndToasts();
        }
    }

    /**
     * Matches by name and argument count only. Among overloads with the same count, the one
     * returned depends on getMethods' order, which is unspecified.
     */
    private static Method find(String name, int argumentCount) throws NoSuchMethodException {
        for (Method method : FirebaseGM.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argumentCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + argumentCount + " arguments");
    }

    private void printEventsAndToasts() {
        RunnerJNILib.AsyncEvent event;
        while ((event = RunnerJNILib.asyncEvents.poll()) != null) {
            System.out.println("  event " + new JSONObject(event.map));
        }
        // Only the latest toast's text can be read, so a call that shows several toasts prints the
        // latest text once for each of them.
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
