package com.allalin.twixlreader.views.detail.article.util;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * An article folder holds one publication XML per layout, named after the layout's coordinate
 * space ("1024x768.xml", "2560x1600.xml", ...). The device type picks the best one.
 */
public class TWXPublicationUtil {

    public enum XmlTypes {
        IPAD("1024x768", false),
        ANDROID_7("1024x600", false),
        ANDROID_10("1280x800", false),
        ANDROID_10_HD("2560x1600", false),
        PHONE_S("800x480", true),
        PHONE_M("1280x720", true),
        PHONE_L("1920x1080", true);

        private final String name;
        private final boolean phone;

        XmlTypes(String name, boolean phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() { return name; }

        public boolean isPhone() { return phone; }

        public String getFileName() { return name + ".xml"; }
    }

    /**
     * The XML types a device type can show, best first (device types as in TWXDeviceKit).
     */
    private static XmlTypes[] preferredTypes(String deviceType) {
        switch (deviceType == null ? "" : deviceType) {
            case "android10":
                return new XmlTypes[]{XmlTypes.ANDROID_10_HD, XmlTypes.ANDROID_10, XmlTypes.IPAD, XmlTypes.ANDROID_7};
            case "android7":
                return new XmlTypes[]{XmlTypes.ANDROID_7, XmlTypes.ANDROID_10, XmlTypes.IPAD, XmlTypes.ANDROID_10_HD};
            case "phone_l":
                return new XmlTypes[]{XmlTypes.PHONE_L, XmlTypes.PHONE_M, XmlTypes.PHONE_S};
            case "phone_m":
                return new XmlTypes[]{XmlTypes.PHONE_M, XmlTypes.PHONE_L, XmlTypes.PHONE_S};
            case "phone_s":
                return new XmlTypes[]{XmlTypes.PHONE_S, XmlTypes.PHONE_M, XmlTypes.PHONE_L};
            default:
                return XmlTypes.values();
        }
    }

    /**
     * The file name (relative to the article folder) of the publication XML for the device type:
     * the best preferred type present, else any XML in the folder, else the best preferred name.
     * Never null.
     */
    public static String getXmlFileForDevice(String articlePath, String deviceType) {
        XmlTypes[] preferred = preferredTypes(deviceType);
        File folder = new File(articlePath);
        for (XmlTypes type : preferred) {
            if (new File(folder, type.getFileName()).isFile()) {
                return type.getFileName();
            }
        }
        String[] xmlFiles = folder.list((dir, name) -> name.toLowerCase(Locale.ENGLISH).endsWith(".xml"));
        if (xmlFiles != null && xmlFiles.length > 0) {
            Arrays.sort(xmlFiles);
            return xmlFiles[0];
        }
        return preferred[0].getFileName();
    }

    /**
     * The type of a publication XML from its file name, null when the name is not a known type.
     */
    public static XmlTypes getPublicationXmlType(String publicationXml) {
        if (publicationXml == null) return null;
        String baseName = FilenameUtils.getBaseName(publicationXml);
        for (XmlTypes type : XmlTypes.values()) {
            if (type.getName().equalsIgnoreCase(baseName)) {
                return type;
            }
        }
        return null;
    }
}
