// Stand-in for the dual-launch engine's entry class com.selredex.double_another.b (the engine is a
// host program, not rebuilt here). CallDexCode reaches it by reflection: static a() gives the
// instance, b(Context) is the attach-time hook (hands the context to PluginManager), a(Context) the
// onCreate-time hook (PluginManager keeps that context and is then connected).
package com.selredex.double_another;

import android.content.Context;

import com.selredex.double_another.pm.PluginManager;

public class b {

    private static final b INSTANCE = new b();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /**
     * onCreate-time init: connects the engine with the given context.
     */
    public void a(Context context) {
        PluginManager.getInstance().init(context);
    }

    /**
     * attach-time init: the engine keeps the context but is not connected yet.
     */
    public void b(Context context) {
        PluginManager.getInstance().attach(context);
    }
}
