package com.ralbelor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a SingleSignon request, sent as an XML document: a root element
 * named after the form holding one element per field, in the order they were put.
 */
public abstract class SignonForm {

    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mFields.put(key, value);
    }

    public String createXmlRequest() {
        String root = getClass().getSimpleName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append('<').append(root).append('>');
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>');
            appendEscaped(xml, field.getValue());
            xml.append("</").append(field.getKey()).append('>');
        }
        xml.append("</").append(root).append('>');
        return xml.toString();
    }

    /** Escapes markup, and writes non-ASCII characters as references (the body is sent as ISO-8859-1). */
    private static void appendEscaped(StringBuilder xml, String value) {
        if (value == null) return;
        for (int i = 0; i < value.length(); i = value.offsetByCodePoints(i, 1)) {
            int c = value.codePointAt(i);
            switch (c) {
                case '&': xml.append("&amp;"); break;
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '"': xml.append("&quot;"); break;
                case '\'': xml.append("&apos;"); break;
                default:
                    if (c > 0x7e) xml.append("&#").append(c).append(';');
                    else xml.appendCodePoint(c);
            }
        }
    }

    public static class UserRegistrationForm extends SignonForm {}

    public static class LoginForm extends SignonForm {}

    public static class ImportFacebookUserForm extends SignonForm {}

    public static class RecommendationForm extends SignonForm {}

    public static class FacebookWallPostForm extends SignonForm {}

    public static class UpdateUserForm extends SignonForm {}

    public static class ChangePasswordForm extends SignonForm {}

    public static class UpdateEmailForm extends SignonForm {}
}
