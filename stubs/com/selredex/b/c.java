// Stand-in for the dual-launch engine's second entry class com.selredex.b.c (the engine is a host
// program, not rebuilt here). CallDexCode calls its static a(Context) at attach time and b(Context)
// at onCreate time by reflection; they hand on to com.selredex.double_another.b's hooks.
package com.selredex.b;

import android.content.Context;

public class c {

    private c() {
    }

    public static void a(Context context) {
        com.selredex.double_another.b.a().b(context);
    }

    public static void b(Context context) {
        com.selredex.double_another.b.a().a(context);
    }
}
