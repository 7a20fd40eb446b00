/*
 * Detects the image format by comparing a file's first two and last two bytes against a fixed
 * four-value signature; main only prints the working directory.
 */
package com.ralvevia.erp.print.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class ImgUtil {

    public static boolean isJpeg(String f) throws Exception{
        boolean isJpeg = false;
        InputStream is = new FileInputStream(f);
        int[] b = new int[4];
        b[0] = is.read();
        b[1] = is.read();
        // Uses available() as the count of remaining bytes to reach the last two.
        is.skip(is.available() - 2);
        b[2] = is.read();
        b[3] = is.read();
        is.close();
        int[] expected = {0xff,0xd8,0xff,0xd9};
        if(Arrays.equals(expected,b)){
            isJpeg = true;
        }
        return isJpeg;
    }

    public static void main(String[] args) {
        System.out.println(System.getProperty("user.dir"));
    }
}
