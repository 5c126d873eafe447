/*
 * Robolectric tests for the helpers in com.renberia.app.utils: click throttling on a Button,
 * ID-card parsing into birthday, age and sex, the repeat-click check with its toast, and pulling
 * the last number out of text. The repeat-click check depends on the time of earlier calls in the
 * same run, so that test sleeps before each check.
 */
package com.renberia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/**
 * The public helpers of com.renberia.app.utils that no screen calls yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void clickThrottleLetsOnlyTheFirstOfQuickClicksThrough() {
        // A one-element array lets the lambda raise the count, because a captured local must stay
        // effectively final.
        final int[] clicks = {0};
        Button button = new Button(app);
        button.setOnClickListener(v -> clicks[0]++);
        // With a 60-second window, the second click comes inside it and must not reach the
        // listener, so the count stays at 1.
        ClickThrottleUtils.throttleClicks(button, 60_000);
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void idCardParserReadsBirthdayAgeAndSex() {
        Map<String, String> info = IdCardParser.parseIdCard("11010519491231002X");
        assertEquals("1949-12-31", info.get("birthday"));
        // the age counts whole years: the birthday falls on 31 December, so before that day the year is not full yet
        Calendar now = Calendar.getInstance();
        int birthdayPassed = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31 ? 1 : 0;
        // For a current year Y this expects Y − 1950, or Y − 1949 on 31 December itself.
        assertEquals(String.valueOf(now.get(Calendar.YEAR) - 1950 + birthdayPassed), info.get("age"));
        // The sequence digit is 2 in this 18-character number and 1 in the 15-digit number below,
        // and the expected values are "0" and "1".
        assertEquals("0", info.get("sex"));
        assertEquals("1", IdCardParser.parseIdCard("110105491231001").get("sex"));

    }

    @Test
    public void repeatClickCheckRefusesOnlyWithinTheLimit() throws InterruptedException {
        // screens in the same run may have clicked a moment ago: a limit of 1 ms lets this one through
        Thread.sleep(2);
        assertFalse(IdCardParser.checkRepeatClick(1, "太快了"));
        // a repeat in the same millisecond is not counted, so let the clock move on
        Thread.sleep(2);
        // The previous call came moments ago, well inside a 60-second limit, so the check refuses
        // and posts the given toast. Idling the main looper lets that toast be shown before it is
        // read.
        assertTrue(IdCardParser.checkRepeatClick(60_000, "太快了"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("太快了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textHelperExtractsTheLastNumber() {
        // The last run of digits is 345, not 12. Text with no digits gives 0.
        assertEquals(345, TextHelper.extractLastNumber("第12章 共345字"));
        assertEquals(0, TextHelper.extractLastNumber("无"));
    }
}
