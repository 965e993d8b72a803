/*
 * Robolectric tests of the shared helpers: JSON parsing through GjsonUtil with ToStrUtil, the
 * input checks and space removal in HttpUtils, SpaceFilter on an EditText, and the crash log of
 * ExceptionCrashHandler. Each test stands alone and needs only the application context Robolectric
 * provides.
 */
package com.zt.callforbids.utils;

import android.widget.EditText;

import com.zt.callforbids.crash.ExceptionCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the shared utilities carry. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void gjsonNestedValuesParseAgainAndNumbersComeAsDouble() throws Exception {
        // Parsing the whole response gives nested values that are not strings, so ToStrUtil turns
        // each one back into text before it is parsed again.
        Map<String, Object> map = GjsonUtil.toMap("{\"success\":true,\"obj\":{\"rows\":[{\"id\":\"7\",\"subcount\":3}]}}");
        assertEquals("true", ToStrUtil.Method(map.get("success")));
        Map<String, Object> obj = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
        // rows is a JSON array, read as a list of maps.
        List<Map<String, Object>> rows = GjsonUtil.json2List(ToStrUtil.Method(obj.get("rows")));
        // A quoted number stays the string "7".
        assertEquals("7", rows.get(0).get("id"));
        // An unquoted number comes back as a Double, so subcount 3 arrives as 3.0 and needs
        // converting before it is used as a count.
        assertEquals(3.0, (Double) rows.get(0).get("subcount"), 0);
    }

    @Test
    public void inputChecks() {
        // A mobile number passes with 11 digits starting with 1; ten digits, or a leading 2,
        // fails.
        assertTrue(HttpUtils.isMobileNO("13800000001"));
        assertFalse(HttpUtils.isMobileNO("1380000000"));
        assertFalse(HttpUtils.isMobileNO("23800000001"));
        // An address needs a dot in its domain part.
        assertTrue(HttpUtils.isEmail("a.b@example.com"));
        assertFalse(HttpUtils.isEmail("a.b@example"));
        // isLetterDigit needs both letters and digits and nothing else, so digits alone or a space
        // fails.
        assertTrue(HttpUtils.isLetterDigit("abc123"));
        assertFalse(HttpUtils.isLetterDigit("123456"));
        assertFalse(HttpUtils.isLetterDigit("abc 123"));
        // Leading, inner and trailing spaces and the tab are all removed.
        assertEquals("13800000001", HttpUtils.removeAllSpace(" 138 0000\t0001 "));
    }

    @Test
    public void spaceFilterDropsTypedSpaces() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new android.text.InputFilter[]{new SpaceFilter()});
        // setText runs through the filters, so the spaces never reach the text.
        editText.setText("138 0000 0001");
        assertEquals("13800000001", editText.getText().toString());
    }

    @Test
    public void crashHandlerWritesTheLogOfTheCrash() throws Exception {
        ExceptionCrashHandler handler = ExceptionCrashHandler.getInstance();
        // crash.log is deleted first so the handler starts with no crash file, which the next
        // assertion checks.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log").delete();
        assertNull(handler.getCrashFile());
        // Called directly on the test thread with a made-up exception.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The log holds the exception's class name and message.
        String log = new String(Files.readAllBytes(handler.getCrashFile().toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: boom"));
    }
}
