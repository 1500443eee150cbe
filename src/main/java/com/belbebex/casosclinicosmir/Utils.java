/*
 * Loads a case's JSON text from the raw resource cc<n>; for example, n = 3 reads cc3.
 */
package com.belbebex.casosclinicosmir;

import android.content.Context;

import java.util.Scanner;

public class Utils {

    //Devuelve el JSON del caso clinico n, guardado en res/raw/cc<n>.json
    public static String loadJSONFromRes(int n, Context ctx) {
        int res = ctx.getResources().getIdentifier("cc" + n, "raw", ctx.getPackageName());
        // The \\A delimiter matches only at the start of input, so next() returns the whole
        // stream, and an empty file gives an empty string.
        Scanner scanner = new Scanner(ctx.getResources().openRawResource(res), "UTF-8").useDelimiter("\\A");
        String json = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return json;
    }
}
