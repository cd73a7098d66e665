/*
 * Runs the page's first script block in Rhino, with alert collecting its messages into an array
 * and localStorage backed by a plain object, then evaluates the same javascript: calls the service
 * sends. call runs a list of calls and then exits the Rhino context, so each test can use it only
 * once. The first test reuses AppTest.TICK, so the service's output and the page's expectations
 * are checked against the same strings.
 */
package com.pushwoosh.sample.quickstart;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** Runs the page's script in Rhino, with plain stand-ins for alert and localStorage. */
public class PageTest
{
    private Context rhino;
    private Scriptable page;

    @Before
    public void loadPage() throws Exception {
        // The path is relative to the working directory, so these tests must run from the module
        // root.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/htmlandroid/sc/android.html")), "UTF-8");
        rhino = Context.enter();
        page = rhino.initStandardObjects();
        rhino.evaluateString(page, "var answers = []; function alert(m) { answers.push(String(m)); }"
                + "var localStorage = { items: {}, getItem: function (k) { return k in this.items ? this.items[k] : null; },"
                + " setItem: function (k, v) { this.items[k] = String(v); } };", "stand-ins", 1, null);
        // Takes the text between the first <script> and the first </script>; 8 is the length of
        // "<script>".
        rhino.evaluateString(page, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "android.html", 1, null);
    }

    /** Runs the service's javascript: calls and returns the alerts' messages. */
    private List<String> call(List<String> urls) {
        for (String url : urls) {
            // Strips the javascript: prefix; the whole URL serves as the source name in script
            // errors.
            rhino.evaluateString(page, url.substring("javascript:".length()), url, 1, null);
        }
        List<String> answers = new ArrayList<>();
        for (Object answer : (List<?>) page.get("answers", page)) answers.add((String) answer);
        // Leaves the context entered in loadPage.
        Context.exit();
        return answers;
    }

    @Test
    public void answersTheTickAndTheTokens() {
        List<String> calls = new ArrayList<>(AppTest.TICK);
        // usertokens answers an empty string at first, since nothing has been stored yet.
        calls.add(0, "javascript:alert(usertokens())");
        // poststeps(3) after poststeps(2) answers 5, so the page keeps a running total across
        // calls.
        calls.add("javascript:alert(poststeps(3))");
        List<String> answers = call(calls);
        assertEquals("", answers.get(0));
        assertEquals("2", answers.get(1));
        assertEquals("1012.5,1013", answers.get(2));
        // The escaped apostrophes arrive unescaped in the JSON, and networkType stays a number
        // while the other values are strings.
        assertEquals("{\"name\":\"Acme - Step's 1\",\"release\":\"15\",\"hasBarometer\":\"true\",\"networkType\":13,\"carrier\":\"O'Net\"}", answers.get(3));
        assertEquals("5", answers.get(4));
    }

    @Test
    public void filterOutliersDropsReadingsFarFromTheQuartiles() {
        // Of the five readings only 1040.0 lies far from the quartiles and is dropped; the rest
        // keep their order, and 1013.0 prints as 1013.
        assertEquals("1012.5,1013,1012.8,1012.9", call(List.of("javascript:alert(filterOutliers([1012.5, 1013.0, 1040.0, 1012.8, 1012.9], 3))")).get(0));
    }
}
