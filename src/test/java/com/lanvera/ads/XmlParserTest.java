/*
 * Unit tests for the VAST parser, run under Robolectric so that the Android classes the parser may
 * use are present. Each test builds an XmlParser straight from an inline XML string, so parsing
 * happens in the constructor. The tests then either check which exception that constructor throws
 * for error or unexpected documents, or read back the parsed creatives, icon, ad parameters and
 * companion through getters.
 */
package com.lanvera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VAST parsing that video ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    /**
     * A VAST document whose first child is Error has no ad in it, so the constructor is expected
     * to throw rather than return a parser.
     */
    @Test
    public void errorResponseThrowsWithItsCode() throws Throwable {
        try {
            new XmlParser(new StringReader("<VAST version=\"3.0\"><Error status=\"303\">No ad</Error></VAST>"));
            fail();
        } catch (XmlParser.VastException e) {
            // The status attribute becomes the numeric code and the element text becomes the
            // message, here 303 and "No ad".
            assertEquals(303, e.getCode());
            assertEquals("No ad", e.getMessage());
        }
    }

    /**
     * Banner is neither Ad nor Error, so the whole document is expected to be rejected as invalid.
     */
    @Test(expected = XmlParser.InvalidVastXML.class)
    public void unknownFirstChildIsInvalid() throws Throwable {
        new XmlParser(new StringReader("<VAST version=\"3.0\"><Banner/></VAST>"));
    }

    @Test
    public void fullInLineAd() throws Throwable {
        // One InLine ad with two Creative elements, a linear video and an end-card companion,
        // covering every element the getters below read.
        String vast = "<VAST version=\"3.0\"><Ad id=\"ad-7\"><InLine>"
                + "<AdSystem version=\"2.1\">Stand-in</AdSystem>"
                + "<Impression id=\"i1\"><![CDATA[ http://ads.test/imp ]]></Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\">"
                + "<Duration>00:00:30</Duration>"
                + "<AdParameters xmlEncoded=\"false\"><![CDATA[{\"unknown\": 1}]]></AdParameters>"
                + "<TrackingEvents><Tracking event=\"start\">http://ads.test/start</Tracking>"
                + "<Tracking event=\"start\">http://ads.test/start2</Tracking>"
                + "<Tracking event=\"complete\">http://ads.test/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://ads.test/landing</ClickThrough>"
                + "<ClickTracking id=\"c1\">http://ads.test/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile id=\"m1\" delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + " http://ads.test/v.mp4 </MediaFile>"
                + "<MediaFile type=\"video/webm\" width=\"bad\">http://ads.test/v.webm</MediaFile></MediaFiles>"
                + "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"21\" xPosition=\"right\" yPosition=\"top\">"
                + "<StaticResource creativeType=\"image/png\">http://ads.test/icon.png</StaticResource>"
                + "<IconClicks><IconClickThrough>http://ads.test/why</IconClickThrough></IconClicks>"
                + "<IconViewTracking>http://ads.test/iconview</IconViewTracking></Icon></Icons>"
                + "</Linear></Creative>"
                + "<Creative AdID=\"endcard\"><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/jpeg\">http://ads.test/end.jpg</StaticResource>"
                + "<CompanionClickThrough>http://ads.test/end</CompanionClickThrough>"
                + "<TrackingEvents><Tracking event=\"creativeView\">http://ads.test/endview</Tracking></TrackingEvents>"
                + "</Companion></CompanionAds></Creative>"
                + "</Creatives></InLine></Ad></VAST>";
        XmlParser parser = new XmlParser(new StringReader(vast));
        // The CDATA impression url has spaces around it; the expected value shows they are
        // trimmed.
        assertEquals("http://ads.test/imp", parser.getImpressionBeaconUrl());
        // Two Creative elements give two entries.
        assertEquals(2, parser.getCreatives().size());

        XmlParser.Creative linear = parser.getLinearCreative();
        // The Linear element carries no id, so the id read back is the enclosing Ad's id, "ad-7".
        assertEquals("ad-7", linear.getId());
        // A skipoffset attribute makes the linear creative skippable, and its text is kept as
        // given rather than turned into seconds.
        assertTrue(linear.isAdLinearSkipable());
        assertEquals("00:00:05", linear.getSkipOffSet());
        assertEquals("00:00:30", linear.getDuration());
        // Both start tracking urls are kept under the same event name, so two urls under one event
        // are not merged.
        assertEquals(2, linear.getTrackingEventMap().get("start").size());
        assertEquals(Collections.singleton("http://ads.test/complete"), linear.getTrackingEventMap().get("complete"));
        assertEquals("http://ads.test/landing", linear.getVideoClickThrough());
        assertEquals(1, linear.getVideoClickTracking().size());
        // Media files are keyed by type; a bad size reads as 0.
        assertEquals(2, linear.getMediaFiles().size());
        // The map for each type holds the parsed numbers, so the mp4 entry contains 640 and the
        // webm entry, whose width is "bad", contains 0.
        assertTrue(linear.getMediaFiles().get("video/mp4").containsValue(640));
        assertTrue(linear.getMediaFiles().get("video/webm").containsValue(0));
        // Only the shared prefix is checked, so the test holds whichever of the two media files
        // the parser picks.
        assertTrue(linear.getMediaFileUrl().startsWith("http://ads.test/v."));

        XmlParser.IconParser icon = linear.getIconParser();
        assertNotNull(icon);
        assertEquals(20, icon.getWidth());
        assertEquals(21, icon.getHeight());
        assertEquals("AdChoices", icon.getProgram());
        assertEquals("http://ads.test/icon.png", icon.getStaticUrl());
        assertEquals("http://ads.test/why", icon.getIconClickThrough());
        assertEquals(Collections.singleton("http://ads.test/iconview"), icon.getIconViewTracking());

        // Absent ad parameters take their defaults.
        XmlParser.AdParamsParser params = linear.getAdParams();
        // The AdParameters JSON has only an unrecognised key, so every value here is a default:
        // 45, 1000 ms, true and 180.
        assertEquals(45, params.getRefreshTime());
        assertEquals(1000L, params.getCloseDelay());
        assertTrue(params.isSdkRedirect());
        assertEquals(180, params.getPlayerHeight());

        // Creatives are keyed by their AdID attribute, and the companion entry is cast to its own
        // parser type to read its size, image and tracking.
        XmlParser.CompanionAdParser endcard = (XmlParser.CompanionAdParser) parser.getCreatives().get("endcard");
        assertEquals(300, endcard.getWidth());
        assertEquals(250, endcard.getHeight());
        assertEquals("image/jpeg", endcard.getCreativeType());
        assertEquals("http://ads.test/end.jpg", endcard.getStaticUrl());
        assertEquals("http://ads.test/end", endcard.getCompanionClickThrough());
        assertEquals(Collections.singleton("http://ads.test/endview"), endcard.getTrackingEvents());
    }

    @Test
    public void iconWithoutSizeIsDropped() throws Throwable {
        // This document has no version attribute and no InLine or Creatives wrappers, yet the
        // linear creative is still expected to be found.
        XmlParser parser = new XmlParser(new StringReader("<VAST><Ad><Creative><Linear><Duration>00:00:10</Duration>"
                + "<Icons><Icon program=\"x\"><StaticResource>http://ads.test/i.png</StaticResource></Icon></Icons>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">http://ads.test/v.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Ad></VAST>"));
        assertEquals("00:00:10", parser.getLinearCreative().getDuration());
        // The icon has no width or height attributes, so no icon parser is kept for it.
        assertNull(parser.getLinearCreative().getIconParser());
        // The elements after the dropped icon are still read.
        assertEquals("http://ads.test/v.mp4", parser.getLinearCreative().getMediaFileUrl());
    }
}
