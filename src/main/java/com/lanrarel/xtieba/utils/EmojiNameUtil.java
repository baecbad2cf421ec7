/*
 * Builds the resource names for four emoticon pickers. Each list is created on its first call and
 * cached in a static field, so later calls return the same list instance and any change a caller
 * makes to it is seen by every later caller.
 */
package com.lanrarel.xtieba.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EmojiNameUtil {

    private static ArrayList<String> emojiResNames;
    private static ArrayList<String> aliResNames;
    private static ArrayList<String> duBearResNames;
    private static ArrayList<String> otherResNames;


    public static ArrayList<String> getEmojiNames() {

        if (emojiResNames == null) {
            emojiResNames = new ArrayList<>();
            String name;
            for (int i = 1; i <=76 ;i++) {
                name = "image_emoticon" + i;
                emojiResNames.add(name);
                // Setting i to 65 lets the loop's increment resume at 66, so the list holds
                // image_emoticon1 to 33 and 66 to 76, 44 names.
                if (i == 33) {
                    i = 65;
                }
            }
        }
        return emojiResNames;
    }

    public static ArrayList<String> getAliNames() {

        String name;
        // Pads to three digits, so 7 becomes ali_007; the list runs ali_001 to ali_070.
        DecimalFormat ali = new DecimalFormat("000");
        if (aliResNames == null) {
            aliResNames = new ArrayList<>();
            for (int i = 1; i <=70; i++) {
                String j = ali.format(i);
                name = "ali_" + j;
                aliResNames.add(name);
            }
        }
        return aliResNames;
    }

    public static ArrayList<String> getDuBearNames() {

        String name;
        // Two-digit padding gives b01 to b20.
        DecimalFormat duBear = new DecimalFormat("00");
        if (duBearResNames == null) {
            duBearResNames = new ArrayList<>();
            for (int i = 1; i <=20; i++) {
                String j = duBear.format(i);
                name = "b" + j;
                duBearResNames.add(name);
            }
        }
        return duBearResNames;
    }

    public static ArrayList<String> getOtherNames() {
        String name;
        DecimalFormat other = new DecimalFormat("000");
        if (otherResNames == null) {
            otherResNames = new ArrayList<>();
            for (int i = 34; i <=84 ;i++) {
                // Skips 51 to 61, and after adding 65 the jump to 76 resumes at 77, so this loop
                // adds 34 to 50, 62 to 65 and 77 to 84, 29 names.
                if (i < 51 || i > 61) {
                    name = "image_emoticon" + i;
                    otherResNames.add(name);

                    //去除其他图片
                    if (i == 65) {
                        i = 76;
                    }
                }
            }

            // Eight more names, yz_001 to yz_008, bring the list to 37.
            for (int i = 1; i <=8; i++) {
                String j = other.format(i);
                name = "yz_" + j;
                otherResNames.add(name);
            }
        }
        return otherResNames;
    }
}
