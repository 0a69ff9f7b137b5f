/*
 * Checks storage and parsing helpers without a server: BasicDataVersion's versions written to the
 * database and reloaded into static fields, UploadFileDao's file paths per report, JsonUtil's
 * lookups and their fallbacks, and date parsing in CommonUtils and in Gson with DateDeserializer.
 */
package fensaro.panzhou.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.UploadFileDao;
import fensaro.panzhou.xg.Login.BasicDataVersion;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void basicDataVersionsRoundTripThroughDatabase() {
        // The type is written twice; after ResetVersions clears the static fields, GetVersions
        // reloads 4, the last write, and 7, while VLiveCase, never written, reads VERSION_INVALID.
        BasicDataVersion.SetVersions(ctx, BasicDataVersion.VERSION_PARAM_TYPE, 3);
        BasicDataVersion.setVParamLevel(ctx, 7);
        BasicDataVersion.SetVersions(ctx, BasicDataVersion.VERSION_PARAM_TYPE, 4);
        BasicDataVersion.ResetVersions();

        BasicDataVersion.GetVersions(ctx);

        assertEquals(4, BasicDataVersion.VParamType);
        assertEquals(7, BasicDataVersion.VParamLevel);
        assertEquals(BasicDataVersion.VERSION_INVALID, BasicDataVersion.VLiveCase);
    }

    @Test
    public void uploadFileDaoAddsListsAndClears() {
        UploadFileDao dao = UploadFileDao.getInstance(ctx);
        dao.addFilePath("r1", "/a.jpg");
        dao.addFilePath("r1", "/b.mp4");
        dao.addFilePath("r2", "/c.jpg");

        // r1's paths come back in insertion order, and the three rows belong to two report ids.
        assertEquals(Arrays.asList("/a.jpg", "/b.mp4"), dao.getAllFilePath("r1"));
        assertEquals(2, dao.getAllmReportId().size());

        // Clearing r1 removes only its rows, leaving r2 as the only id.
        dao.clearFilePath("r1");
        assertEquals(Arrays.asList("r2"), dao.getAllmReportId());
    }

    @Test
    public void jsonUtilAnswersMissingKeysAndBadText() {
        String json = "{\"BeginWatchResult\":\"12\",\"obj\":{\"a\":1},\"code\":2001}";
        assertEquals("12", JsonUtil.GetJsonString(json, "BeginWatchResult"));
        // A nested object comes back as its JSON text.
        assertEquals("{\"a\":1}", JsonUtil.GetJsonString(json, "obj"));
        // A missing key, text that is not JSON and null text all give an empty string.
        assertEquals("", JsonUtil.GetJsonString(json, "none"));
        assertEquals("", JsonUtil.GetJsonString("not json", "code"));
        assertEquals("", JsonUtil.GetJsonString(null, "code"));
        assertEquals(2001, JsonUtil.GetJsonInt(json, "code"));
        // A missing int key gives 0, while text that is not JSON gives a nonzero value, which
        // differs from that 0.
        assertEquals(0, JsonUtil.GetJsonInt("{\"GetEventsResult\":[]}", "code"));
        assertTrue(JsonUtil.GetJsonInt("<html>", "code") != 0);
        assertNull(JsonUtil.GetJsonArray("{}", "data"));
    }

    @Test
    public void datesParseEachFormAndRejectGarbage() {
        // The /Date(ms+offset)/ form is read as epoch milliseconds; the +0800 offset does not
        // shift the value.
        Date d = CommonUtils.GetCSharpDate("/Date(1700000000000+0800)/");
        assertEquals(1700000000000L, d.getTime());
        assertEquals(d, CommonUtils.GetCSharpDate(CommonUtils.ConvertDate(new Date(1700000000000L))));
        assertNull(CommonUtils.GetCSharpDate(""));
        assertNull(CommonUtils.GetCSharpDate("null"));
        assertNull(CommonUtils.GetCSharpDate("yesterday"));
        assertEquals("", CommonUtils.ConvertDate(null));

        // DateDeserializer accepts the /Date form with a negative offset, a bare millisecond
        // number and a yyyy-MM-dd HH:mm:ss string; empty and unparseable strings become null
        // instead of throwing.
        Holder h = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()
                .fromJson("{\"a\":\"/Date(1700000000000-0500)/\",\"b\":1700000000000,"
                        + "\"c\":\"2023-11-15 06:13:20\",\"d\":\"\",\"e\":\"garbage\"}", Holder.class);
        assertEquals(1700000000000L, h.a.getTime());
        assertEquals(1700000000000L, h.b.getTime());
        // The plain date string is compared with GetCSharpDate's own parse, so both sides use the
        // same time zone.
        assertEquals(CommonUtils.GetCSharpDate("2023-11-15 06:13:20"), h.c);
        assertNull(h.d);
        assertNull(h.e);
    }

    static class Holder {
        Date a, b, c, d, e;
    }
}
