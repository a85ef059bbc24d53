/*
 * Checks MathTool's numeric helpers: decimal rounding, two-decimal rounding that must not depend
 * on the default locale, float arithmetic, integer parsing with fallbacks, and compact counts in
 * Chinese ten-thousand and hundred-million units.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathToolTest {
    @Test
    public void roundingRules() {
        // The double nearest 2.675 lies just below it, so expecting 2.68 shows that half-up works
        // on the decimal digits.
        assertEquals(2.68, MathTool.getRoundHalfup(2.675, 2), 0);
        assertEquals(-3.0, MathTool.getRoundHalfup(-2.5, 0), 0);
        assertEquals(1.23f, MathTool.getRoundDown(1.239f, 2), 0);
        // two decimals, 4 down 6 up, on 5 to the even digit
        assertEquals(1.23f, MathTool.getTwoFloat(1.234f), 0);
        assertEquals(1.24f, MathTool.getTwoFloat(1.236f), 0);
        assertEquals(1.24f, MathTool.getTwoFloat(1.2359f), 0);
        // 1.245f lies slightly above 1.245, yet the even 4 stays, so the tie is judged on the
        // written decimal.
        assertEquals(1.24f, MathTool.getTwoFloat(1.245f), 0);
        assertEquals(-1.24f, MathTool.getTwoFloat(-1.236f), 0);
        assertEquals(-1.24f, MathTool.getTwoFloat(-1.235f), 0);
    }

    @Test
    public void twoDecimalsWhereTheLocaleWritesAComma() throws Exception {
        // a fresh copy of the class, loaded while the default locale is German
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // A null parent makes the loader read MathTool afresh, so whatever the class sets up on
        // loading sees the German default.
        try (URLClassLoader l = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null)) {
            // Reflection is needed because the fresh copy is a different class from the MathTool
            // this test sees.
            Object two = l.loadClass(MathTool.class.getName()).getMethod("getTwoFloat", float.class).invoke(null, 1.236f);
            assertEquals(1.24f, (Float) two, 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void floatArithmeticAndParsing() {
        assertEquals(0.3f, MathTool.addFloat(0.1f, 0.2f), 0);
        assertEquals(0.3f, MathTool.mulFloat(0.1f, 3f), 0);
        // 1.1f is not exactly 1.1, so an exact 1.21 shows the product is formed from the decimal
        // values.
        assertEquals(1.21, MathTool.mulFloatToDouble(1.1f, 1.1f), 0);
        assertEquals(12, MathTool.parseIntSafely("12"));
        // Beyond int range, so 0 comes back.
        assertEquals(0, MathTool.parseIntSafely("3000000000"));
        assertEquals(7, MathTool.parseIntSafely("1.5", 7));
    }

    @Test
    public void chineseNumberUnits() {
        assertEquals("1234", MathTool.parseNumToChinese(1234));
        // Only whole ten-thousands are kept: 123456 gives 12 and the 3456 is dropped.
        assertEquals("12万", MathTool.parseNumToChinese(123456));
        assertEquals("1亿", MathTool.parseNumToChinese(100000000));
        assertEquals("12亿3456万", MathTool.parseNumToChinese(1234567890));
    }
}
