package com.lanrarel.xtieba.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|lt|gt|amp|quot|apos|nbsp);");
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Html.toHtml of the reply box -> the plain text the server takes. An emoticon's
     * <img src="#(name)"> becomes #(name); <br> and the newline toHtml puts after it become one
     * "\n"; a paragraph break becomes "\n\n"; other tags go; entities are decoded. toHtml puts no
     * "\n\n" of its own, so one that a caller made from "<br>\n" becomes one "\n" too, unless
     * it is two <br> before a paragraph break.
     */
    public static String filterHtml(String html) {
        String text = html.replaceAll("(?<!\n)\n\n(?!\n|</p>\n<)", "\n")
                .replaceAll("<img src=\"([^\"]*)\"[^>]*>", "$1")
                .replaceAll("<br>\n?", "\n")
                .replaceAll("</p>\n?<p[^>]*>", "\n\n")
                .replaceAll("</p>\n?", "")
                .replaceAll("<[^>]*>", "");
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x") || e.startsWith("#X")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                switch (e) {
                    case "lt": r = "<"; break;
                    case "gt": r = ">"; break;
                    case "amp": r = "&"; break;
                    case "quot": r = "\""; break;
                    case "apos": r = "'"; break;
                    default: r = " ";
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    //把 \\uXXXX 转义还原成字符
    public static String decodeUnicode(String s) {
        Matcher m = UNICODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String showTiebaMemberNum(int num) {
        return showNum(num);
    }

    public static String showTiebaPostNum(int num) {
        return showNum(num);
    }

    //一万以下原样显示，以上如 "1.2万"、"3.4亿"
    private static String showNum(int num) {
        if (num < 10000) return String.valueOf(num);
        if (num < 100000000) return String.format(Locale.CHINA, "%.1f万", num / 10000.0);
        return String.format(Locale.CHINA, "%.1f亿", num / 100000000.0);
    }
}
