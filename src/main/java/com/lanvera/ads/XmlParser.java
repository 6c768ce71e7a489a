/*
 * Parses an XML document from a StringReader in one forward pass, all of it inside the XmlParser
 * constructor, and stores the results in fields that the getters return afterwards. A single
 * XmlPullParser cursor is passed to the CompanionAdParser, Creative and IconParser constructors
 * for nested sections. Each one consumes its element up to that element's END_TAG and hands the
 * cursor back, so the calls must happen in document order on the shared parser. Creative passes
 * one element's text to AdParamsParser, which reads it as a JSON object. Each class rebuilds its
 * element names, attribute names, map keys and log text at runtime with its own decode method and
 * ENCODED table.
 */
package com.lanvera.ads;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every field is set, if at all, while the constructor runs, and is only read by the getters after
 * that. CompanionAdParser, IconParser and Creative are inner classes, so each instance is bound to
 * the XmlParser that built it and can read that parser's fields, as Creative.getId does.
 * AdParamsParser and the two exception classes are static and stand alone.
 */
final class XmlParser {

    /**
     * Prepends a fixed prefix, rebuilt by decode, to the message and sends it to AdLog.info.
     * decode interns its result, so repeated calls share one prefix String instance.
     */
    private static void log(CharSequence message) {
        AdLog.info(decode(ENCODED[133], ENCODED[133] | 0x40, ENCODED[35]) + message);
    }

    private String version;
    private String adId;
    private String description, adSystem, adSystemVersion;
    /**
     * Created by the first matching child element, so it stays null rather than empty when the
     * document has none. Each entry is a two-key map holding one attribute value and the element's
     * text.
     */
    private List<HashMap<String, String>> extensions;
    private String impressionUrl;
    private String clickThrough;
    private String title;

    /**
     * Values are either CompanionAdParser or Creative objects, which is why the value type is
     * Object and readers must cast, as getLinearCreative does. A later element that produces the
     * same key replaces the earlier entry.
     */
    private HashMap<String, Object> creatives;

    private String surveyUrl;

    /**
     * A new map replaces this one for each matching element, so only the last such element's
     * values survive.
     */
    private HashMap<String, String> verification;

    /**
     * Passed as the namespace argument to every require and getAttributeValue call, including
     * those in the nested classes. Because it is static, changing it would affect every parse.
     * XmlPullParser.require does not check the namespace when this argument is null.
     */
    private static String namespace = null;

    /**
     * Read by XmlParser.decode, where one call argument picks the first character and the bytes
     * after a start position act as per-character deltas. Call sites also index into this array to
     * build decode arguments, so changing, inserting or removing any byte changes strings that
     * serve as XML names and as map keys.
     */
    private static final byte[] ENCODED = {36, -66, -94, -69, 30, 6, -8, -3, 18, 36, -67, 85, -10, 12, -7, -6, -42, -25, -11,
            79, -12, 13, -7, -42, -25, -12, -4, 2, 11, 36, -67, 38, 46, 1, -2, 4, -55, -25, 41, 4, 5, 6, -88, 53, 14, 7,
            -44, -25, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25, 36, -16, 39, -4, -14, 9, -76,
            87, -16, 14, 2, -9, 7, 0, -51, -25, -11, 81, 3, -8, -5, 3, -42, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77,
            42, 28, -41, -25, -20, 19, 2, -25, -25, 19, -2, 1, -12, 10, -10, 23, -16, 14, 2, -9, 7, 0, 38, 9, -20, 12,
            -2, -4, -67, 87, -20, 19, 2, -83, 57, -10, 32, 37, 4, 3, -12, 15, 1, -9, 7, 0, 13, 0, 7, -14, 10, 7, -17, 0,
            18, -11, 86, -2, -8, -46, -25, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72,
            -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1,
            -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, 35, -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, -11, 68, 19, -2,
            -55, -25, 35, -8, -5, 7, 6, -6, 34, 15, -15, -66, 27, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 10, -9,
            0, -1, 18, -13, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0, -51, -25, 36, -26, -4, 2, -18, 20, 2, -1, -20, 19,
            2, 3, -10, 2, 8, -49, -25, 48, -12, -3, 20, -10, 14, -16, 3, -10, 2, 8, 4, 6, -4, -41, -25, 36, 19, -16, 14,
            3, -10, 11, -13, 14, -4, 36, 38, 46, 1, -2, 4, -55, -25, 34, -18, 20, 2, -1, -56, -25, 35, -2, 5, -16, 21,
            34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 36, -16, 39, -5, 2, -14, 9, 36, -15, 22, 12, -7, -6, 46, 1, -2, 4, 18,
            18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1};
    /**
     * Used only inside decode-argument arithmetic such as seed | 8 or seed & 0x3e7, and never
     * reassigned in this class. Changing it changes every string those calls produce. The inner
     * classes declare their own seed, which hides this one inside them.
     */
    private static int seed = 145;

    /**
     * Parses eagerly, so the getters are ready once it returns. It throws VastException when the
     * root's first child matches the first compared name and InvalidVastXML when it matches
     * neither accepted name. Malformed XML or a root with the wrong name gives
     * XmlPullParserException. Exceptions from nested parsing, such as JSONException from
     * AdParamsParser, propagate unchanged.
     */
    public XmlParser(StringReader stringReader) throws VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        AdLog.info(decode(ENCODED[31], ENCODED[31] | 0x141, ENCODED[112]));
        // Created before any parsing so that getCreatives and getLinearCreative never find it
        // null, even when no creative element appears.
        creatives = new HashMap<>();

        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns local names without prefixes, which is what
        // all the name comparisons below test against.
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        // Switches off one parser feature named by a decoded string. XmlPullParser only accepts
        // setFeature before parsing starts, so this call has to stay ahead of setInput and
        // nextTag.
        parser.setFeature(decode(ENCODED[44], seed | 8, ENCODED[183]), false);
        parser.setInput(stringReader);
        // Skips the XML declaration and any whitespace to reach the root START_TAG. nextTag throws
        // if it meets non-whitespace text or any other event first.
        parser.nextTag();

        // Throws XmlPullParserException unless the root has the expected local name. The namespace
        // is not checked because namespace is null.
        parser.require(XmlPullParser.START_TAG, namespace, decode(ENCODED[133], 277, ENCODED[27]));

        // Null when the attribute is absent. The value is only stored and logged.
        version = parser.getAttributeValue(namespace, decode(ENCODED[76], ENCODED[76] | 0x6c, ENCODED[40]));
        AdLog.info(decode(ENCODED[133], 256, ENCODED[13]) + version);

        // Moves to the root's first child START_TAG. If the root has no child, nextTag stops on
        // the root's END_TAG instead, and getName then returns the root's own name.
        parser.nextTag();

        String adtag = parser.getName();
        String code;

        // The first child decides the whole parse: one name marks a failure report, another marks
        // the ad body, and anything else is rejected at the end. The title check inside the ad
        // body uses the same decode arguments. So an element of that name raises an error at this
        // level but supplies the title one level deeper.
        if (adtag.equals(decode(-ENCODED[289], 355, ENCODED[52]))) {
            // The attribute must be read before readText, because readText moves the parser off
            // the START_TAG where attributes are available. If the attribute is missing,
            // VastException keeps code 0.
            code = parser.getAttributeValue(namespace, decode(ENCODED[52], 272, ENCODED[35]));
            // The element's text becomes both the log detail and the exception message.
            String msg = readText(parser);
            log(decode(ENCODED[215], 320, ENCODED[5]) + code + decode(ENCODED[153], 313, ENCODED[5]) + msg);
            throw new VastException(msg, code);
        }
        else if (adtag.equals(decode(ENCODED[43], 312, ENCODED[76]))) {
            log(decode(-ENCODED[379], 238, ENCODED[28]));
            // Read from the ad element itself. Creative.getId later returns this same value.
            adId = parser.getAttributeValue(namespace, decode(ENCODED[21], 311, ENCODED[76]));

            // Visits the ad element's children until the first END_TAG reached at this level. That
            // END_TAG is the ad element's own only because every branch leaves the parser on its
            // child's END_TAG. Text, comments and other events between children fall to the
            // continue.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // isEmptyElementTag is true only for self-closing tags such as <a/>. Such a child
                // is logged, and nextTag moves onto its END_TAG so the loop resumes after it
                // instead of handing an element with no content to a branch.
                if (parser.isEmptyElementTag()) {
                    log(decode(-ENCODED[289], -ENCODED[289] & 0xef, ENCODED[68]) + name);
                    parser.nextTag();
                    continue;
                }

                // Each text branch reads the element text with readText, so a repeated element
                // overwrites the earlier value.
                if (name.equals(decode(-ENCODED[289], 355, ENCODED[52]))) {
                    title = readText(parser);
                    log(decode(ENCODED[43], ENCODED[112] + 1, ENCODED[288]) + title);
                }
                else if (name.equals(decode(ENCODED[43], 342, ENCODED[5]))) {
                    // The attribute name uses the same decode arguments as the root's version
                    // lookup, so both read an attribute of the same name. It is read before
                    // readText moves the parser past the START_TAG.
                    adSystemVersion = parser.getAttributeValue(namespace, decode(ENCODED[76], ENCODED[76] | 0x6c, ENCODED[40]));
                    adSystem = readText(parser);
                    log(decode(ENCODED[43], ENCODED[43] + 5, ENCODED[91]) + adSystemVersion + decode(ENCODED[164], ENCODED[21], ENCODED[5]) + adSystem);
                }
                else if (name.equals(decode(ENCODED[43], 349, ENCODED[40]))) {
                    description = readText(parser);
                    log(decode(ENCODED[43], ENCODED[35], ENCODED[288]) + description);
                }
                else if (name.equals(decode(50, 332, ENCODED[68]))) {
                    impressionUrl = readText(parser);
                    log(decode(50, 233, ENCODED[35]) + impressionUrl);
                }
                else if (name.equals(decode(ENCODED[43], 302, ENCODED[288]))) {
                    clickThrough = readText(parser);
                    log(decode(ENCODED[43], ENCODED[97] + 1, ENCODED[44]) + clickThrough);
                }
                else if (name.equals(decode(ENCODED[215], 327, ENCODED[35]))) {
                    surveyUrl = readText(parser);
                    log(decode(ENCODED[215], 210, ENCODED[110]) + surveyUrl);
                }
                else if (name.equals(decode(ENCODED[31], 227, ENCODED[40]))) {
                    // Each of the three entries is keyed by the same string that was used to look
                    // it up: the two attribute names and the element name.
                    verification = new HashMap<>();
                    String vendorKey = parser.getAttributeValue(namespace, decode(ENCODED[68], 293, ENCODED[52]));
                    String bundle = parser.getAttributeValue(namespace, decode(ENCODED[49], 101, ENCODED[5]));
                    String url = readText(parser);
                    verification.put(decode(ENCODED[68], 293, ENCODED[52]), vendorKey);
                    verification.put(decode(ENCODED[49], 101, ENCODED[5]), bundle);
                    verification.put(decode(ENCODED[31], 227, ENCODED[40]), url);
                    log(decode(ENCODED[68], 280, ENCODED[40]) + vendorKey + decode(ENCODED[164], seed | 0x4c, ENCODED[40]) + bundle + decode(ENCODED[164], ENCODED[164], ENCODED[45]) + url);
                }
                else if (name.equals(decode(-ENCODED[379], seed & 0x3e7, ENCODED[288]))) {
                    if (extensions == null) {
                        extensions = new ArrayList<>();
                    }
                    // These are the same decode arguments as the adId attribute at the top of the
                    // ad element, so both read an attribute of the same name. Here the name is
                    // also used as the map key.
                    String contentType = parser.getAttributeValue(namespace, decode(ENCODED[21], 311, ENCODED[76]));
                    String content = readText(parser);

                    HashMap<String, String> map = new HashMap<>();
                    map.put(decode(ENCODED[21], 311, ENCODED[76]), contentType);
                    map.put(decode(-ENCODED[379], seed & 0x3e7, ENCODED[288]), content);
                    extensions.add(map);
                    log(decode(-ENCODED[379], ENCODED[80] + 1, ENCODED[21]) + contentType + decode(ENCODED[164], seed + 2, ENCODED[40]) + content);
                }
                else if (name.equals(decode(-ENCODED[77], 286, ENCODED[5]))) {
                    String type = parser.getAttributeValue(namespace, decode(ENCODED[43], 269, ENCODED[27]));
                    log(decode(ENCODED[219], 297, ENCODED[35]) + type);
                    if (creatives == null) {
                        creatives = new HashMap<>();
                    }
                    // The map key is decoded with the same arguments as the constant type is
                    // compared against, so the key equals type. A later wrapper with the same type
                    // replaces the stored parser.
                    if (type != null && type.equals(decode(-ENCODED[149], 250, ENCODED[40]))) {
                        creatives.put(decode(-ENCODED[149], 250, ENCODED[40]), new CompanionAdParser(parser));
                        parser.nextTag();
                    }
                    else if (type != null && type.equals(decode(ENCODED[49], 138, ENCODED[288]))) {
                        creatives.put(decode(ENCODED[49], 138, ENCODED[288]), new CompanionAdParser(parser));
                        parser.nextTag();
                    }
                    else {
                        // Without a matching type, the wrapper's first child is reached here
                        // before Creative is built, because Creative's require expects the parser
                        // to be on that child's START_TAG already.
                        parser.nextTag();
                        String child = parser.getName();
                        if (child != null && child.equals(decode(ENCODED[97], ENCODED[178], ENCODED[35]))) {
                            // Stored under the key that getLinearCreative reads back. The
                            // following nextTag moves from the child's END_TAG to the wrapper's
                            // END_TAG.
                            creatives.put(decode(ENCODED[76], ENCODED[186], ENCODED[52]), new Creative(parser));
                            parser.nextTag();
                        }
                    }
                }
            }
        }

        else {
            // Reached when the root's first child matches neither accepted name. Nothing has been
            // stored except version.
            throw new InvalidVastXML(decode(-ENCODED[379], 114, ENCODED[44]));
        }
    } //XmlParser

    /**
     * Returns an element's text and leaves the parser on that element's END_TAG, which the
     * callers' loops rely on to continue with the next sibling. XmlPullParser.nextText must be
     * called on a START_TAG and throws if the element contains child elements. The lock on the
     * parser only orders this against other code that synchronizes on the same parser object.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result;
        synchronized (parser) {
            result = parser.nextText();
            // nextText normally ends on the END_TAG already. This check moves the parser there
            // otherwise, so callers always find the same position afterwards.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return result;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text, because Integer.parseInt throws
     * NumberFormatException in each of those cases. For example, "640" gives 640, while null or
     * "abc" give 0. A result of 0 therefore cannot be told apart from a missing attribute.
     */
    private static int parseInt(String str) {
        int res = 0;
        try {
            res = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            //do nothing
        } catch (Exception e) {
            //do nothing
        }
        return res;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Null rather than an empty list when no extension element was read.
     */
    public final List<HashMap<String, String>> getExtensions() {
        return extensions;
    }

    public final String getImpressionUrl() {
        return impressionUrl;
    }
    public final String getClickThrough() {
        return clickThrough;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Never null, because the constructor creates this map before parsing.
     */
    public final HashMap<String, Object> getCreatives() {
        return creatives;
    }

    /**
     * The trimmed url of the first impression beacon, read under the key that the constructor
     * stores it under in the list that it keeps them in, or null.
     */
    public final String getImpressionBeaconUrl() {
        if (extensions == null || extensions.isEmpty()) {
            return null;
        }
        // This key is the one under which each extension map stores its element text, so only the
        // first extension's text is consulted.
        String url = extensions.get(0).get(decode(-ENCODED[379], seed & 0x3e7, ENCODED[288]));
        return url == null ? null : url.trim();
    }

    /** The linear creative, stored under the key that the constructor gives it, or null. */
    public final Creative getLinearCreative() {
        // The cast is needed because creatives holds two value types. The result is null when no
        // Creative was stored under this key.
        return (Creative) creatives.get(decode(ENCODED[76], ENCODED[186], ENCODED[52]));
    }

    // Rebuilds a string from the encoded table: each character is the previous one plus a stored delta.
    private static String decode(int first, int position, int length) {
        // Parameter order here is (first, position, length), and the inner classes use different
        // orders, so a call copied between classes silently changes its result. The first
        // character is 118 - first, and each later one adds ENCODED[index] - 1, with index
        // starting at position + 5. size is length + 2, so length 3 yields five characters from
        // four deltas.
        byte[] data = ENCODED;
        int value = 118 - first;
        int size = length + 2;
        int index = position + 4;
        byte[] chars = new byte[size];
        int count = 0;
        while (true) {
            chars[count++] = (byte) value;
            if (count == size) {
                // The deprecated String(byte[], int hibyte) constructor with hibyte 0 maps each
                // byte b to the char b & 0xff. intern makes equal results share one String
                // instance.
                return new String(chars, 0).intern();
            }
            index++;
            // value is an int and may grow past a byte, but the (byte) cast when storing keeps
            // only the low eight bits.
            value = value + data[index] - 1;
        }
    }

    /**
     * An IOException carrying a numeric code taken from the failure element's attribute. If the
     * attribute is null or not an integer, the NumberFormatException is swallowed and code stays
     * 0, so getCode returns 0 both for a real code of 0 and for a missing one.
     */
    public static class VastException extends IOException {
        private int code;
        public VastException(String msg, String code) {
            super(msg);
            try {
                this.code = Integer.parseInt(code);
            } catch (NumberFormatException nfe) {
                //do nothing
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Thrown when the root's first child matches neither accepted name. It carries only a message.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String msg) {
            super(msg);
        }
    }

    /**
     * Parses one companion section from the shared parser. It is constructed while the parser is
     * on the wrapper's START_TAG and finishes with the parser on the END_TAG of the wrapper's
     * first child. Int fields start at 0, string fields at null, and the two sets stay null until
     * an element fills them.
     */
    public class CompanionAdParser {
        private int width = 0;
        private int height = 0;
        private String staticUrl = null;
        private String creativeType = null;
        private String htmlUrl = null;
        private String iframeUrl = null;
        private String altText = null;
        private String companionClickThrough = null;
        /**
         * Keeps only the text of each tracking element. The attribute read next to it is logged
         * but discarded, and duplicate URLs collapse into one set entry.
         */
        private Set<String> trackingEvents = null;
        private Set<String> companionClickTracking = null;

        /**
         * Inside this class this table hides the outer ENCODED, so every index in this class's
         * code refers to this array, not XmlParser's.
         */
        private static final byte[] ENCODED = {125, 113, 106, -64, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22,
                12, -1, 8, -12, 3, -44, -24, 39, 7, -8, -3, 3, -67, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4,
                10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -68, 19, -15, 11, 8, -10, 74, -1, 6, 0, 3, 14, -56, -24, 42, 5,
                6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 69, 17, -11, -2, 21, -9, 15, -15, -41, -24, 46, 0, 5, -13, 15,
                -3, 8, 1, -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, 46, 0, 5, -13, 15, -3, 8, 1, 17, -11, -2,
                21, -9, 15, -15, -15, 39, -7, -9, 46, 0, 5, -13, 15, -3, 8, 1, -76, 54, 32, -15, 4, 10, 0, 7, -5, -69,
                71, 19, -15, 11, 8, -56, -24, 20, -3, 18, -10, -44, -24, 46, -5, 1, -74, 55, 31, -4, -48, -24, 31, 14,
                -15, 14, -6, -67, 87, -1, -4, -48, -24, 32, -15, 4, 10, 0, 7, -5, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43,
                -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, -43, -24, 42, 5, 6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 37,
                46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4, 10, 0, 7, -5, -43, -24, 32, -15, 4, 10, 0, 7, -5, -32,
                51, -15, 11, 8, 1, -1, 46, -15, 14, -6, -17, 21, 16, -2, 8, -1, -13, 4, -1, 6, 0, 3, 14, 45, 10, -30,
                19, 21, -2, -56, -24, 14, -5, 1, 8, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1,
                -4, 10, -21, 22, 12, -1, 8, -12, 3, 45, 10, -30, 19, 21, -2, -12, -3, 18, -10, -10, 53, 35, -17, 21, -9,
                -4, -65, 87, -1, -4, -48, -24, -10, 87, -1, -4, -48, -24, 35, -17, 21, -9, -4, -15, 21, 16, -2, 8, -1,
                -13, 4, 17, -11, -2, 21, -9, 15, -15, -15, 39, -7, -9, -41, -24, 46, 0, 5, -13, 15, -3, 8, 1, -43, 37,
                17, -13, 19, 3, -8, 7, -5, -69, 69, 14, 0, 5, -13, 15, -3, 8, 1, -76, 67, 5};
        /**
         * Hides XmlParser.seed inside this class, so expressions such as seed | 0x10 here use this
         * value.
         */
        private static int seed = 9;

        /**
         * Reads nested elements in three levels: the size-bearing child, then its resource and
         * click children, then the individual tracking entries. Each level loops until the first
         * END_TAG it meets. Every branch must leave the parser on its element's END_TAG, which
         * readText and the nested loops do.
         */
        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decode(ENCODED[8], ENCODED[5], -ENCODED[56]));

            // Steps from the wrapper's START_TAG to its first child. require then demands one
            // decoded name, so any other first child throws XmlPullParserException, which
            // propagates out of the XmlParser constructor.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decode(ENCODED[27], ENCODED[54], ENCODED[18] + 1));

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // A self-closing child is logged and stepped over, because nextTag lands on its
                // END_TAG and the loop then continues with the next sibling.
                if (parser.isEmptyElementTag()) {
                    log(decode(ENCODED[159], ENCODED[159] | 0x125, seed | 0x10) + name);
                    parser.nextTag();
                    continue;
                }
                // width and height use the tolerant parseInt, so missing or bad values leave 0
                // instead of failing. For example, a width of "300" gives 300, while an absent one
                // gives 0.
                if (name.equals(decode(ENCODED[45], ENCODED[45] | 0x108, ENCODED[18] + 1))) {
                    width  = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[5], ENCODED[5] | 0x3c, ENCODED[79])));
                    height = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[11], 110, 60)));
                    log(decode(-ENCODED[85], 224, ENCODED[13]) + width + decode(ENCODED[6], 320, ENCODED[5]) + height);

                    // Loops over the children of the size-bearing element until its END_TAG.
                    // Repeated text elements overwrite the earlier value.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        String subName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(ENCODED[159], ENCODED[159] | 0x125, seed | 0x10) + subName);
                            parser.nextTag();
                            continue;
                        }

                        if (subName.equals(decode(ENCODED[27], 97, 28))) {
                            htmlUrl = readText(parser);
                            log(decode(ENCODED[6], 218, 28) + htmlUrl);
                        }
                        else if (subName.equals(decode(seed, seed | 0x72, seed | 0x14))) {
                            iframeUrl = readText(parser);
                            log(decode(ENCODED[27], 209, seed | 0x14) + iframeUrl);
                        }
                        else if (subName.equals(decode(seed, ENCODED[32], ENCODED[26]))) {
                            // The type attribute has to be read while the parser is still on the
                            // START_TAG, before readText moves it past the element.
                            creativeType = parser.getAttributeValue(namespace, decode(ENCODED[27], 260, ENCODED[167]));
                            staticUrl = readText(parser);
                            log(decode(seed, -ENCODED[25], ENCODED[167]) + creativeType + decode(seed, -ENCODED[68], ENCODED[5]) + staticUrl);
                        }
                        else if (subName.equals(decode(-ENCODED[85], -ENCODED[85] | 0x40, ENCODED[86]))) {
                            altText = readText(parser);
                            log(decode(ENCODED[45], seed | 0x60, ENCODED[86]) + altText);
                        }
                        else if (subName.equals(decode(ENCODED[265], ENCODED[42], ENCODED[18] + 1))) {
                            companionClickThrough = readText(parser);
                            log(decode(ENCODED[159], seed | 0x170, ENCODED[18] + 1) + companionClickThrough);
                        }
                        else if (subName.equals(decode(ENCODED[83], 289, ENCODED[18] + 1))) {
                            String url = readText(parser);
                            if (companionClickTracking == null) {
                                companionClickTracking = new HashSet<>();
                            }

                            companionClickTracking.add(url);
                            log(decode(ENCODED[52], ENCODED[52] | 0xac, (ENCODED[52] | 0xac) & 0x57) + url);
                        }
                        else if (subName.equals(decode(seed, 136, ENCODED[26] + 1))) {
                            log(decode(seed | 0x12, 355, seed | 0x14));
                            while (parser.next() != XmlPullParser.END_TAG) {

                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                subName = parser.getName();

                                if (parser.isEmptyElementTag()) {
                                    log(decode(28, 168, seed | 0x10) + subName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (subName.equals(decode(ENCODED[23], 198, ENCODED[26] + 1))) {
                                    if (trackingEvents == null) {
                                        trackingEvents = new HashSet<>();
                                    }
                                    // The event name is used only in the log line. Events of
                                    // different kinds all feed the same flat set of URLs.
                                    String key = parser.getAttributeValue(namespace, decode(ENCODED[5], ENCODED[5] | 0x144, seed | 0x30));
                                    String value = readText(parser);
                                    log(decode(ENCODED[86], seed | 0xf0, ENCODED[18] + 1) + key + decode(-ENCODED[85], ENCODED[13], ENCODED[5]) + value);

                                    trackingEvents.add(value);
                                }

                            }
                        }
                    }
                }

            }

        }

        public String getStaticUrl() {
            return staticUrl;
        }
        public String getCreativeType() {
            return creativeType;
        }
        public String getHtmlUrl() {
            return htmlUrl;
        }

        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }

        public String getAltText() {
            return altText;
        }
        public String getCompanionClickThrough() {
            return companionClickThrough;
        }
        /**
         * Null when no tracking element was read.
         */
        public Set<String> getTrackingEvents() {
            return trackingEvents;
        }

        /**
         * Null when no click-tracking element was read.
         */
        public Set<String> getCompanionClickTracking() {
            return companionClickTracking;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        // Rebuilds a string from the encoded table: each character is the previous one plus a stored delta.
        private static String decode(int length, int position, int first) {
            // Parameter order here is (length, position, first). The first character is first +
            // 44, and each later one adds ENCODED[index] - 2, where index starts at 381 -
            // position, so reading starts at an offset counted back from 380. size is length + 5;
            // for example, length 0 gives five characters.
            int value = first + 44;
            int index = 380 - position;
            int size = length + 5;
            byte[] chars = new byte[size];
            int count = 0;
            while (true) {
                chars[count] = (byte) value;
                index++;
                if (count == size - 1) {
                    return new String(chars, 0).intern();
                }
                value = value + ENCODED[index] - 2;
                count++;
            }
        }
    } //CompanionAd

    /**
     * Parses one icon element: its layout attributes, its resource URLs and its click and view
     * tracking. It is built by Creative while the parser is on the icon wrapper's START_TAG. If
     * this constructor throws, Creative's catch skips to the end of the icon.
     */
    public class IconParser {
        private int width;
        private int height;
        private String duration;
        private String offset;
        private String xPosition;
        private String yPosition;
        private String apiFramework;
        private String program;

        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private String iconClickThrough;
        private Set<String> iconViewTracking;
        private Set<String> iconClickTracking;

        /**
         * Inside IconParser this table hides the outer ENCODED, so every index in this class
         * refers to this array.
         */
        private static final byte[] ENCODED = {70, -78, -36, -59, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7,
                -12, 65, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, -49, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7,
                -12, 72, -3, 4, -2, 1, 12, -58, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 73, -6, 12, -1, -11,
                9, -3, -6, 8, -49, -26, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7, -45, -26, 15, -13,
                -4, 19, -11, 13, -17, -17, 37, -9, -11, -12, 80, 2, -3, -8, 11, -17, 12, -51, -26, 26, 12, -1, -43, 41,
                -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, 47, -13, -4, 19, -11, 13, -17, -69, 84, 5, -9, -11, -43, 44,
                -7, -1, -76, 53, 29, -6, -50, -26, -41, 31, 4, -10, 11, -11, 6, -1, 26, 12, -1, -78, 78, -13, 12, -8,
                -43, -26, 26, 12, -1, -43, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -45, -26, -3, 44, -17, 12, -8,
                -19, 19, 14, -4, 6, -3, -15, 2, -3, 4, -2, 1, 12, 12, -7, -1, 6, 19, 14, -4, 6, -3, -15, 2, -14, -5, 16,
                -12, 33, -19, 19, -11, -6, -17, 19, 14, -4, 6, -3, -15, 2, 26, 12, -1, -78, 67, 9, -3, -6, 8, -75, 84,
                -12, 10, -3, 6, -14, 1, -46, -26, 26, 12, -1, -43, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14, 1, 40, 3, 4,
                5, -89, 84, -19, 6, -71, 73, 5, -78, 73, -6, 12, -1, -52, -26, 2, -3, -8, 11, -17, 12, -40, 31, 4, -10,
                11, -11, 6, -1, 26, 12, -1, -43, 41, -3, -6, 8, 8, -6, 12, -1, -20, -26, 87, -14, -5, 16, -12, -46, -26,
                17, 17, 1, -10, 5, -7, -71, 73, -6, 12, -1, -78, 84, -19, 6, -12, 79, -9, 0, 13, -14, 15, -58, -9, 0,
                13, -14, 15, -12, 68, 17, -3, -17, 19, -11, 6, -1, -52, -12, 51, 33, -19, 19, -11, -6, -67, 82, -13, 14,
                -57, -26, -12, 88, -40, 31, 4, -10, 11, -11, 6, -1, -52, -26, 17, -3, -17, 19, -11, 6, -1, 26, 12, -1,
                -78, 67, 9, -3, -6, 8, -49, -26, 26, 12, -1};
        /**
         * Hides the outer seed inside IconParser, and so changes every expression here that uses
         * seed.
         */
        private static int seed = 208;

        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decode(-ENCODED[2], -ENCODED[2] | 0x118, ENCODED[15]));
            // Like CompanionAdParser, it steps from the wrapper's START_TAG into the first child,
            // which must carry the decoded name or require throws.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decode(ENCODED[148], 397, ENCODED[262]));

            //Size of icon
            width = Integer.parseInt(parser.getAttributeValue(namespace, decode(-ENCODED[243], seed + 4, ENCODED[8])));
            // Width, just above, and height use Integer.parseInt rather than the tolerant parseInt
            // helper. A missing or non-numeric value throws NumberFormatException, which Creative
            // catches, logs and answers by skipping the rest of the icon.
            height = Integer.parseInt(parser.getAttributeValue(namespace, decode(60, 196, ENCODED[10])));
            // The remaining attributes are kept as raw strings, or null when absent, with no
            // validation or conversion.
            program = parser.getAttributeValue(namespace, decode(ENCODED[350], 281, ENCODED[321]));
            xPosition = parser.getAttributeValue(namespace, decode(-ENCODED[146], 287, ENCODED[21]));
            yPosition = parser.getAttributeValue(namespace, decode(ENCODED[164] - 1, 147, ENCODED[21]));
            duration = parser.getAttributeValue(namespace, decode(56, 379, ENCODED[219]));
            apiFramework = parser.getAttributeValue(namespace, decode(ENCODED[147], ENCODED[148] - 1, ENCODED[5]));
            offset = parser.getAttributeValue(namespace, decode(ENCODED[238], ENCODED[238] | 0x110, ENCODED[10]));

            log(decode(ENCODED[148], 304, ENCODED[109]) + width + decode(ENCODED[339], ENCODED[339] | 0x27, ENCODED[195]) + height
                        + decode(ENCODED[339], ENCODED[339] | 0x63, ENCODED[98]) + program + decode(ENCODED[339], ENCODED[339] | 0x16f, ENCODED[109]) + xPosition
                        + decode(ENCODED[339], ENCODED[339] | 0x158, ENCODED[98]) + duration + decode(ENCODED[339], ENCODED[195], ENCODED[70]) + apiFramework
                        + decode(ENCODED[339], ENCODED[339] | 0x14b, ENCODED[21]) + offset);

            // Loops over the icon element's children until its END_TAG, logging each child name
            // before the empty-tag check.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                log(decode(ENCODED[148], 155, ENCODED[98]) + name);

                if (parser.isEmptyElementTag()) {
                    log(decode(ENCODED[4] - 1, 263, ENCODED[17]) + name);
                    parser.nextTag();
                    continue;
                }
                // The creative type attribute is read before readText, because attributes are only
                // readable while the parser is on the START_TAG.
                if (name.equals(decode(ENCODED[53] - 1, seed | 8, ENCODED[246]))) {
                    creativeType = parser.getAttributeValue(namespace, decode(55, ENCODED[373], ENCODED[5]));
                    staticUrl = readText(parser);
                    log(decode(-ENCODED[122], 125, ENCODED[246]) + creativeType + decode(ENCODED[339], ENCODED[339] | 0x162, ENCODED[246]) + staticUrl);
                }
                else if (name.equals(decode(ENCODED[148] - 1, 201, ENCODED[5]))) {
                    htmlUrl = readText(parser);
                    log(decode(ENCODED[148] - 1, 138, ENCODED[195]) + htmlUrl);
                }
                else if (name.equals(decode(ENCODED[148], 183, ENCODED[246]))) {
                    iframeUrl = readText(parser);
                }
                else if (name.equals(decode(ENCODED[148], 295, ENCODED[195]))) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String subName = parser.getName();
                        log(decode(ENCODED[148], 386, ENCODED[5]) + subName);

                        if (parser.isEmptyElementTag()) {
                            log(decode(ENCODED[4] - 1, ENCODED[130] + 1, ENCODED[339]) + subName);
                            parser.nextTag();
                            continue;
                        }

                        if (subName.equals(decode(ENCODED[148], seed | 0x28, ENCODED[15]))) {
                            iconClickThrough = readText(parser);
                            log(decode(ENCODED[148], 229, ENCODED[47]) + iconClickThrough);
                        }
                        else if (subName.equals(decode(ENCODED[148], 109, -ENCODED[18]))) {
                            String url = readText(parser);
                            if (iconClickTracking == null) {
                                iconClickTracking = new HashSet<>();
                            }

                            iconClickTracking.add(url);
                            log(decode(ENCODED[148], 165, ENCODED[17]) + url);
                        }
                    }
                }
                else if (name.equals(decode(ENCODED[148], ENCODED[6], ENCODED[15]))) {
                    String url = readText(parser);
                    if (iconViewTracking == null) {
                        iconViewTracking = new HashSet<>();
                    }

                    iconViewTracking.add(url);
                    log(decode(ENCODED[148], -ENCODED[61], ENCODED[60]) + url);
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }
        public String getCreativeType() {
            return creativeType;
        }
        public String getHtmlUrl() {
            return htmlUrl;
        }
        public String getIframeUrl() {
            return iframeUrl;
        }
        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
        public String getIconClickThrough() {
            return iconClickThrough;
        }
        public Set<String> getIconViewTracking() {
            return iconViewTracking;
        }
        public Set<String> getIconClickTracking() {
            return iconClickTracking;
        }
        public String getDuration() {
            return duration;
        }
        public String getOffset() {
            return offset;
        }
        public String getxPosition() {
            return xPosition;
        }
        public String getyPosition() {
            return yPosition;
        }
        public String getApiFramework() {
            return apiFramework;
        }
        public String getProgram() {
            return program;
        }

        // Rebuilds a string from the encoded table: each character is the previous one plus a stored delta.
        private static String decode(int first, int position, int length) {
            // Parameter order here is (first, position, length). The first character is first +
            // 44, and each later one adds ENCODED[index] unchanged, with index starting at
            // position + 5. size is 24 - length, so a larger length gives a shorter string; for
            // example, length 20 gives four characters. length must stay below 24, or the array is
            // empty or negative-sized and the call throws.
            int index = position + 4;
            int size = 24 - length;
            int value = first + 44;
            byte[] chars = new byte[size];
            int count = 0;
            while (true) {
                chars[count++] = (byte) value;
                index++;
                if (count == size) {
                    return new String(chars, 0).intern();
                }
                value += ENCODED[index];
            }
        }
    } //IconParser

    /**
     * Parses one linear creative element. XmlParser builds it with the parser already on that
     * element's START_TAG, and it returns on that element's END_TAG. Repeated text children
     * overwrite earlier values. The list and map fields are created on first use and stay null
     * when no matching element appears.
     */
    public class Creative {
        private boolean adLinearSkipable;
        private String skipOffSet;

        private String duration;
        private HashMap<String, Set<String>> trackingEventMap;
        private AdParamsParser adParams;
        private IconParser iconParser;

        private String videoClickThrough;
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        private HashMap<String, HashMap<String, Object>> mediaFiles;

        private static final byte[] ENCODED = {59, 113, 21, 23, 29, 5, -9, -4, 17, 12, -11, 1, -2, -12, 77, -4, 5, -44, 39,
                11, -2, -17, 19, -15, -43, -26, -12, 67, 12, -11, 1, -2, -41, -26, 47, -13, -4, 19, -11, 13, -17, -69,
                46, 19, 12, -8, -43, -26, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84, -12, 10, -3, 6, -14, 1, -72,
                85, -3, -6, -50, -26, 17, -17, 9, 6, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, -12, 72, -3, 4, -2, 1,
                12, -58, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 77, -8, -1, 5, -8, -39, -26, 24, -1, 5, -8,
                -65, 73, -5, -42, -26, 49, -3, -17, 19, -11, 6, -1, -52, -26, -12, 83, -16, -2, 11, -11, 1, 10, -7, -43,
                -26, -12, 77, -12, 23, -54, 39, 11, -2, -17, 19, -15, -43, -26, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12,
                -1, -78, 70, -5, 8, 3, -7, -1, -42, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, 40, 3, 4, 5, -89,
                84, -19, 6, -71, 73, 5, -78, 67, 15, -13, -4, 19, -11, 13, -17, -43, -26, -12, 65, 18, -3, -11, -2, 17,
                -84, 82, -17, 19, -11, 6, -53, -26, 1, 7, -3, 13, -17, 13, 7, 19, -5, 1, 10, -79, 35, 50, -2, 1, -5, -2,
                -77, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, -12, 84, 5, -9, -11,
                -43, -26, -12, 23, -54, 39, 11, -2, -17, 19, -15, -4, 5, -44, 39, 11, -2, -17, 19, -15, 19, -5, 1, 10,
                -44, 41, -3, -6, 8, 8, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 84, -2, -17, 2, 8, -2, 5, -7, -45,
                -26, 30, -17, 2, 8, -2, 5, -7, -12, 65, 15, -7, -35, 44, -17, 12, -8, 10, 8, -5, -7, -49, -26, -12, 51,
                24, -2, 7, -80, 79, -9, 0, 13, -14, 15, -58, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, -57,
                -26, -12, 87, -14, -5, 16, -12, -46, -26, 30, -17, 2, 8, -2, 5, -7, -34, 49, -17, 9, 6, -1, -12, 53, -3,
                -9, -15, -26, 17, 17, 1, -10, 5, -7, -71, 35, 47, -13, -4, 19, -11, 13, -17, -69, 68, -3, 19, -19, 5,
                -9, -11, 30, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -58, -26, -3, 4, -2, 1, 12, 50, -2, 1, -5,
                -2, -42, 41, -3, -6, 8, -14, -5, 16, -12, 24, -1, 5, -8, -27, 35, 3, -7, -11, -1, -39, 41, -11, 12, -11,
                1, -1, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -12, 85, -3, -6, -50, -26, 24, -1, 5, -8, -27, 35,
                3, -7, 14, -5, -12, 8, 5, 6, -19, 8, 5, -45, 50, -3, -11, -2, 17, -34, 15, 19, -11, 6, 26, 12, -1, 5,
                -16, -2, 11, -11, 1, 10, -7, 49, -3, -17, 19, -11, 6, -1, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84,
                -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, 35, -17, 24, -2, 7, -15, 1, 10, -7, -43, -26, -12, 88,
                -11, -1, -39, 41, -11, 12, -11, 1, -1, -42, -26, -8, -2, 7, -1, -9, 0, 13, -14, 15, 5, 5, -10, -5, 1,
                -69, 84, -2, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -70, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14,
                1, -12, 68, 1, 7, -3, 13, -17, 13, 7, -63, -26, 7, 11, -2, -17, 19, -15, -12, 66, 7, 11, -2, -17, 19,
                -15, -43, -26};
        private static int seed = 109;

        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            // The decode argument seed & 0xb6 uses Creative's own seed, not XmlParser's.
            log(decode(ENCODED[19], seed & 0xb6, 392));

            // Requires the parser to already be on a START_TAG with the decoded name. XmlParser
            // moves it there with nextTag before calling this constructor.
            parser.require(XmlPullParser.START_TAG, namespace, decode(ENCODED[516], seed & 0xb0, ENCODED[350]));
            // Any non-empty value marks the creative as skippable and keeps the raw string as the
            // offset; for example, "5" gives true and "5". An absent or empty attribute gives
            // false and leaves skipOffSet null.
            String skipResult = parser.getAttributeValue(namespace, decode(ENCODED[3] - 1, -ENCODED[104], 578));
            if (skipResult != null && !skipResult.isEmpty()) {
                adLinearSkipable = true;
                skipOffSet = skipResult;
                log(decode(ENCODED[617], ENCODED[2], 554) + adLinearSkipable + decode(ENCODED[8], ENCODED[350], ENCODED[350] | 0x152) + skipOffSet);
            }
            else {
                adLinearSkipable = false;
                log(decode(ENCODED[617], ENCODED[2], 554) + adLinearSkipable);
            }

            // Loops over the creative's children until its END_TAG. Each branch must leave the
            // parser on its child's END_TAG so the loop continues at the next sibling.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                log(decode(ENCODED[8], ENCODED[3], ENCODED[320]) + name);

                // A self-closing child is logged and stepped over onto its END_TAG.
                if (parser.isEmptyElementTag()) {
                    log(decode(ENCODED[54], ENCODED[54] | 0x10, 184) + name);
                    parser.nextTag();
                    continue;
                }

                if (name.equals(decode(-ENCODED[457], ENCODED[4], 512))) {
                    // The wrapper's depth is recorded on its START_TAG, so the icon element inside
                    // sits at depth + 1, and its END_TAG reports that same depth.
                    int depth = parser.getDepth();
                    try {
                        iconParser = new IconParser(parser);
                    } catch (Exception ex) {
                        // Catching Exception covers XmlPullParserException, IOException and the
                        // NumberFormatException that IconParser throws for a bad size. A broken
                        // icon is logged and skipped rather than ending the creative, and
                        // iconParser then stays null.
                        AdLog.error(decode(ENCODED[19], seed & 0xb6, 153) + ex.getMessage());
                        // Skips the rest of the failed icon, up to its END_TAG.
                        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth + 1) {
                            parser.next();
                        }
                    }
                    // This steps from the icon's inner END_TAG to the wrapper's END_TAG.
                    parser.nextTag(); //skip icon tag
                }
                else if (name.equals(decode(ENCODED[115], ENCODED[115], 523))) {
                    duration = readText(parser);
                    log(decode(ENCODED[3] - 1, ENCODED[115], ENCODED[115] | 0x60) + duration);
                }
                else if (name.equals(decode(ENCODED[83], ENCODED[96], 373))) {
                    // Opens the tracking container. Its inner loop groups event URLs by their
                    // event attribute.
                    log(decode(ENCODED[51], 61, 587));
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        String subName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(ENCODED[54], ENCODED[54] | 0x10, 294) + subName);
                            parser.nextTag();
                            continue;
                        }
                        if (subName.equals(decode(ENCODED[115], ENCODED[96], ENCODED[96] | 0x114))) {

                            if (trackingEventMap == null) {
                                trackingEventMap = new HashMap<>();
                            }
                            String key = parser.getAttributeValue(namespace, decode(-ENCODED[457], -ENCODED[367], ENCODED[412]));
                            String value = readText(parser);
                            log(decode(ENCODED[373], ENCODED[96], 415) + key + decode(ENCODED[516] - 1, ENCODED[350], ENCODED[350] | 0x1de) + value);

                            // Groups URLs by event key. The first occurrence of a key creates a
                            // one-element set, later ones add to it, and a repeated URL under the
                            // same key is stored once. For example, two elements with key A and
                            // one with key B give {A=[u1, u2], B=[u3]}. A missing attribute
                            // produces the key null, which HashMap accepts.
                            if (trackingEventMap.containsKey(key)) {
                                Set<String> urls = trackingEventMap.get(key);
                                urls.add(value);
                            }
                            else {
                                Set<String> set = new HashSet<>();
                                set.add(value);
                                trackingEventMap.put(key, set);
                            }

                        }
                    }
                }
                else if (name.equals(decode(ENCODED[617], ENCODED[2], 173))) {
                    // Boolean.parseBoolean is true only for a case-insensitive "true". An absent
                    // attribute or any other value means the text is read as JSON with no
                    // replacements first.
                    boolean xmlEncoded = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(ENCODED[3] - 1, seed & 0x1de, 457)));
                    String value = readText(parser);
                    // AdParamsParser throws JSONException when the text is not a JSON object. It
                    // is not caught here, so it ends the whole parse.
                    adParams = new AdParamsParser(value, xmlEncoded);

                    log(decode(ENCODED[83], ENCODED[2], 352) + value
                            + decode(ENCODED[83], ENCODED[350], ENCODED[350] | 0x235) + xmlEncoded);
                }

                else if (name.equals(decode(ENCODED[2], -ENCODED[122], 284))) {
                    // Opens the click container. It keeps a single click-through value, where the
                    // last one wins, and two ordered lists of tracking entries.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        String subName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(ENCODED[54], ENCODED[54] | 0x10, 184) + subName);
                            parser.nextTag();
                            continue;
                        }
                        else if (subName.equals(decode(ENCODED[617], ENCODED[3], 608))) {
                            videoClickThrough = readText(parser);
                            log(decode(ENCODED[226], -ENCODED[122], ENCODED[79]) + videoClickThrough);
                        } else if (subName.equals(decode(ENCODED[22], ENCODED[3], 466))) {
                            HashMap<String, String> map = new HashMap<>();
                            String id = parser.getAttributeValue(namespace, decode(ENCODED[320], 61, seed | 0x180));
                            String value = readText(parser);
                            map.put(decode(ENCODED[320], 61, seed | 0x180), id);
                            map.put(decode(ENCODED[22], ENCODED[3], 466), value);
                            if (videoClickTracking == null) {
                                videoClickTracking = new ArrayList<>();
                            }
                            videoClickTracking.add(map);
                            log(decode(ENCODED[226], -ENCODED[122], 530) + id
                                    + decode(ENCODED[516] - 1, ENCODED[350], ENCODED[350] | 0x1de) + value);
                        } else if (subName.equals(decode(ENCODED[2], ENCODED[3], 435))) {
                            HashMap<String, String> map = new HashMap<>();
                            String id = parser.getAttributeValue(namespace, decode(ENCODED[320], 61, seed | 0x180));
                            String value = readText(parser);
                            map.put(decode(ENCODED[320], 61, seed | 0x180), id);
                            map.put(decode(ENCODED[2], ENCODED[3], 435), value);
                            if (videoCustomClickTracking == null) {
                                videoCustomClickTracking = new ArrayList<>();
                            }
                            videoCustomClickTracking.add(map);
                            log(decode(ENCODED[350], -ENCODED[122], 228) + id
                                    + decode(ENCODED[516] - 1, ENCODED[350], ENCODED[350] | 0x1de) + value);
                        }
                    }
                }

                else if (name.equals(decode(ENCODED[3] - 1, seed & 0xb3, 484))) {
                    // Opens the media file container. Each media file child becomes one map of its
                    // attributes and text.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String subName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decode(ENCODED[9], ENCODED[516] - 1, 92) + subName);
                            parser.nextTag();
                            continue;
                        }
                        else if (subName.equals(decode(ENCODED[3], seed & 0xb3, 449))) {
                            String id = parser.getAttributeValue(namespace, decode(ENCODED[320], 61, seed | 0x180));
                            String delivery = parser.getAttributeValue(namespace, decode(ENCODED[115], ENCODED[115] | 0x20, 221));
                            String type = parser.getAttributeValue(namespace, decode(ENCODED[4] - 1, ENCODED[88], 412));
                            // Numeric attributes use the tolerant parseInt, so absent or bad
                            // values become 0. The flags below use Boolean.parseBoolean, so an
                            // absent flag becomes false.
                            int width = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[516] - 1, -ENCODED[148], -ENCODED[148] | 0x240)));
                            int height = parseInt(parser.getAttributeValue(namespace, decode(-ENCODED[457], -ENCODED[58], 445)));
                            int bitrate = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[516], ENCODED[0] + 1, 430)));
                            boolean scalable = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(ENCODED[115], -ENCODED[104], 516)));
                            boolean maintainAspectRatio = Boolean.parseBoolean(parser.getAttributeValue(namespace, decode(ENCODED[39], ENCODED[211], 494)));
                            String apiFramework = parser.getAttributeValue(namespace, decode(ENCODED[617], ENCODED[391], ENCODED[88]));
                            String program_source = parser.getAttributeValue(namespace, decode(-ENCODED[457], 55, ENCODED[5]));

                            int minBitrate = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[3] - 1, ENCODED[211], 266)));
                            int maxBitrate = parseInt(parser.getAttributeValue(namespace, decode(ENCODED[3] - 1, ENCODED[211], 275)));
                            // The text is read last, after every attribute, because readText moves
                            // the parser off the START_TAG.
                            String value = readText(parser);

                            log(decode(ENCODED[3] - 1, seed & 0xb3, (seed & 0xb3) | 0x4e) + id
                                    + decode(ENCODED[617], ENCODED[350], ENCODED[350] | 0x26b) + delivery
                                    + decode(ENCODED[115], ENCODED[350], ENCODED[350] | 0x103) + type
                                    + decode(ENCODED[2], ENCODED[350], ENCODED[350] | 0x27c) + width
                                    + decode(ENCODED[3], ENCODED[350], ENCODED[350] | 0x16d) + height
                                    + decode(ENCODED[3] - 1, ENCODED[350], ENCODED[134]) + bitrate
                                    + decode(ENCODED[617], ENCODED[350], ENCODED[350] | 0x81) + scalable
                                    + decode(ENCODED[373], ENCODED[350], ENCODED[350] | 0xce) + maintainAspectRatio
                                    + decode(ENCODED[373], ENCODED[350], ENCODED[350] | 0x143) + apiFramework
                                    + decode(ENCODED[3], ENCODED[350], ENCODED[350] | 0x16) + program_source
                                    + decode(ENCODED[83], ENCODED[350], ENCODED[350] | 0x8c) + minBitrate
                                    + decode(ENCODED[83], ENCODED[350], ENCODED[54]) + maxBitrate
                                    + decode(ENCODED[516] - 1, ENCODED[350], ENCODED[350] | 0x182) + value);

                            //Put to HashMap
                            HashMap<String, Object> mediaHashMap = new HashMap<>();
                            // Each key reuses the decode arguments of its attribute lookup, so
                            // every value is stored under its own attribute name, and the text is
                            // stored under the element name. Numbers are boxed as Integer and
                            // flags as Boolean.
                            mediaHashMap.put(decode(ENCODED[320], 61, seed | 0x180), id);
                            mediaHashMap.put(decode(ENCODED[115], ENCODED[115] | 0x20, 221), delivery);
                            mediaHashMap.put(decode(ENCODED[4] - 1, ENCODED[88], 412), type);
                            mediaHashMap.put(decode(ENCODED[516] - 1, -ENCODED[148], -ENCODED[148] | 0x240), width);
                            mediaHashMap.put(decode(-ENCODED[457], -ENCODED[58], 445), height);
                            mediaHashMap.put(decode(ENCODED[516], ENCODED[0] + 1, 430), bitrate);
                            mediaHashMap.put(decode(ENCODED[115], -ENCODED[104], 516), scalable);
                            mediaHashMap.put(decode(ENCODED[39], ENCODED[211], 494), maintainAspectRatio);
                            mediaHashMap.put(decode(ENCODED[617], ENCODED[391], ENCODED[88]), apiFramework);
                            mediaHashMap.put(decode(-ENCODED[457], 55, ENCODED[5]), program_source);
                            mediaHashMap.put(decode(ENCODED[3] - 1, ENCODED[211], 266), minBitrate);
                            mediaHashMap.put(decode(ENCODED[3] - 1, ENCODED[211], 275), maxBitrate);
                            mediaHashMap.put(decode(ENCODED[3], seed & 0xb3, 449), value);

                            if (mediaFiles == null) {
                                mediaFiles = new HashMap<>();
                            }
                            // Keyed by the type attribute, so two media files with the same type
                            // keep only the later one, and a file without a type is stored under
                            // the null key.
                            mediaFiles.put(type, mediaHashMap);
                        }
                    }
                }
            }
        }

        public boolean isAdLinearSkipable() {
            return adLinearSkipable;
        }

        public String getSkipOffSet() {
            return skipOffSet;
        }

        /**
         * Returns the enclosing XmlParser's adId rather than any value read from this creative
         * element.
         */
        public String getId() {
            return adId;
        }

        public IconParser getIconParser() {
            return iconParser;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Null when no tracking container was read.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return adParams;
        }

        public String getVideoClickThrough() {
            return videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return mediaFiles;
        }

        /** The trimmed url of a media file, read under the key that the constructor stores it under, or null. */
        public String getMediaFileUrl() {
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                return null;
            }
            // HashMap iteration order has nothing to do with document order, so when several types
            // are present the XML does not fix which file's URL comes back. The key is the one
            // that holds each media file's element text.
            Object url = mediaFiles.values().iterator().next().get(decode(ENCODED[3], seed & 0xb3, 449));
            return url == null ? null : url.toString().trim();
        }

        // Rebuilds a string from the encoded table: each character is the previous one plus a stored delta.
        private static String decode(int length, int first, int position) {
            // Parameter order here is (length, first, position). The first character is first +
            // 44, and each later one adds ENCODED[index], with index starting at position + 4.
            // size is 32 - length; for example, length 28 gives four characters. length must stay
            // below 32, or the array is empty or negative-sized and the call throws.
            int index = position + 4;
            int size = 32 - length;
            int value = first + 44;
            byte[] chars = new byte[size];
            int count = 0;
            while (true) {
                chars[count] = (byte) value;
                if (count == size - 1) {
                    return new String(chars, 0).intern();
                }
                value += ENCODED[index];
                index++;
                count++;
            }
        }
    }

    /**
     * Turns a JSON object string into typed settings, substituting a fixed default for each key
     * that is missing or JSON null. It is static and can be built from any string, not only from a
     * parsed creative.
     */
    public static class AdParamsParser {
        private String adType;
        private String adParams;
        private String videoPlayerBg;
        private String closeIcon;
        private long delay;
        private int refreshTime, closeRefreshTime, clickRefreshTime;
        private boolean sdkRedirect;
        private int doubleClick;
        private long closeDelay;
        private boolean addClose;
        private int contentBar;
        private int tagTypeEndcard;
        private int tagTypeContentbar;
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int enableIframe = 0;
        private String trackUrl;

        /**
         * The table for this class's decode. Inside AdParamsParser it hides the outer ENCODED.
         */
        private static final byte[] ENCODED = {45, 12, 25, 21, 0, 17, 10, -1, 29, -11, 24, 2, 21, -10, 22, 10, 4, 0, 22, 11,
                -8, 0, 17, 0, 22, 8, -1, 16, 37, -20, -3, 26, -3, 17, 0, 10, 0, 8, 9, 22, 8, -3, 22, -5, 20, -3, 20, 5,
                17, -1, 8, 28, 3, 43, -32, 19, 10, 11, -8, 23, 11, 26, 7, 1, 21, -13, 12, 15, -1, 8, 28, 3, 45, -35, 10,
                3, 24, 0, 3, 27, 10, -8, -50, -6, 10, 5, 65, 22, 14, 8, -1, 54, -28, -66, 5, 15, 4, 66, 6, 9, 42, -32,
                6, 5, 23, 6, -3, 24, -8, 26, -3, 3, -61, 1, 66, 13, 20, -15, 29, -4, 51, -20, 5, 11, 8, -3, -3, 10, 3,
                24, 0, 3, 59, -22, -8, 51, -20, 5, 11, 8, -3, 3, 15, -3, 10, -50, -3, 6, 62, -6, 7, 6, -7, 4, 18, 20,
                -56, -4, 66, -3, 10, 3, 24, 0, 3, 59, -22, -8};
        /**
         * Used only in decode-argument arithmetic, such as seed & 0x3f, within AdParamsParser.
         */
        private static int seed = 225;

        public String getAdtype() {
            return adType;
        }
        public String getAdparams() {
            return adParams;
        }
        public boolean isSdkRedirect() {
            return sdkRedirect;
        }
        public String getVideoPlayerBG() {
            return videoPlayerBg;
        }
        public String getCicon() {
            return closeIcon;
        }
        public long getDelay() {
            return delay;
        }
        public int getRefreshTime() {
            return refreshTime;
        }
        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }
        public int getClickRefreshTime() {
            return clickRefreshTime;
        }
        public int getDoubleClick() {
            return doubleClick;
        }
        public long getCloseDelay() {
            return closeDelay;
        }
        public boolean isAddClose() {
            return addClose;
        }
        public int getContentBar() {
            return contentBar;
        }
        public int getTagTypeContentbar() { return tagTypeContentbar; }
        public int getTagTypeEndcard() { return tagTypeEndcard; }
        public int getPlayerHeight() { return playerHeight; }
        public int getContentBarHeight() { return contentBarHeight; }
        public int getEnableIframe() { return enableIframe; }
        public String getTrackUrl() { return trackUrl; }

        /**
         * Each field is assigned exactly once, in the order below, from the JSON object. The field
         * initializers for playerHeight, contentBarHeight and enableIframe are always overwritten
         * here, with the same defaults.
         */
        public AdParamsParser(String src, boolean xmlEncoded) throws JSONException {
            String serverValue = src;
            // When the flag is set, five replaceAll passes rewrite the text before JSON parsing.
            // replaceAll treats each first argument as a regular expression, and backslash and
            // dollar are special in each replacement. The passes run in sequence, so text produced
            // by one pass can be rewritten by a later one.
            if (xmlEncoded) {
                serverValue = serverValue
                        .replaceAll(decode(ENCODED[19], 80, 141), decode(ENCODED[67], 80, ENCODED[8] + 1))
                        .replaceAll(decode(ENCODED[6], 80, 78), decode(ENCODED[67], ENCODED[67] | 0x40, ENCODED[8] + 1))
                        .replaceAll(decode(ENCODED[6], 80, 89), decode(ENCODED[67], 84, ENCODED[55]))
                        .replaceAll(decode(ENCODED[1], 80, 108), decode(ENCODED[67], ENCODED[132] - 1, -ENCODED[73]))
                        .replaceAll(decode(ENCODED[1], 80, 152), decode(ENCODED[67], -ENCODED[156], -ENCODED[73]));
            }

            // Throws JSONException when the text is not a JSON object, so a bad payload ends the
            // XmlParser constructor.
            JSONObject jsonMain = new JSONObject(serverValue);
            // Each field follows the pattern isNull ? default : get. JSONObject.isNull is true
            // both for a missing key and for an explicit JSON null, so either case gives the
            // default. A value that cannot be read as the requested type makes the getter throw
            // JSONException.
            adType = jsonMain.isNull(decode(ENCODED[6], ENCODED[3], 147)) ? null : jsonMain.getString(decode(ENCODED[6], ENCODED[3], 147));
            // All three refresh times default to 45 when their keys are missing or null.
            refreshTime = jsonMain.isNull(decode(ENCODED[47], ENCODED[16], -ENCODED[73])) ? 45 : jsonMain.getInt(decode(ENCODED[47], ENCODED[16], -ENCODED[73]));
            closeRefreshTime = jsonMain.isNull(decode(ENCODED[115], ENCODED[55], 145)) ? 45 : jsonMain.getInt(decode(ENCODED[115], ENCODED[55], 145));
            clickRefreshTime = jsonMain.isNull(decode(ENCODED[1], ENCODED[55], ENCODED[8] + 1)) ? 45 : jsonMain.getInt(decode(ENCODED[1], ENCODED[55], ENCODED[8] + 1));
            // Defaults to true, so only an explicit false in the JSON turns it off.
            sdkRedirect = jsonMain.isNull(decode(ENCODED[63], ENCODED[115], ENCODED[52])) ? true : jsonMain.getBoolean(decode(ENCODED[63], ENCODED[115], ENCODED[52]));
            // Read as a long and kept as given. The default is 500.
            delay = jsonMain.isNull(decode(ENCODED[115], ENCODED[55], ENCODED[5])) ? 500L : jsonMain.getLong(decode(ENCODED[115], ENCODED[55], ENCODED[5]));
            doubleClick = jsonMain.isNull(decode(ENCODED[1], ENCODED[55], ENCODED[4])) ? 0 : jsonMain.getInt(decode(ENCODED[1], ENCODED[55], ENCODED[4]));
            // The JSON value is read with getInt and multiplied by 1000L, but the default of 1000L
            // is not multiplied. So a value of 3 gives 3000, and a missing key gives 1000, the
            // same as a value of 1. The product is computed in long, so it does not overflow an
            // int.
            closeDelay = jsonMain.isNull(decode(ENCODED[115], ENCODED[55], seed & 0x3f)) ? 1000L : jsonMain.getInt(decode(ENCODED[115], ENCODED[55], seed & 0x3f)) * 1000L;
            // Defaults to true when the key is missing or null.
            addClose = jsonMain.isNull(decode(ENCODED[25], ENCODED[3], 94)) ? true : jsonMain.getBoolean(decode(ENCODED[25], ENCODED[3], 94));
            contentBar = jsonMain.isNull(decode(ENCODED[98], ENCODED[55], ENCODED[55] | 0x88)) ? 0 : jsonMain.getInt(decode(ENCODED[98], ENCODED[55], ENCODED[55] | 0x88));
            adParams = jsonMain.isNull(decode(ENCODED[25], ENCODED[3], 101)) ? null : jsonMain.getString(decode(ENCODED[25], ENCODED[3], 101));
            closeIcon = jsonMain.isNull(decode(ENCODED[19], ENCODED[55], 137)) ? null : jsonMain.getString(decode(ENCODED[19], ENCODED[55], 137));
            videoPlayerBg = jsonMain.isNull(decode(ENCODED[38], ENCODED[4], ENCODED[4] | 0x53)) ? null : jsonMain.getString(decode(ENCODED[38], ENCODED[4], ENCODED[4] | 0x53));
            tagTypeContentbar = jsonMain.isNull(decode(ENCODED[63], ENCODED[115], seed & 0x150)) ? 0 : jsonMain.getInt(decode(ENCODED[63], ENCODED[115], seed & 0x150));
            tagTypeEndcard = jsonMain.isNull(decode(ENCODED[16], ENCODED[115], ENCODED[0])) ? 0 : jsonMain.getInt(decode(ENCODED[16], ENCODED[115], ENCODED[0]));
            // The defaults of 180 and 50 here match the field initializers.
            playerHeight = jsonMain.isNull(decode(ENCODED[16], ENCODED[98], ENCODED[98] | 0x69)) ? 180 : jsonMain.getInt(decode(ENCODED[16], ENCODED[98], ENCODED[98] | 0x69));
            contentBarHeight = jsonMain.isNull(decode(ENCODED[4], ENCODED[55], 122)) ? 50 : jsonMain.getInt(decode(ENCODED[4], ENCODED[55], 122));
            enableIframe = jsonMain.isNull(decode(ENCODED[16], ENCODED[5], ENCODED[55])) ? 0 : jsonMain.getInt(decode(ENCODED[16], ENCODED[5], ENCODED[55]));
            trackUrl = jsonMain.isNull(decode(ENCODED[62], ENCODED[11], -ENCODED[156])) ? null : jsonMain.getString(decode(ENCODED[62], ENCODED[11], -ENCODED[156]));
        }

        // Rebuilds a string from the encoded table: each character is derived from the previous one and a stored delta.
        private static String decode(int length, int first, int position) {
            // Parameter order here is (length, first, position). The first character is 118 -
            // first, and each later one subtracts ENCODED[index] and adds 9, with index starting
            // at position + 4. size is 16 - length; for example, length 12 gives four characters.
            // length must stay below 16, or the array is empty or negative-sized and the call
            // throws.
            int value = 118 - first;
            int size = 16 - length;
            int index = position + 4;
            byte[] chars = new byte[size];
            int count = 0;
            while (true) {
                chars[count] = (byte) value;
                if (++count == size) {
                    return new String(chars, 0).intern();
                }
                value = value - ENCODED[index] + 9;
                index++;
            }
        }

    }
}
