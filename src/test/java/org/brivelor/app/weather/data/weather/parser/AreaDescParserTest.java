/*
 * Feeds small XML strings, encoded as UTF-8 bytes, to AreaDescParser and checks the AreaDesc it
 * builds. It checks the report time, the outlook text and the station id, which appears as
 * area_code in the first ContentValues of toContentValuesArray. A document without a station id
 * must make parse return null.
 */
package org.brivelor.app.weather.data.weather.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.brivelor.app.weather.data.weather.model.AreaDesc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaDescParserTest {

    private static AreaDesc parse(String xml) {
        return new AreaDescParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void outlookIsReadForItsBriefCode() {
        AreaDesc desc = parse("<rss><body><tm_fc>202412150600</tm_fc><stn_id>109</stn_id>"
                + "<wf>맑겠습니다.</wf></body></rss>");

        assertEquals("202412150600", desc.reportTime);
        assertEquals("109", desc.toContentValuesArray()[0].getAsString("area_code"));
        assertEquals("맑겠습니다.", desc.desc);
    }

    @Test
    public void answerWithoutStationIsRejected() {
        assertNull(parse("<rss><tm_fc>202412150600</tm_fc><wf>맑음</wf></rss>"));
    }
}
