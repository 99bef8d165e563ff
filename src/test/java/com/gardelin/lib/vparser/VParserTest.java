package com.gardelin.lib.vparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keys and values alternate, so it needs an even count with String keys; a repeated key keeps
     * the last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void fillsReferences() {
        Map<String, Object> vars = map("a", map("b", new ArrayList<>(Arrays.asList("x", "y"))),
                "user", map("name", "Ann"), "n", 5);
        assertEquals("x", VParser.parse("${a.b[0]}", vars));
        assertEquals("Hello Ann and y", VParser.parse("Hello ${user.name} and ${a.b[1]}", vars));
        // Surrounding spaces are ignored and the Integer comes back unconverted.
        assertEquals(5, VParser.parseObj(" ${n} ", vars));
        // A missing path resolves to an empty string, and a "$" not followed by "{" stays text
        // even with null vars.
        assertEquals("", VParser.parse("${missing}", vars));
        assertEquals("plain $ text", VParser.parse("plain $ text", null));
    }

    @Test
    public void evaluatesMethodCalls() {
        Map<String, Object> vars = map("a", 1, "items", Arrays.asList(map("id", 7), map("id", 8)));
        // A whole-expression call returns the raw result; parse stringifies it.
        assertEquals(10.0, VParser.parseObj("$.calc(\"2*3+4\")", vars));
        assertEquals("10", VParser.parse("$.calc(\"2*3+4\")", vars));
        // A leading sign applies to the group after it.
        assertEquals(1.0, VParser.parseObj("$.calc(\"-(2)+3\")", vars));
        // Strict dates: month 13 fails instead of rolling over into the next year.
        assertNull(VParser.parseObj("$.parseDate('2021-13-01', 'yyyy-MM-dd')", vars));
        // md5_32 yields the digest as 32 lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", VParser.parse("$.md5_32(\"abc\")", vars));
        assertEquals("aGk=", VParser.parse("$.base64Encode('hi')", vars));
        // Nesting with a ${} argument, resolved to its raw value.
        assertEquals("yes", VParser.parse("$.if($.eq(${a}, 1), \"yes\", \"no\")", vars));
        // pluck keeps the ids as their raw Integers.
        assertEquals(Arrays.asList(7, 8), VParser.parseObj("$.pluck(${items}, 'id')", vars));
        // A bare word such as id is taken as the key text, and the inner call's list goes straight
        // into join.
        assertEquals("7-8", VParser.parse("$.join($.pluck(${items}, id), '-')", vars));
        // Calls embedded in text are replaced by their string form; ${} outside is left to ValExp.
        assertEquals("n=1, r=3, s=bc, q='\"", VParser.parse(
                "n=${a}, r=$.round(2.5), s=$.subString(\"abc\", 1, 10), q=$.echo('\\'\"')", vars));
        // "$." without name( is plain text.
        assertEquals("US$.5 $.x", VParser.parse("US$.5 $.x", vars));

        // Params arrive already evaluated; the registration goes through a static call, so finally
        // removes it to keep it out of later tests.
        VParser.addMethod("twice", (params, ctx) -> params.get(0) + "" + params.get(0));
        try {
            // The bare ab arrives as the text "ab" and comes back doubled.
            assertEquals("abab", VParser.parse("$.twice(ab)", vars));
        } finally {
            VParser.removeMethod("twice");
        }
    }

    @Test
    public void numbersKeepTheirDotInACommaLocale() throws Exception {
        Locale saved = Locale.getDefault();
        String[] out = new String[1];
        // The German default writes decimals with a comma, so "0,5" would appear if output
        // followed it; finally restores the saved locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A new thread, so its number format is made under this locale.
            Thread thread = new Thread(() -> out[0] = VParser.parse("half=$.calc(\"1/2\")", new HashMap<>()));
            thread.start();
            thread.join();
        } finally {
            Locale.setDefault(saved);
        }
        // join() makes the thread's write to out[0] visible here.
        assertEquals("half=0.5", out[0]);
    }

    @Test
    public void resolvesContentRefs() throws Exception {
        File dir = tmp.newFolder("base");
        Files.write(new File(dir, "a.txt").toPath(), "file text".getBytes(StandardCharsets.UTF_8));
        // Written in the temporary root, one level above dir, for the traversal case.
        Files.write(tmp.newFile("secret.txt").toPath(), "nope".getBytes(StandardCharsets.UTF_8));

        // A base64 reference is decoded inline, so "aGk=" becomes "hi".
        assertEquals("x hi", VParser.parse("x @[base64://aGk=]", new HashMap()));
        // The file path is resolved against dir, and the __encoding query names the charset.
        assertEquals("[file text]", VParser.parse("[@[file://a.txt?__encoding=utf-8]]", null, dir));
        // Traversal out of baseDir, missing baseDir and unknown schemes resolve to "".
        assertEquals("[]", VParser.parse("[@[file://../secret.txt]]", null, dir));
        assertEquals("[]", VParser.parse("[@[file://a.txt]]", null));
        assertEquals("[]", VParser.parse("[@[http://q]]", null, dir));
    }

    @Test
    public void rejectsUnknownMethodsAndBadCalls() {
        Map<String, Object> vars = new HashMap<>();
        // An unknown method, a missing ")", an unterminated quote, stray text after an argument,
        // and if with one argument; the expression doubles as the failure message.
        List<String> bad = Arrays.asList("$.nope(1)", "$.echo(1", "$.echo('a", "$.echo('a' b)", "$.if(1)");
        for (String exp : bad) {
            assertThrows(exp, IllegalArgumentException.class, () -> VParser.parse(exp, vars));
        }
    }
}
