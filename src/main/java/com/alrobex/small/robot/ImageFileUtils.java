/*
 * Lists the names of the image files in a directory, creating the directory first if it does not
 * exist.
 */
package com.alrobex.small.robot;

import java.io.File;

public class ImageFileUtils {

    /**
     * 返回指定目录下所有图片文件的文件名数组，若不存在指定目录则先创建
     */
    public static String[] listImageFiles(String location) {
        File home = new File(location);
        if (!home.exists()) {
            home.mkdirs();
        }
        String[] names = home.list();

        // 求出图片文件的数组长度
        int count = 0;
        // Two passes over the same listing: the first counts matches to size the result array, and
        // the second fills it in the same order.
        for (int i = 0; i < names.length; i++) {
            File fileN = new File(location + "/" + names[i]);
            if (!fileN.isDirectory()) {
                if (isImageFile(fileN.getName())) {
                    count++;
                }
            }
        }

        // 判断是否为图片文件
        int k = 0;
        String[] result = new String[count];
        for (int i = 0; i < names.length; i++) {
            File fileN = new File(location + "/" + names[i]);
            if (!fileN.isDirectory()) {
                if (isImageFile(fileN.getName())) {
                    result[k] = fileN.getName();
                    k++;
                }
            }
        }
        return result;
    }

    /**
     * 判断文件名后缀，只有 .png 算作图片文件（.jpg 与 .bmp 不计入）
     */
    private static boolean isImageFile(String filename) {

        boolean flag = false;
        // The extension is the text after the last dot; a file named png with no dot gives index
        // -1 + 1 = 0, so the whole name is compared and it matches.
        String extension = filename.substring(filename.lastIndexOf(".") + 1,
                filename.length());
        if (extension.equalsIgnoreCase("jpg")) {
        } else if (extension.equalsIgnoreCase("png")) {
            flag = true;
        } else if (extension.equalsIgnoreCase("bmp")) {
        }
        return flag;
    }
}
