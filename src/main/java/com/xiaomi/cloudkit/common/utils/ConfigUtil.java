/*
 * Builds a ConfigData tree from an XML pull-parser stream. parseConfig scans the whole document
 * for pkg, env and container elements and hands each nested element to a helper that reads from
 * its start tag up to its own matching end tag. Every helper leaves the parser on that end tag, so
 * the caller's next() resumes right after the element, and nested tags with a reused name (such as
 * name inside field) never reach the outer loop. Scalar children are read with nextText, repeated
 * children accumulate into lists in document order, and required values are checked only after the
 * closing tag. A successful parse is also kept in the shared static configData.
 */
package com.xiaomi.cloudkit.common.utils;

import kotlin.jvm.internal.Intrinsics;

import com.xiaomi.cloudkit.common.utils.protocol.ConfigData;
import com.xiaomi.cloudkit.common.utils.protocol.Container;
import com.xiaomi.cloudkit.common.utils.protocol.Field;
import com.xiaomi.cloudkit.common.utils.protocol.FileType;
import com.xiaomi.cloudkit.common.utils.protocol.RecordType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ConfigUtil {
    /**
     * Single shared instance; the private constructor below keeps callers to this one object.
     */
    public static final ConfigUtil INSTANCE = new ConfigUtil();
    // Last configuration returned by parseConfig
    private static ConfigData configData;

    private ConfigUtil() {
    }

    /**
     * Expects the parser on the container start tag, which matches no case in the switch, and
     * returns with the parser on the container end tag. A repeated scalar tag overwrites the
     * earlier value, while each recordType is appended.
     */
    private Container parseContainer(XmlPullParser parser) throws IOException, XmlPullParserException {
        Integer schemaVersion = null;
        String containerName = null;
        String containerId = null;
        String recordZoneId = null;
        FileType fileType = null;
        List<RecordType> recordType = new ArrayList<>();
        int event = parser.getEventType();
        while (true) {
            if (event == XmlPullParser.END_TAG && Intrinsics.areEqual(parser.getName(), "container")) {
                break;
            }
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "fileType":
                            fileType = this.parseFileType(parser);
                            break;
                        case "schemaVersion":
                            String versionText = parser.nextText();
                            Intrinsics.checkNotNullExpressionValue(versionText, "nextText(...)");
                            // nextText has already moved the parser to the schemaVersion end tag.
                            // parseInt throws NumberFormatException for non-integer text: "2"
                            // gives 2, but "v2" fails.
                            schemaVersion = Integer.parseInt(versionText);
                            break;
                        case "containerId":
                            containerId = parser.nextText();
                            break;
                        case "recordType":
                            recordType.add(this.parseRecordType(parser));
                            break;
                        case "containerName":
                            containerName = parser.nextText();
                            break;
                        case "recordZoneId":
                            recordZoneId = parser.nextText();
                            break;
                    }
                }
            }
            event = parser.next();
        }

        // Required values are checked in this order, so only the first missing one is reported.
        // fileType may stay null and recordType may be empty without error.
        if (schemaVersion == null) {
            throw new IllegalArgumentException("schemaVersion is missing");
        } else if (containerName == null) {
            throw new IllegalArgumentException("containerName is missing");
        } else if (containerId == null) {
            throw new IllegalArgumentException("containerId is missing");
        } else if (recordZoneId == null) {
            throw new IllegalArgumentException("recordZoneId is missing");
        } else {
            return new Container(schemaVersion, containerName, containerId, recordZoneId, recordType, fileType);
        }
    }

    /**
     * Reads one field element up to its end tag. Name and type are required, while target may be
     * absent and then stays null.
     */
    private Field parseField(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = null;
        String type = null;
        String target = null;
        int event = parser.getEventType();
        while (true) {
            if (event == XmlPullParser.END_TAG && Intrinsics.areEqual(parser.getName(), "field")) {
                break;
            }
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "name":
                            name = parser.nextText();
                            break;
                        case "type":
                            type = parser.nextText();
                            break;
                        case "target":
                            target = parser.nextText();
                            break;
                    }
                }
            }
            event = parser.next();
        }

        if (name == null) {
            throw new IllegalArgumentException("name is missing");
        } else if (type == null) {
            throw new IllegalArgumentException("type is missing");
        } else {
            return new Field(name, type, target);
        }
    }

    /**
     * Collects paths from every internal and external block, so two internal blocks yield one
     * concatenated list. A fileType without a public element leaves publicShowName null.
     */
    private FileType parseFileType(XmlPullParser parser) throws IOException, XmlPullParserException {
        List internal = new ArrayList();
        List external = new ArrayList();
        String publicShowName = null;
        int event = parser.getEventType();

        while (event != XmlPullParser.END_TAG || !Intrinsics.areEqual(parser.getName(), "fileType")) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "public":
                            // Expects <public><showName>text</showName>, skipping whitespace between the tags
                            int next = parser.next();
                            while (next == XmlPullParser.TEXT && parser.isWhitespace()) {
                                next = parser.next();
                            }
                            if (next == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "showName")
                                    && parser.next() == XmlPullParser.TEXT) {
                                publicShowName = parser.getText();
                            }
                            break;
                        case "external":
                            external.addAll(this.parsePathList(parser));
                            break;
                        case "internal":
                            internal.addAll(this.parsePathList(parser));
                    }
                }
            }

            event = parser.next();
        }

        return new FileType(internal, external, publicShowName);
    }

    /**
     * Serves both internal and external blocks. It stops at the first end tag named either one and
     * gathers the text of each path child in order.
     */
    private List parsePathList(XmlPullParser parser) throws IOException, XmlPullParserException {
        List pathList = new ArrayList();
        int event = parser.getEventType();

        while (event != XmlPullParser.END_TAG || !Intrinsics.areEqual(parser.getName(), "internal") && !Intrinsics.areEqual(parser.getName(), "external")) {
            if (event == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "path")) {
                // nextText leaves the parser on the path end tag, so the next() below steps past
                // it.
                String path = parser.nextText();
                Intrinsics.checkNotNullExpressionValue(path, "nextText(...)");
                pathList.add(path);
            }

            event = parser.next();
        }

        return pathList;
    }

    /**
     * name and databaseName come only from this element's own children. parseField consumes each
     * field element whole, so a field's name never overwrites the record's name.
     */
    private RecordType parseRecordType(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = null;
        String databaseName = null;
        List<Field> fields = new ArrayList<>();
        int event = parser.getEventType();
        while (true) {
            if (event == XmlPullParser.END_TAG && Intrinsics.areEqual(parser.getName(), "recordType")) {
                break;
            }
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "name":
                            name = parser.nextText();
                            break;
                        case "databaseName":
                            databaseName = parser.nextText();
                            break;
                        case "field":
                            fields.add(this.parseField(parser));
                            break;
                    }
                }
            }
            event = parser.next();
        }

        if (name == null) {
            throw new IllegalArgumentException("name is missing");
        } else if (databaseName == null) {
            throw new IllegalArgumentException("databaseName is missing");
        } else {
            return new RecordType(name, databaseName, fields);
        }
    }

    /**
     * Walks from the current event to END_DOCUMENT, so pkg and env are picked up anywhere outside
     * container elements. Tags inside a container are consumed by parseContainer instead.
     */
    public final ConfigData parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        String pkg = null;
        String env = null;
        List<Container> containers = new ArrayList<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "pkg":
                            pkg = parser.nextText();
                            break;
                        case "env":
                            env = parser.nextText();
                            break;
                        case "container":
                            containers.add(this.parseContainer(parser));
                            break;
                    }
                }
            }
            event = parser.next();
        }

        // An exception from any helper propagates before this point and leaves configData
        // unchanged. pkg is checked before env.
        if (pkg == null) {
            throw new IllegalArgumentException("pkg is missing");
        } else if (env == null) {
            throw new IllegalArgumentException("env is missing");
        } else {
            // Stored in the static field before returning, so each successful parse replaces the
            // previous result.
            configData = new ConfigData(pkg, env, containers);
            return configData;
        }
    }
}
